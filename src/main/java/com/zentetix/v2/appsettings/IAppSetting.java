/*
 * Shared string keys for settings and UI actions. BTN_COLOR, PRESSED_BTN_COLOR and EVENT_TAB_KEY
 * end in an underscore, so they act as prefixes to which a suffix is added. Interface fields are
 * implicitly public static final, so the extra final changes nothing.
 */
package com.zentetix.v2.appsettings;

public interface IAppSetting {
	String DETAIL_VIEW_LABEL_COLOR = "detail_view_label_color";
	String BTN_COLOR = "app_std_btn_color_";
	String PRESSED_BTN_COLOR = "app_std_btn_color_pressed_";
	String MAIN_BG = "main_bg";
	String DEQUEUE="dequeue";
	String LOGIN="login";
	String ENQUEUE="enqueue";
	String REDEMP_NOW="redemp_now";
	String ANDROID_SHARE="android_share";
	String FB_SHARE="facebook_share";
	String FB_BTN="fblogin";
	String CANCEL_BOOKING="cancelbooking";
	String BUY_NOW="buy_now";
	final String CANCEL_FB_REG="cancelRegistration";
	final String RESERVE="reserve";
	final String INFORU_LOGIN = "inforyou_login";
	final String INFORU_LOGIN_SKIP= "inforyou_login_skip";
	final String REGISTRATION = "registration";
	final String EVENT_TAB_KEY = "app_events_tab_name_";
}
