/*
 * Shows a user profile: a header with a photo, three text lines and one action button above a
 * tabbed ViewPager, whose ProfilePagerAdapter receives the profile and location in a Bundle. A
 * get_profile reply is parsed with Gson into a Profile, which fills the header and replaces the
 * pager adapter. On the user's own profile the button opens a camera or gallery chooser, and on
 * other profiles it sends add_friend_request or remove_friend. mType records which request was
 * sent last so that apiSuccess can read the shared callback correctly. A chosen photo is scaled
 * and uploaded as multipart, then shown when a local "profilePhoto" broadcast carries success 1.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaviria.app.adapter.ProfilePagerAdapter;
import com.quaviria.app.pojo.Profile;
import com.quaviria.app.util.AsyncTaskHttpMultipart;
import com.quaviria.app.util.FileCache;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.ItrViewPager;
import com.quaviria.app.util.ProfileScrollView;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragment;
import com.quaviria.app.view.ItrTextView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FtProfile extends ItrFragment {
    public final static String TAG = "FtMPrfl";
    /**
     * Request code that links the chooser started in selectPhoto to its branch in
     * onActivityResult.
     */
    private static final int PROFILE_PHOTO_PICKER_ID = 2;
    public final static String TrackerName = "Profile";
    public enum apiType {
        getProfile,
        addRemoveFriend
    }

    /**
     * Set just before each apiLoad; because there is one field, a reply is always interpreted as
     * the kind of request that was sent last.
     */
    private apiType mType = apiType.getProfile;
    private int mProfileID;
    /**
     * Remembers whether the last friend request was an add, because apiSuccess labels the button
     * from this value and not from the reply.
     */
    private boolean mAdd = false;
    private ImageView ivProfileImg;
    private ItrTextView tvName, tvRecovery, tvFellowship;
    private ItrButton btnProfile;
    private TabPageIndicator indicator;
    private ItrViewPager vpTabs;
    private ProfilePagerAdapter mProfilePagerAdapter;
    /**
     * Page selected after each view build; it is 0 when the arguments lack "ActiveTab".
     */
    private int mActiveTab = 0;
    private String aUserName = "";
    /**
     * Null until the first successful get_profile reply; while it is null, tapping the button on
     * someone else's profile does nothing.
     */
    private Profile profile = null;
    ImageLoader imgLoader;
    FileCache fileCache;
    /**
     * Keeps the last uploaded image so the broadcast receiver can put it in the header once the
     * server confirms.
     */
    private Bitmap bitmap;
    private View v;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    public static FtProfile newInstance(Bundle args) {
        FtProfile result = new FtProfile();
        result.setArguments(args);
        return result;
    }

    @Override
    public void update() {
        getProfile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "FtMPrfl onAttach, time: " + System.currentTimeMillis() + " fragment: " + this);
    }

    private Uri outputFileUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the adapter, profile and showedFirst across activity
        // recreation, and the reuse branch in initView depends on that.
        setRetainInstance(true);
        Log.d(TAG, "FtMPrfl onCreate, time: " + System.currentTimeMillis() + " fragment: " + this);
        if (getArguments() != null) {
            mProfileID = getArguments().getInt("ProfileID");
            aUserName = getArguments().getString("UserName");
            mActiveTab = getArguments().getInt("ActiveTab");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "FtMPrfl onCreateView, time: " + System.currentTimeMillis() + " fragment: " + this);
        // The root must be a ProfileScrollView because of the casts below, and it is kept in v for
        // onConfigurationChanged.
        v = inflater.inflate(R.layout.profile, container, false);
        imgLoader = new ImageLoader(getActivity());
        setMainTitle(getResources().getString(R.string.myProfileTitle));
        ivProfileImg = (ImageView) v.findViewById(R.id.ivProfileImg);
        tvName = (ItrTextView) v.findViewById(R.id.tvName);
        tvRecovery = (ItrTextView) v.findViewById(R.id.tvRecovery);
        tvFellowship = (ItrTextView) v.findViewById(R.id.tvFellowship);
        btnProfile = (ItrButton) v.findViewById(R.id.btnProfile);
        fileCache = new FileCache(getActivity());
        mQueue = Volley.newRequestQueue(getActivity());
        vpTabs = (ItrViewPager) v.findViewById(R.id.vpTabs);
        Animation fadeIn = new AlphaAnimation(0, 1);
        // The tab pager fades from transparent to opaque over 1000 ms.
        fadeIn.setDuration(1000);
        vpTabs.setAnimation(fadeIn);

        LinearLayout main = (LinearLayout) v.findViewById(R.id.llProfileLinearLayout);
        ViewGroup.LayoutParams params = main.getLayoutParams();
        final Button upButton = (Button) v.findViewById(R.id.upButton);
        ((ProfileScrollView) v).setButton(upButton);

        LinearLayout profileContent = (LinearLayout) v.findViewById(R.id.llProfileContent);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) profileContent.getLayoutParams();

        Configuration config = getResources().getConfiguration();
        // Tablets (smallest width of at least 600 dp) get a fixed content height with page
        // scrolling disabled, while phones scroll the full container height. For example, a 1200
        // px container where 135 dp converts to 270 px gives a tablet height of 930 px.
        if (config.smallestScreenWidthDp >= 600) {
            params1.height = container.getHeight() - Utils.dpi2pixel(135);
            ((ProfileScrollView) v).setScrollEnable(false);
        } else {
            params1.height = container.getHeight();
            ((ProfileScrollView) v).setScrollEnable(true);
        }
        profileContent.setLayoutParams(params1);


        // On the first build the adapter is null, so the else branch creates it, fetches the
        // profile and clears showedFirst. A later rebuild of the retained fragment reuses the
        // adapter without fetching again, until setParameters sets showedFirst back to true.
        if (mProfilePagerAdapter != null && !showedFirst) {
            setProfileHeader();
            vpTabs.setAdapter(mProfilePagerAdapter);
            Log.d(TAG, "129 showedFirst: " + showedFirst);
        } else {
            showedFirst = false;
            Bundle b = new Bundle();
            b.putString("Location", "profile");
            b.putInt("LocationID", mProfileID);
            b.putString("UserName", aUserName);
            b.putSerializable("Profile", profile);
            mProfilePagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), getActivity(), b);
            vpTabs.setAdapter(mProfilePagerAdapter);
            getProfile();
        }
        indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        indicator.setViewPager(vpTabs);
        vpTabs.setCurrentItem(mActiveTab);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer's own ID is read from shared preferences, where a missing "USERID"
                // counts as 0; a match means the button changes the photo.
                if (mProfileID == MyApplication.sp.getInt("USERID", 0)) {
                    selectPhoto();
                } // change photo
                else if (profile != null) {
                    if (profile.getFriend_status().equals("FRIENDS")) {
                        addOrRemoveFriend(profile.getUser_id(), false);
                    } else {
                        addOrRemoveFriend(profile.getUser_id(), true);
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This needs v from initView. The height is the screen height minus 50 dp, and minus
        // another 135 dp on tablets; for screenHeightDp 800 it is the pixels of 800 dp less those
        // of 50 dp and 135 dp.
        LinearLayout profileContent = (LinearLayout) v.findViewById(R.id.llProfileContent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) profileContent.getLayoutParams();
        if (newConfig.smallestScreenWidthDp >= 600) {
            params.height = Utils.dpi2pixel(newConfig.screenHeightDp) - Utils.dpi2pixel(50) - Utils.dpi2pixel(135);
            ((ProfileScrollView) v).setScrollEnable(false);
        } else {
            params.height = Utils.dpi2pixel(newConfig.screenHeightDp) - Utils.dpi2pixel(50);
            ((ProfileScrollView) v).setScrollEnable(true);
        }
        profileContent.setLayoutParams(params);
        Bundle b = new Bundle();
        b.putString("Location", "profile");
        b.putInt("LocationID", mProfileID);
        b.putString("UserName", aUserName);
        b.putSerializable("Profile", profile);
        // The new adapter is built from the previous one plus a fresh Bundle and is then set on
        // the pager again.
        mProfilePagerAdapter =new ProfilePagerAdapter(mProfilePagerAdapter, getChildFragmentManager(), getActivity(), b);
        vpTabs.setAdapter(mProfilePagerAdapter);
    }

    /**
     * Orientation value read from the camera file's EXIF data by onActivityResult and passed to
     * the scaling call.
     */
    private int orientation = 0;
    /**
     * Receives local broadcasts on the "profilePhoto" action, the same string that is handed to
     * the upload task. It reads a JSON string from the "find" extra and shows the stored bitmap
     * only when response.success is 1.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract data included in the Intent
            String rawJSON = intent.getStringExtra("find");
            try {
                JSONObject aRoot = new JSONObject(rawJSON);
                // A null extra or a missing "response" object throws, the empty catch takes it,
                // and the header image stays unchanged.
                if (aRoot.optJSONObject("response").optInt("success") == 1) {
                    ivProfileImg.setImageBitmap(bitmap);
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means broadcasts are only heard
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("profilePhoto"));
        // The host activity must be Home, or the cast throws; swiping is disabled on both start
        // and resume.
        if (getActivity() != null) {
            ((Home) getActivity()).setSwipeEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered again on the next resume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            ((Home) getActivity()).setSwipeEnabled(false);
        }
    }

    @Override
    public String getTitle() {
        return aUserName;
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        JSONObject response = aRoot.optJSONObject("response");
        // mType tells a profile fetch apart from a friend add or remove, because both arrive in
        // this one callback.
        if (mType == apiType.getProfile) {
            if (response != null && response.optInt("success") == 1) {
                // IntegerTypeAdapter is registered for both int and boolean fields of Profile.
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
                builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
                Gson gson = builder.create();
                profile = null;
                // The "response" object is turned back into a JSON string and parsed as a whole
                // into Profile.
                profile = gson.fromJson(aRoot.optString("response"), Profile.class);
                setProfileHeader();
                Bundle b = new Bundle();
                b.putString("Location", "profile");
                b.putInt("LocationID", mProfileID);
                b.putString("UserName", aUserName);
                b.putSerializable("Profile", profile);
                // Each successful fetch builds a fresh adapter carrying the new profile, so the
                // tab pages receive the updated data.
                mProfilePagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), getActivity(), b);
                vpTabs.setAdapter(mProfilePagerAdapter);
                setMainTitle(profile.getName());
            } else {
                showToast("Something went wrong");
            }
        } else {
            // The button label follows mAdd, the action that was requested, not data in the reply.
            // The profile takes the same state, so the next tap asks for the other action.
            if (response != null && response.optInt("success") == 1) {
                profile.setFriend_status(mAdd ? "FRIENDS" : "NONE");
                if (mAdd) {
                    btnProfile.setText(R.string.remove_friend);
                } else {
                    btnProfile.setText(R.string.add_as_friend);
                }
            } else {
                showToast("Something went wrong");
            }
        }
    }

    @Override
    public void apiFailed() {
        showToast("Something went wrong");
    }

    /**
     * Called on first build, on update() and from setParameters; mType is set before apiLoad so
     * the reply is read as a profile.
     */
    public void getProfile() {
        Map<String, String> params = UserParams();
        params.put("mid", String.valueOf(mProfileID));
        mType = apiType.getProfile;
        apiLoad(Utils.API_URL + "get_profile", params, true, TAG);
    }

    /**
     * Starts true so the first initView takes the fetching branch; setParameters sets it again to
     * force a fetch on the next build.
     */
    private boolean showedFirst = true;

    @Override
    public void setParameters(Bundle bundle) {
        // A null bundle changes nothing. Otherwise the ID, name and tab are replaced and a fetch
        // starts at once; missing int keys read as 0.
        if (bundle != null) {
            showedFirst = true;
            mProfileID = bundle.getInt("ProfileID");
            aUserName = bundle.getString("UserName");
            mActiveTab = bundle.getInt("ActiveTab");
            Log.d(TAG, "setParameters");
            getProfile();
        }
    }

    /**
     * Does nothing until a profile has loaded. friend_status "SELF" turns the button into a photo
     * replacement, "FRIENDS" into a removal, and any other value into a friend request.
     */
    private void setProfileHeader() {
        if (profile != null) {
            tvName.setText(profile.getDisplay_name());
            tvRecovery.setText(profile.getClean_string());
            tvFellowship.setText(profile.getPrimary_fellowship());
            // An empty image path skips the load, so the current image stays; ic_launcher is the
            // placeholder passed to the loader.
            if (!profile.getProfile_image().equals("")) {
                imgLoader.DisplayImage(profile.getProfile_image(), R.drawable.ic_launcher, ivProfileImg);
            }
            if (profile.getFriend_status().equals("SELF")) {
                btnProfile.setText(R.string.replace_photo);
            } else if (profile.getFriend_status().equals("FRIENDS")) {
                btnProfile.setText(R.string.remove_friend);
            } else {
                btnProfile.setText(R.string.add_as_friend);
            }
        }
    }

    /**
     * add picks add_friend_request and false picks remove_friend; the request sends mid as
     * mProfileID, and mAdd records the choice for apiSuccess.
     */
    private void addOrRemoveFriend(int userID, boolean add) {
        String url = Utils.API_URL + (add ? "add_friend_request" : "remove_friend");
        Map<String, String> params = UserParams();
        params.put("mid", String.valueOf(mProfileID));
        mType = apiType.addRemoveFriend;
        mAdd = add;
        apiLoad(url, params, true, TAG);
    }

    private void selectPhoto() {
        // Camera apps are told to write to the fixed cache file fromcamera.jpg, which
        // onActivityResult reads back.
        outputFileUri = Uri.fromFile(fileCache.getFile("fromcamera.jpg"));
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One capture intent is built per camera activity found, each pinned to that activity and
        // given EXTRA_OUTPUT, so each camera app appears as its own choice in the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.selectPhoto));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        // The result returns with request code 2 to onActivityResult.
        startActivityForResult(chooserIntent, PROFILE_PHOTO_PICKER_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, or one whose action is ACTION_IMAGE_CAPTURE, counts as a camera
        // shot. For example, a gallery result with action null and a content Uri sets isCamera
        // false and uses that Uri.
        boolean isCamera = true;
        Uri selectedImageUri = null;
        switch (requestCode) {
            case PROFILE_PHOTO_PICKER_ID:
                if (resultCode == Activity.RESULT_OK) {
                    // Camera apps that honor EXTRA_OUTPUT may return no data, which counts as a
                    // camera shot. A gallery result (its action is null) selects its Uri.
                    if (data == null) {
                        //Camera image
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }
                    if (isCamera) {
                        selectedImageUri = outputFileUri;
                        // The orientation is read from the saved camera file so the scaling call
                        // can rotate the image.
                        orientation = Utils.getExifOrientation(fileCache.getFile("fromcamera.jpg").getAbsolutePath());
                    } else if (data == null) {
                        selectedImageUri = null;
                    } else {
                        selectedImageUri = data.getData();
                    }
                    if (selectedImageUri != null) {
                        try {
                            // Both scaling calls receive 600 as the size argument, and only camera
                            // shots also pass the EXIF orientation.
                            if (isCamera)
                                bitmap = Utils.getCorrectlyOrientedImageDimOrient(getActivity(), selectedImageUri, 600, orientation);
                            else
                                bitmap = Utils.getCorrectlyOrientedImageDim(getActivity(), selectedImageUri, 600);
                            // The stored username and token (empty strings if absent) go with the
                            // bitmap in the "profile_photo" part of a multipart POST to
                            // update_profile_photo.
                            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                            postParams.add(new BasicNameValuePair("username", MyApplication.sp.getString("USERNAME", "")));
                            postParams.add(new BasicNameValuePair("user_token", MyApplication.sp.getString("USERTOKEN", "")));
                            AsyncTaskHttpMultipart postRequest = new AsyncTaskHttpMultipart(getActivity(), postParams, bitmap, "profile_photo", true, "profilePhoto");
                            postRequest.execute(Utils.API_URL + "update_profile_photo");
                        } catch (Exception e) {
                            Log.e(e.getClass().getName(), e.getMessage(), e);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
