/*
 * Drives MainActivity through its launch, drawers, tabs and back navigation against the test news
 * site. Each test starts with launch(), and tap() waits for the loads a click starts. Drawer
 * contents are reached by row index after drawer() waits for the expected row count. The
 * assertions on bar button visibility and drawer lock mode check the effect of activateBarButtons
 * from outside.
 */
package mx.solvadex.elmercurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import mx.solvadex.elmercurio.clasificados.ClasificadosFragment;
import mx.solvadex.elmercurio.editoriales.EditorialesFragment;
import mx.solvadex.elmercurio.imagenes.ImagenesFragment;
import mx.solvadex.elmercurio.portada.ArticleFragment;
import mx.solvadex.elmercurio.portada.PortadaFragment;
import mx.solvadex.elmercurio.portada.SectionFragment;
import mx.solvadex.elmercurio.videos.VideosFragment;

import org.junit.Test;

public class MainActivityTest extends AppRun {

    /**
     * The drawer lists fill after the loads answer. The helper waits for both the adapter count
     * and at least one laid-out child, because getChildAt on an empty RecyclerView returns null.
     * For example, the left drawer needs 3 sections.
     */
    private RecyclerView drawer(int id, final int rows) {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /** The action bar button with that title, or null when the bar does not show it. */
    private View barButton(String title) {
        // Searches the whole window for a visible TextView with that text, which is how the action
        // bar shows a titled menu button.
        return find(activity.getWindow().getDecorView(), title);
    }

    private static View find(View view, String text) {
        // isShown excludes buttons whose menu item was hidden, so barButton returns null while
        // activateBarButtons(false) is in force.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a frame, which moves the drawer's slide on. */
    private boolean drawerOpen(int gravity) {
        View decor = activity.getWindow().getDecorView();
        // isDrawerOpen stays false until the slide finishes, and each drawn frame advances it, so
        // waitUntil polls with a fresh frame every time.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return drawerLayout().isDrawerOpen(gravity);
    }

    private DrawerLayout drawerLayout() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    @Test
    public void startsOnTheFrontPageWithSectionsLeftAndLatestArticlesRight() {
        launch();
        // The bar's first tab report on a fresh start is what puts the front page in place.
        shown(PortadaFragment.class);
        assertEquals("El Mercurio", activity.getTitle().toString());
        assertEquals(Arrays.asList("Nacional", "Deportes", "Cultura"), texts(drawer(R.id.left_drawer, 3)));
        assertEquals("Festival de cine abre su convocatoria para cortometrajes",
                texts(drawer(R.id.right_drawer, 10)).get(0));
    }

    @Test
    public void sectionsDrawerOpensTheTappedSection() {
        launch();
        RecyclerView sections = drawer(R.id.left_drawer, 3);
        tap(barButton("Secciones"));
        waitUntil(() -> drawerOpen(GravityCompat.START));
        // Row 1 is the second section. The site lists Nacional, Deportes, Cultura, so this row
        // opens Deportes.
        tap(sections.getChildAt(1));
        assertEquals("Deportes", text(shown(SectionFragment.class).getView(), R.id.titulo));
        waitUntil(() -> !drawerOpen(GravityCompat.START));
    }

    @Test
    public void latestNewsDrawerOpensTheTappedArticle() {
        launch();
        RecyclerView latest = drawer(R.id.right_drawer, 10);
        tap(barButton("Últimas"));
        waitUntil(() -> drawerOpen(GravityCompat.END));
        // Row 1 is the second latest article. Row 0 is the festival story checked in the first
        // test.
        tap(latest.getChildAt(1));
        assertEquals("Los Tigres ganan el clásico regional en tiempo extra",
                text(shown(ArticleFragment.class).getView(), R.id.titulo));
        waitUntil(() -> !drawerOpen(GravityCompat.END));
    }

    @Test
    public void tabsSwitchScreens() {
        launch();
        shown(PortadaFragment.class);
        tap(activity.findViewById(R.id.tab_editoriales));
        shown(EditorialesFragment.class);
        tap(activity.findViewById(R.id.tab_imagenes));
        shown(ImagenesFragment.class);
        tap(activity.findViewById(R.id.tab_videos));
        shown(VideosFragment.class);
        tap(activity.findViewById(R.id.tab_clasificados));
        shown(ClasificadosFragment.class);
        tap(activity.findViewById(R.id.tab_portada));
        shown(PortadaFragment.class);
    }

    @Test
    public void drawerButtonsHideOnAnArticleAndComeBackOnBack() {
        launch();
        RecyclerView latest = drawer(R.id.right_drawer, 10);
        assertNotNull(barButton("Secciones"));
        // The row is tapped without opening the drawer. Its click listener works either way.
        tap(latest.getChildAt(0));
        shown(ArticleFragment.class);
        waitUntil(() -> barButton("Secciones") == null && barButton("Últimas") == null);
        // Checking START here and END after going back covers both sides, since one lock mode is
        // set for both drawers.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout().getDrawerLockMode(GravityCompat.START));

        // Pops the article's single back stack entry. The empty stack then triggers
        // activateBarButtons(true).
        activity.onBackPressed();
        shown(PortadaFragment.class);
        waitUntil(() -> barButton("Secciones") != null && barButton("Últimas") != null);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout().getDrawerLockMode(GravityCompat.END));
    }
}
