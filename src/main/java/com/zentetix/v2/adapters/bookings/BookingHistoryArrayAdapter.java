/*
 * Renders a user's bookings as list rows showing the booking's day and month, the course name, its
 * time range and location, plus an optional cancel icon in edit mode. getView reuses or inflates a
 * row; newView caches child views in a ViewHolder tag and applies colours, fonts and margins from
 * the global app_settings map once per inflated row. setCustomView then chooses the background and
 * disclosure icon for the view type and calls bindView. bindView writes the item's text, colours
 * the date by booking status, and stores status, id and the cancel button as view tags. The
 * isEditBtnClicked flag, set from outside, decides in getView whether each row's cancel icon is
 * shown.
 */
package com.zentetix.v2.adapters.bookings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class BookingHistoryArrayAdapter extends CustomArrayAdapter {

	/**
	 * When true, getView shows the cancel icon on every row it renders. Rows already on screen
	 * keep their state until getView runs for them again.
	 */
	private boolean isEditBtnClicked;


	public BookingHistoryArrayAdapter(Context context, int textViewResourceId,
                                      CopyOnWriteArrayList<ConcurrentHashMap<String, String>> objects) {
		super(context, textViewResourceId, objects, "");
	}	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ConcurrentHashMap<String, String> currentItem = this.mDataSet.get(position);     

		View view = convertView;
		
        if( view == null) {
        	view = newView(parent);
        }

        int type = getItemViewType(position);

        setCustomView(view, type, currentItem);
        
        // Visibility is set on every call, in both branches, so a recycled row never carries over
        // the previous edit state.
        ImageView ivCancel = (ImageView)view.findViewById(R.id.cancel_from_list);
        if (this.isEditBtnClicked == true) {
        	view.setTag(R.id.uniqueid, currentItem.get("uniqid"));
            ivCancel.setVisibility(View.VISIBLE);
        } else {
        	ivCancel.setVisibility(View.GONE);
        }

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

        // Disclosure icons are optional; when configured, the one for this view type replaces the
        // layout's icon.
        if(disclosureIcons.size() > 0) {
        	holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
        }
        bindView(v, currentItem);
	}

	
	/**
	 * Class which represents the ViewHolder
	 * inside the custom table row
	 *
	 */
    private static class ViewHolder {
    	
    	
    	TextView dayOfMonth;
    	TextView month;
    	/**
    	 * This thin separator bar takes its colour from the line colour setting, grey by default.
    	 */
    	LinearLayout bar0;
    	TextView courseName;
    	TextView hourRange;
    	TextView locationName;
    	LinearLayout rowContainer;
    	ImageView disclosureIcon;
    	ImageView cancelBtn;
    	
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
		View v = mInflater.inflate(mRowLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        
        /** set view in viewholder */
		holder.cancelBtn = (ImageView)v.findViewById(R.id.cancel_from_list);
        holder.dayOfMonth = (TextView)v.findViewById(R.id.tvDayOfMonth);
        holder.month = (TextView)v.findViewById(R.id.tvMonth);
        holder.bar0 = (LinearLayout)v.findViewById(R.id.bar0);
        holder.courseName = (TextView)v.findViewById(R.id.course_title);
        holder.hourRange = (TextView)v.findViewById(R.id.time_range);
        holder.locationName = (TextView)v.findViewById(R.id.location_name);
        holder.rowContainer = (LinearLayout)v.findViewById(R.id.booking_history_layout);
        holder.disclosureIcon = (ImageView)v.findViewById(R.id.disclosure_icon);
		// A present, non-null line colour is parsed and applied. When the lookup returns null,
		// because the key is absent or maps to null, the bar is set to grey instead.
		if(IPConstants.app_settings.containsKey("app_std_booking_layout_line_color") && 
				IPConstants.app_settings.get("app_std_booking_layout_line_color") != null) {
			int bar_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
			holder.bar0.setBackgroundColor(bar_color);
		}
			
		if (IPConstants.app_settings.get("app_std_booking_layout_line_color") == null) {
			holder.bar0.setBackgroundColor(Color.GRAY);
		}
		
		/*
		 * initialize color for the text gray, 
		 * this text is always gray
		 */
		
		int gray_color = Color.GRAY;

		// The time range and location share this grey, which a setting can override; it is applied
		// once here and bindView never changes it.
		if(IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray") && 
				IPConstants.app_settings.get("app_std_booking_texts_color_gray") != null) {
			gray_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
		}
		
		
		holder.hourRange.setTextColor(gray_color);
		holder.locationName.setTextColor(gray_color);
		
		// The normal font goes to day and month, bold to course name and time range, and italic,
		// only when non-empty, to location; each is loaded from the assets fonts folder.
		if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal")) {
    		Typeface font = Typeface.createFromAsset(mContext.getAssets(), 
    							"fonts/" +
    								IPConstants.app_settings.get("app_std_booking_texts_font_normal"));
    		holder.dayOfMonth.setTypeface(font);
    		holder.month.setTypeface(font);
    	}
		if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")) {
    		Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(),
    							"fonts/" +
    								IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
    		holder.courseName.setTypeface(tvTitleTypeface);
    		holder.hourRange.setTypeface(tvTitleTypeface);
    	}
		if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_italic") &&
				StringsUtils.isNotEmpty(IPConstants.app_settings.get("app_std_booking_texts_font_italic"))) {
			Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_booking_texts_font_italic"));
			holder.locationName.setTypeface(tvTitleTypeface);
		}
		
		// Float.valueOf throws if the title size setting is present but not a number.
		if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
			float fullname_text_size = Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size"));
			holder.courseName.setTextSize(fullname_text_size);
		}
		// The course name colour reuses the booked user name colour key, the same one the booked
		// users list applies to names.
		if (IPConstants.app_settings.containsKey("app_std_booked_user_name_text_color")) {
        	String fullname_text_color = IPConstants.app_settings.get("app_std_booked_user_name_text_color");
			int fullname_text_color_int = HackyColorParser.parseColor(fullname_text_color);
			holder.courseName.setTextColor(fullname_text_color_int);
		}
        int image_right_margin = 0;
		int image_left_margin = 0;
        
        // The right disclosure margin is the row right-margin setting plus 20 when the table is
        // not full width, otherwise plus 5, and 0 without the setting; a setting of 8 gives 28 or
        // 13. The left offset follows the same pattern with 22 or 5.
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
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
		params.setMargins(image_left_margin, 5, 5, 5);
		
		// The icon's existing RelativeLayout params are edited and set back so its layout rules
		// are kept. Only the margins change, with a fixed left margin of 10.
		RelativeLayout.LayoutParams disclosure_params = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
		disclosure_params.setMargins(10, 0, image_right_margin, 0);
		holder.disclosureIcon.setLayoutParams(disclosure_params);
        
        v.setTag(holder);
        return v;
	}
	
	
	@SuppressLint("ViewTag") 
	@Override
	protected void bindView(View view,
			Map<String, String> currentItem) {
		
		// Get the ViewHolder back to get fast access to the TextViews.
		ViewHolder holder = (ViewHolder)view.getTag();
		

		// splitDate may throw ParseException. In that case day and month keep whatever text the
		// views held, which on a recycled row is the previous booking's date.
		String dateString = currentItem.get("date");

		try {
			HashMap<String, String> splitedDate = TimeDateUtils.splitDate(
					mContext, dateString);

			holder.dayOfMonth.setText(StringsUtils.pad(splitedDate.get("dayOfMonth")));
			holder.month.setText(splitedDate.get("month").toUpperCase());
			
		} catch (ParseException p) {
			p.printStackTrace();
		}
		

		// The item's name field fills the course title: upper-cased when the setting is YES,
		// otherwise with first letters capitalised.
		String userfullname = currentItem.get("name");
        if(IPConstants.app_settings.containsKey("app_std_booked_user_name_uppercase") &&
			IPConstants.app_settings.get("app_std_booked_user_name_uppercase").equalsIgnoreCase("YES")) {
        	
        	holder.courseName.setText(userfullname.toUpperCase());
        } else {
        	holder.courseName.setText(StringsUtils.capitalizeFirstLetters(userfullname));
        }

		String hour_start = currentItem.get("hour");
		String hour_stop = currentItem.get("hour_stop");
		
		// Both hour and hour_stop must be present, because concat rejects null; 09:00 and 10:30
		// give 09:00 - 10:30.
		holder.hourRange.setText(hour_start.concat(" - ").concat(hour_stop));
		
		String location = currentItem.get("location");
		String room = currentItem.get("area");
		String fullLocationName = "";
		
		// Visibility is reset first because a recycled row may have been hidden by an earlier item
		// with no location.
		holder.locationName.setVisibility(View.VISIBLE);
		// Location and area join as Location - Area when both are non-empty, and either one alone
		// is shown by itself. With neither, the view is hidden and its text emptied.
		if (StringUtils.isNotEmpty(location) && StringUtils.isNotEmpty(room)){
			
			fullLocationName = StringsUtils.capitalizeFirstLetters(location).concat(" - ").concat(StringsUtils.capitalizeFirstLetters(room));
			
		} else if(StringUtils.isNotEmpty(location)){
			
			fullLocationName = StringsUtils.capitalizeFirstLetters(location);
			
		}else if(StringUtils.isNotEmpty(room)){
			
			fullLocationName =  StringsUtils.capitalizeFirstLetters(room);
			
		}else{
			
			holder.locationName.setVisibility(View.GONE);
		}
		
		holder.locationName.setText(fullLocationName);
		
		String user_status = currentItem.get("status");
		
		// Status, unique id and the cancel button are kept as view tags under separate resource
		// ids, so code holding only the row view can read them without the holder.
		view.setTag(R.id.task_name, user_status);
		
		String canUserInteract = currentItem.get("user_can_interact");
		
		// Only interactive items, where user_can_interact equals 1, get status colours: green by
		// default for booked and yellow for enqueued, each overridable by a setting. In this
		// branch status must not be null.
		if(StringsUtils.isNotEmpty(canUserInteract) && canUserInteract.equalsIgnoreCase("1")) {
			
			if(user_status.equalsIgnoreCase("booked")){
				
				int available_color = Color.GREEN;
				/**
				 * set avail color 
				 */
				if(IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && 
						IPConstants.app_settings.get("app_std_booking_available_item_color") != null) {
					available_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
				}
				
				holder.dayOfMonth.setTextColor(available_color);
				holder.month.setTextColor(available_color);
				
			}

		
			if(user_status.equalsIgnoreCase("enqueued")){

				int queue_color = Color.YELLOW;
				
				if(IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && 
						IPConstants.app_settings.get("app_std_booking_queue_item_color") != null) {
					queue_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
				}
				
				holder.dayOfMonth.setTextColor(queue_color);
				holder.month.setTextColor(queue_color);
			}
		}
		// Every case not coloured above, whether a non-interactive item or any other status, gets
		// grey, so a recycled row never keeps a previous status colour. Short-circuiting means
		// status is only read for interactive items.
		if (!(StringsUtils.isNotEmpty(canUserInteract) && canUserInteract.equalsIgnoreCase("1")
				&& (user_status.equalsIgnoreCase("booked") || user_status.equalsIgnoreCase("enqueued")))) {
			
			int gray_color = Color.GRAY;
			
			if(IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray") && 
					IPConstants.app_settings.get("app_std_booking_texts_color_gray") != null) {
				gray_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
			}
			
			holder.dayOfMonth.setTextColor(gray_color);
			holder.month.setTextColor(gray_color);
		}

		view.setTag(R.id.uniqueid, currentItem.get("uniqid"));
		
		// The R.id.id tag stores the cancel ImageView itself rather than a value.
		view.setTag(R.id.id, holder.cancelBtn);
		
	}


	public boolean isEditBtnClicked() {
		return isEditBtnClicked;
	}


	/**
	 * The new value takes effect for each row the next time getView runs for it.
	 */
	public void setEditBtnClicked(boolean isEditBtnClicked) {
		this.isEditBtnClicked = isEditBtnClicked;
	}


	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
	

}
