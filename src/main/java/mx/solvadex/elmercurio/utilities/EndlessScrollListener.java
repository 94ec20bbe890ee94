package mx.solvadex.elmercurio.utilities;

import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Grid counterpart of EndlessRecyclerViewScrollListener: calls onLoadMore with the next page's
 * number when the last visible cell comes within visibleThreshold of the end. Page 1 is loaded by
 * the fragment itself, so the first call asks for page 2. Only one call is made per growth in item
 * count.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    // The page most recently loaded
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    // True while waiting for the last requested page, and while the list is still empty
    private boolean loading = true;
    private int startingPageIndex = 1;
    // What the grid showed when resetState was called. Until the reload replaces the adapter or
    // changes the count, its scroll events come from the old items and are passed over.
    private Adapter staleAdapter;
    private int staleCount = -1;
    private Adapter lastAdapter;
    private int lastCount = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastAdapter = view == null ? null : view.getAdapter();
        lastCount = totalItemCount;
        if (lastAdapter == staleAdapter && totalItemCount == staleCount) {
            return;
        }
        staleCount = -1;
        int lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 1;

        // A shrunken list was invalidated: start over, and wait for items if it is empty.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
            if (loading) {
                currentPage++;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Call this before reloading from the first page. The next growth in item count of the reloaded
     * list ends the wait.
     */
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
        this.staleAdapter = lastAdapter;
        this.staleCount = lastCount;
    }

    /**
     * Returns true when a load was started for page.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
