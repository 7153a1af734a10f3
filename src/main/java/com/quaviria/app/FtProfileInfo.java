/*
 * Shows a user's profile as a read-only list of label/value rows and, when the profile is the
 * signed-in user's own, offers an edit button. The profile arrives as the serializable "Profile"
 * from the arguments in onCreate or through setParameters. initView turns it into Info rows held
 * in feeds and hands them to an InfoAdapter. Pressing edit stacks an FtEditProfile over this
 * screen with this fragment as its listener, and a saved edit comes back through
 * onProfileMofication, which rebuilds the same rows and notifies the adapter.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaviria.app.adapter.InfoAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.pojo.Profile;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragmentListView;

import java.util.ArrayList;

public class FtProfileInfo extends ItrFragmentListView implements FtEditProfile.IProfileMofication {
	public static final String TAG = "FtPrflnfo";
	public static final String TrackerName = "Profile Info";
	private InfoAdapter aAdapter;
	private LinearLayout llFooterButtons;
	private ItrButton btnFooterFirst;
	private Profile profile = null;
    private ArrayList<Info> feeds;
    
	public FtProfileInfo() {
		super();
	}
	
	protected String getTrackerName() {
		return TrackerName;
	}
	
	protected String getLogTag() {
		return TAG;
	}
	
	public static FtProfileInfo newInstance (Bundle args) {
		FtProfileInfo fragment = new FtProfileInfo();
		fragment.setArguments(args);
		Log.d(TAG, "FtPrflnfo newInstance Arguments: "+args);
        return fragment;
    }
	
	/**
	 * Builds a new instance that takes the other instance's feeds list, adapter and showedFirst
	 * flag by reference, so both fragments point at the same list and adapter objects.
	 */
	public static FtProfileInfo newInstanceCopyData (Bundle args, FtProfileInfo aProfileInfo) {
		FtProfileInfo fragment = new FtProfileInfo();
		fragment.setArguments(args);
		Log.d(TAG, "FtPrflnfo newInstance Arguments: "+args);
		fragment.feeds = aProfileInfo.feeds;
		fragment.aAdapter = aProfileInfo.aAdapter;
		fragment.showedFirst = aProfileInfo.showedFirst;
        return fragment;
    }
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.d(TAG, "FtPrflnfo onCreate");
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "FtPrflnfo onAttach");
        // Without arguments, profile stays null, which later leaves the list empty and the edit
        // button hidden.
        if (getArguments()!=null) {
        	profile = (Profile) getArguments().getSerializable("Profile");
        }
    }
	
	protected void refresh() {
	}
    
    public View initView (LayoutInflater inflater, ViewGroup container) {
    	View v = inflater.inflate(R.layout.list_no_ptr, container, false);
    	lvList = (InfiniteScrollListView) v.findViewById(R.id.lvList);
		lvList.setClickable(false);
		llFooterButtons = (LinearLayout) v.findViewById(R.id.llFooterButtons);
		btnFooterFirst = (ItrButton) v.findViewById(R.id.btnFooterFirst);
		if (profile != null) {
			// The edit footer appears only when the USERID value read through MyApplication.sp,
			// with 0 as its default, equals this profile's user id.
			if (MyApplication.sp.getInt("USERID", 0) == profile.getUser_id()) {
				llFooterButtons.setVisibility(View.VISIBLE);
				btnFooterFirst.setVisibility(View.VISIBLE);
				btnFooterFirst.setText(getResources().getString(R.string.edit_profile));
				btnFooterFirst.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_my_profile), null, null, null);
				btnFooterFirst.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("Profile", profile);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						FtEditProfile editProfile = FtEditProfile.newInstance(b);
						// Registers this fragment as the listener, so a save in the editor reaches
						// onProfileMofication.
						editProfile.setListener(FtProfileInfo.this);
						// Using add rather than replace keeps this fragment under the editor, and
						// addToBackStack lets Back remove the editor and return here.
						ft.add(R.id.fragment_container, editProfile, "FtEditProfile");
						ft.addToBackStack(null);
						ft.commit();
					}
				});
			}
		}
		noResultView = View.inflate(getActivity(), R.layout.noresult, null);
		feeds = new ArrayList<Info>();
		
		// Without a profile, as before it has loaded, the list stays empty.
		if (profile != null) {
			feeds.add(new Info("First Name",profile.getFirst_name()));
			feeds.add(new Info("Last Name",profile.getLast_name()));
			feeds.add(new Info("Country",profile.getCountry()));
			feeds.add(new Info("Gender",profile.getGender()));
			feeds.add(new Info("Birthday",profile.getBirthday()));
			feeds.add(new Info("Sponsor",profile.getSponsor_name()));
			feeds.add(new Info("Home Group",profile.getHome_group()));
			feeds.add(new Info("Treatment Centers",profile.getTreatment_centers()));
			feeds.add(new Info("Primary Fellowship",profile.getPrimary_fellowship()));
			feeds.add(new Info("Secondary Fellowship",profile.getSecondary_fellowship()));
			// Joins city and state with ", " only when city is non-empty: city "Austin" and state
			// "TX" give "Austin, TX", while an empty city with "TX" gives just "TX".
			feeds.add(new Info("Where I live Now",profile.getCity()+(!profile.getCity().equals("") ? ", ":"")+profile.getState()));
		}
		
		// The adapter gets the feeds list built above, and onProfileMofication later refills this
		// same list before calling notifyDataSetChanged on this adapter.
		aAdapter = new InfoAdapter(getActivity(), feeds);
		lvList.setAdapter(aAdapter);
    	return v;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Swipe is turned off on both start and resume, and the cast requires the host activity to
    	// be a Home.
    	if (getActivity()!=null) {
			((Home) getActivity()).setSwipeEnabled(false);
		}
    }
    
    @Override
	public void onStart() {
    	super.onStart();
    	if (getActivity()!=null) {
			((Home) getActivity()).setSwipeEnabled(false);
		}
    }
    
    public String getTitle() {
    	return getResources().getString(R.string.info);
    }

	@Override
	public void setParameters(Bundle bundle) {
		if (bundle!=null) {
			// Replaces the profile used by the next initView, but rows already on screen are not
			// rebuilt here.
			profile = (Profile) bundle.getSerializable("Profile");
		}
	}

	@Override
	public void onProfileMofication(Profile aProfile) {
		// The saved profile is the one the next edit starts from.
		profile = aProfile;
		// Clearing first keeps the count at eleven rows rather than adding a second set; the
		// labels and their order copy initView, so a change to one list must be made in both.
		feeds.clear();
		feeds.add(new Info("First Name",aProfile.getFirst_name()));
		feeds.add(new Info("Last Name",aProfile.getLast_name()));
		feeds.add(new Info("Country",aProfile.getCountry()));
		feeds.add(new Info("Gender",aProfile.getGender()));
		feeds.add(new Info("Birthday",aProfile.getBirthday()));
		feeds.add(new Info("Sponsor",aProfile.getSponsor_name()));
		feeds.add(new Info("Home Group",aProfile.getHome_group()));
		feeds.add(new Info("Treatment Centers",aProfile.getTreatment_centers()));
		feeds.add(new Info("Primary Fellowship",aProfile.getPrimary_fellowship()));
		feeds.add(new Info("Secondary Fellowship",aProfile.getSecondary_fellowship()));
		feeds.add(new Info("Where I live Now",aProfile.getCity()+(!aProfile.getCity().equals("") ? ", ":"")+aProfile.getState()));
		aAdapter.notifyDataSetChanged();
	}
}
