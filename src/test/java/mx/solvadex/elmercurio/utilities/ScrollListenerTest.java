/*
 * Feeds the two endless-scroll listeners scroll events by hand and collects in pages the page
 * numbers that their onLoadMore overrides receive. The grid listener gets its position and counts
 * as onScroll arguments. The recycler listener reads them from Manager, whose values scroll() sets
 * before each onScrolled call.
 */
package mx.solvadex.elmercurio.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.solvadex.elmercurio.AppRun;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScrollListenerTest extends AppRun {

    /**
     * JUnit builds a fresh instance for each test, so each test starts with this list empty.
     */
    private final List<Integer> pages = new ArrayList<>();

    @Test
    public void gridListenerAsksForTheNextPageOncePerGrowthAndStartsOverOnReset() {
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
                return true;
            }
        };
        listener.onScroll(null, 0, 0, 0);
        listener.onScroll(null, 0, 3, 10);
        assertEquals(Arrays.asList(), pages);
        listener.onScroll(null, 4, 3, 10);
        listener.onScroll(null, 5, 3, 10);
        // Together, both events at ten items ask for page 2 only once.
        assertEquals(Arrays.asList(2), pages);
        listener.onScroll(null, 5, 3, 15);
        listener.onScroll(null, 9, 3, 15);
        // Growth to 15 items allows one more request, for page 3.
        assertEquals(Arrays.asList(2, 3), pages);

        // after a reset, events from the old items ask for nothing until the reloaded page 1 shows
        listener.resetState();
        listener.onScroll(null, 12, 3, 15);
        assertEquals(Arrays.asList(2, 3), pages);
        // A total of five after the reset counts as the reloaded page 1, so the next page asked
        // for is 2 again.
        listener.onScroll(null, 0, 3, 5);
        assertEquals(Arrays.asList(2, 3, 2), pages);
    }

    /** A manager whose last visible position and item count the test sets. */
    private static class Manager extends GridLayoutManager {
        int last;
        int count;

        Manager(Context context, int spans) {
            super(context, spans);
        }

        /**
         * The recycler listener's results follow these two values, so the test needs no adapter or
         * layout pass.
         */
        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Sets the position and count, then sends one event of one pixel down straight to the
     * listener.
     */
    private RecyclerView scroll(RecyclerView view, RecyclerView.OnScrollListener listener, int last, int count) {
        Manager manager = (Manager) view.getLayoutManager();
        manager.last = last;
        manager.count = count;
        listener.onScrolled(view, 0, 1);
        return view;
    }

    @Test
    public void recyclerListenerCountsRowsWaitsWhileEmptyAndRestartsWhenTheListShrinks() {
        Manager manager = new Manager(RuntimeEnvironment.getApplication(), 3);
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(manager);
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };
        // Neither an empty list nor position 5 of 30 asks for anything.
        scroll(view, listener, 0, 0);
        scroll(view, listener, 5, 30);
        assertEquals(Arrays.asList(), pages);
        // three spans: the end is near within 5 rows, 15 items
        scroll(view, listener, 16, 30);
        scroll(view, listener, 20, 30);
        // This listener numbers its first page 1, where the grid listener's first page was 2.
        assertEquals(Arrays.asList(1), pages);
        scroll(view, listener, 20, 40);
        scroll(view, listener, 26, 40);
        assertEquals(Arrays.asList(1, 2), pages);

        // Dropping to zero items asks for nothing, even twice.
        scroll(view, listener, 0, 0);
        scroll(view, listener, 0, 0);
        assertEquals(Arrays.asList(1, 2), pages);
        // Once items return after the list has shrunk, paging starts over and page 1 is asked for
        // again.
        scroll(view, listener, 0, 10);
        assertEquals(Arrays.asList(1, 2, 1), pages);

        // resetState also restarts paging: the same 0 of 10 asks for page 1 once more.
        listener.resetState();
        scroll(view, listener, 0, 10);
        assertEquals(Arrays.asList(1, 2, 1, 1), pages);
    }
}
