/*
 * Builds one video fragment per entry of the caller's list, passing that entry's "videourl",
 * "title" and "imageurl" values with the page position and total count. getItemPosition returns
 * POSITION_NONE, so setCount with a count between 1 and the list size makes the pager recreate all
 * pages from the list's current contents.
 */
package com.zentetix.v2.adapters.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentetix.v2.activities.gallery.EmbededVideoGalleryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class EmbededVideoGalleryPagerAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<HashMap<String, String>> mDataSet;

	public EmbededVideoGalleryPagerAdapter(FragmentManager fm,
			ArrayList<HashMap<String, String>> dataSet) {
		super(fm);
		mDataSet = dataSet;
	}

	@Override
	public Fragment getItem(int position) {
		int count = mDataSet.size();

		// The modulo keeps the index inside the list. An empty list would divide by zero here, but
		// getCount is then 0, so the pager asks for no pages.
		String videourl = mDataSet.get(position % count).get("videourl");
		String title = mDataSet.get(position % count).get("title");
		String imageurl = mDataSet.get(position % count).get("imageurl");
		
		return EmbededVideoGalleryFragment.newFragmentInstance(imageurl,videourl, title,position, count);
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}
	
    @Override
    public CharSequence getPageTitle(int position) {
        return mDataSet.get(position % mDataSet.size()).get("title");
    }

	public void setCount(int count) {
		if (count > 0 && count <= mDataSet.size()) {
			notifyDataSetChanged();
		}
	}

	public int getItemPosition(Object item) {
		return POSITION_NONE;
	}
}
