/*
 * Joins one live video meeting through OpenTok and keeps the on-screen streams in step with the
 * meeting server. A POST for a token yields the session ID and token. The session connects, and on
 * connect this device publishes its camera and reports its connection ID. From then on, a poll
 * every mInterval ms asks the server which connection is the current publisher and which is the
 * moderator. Those IDs are matched against the streams collected in mStreams, and the matches are
 * subscribed into the subscriber and moderator views. The shared fields publisherConnetionId,
 * moderatorID and mLockSubscriber carry the choice from one poll to the next, and the session
 * callbacks reset them when a stream drops. A raise-hand control adds this user to the meeting's
 * waiting queue or removes them from it.
 */
package com.quaviria.app;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.pojo.VideoMeetingDetails;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoMeeting extends FragmentActivity
        implements Session.SessionListener, Session.ArchiveListener,
        Session.StreamPropertiesListener,
        PublisherKit.PublisherListener, SubscriberKit.VideoListener,
        SubscriberKit.SubscriberListener,
        SubscriberControlFragment.SubscriberCallbacks,
        PublisherControlFragment.PublisherCallbacks {

    public static final String TAG = "LiveVideoMeeting";

    private static final boolean SUBSCRIBE_TO_SELF = false;

    // Animation for Audio Only
    private static final int AUDIO_ONLY_TEXT_DURATION = 3000;
    /**
     * With the offset above, the audio-only label stays fully opaque for 3000 ms and then fades
     * over 5000 ms. It is transparent about 8 s after setAudioOnlyView(true) starts the animation.
     */
    private static final int ANIMATION_DURATION = 5000;

    /**
     * Read from the "MeetingID" intent extra, and 0 when it is absent. Every request sends it as
     * meeting_id.
     */
    private int meetingID = 0;

    /**
     * Set from the token reply and replaced by each add-to-queue or remove-from-queue reply.
     * onRaiseHand reads its waiting list. The poll never updates it.
     */
    private VideoMeetingDetails videoMeeting = null;
    /**
     * Parsed reply of the latest poll. Only its publisher and moderator connection IDs are read.
     */
    private VideoMeetingDetails videoMeetingRefreshed = null;

    /**
     * Every stream the session has reported and not yet dropped. Polls look streams up here by
     * connection ID, so a stream the server names can only be subscribed once the session has
     * delivered it.
     */
    private ArrayList<Stream> mStreams = new ArrayList<Stream>();
    /**
     * Posts the view reattachment and fragment UI work in loadInterface, reloadInterface and
     * loadFragments. It is also handed out through getmHandler.
     */
    protected Handler mHandler = new Handler();

    /**
     * Created in onCreate and used for all five server calls.
     */
    private RequestQueue queue;

    /**
     * Shown in place of the meeting when the SDK check in onCreate fails.
     */
    private TextView sdkNotSupported;

    // OpenTok API key
    public static final String API_KEY = "YOUR_OPENTOK_API_KEY";

    /**
     * Created once by sessionConnect after the token reply, so it is null until then. Lifecycle
     * and control callbacks check for that.
     */
    private Session mSession;
    /**
     * Built once in onConnected(Session). addToQueue and removeFromQueue read its connection ID
     * when their requests are sent.
     */
    protected Publisher mPublisher;
    /**
     * mSubscriber fills the subscriber view with the current publisher's stream, and mModerator
     * fills the moderator view.
     */
    protected Subscriber mSubscriber, mModerator;

    /**
     * Shared by showProgress and dismissProgress. It is null after a successful dismiss, so the
     * next show creates a fresh dialog.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Remembered so that loadInterface and reloadInterface can hide the video view again after
     * reattaching it.
     */
    private boolean mSubscriberAudioOnly = false;
    private boolean mModeratorAudioOnly = false;

    /**
     * Reassigned by loadInterface every time the layout is inflated. Views must be taken out of
     * the old containers before a new inflation.
     */
    private RelativeLayout mPublisherViewContainer, mModeratorViewContainer, mSubscriberViewContainer;
    /**
     * Each init call replaces these with new fragment instances.
     */
    private SubscriberControlFragment mSubscriberFragment;
    private PublisherControlFragment mPublisherFragment;
    private FragmentTransaction mFragmentTransaction;

    /**
     * Delay between polls in milliseconds. 5000 gives one poll about every 5 s.
     */
    private int mInterval = 5000; // 5 seconds

    /**
     * A handler of its own, so removeCallbacks in stopRepeatingTask touches only the poll
     * runnable.
     */
    private Handler repeatHandler = new Handler();

    /**
     * Connection ID of the stream in the moderator view. An empty string means none.
     * onStreamDropped resets it so the next poll differs and subscribes again.
     */
    private String moderatorID = "";
    /**
     * Connection ID of the stream shown in the subscriber view. An empty string means none, and
     * onStreamDropped or a change of publisher resets it to that so the next poll can subscribe
     * again.
     */
    private String publisherConnetionId = "";

    /**
     * Starts true and mirrors whether the publisher sends video. onSwitchCamera flips it.
     */
    private boolean cameraOn = true;

    private boolean mReconnect = true;
    /**
     * Set when subscribeToStream starts a subscription. While it is set, further calls do nothing,
     * so overlapping polls cannot start a second main subscriber. It is cleared when that
     * subscriber connects, on a subscriber error, on a stream drop, or on a publisher change.
     */
    private boolean mLockSubscriber = false;


    /**
     * The Handler is bound to the calling thread's looper, so the dialog is shown on that thread.
     * The extra thread only posts the runnable to it.
     */
    public void showProgress() {
        // Handler to communicate with UI Thread
        final Handler handler = new Handler();
        // Runnable to call for UI related stuff
        final Runnable displayDialog = new Runnable() {
            public void run() {
                // Only one dialog is shown at a time. A call while one is showing changes nothing.
                if (progressDialog == null || (!progressDialog.isShowing())) {
                    // The dialog has no title or message, and its content is replaced by the
                    // progress_dialog layout.
                    progressDialog = ProgressDialog.show(LiveVideoMeeting.this, null, null);
                    progressDialog.setContentView(R.layout.progress_dialog);
                }
            }
        };
        Thread thread = new Thread() {
            public void run() {
                handler.post(displayDialog);
            }
        };
        thread.start();
    }

    /**
     * Posts the dismissal the same way showProgress posts the show. If dismiss throws, the
     * exception is printed and progressDialog keeps its reference.
     */
    public void dismissProgress() {
        // Handler to communicate with UI Thread
        final Handler handler = new Handler();
        // Runnable to call for UI related stuff
        final Runnable displayDialog = new Runnable() {
            public void run() {
                if (this != null) {
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        Thread thread = new Thread() {
            public void run() {
                handler.post(displayDialog);
            }
        };
        thread.start();
    }

    /**
     * Setup order matters: the layout and queue come first, then the meeting ID, window flags and
     * SDK check. Fragments are added only on a fresh start, and the token is requested only when a
     * camera exists. Without a camera, no session is created and no polling starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ui_activity);

        queue = Volley.newRequestQueue(this);

        sdkNotSupported = (TextView) findViewById(R.id.sdkNotSupported);
        // getIntExtra falls back to 0 when the extra is missing.
        if (getIntent().getExtras() != null)
            meetingID = getIntent().getIntExtra("MeetingID", 0);

        // Lets the window show over the keyguard and keeps the screen on for the call. onDestroy
        // adds the matching lock flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // At or below Ice Cream Sandwich, only the message is shown. No views are bound, no
        // fragments are added and no token is fetched.
        if (MyApplication.SDK <= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            sdkNotSupported.setVisibility(View.VISIBLE);
        else {
            sdkNotSupported.setVisibility(View.GONE);
            loadInterface();
            // On re-creation the saved fragments are restored by the framework, so new ones are
            // not added here.
            if (savedInstanceState == null) {
                mFragmentTransaction = getFragmentManager().beginTransaction();
                initSubscriberFragment();
                initPublisherFragment();
                mFragmentTransaction.commitAllowingStateLoss();
            }

            // The toast appears only when both the back and the front camera features are missing.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                    !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                Toast.makeText(LiveVideoMeeting.this, "Camera missing!", Toast.LENGTH_LONG).show();
            } else {
                getLiveMeetingToken();
            }
        }
    }


    /**
     * Each run sends one poll and then schedules itself mInterval ms later. The chain continues
     * until stopRepeatingTask removes the pending post.
     */
    Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            getLiveMeetingData();
            repeatHandler.postDelayed(mRepeater, mInterval);
        }
    };


    /**
     * Calls run directly, so the first poll goes out at once rather than after mInterval.
     */
    void startRepeatingTask() {
        mRepeater.run();
    }

    /**
     * removeCallbacks drops every pending post of mRepeater. A request already in the queue still
     * completes and its reply is still handled.
     */
    void stopRepeatingTask() {
        repeatHandler.removeCallbacks(mRepeater);
    }


    @Override
    public void onBackPressed() {
        // Disconnecting and stopping the poll happen only once a session exists. Before that, the
        // activity just finishes.
        if (mSession != null) {
            mSession.disconnect();
            stopRepeatingTask();
        }
        finish();
        super.onBackPressed();
    }


    /**
     * Sends the stored credentials with the meeting ID. A reply holding a tokbox block connects
     * the session and starts polling. On success, the progress dialog is not dismissed here:
     * onConnected, onDisconnected or onError of the session does that.
     */
    public void getLiveMeetingToken() {

        showProgress();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "get_livemeeting_token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "response received");

                        try {

                            // A body that is not JSON throws JSONException and lands in the catch.
                            JSONObject rootJsonObject = new JSONObject(response);
                            // A reply without a "response" object, or a refusal that holds no
                            // tokbox, goes to the catch below.
                            rootJsonObject.getJSONObject("response").getJSONObject("tokbox");

                            // The same adapter is registered for primitive int and boolean fields.
                            // Every response handler in this class builds the same Gson setup.
                            GsonBuilder gsonb = new GsonBuilder();
                            gsonb.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
                            gsonb.registerTypeAdapter(Boolean.TYPE, new IntegerTypeAdapter());

                            Gson gson = gsonb.create();
                            // optString turns the nested "response" object back into JSON text,
                            // which Gson then maps onto VideoMeetingDetails.
                            videoMeeting = gson.fromJson(rootJsonObject.optString("response"), VideoMeetingDetails.class);
                            Log.d(TAG, "videoMeeting: " + videoMeeting.toString() + " session id: " + videoMeeting.getTokbox().getSession_id());

                            // sessionConnect ignores the call if a session already exists, so a
                            // repeated token reply connects only once.
                            sessionConnect(videoMeeting.getTokbox().getSession_id(), videoMeeting.getTokbox().getToken());

                            videoMeeting.getSubscribers();

                            // Calls getLiveMeetingData() every mInterval milliseconds
                            startRepeatingTask();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows the message and dismisses the dialog, because
                            // no session callback will arrive to do it.
                            Toast.makeText(LiveVideoMeeting.this, getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            dismissProgress();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error, nothing is connected and polling does not
                        // start.
                        dismissProgress();
                        Toast.makeText(LiveVideoMeeting.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }) {

            // Credentials come from shared preferences and are empty when unset. The meeting ID is
            // sent as a decimal string, so 42 becomes "42". Only the key names are logged.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", MyApplication.sp.getString("USERNAME", ""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
                params.put("meeting_id", String.valueOf(meetingID));

                Log.d(TAG, "params: " + params.keySet().toString());

                return params;
            }

        };

        queue.add(postRequest);
    }


    /**
     * The poll shows no progress dialog because it repeats every few seconds. Its reply decides
     * both views. A moderator ID that differs from moderatorID subscribes the matching stream into
     * the moderator view. A publisher ID that differs from publisherConnetionId first tears down
     * the old main subscriber and then subscribes the new stream. That new stream is skipped when
     * it is this device's own connection or the moderator's.
     */
    public void getLiveMeetingData() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "get_livemeeting_data",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "response: " + response);

                        try {

                            JSONObject rootJsonObject = new JSONObject(response);
                            // A reply without a "response" object goes to the catch below.
                            rootJsonObject.getJSONObject("response");

                            GsonBuilder gsonb = new GsonBuilder();
                            gsonb.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
                            gsonb.registerTypeAdapter(Boolean.TYPE, new IntegerTypeAdapter());

                            Gson gson = gsonb.create();
                            videoMeetingRefreshed = gson.fromJson(rootJsonObject.optString("response"), VideoMeetingDetails.class);

                            // Example: the view shows connection "A" and the server now names "B".
                            // The old subscriber on "A" is torn down and the ID is cleared. Then
                            // the stream from "B" is subscribed, unless "B" is this device or the
                            // moderator.
                            String currentPublisherConnectionId = videoMeetingRefreshed.getPublisher_connection_id();
                            // No publisher named reads as none, the empty string.
                            if (currentPublisherConnectionId == null) {
                                currentPublisherConnectionId = "";
                            }
                            String currentModeratorConnectionId = videoMeetingRefreshed.getModerator_connection_id();

                            Log.d(TAG, "currentPublisherConnectionId: " + currentPublisherConnectionId + " publisherConnetionId: " + publisherConnetionId);
                            Log.d(TAG, "currentModeratorConnectionId: " + currentModeratorConnectionId + " moderatorConnetionId: " + moderatorID);

                            // A null moderator ID leaves the moderator view as it is. If the named
                            // stream is not in mStreams yet, moderatorID stays unchanged and the
                            // next poll tries again.
                            if (currentModeratorConnectionId != null) {
                                if (!currentModeratorConnectionId.equals(moderatorID)) {
                                    // I should connect to a new Stream
                                    for (Stream stream : mStreams) { //search stream with new id
                                        if (stream.getConnection().getConnectionId().equals(currentModeratorConnectionId)) {
                                            moderatorID = currentModeratorConnectionId;
                                            subscribeModeratorToStream(stream);
                                        }
                                    }
                                }
                            }

                            // With a subscriber in place and the same publisher ID, nothing
                            // happens. When the server names no publisher, the ID "" differs from
                            // the current one. The old subscriber is then torn down and no new
                            // stream matches "".
                            if (mSubscriber != null) {
                                if (!currentPublisherConnectionId.equals(publisherConnetionId)) {
                                    //Unsubscribe previous subscriber
                                    for (Stream stream : mStreams) { //search stream with previous id
                                        if (stream.getConnection().getConnectionId().equals(publisherConnetionId)) {
                                            mSubscriberViewContainer.removeView(mSubscriber.getView());
                                            mSubscriber.setSubscribeToAudio(false);
                                            mSubscriber.setSubscribeToVideo(false);
                                            // Audio and video were switched off above, and the
                                            // view was detached before destruction moved to a
                                            // background task.
                                            new DestroySubscriberAsync().execute(mSubscriber);
                                            // Reference, ID and lock go with it, so a later poll
                                            // subscribes afresh instead of destroying it again.
                                            mSubscriber = null;
                                            publisherConnetionId = "";
                                            mLockSubscriber = false;
                                        }
                                    }

                                    // Reading this device's connection ID needs a publisher whose
                                    // session has connected.
                                    if (mPublisher != null) {

                                        // This device is never subscribed to its own published
                                        // stream.
                                        if (!currentPublisherConnectionId.equals(mPublisher.getSession().getConnection().getConnectionId())) { //if I am not publisher

                                            //I am not moderator or the moderator is not the publisher
                                            if (currentModeratorConnectionId == null || !currentModeratorConnectionId.equals(currentPublisherConnectionId)) {
                                                // I should connect to a new Stream
                                                for (Stream stream : mStreams) { //search stream with new id
                                                    if (stream.getConnection().getConnectionId().equals(currentPublisherConnectionId)) {
                                                        publisherConnetionId = currentPublisherConnectionId;
                                                        subscribeToStream(stream);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            } else {
                                // With no main subscriber yet, the same choice is made without any
                                // teardown. This branch runs on every poll until a subscription
                                // has started.
                                if (mPublisher != null) {

                                    if (!currentPublisherConnectionId.equals(mPublisher.getSession().getConnection().getConnectionId())) { //if I am not publisher

                                        //I am not moderator or the moderator is not the publisher
                                        if (currentModeratorConnectionId == null || !currentModeratorConnectionId.equals(currentPublisherConnectionId)) {
                                            // I should connect to a new Stream
                                            for (Stream stream : mStreams) { //search stream with new id
                                                if (stream.getConnection().getConnectionId().equals(currentPublisherConnectionId)) {
                                                    publisherConnetionId = currentPublisherConnectionId;
                                                    subscribeToStream(stream);
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            // A malformed reply leaves every subscription as it was, and the next
                            // scheduled poll tries again.
                            e.printStackTrace();
                            Toast.makeText(LiveVideoMeeting.this, getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Polling keeps going after a failed request, because mRepeater
                        // reschedules itself apart from the reply.
                        Toast.makeText(LiveVideoMeeting.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", MyApplication.sp.getString("USERNAME", ""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
                params.put("meeting_id", String.valueOf(meetingID));

                Log.d(TAG, "params: " + params.keySet().toString());

                return params;
            }

        };

        queue.add(postRequest);
    }



    /**
     * Reports this device's session connection ID for the meeting. The body is only checked to be
     * JSON: a malformed body shows the JSON error toast, and nothing from it is stored.
     */
    public void updateConnection(final String connection_id) {

        showProgress();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "livemeeting_update_connection_id",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "updateConnection response: " + response);
                        dismissProgress();

                        try {

                            JSONObject rootJsonObject = new JSONObject(response);
                            rootJsonObject.optJSONObject("response");

                            GsonBuilder gsonb = new GsonBuilder();
                            gsonb.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
                            gsonb.registerTypeAdapter(Boolean.TYPE, new IntegerTypeAdapter());

                            gsonb.create();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LiveVideoMeeting.this, getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        Toast.makeText(LiveVideoMeeting.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", MyApplication.sp.getString("USERNAME", ""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
                params.put("meeting_id", String.valueOf(meetingID));
                // The ID passed in by onConnected(Session), which is read from the publisher's
                // session.
                params.put("connection_id", connection_id);

                Log.d(TAG, "updateConnection params: " + params.keySet().toString());

                return params;
            }

        };

        queue.add(postRequest);
    }



    /**
     * Puts this user in the meeting's waiting queue. A valid reply replaces videoMeeting, so the
     * next onRaiseHand sees the new waiting list, and the raise-hand button is shown as raised.
     */
    public void addToQueue() {

        showProgress();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "livemeeting_add_to_queue",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissProgress();

                        Log.d(TAG, "addToQueue response: " + response);
                        try {

                            JSONObject rootJsonObject = new JSONObject(response);
                            // A reply without a "response" object goes to the catch below.
                            rootJsonObject.getJSONObject("response");

                            GsonBuilder gsonb = new GsonBuilder();
                            gsonb.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
                            gsonb.registerTypeAdapter(Boolean.TYPE, new IntegerTypeAdapter());

                            Gson gson = gsonb.create();
                            videoMeeting = gson.fromJson(rootJsonObject.optString("response"), VideoMeetingDetails.class);

                            // Runs only when the reply parsed. After a parse or network error the
                            // button keeps its state.
                            mPublisherFragment.setRaiseHandButton(true);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LiveVideoMeeting.this, getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        Toast.makeText(LiveVideoMeeting.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", MyApplication.sp.getString("USERNAME", ""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
                params.put("meeting_id", String.valueOf(meetingID));
                // Read when Volley builds the request body, from the publisher's connected
                // session.
                params.put("connection_id", mPublisher.getSession().getConnection().getConnectionId());

                Log.d(TAG, "addtoqueue params: " + params.keySet().toString());

                return params;
            }

        };

        queue.add(postRequest);
    }


    /**
     * Takes this user out of the waiting queue. It mirrors addToQueue: the reply replaces
     * videoMeeting and the raise-hand button is shown as lowered.
     */
    public void removeFromQueue() {

        showProgress();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "livemeeting_remove_from_queue",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissProgress();
                        try {

                            JSONObject rootJsonObject = new JSONObject(response);
                            // A reply without a "response" object goes to the catch below.
                            rootJsonObject.getJSONObject("response");

                            GsonBuilder gsonb = new GsonBuilder();
                            gsonb.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
                            gsonb.registerTypeAdapter(Boolean.TYPE, new IntegerTypeAdapter());

                            Gson gson = gsonb.create();
                            videoMeeting = gson.fromJson(rootJsonObject.optString("response"), VideoMeetingDetails.class);

                            mPublisherFragment.setRaiseHandButton(false);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LiveVideoMeeting.this, getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        Toast.makeText(LiveVideoMeeting.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", MyApplication.sp.getString("USERNAME", ""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
                params.put("meeting_id", String.valueOf(meetingID));
                // The same connection ID as in addToQueue, so the server can match the entry being
                // removed.
                params.put("connection_id", mPublisher.getSession().getConnection().getConnectionId());

                return params;
            }

        };

        queue.add(postRequest);
    }


    /**
     * Polling stops on every stop, and onResume starts it again. The session is disconnected only
     * when the activity is finishing.
     */
    @Override
    public void onStop() {
        // Stopping the poll here is what ends polling after onEndCall and onBackPressed finish the
        // activity.
        Log.d(TAG, "onStop()");
        super.onStop();
        if (isFinishing() && mSession != null) {
            mSession.disconnect();
        }
        stopRepeatingTask();
    }

    @Override
    public void onPause() {
        // The session is paused and the remote views are taken out of their containers.
        // reloadInterface puts them back after resume. The publisher view stays attached.
        Log.d(TAG, "onPause()");
        super.onPause();

        if (mSession != null) {
            mSession.onPause();
            if (mSubscriber != null) {
                mSubscriberViewContainer.removeView(mSubscriber.getView());
            }

            if (mModerator != null) {
                mModeratorViewContainer.removeView(mModerator.getView());
            }
        }
        MyApplication.activityPaused();
    }

    /**
     * Reattaches views, resumes the session and polls again. Polling is stopped first, so a resume
     * after a pause alone still leaves one repeating poll.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Sends a screen hit to the analytics tracker on every resume.
        Tracker t = ((MyApplication) this.getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
        t.setScreenName("Video Meeting");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Before the token reply there is no session, and polling is started by
        // getLiveMeetingToken instead.
        if (mSession != null) {
            mSession.onResume();
            stopRepeatingTask();
            startRepeatingTask();
        }

        // Runs even without a session. Its posted work does nothing while both subscribers are
        // null.
        reloadInterface();
        MyApplication.activityResumed();
    }

    /**
     * The views come off the old containers first, because loadInterface inflates a new layout and
     * adds the same views to its containers. The control fragments are removed and replaced by
     * fresh ones, but only for the media objects that exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        if (mSubscriber != null) {
            mSubscriberViewContainer.removeView(mSubscriber.getView());
            if (mSubscriberFragment != null) {
                getFragmentManager().beginTransaction().remove(mSubscriberFragment).commit();
                initSubscriberFragment();
            }
        }

        if (mModerator != null) {
            mModeratorViewContainer.removeView(mModerator.getView());
        }

        if (mPublisher != null) {
            mPublisherViewContainer.removeView(mPublisher.getView());
            if (mPublisherFragment != null) {
                getFragmentManager().beginTransaction().remove(mPublisherFragment).commit();
                initPublisherFragment();
            }
        }

        loadInterface();
    }

    /**
     * setContentView replaces the whole view tree, so the containers are looked up again. The
     * publisher view is attached at once. The subscriber and moderator views are posted with no
     * delay, so they are attached after the work already queued on the looper.
     */
    public void loadInterface() {
        Log.d(TAG, "loadInterface()");
        setContentView(R.layout.layout_ui_activity);
        mPublisherViewContainer = (RelativeLayout) findViewById(R.id.publisherview);
        mSubscriberViewContainer = (RelativeLayout) findViewById(R.id.subscriberview);
        mModeratorViewContainer = (RelativeLayout) findViewById(R.id.moderatorview);

        if (mPublisher != null) {
            attachPublisherView(mPublisher);
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mSubscriber != null) {
                    attachSubscriberView(mSubscriber);
                    // The audio-only state is applied again to the freshly inflated layout.
                    if (mSubscriberAudioOnly) {
                        mSubscriber.getView().setVisibility(View.GONE);
                        setAudioOnlyView(true);
                    }
                }
            }
        }, 0);


        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mModerator != null) {
                    attachModeratorView(mModerator);
                    if (mModeratorAudioOnly) {
                        mModerator.getView().setVisibility(View.GONE);
                        setAudioOnlyView(true);
                    }
                }
            }
        }, 0);

        loadFragments();
    }

    /**
     * Posted, so the fragment UI calls run after the work already queued on the main looper. The
     * subscriber widget appears only when a main subscriber exists, and the publisher UI only when
     * a publisher exists.
     */
    public void loadFragments() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSubscriber != null) {
                    mSubscriberFragment.showSubscriberWidget(true);
                    mSubscriberFragment.initSubscriberUI();
                }
            }
        }, 0);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPublisher != null) {
                    mPublisherFragment.initPublisherUI();
                }
            }
        }, 0);
    }


    /**
     * Like loadInterface but without inflating a new layout, with a delay of 500 ms. The publisher
     * view is not reattached because onPause leaves it in place.
     */
    public void reloadInterface() {
        Log.d(TAG, "reloadInterface()");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSubscriber != null) {
                    attachSubscriberView(mSubscriber);
                    if (mSubscriberAudioOnly) {
                        mSubscriber.getView().setVisibility(View.GONE);
                        setAudioOnlyView(true);
                    }
                }
            }
        }, 500);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mModerator != null) {
                    attachModeratorView(mModerator);
                    if (mModeratorAudioOnly) {
                        mModerator.getView().setVisibility(View.GONE);
                        setAudioOnlyView(true);
                    }
                }
            }
        }, 500);


        loadFragments();

    }

    /**
     * Each call makes a new fragment in fragment_sub_container, and the field points at the
     * newest. The commit runs asynchronously.
     */
    public void initSubscriberFragment() {
        Log.d(TAG, "initSubscriberFragment()");
        mSubscriberFragment = new SubscriberControlFragment();
        getFragmentManager().beginTransaction().add(R.id.fragment_sub_container,
                mSubscriberFragment).commit();
    }

    /**
     * Same as initSubscriberFragment, for fragment_pub_port_container.
     */
    public void initPublisherFragment() {
        Log.d(TAG, "initPublisherFragment()");
        mPublisherFragment = new PublisherControlFragment();
        getFragmentManager().beginTransaction().add(R.id.fragment_pub_port_container,
                mPublisherFragment).commit();
    }

    /**
     * Only the first call creates and connects a session. Listeners are set before connect so that
     * onConnected and the stream callbacks reach this activity.
     */
    private void sessionConnect(String SessionID, String Token) {
        Log.d(TAG, "sessionConnect()");
        if (mSession == null) {
            mSession = new Session(this, API_KEY, SessionID);
            mSession.setSessionListener(this);
            mSession.setArchiveListener(this);
            mSession.setStreamPropertiesListener(this);
            mSession.connect(Token);
        }
    }

    /**
     * Fills the container with the camera preview and sets the video scale style to fill.
     */
    private void attachPublisherView(Publisher publisher) {
        Log.d(TAG, "attachPublisherView()");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPublisherViewContainer.addView(publisher.getView(), layoutParams);
        mPublisherViewContainer.setDrawingCacheEnabled(true);
        publisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
    }

    /**
     * Every caller passes mSubscriber, so the removal takes this same view off first and a second
     * attach does not add it twice. Taps on the video go to the subscriber fragment.
     */
    private void attachSubscriberView(Subscriber subscriber) {
        Log.d(TAG, "attachSubscriberView()" + subscriber.getStream().getStreamId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mSubscriberViewContainer.removeView(mSubscriber.getView());
        mSubscriberViewContainer.addView(subscriber.getView(), layoutParams);
        subscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        subscriber.getView().setOnClickListener(onSubscriberClick);
    }

    /**
     * Same pattern as attachSubscriberView for the moderator container, without a click listener.
     */
    private void attachModeratorView(Subscriber subscriber) {
        Log.d(TAG, "attachModer\u00edtorView()");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mModeratorViewContainer.removeView(mModerator.getView());
        mModeratorViewContainer.addView(subscriber.getView(), layoutParams);
        subscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
    }


    /**
     * Returns at once while a subscription is pending. The stream must still be in mStreams,
     * matched by stream ID. mSubscriber is assigned before the subscriber connects, so the next
     * poll already sees it as non-null.
     */
    private void subscribeToStream(Stream stream) {
        Log.d(TAG, "subscribeToStream()" + stream.getStreamId());
        if (!mLockSubscriber) {
            for (Stream newStream : mStreams) {
                if (newStream.getStreamId().equals(stream.getStreamId())) {
                    mLockSubscriber = true;
                    mSubscriber = new Subscriber(this, stream);
                    mSubscriber.setSubscriberListener(this);
                    mSubscriber.setVideoListener(this);
                    mSubscriber.setSubscribeToAudio(true);
                    mSubscriber.setSubscribeToVideo(true);
                    mSession.subscribe(mSubscriber);
                }
            }
        }

    }

    /**
     * No lock here. Each call lets the previous moderator subscriber go, as a change of publisher
     * does with the main one, then builds a new subscriber and replaces the mModerator reference.
     */
    private void subscribeModeratorToStream(Stream stream) {
        Log.d(TAG, "subscribeToModeratorStream()" + stream.getStreamId());
        if (mModerator != null) {
            mModeratorViewContainer.removeView(mModerator.getView());
            mModerator.setSubscribeToAudio(false);
            mModerator.setSubscribeToVideo(false);
            new DestroySubscriberAsync().execute(mModerator);
        }
        // The new subscriber replaces the reference before it connects. onConnected later
        // recognises it by moderatorID.
        mModerator = new Subscriber(this, stream);
        mModerator.setSubscriberListener(this);
        mModerator.setVideoListener(this);
        mModerator.setSubscribeToAudio(true);
        mModerator.setSubscribeToVideo(true);
        mSession.subscribe(mModerator);

    }

    private void unSubscribeToStream(Stream stream) {
        Log.d(TAG, "unSubscribeToStream()" + stream.getStreamId());
        if (mSubscriber != null) {
            if (mSubscriber.getStream().getStreamId().equals(stream.getStreamId())) {
                mSubscriberViewContainer.removeView(mSubscriber.getView());
                findViewById(R.id.audioOnly1).setVisibility(View.GONE);
                findViewById(R.id.audioOnly1).setOnClickListener(null);
                mSession.unsubscribe(mSubscriber);
            }
        }
    }


    /* Subscriber Listener methods */

    @Override
    public void onConnected(SubscriberKit subscriber) {
        // The connected subscriber is identified by its stream's connection ID. A match with
        // publisherConnetionId releases the lock, shows the subscriber controls and attaches the
        // main view. A match with moderatorID attaches the moderator view. For example, with "B"
        // as publisher and "C" as moderator, a subscriber on "C" fills only the moderator view.
        if (subscriber != null)
            if (subscriber.getStream().getConnection().getConnectionId().equals(publisherConnetionId)) {
                Log.d(TAG, "Subscriber connected." + publisherConnetionId.toString());

                mLockSubscriber = false;

                if (mSubscriberFragment != null) {
                    mSubscriberFragment.showSubscriberWidget(true);
                    mSubscriberFragment.initSubscriberUI();
                }

                attachSubscriberView(mSubscriber);
            }

        if (subscriber != null)
            if (subscriber.getStream().getConnection().getConnectionId().equals(moderatorID)) {
                Log.d(TAG, "Moderator connected." + publisherConnetionId.toString());
                attachModeratorView(mModerator);
            }
    }

    /**
     * Only logs. The view and the poll state stay as they are.
     */
    @Override
    public void onDisconnected(SubscriberKit subscriber) {
        Log.d(TAG, "Subscriber disconnected." + publisherConnetionId.toString());

    }

    /**
     * Releasing the lock lets a later subscribeToStream call try again.
     */
    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        Log.i(TAG, "Subscriber exception: " + opentokError.getMessage());
        mLockSubscriber = false;
    }

    /**
     * A warning switches the main view to its audio-only look, and the lifted warning switches it
     * back.
     */
    @Override
    public void onVideoDisableWarning(SubscriberKit subscriber) {
        Log.d(TAG, "onVideoDisableWarning()");
        setAudioOnlyView(true);
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriber) {
        Log.d(TAG, "onVideoDisableWarningLifted()");
        setAudioOnlyView(false);
    }

    /**
     * Disabled and enabled video events only log. The audio-only look follows the warning events.
     */
    @Override
    public void onVideoDisabled(SubscriberKit subscriber, String reason) {
        Log.d(TAG, "onVideoDisabled()");

    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriber, String reason) {
        Log.d(TAG, "onVideoEnabled()");

    }

    /**
     * Acts only on the main subscriber, and only while it still belongs to publisherConnetionId.
     * Once a publisher change or a drop has cleared that ID, nothing happens. Audio-only hides the
     * video, shows the audioOnly1 view with the same click handler, and fades out the audioOnly2
     * label.
     */
    private void setAudioOnlyView(boolean audioOnly) {
        if (mSubscriber != null) {
            if (mSubscriber.getStream().getConnection().getConnectionId().equals(publisherConnetionId)) {
                Log.i(TAG, "setAudioOnlyView()" + audioOnly);
                mSubscriberAudioOnly = audioOnly;
                if (audioOnly) {
                    mSubscriber.getView().setVisibility(View.GONE);
                    findViewById(R.id.audioOnly1).setVisibility(View.VISIBLE);
                    findViewById(R.id.audioOnly1).setOnClickListener(onSubscriberClick);
                    final View text = findViewById(R.id.audioOnly2);
                    text.setVisibility(View.VISIBLE);
                    AlphaAnimation aa = new AlphaAnimation(1, 0);
                    aa.setStartOffset(AUDIO_ONLY_TEXT_DURATION);
                    aa.setDuration(ANIMATION_DURATION);
                    aa.setFillAfter(true);
                    text.startAnimation(aa);
                } else if (!mSubscriberAudioOnly) {
                    mSubscriber.getView().setVisibility(View.VISIBLE);
                    findViewById(R.id.audioOnly1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.audioOnly2).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Null until the session connects and the publisher is built.
     */
    public Publisher getmPublisher() {
        return mPublisher;
    }

    /**
     * Null before the first subscription and after a publisher change has torn the subscriber
     * down.
     */
    public Subscriber getmSubscriber() {
        return mSubscriber;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Each call flips whether the publisher sends audio. It does nothing without a publisher.
     */
    @Override
    public void onMutePublisher() {
        Log.i(TAG, "onMutePublisher()");
        if (mPublisher != null)
            mPublisher.setPublishAudio(!mPublisher.getPublishAudio());
    }

    @Override
    public void onSwapCamera() {
        Log.i(TAG, "onSwapCamera()");
        if (mPublisher != null) {
            mPublisher.swapCamera();
        }
    }

    /**
     * The activity finishes even without a session. onStop then stops the poll.
     */
    @Override
    public void onEndCall() {
        Log.i(TAG, "onEndCall()");
        if (mSession != null) {
            mSession.disconnect();
        }

        finish();
    }

    /**
     * mSession is created only after videoMeeting is set from the token reply, so the check also
     * guards that read. The waiting list comes from the last token or queue reply. Example:
     * waiting user IDs 7 and 12 with a stored USERID of 12 removes the user from the queue, and ID
     * 5 adds them. A null list always adds.
     */
    @Override
    public void onRaiseHand() {

        if (mSession != null) {
            if (videoMeeting.getWaiting() != null) {
                boolean match = false;
                for (Member member : videoMeeting.getWaiting()) {
                    if (member.getUser_id() == MyApplication.sp.getInt("USERID", 0)) {
                        match = true;
                    }
                }

                if (match)
                    removeFromQueue();
                else
                    addToQueue();
            } else {
                addToQueue();
            }
        }
    }

    /**
     * Turns the publisher's outgoing video on or off and keeps the button in step. It does not
     * change which camera is used.
     */
    @Override
    public void onSwitchCamera() {
        if (mPublisher != null) {
            Log.i(TAG, "onSwitchCamera()");
            cameraOn = !cameraOn;
            mPublisher.setPublishVideo(cameraOn);
            mPublisherFragment.setCameraButton(cameraOn);

        }
    }

    /**
     * Flips audio for the main subscriber only. The moderator subscriber is not touched.
     */
    @Override
    public void onMuteSubscriber() {
        Log.i(TAG, "onMuteSubscriber()");
        if (mSubscriber != null)
            mSubscriber.setSubscribeToAudio(!mSubscriber.getSubscribeToAudio());
    }

    /**
     * Session Listener methods
     */


    @Override
    public void onConnected(Session session) {
        // The publisher is built once and named with the stored username. It is attached and
        // published, and then this connection's ID is reported to the server. The dismiss closes
        // the dialog opened by getLiveMeetingToken.
        Log.i(TAG, "Connected to the session.");
        if (mPublisher == null) {

            mPublisher = new Publisher(LiveVideoMeeting.this, MyApplication.sp.getString("USERNAME", ""));
            attachPublisherView(mPublisher);
            mSession.publish(mPublisher);

            updateConnection(mPublisher.getSession().getConnection().getConnectionId());
        }


        dismissProgress();
    }

    @Override
    public void onDisconnected(Session session) {
        // Only closes any open progress dialog. Polling continues until stopped.
        Log.i(TAG, "Disconnected to the session.");

        dismissProgress();
    }


    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.d(TAG, "onStreamReceived");

        mStreams.add(stream);
        Log.d(TAG, "onStreamReceived: mStreams" + mStreams.toString());
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.d(TAG, "onStreamDropped()" + stream.getStreamId());
        mStreams.remove(stream);
        if (mSubscriber != null) {
            if (mSubscriber.getStream().getStreamId().equals(stream.getStreamId())) {
                mSubscriberViewContainer.removeView(mSubscriber.getView());
                mSubscriber.setSubscribeToAudio(false);
                mSubscriber.setSubscribeToVideo(false);
                //Destruye el Subscriber
                new DestroySubscriberAsync().execute(mSubscriber);

                mReconnect = false;
                mLockSubscriber = false;
                publisherConnetionId = "";

            }
        }

        if (mModerator != null) {
            if (mModerator.getStream().getStreamId().equals(stream.getStreamId())) {
                mModeratorViewContainer.removeView(mModerator.getView());
                moderatorID = "";
            }
        }


    }

    @Override
    public void onError(Session session, OpentokError error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();

        dismissProgress();
    }

    /* Publisher Listener methods */
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.d(TAG, "onStreamCreated()");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.d(TAG, "onStreamDestroyed()");

    }

    /**
     * Publisher errors are only logged. The publisher is kept and no retry is made.
     */
    @Override
    public void onError(PublisherKit publisherKit, OpentokError error) {

        Log.i(TAG, "Publisher exception: " + error.getMessage());
    }

    /* Stream properties listener methods */

    @Override
    public void onStreamHasAudioChanged(Session session, Stream stream, boolean audio) {
        // The stream property callbacks only log. Subscription choices come from the poll, not
        // from these events.
        Log.d(TAG, "Stream audio changed:" + audio);
    }

    @Override
    public void onStreamHasVideoChanged(Session session, Stream stream, boolean video) {
        Log.d(TAG, "Stream video changed:" + video);
    }

    @Override
    public void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height) {
        Log.i(TAG, "Stream video dimensions changed");
    }

    @Override
    public void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType streamVideoType) {
        Log.d(TAG, "Stream video type changed");
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriber) {
        Log.d(TAG, "onVideoDataReceived First frame received");

    }

    /* Archive listener methods */
    @Override
    public void onArchiveStarted(Session session, String name, String id) {

    }

    /**
     * Both archive callbacks are empty. They exist because sessionConnect registers this activity
     * as the archive listener.
     */
    @Override
    public void onArchiveStopped(Session session, String name) {

    }

    /**
     * Set on the subscriber's video view and on the audioOnly1 view, so a tap reaches the
     * subscriber fragment in either look.
     */
    private View.OnClickListener onSubscriberClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSubscriberFragment.subscriberClick();

        }
    };


    @Override
    public void onDestroy() {
        // The session was already disconnected in onStop when the activity was finishing.
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }


    /**
     * Destroys the given subscribers on an AsyncTask background thread. Callers first detach the
     * view and switch off audio and video, and they pass one subscriber at a time.
     */
    public class DestroySubscriberAsync extends AsyncTask<Subscriber, Void, Void> {
        @Override
        public Void doInBackground(Subscriber... aSubscriber) {
            int length = aSubscriber.length;
            for (int index = 0; index < length; ++index) {
                aSubscriber[index].destroy();
            }

            return null;

        }
    }

}
