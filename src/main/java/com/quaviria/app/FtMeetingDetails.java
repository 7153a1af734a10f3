/*
 * Shows one meeting, passed in the fragment arguments under "Meeting": its name, day and time,
 * fellowship and a composed address, plus a map with one marker for the meeting. onCreate reads
 * the meeting, and initView fills the views and takes one device position for the directions link.
 * onActivityCreated attaches a child SupportMapFragment, and the first onResume takes its
 * GoogleMap and places the marker. Tapping the marker plays a bounce, tapping its info window
 * opens the meeting list for this location, and the check-in button sends the location id to the
 * API; apiSuccess turns the reply into a popup.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaviria.app.pojo.Meeting;
import com.quaviria.app.util.Location;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragment;
import com.quaviria.app.view.ItrTextView;

import java.util.Map;

import org.json.JSONObject;

public class FtMeetingDetails extends ItrFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, PopupFragment.IDialogDataPass {
    /**
     * Found or created in onActivityCreated, which runs before onResume, so it is set by the time
     * onResume reads its map.
     */
    SupportMapFragment mapFragment;
    private ItrTextView tvMeetingTitle;
    private ItrTextView tvMeetingTime;
    private ItrTextView tvFellowship;
    private ItrTextView tvMeetingAddress;
    private LinearLayout map_container;
    private ItrTextView tvGetDirection;
    private ItrButton btnCheckIn;
    /**
     * Null until the first onResume obtains it; the null check there keeps setUpMap from running
     * again and adding a second marker.
     */
    private GoogleMap mMap;
    private Meeting mMeeting;
    /**
     * Device position taken once in initView and used as the start point of the directions link;
     * later clicks reuse the same values.
     */
    private double lat;
    private double lng;
    public static final String TAG = "FtMtngsDtls";
    public static final String TrackerName = "Meeting Details";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void setParameters(Bundle parameters) {
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    public static FtMeetingDetails newInstance(Bundle args) {
        FtMeetingDetails result = new FtMeetingDetails();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The meeting is stored as a Serializable under "Meeting"; initView reads it without a
            // check, so the arguments must carry it.
            mMeeting = (Meeting) getArguments().getSerializable("Meeting");
            Log.d(TAG, "mMeeting: " + mMeeting.toString());
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.meeting_details, container, false);
        tvMeetingTitle = (ItrTextView) v.findViewById(R.id.tvMeetingTitle);
        tvMeetingTime = (ItrTextView) v.findViewById(R.id.tvMeetingTime);
        tvFellowship = (ItrTextView) v.findViewById(R.id.tvFellowship);
        tvMeetingAddress = (ItrTextView) v.findViewById(R.id.tvMeetingAddress);
        map_container = (LinearLayout) v.findViewById(R.id.map_container);
        tvGetDirection = (ItrTextView) v.findViewById(R.id.tvGetDirection);
        btnCheckIn = (ItrButton) v.findViewById(R.id.btnCheckIn);
        setMainTitle(getResources().getString(R.string.meetingDetails));
        /**
         * FILL DATA
         */
        tvMeetingTitle.setText(mMeeting.getMeeting_name());
        tvMeetingTime.setText(mMeeting.getDay_of_week() + " " + mMeeting.getMeeting_time());
        tvFellowship.setText(mMeeting.getFellowship());
        mQueue = Volley.newRequestQueue(getActivity());
        // Builds "City, State Zip" and then the street on a new line, skipping empty parts. For
        // example, city "Springfield", state "IL", zip "62701" and address1 "1 Main St" give
        // "Springfield, IL 62701\n1 Main St", while an empty city gives "IL 62701". The comma is
        // added only when both city and state are present.
        String address = "";
        if (!mMeeting.getCity().equals("")) {
            address += mMeeting.getCity();
            if (!mMeeting.getState().equals("")) {
                address += ", ";
            }
        }
        if (!mMeeting.getState().equals("")) {
            address += mMeeting.getState();
        }
        if (!mMeeting.getZip().equals("")) {
            address += " " + mMeeting.getZip();
        }
        if (!mMeeting.getAddress1().equals("")) {
            address += "\n" + mMeeting.getAddress1();
        }
        tvMeetingAddress.setText(address);

        /**
         * Request from device
         */
        final Location location = new Location(getActivity());
        lat = location.getLatitude();
        lng = location.getLongitude();
        location.stopLocation();

        /**
         * GetDirections
         */
        tvGetDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The directions URL uses the stored device position as saddr and the meeting's
                // coordinate strings as daddr; the system picks whichever app handles the VIEW
                // intent.
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/maps?"
                                + "saddr=" + String.valueOf(lat) + "," + String.valueOf(lng)
                                + "&daddr=" + mMeeting.getLatitude() + "," + mMeeting.getLongitude()
                                + "&hl=en"));
                startActivity(intent);
            }
        });
        /*
         * CheckIn
         */
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.meetingDetails);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMap == null) {
            mMap = mapFragment.getMap();
            setUpMap();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // Looking up an existing child first lets a recreated fragment reuse the map that the
        // child manager restored, instead of placing a second one in map_container.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
    }

    private void setUpMap() {
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        addMarkersToMap(mMeeting);
    }

    private void addMarkersToMap(Meeting meeting) {
        // Coordinates arrive as strings and go through Float.parseFloat, so they must be numeric;
        // the float value is widened to double for LatLng.
        LatLng meeting_pos = new LatLng(Float.parseFloat(meeting.getLatitude()), Float.parseFloat(meeting.getLongitude()));
        mMap.addMarker(new MarkerOptions()
                .position(meeting_pos)
                .title(meeting.getName())
                .snippet(meeting.getDay_of_week() + " " + meeting.getMeeting_time() + " " + meeting.getFellowship_abbv()));
        // Centres the camera on the meeting at zoom level 15, without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(meeting_pos, 15));
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Runs a 1500 ms bounce on a Handler and re-posts every 16 ms. t falls from 1 at the start
        // to 0 at the end. The vertical anchor therefore moves from 3.0, which draws the marker
        // two of its heights above its point, down to 1.0, its bottom centre. Once t reaches 0 the
        // runnable stops re-posting, and the max with 0 keeps the anchor from going below 1.0.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 1500;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = Math.max(
                        1 - interpolator.getInterpolation((float) elapsed / duration), 0);
                marker.setAnchor(0.5f, 1.0f + 2 * t);
                if (t > 0.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
        // Returning false lets the map also carry out its default marker-click behaviour, such as
        // showing the info window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        /**
         * After click on additional infos jump to MeetingList from this location
         */
        Bundle b = new Bundle();
        b.putString("fellowship", "");
        b.putString("location", "");
        b.putString("start", "");
        b.putString("end", "");
        b.putString("day", "");
        b.putString("nearme", "");
        b.putString("location_id", mMeeting.getLocation_id());
        Utils.addFragment("FtMeetingsList", getActivity(), b);
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        JSONObject json = aRoot.optJSONObject("response");

        Bundle b = new Bundle();
        // Any non-zero "success" in the nested response object counts as an accepted check-in;
        // zero or a missing flag shows the error texts.
        if (json.optInt("success") != 0) {
            b.putString("title", getString(R.string.thank_you));
            b.putString("text", getString(R.string.checkin_success));
        } else {
            b.putString("title", getString(R.string.error));
            b.putString("text", getString(R.string.checkin_error));
        }
        b.putString("ok", "Ok");
        PopupFragment popup = new PopupFragment();
        popup.setArguments(b);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Registers this fragment as the popup's target with request code 25; the IDialogDataPass
        // answer methods below are empty.
        popup.setTargetFragment(this, 25);
        popup.show(fm, "FtPopup");
    }

    @Override
    public void apiFailed() {

    }

    private void checkIn() {
        // Sends the inherited user parameters plus the meeting's location_id to the
        // meeting_checkin endpoint, with refresh passed as true.
        String url = Utils.API_URL + "meeting_checkin";
        Map<String, String> params = UserParams();
        params.put("location_id", mMeeting.getLocation_id());
        apiLoad(url, params, true, TAG);
    }


    @Override
    public void onPostiveAnswer() {
    }

    @Override
    public void onNegativeAnswer() {
    }
}
