package com.torvifen.norlarel.utility;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // Number of items before the end of the list
    private int visibleThreshold = 5;
    // Number of the current page
    private int currentPage = 0;
    // Total item counter
    private int previousTotalItemCount;
    // State control
    private boolean isLoading;

    /**
     * Resumes paging from an existing item count, and a partial page counts as a full one. For
     * example, 25 items with pageSize 10 gives currentPage 3. pageSize must be non-zero.
     */
    public EndlessScrollListener(int previousTotalItemCount, int pageSize) {
        //currentPage = items number / count elements per page
        currentPage = (previousTotalItemCount / pageSize) + ((previousTotalItemCount % pageSize) != 0 ? 1 : 0 );
        this.previousTotalItemCount = previousTotalItemCount;
    }

    public EndlessScrollListener(int previousTotalItemCount, int pageSize, int visibleThreshold) {
        this(previousTotalItemCount,pageSize);
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Loading is finished once new items have arrived
        if (isLoading && totalItemCount > previousTotalItemCount) {
            isLoading = false;
            this.previousTotalItemCount = totalItemCount;
            currentPage++; // increment page index
        }

        // Request load more elements only for the last page
        if (!isLoading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
            // A false return leaves isLoading clear, so the next scroll event tries again.
            isLoading = onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    // Perform the call for load more data
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
