/*
 * Contract for list adapters: initialisation, loading bitmaps by name at a scale, and binding an
 * item to a row view. It also holds the setting keys and the row, title, subtitle and label
 * colours shared by every implementation. All the colour and alpha constants are computed once,
 * when the interface is first initialised, from IPConstants.app_settings. Every key they read must
 * therefore be present and parseable at that moment, and later changes to the settings are not
 * picked up. Most colours come in pairs, with index 0 for normal rows and index 1 for alternate
 * rows.
 */
package com.zentetix.v2.androidlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;

public interface IAdapter {
	
	public void init();
	
	public Bitmap getBitmapFormDB(String name, float scale);
	
	public BitmapDrawable manageBitmap(String name, float scale);
	
	Object resolveLayoutItems(Object obj, View view);
	
	public static final String CLEAR = "clear";
	public static final String LIST_LABEL_COLOR = "list_label_color";
	
	public static final int CLEAR_COLOR = Color.TRANSPARENT;
	
	public static final String LIST_LABEL_ALTERNATE_COLOR = "list_label_alternate_color";
	public static final String ROW_COLOR = "app_std_row_table_color";
	public static final String ROW_ALTERNATE_COLOR = "app_std_row_table_alternate_color";	
	
	public static final String BOOKING_ROW_COLOR = "app_std_booking_row_table_color";
	public static final String BOOKING_ROW_ALTERNATE_COLOR = "app_std_booking_row_table_alternate_color";
	
	public static final String TITLE_COLOR = "app_std_title_table_color";
	public static final String TITLE_ALTERNATE_COLOR = "app_std_title_table_color_alternate";
	
	public static final String CATEGORY_TITLE_COLOR = "app_std_category_title_table_color";
	public static final String CATEGORY_TITLE_ALTERNATE_COLOR = "app_std_category_title_table_color_alternate";
	
	public static final String SUBTITLE_COLOR = "app_std_subtitle_table_color";
	public static final String SUBTITLE_ALTERNATE_COLOR = "app_std_subtitle_table_color_alternate";
	public static final String LABEL_COLOR = "app_std_label_table_color";
	public static final String LABEL_ALTERNATE_COLOR = "app_std_label_table_color_alternate";
	public static final String DISCLOSOURE = "app_arrow_svc_ico";
	public static final String DISCLOSOURE_ALTERNATE = "app_arrow_svc_ico_alternate";
	public static final String ROW_BG = "app_std_table_row_image_bg";
	public static final String ROW_BG2 = "app_std_table_row_image_bg2";
	public static final String ROW_BG3 = "app_std_table_row_image_bg3";
	public static final String ROW_BG4 = "app_std_table_row_image_bg4";
	public static final String DISTANCE_BG = "app_std_distance_image_bg";
	
	public static final float scale = 0.7f;
	
	
	/**
	 * Row background pair: a setting equal to "clear" in any case becomes fully transparent, and
	 * any other value goes through HackyColorParser.
	 */
	public static final int[] colors = {
    	IPConstants.app_settings.get(ROW_COLOR).equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get(ROW_COLOR)), 
    	IPConstants.app_settings.get(ROW_ALTERNATE_COLOR).equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get(ROW_ALTERNATE_COLOR))
    					};
    /**
     * Single static drawables built from the colours above and shared by every adapter that uses
     * them.
     */
    public static final ColorDrawable[] colorDrawables = { 
	    		new ColorDrawable(colors[0]), 
	    		new ColorDrawable(colors[1])
	    		};
    
    
    /**
     * Booking rows follow the same "clear" handling as the standard row pair, using their own
     * keys.
     */
    public static final int[] bookingRowColors = {
    	IPConstants.app_settings.get(BOOKING_ROW_COLOR).equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get(BOOKING_ROW_COLOR)), 
    	IPConstants.app_settings.get(BOOKING_ROW_ALTERNATE_COLOR).equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get(BOOKING_ROW_ALTERNATE_COLOR))
    					};
    public static final ColorDrawable[] bookingColorDrawables = { 
	    		new ColorDrawable(bookingRowColors[0]), 
	    		new ColorDrawable(bookingRowColors[1])
	    		};
    
	/**
	 * Title, category title, subtitle and label colours are parsed directly, with no "clear"
	 * handling.
	 */
	public static final int[] title_colors = {
    	HackyColorParser.parseColor(IPConstants.app_settings.get(TITLE_COLOR)),
    	HackyColorParser.parseColor(IPConstants.app_settings.get(TITLE_ALTERNATE_COLOR))
	};
	
	public static final int[] category_title_colors = {
    	HackyColorParser.parseColor(IPConstants.app_settings.get(CATEGORY_TITLE_COLOR)),
    	HackyColorParser.parseColor(IPConstants.app_settings.get(CATEGORY_TITLE_ALTERNATE_COLOR))
	};
    
    public static final int[] subtitle_colors = {
    	HackyColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_COLOR)),
    	HackyColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_ALTERNATE_COLOR))
    };
    
    /**
     * Reads the same two keys as subtitle_colors, so the two arrays hold equal values.
     */
    public static final int[] subtitle_extra_colors = {
    	HackyColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_COLOR)),
    	HackyColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_ALTERNATE_COLOR))
    };
    
    public static final int[] label_colors = {
    	HackyColorParser.parseColor(IPConstants.app_settings.get(LABEL_COLOR)),
    	HackyColorParser.parseColor(IPConstants.app_settings.get(LABEL_ALTERNATE_COLOR))
    };
    
    /**
     * The setting is a fraction scaled to 0–255 and rounded; for example "0.5" gives 127.5, which
     * rounds to 128.
     */
    public static final int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_row_table_alpha")) * 255);
    
    public static final int bookingRowAlpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_booking_row_table_alpha")) * 255);
    
    public static final int booking_title_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_row_title_color"));
    
    /**
     * Booking subtitle and label colours reuse the standard subtitle and label keys rather than
     * booking-specific ones.
     */
    public static final int booking_subtitle_color = HackyColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_COLOR));
    
    public static final int booking_label_color = HackyColorParser.parseColor(IPConstants.app_settings.get(LABEL_COLOR));
    
}
