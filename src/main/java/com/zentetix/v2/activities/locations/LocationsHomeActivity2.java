/*
 * Shows a location home screen with a card for the selected location, the latest news item, up to
 * two events and a horizontal strip of location thumbnails. Data comes from REST calls and is
 * cached in the local database. Loading runs as a chain: the locations task fetches and stores
 * locations, then resolves the default location on the UI thread and starts the news task. The
 * news task's onPostExecute starts the events task, whose onPostExecute builds the gallery and
 * reveals the scroll view. The default location id comes from preferences, or from the intent for
 * internal links, and it scopes the requests and the offline queries. The flags isDataLoading and
 * popup keep the location chooser from opening during a load or twice.
 */
package com.zentetix.v2.activities.locations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.CoursesListActivity2;
import com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2;
import com.zentetix.v2.activities.detailview.EventDetailActivity2;
import com.zentetix.v2.activities.detailview.LocationDetailActivity2;
import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.activities.loginregistration.TabGroupActivity;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.adapters.NewsArrayAdapter;
import com.zentetix.v2.adapters.events.EventsArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomTableHeader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.imageloaders.DownloadLocationImageTask;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ChangeLocationPopup;
import com.zentetix.v2.widgets.LocationImageView;
import com.zentetix.v2.widgets.MarqueeTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationsHomeActivity2 extends ZenteTixListActivity {

	/**
	 * Handles to the three chained loaders. Each one is kept so it can be cancelled before it is
	 * replaced and again in onDestroy.
	 */
	private EventsRestAsyncTask eventAsyncTask;
	private NewsRestAsyncTask newsTask;
	private LocationsRestAsyncTask locationsTask;
	
	/**
	 * Sent as the request_type query parameter on every events request, whether localized or not.
	 */
	private String request_type = "current_events";

	/**
	 * Recomputed with BooleanStatus.setGetOnLoadStatus before each locations load. The locations
	 * task reads it to decide whether to hide the offline body and whether to show the offline
	 * toast.
	 */
	private boolean genericLoadStatus = false;
	private NewsArrayAdapter mNewsArrayAdapter;
	private EventsArrayAdapter mEventsArrayAdapter;

	/**
	 * Session token. It is taken from the intent extra or, when that is empty, from the session
	 * map.
	 */
	private String token;
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);
	/**
	 * Last non-empty locations result from the network. The events task passes it to
	 * setLocationGallery when online. onPrePreExecute replaces its contents as a whole and never
	 * merges them.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mLocationDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

	protected Button logout;

	protected DBLogin dbLogin;
	/**
	 * changeClubLayout stays null when the screen is opened from an internal link, so every later
	 * use checks for null first.
	 */
	private LinearLayout changeClubLayout,mainTableHeader,locationDetailLayout;
	/**
	 * Non-null only while the location chooser is showing. The dismiss handler resets it to null,
	 * and changeClubListener refuses to open a second chooser while it is set.
	 */
	private ChangeLocationPopup popup;
	private LinearLayout tvHolder;
	private TextView tvTitle, tvSubtitle, tvCity;
	private AwesomeTextView cityIcon;

	/**
	 * Id of the location whose card, news and events are shown. It can be empty until preferences
	 * or the first locations load supply one.
	 */
	private String default_location;
	private ListView mListViewNews, mListViewEvent;

	/**
	 * True when the intent asked for one specific location. In that case the location list is not
	 * fetched, and the card is filled from the cache by displayLocationDetail.
	 */
	private boolean isInternalLink;

	private LogoutTask taskLogout;

	/**
	 * Opens the detail screen for the location id stored under the uniqueid tag, passing the
	 * current ad settings along. Gallery thumbnails and the main header image share this listener.
	 * Views whose tag is missing or empty are ignored.
	 */
	private View.OnClickListener detailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				try {
					String uniqueID = (String) v.getTag(R.id.uniqueid);
					if (StringsUtils.isNotEmpty(uniqueID)) {
						Intent intent = new Intent(getActivity(), LocationDetailActivity2.class);
						intent.putExtra("uniqueid", uniqueID);
						intent.putExtra("adMap", adMap);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private View.OnClickListener changeClubListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the chooser only when no load is running, no chooser is open and the cached
			// location table holds at least two rows. With a single location there is nothing to
			// switch to.
			if (!isDataLoading && popup == null &&  getActivity() != null && mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
				showPopup(LocationsHomeActivity2.this);
			}
		}
	};
	/**
	 * Static handle to the live instance, read through getLocationsHomeActivity. onDestroy clears
	 * it only if it still points at this instance, so an older instance being destroyed does not
	 * unset a newer one.
	 */
	private static LocationsHomeActivity2 locationHomeActivity;
	private DownloadLocationImageTask loadHeaderImage;
	private PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		locationHomeActivity = this;
		
		setContentView(R.layout.location_home_layout2,R.id.lne_main_scroll_container);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.lne_main_scroll_container);
		
		
		// The preference value is the default. An internal link then overrides it with the
		// intent's Id extra.
		default_location = mAppPreference.getString("default_location_id");
				
		isInternalLink = in.getBooleanExtra("isInternalLink", false);
		if (isInternalLink) {
			default_location = in.getStringExtra("Id");
		}

		token = in.getStringExtra("token");

		// When no token came with the intent, the stored session is used. A map with zero or one
		// entry is treated as having no session.
		if (StringsUtils.isEmpty(token)) {
			loginMap = SessionProvider.sessionManager(this);
			if (loginMap.size() > 1) {
				token = loginMap.get("token");
			}
		}

		dbLogin = new DBLogin(getActivity());

		gps = new GPSTracker(getActivity());

		AndroidUtils.hideSoftKeyboard(getActivity());

		if (pBarLayout != null) {
			showPBar();
		}

		// onCreateContentView may start the locations request at once, and that request reads gps.
		// So gps, token and default_location must be set before this call.
		onCreateContentView();
	}
	
	
	@Override
	public void onCreateContentView()
	{
		try {
				// Pull-to-refresh restarts the whole chain from the locations task. The scroll
				// view is hidden here and shown again only when the events task finishes.
				mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						
						if (haveNetConnection()) {
							// Formats the current moment with the date, the time and abbreviated
							// names for the "last updated" label of the pull header.
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							haveNet = true;
							ptrTriggered = true;
							genericLoadStatus = BooleanStatus
									.setGetOnLoadStatus(true, false, false, false);
							// The previous locations task is cancelled so that two chains do not
							// fill the same lists.
							if (locationsTask != null) {
								locationsTask.cancel(true);
							}
							
							mPullRefreshScrollView.setVisibility(View.GONE);
							
							if(pBarLayout != null) {
								showPBar();
							}
							isDataLoading = true;
							locationsTask = new LocationsRestAsyncTask(genericLoadStatus);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(locationsTask,locationsTask.setupRequest());
								} else {
									locationsTask.execute(locationsTask.setupRequest());
								}
							} catch (RejectedExecutionException e) {
							}
						} else {
							// Without a connection the refresh falls back to cached rows.
							// offlineEventListView ends the pull animation.
							haveNet = false;
							offlineListView();
						}
					}
				});
				
				// The inner ScrollView of the pull-to-refresh wrapper. The side padding below is
				// applied to it, not to the wrapper.
				mScrollView = mPullRefreshScrollView.getRefreshableView();
				// Hidden until the first chain completes. EventsRestAsyncTask.onPostExecute makes
				// it visible again.
				mPullRefreshScrollView.setVisibility(View.GONE);

				if(pBarLayout != null) {
					showPBar();
				}
				
				
				if (mappa != null) {
					mappa.setVisibility(View.GONE);
				}

				if (spinner != null) {
					spinner.setVisibility(View.GONE);
				}
				
			

				// The back button is shown and wired only when the screen was opened from the
				// dashboard.
				if (isFromDashBoard) {
					if (mBackButton != null) {
						mBackButton.setVisibility(View.VISIBLE);
						mBackButton.setOnClickListener(backListener);
						if (isFromDashBoard) {
							mBackButton.setIcon("f00a");
						}
					}
					}
				setVisibilityOfLeftMenu();

				// A custom background image is loaded only when the setting exists. Center-crop
				// scaling is applied either way.
				if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
					bgContainer.loadImage(
							IPConstants.app_settings.get("app_custom_booking_activities_bg"),
							true,
							null);
				}
				bgContainer.setScaleType(SCALE_CENTER_CROP);

				LinearLayout table_header_layout = (LinearLayout) findViewById(R.id.table_header_layout);
				// The main table header is attached now. setLocationGallery later swaps its
				// background for the selected location's image.
				mainTableHeader = (LinearLayout) getMainTableHeaderView(component);
				table_header_layout.addView(mainTableHeader);

				// Called with an empty image, so the header gets its standard background and stays
				// hidden until an image is known.
				setMainTableHeaderTitle(mainTableHeader, "locations_home", "");
				

				// Retry repeats the first load with a different flag combination. Internal-link
				// screens only refresh the card from the cache and start no network request.
				tvRetry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (haveNetConnection()) {
							haveNet = true;
							if (offlineBody != null) {
								offlineBody.setVisibility(View.GONE);
							}
							if (pBarLayout != null) {
								showPBar();
							}
							genericLoadStatus = BooleanStatus.setGetOnLoadStatus(false, false, true, false);
							if (isInternalLink) {
								displayLocationDetail();
							} else {
								if (locationsTask != null) {
									locationsTask.cancel(true);
								}
								isDataLoading = true;
								locationsTask = new LocationsRestAsyncTask(genericLoadStatus);
								try {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										SDK11.executeOnThreadPool(locationsTask,
												locationsTask.setupRequest());
									} else {
										locationsTask.execute(locationsTask.setupRequest());
									}
								} catch (RejectedExecutionException e) {
								}
							}
						} else {
							haveNet = false;
							offlineListView();
						}
					}
				});

				// Integer.parseInt here and the Float.parseFloat calls below throw
				// NumberFormatException on a malformed setting. The outer catch only logs it, so
				// the rest of this setup, including the first load, is skipped.
				int borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_location_home_border_radius"));
				// Each font size has a fixed default (16 for the title, 14 for the subtitle, 9 for
				// the label) that is replaced only when the matching setting exists.
				float title_font_size = 16;
				if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
					title_font_size = Float.parseFloat((IPConstants.app_settings.get("app_std_title_box_size")));
				}

				float subtitle_font_size = 14;
				if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
					subtitle_font_size = Float.parseFloat((IPConstants.app_settings.get("app_std_subtitle_box_size")));
				}

				float label_font_size = 9;
				if (IPConstants.app_settings.containsKey("app_std_label_box_size")) {
					label_font_size = Float.parseFloat((IPConstants.app_settings.get("app_std_label_box_size")));
				}

				// Side padding of 10 for the scroll content, or 0 when boxes are set to span the
				// full width.
				int margin = 10;

				// if location_info has to match width screen
				if (IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
					margin = 0;
				}

				// Anchors the scroll container below the header container and above the ad area.
				RelativeLayout.LayoutParams mainContainerParams = (RelativeLayout.LayoutParams) mPullRefreshScrollView.getLayoutParams();
				mScrollView.setPadding(margin, 0, margin, 20);
				mainContainerParams.addRule(RelativeLayout.BELOW, R.id.header_container);
				mainContainerParams.addRule(RelativeLayout.ABOVE, R.id.adsdkContent);
				mPullRefreshScrollView.setLayoutParams(mainContainerParams);

				LinearLayout locationInfo = (LinearLayout) mPullRefreshScrollView.findViewById(R.id.location_info);
				locationDetailLayout = (LinearLayout) mPullRefreshScrollView.findViewById(R.id.display_location_detail);

				int locationDetailBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_location_info_location_home_view_bg"));
				int locationDetailOnPressBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_location_info_location_home_view_bg_pressed"));
				// Title and subtitle colours accept the literal "clear", which maps to
				// Color.TRANSPARENT. Any other value goes through HackyColorParser.
				int locationDetailTitleColor = (IPConstants.app_settings.get("app_std_location_home_choose_location_title_color").equalsIgnoreCase("clear")) ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_location_home_choose_location_title_color"));
				int locationDetailSubTitleColor = (IPConstants.app_settings.get("app_std_location_home_choose_location_subtitle_color").equalsIgnoreCase("clear")) ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_location_home_choose_location_subtitle_color"));


				// Both shapes share the configured radius and a grey border of width 0, and differ
				// only in fill colour.
				GradientDrawable locationDetailBg = CustomGradientDrawable.getShapedDrawable(borderRadius,locationDetailBgColor, Color.GRAY, 0, null);
				GradientDrawable locationDetailBgPressed = CustomGradientDrawable.getShapedDrawable(borderRadius,locationDetailOnPressBgColor, Color.GRAY, 0, null);

				// The pressed state must be added before the empty state set, because a
				// StateListDrawable uses the first state that matches and the empty set matches
				// everything.
				StateListDrawable stateListLocationInfo = new StateListDrawable();
				stateListLocationInfo.addState(new int[] { android.R.attr.state_pressed },locationDetailBgPressed);
				stateListLocationInfo.addState(new int[] {}, locationDetailBg);

				locationDetailLayout.setBackgroundDrawable(stateListLocationInfo);
				locationDetailLayout.setPadding(10, 10, 0, 10);

				// The outer info box gets only the plain background, so only the inner detail
				// layout shows a pressed colour.
				locationInfo.setBackgroundDrawable(locationDetailBg);

				tvTitle = (TextView) findViewById(R.id.tvPlaceName);
				tvTitle.setTextSize(title_font_size);
				tvTitle.setTextColor(locationDetailTitleColor);

				tvSubtitle = (TextView) findViewById(R.id.tvAddress);
				tvSubtitle.setTextSize(subtitle_font_size);
				tvSubtitle.setTextColor(locationDetailSubTitleColor);

				cityIcon = (AwesomeTextView) findViewById(R.id.tvIconPlace);
				cityIcon.setIconColor(locationDetailSubTitleColor);

				tvCity = (TextView) findViewById(R.id.tvCityName);
				tvCity.setTextSize(label_font_size);
				tvCity.setTextColor(locationDetailSubTitleColor);

				// Typefaces are loaded from the assets fonts folder using the configured file
				// name. The city label shares the subtitle font.
				if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
					Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
					tvTitle.setTypeface(tvTitleTypeface);
				}

				if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
					Typeface tvSubtitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
					tvSubtitle.setTypeface(tvSubtitleTypeface);
					tvCity.setTypeface(tvSubtitleTypeface);
				}

				// The chooser button exists only on normal launches. Its bar, icon and label all
				// use the title colour.
				if (!isInternalLink) {
					changeClubLayout = (LinearLayout) findViewById(R.id.changePlace);
					View bar = findViewById(R.id.bar);
					bar.setBackgroundColor(locationDetailTitleColor);

					AwesomeTextView iconClub = (AwesomeTextView) findViewById(R.id.tvIconMarker);
					iconClub.setIconByKey("icon_marker_location");
					iconClub.setIconColor(locationDetailTitleColor);
					iconClub.setIconSize(18);

					TextView tvChangeClub = (TextView) findViewById(R.id.tvChangeClub);
					// The label is split over two lines, with "choose" above "club".
					tvChangeClub.setText(getString(R.string.choose) + "\n" + getString(R.string.club));
					tvChangeClub.setTextSize(subtitle_font_size);
					tvChangeClub.setTextColor(locationDetailTitleColor);
					changeClubLayout.setOnClickListener(changeClubListener);

					GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(borderRadius,
							locationDetailOnPressBgColor, android.graphics.Color.GRAY, 0, null);

					StateListDrawable stateList = new StateListDrawable();
					stateList.addState(new int[] { android.R.attr.state_pressed },gdPressed);
					// The background is transparent when idle, so the button shows a background
					// only while pressed.
					stateList.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
					changeClubLayout.setBackgroundDrawable(stateList);
				}

				// White rounded box with a grey border that prompts the user to pick a location.
				// setLocationGallery hides it once a default location is known.
				tvHolder = (LinearLayout) findViewById(R.id.tvHolder);
				GradientDrawable tvHolderBg = CustomGradientDrawable.getShapedDrawable(16.0F, Color.WHITE, android.graphics.Color.GRAY, 1, null);
				tvHolder.setBackgroundDrawable(tvHolderBg);

				TextView tvSelectLocation = (TextView) findViewById(R.id.tvSelectLocation);
				tvSelectLocation.setVisibility(View.VISIBLE);
				tvSelectLocation.setText(Html.fromHtml(getString(R.string.choose_location_location_home)));
				tvSelectLocation.setTypeface(webFont);
				tvSelectLocation.setTextColor(locationDetailBgColor);
				// Tapping the prompt opens the same chooser, under the same conditions as the
				// chooser button.
				tvHolder.setOnClickListener(changeClubListener);

				// set Up listViews
				mListViewNews = (ListView) findViewById(R.id.newsList);
				// setListViewAppearance adds the header view first. setListHeaderTitle looks up
				// R.id.tableHeader inside the list, so the order of these two calls matters.
				mListViewNews = setListViewAppearance(mListViewNews, "news");
				setListHeaderTitle(mListViewNews, "news");
				// A tap opens the news detail only if the row view carries a non-empty uniqueid
				// tag. The third ad flag then also triggers an ad request with a 2000 ms argument
				// when an ad manager exists.
				mListViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						try {
							String uniqueID = (String) view.getTag(R.id.uniqueid);
							if (StringUtils.isNotEmpty(uniqueID)) {
								Intent intent = new Intent(getActivity(), NewsDetailActivity2.class);
								intent.putExtra("uniqueid", uniqueID);
								intent.putExtra("adMap", adMap);
								// Tells the detail screen which screen it was opened from. The
								// event branch below sends no such extra.
								intent.putExtra("from", "locations_home");
								startActivity(intent);
								if (adBools[2]) {
									if (mManager != null) {
										mManager.requestAdAndShow(2000L);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				mListViewEvent = (ListView) findViewById(R.id.eventList);
				mListViewEvent = setListViewAppearance(mListViewEvent, "events");
				setListHeaderTitle(mListViewEvent, "events");
				// Same flow as the news list, but it opens EventDetailActivity2.
				mListViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						try {
							String uniqueID = (String) view.getTag(R.id.uniqueid);
							if (StringUtils.isNotEmpty(uniqueID)) {
								Intent intent = new Intent(getActivity(), EventDetailActivity2.class);
								intent.putExtra("uniqueid", uniqueID);
								intent.putExtra("adMap", adMap);
								startActivity(intent);
								if (adBools[2]) {
									if (mManager != null) {
										mManager.requestAdAndShow(2000L);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Returning false consumes nothing, so touches continue to normal list handling.
				// The same applies to the event list below.
				mListViewNews.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						return false;
					}
				});

				mListViewEvent.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				
				// First load. Internal links fill the card from the cache; otherwise the chain
				// starts with the locations task.
				if (isInternalLink) {
					displayLocationDetail();
				} else {
					genericLoadStatus = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
					if (locationsTask != null) {
						locationsTask.cancel(true);
					}
					isDataLoading = true;
					locationsTask = new LocationsRestAsyncTask(genericLoadStatus);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
						} else {
							locationsTask.execute(locationsTask.setupRequest());
						}
					} catch (RejectedExecutionException e) {
					}
				}
				
				// The optional page background is applied last and overrides any colour the layout
				// set earlier.
				if (IPConstants.app_settings.containsKey("app_std_home_sample_bg_color")) {
					mPullRefreshScrollView.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_home_sample_bg_color")));
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}


	}


	/**
	 * Builds the chooser from the cached locations. converter consumes the cursor before
	 * manageCursor is handed it. On dismiss the chosen default is read back from preferences, the
	 * card is refilled, other screens are notified and the chain reloads.
	 */
	private void showPopup(LocationsHomeActivity2 activityCtx) {
		if (activityCtx != null) {
			try {
				Cursor location_cursor = mDatabaseHelper.getLocations();
				popup = new ChangeLocationPopup(activityCtx, converter(location_cursor));
				CursorUtils.manageCursor(location_cursor);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Cursor location_cursor = mDatabaseHelper.getLocations();
						// Stops at the first row whose uniqueid equals the saved default, ignoring
						// case. If no row matches, the card keeps its old text and no other screen
						// is notified.
						location_cursor.moveToFirst();
						while (!(location_cursor.isAfterLast())) {
							// Re-reading the preference inside the loop picks up the id the
							// chooser stored, since the popup itself does not set default_location
							// here.
							default_location = mAppPreference.getString("default_location_id");
							if (location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equalsIgnoreCase(default_location)) {
								tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
								tvSubtitle.setText(StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address"))));
								tvCity.setText(location_cursor.getString(location_cursor.getColumnIndex("city")));
								// Asks the course list and booking screens, where one is alive, to
								// reload for the newly chosen location.
								new Logout().onLogout();
								break;
							} else {
								location_cursor.moveToNext();
							}
						}
						
						CursorUtils.manageCursor(location_cursor);
						

						if (haveNetConnection()) {
							if (isInternalLink) {
								displayLocationDetail();
							} else {
								genericLoadStatus = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
								if (locationsTask != null) {
									locationsTask.cancel(true);
								}
								
								mPullRefreshScrollView.setVisibility(View.GONE);
								
								if(pBarLayout != null) {
									showPBar();
								}
								isDataLoading = true;
								locationsTask = new LocationsRestAsyncTask(genericLoadStatus);
								try {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										SDK11.executeOnThreadPool(locationsTask,
												locationsTask.setupRequest());
									} else {
										locationsTask.execute(locationsTask.setupRequest());
									}
								} catch (RejectedExecutionException e) {
								}
							}
						} else {
							offlineListView();
						}
						// Reset last so changeClubListener can open the chooser again, even if the
						// reload above threw.
						popup = null;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the list header and the thumbnail strip from scratch on every call, so repeated
	 * loads never duplicate views.
	 */
	private void setLocationGallery(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> locationdata) {

		LinearLayout header_layout = (LinearLayout) findViewById(R.id.header_layout);

		if (header_layout.getChildCount() > 0) {
			header_layout.removeAllViews();
		}

		// The header must be attached before setListHeaderTitle, which looks up R.id.tableHeader
		// inside header_layout.
		header_layout.addView(getListHeaderView(""));
		setListHeaderTitle(header_layout, "find_location");

		int stroke = HackyColorParser.parseColor("cccccc");

		
		// Every thumbnail reuses these two shapes: white when idle, light grey when pressed, with
		// a radius of 5 and a 1-wide border.
		GradientDrawable gdDef = CustomGradientDrawable.getShapedDrawable(5.0F, Color.WHITE, stroke, 1, null);
		GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(5.0F, Color.LTGRAY, stroke, 1, null);

		LinearLayout gallery_thumbs = (LinearLayout) findViewById(R.id.gallery_thumbs);

		if (gallery_thumbs.getChildCount() > 0) {
			gallery_thumbs.removeAllViews();
		}

		
		LinearLayout.LayoutParams livParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int loopLen = locationdata.size();
		
		for (int i=0; i< loopLen;i++) {

			ConcurrentHashMap<String, String> currentItem = locationdata.get(i);
			LocationImageView liv = new LocationImageView(mContext);
			livParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			String imgSmall = currentItem.get("image");
			// The default location's thumbnail image also becomes the main header background
			// through setMainTableHeaderTitle. The id comparison ignores case.
			if (currentItem.get("uniqueid").equalsIgnoreCase(default_location)) {
				setMainTableHeaderTitle(mainTableHeader, "locations_home", imgSmall);
			}
			// The thumbnail address joins the CDN base, the userid setting, a fixed 70x70c size
			// segment and the item's image name.
			String imageUrl = new StringBuilder("http://cdn.appvendor.example/").append(IPConstants.app_settings.get("userid")).append("/70x70c/").append(imgSmall).toString();
			liv.loadImage(imageUrl, true, null,true);
			liv.setLocationName(currentItem.get("name"));
			liv.setTag(R.id.uniqueid, currentItem.get("uniqueid"));
			liv.setOnClickListener(detailListener);
			gallery_thumbs.addView(liv);
			StateListDrawable listDrawable = new StateListDrawable();
			listDrawable.addState(new int[] { android.R.attr.state_pressed },gdPressed);
			listDrawable.addState(new int[] {}, gdDef);
			liv.setBackgroundDrawable(listDrawable);
			
			// With three items the margins are 15/5, 5/5 and 5/10 (left/right). A single item
			// takes only the first branch and gets 15/5, so the end margin of 10 is never applied.
			if (i == 0) {
				livParams.setMargins(15, 0, 5, 0);
			} else if (i == loopLen - 1) {
				livParams.setMargins(5, 0, 10, 0);
			} else {
				livParams.setMargins(5, 0, 5, 0);
			}
			
			liv.setLayoutParams(livParams);
		}

		// Runs only while the prompt is visible. A non-empty default_location hides the prompt at
		// the first item. Otherwise the prompt is hidden at the first item whose default_location
		// field is "1", and stays visible if none has it. An empty list changes nothing.
		if (tvHolder.getVisibility() == View.VISIBLE) {
			for (ConcurrentHashMap<String, String> concurrentHashMap : locationdata) {
				if (concurrentHashMap.get("default_location").equals("1") || StringsUtils.isNotEmpty(default_location)) {
					tvHolder.setVisibility(View.GONE);
					locationDetailLayout.setVisibility(View.VISIBLE);
					break;
				} else {
					tvHolder.setVisibility(View.VISIBLE);
					locationDetailLayout.setVisibility(View.GONE);
				}
			}
		}

		// changeClubLayout is only created when not opened from an internal link
		if (loopLen < 2 && changeClubLayout != null) {
			changeClubLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the card from the cached row whose uniqueid equals default_location exactly; this
	 * comparison is case-sensitive, while the dismiss handler ignores case. It scans every row
	 * without stopping early. An empty table shows the default-location toast instead.
	 */
	private void displayLocationDetail() {
		Cursor location_cursor = mDatabaseHelper.getLocations();
		location_cursor.moveToFirst();
		if (location_cursor.getCount() > 0) {
			while (!(location_cursor.isAfterLast())) {
				if (location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equals(default_location)) {
					tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
					tvSubtitle.setText(StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address"))));
					String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
					if (StringUtils.isNotEmpty(cityName)) {
						cityIcon.setIconByKey("icon_marker_location");
						tvCity.setText(WordUtils.capitalize(cityName));
						cityIcon.setVisibility(View.VISIBLE);
						tvCity.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the space for the city line, so the
						// card height does not change.
						cityIcon.setVisibility(View.INVISIBLE);
						tvCity.setVisibility(View.INVISIBLE);
					}
				}
				location_cursor.moveToNext();
			}
		} else {
			showOfflineToastForDefaultLocation();
		}
		CursorUtils.manageCursor(location_cursor);
	}


	@Override
	public Activity getActivity() {
		if (getIntent() != null && getIntent().hasExtra("fromParent")
				&& getIntent().getStringExtra("fromParent").equalsIgnoreCase("yes")) {
			return (TabGroupActivity) getParent();
		} else {
			return activity;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onStop() {
		// Ends the analytics session begun in onStart, keeping the two calls paired.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public int getRowLayout() {
		return 0;
	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	public void resetParams() {

	}

	/**
	 * Turns a response into a list of string maps, one per element of its data array, with each
	 * value read through optString. Events stop after two elements and news after one; other
	 * components keep every element. adv_settings is read only for news: it fills adMap, storing
	 * empty values as "", and refreshes the ads. Any failure shows the offline state and returns
	 * null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSONs(
			String json, String component) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<?> keys = jObject.keys();

			// Cleared on every parse. Nothing in this method sets it again.
			nextDataUrl = "";
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();
				if (currentKey.equals("data")) {
					JSONArray mJSONData = jObject.getJSONArray(currentKey);
					for (int i = 0; i < mJSONData.length(); i++) {
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						Iterator<?> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							String currentInnerKey = (String) innerKeys.next();
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}
						mDataSetJSON.add(dataMap);

						// only the first two events and the first news item are shown
						if ((component.equalsIgnoreCase("events") && i == 1) || (component.equalsIgnoreCase("news") && i == 0)) {
							break;
						}
					}
				} else if (currentKey.equals("adv_settings")) {
					if (component.equalsIgnoreCase("news")) {
						JSONObject adJsonObj = jObject.getJSONObject(currentKey);
						Iterator<?> adKeys = adJsonObj.keys();
						while (adKeys.hasNext()) {
							String currentInnerKey = (String) adKeys.next();
							String optedString = adJsonObj.optString(currentInnerKey);
							if (StringsUtils.isEmpty(optedString)) {
								adMap.put(currentInnerKey,"");
							} else {
								adMap.put(currentInnerKey, optedString);
							}
						}
						setAd();
					}
				}
			}
			if (component.equalsIgnoreCase("news")) {
				// Ad flags are recomputed only after a news parse, from the adMap that
				// adv_settings may have just updated.
				adBools = getAdBooleans(adMap);
			}
			return mDataSetJSON;
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mPullRefreshScrollView,offlineBody, pBarLayout, "nonet");
			return null;
		}
	}

	@Override
	public void offlineListView() {
		offlineNewsListView();
		offlineEventListView();

		Cursor locationCursor = mDatabaseHelper.getLocations();
		if (locationCursor.getCount() > 0) {
			locationCursor.moveToFirst();
			setLocationGallery(converter(locationCursor));
		}
		CursorUtils.manageCursor(locationCursor);
	}

	/**
	 * Shows cached news for default_location. converter's output is copied into a fresh list, and
	 * an empty or missing result hides the news list. The cursor is released even after an
	 * exception.
	 */
	private void offlineNewsListView() {
		haveNet = false;
		Cursor c = null;
		try {
			c = mDatabaseHelper.getLocationHomeNews(default_location);
			Log("DEF LOCATION: " + default_location + " DATA COUNT: " + c.getCount());
			if (c.getCount() > 0) {
				// Any cached row hides the offline notice, since there is content to show.
				offlineBody.setVisibility(View.GONE);
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> offdata = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> offdataTemp = converter(c);

				if (offdataTemp != null && offdataTemp.size() > 0) {
					for (ConcurrentHashMap<String, String> concurrentHashMap : offdataTemp) {
						offdata.add(concurrentHashMap);
					}
				}

				if (offdata.size() > 0) {
					mNewsArrayAdapter = new NewsArrayAdapter(getActivity(),
							R.layout.news_list_row, offdata, false, haveNet, gps);
					mListViewNews.setAdapter(mNewsArrayAdapter);
					mListViewNews.setVisibility(View.VISIBLE);
				} else {
					mListViewNews.setVisibility(View.GONE);
				}
			} else {
				mListViewNews.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CursorUtils.manageCursor(c);
	}

	/**
	 * Same as the news variant but for events. It also dismisses the progress bar and ends the
	 * pull animation, so in offlineListView it must run after the news step.
	 */
	private void offlineEventListView() {
		Cursor c = null;
		try {
			haveNet = false;
			c = mDatabaseHelper
					.getLocationHomeEvents(default_location);
			Log("DEF LOCATION: " + default_location + " DATA COUNT: " + c.getCount());
			if (c.getCount() > 0) {
				offlineBody.setVisibility(View.GONE);

				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> offdata = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> offdataTemp = converter(c);

				if (offdataTemp != null && offdataTemp.size() > 0) {
					for (ConcurrentHashMap<String, String> concurrentHashMap : offdataTemp) {
						offdata.add(concurrentHashMap);
					}
				}

				if (offdata.size() > 0) {
					mEventsArrayAdapter = new EventsArrayAdapter(
							getActivity(), R.layout.events_list_row2, offdata,
							false, haveNet, gps, "");
					mListViewEvent.setAdapter(mEventsArrayAdapter);
					mListViewEvent.setVisibility(View.VISIBLE);
				} else {
					mListViewEvent.setVisibility(View.GONE);
					if (mListViewNews.getVisibility() == View.GONE
							&& mListViewEvent.getVisibility() == View.VISIBLE) {

					}
				}
			} else {
				mListViewEvent.setVisibility(View.GONE);
				if (mListViewNews.getVisibility() == View.GONE
						&& mListViewEvent.getVisibility() == View.VISIBLE) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CursorUtils.manageCursor(c);
		dismissPBar();

		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Empty image: when app_has_header is yes, the header background is set (per component if
	 * app_has_custom_header is YES), and the header is hidden either way. With an image: the
	 * header and progress layout are tinted light grey, the header is hidden, and a download sized
	 * to the device width by 180 starts. The header is tagged with default_location so a tap opens
	 * the location detail.
	 */
	private void setMainTableHeaderTitle(LinearLayout headerView,final String titleComponent, String image) {
		if (headerView != null) {
			if(StringsUtils.isEmpty(image)) {
				// set table header bg as default if image empty
				if(StringsUtils.isNotEmpty(titleComponent)) {
					// in is refilled from the intent when null, so later code that reads extras
					// does not fail.
					if (in == null) {
						in = getIntent();
					}
					if (IPConstants.app_settings.containsKey("app_has_header")
							&& IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")) {
						if (IPConstants.app_settings.containsKey("app_has_custom_header") &&
								IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("YES")) {
							headerView = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), headerView,titleComponent);							
						} else {
							headerView = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), headerView, null);
						}
					}
					headerView.setVisibility(View.GONE);	
				}
			} else {
				int whiten = HackyColorParser.parseColor("e7e7e7");
				headerView.setBackgroundColor(whiten);
				
				LinearLayout pLayout = (LinearLayout) mPullRefreshScrollView.findViewById(R.id.id_progressBar);
				pLayout.setBackgroundColor(whiten);
				pLayout.setVisibility(View.VISIBLE);
				
				headerView.setVisibility(View.GONE);
				widthDevice = getDeviceWidth();
				
				// Image address: CDN base, then userid, then a size segment built from the
				// measured device width by 180, then the image name. For example, a width of 720
				// gives a 720x180c segment.
				String imageUrl = "http://cdn.appvendor.example/" + IPConstants.app_settings.get("userid") + "/" + widthDevice + "x180c/" + image;
				headerView.setTag(imageUrl);
				
				// A pending header download is cancelled so that only one runs at a time.
				if (loadHeaderImage != null) {
					loadHeaderImage.cancel(true);
				}
				loadHeaderImage = new DownloadLocationImageTask(widthDevice,getActivity(),pLayout);
				loadHeaderImage.execute(headerView);
				// The uniqueid tag is what detailListener reads when the header is tapped.
				headerView.setTag(R.id.uniqueid, default_location);
				headerView.setClickable(true);
				headerView.setOnClickListener(detailListener);
			}
		}
	}

	/**
	 * Inflates the main header and styles its title from the location-home settings. The left
	 * margin defaults to 0, and colour, font and size are applied only when their settings allow.
	 */
	private View getMainTableHeaderView(String component) {
		int headerLeftMargin = 0;
		if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin_location_home")) {
			headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin_location_home"));
		}

		LinearLayout tableHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.cc_table_header, null);
		MarqueeTextView tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
		int bottomPad = 0;
		if(getString(R.string.app_name).contains("GetFit")){
			bottomPad = 0;
		}
		tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, bottomPad);
		LinearLayout.LayoutParams paramMobile = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramTablet = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (!(AndroidUtils.isTablet(getActivity()))) {
			tvHeaderTitle.setLayoutParams(paramMobile);
		} else {
			tvHeaderTitle.setLayoutParams(paramTablet);
		}
		// The aligned layout returned here replaces the inflated one and is what callers attach.
		tableHeader = CustomTableHeader.alignLocationHomeTableHeader(tableHeader, tvHeaderTitle);
		tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_main_header_color_location_home")));

		if (IPConstants.app_settings.containsKey("app_std_title_main_header_font_android_location_home")) {
			Typeface tvHeaderTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+ IPConstants.app_settings.get("app_std_title_main_header_font_android_location_home"));
			tvHeaderTitle.setTypeface(tvHeaderTypeface);
		}

		if (IPConstants.app_settings.containsKey("app_std_title_main_header_size_location_home")) {
			tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_main_header_size_location_home")));
		}

		return tableHeader;
	}

	/**
	 * Looks up R.id.tableHeader inside the given view, so the header from getListHeaderView must
	 * already be attached there. It sets the background colour and an upper-case title for news,
	 * events or find_location; any other key leaves the text unchanged.
	 */
	private void setListHeaderTitle(View listView, final String titleComponent) {
		if (StringsUtils.isNotEmpty(titleComponent)) {
			LinearLayout tableHeader = (LinearLayout) listView.findViewById(R.id.tableHeader);
			tableHeader.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_bg_color_location_home")));
			MarqueeTextView tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
			if(titleComponent.equalsIgnoreCase("news")){
				tvHeaderTitle.setText(getString(R.string.last_news).toUpperCase());
			}else if(titleComponent.equalsIgnoreCase("events")){
				tvHeaderTitle.setText(getString(R.string.last_event).toUpperCase());
			}else if(titleComponent.equalsIgnoreCase("find_location")){
				tvHeaderTitle.setText(getString(R.string.find_location).toUpperCase());
			}
		}
	}

	/**
	 * Builds a list header like getMainTableHeaderView, but with 7 of top and bottom padding and
	 * the list-header colour, font and size settings.
	 */
	private View getListHeaderView(String component) {
		int headerLeftMargin = 0;
		if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin_location_home")) {
			headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin_location_home"));
		}

		LinearLayout tableHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.cc_table_header, null);
		MarqueeTextView tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
		tvHeaderTitle.setPadding(headerLeftMargin, 7, 0, 7);
		LinearLayout.LayoutParams paramMobile = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramTablet = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (!(AndroidUtils.isTablet(getActivity()))) {
			tvHeaderTitle.setLayoutParams(paramMobile);
		} else {
			tvHeaderTitle.setLayoutParams(paramTablet);
		}
		tableHeader = CustomTableHeader.alignLocationHomeTableHeader(tableHeader, tvHeaderTitle);
		tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color_location_home")));
		if (IPConstants.app_settings.containsKey("app_std_title_header_font_android_location_home")) {
			Typeface tvHeaderTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_title_header_font_android_location_home"));
			tvHeaderTitle.setTypeface(tvHeaderTypeface);
		}
		if (IPConstants.app_settings.containsKey("app_std_title_header_size_location_home")) {
			tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size_location_home")));
		}
		return tableHeader;
	}

	/**
	 * Adds a non-selectable header (the false argument), sets zero divider height and a
	 * transparent cache hint. Unless the full-width setting is yes, it draws a rounded box of
	 * radius 10 with a 2-wide border in the round_top style, where "clear" means transparent.
	 * NumberFormatException is logged and the list is returned as it stands.
	 */
	private ListView setListViewAppearance(ListView mListView, String component) {
		try {
			if (mListView != null) {
				mListView.setHeaderDividersEnabled(false);
				// Registers the list so a long press can raise the activity's context menu.
				registerForContextMenu(mListView);
				mListView.addHeaderView(getListHeaderView(component),null, false);
				mListView.setDividerHeight(0);
				mListView.setScrollingCacheEnabled(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setSelector(R.drawable.list_selector);

				if (!IPConstants.app_settings.get("app_std_table_full_width_location_home").equalsIgnoreCase("yes")) {
					int box_border_color =(IPConstants.app_settings.get("app_std_box_border_color_location_home").equalsIgnoreCase("clear"))? Color.TRANSPARENT: HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color_location_home"));
					int bg_table_color = (IPConstants.app_settings.get("app_std_bg_table_color_location_home").equalsIgnoreCase("clear"))? Color.TRANSPARENT: HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color_location_home"));
					GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(10.0F,bg_table_color, box_border_color, 2, "round_top");
					mListView.setBackgroundDrawable(lvBg);
					mListView.setFadingEdgeLength(0);
				} else {
					mListView.setBackgroundColor(Color.TRANSPARENT);
				}
				mListView.setFadingEdgeLength(0);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return mListView;
	}

	/**
	 * Sums each row's measured height plus the dividers between rows, then sets that as the list
	 * height. Example: three rows of 80 with divider height 0 give 240. measure(0,0) passes
	 * unspecified specs, so each row reports its natural height. A null adapter leaves the view as
	 * it is.
	 */
	public static void setListViewHeightBasedOnChildren(CustomArrayAdapter adapter, ListView listView) {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0,0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Public re-entry point that other screens can call to reload as if restarted. It refreshes
	 * haveNet, clears the pull state, refills the card from the saved default and then runs the
	 * same reload as the chooser's dismiss handler.
	 */
	public void onFakeRestart() {
		if (haveNetConnection()) {
			haveNet = true;
		} else {
			haveNet = false;
		}
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
		ptrTriggered = false;
		if (offlineBody != null) {
			offlineBody.setVisibility(View.GONE);
		}
		if (pBarLayout != null) {
			showPBar();
		}

		Cursor location_cursor = mDatabaseHelper.getLocations();
		location_cursor.moveToFirst();
		// Does not break, so the last row whose id matches ignoring case fills the card. The
		// preference is re-read on every row.
		while (!(location_cursor.isAfterLast())) {
			default_location = mAppPreference.getString("default_location_id");
			if (location_cursor.getString(location_cursor.getColumnIndex("uniqueid"))
					.equalsIgnoreCase(default_location)) {
				tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
				tvSubtitle.setText(StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address"))));
				tvCity.setText(location_cursor.getString(location_cursor.getColumnIndex("city")));
			}
			location_cursor.moveToNext();
		}
		
		CursorUtils.manageCursor(location_cursor);

		if (haveNet) {
			if (isInternalLink) {
				displayLocationDetail();
			} else {
				genericLoadStatus = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
				if (locationsTask != null) {
					locationsTask.cancel(true);
				}
				
				mPullRefreshScrollView.setVisibility(View.GONE);
				
				if(pBarLayout != null) {
					showPBar();
				}
				isDataLoading = true;
				locationsTask = new LocationsRestAsyncTask(genericLoadStatus);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(locationsTask,locationsTask.setupRequest());
					} else {
						locationsTask.execute(locationsTask.setupRequest());
					}
				} catch (RejectedExecutionException e) {
				}
			}
		} else {
			offlineListView();
		}
	}

	/**
	 * Returns null before onCreate and after this instance is destroyed, so callers must check for
	 * null.
	 */
	public static LocationsHomeActivity2 getLocationsHomeActivity() {
		return locationHomeActivity;
	}
	
	@Override
	protected void onDestroy() {
		if(locationsTask != null){
			locationsTask.cancel(true);
		}
		if(eventAsyncTask != null){
			eventAsyncTask.cancel(true);
		}
		if(newsTask != null){
			newsTask.cancel(true);
		}
		if(loadHeaderImage != null){
			loadHeaderImage.cancel(true);
		}
		if(taskLogout != null){
			taskLogout.cancel(true);
		}
		if (locationHomeActivity == this) {
			locationHomeActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Second link of the chain. Online, it parses at most one news item, shows it on the UI
	 * thread, then caches the parsed set and prunes the mDeleteSet rows from app_news on the
	 * worker thread. Offline, it shows cached news. In both cases onPostExecute starts the events
	 * task.
	 */
	private class NewsRestAsyncTask extends AsyncTask {
		protected NewsRestAsyncTask(boolean genericLoad) {
			super(getActivity(),false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			// Relies on the haveNet field set by the caller rather than checking the connection
			// again, unlike the events and locations tasks.
			if (haveNet) {
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSONs(
						queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout), "news");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						if (mDataSet != null && mDataSet.size() > 0) {
							mListViewNews.setVisibility(View.VISIBLE);
							// Only the first parsed item is shown. A null or empty result hides
							// the list.
							newDataSet.add(mDataSet.get(0));
							onPrePostExecute(newDataSet);
						}else {
							mListViewNews.setVisibility(View.GONE);
						}
					}
				});

				mDatabaseHelper.createOrUpdate(mDataSet, null,"app_news", "no");
				mDatabaseHelper.deleteData(mDeleteSet, "app_news");
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						offlineNewsListView();
					}
				});
			}
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {
					mNewsArrayAdapter = new NewsArrayAdapter(getActivity(),R.layout.news_list_row, result,false, haveNet, gps);
					// genericLoad is the flag inherited from the activity, not the constructor
					// argument.
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListViewNews.setAdapter(mNewsArrayAdapter);
				}
				// The list is made visible even when result is null.
				mListViewNews.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			
			super.onPostExecute(unusedresult);

			// Events always follow news, whatever the news outcome, so the chain reaches the step
			// that reveals the scroll view.
			if (eventAsyncTask != null) {
				eventAsyncTask.cancel(true);
			}

			eventAsyncTask = new EventsRestAsyncTask(genericLoad);

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(eventAsyncTask,eventAsyncTask.setupRequest());
					} else {
						eventAsyncTask.execute(eventAsyncTask.setupRequest());
					}
				} catch (RejectedExecutionException e) {
				}
		}

		@Override
		public String setupRequest() {
			// Localized only when default_location is set and the setting is yes; then lat, lng
			// and location_id are appended. The coordinates stay 0 unless the intent's
			// hasActiveGPS is yes; for example, without it the suffix starts &lat=0.0&lng=0.0. An
			// encoding failure falls back to the plain URL.
			String localization = IPConstants.app_settings.get("app_std_home_sample_news_data_localized");

			if (StringsUtils.isNotEmpty(default_location) && StringsUtils.isNotEmpty(localization) && localization.equalsIgnoreCase("yes")) {
				double lat = 0;
				double lng = 0;

				try {
					if (StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS")) && in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
						lat = gps.getLatitude();
						lng = gps.getLongitude();
					}
					String URL_EXT = "&lat="+URLEncoder.encode(lat + "","UTF-8") + "&lng="+ URLEncoder.encode(lng + "","UTF-8");
					return new StringBuilder(String.valueOf(getBaseUrl("getnews"))).append(URL_EXT).append("&location_id=").append(default_location).toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
			} 
			return getBaseUrl("getnews");
		}
	}

	/**
	 * Third link of the chain. It shows up to two events, caches the parsed set in app_events,
	 * then in onPostExecute builds the gallery and reveals the scroll view. Offline, it shows
	 * cached events instead.
	 */
	private class EventsRestAsyncTask extends AsyncTask {
		protected EventsRestAsyncTask(boolean genericLoad) {
			super(getActivity(),false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			try {
				if (haveNetConnection()) {
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSONs(queryRESTurl(getActivity(),urls[0], offlineBody, pBarLayout),"events");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> eventDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
							
							if (mDataSet != null && mDataSet.size() > 0) {
								mListViewEvent.setVisibility(View.VISIBLE);
								eventDataSet.add(mDataSet.get(0));
								// A second event fixes the list height at 250 pixels. A single
								// event keeps the layout height. The cast requires the list's
								// parent to be a RelativeLayout.
								if(mDataSet.size() > 1) {
									eventDataSet.add(mDataSet.get(1));
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListViewEvent.getLayoutParams();
									params.height = 250; 
									mListViewEvent.setLayoutParams(params);
								}
								onPrePostExecute(eventDataSet);
							}else {
								mListViewEvent.setVisibility(View.GONE);
							}
						}
					});

					mDatabaseHelper.createOrUpdate(mDataSet, null,"app_events", "no");
					mDatabaseHelper.deleteData(mDeleteSet, "app_events");
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							offlineEventListView();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;

		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {
					mEventsArrayAdapter = new EventsArrayAdapter(getActivity(),R.layout.events_list_row2, result, false, haveNet, gps,"");
					
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListViewEvent.setAdapter(mEventsArrayAdapter);
				}
				mListViewEvent.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears the loading flag that changeClubListener checks, so the chooser can open
			// again.
			isDataLoading = false;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// Online, the gallery comes from the network set saved by the locations task. Offline,
			// it comes from cached rows, and only when there are any.
			if (haveNet) {
				setLocationGallery(mLocationDataSet);
			} else {
				Cursor locationCursor = mDatabaseHelper.getLocations();
				if (locationCursor.getCount() > 0) {
					locationCursor.moveToFirst();
					setLocationGallery(converter(locationCursor));
				}
				CursorUtils.manageCursor(locationCursor);
			}
			// Final step of the chain: the scroll view hidden at load start is shown, the pull is
			// ended and the progress bar is dismissed.
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.onRefreshComplete();
			dismissPBar();
		}

		@Override
		public String setupRequest() {
			String localization = IPConstants.app_settings.get("app_std_home_sample_events_data_localized");
			// Localized example: the base getevents URL followed by &date=today's date,
			// &request_type=current_events and &location_id=the default id. Otherwise only
			// request_type is added.
			if (StringsUtils.isNotEmpty(default_location) && StringsUtils.isNotEmpty(localization) && localization.equalsIgnoreCase("yes")) {
				return new StringBuilder(String.valueOf(getBaseUrl("getevents"))).append("&date=").append(TimeDateUtils.getDateToday()).append("&request_type=").append(request_type).append("&location_id=").append(default_location).toString();
			} else {
				return new StringBuilder(String.valueOf(getBaseUrl("getevents"))).append("&request_type=").append(request_type).toString();
			}
		}
	}

	/**
	 * First link of the chain. It fetches and caches locations, then on the UI thread resolves the
	 * default location, updates the chooser button and starts the news task. Without a connection
	 * it shows the offline state and the chain stops.
	 */
	private class LocationsRestAsyncTask extends AsyncTask {

		protected LocationsRestAsyncTask(boolean loadStatus) {
			super(getActivity(),false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			try {
				if (haveNetConnection()) {
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSONs(
							queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout),"locations_home");

					// This write runs on the worker thread before the runnable below is posted,
					// so the UI step reads the updated cache.
					mDatabaseHelper.createOrUpdate(mDataSet, null,"app_locations", "no");
					mDatabaseHelper.deleteData(mDeleteSet, "app_locations");

					// onPrePostExecute is posted for any parsed result, including an empty one,
					// so the news and events tasks are always started.
					if (mDataSet != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A task cancelled while this runnable waits in the queue does
								// nothing, so a superseded load cannot start a second news and
								// events chain.
								if (isCancelled()) return;
								onPrePostExecute(mDataSet);
							}
						});
					}
				} else {
					// The offline state is shown on the UI thread. No news or events task starts
					// on this path.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissPBar();
							handleExceptions(mPullRefreshScrollView,offlineBody, pBarLayout,"nonet");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(mPullRefreshScrollView,offlineBody, pBarLayout, "nonet");
			}
			return null;
		}

		/**
		 * Saves a non-empty result and resolves the default location. It then shows the chooser
		 * button only when two or more locations are cached and starts the news task.
		 * isDataLoading is cleared even if a step throws.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			onPrePreExecute(result);
			try {
				// With no default yet, it adopts a cached row whose default_location is "1", saves
				// its id to preferences and fills the card. The loop does not break, so the last
				// flagged row wins.
				if (StringsUtils.isEmpty(default_location)) {
					Cursor location_cursor = mDatabaseHelper.getLocations();
					location_cursor.moveToFirst();
					while (!(location_cursor.isAfterLast())) {
						if (location_cursor.getString(location_cursor.getColumnIndex("default_location")).equals("1")) {	
							mAppPreference.putString("default_location_id",location_cursor.getString(location_cursor.getColumnIndex("uniqueid")));
							default_location = location_cursor.getString(location_cursor.getColumnIndex("uniqueid"));
							String placeName = location_cursor.getString(location_cursor.getColumnIndex("name"));
							String placeAddress = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
							String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));

							tvTitle.setText(placeName);
							tvSubtitle.setText(placeAddress);

							if (StringUtils.isNotEmpty(cityName)) {
								cityIcon.setIconByKey("icon_marker_location");
								tvCity.setText(WordUtils.capitalize(cityName));
								cityIcon.setVisibility(View.VISIBLE);
								tvCity.setVisibility(View.VISIBLE);
							} else {
								cityIcon.setVisibility(View.INVISIBLE);
								tvCity.setVisibility(View.INVISIBLE);
							}
						}
						location_cursor.moveToNext();
					}
					// The offline toast needs a null result, no network, a false load flag and at
					// least one cached location.
					if (result == null && !haveNet && !genericLoadStatus && location_cursor.getCount() > 0) {
						showOfflineToast();
					}
					if (genericLoadStatus && haveNet) {
						offlineBody.setVisibility(View.GONE);
					}
					location_cursor.close();
				} else {
					// A default is already known, so the card is filled from the cache by exact id
					// match.
					displayLocationDetail();
				}

				// The chooser button is shown only when the cache holds at least two locations,
				// matching the gallery rule.
				if (mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
					if (changeClubLayout != null) {
						changeClubLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (changeClubLayout != null) {
						changeClubLayout.setVisibility(View.GONE);
					}
				}

				if (StringsUtils.isEmpty(default_location) && result == null && !haveNetConnection()) {
					showOfflineToastForDefaultLocation();
				}

				if (newsTask != null) {
					newsTask.cancel(true);
				}
				newsTask = new NewsRestAsyncTask(genericLoad);

					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(newsTask,
									newsTask.setupRequest());
						} else {
							newsTask.execute(newsTask.setupRequest());
						}
					} catch (RejectedExecutionException e) {
				}

				
			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(mPullRefreshScrollView,offlineBody, pBarLayout,"nonet");
			}
			isDataLoading = false;
		}
		@Override
		public String setupRequest() {
			// The request carries the GPS latitude and longitude, so the server can order results
			// by distance, and caps the list at 100.
			return new StringBuilder(String.valueOf(getBaseUrl("getlocations"))).append("&lat=").append(gps.getLatitude()).append("&lng=").append(gps.getLongitude()).append("&limit=100").toString();
		}

		/**
		 * An empty or null result keeps the previous set, so the online gallery shows the last
		 * non-empty list.
		 */
		private void onPrePreExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			if (result != null && result.size() > 0) {
				try {
					mLocationDataSet.clear();
					mLocationDataSet.addAll(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only starts when online. Any pending logout task is cancelled and replaced by a new one.
	 */
	private void executeInforyouLogout() {
		if (haveNetConnection()) {
			if(taskLogout != null) {
				taskLogout.cancel(true);
			}
			taskLogout = new LogoutTask(mContext, true);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(taskLogout,"http://api.appvendor.example/auth/doin4ulogout.php?");
				} else {
					taskLogout.execute("http://api.appvendor.example/auth/doin4ulogout.php?");
				}
			} catch (RejectedExecutionException e) {
			}
		}
	}

	/**
	 * Blanks the stored login fields and then the session flags. Nothing happens if preferences
	 * are unavailable.
	 */
	private void logoutFromInforYou() {
		if (mAppPreference != null) {
			mAppPreference.putString("inforu_username", "");
			mAppPreference.putString("inforu_passwrod", "");
			resetSession();
		}
	}
	
	/**
	 * Blanks both status keys so the session reads as not authenticated.
	 */
	private void resetSession() {
		if (mAppPreference != null) {
			mAppPreference.putString("auth_success","");
			mAppPreference.putString("in4u_login_status","");
		}			
	}	

	/**
	 * Sends the logout request and reads its JSON reply. Only the reply's code decides whether the
	 * stored login is cleared.
	 */
	private class LogoutTask extends AsyncTask {

		public LogoutTask(Context context, boolean genericLoad) {
			super(context, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... ulrs) {
			parseJson(queryRESTurl(activity, ulrs[0], offlineBody,pBarLayout));
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}

		@Override
		public String setupRequest() {
			return getBaseUrl("authin4u");
		}

		/**
		 * Only a code of exactly 200 clears the stored login, and that runs on the UI thread. Any
		 * other code, a missing code or a JSONException leaves it unchanged.
		 */
		private void parseJson(String json) {
			try {
				JSONObject jObject = new JSONObject(json);
				Iterator<?> keys = jObject.keys();

				while (keys.hasNext()) {
					String currentKey = (String) keys.next();
					if (currentKey.equalsIgnoreCase("code")) {
						if (jObject.optInt(currentKey) == 200) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									logoutFromInforYou();
								}
							});
						}
					} else if (currentKey.equalsIgnoreCase("message")) {
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the course list and booking day screens after a location change. Each is reached
	 * through its static getter and skipped when not alive.
	 */
	private class Logout implements LogoutListener {
		@Override
		public void onLogout() {
			if (CoursesListActivity2.getCoursesListActivity2() != null) {
				CoursesListActivity2.getCoursesListActivity2().onFakeRestart();
			}
			if (BookingDaySelectionActivity2.getBookingDaySelectionActivity2() != null) {
				BookingDaySelectionActivity2.getBookingDaySelectionActivity2().onFakeRestart();
			}
		}
	}

	/**
	 * A single-method callback that Logout implements; the chooser's dismiss handler calls it.
	 */
	private interface LogoutListener {
		void onLogout();
	}


}
