/*
 * Lists incoming friend requests in a paged, pull-to-refresh list, with footer buttons for
 * notifications and requests. Pages are fetched through getRequests, which locks the adapter,
 * removes any failure footer and calls the superclass apiLoad on get_requests. apiSuccess parses
 * the reply with Gson into FriendRequests, replaces or extends the rows in feeds, and unlocks the
 * adapter only while more records remain. Scrolling to the end asks for page prevPage+1, pulling
 * down reloads page 1, and refresh() also loads page 1.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.FriendRequestAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.FriendRequest;
import com.quaviria.app.pojo.FriendRequests;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtRequests extends ItrFragmentListView{
	public static final String TAG = "FtRqsts";
	public static final String TrackerName = "Request";
	private FriendRequestAdapter aAdapter;
	private LinearLayout llFooterButtons;
	private FrameLayout flSearch;
	private ItrButton btnMyList;
	private ItrButton btnAllList;
	private ArrayList<FriendRequest> feeds;
	private FriendRequests friendRequests;
	
	public FtRequests() {
		super();
	}
	
	protected String getTrackerName() {
		return TrackerName;
	}
	
	protected String getLogTag() {
		return TAG;
	}
	
	public static FtRequests newInstance (Bundle args) {
		FtRequests fragment = new FtRequests();
		fragment.setArguments(args);
        return fragment;
    }
	
	protected void refresh() {
		getRequests(1, false);	
	}
    
    public View initView (LayoutInflater inflater, ViewGroup container) {
    	View v = onCreateListViewHelper (inflater, container);
    	llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
    	flSearch = (FrameLayout) v.findViewById(R.id.flSearch);
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		btnAllList = (ItrButton) v.findViewById(R.id.btnFooterThird);
		llFooterButtons.setVisibility(View.VISIBLE);
		btnMyList.setVisibility(View.VISIBLE);
		btnMyList.setText(getResources().getString(R.string.btnNotifications));
		btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_notifications), null, null, null);
		btnAllList.setVisibility(View.VISIBLE);
		btnAllList.setText(getResources().getString(R.string.btnRequests));
		btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_requests), null, null, null);
		setMainTitle(getResources().getString(R.string.btnRequests));
	    // An existing adapter is reused without a reload when showedFirst is false; otherwise a
	    // fresh list and adapter are made and page 1 is requested.
	    if (aAdapter != null && aAdapter instanceof InfiniteScrollListAdapter && !showedFirst) {
	    	lvList.setAdapter(aAdapter);
	    } else {
	    	showedFirst = false;
	    	feeds = new ArrayList<FriendRequest>();
	    	aAdapter = new FriendRequestAdapter(getActivity(), feeds) {
	    		@Override
			    public void onScrollNext() {
					// The adapter's end-of-scroll callback asks for the page after prevPage, e.g.
					// page 3 once page 2 has loaded.
					getRequests(prevPage+1, false);
			    }
	    	};
	    	lvList.setAdapter(aAdapter);
	    	getRequests(1, false);
	    }						
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    			// Pulling down asks for page 1 with the refresh flag set to true.
    			getRequests(1, true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
        });
		btnMyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Opens FtNotifications through Utils.replaceFragment with an empty bundle.
				Utils.replaceFragment("FtNotifications", getActivity(), b);
			}
		});
		btnAllList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
    	return v;
	}
    
    public String getTitle() {
    	return getResources().getString(R.string.btnRequests);
    }
    
    public void lockIfNeeded() {
    	// Unlocks the adapter when it holds no more items than feeds does, and locks it otherwise.
    	if (aAdapter.getCount() <= feeds.size()) {
    		aAdapter.unlock();
		} else {
			aAdapter.lock();
		}
    }
    
    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
    	JSONObject json = aRoot.optJSONObject("response");
    	if (json.optInt("success")==1) {
    		// A raw total of 0 shows the no-result view before any Gson parsing.
    		if (json.optInt("total")==0) {
				super.noResult();
			} else {
    			GsonBuilder builder = new GsonBuilder();
    			// Registers IntegerTypeAdapter as the Gson adapter for both int and boolean fields
    			// of FriendRequests.
    			builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
    	        builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
    	        Gson gson = builder.create();
				friendRequests = null;
				friendRequests = gson.fromJson(aRoot.optString("response"), FriendRequests.class);
				if (friendRequests.getSuccess() == 1) {
					if (friendRequests.getTotal()==0) {
		    			noResult();
		    		} else {
		    			super.totalRecords = (double)friendRequests.getTotal();
		    			List<FriendRequest> data = friendRequests.getFriendRequests();
		    			// A first page replaces the list, while later pages append to it.
		    			if(prevPage==1)
		    				feeds.clear();
		    			feeds.addAll(data);
		    			aAdapter.notifyDataSetChanged();
		    			// Paging stops once the loaded rows reach the total: with a total of 25
		    			// and 10 rows per page, pages 1 and 2 leave 10 and 20 rows and keep the
		    			// list open, and page 3 brings the count to 25 and locks it.
		    			if (friendRequests.getTotal() <= feeds.size()) {
		    				super.updateListOnlyRefresh();
		    				aAdapter.lock();
		    				lvList.endOfList();
		    			} else {
		    				super.updateList();
		    				aAdapter.unlock();
		    				lvList.hasMore();
		    			}
		    		}
				} else {
					// A parsed success other than 1 leaves feeds unchanged and only recomputes the
					// lock state.
					lockIfNeeded();
					super.updateListOnlyRefresh();
				}
			}
    	} else {
			// When the top-level success is not 1, the rows stay as they are and only the lock
			// state is recomputed.
			aAdapter.notifyDataSetChanged();
    		lockIfNeeded();
    	}
    }
    
    @Override
    public void apiFailed() {
		// Releases the lock that getRequests set and shows noResultView as a list footer, which
		// the next getRequests removes.
		if (aAdapter != null) aAdapter.unlock();
		lvList.getRefreshableView().addFooterView(noResultView);
    }
    
    public void getRequests(Integer page, boolean refresh) {
		// The adapter stays locked from here until apiSuccess or apiFailed decides whether it may
		// load more.
		aAdapter.lock();
		// The superclass builds the request parameters from the refresh flag, the page and the
		// current row count.
		Map<String, String> params = super.UserParams(refresh, page, aAdapter.getCount());
		// Removes the failure footer that apiFailed may have added, but only when the list has any
		// footer.
		if (lvList.getRefreshableView().getFooterViewsCount() > 0) {
        	lvList.getRefreshableView().removeFooterView(noResultView);
        }
		super.apiLoad(Utils.API_URL + "get_requests", params, refresh, TAG);
	}

	@Override
	public void setParameters(Bundle bundle) {
		
	}
	
}
