/*
 * Covers the front page: the featured pager with its dot indicators, one row per category,
 * pull-to-refresh, a tab tapped before the front page answers, recreation, opening an article from
 * a row, and the special-event image. openFrontPage fills the four view fields and waits for three
 * dots and three rows; selectedDot reports which dot shows the selected drawable.
 */
package mx.solvadex.elmercurio.portada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.editoriales.EditorialesFragment;

import org.junit.Test;

public class PortadaTest extends AppRun {

    private View portada;
    private ViewPager pager;
    private LinearLayout dots;
    private LinearLayout rows;

    private void openFrontPage() {
        launch();
        portada = shown(PortadaFragment.class).getView();
        pager = (ViewPager) portada.findViewById(R.id.viewPager);
        dots = (LinearLayout) portada.findViewById(R.id.dot_container);
        rows = (LinearLayout) portada.findViewById(R.id.sections_container);
        // Three dots and three rows mean both the pager and the category rows have been filled.
        waitUntil(() -> dots.getChildCount() == 3 && rows.getChildCount() == 3);
    }

    private int selectedDot() {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Robolectric's shadow gives the resource id each dot's drawable was created from.
            int drawable = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (drawable == R.drawable.dot_selected) {
                // A second selected dot fails here; when no dot is selected the result stays -1.
                assertEquals("one selected dot", -1, selected);
                selected = i;
            } else {
                assertEquals(R.drawable.dot, drawable);
            }
        }
        return selected;
    }

    @Test
    public void featuredPagesWithDotsThenOneRowPerCategory() {
        openFrontPage();
        assertEquals(3, pager.getAdapter().getCount());
        List<String> page = texts(featuredPage(pager, 0).getView());
        assertEquals("Festival de cine abre su convocatoria para cortometrajes", page.get(0));
        assertEquals("2026-12-16 11:20:00", page.get(1));
        // 150 characters of content plus "..." gives 153.
        assertEquals(153, page.get(2).length());
        assertTrue(page.get(2), page.get(2).startsWith("<p>Directores jóvenes") && page.get(2).endsWith("..."));
        assertEquals(0, selectedDot());
        featuredPage(pager, 2);
        // Moving to the third page moves the selection to the third dot.
        assertEquals(2, selectedDot());

        assertEquals(Arrays.asList("Nacional", "2026-12-16 09:00:00", "Congreso aprueba reforma al sistema de pensiones"),
                texts(rows.getChildAt(0)));
        assertEquals("Deportes", texts(rows.getChildAt(1)).get(0));
        assertEquals("Cultura", texts(rows.getChildAt(2)).get(0));
    }

    @Test
    public void pullToRefreshReloadsWithoutDoubling() {
        openFrontPage();
        pullToRefresh(portada);
        // The counts stay at three after the refresh, so reloaded items replace the old ones, and
        // the selection goes back to the first dot.
        waitUntil(() -> dots.getChildCount() == 3 && rows.getChildCount() == 3 && pager.getAdapter().getCount() == 3);
        assertEquals(0, selectedDot());
    }

    @Test
    public void aTabTappedBeforeTheFrontPageAnswersOpens() {
        // Loads are held from before launch, so the front page has not answered when the tab is
        // tapped.
        List<Runnable> held = holdLoads();
        launch();
        tap(activity.findViewById(R.id.tab_editoriales));
        // Answering one load can queue more, so held loads are run until none are left.
        while (!held.isEmpty()) {
            answer(held, 0);
        }
        shown(EditorialesFragment.class);
    }

    @Test
    public void rotationKeepsTheFeaturedPages() {
        openFrontPage();
        recreate();
        ViewPager pager = (ViewPager) shown(PortadaFragment.class).getView().findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        assertEquals("Festival de cine abre su convocatoria para cortometrajes",
                texts(featuredPage(pager, 0).getView()).get(0));
    }

    @Test
    public void categoryRowOpensItsArticle() {
        openFrontPage();
        // The second row, the Deportes one, opens its article.
        tap(rows.getChildAt(1).findViewById(R.id.container));
        assertEquals("Los Tigres ganan el clásico regional en tiempo extra",
                text(shown(ArticleFragment.class).getView(), R.id.titulo));
    }

    @Test
    public void specialEventOpensTheSectionItNames() {
        openFrontPage();
        final ImageView special = (ImageView) portada.findViewById(R.id.specialEvent);
        // Waits until a click listener has been set on the image before tapping it.
        waitUntil(special::hasOnClickListeners);
        tap(special);
        SectionFragment section = shown(SectionFragment.class);
        assertEquals("Deportes", text(section.getView(), R.id.titulo));
        // The section lists the named category's articles; the first one is checked.
        assertEquals("Los Tigres ganan el clásico regional en tiempo extra", section.articles.get(0).title);
    }
}
