/*
 * Renders each voucher map from mDataSet as a list row. getView reuses a recycled row or inflates
 * one through newView, which stores the child views in a ViewHolder set as the view tag and
 * applies fonts, sizes, image size and margins. setCustomView then applies colors and backgrounds
 * for the row's view type and calls bindView. bindView fills the title, price, a date line that
 * depends on status, either the distance or the disclosure icon, and the thumbnail. All styling
 * reads the shared IPConstants.app_settings map, and row data comes from string keys such as
 * title, value, currency, status, distance and image.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.CurrencyUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.CircularImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VouchersArrayAdapter extends CustomArrayAdapter{

	public VouchersArrayAdapter(Context context, int res,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet2,
			boolean wantGPS, boolean hasNet, GPSTracker gps) {
		// Call Custom Constructor
		super(context, res, mDataSet2, wantGPS, hasNet, gps,"");

	}

	@Override
	public void init() {
	}

	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}

	/**
	 * Standard recycling: a non-null convertView already carries a ViewHolder tag from newView, so
	 * only the binding work is repeated for it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the current item.
		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

		// CurrentView.
		View view;

		if (convertView == null) {
			view = newView(parent);

		} else {
			view = convertView;
		}

		// Find out what type of row it is and update it's contents.
		int type = getItemViewType(position);
		setCustomView(view, type, currentItem);

		// Return the view.
		return view;
	}

	@Override
	public void setCustomView(View v, int type,
			Map<String, String> currentItem) {

		// The tag must be the ViewHolder set in newView, so any view passed here or to bindView
		// has to come from newView. The type must also be a valid index into title_colors,
		// subtitle_colors and colorDrawables.
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.title.setTextColor(title_colors[type]);
		holder.subtitle.setTextColor(subtitle_colors[type]);
		holder.subtitleExtra.setTextColor(subtitle_colors[type]);
		
		// Distance Background Style
		if (distanceBg != null) {
			// An inherited distanceBg is reused when set. Otherwise a rounded shape is built only
			// if all three distance settings exist, and it is rebuilt on every bind.
			holder.distance.setBackgroundDrawable(distanceBg);
		} else if (IPConstants.app_settings.containsKey("app_std_distance_border_radius") && IPConstants.app_settings.containsKey("app_std_distance_bg_color")&& IPConstants.app_settings.containsKey("app_std_distance_border_color")) {

			float radius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
			int fill = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
			int stroke = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));

			GradientDrawable distanceBg = CustomGradientDrawable.getShapedDrawable(radius,fill,stroke,1, null);
			holder.distance.setBackgroundDrawable(distanceBg);
			 
			
		}	

		// nullBg marks a rowBackgrounds list that has no bitmap for this type, so the color
		// fallback below also covers that case.
		boolean nullBg = false;
		if (rowBackgrounds.size() > 0) {
			BitmapDrawable bitmap = rowBackgrounds.get(type);
			if (bitmap != null) {
				holder.rowBg.setImageDrawable(bitmap);
			} else {
				nullBg = true;
			}
		}
		if (rowBackgrounds.size() == 0 || nullBg) {
			// The ColorDrawable is the instance held in colorDrawables, so setting its alpha
			// affects every row of this type. When a bitmap was used instead, the container
			// background is left as it was.
			ColorDrawable color = colorDrawables[type];
			color.setAlpha(alpha);
			holder.rowContainer.setBackgroundDrawable(color);
		}

		// Per-type disclosure icons are applied only when the list has entries; otherwise the icon
		// from the layout stays.
		if (disclosureIcons.size() > 0) {
			holder.disclosureIcon.setImageDrawable(disclosureIcons
					.get(type));
		}

		// Binding runs after styling, so the data-driven visibility and layout rules in bindView
		// act on a row already styled for its type.
		bindView(v, currentItem);
	}

	@Override
	public View newView(ViewGroup parent) {

		// Inflate Row.
		final View v = mInflater.inflate(mRowLayout, parent,false);

		// Get the Layout.
		ViewHolder holder = new ViewHolder();
		holder.smallpic = (CircularImageView) v.findViewById(R.id.smallpic);

		holder.title = (TextView) v.findViewById(R.id.title);
		holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
		holder.subtitleExtra = (TextView) v.findViewById(R.id.subtitleExtra);
		holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
		holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
		holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
		holder.distance = (TextView) v.findViewById(R.id.distance);

	    // Setting the title and subtitle styles.
	    if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
	    	// If font exits, apply the font.
	    	Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
	    	// The font name is resolved under the assets fonts folder; a missing key keeps the
	    	// layout's typeface.
	    	holder.title.setTypeface(tvTitleTypeface); 

	    }
	    if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
	    	holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
	    }
	    // setCustomView sets the title and subtitle colors again from title_colors and
	    // subtitle_colors on every bind, replacing these values.
	    holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

	    if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){
	    	// If font exits, apply the font.
	    	Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
	    	holder.subtitle.setTypeface(tvSubtitleTypeface); 

	    }
	    if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
	    	holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
	    }
	    holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));

		// ************************
		// Calculating adaptive Margin for Image / Distance / Disclosure icon.
		// Right
		//*************************
		    
	    int right_margin = 0;
	    int left_margin = 0;

	    // Margins depend on full width being "NO" (in any case). For example, a right setting of
	    // 10 and a left setting of 10 give 30 and 32 in that case, and 15 and 15 otherwise. Absent
	    // keys leave 0.
	    if (IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
		    if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				// Getting Right Margin.
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"));
				right_margin += 20;
	    	}
	    	if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
	    		// Getting Left Margin.
	    		left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"));
	    		left_margin += 22;
	    	}
	    } else {
	    	if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				// Getting Right Margin.
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"));
				right_margin += 5;
	    	}
	    	if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
	    		// Getting Left Margin.
	    		left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"));
	    		left_margin += 5;
	    	}
	    }
		

	    // Image size is the configured width and height times mDensity, rounded; for example, 40
	    // at density 1.5 gives 60 pixels. The left margin is the adaptive value, the other sides
	    // are 5.
	    RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity), Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
	    pictureParams.setMargins(left_margin , 5, 5, 5);
	    holder.smallpic.setLayoutParams(pictureParams);

	    //hardcoded
		RelativeLayout.LayoutParams disclosureParams = ((RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams());
		// The disclosure icon takes the adaptive right margin, so it lines up with the row edge
		// chosen above.
		disclosureParams.setMargins(10,0,right_margin,0);
		holder.disclosureIcon.setLayoutParams(disclosureParams);

	    // Caching the holder in the tag lets setCustomView and bindView skip findViewById on every
	    // bind.
	    v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View v, Map<String, String> currentItem) {

		ViewHolder holder = (ViewHolder) v.getTag();

	    // The title is upper-cased only when the setting equals "YES", ignoring case; otherwise it
	    // is shown as stored.
	    if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {

			holder.title.setText(currentItem.get("title").toUpperCase());

		} else {
			holder.title.setText(currentItem.get("title"));
		}
	    
		String priceString = currentItem.get("value");
		String currencyString = currentItem.get("currency");
		
		// check that value is empty or null
		if(StringsUtils.isNotEmpty(priceString)){
			holder.subtitle.setVisibility(View.VISIBLE);
			// Clearing first matters on recycled rows: if the formatter returns no map or no
			// "symboled_currency_end", the subtitle stays visible but empty rather than showing a
			// previous row's price.
			holder.subtitle.setText("");
			HashMap<String, String> map = CurrencyUtils.getFormattedCurrencyByCode(mContext, currencyString, priceString);
			if (map != null && map.size() > 0 ) {
				
				// Handle Currency Label.
				if (map.containsKey("symboled_currency_end")) {
					
					holder.subtitle.setText(map.get("symboled_currency_end"));
				}
				
			}
		}else{
			holder.subtitle.setVisibility(View.GONE);
		}
		
		try {
			// Get subtitle extra
			String subtitleExtraString = "";
			// A missing or non-numeric status throws here, and the catch hides the date line.
			int cat_type = Integer.valueOf(currentItem.get("status")).intValue();
	
			// Status 0 shows the expiration date as valid-until, 1 shows the redemption date and 2
			// shows the expiration date as expired. Any other number leaves the string empty, so
			// the line is hidden.
			if (cat_type == 0) {
				subtitleExtraString = mContext.getString(R.string.voucher_valid_until, TimeDateUtils.formatFullDateWithLocale(currentItem.get("expiration_date"), mContext));
			} else if (cat_type == 1) {
				subtitleExtraString = mContext.getString(R.string.voucher_redempt_at, TimeDateUtils.formatFullDateWithLocale(currentItem.get("redemption_date"), mContext));
			} else if (cat_type == 2) {
				subtitleExtraString = mContext.getString(R.string.voucher_expried_at, TimeDateUtils.formatFullDateWithLocale(currentItem.get("expiration_date"), mContext));
			} 
	
			
			// check that value is empty or null or not.
			if (StringsUtils.isNotEmpty(subtitleExtraString)) {
	
				holder.subtitleExtra.setVisibility(View.VISIBLE);
				holder.subtitleExtra.setText(subtitleExtraString);
	
			} else {
				holder.subtitleExtra.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.subtitleExtra.setVisibility(View.GONE);
		}

		// GPSReq stays true, meaning the disclosure icon is shown, unless every check passes.
		// These checks are network and GPS wanted, a tracker present with at least one non-zero
		// coordinate, and a non-empty distance that is not exactly "0", "0.0" or "0.00". A value
		// such as "0.000" still passes.
		boolean GPSReq = true;
		
		// Check if we are Using The GPS or not
		if ((hasNet && wantGPS) && gpsTracker != null &&
		    //Check if GPS was found
		    (gpsTracker.getLatitude() != 0.0 || gpsTracker.getLongitude() != 0.0) &&
		    //Is Distance Feed set?
		    currentItem.containsKey("distance") && //
		    //If Distance set, is it NULL?
		    !StringsUtils.isEmpty(currentItem.get("distance")) && //
		    //Check if Distance Returned from Service = to Zero
		    !(currentItem.get("distance").equals("0") || //
		      currentItem.get("distance").equals("0.00") || //
			  currentItem.get("distance").equals("0.0"))) {

			GPSReq = false;
	
			
		}	
		
		if(!GPSReq){
			String bypass_gps = currentItem.get("distance");
			
			if(StringsUtils.isNotEmpty(bypass_gps)){
	
				// set distance pair or disclosure pair
				setPairVisibility(holder, "distance");
				// The raw value is set first, so a distance containing a comma, or one that fails
				// parsing, is still displayed with the unit.
				holder.distance.setText(bypass_gps + " Km");
				
				// BigDecimal does not accept a comma, so only comma-free values are parsed and
				// rounded.
				if(!bypass_gps.contains(",")){
					// if round number.
						try {
							
							// The distance is passed through NumberUtils.round with scale 2 and
							// the result replaces the raw text.
							bypass_gps = NumberUtils.round(new BigDecimal(bypass_gps),2,true).toString();
							
							holder.distance.setText(bypass_gps + " Km");
						} catch (NumberFormatException e) {
							// Non-numeric text from BigDecimal lands here and leaves the distance
							// showing the unformatted value.
							e.printStackTrace();
						}
					
	
				}
				
				
	
			}
		}
		
		// No distance available, show the disclosure icon
		if(GPSReq){
			// This hides the distance, so the styling block below is skipped and the subtitle
			// anchors to the icon.
			setPairVisibility(holder, "disclosure");
		}

		
		// apply distance style
		// Setting Distance Color + Distance
		// Font size 
		if (holder.distance.getVisibility() == View.VISIBLE) {
			
			if (IPConstants.app_settings.containsKey("app_std_distance_color")) {
				holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
	    	}
			
			if (IPConstants.app_settings.containsKey("app_std_distance_size")) {
				holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
	      	}	

			// SETTING DISTANCE MARGIN RIGHT, Android Pixels
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The distance layout params are replaced only when this margin key exists; otherwise
			// the XML placement is kept.
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
				 
				// Getting Right Margin.
				int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));

				lp.setMargins(0,0,distance_right_margin,0);
				lp.addRule(RelativeLayout.BELOW, R.id.title);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// 5 px of padding.
				holder.distance.setPadding(5, 5, 5, 5);
				holder.distance.setLayoutParams(lp);

	    	}

		}

		// Get the Subtitle
		RelativeLayout.LayoutParams subtitleParams = ((RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams());
		// The holder reuses the same LayoutParams object, and addRule replaces an existing rule of
		// the same verb. A recycled row's LEFT_OF anchor therefore switches between the distance
		// and the disclosure icon. If neither is visible, the earlier anchor remains.
		subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
		subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);

		// Place Price to the left of Distance Or Disclosure Icon	
		if (holder.distance.getVisibility() == View.VISIBLE) {
			subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
		} else if (holder.disclosureIcon.getVisibility() == View.VISIBLE) {
			subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
		}

		// Place Layout
		holder.subtitle.setLayoutParams(subtitleParams);
		

		String imgSmall = currentItem.get("image");
		// A non-empty image name loads a remote thumbnail. An empty one clears the picture so a
		// recycled row does not keep the previous image.
		if (imgSmall.length() > 0) {
			// Image URL format: <host>/<userid>/<width>x<height>c/<image>
			String imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)) + "x" + String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)) + "c";
			String imageUrl = "http://cdn.imagehost.example/" + IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + imgSmall;
			
			// The border color and a 3-pixel border width are applied only for rows that have an
			// image.
			holder.smallpic.setBorderColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_list_image_border_color")));
			holder.smallpic.setBorderWidth(3);
		    
			holder.smallpic.loadImage(imageUrl);

		} else {
			holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
			holder.smallpic.setImageDrawable(null);
		}
	}

	// Set pair disclosure or distance visibility
	private void setPairVisibility(ViewHolder holder,String toSet){
		if(StringsUtils.isNotEmpty(toSet)){
			if(toSet.equalsIgnoreCase("disclosure")){
				holder.disclosureIcon.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.GONE);
			}else if(toSet.equalsIgnoreCase("distance")){
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.distance.setVisibility(View.VISIBLE);
			}
		}else{ 
			setPairVisibility(holder,"disclosure");
		}
		
	}
	
	/**
	 * Holds the child views found once in newView. Being static, it keeps no reference to the
	 * adapter.
	 */
	static private class ViewHolder {

		CircularImageView smallpic;
		TextView title;
		TextView distance;
		ImageView disclosureIcon;
		FrameLayout rowContainer;
		ImageView rowBg;
		TextView subtitle;
		TextView subtitleExtra;

	}

}
