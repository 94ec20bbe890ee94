/*
 * Opens the Videos tab against the local news site and checks that the grid pages on and that a
 * refresh asks for page 1 again. It then checks that a tapped video opens ArticleFragment with its
 * header image hidden.
 */
package mx.solvadex.elmercurio.videos;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.portada.ArticleFragment;
import newssite.NewsSite;

import org.junit.Test;

public class VideosTest extends AppRun {

    @Test
    public void videosGridPagesOnRefreshesAndOpensAVideoWithoutTheHeaderImage() {
        // Marked before launch, so the requests made as the tab first loads are counted.
        final int opened = mark();
        launch();
        tap(activity.findViewById(R.id.tab_videos));
        final View screen = shown(VideosFragment.class).getView();
        final GridView grid = (GridView) screen.findViewById(R.id.video_grid);
        // Seven videos: five from page 1 and two from page 2.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
        // A 70-character title is cut to its first 45 characters plus "...", while the
        // 37-character title at index 2 shows whole.
        assertEquals(Arrays.asList("2026-12-16", "Nacional", "Resumen del clásico regional con todos los go..."),
                texts(grid.getChildAt(0)));
        assertEquals("Así se vivió el maratón internacional", texts(grid.getChildAt(2)).get(2));
        final String page = NewsSite.API + "/videos/page/";
        assertEquals(Arrays.asList(page + 1, page + 2), requestsSince(opened, page).subList(0, 2));

        final int refreshed = mark();
        pullToRefresh(screen);
        waitUntil(() -> requestsSince(refreshed, page).contains(page + 1) && grid.getAdapter().getCount() == 7);

        tap(grid.getChildAt(0));
        View video = shown(ArticleFragment.class).getView();
        assertEquals("Resumen del clásico regional con todos los goles y las mejores jugadas", text(video, R.id.titulo));
        assertEquals(View.INVISIBLE, video.findViewById(R.id.image).getVisibility());
    }
}
