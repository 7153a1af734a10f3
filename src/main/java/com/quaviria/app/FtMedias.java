/*
 * Shows media items in a grid loaded page by page from the get_media endpoint, optionally filtered
 * by a location name and ID. Scrolling to the bottom asks for the next page, and pulling down
 * reloads page 1. The adapter's lock and unlock calls, together with prevPage, decide whether
 * another page may be requested. A no-result footer is added when nothing comes back or a request
 * fails, and it is removed before each new request. The number of grid columns is derived from the
 * screen width in dp.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.MediaAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollCollectionView;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListPageListener;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.pojo.Medias;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.view.ItrFragmentCollectionView;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment showing media in a grid
 *
 */
public class FtMedias extends ItrFragmentCollectionView {
    public static final String TAG = "FtMds";
    public static final String TrackerName = "Medias";
    /**
     * List of {@link Media} to show in the {@link GridView}
     */
    private ArrayList<Media> feeds;
    /**
     * Adapter which handling rows in {@link GridView}
     */
    private MediaAdapter aAdapter;
    /**
     * Location name
     */
    private String aLocation = "";
    /**
     * Location ID
     */
    private int aLocationID = 0;
    /**
     * All medias
     */
    private Medias medias;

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
        // A refresh reloads page 1 without the loading animation.
        getMedias(1, false);
    }

    /**
     * Static method to create a new instance of this object.
     *
     * @param args args to be set to the fragment
     * @return created fragment
     */
    public static FtMedias newInstance(Bundle args) {
        FtMedias result = new FtMedias();
        result.setArguments(args);
        Log.d(TAG, "FtMds newInstance Arguments: " + args.toString());

        return result;
    }

    /**
     * Return new instance of {@link FtMedias} with copied data from given {@link FtMedias}.
     *
     * @param args args from calling fragment
     * @param aMedias {@link FtMedias} data to be copied
     * @return new instance
     */
    public static FtMedias newInstanceCopyData(Bundle args, FtMedias aMedias) {
        // The new fragment shares the same feeds list and adapter objects rather than copies, so
        // items that are already loaded stay visible. showedFirst is copied too, and it decides in
        // initView whether that adapter is reused.
        FtMedias result = new FtMedias();
        result.setArguments(args);
        Log.d(TAG, "FtMds newInstance Arguments: " + args.toString());
        result.feeds = aMedias.feeds;
        result.aAdapter = aMedias.aAdapter;
        result.showedFirst = aMedias.showedFirst;
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "FtMds onCreate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            aLocationID = getArguments().getInt("LocationID");
            aLocation = getArguments().getString("Location");
        }
        Log.d(TAG, "FtMds onAttach");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "FtMds onCreateView");
        View v = inflater.inflate(R.layout.grid, container, false);
        mQueue = Volley.newRequestQueue(getActivity());
        lvGrid = (InfiniteScrollCollectionView) v.findViewById(R.id.gvGrid);
        // 30 items per page; apiFailed uses this to work out how many pages are already shown.
        perpage = 30;

        // The Albums title is set only for the grid without a location, so a location grid keeps
        // the title its parent set.
        if (aLocationID == 0) {
            setMainTitle(getResources().getString(R.string.albums));
        }

        noResultView = View.inflate(getActivity(), R.layout.noresult, null);

        lvGrid.setLoadingMode(InfiniteScrollListPageListener.LoadingMode.SCROLL_TO_BOTTOM);
        actualGridView = lvGrid.getRefreshableView();

        // A new list and adapter are built when there is no adapter, when the adapter is not an
        // InfiniteScrollListAdapter, or when showedFirst is set. Scrolling to the end then asks
        // for page prevPage + 1.
        if (aAdapter == null || (!(aAdapter instanceof InfiniteScrollListAdapter)) || showedFirst) {
            showedFirst = false;
            feeds = new ArrayList<Media>();
            aAdapter = new MediaAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    getMedias(prevPage + 1, false);
                }
            };
            lvGrid.setAdapter(aAdapter);
            getMedias(1, true);
        }else{
            lvGrid.setAdapter(aAdapter);
            // A reused empty adapter gets the no-result footer. It is removed first when any
            // footer exists, so it is not added twice.
            if (aAdapter.getCount() == 0) {
                if (actualGridView.getFooterViewCount() > 0) {
                    actualGridView.removeFooterView(noResultView);
                }
                actualGridView.addFooterView(noResultView);
            }
        }

        Configuration config = getResources().getConfiguration();

        // On landscape screens 600dp or wider, 320dp is kept out of the grid width. For example,
        // screenWidthDp 1000 leaves 680: 680/120 = 5 columns, cellSize 136, margin (680 - 680)/5*2
        // = 0.
        if (config.smallestScreenWidthDp >= 600 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int cellNum = ((config.screenWidthDp - 320) / 120);
            int cellSize = (config.screenWidthDp - 320) / cellNum;
            int margin = ((config.screenWidthDp - 320) - cellNum * cellSize) / cellNum * 2;
            actualGridView.setNumColumns(cellNum);
            actualGridView.setHorizontalSpacing(margin);
            actualGridView.setVerticalSpacing(margin);
        }else{
            // Example: screenWidthDp 400 gives 3 columns, cellSize 133, and margin (400 - 399)/3*2
            // = 0 in integer arithmetic.
            int cellNum = (config.screenWidthDp / 120);
            int cellSize = config.screenWidthDp / cellNum;
            int margin = (config.screenWidthDp - cellNum * cellSize) / cellNum * 2;
            actualGridView.setNumColumns(cellNum);
            actualGridView.setHorizontalSpacing(margin);
            actualGridView.setVerticalSpacing(margin);
        }

        lvGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                // Pulling down reloads page 1 with the animation; pulling up does nothing.
                getMedias(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swiping is disabled only when the grid belongs to a location.
        if (aLocationID != 0) {
            if (getActivity() != null) {
                ((Home) getActivity()).setSwipeEnabled(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (aLocationID != 0) {
            if (getActivity() != null) {
                ((Home) getActivity()).setSwipeEnabled(false);
            }
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.albums);
    }

    /**
     * Lock adapter if needed in order to prevent new items to be loaded
     */
    public void lockIfNeeded() {
        // The adapter is unlocked when its count does not exceed the loaded list, and locked
        // otherwise.
        if (aAdapter.getCount() <= feeds.size()) {
            aAdapter.unlock();
        } else {
            aAdapter.lock();
        }
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        JSONObject response = aRoot.optJSONObject("response");
        if (response.optInt("success") == 1) {
            // A missing, empty or zero total shows the no-result state before any parsing is done.
            if (response.optString("total").equals("") || response.optInt("total") == 0) {
                noResult();
            } else {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                gsonBuilder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = gsonBuilder.create();

                medias = null;
                // The full response object is parsed into Medias, using the same int and boolean
                // adapter setup as the other screens.
                medias = gson.fromJson(aRoot.optString("response"), Medias.class);
                if (medias.getSuccess() == 1) {
                    if (medias.getTotal() == 0) {
                        noResult();
                    } else {
                        totalRecords = medias.getTotal();
                        List<Media> data = medias.getMedia();
                        // Page 1 replaces the list rather than appending to it, which makes
                        // pull-to-refresh start over.
                        if (prevPage == 1) {
                            feeds.clear();
                        }
                        feeds.addAll(data);
                        aAdapter.notifyDataSetChanged();
                        // Example with total 45 and 30 items per page: after page 1 there are 30
                        // items, so the adapter unlocks and more can load. If page 2 adds 15, the
                        // size is 45, so the adapter locks and the end of the list is marked.
                        if (medias.getTotal() <= feeds.size()) {
                            updateListOnlyRefresh();
                            aAdapter.lock();
                            lvGrid.endOfList();
                        } else {
                            updateList();
                            aAdapter.unlock();
                            lvGrid.hasMore();
                        }
                    }
                } else {
                    lockIfNeeded();
                    updateListOnlyRefresh();
                }
            }
        } else {
            // An unsuccessful reply adds the no-result footer and lets lockIfNeeded decide whether
            // scrolling may load again.
            actualGridView.addFooterView(noResultView);
            aAdapter.notifyDataSetChanged();
            lockIfNeeded();
        }
    }

    @Override
    public void apiFailed() {
        // Unlocking, with prevPage back to the pages shown, lets a later scroll retry the failed
        // page.
        if (aAdapter != null) {
            aAdapter.unlock();
        }
        // Example: 60 loaded items give ceil(60 / 30) = 2, so the next scroll asks for page 3.
        prevPage = (int) Math.ceil((double) feeds.size() / perpage);
        lvGrid.getRefreshableView().addFooterView(noResultView);
    }

    /**
     * Get {@link Media} from the API
     *
     * @param page page
     * @param animate animate
     */
    public void getMedias(Integer page, boolean animate) {
        // Locking first keeps scroll events from starting a second load while this one runs.
        // prevPage is set before the request, which lets apiSuccess tell page 1 from later pages.
        aAdapter.lock();
        prevPage = page;
        Map<String, String> params = UserParams(animate, page, aAdapter.getCount());
        // loc_id is sent only for a nonzero location ID, and photo_loc only for a non-empty
        // location name.
        if (aLocationID != 0) {
            params.put("loc_id", String.valueOf(aLocationID));
        }
        if (!aLocation.equals("")) {
            params.put("photo_loc", aLocation);
        }
        // Any leftover no-result footer is removed before each request.
        if (actualGridView.getFooterViewCount() > 0) {
            actualGridView.removeFooterView(noResultView);
        }
        apiLoad(Utils.API_URL + "get_media", params, animate, TAG);
    }

    @Override
    public void setParameters(Bundle bundle) {
        // Only stores the location values; no media is requested until the next load.
        if (bundle != null) {
            aLocationID = bundle.getInt("LocationID");
            aLocation = bundle.getString("Location");
        }
    }
}
