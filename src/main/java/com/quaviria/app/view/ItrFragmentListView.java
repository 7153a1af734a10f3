/*
 * List-based base fragment that builds its Volley queue and infinite-scroll list in a helper,
 * calls refresh on each resume and from update, and builds paged request parameters. Page one can
 * reload everything shown so far in one request, while later pages each ask for a single page.
 */
package com.quaviria.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.toolbox.Volley;
import com.quaviria.app.Home;
import com.quaviria.app.MyApplication;
import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListPageListener;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;

import java.util.HashMap;
import java.util.Map;

public abstract class ItrFragmentListView extends ItrFragment{
	
	protected View noResultView;
	protected InfiniteScrollListView lvList;
	protected ListView actualListView;
	protected Double totalRecords = 0.0;
	protected Integer prevPage = 1;
	protected int perpage = 15;
	protected abstract void refresh();

	@Override
	public void update() {
		refresh();
	}
		
	/**
	 * Inflates the list layout and assigns mQueue so apiLoad can run; the list loads more when
	 * scrolled to the bottom and blocks scrolling while refreshing. Each call replaces the queue
	 * with a new one.
	 */
	protected View onCreateListViewHelper(LayoutInflater aInflater, ViewGroup aContainer) {
		View v = aInflater.inflate(R.layout.listinfinite, aContainer, false);
		
		mQueue = Volley.newRequestQueue(getActivity());
		
		lvList = (InfiniteScrollListView) v.findViewById(R.id.lvList);
		lvList.setLoadingMode(InfiniteScrollListPageListener.LoadingMode.SCROLL_TO_BOTTOM);
		lvList.setScrollingWhileRefreshingEnabled(false);
		
		noResultView = View.inflate(getActivity(), R.layout.noresult, null);
		
		actualListView = lvList.getRefreshableView();
		
		return v;
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewGroup content = (ViewGroup) view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			((Home)getActivity()).hideShowTopBar(false);
			((Home)getActivity()).setSwipeEnabled(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		((Home)getActivity()).setSwipeEnabled(true);
	}

	/**
	 * Page 1 asks for aCount items but at least perpage, so a reload restores what was shown:
	 * aCount 40 gives limit 40 and aCount 5 gives 15. Every other page asks for perpage. prevPage
	 * records the page requested.
	 */
	public Map<String, String> UserParams(boolean aRefresh, int aPage, int aCount) {
		Map<String,String> params = new HashMap<>();
		
		params.put("username", MyApplication.sp.getString("USERNAME", ""));
		params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
		
		if ( aPage == 1 ){
			int limit = aCount;			
			if (limit < perpage)
				limit = perpage;
			
			params.put("limit", String.valueOf(limit));
		} 
		else {
			params.put("limit", String.valueOf(perpage));
		}	
		
		params.put("page", String.valueOf(aPage));
		
		prevPage = aPage;

		return params;
	}	
	
	public void onRefreshStarted(View view) {}
	
	public void updateListOnlyRefresh(){
		lvList.onRefreshComplete();
	}
	
	public void updateList(){
		lvList.onRefreshComplete();
	}
	
	public void noResult() {
		// Removing first keeps noResultView from being added twice when noResult runs again;
		// removeFooterView only returns false if that view is not among the footers.
		if (lvList.getRefreshableView().getFooterViewsCount()>0)
			lvList.getRefreshableView().removeFooterView(noResultView);
		lvList.getRefreshableView().addFooterView(noResultView);
		
		updateListOnlyRefresh();
	}
	
}
