/*
 * Renders list rows for items with a circular image, title, subtitle, price and a disclosure icon,
 * all read from string maps. getView reuses a recycled row or calls newView, which builds a
 * ViewHolder, applies optional fonts, sizes and colours, and sizes and positions the image and
 * disclosure icon from app_settings. setCustomView then picks the row background and disclosure
 * icon by view type and calls bindView. bindView fills in the text, stores the item's ids on the
 * row as keyed tags, and builds the image URL. Only the subtitle and price steps catch exceptions,
 * so other failures propagate to getView's caller.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CircularImageView;
import com.zentetix.v2.widgets.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class PuchagesableProductsAdapter extends CustomArrayAdapter {

	public PuchagesableProductsAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, res, dataSet, "");
	}
	
	@Override
	public void init() {}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// This code has no try, so an out-of-range position or a bind error propagates to the
		// caller.
		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		if (convertView == null) {
			view = newView(parent);
		} else {
			view = convertView;
		}
		int type = getItemViewType(position);
		setCustomView(view, type, currentItem);
		
		return view;
	}

	@Override
	public void setCustomView(View v, int type, Map<String, String> currentItem) {
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.title.setTextColor(this.title_colors[type]);
		holder.subtitle.setTextColor(this.subtitle_colors[type]);

		
		// A bitmap from rowBackgrounds for this type is used when one exists. Otherwise, when the
		// list is empty or the entry is null, the row falls back to colorDrawables[type] on the
		// container.
		boolean isNullBg = false;
		if (rowBackgrounds.size() > 0){
			// Requires type to be below rowBackgrounds.size() whenever that list is non-empty.
			BitmapDrawable bitmap =  rowBackgrounds.get(type);
			if (null != bitmap){
				holder.rowBg.setImageDrawable(bitmap);
			}else{
				isNullBg = true;
			}
		}
		
		if (rowBackgrounds.size()==0 || isNullBg){
			ColorDrawable color = colorDrawables[type];
			
			// The same ColorDrawable instance from colorDrawables is set on every row of this
			// type, so the alpha is applied to that shared object.
			color.setAlpha(alpha);//control the alpha!
			holder.rowContainer.setBackgroundDrawable(color);
		}
		
		// When no disclosure icons are loaded, the icon the layout defines stays in place.
		if (disclosureIcons.size()>0){
			holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
		}
		
		bindView(v, currentItem);
	}
	
	@Override
	public View newView(ViewGroup parent) {
		View v = mInflater.inflate(mRowLayout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.smallpic = (CircularImageView) v.findViewById(R.id.smallpic);
		holder.title = (TextView) v.findViewById(R.id.title);
		holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
		holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
		holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
		holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
		holder.price = (TextView) v.findViewById(R.id.price);
		
		// Each style setting is optional. A non-numeric size throws NumberFormatException, which
		// nothing in this code catches.
		if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")){ 
			Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android") );
			holder.title.setTypeface(tvTitleTypeface);
		}
		
		if (IPConstants.app_settings.containsKey("app_std_title_table_size")){ 
			holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
		}
		
		if (IPConstants.app_settings.containsKey("app_std_title_table_color")){ 
			holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
		}
		
		if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){ 
			Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android") );
			holder.subtitle.setTypeface(tvSubtitleTypeface);
		}
		
		if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")){ 
			holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
		}
		
		if (IPConstants.app_settings.containsKey("app_std_subtitle_table_color")){ 
			holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));
		}
		
		if (IPConstants.app_settings.containsKey("app_std_price_table_font_android")){ 
			Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_price_table_font_android") );
			holder.price.setTypeface(tvSubtitleTypeface);
		}
		
		if (IPConstants.app_settings.containsKey("app_std_price_table_size")){ 
			holder.price.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_price_table_size")));
		}
		
		if (IPConstants.app_settings.containsKey("app_std_price_table_color")){ 
			holder.price.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_price_table_color")));
		}
		
		// Missing margin settings leave 0. With full width "NO", a right setting of "10" gives 30
		// and a left setting of "10" gives 32; otherwise both give 15.
		int left_margin = 0;
		int right_margin = 0;
		
		// "NO" is matched ignoring case; an absent key or any other value takes the +5 branch.
		if (IPConstants.app_settings.containsKey("app_std_table_full_width")
				&& IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")){
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){ 
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
			}
			if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){ 
				left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
			}
		}else{
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")){ 
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
			}
			if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")){ 
				left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
			}
		}
		
		// Both image dimension settings are required, because parseInt throws on null. They are
		// scaled by density: for example, 60 at density 1.5 gives 90.
		RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity) ,
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
		
		// Only the left margin comes from settings; the top, right and bottom margins are fixed at
		// 5.
		pictureParams.setMargins(left_margin, 5, 5, 5);
		
		holder.smallpic.setLayoutParams(pictureParams);
		
		// Reuses the icon's existing params, so its parent in the layout must be a RelativeLayout
		// for the cast to succeed.
		RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
		disclosureParams.setMargins(10, 0, right_margin, 0);
		holder.disclosureIcon.setLayoutParams(disclosureParams);
		
		v.setTag(holder);
		return v;
	}
	
	@Override
	public void bindView(View view, Map<String, String> currentItem) {
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase")){ 
			// The title is upper-cased only when the setting equals YES, ignoring case; otherwise
			// it is shown unchanged.
			if (IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
				holder.title.setText(currentItem.get("title").toUpperCase());
			}else{
				holder.title.setText(currentItem.get("title"));
			}
		}else{
			holder.title.setText(currentItem.get("title"));
		}
		
		// The uniqueid, value and title are kept on the row view under resource-id keys; uniqueid
		// is written only when the item has one.
		if (currentItem.containsKey("uniqueid")){
			view.setTag(R.id.uniqueid, currentItem.get("uniqueid"));
		}
		
		view.setTag(R.id.id, currentItem.get("value"));
		view.setTag(R.id.titleName, currentItem.get("title"));
		
		// Place a subtitle into the view, if present
		try {
			String subtitleString = currentItem.get("subtitle");
			if (StringUtils.isNotEmpty(subtitleString)) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(StringsUtils.capitalizeFirstLetters(subtitleString));
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.subtitle.setVisibility(View.GONE);
		}
		
		try {
			// Mirrors the subtitle step: an empty value or a failure hides the price.
			String priceString = currentItem.get("price");
			if (StringsUtils.isNotEmpty(priceString)) {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(StringsUtils.capitalizeFirstLetters(priceString));
			} else {
				holder.price.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.price.setVisibility(View.GONE);
		}

		String imgSmall = currentItem.get("image");
		// The image key must be present. An empty name clears both the background and the
		// drawable, so a recycled row stops showing the previous image.
		if (imgSmall.length() > 0) {
			
			// Uses the same density scaling as the layout size: for example, 60x60 at density 2
			// gives "120x120c".
			String imageSize =  String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity))+
								"x"+
								String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity))+"c";
			
			String imageUrl = "http://cdn.mobilestudio.example/" + IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + imgSmall;

			// The border colour comes from the voucher list setting, with a fixed width of 3.
			holder.smallpic.setBorderColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_list_image_border_color")));
			holder.smallpic.setBorderWidth(3);
			
			holder.smallpic.loadImage(imageUrl);
		} else {
			holder.smallpic.setBackgroundColor(0);
			holder.smallpic.setImageDrawable(null);
		}
		
		
	}
	
	/**
	 * Caches the child views found in newView so that binding avoids repeated lookups.
	 */
	private static class ViewHolder {
		CircularImageView	smallpic;
		TextView 	 	title;
		TextView 		subtitle;
		TextView 	 	price;
		ImageView	    disclosureIcon;
		FrameLayout	    rowContainer;
		ImageView	 	rowBg;
	}

	/**
	 * Returns null.
	 */
	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
	
}
