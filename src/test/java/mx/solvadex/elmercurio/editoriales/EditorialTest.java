/*
 * Exercises the editorials list and a single editorial: list texts, paging and refresh, a stale
 * page answering late, unknown and animated editorials, then the opened editorial's web page, text
 * zoom, share link, comments and PDF export. Tests that need a set order of replies call holdLoads
 * and then run held loads one at a time with answer(held, i); each answered runnable leaves the
 * list, and new loads join its end. openList and openEditorial give the common starting point: the
 * list with seven rows, or the first row's editorial.
 */
package mx.solvadex.elmercurio.editoriales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.portada.CommentsFragment;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;
import newssite.NewsSite;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EditorialTest extends AppRun {

    /**
     * Body text of the first editorial; its list row shows only the start, and the editorial page
     * embeds it whole.
     */
    private static final String EXCERPT = "La discusión sobre el reto de las pensiones no puede esperar más; "
            + "es necesario que todos los sectores participen y que las decisiones se tomen con información clara y responsable.";

    private RecyclerView openList() {
        launch();
        tap(activity.findViewById(R.id.tab_editoriales));
        final RecyclerView list = (RecyclerView) shown(EditorialesFragment.class).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        return list;
    }

    private View openEditorial() {
        // Opens the first row, whose texts editorialsListPagesOnAndRefreshes checks.
        tap(openList().getChildAt(0));
        return shown(ArticuloEditorialFragment.class).getView();
    }

    @Test
    public void editorialsListPagesOnAndRefreshes() {
        final int opened = mark();
        RecyclerView list = openList();
        View row = list.getChildAt(0);
        assertEquals("El reto de las pensiones", text(row, R.id.title));
        assertEquals("Luis Herrera", text(row, R.id.author));
        assertEquals("Punto de vista", text(row, R.id.catch_phrase));
        // The excerpt is cut at 100 characters and "..." is appended, the same limit
        // CutLengthsTest checks at its boundary.
        assertEquals(EXCERPT.substring(0, 100) + "...", text(row, R.id.excerpt));
        final String page = NewsSite.API + "/editoriales/page/";
        assertEquals(Arrays.asList(page + 1, page + 2), requestsSince(opened, page).subList(0, 2));

        final int refreshed = mark();
        // The gesture goes to the swipe layout, found from the root view, not to the list itself.
        pullToRefresh(list.getRootView().findViewById(R.id.swipeRefreshLayout));
        waitUntil(() -> requestsSince(refreshed, page).contains(page + 1) && list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void aPageAskedForBeforeARefreshIsDroppedWhenItAnswersLate() {
        launch();
        List<Runnable> held = holdLoads();
        tap(activity.findViewById(R.id.tab_editoriales));
        View screen = shown(EditorialesFragment.class).getView();
        answer(held, 0);
        // After page 1 answers, only the request for page 2 is still held.
        assertEquals(1, held.size());
        startRefresh(screen);
        // Index 1 is the refresh's page 1; answering it queues the refresh's page 2. The two
        // zeroes then run the stale page 2 first and the fresh one last, and seven rows means the
        // stale answer added nothing.
        answer(held, 1);
        answer(held, 0);
        answer(held, 0);
        assertEquals(7, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void anEditorialTheSiteNoLongerHasOpensNothing() {
        openList();
        List<Runnable> held = holdLoads();
        // An ID the test site does not have; once its load answers, the list must still be the
        // shown fragment.
        new MercurioDataLoader().showEditorial("999", activity.getSupportFragmentManager());
        answer(held, 0);
        shown(EditorialesFragment.class);
    }

    @Test
    public void anEditorialWithAnAnimatedImageOpens() {
        launch();
        // An editorial with an animated image; it must still end with a drawable on screen and the
        // private topBitmap field set.
        new MercurioDataLoader().showEditorial("207", activity.getSupportFragmentManager());
        final ArticuloEditorialFragment editorial = shown(ArticuloEditorialFragment.class);
        waitUntil(() -> ((ImageView) editorial.getView().findViewById(R.id.image)).getDrawable() != null);
        assertNotNull(ReflectionHelpers.getField(editorial, "topBitmap"));
    }

    @Test
    public void editorialShowsItsPageWithZoomShareAndComments() {
        View editorial = openEditorial();
        assertEquals("El reto de las pensiones", text(editorial, R.id.titulo));
        assertEquals("Punto de vista", text(editorial, R.id.columna));
        assertEquals("Luis Herrera", text(editorial, R.id.autor));
        WebView web = (WebView) editorial.findViewById(R.id.contenido);
        // The page is loaded as base64 data, so it is decoded before its end is checked.
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html.endsWith("<p>" + EXCERPT + "</p>" + "<p>De acuerdo con la información oficial, las autoridades "
                + "darán seguimiento puntual al tema y se espera que en los próximos días se publiquen más detalles "
                + "para la ciudadanía.</p></div></body></HTML>"));

        tap(editorial.findViewById(R.id.fabtoolbar_fab));
        // Zoom moves in steps of ten and stops at 150: six taps from WebView's default 100 would
        // reach 160, so the last tap is clamped, and one decrease then gives 140.
        for (int i = 0; i < 6; i++) {
            tap(editorial.findViewById(R.id.increase_layout));
        }
        assertEquals(150, web.getSettings().getTextZoom());
        tap(editorial.findViewById(R.id.decrease_layout));
        assertEquals(140, web.getSettings().getTextZoom());

        // Removing the API path from the API root leaves the site root under which short links and
        // comment pages sit.
        String root = site.api().replace(NewsSite.API, "");
        tap(editorial.findViewById(R.id.link_layout));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the site root plus "/s/201", the same number the comments URL uses.
        assertEquals(root + "/s/201", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(editorial.findViewById(R.id.comments_layout));
        WebView comments = (WebView) shown(CommentsFragment.class).getView().findViewById(R.id.comments_page);
        assertEquals(root + "/comments/201", shadowOf(comments).getLastLoadedUrl());
        // Back from comments returns to the editorial, not to the list.
        activity.onBackPressed();
        shown(ArticuloEditorialFragment.class);
    }

    @Test
    public void pdfExportWaitsForTheGrantAndTellsWhenNoViewerExists() throws Exception {
        View editorial = openEditorial();
        // The PDF goes into an ElMercurio folder on external storage, named after the title with
        // spaces turned into underscores.
        File pdf = new File(Environment.getExternalStorageDirectory(), "ElMercurio/El_reto_de_las_pensiones.pdf");
        tap(editorial.findViewById(R.id.pdf_layout));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied request must leave no file behind.
        answerPermission(false);
        assertFalse(pdf.exists());

        tap(editorial.findViewById(R.id.pdf_layout));
        // From here starting an activity that nothing can handle fails, as on a device without a
        // PDF viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        List<Runnable> held = holdLoads();
        answerPermission(true);
        answer(held, 0);
        // the second image's download finishes first
        answer(held, 1);
        answer(held, 0);
        answer(held, 0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The export still writes the file and then reports the missing viewer in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tu dispositivo no cuenta con un lector de archivos PDF"));

        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        // The heading line is the upper-case column name and the date, joined by two spaces, a bar
        // and two spaces.
        assertTrue(text, text.contains("PUNTO DE VISTA  |  2026-12-16"));
        assertTrue(text, text.contains("El reto de las pensiones"));
        assertTrue(text, text.contains("La discusión sobre el reto de las pensiones"));
        // blue first, then green, as the editorial places them
        assertEquals(Arrays.asList("1565c0", "2e7d32"), printImageColours(reader));
    }
}
