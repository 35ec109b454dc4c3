/*
 * Builds list rows for video galleries, one row per map of string fields, styled from the global
 * app_settings map and from per-view-type colors and drawables held by CustomArrayAdapter. getView
 * reuses a recycled row or inflates one with newView. It then calls setCustomView for the
 * type-specific colors, background and disclosure icon, which ends by calling bindView to fill the
 * title, video count and cover thumbnail. newView stores a ViewHolder as the row tag that both
 * later steps read back, so a row must pass through newView first. The thumbnail comes from the
 * shared image loader, using a URL that carries the row image size in pixels.
 */
package com.zentetix.v2.adapters.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoGalleriesArrayAdapter extends CustomArrayAdapter
{
	
	/**
	 * Each element of dataSet is one gallery's fields; the base adapter receives an empty string
	 * as its fourth argument.
	 */
	public VideoGalleriesArrayAdapter(Context context,
									  int res,
									  CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

		super(context, res, dataSet, "");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// position indexes mDataSet directly, the list handed to the constructor.
		ConcurrentHashMap<String,String> currentItem = mDataSet.get(position);
		
		View view;
	    // A null convertView means there is no recycled row, so one is inflated and tagged with
	    // its ViewHolder; a recycled row already carries the holder from its own earlier newView
	    // call.
	    if (convertView == null) {
	       view = newView(parent);
	    } else {
	       view =  convertView;
	    }
	    
	    // type indexes title_colors, subtitle_colors, colorDrawables and the drawable lists in
	    // setCustomView, so it must be within their bounds.
	    int type = getItemViewType(position);
	    setCustomView(view,type,currentItem);
	    
	    return view;
	}
		
	@Override
	public void setCustomView(View v, int type, Map<String, String> currentItem)
	{
		ViewHolder holder = (ViewHolder) v.getTag();
		
		holder.title.setTextColor(title_colors[type]);
		holder.count.setTextColor(subtitle_colors[type]);
		
		holder.videoTvIcon.setIconColorByKey("list_label_color");
		
		boolean isNullBg = false;
		
		// A per-type bitmap is used when the list has entries; a null entry for this type sets
		// isNullBg so the color fallback below runs instead.
		if( rowBackgrounds.size() > 0 )
		{
			BitmapDrawable bitmap = rowBackgrounds.get(type);
			if( bitmap != null )
			{
				holder.rowBg.setImageDrawable(bitmap);
			} else {
				isNullBg = true;
			}
		}
		
		// Runs when there are no bitmap backgrounds at all or this type's entry is null.
		// colorDrawables[type] is one shared instance, so setAlpha applies to every row of that
		// type.
		if( rowBackgrounds.size() == 0 || isNullBg )
		{
			ColorDrawable color = colorDrawables[type];
			color.setAlpha(alpha);
			holder.rowContainer.setBackgroundDrawable(color);
		}
		
		// Without a label image the icon-font view shows the camera glyph at size 13; bindView
		// decides which of the two icon views is visible.
		if( !hasLabelImage )
		{
			holder.videoTvIcon.setIconByKey("icon_video_camera");
			holder.videoTvIcon.setIconSize(13);
		}
		
		// The disclosure icon keeps its inflated drawable when the list is empty.
		if( disclosureIcons.size() > 0 )
		{
			holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
		}
		
		// Item content is bound after the type styling, so bindView sees a fully styled row.
		bindView(v,currentItem);
	}

	@Override
	public View newView(ViewGroup parent) {
		
		// Not attached to parent here; the list view attaches the returned row itself.
		View v = mInflater.inflate(mRowLayout, parent, false);
		final ViewHolder holder = new ViewHolder();
		
		holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
		holder.title = (TextView) v.findViewById(R.id.title);
		holder.count = (TextView) v.findViewById(R.id.count);
		holder.videoTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
		holder.videoIcon = (ImageView) v.findViewById(R.id.icon_1);
		holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
		holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
		holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
		
		// The font file name from settings is loaded from the app's "fonts/" asset folder once per
		// newly inflated row.
		if( IPConstants.app_settings.containsKey("app_std_title_table_font_android") )
		{
			Typeface tvTitleTypeface = Typeface.createFromAsset( mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android") );
			holder.title.setTypeface(tvTitleTypeface);
		}
		
		if( IPConstants.app_settings.containsKey("app_std_title_table_size") )
		{
			holder.title.setTextSize( Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")).floatValue() );
		}
		
		// This base title color is overwritten in setCustomView by title_colors[type] each time a
		// row is shown.
		holder.title.setTextColor( HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
		
		if( IPConstants.app_settings.containsKey("app_std_label_table_font_android") )
		{
			Typeface tvHeaderTypeface = Typeface.createFromAsset( mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_label_table_font_android") );
			holder.count.setTypeface(tvHeaderTypeface);
		}		
		
		// Margins stay 0 when a key is missing. With full width "NO", 20 is added to the right
		// setting and 22 to the left; otherwise 5 is added to each. For example, a left setting of
		// "10" gives 32 or 15. These are pixels, not scaled by mDensity.
		int left_margin = 0;
		int right_margin = 0;
		
		if(    IPConstants.app_settings.containsKey("app_std_table_full_width")
			&& IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO") )
		{
			if( IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android") )
			{
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
			}
			
			if( IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android") )
			{
				left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
			}
		} else {
			if( IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android") )
			{
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
			}
			
			if( IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android") )
			{
				left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
			}
		}

		
		// Size in pixels is the setting times mDensity, rounded. For example, 60 at density 2.0
		// gives 120. bindView uses the same formula for the URL size segment, so the requested
		// image matches the view.
		android.widget.RelativeLayout.LayoutParams pictureParams = new android.widget.RelativeLayout.LayoutParams(
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
		
		pictureParams.setMargins(left_margin, 5, 5, 5);
		holder.smallpic.setLayoutParams(pictureParams);
		
		
		// Keeps the disclosure icon's RelativeLayout rules from the inflated layout and changes
		// only its margins.
		RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
		disclosureParams.setMargins(10, 0, right_margin, 0);
		holder.disclosureIcon.setLayoutParams(disclosureParams);
		
		v.setTag(holder);
		
		return v;
	}
	
	@Override
	protected void bindView(View view, Map<String, String> currentItem) {
		
		final ViewHolder holder = (ViewHolder) view.getTag();

		// An empty or missing name hides the title with INVISIBLE, so it still takes its space in
		// the row.
		String title = currentItem.get("name");
		if( StringsUtils.isNotEmpty(title) )
		{
			holder.title.setVisibility(View.VISIBLE);
			if(    IPConstants.app_settings.containsKey("app_std_title_table_uppercase")
				&& IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES") )
			{
				holder.title.setText(title.toUpperCase());
			} else {
				holder.title.setText(title);
			}
		} else {
			holder.title.setVisibility(View.INVISIBLE);
		}
		
		// Only the icon-font branch sets gravity on the count and icon views.
		if( hasLabelImage )
		{
			holder.videoIcon.setVisibility(View.VISIBLE);
			holder.videoTvIcon.setVisibility(View.GONE);
		} else {
			holder.videoIcon.setVisibility(View.GONE);
			holder.videoTvIcon.setVisibility(View.VISIBLE);
			holder.count.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			holder.videoTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		}
		
		// A missing or empty count shows "0"; otherwise, for example, "12" becomes "12 " followed
		// by the localized videos label.
		String count = currentItem.get("videoscount");
		if( StringsUtils.isEmpty(count) )
		{
			count = "0";
		}
		holder.count.setText( count + " " + mContext.getString(R.string.std_videos_label) );
						
		final String imageUrl;
		
		StringBuilder sbImage = new StringBuilder();
		
		// The URL is a fixed CDN base, then the userid setting, then a "WxHc" size segment, then
		// the cover name. For example, 60 by 45 at density 2.0 gives "120x90c".
		String image = currentItem.get("cover");
		if( StringsUtils.isNotEmpty(image) )
		{
			StringBuilder sb = new StringBuilder();
			sb.append(String.valueOf( Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)));
			sb.append("x");
			sb.append(String.valueOf( Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)));
			sb.append("c");
			String imageSize = sb.toString();
			
			sbImage.append("http://cdn.builder-platform.example");
			sbImage.append("/");
			sbImage.append(IPConstants.app_settings.get("userid"));
			sbImage.append("/");
			sbImage.append(imageSize);
			sbImage.append("/");
			sbImage.append(image);
			
			imageUrl = sbImage.toString();
			
			// A border color of "clear" (any case) leaves the background transparent (0); any
			// other value is parsed and painted behind the thumbnail.
			if( !IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear") )
			{
				holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
			} else {
				holder.smallpic.setBackgroundColor(0);
			}
			
		} else {
			// An empty URL makes the loader show default_icon through showImageForEmptyUri.
			imageUrl = "";
			holder.smallpic.setBackgroundColor(0);
		}
		
		// resetViewBeforeLoading clears a recycled row's old picture. Loading waits 500 ms, and
		// images are cached on disk only, not in memory.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_icon)
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(500)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.build();
		
		mImageLoader.displayImage(
				imageUrl,
				holder.smallpic,
				displayOptions,
				new ImageLoadingListener() {
					@Override public void onLoadingStarted(String imageUri, View view) { }
					@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
					@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }
					@Override public void onLoadingCancelled(String imageUri, View view) { }
				},
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) { ; }
				}
				);
						
	}
	
	/**
	 * Child views are looked up once per inflated row and kept in the row's tag for reuse.
	 */
	private static class ViewHolder {
		TextView title;
		TextView count;
		AwesomeTextView videoTvIcon;
		ImageView videoIcon;
		ImageView smallpic;
		ImageView disclosureIcon;
		FrameLayout rowContainer;
		ImageView rowBg;
	}

	/**
	 * The base adapter's init hook has nothing to set up here.
	 */
	@Override
	public void init() {
		
	}	

	/**
	 * This adapter keeps its views in ViewHolder, so this base hook just returns null.
	 */
	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
}
