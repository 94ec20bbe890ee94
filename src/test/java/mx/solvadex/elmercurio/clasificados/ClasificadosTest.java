/*
 * Drives the classifieds tab through the shared AppRun helpers. It waits for ten bound rows,
 * checks the first rows' texts and which image views are hidden, and checks which pages are
 * requested on opening and on pull-to-refresh. It then scrolls until the row holder that hid a
 * missing photo is reused for a classified that has one.
 */
package mx.solvadex.elmercurio.clasificados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import newssite.NewsSite;

import org.junit.Test;

public class ClasificadosTest extends AppRun {

    @Test
    public void classifiedsListPagesOnRefreshesAndHidesMissingImages() {
        final int opened = mark();
        launch();
        tap(activity.findViewById(R.id.tab_clasificados));
        final View screen = shown(ClasificadosFragment.class).getView();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(Arrays.asList("INMUEBLES", "Se renta departamento céntrico, dos recámaras, estacionamiento.", "2026-12-16"),
                texts(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image).getVisibility());
        assertEquals("AUTOS", text(list.getChildAt(1), R.id.category));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.image).getVisibility());
        final String page = NewsSite.API + "/clasificados/page/";
        // The first two matching requests after the mark must be page 1 and then page 2, so
        // opening the list fetches the second page straight away.
        assertEquals(Arrays.asList(page + 1, page + 2), requestsSince(opened, page).subList(0, 2));

        final int refreshed = mark();
        pullToRefresh(screen);
        // Refresh asks for page 1 again and the count settles back at ten instead of growing, so
        // fresh rows replace the old ones.
        waitUntil(() -> requestsSince(refreshed, page).contains(page + 1) && list.getAdapter().getItemCount() == 10);

        // Scrolling rebinds the row that hid the 2nd classified's missing photo for one further down.
        final ClasificadosFragment fragment = shown(ClasificadosFragment.class);
        // The holder object itself is kept so the test can see it rebound after scrolling.
        final ClasificadosAdapter.ViewHolder row = (ClasificadosAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        // Keeps scrolling while that holder is still at or above position 1, or while its current
        // classified's image is the string "null".
        while (row.getAdapterPosition() <= 1 || fragment.clasificados.get(row.getAdapterPosition()).image.equals("null")) {
            // Fails instead of looping forever if the list ends before such a row appears.
            assertTrue(list.canScrollVertically(1));
            list.scrollBy(0, 40);
            settle();
        }
        // Rebinding must set the image back to visible; a holder left GONE by the earlier row
        // fails here.
        assertEquals(View.VISIBLE, row.imageView.getVisibility());
    }
}
