package com.quaviria.app.infiniteScrollView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Base of the paged list adapters. Scrolling to the end of the list (the top with SCROLL_TO_TOP)
 * calls onScrollNext to load the next page, unless the adapter is locked. It starts locked: the
 * screen unlocks it when a page says more rows exist, and locks it while a page loads.
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private boolean locked = true;
	private InfiniteScrollListPageListener.LoadingMode loadingMode = InfiniteScrollListPageListener.LoadingMode.SCROLL_TO_BOTTOM;
	private InfiniteScrollListPageListener.StopPosition stopPosition = InfiniteScrollListPageListener.StopPosition.REMAIN_UNCHANGED;
	private InfiniteScrollListPageListener infiniteListPageListener;

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	public abstract void onScrollNext();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getInfiniteScrollListView(position, convertView, parent);
	}

	public void setLoadingMode(InfiniteScrollListPageListener.LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	public void setStopPosition(InfiniteScrollListPageListener.StopPosition stopPosition) {
		this.stopPosition = stopPosition;
	}

	public void setInfiniteListPageListener(InfiniteScrollListPageListener infiniteListPageListener) {
		this.infiniteListPageListener = infiniteListPageListener;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Positions count the list's header views (pull-to-refresh adds one), so they are taken off to
	 * find the first and last rows of this adapter. The adapter locks itself before asking, so one
	 * end reached asks once.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (locked || visibleItemCount == 0 || getCount() == 0)
			return;
		int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
		boolean atEnd;
		if (loadingMode == InfiniteScrollListPageListener.LoadingMode.SCROLL_TO_TOP)
			atEnd = firstVisibleItem <= headers;
		else
			atEnd = firstVisibleItem + visibleItemCount - headers >= getCount();
		if (atEnd) {
			lock();
			onScrollNext();
		}
	}
}
