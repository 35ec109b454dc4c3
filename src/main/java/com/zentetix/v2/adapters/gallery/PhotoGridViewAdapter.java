/*
 * Fills a grid of photo thumbnails from a list of maps holding "url" and "name". getView inflates
 * or reuses a cell, starts a spinning progress image, asks the cell's AsyncImageView to load the
 * URL, and sets the caption. When a load finishes later, UpdateTextViewListener rewrites the same
 * text view with the caption or a failure message. Each cell also gets a pressed-state background
 * built on every bind.
 */
package com.zentetix.v2.adapters.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AsyncImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGridViewAdapter extends BaseAdapter {
	// Items holding the image URL ("url") and caption ("name")
	private final ArrayList<HashMap<String, String>> mDataSet;
	private final Context mContext;
	/**
	 * One animation object from CustomProgressBar is started on the spinner of every cell.
	 */
	private Animation		mRotateAnimation;

	public PhotoGridViewAdapter(Context context,
			ArrayList<HashMap<String, String>> dataSet) {
		mDataSet = dataSet;
		mContext = context;
        mRotateAnimation     = CustomProgressBar.getAnimation();
	}

	public int getCount() {
		// A null data list yields an empty grid instead of an exception.
		return (mDataSet != null) ? mDataSet.size() : 0;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id only identifies an item while the list order
		// stays the same.
		return position;
	}

	private static class ViewHolder {
        ImageView mPBarImageView;
		AsyncImageView imageView;
		TextView tvTitle;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;

		    // Only freshly inflated cells get a new ViewHolder; recycled cells reuse the one
		    // stored in their tag.
		    if (convertView == null) {
		        convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_grid_item, parent, false);
				holder = new ViewHolder();
				holder.mPBarImageView = (ImageView) convertView.findViewById(R.id.pBar_image);
				holder.imageView = (AsyncImageView) convertView
						.findViewById(R.id.liv_grid);

				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			if (holder != null) {

                // The spinner view is passed through CustomProgressBar on every bind, and the
                // returned view replaces the cached one in the holder.
                holder.mPBarImageView = CustomProgressBar.getSpinnerImageView(holder.mPBarImageView, this.mContext, 0.55f);
                if(mRotateAnimation != null)
                    holder.mPBarImageView.startAnimation(mRotateAnimation);
                // Trigger the download of the URL asynchronously into the image view.
				boolean loaded = holder.imageView
						.loadImage(mDataSet.get(position).get("url"),
								new UpdateTextViewListener(holder.tvTitle,position),
								true);

				// When loadImage returns true, the caption is set now. Otherwise it stays hidden
				// until the listener reports the result.
				if(loaded) {
                    String caption = mDataSet.get(position).get("name");
                    if (StringsUtils.isNotEmpty(caption)){
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        holder.tvTitle.setText(StringsUtils.capitalizeFirstLetters(caption));
                    }  else {
                        holder.tvTitle.setVisibility(View.GONE);
                    }
                    // Captions sit on a translucent black strip; the listener switches the strip
                    // to translucent red when a load fails.
                    holder.tvTitle.setBackgroundColor(mContext.getResources().getColor(R.color.translucent_black));
				} else {
                    holder.tvTitle.setVisibility(View.GONE);
                }

                int fillStart=HackyColorParser.parseColor("ffffff");
                int fillEnd=HackyColorParser.parseColor("f4f5f7");
                int stroke=HackyColorParser.parseColor("40000000");

                int fillPressed=HackyColorParser.parseColor("CC33B5E5");

                GradientDrawable gdDefault =  CustomGradientDrawable.getShapedDrawable(null, 2.0f, fillStart, fillEnd, stroke, 1, null);
                GradientDrawable gdPressed =  CustomGradientDrawable.getShapedDrawable(0.0f, fillPressed, fillPressed, 0, null);

                StateListDrawable stateList = new StateListDrawable();

                // The pressed state must be added before the empty state set, because
                // StateListDrawable uses the first matching entry and an empty set matches every
                // state.
                stateList.addState(new int[] {android.R.attr.state_pressed}, gdPressed);
                stateList.addState(new int[] {}, gdDefault);
                convertView.setBackgroundDrawable(stateList);
            }
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return convertView;

	}

	/**
	 * Holds the text view weakly, so a pending load does not keep a discarded cell alive. The
	 * position is fixed when the load is started.
	 */
	private class UpdateTextViewListener implements AsyncImageView.OnImageLoadedListener {
		private final WeakReference<TextView> mTextViewRef;
		private final int position;
		public UpdateTextViewListener(TextView tv,int position) {
			mTextViewRef = new WeakReference<TextView>(tv);
			this.position = position;
		}

		@Override
		public void onImageLoaded(Bitmap result) {
			try {
				TextView tv = mTextViewRef.get();

				// A cleared reference means the view is gone, and nothing is updated.
				if (tv != null) {
					// A null bitmap signals a failed load, which is shown as a message on a red
					// strip.
					if (result == null) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(mContext
								.getString(R.string.image_loading_failed));
							tv.setBackgroundColor(mContext.getResources().getColor(R.color.translucent_red));
					} else {
						String caption = (String)mDataSet.get(position).get("name");
                        if (StringsUtils.isNotEmpty(caption)){
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(StringsUtils.capitalizeFirstLetters(caption));
                        } else {
                            tv.setVisibility(View.GONE);
                        }

						tv.setBackgroundColor(mContext.getResources().getColor(R.color.translucent_black));					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

		}

	}


    @Override
    public String getItem(int position) {
        // Returns the item's URL rather than its map, with the index wrapped by the list size; an
        // empty list would divide by zero.
        return (String) mDataSet.get(position % mDataSet.size()).get("url");
    }

}
