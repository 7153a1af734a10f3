/*
 * Runs the app's main screen: a sliding menu layout that holds a top bar, a fragment container and
 * a banner ad. onCreate builds the views, adds the status feed when the back stack is empty, fills
 * the 13-item menu whose clicks swap fragments through Utils.replaceFragment, and starts a
 * fellowship request that rebuilds Utils.PRIMARY_FELLOWSHIP. Comment and like fragments report
 * changes through the implemented callback interfaces, and Home passes each one to the status feed
 * fragment it finds by tag. The back button and the hardware back key share one
 * double-press-to-exit rule. Touches go through a gesture filter so swipes can open or close the
 * menu.
 */
package com.quaviria.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaviria.app.adapter.CommentAdapter;
import com.quaviria.app.adapter.MenuAdapter;
import com.quaviria.app.pojo.Group;
import com.quaviria.app.pojo.Groups;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.pojo.Like;
import com.quaviria.app.pojo.MenuItem;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrFragment;
import com.quaviria.app.view.ItrTextView;
import com.quaviria.app.view.MenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces let fragments and the comment adapter call back into this activity.
 * The gesture listener is fed every touch from dispatchTouchEvent.
 */
public class Home extends FragmentActivity implements FtComments.ICommentLikeDataPass, FtLeaveComment.ICommentLeaveDataPass, CommentAdapter.ICommentDeleteDataPass, AppEventListener, SimpleGestureFilter.SimpleGestureListener {

    public static final String TAG = "Home";

    MenuLayout mLayout;
    private LinearLayout screen_container;
    private ListView lvMenu;
    private RequestQueue queue;
    /**
     * Static so that setNotification can reach the adapter without a Home reference. It stays null
     * until onCreate has run.
     */
    public static MenuAdapter aMenuAdapter;
    private ArrayList<MenuItem> menus;
    /**
     * Set to true by a first back press at the bottom of the back stack and reset by a handler
     * after 2000 ms. A second press while it is true opens the launcher home screen.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Rewritten from the fragment manager on every back press and read right after, so it never
     * carries a stale count between presses.
     */
    private int fragmentsCount = 0;
    private PublisherAdView adView;
    private LinearLayout llAdView, llTopBar;
    private ItrTextView tvTitle;
    private Button btnMenu, btnBack;
    private FrameLayout frame;
    /**
     * Read from the launching intent's "PushAction" extra. It stays 0 when the extra is missing.
     */
    private int aPushAction = 0;
    private Boolean mSwipeEnabled;
    private SimpleGestureFilter detector;

