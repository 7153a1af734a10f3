/*
 * Grid form of a pull-to-refresh view that shows a spinning loading view at one edge while its
 * adapter reports more pages. setAdapter accepts only an InfiniteScrollListAdapter and hands it
 * the current loading mode and stop position. It registers this view as the adapter's page
 * listener and the adapter as its scroll listener, so the adapter can call hasMore and endOfList
 * to show or hide the spinner. The loading mode picks both the pull-to-refresh edge and the
 * spinner's edge, which are always opposite ends of the grid.
 */
package com.quaviria.app.infiniteScrollView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

public class InfiniteScrollCollectionView extends PullToRefreshGridView
    implements InfiniteScrollListPageListener {

    public static final String TAG = InfiniteScrollCollectionView.class.getSimpleName();

    private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
    private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;

    private RotateLoadingLayout loadingView;

    /**
     * Guards add and remove so the spinner is never attached twice and never removed when absent.
     */
    private boolean loadingViewVisible = false;

    /**
     * This constructor skips init, so loadingView stays null and both loading-view helpers return
     * without effect.
     */
    public InfiniteScrollCollectionView(Context context) {
        super(context);
    }

    public InfiniteScrollCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
    	TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
    	loadingView = new RotateLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_END,
        PullToRefreshBase.Orientation.VERTICAL, typedArray);
    	typedArray.recycle();
    }

    /**
     * Call this before setAdapter, because the mode is copied into the adapter only there; later
     * changes reach this view but not the adapter.
     */
    public void setLoadingMode(LoadingMode loadingMode) {

        if (loadingMode == LoadingMode.SCROLL_TO_BOTTOM) {
            setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        }

        this.loadingMode = loadingMode;
    }

    /**
     * Like the loading mode, this reaches the adapter only when setAdapter runs.
     */
    public void setStopPosition(StopPosition stopPosition) {
        this.stopPosition = stopPosition;
    }

    private void addLoadingView(GridViewWithHeaderAndFooter gridView, RotateLoadingLayout loadingView) {
        if (gridView == null || loadingView == null || loadingViewVisible)
            return;

        if (loadingMode == LoadingMode.SCROLL_TO_TOP) {
            gridView.addHeaderView(loadingView);
        } else {
            gridView.addFooterView(loadingView);
        }

        loadingView.refreshing();
        loadingViewVisible = true;
    }

    private void removeLoadingView(GridViewWithHeaderAndFooter gridView,
        RotateLoadingLayout loadingView) {
        if (gridView == null || loadingView == null || !loadingViewVisible)
            return;

        if (loadingMode == LoadingMode.SCROLL_TO_TOP) {
            gridView.removeHeaderView(loadingView);
        } else {
            gridView.removeFooterView(loadingView);
        }

        loadingViewVisible = false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Anything other than an InfiniteScrollListAdapter, null included, fails here before any
        // state changes.
        if (!(adapter instanceof InfiniteScrollListAdapter)) {
            throw new IllegalArgumentException(
                InfiniteScrollListAdapter.class.getSimpleName() + " expected");
        }

        InfiniteScrollListAdapter infiniteListAdapter = ((InfiniteScrollListAdapter) adapter);
        infiniteListAdapter.setLoadingMode(loadingMode);
        infiniteListAdapter.setStopPosition(stopPosition);
        infiniteListAdapter.setInfiniteListPageListener(this);
        setOnScrollListener(infiniteListAdapter);

        // The spinner is attached while super.setAdapter runs and detached right after. The
        // adapter is thus set while the grid holds a header or footer, and the grid starts with no
        // spinner shown and loadingViewVisible false.
        addLoadingView(getRefreshableView(), loadingView);
        super.setAdapter(adapter);
        removeLoadingView(getRefreshableView(), loadingView);
    }

    @Override
    public void endOfList() {
        removeLoadingView(getRefreshableView(), loadingView);
    }

    @Override
    public void hasMore() {
        addLoadingView(getRefreshableView(), loadingView);
    }
}
