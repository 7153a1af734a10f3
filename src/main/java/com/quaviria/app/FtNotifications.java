/*
 * Lists the user's notifications as a paged list backed by NotificationAdapter and the
 * get_notifications API. getNotifications locks the adapter and calls apiLoad with the page.
 * apiSuccess parses the "response" object with Gson, adds the page to feeds, and locks or unlocks
 * the adapter by comparing feeds with the reported total. onScrollNext fetches prevPage + 1, while
 * pull-down and refresh() restart from page 1. The search field is looked up, but no search term
 * is ever sent.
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
import com.quaviria.app.adapter.NotificationAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Notification;
import com.quaviria.app.pojo.Notifications;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtNotifications extends ItrFragmentListView {

    /* public variables
     ****************************************************************************/
    public static final String TAG = "FtNtfctn";
    public static final String TrackerName = "Notification";

    /* widgets and views
     ****************************************************************************/
    private LinearLayout llFooterButtons;
    private FrameLayout flSearch;
    private ItrButton btnMyList;
    private ItrButton btnAllList;
    private ItrEditText etSearch;

    /* private/protected variables
     ****************************************************************************/
    private Notifications notifications;
    private NotificationAdapter aAdapter;
    /**
     * Backing list of aAdapter. It is cleared on page-1 replies and appended to on later pages.
     */
    private ArrayList<Notification> feeds;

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
    protected void refresh() {
        // Page 1 with refresh false, the same call that pull-down makes.
        getNotifications(1, false);
    }

    public static FtNotifications newInstance(Bundle args) {
        FtNotifications result = new FtNotifications();
        result.setArguments(args);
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
        btnMyList.setText(getResources().getString(R.string.btnNotifications));
        btnMyList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_notifications), null, null, null);
        btnAllList.setVisibility(View.VISIBLE);
        btnAllList.setText(getResources().getString(R.string.btnRequests));
        btnAllList.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_requests), null, null, null);

        // set main title
        setMainTitle(getResources().getString(R.string.btnNotifications));

        // A kept adapter is reattached with its rows and no request when showedFirst is false.
        // Unlike the members screen, no noResultView footer is added here when it is empty.
        if (aAdapter != null && aAdapter instanceof InfiniteScrollListAdapter == true && !showedFirst) {
            lvList.setAdapter(aAdapter);
        } else {
            showedFirst = false;
            feeds = new ArrayList<>();
            aAdapter = new NotificationAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    // For example, with prevPage at 3 this asks for page 4.
                    getNotifications(prevPage + 1, false);
                }
            };
            lvList.setAdapter(aAdapter);
            // Only this first build passes refresh as true; pull-down and refresh() pass false.
            getNotifications(1, true);
        }

        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNotifications(1, false);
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
                // The second footer button swaps this screen for FtRequests, with an empty Bundle.
                Utils.replaceFragment("FtRequests", getActivity(), b);
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.btnNotifications);
    }

    /* public methods
     ****************************************************************************/
    public void lockIfNeeded() {
        // Unlocks when the adapter's count does not exceed feeds.size(), and locks otherwise. It
        // is called when a reply adds nothing.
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
            // total is compared as text. A missing value reads as "" and the literal "0" means
            // nothing to show; any other value goes on to Gson parsing.
            if (json.optString("total").equals("") || json.optString("total").equals("0")) {
                noResult();
            } else {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = builder.create();
                notifications = null;
                // Notifications keeps total as a String, so it is parsed with Integer.parseInt
                // wherever a number is needed.
                notifications = gson.fromJson(aRoot.optString("response"), Notifications.class);
                if (notifications.getSuccess() == 1) {
                    if (notifications.getTotal().equals("0")) {
                        noResult();
                    } else {
                        totalRecords = (double) Integer.parseInt(notifications.getTotal());
                        List<Notification> data = notifications.getNotifications();

                        // Only a reply for page 1 clears earlier rows, so scroll pages append
                        // while refreshes replace.
                        if (prevPage == 1) {
                            feeds.clear();
                        }
                        feeds.addAll(data);
                        aAdapter.notifyDataSetChanged();
                        // Example with total "30": if page 1 brought 25 rows, 25 < 30 unlocks the
                        // adapter and calls hasMore. Page 2 with 5 rows reaches 30, so the adapter
                        // locks and endOfList is called.
                        if (Integer.parseInt(notifications.getTotal()) <= feeds.size()) {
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
            // The request did not report success: the list redraws unchanged.
            aAdapter.notifyDataSetChanged();
            lockIfNeeded();
        }

    }

    @Override
    public void apiFailed() {
        if (aAdapter != null) {
            // Unlocking lets the next scroll request again. noResultView then goes onto the inner
            // list as a footer.
            aAdapter.unlock();
        }
        lvList.getRefreshableView().addFooterView(noResultView);
    }

    public void getNotifications(Integer page, boolean refresh) {
        // The adapter stays locked while the request is out; apiSuccess and apiFailed unlock it
        // again.
        aAdapter.lock();
        Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
        // An earlier noResultView footer is removed, so the new load starts without it.
        if (actualListView.getFooterViewsCount() > 0) {
            actualListView.removeFooterView(noResultView);
        }
        apiLoad(Utils.API_URL + "get_notifications", params, refresh, TAG);
    }
}
