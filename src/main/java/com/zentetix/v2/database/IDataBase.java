package com.zentetix.v2.database;

import com.zentetix.v2.androidlib.ITable;
import com.zentetix.v2.androidlib.IV2JSONKeys;

/**
 * Interface fields are implicitly public static final, so every class implementing this also
 * inherits the constants of ITable, ISqlStrings and IV2JSONKeys. If two of them declare the same
 * name, unqualified use of it fails to compile as ambiguous.
 */
public interface IDataBase extends ITable, ISqlStrings, IV2JSONKeys {

    /**
     * Every constant here is built only from string literals, so the compiler inlines the values
     * into the classes that use them. After a change, those classes must be recompiled. A
     * different file name also opens a different database file, so rows stored under the old name
     * are not seen.
     */
    String DATABASE_NAME = "db.db";

    /**
     * This opens the column list with "(", so it must follow the table name directly and is always
     * the first column. In SQLite, INTEGER PRIMARY KEY makes id an alias of the rowid. Its
     * trailing comma means at least one more column must follow.
     */
    String ROW_ID = "(id INTEGER PRIMARY KEY NOT NULL,";
    /**
     * Inserting a second row with the same uniqueid fails with a constraint error. There is no
     * default, so every insert must supply a value. The related images and related staffs tables
     * write their own uniqueid or id columns without this constraint, so repeats are allowed
     * there.
     */
    String UNIQUE_ID = "uniqueid VARCHAR NOT NULL UNIQUE,";
    /**
     * The _END fragments close the column list with ")" and carry no comma, so they may only be
     * used for the last column. For example, "name" + VARCHAR_END gives "name VARCHAR)". The
     * others end with a comma and need another column after them.
     */
    String VARCHAR_END = " VARCHAR)";
    String VARCHAR = " VARCHAR,";
    String INTEGER_END = " INTEGER)";
    String INTEGER = " INTEGER,";
    String DOUBLE = " DOUBLE,";
    /**
     * The D-prefixed fragments add a default, so an insert that omits the column stores '' or 0
     * rather than NULL. DTEXT has no _END form, so it cannot close a table.
     */
    String DVARCHAR_END = " VARCHAR DEFAULT '')";
    String DVARCHAR = " VARCHAR DEFAULT '',";
    String DINTEGER_END = " INTEGER DEFAULT (0))";
    String DINTEGER = " INTEGER DEFAULT (0),";
    String DDOUBLE = " DOUBLE DEFAULT (0.0),";
    String DTEXT = " TEXT DEFAULT '',";

