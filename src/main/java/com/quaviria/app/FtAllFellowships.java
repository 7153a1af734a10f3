/*
 * Lists fellowships from a search endpoint, with paging, pull-to-refresh, a search box and two
 * footer buttons. initView reattaches a surviving adapter or creates a GroupAdapter over feeds and
 * loads page 1 with the current searchTerm. Scrolling past the end asks for page prevPage + 1.
 * Each text change in etSearch stores the term, replaces both feeds and the adapter with new ones,
 * and asks for page 1. apiSuccess parses each reply into Groups, clears feeds only when prevPage
 * is 1, appends the new items, and locks the adapter once the server total is reached. The first
 * footer button opens FtMyFellowships through Utils.replaceFragment.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class FtAllFellowships extends ItrFragmentListView {
    private GroupAdapter aAdapter;
    public final static String TAG = "FtAllFls";
    private Groups groups;
    private ArrayList<Group> feeds;
    private LinearLayout llFooterButtons;
    private ItrButton btnMyList;
    private ItrButton btnAllList;
    private ItrEditText etSearch;
    /**
     * Sent as "s" with every request, including the first load and pull-down. It is updated only
     * by the search watcher.
     */
    private String searchTerm = "";
    private FrameLayout flSearch;
    /**
     * Holds the watcher currently attached to etSearch, so onResume can remove it before adding a
     * new one.
     */
    private TextWatcher searchWatcher;

    public static final String TrackerName = "All Fellowships";

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void refresh() {
        // Reloads page 1 with the current search term, passing false as the refresh flag.
        getGroups(1, searchTerm, false);
    }

    public FtAllFellowships() {
    }

    public static FtAllFellowships newInstance(Bundle c) {
        FtAllFellowships result = new FtAllFellowships();
        result.setArguments(c);
        return result;
    }

    /**
     * The bundle is ignored, so showedFirst is not changed here.
     */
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
        btnMyList.setText(getResources().getString(R.string.btnMyFellowships));
        btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_my_fellowships), null, null, null);
        btnAllList.setVisibility(View.VISIBLE);
        btnAllList.setText(getResources().getString(R.string.btnAllFellowships));
        btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fellowships), null, null, null);
        flSearch.setVisibility(View.VISIBLE);
        setMainTitle(getResources().getString(R.string.btnAllFellowships));
        // Reuse path: an empty reattached adapter gets exactly one noResultView footer, because
        // any existing footer is removed before it is added.
        if (aAdapter != null && aAdapter instanceof InfiniteScrollListAdapter && !showedFirst) {
            lvList.setAdapter(aAdapter);
            if (aAdapter.getCount() == 0) {
                if (lvList.getRefreshableView().getFooterViewsCount() > 0)
                    lvList.getRefreshableView().removeFooterView(noResultView);
                lvList.getRefreshableView().addFooterView(noResultView);
            }
        } else {
            feeds = new ArrayList<Group>();
            // Each page after the first is requested with the stored searchTerm, so paging stays
            // inside the current search.
            aAdapter = new GroupAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    getGroups(prevPage + 1, searchTerm, false);
                }
            };

            lvList.setAdapter(aAdapter);
            getGroups(1, searchTerm, true);
        }
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getGroups(1, searchTerm, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        btnMyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Opens the user's own fellowships with an empty Bundle in place of this fragment.
                Utils.replaceFragment("FtMyFellowships", getActivity(), b);
            }
        });

        btnAllList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Registered before super.onResume(), so the watcher is in place when the view resumes.
        // The one added by an earlier resume is taken off first, so one keystroke searches once.
        etSearch.removeTextChangedListener(searchWatcher);
        etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change builds a new list and adapter rather than clearing the old ones, and
                // the next replies fill the new feeds. Typing "ab" sends two page-1 requests,
                // first with s="a" and then with s="ab".
                searchTerm = s.toString();
                feeds = new ArrayList<Group>();
                aAdapter = new GroupAdapter(getActivity(), feeds) {
                    @Override
                    public void onScrollNext() {
                        getGroups(prevPage + 1, searchTerm, false);
                    }
                };
                lvList.setAdapter(aAdapter);
                // Passes false as the refresh flag, unlike the first load and pull-down, which
                // pass true.
                getGroups(1, searchTerm, false);
            }
        });
        super.onResume();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.btnAllFellowships);
    }

    public void lockIfNeeded() {
        // Unlocks when the adapter reports no more rows than feeds holds, and locks otherwise.
        if (aAdapter.getCount() <= feeds.size()) {
            aAdapter.unlock();
        } else {
            aAdapter.lock();
        }
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        JSONObject json = aRoot.optJSONObject("response");
        if (json.optInt("success") == 1) {
            // A missing, empty or zero "total" in the raw JSON ends in noResult without parsing.
            if (json.optString("total").equals("") || json.optInt("total") == 0) {
                noResult();
            } else {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                // The same IntegerTypeAdapter class handles both the int and the boolean fields of
                // Groups.
                builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = builder.create();
                groups = null;
                groups = gson.fromJson(aRoot.optString("response"), Groups.class);
                if (groups.getSuccess() == 1) {
                    if (groups.getTotal() == 0) {
                        noResult();
                    } else {
                        totalRecords = groups.getTotal();
                        List<Group> data = groups.getGroup_list();
                        // Page 1 replaces the list and later pages append. With a total of 30 and
                        // 20 per page, page 1 leaves 20 items, so the list stays unlocked with
                        // hasMore; page 2 reaches 30, so it locks and calls endOfList.
                        if (prevPage == 1) {
                            feeds.clear();
                        }
                        feeds.addAll(data);
                        aAdapter.notifyDataSetChanged();
                        // When the total is no more than what is loaded, the adapter stays locked.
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
                    // The parsed reply reports failure, so the lock follows the current counts.
                    lockIfNeeded();
                    updateListOnlyRefresh();
                }
            }
        } else {
            // The raw success flag is not 1, so no items are added.
            aAdapter.notifyDataSetChanged();
            lockIfNeeded();
        }
    }

    @Override
    public void apiFailed() {
        if (aAdapter != null)
            aAdapter.unlock();
        // getGroups removes this footer again before its next request.
        lvList.getRefreshableView().addFooterView(noResultView);
    }

    public void getGroups(Integer page, String search, boolean refresh) {
        // Locking before the request and storing the page before apiLoad lets apiSuccess decide
        // between clearing and appending.
        aAdapter.lock();
        prevPage = page;
        // UserParams receives the refresh flag, the page and the adapter's current row count.
        Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
        params.put("s", search);

        // Removes a no-result footer left by noResult or apiFailed before the new results arrive.
        if (lvList.getRefreshableView().getFooterViewsCount() > 0)
            lvList.getRefreshableView().removeFooterView(noResultView);
        apiLoad(Utils.API_URL + "fellowship_search", params, refresh, TAG);
        prevPage = page;
    }
}
