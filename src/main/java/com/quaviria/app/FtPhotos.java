/*
 * Shows a swipeable full-screen gallery of the Media items handed over in the fragment's
 * arguments, starting at the given position. MediaPagerAdapter gets this fragment as its
 * PhotoSelect listener, and each onPhotoSelect call toggles the back, previous, next and comment
 * controls together. The arrow buttons move the pager one page, the comment button opens
 * FtComments for the photo on screen, and the back button pops the back stack. While the fragment
 * lives, the Home activity's top bar is hidden and its swiping is turned off; onDestroy turns both
 * back.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviria.app.adapter.MediaPagerAdapter;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrFragment;

import java.util.ArrayList;

public class FtPhotos extends ItrFragment implements MediaPagerAdapter.PhotoSelect {

	/* public variables
	 ****************************************************************************/
	public static final String TAG = "FtPhts";
	public static final String TrackerName = "Photos";

	/* widgets and views
	 ****************************************************************************/
	private ViewPager vpMedia;
    private ImageView ivBack;
    private ImageView ivPrev;
    private ImageView ivNext;
    private ImageView ivComment;

    /* private/protected variables
	 ****************************************************************************/
    private MediaPagerAdapter aMediaPagerAdapter;
    
    /**
     * Starts empty so the pager has a list when no arguments are given; onCreate replaces it with
     * the "Medias" list.
     */
    private ArrayList<Media> images = new ArrayList<>();
    private int aMediaID = 0;
    private int aPosition = 0;
	
	/* protected methods
	 ****************************************************************************/
	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected String getTrackerName() {
		return TrackerName;
	}

	/* overrides of Fragment (and below) life-cycle
	 ****************************************************************************/

	public static FtPhotos newInstance(Bundle args) {
        FtPhotos result = new FtPhotos();
		result.setArguments(args);
        return result;
	}

	@Override
	public void setParameters(Bundle bundle) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt gives 0 for a missing key, so without "Position" the pager opens on
            // the first photo.
            aMediaID = getArguments().getInt("MediaID");
			aPosition = getArguments().getInt("Position");
			images = (ArrayList<Media>) getArguments().getSerializable("Medias");
        }
	}

	@SuppressWarnings("deprecation")
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.photos, container, false);

        vpMedia = (ViewPager) v.findViewById(R.id.vpMedia);
        ivBack = (ImageView) v.findViewById(R.id.ivBack);
        ivPrev = (ImageView) v.findViewById(R.id.ivPrev);
        ivNext = (ImageView) v.findViewById(R.id.ivNext);
        ivComment = (ImageView) v.findViewById(R.id.ivComment);

        aMediaPagerAdapter = new MediaPagerAdapter(getActivity(), images, this);
		vpMedia.setAdapter(aMediaPagerAdapter);
        // The second argument asks for a smooth scroll to the starting photo.
        vpMedia.setCurrentItem(aPosition, true);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so at the first photo this stays put, and next does
                // the same on the last photo.
                vpMedia.setCurrentItem(vpMedia.getCurrentItem() - 1);
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMedia.setCurrentItem(vpMedia.getCurrentItem() + 1);
            }
        });

        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo is read from the adapter at the pager's current index, so the comments
                // follow any swipe.
                Media row = aMediaPagerAdapter.getItem(vpMedia.getCurrentItem());
                Bundle b = new Bundle();
                // FtComments gets "photo" as the location, along with the media id and the current
                // comment count. No status feed row goes with it.
                b.putString("Location", "photo");
                b.putInt("LocationID", row.getMedia_id());
                b.putInt("CommentCount", row.getComment_count());
                b.putSerializable("StatusFeedRow", null);
                Utils.addFragment("FtComments", getActivity(), b);
            }
        });

		// The orientation is only logged.
		int orientation = getActivity().getResources().getConfiguration().orientation;
		Log.d(TAG, "orientation: " + orientation);

        return v;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.photosTitle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must be Home. Swiping is turned off again on every resume so it stays
		// off after coming back from comments.
		if (getActivity() != null) {
			((Home) getActivity()).setSwipeEnabled(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// hideShowTopBar(true) here is undone by hideShowTopBar(false) in onDestroy. Both steps
		// are skipped when the fragment has no activity.
		if (getActivity() != null) {
			((Home) getActivity()).hideShowTopBar(true);
			((Home) getActivity()).setSwipeEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			((Home) getActivity()).hideShowTopBar(false);
			((Home) getActivity()).setSwipeEnabled(true);
		}
	}

	/* public methods
	 ****************************************************************************/

    // toggles the overlay controls each time a photo is tapped
    private void showButtons() {
        // ivBack alone decides the state. If it is INVISIBLE, all four controls turn VISIBLE;
        // otherwise all four turn INVISIBLE, so they always end in the same state.
        if (ivBack.getVisibility() == View.INVISIBLE) {
            ivBack.setVisibility(View.VISIBLE);
            ivPrev.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
            ivComment.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.INVISIBLE);
            ivPrev.setVisibility(View.INVISIBLE);
            ivNext.setVisibility(View.INVISIBLE);
            ivComment.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPhotoSelect() {
        showButtons();
    }
}
