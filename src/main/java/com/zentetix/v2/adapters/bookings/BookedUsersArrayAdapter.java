/*
 * Renders each booked user as a list row with a circular photo and full name, styled from the
 * global app_settings map. getView reuses a recycled row or builds one with newView. newView
 * inflates the layout, caches child views in a ViewHolder stored as the row's tag, and applies
 * fonts, text size, colour and image-box geometry once. setCustomView then picks the background
 * for the item's view type and calls bindView, which fills the name and starts an asynchronous
 * photo load.
 */
package com.zentetix.v2.adapters.bookings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.LoadImageForBookedUser;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CircularImageView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BookedUsersArrayAdapter extends CustomArrayAdapter {


	public BookedUsersArrayAdapter(Context context, int textViewResourceId,
                                   CopyOnWriteArrayList<ConcurrentHashMap<String, String>> objects) {
		super(context, textViewResourceId, objects, "");
	}	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ConcurrentHashMap<String, String> currentItem = this.mDataSet.get(position);     

		// Settings-based styling happens only when a row is inflated; a recycled convertView keeps
		// its styling and is only rebound to the new item below.
		View view = convertView;
		
        if( view == null) {
        	view = newView(parent);
        }

        int type = getItemViewType(position);

        setCustomView(view, type, currentItem);

        return view;
	}

	
	/**
	 * Standard Setting Handler for Viewholder
	 * @param v Current view
	 * @param type Type of item
	 * @param currentItem Current Item
	 */
	@Override
	protected void setCustomView(View v, int type,
			Map<String, String> currentItem) {
		
		// Get the ViewHolder back to get fast access to the TextViews.
        ViewHolder holder = (ViewHolder)v.getTag();
        
        int rowBgSize = rowBackgrounds.size();
        
        boolean isNullBg = false;
        
        // A bitmap background is used when any are configured and one exists for this type. If
        // none are configured, or this type's entry is null, the row falls back to the colour
        // drawable for the type, with the adapter's alpha applied.
        if( rowBgSize > 0 ) {
        	BitmapDrawable bitmap = rowBackgrounds.get(type);
        	if( bitmap != null) {
        		holder.rowContainer.setBackgroundDrawable(bitmap);
        	}else{
        		isNullBg = true;
        	}
        }
        
        if(rowBgSize == 0 || isNullBg) {
        	ColorDrawable color = colorDrawables[type];
        	color.setAlpha(alpha);
        	holder.rowContainer.setBackgroundDrawable(color);
        }
        
        bindView(v, currentItem);
	}

	
	/**
	 * Class which represents the ViewHolder
	 * inside the custom table row
	 *
	 */
    private static class ViewHolder {
    	TextView fullname;
    	RelativeLayout rowContainer;
    	CircularImageView smallpic;
    	RelativeLayout imageContainer;
    }
    
    
    @Override
	public void init(){}
	
	
	/**
	 * Inflates the current view from layout xml.
	 * @param parent parent view
	 * @return the inflated view
	 */
	@Override
	protected View newView(ViewGroup parent) {
		// attachToRoot is false so the list can attach the row itself, while the parent still
		// resolves the layout's own parameters.
		View v = mInflater.inflate(mRowLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        
        /** set view in viewholder */
		
        holder.smallpic = (CircularImageView)v.findViewById(R.id.user_image);
        holder.imageContainer = (RelativeLayout)v.findViewById(R.id.user_image_container);
        
        holder.fullname = (TextView)v.findViewById(R.id.user_full_name);
        holder.rowContainer = (RelativeLayout)v.findViewById(R.id.booked_users_layout);
       
        
        if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")) {
    		Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), 
    				"fonts/" +
    				IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
    		holder.fullname.setTypeface(tvTitleTypeface);
    	}
        
        if (IPConstants.app_settings.containsKey("app_std_booked_user_fullname_text_size") &&
				StringsUtils.isNotEmpty(IPConstants.app_settings.get("app_std_booked_user_fullname_text_size"))) {
			// Float.valueOf throws on a value that is not a number; the key is only read when
			// present and non-empty.
			float fullname_text_size = Float.valueOf(IPConstants.app_settings.get("app_std_booked_user_fullname_text_size"));
			holder.fullname.setTextSize(fullname_text_size);
		}
        
        if (IPConstants.app_settings.containsKey("app_std_booked_user_name_text_color") &&
				StringsUtils.isNotEmpty(IPConstants.app_settings.get("app_std_booked_user_name_text_color"))) {
        	String fullname_text_color = IPConstants.app_settings.get("app_std_booked_user_name_text_color");
			int fullname_text_color_int = HackyColorParser.parseColor(fullname_text_color);
			holder.fullname.setTextColor(fullname_text_color_int);
		}
        int image_right_margin;
		int image_left_margin = 0;
        
        // The left image margin is the row left-margin setting plus 22 when the table is not full
        // width, otherwise plus 5; a setting of 10 gives 32 or 15. Without the setting it stays 0,
        // and it is used as raw pixels, not scaled by density.
        if (IPConstants.app_settings.containsKey("app_std_table_full_width") && 
				IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				image_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
			}
			if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
				image_left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
			}
		} else {
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				image_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
			}
			if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
				image_left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
			}
		}
		
		// The width and height settings are required, since Integer.parseInt fails on a missing or
		// non-numeric value. Each is multiplied by mDensity and rounded, so 40 at density 1.5
		// gives a 60-pixel box.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
		// The right margin is fixed at 5, and the box is centred vertically in the row.
		params.setMargins(image_left_margin, 0, 5, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.imageContainer.setLayoutParams(params);
        
        
        
        // The holder must be stored before returning, because setCustomView and bindView read it
        // back through getTag.
        v.setTag(holder);
        return v;
	}
	
	@Override
	protected void bindView(View view,
			Map<String, String> currentItem) {
		// Get the ViewHolder back to get fast access to the TextViews.
		ViewHolder holder = (ViewHolder)view.getTag();
		
		// String concatenation turns a missing name or surname into the text null.
		String userfullname = currentItem.get("name") + " " + currentItem.get("surname");
        if(IPConstants.app_settings.containsKey("app_std_booked_user_name_uppercase") &&
			IPConstants.app_settings.get("app_std_booked_user_name_uppercase").equalsIgnoreCase("YES")) {
        	
        	holder.fullname.setText(userfullname.toUpperCase());
        } else {
        	holder.fullname.setText(StringsUtils.capitalizeFirstLetters(userfullname));
        }
		
        // Sex is mandatory here, because a null value fails on toLowerCase. It is lower-cased and
        // trimmed before being handed to the loader.
        String sex = currentItem.get("sex");
		sex = sex.toLowerCase().trim();
  
		String imageUrl = currentItem.get("image");
		String fb_user_id = currentItem.get("fb_user_id");
		if(StringsUtils.isNotEmpty(imageUrl)) {
			// The border width defaults to 5 and keeps that value when the setting is not a valid
			// integer.
			int boarder = 5;
			if (IPConstants.app_settings.containsKey("app_std_circular_image_border") && IPConstants.app_settings.get("app_std_circular_image_border") != null) {
				try {
					boarder = Integer.valueOf(IPConstants.app_settings.get("app_std_circular_image_border"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The loader is given only the image view, so the URL reaches it through this tag.
			holder.smallpic.setTag(imageUrl);
        	// A non-empty fb_user_id selects the loader constructor with the extra true flag;
        	// otherwise the four-argument form is used.
        	if (StringsUtils.isEmpty(fb_user_id)) {
        		new LoadImageForBookedUser(mContext, boarder, sex, false).execute(holder.smallpic);
        	} else {
        		new LoadImageForBookedUser(mContext, boarder, sex, false, true).execute(holder.smallpic);
        	}
		} else {
			// With no image URL, no load starts and the photo background is cleared to
			// transparent.
			holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
		}
        
	}

	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
	
}
