package com.zentetix.v2.appsettings;

/**
 * Interface IViewComponents defines the Keys Used in buttons creation.
 */
public interface IViewComponents {

	/**
	 * To get type of Button we should use these component keys.
	 */

	final String BUTTON_WEB = "web";
	final String BUTTON_SHARE = "share";
	final String BUTTON_NEWS = "news";
	final String BUTTON_MARKER = "marker";
	final String BUTTON_EMAIL = "email";
	final String BUTTON_CALL = "call";
	final String BUTTON_ADDRESS = "address";
	final String BUTTON_STAFF = "staff";
	final String BUTTON_FORM = "form";
	final String BUTTON_SCHEDULE = "schedule";
	final String BUTTON_CALENDAR = "calendar";
	/**
	 * BUTTON_PRODUCT is plural. BUTTON_COURSES is "courses", whereas ListHeaderComponents.COURSES
	 * is "activities", so the two key sets are not interchangeable.
	 */
	final String BUTTON_PRODUCT = "products";
	final String BUTTON_COURSES = "courses";
	final String BUTTON_SERVICES = "services";
	final String BUTTON_DIRECTIONS = "directions";
	final String BUTTON_SKYPE = "skype";
	final String BUTTON_EVENTS = "events";
	final String BUTTON_FAVORITES = "favorites";

}
