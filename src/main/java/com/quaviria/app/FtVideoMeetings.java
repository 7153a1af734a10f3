/*
 * Shows a pull-to-refresh list of video meetings fetched from the livemeeting_get_meeting_list
 * endpoint. initView builds the list and, when it makes a new adapter, requests page 1; a
 * pull-down calls getVideoMeetings again. getVideoMeetings locks the adapter, clears the no-result
 * footer and starts the request. apiSuccess parses a JSON reply with Gson into feeds, and both it
 * and apiFailed update the footer, the adapter lock and the refresh spinner. feeds is the list the
 * adapter was built on, so between adapter rebuilds it is changed in place rather than replaced.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.VideoMeetingAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.VideoMeeting;
import com.quaviria.app.pojo.VideoMeetingList;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.view.ItrFragmentListView;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FtVideoMeetings extends ItrFragmentListView {
	public static final String TAG = "FtVideoMeetings";
	public static final String TrackerName = "Video Meetings";

	private ArrayList<Object> feeds;
	private VideoMeetingAdapter aAdapter;
	private VideoMeeting videoMeeting;
	
	protected String getLogTag() {
		return TAG;
	}

	protected String getTrackerName() {
		return TrackerName;
	}
	
	public FtVideoMeetings() {
		
	}

	public static FtVideoMeetings newInstance(Bundle args) {
		FtVideoMeetings result = new FtVideoMeetings();
		result.setArguments(args);
		return result;
	}
	
    protected void refresh() {
		getVideoMeetings(1, false);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setParameters(Bundle bundle) {
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = onCreateListViewHelper(inflater, container);

		setMainTitle(getResources().getString(R.string.videoMeetingsTitle));      

		// A new adapter and a first-page request happen when there is no adapter, when it is not
		// an InfiniteScrollListAdapter, or when showedFirst is set. Otherwise the existing adapter
		// and its rows are reattached without a network call.
		if ((aAdapter == null) || !(aAdapter instanceof InfiniteScrollListAdapter) || showedFirst==true) {
			showedFirst = false;
			feeds = new ArrayList<Object>();
			aAdapter = new VideoMeetingAdapter(getActivity(), feeds);	
			lvList.setAdapter(aAdapter);
			getVideoMeetings(1, true);
		} else {
			lvList.setAdapter(aAdapter);			
		}

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
		PullToRefreshBase<ListView> refreshView) {
			getVideoMeetings(1, false);
		}

		// Pull-up is left empty, so only pull-down starts a request.
		@Override
		public void onPullUpToRefresh(
		PullToRefreshBase<ListView> refreshView) {
		}
	});
	
		updateListOnlyRefresh();
		aAdapter.lock();
		lvList.endOfList();
		
		return v;
	}
	
	@Override 
	public String getTitle() {
		return getResources().getString(R.string.videoMeetingsTitle);
	}
	
	public void lockIfNeeded() {
		// Unlocks when the adapter shows no more rows than feeds holds, for example 3 rows for 3
		// meetings. It locks otherwise, for example 4 rows for 3 meetings.
		if ((aAdapter.getCount() <= feeds.size())) {
			aAdapter.unlock();
		} else {
			aAdapter.lock();
		}
		
	}
	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
		if (aRoot.optJSONObject("response").optInt("success") == 1) {
			GsonBuilder builder = new GsonBuilder();
			// The same IntegerTypeAdapter is registered for both int and boolean fields of the
			// reply.
			builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
			builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
			Gson gson = builder.create();

			VideoMeetingList videoMeetingList = gson.fromJson(
					aRoot.optString("response"), VideoMeetingList.class);
			feeds.clear();
			feeds.addAll(videoMeetingList.getvideoMeetings());
			// noResult removes an earlier no-result footer before adding it, so two replies to
			// overlapping requests do not stack it.
			if(feeds.size() == 0)
				noResult();
			lockIfNeeded();
			aAdapter.notifyDataSetChanged();
			lvList.onRefreshComplete();
		} else {
			aAdapter.notifyDataSetChanged();
			lockIfNeeded();
			lvList.onRefreshComplete();
		}
	}

	public void apiFailed() {
		if (aAdapter != null) {
			aAdapter.unlock();
		}

		// getVideoMeetings removes this footer before the next request.
		actualListView.addFooterView(noResultView);
		lvList.onRefreshComplete();
	}

	
	public void getVideoMeetings(Integer page, boolean refresh) { 
		// The lock is lifted again by lockIfNeeded or apiFailed.
		aAdapter.lock();
		prevPage = page; 
		if(actualListView.getFooterViewsCount() > 0)
			actualListView
				.removeFooterView(noResultView);
		Map<String, String> params = UserParams();

		apiLoad(Utils.API_URL + "livemeeting_get_meeting_list", params, refresh, TAG);
	}	

}
