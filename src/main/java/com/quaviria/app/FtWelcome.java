/*
 * Builds the welcome screen: it inflates the welcome layout, sets the main title and wires its
 * buttons to open other screens by fragment name through Utils. Instances come from newInstance,
 * which passes the caller's arguments through, and lifecycle steps are written to the debug log
 * under TAG.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrFragment;

public class FtWelcome extends ItrFragment {
	/**
	 * Log tag used by every Log.d call here; it differs from the class name.
	 */
	public static final String TAG = "FtWlcm";
	public static final String TrackerName = "Welcome";
	
	private ItrButton btnMakeFriend;
	private ItrButton btnBrowseGroups;
	private ItrButton btnUpdateStatus;
	private ItrButton btnSharePic;	  
	
	public static FtWelcome newInstance(Bundle args) {
		FtWelcome result = new FtWelcome();
		result.setArguments(args);
		return result;
	}
	
	@Override
	protected String getLogTag() {
		return TAG;
	}
	
	@Override
	protected String getTrackerName() {
		return TrackerName;
	}
	  
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");		
	}	  	  

	@Override
	public void setParameters(Bundle bundle) {
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		Log.d(TAG, "onCreateView");		
		
		// Inflated without attaching to container, since the view is handed back as the return
		// value.
		View v = inflater.inflate(R.layout.welcome, container, false);
		btnMakeFriend = (ItrButton) v.findViewById(R.id.btnMakeFriend);
		btnBrowseGroups = (ItrButton) v.findViewById(R.id.btnBrowseGroups);
		btnUpdateStatus = (ItrButton) v.findViewById(R.id.btnUpdateStatus);
		btnSharePic = (ItrButton) v.findViewById(R.id.btnSharePic);
		
		setMainTitle(getResources().getString(R.string.welcomeTitle));
		
		btnMakeFriend.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Each button hands over a new empty Bundle, so the target screen starts with no
				// arguments.
				Utils.replaceFragment("FtAllMembers", getActivity(), b);
		    }       
		});

		btnBrowseGroups.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				Utils.replaceFragment("FtAllGroups", getActivity(), b);
		    }       
		});
		
		btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Update status goes through addFragment, unlike the member and group lists, which
				// use replaceFragment.
				Utils.addFragment("FtUpdateStatus", getActivity(), b);
		    }       
		});
		
		btnSharePic.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				
		    }       
		});

		return v;
	}
}
