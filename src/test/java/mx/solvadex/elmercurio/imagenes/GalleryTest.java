/*
 * Covers the images tab: the galleries grid and its paging, a stale page answered after a refresh,
 * one gallery's header and thumbnails, the slider opened at a tapped thumbnail, saving and sharing
 * a slider image, and keeping both screens across activity recreation. openGrid waits for all
 * seven grid cells, openGallery taps the first cell, thumbnails collects the gallery's image views
 * once they exist, and sliderPage finds the slider page that is on screen.
 */
package mx.solvadex.elmercurio.imagenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.solvadex.elmercurio.AppRun;
import mx.solvadex.elmercurio.R;
import newssite.NewsSite;

import org.junit.Test;

public class GalleryTest extends AppRun {

    private GridView openGrid() {
        launch();
        tap(activity.findViewById(R.id.tab_imagenes));
        final GridView grid = (GridView) shown(ImagenesFragment.class).getView().findViewById(R.id.image_grid);
        // Seven cells need both pages, since the first page alone gives five.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
        return grid;
    }

    /** Opens the newest gallery (Desfile navideño, three images) and waits for its thumbnails. */
    private List<View> openGallery() {
        tap(openGrid().getChildAt(0));
        return thumbnails();
    }

    private List<View> thumbnails() {
        final View gallery = shown(GalleryFragment.class).getView();
        final List<View> thumbnails = new ArrayList<>();
        // The list is cleared on every poll so repeated checks do not add the same views twice.
        waitUntil(() -> {
            thumbnails.clear();
            ViewGroup grid = (ViewGroup) gallery.findViewById(R.id.image_grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Only children with the image id count as thumbnails; any other children of the
                // grid are skipped.
                if (grid.getChildAt(i).getId() == R.id.image) {
                    thumbnails.add(grid.getChildAt(i));
                }
            }
            return !thumbnails.isEmpty();
        });
        // Every caller of thumbnails also gets the gallery's header text checked.
        assertEquals("Imágenes de desfile navideño.", text(gallery, R.id.header_content));
        return thumbnails;
    }

    /** The slider's page on screen. */
    private View sliderPage() {
        for (Fragment page : shown(GallerySliderFragment.class).getChildFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive as child fragments; the user-visible hint
            // picks the one on screen.
            if (page instanceof SliderItemFragment && page.getUserVisibleHint()) {
                return page.getView();
            }
        }
        // Fails when no child page is marked visible.
        throw new AssertionError("no page shown");
    }

    @Test
    public void galleriesGridPagesOnAndRefreshes() {
        final int opened = mark();
        final GridView grid = openGrid();
        assertEquals(Arrays.asList("2026-12-16", "Galería", "Desfile navideño"), texts(grid.getChildAt(0)));
        assertEquals(Arrays.asList("2026-12-15", "Deportes", "Final del torneo"), texts(grid.getChildAt(1)));
        final String page = NewsSite.API + "/galerias/page/";
        assertEquals(Arrays.asList(page + 1, page + 2), requestsSince(opened, page).subList(0, 2));

        final int refreshed = mark();
        pullToRefresh(shown(ImagenesFragment.class).getView());
        waitUntil(() -> requestsSince(refreshed, page).contains(page + 1) && grid.getAdapter().getCount() == 7);
    }

    @Test
    public void aPageAskedForBeforeARefreshIsDroppedWhenItAnswersLate() {
        launch();
        List<Runnable> held = holdLoads();
        tap(activity.findViewById(R.id.tab_imagenes));
        final GridView grid = (GridView) shown(ImagenesFragment.class).getView().findViewById(R.id.image_grid);
        answer(held, 0);
        // The first page alone gives five cells and leaves the request for page 2 held.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(1, held.size());
        startRefresh(shown(ImagenesFragment.class).getView());
        // Index 1 is the refresh's page 1; answering it queues the refresh's page 2, so two
        // requests are held: the stale page 2 and the fresh one.
        answer(held, 1);
        assertEquals(2, held.size());
        // The stale page 2 runs first and the fresh one last; seven cells, not the nine that 5 + 2
        // + 2 would give, means the stale answer was dropped.
        answer(held, 0);
        answer(held, 0);
        assertEquals(7, grid.getAdapter().getCount());
    }

    @Test
    public void galleryShowsItsTextAndThumbnailsAndOpensTheSliderAtTheTappedOne() {
        List<View> thumbnails = openGallery();
        assertEquals(3, thumbnails.size());
        tap(thumbnails.get(1));
        ViewPager pager = (ViewPager) shown(GallerySliderFragment.class).getView().findViewById(R.id.viewPager);
        // The slider opens at the index of the tapped thumbnail.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Desfile navideño, foto 2", text(sliderPage(), R.id.caption));
        pager.setCurrentItem(2);
        // The caption of the newly selected page is waited for.
        waitUntil(() -> text(sliderPage(), R.id.caption).equals("Desfile navideño, foto 3"));

        activity.onBackPressed();
        // Back returns to the gallery with its three thumbnails.
        assertEquals(3, thumbnails().size());
    }

    @Test
    public void sliderSavesTheImageOnceStorageIsGrantedAndSharesIt() {
        tap(openGallery().get(1));
        final View page = sliderPage();
        // Waits until Glide has put a loaded bitmap in the image view before asking to save it.
        waitUntil(() -> ((ImageView) page.findViewById(R.id.imagen)).getDrawable() instanceof GlideBitmapDrawable);
        View slider = shown(GallerySliderFragment.class).getView();
        tap(slider.findViewById(R.id.fabtoolbar_fab));
        tap(slider.findViewById(R.id.download));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "301-1.png");
        // Saving goes ahead once the grant arrives, with no second tap on download.
        answerPermission(true);
        // A non-empty file shows the image was written.
        assertTrue(saved.length() > 0);

        tap(slider.findViewById(R.id.share_link));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the saved file as a PNG stream.
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rotationKeepsTheGalleryAndTheSliderImage() {
        openGallery();
        // Recreation must keep the open gallery; thumbnails checks its header and waits for its
        // images again.
        recreate();
        List<View> thumbnails = thumbnails();
        assertEquals(3, thumbnails.size());
        tap(thumbnails.get(2));
        assertEquals("Desfile navideño, foto 3", text(sliderPage(), R.id.caption));
        // A second recreation keeps the slider on the third image.
        recreate();
        final View page = sliderPage();
        assertEquals("Desfile navideño, foto 3", text(page, R.id.caption));
        // the third image is animated
        waitUntil(() -> ((ImageView) page.findViewById(R.id.imagen)).getDrawable() != null);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The downloads folder is made before sharing; the share must point at 301-2.png there, as
        // 301-1.png matched the second image in the saving test.
        downloads.mkdirs();
        tap(shown(GallerySliderFragment.class).getView().findViewById(R.id.share_link));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(downloads, "301-2.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
