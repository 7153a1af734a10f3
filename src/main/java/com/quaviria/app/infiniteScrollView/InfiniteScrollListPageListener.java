package com.quaviria.app.infiniteScrollView;

/**
 * Callbacks from an InfiniteScrollListAdapter to its view, which shows the loading spinner on
 * hasMore() and hides it on endOfList().
 */
public interface InfiniteScrollListPageListener {
    /**
     * Called when the end of the list is reached.
     */
    void endOfList();

    /**
     * Called when not the end of the list.
     */
    void hasMore();

    /**
     * Type of progress spinner mode.
     */
    public enum LoadingMode {
        SCROLL_TO_TOP,
        SCROLL_TO_BOTTOM
    }

    /**
     * Types of positions that can be stopped at when the end of the list is reached
     * assuming {@link com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter#onScrollNext()} is called in {@link InfiniteScrollListAdapter}.
     */
    public enum StopPosition {
        START_OF_LIST,
        END_OF_LIST,
        REMAIN_UNCHANGED
    }
}
