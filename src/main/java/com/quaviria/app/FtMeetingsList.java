/*
 * Lists meetings that match search filters taken from the fragment arguments, loading them page by
 * page from the API into an infinite-scroll adapter. onCreate or setParameters read the filters
 * and, when no place name is given, take one device position. initView builds a header sentence
 * from the filters, then creates or reuses the adapter and starts at page 1. getMeetings turns the
 * filters into request parameters, locks the adapter and records the page in prevPage. apiSuccess
 * then replaces the list on page 1 or appends to it, and locks or unlocks the adapter depending on
 * whether the reported total has been reached.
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
import com.quaviria.app.adapter.MeetingAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Meeting;
import com.quaviria.app.pojo.Meetings;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Location;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FtMeetingsList extends ItrFragmentListView {
    public static final String TAG = "FtMtngsLst";
    public static final String TrackerName = "Meetings List";
    private String search = "";
    private ItrTextView etResult;
    private ItrButton btnListView;
    private ItrButton btntMapView;
    private Meetings meetings;
    private MeetingAdapter aAdapter;
    /**
     * Backing list handed to the MeetingAdapter. apiSuccess clears it for page 1 and appends every
     * later page, and its size is compared with the server total to tell whether more pages
     * remain.
     */
    private ArrayList<Meeting> feeds;
    private LinearLayout llFooterButtons;
    /**
     * An empty string turns a filter off. initView and getMeetings call equals on fellowship,
     * location, start, end and day, so each of these must be present in the arguments.
     */
    private String fellowship;
    private String location;
    private String start;
    private String end;
    private String day;
    private String nearme;
    /**
     * The constructor defaults this to empty. A non-empty value switches the endpoint to
     * get_meetings_for_location and is sent as a parameter.
     */
    private String location_id;
    /**
     * Device position, read only when location is empty and then sent as lat and lng instead of a
     * place name.
     */
    private double lat;
    private double lng;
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
        // Reloads from the first page, so apiSuccess clears the list before adding the results.
        getMeetings(1, false);
    }

    public FtMeetingsList() {
        location_id = "";
    }

    public static FtMeetingsList newInstance(Bundle args) {
        FtMeetingsList result = new FtMeetingsList();
        Log.d(TAG, "newInstance Bundle: " + args.toString());
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on a fresh creation; on a state restore this block is skipped
        // and the fields keep their defaults.
        if (savedInstanceState == null) {
            if (getArguments() != null) {

                fellowship = getArguments().getString("fellowship");
                location = getArguments().getString("location");
                start = getArguments().getString("start");
                end = getArguments().getString("end");
                day = getArguments().getString("day");
                nearme = getArguments().getString("nearme");
                location_id = getArguments().getString("location_id");
                if (location.equals("")) {
                    Location locationProvider = new Location(getActivity());
                    lat = locationProvider.getLatitude();
                    lng = locationProvider.getLongitude();
                    locationProvider.stopLocation();
                }
            }
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View v = onCreateListViewHelper(inflater, container);
        etResult = (ItrTextView) v.findViewById(R.id.etResult);
        llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
        btnListView = (ItrButton) v.findViewById(R.id.btnFooterFirst);
        btntMapView = (ItrButton) v.findViewById(R.id.btnFooterThird);
        llFooterButtons.setVisibility(LinearLayout.VISIBLE);
        btnListView.setVisibility(ItrButton.VISIBLE);
        btnListView.setText(getResources().getString(R.string.btnListView));
        btnListView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_listview), null, null, null);
        btntMapView.setVisibility(ItrButton.VISIBLE);
        btntMapView.setText(getResources().getString(R.string.btnMapView));
        btntMapView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_mapview), null, null, null);
    /*create the header text.*/
        search = "Now showing results: ";
        if (!fellowship.equals("")) {
            search += fellowship;
        }
        if (!day.equals("")) {
            search += " on " + day;
        }
        if (!start.equals("") && !end.equals("")) {
            search += " " + start + " between " + end;
        } else if (!start.equals("") && end.equals("")) {
            search += " start at " + start;
        } else if (start.equals("") && !end.equals("")) {
            search += " end at " + end;
        }
        if (!location.equals("")) {
            search += " in " + location;
        } else {
            search += " near me ";
        }
        etResult.setText(search);
        etResult.setVisibility(View.VISIBLE);
        setMainTitle(getResources().getString(R.string.find_meetingsTitle));
        // A new adapter and a page-1 load are made when there is no suitable adapter yet or
        // showedFirst is set. Otherwise the existing adapter and its loaded rows are reattached
        // without a request.
        if (aAdapter == null || !(aAdapter instanceof InfiniteScrollListAdapter) || showedFirst) {
            showedFirst = false;
            feeds = new ArrayList<>();
            aAdapter = new MeetingAdapter(getActivity(), feeds) {
                @Override
                public void onScrollNext() {
                    // Asks for the page after prevPage, so prevPage has to hold the last requested
                    // page.
                    getMeetings(prevPage + 1, false);
                }
            };
            lvList.setAdapter(aAdapter);
            getMeetings(1, false);
        } else {
            lvList.setAdapter(aAdapter);
            // An empty reused adapter gets the no-result footer back; the footer is removed first
            // when any footer is present, so it is not added twice.
            if (aAdapter.getCount() == 0) {
                if (actualListView.getFooterViewsCount() > 0) {
                    actualListView.removeFooterView(noResultView);
                }
                actualListView.addFooterView(noResultView);
            }
        }
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 with refresh set to true; pull-up does nothing, since
                // paging comes from onScrollNext.
                getMeetings(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // No callback to this yet
        btnListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        /**
         * Switch to MapView
         */
        btntMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards location and location_id along with fellowship, day and the time
                // bounds; nearme is not passed to the map screen.
                Bundle b = new Bundle();
                b.putString("fellowship", fellowship);
                b.putString("location", location);
                b.putString("start", start);
                b.putString("end", end);
                b.putString("day", day);
                b.putString("location_id", location_id);
                Utils.addFragment("FtMeetingsMap", getActivity(), b);
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.find_meetingsTitle);
    }

    public void lockIfNeeded() {
        // Unlocks the adapter while its count does not exceed the size of feeds, and locks it
        // otherwise.
        if (aAdapter.getCount() <= feeds.size()) {
            aAdapter.unlock();
        } else {
            aAdapter.lock();
        }
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        JSONObject json = aRoot.optJSONObject("response");
        // Success must be exactly 1. A missing total (optString gives "") or a total of 0 shows
        // the no-result state before any parsing is done.
        if (json.optInt("success") == 1) {
            if (json.optString("total").equals("") || (json.optInt("total") == 0)) {
                noResult();
            } else {
                // The nested response is parsed again from its JSON text with Gson, using
                // IntegerTypeAdapter for int and boolean fields.
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = builder.create();
                meetings = null;
                meetings = gson.fromJson(aRoot.optString("response"), Meetings.class);
                if (meetings.getSuccess() == 1) {
                    if (meetings.getTotal() == 0) {
                        noResult();
                    } else {
                        totalRecords = meetings.getTotal();
                        List<Meeting> data = meetings.getMeetings();
                        // getMeetings set prevPage before the request, so page 1 replaces the list
                        // and any other page appends to it.
                        if (prevPage == 1) {
                            feeds.clear();
                        }
                        feeds.addAll(data);
                        aAdapter.notifyDataSetChanged();
                        // With a total of 45, reaching 45 loaded rows locks the adapter and marks
                        // the end of the list. At 40 rows it stays unlocked, and scrolling asks
                        // for prevPage + 1.
                        if (meetings.getTotal() <= feeds.size()) {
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
            // When the outer success flag is not 1, the rows stay as they were and lockIfNeeded
            // decides the adapter lock.
            aAdapter.notifyDataSetChanged();
            lockIfNeeded();
        }
    }

    @Override
    public void apiFailed() {
        // Unlocking lets a later scroll try again, and the no-result footer is added to the
        // refreshable list view.
        if (aAdapter != null) {
            aAdapter.unlock();
        }
        lvList.getRefreshableView().addFooterView(noResultView);
    }

    public void getMeetings(Integer page, boolean refresh) {
        // Locked here before the request; only the response handlers and lockIfNeeded unlock it
        // again.
        aAdapter.lock();
        String url ;
        // A non-empty location_id selects the per-location endpoint; the other filters below are
        // still added.
        if (!location_id.equals("")){
            url = Utils.API_URL + "get_meetings_for_location";
        }else{
            url = Utils.API_URL + "get_meetings";
        }
        prevPage = page;
        Map<String, String> params = UserParams(refresh, page, aAdapter.getCount());
        if (!fellowship.equals("")){
            Log.d(TAG,"Fellowship nem ures");
            params.put("fellowship", fellowship);
        }
        if (!day.equals("")){
            params.put("day", day);
        }
        // Times are cut at fixed positions, so both must be in "hh:mm AM" form and at least 8
        // characters long. For example, "07:30 PM" gives hour "07", minute "30" and "PM". They are
        // sent only when both start and end are set.
        if (!start.equals("") && !end.equals("")){
            String start_hour = start.substring(0, 2);
            String start_min = start.substring(3, 5);
            String start_am_pm = start.substring(6, 8);
            String end_hour = end.substring(0, 2);
            String end_min = end.substring(3, 5);
            String end_am_pm = end.substring(6, 8);
            params.put("start_hour",start_hour);
            params.put("start_min",start_min);
            params.put("start_am_pm",start_am_pm);
            params.put("end_hour",end_hour);
            params.put("end_min",end_min);
            params.put("end_am_pm",end_am_pm);
        }
        // A place name takes precedence; otherwise the stored device coordinates are sent as
        // decimal strings.
        if (!location.equals("")){
            params.put("location",location);
        }
        else{
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
            Log.d(TAG, "My position Lat: "+lat+" Lng"+lng);
        }
        if (!location_id.equals("")) {
            params.put("location_id", location_id);
        }
        if (actualListView.getFooterViewsCount() > 0) {
            actualListView.removeFooterView(noResultView);
        }
        apiLoad(url, params, refresh, TAG);
    }

    @Override
    public void setParameters(Bundle bundle) {
        // The bundle is only checked for null. The values come from getArguments() under the same
        // keys as in onCreate, including the device reading when location is empty.
        if (bundle != null) {
            fellowship = getArguments().getString("fellowship");
            location = getArguments().getString("location");
            start = getArguments().getString("start");
            end = getArguments().getString("end");
            day = getArguments().getString("day");
            nearme = getArguments().getString("nearme");
            location_id = getArguments().getString("location_id");
            if (location.equals("")) {
                Location locationProvider = new Location(getActivity());
                lat = locationProvider.getLatitude();
                lng = locationProvider.getLongitude();
                locationProvider.stopLocation();
            }
        }
    }
}
