/*
 * Launches MainActivity against the test news site and prints the opened front page. It waits
 * until the page's section rows and dots, and both drawers, have rows. Then it prints the text of
 * each featured pager page, each front page section row, every section name and every latest
 * article's date and title.
 */
package mx.solvadex.elmercurio;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.portada.PortadaFragment;
import mx.solvadex.elmercurio.utilities.drawers.SectionDrawer;

import org.junit.Test;

/**
 * The start, not a test (the test command leaves it out): runs the app's MainActivity under
 * Robolectric against the news site stand-in and prints what the opened screen shows.
 * mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppRun {

    @Test
    public void start() {
        launch();
        final View screen = shown(PortadaFragment.class).getView();
        final RecyclerView sections = (RecyclerView) activity.findViewById(R.id.left_drawer);
        final RecyclerView latest = (RecyclerView) activity.findViewById(R.id.right_drawer);
        final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.sections_container);
        final LinearLayout dots = (LinearLayout) screen.findViewById(R.id.dot_container);
        // All four containers fill from separate loads, so output waits until each has at least
        // one child.
        waitUntil(() -> rows.getChildCount() > 0 && dots.getChildCount() > 0
                && sections.getChildCount() > 0 && latest.getChildCount() > 0);

        System.out.println("== " + activity.getTitle());
        System.out.println("-- Destacadas");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        // Each page is turned to in turn, because featuredPage finds only the page currently
        // visible to the user.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("   " + String.join(" | ", texts(featuredPage(pager, i).getView())));
        }
        System.out.println("-- Secciones de portada");
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("   " + String.join(" | ", texts(rows.getChildAt(i))));
        }
        System.out.println("-- Menú de secciones (izquierda)");
        // Reads the activity's lists rather than the RecyclerViews, so every loaded entry is
        // printed, not only the rows laid out on screen.
        for (SectionDrawer section : activity.listaSecciones) {
            System.out.println("   " + section.getName());
        }
        System.out.println("-- Últimas noticias (derecha)");
        for (MCArticle article : activity.listaNoticias) {
            System.out.println("   " + article.date + "  " + article.title);
        }
    }
}
