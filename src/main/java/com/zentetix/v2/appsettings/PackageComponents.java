/*
 * Fully qualified activity class names built by constant string concatenation, alongside bare
 * package names and class names. Because every part is a compile-time constant, each full path is
 * fixed when compiled.
 */
package com.zentetix.v2.appsettings;

/**
 * The Interface PackageComponents defines the packges involved in the project.
 */
public interface PackageComponents {
	/**
	 * Root paths end in a dot so a class name can be appended directly. For example,
	 * BOOKING_CLASS_FULL_PATH is
	 * "com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2".
	 */
	final String V2_CLASS_PATH = "com.zentetix.v2.activities.";
	final String LOGIN_CLASS_PATH = V2_CLASS_PATH + "loginregistration.LoginViewActivity";
	final String LOGIN_CLASS_ROOT_PATH = V2_CLASS_PATH + "loginregistration.";
	/**
	 * DOT is the separator for joining a package name to a class name.
	 */
	final String DOT = ".";
	final String CATEGORY_CLASS_ROOT_PATH = V2_CLASS_PATH + "category.";
	final String BOOKING_CLASS_ROOT_PATH = V2_CLASS_PATH + "bookings.";
	final String PKG_LOGIN = "loginregistration";
	final String PKG_CATEGORY = "category";
	final String PKG_BOOKING = "bookings";
	final String PKG_LOCATIONS = "locations";
	final String PKG_EVENTS = "events";
	final String PKG_PRODUCTS = "products";
	final String PKG_FAVORITES = "favorites";
	/**
	 * PKG_GALLER's value is "gallery".
	 */
	final String PKG_GALLER = "gallery";

	final String CATEGORY_CLASS_PATH = V2_CLASS_PATH + "category.CategoriesListActivity2";
	final String BOOKING_CLASS = "BookingDaySelectionActivity2";
	final String BOOKING_CLASS_FULL_PATH = BOOKING_CLASS_ROOT_PATH + BOOKING_CLASS;

	final String MAPVIEW_CLASS_PATH = V2_CLASS_PATH + "locations.LocationsOnMapActivity2";

	/**
	 * A second root outside the activities package. Like the others, it ends in a dot.
	 */
	final String OTHERS_CLASS_PATH = "com.zentetix.v2.othersactivities.";

	final String GROUP_LOGIN_CLASS = "LoginGroupActivity";
	final String INFORYOU_LOGIN_CLASS = "In4YouLoginActivity";

	/**
	 * Resolves to "com.zentetix.v2.activities.loginregistration.LoginGroupActivity".
	 */
	final String GROUP_LOGIN_CLASS_PATH = LOGIN_CLASS_ROOT_PATH + GROUP_LOGIN_CLASS;
	final String INFORYOU_LOGIN_CLASS_PATH = LOGIN_CLASS_ROOT_PATH + INFORYOU_LOGIN_CLASS;

}
