/*
 * Shows members from the server's search endpoint as a paged list, with a search field, pull-down
 * refresh and a footer button that opens the FtMyMembers screen. getMembers starts every load: it
 * locks the adapter and sends the page, the shown row count and, if set, the search term.
 * apiSuccess turns a reply into Member rows, replacing the list on page 1 and appending on later
 * pages, then locks or unlocks the adapter by comparing the server total with the rows held. The
 * adapter's onScrollNext, the pull-down listener, refresh() and the search watcher added in
 * onResume all call getMembers with the shared searchTerm.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.quaviria.app.adapter.MemberAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.pojo.Members;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtAllMembers extends ItrFragmentListView {

	private FrameLayout flSearch;
	private LinearLayout llFooterButtons;
	/**
	 * The list each MemberAdapter is built on; whenever a new adapter is made, a new list is made
	 * with it, so old and new adapters never share rows.
	 */
	private ArrayList<Member> feeds;
	private MemberAdapter aAdapter;
	private Members members;
	private ItrButton btnMyList, btnAllList;
	private ItrEditText etSearch;
	private TextWatcher searchWatcher;
	/**
	 * Empty means no filter, and getMembers then sends no "s" parameter.
	 */
	private String searchTerm = "";

	public final static String TAG = "FtAllMmbs";
	public final static String TrackerName = "All Members";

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
		// Reloads page 1 with the refresh flag false, while pull-down and the first load pass
		// true.
		getMembers(1, searchTerm, false);
	}

	public static FtAllMembers newInstance(Bundle args) {

		FtAllMembers result = new FtAllMembers();
		result.setArguments(args);
		Log.d(TAG, "New Instance");
		return result;
	}

	@Override
	public void setParameters(Bundle bundle) {
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {

		View v = onCreateListViewHelper(inflater, container);

		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
		flSearch = (FrameLayout) v.findViewById(R.id.flSearch);
		btnMyList = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		btnAllList = (ItrButton) v.findViewById(R.id.btnFooterThird);
		etSearch = (ItrEditText) v.findViewById(R.id.etSearch);

		llFooterButtons.setVisibility(View.VISIBLE);

		btnMyList.setVisibility(View.VISIBLE);
		btnMyList.setText(getResources().getString(R.string.btnMyFriends));
		btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icon_my_friends), null, null, null);

		btnAllList.setVisibility(View.VISIBLE);
		btnAllList.setText(getResources().getString(R.string.btnAllMembers));
		btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icon_groups), null, null, null);

		flSearch.setVisibility(View.VISIBLE);

		setMainTitle(getResources().getString(R.string.btnAllMembers));

		// A term still in the field when the view is rebuilt keeps filtering the pages that
		// follow.
		searchTerm = etSearch.getText().toString();
		
		// An adapter kept from an earlier view is attached again without a request while
		// showedFirst is false. An empty one gets the no-result footer, which is removed first so
		// it is never added twice.
		if (aAdapter!=null && aAdapter instanceof InfiniteScrollListAdapter && !showedFirst) {
			lvList.setAdapter(aAdapter);

			if (aAdapter.getCount() == 0) {
				if(lvList.getRefreshableView().getFooterViewsCount() > 0) {
					lvList.getRefreshableView().removeFooterView(noResultView);					
				}
				
				lvList.getRefreshableView().addFooterView(noResultView);	
			}
		} else {
			// Otherwise a new list and adapter are made and page 1 is requested with refresh true.
			showedFirst = false;

			feeds = new ArrayList<Member>();				
			aAdapter = new MemberAdapter(getActivity(), feeds) {
				@Override
				public void onScrollNext() {
					// The next page is one past prevPage, which apiSuccess also uses to tell a
					// first page from a later one.
					getMembers(prevPage + 1, searchTerm, false);
				}
			};
			lvList.setAdapter(aAdapter);

			getMembers(1, searchTerm, true);
		}
		
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMembers(1, searchTerm, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		btnMyList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				Utils.replaceFragment("FtMyMembers", getActivity(), b);
			}
		});

		// This is the All Members screen itself, so the click does nothing.
		btnAllList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The watcher added by an earlier resume is taken off first, so one keystroke searches once.
		etSearch.removeTextChangedListener(searchWatcher);
		etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A search runs from three characters on, and a cleared field lists everyone
				// again. One or two characters leave searchTerm and the shown list as they were.
				if (s.length() > 2 || s.length() == 0) {
					searchTerm = s.toString();
					feeds = new ArrayList<Member>();
					aAdapter = new MemberAdapter(getActivity(), feeds) {
						@Override
						public void onScrollNext() {
							getMembers(prevPage + 1, searchTerm, false);
						}
					};

					actualListView.setAdapter(aAdapter);

					getMembers(1, searchTerm, false);
				}
			}
		});
	}

	public String getTitle() {
		return getResources().getString(R.string.btnAllMembers);
	}

	/**
	 * Unlocks while the adapter shows no more rows than feeds holds, otherwise locks.
	 */
	public void lockIfNeeded() {
		if (aAdapter.getCount() <= feeds.size())
			aAdapter.unlock();
		else
			aAdapter.lock();
	}
	
	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
		JSONObject json = aRoot.optJSONObject("response");
		// The raw JSON is checked first, so a missing or zero total ends in noResult before any
		// parsing.
		if (json.optInt("success") == 1) {
			if (json.optString("total").equals("") || json.optInt("total") == 0) {
				noResult();
			} else {
				GsonBuilder builder = new GsonBuilder();
				// IntegerTypeAdapter is registered for both int and boolean fields of the Members
				// reply.
				builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
				builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());

				Gson gson = builder.create();

				members = null;
				members = gson.fromJson(aRoot.optString("response"), Members.class);

				if (members.getSuccess() == 1) {							
					if (members.getTotal() == 0) {
						noResult();
					} else {
						totalRecords = members.getTotal();

						List<Member> data = members.getMembers();

						// Page 1 replaces the rows and later pages append to them.
						if(prevPage==1) {
							feeds.clear();
						}
						feeds.addAll(data);

						aAdapter.notifyDataSetChanged();

						// With a total of 45 and 20 rows held, 45 > 20 unlocks the adapter and
						// marks more to come. Once 45 rows are held, it locks and ends the list.
						if (members.getTotal() <= feeds.size()) {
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
					lockIfNeeded();
					updateListOnlyRefresh();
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

		// A failed load unlocks the adapter and shows the no-result footer under whatever rows are
		// already shown.
		lvList.getRefreshableView().addFooterView(noResultView);
	}

	public void getMembers(final Integer page, final String search,
			final boolean refresh) {
		// The lock stays in place until apiSuccess or apiFailed sets it again.
		aAdapter.lock();

		Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
		if (!search.equals("")) {
			params.put("s", search);
			// A search also sends ignore_distance as "true".
			params.put("ignore_distance", "true");

		}
		
		// The no-result footer is taken off before each load so it does not stay under new
		// results.
		if(lvList.getRefreshableView().getFooterViewsCount() > 0) {
			lvList.getRefreshableView().removeFooterView(noResultView);
		}

		apiLoad(Utils.API_URL + "search", params, refresh, TAG);
	}
}
