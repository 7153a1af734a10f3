/*
 * Shows one discussion thread as a paged list: the opening post is the first row and its replies
 * follow. Arguments or setParameters supply the location and discussion IDs. initView builds or
 * reuses a DiscussionAdapter over the feeds list, and getDiscussions requests a page from
 * get_discussion with those IDs. apiSuccess maps the response with Gson, rebuilds the header row
 * when prevPage is 1, appends the replies, and locks or unlocks the adapter depending on whether
 * every reply is loaded. The leave-comment footer button opens FtReplyDiscussion with the same two
 * IDs.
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
import com.quaviria.app.adapter.DiscussionAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Discussion;
import com.quaviria.app.pojo.DiscussionDetails;
import com.quaviria.app.pojo.Like;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtDiscussionDetails extends ItrFragmentListView
{
	/**
	 * Both IDs stay 0 when no argument supplies them, and getDiscussions then leaves loc_id or did
	 * out of the request.
	 */
	private int aLocationID = 0;
	private int aDiscussionID = 0;
	/**
	 * Replaced on each successful parse, and holds the thread fields that build the header row.
	 */
	private DiscussionDetails discussionDetails;
	private Like like;
	public static final String TAG = "FtDiscussionDetails";
	private LinearLayout llFooterButtons;
	private ItrButton btnMyList;
	/**
	 * Backing list shared with the adapter; once a first page has loaded, index 0 is the opening
	 * post and the rest are replies.
	 */
	private ArrayList<Discussion> feeds;
	private DiscussionAdapter aAdapter;
	public static final String TrackerName = "Discussion Details";

	@Override
	protected String getLogTag()
	{
		return TAG;
	}

	@Override
	protected String getTrackerName()
	{
		return FtDiscussionDetails.TrackerName;
	}

	@Override
	protected void refresh()
	{
		getDiscussions(1, true);
	}

	/**
	 * args must not be null, because it is logged with toString.
	 */
	public static FtDiscussionDetails newInstance(Bundle args)
	{
		FtDiscussionDetails result = new FtDiscussionDetails();
		result.setArguments(args);
		Log.d(TAG, "FtDiscussionDetails newInstance Arguments: " + args.toString());
		return result;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "FtDiscussionDetails onCreate, time: " + System.currentTimeMillis());
		if (getArguments() != null)
		{
			// getInt returns 0 for a missing key, and getDiscussions treats 0 as no filter.
			aLocationID = getArguments().getInt("LocationID");
			aDiscussionID = getArguments().getInt("DiscussionID");
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container)
	{
		Log.d(TAG, "FtDiscussionDetails onCreateView, time: " + System.currentTimeMillis());
		final View v = onCreateListViewHelper(inflater, container);

		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		setMainTitle(getResources().getString(R.string.discussions));
		llFooterButtons.setVisibility(View.VISIBLE);
		btnMyList.setVisibility(View.VISIBLE);
		btnMyList.setText(getResources().getString(R.string.leave_comment));
		btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_leave_comment), null, null, null);
		actualListView.setSelector(android.R.color.transparent);
		// Reuses an adapter kept from an earlier view unless setParameters asked for a fresh load.
		// An empty one gets the no-result footer, which is removed first so it is not added twice.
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
			// On a fresh load showedFirst is cleared, so a later recreation of the view takes the
			// reuse branch above, and page 1 is requested.
			showedFirst = false;
			feeds = new ArrayList<Discussion>();
			aAdapter = new DiscussionAdapter(getActivity(), feeds, true)
			{
				@Override
				public void onScrollNext()
				{
					// Infinite scroll asks for the page after the last one loaded, as held in
					// prevPage.
					getDiscussions(prevPage + 1, false);
				}
			};
			lvList.setAdapter(aAdapter);
			getDiscussions(1, true);
		}
		Log.d(TAG, "166 showedFirst: " + showedFirst + " adapter count: " + aAdapter.getCount());
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down reloads page 1 with refresh false, while the first load in initView
				// passes true.
				getDiscussions(1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});

		btnMyList.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The reply screen gets the same location and discussion IDs as this thread.
				Bundle b = new Bundle();
				b.putInt("LocationID", aLocationID);
				b.putInt("DiscussionID", aDiscussionID);
				Utils.addFragment("FtReplyDiscussion", getActivity(), b);
			}
		});
		return v;
	}

	@Override
	public String getTitle()
	{
		return getResources().getString(R.string.comments);
	}

	/**
	 * Unlocks the adapter when its count does not exceed feeds.size() and locks it otherwise; it
	 * is called after responses that add no rows.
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
		// success other than 1 adds nothing and only notifies the adapter and recomputes the lock.
		JSONObject json = aRoot.optJSONObject("response");
		if (json.optInt("success") == 1)
		{
			// A missing reply_total goes to noResult before any parsing. Zero shows the opening
			// post alone.
			if (!json.optString("reply_total").equals(""))
			{

				GsonBuilder builder = new GsonBuilder();
				// The whole response object is mapped onto DiscussionDetails, with
				// IntegerTypeAdapter handling the int and boolean fields.
				builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
				builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
				Gson gson = builder.create();
				discussionDetails = null;
				discussionDetails = gson.fromJson(aRoot.optString("response"), DiscussionDetails.class);
				if (discussionDetails.getSuccess() == 1)
				{
					// With no replies, only page 1 rebuilds the header row, and the adapter is not
					// unlocked.
					if (discussionDetails.getReply_total() == 0)
					{
						if (prevPage == 1)
						{
							feeds.clear();
							Discussion headerItem = new Discussion(discussionDetails.getDiscussion_id(), discussionDetails.getGroup_id(), discussionDetails.getUser_id(), discussionDetails.getSubject(), discussionDetails.getBody(), discussionDetails.getPostDate(), discussionDetails.getDisplay_name(), discussionDetails.getProfile_icon());
							feeds.add(headerItem);
						}
						aAdapter.notifyDataSetChanged();
						updateListOnlyRefresh();
					}
					else
					{
						String title;
						// A subject over 20 characters is cut to 20 plus an ellipsis, so a
						// 25-character subject becomes 23 characters, while one of exactly 20
						// stays whole.
						if (discussionDetails.getSubject().length() > 20)
						{
							title = discussionDetails.getSubject().substring(0, 20) + "...";
						}
						else
						{
							title = discussionDetails.getSubject();
						}
						setMainTitle(title);
						// totalRecords counts replies only, not the header row.
						totalRecords = discussionDetails.getReply_total();
						List<Discussion> data = discussionDetails.getReplies();
						// Page 1 starts over: feeds is cleared and the header row rebuilt before
						// the replies are appended, so a refresh does not duplicate rows.
						if (prevPage == 1)
						{
							feeds.clear();
							Discussion headerItem = new Discussion(discussionDetails.getDiscussion_id(), discussionDetails.getGroup_id(), discussionDetails.getUser_id(), discussionDetails.getSubject(), discussionDetails.getBody(), discussionDetails.getPostDate(), discussionDetails.getDisplay_name(), discussionDetails.getProfile_icon());
							feeds.add(headerItem);
						}
						feeds.addAll(data);
						aAdapter.notifyDataSetChanged();
						// feeds also holds the header row, which is left out. With reply_total 10
						// and 10 replies loaded, feeds.size() is 11, so the list ends.
						if (discussionDetails.getReply_total() <= feeds.size() - 1)
						{
							updateListOnlyRefresh();
							aAdapter.lock();
							lvList.endOfList();
						}
						else
						{
							// Replies remain, so the adapter is unlocked for the next page
							// request.
							updateList();
							aAdapter.unlock();
							lvList.hasMore();
						}
					}
				}
				else
				{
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
		// Unlocks so a later scroll or pull can try again, and shows the no-result footer, which
		// getDiscussions removes on the next request.
		aAdapter.unlock();
		lvList.getRefreshableView().addFooterView(noResultView);
	}

	public void getDiscussions(final Integer page, final boolean refresh)
	{
		// Locks the adapter before requesting; the response handlers decide when it unlocks.
		// UserParams receives the current item count, header row included, along with the page and
		// refresh flag.
		aAdapter.lock();
		final Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
		if (aLocationID != 0)
		{
			params.put("loc_id", String.valueOf(aLocationID));
		}
		if (aDiscussionID != 0)
		{
			params.put("did", String.valueOf(aDiscussionID));
		}
		// Drops a leftover no-result footer so a later failure or empty reply can add it again
		// without stacking.
		if (lvList.getRefreshableView().getFooterViewsCount() > 0)
		{
			lvList.getRefreshableView().removeFooterView(noResultView);
		}
		apiLoad(Utils.API_URL + "get_discussion", params, refresh, TAG);
	}

	@Override
	public void setParameters(Bundle bundle)
	{
		// A non-null bundle sets both IDs and marks showedFirst, so the next initView builds a new
		// adapter and reloads page 1 instead of reusing the old list.
		if (bundle != null)
		{
			aDiscussionID = bundle.getInt("DiscussionID");
			aLocationID = bundle.getInt("LocationID");
			showedFirst = true;
		}
		Log.d(TAG, "FtDiscussionDetails setParameters, time: " + System.currentTimeMillis() + " bundle: " + bundle);
	}

}
