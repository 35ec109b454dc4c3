/*
 * Fills a list of photo galleries, one row per map holding "name", "imagescount" and "cover".
 * getView inflates a row only when no recycled view is offered. newView attaches a ViewHolder as
 * the row's tag and applies font, size and margin settings from the global app settings map.
 * setCustomView then styles the row for its view type, and bindView writes the title, photo count
 * and cover thumbnail. The tag must exist before setCustomView and bindView run, since both cast
 * it back.
 */
package com.zentetix.v2.adapters.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import org.apache.commons.lang3.text.WordUtils;

public class PhotoGalleriesArrayAdapter extends CustomArrayAdapter {

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView smallpic;
		TextView  count;
		TextView	title;
		AwesomeTextView photoTvIcon;
		ImageView photoIcon;
		ImageView disclosureIcon;

		FrameLayout rowContainer;

		ImageView rowBg;

	}

	public PhotoGalleriesArrayAdapter(Context context, int layout_id, CopyOnWriteArrayList<ConcurrentHashMap<String,String>> items) {
		super(context,layout_id,items,"");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConcurrentHashMap<String,String> currentItem;
		currentItem = mDataSet.get(position);
		View v = convertView;

		if (v == null) {
			// New rows get their ViewHolder tag inside newView; recycled rows already carry one.
			v = newView(parent);
		}
		// The view type from the base adapter indexes the per-type colour, background and icon
		// tables used in setCustomView.
		int type = getItemViewType(position);

		setCustomView(v, type,currentItem);
		return v;
	}

	@Override
	protected void setCustomView(View v, int type, Map<String, String> currentItem) {
		try {
			final ViewHolder holder = (ViewHolder) v.getTag();
			// Replaces the title colour newView took from the settings, so rows of different types
			// can differ.
			holder.title.setTextColor(title_colors[type]);
			holder.photoTvIcon.setTextColor(listLabelColors.get(type));
			boolean isNullBg = false;
			// A background bitmap for this view type is used when one exists. When the table is
			// empty or has no bitmap for the type, the row falls back to the translucent colour
			// drawable below.
			if (rowBackgrounds.size() > 0) {
				BitmapDrawable bitmap = rowBackgrounds.get(type);
				if (bitmap != null)
					holder.rowBg.setImageDrawable(bitmap);
				else
					isNullBg = true;
			}
			
			if (rowBackgrounds.size() == 0 || isNullBg) {
				ColorDrawable color = colorDrawables[type];
				color.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(color);
			}

			// Without a label image, the camera glyph is drawn in the text icon at size 13;
			// bindView then decides which of the two icons is visible.
			if ( !hasLabelImage) {
				holder.photoTvIcon.setIconByKey("icon_photo_camera");
				holder.photoTvIcon.setIconSize(13);
			}
			if(disclosureIcons.size()>0)
				holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));

			bindView(v, currentItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View newView(ViewGroup parent) {
		// Inflated with attachToRoot false, so the list adds the row itself.
		View v = mInflater.inflate(mRowLayout, parent, false);
		ViewHolder holder = new ViewHolder();

		try {
			holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.count = (TextView) v.findViewById(R.id.count);
			holder.photoIcon = (ImageView) v.findViewById(R.id.icon_1);
			holder.photoTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
			holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);

			holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
			holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);


			// Font settings are asset file names under "fonts/"; when the setting is missing, the
			// layout's default typeface stays.
			if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
				Typeface tvTitleTypeface = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
				holder.title.setTypeface(tvTitleTypeface);
			}

			if(IPConstants.app_settings.containsKey("app_std_title_table_size"))
				holder.title.setTextSize((Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size"))));

			// This colour is replaced per view type in setCustomView.
			holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));


			if(IPConstants.app_settings.containsKey("app_std_label_table_font_android")){
				Typeface tvHeaderTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_label_table_font_android"));
				holder.count.setTypeface(tvHeaderTypeface);
			}

			// Each margin stays 0 when its setting is missing.
			int left_margin=0, right_margin=0;

			// A full-width setting of "NO" adds wider padding: a left setting of 10 gives 10 + 22
			// = 32, and a right setting of 10 gives 30. Otherwise both sides get 5 added, giving
			// 15. These sums are used as raw pixels, unlike the density-scaled image size below.
			if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO"))
			{
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
					right_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20);

				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
					left_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22);


			}else{

				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
					right_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5);

				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
					left_margin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5);

			}

			// Width and height settings are multiplied by the display density and rounded, so 60
			// at density 1.5 becomes 90 pixels. A missing or non-numeric value throws
			// NumberFormatException, which is caught below.
			RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
					Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)),
					Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity))
					);
			pictureParams.setMargins(left_margin, 5, 5, 5);
			holder.smallpic.setLayoutParams(pictureParams);

			RelativeLayout.LayoutParams disclosureParams  = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
			// Only the right margin follows the settings; the disclosure icon keeps a fixed
			// 10-pixel left gap.
			disclosureParams.setMargins(10, 0, right_margin, 0);
			holder.disclosureIcon.setLayoutParams(disclosureParams);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		v.setTag(holder);
		return v;
	}

	protected void bindView(View view, Map<String,String> currentItem)
	{
		try {
			final ViewHolder holder = (ViewHolder) view.getTag();

			String title = currentItem.get("name");

			// An empty name hides the title with INVISIBLE, which still reserves its space in the
			// row.
			if (StringsUtils.isNotEmpty(title)) {
				holder.title.setVisibility(View.VISIBLE);

				// "YES" upper-cases the whole title. Otherwise WordUtils.capitalize upper-cases
				// the first letter of each whitespace-separated word, turning "summer trip" into
				// "Summer Trip".
				if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES"))
					holder.title.setText(title.toUpperCase());
				else
					holder.title.setText(WordUtils.capitalize(title));
			}
			else
				holder.title.setVisibility(View.INVISIBLE);

			// Exactly one of the image icon and the glyph icon is shown, matching the
			// hasLabelImage choice made in setCustomView.
			if(hasLabelImage) {
				holder.photoIcon.setVisibility(View.VISIBLE);
				holder.photoTvIcon.setVisibility(View.GONE);
			}else{
				holder.photoIcon.setVisibility(View.GONE);
				holder.photoTvIcon.setVisibility(View.VISIBLE);
				holder.count.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				holder.photoTvIcon.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			}		

			String imgCount = currentItem.get("imagescount");
			// A missing, empty or "0" count shows the no-photos string. Any other value is shown
			// as given, followed by a space and the photos label, so "12" becomes "12 " plus that
			// label.
			if (StringsUtils.isEmpty(imgCount) || imgCount.equals("0")) {
				holder.count.setText(this.mContext.getString(R.string.std_nessuna_photos_label));
			} else {
				holder.count.setText(new StringBuilder(imgCount).append(" ").append(this.mContext.getString(R.string.std_photos_label)).toString());
			}

			String image = "";
			String sImageUrl = "";
			image = currentItem.get("cover");
			// Without a cover, sImageUrl stays empty and the loader shows the default icon set by
			// showImageForEmptyUri.
			if (StringsUtils.isNotEmpty(image)) {
				// size suffix "<width>x<height>c" in pixels
				String imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)) + "x"
						+ String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity))
						+ "c";

				// Joins a fixed base URL, the app's user id, the pixel size suffix and the cover
				// file name with slashes. A 60 by 40 setting at density 1.5 requests size
				// "90x60c".
				sImageUrl = "http://cdn.example/" + IPConstants.app_settings.get("userid") + "/"
						+ imageSize + "/"
						+ image;

				// The value "clear" means a transparent background behind the image; any other
				// value is parsed as a colour.
				if(!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear"))
					holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				else
					holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
			}else{
				holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
			}

			// Each view is reset before loading, so a recycled row does not keep the previous
			// gallery's cover. Images are cached on disk only, and each load waits 500 ms before
			// starting.
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_icon)
			.resetViewBeforeLoading(true)
			.delayBeforeLoading(500)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.build();

			mImageLoader.displayImage(sImageUrl, holder.smallpic, displayOptions, new ImageLoadingListener(){

				@Override
				public
				void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public
				void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				@Override
				public
				void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public
				void onLoadingCancelled(String imageUri, View view) { }}
			, new ImageLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view,
						int current, int total) { }}
			);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}

	@Override
	public void init() {

	}
}
