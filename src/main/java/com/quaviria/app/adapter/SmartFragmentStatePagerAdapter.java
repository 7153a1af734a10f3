package com.quaviria.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

/**
 * Base {@link FragmentStatePagerAdapter} for the app's fragment pagers.
 * <p>
 * Subclasses only need to implement {@link #getItem(int)} 
 * and {@link #getCount()} to have a working adapter.
 * </p>
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;


    private FragmentTransaction mCurTransaction = null;
   
    /**
     * The manager goes to FragmentStatePagerAdapter, which adds and removes page fragments through
     * it and saves the state of pages it removes.
     */
    public SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    public abstract Fragment getItem(int position);
    
}
