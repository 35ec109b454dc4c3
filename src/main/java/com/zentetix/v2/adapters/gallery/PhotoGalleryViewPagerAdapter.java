/*
 * Creates one photo fragment per entry of the caller's list, passing its "url" and "name" values
 * with the page position and total count. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages.
 */
package com.zentetix.v2.adapters.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentetix.v2.activities.gallery.PhotoGalleryFragment2;

import java.util.ArrayList;
import java.util.HashMap;

public final class PhotoGalleryViewPagerAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<HashMap<String, String>> mDataSet;

	public PhotoGalleryViewPagerAdapter(FragmentManager fm,
			ArrayList<HashMap<String, String>> dataSet) {
		super(fm);
		mDataSet = dataSet;
	}

	@Override
	public Fragment getItem(int position) {
		int count = mDataSet.size();
		// The modulo keeps the index inside the list; an empty list would divide by zero, but
		// getCount is then 0.
		String url = mDataSet.get(position % count).get("url");
		String caption = mDataSet.get(position % count).get("name");
		
		return PhotoGalleryFragment2.newFragmentInstance(url, caption,position, count);
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	public int getItemPosition(Object item) {
		return POSITION_NONE;
	}
}
