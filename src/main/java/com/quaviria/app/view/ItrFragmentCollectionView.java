/*
 * Grid-based base fragment that calls refresh on every resume, turns on swipe in the Home
 * activity, and builds paged request parameters for an InfiniteScrollCollectionView. lvGrid,
 * actualGridView and noResultView are not assigned here and must be set before updateList,
 * updateListOnlyRefresh or noResult run.
 */
package com.quaviria.app.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.quaviria.app.Home;
import com.quaviria.app.MyApplication;
import com.quaviria.app.infiniteScrollView.InfiniteScrollCollectionView;

import java.util.HashMap;
import java.util.Map;

public abstract class ItrFragmentCollectionView extends ItrFragment{
	
	protected View noResultView;
	protected InfiniteScrollCollectionView lvGrid;
	protected GridViewWithHeaderAndFooter actualGridView;
	protected Double totalRecords = 0.0;
	protected Integer prevPage = 1;
	protected int perpage = 15;
	protected abstract void refresh();
	protected boolean showedFirst = true;
		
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
	 * Without refresh, the limit is one page. On refresh, the limit is aCount but at least
	 * perpage, and prevPage becomes the number of pages aCount spans: aCount 40 with perpage 15
	 * gives limit 40 and prevPage 3, while aCount 0 gives limit 15 and prevPage 0.
	 */
	public Map<String, String> UserParams(boolean aRefresh, int aPage, int aCount) {
		Map<String,String> params = new HashMap<String, String>();
		
		params.put("username", MyApplication.sp.getString("USERNAME", ""));
		params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
		
		if ( !aRefresh ){
			params.put("limit", String.valueOf(perpage));
		} 
		else {
			int limit = aCount;			
			if (limit < perpage)
				limit = perpage;
			
			params.put("limit", String.valueOf(limit));
			
			prevPage = (int) Math.ceil((double)aCount/perpage);
		}	
		
		params.put("page", String.valueOf(aPage));
		
		return params;
	}
	
	public void onRefreshStarted(View view) {}	
	
	public void updateListOnlyRefresh(){
		lvGrid.onRefreshComplete();
	}
	
	public void updateList(){
		lvGrid.onRefreshComplete();
	}
	
	public void noResult() {
		// Adds the footer without checking whether it is already there.
		actualGridView.addFooterView(noResultView);
		updateListOnlyRefresh();
	}
	
}
