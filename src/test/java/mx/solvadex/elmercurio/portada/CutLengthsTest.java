/*
 * Checks where three texts are cut: the featured page's content, an editorial row's excerpt and a
 * video cell's title. Each helper builds one object from a JSON item holding the given text, binds
 * it into its view without any network load, and returns the text that view shows.
 */
package mx.solvadex.elmercurio.portada;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Collections;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.editoriales.EditorialesAdapter;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.newsObjects.MCEditorials;
import mx.solvadex.elmercurio.newsObjects.MCVideo;
import mx.solvadex.elmercurio.videos.VideosAdapter;

import org.json.JSONObject;
import org.junit.Test;

/** Texts shorter than their cut length are shown whole; longer ones are cut there, plus "...". */
public class CutLengthsTest extends AppRun {

    /**
     * A string of exactly the given number of 'a' characters.
     */
    private static String letters(int length) {
        char[] text = new char[length];
        Arrays.fill(text, 'a');
        return new String(text);
    }

    private String featuredContent(String content) throws Exception {
        PortadaItemFragment page = new PortadaItemFragment();
        page.article = new MCArticle(new JSONObject().put("post_title", "t").put("post_content", content));
        // commitNow adds the page at once, so its view exists when it is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return text(page.getView(), R.id.contenido);
    }

    private String editorialExcerpt(String excerpt) throws Exception {
        EditorialesAdapter adapter = new EditorialesAdapter(Collections.singletonList(
                new MCEditorials(new JSONObject().put("post_excerpt", excerpt))), activity);
        // The holder is created and bound by hand with a plain FrameLayout as parent, so no
        // RecyclerView is needed.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder((EditorialesAdapter.ViewHolder) row, 0);
        return text(row.itemView, R.id.excerpt);
    }

    private String videoTitle(String title) throws Exception {
        VideosAdapter adapter = new VideosAdapter(activity, Collections.singletonList(
                new MCVideo(new JSONObject().put("post_title", title))));
        // A null convertView makes the adapter build a new cell.
        View cell = adapter.getView(0, null, new FrameLayout(activity));
        return text(cell, R.id.description);
    }

    @Test
    public void featuredContentIsCutAt150EditorialExcerptsAt100VideoTitlesAt45() throws Exception {
        // Launching gives the activity that the helpers build their views in.
        launch();
        // Each pair checks both sides of a limit: 150 stays whole and 151 becomes 150 plus "...";
        // excerpts of 99 stay whole and 101 become 100 plus "..."; titles of 45 stay whole and 46
        // become 45 plus "...".
        assertEquals(letters(150), featuredContent(letters(150)));
        assertEquals(letters(150) + "...", featuredContent(letters(151)));
        assertEquals(letters(99), editorialExcerpt(letters(99)));
        assertEquals(letters(100) + "...", editorialExcerpt(letters(101)));
        assertEquals(letters(45), videoTitle(letters(45)));
        assertEquals(letters(45) + "...", videoTitle(letters(46)));
    }
}
