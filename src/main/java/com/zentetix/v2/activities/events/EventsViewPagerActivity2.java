/*
 * Shows a location's events in a swipeable pager, loading them from a REST endpoint or, when
 * offline, from the last cached response. onCreate builds the views through onCreateContentView
 * and then starts an EventsRestAsyncTask, whose URL comes from setupRequest. The task's
 * doInBackground parses the JSON with parseJSON, which fills the inherited tab, detail, ad, paging
 * and delete state, and then hands the rows to onPrePostExecute on the UI thread. That method
 * calls getTabData: if any tab is active it binds a tabbed adapter and the title indicator, and
 * otherwise a single-list adapter over the raw rows. The category popup later changes the category
 * on whichever adapter was chosen, and hasTabData decides which one.
 */
package com.zentetix.v2.activities.events;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.adapters.events.EventsSingleViewPagerAdapter;
import com.zentetix.v2.adapters.events.EventsViewPagerAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widget.vpi.TitlePageIndicator;
import com.zentetix.v2.widgets.CategoryPopup;
import com.zentetix.v2.widgets.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Many fields used below, such as offlineBody, pBarLayout, tabSettingsDataSet, adMap, mDeleteSet
 * and loadMore, are not declared here and come from ZenteTixListActivity.
 */
public class EventsViewPagerActivity2 extends ZenteTixListActivity {

	/**
	 * The tab setting maps whose "active" value is "1", index-aligned with events_tabs_title; both
	 * are replaced on each load by the lists that getTabData returns.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private ArrayList<String> events_tabs_title = new ArrayList<String>();
	private static EventsViewPagerActivity2 pagerActivity;
	/**
	 * request_type is passed to each new task as an empty string. seeAll holds the capitalised
	 * all-categories label that popup choices are compared against.
	 */
	private String request_type = "", seeAll = "";
	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	private EventsViewPagerAdapter mAdapter;
	private EventsSingleViewPagerAdapter mAdapterNew;
	private EventsRestAsyncTask eventAsyncTask;
	/**
	 * Set in onPrePostExecute when at least one tab is active; it tells the popup handler whether
	 * mAdapter or mAdapterNew is bound to the pager.
	 */
	private boolean hasTabData;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailView = setContentView(R.layout.pageviewer_pagetitles_events, R.id.pageviewer_pagetitles_events);
		// Kept for getPagerActivity. It is overwritten on every create and cleared on destroy.
		pagerActivity = this;

