/*
 * Covers the article screen opened from the front page's featured pager: its texts, title and
 * header image, the loading dialog, the floating toolbar's zoom, hide-on-scroll and share link,
 * comments with back navigation, unknown and animated articles, PDF export with its permission
 * request, an export that cannot write, and recreation. openFeatured launches the app, waits for
 * three featured pages and taps the one asked for; page decodes the base64 data the content web
 * view last loaded.
 */
package mx.solvadex.elmercurio.portada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.utilities.Loading;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ArticleTest extends AppRun {

    /** Opens the article of the front page's featured page (0: Festival de cine, 2: Congreso). */
    private View openFeatured(int page) {
        launch();
        final ViewPager pager = (ViewPager) shown(PortadaFragment.class).getView().findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        tap(featuredPage(pager, page).getView());
        return shown(ArticleFragment.class).getView();
    }

    private static String page(View article) {
        WebView web = (WebView) article.findViewById(R.id.contenido);
        // The content is loaded as base64 data, not from a URL, so it is decoded to be read.
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
    }

    @Test
    public void featuredPageOpensItsArticle() {
        final View article = openFeatured(0);
        assertEquals("Festival de cine abre su convocatoria para cortometrajes", text(article, R.id.titulo));
        // The date line joins the date-time and the category with " | ".
        assertEquals("2026-12-16 11:20:00 | Cultura", text(article, R.id.fecha));
        assertEquals("María Torres", text(article, R.id.autor));
        assertTrue(page(article).contains("<p>Directores jóvenes podrán inscribir"));
        // Opening an article sets the activity title to its category.
        assertEquals("Cultura", activity.getTitle().toString());
        waitUntil(() -> ((ImageView) article.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void loadingDialogWaitsForThePage() {
        openFeatured(0);
        // The latest dialog must be the app's Loading dialog, or the cast fails.
        Loading loading = (Loading) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Por favor espere", shadowOf(loading).getMessage());
        // The user cannot dismiss it while the page loads.
        assertFalse(shadowOf(loading).isCancelable());
    }

    @Test
    public void toolbarOpensZoomsBetween100And150FoldsOnScrollAndSharesTheShortLink() {
        View article = openFeatured(0);
        WebView web = (WebView) article.findViewById(R.id.contenido);
        View toolbar = article.findViewById(R.id.increase_layout);
        // The zoom button's parent is the toolbar; it stays hidden until the floating button is
        // tapped.
        assertEquals(View.GONE, ((View) toolbar.getParent()).getVisibility());
        tap(article.findViewById(R.id.fabtoolbar_fab));
        assertEquals(View.VISIBLE, ((View) toolbar.getParent()).getVisibility());

        // Zoom is clamped at both ends: six increases from 100 stop at 150, one decrease gives
        // 140, and six decreases reach 100 after four taps and stay there.
        for (int i = 0; i < 6; i++) {
            tap(article.findViewById(R.id.increase_layout));
        }
        assertEquals(150, web.getSettings().getTextZoom());
        tap(article.findViewById(R.id.decrease_layout));
        assertEquals(140, web.getSettings().getTextZoom());
        for (int i = 0; i < 6; i++) {
            tap(article.findViewById(R.id.decrease_layout));
        }
        assertEquals(100, web.getSettings().getTextZoom());
        ScrollView scroll = (ScrollView) article.findViewById(R.id.scroll);
        scroll.scrollTo(0, 10);
        // The scroll listener is driven by calling the observer's hidden dispatch method by
        // reflection after the scroll.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Scrolling folds the toolbar away and brings the floating button back.
        assertEquals(View.GONE, ((View) toolbar.getParent()).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.fabtoolbar_fab).getVisibility());

        tap(article.findViewById(R.id.link_layout));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The short link is the site root, with the API path removed, plus "/s/" and the article's
        // number.
        assertEquals(site.api().replace("/wp-json/api/v1", "") + "/s/103", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentsOpenOverTheArticleAndBackReturns() {
        View article = openFeatured(0);
        tap(article.findViewById(R.id.comments_layout));
        WebView comments = (WebView) shown(CommentsFragment.class).getView().findViewById(R.id.comments_page);
        // The comments page uses the same site root and the same number as the short link.
        assertEquals(site.api().replace("/wp-json/api/v1", "") + "/comments/103", shadowOf(comments).getLastLoadedUrl());
        activity.onBackPressed();
        // Back returns to the same article.
        assertEquals("Festival de cine abre su convocatoria para cortometrajes",
                text(shown(ArticleFragment.class).getView(), R.id.titulo));
    }

    @Test
    public void anArticleTheSiteNoLongerHasOpensNothing() {
        launch();
        List<Runnable> held = holdLoads();
        // An ID the test site does not have; after its one load answers, the front page stays
        // shown.
        new MercurioDataLoader().showArticle("999", activity.getSupportFragmentManager());
        answer(held, 0);
        shown(PortadaFragment.class);
    }

    @Test
    public void anArticleWithAnAnimatedHeaderImageOpens() {
        launch();
        new MercurioDataLoader().showArticle("113", activity.getSupportFragmentManager());
        final ArticleFragment article = shown(ArticleFragment.class);
        waitUntil(() -> ((ImageView) article.getView().findViewById(R.id.image)).getDrawable() != null);
        // An animated header image still ends with a drawable on screen and the private topBitmap
        // field set.
        assertNotNull(ReflectionHelpers.getField(article, "topBitmap"));
    }

    @Test
    public void pdfExportAsksForStorageThenWritesTheArticleWithItsImages() throws Exception {
        final View article = openFeatured(2);
        waitUntil(() -> ((ImageView) article.findViewById(R.id.image)).getDrawable() != null);
        // The file name is the title with spaces turned into underscores.
        File pdf = new File(Environment.getExternalStorageDirectory(),
                "ElMercurio/Congreso_aprueba_reforma_al_sistema_de_pensiones.pdf");
        tap(article.findViewById(R.id.pdf_layout));
        // Loads are held only after the tap, so any load started by answering the request is
        // caught.
        List<Runnable> held = holdLoads();
        answerPermission(false);
        // A denied request starts no loads at all.
        assertTrue(held.isEmpty());

        tap(article.findViewById(R.id.pdf_layout));
        // The second tap asks for write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true);
        answer(held, 0);
        // the second image's download finishes first
        answer(held, 1);
        answer(held, 0);
        answer(held, 0);
        final ShadowActivity shadow = shadowOf(activity);
        // The viewer intent is started only once writing ends, so the test waits for it.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        // The started intent is a chooser that wraps the actual view intent.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // The view intent points at the written file.
        assertEquals(pdf.getPath(), view.getData().getPath());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text, text.contains("NACIONAL  |  2026-12-16 09:00:00"));
        assertTrue(text, text.contains("Congreso aprueba reforma al sistema de pensiones"));
        int lead = text.indexOf("La iniciativa fue aprobada");
        int after = text.indexOf("De acuerdo con la información oficial");
        // The lead paragraph must come before the paragraph that follows it in the extracted text.
        assertTrue(text, lead > 0 && after > lead);
        // Image markers in the body are replaced, not printed as text.
        assertFalse(text, text.contains("{img1}"));
        // the logo (200 wide) and the article's print image (64 wide) stand in the page
        PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        List<Integer> widths = new ArrayList<>();
        // Each XObject entry is resolved to its dictionary to read its pixel width.
        for (PdfName name : images.getKeys()) {
            widths.add(((PdfDictionary) PdfReader.getPdfObject(images.get(name))).getAsNumber(PdfName.WIDTH).intValue());
        }
        assertTrue(widths.toString(), widths.contains(200) && widths.contains(64));
        // blue after the first paragraph, green after the second, as the article places them
        assertEquals(Arrays.asList("1565c0", "2e7d32"), printImageColours(reader));
    }

    @Test
    public void pdfExportThatCannotWriteLetsTheLoadingDialogGo() throws Exception {
        View article = openFeatured(2);
        // A plain file named ElMercurio blocks a folder of that name, so writing the PDF cannot
        // succeed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ElMercurio").createNewFile());
        // Granting ahead skips the permission request, so the tap goes straight to loading.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Runnable> held = holdLoads();
        tap(article.findViewById(R.id.pdf_layout));
        answer(held, 0);
        // Even when writing fails, the loading dialog must be gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rotationKeepsTheOpenArticle() {
        openFeatured(0);
        // Recreation must keep the article fragment and its title.
        recreate();
        assertEquals("Festival de cine abre su convocatoria para cortometrajes",
                text(shown(ArticleFragment.class).getView(), R.id.titulo));
    }
}
