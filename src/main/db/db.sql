-- Shipped database: assets/databases/db.db.01
-- Built from the repository root with:
--   rm -f OUT; sqlite3 OUT ".read src/main/db/db.sql"
-- Contract: ../shared/gaps/data.md (section numbers below refer to it).
-- PRAGMA user_version is deliberately left at 0 (SQLiteHelper opens with version = versionCode
-- and has no onDowngrade).
-- Tables with a CREATE_* string in IDataBase.java copy it, with these fixes:
--   app_news.category, app_courses.image, app_activities_planning.image get DEFAULT ''
--   (no NULLs: rows become ConcurrentHashMaps); app_events gets phone (read by
--   EventDetailActivity2); app_biography gets social_contact (getColumnIndex = -1 would crash)
--   and email VARCHAR DEFAULT '' instead of INTEGER DEFAULT (0).

.bail on

BEGIN TRANSACTION;

-- 2.1 app_settings (no CREATE string; derived)
CREATE TABLE app_settings (
  id      INTEGER PRIMARY KEY NOT NULL,
  key     VARCHAR NOT NULL,
  type    VARCHAR NOT NULL DEFAULT 'string',
  content BLOB
);

-- 3.1 app_controllers (no CREATE string; derived). Its rows are in sections.sql.
-- active / visible are compared in SQL with = 'YES': store them upper-case.
CREATE TABLE app_controllers (
  id                 INTEGER PRIMARY KEY NOT NULL,
  android_controller VARCHAR NOT NULL,
  component          VARCHAR NOT NULL DEFAULT '',
  class_component    VARCHAR NOT NULL DEFAULT '',
  title_key          VARCHAR NOT NULL DEFAULT '',
  icon_key           VARCHAR NOT NULL DEFAULT '',
  selected_icon_key  VARCHAR NOT NULL DEFAULT '',
  active             VARCHAR NOT NULL DEFAULT 'YES',
  visible            VARCHAR NOT NULL DEFAULT 'YES',
  ordering           INTEGER NOT NULL DEFAULT 0,
  has_login          VARCHAR NOT NULL DEFAULT 'NO',
  has_internal_login VARCHAR NOT NULL DEFAULT 'NO',
  has_detail         VARCHAR NOT NULL DEFAULT 'YES',
  has_distance       VARCHAR NOT NULL DEFAULT 'NO',
  mainCategory       VARCHAR NOT NULL DEFAULT ''
);

