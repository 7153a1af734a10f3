/*
 * Backs a three-page fragment pager in which discussions, comments and media fragments sit in a
 * fixed array, all built from the same bundle. The array is filled when the adapter is
 * constructed, or from an older adapter's fragments through the copy constructor. instantiateItem
 * keeps the array in step with the fragments the pager actually attaches, so getItem and the array
 * agree. Page titles come from string resources by position.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.quaviria.app.FtComments;
import com.quaviria.app.FtDiscussions;
import com.quaviria.app.FtMedias;
import com.quaviria.app.R;

public class GroupPagerAdapter extends SmartFragmentStatePagerAdapter {
	private static int NUM_ITEMS = 3;
	private Fragment[] mFragments;
	private Bundle bundle;
	private Context ctx;

	public GroupPagerAdapter(FragmentManager fragmentManager, Context context, Bundle b) {
		super(fragmentManager);
		ctx = context;
		bundle = b;
		mFragments = new Fragment[NUM_ITEMS];
		// Slot order here must match getPageTitle's cases and the casts in the copy constructor: 0
		// discussions, 1 comments, 2 media.
		mFragments[0] = FtDiscussions.newInstance(bundle);
		mFragments[1] = FtComments.newInstance(bundle);
		mFragments[2] = FtMedias.newInstance(bundle);
		
	}
	
	//the copy constructor
	public GroupPagerAdapter(GroupPagerAdapter aAdapter, FragmentManager fragmentManager, Context context, Bundle b) {
		super(fragmentManager);
		ctx = context;
		bundle = b;
		// The old adapter must hold its fragments in this same slot order, or the casts below
		// throw ClassCastException.
		mFragments = new Fragment[NUM_ITEMS];
		//each new fragment is created with the data of the matching fragment of the old adapter
		mFragments[0] = FtDiscussions.newInstanceCopyData(bundle, (FtDiscussions)aAdapter.mFragments[0]);
		mFragments[1] = FtComments.newInstanceCopyData(b, (FtComments)aAdapter.mFragments[1]);
		mFragments[2] = FtMedias.newInstanceCopyData(bundle, (FtMedias)aAdapter.mFragments[2]);
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	// Returns the fragment to display for that page
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    Fragment fragment = (Fragment) super.instantiateItem(container, position);
	    // Storing the returned fragment makes getItem give the instance actually attached for this
	    // position rather than the one built in the constructor.
	    mFragments[position] = fragment;
	    return fragment;
	}
	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;

		// Any position outside 0 to 2 returns null.
		switch (position) {
		case 0: title = ctx.getResources().getString(R.string.discussions);break;
		case 1: title = ctx.getResources().getString(R.string.comments);  break;
		case 2: title = ctx.getResources().getString(R.string.gallery);   break;
		}
		return title;

	}

}
