package com.zentetix.v2.adapters.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.v2.widgets.NetworkedCacheablePhotoView;

import java.util.ArrayList;

/**
 * The swipe gallery of a product detail: one zoomable picture page per image address. The page's
 * tag is the image's file name (the names list runs alongside the addresses).
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final ArrayList<String> mImageUrls;
	private final ArrayList<String> mImageNames;

	public PhotoViewPagerAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> imageNames) {
		mContext = context;
		mImageUrls = imageUrls != null ? imageUrls : new ArrayList<String>();
		mImageNames = imageNames != null ? imageNames : new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkedCacheablePhotoView page = new NetworkedCacheablePhotoView(mContext, null);
		if (position < mImageNames.size()) {
			page.setTag(mImageNames.get(position));
		}
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		page.loadImage(mImageUrls.get(position), true, null);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
