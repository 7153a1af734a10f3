/*
 * Shows meeting locations as map markers for a search built from the fragment arguments:
 * fellowship, day, start and end time, and either a place name or the device's position. onCreate
 * turns the place or the current position into a square search box. initView writes a summary line
 * and requests meetings for that box, and apiSuccess parses the reply into MeetingLocation objects
 * and draws one marker per location. When TouchableWrapper reports that the user has moved the
 * map, the visible region becomes the new box and the search runs again. Tapping a marker's info
 * window opens FtMeetingsList for that location, and the list button opens it with the current
 * filters.
 */
package com.quaviria.app;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaviria.app.pojo.MeetingLocation;
import com.quaviria.app.pojo.MeetingLocations;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Location;
import com.quaviria.app.util.MySupportMapFragment;
import com.quaviria.app.util.TouchableWrapper;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;
import com.quaviria.app.view.ItrTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FtMeetingsMap extends ItrFragmentListView implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener, TouchableWrapper.UpdateMapAfterUserInterection{

    public static final String TAG = "FtMtngsMp";
    public static final String TrackerName = "Meetings Map";
	/**
	 * Search filters copied from the arguments; location holds a place name, or an empty string to
	 * search near the device.
	 */
	private String fellowship, location, location_id = "", start, end, day, nearme, search = "";
	/**
	 * lat and lng hold the device position only for near-me searches. The four bound fields
	 * describe the search box sent with every request, and they are replaced by the visible map
	 * region after each user interaction.
	 */
	private double lat,lng,northeast_lat,northeast_lng,southwest_lat,southwest_lng;
	
    private LinearLayout map_container, llFooterButtons;
    private TouchableWrapper mTouchView;

	private ItrTextView etResult;
	private ItrButton btnListView,btntMapView;
	MySupportMapFragment mapFragment;
    private GoogleMap mMap;
    private CameraPosition currentPosition;
    /**
     * Stays true until the first batch of markers is drawn, so the camera is fitted to results
     * only once and later searches from panning do not move it.
     */
    private boolean firstBounds = true;
	
	private MeetingLocations meetinglocations;
	private ArrayList<MeetingLocation> feeds;
	/**
	 * Links each drawn marker back to its location so onInfoWindowClick can find the location_id.
	 */
	private Map<Marker, MeetingLocation> allMarkersMap = new HashMap<Marker, MeetingLocation>();
    
    public FtMeetingsMap(){
    	
    }
    
    @Override
    protected String getLogTag(){
    	return TAG;
    }

	@Override
    protected String getTrackerName(){
    	return TrackerName;
    }
	
	@Override
	protected void refresh(){
		
	}
	
    public static FtMeetingsMap newInstance(Bundle args){
    	FtMeetingsMap result = new FtMeetingsMap();
    	Log.d(TAG, "newInstance Bundle: "+args.toString());

	            result.setArguments(args);

	        return result;
        }

    private View mContentView;

    @Override
    public void setParameters(Bundle bundle){

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        
		super.onCreate(savedInstanceState);
        // Arguments are kept when the fragment is restored from saved state, so they are read then
        // too.
        if (getArguments()!= null){
            fellowship = getArguments().getString("fellowship");
            location = getArguments().getString("location");
            start = getArguments().getString("start");
            end = getArguments().getString("end");
            day = getArguments().getString("day");
            nearme = getArguments().getString("nearme");
            location_id = getArguments().getString("location_id");
            
            
            // Without a place name the box is centred on the device, 0.3 degrees each way. For
            // example, at 40.0, -74.0 it runs from 39.7, -74.3 to 40.3, -73.7. The location helper
            // is stopped right after this single reading.
            if (location.equals("")){
                Location location = new Location(getActivity());
                lat = location.getLatitude();
                lng = location.getLongitude();
                location.stopLocation();
                northeast_lat = lat + 0.3;
                northeast_lng = lng + 0.3;
                southwest_lat = lat - 0.3;
                southwest_lng = lng - 0.3;
            }else{
                // Geocodes the place name to one best match and builds the same 0.3-degree box
                // around it. If no match is found or the lookup throws, the bound fields keep
                // their previous values.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                Address location;
                try {
                    List<Address> address = geocoder.getFromLocationName(this.location, 1);
                    if(address!=null && !address.isEmpty()) {
                        location = address.get(0);
                        northeast_lat = location.getLatitude()+0.3;
                        northeast_lng = location.getLongitude()+0.3;
                        southwest_lat = location.getLatitude()-0.3;
                        southwest_lng = location.getLongitude()-0.3;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		
        mContentView = onCreateListViewHelper(inflater, container);
        etResult = (ItrTextView) mContentView.findViewById(R.id.etResult);
        llFooterButtons = (LinearLayout) mContentView.findViewById(R.id.llFooterButtons);
        map_container = (LinearLayout) mContentView.findViewById(R.id.map_container);
        map_container.setVisibility(View.VISIBLE);
        
        btnListView = (ItrButton) mContentView.findViewById(R.id.btnFooterFirst);
        btntMapView = (ItrButton) mContentView.findViewById(R.id.btnFooterThird);

        llFooterButtons.setVisibility(View.VISIBLE);      
        btnListView.setVisibility(View.VISIBLE);
        btnListView.setText(getResources().getString(R.string.btnListView));
        btnListView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_listview), null, null, null);
        
        btntMapView.setVisibility(View.VISIBLE);
        btntMapView.setText(getResources().getString(R.string.btnMapView));
        btntMapView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_mapview), null, null, null);
        
		// Builds a readable summary of the filters. For example, fellowship X, day Monday and only
		// a start of 07:00 PM give "Now showing results: X on Monday start at 07:00 PM near me ".
		search = "Now showing results: ";
		if (!this.fellowship.equals("")){
			search += this.fellowship;
		}
		
		if (!this.day.equals("")){
			search += " on " + this.day;
		}
		
		if (!this.start.equals("") && !this.end.equals("")){
			search += " " + this.start + " between " + this.end;
		}else if (!this.start.equals("") && this.end.equals("")){
			search += " start at " + this.start;
		}else if (this.start.equals("") && !this.end.equals("")){
			search += " end at " + this.end;
		}	
		
		if (!this.location.equals("")){
			search += " in " + this.location;
		}else{
			search += " near me ";
		}

		
		
		
		etResult.setText(search);
		etResult.setVisibility(View.VISIBLE);
		
        setMainTitle(getResources().getString(R.string.find_meetingsTitle));

        // Starts with an empty list; markers appear only once apiSuccess receives the reply to
        // this request.
        feeds = new ArrayList<MeetingLocation>();        
        getMeetings();
        
        btnListView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Passes the current filters and location_id to the list screen; nearme is not
            	// forwarded.
            	Bundle b = new Bundle();
            	b.putString("fellowship", fellowship);
	            b.putString("location", location);
	            b.putString("start", start);
	            b.putString("end", end);
	            b.putString("day", day);

                b.putString("location_id", location_id);
	            
	            
	    		Utils.addFragment("FtMeetingsList", getActivity(), b);  

              
            }
        });
        
        btntMapView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                

            		
            }
        });
        	

        ((Home) getActivity()).setSwipeEnabled(false);

        // Wraps the content in a TouchableWrapper that calls back onUpdateMapAfterUserInterection.
        // The wrapper, not mContentView, is returned as the fragment's root view.
        mTouchView = new TouchableWrapper(getActivity(), this);
        mTouchView.addView(mContentView);
        
        return mTouchView;			
	}
	
	/**
	 * Returns the inner content view rather than the TouchableWrapper that initView returned.
	 */
	@Override
	public View getView(){
		return mContentView;
	}
		
    @Override
    public void onResume() {
        super.onResume();
        // The map is fetched here because the child map fragment is only attached in
        // onActivityCreated. setUpMap ignores a null map, so listeners are attached only once a
        // map is available.
        if (mMap == null) {
        	mMap = mapFragment.getMap();
            setUpMap();
        }
        ((Home) getActivity()).setSwipeEnabled(false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map is a child fragment; looking it up first reuses a restored instance instead of
        // adding a second one to map_container.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (MySupportMapFragment ) fm.findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = new MySupportMapFragment ();
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
    }
    
    private void setUpMap(){
        if (mMap != null){
        	mMap.setOnMarkerClickListener(this);
        	mMap.setOnInfoWindowClickListener(this);
        	mMap.setOnCameraChangeListener(this);
        }
    }

	@Override
	public String getTitle() {
		return getResources().getString(R.string.find_meetingsTitle);
	}

	@Override
	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {

		JSONObject json = aRoot.optJSONObject("response");
        // A status of "0" only hides the progress indicator and leaves the existing markers. A
        // reply with empty or zero total_locations shows the no-result state instead.
        if (json.optString("status").equals("0")) {
			dismissProgress();    		
        }else if (!json.optString("total_locations").equals("") && json.optInt("total_locations") != 0) {
            GsonBuilder builder = new GsonBuilder();
            // The same IntegerTypeAdapter is registered for int and boolean fields before the
            // response object is parsed into MeetingLocations.
            builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
            builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
            Gson gson = builder.create();
            meetinglocations = null;
            meetinglocations = gson.fromJson(aRoot.optString("response"), MeetingLocations.class);
            dismissProgress();
            if (meetinglocations.getTotal_locations()!=null){
            	// Each reply replaces the list, and addMarkersToMap clears the map first, so the
            	// markers show only the latest search box.
            	feeds = new ArrayList<MeetingLocation>();
            	feeds.addAll(meetinglocations.getLocations());          	
            	addMarkersToMap(feeds);
            }                           	
        }else{
        	noResult();
        }
	}

	@Override
	public void apiFailed() {
		dismissProgress(); 
	}

    public void getMeetings(){  
    	   	
        // Starts from the shared user parameters and adds only the filters that are set; the four
        // box coordinates are sent on every call.
        Map<String, String> params = UserParams();
        
        if (!this.fellowship.equals("")){
        	Log.d(TAG, "Fellowship not empty");
            params.put("fellowship", this.fellowship);
		}
		
		if (!this.day.equals("")){
            params.put("day", this.day);
		}
		
		if (!this.start.equals("") && !this.end.equals("")){
	    	// Times are cut at fixed positions, so they must look like "hh:mm xx" with at least
	    	// eight characters: "07:30 PM" gives hour "07", minute "30" and "PM". Times are sent
	    	// only when both start and end are set.
	    	String start_hour = this.start.substring(0,2);
	    	String start_min = this.start.substring(3,5);
	    	String start_am_pm = this.start.substring(6,8);
	    	String end_hour = this.end.substring(0,2);
	    	String end_min = this.end.substring(3,5);
	    	String end_am_pm = this.end.substring(6,8);
			
            params.put("start_hour", start_hour);
            params.put("start_min", start_min);
            params.put("start_am_pm", start_am_pm);
            params.put("end_hour", end_hour);
            params.put("end_min", end_min);
            params.put("end_am_pm", end_am_pm);

		}	
     
        params.put("northeast_lat", String.valueOf(northeast_lat));
        params.put("northeast_lng", String.valueOf(northeast_lng));
        params.put("southwest_lat", String.valueOf(southwest_lat));
        params.put("southwest_lng", String.valueOf(southwest_lng));
        
        // The request is asynchronous; results arrive later in apiSuccess or apiFailed.
        this.apiLoad(Utils.API_URL + "meeting_location_search", params, true, TAG);
        


    }
    
	private void addMarkersToMap(ArrayList<MeetingLocation> meetinglocations) {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();

	    // Removes every previous marker before drawing the new batch.
	    mMap.clear();
		for (MeetingLocation meetinglocation : meetinglocations) {
	        // Coordinates arrive as strings and are parsed as float, so they carry only float
	        // precision.
	        LatLng position = new LatLng(Float.parseFloat(meetinglocation.getLatitude()), Float.parseFloat(meetinglocation.getLongitude()));
		    Marker marker = mMap.addMarker(new MarkerOptions()
		        	.position(position)
		            .title(meetinglocation.getName())
		            .snippet(meetinglocation.getDay_of_week()+" "+meetinglocation.getMeeting_time()+" "+ meetinglocation.getFellowship())
		            );
		    allMarkersMap.put(marker, meetinglocation);

		    bounds.include(position);
			
		}	
		if (firstBounds == true){
			// Fits the camera around all markers with 50 pixels of padding, but only for the first
			// batch.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
		}
		firstBounds = false;
		
	}
	
	/**
	 * Called by TouchableWrapper after the user touches the map. It copies the visible region into
	 * the search box and queries again, so panning or zooming loads meetings for the area on
	 * screen.
	 */
	public void onUpdateMapAfterUserInterection() {
        northeast_lat = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
        northeast_lng = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;
        southwest_lat = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        southwest_lng = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        getMeetings();
        Log.d(TAG, "onUpdateMapAfterUserInterection: northeast_lat: "+northeast_lat+" northeast_lng: "+northeast_lng+" southwest_lat:"+southwest_lat+" southwest_lng: "+southwest_lng);
    }  

	@Override
    public void onCameraChange(CameraPosition position) {
		// Keeps the latest camera position in currentPosition.
		currentPosition= position;
    }

	@Override
    public void onInfoWindowClick(Marker marker) {
		// Looks up the location behind the tapped marker and opens FtMeetingsList with every
		// filter cleared and only its location_id set.
		MeetingLocation meetinglocation = allMarkersMap.get(marker);
		
		Bundle b = new Bundle();
		b.putString("fellowship", "");
        b.putString("location", "");
        b.putString("start", "");
        b.putString("end", "");
        b.putString("day", "");
        b.putString("nearme", "");
        b.putString("location_id", meetinglocation.getLocation_id());
        Utils.addFragment("FtMeetingsList", getActivity(), b);         
    }
	
	@Override
    public boolean onMarkerClick(final Marker marker) {
        // Animates a bounce by moving the marker's vertical anchor repeatedly on the thread that
        // created this Handler.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Bounce over 1500 ms, t goes from 1 down to 0
                float t = Math.max(1 - interpolator.getInterpolation(elapsed / 1500.0f), 0);
                // The vertical anchor is 1 + 2t: it starts at 3, which draws the icon two icon
                // heights above its point, and settles at 1 with the icon's bottom on the point.
                // When t is 0.5 the anchor is 2.
                marker.setAnchor(0.5f, 1.0f + 2 * t);

                // Post again 16ms later.
                if (t > 0.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
        // Returning false keeps the map's default click handling, so the info window still opens
        // and the camera still moves to the marker.
        return false;
    } 

}
