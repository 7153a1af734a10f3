/*
 * Supplies four pages of a profile screen, comments, status feed, info and albums, to a fragment
 * state pager, each with a localized title. The fragments are built in the constructor from one
 * bundle. The second constructor builds them from a previous adapter's fragments through their
 * newInstanceCopyData methods. instantiateItem then swaps each slot for the fragment the pager
 * really returns, so getItem and setRootViews work on the live instances.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import com.quaviria.app.FtAlbums;
import com.quaviria.app.FtComments;
import com.quaviria.app.FtProfileInfo;
import com.quaviria.app.FtStatusFeed;
import com.quaviria.app.R;
import com.quaviria.app.view.ItrFragment;

public class ProfilePagerAdapter extends SmartFragmentStatePagerAdapter {


        /**
         * Must match the length of mFragments and the cases in getPageTitle; it is static, so
         * every instance shares it.
         */
        private static int NUM_ITEMS = 4;
        private Context ctx;
        private Bundle bundle;
        private Fragment[] mFragments;
        
	public ProfilePagerAdapter(FragmentManager fragmentManager,
			Context context, Bundle b) {
		super(fragmentManager);
		ctx = context;
                bundle = b;

                
                mFragments = new Fragment[]{FtComments.newInstance(b),
                    FtStatusFeed.newInstance(b),
                    FtProfileInfo.newInstance(b),
                    FtAlbums.newInstance(b)};

                
                Log.d("dsf",bundle.toString());
                	
	}
	
        public ProfilePagerAdapter(ProfilePagerAdapter aAdapter,FragmentManager fragmentManager,
			Context context, Bundle b) {
		super(fragmentManager);
		ctx = context;
                bundle = b;

                
                // Casts by index, so the previous adapter's array must hold the same four types in
                // the same order.
                mFragments = new Fragment[]{FtComments.newInstanceCopyData(b, (FtComments) aAdapter.mFragments[0]),
                    FtStatusFeed.newInstanceCopyData(b, (FtStatusFeed)aAdapter.mFragments[1]),
                    FtProfileInfo.newInstanceCopyData(b, (FtProfileInfo) aAdapter.mFragments[2]),
                    FtAlbums.newInstanceCopyData(b, (FtAlbums) aAdapter.mFragments[3])};

                
                Log.d("dsf",bundle.toString());
                	
	}

	@Override
        public int getCount() {
            return NUM_ITEMS;
        }
        
        /**
         * Every page must be an ItrFragment or the cast throws; each page is given the same
         * container.
         */
        public void setRootViews(ViewGroup aContainer) {
            for (int i=0;i<NUM_ITEMS;i++) {
                ItrFragment itrFrg = (ItrFragment) mFragments[i];
                itrFrg.setContainerView(aContainer);
            }
        }
	
        
    @Override
        public Object instantiateItem(ViewGroup container, int position) {
            
            // The state pager may hand back a restored fragment rather than the one built in the
            // constructor; storing it keeps the array pointing at the instance the pager holds.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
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
		String string;
		// Titles follow the array order; any position outside 0 to 3 gets null.
		switch (position) {
		case 0:
			string = ctx.getResources().getString(R.string.comments);
			break;
		case 1:
			string = ctx.getResources().getString(
					R.string.updates);
			break;
		case 2:
			string = ctx.getResources().getString(R.string.info);
			break;
		case 3:
			string = ctx.getResources().getString(R.string.gallery);
			break;
		default:
			string = null;
			break;

		}

		return string;
	}

}
