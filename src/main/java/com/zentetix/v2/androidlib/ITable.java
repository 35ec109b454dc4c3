/*
 * Holds the string names the library uses for SQLite tables and for JSON keys and columns, and has
 * no behaviour of its own. Every field of an interface is implicitly public, static and final, so
 * the explicit static on a few of them changes nothing. Any type that implements or extends it,
 * such as IV2JSONKeys, sees every name unqualified, including the names inherited from IPayments.
 * Several names share one value, so a lookup by either name reads the same key.
 */
package com.zentetix.v2.androidlib;

import android.text.TextUtils;

public interface ITable extends IPayments {
//	SQLLite Table Names
	public final String TABLE_LOCATIONS = "app_locations";
	public final String TABLE_COURSES = "app_courses";
	public final String	 TABLE_STAFF = "app_staffs";
	public final String TABLE_INFO_POINTS = "app_info_points";
	public final String TABLE_CATEGORIES = "app_categories";
	public final String TABLE_APP_SETTING = "app_settings";
	public final String TABLE_RELATED_STAFF = "app_relatedstaff";
	public final String TABLE_RELATED_STAFFS = "app_relatedstaffs";
	public final String TABLE_APP_FAVORITES = "app_favorites";
	public final String TABLE_APP_CONTROLLERS = "app_controllers";
	public final String TABLE_EVENTS = "app_events";
	/**
	 * Same value as TABLE_EVENTS, so code using either constant reads and writes one table;
	 * changing one value without the other would point them at different tables.
	 */
	public final String TABLE_EVENTS_CLONE = "app_events";
	public final String TABLE_ACTIVITIES_PLANNING = "app_activities_planning";
	public final String TABLE_BIOGRAPHY = "app_biography";
	public final String TABLE_POI = "app_points_of_interest";
	public final String TABLE_SERVICES = "app_services";

    public final String TABLE_APP_GALLERIES = "app_galleries";
    public final String TABLE_APP_RELATED_IMAGE = "app_relatedimages";
    public final String TABLE_VIDEO_GALLERY = "app_videosgallery";
    public final String TABLE_VIDEO_GALLERIES = "app_videogalleries";

    public final String TABLE_NEWS = "app_news";
	/**
	 * Same value as TABLE_NEWS, so both constants address the single app_news table.
	 */
	public final String TABLE_NEWS_CLONE = "app_news";


    public final String TABLE_LIBRARY = "app_library";
    public final String TABLE_PRODUCT = "app_products";
    public final String TABLE_PRODUCT_1 = "app_products_1";
    public final String TABLE_PRODUCT_2 = "app_products_2";
    public final String TABLE_PRODUCT_ECOMMERCE = "app_products_ecommerce";

	//	JSON Parameters
	public final String CITY = "city";
	public final String ZIP = "zip";
	public final String KEY = "key";
	public final String LAT = "lat";
	public final String LNG = "lng";
	public final String URL = "url";
	public final String FIELDS = "fields";
	public final String PHONE = "phone";
	public final String ADDRESS = "address";
	public final String DISTRICT = "district";
	public final String LINK_URL_1 = "link_url_1";
	public final String LINK_URL_2 = "link_url_2";
	public final String LINK_NAME_1 = "link_name_1";
	public final String LINK_NAME_2 = "link_name_2";
	public final String IMAGEURL = "imageurl";
	public final String VIDEOURL = "videourl";
	public final String IMAGE_WIDTH = "image_width";
	public final String IMAGE_HEIGHT = "image_height";
	public final String PAY_URL = "pay_url";
	public final String DATESTOP= "date_stop";
	public final String PRODUCT_COLORS = "colors";
	public final String PRODUCT_SIZES = "sizes";
	public final String PRODUCT_STOCK = "stock";
	public final String PRODUCT_PRICES = "prices";
	public final String PRODUCT_INFO = "info";
	public final String PRODUCT_DELIVERY = "delivery";
	public final String PRODUCT_RETURNS = "returns";
	public final String PRODUCT_RELATED = "related";


