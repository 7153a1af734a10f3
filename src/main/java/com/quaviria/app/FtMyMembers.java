/*
 * Lists the user's friends as a paged, searchable list backed by MemberAdapter and the get_friends
 * API. getMembers locks the adapter, builds request parameters from the page and the optional
 * search term, and calls apiLoad. apiSuccess parses the "response" object with Gson and appends
 * the page to feeds. It then locks or unlocks the adapter, depending on whether feeds already
 * holds the reported total. Scrolling to the end calls onScrollNext, which asks for prevPage + 1,
 * while pull-down, refresh() and the search watcher restart from page 1. searchTerm, feeds and
 * aAdapter are shared by every request path, so a search replaces all three before fetching.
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
import com.quaviria.app.pojo.Friends;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtMyMembers extends ItrFragmentListView {

    /* public variables
     ****************************************************************************/
    public static final String TAG = "FtMyMmbs";
    public static final String TrackerName = "My Members";

    /* widgets and views
     ****************************************************************************/
    private LinearLayout llFooterButtons;
    private FrameLayout flSearch;
    private ItrButton btnMyList;
    private ItrButton btnAllList;
    private ItrEditText etSearch;

    /* private/protected variables
     ****************************************************************************/
    private Friends members;
    /**
     * Current filter, sent as "s". Empty means no filter, and every page request, scroll paging
     * included, reuses it.
     */
    private String searchTerm = "";
    private MemberAdapter aAdapter;
    /**
     * Backing list of aAdapter. apiSuccess clears it on page 1 and appends later pages, so its
     * size is the number of members fetched so far.
     */
    private ArrayList<Member> feeds;
    private TextWatcher searchWatcher;

    /* protected methods
     ****************************************************************************/
    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    /* overrides of Fragment (and below) life-cycle
     ****************************************************************************/
    @Override
    protected void refresh(){
        // Reloads page 1 with the current search term and passes refresh as false, unlike the
        // first load and pull-down, which pass true.
        getMembers(1, searchTerm, false);
    }

    public static FtMyMembers newInstance(Bundle args) {
        FtMyMembers result = new FtMyMembers();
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

        // set buttons
        llFooterButtons.setVisibility(View.VISIBLE);
        btnMyList.setVisibility(View.VISIBLE);
        btnMyList.setText(getResources().getString(R.string.btnMyFriends));
        btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_my_friends), null, null, null);
        btnAllList.setVisibility(View.VISIBLE);
        btnAllList.setText(getResources().getString(R.string.btnAllMembers));
        btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_groups), null, null, null);

        // set main title
        flSearch.setVisibility(View.VISIBLE);
        setMainTitle(getResources().getString(R.string.btnMyFriends));

        // Takes searchTerm from the field, so requests from this view use whatever text it holds
        // now.
        searchTerm = etSearch.getText().toString();

        // An adapter kept from an earlier view is reattached with its loaded rows and no new
        // request when showedFirst is false. Otherwise a fresh list and adapter are built and page
        // 1 is requested.
        if (aAdapter != null && aAdapter instanceof InfiniteScrollListAdapter == true && !showedFirst) {
            lvList.setAdapter(aAdapter);
            // With nothing loaded, noResultView is removed first if any footer exists, so it is
            // not added twice.
            if (aAdapter.getCount() == 0) {
                if (actualListView.getFooterViewsCount() > 0) {
                    actualListView.removeFooterView(noResultView);
                }
                actualListView.addFooterView(noResultView);
            }
        } else {
            showedFirst = false;
            feeds = new ArrayList<>();
            // This adapter, like those the search watcher in onResume builds, loads the next page
            // on scroll.
            aAdapter = new MemberAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    // For example, with prevPage at 2 this asks for page 3 with the same search
                    // term.
                    getMembers(prevPage + 1, searchTerm, false);
                }
            };
            lvList.setAdapter(aAdapter);
            getMembers(1, searchTerm, true);
        }

        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 with refresh true and keeps the search term;
                // pull-up does nothing.
                getMembers(1, searchTerm, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        btnMyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnAllList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Opens FtAllMembers in place of this fragment, with an empty Bundle.
                Utils.replaceFragment("FtAllMembers", getActivity(), b);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        // search members; the watcher added by an earlier resume is taken off first, so one
        // keystroke searches once
        etSearch.removeTextChangedListener(searchWatcher);
        etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search runs from the third character on, and a cleared field lists all friends
                // again. One or two characters leave searchTerm and the shown list as they were.
                // Each qualifying keystroke swaps in a fresh adapter and asks for page 1.
                if (s.length() > 2 || s.length() == 0) {
                    // Example: typing "a" then "ab" changes nothing, "abc" sets searchTerm to
                    // "abc" and requests page 1 with s=abc, and deleting back to "" requests page
                    // 1 with no "s" parameter.
                    searchTerm = s.toString();
                    feeds = new ArrayList<>();
                    aAdapter = new MemberAdapter(getActivity(), feeds) {
                        @Override
                        public void onScrollNext() {
                            getMembers(prevPage + 1, searchTerm, false);
                        }
                    };
                    // The new, empty adapter goes straight onto actualListView, so earlier rows
                    // disappear before the reply arrives.
                    actualListView.setAdapter(aAdapter);
                    getMembers(1, searchTerm, false);
                }
            }
        });
        super.onResume();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.btnMyFriends);
    }

    /* public methods
     ****************************************************************************/
    public void lockIfNeeded() {
        // Unlocks when the adapter shows no more rows than feeds holds, and locks otherwise. It is
        // used when a reply carries no page to add.
        if (aAdapter.getCount() <= feeds.size()) {
            aAdapter.unlock();
        } else {
            aAdapter.lock();
        }
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        // The "response" object's success flag and total decide the branch before any Gson
        // parsing.
        JSONObject json = aRoot.optJSONObject("response");
        if (json.optInt("success") == 1) {
            // A missing total reads as "", and a zero or non-numeric total reads as 0 through
            // optInt; both lead to noResult.
            if (json.optString("total").equals("") || json.optInt("total") == 0) {
                noResult();
            } else {
                GsonBuilder builder = new GsonBuilder();
                // The int and boolean fields of Friends are both read through IntegerTypeAdapter.
                builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = builder.create();
                members = null;
                members = gson.fromJson(aRoot.optString("response"), Friends.class);
                if (members.getSuccess() == 1) {
                    if (members.getTotal() == 0) {
                        noResult();
                    } else {
                        totalRecords = (double) members.getTotal();
                        List<Member> data = members.getMembers();

                        // Only a first-page reply clears earlier rows, so paging appends while a
                        // refresh or new search replaces.
                        if (prevPage == 1) {
                            feeds.clear();
                        }
                        feeds.addAll(data);
                        aAdapter.notifyDataSetChanged();
                        // Example with a total of 45 and 20 rows per page: after pages 1 and 2
                        // feeds holds 40 < 45, so the adapter unlocks and hasMore is called. Page
                        // 3 brings it to 45, so the adapter locks and endOfList is called.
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
                    // The parsed success differs from 1: nothing is added, and the lock follows
                    // lockIfNeeded.
                    lockIfNeeded();
                    updateListOnlyRefresh();
                }
            }
        } else {
            // The request itself did not report success: the list redraws unchanged, and the lock
            // follows lockIfNeeded.
            aAdapter.notifyDataSetChanged();
            lockIfNeeded();
        }

    }

    @Override
    public void apiFailed() {
        if (aAdapter != null) {
            // Unlocking lets the next scroll request again. noResultView is then added as a footer
            // of the inner list.
            aAdapter.unlock();
        }
        lvList.getRefreshableView().addFooterView(noResultView);
    }

    public void getMembers(Integer page, String search, boolean refresh) {
        // The adapter stays locked while the request is out; apiSuccess and apiFailed unlock it
        // again.
        aAdapter.lock();
        // The adapter's current row count is passed along with the page and the refresh flag.
        Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
        // With a search term, "ignore_distance" is sent as "true" as well; an empty term sends
        // neither key.
        if (!search.equals("")) {
            params.put("s", search);
            params.put("ignore_distance", "true");
        }

        // Any earlier noResultView footer is removed before loading, so a new result starts
        // without it.
        if (actualListView.getFooterViewsCount() > 0) {
            actualListView.removeFooterView(noResultView);
        }
        apiLoad(Utils.API_URL + "get_friends", params, refresh, TAG);
    }
}
