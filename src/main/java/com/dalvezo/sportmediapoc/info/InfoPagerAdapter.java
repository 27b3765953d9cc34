/*
 * Feeds a view pager with info pages, handing back the shared FirstFragment at position 0 and the
 * shared SecondFragment at position 1. The page count comes from pagerCount, which starts at 2 and
 * is replaced by setPagerCount.
 */
package com.dalvezo.sportmediapoc.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class InfoPagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "InfoPagerAdapter";
	private int pagerCount = 2;

	public InfoPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "[getItem] position:" + position);
		// Stays null for any position other than 0 or 1, so only those two positions get a page.
		Fragment fragment = null;

		switch(position) {
			case 0:
				fragment = FirstFragment.getInstance();
				break;

			case 1:
				fragment = SecondFragment.getInstance();
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return pagerCount;
	}

	public void setPagerCount(int count) {
		pagerCount = count;
	}

}