    /**
     * ***************** Lock Orientation to Portrait ***************
     */
    public void rotationEnable() {

        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK gives the size bucket. Only normal and
        // small screens are locked to portrait; large and xlarge screens keep free rotation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated as MenuLayout and kept, so toggleMenu, isMenuShown and
        // updateLayout can be called on it later.
        mLayout = (MenuLayout) getLayoutInflater().inflate(R.layout.home, null);
        setContentView(mLayout);
        // This queue is owned by the activity and is used by getFellowships.
        queue = Volley.newRequestQueue(this);
        rotationEnable();

        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (ItrTextView) findViewById(R.id.tvTitle);
        llAdView = (LinearLayout) findViewById(R.id.llAdView);
        llTopBar = (LinearLayout) findViewById(R.id.llTopBar);
        frame = (FrameLayout) findViewById(R.id.fragment_container);
        screen_container = (LinearLayout) findViewById(R.id.screen_container);

        // getIntExtra falls back to 0 when the key is absent. The guard only checks that some
        // extras bundle exists.
        if (getIntent().getExtras() != null)
            aPushAction = getIntent().getIntExtra("PushAction", 0);

        //Create Admob Ad
        adView = new PublisherAdView(this);
        adView.setAdUnitId("/1033324/iPhoneAppPage");
        adView.setAdSizes(AdSize.BANNER);
        adView.setAppEventListener(this);
        llAdView.addView(adView);
        PublisherAdRequest adRequestAd = new PublisherAdRequest.Builder().build();
        // The banner loads asynchronously. adView is created here because onResume, onPause and
        // onDestroy call it unconditionally.
        adView.loadAd(adRequestAd);

        //Add Status Feed Fragment
        FragmentManager manager = getSupportFragmentManager();
        int backStackCount = manager.getBackStackEntryCount();
        // The feed is added only when the back stack is empty, as on a first launch. The back
        // handlers treat a count of 1 as the bottom of the stack.
        if (backStackCount == 0) {
            Bundle b = new Bundle();
            Utils.addFragment("FtStatusFeed", this, b);
        }

        if (mLayout.getMenuState() == MenuLayout.MenuState.SHOWING)
            Log.d(TAG, "Menustate: " + mLayout.getMenuState() + " shown: " + mLayout.isMenuShown());


        // The filter gets this activity as both context and listener. It calls onSwipe and
        // onDoubleTap when it recognises a gesture in the events passed on by dispatchTouchEvent.
        detector = new SimpleGestureFilter(this, this);

        lvMenu = (ListView) findViewById(R.id.lvMenu);
        // The click handler maps list position p to case p - 1, so these 13 additions must stay in
        // the same order as cases 0 to 12. For example, tapping position 2 runs case 1 and opens
        // the user's profile; position 0 matches no case.
        menus = new ArrayList<>();
        menus.add(new MenuItem(getString(R.string.menu_status_feed), R.drawable.icon_status_feed, 0));
        menus.add(new MenuItem(getString(R.string.menu_my_profile), R.drawable.icon_my_profile, 0));
        menus.add(new MenuItem(getString(R.string.menu_my_friends), R.drawable.icon_my_friends, 0));
        menus.add(new MenuItem(getString(R.string.menu_inbox), R.drawable.icon_inbox, 0));
        menus.add(new MenuItem(getString(R.string.menu_notifications), R.drawable.icon_notifications, 0));
        menus.add(new MenuItem(getString(R.string.menu_fellowships), R.drawable.icon_fellowships, 0));
        menus.add(new MenuItem(getString(R.string.menu_groups), R.drawable.icon_groups, 0));
        menus.add(new MenuItem(getString(R.string.menu_discussions), R.drawable.icon_leave_comment, 0));
        menus.add(new MenuItem(getString(R.string.menu_meetings), R.drawable.icon_meetings, 0));
        menus.add(new MenuItem(getString(R.string.menu_video_meetings), R.drawable.icon_video_meetings, 0));
        menus.add(new MenuItem(getString(R.string.menu_photos), R.drawable.icon_photos, 0));
        menus.add(new MenuItem(getString(R.string.menu_need_help), R.drawable.icon_need_help, 0));
        menus.add(new MenuItem(getString(R.string.menu_log_out), R.drawable.icon_log_out, 0));

        aMenuAdapter = new MenuAdapter(Home.this, menus);
        lvMenu.setAdapter(aMenuAdapter);
        // Paired with MessageReceivingService.unRegister in the log-out case below.
        MessageReceivingService.registerFromActivity(getBaseContext());

        //set menu list events
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Bundle b = new Bundle();
                    // Every case except log-out ends with toggleMenu, which closes the menu after
                    // the fragment swap.
                    switch (position - 1) {
                        case 0:
                            Utils.replaceFragment("FtStatusFeed", Home.this, new Bundle());
                            toggleMenu(v);
                            break;
                        case 1:
                            b = new Bundle();
                            // The profile shown is the signed-in user's own. USERID and USERNAME
                            // come from shared preferences and default to 0 and "".
                            b.putInt("ProfileID", MyApplication.sp.getInt("USERID", 0));
                            b.putString("UserName", MyApplication.sp.getString("USERNAME", ""));
                            Utils.replaceFragment("FtProfile", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 2:
                            // Cases 2 to 11 pass the empty bundle created at the top of the
                            // handler.
                            Utils.replaceFragment("FtMyMembers", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 3:
                            Utils.replaceFragment("FtMessages", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 4:
                            Utils.replaceFragment("FtNotifications", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 5:
                            Utils.replaceFragment("FtMyFellowships", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 6:
                            Utils.replaceFragment("FtMyGroups", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 7:
                            Utils.replaceFragment("FtDiscussions", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 8:
                            Utils.replaceFragment("FtFindMeetings", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 9:
                            Utils.replaceFragment("FtVideoMeetings", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 10:
                            Utils.replaceFragment("FtAlbums", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 11:
                            Utils.replaceFragment("FtNeedHelp", Home.this, b);
                            toggleMenu(v);
                            break;
                        case 12:
                            // Log-out clears every shared preference, including the USERNAME and
                            // USERTOKEN that getFellowships sends. It then unregisters messaging
                            // and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes
                            // activities above it when it is already in the task.
                            SharedPreferences.Editor et = MyApplication.sp.edit();
                            et.clear();
                            et.commit();
                            MessageReceivingService.unRegister();
                            Intent i = new Intent();
                            i.setClass(Home.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            // overridePendingTransition must come right after startActivity to
                            // apply to that launch.
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            break;
                    }

                } catch (Exception e) {
                    // Any exception from a fragment swap or from log-out is logged and swallowed.
                    // The menu then stays open and the current fragment stays in place.
                    Log.e(TAG, "Menu action failed", e);
                }
            }

        });

        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleMenu(v);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This mirrors onBackPressed but pops the stack directly. Unlike onBackPressed, it
                // does not reset the title from the fragment that is now on top.
                fragmentsCount = getSupportFragmentManager().getBackStackEntryCount();
                if (fragmentsCount > 1) {
                    getSupportFragmentManager().popBackStack();

                } else {

                    // Example: a first tap at the bottom of the stack sets the flag and shows the
                    // toast. A second tap within 2000 ms sends the home intent; the activity goes
                    // to the background and is not finished, then the flag and toast are set
                    // again.
                    if (doubleBackToExitPressedOnce) {
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_MAIN);
                        i.addCategory(android.content.Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(Home.this, getResources().getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT).show();

                    // The Handler is created on the main thread, so run() executes there and
                    // resets the flag 2000 ms after the latest press.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        });

        //Get Fellowships
        getFellowships();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // New width and height in dp are converted to pixels with Utils.dpi2pixel. They are
        // written into the window attributes and MenuLayout's layout params before updateLayout
        // receives the configuration. Android calls this method only for changes the activity
        // declares that it handles itself.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = Utils.dpi2pixel(newConfig.screenWidthDp);
        params.height = Utils.dpi2pixel(newConfig.screenHeightDp);

        ViewGroup.LayoutParams mLayoutParams = mLayout.getLayoutParams();
        mLayoutParams.width = Utils.dpi2pixel(newConfig.screenWidthDp);
        mLayoutParams.height = Utils.dpi2pixel(newConfig.screenHeightDp);
        mLayout.updateLayout(newConfig);

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {

        // The detector's result is ignored and the event always goes on to super. A swipe
        // therefore both triggers onSwipe and still reaches the child views.
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    public void setSwipeEnabled(boolean aSwipeEnabled) {
        // true lets onSwipe open or close the menu; false makes it ignore every swipe.
        mSwipeEnabled = aSwipeEnabled;
    }

    @Override
    public void onSwipe(int direction) {
        String str = "";
        // mSwipeEnabled starts as null, and unboxing it here requires setSwipeEnabled to have been
        // called before the first swipe arrives.
        if (mSwipeEnabled) {
            switch (direction) {
                // A right swipe only closes a menu that is shown. A left swipe only opens a hidden
                // one, so repeating a swipe never toggles the menu back.
                case SimpleGestureFilter.SWIPE_RIGHT:
                    str = "Swipe Right";
                    if (mLayout.isMenuShown()) {
                        mLayout.toggleMenu();
                        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SimpleGestureFilter.SWIPE_LEFT:
                    str = "Swipe Left";
                    if (!mLayout.isMenuShown()) {
                        mLayout.toggleMenu();
                        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    @Override
    public void onDoubleTap() {
    }

    /**
     * The View parameter lets this serve as a click callback. The view itself is ignored.
     */
    public void toggleMenu(View v) {
        mLayout.toggleMenu();
    }

    @Override
    public void onBackPressed() {

        fragmentsCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentsCount > 1) {
            // FragmentActivity.onBackPressed pops the back stack immediately, so the lookup below
            // already sees the fragment that is now on top. That fragment must be an ItrFragment
            // for the cast to succeed.
            super.onBackPressed();
            ItrFragment FtTitle = (ItrFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            setTitle(FtTitle.getTitle());
        } else {

            if (doubleBackToExitPressedOnce) {
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_MAIN);
                i.addCategory(android.content.Intent.CATEGORY_HOME);
                startActivity(i);
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(Home.this, getResources().getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // resume and pause keep the banner in step with the activity lifecycle.
        adView.resume();
        // On every resume, the global tracker records a screen view named after TAG.
        Tracker t = ((MyApplication) getApplication()).getTracker(
                MyApplication.TrackerName.GLOBAL_TRACKER);
        // Set screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // Paired with activityPaused in onPause, so MyApplication is told each time this screen
        // becomes active or inactive.
        MyApplication.activityResumed();

    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
        MyApplication.activityPaused();
    }

    /**
     * This overloads Activity.setTitle(CharSequence) with a String version that writes to the
     * custom top-bar text view, not the window title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void hideShowTopBar(boolean hide) {

        // GONE removes the bar's space from the layout, while VISIBLE restores it.
        if (hide)
            llTopBar.setVisibility(View.GONE);
        else
            llTopBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onLikeChange(int feedID, Like like) {
        // The status feed is looked up by the tag it was added with. If it is not in the manager
        // the lookup returns null and the update is dropped. This callback passes -1 for the
        // comment count, whereas the two comment callbacks pass real counts.
        ItrFragment currentFragment = (ItrFragment) getSupportFragmentManager().findFragmentByTag("com.quaviria.app.FtStatusFeed");
        if (currentFragment != null) {
            ((FtStatusFeed) currentFragment).refreshStatusFeed(feedID, like, -1);
        }
    }

    @Override
    public void onCommentPost(int feedID, Like like, int commentCount) {
        ItrFragment currentFragment = (ItrFragment) getSupportFragmentManager().findFragmentByTag("com.quaviria.app.FtStatusFeed");
        if (currentFragment != null) {
            ((FtStatusFeed) currentFragment).refreshStatusFeed(feedID, like, commentCount);
        }
    }

    @Override
    public void onDeleteComment(int feedID, int commentCount) {
        ItrFragment currentFragment = (ItrFragment) getSupportFragmentManager().findFragmentByTag("com.quaviria.app.FtStatusFeed");
        Log.d(TAG, "onDeleteComment Count:" + commentCount + " feed id: " + feedID);
        // A deletion passes no Like object, only the new comment count.
        if (currentFragment != null) {
            ((FtStatusFeed) currentFragment).refreshStatusFeed(feedID, null, commentCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void setNotification(int messages, int notification) {

        // Does nothing until onCreate has set aMenuAdapter. notifyDataSetChanged makes the menu
        // list redraw with the new badge values.
        if (aMenuAdapter != null) {
            aMenuAdapter.setMessageBadge(messages);
            aMenuAdapter.setNotificationCountBadge(notification);
            aMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAppEvent(String name, String info) {
    }

    public void getFellowships() {

        // A form POST to the fellowship_search endpoint. Its body comes from getParams below.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "fellowship_search",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response:" + response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject sucObj = root.optJSONObject("response");
                            // optJSONObject returns null when "response" is missing or is not an
                            // object. In that case, or when success is not 1, PRIMARY_FELLOWSHIP
                            // is left unchanged.
                            if (sucObj != null && sucObj.optInt("success") == 1) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // One IntegerTypeAdapter class is registered for both int and
                                // boolean fields while Groups is parsed.
                                gsonBuilder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                                gsonBuilder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                                Gson gson = gsonBuilder.create();
                                // The "response" object is turned back into a string with
                                // optString and parsed by Gson into Groups.
                                Groups groups = gson.fromJson(root.optString("response"), Groups.class);
                                // subList(1, size).clear() removes entries in place; a list of 5
                                // drops indexes 1 to 4. The list must hold at least one entry,
                                // because subList(1, 0) would throw.
                                Utils.PRIMARY_FELLOWSHIP.subList(1, Utils.PRIMARY_FELLOWSHIP.size()).clear();
                                for (Group aGroup : groups.getGroup_list()) {
                                    // Comparing from the constant side means a null privacy value
                                    // counts as not closed, so that group is kept.
                                    if (!"CLOSED".equals(aGroup.getGroup_privacy())) {
                                        // The list keeps only its first entry ("Any fellowship")
                                        // before these are appended. The group name fills both
                                        // fields of Info.
                                        Utils.PRIMARY_FELLOWSHIP.add(new Info(aGroup.getGroup_name(), aGroup.getGroup_name()));
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed JSON body is shown to the user as a long toast that
                            // includes the exception message.
                            Toast.makeText(Home.this, getString(R.string.error_response_code) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are ignored, so the fellowship list keeps whatever
                    // it held before.
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The credentials are read at send time and are "" after log-out. limit is sent as
                // the string "50".
                params.put("username", MyApplication.sp.getString("USERNAME", ""));
                params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
                params.put("limit", "50");
                // Log only the parameter names so the user token stays out of the log
                Log.d(TAG, "Postparams: " + params.keySet());
                return params;
            }
        };

        // Adding the request starts it asynchronously. Volley delivers onResponse and
        // onErrorResponse on the main thread, which lets the toast and the list updates run there.
        queue.add(postRequest);
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity's own teardown, matching its creation in
        // onCreate.
        adView.destroy();
        super.onDestroy();
    }


}