		try {

			// This must be set before any popup can be dismissed, because its value is compared
			// there. WordUtils.capitalize uppercases the first letter of each space-separated
			// word, so "all categories" becomes "All Categories".
			seeAll = WordUtils.capitalize(getString(R.string.all_categories));
			// The views must exist before the task starts, since onPrePostExecute configures
			// mIndicator and shows or hides the progress and offline views.
			onCreateContentView();

			// Any earlier task is cancelled so that two loads cannot both post results to the
			// pager.
			if (eventAsyncTask != null)
				eventAsyncTask.cancel(true);
			eventAsyncTask = new EventsRestAsyncTask(request_type, false);
			try {
				// On API 11 and above the task goes through SDK11.executeOnThreadPool, and on
				// older devices execute is called directly; either way the URL comes from
				// setupRequest. A RejectedExecutionException is swallowed, so no load starts and
				// no message is shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					SDK11.executeOnThreadPool(eventAsyncTask, eventAsyncTask.setupRequest());
				else
					eventAsyncTask.execute(eventAsyncTask.setupRequest());
			} catch (RejectedExecutionException e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure switches the screen to the "nodata" state.
			handleExceptions(offlineBody, pBarLayout, "nodata");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContentView() {

		try {

			// The background image setting is optional. If app_custom_booking_activities_bg is
			// also present, the load at the end of this method is issued after this one.
			if (IPConstants.app_settings.containsKey("app_custom_events_bg"))
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_events_bg"), true, null);

			// The back button is shown only when the screen was opened categorised or from the
			// dashboard, and the dashboard case also swaps its icon.
			if (isCategorised || isFromDashBoard) {
				if (mBackButton != null) {
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setOnClickListener(backListener);

					if (isFromDashBoard) {
						mBackButton.setIcon("f00a");
					}
				}
			}

			// The spinner is always shown, and tapping it opens the category popup.
			spinner.setVisibility(View.VISIBLE);
			spinner.setOnClickListener(changeCategoryListener);
			
			setVisibilityOfLeftMenu();
			
			// Retry repeats the onCreate load: it resets the load flags, rechecks the network,
			// hides the offline view, shows progress and starts a new task.
			tvRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
						ptrTriggered = false;
						// haveNet is read later in onPrePostExecute to choose between the "nodata"
						// and "nonet" messages when nothing can be shown.
						if (haveNetConnection())
							haveNet = true;
						else
							haveNet = false;
						
						if (offlineBody != null)
							offlineBody.setVisibility(View.GONE);
						if (pBarLayout != null)
							showPBar();
						if (eventAsyncTask != null)
							eventAsyncTask.cancel(true);
						eventAsyncTask = new EventsRestAsyncTask(request_type, false);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								SDK11.executeOnThreadPool(eventAsyncTask, eventAsyncTask.setupRequest());
							else
								eventAsyncTask.execute(eventAsyncTask.setupRequest());
						} catch (RejectedExecutionException e) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
			// The indicator stays hidden until onPrePostExecute finds at least one active tab.
			mIndicator.setVisibility(View.GONE);
			
			// An image background takes priority; without one, a solid colour is parsed from
			// app_event_tabs_color.
			if (IPConstants.app_settings.containsKey("app_std_event_tabs_image_bg"))
				mIndicator.setBackgroundDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_event_tabs_image_bg"), getActivity()));
			else
				mIndicator.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_event_tabs_color"))));

			if (IPConstants.app_settings.containsKey("app_std_title_event_tabs_color")) {
				// The title text and the footer line share one configured colour.
				mIndicator.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_event_tabs_color")));
				mIndicator.setFooterColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_event_tabs_color")));
			}

			mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
			mIndicator.setFooterIndicatorHeight(10);
			mIndicator.setFooterLineHeight(5);
			// The indicator reports page changes to PageListener, which keeps currentPage up to
			// date.
			mIndicator.setOnPageChangeListener(new PageListener());
			
			if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg"))
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(EventsViewPagerActivity2.this);
			}
	};

	/**
	 * Records the selected page so that a category change can rebind the indicator on the same
	 * tab.
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}
	}

	/**
	 * Index of the page last selected; it starts at the first page.
	 */
	protected int currentPage = 0;

	@SuppressWarnings("deprecation")
	private void showPopup(EventsViewPagerActivity2 ctx) {
		if (ctx != null) {
			try {
				// The popup lists the event categories stored for the location_id passed in the
				// launching intent.
				Cursor cursor = mDatabaseHelper.getEventsCategory(in.getStringExtra("location_id"));
				window = new CategoryPopup(ctx, cursor);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

						CategoryPopup popup = window;

						try {
							if (popup != null) {

								String category_name = window.getCategory();
								// An empty selection, such as closing the popup without choosing,
								// leaves the adapters unchanged.
								if (StringsUtils.isNotEmpty(category_name)) {

									if (hasTabData) {
										// Choosing the all-categories label sets an empty category
										// on the adapter, and any other name is set as given.
										if (category_name.equals(seeAll)) {
											mAdapter.setCategory("");
										} else {
											mAdapter.setCategory(category_name);
										}

										mAdapter.notifyDataSetChanged();

										// Setting the adapter again makes the pager rebuild its
										// pages for the new category, and the indicator is rebound
										// at currentPage so the user stays on the same tab.
										mPager.setAdapter(mAdapter);
										mIndicator.setViewPager(mPager, currentPage);

									} else {

										if (category_name.equals(seeAll)) {
											mAdapterNew.setCategory("");
										} else {
											mAdapterNew.setCategory(category_name);
										}

										mAdapterNew.notifyDataSetChanged();

										// In the single-list case there is no indicator to rebind,
										// so the pager simply returns to its rebuilt content.
										mPager.setAdapter(mAdapterNew);

									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				CursorUtils.manageCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		try {

			JSONObject jObject = new JSONObject(json);
			ConcurrentHashMap<String, String> dataMap;
			Iterator<?> keys = jObject.keys();

			while (keys.hasNext()) {
				String currentKey = (String) keys.next();
				if (currentKey.equalsIgnoreCase("settings")) {
					JSONObject jSettingsObject = jObject.getJSONObject(currentKey);
					ConcurrentHashMap<String, String> tabSettings;
					ConcurrentHashMap<String, String> detailSettings;
					Iterator<?> settingKeys = jSettingsObject.keys();
					while (settingKeys.hasNext()) {
						String currentSettingsKey = (String) settingKeys.next();
						if (currentSettingsKey.equalsIgnoreCase("tab_settings")) {
							JSONArray tabSettingArray = jSettingsObject.getJSONArray(currentSettingsKey);
							if (tabSettingArray != null && tabSettingArray.length() > 0) {
								JSONObject obj;
								for (int i = 0; i < tabSettingArray.length(); i++) {
									obj = (JSONObject) tabSettingArray.getJSONObject(i);
									Iterator<?> tabKeys = obj.keys();
									tabSettings = new ConcurrentHashMap<String, String>();
									while (tabKeys.hasNext()) {
										String currentInnerKey = (String) tabKeys.next();
										// Each entry is flattened to a string map through
										// optString, so nested objects or arrays are stored as
										// their JSON text.
										tabSettings.put(currentInnerKey, obj.optString(currentInnerKey));
									}
									tabSettingsDataSet.add(tabSettings);
								}
							}
						} else if (currentSettingsKey.equalsIgnoreCase("detail_settings")) {
							JSONArray detailSettingArray = jSettingsObject.getJSONArray(currentSettingsKey);

							if (detailSettingArray != null && detailSettingArray.length() > 0) {
								JSONObject obj;
								for (int i = 0; i < detailSettingArray.length(); i++) {
									obj = (JSONObject) detailSettingArray.getJSONObject(i);
									Iterator<?> detailKeys = obj.keys();
									detailSettings = new ConcurrentHashMap<String, String>();
									while (detailKeys.hasNext()) {
										String currentInnerKey = (String) detailKeys.next();
										detailSettings.put(currentInnerKey, obj.optString(currentInnerKey));
									}
									detailSettingsDataSet.add(detailSettings);
								}
							}
						}
					}
				} else if (currentKey.equalsIgnoreCase("data")) {
					JSONArray mJSONData = jObject.getJSONArray(currentKey);
					if (mJSONData.length() > 0) {
						JSONObject innerJObject;
						for (int i = 0; i < mJSONData.length(); i++) {
							innerJObject = mJSONData.getJSONObject(i);
							Iterator<?> innerKeys = innerJObject.keys();
							dataMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								String currentInnerKey = (String) innerKeys.next();
								dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
							}
							mDataSetJSON.add(dataMap);
						}
					}
				}
				if (currentKey.equalsIgnoreCase("adv_settings")) {
					String optedString;
					JSONObject adJsonObj = jObject.getJSONObject(currentKey);
					Iterator<?> adKeys = adJsonObj.keys();
					while (adKeys.hasNext()) {
						String currentInnerKey = (String) adKeys.next();
						optedString = adJsonObj.optString(currentInnerKey);
						// An empty ad value is stored as an empty string, so every key in the
						// response ends up in adMap.
						if (StringsUtils.isEmpty(optedString))
							adMap.put(currentInnerKey, "");
						else
							adMap.put(currentInnerKey, optedString);
					}
					// setAd runs once the whole ad object has been copied, after its last key.
					setAd();
				} else if (currentKey.equalsIgnoreCase("next")) {
					nextDataUrl = jObject.optString(currentKey);

				} else if (!loadMore && currentKey.equalsIgnoreCase("deleted")) {
					if (mDeleteSet != null)
						mDeleteSet.clear();
					JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
					if (mJSONDelete.length() > 0) {
						for (int d = 0; d < mJSONDelete.length(); d++) {
							String innerItem = (String) mJSONDelete.optString(d);
							mDeleteSet.add(innerItem);
						}
					}
				}
			}

			sizeLimit = mDataSetJSON.size();

			// Paging stays on only for a full-sized page that names a further URL. With 10 rows
			// and a next URL it stays on; with 9 rows, or a next value of "EOF" or empty, loadMore
			// turns off and nextDataUrl is forced to "EOF".
			if (sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
				nextDataUrl = "EOF";
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(offlineBody, pBarLayout, "nodata");
			mDataSetJSON = null;
		}

		return mDataSetJSON;
	}

	private class EventsRestAsyncTask extends AsyncTask {

		private String request_type = "";

		EventsRestAsyncTask(String request_type, boolean genericLoad) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {

			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet;
			String offlineJson;
			try {
				Log("URL CALLED VIEW PAGER: " + urls[0]);
				if (haveNetConnection()) {
					offlineJson = queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout);
					saveToSharedPref(offlineJson);
					mDataSet = parseJSON(offlineJson);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The pager is built on the UI thread while this background thread
							// goes on to write the database.
							onPrePostExecute(mDataSet);
						}
					});
					// The rows are saved to app_events and the ids listed under "deleted" are
					// removed, after the UI update has already been posted.
					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_events", "NO");
					mDatabaseHelper.deleteData(mDeleteSet, "app_events");

				} else {
					offlineJson = getFromSharedPref();
					if (StringsUtils.isNotEmpty(offlineJson)) {
						mDataSet = parseJSON(offlineJson);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onPrePostExecute(mDataSet);
							}
						});
					} else
						handleExceptions(offlineBody, pBarLayout, "nonet");
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(offlineBody, pBarLayout, "nodata");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public String setupRequest() {
			// Builds getBaseUrl("getevents") followed by "&date=" with today's date and
			// "&request_type=" with this task's request_type. If request_type is empty, the URL
			// ends in "&request_type=".
			return new StringBuilder(String.valueOf(getBaseUrl("getevents"))).append("&date=").append(TimeDateUtils.getDateToday()).append("&request_type=")
						   									 .append(request_type).toString();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSource) {
			try {

				// getTabData returns a two-element array of titles then tab maps, and the casts
				// below depend on that order.
				Object[] objs = getTabData();
				events_tabs_title = (ArrayList<String>) objs[0];
				activeTabs = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) objs[1];

				if (activeTabs.size() > 0)
					hasTabData = true;

				mPager = (HackyViewPager) findViewById(R.id.pager);

				if (hasTabData) {

					mPager.setOnPageChangeListener(new PageListener());
					mAdapter = new EventsViewPagerAdapter(getSupportFragmentManager(), events_tabs_title, activeTabs);

					mPager.setAdapter(mAdapter);

					mIndicator.setViewPager(mPager, 0);
					mIndicator.setVisibility(View.VISIBLE);

				} else {
					mPager = (HackyViewPager) findViewById(R.id.pager);
					if (dataSource != null && dataSource.size() > 0) {
						
						// The rows are copied from concurrent maps into plain HashMaps because
						// EventsSingleViewPagerAdapter takes that type.
						ArrayList<HashMap<String, String>> safeDataSource = new ArrayList<HashMap<String, String>>();

						for (ConcurrentHashMap<String, String> ccMap : dataSource) {

							HashMap<String, String> map = new HashMap<String, String>();
							for (Map.Entry<String, String> entry : ccMap.entrySet()) {
								map.put(entry.getKey(), entry.getValue());
							}
							safeDataSource.add(map);
						}
						
						mAdapterNew = new EventsSingleViewPagerAdapter(getSupportFragmentManager(), safeDataSource);
						// The single-list adapter starts with the all-categories label as its
						// category.
						mAdapterNew.setCategory(seeAll);
						mPager.setAdapter(mAdapterNew);

					} else {
						// With no tabs and no rows, haveNet decides whether the screen says there
						// is no data or no network.
						if (haveNet)
							handleExceptions(offlineBody, pBarLayout, "nodata");
						else
							handleExceptions(offlineBody, pBarLayout, "nonet");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Progress is dismissed whether or not the setup above threw an exception.
			dismissPBar();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A fade transition replaces the default one when leaving the screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Keeps only tabs whose "active" value is exactly "1". The title is tab_name, or the string
	 * for tab_language_key when tab_name is empty, and a tab with neither is dropped. For example,
	 * tabs {active 1, name "Live"}, {active 0} and {active 1, key "past_tab"} give two titles:
	 * "Live" and the past-tab string.
	 */
	private Object[] getTabData() {
		ArrayList<String> events_tabs_title = new ArrayList<String>();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		Object[] objs = { events_tabs_title, activeTabs };
		if (tabSettingsDataSet != null && tabSettingsDataSet.size() > 0) {
			for (ConcurrentHashMap<String, String> tabMap : tabSettingsDataSet) {
				if (tabMap.containsKey("active") && tabMap.get("active") != null && tabMap.get("active").equals("1")) {
					if (StringsUtils.isEmpty(tabMap.get("tab_name"))) {
						if (StringsUtils.isNotEmpty(tabMap.get("tab_language_key"))) {
							String title = getStringKey(tabMap.get("tab_language_key"));
							events_tabs_title.add(title);
							activeTabs.add(tabMap);
						}
					} else {
						events_tabs_title.add(tabMap.get("tab_name"));
						activeTabs.add(tabMap);
					}
				}
			}
		}

		return objs;
	}

	/**
	 * Maps the five known tab keys, matched case-insensitively, to string resources; any other key
	 * returns null, and getTabData then adds that tab with a null title.
	 */
	private String getStringKey(String jsonComponent) {
		if (StringsUtils.isNotEmpty(jsonComponent)) {
			if (jsonComponent.equalsIgnoreCase("today_tab"))
				return getString(R.string.app_events_tab_name_today);
			else if (jsonComponent.equalsIgnoreCase("current_tab"))
				return getString(R.string.app_events_tab_name_present);
			else if (jsonComponent.equalsIgnoreCase("future_tab"))
				return getString(R.string.app_events_tab_name_future);
			else if (jsonComponent.equalsIgnoreCase("past_tab"))
				return getString(R.string.app_events_tab_name_past);
			else if (jsonComponent.equalsIgnoreCase("occurrent_tab"))
				return getString(R.string.app_events_tab_name_ocurrent);
		}
		return null;
	}

	private boolean saveToSharedPref(String offlineJson) {
		// A single preference key holds the last response fetched online, and each successful
		// online load overwrites it.
		return mAppPreference.putString("offline_eventview_settings_json", offlineJson);
	}

	private String getFromSharedPref() {
		return mAppPreference.getString("offline_eventview_settings_json");
	}

	/**
	 * This returns null before any instance is created and after the instance it points to is
	 * destroyed.
	 */
	public static EventsViewPagerActivity2 getPagerActivity() {
		return pagerActivity;
	}

	@Override
	protected void onDestroy() {
		if (eventAsyncTask != null)
			eventAsyncTask.cancel(true);
		// The reference is cleared only if it still points to this instance, so a newer instance
		// created before this one is destroyed keeps its reference.
		if (pagerActivity == this)
			pagerActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The analytics session is ended in onStop to pair with the one started in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * This screen shows its content through the pager rather than the base class's list, so the
	 * list hooks below are left empty.
	 */
	@Override
	public void resetParams() {
		
	}

	@Override
	public int getRowLayout() {
		// Zero is returned because no row layout is used.
		return 0;
	}
	
	@Override
	public void setVariablesForDataSets() {
		
	}
	
	@Override
	public void offlineListView() {
		
	}
	
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		
	}

}
