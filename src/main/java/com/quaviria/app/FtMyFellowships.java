/*
 * Shows the user's fellowships in a pull-to-refresh list, loaded page by page from the
 * fellowship_list endpoint and filtered by the search text. initView shows two footer buttons,
 * reads the search field, and then either puts the kept adapter back on the list or builds a new
 * one and requests page 1. Each request goes through getGroups, which records the page in
 * prevPage. Replies reach apiSuccess, which parses them with Gson, fills feeds and locks or
 * unlocks the adapter against the server total. The all-fellowships button switches to another
 * fragment.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.GroupAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Group;
import com.quaviria.app.pojo.Groups;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtMyFellowships extends ItrFragmentListView {

	public static final String TAG = "FtMyFls";
	
	private ItrEditText etSearch;

	private ItrButton btnMyList;

	private ItrButton btnAllList;

	//DTO
	private Groups groups;
	/**
	 * The adapter shows feeds, and both are kept across view recreation so the list can be put
	 * back without a request.
	 */
	private GroupAdapter aAdapter;
	private ArrayList<Group> feeds;
	
	private LinearLayout llFooterButtons;

	/**
	 * The search text sent as "s" with every request; an empty string means no filter.
	 */
	private String searchTerm = "";

	
	public static FtMyFellowships newInstance(Bundle args) {
		FtMyFellowships result = new FtMyFellowships();
		result.setArguments(args);
		Log.d(TAG, "New Instance");
		return result;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = onCreateListViewHelper(inflater, container);	
		
		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
        
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		btnAllList = (ItrButton) v.findViewById(R.id.btnFooterThird);
		
		etSearch = (ItrEditText) v.findViewById(R.id.etSearch);
		
		
		llFooterButtons.setVisibility(View.VISIBLE);
        
        btnMyList.setVisibility(View.VISIBLE);
        btnMyList.setText(getResources().getString(R.string.btnMyFellowships));
        btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_my_fellowships), null, null, null);
    
        btnAllList.setVisibility(View.VISIBLE);
        btnAllList.setText(getResources().getString(R.string.btnAllFellowships));
        btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fellowships), null, null, null);
        
        setMainTitle(getResources().getString(R.string.btnMyFellowships));
      
        // The search text is read only here, and scroll, pull-down and refresh requests all reuse
        // this value.
        searchTerm = etSearch.getText().toString();
		
		
		//If there was an instance of adapter, restore it so we don't need to reload from the net.
		if((aAdapter != null) && (aAdapter instanceof InfiniteScrollListAdapter) && (showedFirst == false))
		{
			// This branch sends no request and rebuilds the list from the groups already in feeds.
			lvList.setAdapter(aAdapter);
			
			// When the kept adapter is empty, the no-result footer is shown again; it is removed
			// first so it appears only once.
			if(aAdapter.getCount() == 0)
			{
				if(actualListView.getFooterViewsCount() > 0)
					actualListView.removeFooterView(noResultView);
							
				actualListView.addFooterView(noResultView);
			}
		}
		else //Normal initialization
		{
			showedFirst = false;
			feeds = new ArrayList<Group>();
			aAdapter = new GroupAdapter(getActivity(), feeds) {
				// The infinite-scroll adapter calls this for more rows, and it asks for the page
				// after prevPage with the same search text.
				public void onScrollNext() {
					getGroups(prevPage+1, searchTerm, false);
				}
			};
			lvList.setAdapter(aAdapter);
			getGroups(1, searchTerm, true);
		}
		
		// Set a listener to be invoked when the list should be refreshed.
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {	
			
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Pull-down starts again from page 1 with the refresh flag set.
            	getGroups(1, searchTerm, true);
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
		
		// This click handler is empty.
		btnMyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		btnAllList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Replaces this fragment with the one named FtAllFellowships and passes an empty
				// Bundle.
				Utils.replaceFragment("FtAllFellowships", getActivity(), b);
			}
		});
		
		return v;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.btnMyFellowships);
	}
	
	public void lockIfNeeded() {
		// Unlocks when the adapter shows no more rows than feeds holds, for example 10 and 10;
		// otherwise it stays locked.
		if (aAdapter.getCount() <= feeds.size()) {
			aAdapter.unlock();
		} else {
			aAdapter.lock();
		}
	}
	
	public void apiSuccess(JSONObject aRoot, boolean aRefresh){
		JSONObject json = aRoot.optJSONObject("response");
		
		if (json.optInt("success") == 1) {
			// Using compareTo with 0 here works the same as equals, so a total of "" or 0 both
			// lead to noResult.
			if (json.optString("total").compareTo("") == 0 || json.optInt("total") == 0) {

				noResult();

			} else {
				GsonBuilder builder = new GsonBuilder();
				// One IntegerTypeAdapter handles every int and boolean field of Groups.
				builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
				builder.registerTypeAdapter(boolean.class,
						new IntegerTypeAdapter());
				Gson gson = builder.create();
				groups = null;
				groups = gson.fromJson(aRoot.optString("response"),
						Groups.class);

				// The raw JSON already excluded a zero total, so the parsed total is not checked
				// again here.
				if (groups.getSuccess() == 1) {
					
					totalRecords = groups.getTotal();
					List<Group> data = groups.getGroup_list();

					// Because getGroups sets prevPage before the request, a page-1 reply replaces
					// the list and later pages append to it.
					if (prevPage == 1)
						feeds.clear();

					feeds.addAll(data);
					aAdapter.notifyDataSetChanged();
					// For example, with total 25 and 25 groups held, the adapter locks and the
					// list ends; with 20 held, it unlocks so page prevPage+1 can load.
					if (groups.getTotal() <= feeds.size()) {
						updateListOnlyRefresh();
						aAdapter.lock();
						lvList.endOfList();
					} else {
						updateList();
						aAdapter.unlock();
						lvList.hasMore();
					}
				} else {
					lockIfNeeded();
					updateListOnlyRefresh();
				}
			}
		} else {
			aAdapter.notifyDataSetChanged();
			lockIfNeeded();
		}
	}

	public void apiFailed() {
		if (aAdapter != null) {
			aAdapter.unlock();
		}
		// The footer stays until getGroups removes it before the next request.
		lvList.getRefreshableView().addFooterView(noResultView);
	}

	public void getGroups(Integer page, String search, boolean refresh) {
		// Stays locked during the request so scrolling does not ask for the same page again.
		aAdapter.lock();
		// Recording the page here lets onScrollNext ask for the next one; after page 3, for
		// example, the next scroll requests page 4.
		prevPage = page;
		
		Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());

		// The "s" filter is sent only when there is search text.
		if (!search.equals(""))
			params.put("s", search);		

		// Removes an earlier no-result footer so it is never added twice.
		if(actualListView.getFooterViewsCount() > 0)
			actualListView.removeFooterView(noResultView);
		
		apiLoad(Utils.API_URL + "fellowship_list", params, refresh, TAG);
	}

	@Override
	public void setParameters(Bundle bundle) {

	}

	@Override
	protected String getTrackerName() {
		return TrackerName;
	}

	@Override
	protected void refresh() {
		// Reloads page 1 with the current search text but without the refresh flag.
		getGroups(1, searchTerm, false);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	final static public String TrackerName = "My Fellowships";

}
