/*
 * Holds app-wide constants: service base addresses, default ARGB colours and corner radii, and the
 * mutable app_settings map. BASEURL is BASEURI with "v2/" appended. The colours are packed
 * 0xAARRGGBB ints, so 0xFF333333 is an opaque dark grey.
 */
package com.zentetix.v2.appsettings;

import java.util.HashMap;
import java.util.Map;

public class IPConstants {

	public static final String BASEURI = "http://api.builder-platform.example/";
	public static final String CDNURI = "http://cdn.builder-platform.example/";
	public static final String STDIMAGESIZE = "60x60c";
	public static final String BASEURL = BASEURI + "v2/";

	public static final String APP_NAME = "app_name";

	public static final int app_std_label_color = 0xFF333333;

	public static final int app_std_title_color = 0xFFEC6F1F;
	public static final int app_std_header_color = 0xFFEC6F1F;
	public static final int app_std_subtitle_color = 0xFF000000;

	public static final int app_std_title_table_color = 0xFFEC6F1F;
	public static final int app_std_subtitle_table_color = 0xFF333333;

	public static final int app_std_text_color = 0xFF333333;
	/**
	 * CustomTableHeader uses this radius for its rounded header drawable.
	 */
	public static final int app_std_border_radius = 10;
	public static final int app_std_edittext_corner_radius = 10;
	public static final int app_std_link_color = 0xFFEC6F1F;
	public static final int app_std_img_border_color = 0xFFCCCCCC;
	
	
	/******** Flurry Analytics Key *********/
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	 
	/**
	 * A single static HashMap shared by every reader, such as CustomTableHeader. It starts empty,
	 * is not synchronized, and returns null for any missing key.
	 */
	public static Map<String,String> app_settings = new HashMap<String,String>();

}