	public final String STATUS = "status";
	public final String VALUE = "value";
	public final String ID = "id";
	public final String NAME = "name";
	public final String TITLE = "title";
	public final String	ROLE = "role";
	/**
	 * GALLERYID and GID both hold "gid", while GALLERY_ID holds "gallery_id", so the two spellings
	 * match different keys.
	 */
	public final String GALLERYID = "gid";
	public final String GALLERY_ID = "gallery_id";
	public final String IMAGE = "image";
	public final String CONTENT = "content";
	public final String DATE = "date";
	public final String SYNCED = "synchronized";
	public final String VISIBILITY = "visible";
	public final String LASTUPDATE = "lastupdate";
	public final String INSERTDATE = "insertdate";
	public final String COVER = "cover";
	public final String COMPONENT = "component";
	public final String TYPE = "type";
	public final String EMAIL = "email";
	public final String PICTURE = "picture";
	public final String SEX = "sex";
	/**
	 * Same value as GALLERYID.
	 */
	public final String GID = "gid";
	public final String ACTIVE = "active";
	public final String SURNAME= "surname";
	public final String CATEGORY = "category";
	public final String ORDERING = "ordering";
	public final String UNIQUEID = "uniqueid";
	/**
	 * UNIQID ("uniqid") and UNIQUEID ("uniqueid") differ by letters and match different keys;
	 * IV2JSONKeys redeclares UNIQID with the same value, which hides this one for its
	 * implementers.
	 */
	public final String UNIQID = "uniqid";
	public final String COURSE_UNIQUEID = "course_uniqueid";
	public final String ITEMID = "itemid";
	public final String STAFFID = "staffid";
	public final String LOCATION = "location";
	public final String IMAGESCOUNT = "imagescount";
	public final String VIDEOS_COUNT = "videoscount";
	public final String DISTANCE = "distance";
	public final String LOCATIONNAME = "location_name";
	public final String CAPTION = "caption";
	public final String CHILDRENS = "childrens";
	public final String ICON = "icon";
	public final String DURATION = "duration";
	public final String HOUR = "hour";
	public final String WEEKDAY = "weekday";
	public final String SUBTITLE = "subtitle";
	public final String SUBTITLE_EXTRA = "subtitle_extra";
	public final String AREA = "area";
	public final String LOCATIONID = "location_id";
	public final String TITLEKEY = "title_key";
	public final String ICOKEY = "icon_key";
	public final String COLOR = "color";
	public final String BREAK_TREE = "break_category_tree";
	public final String SMS = "sms";
	public final String SKYPE = "social_contact";
	public final String DISCLOSE = "disclosure";
	public final String APPID = "appid";
	/**
	 * Holds the singular "text", the same value as BOOK_TEXT.
	 */
	public final String TEXTS = "text";
	public final String PARENT_ID = "parent_id";
	public final String PARENT_NAME = "parent_name";
	public final String ACTIVITY_ID = "activity_id";
	public final String FB_USER_ID = "fb_user_id";
	public final String HAS_INTERNAL_LINKS = "has_internal_links";
	/**
	 * HOURSTART repeats HOUR's value "hour", so a start hour and a plain hour read the same key;
	 * the stop hour uses the separate "hour_stop".
	 */
	public final String HOURSTART = "hour";
	public final String HOURSTOP = "hour_stop";
	public final String CONTROLLER = "android_controller";
	public final String CLASS_COMPONENT = "class_component";
	public final String	 DEFAULT_LOCATION = "default_location";
	/**
	 * The static here is redundant, because interface fields are static regardless.
	 */
	public static final String HAS_DETAIL = "has_detail";
	public static final String BOOKING_ACTIVE = "booking_active";
	public final String CAN_INTERACT = "user_can_interact";

	public final String BOOKING_ID = "booking_id";
	public final String BOOK_NUM = "number";
	/**
	 * Shares "status" with STATUS, and with SYSTEM_STATUS in IV2JSONKeys, so booking status and
	 * general status read one key.
	 */
	public final String BOOK_STATUS = "status";
	public final String BOOK_TEXT = "text";
	/**
	 * These values equal USER_BOOKED and USER_ENQUEUED in IV2JSONKeys, so a value read under
	 * BOOK_STATUS compares equal with either set.
	 */
	public final String STATUS_BOOKED = "booked";
	public final String STATUS_ENQUEUED = "enqueued";





    public final String PRICE = "price";
    public final String WEBSITE = "website";
    /**
     * Same value as CATEGORY; CATEGORY_UNIQID below is a separate key.
     */
    public final String CATEGORY_NAME = "category";
    public final String CATEGORY_UNIQID = "category_uniqid";



    public final String HAS_LOGIN = "has_login";
    public final String HAS_INTERNAL_LOGIN = "has_internal_login";


    public final String EMAIL1 = "email1";
    public final String EMAIL2 = "email2";
    public final String PHONE1 = "phone1";
    public final String PHONE2 = "phone2";
    public final String PHONE3 = "phone3";

    public final String SECTION = "section";




/**
 * A table name like the ones at the top, although it is declared away from them.
 */
public final String TABLE_VOUCHERS = "app_user_vouchers";

    /**
     * Unlike the other fields, this is not a compile-time constant: TextUtils.join runs when the
     * interface is initialized and yields "id,name,picture". For that reason callers do not get
     * the value inlined at compile time, and each read goes through this field.
     */
    public final String REQUEST_FIELDS = TextUtils.join(",", new String[]{"id", "name", "picture"});

}
