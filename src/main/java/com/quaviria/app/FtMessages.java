/*
 * Shows the user's inbox as a pull-to-refresh list that is filled page by page from the
 * get_messages endpoint. initView either puts the kept adapter back on the list or builds a new
 * adapter over an empty feeds list and requests page 1. When the adapter scrolls near the end it
 * asks for prevPage+1. Each reply reaches apiSuccess, which parses it with Gson, fills feeds and
 * locks or unlocks the adapter depending on whether the server total has been reached.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.MessageAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Message;
import com.quaviria.app.pojo.Messages;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.view.ItrFragmentListView;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtMessages extends ItrFragmentListView
{	
	public static final String TAG = "FtMsg";
	/**
	 * The adapter shows the feeds list, so changing feeds and then calling notifyDataSetChanged is
	 * how new rows appear; both fields outlive the view so it can be put back later.
	 */
	private MessageAdapter aAdapter;
	private ArrayList<Message> feeds;
	private Messages messages;
	
	
	public static FtMessages newInstance(Bundle args)
	{
		FtMessages result = new FtMessages();
		result.setArguments(args);
		return result;
	}

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container)
    {
		View v = onCreateListViewHelper(inflater, container);	
		
		setMainTitle(getResources().getString(R.string.inbox));
		
		
		//If there was an instance of adapter, restore it so we don't need to reload from the net.
		if((aAdapter != null) && (aAdapter instanceof InfiniteScrollListAdapter)  && (showedFirst == false))
		{
			// In this branch no request is sent; the list is rebuilt from the messages already
			// held in feeds.
			lvList.setAdapter(aAdapter);
		}
		else //Normal initialization
		{
			showedFirst = false;
			feeds = new ArrayList<Message>();
			// The infinite-scroll adapter calls onScrollNext to load more, and it asks for the
			// page after prevPage.
			aAdapter = new MessageAdapter(getActivity(), feeds) {
				public void onScrollNext() {
					getMessages(prevPage+1, false);
				}
			};
			lvList.setAdapter(aAdapter);
			getMessages(1, true);
		}
		
		// Set a listener to be invoked when the list should be refreshed.
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always starts again from page 1 with the refresh flag set.
				getMessages(1,true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		return v;
	}
	
	@Override
	public String getTitle() {
		return getResources().getString(R.string.inbox);
	}
	
	public void lockIfNeeded(){
		// Unlocks when the adapter shows no more rows than feeds holds, for example 20 rows and 20
		// messages; otherwise the adapter stays locked.
		if (aAdapter.getCount() <= feeds.size()) {
			aAdapter.unlock();
		} else {
			aAdapter.lock();
		}
	}

	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
		// The success flag and total are read from the raw JSON before any Gson parsing, so empty
		// replies are handled cheaply.
		JSONObject json = aRoot.optJSONObject("response");
		if (json.optInt("success") == 1) {
			// A total of "" or 0 both count as no messages.
			if (json.optString("total").equals("") || json.optInt("total") == 0) {

				noResult();

			} else {
				GsonBuilder builder = new GsonBuilder();
				// One IntegerTypeAdapter handles every int and boolean field of Messages.
				builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());  
				builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
				Gson gson = builder.create();
				messages = null;
				messages = gson.fromJson(aRoot.optString("response"), Messages.class);
				if (messages.getSuccess() == 1) {
					
					if (messages.getTotal() == 0) {				
						
						noResult();
					} else {
						
						totalRecords = messages.getTotal();
						List<Message> data = messages.getMessages();
						
						// Page 1 replaces the list instead of appending to it, so a refresh does
						// not duplicate rows.
						if (prevPage == 1)
							feeds.clear();
						
						feeds.addAll(data);
						aAdapter.notifyDataSetChanged();
						// For example, with total 45, 45 messages held locks the adapter and marks
						// the end of the list, while 30 held unlocks it so the next page can load.
						if (messages.getTotal() <= feeds.size()) {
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
					// The parsed object reported failure even though the raw flag was 1.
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
		// This footer stays until the next request removes it.
		lvList.getRefreshableView().addFooterView(noResultView);
	}
	
	public void getMessages(Integer page, boolean refresh) {
		// Stays locked while the request runs; apiSuccess or apiFailed sets the final state.
		aAdapter.lock();
		Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
		
		// Clears an earlier no-result footer before the new request so the footer is never added
		// twice.
		if(actualListView.getFooterViewsCount() > 0)
			actualListView.removeFooterView(noResultView);
	
		apiLoad(Utils.API_URL + "get_messages", params, refresh, TAG);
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
		getMessages(1, false);
	}
	
	protected String getLogTag() {
		return TAG;
	}

	final static public String TrackerName = "Messages";
}
