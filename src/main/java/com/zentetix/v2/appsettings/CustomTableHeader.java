/*
 * Styles table headers from the string values in IPConstants.app_settings: the header background,
 * the gravity of the header layout and its title, and the title's colour, font, size and padding.
 * setBackGroundOfTableHeader tries an image background first. When no image applies, it falls back
 * either to styling the title view or to a rounded colour drawable. Every public method changes
 * the view it is given in place and returns that same view. Settings are read on each call, so the
 * map must be filled before these methods run.
 */
package com.zentetix.v2.appsettings;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IView;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.MarqueeTextView;
import com.zentetix.v2.widgets.R;

/**
 * Holds only static helpers and keeps no state of its own, so all behaviour depends on the shared
 * settings map.
 */
public final class CustomTableHeader implements IView {

	
	public static LinearLayout setBackGroundOfTableHeader(Context mContext,LinearLayout view,String component) {
		// Set by each branch that could not apply an image, and by any exception, so that the
		// fallback below runs.
		boolean isNullBg = false;
		
			try {
				// With no component, an image is used only when the standard header colour is
				// "clear". If that key is missing, get returns null and the call throws, so the
				// catch switches to the fallback.
				if(StringsUtils.isEmpty(component)){
					if (IPConstants.app_settings.get("app_std_header_color").equalsIgnoreCase("clear")) {
						// The image setting must exist and be longer than one character. If it is
						// absent or one character long, nothing is set and isNullBg stays false,
						// so the view keeps its current background.
						if (IPConstants.app_settings.containsKey("app_std_table_header_image_bg")&& IPConstants.app_settings.get("app_std_table_header_image_bg").length() > 1) {
							BitmapDrawable tblHeaderBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_table_header_image_bg"), mContext);
							if (tblHeaderBg != null) {
								view.setBackgroundDrawable(tblHeaderBg);
							}else{
								isNullBg = true;
							}
						}
					}else{
						isNullBg = true;
					}
				}else{
					// Example: component "news" gives the key
					// "app_std_table_news_header_image_bg".
					String customKey = CustomTableHeader.getHeaderImageKey(component);
					// The component image is used only when its setting is longer than one
					// character and app_has_header is "YES" in any letter case.
					if (IPConstants.app_settings.containsKey(customKey)
							&& IPConstants.app_settings.get(customKey).length() > 1
							&& IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("YES")) {
						BitmapDrawable tblHeaderBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get(customKey), mContext);
						// The standard image is loaded up front as the fallback for when the
						// component image fails to load. If it is also null, setting it removes
						// the background.
						BitmapDrawable tblHeaderBgStandard = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_table_header_image_bg"), mContext);
						if (tblHeaderBg != null) {
							view.setBackgroundDrawable(tblHeaderBg);
						} else {
							view.setBackgroundDrawable(tblHeaderBgStandard);
						}
					}else{
						isNullBg = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isNullBg = true;
			}
		
		// Runs when no image background was applied or an exception occurred.
		if (isNullBg) {
			try {
				// In "clear" mode the layout gets no drawable. Instead the title view with id
				// table_title_header gets 10 px padding, and then a font, text size, text colour
				// and background colour for each gradient-header key that is present.
				if (IPConstants.app_settings.get("app_std_header_color").equalsIgnoreCase("clear")) {
					 TextView tvHeader=(TextView)view.findViewById(R.id.table_title_header);
					 tvHeader.setPadding(10, 10, 10, 10);
					 if(IPConstants.app_settings.containsKey("app_std_gradient_header_text_font")){
							// Fonts load from the assets folder under fonts/, so the setting holds
							// a file name relative to that folder.
							Typeface tvSubtitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_gradient_header_text_font"));
					        tvHeader.setTypeface(tvSubtitleTypeface);
					 }
					 if(IPConstants.app_settings.containsKey("app_std_gradient_header_text_size")){
						 tvHeader.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_gradient_header_text_size")));
					 }
					 if(IPConstants.app_settings.containsKey("app_std_gradient_header_text_color")){
						 tvHeader.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_gradient_header_text_color")));
					 }
					 if(IPConstants.app_settings.containsKey("app_std_gradient_header_bg_color")){
						 tvHeader.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_gradient_header_bg_color")));
					 }
				}else{
					// Otherwise the header colour setting is parsed and passed twice, with the
					// shared radius of 10 and the "round_top" mode, to build the shaped drawable.
					int headerColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_header_color"));
					GradientDrawable thBg = CustomGradientDrawable.getShapedDrawable(IPConstants.app_std_border_radius, headerColor, headerColor, 2, "round_top");
					view.setBackgroundDrawable(thBg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	/**
	 * Returns null for an empty component. The only caller here passes a non-empty one.
	 */
	private static String getHeaderImageKey(String component){
		String key = null;
		if(StringsUtils.isNotEmpty(component)){
			key = "app_std_table_" + component + "_header_image_bg";
		}
		return key;
	}
	
	/**
	 * Sets the same gravity on the header layout and its title from
	 * app_std_title_header_alignment, matched trimmed and case-insensitively against bottom_left,
	 * left, right and center. When the key is absent, both default to vertically centred left. A
	 * value that is present but empty or unrecognised leaves both gravities unchanged, and null
	 * arguments skip every change.
	 */
	public static LinearLayout alignTableHeader(LinearLayout tableHeader,TextView tvHeaderTitle){
		if(tableHeader!=null && tvHeaderTitle!=null){
			try {
				if(IPConstants.app_settings.containsKey("app_std_title_header_alignment")){
					String headerParam = IPConstants.app_settings.get("app_std_title_header_alignment");
					if(StringsUtils.isNotEmpty(headerParam)){
						if(headerParam.trim().equalsIgnoreCase("bottom_left")){
							tableHeader.setGravity(Gravity.BOTTOM|Gravity.LEFT);
							tvHeaderTitle.setGravity(Gravity.BOTTOM|Gravity.LEFT);
						}else if(headerParam.trim().equalsIgnoreCase("left")){
							tableHeader.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
							tvHeaderTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
						}else if(headerParam.trim().equalsIgnoreCase("right")){
							tableHeader.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
							tvHeaderTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
						}else if(headerParam.trim().equalsIgnoreCase("center")){
							tableHeader.setGravity(Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.CENTER);
						}
					}
				}else{
					tableHeader.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					tvHeaderTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tableHeader;
	}
	
	/**
	 * Follows the same rules as alignTableHeader but reads its own key,
	 * app_std_title_header_alignment_location_home.
	 */
	public static LinearLayout alignLocationHomeTableHeader(LinearLayout tableHeader,TextView tvHeaderTitle){
		if(tableHeader!=null && tvHeaderTitle!=null){
			try {
				if(IPConstants.app_settings.containsKey("app_std_title_header_alignment_location_home")){
					String headerParam = IPConstants.app_settings.get("app_std_title_header_alignment_location_home");
					if(StringsUtils.isNotEmpty(headerParam)){
						if(headerParam.trim().equalsIgnoreCase("bottom_left")){
							tableHeader.setGravity(Gravity.BOTTOM|Gravity.LEFT);
							tvHeaderTitle.setGravity(Gravity.BOTTOM|Gravity.LEFT);
						}else if(headerParam.trim().equalsIgnoreCase("left")){
							tableHeader.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
							tvHeaderTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
						}else if(headerParam.trim().equalsIgnoreCase("right")){
							tableHeader.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
							tvHeaderTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
						}else if(headerParam.trim().equalsIgnoreCase("center")){
							tableHeader.setGravity(Gravity.CENTER);
							tvHeaderTitle.setGravity(Gravity.CENTER);
						}
					}
				}else{
					tableHeader.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					tvHeaderTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tableHeader;
	}
	
	public static MarqueeTextView customizeTableHeaderText(MarqueeTextView tvHeaderTitle,Context mContext,String title){
		int headerLeftMargin = 0;
		try {
			// If this margin or the size below is not a number, the NumberFormatException jumps to
			// the catch and skips every later step, possibly including setText.
			if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin")) {
				headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));
			}
			
			// The margin is applied as left padding in pixels, not as a layout margin. With no
			// setting it stays 0.
			tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, 0);
			tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));
			tvHeaderTitle.setText(title);
			if (IPConstants.app_settings.containsKey("app_std_title_header_font_android")) {
				Typeface tvHeaderTypeface = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/" + IPConstants.app_settings.get("app_std_title_header_font_android"));
				tvHeaderTitle.setTypeface(tvHeaderTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_title_header_size")) {
				tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size")));
			}
			
			// WRAP_CONTENT in both directions replaces any layout params the title already had, so
			// the title sizes to its text.
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvHeaderTitle.setLayoutParams(titleParams);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return tvHeaderTitle;
	}

}
