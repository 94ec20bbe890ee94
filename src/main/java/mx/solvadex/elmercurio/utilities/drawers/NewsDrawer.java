/*
 * Wraps one MCArticle and reads or writes its title field directly, so a title set here changes
 * the shared article object itself.
 */
package mx.solvadex.elmercurio.utilities.drawers;

import mx.solvadex.elmercurio.newsObjects.MCArticle;

public class NewsDrawer {
    private MCArticle newsArticle;

    public NewsDrawer(MCArticle newsArticle) {
        this.newsArticle = newsArticle;
    }

    public String getTitle() {
        return newsArticle.title;
    }

    public void setTitle(String title) {
        newsArticle.title = title;
    }
}
