/*
 * Shows a title bar for the host screen. newInstance stores the caller's Bundle as the fragment's
 * arguments. onCreateView inflates the header layout, puts the Bundle's "Title" string in the
 * title view and hands back-button taps to the host activity.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaviria.app.view.ItrTextView;

/**
 * Title bar of the screens outside Home, with a back button that acts as the Back key.
 */
public class FragmentHeader extends Fragment {

	public static FragmentHeader newInstance(Bundle args) {
		FragmentHeader result = new FragmentHeader();
		result.setArguments(args);
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_header, container, false);
		ItrTextView tvHeaderTitle = (ItrTextView) v.findViewById(R.id.tvHeaderTitle);
		Button btnHeaderBack = (Button) v.findViewById(R.id.btnHeaderBack);
		// getArguments() is null unless newInstance or setArguments ran first, so a fragment built
		// with the bare constructor has no Bundle to read here.
		tvHeaderTitle.setText(getArguments().getString("Title"));
		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the activity's own onBackPressed, so an override there, such as
				// Register's slide animation, runs too.
				getActivity().onBackPressed();
			}
		});
		return v;
	}
}
