/*
 * Extends ITable with the keys, task names and status codes exchanged with the server for tokens,
 * bookings, queues, tabs and ads, so an implementer sees both sets of names unqualified. Token
 * results are held as strings ("200", "404"), while SUCCESS_CODE and SESSION_NOT_FOUND are ints. A
 * comparison must use the form in which the value arrives: equals for the strings and == for the
 * ints. Where a name here repeats one in ITable, this declaration hides the inherited one.
 */
package com.zentetix.v2.androidlib;

public interface IV2JSONKeys extends ITable{
	public final String TOKEN = "token";
	/**
	 * Same value as ITable.STATUS and BOOK_STATUS.
	 */
	public final String SYSTEM_STATUS = "status";
	public final String MESSAGE = "message";
	public final String USERID = "userid";
	public final String DELETED = "deleted";
	public final String BOOKED= "booked";
	/**
	 * Hides ITable.UNIQID with an equal value, so either name resolves to "uniqid".
	 */
	public final String UNIQID = "uniqid";


    /**
     * An int among string fields; though it has no public modifier, it is public, static and final
     * like every interface field.
     */
    final int DONT_GO = 8;

    /**
     * Same value as ITable.ACTIVE.
     */
    final String IS_ACTIVE = "active";

	public final String TASK_CHEK_IN = "checkin";

	public final String CHECKED_IN = "checked_in";

	public final String EXTERNAL_ID = "external_id";

	public final String USER_CAN_CHECKED_IN = "user_can_checkin";


	/**
	 * These codes are strings, so they must be matched with equals; "404" here and
	 * SESSION_NOT_FOUND (404) share digits but differ in type, and comparing across the two needs
	 * a conversion first.
	 */
	public final String USER_EXISTS_TOKEN = "404";
	public final String INVALID_TOKEN = "100";
	public final String USER_NOT_EXISTS_TOKEN = "406";
	public final String IS_FB_USER = "407";
	public final String SUCCESS_TOKEN = "200";
	/**
	 * The int forms of two of the string codes above: 200 == code tests what "200".equals(text)
	 * tests for the text form.
	 */
	public static final int SUCCESS_CODE = 200;
    public static final int SESSION_NOT_FOUND = 404;
	public static final String USER_UNDEFINED = "undefined";

	/**
	 * USER_AVAILABLE and AVAILABLE both hold "available", and USER_BOOKED equals BOOKED and
	 * ITable.STATUS_BOOKED, so a status string compares equal against any of them.
	 */
	public final String USER_AVAILABLE = "available";
	public final String USER_BOOKED = "booked";
	public final String USER_ENQUEUED = "enqueued";
	/**
	 * Unlike the word statuses just above, these two are numeric codes held as strings.
	 */
	public final String USER_CANT_BOOK = "110";
	public final String ALREADY_BOOKED = "107";




	public final String AVAILABLE = "available";
	public final String NOT_PUBLISHED= "not_published";
	public final String PUBLISHED= "published";
	public final String CLOSED = "closed";
	public final String RESPONSE_MESSAGE = "messsage";
	
		public final String YES = "yes";
	/**
	 * DEFAULT_HIDE and DEFAULT_RANGE are strings even though they hold digits, so they are
	 * compared with equals, not as numbers.
	 */
	public static final String DEFAULT_HIDE = "1";
	public final String NO  = "no";
	public static final String DEFAULT_RANGE = "0";

	// Table Fields
		public final String USER_CHECKABLE = "checkable_user";
		public final String USER_CHECKEDIN = "checked_user";


	public static final String UPDATE = "update";
	public static final String FORMS = "forms";
	public static final String ADD = "add";
	public static final String SUBTRACT = "subtract";
	public static final String NEXT = "next";

	public static final String VIDEO_GALLERY = "videogallery";
	public static final String GALLERY_IMAGE = "gallerypreview";


	public static final String CATEGORY_INFO = "category_info";



	public static final String EOF = "EOF";
	public static final String NOT_ALREADY_OPEN = "NOT_ALREADY_OPEN";

