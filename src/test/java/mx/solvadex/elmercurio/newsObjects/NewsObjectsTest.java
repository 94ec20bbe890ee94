/*
 * Checks the HTML page that four news object types build from a JSON item: where the footer goes,
 * how a null or absent footer is handled, the title heading on galleries and videos, and that
 * toString text fed to FromJson rebuilds the same fields. The PAGES array runs each page check
 * over all four types.
 */
package mx.solvadex.elmercurio.newsObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mx.solvadex.elmercurio.AppRun;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class NewsObjectsTest extends AppRun {

    private static final String CONTENT = "<p>Texto</p>";

    private interface Page {
        String html(JSONObject item) throws JSONException;
    }

    /**
     * One entry per type, each building an object from the item and returning its html field.
     */
    private static final Page[] PAGES = {
            item -> new MCArticle(item).html,
            item -> new MCEditorials(item).html,
            item -> new MCGallery(item).html,
            item -> new MCVideo(item).html,
    };

    /**
     * Each call makes a new object, so footers put by one check do not reach the next.
     */
    private static JSONObject item() throws JSONException {
        return new JSONObject().put("post_title", "Título").put("post_content", CONTENT);
    }

    @Test
    public void footerTextGoesAfterTheContentDivInsideTheBody() throws Exception {
        for (Page page : PAGES) {
            String html = page.html(item().put("footer", "<footer>Pie</footer>"));
            assertTrue(html, html.startsWith("<!doctype html>"));
            // The footer sits after the content's closing div and before the closing body tag.
            assertTrue(html, html.endsWith(CONTENT + "</div><footer>Pie</footer></body></HTML>"));
        }
    }

    @Test
    public void aJsonNullOrMissingFooterClosesThePageOnce() throws Exception {
        for (Page page : PAGES) {
            // Covers both a footer that is JSONObject.NULL and an item with no footer key.
            for (JSONObject item : new JSONObject[]{item().put("footer", JSONObject.NULL), item()}) {
                String html = page.html(item);
                assertTrue(html, html.endsWith(CONTENT + "</div></body></HTML>"));
                // Equal first and last positions of "</body>" mean the closing tag appears exactly
                // once.
                assertEquals(html.indexOf("</body>"), html.lastIndexOf("</body>"));
            }
        }
    }

    @Test
    public void galleriesAndVideosHeadTheirContentWithTheTitle() throws Exception {
        assertTrue(new MCGallery(item()).html.contains("<h3>Título</h3>" + CONTENT));
        assertTrue(new MCVideo(item()).html.contains("<h3>Título</h3>" + CONTENT));
    }

    @Test
    public void savedTextRebuildsTheSameObject() throws Exception {
        // ID is put as the number 7 and must come back as the string "7".
        JSONObject json = item().put("ID", 7).put("footer", JSONObject.NULL).put("category", "Cultura")
                .put("gallery", "x").put("url", "u").put("caption", "c");
        // Text from toString must parse back through FromJson into the same fields and the same
        // html.
        MCArticle article = MCArticle.FromJson(new MCArticle(json).toString());
        assertEquals("7", article.ID);
        assertEquals("Cultura", article.category);
        assertEquals(new MCArticle(json).html, article.html);
        MCGallery gallery = MCGallery.FromJson(new MCGallery(json).toString());
        assertEquals("Título", gallery.post_title);
        assertEquals(new MCGallery(json).html, gallery.html);
        MCImagen imagen = MCImagen.FromJson(new MCImagen(json).toString());
        assertEquals("u", imagen.url);
        assertEquals("c", imagen.caption);
    }
}
