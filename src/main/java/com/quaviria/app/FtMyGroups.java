/*
 * Shows the user's groups in a pull-to-refresh list, loaded page by page from the group_list
 * endpoint and filtered by the search text. initView shows the footer buttons and then either puts
 * the kept adapter back on the list or builds a new one over an empty feeds list and requests page
 * 1. The adapter's onScrollNext asks for prevPage+1. Replies reach apiSuccess, which parses them
 * with Gson, fills feeds and locks or unlocks the adapter against the server total. The all-groups
 * button switches to another fragment, and the lifecycle methods only log.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class FtMyGroups extends ItrFragmentListView {

	public static final String TAG = "FtMyGrp";
	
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
	
	private FrameLayout flSearch;
	
	/**
	 * The search text sent as "s"; because nothing in this class changes it, every request sends
	 * it empty and so sends no filter.
	 */
	private String searchTerm = "";

	
	public static FtMyGroups newInstance(Bundle args) {
		FtMyGroups result = new FtMyGroups();
		Log.d(TAG, "FtMyGrp new istance");
		result.setArguments(args);
		return result;
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.d(TAG, "FtMyGrp onCreate");	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Log.d(TAG, "FtMyGrp onAttach");
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		Log.d(TAG, "FtMyGrp onCreateView");
		View v = onCreateListViewHelper(inflater, container);	
		
		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
		
		flSearch = (FrameLayout) v.findViewById(R.id.flSearch);
        
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		btnAllList = (ItrButton) v.findViewById(R.id.btnFooterThird);
		
		etSearch = (ItrEditText) v.findViewById(R.id.etSearch);
		
		
		llFooterButtons.setVisibility(View.VISIBLE);
        
        btnMyList.setVisibility(View.VISIBLE);
        btnMyList.setText(getResources().getString(R.string.btnMyGroups));
        btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_my_groups), null, null, null);
    
        btnAllList.setVisibility(View.VISIBLE);
        btnAllList.setText(getResources().getString(R.string.btnAllGroups));
        btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_groups), null, null, null);
        
        setMainTitle(getResources().getString(R.string.btnMyGroups));
      
        
		
		//If there was an instance of adapter, restore it so we don't need to reload from the net.
		if((aAdapter != null) && (aAdapter instanceof InfiniteScrollListAdapter) && (showedFirst == false))
		{
			// This branch sends no request and shows the groups already in feeds.
			lvList.setAdapter(aAdapter);
			Log.d(TAG, "147 adapter count: "+aAdapter.getCount());
			// An empty kept adapter shows the no-result footer again; it is removed first so it
			// appears only once.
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
				// after prevPage.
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
				// Replaces this fragment with the one named FtAllGroups and passes an empty
				// Bundle.
				Utils.replaceFragment("FtAllGroups", getActivity(), b);
			}
		});
		
		return v;
	}	
	
	
	@Override
	public void onStart() {
		// This argument check has no effect; onStart only calls through to the parent.
		if (getArguments() != null) {}
		super.onStart();
	}
	
	

	@Override
	public String getTitle() {
		return getResources().getString(R.string.btnMyGroups);
	}
	
	public void lockIfNeeded() {
		// Unlocks when the adapter shows no more rows than feeds holds, for example 15 and 15;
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
			// A total of "" or 0 in the raw JSON counts as no groups.
			if (json.optString("total").equals("") || json.optInt("total") == 0) {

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

				if (groups.getSuccess() == 1) {
					
					// The parsed total is checked too, so a total that the raw JSON and Gson read
					// differently still ends in noResult.
					if (groups.getTotal() == 0) {				
						
						noResult();
					} else {
						
						totalRecords = groups.getTotal();
						List<Group> data = groups.getGroup_list();

						// Page 1 replaces the list instead of appending to it.
						if (prevPage == 1)
							feeds.clear();

						feeds.addAll(data);
						aAdapter.notifyDataSetChanged();
						// For example, with total 40, 40 groups held locks the adapter and ends
						// the list, while 20 held unlocks it so the next page can load.
						if (groups.getTotal() <= feeds.size()) {
							updateListOnlyRefresh();
							aAdapter.lock();
							lvList.endOfList();
						} else {
							updateList();
							aAdapter.unlock();
							lvList.hasMore();
						}
					}
				} else {
					// The parsed object reported failure: the lock state is recalculated and the
					// list is only refreshed.
					lockIfNeeded();
					updateListOnlyRefresh();
				}
			}
		} else {
			aAdapter.notifyDataSetChanged();
			lockIfNeeded();
			// A raw success flag other than 1 also shows the no-result state, after the lock state
			// is recalculated.
			noResult();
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
		// Stays locked while the request runs; apiSuccess or apiFailed sets the final state.
		aAdapter.lock();
		Log.d(TAG,page+" getGroups");
		Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());

		// The "s" filter is sent only when there is search text.
		if (!search.equals(""))
			params.put("s", search);

		// Removes an earlier no-result footer so it is never added twice.
		if(actualListView.getFooterViewsCount() > 0)
			actualListView.removeFooterView(noResultView);
		

		
		apiLoad(Utils.API_URL + "group_list", params, refresh, TAG);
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
		// Reloads page 1 without the refresh flag that pull-down uses.
		getGroups(1, searchTerm, false);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	final static public String TrackerName = "My Groups";

}