	public static final String USER_STATUS = "user_status";
	public static final String STATUS_VALUE = "status_value";
	public static final String QUEUE = "queue";
	public static final String BOOK_ITEM = "bookitem";
	public static final String CANCEL_FROM_QUEUE = "canceluserfromqueue";
	public static final String CANCEL_RESERVATION = "canceluserreservation";
	public static final String QUEUED_SYSTEM = "queued_system";
	public static final String FREE_SYSTEM = "free_system";
	public static final String ENQUEUE_ITEM = "enqueueitem";
	public static final String OTHER_SYSTEM = "other_system";


	public final String AVAILABLE_UNITS = "available_units";
	public final String RESERVATION_COUNT= "reservation_count";
	public final String QUEUE_COUNT= "queue_count";



	public final String ERROR = "error";
	public static final String CODE = "code";

	public final String EMPTY="";

	public final String MALE_USER="m";
	public final String FEMALE_USER="f";


		public static final String REQUEST_TYPE = "request_type";
		public static final String REQUEST_SECTION = "request_section";
		public static final String REQUEST_ITEMID = "request_item_id";


	// Task Parameters
    public final String ORDER_DIR = "order_dir";

	public final String TASK = "task";
	public final String FIELD = "field";
	public final String DATA = "data";
	/**
	 * Shares "type" with ITable.TYPE.
	 */
	public final String DATA_TYPE = "type";
	/**
	 * Each *_TAB key pairs with an *_EVENTS key of the same stem (current, today, occurrent,
	 * future, past); the strings differ, so a tab key never matches an events key.
	 */
	public final String CURRENT_TAB = "current_tab";
	public final String TODAY_TAB= "today_tab";
	public final String OCCURENT_TAB = "occurrent_tab";
	public final String FUTURE_TAB = "future_tab";
	public final String PAST_TAB = "past_tab";
    public final String SHOW_BOOKING_LIST = "show_booking_list";



	public final String CURRENT_EVENTS = "current_events";
	public final String TODAY_EVENTS= "today_events";
	public final String OCCURENT_EVENTS = "occurrent_events";
	public final String FUTURE_EVENTS = "future_events";
	public final String PAST_EVENTS = "past_events";
	public static final String HOURS = "hours";
	public static final String HIDE_CURRENT = "hide_current";
	public static final String HIDE_TODAY = "hide_today";

	/***************************** Banner Module **************************************/
	public static final String AD = "adv_settings";
	public static final String AD_URL = "adv_srv_url";
	public static final String BANNER_ID = "banner_pub_id";
	public static final String INTERSTITIAL_ID = "interstitial_pub_id";

	/***************************** Booking Module **************************************/

	public static final String POSITION_ON_QUEUE = "queue_position";
	public static final String DATE_RANGE = "date_range";
	public static final String DATE_RANGE_VERB = "date_range_verb";
    public static final String DATE_RANGE_TYPE = "date_range_type";

    /***************************** Tab Module ***************************************/
    public static final String TAB_SETTINGS = "tab_settings";
    /**
     * Its name is plural but its value is "delete"; DELETED above is "deleted", a separate key.
     */
    public static final String DELETES = "delete";
    public static final String INSERT = "insert";
    public static final String CLEAR = "clear";
    public static final String SETTINGS = "settings";
    public static final String TAB_NAME = "tab_name";
    public static final String TAB_LANGUAGE_KEY = "tab_language_key";
    public static final String SYSTEM_LOCK = "system_lock";

    public static final String DETAIL_SETTINGS = "detail_settings";
    public static final String DAYS = "days";
    public static final String BOOKING_OPTIONS = "booking_options";
    public static final String START_TIME = "start_time";
    public static final String STOP_TIME = "stop_time";
    public static final String TRAINERS = "trainers";
    /**
     * SCHEDULES maps to "activities", not "schedules", so a lookup must go through the constant
     * rather than its name.
     */
    public static final String SCHEDULES  = "activities";
    public static final String BUTTON_NAME = "button_name";
    /**
     * Same value as ITable.ICOKEY.
     */
    public static final String ICON_KEY = "icon_key";
    public static final String ICON_CHAR = "icon_char";
    public static final String IS_PUBLISHED =  "is_published";
    public static final String SYSTEM_RULES = "rules";
    public static final String AVAILABLE_SYSTEM = "available_system";
    public static final String CLOSED_SYSTEM = "closed_system";
    public static final String ICON_STYLE_KEY = "icon_style_key";
    public static final String IS_BOOKABLE = "is_bookable";

}