	/**
	 * The trailing space keeps the keyword apart from the table name. There is no IF NOT EXISTS,
	 * so running this on a database that already has the table fails.
	 */
	String CREATE_TABLE = "CREATE TABLE ";
	/**
	 * IF EXISTS makes dropping a table that is not there a no-op instead of an error. The trailing
	 * space works as in CREATE_TABLE.
	 */
	String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Each CREATE_* string yields one statement, for example "CREATE TABLE
     * app_activities_planning(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL
     * UNIQUE,name VARCHAR DEFAULT '',...synchronized VARCHAR DEFAULT '')". The last fragment of
     * each table carries the closing ")", so a new column added at the end must take that ")" and
     * the previous fragment needs a comma. Here image has no default, so it reads NULL when not
     * supplied. lastupdate is INTEGER while insertdate is VARCHAR, so the two compare and sort
     * differently.
     */
    String CREATE_ACTIVITIES_PLANNING_TABLE = CREATE_TABLE
            + "app_activities_planning" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," // name
            + "weekday INTEGER DEFAULT (0)," // weekday
            + "date VARCHAR DEFAULT \'\'," // date
            + "hour VARCHAR DEFAULT \'\'," // hour
            + "hour_stop VARCHAR DEFAULT \'\'," // hour stop
            + "image VARCHAR," // immagine
            + "text TEXT DEFAULT \'\'," // info
            + "area VARCHAR DEFAULT \'\'," // area
            + "phone VARCHAR DEFAULT \'\'," // telefono
            + "sms VARCHAR DEFAULT \'\'," // sms
            + "email VARCHAR DEFAULT \'\'," // email
            + "itemid VARCHAR DEFAULT \'\'," // item id
            + "location_id VARCHAR DEFAULT \'\'," // id location
            + "color VARCHAR DEFAULT \'\'," // color
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "booking_active VARCHAR DEFAULT \'\'," // booking
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    /**
     * lat and lng default to 0.0, so a missing coordinate reads as 0.0 and not as NULL. ordering
     * is INTEGER here and sorts numerically. In the galleries, services and video galleries tables
     * it is VARCHAR, where text ordering puts "10" before "9".
     */
    String CREATE_STAFF_TABLE = CREATE_TABLE
            + "app_staffs" + ROW_ID
            + UNIQUE_ID
            + "category VARCHAR DEFAULT \'\'," // category
            + "name VARCHAR DEFAULT \'\'," // name
            + "role VARCHAR DEFAULT \'\'," // role
            + "email VARCHAR DEFAULT \'\'," // email
            + "website VARCHAR DEFAULT \'\'," // website
            + "phone VARCHAR DEFAULT \'\'," //phone
            + "lat DOUBLE DEFAULT (0.0)," //lat
            + "lng DOUBLE DEFAULT (0.0)," //lng
            + "text TEXT DEFAULT \'\'," // info
            + "image VARCHAR DEFAULT \'\'," // url image
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0)," // date update
            + "location_id VARCHAR DEFAULT \'\',"  // id location
            + "location_name VARCHAR DEFAULT \'\'," // location name
            + "ordering INTEGER DEFAULT (0)," //ordering
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //GALLERIES: generalizzata
    String CREATE_PHOTO_GALLERIES_TABLE = CREATE_TABLE
            + "app_galleries" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," // name
            + "cover VARCHAR DEFAULT \'\'," //cover
            + "imagescount VARCHAR DEFAULT \'\'," //totalimages
            + "ordering VARCHAR DEFAULT \'\'," //ordering
            + "date VARCHAR DEFAULT \'\'," //date
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //COURSES
    String CREATE_COURSES = CREATE_TABLE
            + "app_courses" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," // title
            + "image VARCHAR," // url image
            + "text TEXT DEFAULT \'\'," // content
            + "phone VARCHAR DEFAULT \'\'," // phone
            + "sms VARCHAR DEFAULT \'\'," // sms
            + "email VARCHAR DEFAULT \'\'," // email
            + "location_name VARCHAR DEFAULT \'\'," // location name
            + "location_id VARCHAR DEFAULT \'\'," // id location
            + "color VARCHAR DEFAULT \'\'," // color
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "gallery_id VARCHAR DEFAULT \'\'," // gallery id
            + "synchronized VARCHAR DEFAULT \'\')"; // synch


    //CATEGORIES
    String CREATE_CATEGORY_TABLE = CREATE_TABLE
            + "app_categories" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," //name
            + "icon VARCHAR DEFAULT \'\'," //icon
            + "color VARCHAR DEFAULT \'\'," // color
            + "component VARCHAR DEFAULT \'\'," // component
            + "childrens INTEGER DEFAULT (0)," // childrens
            + "parent_id VARCHAR DEFAULT \'\'," // parent
            + "break_category_tree VARCHAR DEFAULT \'\'," // break category tree
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //EVENTS
    String CREATE_EVENTS_TABLE = CREATE_TABLE
            + "app_events" + ROW_ID
            + UNIQUE_ID
            + "title VARCHAR DEFAULT \'\'," // title
            + "subtitle VARCHAR DEFAULT \'\'," // long info
            + "subtitle_extra VARCHAR DEFAULT \'\'," // long info
            + "date VARCHAR DEFAULT \'\'," // date
            + "date_stop VARCHAR DEFAULT \'\'," // date stop
            + "hour VARCHAR DEFAULT \'\'," // hour
            + "hour_stop VARCHAR DEFAULT \'\'," // hour stop
            + "price VARCHAR DEFAULT \'\'," // price
            + "category VARCHAR DEFAULT \'\'," // category
            + "address VARCHAR DEFAULT \'\'," // address
            + "city VARCHAR DEFAULT \'\'," // citta'
            + "district VARCHAR DEFAULT \'\'," // province
            + "lat DOUBLE DEFAULT (0.0)," // latitudine
            + "lng DOUBLE DEFAULT (0.0)," // longitudine
            + "text TEXT DEFAULT \'\'," // info
            + "image VARCHAR DEFAULT \'\'," // url image
            + "url VARCHAR DEFAULT \'\'," // url
            + "email VARCHAR DEFAULT \'\'," // email
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "location_id VARCHAR DEFAULT \'\'," // id location
            + "location_name VARCHAR DEFAULT \'\'," // location name
            + "duration VARCHAR DEFAULT \'\'," // duration
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //NEWS
    String CREATE_NEWS_TABLE = CREATE_TABLE
            + "app_news" + ROW_ID
            + UNIQUE_ID
            + "title VARCHAR DEFAULT \'\'," // title
            + "subtitle VARCHAR DEFAULT \'\'," // shortinfo
            + "date VARCHAR DEFAULT \'\'," // date
            + "category VARCHAR," // category
            + "address VARCHAR DEFAULT \'\'," // address
            + "city VARCHAR DEFAULT \'\'," // citta'
            + "district VARCHAR DEFAULT \'\'," // province
            + "lat DOUBLE DEFAULT (0.0)," // latitudine
            + "lng DOUBLE DEFAULT (0.0)," // longitudine
            + "text TEXT DEFAULT \'\'," //  info
            + "image VARCHAR DEFAULT \'\'," // url image
            + "url VARCHAR DEFAULT \'\'," // url
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "location_id VARCHAR DEFAULT \'\'," // id location
            + "location_name VARCHAR DEFAULT \'\'," // location name
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //LOCATIONS
    String CREATE_LOCATIONS_TABLE = CREATE_TABLE
            + "app_locations" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," // name
            + "address VARCHAR DEFAULT \'\'," //address
            + "city VARCHAR DEFAULT \'\'," //city
            + "lat DOUBLE DEFAULT (0.0)," //lat
            + "lng DOUBLE DEFAULT (0.0)," //lng
            + "zip VARCHAR DEFAULT \'\'," //zip
            + "email1 VARCHAR DEFAULT \'\'," //email1
            + "email2 VARCHAR DEFAULT \'\'," //email2
            + "website VARCHAR DEFAULT \'\'," //website
            + "phone1 VARCHAR DEFAULT \'\'," //phone1
            + "phone2 VARCHAR DEFAULT \'\'," //phone2
            + "phone3 VARCHAR DEFAULT \'\',"  //phone3
            + "image VARCHAR DEFAULT \'\'," // image
            + "text TEXT DEFAULT \'\'," // text
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "default_location INTEGER DEFAULT (0)," //default
            + "category VARCHAR DEFAULT \'\'," //category
            + "has_internal_links VARCHAR DEFAULT \'\'," //has_internal_links
            + "category_uniqid VARCHAR DEFAULT \'\'," //category_uniqid
            + "parent_name VARCHAR DEFAULT \'\'," //parent_name
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //PRODUCTS
    String CREATE_PRODUCTS_TABLE = CREATE_TABLE
            + "app_products" + ROW_ID
            + UNIQUE_ID
            + "pay_url VARCHAR DEFAULT \'\'," // pay link
            + "category VARCHAR DEFAULT \'\'," // category
            + "title VARCHAR DEFAULT \'\'," // title
            + "subtitle VARCHAR DEFAULT \'\'," // short info
            + "date VARCHAR DEFAULT \'\'," // date
            + "address VARCHAR DEFAULT \'\'," // address
            + "location_id VARCHAR DEFAULT \'\'," // id location
            + "location_name VARCHAR DEFAULT \'\'," // location name
            + "city VARCHAR DEFAULT \'\'," // citta'
            + "district VARCHAR DEFAULT \'\'," // province
            + "lat DOUBLE DEFAULT (0.0)," // latitudine
            + "lng DOUBLE DEFAULT (0.0)," // longitudine
            + "image VARCHAR DEFAULT \'\'," // url image
            + "image_width INTEGER DEFAULT (0),"// image width
            + "image_height INTEGER DEFAULT (0),"// image height
            + "text TEXT DEFAULT \'\'," // info
            + "url VARCHAR DEFAULT \'\'," // url
            + "lastupdate INTEGER DEFAULT (0)," // lastupdate
            + "price VARCHAR DEFAULT \'\'," // price
            + "category_uniqid VARCHAR DEFAULT \'\'," //category_uniqid
            + "parent_name VARCHAR DEFAULT \'\'," //parent_name
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //Video gallery
    String CREATE_VIDEO_GALLERIES_TABLE = CREATE_TABLE
            + "app_videogalleries" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," // name
            + "cover VARCHAR DEFAULT \'\'," //cover
            + "videoscount VARCHAR DEFAULT \'\'," //videoscount
            + "ordering VARCHAR DEFAULT \'\'," //ordering
            + "date VARCHAR DEFAULT \'\'," //date
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //   Videos gallery
    String CREATE_GALLERY_VIDEOS_TABLE = CREATE_TABLE
            + "app_videosgallery" + ROW_ID
            + UNIQUE_ID
            + "name VARCHAR DEFAULT \'\'," // name
            + "image VARCHAR DEFAULT \'\'," // url image
            + "text TEXT DEFAULT \'\'," // content
            + "videourl VARCHAR DEFAULT \'\'," // video url
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //Biography
    String CREATE_BIOGRAPHY_TABLE = CREATE_TABLE
            + "app_biography" + ROW_ID
            + UNIQUE_ID
            + "text VARCHAR DEFAULT \'\'," // text
            + "image VARCHAR DEFAULT \'\'," // immagine
            + "url VARCHAR DEFAULT \'\'," // url
            + "lastupdate INTEGER DEFAULT (0)," // date update
            + "email VARCHAR DEFAULT \'\'," //email
            + "phone1 VARCHAR DEFAULT \'\'," //phone1
            + "phone2 VARCHAR DEFAULT \'\'," // phone2
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "synchronized VARCHAR DEFAULT \'\')"; // synch

    //Favorites
    String CREATE_FAVORITE_TABLE = CREATE_TABLE
            + "app_favorites" + ROW_ID
            + UNIQUE_ID
            + "type VARCHAR DEFAULT \'\')";

    //Related images
    String CREATE_RELATED_IMAGES_TABLE = CREATE_TABLE
            + "app_relatedimages" + ROW_ID
            + "uniqueid VARCHAR DEFAULT \'\',"  // uniqueid
            + "content VARCHAR DEFAULT \'\'," // content
            + "gid VARCHAR DEFAULT \'\'," // gallery id
            + "image VARCHAR DEFAULT \'\')"; // image

    //Related staffs
    String CREATE_RELATED_STAFFS_TABLE = CREATE_TABLE
            + "app_relatedstaffs" + ROW_ID
            + "course_uniqueid VARCHAR DEFAULT \'\'," // course id
            + "staffid VARCHAR DEFAULT \'\'," // staff id
            + "name VARCHAR DEFAULT \'\')"; // name

    //Services
    String CREATE_SERVICES_TABLE = CREATE_TABLE
            + "app_services" + ROW_ID
            + UNIQUE_ID
            + "category VARCHAR DEFAULT \'\'," // category
            + "title VARCHAR DEFAULT \'\'," // title
            + "lat DOUBLE DEFAULT (0.0)," //lat
            + "lng DOUBLE DEFAULT (0.0)," //lng
            + "city VARCHAR DEFAULT \'\'," //citta'
            + "district VARCHAR DEFAULT \'\'," // province
            + "image VARCHAR DEFAULT \'\'," // image
            + "text TEXT DEFAULT \'\'," // text
            + "location_id VARCHAR DEFAULT \'\'," // id location
            + "location_name VARCHAR DEFAULT \'\'," // location name
            + "link_name_1 VARCHAR DEFAULT \'\'," // link name 1
            + "link_name_2 VARCHAR DEFAULT \'\'," // link name 2
            + "link_url_1 VARCHAR DEFAULT \'\'," // link url 1
            + "link_url_2 VARCHAR DEFAULT \'\'," // link url 2
            + "insertdate VARCHAR DEFAULT \'\'," // date insert
            + "lastupdate INTEGER DEFAULT (0),"// date update
            + "ordering VARCHAR DEFAULT \'\'," // ordering
            + "synchronized VARCHAR DEFAULT \'\')"; // synch
}
