package com.quaviria.app.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.quaviria.app.FtMeetingsMap;

/**
 * Since the elements of map components are the children to map fragment view
 * returned by onCreateView, we create an inheritable class from support map
 * fragment and override onCreateView method to wrap the map view in a
 * TouchableWrapper that reports touches to FtMeetingsMap.
 * 
 */
public class MySupportMapFragment extends SupportMapFragment {

    public TouchableWrapper mTouchView;
    public View mOriginalContentView;

    public static MySupportMapFragment newInstance(Bundle args) {
        MySupportMapFragment f = new MySupportMapFragment();
        f.setArguments(args);
        return f;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gms.maps.SupportMapFragment#onCreateView(android.view
     * .LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // The map view is built by the superclass first and then placed inside the wrapper, so
        // every touch on it passes through TouchableWrapper.
        mOriginalContentView = super.onCreateView(inflater, parent,
                savedInstanceState);

        // The touch listener is looked up by this exact tag; if no fragment has it, the wrapper
        // gets null and skips its callback.
        FtMeetingsMap meetingsMap = (FtMeetingsMap)
                getActivity().getSupportFragmentManager().
                        findFragmentByTag("com.quaviria.app.FtMeetingsMap");

        mTouchView = new TouchableWrapper(getActivity(), meetingsMap);
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.maps.SupportMapFragment#getView()
     */
    @Override
    public View getView() {
        // Callers get the unwrapped map view, not the wrapper returned from onCreateView.
        return mOriginalContentView;
    }
}
