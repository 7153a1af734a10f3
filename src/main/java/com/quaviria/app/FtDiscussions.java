/*
 * Lists discussion topics, either across all groups or, when a location ID is given, for one
 * group, with infinite scrolling and pull-to-refresh. initView sets up the footer buttons for a
 * group, then reuses or creates a DiscussionAdapter over feeds and calls getDiscussions, which
 * sends page, search term and location to get_discussion. apiSuccess maps the reply onto
 * Discussions, replaces feeds on page 1, appends the topics and locks the adapter once every topic
 * is loaded. In a group, one footer button joins or leaves it through a direct Volley POST, and
 * the other opens FtPostDiscussion.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.DiscussionAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Discussion;
import com.quaviria.app.pojo.Discussions;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FtDiscussions extends ItrFragmentListView
{

	/**
	 * Empty means no search filter; getDiscussions sends s only when this is non-empty.
	 */
	private String searchTerm = "";
	private int aLocationID = 0;
	/**
	 * Sets the label and action of the group button, and changes only after a successful join or
	 * leave response.
	 */
	private boolean isMember = false;
	private Discussions discussions;
	public static final String TAG = "FtDscssns";
	private LinearLayout llFooterButtons;
	private ItrButton btnMyList, btnAllList;
	private ArrayList<Discussion> feeds;
	private DiscussionAdapter aAdapter;
	public static final String TrackerName = "Discussion";

	@Override
	protected String getLogTag()
	{
		return TAG;
	}

	@Override
	protected String getTrackerName()
	{
		return FtDiscussions.TrackerName;
	}

	@Override
	protected void refresh()
	{
		// Reloads page 1 with the current search term.
		getDiscussions(1, searchTerm, false);
	}

	public static FtDiscussions newInstance(Bundle args)
	{
		FtDiscussions result = new FtDiscussions();
		result.setArguments(args);
		return result;
	}

	/**
	 * The new fragment shares, not copies, the source's feeds list and adapter, and takes its
	 * showedFirst. When that flag is false, its initView reuses the adapter instead of reloading.
	 */
	public static FtDiscussions newInstanceCopyData(Bundle args, FtDiscussions aDiscussions)
	{
		FtDiscussions result = new FtDiscussions();
		result.setArguments(args);
		Log.d(TAG, "FtDscssns newInstance Arguments: " + args.toString());
		result.feeds = aDiscussions.feeds;
		result.aAdapter = aDiscussions.aAdapter;
		result.showedFirst = aDiscussions.showedFirst;
		return result;
	}

	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (getArguments() != null)
		{
			// A missing LocationID reads as 0, which gives the all-groups list, and a missing
			// isMyGroup reads as false.
			aLocationID = getArguments().getInt("LocationID");
			isMember = getArguments().getBoolean("isMyGroup");

		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container)
	{
		final View v = onCreateListViewHelper(inflater, container);
		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		btnAllList = (ItrButton) v.findViewById(R.id.btnFooterThird);
		// Footer buttons appear only inside a group; without one, the generic discussions title is
		// set instead.
		if (aLocationID != 0)
		{
			llFooterButtons.setVisibility(View.VISIBLE);
			btnMyList.setVisibility(View.VISIBLE);
			if (isMember)
			{
				btnMyList.setText(getResources().getString(R.string.leave_group));

			}
			else
			{
				btnMyList.setText(getResources().getString(R.string.join_group));
			}
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_groups), null, null, null);
			btnAllList.setVisibility(View.VISIBLE);
			btnAllList.setText(getResources().getString(R.string.post_discussions));
			btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_leave_comment), null, null, null);
			btnMyList.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Current membership picks the call: members leave and others join.
					if (isMember)
					{
						addOrRemoveGroup(aLocationID, false);
					}
					else
					{
						addOrRemoveGroup(aLocationID, true);
					}
				}
			});

			btnAllList.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Bundle b = new Bundle();
					b.putInt("LocationID", aLocationID);
					Utils.addFragment("FtPostDiscussion", getActivity(), b);
				}
			});
		}
		else
		{
			setMainTitle(getResources().getString(R.string.discussions));
		}
		// Same reuse rule as a fresh instance: an existing adapter is kept unless setParameters
		// set showedFirst, and an empty one shows the no-result footer once.
		if (aAdapter != null && aAdapter instanceof InfiniteScrollListAdapter && !showedFirst)
		{
			lvList.setAdapter(aAdapter);
			if (aAdapter.getCount() == 0)
			{
				if (actualListView.getFooterViewsCount() > 0)
				{
					actualListView.removeFooterView(noResultView);
				}
				actualListView.addFooterView(noResultView);
			}
		}
		else
		{
			showedFirst = false;
			feeds = new ArrayList<Discussion>();
			aAdapter = new DiscussionAdapter(getActivity(), feeds)
			{
				@Override
				public void onScrollNext()
				{
					// Infinite scroll requests the page after prevPage with the same search term.
					getDiscussions(prevPage + 1, searchTerm, false);
				}
			};
			lvList.setAdapter(aAdapter);
			getDiscussions(1, searchTerm, true);
		}
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getDiscussions(1, searchTerm, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});

		return v;
	}

	/**
	 * Unlocks when the adapter count does not exceed feeds.size() and locks otherwise, for
	 * responses that add no rows.
	 */
	public void lockIfNeeded()
	{
		if (aAdapter.getCount() <= feeds.size())
		{
			aAdapter.unlock();
		}
		else
		{
			aAdapter.lock();
		}
	}

	@Override
	public void apiSuccess(JSONObject aRoot, boolean aRefresh)
	{
		JSONObject json = aRoot.optJSONObject("response");
		if (json.optInt("success") == 1)
		{
			// A missing total or a total of 0 goes to noResult before any parsing; after parsing,
			// a zero getTotal also leads to noResult.
			if (!json.optString("total").equals("") && json.optInt("total") != 0)
			{

				GsonBuilder builder = new GsonBuilder();
				builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
				builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
				Gson gson = builder.create();
				discussions = null;
				discussions = gson.fromJson(aRoot.optString("response"), Discussions.class);
				if (discussions.getSuccess() == 1)
				{
					if (discussions.getTotal() == 0)
					{
						noResult();
					}
					else
					{
						totalRecords = discussions.getTotal();
						List<Discussion> data = discussions.getTopics();
						// Page 1 replaces the list and later pages append. For example, with total
						// 25 and a first page of 20 topics, 25 > 20 keeps the adapter unlocked;
						// once the next page brings feeds to 25, the list ends.
						if (prevPage == 1)
						{
							feeds.clear();
						}
						feeds.addAll(data);
						aAdapter.notifyDataSetChanged();
						if (discussions.getTotal() <= feeds.size())
						{
							updateListOnlyRefresh();
							aAdapter.lock();
							lvList.endOfList();
						}
						else
						{
							updateList();
							aAdapter.unlock();
							lvList.hasMore();
						}
					}
				}
				else
				{
					// A mapped success other than 1 adds no rows and only recomputes the lock.
					lockIfNeeded();
					updateListOnlyRefresh();
				}
			}
			else
			{
				noResult();
			}
		}
		else
		{
			aAdapter.notifyDataSetChanged();
			lockIfNeeded();
		}
	}

	@Override
	public void apiFailed()
	{
		// Unlocks only if an adapter exists, then shows the no-result footer, which the next
		// getDiscussions removes.
		if (aAdapter != null)
		{
			aAdapter.unlock();
		}
		lvList.getRefreshableView().addFooterView(noResultView);
	}

	public void getDiscussions(final Integer page, String search, final boolean refresh)
	{
		// search must not be null, because equals is called on it. The adapter is locked before
		// requesting, and the item count goes to UserParams with the page and refresh flag.
		aAdapter.lock();
		final Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
		if (!search.equals(""))
		{
			params.put("s", search);
		}
		if (aLocationID != 0)
		{
			params.put("loc_id", String.valueOf(aLocationID));
		}
		if (lvList.getRefreshableView().getFooterViewsCount() > 0)
		{
			lvList.getRefreshableView().removeFooterView(noResultView);
		}
		apiLoad(Utils.API_URL + "get_discussion", params, refresh, TAG);
	}

	@Override
	public void setParameters(Bundle bundle)
	{
		if (bundle != null)
		{
			aLocationID = bundle.getInt("LocationID");
			isMember = bundle.getBoolean("isMyGroup");
			showedFirst = true;
		}
	}

	/**
	 * Posts to join_group or leave_group outside apiLoad, sending the stored username and token
	 * with the group as loc_id. A success of 1 flips the button label and isMember; any other
	 * value leaves both unchanged and shows no message. A JSON error and a network error each
	 * dismiss the progress indicator and show a toast.
	 */
	private void addOrRemoveGroup(final int groupID, final boolean add)
	{
		String url;
		if (add)
		{
			url = Utils.API_URL + "join_group";
		}
		else
		{
			url = Utils.API_URL + "leave_group";
		}
		showProgress();
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// Dismissed before parsing so every outcome, parse errors included, clears the
				// progress shown above.
				dismissProgress();

				try
				{
					if (new JSONObject(response).optJSONObject("response").optInt("success") == 1)
					{
						if (add)
						{
							btnMyList.setText(R.string.leave_group);
							isMember = true;
						}
						else
						{
							btnMyList.setText(R.string.join_group);
							isMember = false;
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					showToast(getString(R.string.json_error) + " code: " + e.getMessage());
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgress();
				showToast(R.string.connection_error);
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", MyApplication.sp.getString("USERNAME", ""));
				params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
				params.put("loc_id", String.valueOf(groupID));
				Log.d(TAG, "FtDscssns Postparams loc_id: " + groupID);
				return params;
			}
		};
		mQueue.add(postRequest);
	}
}