-- IDataBase.CREATE_NEWS_TABLE (+ category DEFAULT '')
CREATE TABLE app_news(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  title VARCHAR DEFAULT '',
  subtitle VARCHAR DEFAULT '',
  date VARCHAR DEFAULT '',
  category VARCHAR DEFAULT '',
  address VARCHAR DEFAULT '',
  city VARCHAR DEFAULT '',
  district VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  text TEXT DEFAULT '',
  image VARCHAR DEFAULT '',
  url VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  location_id VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_EVENTS_TABLE (+ phone). date yyyy-MM-dd, hour HH:mm, category upper-case.
CREATE TABLE app_events(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  title VARCHAR DEFAULT '',
  subtitle VARCHAR DEFAULT '',
  subtitle_extra VARCHAR DEFAULT '',
  date VARCHAR DEFAULT '',
  date_stop VARCHAR DEFAULT '',
  hour VARCHAR DEFAULT '',
  hour_stop VARCHAR DEFAULT '',
  price VARCHAR DEFAULT '',
  category VARCHAR DEFAULT '',
  address VARCHAR DEFAULT '',
  city VARCHAR DEFAULT '',
  district VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  text TEXT DEFAULT '',
  image VARCHAR DEFAULT '',
  url VARCHAR DEFAULT '',
  email VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  location_id VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  duration VARCHAR DEFAULT '',
  phone VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_LOCATIONS_TABLE
CREATE TABLE app_locations(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  address VARCHAR DEFAULT '',
  city VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  zip VARCHAR DEFAULT '',
  email1 VARCHAR DEFAULT '',
  email2 VARCHAR DEFAULT '',
  website VARCHAR DEFAULT '',
  phone1 VARCHAR DEFAULT '',
  phone2 VARCHAR DEFAULT '',
  phone3 VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  text TEXT DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  default_location INTEGER DEFAULT (0),
  category VARCHAR DEFAULT '',
  has_internal_links VARCHAR DEFAULT '',
  category_uniqid VARCHAR DEFAULT '',
  parent_name VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- app_points_of_interest (no CREATE string; derived = app_locations shape + icon, color)
CREATE TABLE app_points_of_interest(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  address VARCHAR DEFAULT '',
  city VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  zip VARCHAR DEFAULT '',
  email1 VARCHAR DEFAULT '',
  email2 VARCHAR DEFAULT '',
  website VARCHAR DEFAULT '',
  phone1 VARCHAR DEFAULT '',
  phone2 VARCHAR DEFAULT '',
  phone3 VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  icon VARCHAR DEFAULT '',
  color VARCHAR DEFAULT '',
  text TEXT DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  category VARCHAR DEFAULT '',
  category_uniqid VARCHAR DEFAULT '',
  parent_name VARCHAR DEFAULT '',
  location_id VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_PRODUCTS_TABLE
CREATE TABLE app_products(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  pay_url VARCHAR DEFAULT '',
  category VARCHAR DEFAULT '',
  title VARCHAR DEFAULT '',
  subtitle VARCHAR DEFAULT '',
  date VARCHAR DEFAULT '',
  address VARCHAR DEFAULT '',
  location_id VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  city VARCHAR DEFAULT '',
  district VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  image VARCHAR DEFAULT '',
  image_width INTEGER DEFAULT (0),
  image_height INTEGER DEFAULT (0),
  text TEXT DEFAULT '',
  url VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  price VARCHAR DEFAULT '',
  category_uniqid VARCHAR DEFAULT '',
  parent_name VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- app_products_ecommerce (no CREATE string; derived = app_products shape)
CREATE TABLE app_products_ecommerce(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  pay_url VARCHAR DEFAULT '',
  category VARCHAR DEFAULT '',
  title VARCHAR DEFAULT '',
  subtitle VARCHAR DEFAULT '',
  date VARCHAR DEFAULT '',
  address VARCHAR DEFAULT '',
  location_id VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  city VARCHAR DEFAULT '',
  district VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  image VARCHAR DEFAULT '',
  image_width INTEGER DEFAULT (0),
  image_height INTEGER DEFAULT (0),
  text TEXT DEFAULT '',
  url VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  price VARCHAR DEFAULT '',
  category_uniqid VARCHAR DEFAULT '',
  parent_name VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_SERVICES_TABLE
CREATE TABLE app_services(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  category VARCHAR DEFAULT '',
  title VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  city VARCHAR DEFAULT '',
  district VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  text TEXT DEFAULT '',
  location_id VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  link_name_1 VARCHAR DEFAULT '',
  link_name_2 VARCHAR DEFAULT '',
  link_url_1 VARCHAR DEFAULT '',
  link_url_2 VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  ordering VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_STAFF_TABLE
CREATE TABLE app_staffs(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  category VARCHAR DEFAULT '',
  name VARCHAR DEFAULT '',
  role VARCHAR DEFAULT '',
  email VARCHAR DEFAULT '',
  website VARCHAR DEFAULT '',
  phone VARCHAR DEFAULT '',
  lat DOUBLE DEFAULT (0.0),
  lng DOUBLE DEFAULT (0.0),
  text TEXT DEFAULT '',
  image VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  location_id VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  ordering INTEGER DEFAULT (0),
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_COURSES (+ image DEFAULT '')
CREATE TABLE app_courses(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  text TEXT DEFAULT '',
  phone VARCHAR DEFAULT '',
  sms VARCHAR DEFAULT '',
  email VARCHAR DEFAULT '',
  location_name VARCHAR DEFAULT '',
  location_id VARCHAR DEFAULT '',
  color VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  gallery_id VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_ACTIVITIES_PLANNING_TABLE (+ image DEFAULT '')
CREATE TABLE app_activities_planning(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  weekday INTEGER DEFAULT (0),
  date VARCHAR DEFAULT '',
  hour VARCHAR DEFAULT '',
  hour_stop VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  text TEXT DEFAULT '',
  area VARCHAR DEFAULT '',
  phone VARCHAR DEFAULT '',
  sms VARCHAR DEFAULT '',
  email VARCHAR DEFAULT '',
  itemid VARCHAR DEFAULT '',
  location_id VARCHAR DEFAULT '',
  color VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  booking_active VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_RELATED_STAFFS_TABLE
CREATE TABLE app_relatedstaffs(id INTEGER PRIMARY KEY NOT NULL,
  course_uniqueid VARCHAR DEFAULT '',
  staffid VARCHAR DEFAULT '',
  name VARCHAR DEFAULT '');

-- IDataBase.CREATE_RELATED_IMAGES_TABLE
CREATE TABLE app_relatedimages(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR DEFAULT '',
  content VARCHAR DEFAULT '',
  gid VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '');

-- IDataBase.CREATE_PHOTO_GALLERIES_TABLE
CREATE TABLE app_galleries(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  cover VARCHAR DEFAULT '',
  imagescount VARCHAR DEFAULT '',
  ordering VARCHAR DEFAULT '',
  date VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_VIDEO_GALLERIES_TABLE
CREATE TABLE app_videogalleries(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  cover VARCHAR DEFAULT '',
  videoscount VARCHAR DEFAULT '',
  ordering VARCHAR DEFAULT '',
  date VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_GALLERY_VIDEOS_TABLE
CREATE TABLE app_videosgallery(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  text TEXT DEFAULT '',
  videourl VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_BIOGRAPHY_TABLE (+ social_contact; email VARCHAR instead of INTEGER)
CREATE TABLE app_biography(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  text VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  url VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  email VARCHAR DEFAULT '',
  phone1 VARCHAR DEFAULT '',
  phone2 VARCHAR DEFAULT '',
  social_contact VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_CATEGORY_TABLE
CREATE TABLE app_categories(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  name VARCHAR DEFAULT '',
  icon VARCHAR DEFAULT '',
  color VARCHAR DEFAULT '',
  component VARCHAR DEFAULT '',
  childrens INTEGER DEFAULT (0),
  parent_id VARCHAR DEFAULT '',
  break_category_tree VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  synchronized VARCHAR DEFAULT '');

-- IDataBase.CREATE_FAVORITE_TABLE
CREATE TABLE app_favorites(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  type VARCHAR DEFAULT '');

-- app_user_vouchers (no CREATE string; derived from getVouchers/getVoucherDetails and the
-- voucher list/detail readers). status '0' valid, '1' redeemed, '2' expired.
CREATE TABLE app_user_vouchers(id INTEGER PRIMARY KEY NOT NULL,
  uniqueid VARCHAR NOT NULL UNIQUE,
  status VARCHAR DEFAULT '',
  vcode VARCHAR DEFAULT '',
  creation_date VARCHAR DEFAULT '',
  redemption_date VARCHAR DEFAULT '',
  expiration_date VARCHAR DEFAULT '',
  title VARCHAR DEFAULT '',
  subtitle VARCHAR DEFAULT '',
  image VARCHAR DEFAULT '',
  value VARCHAR DEFAULT '',
  currency VARCHAR DEFAULT '',
  price VARCHAR DEFAULT '',
  qty VARCHAR DEFAULT '',
  product_uniqueid VARCHAR DEFAULT '',
  name VARCHAR DEFAULT '',
  insertdate VARCHAR DEFAULT '',
  lastupdate INTEGER DEFAULT (0),
  synchronized VARCHAR DEFAULT '');

-- 2.2 / 2.3 settings rows (text values and image rows)
.read src/main/db/settings.sql
.read src/main/db/sections.sql
.read src/main/db/section_events.sql
.read src/main/db/section_locations.sql
.read src/main/db/section_products.sql
.read src/main/db/section_services.sql
.read src/main/db/section_bookings.sql
.read src/main/db/section_galleries.sql
.read src/main/db/section_vouchers.sql
.read src/main/db/section_favorites.sql
.read src/main/db/section_login.sql

COMMIT;
