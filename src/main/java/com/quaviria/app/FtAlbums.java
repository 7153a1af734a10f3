/*
 * Shows a paged list of albums with pull-to-refresh, filtered by a location when the arguments or
 * setParameters supply a non-zero LocationID. initView either reattaches an adapter kept from an
 * earlier view or builds a new AlbumAdapter over the feeds list and loads page 1. Scrolling past
 * the end asks for page prevPage + 1, and pulling down asks for page 1 again. Each getAlbums call
 * locks the adapter, records prevPage and sends the request. apiSuccess then parses the reply,
 * clears feeds only for page 1, appends the new items, and locks or unlocks the adapter depending
 * on whether the server total has been reached.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaviria.app.adapter.AlbumAdapter;
import com.quaviria.app.pojo.Album;
import com.quaviria.app.pojo.Albums;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.view.ItrFragmentListView;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtAlbums extends ItrFragmentListView {
    /**
     * This adapter wraps feeds. getAlbums locks it before every request, and apiSuccess,
     * lockIfNeeded and apiFailed decide whether it is unlocked again.
     */
    private AlbumAdapter aAdapter;
    public final static String TAG = "FtAlbms";
    private Albums albums;
    private ArrayList<Album> feeds;
    public static final String TrackerName = "Gallery";
    /**
     * Zero means no location filter: no loc_id parameter is sent, the albums title is set, and
     * swiping on the host is left as it is.
     */
    private int aLocationID = 0;

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    @Override
    protected void refresh() {
        // Reloads from page 1 but passes false as the refresh flag, unlike the first load and
        // pull-down, which pass true.
        getAlbums(1, false);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public FtAlbums() {
    }

    public static FtAlbums newInstance(Bundle args) {
        FtAlbums result = new FtAlbums();
        result.setArguments(args);
        // args must be non-null; toString() is called on it.
        Log.d(TAG, TAG + " newInstance Arguments: " + args.toString());
        return result;
    }

    /**
     * The new fragment holds the same feeds list and adapter objects as aAlbum, not copies. If
     * showedFirst is false, initView reattaches that adapter without a new request.
     */
    public static FtAlbums newInstanceCopyData(Bundle args, FtAlbums aAlbum) {
        FtAlbums result = new FtAlbums();
        result.setArguments(args);
        Log.d(TAG, TAG + " newInstance Arguments: " + args.toString());
        result.feeds = aAlbum.feeds;
        result.aAdapter = aAlbum.aAdapter;
        result.showedFirst = aAlbum.showedFirst;
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, TAG + " onCreate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onAttach");
        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, so arguments without LocationID give the
            // unfiltered list.
            aLocationID = getArguments().getInt("LocationID");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a location-filtered list, swiping on the host is turned off both here and in
        // onStart. The cast requires the host activity to be a Home.
        if (aLocationID != 0 && getActivity() != null)
            ((Home) getActivity()).setSwipeEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (aLocationID != 0 && getActivity() != null)
            ((Home) getActivity()).setSwipeEnabled(false);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, TAG + " onCreateView");
        View v = onCreateListViewHelper(inflater, container);
        if (aLocationID == 0)
            setMainTitle(getResources().getString(R.string.albums));

        // Reuse path: a surviving adapter is shown again with no request. A true showedFirst, as
        // set by setParameters, forces the else branch to rebuild and reload.
        if (aAdapter != null && !showedFirst) {
            lvList.setAdapter(aAdapter);
        } else {
            showedFirst = false;
            feeds = new ArrayList<>();
            // Loading the next page is based on prevPage as stored by the latest getAlbums call.
            aAdapter = new AlbumAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    getAlbums(prevPage + 1, false);
                }
            };
            lvList.setAdapter(aAdapter);
            getAlbums(1, true);
        }

        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getAlbums(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.albums);
    }

    /**
     * Unlocks when the adapter reports no more rows than feeds holds, and locks otherwise. For
     * example, a count of 20 with 20 feeds unlocks.
     */
    public void lockIfNeeded() {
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
            // A missing or empty "total", or a total of 0, ends in noResult before anything is
            // parsed with Gson.
            if (json.optString("total").equals("") || json.optInt("total") == 0) {
                noResult();
            } else {
                GsonBuilder builder = new GsonBuilder();
                // The same IntegerTypeAdapter class handles both the int and the boolean fields of
                // Albums.
                builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = builder.create();
                albums = null;
                albums = gson.fromJson(aRoot.optString("response"), Albums.class);
                if (albums.getSuccess() == 1) {
                    if (albums.getTotal() == 0) {
                        noResult();
                    } else {
                        totalRecords = albums.getTotal();
                        List<Album> data = albums.getAlbums();
                        // Only page 1 clears the list, so a first load or a refresh replaces it
                        // while later pages append. With a total of 45 and pages of 20: page 1
                        // leaves 20 items, so the list stays unlocked with hasMore; page 3 reaches
                        // 45, so it locks and calls endOfList.
                        if (prevPage == 1)
                            feeds.clear();
                        feeds.addAll(data);
                        aAdapter.notifyDataSetChanged();
                        if (albums.getTotal() <= feeds.size()) {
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
        // The no-result footer added here is taken off again by the next getAlbums call before it
        // sends a request.
        lvList.getRefreshableView().addFooterView(noResultView);
    }

    public void getAlbums(Integer page, boolean refresh) {
        // prevPage is stored before apiLoad, so apiSuccess knows whether this reply is page 1.
        aAdapter.lock();
        prevPage = page;
        Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
        if (aLocationID != 0)
            params.put("loc_id", String.valueOf(aLocationID));

        // Removes a no-result footer left by noResult or apiFailed, so the new results are not
        // shown under it.
        if (lvList.getRefreshableView().getFooterViewsCount() > 0)
            lvList.getRefreshableView().removeFooterView(noResultView);
        apiLoad(Utils.API_URL + "get_albums", params, refresh, TAG);
    }

    @Override
    public void setParameters(Bundle bundle) {
        if (bundle != null) {
            // A new location marks showedFirst, so the next initView discards any kept adapter and
            // loads again with this filter.
            aLocationID = bundle.getInt("LocationID");
            showedFirst = true;
        }
    }
}
