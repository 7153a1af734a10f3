/*
 * Shows one group's profile: a header with the group's name, details and image, and above it a
 * tabbed pager of the group's content pages. onCreate takes the group ID, a Group and the starting
 * tab from the arguments. initView sizes the content area for the screen. It then either builds a
 * new pager adapter and requests the group from the get_group endpoint, or reuses the existing
 * adapter and fills the header from the group it already holds. apiSuccess replaces the group with
 * the parsed reply, redraws the header and rebuilds the adapter with membership information.
 * setParameters loads a different group into the same fragment and forces the next initView onto
 * the request path.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.quaviria.app.adapter.GroupPagerAdapter;
import com.quaviria.app.pojo.Group;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.ItrViewPager;
import com.quaviria.app.util.ProfileScrollView;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragment;
import com.quaviria.app.view.ItrTextView;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment showing a group profile.
 *
 */
public class FtGroupProfile extends ItrFragment {
    public static final String TAG = "FtGroupProfile";
    public static final String TrackerName = "Find Meetings";
    /**
     * Root view of the profile
     */
    private View v;
    /**
     * {@link ItrTextView} representing group's name
     */
    private ItrTextView tvName;
    /**
     * {@link ItrTextView} representing group's details
     */
    private ItrTextView tvRecovery;
    /**
     * {@link ItrTextView} representing fellowship details (hidden for groups)
     */
    private ItrTextView tvFellowship;
    /**
     * {@link ImageView} representing group's profile image
     */
    private ImageView ivProfileImg;
    /**
     * {@link ItrButton} representing profile header button
     */
    private ItrButton btnProfile;
    /**
     * Group ID used to load the {@link Group} from the API
     */
    private int mGroupID;
    /**
     * Currently active tab in ViewPager
     */
    private int mActiveTab = 0;
    /**
     * {@link GroupPagerAdapter} which handles Profile fragments paging
     */
    private GroupPagerAdapter mGroupPagerAdapter;
    /**
     * {@link Group} of this profile
     */
    private Group group = null;
    /**
     * View for pages in Profile representing Pager
     */
    private ItrViewPager vpTabs;
    /**
     * Image loader
     */
    ImageLoader imgLoader;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() { return TrackerName; }

