/*
 * Name fragments for list screens: APP_STD is a prefix, VIEW_TITLE a suffix, and the rest are
 * section names. Some names differ from their values, for example COURSES is "activities" and
 * BOOKINGS is "scheduler".
 */
package com.zentetix.v2.appsettings;

/**
 * Interface ListHeaderComponents defines the components Used in view.
 */
public interface ListHeaderComponents {

	final String VIEW_TITLE = "_view_title";

	/**
	 * Concatenated, APP_STD + NEWS + VIEW_TITLE reads "app_std_news_view_title".
	 */
	final String APP_STD = "app_std_";

	final String PRODUCTS = "products";

	final String GROUP_PRODUCTS = "group_products";

	final String COURSES = "activities";

	final String SERVICES = "services";

	final String EVENTS = "events";

	final String NEWS = "news";

	final String LOCATIONS = "locations";

	final String LOCATIONS_HOME = "locations_home";

	final String INFO_POINTS = "info_points";

	final String VIDEOS = "videogalleries";

	final String PHOTOS = "photogalleries";

	final String STAFFS = "staffs";

	final String FAVORITES = "favorites";

	final String BOOKINGS = "scheduler";

	final String VIDEOGALLERY = "videogallery";
	
	final String FIND_LOCATION="find_location";


}
