/*
 * Shows a paged list of comments for one location, given by a location string and ID, sorted
 * newest first and optionally headed by a pinned StatusFeed row. Location, ID, user name, like
 * state, comment count and status row come from the arguments in onCreate or from setParameters.
 * setParameters also sets showedFirst, which makes initView build a new adapter and load again.
 * getComments starts each load and apiSuccess fills the shared feeds list, reading the reply as
 * ProfileComments for "profile_comment" and as Comments otherwise. A footer button likes or
 * unlikes through likeRequest, which reports the result to the host activity through
 * ICommentLikeDataPass, or it opens a message screen. A second footer button opens the
 * leave-comment screen.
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
import com.quaviria.app.adapter.CommentAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Comment;
import com.quaviria.app.pojo.Comments;
import com.quaviria.app.pojo.IFeed;
import com.quaviria.app.pojo.Like;
import com.quaviria.app.pojo.ProfileComments;
import com.quaviria.app.pojo.StatusFeed;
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

public class FtComments extends ItrFragmentListView {
	
	private LinearLayout llFooterButtons;
	/**
	 * Holds IFeed items, so the StatusFeed row and Comment rows can share one list.
	 */
	private ArrayList<IFeed> feeds;
	private CommentAdapter aAdapter;
	private Comments comments;
	private ProfileComments profileComments;
	private ItrButton btnMyList, btnAllList;
	/**
	 * Stays null when the host activity does not implement ICommentLikeDataPass.
	 */
	private ICommentLikeDataPass listener;
	private Like like;
	
	/**
	 * The code checks it for "profile", "group" and "profile_comment". Any other value gets its
	 * own Comments title, and swiping is turned off.
	 */
	private String aLocation = "";
	private int aLocationID = 0;
	private int aCommentCount = 0;
	private boolean aLiked=false;
	
	/**
	 * When set, it is placed first on page 1 and is not counted toward the server total.
	 */
	private StatusFeed aStatusFeedRow = null;
	
	private String aUserName="";
	
	public final static String TAG = "FtCmmnts";
	public final static String TrackerName = "Comments";

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected String getTrackerName() {
		return TrackerName;
	}

	@Override
	protected void refresh() {
		getComments(1, false);
	}

	public static FtComments newInstance(Bundle args) {

		FtComments result = new FtComments();
		result.setArguments(args);
		Log.d(TAG, TAG + " newInstance Arguments: " + args.toString());
		return result;
	}
	
	// This function copying the data (feeds, data adapter, showedFirst flag) from old fragment.
	// Every other field won't copied.
	// The first parameter is the special copy fragment arguments (Bundle)
	// The second parameter is the old  fragment you copying the data from
	public static FtComments newInstanceCopyData(Bundle args, FtComments aComments) {
		FtComments result = new FtComments();
		result.setArguments(args);
		Log.d(TAG, TAG + " newInstance Arguments: " + args.toString());
		
		// Plain reference assignments, so both fragments hold the same list and adapter objects.
		// With showedFirst copied as false, initView attaches the shared adapter without
		// reloading.
		result.feeds = aComments.feeds;
		result.aAdapter = aComments.aAdapter;
		result.showedFirst = aComments.showedFirst;
		
		return result;
	}
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		try {
			// An activity that does not implement the interface makes this cast throw, and the
			// ClassCastException is only logged.
			listener = (ICommentLikeDataPass) a;
		} catch (ClassCastException e) {
			Log.e(TAG, "Target Fragment does not implement ICommentLikeDataPass interface!");
		} catch (Exception e) {
			Log.e(TAG, "Unhandled exception!");
			e.printStackTrace();
		}

		Log.d(TAG, TAG + " onAttach, time: " + System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Swiping on the Home activity is turned off except when the list is shown inside a
		// profile or group.
		if(!aLocation.equals("profile") && !aLocation.equals("group")) {
			if(getActivity()!=null)
				((Home) getActivity()).setSwipeEnabled(false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The same check runs on start as on resume, so swiping is also off before the first
		// resume.
		if(!aLocation.equals("profile") && !aLocation.equals("group")) {
			if(getActivity()!=null)
				((Home) getActivity()).setSwipeEnabled(false);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG + " onCreate, time: " + System.currentTimeMillis() + " Arguments: " + getArguments());
		// Missing keys leave null for the strings, 0 for the ints and false for the boolean.
		if(getArguments()!=null) {			
			aUserName = getArguments().getString("UserName");
			aLocation = getArguments().getString("Location");
			aLocationID = getArguments().getInt("LocationID");
			aLiked = getArguments().getBoolean("Liked");
			aCommentCount = getArguments().getInt("CommentCount");

			aStatusFeedRow = (StatusFeed) getArguments().getSerializable("StatusFeedRow");
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		Log.d(TAG, TAG + " onCreateView, time: " + System.currentTimeMillis());

		View v = onCreateListViewHelper(inflater, container);

		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		btnAllList = (ItrButton) v.findViewById(R.id.btnFooterThird);

		llFooterButtons.setVisibility(View.VISIBLE);

		btnMyList.setVisibility(View.VISIBLE);
		btnAllList.setVisibility(View.VISIBLE);
		btnAllList.setText(getResources().getString(R.string.leave_comment));
		btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_leave_comment), null, null, null);
		
		// In a group the like button is hidden. With no user name it works as like/unlike. With
		// another user's name it sends that user a message. On the user's own ID, compared with
		// USERID in shared preferences, it is hidden.
		if (aLocation.equals("group")) {
			btnMyList.setVisibility(View.GONE);
		}
		else if (aUserName==null) {
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_like_big), null, null, null);
			
			if (aLiked)
				btnMyList.setText(getResources().getString(R.string.unlike));
			else
				btnMyList.setText(getResources().getString(R.string.like));
			
			btnMyList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					likeRequest();
				}
			});
		} else if(aLocationID!=MyApplication.sp.getInt("USERID", 0)){
			btnMyList.setVisibility(View.VISIBLE);
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_inbox), null, null, null);
			btnMyList.setText(getResources().getString(R.string.send_message));
			btnMyList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("UserName", aUserName);
					Utils.addFragment("FtAddMessage", getActivity(), b);
				}
			});
			
		} else {
			btnMyList.setVisibility(View.GONE);
		}

		// Inside a profile or group the main title is left alone, and getTitle returns the user
		// name instead.
		if (aLocation.equals("profile") || aLocation.equals("group")) {

		} else {
			setMainTitle(getResources().getString(R.string.comments));
		}

		actualListView.setSelector(android.R.color.transparent);
		
		// A kept adapter is attached again without a request while showedFirst is false. An empty
		// one gets the no-result footer, which is removed first so it is never added twice.
		if (aAdapter!=null && aAdapter instanceof InfiniteScrollListAdapter && !showedFirst) {
			lvList.setAdapter(aAdapter);

			if (aAdapter.getCount() == 0) {
				if(lvList.getRefreshableView().getFooterViewsCount() > 0) {
					lvList.getRefreshableView().removeFooterView(noResultView);					
				}
				
				lvList.getRefreshableView().addFooterView(noResultView);	
			}
		} else {
			// Otherwise a new list and adapter are made and page 1 is loaded with refresh true.
			showedFirst = false;

			feeds = new ArrayList<IFeed>();				
			aAdapter = new CommentAdapter(getActivity(), feeds) {
				@Override
				public void onScrollNext() {
					getComments(prevPage + 1, false);
				}
			};
			lvList.setAdapter(aAdapter);
			getComments(1, true);
		}
		
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getComments(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// The leave-comment screen gets the location, ID, comment count and like state.
		btnAllList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("Location", aLocation);
				b.putInt("LocationID", aLocationID);
				b.putInt("CommentCount", aCommentCount);
				b.putBoolean("Liked", aLiked);
				Utils.addFragment("FtLeaveComment", getActivity(), b);
			}
		});

		return v;
	}

	public String getTitle() {
		return aLocation.equals("profile") || aLocation.equals("group") ? aUserName : getResources().getString(R.string.comments);
	}

	public void lockIfNeeded() {
		if (aAdapter.getCount() <= feeds.size())
			aAdapter.unlock();
		else
			aAdapter.lock();
	}
	
	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
		JSONObject json = aRoot.optJSONObject("response");
		if (json.optInt("success") == 1) {
			// A missing or zero total shows noResult. Outside profile_comment, page 1 is first
			// reset to hold only the status row, when there is one, so the post still shows above
			// the empty result.
			if (json.optString("total").equals("") || json.optInt("total") == 0) {
				if(!aLocation.equals("profile_comment")) {
					// On a later page an empty reply leaves the rows as they were.
					if (prevPage==1 && aStatusFeedRow!=null) {
						feeds.clear();
						feeds.add(aStatusFeedRow);
					}
					
					aAdapter.notifyDataSetChanged();
				}
				
				noResult();
			} else {							
				// Profile comments come as ProfileComments with their rows in pc_comments, and no
				// status row is pinned to them.
				if(aLocation.equals("profile_comment")) {								
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
					builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
					
					Gson gson = builder.create();
					
					profileComments = null;
					profileComments = gson.fromJson(aRoot.optString("response"), ProfileComments.class);
					totalRecords = profileComments.getTotal();
					
					List<Comment> data = profileComments.getPc_comments();

					if(prevPage==1) {
						feeds.clear();
					}					
					feeds.addAll(data);
					
					aAdapter.notifyDataSetChanged();
					
					// With a total of 10 and 10 rows held, 10 <= 10 locks the adapter and ends the
					// list. With 5 rows held, it unlocks and marks more to come.
					if (profileComments.getTotal()<=feeds.size()) {
						updateListOnlyRefresh();
						aAdapter.lock();
						lvList.endOfList();
					} else {
						updateList();
						aAdapter.unlock();
						lvList.hasMore();
					}						
				} else {
					Log.d(TAG, aRoot.toString());
					
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
					builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
					
					Gson gson = builder.create();
					
					// Other locations read the reply as Comments.
					comments = null;
					comments = gson.fromJson(aRoot.optString("response"), Comments.class);
					totalRecords = comments.getTotal();
					
					List<Comment> data = comments.getComments();
					
					if(prevPage==1) {
						feeds.clear();
					}
					// The status row stays on top of the first page
					if (prevPage==1 && aStatusFeedRow!=null) {
						feeds.add(aStatusFeedRow);
					}
					
					feeds.addAll(data);
					
					aAdapter.notifyDataSetChanged();
					
					// The pinned status row is not one of the comments that the total counts.
					if (comments.getTotal()<=feeds.size() - (aStatusFeedRow!=null ? 1 : 0)) {
						updateListOnlyRefresh();
						aAdapter.lock();
						lvList.endOfList();
					} else {
						updateList();
						aAdapter.unlock();
						lvList.hasMore();
					}
				}
			}
		} else {
			// When the success flag is not 1, no rows change; the adapter is only notified and its
			// lock state is worked out again.
			aAdapter.notifyDataSetChanged();
			
			lockIfNeeded();
		}
	}

	@Override
	public void apiFailed() {
		if (aAdapter != null) {
			aAdapter.unlock();
		}

		lvList.getRefreshableView().addFooterView(noResultView);
	}

	public void getComments(final Integer page, final boolean refresh) {
		// The lock stays in place until apiSuccess or apiFailed sets it again.
		aAdapter.lock();
		
		Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
			
		// Comments are always requested newest first. comment_loc is sent only when the location
		// is not null, and loc_id only when the ID is not 0.
		params.put("sort", "DESC");
		
		if (aLocation != null) {
			params.put("comment_loc", aLocation);
		}
		if (aLocationID != 0) {
			params.put("loc_id", String.valueOf(aLocationID));
		}
		
		// The no-result footer is taken off before each load so it does not stay under new
		// results.
		if(lvList.getRefreshableView().getFooterViewsCount() > 0) {
			lvList.getRefreshableView().removeFooterView(noResultView);
		}

		apiLoad(Utils.API_URL + "get_comments", params, refresh, TAG);
	}
	
	private void likeRequest() {
		// A Volley POST to the like endpoint. The reply's like flag, not the earlier local state,
		// decides the new button label and aLiked.
		StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "like", new Response.Listener<String>() {					
			public void onResponse(String response) {
				Log.d(TAG, TAG + " Response: " + response);
				
				JSONObject root;
				try {
					root = new JSONObject(response);
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
					builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
					
					Gson gson = builder.create();
					
					like = null;
					like = gson.fromJson(root.optString("response"), Like.class);
					
					
					// Only a successful reply changes the button and the kept like state. It then
					// offers the opposite action: unlike after a like, like after an unlike.
					if (like.getSuccess() == 1) {
						aLiked = like.getLike();
						if (like.getLike())
							btnMyList.setText(getResources().getString(R.string.unlike));
						else
							btnMyList.setText(getResources().getString(R.string.like));
						// The host activity is told which location changed and gets the parsed
						// Like.
						listener.onLikeChange(aLocationID, like);
						Log.d("Home", "onLikeChange meghivva");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
		}, new Response.ErrorListener() {
			// Errors are ignored, so the button and aLiked keep their earlier state.
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// The user name and token are read from shared preferences when Volley asks for
				// the body. Missing values are sent as empty strings.
				Map<String, String> params = new HashMap<String, String>();

				params.put("username", MyApplication.sp.getString("USERNAME", ""));
				params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
				params.put("like_loc", aLocation);
				params.put("loc_id", String.valueOf(aLocationID));				
			
				return params;
			}
		};
		
		// Adding request to request queue
		mQueue.add(postRequest);

	}
	
	/**
	 * The host activity implements this to receive like changes, given as the location ID and the
	 * parsed Like.
	 */
	public interface ICommentLikeDataPass {
		public void onLikeChange(int aLocationID, Like aLike);
	}

	@Override
	public void setParameters(Bundle bundle) {
		if(bundle!=null) {
			aUserName = bundle.getString("UserName");
			aLocation = bundle.getString("Location");
			aLocationID = bundle.getInt("LocationID");
			aLiked = bundle.getBoolean("Liked");
			aCommentCount = bundle.getInt("CommentCount");
			// The status row is replaced only when the bundle carries one, so an earlier row
			// otherwise stays pinned.
			if(bundle.getSerializable("StatusFeedRow")!=null)
				aStatusFeedRow = (StatusFeed) bundle.getSerializable("StatusFeedRow");
			
			// This forces the next initView to build a new adapter and load page 1 for the new
			// parameters.
			showedFirst = true;
		}
		Log.d(TAG, TAG + " setParameters, time: " + System.currentTimeMillis() + " bundle: " + bundle);	
	}
}
