/*
 * Base activity for the app's screens, holding the setup, parsing, messaging, advertising and
 * side-menu code they share. onCreate caches context, preferences, screen metrics and the database
 * helper, and reads label options from the global IPConstants.app_settings map. parseJSON and
 * parseDetailJSON turn server JSON into lists of string maps and leave paging, deletion, gallery,
 * form and ad state in instance fields; an "adv_settings" block feeds adMap and starts the banner
 * and interstitial flow through setAd. Error views, progress bars and toasts are switched on the
 * UI thread, and the left menu is built from database tab controllers and starts the chosen
 * section after a short delay. onResume can send the user to the login screen based on the
 * launching intent's extras.
 */
package com.zentetix.v2.androidlib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.loginregistration.InforYouLoginHelper;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.SectionedListAdapter;
import com.zentetix.v2.adapters.SlidingMenuArrayAdapter;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.PackageComponents;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.exceptions.DataBaseVersionException;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.NetConnectionUtil;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;
import com.zentetix.v2.widgets.CustomNavButton;
import com.zentetix.v2.widgets.CustomToast;
import com.zentetix.v2.widgets.ErrorView;
import com.zentetix.v2.widgets.MemCacheableImageView;
import com.zentetix.v2.widgets.R;
import com.zentetix.v2.widgets.drawer.MenuDrawer;
import com.zentetix.v2.widgets.drawer.SlidingMenuLayout;
import com.zentetix.v2.widgets.tabwidget.DynamicTabView;
import com.mkh.customdialogs.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAppActivity extends FragmentActivity implements IAppView, AdListener, PackageComponents, IErrorView {

	/**
	 * Static, so every instance shares it and it holds whichever root layout was last stored;
	 * setContentView, showToast and setAd all depend on it being set first.
	 */
	public static RelativeLayout mRootLayout;
	public static BitmapLruCache mCache;
	public Context mContext;
	/**
	 * Static and set to this on every onCreate, so it points at the most recently created screen
	 * rather than at a particular instance.
	 */
	public static Activity activity;
	public float density;
	public AssetManager mAsset;
	public int heightDevice;
	public int widthDevice;
	public Button tvRetry;
	public Intent in;
	public AppPreference mAppPreference;
	public CustomNavButton mBackButton;
	public CustomNavButton mMenuButton;
	public SQLiteHelper mDatabaseHelper;
	public LayoutInflater mLayoutInflater;
	public Resources mResources;
	public ErrorView offlineBody;
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOfflineDataSet;
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOnlineDataSet;
	public LinearLayout pBarLayout;
	public ListView mListView;
	public ScrollView mScrollView;
	public LinearLayout mView;
	public View header;
	public boolean haveNet;
	/**
	 * Full-size layout params that setContentView applies to the scroll target it finds.
	 */
	public RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	public int headerId = R.id.header_container;
	protected int mainScrolId;
	public LinearLayout tableFooter;
	public int mCurrentScrollState;
	public int sizeLimit;
	public boolean genericLoad = false;
	/**
	 * Set by parseJSON after each parse; while true, a "deleted" key in the next response is not
	 * applied.
	 */
	public boolean loadMore = false;
	public boolean ptrTriggered = false;
	public boolean dataIsLoading = false;
	/**
	 * Holds the "next" value from the last parsed response; empty or "EOF" stops further paging.
	 */
	public String nextDataUrl = "";
	public LinearLayout headerContainer;
	public LinearLayout tabIndicatorLayout;
	public int tabId = R.id.tabs_container;
	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	};

	public DynamicTabView dynamicTab;

	public TextView footerDate;
	public AwesomeTextView spinner;
	public TextView mPBarTextView;
	public ImageView mPic;
	public ImageView ivAlert;
	public String currency_symbol = "";
	/**
	 * Starts as "USD" and keeps its last value when getDefCurrency finds neither a device code nor
	 * a configured default.
	 */
	public String DEF_CURRENCY = "USD";
	public boolean isNewPrice = false;
	/**
	 * Filled by onClickStartActivity with the class path of the section about to be opened.
	 */
	private String classPathName = "";
	public ArrayList<HashMap<String, String>> mVideoGallerys = new ArrayList<>();
	/**
	 * Appended to by parseDetailJSON from "gallerypreview"; it is not cleared there, so repeated
	 * parses add to it.
	 */
	public CopyOnWriteArrayList<String> mGalleryImages = new CopyOnWriteArrayList<>();
	public ConcurrentHashMap<String, String> detailMap = new ConcurrentHashMap<>();
	/**
	 * Replaced in parseJSON from the response's "deleted" array.
	 */
	public CopyOnWriteArrayList<String> mDeleteSet = new CopyOnWriteArrayList<>();
	public TextView tvOfflineMsg;
	public double currentLat = 0;
	public double currentLng = 0;
	public ImageLoader imageLoader;
	public View detailView;
	public GPSTracker gps;
	/**
	 * One map per entry of a detail response's "forms" array, added by parseDetailJSON.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mForms = new CopyOnWriteArrayList<>();
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tabSettingsDataSet = new CopyOnWriteArrayList<>();
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> detailSettingsDataSet = new CopyOnWriteArrayList<>();

	public ImageView logoContainer;
	public MemCacheableImageView bgContainer;
	public GoogleMap googleMap;
	protected ClickableLayout shareBtn;
	protected ClickableLayout emailBtn;
	protected ClickableLayout webBtn;
	protected ClickableLayout phoneBtn3;
	protected ClickableLayout phoneBtn;
	protected ClickableLayout addFavouriteBtn;
	protected ClickableLayout addCalendarBtn;
	protected Typeface webFont;
	public AwesomeTextView mappa;
	protected boolean hasLabelImage = false;
	protected boolean hasBookingLabelImage = false;
	protected int detailViewLabelColor = Color.GRAY;
	public int tintColor;
	public int sepColor;
	protected AdView mAdView;
	protected RelativeLayout adLayout;
	/**
	 * Ad settings copied from the "adv_settings" object; setAd and onClickShowBanner read the
	 * server URL and publisher ids from it.
	 */
	protected HashMap<String, String> adMap = new HashMap<>();
	/**
	 * Kept separately from the array getAdBooleans builds; that method neither reads nor writes
	 * this field.
	 */
	protected Boolean[] adBools = {false, false, false};
	protected AdManager mManager;
	public boolean isDataLoading = false;


	protected SlidingMenuLayout mLayout;
	protected MenuDrawer drawer;
	protected ImageView handle;
	public boolean isFromDashBoard = false;


	/**
	 * Declared by IAppView and left to each subclass; nothing in this class calls it.
	 */
	@Override
	public abstract void onCreateContentView();

	/**
	 * Builds shared state in a fixed order, because several steps read fields set by earlier ones:
	 * mContext before the preference, network and currency helpers, and mResources before
	 * getDensity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			// The whole setup sits inside one try, so any failure, including a missing settings
			// map, prints a trace and skips the remaining steps without stopping the activity.
			super.onCreate(savedInstanceState);

			activity = this;
			this.mContext = this;
			mAppPreference = AppPreference.getInstance(this.mContext);
			mResources = this.getResources();
			mAsset = this.getAssets();
			imageLoader = ImageLoader.getInstance();
			haveNetConnection();
			widthDevice = getDeviceWidth();
			heightDevice = getDeviceHeight();
			in = this.getIntent();
			// Defaults to false when the launching intent lacks the extra.
			isFromDashBoard = in.getBooleanExtra("from_dashboard", false);
			density = getDensity();
			mLayoutInflater = (LayoutInflater)
					this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			webFont = Typeface.createFromAsset(this.getAssets(),
					"fonts/webFont.ttf");
			// Uses the shared SQLiteHelper when settings are already loaded, otherwise goes
			// through AppSettingsLoader.getAppLife.
			if (IPConstants.app_settings != null && IPConstants.app_settings.size() != 0) {
				mDatabaseHelper = SQLiteHelper.getInstance(this
						.getActivity());
			} else {
				mDatabaseHelper = AppSettingsLoader.getAppLife(mContext);
			}

			int version_code = AndroidUtils.getVersionCode(this.mContext);

			// Because && binds tighter than ||, this reads as: no settings map, or an empty map
			// together with a version code below 1. The exception is thrown and caught on the
			// spot, so it only logs a trace and setup continues.
			if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0 && version_code < 1) {
				try {
					throw new DataBaseVersionException();
				} catch (DataBaseVersionException e) {
					e.printStackTrace();
				}
			}

			// The current version code is stored as "dbversion" on every creation.
			mAppPreference
					.putInt("dbversion", version_code);

			// True only when the key exists and its value is "yes" in any case; a null settings
			// map throws here and ends setup through the outer catch.
			hasLabelImage = IPConstants.app_settings.containsKey("app_has_image_icon") &&
					IPConstants.app_settings.get("app_has_image_icon").equalsIgnoreCase("yes");

			hasBookingLabelImage = IPConstants.app_settings.containsKey("app_booking_has_image_icon") &&
					IPConstants.app_settings.get("app_booking_has_image_icon").equalsIgnoreCase("yes");

			if (StringsUtils.isNotEmpty("detail_view_label_color") &&
					IPConstants.app_settings.containsKey("detail_view_label_color") &&
					StringsUtils.isNotEmpty(IPConstants.app_settings.get("detail_view_label_color"))) {
				detailViewLabelColor = HackyColorParser.parseColor(
						IPConstants.app_settings.get("detail_view_label_color"));
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Returns the shared static reference, which can be another, newer instance than the one
	 * called.
	 */
	public Activity getActivity() {
		return activity;
	}


	public Context getContext() {

		return mContext;
	}

	/**
	 * Shows a generic connection-error dialog with a single OK button that just closes it; nothing
	 * shows without a context.
	 */
	public void showAlertDialog() {

		if (mContext != null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.std_error_title);
			builder.setMessage(R.string.std_error_connection_message);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
	}

	public void showAlertDialog2() {
		if (mContext != null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.std_error_title2);
			builder.setMessage(R.string.std_error_connection_message2);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
	}

	/**
	 * The negative button cancels the dialog; the positive one opens the system Wi-Fi settings and
	 * leaves the dialog to the platform.
	 */
	public void showAlertBoxForWIFI() {
		if (mContext != null) {
			CustomDialog.Builder alertbox = new CustomDialog.Builder(
					mContext);

			alertbox.setTitle(R.string.internet_dialog_title);
			alertbox.setMessage(R.string.internet_dialog_message);

			alertbox.setNegativeButton(R.string.gps_dialog_negative_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			// Opens the Wi-Fi settings screen
			alertbox.setPositiveButton(R.string.gps_dialog_positive_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					});
			alertbox.show();


		}
	}

	/**
	 * Width in pixels from the default display; the result feeds widthDevice and scaleLogo.
	 */
	public int getDeviceWidth() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		return width;
	}

	public int getDeviceHeight() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int height = display.getHeight(); // deprecated
		return height;
	}

	public float getDensity() {
		DisplayMetrics metrics = mResources.getDisplayMetrics();
		return metrics.density;
	}

	/**
	 * The offline toasts share one style: warning icon from settings, bottom gravity, offset 75
	 * and the "-ve" mode.
	 */
	public void showOfflineToast() {

		showToast(getString(R.string.std_error_connection_message_toast), 0, IPConstants.app_settings.get("icon_warning_sign"), Gravity.BOTTOM, 75, "-ve");
	}

	public void showOfflineToast3() {

		showToast(getString(R.string.std_error_connection_message3_toast), 0, IPConstants.app_settings.get("icon_warning_sign"), Gravity.BOTTOM, 75, "-ve");
	}

	public void showOfflineToast4() {

		showToast(getString(R.string.std_error_gps_connection_message_toast), 0, IPConstants.app_settings.get("icon_warning_sign"), Gravity.BOTTOM, 75, "-ve");
	}

	public void showOfflineToastForDefaultLocation() {

		showToast(getString(R.string.std_default_location_not_existed), 0, IPConstants.app_settings.get("icon_warning_sign"), Gravity.BOTTOM, 75, "-ve");
	}


	/**
	 * Refreshes haveNet as well as returning it, so callers that read the field directly see the
	 * latest check only after a call.
	 */
	public boolean haveNetConnection() {
		haveNet = NetConnectionUtil.haveNetConnection(this.mContext);
		return haveNet;
	}

	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor cursor) {
		return CursorUtils.converter(cursor);
	}

	/**
	 * Builds a category list with a leading entry whose "category" is the all_categories string,
	 * followed by column 0 of each row. For rows "A", "", "B" the result is [all, A, B]. A null
	 * cursor gives an empty list, and the cursor is not closed here.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> cursorToList(Cursor cursor) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		try {
			if (cursor != null) {

				ConcurrentHashMap<String, String> seeAllMap = new ConcurrentHashMap<String, String>();
				seeAllMap.put("category",
						getString(R.string.all_categories));
				mDataSet.add(seeAllMap);

				cursor.moveToFirst(); // move to first so the cursor iterates
				// all the way thru
				while (!cursor.isAfterLast()) {
					ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
					// Rows whose first column is empty are skipped, so the list can be shorter
					// than the cursor.
					if (StringsUtils.isNotEmpty(cursor
							.getString(0))) {
						dataMap.put(
								"category",
								cursor.getString(0));
						mDataSet.add(dataMap);
					}
					cursor.moveToNext();
				}

				return mDataSet;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mDataSet;

	}

	/**
	 * Parses a list response: each object in "data" becomes one flat string map, and the
	 * "adv_settings", "next" and "deleted" keys update adMap, nextDataUrl and mDeleteSet as they
	 * are met. Any parse error returns null, possibly after some fields have already been changed.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(
			String json) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		String currentKey = "";

		try {
			JSONObject jObject = new JSONObject(json);
			// Keys are visited in the JSON object's own order, so side effects such as setAd can
			// happen before or after the data rows are read.
			Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				currentKey = keys.next();

				// Nested values are stored as their string form through optString, so an inner
				// object or array ends up as JSON text.
				if (currentKey.equalsIgnoreCase("data")) {

					JSONArray mJSONData = jObject
							.getJSONArray(currentKey);

					for (int i = 0; i < mJSONData.length(); i++) {
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						Iterator<String> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();

						while (innerKeys.hasNext()) {
							String currentInnerKey = innerKeys.next();
							dataMap.put(currentInnerKey,
									innerJObject.optString(currentInnerKey));
						}
						mDataSetJSON.add(dataMap);
					}
				}

				// Missing or empty ad values are stored as "", so later lookups get a string
				// rather than null for keys that were sent.
				if (currentKey.equalsIgnoreCase("adv_settings")) {
					JSONObject adJsonObj = jObject.getJSONObject(currentKey);
					Iterator<String> adKeys = adJsonObj.keys();
					while (adKeys.hasNext()) {
						String currentInnerKey = adKeys.next();
						String optedString = adJsonObj.optString(currentInnerKey);
						if (StringsUtils.isEmpty(optedString)) {
							adMap.put(currentInnerKey, "");
						} else {
							adMap.put(currentInnerKey, optedString);
						}

					}

					// Called once for each response that contains "adv_settings", which rebuilds
					// the ad manager and banner every time.
					setAd();
				}
				if (currentKey.equalsIgnoreCase("next")) {
					nextDataUrl = jObject.optString(currentKey);
				} else if (!loadMore && currentKey.equalsIgnoreCase("deleted")) {
					if (mDeleteSet != null) {
						mDeleteSet.clear();
					}
					JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
					for (int d = 0; d < mJSONDelete.length(); d++) {
						String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}
				}

			}

			// sizeLimit is the number of data rows parsed.
			sizeLimit = mDataSetJSON.size();

			// Paging continues only with at least 10 rows and a real next link: 10 rows with next
			// "page2" sets loadMore true, while 9 rows, an empty link or "EOF" sets it false.
			if (sizeLimit > 9 && StringUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
				return mDataSetJSON;
			} else {
				loadMore = false;
				return mDataSetJSON;
			}
		} catch (Exception e) {
			// The inner try around return null has no effect; the method simply returns null.
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * Parses a detail response into a list with exactly one map holding every top-level key except
	 * "gallerypreview" and "forms", whose contents go to mGalleryImages and mForms instead. On
	 * failure it shows the "nodata" error over whichever of mListView or mScrollView exists and
	 * returns null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(
			String json) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		String currentKey = "";

		try {

			JSONObject jObject = new JSONObject(json);

			Iterator<String> keys = jObject.keys();
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {
				currentKey = keys.next();
				// These two keys are handled apart because their values are arrays that should not
				// be flattened into the detail map.
				if (currentKey
						.equalsIgnoreCase("gallerypreview")
						|| currentKey.equalsIgnoreCase("forms")) {
					if (currentKey
							.equalsIgnoreCase("gallerypreview")) {

						JSONArray mJSONGalleryImages = jObject
								.getJSONArray(currentKey);
						for (int i = 0; i < mJSONGalleryImages
								.length(); i++) {

							String innerItem = mJSONGalleryImages
									.optString(i);
							mGalleryImages.add(innerItem);
						}

					} else if (currentKey
							.equalsIgnoreCase("forms")) {
						JSONArray mJSONForms = jObject
								.getJSONArray(currentKey);

						for (int i = 0; i < mJSONForms.length(); i++) {
							JSONObject formObj = mJSONForms
									.getJSONObject(i);

							ConcurrentHashMap<String, String> formMap = new ConcurrentHashMap<String, String>();
							// Every form gets the same book_now label; only the request type and
							// section come from the response.
							formMap.put("button_name", mResources.getString(R.string.book_now));
							formMap.put("request_type",
									formObj.optString("request_type"));
							formMap.put(
									"request_section",
									formObj.optString("request_section"));

							mForms.add(formMap);
						}

					}

				} else {
					// Other values are stored as strings through optString, nested JSON included.
					dataMap.put(currentKey, jObject
							.optString(currentKey));
				}

			}
			// Reached only when parsing succeeds, so the list always has one element here, even if
			// empty.
			mDetailData.add(dataMap);

			return mDetailData;

		} catch (Exception e) {
			e.printStackTrace();

			// The list view takes precedence; with neither view set, no error view is shown.
			if (mListView != null) {
				handleExceptions(
						mListView,
						offlineBody,
						pBarLayout,
						"nodata");
			} else if (mScrollView != null) {
				handleExceptions(
						mScrollView,
						offlineBody,
						pBarLayout,
						"nodata");
			}
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * Inflates a layout into mRootLayout and stretches the view with id resid to full size; resid
	 * is also remembered for setScrollView. mRootLayout must be set and resid must exist in the
	 * layout, or the lookup result is null.
	 */
	public View setContentView(int resource, int resid) {
		mainScrolId = resid;
		// With attachToRoot true and a non-null root, LayoutInflater returns the root itself, so
		// the returned view is mRootLayout rather than the new layout alone.
		View combinedView = mLayoutInflater.inflate(
				resource, mRootLayout, true);
		View view = combinedView.findViewById(resid);
		if (params != null) {
			view.setLayoutParams(params);
		}

		return combinedView;
	}

	/**
	 * Needs detailView set and a prior setContentView call for mainScrolId; otherwise mScrollView
	 * keeps its old value.
	 */
	public void setScrollView() {

		if (detailView != null) {

			try {
				mScrollView = (ScrollView) detailView
						.findViewById(mainScrolId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sizes the logo to a fixed fraction of the screen width and keeps its aspect ratio. With a
	 * 1080 px screen and a 200x100 logo: 1080 / 2.15 = 502.3, scale = 2.51, height = round(100 ×
	 * 2.51) = 251, width = 502. The container's layout params must be RelativeLayout params for
	 * the cast to work.
	 */
	public void scaleLogo(ImageView logoContainer, Drawable logoImg) {

		int width = logoImg.getMinimumWidth();
		int height = logoImg.getMinimumHeight();
		float scale = (float) ((getDeviceWidth() / 2.15)) / width;
		int newHeight = Math.round(height * scale);
		RelativeLayout.LayoutParams logoViewLay = (RelativeLayout.LayoutParams) logoContainer
				.getLayoutParams();
		logoViewLay.height = newHeight;
		// Width is rounded from the same quotient used for scale, so width and height stay in
		// proportion.
		logoViewLay.width = (int) Math.round((getDeviceWidth() / 2.15));
		// A subject of 0 clears any vertical centring rule the layout had.
		logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoContainer.setLayoutParams(logoViewLay);
		logoContainer.setImageDrawable(logoImg);

	}

	/**
	 * The favourite and calendar toasts are centred with no offset and differ only in message,
	 * icon code and mode.
	 */
	public void addedToFavToast() {
		showToast(R.string.add_favorites_is_added_message, 0, "f058", Gravity.CENTER, 0, "+ve");
	}

	public void existedInFavToast() {
		showToast(R.string.add_favorites_existed_already_message, 0, "f02e", Gravity.CENTER, 0, "neutral");
	}

	public void addedToCalendarToast() {
		showToast(R.string.std_add_calendar_success_message, 0, "f058", Gravity.CENTER, 0, "+ve");
	}

	public void existsInCalendarToast() {
		showToast(R.string.std_error_add_calendar_error_exists_message, 0, "f02e", Gravity.CENTER, 0, "neutral");
	}

	public void errorToAddCalendarToast() {
		showToast(R.string.std_error_add_calendar_error_message, 0, IPConstants.app_settings.get("icon_warning_sign"), Gravity.CENTER, 0, "-ve");
	}


	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public Toast showToast(int message, int duration, String icon, int gravity, int offSet, String mode) {
		return showToast(getString(message), duration, icon, gravity, offSet, mode);
	}

	/**
	 * Returns null in every path; the toast is built and shown here but not handed back. An empty
	 * message shows nothing, and any error while building it only prints a trace.
	 */
	public Toast showToast(String message, int duration, String icon, int gravity, int offSet, String mode) {
		try {
			if (StringsUtils.isNotEmpty(message)) {
				Toast toast = CustomToast.getToast(getApplicationContext(), mRootLayout, message, duration, icon, gravity, offSet, mode);
				toast.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * logFlag is fixed to "yes", so every call logs at error level under the tag "TAG".
	 */
	public void Log(String msg) {
		String logFlag = "yes";
		if (logFlag.equalsIgnoreCase("yes")) {
			Log.e("TAG", msg);
		}

	}


	/**
	 * Shows an error view with an image chosen from errorType and hides the progress bar, posting
	 * the work to the UI thread so background callers can use it. An unknown errorType leaves the
	 * current image but still shows the view; errorType must not be null when eView is an
	 * ErrorView.
	 */
	public void handleExceptions(final View eView, final View pBar, final String errorType) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (eView != null) {
					if (eView instanceof ErrorView) {
						ErrorView errorView = (ErrorView) eView;

						if (errorType.equalsIgnoreCase("nodata")) {
							errorView.setSymbolicImage("nodata");
						} else if (errorType.equalsIgnoreCase("nonet")) {
							errorView.setSymbolicImage("nonet");
						} else if (errorType.equalsIgnoreCase("nofavorite")) {
							errorView.setSymbolicImage("nofavorite");
						} else if (errorType.equalsIgnoreCase("notloggedin")) {
							errorView.setSymbolicImage("notloggedin");
						} else if (errorType.equalsIgnoreCase("nolocationdata")) {
							errorView.setSymbolicImage("nolocationdata");
						} else if (errorType.equalsIgnoreCase("noevents")) {
							errorView.setSymbolicImage("noevents");
						}

					}

					eView.setVisibility(View.VISIBLE);
				}
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Same as the three-argument form, but it also hides the content view, and only when the error
	 * view exists; "noevents" has no branch here, so that type keeps the current image.
	 */
	public void handleExceptions(final View listView, final View eView, final View pBar, final String errorType) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (eView != null) {
					if (eView instanceof ErrorView) {
						ErrorView errorView = (ErrorView) eView;

						if (errorType.equalsIgnoreCase("nodata")) {
							errorView.setSymbolicImage("nodata");
						} else if (errorType.equalsIgnoreCase("nonet")) {
							errorView.setSymbolicImage("nonet");
						} else if (errorType.equalsIgnoreCase("nofavorite")) {
							errorView.setSymbolicImage("nofavorite");
						} else if (errorType.equalsIgnoreCase("notloggedin")) {
							errorView.setSymbolicImage("notloggedin");
						} else if (errorType.equalsIgnoreCase("nolocationdata")) {
							errorView.setSymbolicImage("nolocationdata");
						}

					}
					eView.setVisibility(View.VISIBLE);
					if (listView != null) {
						listView.setVisibility(View.GONE);
					}
				}
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Inflates the custom view layout from getResId(0) at full size and puts it in place of
	 * everything inside R.id.content, which must exist in the current layout.
	 */
	protected void inflate() {
		RelativeLayout miaView = (RelativeLayout) getLayoutInflater().inflate(getResId(0), null);

		RelativeLayout.LayoutParams paramLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		miaView.setLayoutParams(paramLayout);
		// Get the content layout and attach the view to it
		RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
		content.removeAllViews();
		content.addView(miaView);

	}

	/**
	 * 0 picks the parent layout, any other value the drawer layout; the chosen view must exist or
	 * the call throws.
	 */
	protected void requestTransparentRegion(int id) {

		ViewGroup v;

		if (id == 0) {

			v = (ViewGroup) findViewById(R.id.parent_layout);
		} else {
			v = (ViewGroup) findViewById(R.id.drawer_layout);
		}

		v.requestTransparentRegion(v);
	}


	/**
	 * 0 gives the custom view layout, any other value the sliding menu drawer layout.
	 */
	protected int getResId(int id) {
		return (id == 0) ? R.layout.zentetix_custom_view_layout : R.layout.sliding_menu_drawer_layout;
	}

	/**
	 * Frees ad resources and stops GPS tracking and the GPSTracker service before the platform
	 * destroy; each step is skipped when its object was never created.
	 */
	@Override
	protected void onDestroy() {

		if (mManager != null) {
			mManager.release();
		}
		if (mAdView != null) {
			mAdView.release();
		}
		if (gps != null) {
			gps.stopUsingGPS();
		}
		if (mContext != null) {
			stopService(new Intent(mContext, GPSTracker.class));
		}


		super.onDestroy();
	}


	///Advertisement codes
	public void setAd() {
		// Rebuilds ad display on the UI thread: finds the ad container, creates a new AdManager
		// from adMap after releasing any previous one, and loads a banner into mRootLayout. A
		// missing container, or an IllegalArgumentException, hides the ad area instead.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					adLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
					if (adLayout != null) {
						adLayout.setVisibility(View.VISIBLE);
						if (adMap != null) {
							if (mManager != null) {
								mManager.release();
							}
							mManager = new AdManager(getActivity(), adMap.get("adv_srv_url"), adMap.get("interstitial_pub_id"), true);
						}
						// Passes the shared root layout, whose R.id.id tag decides inside
						// onClickShowBanner whether a new banner is created.
						onClickShowBanner(mRootLayout);

					} else {
						hideAd();
					}
				} catch (IllegalArgumentException ex) {
					hideAd();
				}
			}
		});
	}

	/**
	 * Removes any current banner, then creates a new AdView only when the given view exists and
	 * has no R.id.id tag; otherwise it reuses mAdView. Any exception on this path ends in hideAd.
	 */
	public void onClickShowBanner(View view) {
		try {
			if (mAdView != null) {
				removeBanner();
			}
			// Create a new AdView class
			if (view != null && (StringsUtils.isEmpty((String) view.getTag(R.id.id)))) {
				// Create a banner ad for the given activity
				mAdView = new AdView(getActivity(), adMap.get("adv_srv_url"), adMap.get("banner_pub_id"), true, true);
				// This activity receives the banner callbacks, such as noAdFound, which hides the
				// ad area.
				mAdView.setAdListener(BaseAppActivity.this);
			} else {

				mAdView.setAdListener(BaseAppActivity.this);
			}
			if (adLayout != null && mAdView != null) {
				adLayout.addView(mAdView);
			}
		} catch (Exception e) {
			hideAd();
		}

	}

	/**
	 * Detaches the banner from its container and releases it; nothing happens unless both the
	 * banner and the container exist.
	 */
	private void removeBanner() {
		if (mAdView != null && adLayout != null) {
			if (mAdView != null) {
				adLayout.removeView(mAdView);
				mAdView.release();
				mAdView = null;
			}
		}
	}

	/**
	 * Falls back to looking up the container by id when adLayout has not been cached yet, so it
	 * also works before setAd runs.
	 */
	public void hideAd() {

		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		} else {
			View view = (View) findViewById(R.id.adsdkContent);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Only requests an interstitial; showing it happens later in adLoadSucceeded once the manager
	 * reports it loaded.
	 */
	public void onClickShowVideoInterstitial(View v) {
		if (mManager != null && v != null) {
			mManager.requestAd();
		}
	}

	@Override
	public void adClicked() {
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
	}

	/**
	 * Completes the request begun in onClickShowVideoInterstitial by showing the ad when the
	 * manager says it is ready.
	 */
	@Override
	public void adLoadSucceeded(Ad ad) {

		if (mManager != null) {
			if (mManager.isAdLoaded()) {
				mManager.showAd();
			}
		}
	}

	@Override
	public void adShown(Ad ad, boolean succeeded) {
	}

	@Override
	public void noAdFound() {
		hideAd();
	}

	/**
	 * Reports which ad settings are usable: index 0 for a server URL, 1 for a banner id, 2 for an
	 * interstitial id. Indexes 1 and 2 are set only when 0 is, and only if the map has at least
	 * two entries and both the URL and banner keys. For {adv_srv_url: "x", banner_pub_id: ""} the
	 * result is {true, false, false}.
	 */
	public Boolean[] getAdBooleans(HashMap<String, String> adMap) {
		Boolean[] adBools = {false, false, false};
		if (adMap != null) {
			if (adMap.size() >= 2) {
				if (adMap.containsKey("adv_srv_url") && adMap.containsKey("banner_pub_id")) {
					String advSrvUrl = adMap.get("adv_srv_url");
					if (StringsUtils.isNotEmpty(advSrvUrl)) {
						adBools[0] = true;
						if (StringsUtils.isNotEmpty(adMap.get("banner_pub_id"))) {
							adBools[1] = true;
						}
						if (adMap.containsKey("interstitial_pub_id") && StringsUtils.isNotEmpty(adMap.get("interstitial_pub_id"))) {
							adBools[2] = true;
						}
					}

				}
			}

		}
		return adBools;
	}

	/**
	 * Runs only while the offline view exists and is hidden: it puts the ad container below the
	 * header and the scroll view below the ads. Both ids must exist in the layout, or the casts or
	 * setters fail.
	 */
	public void adjustBanner(int mainScrollId) {

		if (offlineBody != null) {
			if (offlineBody.getVisibility() != View.VISIBLE) {
				adLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
				adLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT

				);
				adParams.addRule(RelativeLayout.BELOW, R.id.header_container);
				adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				adLayout.setLayoutParams(adParams);

				mScrollView = (ScrollView) findViewById(mainScrollId);
				RelativeLayout.LayoutParams scrollViewParasm = new RelativeLayout.LayoutParams(

						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				scrollViewParasm.addRule(RelativeLayout.BELOW, R.id.adsdkContent);
				mScrollView.setLayoutParams(scrollViewParasm);
			}
		}

	}


	/**
	 * Finishes every non-null popup activity held in ActivitiesHolder.iPops with a fade-out
	 * transition; the list itself is not cleared here.
	 */
	protected void finishPopups() {
		if (ActivitiesHolder.iPops != null && ActivitiesHolder.iPops.size() > 0) {
			for (Activity activity : ActivitiesHolder.iPops) {
				if (activity != null) {
					this.overridePendingTransition(0, R.anim.fade_out);
					activity.finish();
				}
			}
		}
	}

	/**
	 * Same as finishPopups, for the activities in ActivitiesHolder.iActivities.
	 */
	protected void finishBookingViewPagers() {
		if (ActivitiesHolder.iActivities != null && ActivitiesHolder.iActivities.size() > 0) {
			for (Activity activity : ActivitiesHolder.iActivities) {
				if (activity != null) {
					this.overridePendingTransition(0, R.anim.fade_out);
					activity.finish();
				}
			}
		}
	}


	/**
	 * Returns the stored "auth_success" preference; the context argument is not used.
	 */
	public String getIn4UToken(Context context) {
		return mAppPreference.getString("auth_success");
	}

	/**
	 * Shows the OpenGL message; pressing OK closes the dialog and finishes this screen. Only a
	 * missing resource is caught.
	 */
	public void showOpenGLDialogAndBack(Context context) {


		if (context != null) {
			try {
				CustomDialog.Builder dialog = new CustomDialog.Builder(context);
				dialog.setTitle(R.string.opengl_title);
				dialog.setMessage(R.string.opengl_message);
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						// This finishes the activity that showed the dialog.
						BaseAppActivity.this.finish();

					}
				});
				dialog.show();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same message as showOpenGLDialogAndBack, but OK only closes the dialog and the screen stays
	 * open.
	 */
	public void showOpenGLDialog(Context context) {

		if (context != null) {
			try {
				CustomDialog.Builder dialog = new CustomDialog.Builder(context);
				dialog.setTitle(R.string.opengl_title);
				dialog.setMessage(R.string.opengl_message);

				// if decline button is clicked, close the custom dialog
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Close dialog
						dialog.dismiss();

					}
				});
				dialog.show();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	public void dismissPBar() {
		if (pBarLayout != null) {
			pBarLayout.setVisibility(View.GONE);
		}
	}

	public void showPBar() {
		if (pBarLayout != null) {
			pBarLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Chooses the currency code in order: the device's code from AndroidUtils, then a non-empty
	 * "default_currency" setting, then the previous value. currency_symbol is refreshed on every
	 * call.
	 */
	public String getDefCurrency() {
		String currencyCode = AndroidUtils.getCurrencyCode(this.mContext);
		currency_symbol = AndroidUtils.getCurrencySymbol(this.mContext);
		if (StringsUtils.isNotEmpty(currencyCode)) {
			DEF_CURRENCY = currencyCode;
		} else if (IPConstants.app_settings.containsKey("default_currency")) {
			if (StringsUtils.isNotEmpty(IPConstants.app_settings.get("default_currency"))) {
				DEF_CURRENCY = IPConstants.app_settings.get("default_currency");
			}
			if (TextUtils.isEmpty(DEF_CURRENCY)) {
				DEF_CURRENCY = "USD";
			}
		}

		return DEF_CURRENCY;
	}

	public boolean hasInForYouLogin() {
		return InforYouLoginHelper.hasInForYouLogin(mContext);
	}

	/**
	 * Re-checks on every resume, so a screen that requires login sends the user to the login class
	 * each time it returns to the front until the session check passes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Covers a resume where onCreate failed before storing the intent.
		if (in == null) {
			in = getIntent();
		}

		if (in != null) {

			// Sends the user to the login screen when the section requires login and no session exists
			if (in.hasExtra("hasLoginAtFirst")) {
				String has_login = in.getStringExtra("hasLoginAtFirst");
				if (in.hasExtra("android_controller") && in.hasExtra("hasDetailViewActivity")) {
					if (!TextUtils.isEmpty(has_login) && has_login.equalsIgnoreCase("yes")) {
						String className = in.getStringExtra("android_controller");
						// The redirect is skipped only when hasInForYouLogin is true and the
						// controller is BookingDaySelectionActivity2; any other controller still
						// goes through the session check.
						if (!TextUtils.isEmpty(className) && (!hasInForYouLogin() || !className.equalsIgnoreCase("BookingDaySelectionActivity2"))) {
							HashMap<String, String> loginMap = SessionProvider.sessionManager(getActivity());
							// Redirects only when the map from SessionProvider.sessionManager
							// holds exactly one entry.
							if (loginMap.size() == 1) {
								try {
									Intent intent = new Intent(getActivity(), Class.forName(ClassUtils.getLoginClassPath()));
									intent.putExtra("hasDetailViewActivity", in.getStringExtra("hasDetailViewActivity"));
									intent.putExtra("android_controller", className);
									intent.putExtra("fromParent", "no");
									intent.putExtra("root_activity", "NavActivity");
									startActivity(intent);

								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returns what closeDrawer reports, or false when the menu was never set up.
	 */
	public boolean collaspeSlidingMenu() {

		if (mLayout != null && drawer != null) {
			return mLayout.closeDrawer(drawer);
		}
		// there was no change - have the activity handle the event
		return false;

	}

	public void expandSlidingMenu() {
		if (mLayout != null && drawer != null) {
			mLayout.openDrawer(drawer);
		}
	}

	/**
	 * Shows the menu button only when menu navigation is on and the back button is hidden. In that
	 * case this activity is added to ActivitiesHolder.iChildActivities on every call, so repeated
	 * calls add it again.
	 */
	protected void setVisibilityOfLeftMenu() {
		if (mBackButton != null && mMenuButton != null && NavigationHelper.isMenuNavigation()) {
			try {
				if (mBackButton.getVisibility() != View.GONE && mBackButton.getVisibility() != View.INVISIBLE) {
					mMenuButton.setVisibility(View.GONE);
				} else {
					ActivitiesHolder.iChildActivities.add(getActivity());
					mMenuButton.setVisibility(View.VISIBLE);
					mMenuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							expandSlidingMenu();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}


	/**
	 * Finds the drawer views, colours the menu from "left_menu_bg_color" and fills a new ListView
	 * from the database's tab controllers. Only a missing resource is caught, so missing views or
	 * settings throw out of the method.
	 */
	protected void setupLeftMenu() {
		try {
			mLayout = (SlidingMenuLayout) findViewById(R.id.drawer_layout);
			drawer = (MenuDrawer) findViewById(R.id.left_big);
			handle = (ImageView) findViewById(R.id.left_big_handle);
			handle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					collaspeSlidingMenu();
				}
			});
			RelativeLayout left_menu_layout = (RelativeLayout) findViewById(R.id.left_menu_layout);
			left_menu_layout.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("left_menu_bg_color")));
			LinearLayout menuListViewContainer = (LinearLayout) findViewById(R.id.lvMenu_container);
			ListView menuListView = new ListView(this.mContext);
			menuListViewContainer.addView(menuListView);
			menuListView.setFadingEdgeLength(0);
			menuListView.setScrollingCacheEnabled(false);
			menuListView.setCacheColorHint(Color.TRANSPARENT);
			menuListView.setSelector(R.drawable.menu_list_selector);
			menuListView.setDividerHeight(2);
			menuListView.setDivider(mResources.getDrawable(R.drawable.abs_list_divider_holo_light));
			menuListView.setVerticalScrollBarEnabled(false);
			menuListView.setHorizontalScrollBarEnabled(false);
			// The cursor is turned into a list and then released with manageCursor, so the
			// adapters never hold the cursor itself.
			Cursor cursor = mDatabaseHelper.getTabControllers("yes", "yes");
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = CursorUtils.converter(cursor);
			// A flat adapter is used unless NavigationHelper reports grouped navigation, in which
			// case rows are grouped by "mainCategory".
			if (!NavigationHelper.isGrouped()) {
				SlidingMenuArrayAdapter adapter = new SlidingMenuArrayAdapter(this.mContext, getMenuRowLayout(), mDataSet, "adv_settings");
				menuListView.setAdapter(adapter);
			} else {
				populateListView(menuListView, mDataSet);
			}

			CursorUtils.manageCursor(cursor);

			menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> adapterView, final View view, int position, long id) {
					// Open the chosen section once the menu has had time to close
					final Timer mTimerStart = new Timer();
					// The section opens 400 ms after the tap while the menu closes at once below;
					// the tapped row's R.id.uniqueid tag names the section.
					mTimerStart.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String viewName = (String) view.getTag(R.id.uniqueid);
									if (StringUtils.isNotEmpty(viewName)) {
										onClickStartActivity(viewName);
									}

								}
							});
							// Cancelling the Timer after its single run stops its background
							// thread.
							mTimerStart.cancel();

						}

					}, 400);
					collaspeSlidingMenu();
				}
			});
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a sectioned menu grouped by "mainCategory"; section headers use the
	 * "app_std_menu_section_header_gravity" setting, or "left" when it is missing or empty. Null
	 * or empty data leaves the list untouched.
	 */
	public void populateListView(ListView listView, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		if (dataSet != null && dataSet.size() > 0 && listView != null) {

			String gravity = "left";
			if (IPConstants.app_settings.containsKey("app_std_menu_section_header_gravity")) {
				gravity = IPConstants.app_settings.get("app_std_menu_section_header_gravity");
				if (StringsUtils.isEmpty(gravity)) {
					gravity = "left";
				}
			}

			SlidingMenuArrayAdapter adapter = new SlidingMenuArrayAdapter(this.mContext, getMenuRowLayout(), getSectionedHeaderListData(dataSet, "mainCategory"));
			SectionedListAdapter sectionAdapter = new SectionedListAdapter(mLayoutInflater, "menu", gravity, adapter);
			listView.setAdapter(sectionAdapter);
		}

	}

	public int getMenuRowLayout() {
		return R.layout.sliding_menu_row;
	}

	/**
	 * Groups rows into section items: distinct values of sectionKey are ordered by
	 * ManipulateDataSets.sortMap with "byValue", then each row whose value matches a section,
	 * ignoring case, is added under it, keeping only title, icon and controller keys. Every row
	 * must have a value for sectionKey.
	 */
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet, String sectionKey) {
		CopyOnWriteArrayList<SectionListItem> listData = new CopyOnWriteArrayList<SectionListItem>();

		HashMap<String, String> groupItemMap = new HashMap<String, String>();

		// Using the value as both key and value removes duplicate section names before sorting.
		for (ConcurrentHashMap<String, String> map : mDataSet) {
			groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
		}

		Map<String, String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");

		for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
			String key = entry.getKey();
			for (Map<String, String> map : mDataSet) {
				// Rows are scanned once per section, so the cost grows with sections × rows.
				if (map.get(sectionKey).equalsIgnoreCase(key)) {
					Map<String, String> newmap = new HashMap<String, String>();
					newmap.put("title_key", map.get("title_key"));
					newmap.put("icon_key", map.get("icon_key"));
					newmap.put("android_controller", map.get("android_controller"));
					SectionListItem item = new SectionListItem(newmap, key);
					listData.add(item);
				}
			}
		}
		return listData;
	}


	/**
	 * Looks up the tapped section's controller row and starts its activity with the row's flags as
	 * extras. Nothing starts when the row is missing, and failures in the class lookup are only
	 * logged.
	 */
	private void onClickStartActivity(String viewName) {
		Cursor cursor = mDatabaseHelper.getTabController("yes", "yes", viewName);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {

					String has_details = cursor.getString(cursor
							.getColumnIndex("has_detail"));
					String has_login = cursor.getString(cursor
							.getColumnIndex("has_login"));
					String has_internal_login = cursor
							.getString(cursor
									.getColumnIndex("has_internal_login"));
					String has_distance = cursor
							.getString(cursor
									.getColumnIndex("has_distance"));
					String iconKey = cursor.getString(cursor
							.getColumnIndex("icon_key"));
					String titleKey = cursor.getString(cursor
							.getColumnIndex("title_key"));

					String component = cursor.getString(cursor
							.getColumnIndex("component"));
					String class_component = cursor
							.getString(cursor
									.getColumnIndex("class_component"));
					String className = cursor.getString(cursor
							.getColumnIndex("android_controller"));
					// The class path comes from NavigationHelper.decideActivityName, which uses
					// the login flag, controller name and component.
					classPathName = NavigationHelper.decideActivityName(
							mContext, has_login, className, component);
					Intent intent = new Intent(getActivity(), Class
							.forName(classPathName));
					intent.putExtra("hasDetailViewActivity", has_details);
					intent.putExtra("hasLoginAtFirst", has_login);
					intent.putExtra("hasActiveGPS", has_distance);
					intent.putExtra("has_internal_login", has_internal_login);
					intent.putExtra("android_controller", className);
					intent.putExtra("component", component);
					intent.putExtra("class_component", class_component);
					intent.putExtra("title_key", titleKey);
					intent.putExtra("fromTabBar", "fromTabBar");
					intent.putExtra("icon_key", iconKey);

					// The current screen's intent, read to decide whether its section target
					// should be passed on.
					Intent pin = getIntent();

					if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
						String sectionName = pin.getStringExtra("ctrl");
						// The "ctrl" and "section_uniqueid" extras are passed on only when the new
						// class path contains the value StringsUtils.capitalizeFirstLetter makes
						// from ctrl, and both extras are non-empty.
						if (classPathName.contains(StringsUtils.capitalizeFirstLetter(sectionName))) {
							String section_uniqueid = pin.getStringExtra("section_uniqueid");
							if (StringsUtils.isNotEmpty(sectionName) && StringsUtils.isNotEmpty(section_uniqueid)) {
								intent.putExtra("ctrl", sectionName);
								intent.putExtra("section_uniqueid", section_uniqueid);
							}
						}
					}

					startActivity(intent);
					// Child activities are cleared only after the new section has been started.
					NavigationHelper.clearChildActivities();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs whether or not a row was found, so the cursor is always handed to manageCursor.
			CursorUtils.manageCursor(cursor);
		}
	}


}
