/*
 * List form of a pull-to-refresh view that shows a spinning loading view at one edge while its
 * adapter reports more pages. setAdapter takes only an InfiniteScrollListAdapter, copies the
 * loading mode and stop position into it, and links the two as page listener and scroll listener.
 * After that, the adapter's calls to hasMore and endOfList attach and detach the spinner. With
 * SCROLL_TO_BOTTOM, pull-to-refresh works from the top and the spinner sits in the footer; with
 * SCROLL_TO_TOP, both sides are swapped.
 */
package com.quaviria.app.infiniteScrollView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

public class InfiniteScrollListView extends PullToRefreshListView
    implements InfiniteScrollListPageListener {

    public static final String TAG = InfiniteScrollListView.class.getSimpleName();

    private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
    private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;

    private RotateLoadingLayout loadingView;

    /**
     * Keeps add and remove idempotent, so repeated hasMore or endOfList calls do not stack or miss
     * views.
     */
    private boolean loadingViewVisible = false;

    /**
     * Without attributes, init is not run, so loadingView remains null and no spinner is ever
     * shown.
     */
    public InfiniteScrollListView(Context context) {
        super(context);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs) {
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
     * Must precede setAdapter for the adapter to see it, since the mode is handed over only in
     * setAdapter.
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
     * Only stored here and passed on when setAdapter runs.
     */
    public void setStopPosition(StopPosition stopPosition) {
        this.stopPosition = stopPosition;
    }

    private void addLoadingView(ListView listView, RotateLoadingLayout loadingView) {
        if (listView == null || loadingView == null || loadingViewVisible)
            return;

        if (loadingMode == LoadingMode.SCROLL_TO_TOP) {
            listView.addHeaderView(loadingView);
        } else {
            listView.addFooterView(loadingView);
        }


        loadingView.refreshing();
        loadingViewVisible = true;
    }

    private void removeLoadingView(ListView listView, RotateLoadingLayout loadingView) {
        if (listView == null || loadingView == null || !loadingViewVisible)
            return;

        if (loadingMode == LoadingMode.SCROLL_TO_TOP) {
            listView.removeHeaderView(loadingView);
        } else {
            listView.removeFooterView(loadingView);
        }

        loadingViewVisible = false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof InfiniteScrollListAdapter)) {
            throw new IllegalArgumentException(
                InfiniteScrollListAdapter.class.getSimpleName() + " expected");
        }

        InfiniteScrollListAdapter infiniteListAdapter = ((InfiniteScrollListAdapter) adapter);
        infiniteListAdapter.setLoadingMode(loadingMode);
        infiniteListAdapter.setStopPosition(stopPosition);
        infiniteListAdapter.setInfiniteListPageListener(this);
        setOnScrollListener(infiniteListAdapter);

        // On older Android versions, a ListView wraps its adapter for header and footer support
        // only if such a view is present when setAdapter runs. Attaching the spinner around
        // super.setAdapter and removing it right after keeps that wrapper, so hasMore can add the
        // spinner later.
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
