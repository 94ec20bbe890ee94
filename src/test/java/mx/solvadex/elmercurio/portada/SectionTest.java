/*
 * Opens the first drawer section against the local news site. It then checks that the list pages
 * on as it fills, that a pull-to-refresh starts again from page 1 and that a tapped row opens its
 * article.
 */
package mx.solvadex.elmercurio.portada;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import newssite.NewsSite;

import org.junit.Test;

public class SectionTest extends AppRun {

    @Test
    public void sectionListPagesOnRestartsOnRefreshAndOpensArticles() {
        launch();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getChildCount() == 3);
        final String page = NewsSite.API + "/category/nacional/page/";
        final int opened = mark();
        tap(drawer.getChildAt(0));
        View section = shown(SectionFragment.class).getView();
        final RecyclerView list = (RecyclerView) section.findViewById(R.id.recyclerView);
        // Nacional has six articles: page 1 holds five, and page 2 the sixth, asked for as the end nears.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // Only the first two page requests are compared. A later page 3 would get an empty array,
        // since (3 - 1) * 5 = 10 is already past the six articles.
        assertEquals(Arrays.asList(page + 1, page + 2), requestsSince(opened, page).subList(0, 2));
        // Rows come newest first by post_date.
        assertEquals(Arrays.asList("Congreso aprueba reforma al sistema de pensiones", "2026-12-16 09:00:00"),
                texts(list.getChildAt(0)));

        final int refreshed = mark();
        pullToRefresh(section);
        list.scrollBy(0, 10);
        // A count of six, not twelve, shows that the refresh replaced the rows instead of adding
        // to them.
        waitUntil(() -> requestsSince(refreshed, page).contains(page + 1) && list.getAdapter().getItemCount() == 6);
        assertEquals(6, list.getAdapter().getItemCount());

        tap(list.getChildAt(1));
        assertEquals("Lluvias intensas afectan carreteras del norte del estado",
                text(shown(ArticleFragment.class).getView(), R.id.titulo));
    }
}