    /**
     * Static method to create a new instance of this object.
     *
     * @param args args to be set to the fragment
     * @return created fragment
     */
    public static FtGroupProfile newInstance(Bundle args) {
        FtGroupProfile result = new FtGroupProfile();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "FtGroupProfile onAttach, time: " + System.currentTimeMillis() + " fragment: " + this);
    }
	
	@Override
	public void onResume() {
		// The cast requires the host activity to be a Home; any other activity makes it throw
		// ClassCastException.
		super.onResume();
	    if (getActivity() != null) {
            ((Home) getActivity()).setSwipeEnabled(false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    // Repeats the onResume step, so paging swipes are off both on the first start and on every
	    // later resume.
	    if (getActivity() != null) {
            ((Home) getActivity()).setSwipeEnabled(false);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "FtGroupProfile onCreate, time: " + System.currentTimeMillis() + " fragment: " + this);
        if (getArguments() != null) {
            // Missing keys fall back to Bundle defaults: 0 for GroupID and ActiveTab, so the first
            // tab, and null for Group.
            mGroupID = getArguments().getInt("GroupID");
            group = (Group)getArguments().getSerializable("Group");
            mActiveTab = getArguments().getInt("ActiveTab");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "FtGroupProfile onCreateView, time: " + System.currentTimeMillis() + " fragment: " + this);
        // The inflated root is later cast to ProfileScrollView, so the profile layout's root must
        // be that class.
        v = inflater.inflate(R.layout.profile, container, false);
        imgLoader = new ImageLoader(getActivity());
        setMainTitle(getResources().getString(R.string.myProfileTitle));
        ivProfileImg = (ImageView) v.findViewById(R.id.ivProfileImg);
        tvName = (ItrTextView) v.findViewById(R.id.tvName);
        tvRecovery = (ItrTextView) v.findViewById(R.id.tvRecovery);
        tvFellowship = (ItrTextView) v.findViewById(R.id.tvFellowship);
        btnProfile = (ItrButton)v.findViewById(R.id.btnProfile);

        mQueue = Volley.newRequestQueue(getActivity());

        // Replaces the title set a few lines up, so group must already hold a Group from the
        // arguments or from setParameters.
        setMainTitle(group.getGroup_name());

        vpTabs = (ItrViewPager) v.findViewById(R.id.vpTabs);
        // Fades the pager in from fully transparent to opaque over 1000 ms.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        vpTabs.setAnimation(fadeIn);

        LinearLayout main = (LinearLayout) v.findViewById(R.id.llProfileLinearLayout);
        main.getLayoutParams();

        LinearLayout profileContent = (LinearLayout) v.findViewById(R.id.llProfileContent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) profileContent.getLayoutParams();

        Configuration config = getResources().getConfiguration();
        // Screens whose smallest width is 600dp or more get the container height minus
        // Utils.dpi2pixel(135), with scrolling of the root switched off. Narrower screens get the
        // full container height with scrolling on.
        if (config.smallestScreenWidthDp >= 600)  {
            params.height = container.getHeight() - Utils.dpi2pixel(135);
            ((ProfileScrollView) v).setScrollEnable(false);
        }else{
            params.height = container.getHeight();
            ((ProfileScrollView) v).setScrollEnable(true);
        }

        profileContent.setLayoutParams(params);
        Button button = (Button) v.findViewById(R.id.upButton);
        ((ProfileScrollView) v).setButton(button);

        // A new adapter is built when none exists yet or when setParameters has set showedFirst.
        // The flag is cleared so a later view recreation reuses the adapter. At this point the
        // bundle carries only the location name and the group id, and isMyGroup is added once the
        // API reply arrives.
        if (mGroupPagerAdapter == null || showedFirst) {
            showedFirst = false;
            Bundle b = new Bundle();
            b.putString("Location", "group");
            b.putInt("LocationID", group.getGroup_id());
            mGroupPagerAdapter = new GroupPagerAdapter(getChildFragmentManager(), getActivity(), b);
            vpTabs.setAdapter(mGroupPagerAdapter);
            getGroup();
            Log.d(TAG, "121 showedFirst: " + showedFirst);
        } else {
            // Reuse path: no request is made and the header is filled from the group already held.
            vpTabs.setAdapter(mGroupPagerAdapter);
            setGroupHeader();
            Log.d(TAG, "129 showedFirst: " + showedFirst);
        }

        TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set, and only then is the saved tab
        // selected.
        indicator.setViewPager(vpTabs);
        vpTabs.setCurrentItem(mActiveTab);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Here the height comes from the new configuration's screenHeightDp rather than from a
        // container. Utils.dpi2pixel(50) is always subtracted, and a further Utils.dpi2pixel(135)
        // on screens 600dp or wider.
        LinearLayout profileContent = (LinearLayout) v.findViewById(R.id.llProfileContent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) profileContent.getLayoutParams();
        if (newConfig.smallestScreenWidthDp >= 600)  {
            params.height = Utils.dpi2pixel(newConfig.screenHeightDp) - Utils.dpi2pixel(50) - Utils.dpi2pixel(135);
            ((ProfileScrollView) v).setScrollEnable(false);
        }else{
            params.height = Utils.dpi2pixel(newConfig.screenHeightDp) - Utils.dpi2pixel(50);
            ((ProfileScrollView) v).setScrollEnable(true);
        }

        profileContent.setLayoutParams(params);

        Bundle b = new Bundle();
        b.putString("Location", "group");
        b.putInt("LocationID", group.getGroup_id());
        b.putBoolean("isMyGroup", group.isMember());
        // A new adapter is built from the previous one, now including isMyGroup, and put on the
        // pager.
        mGroupPagerAdapter = new GroupPagerAdapter(mGroupPagerAdapter, getChildFragmentManager(), getActivity(), b);
        vpTabs.setAdapter(mGroupPagerAdapter);
    }

    @Override
    public String getTitle() {
        // Needs a non-null group, like initView does.
        return group.getGroup_name();
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        // Only a "response" object with success == 1 is acted on. Any other reply leaves the
        // screen as it is.
        JSONObject response = aRoot.optJSONObject("response");
        if (response != null && response.optInt("success") == 1) {
            // The same IntegerTypeAdapter is registered for both int and boolean, so JSON values
            // for Group's int and boolean fields are read through it.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
            gsonBuilder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
            Gson gson = gsonBuilder.create();

            group = null;

            // The whole response object is serialised back to text and parsed into a new Group,
            // replacing the one passed in the arguments.
            group = gson.fromJson(aRoot.optString("response"), Group.class);
            setGroupHeader();

            Bundle b = new Bundle();
            b.putString("Location", "group");
            b.putInt("LocationID", group.getGroup_id());
            b.putBoolean("isMyGroup", group.isMember());
            // The adapter is rebuilt so its pages receive isMyGroup, and the tab from the
            // arguments is selected again.
            mGroupPagerAdapter = new GroupPagerAdapter(getChildFragmentManager(), getActivity(), b);
            vpTabs.setAdapter(mGroupPagerAdapter);
            vpTabs.setCurrentItem(mActiveTab);

            setMainTitle(group.getGroup_name());

        }
    }

    /**
     * Set {@link Group} object header content
     */
    private void setGroupHeader(){
        // With no group, every header view keeps its current content.
        if(group != null){
            tvName.setText(group.getGroup_name());
            String category = "";

            // created_date is expected in yyyy-MM-dd form and is shown in MMM dd, yyyy form with
            // US month names.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat sdf_out = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

            String outDate = "";

            try {
                Date mDate = sdf.parse(group.getCreated_date());
                outDate = sdf_out.format(mDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Builds five labelled lines, each ending in a newline, into the single details view.
            category += "Category: " + group.getCategory_name() + "\n";
            category += "Type: " + group.getGroup_status() + "\n";
            category += "Created: " + outDate  + "\n";
            category += "Members: " + group.getMember_count() + "\n";
            category += "Creator: " + group.getCreator_name() + "\n";

            tvRecovery.setText(category);
            // No fellowship
            tvFellowship.setVisibility(View.GONE);
            // The image is requested only when profile_image is a non-empty string, with
            // R.drawable.ic_launcher passed as the default image. Otherwise the layout's own image
            // stays.
            if (!group.getProfile_image().equals("")) {
                imgLoader.DisplayImage(group.getProfile_image(), R.drawable.ic_launcher, ivProfileImg);
            }
            btnProfile.setVisibility(View.GONE);
        }
    }

    /**
     * A failed request changes nothing, so the header and pager keep whatever they showed before.
     */
    @Override
    public void apiFailed() {
    }

    /**
     * Get {@link Group} from API
     */
    public void getGroup() {
        // Sends the user parameters plus group_id taken from mGroupID, not from the group object.
        // apiSuccess reads the reply's response object as a Group.
        Map<String, String> params = UserParams();
        params.put("group_id", String.valueOf(mGroupID));
        apiLoad(Utils.API_URL + "get_group", params, true, TAG);
    }

    @Override
    public void setParameters(Bundle bundle) {
        // A null bundle is ignored. Otherwise the new values replace the old, showedFirst makes
        // the next initView build a fresh adapter, and the group is requested at once.
        if (bundle != null) {
            mGroupID = bundle.getInt("GroupID");
            group = (Group)bundle.getSerializable("Group");
            mActiveTab = bundle.getInt("ActiveTab");
            showedFirst = true;
            getGroup();
        }
    }
}
