/*
 * Shows the courses offered at one location in a pull-to-refresh list, with a header card that
 * describes that location. Loading happens in two stages. A locations request runs first: it
 * caches the locations in the local database, works out which location to show (from a preference,
 * an intent extra, or the row flagged as default) and fills the header. Only then does it start
 * the courses request for that location. Courses are cached and shown in the adapter; a generic or
 * pull-to-refresh load replaces the rows, and scrolling to the end appends further pages through
 * nextDataUrl. Inherited flags such as haveNet, genericLoad, ptrTriggered, loadMore and
 * isDataLoading steer every step, so they are set before each task starts.
 */
package com.zentetix.v2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2;
import com.zentetix.v2.activities.detailview.CourseDetailActivity2;
import com.zentetix.v2.activities.locations.LocationsHomeActivity2;
import com.zentetix.v2.adapters.bookings.CourseSelectionArrayAdapter;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ChangeLocationPopup;
import com.zentetix.v2.widgets.SpinnerView;
import com.mkh.customdialogs.CustomProgressDialog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the shared list activity, which supplies mListView, the database helper, the
 * preferences, the footer and the offline and progress views used below.
 */
public final class CoursesListActivity2 extends ZenteTixListActivity {
	/**
	 * Kept apart so that the first-page request and the scroll-driven page request can each be
	 * cancelled before a new task of the same kind replaces it.
	 */
	private CoursesRestAsyncTask coursesTask, loadMoreTask;
	private CourseSelectionArrayAdapter courseArrayAdapter;
	/**
	 * The uniqueid of the location whose courses are listed. It is sent as location_id in the
	 * courses request and used to match rows in the cached locations table.
	 */
	private String default_location;
	private LinearLayout locationDetailPBar, locationDetailLayout,changeClubLayout; 
	private LocationsRestAsyncTask locationsTask;
	/**
	 * When true, the location comes from the intent. The change-club control is then never wired,
	 * and Retry only redraws the header from the database.
	 */
	private boolean isInternalLink;
	private SpinnerView pBarOnLocationDetail;
	private AwesomeTextView cityIcon;
	private TextView tvTitle, tvSubtitle, tvCity;
	private ChangeLocationPopup popup;
	private LogoutTask taskLogout;
	/**
	 * Static handle used by other screens. It is set in onCreate and cleared in onDestroy only
	 * while it still points at this instance, so destroying an older instance never clears a newer
	 * one.
	 */
	private static CoursesListActivity2 coursesListActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coursesListActivity = this;
		try {
			default_location = mAppPreference.getString("default_location_id");
			// When the isInternalLink extra is true, the Id extra overrides the stored preference
			// for this screen only; the preference itself is not written.
			isInternalLink = in.getBooleanExtra("isInternalLink", false);
			if (isInternalLink) {
				default_location = in.getStringExtra("Id");
			}
				// Must be created before onCreateContentView, because that method starts the
				// locations task, whose setupRequest reads the tracker's latitude and longitude.
				gps = new GPSTracker(getActivity());
				onCreateContentView();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the screen without recreating the activity; other screens reach it through the
	 * static handle. It rechecks the network, resets the load flags, shows the progress bar and
	 * re-reads default_location_id in case it changed elsewhere. It then restarts the locations
	 * task, which goes on to request the courses.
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
         default_location = mAppPreference.getString("default_location_id");
         if (locationsTask != null) {
             locationsTask.cancel(true);
         }
         locationsTask = new LocationsRestAsyncTask(false);
		try {
			// From API 11 (Honeycomb) on, the task goes through SDK11.executeOnThreadPool; older
			// devices use plain execute. If the executor rejects the task, the exception is
			// swallowed and no load starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
			} else {

				locationsTask.execute(locationsTask.setupRequest());
			}
		} catch (java.util.concurrent.RejectedExecutionException ree) {
			/* Intentionally do nothing */
		}
    }
	/**
	 * Returns null before any instance is created and after the last one is destroyed, so callers
	 * must check the result.
	 */
	public static CoursesListActivity2 getCoursesListActivity2(){
		return coursesListActivity;
	}
	@Override
	public int getRowLayout() {
		return R.layout.courses_list_row;
	}

	/**
	 * Offline fallback: lists the cached courses for default_location. The list is shown even when
	 * there are none, with the offline message hidden, so the user sees an empty list instead of
	 * an error.
	 */
	@Override
	public void offlineListView() {
		haveNet = false;
		Cursor c = mDatabaseHelper.getCoursesByLocation(default_location);
		if (c.getCount() > 0) {
			offlineBody.setVisibility(View.GONE);
			mOfflineDataSet = converter(c);
			courseArrayAdapter = new CourseSelectionArrayAdapter(getActivity(), row, converter(c));
			mListView.setAdapter(courseArrayAdapter);
			// The footer is detached only when it is hidden and no further page is expected; a
			// failed removal is ignored.
			if (tableFooter.getVisibility() == View.GONE && !loadMore) {
				try {
					mListView.removeFooterView(tableFooter);
				} catch (Exception ex) {
					/* Intentionally do nothing */
				}
			}
			mListView.setVisibility(View.VISIBLE);
			// The offline toast appears only when a pull-to-refresh led here, so automatic loads
			// fall back to the cache silently.
			if (ptrTriggered) {
				showOfflineToast();
			}

		} else {
			mListView.setVisibility(View.VISIBLE);
			offlineBody.setVisibility(View.GONE);
		}
		dismissPBar();
		// The cursor goes to CursorUtils only after both converter calls have read it.
		CursorUtils.manageCursor(c);
		// Ends the pull-to-refresh spinner on both branches, so a refresh that falls back to the
		// cache does not keep spinning.
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Styles the header card, wires Retry, pull-to-refresh, item clicks and scroll paging, and
	 * finally starts the first locations request. Everything runs inside one try, so an exception
	 * at any step skips every later step, including that first load.
	 */
	@Override
	public void onCreateContentView() {
		try {

			row = getRowLayout();

			// The back button appears only when the screen was opened from the dashboard.
			if (isFromDashBoard && mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) {
					mBackButton.setIcon("f00a");
				}
			}
			setVisibilityOfLeftMenu();
			// Loading defaults
			if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);

			}

			// Retry gives up while still offline, leaving the offline view in place. With an
			// internal link it only redraws the header from cached locations. Otherwise it
			// restarts the locations task, which then requests the courses.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (haveNetConnection()) {
						haveNet = true;
					} else {
						haveNet = false;
						return;
					}
					genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
					ptrTriggered = false;

					if (offlineBody != null) {
						offlineBody.setVisibility(View.GONE);
					}

					if (pBarLayout != null) {
						showPBar();
					}
					if (isInternalLink) {
			               displayLocationDetail();
			              } else {
			            	  if (locationsTask != null) {
									locationsTask.cancel(true);
								}
								locationsTask = new LocationsRestAsyncTask(genericLoad);
								try {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

										SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
									} else {
										locationsTask.execute(locationsTask.setupRequest());
									}
								} catch (java.util.concurrent.RejectedExecutionException ree) {
									/* Intentionally do nothing */
								}
						}
						
				}
			});

			// set list title
			setTableHeaderTitle("activities");

			// The font sizes default to 16, 14 and 9 and can be overridden from app settings. A
			// non-numeric value throws NumberFormatException, which the outer catch logs, and the
			// rest of the setup is skipped.
			float title_font_size = 16;
			if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
				title_font_size = Float.parseFloat(IPConstants.app_settings.get("app_std_title_box_size"));
			}

			float subtitle_font_size = 14;
			if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
				subtitle_font_size = Float.parseFloat(IPConstants.app_settings.get("app_std_subtitle_box_size"));
			}

			float label_font_size = 9;
			if (IPConstants.app_settings.containsKey("app_std_label_box_size")) {
				label_font_size = Float.parseFloat(IPConstants.app_settings.get("app_std_label_box_size"));
			}
			// The setting is a fraction from 0 to 1, scaled to an alpha from 0 to 255. For
			// example, 0.8 gives round(204.0) = 204, and 0.5 gives round(127.5) = 128.
			int alpha = (int) Math.round(255 * (Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))));

			int text_box_main_bg;

			// A setting of "clear" (any case) means transparent; any other value goes through
			// HackyColorParser. The next four colours follow the same rule.
			if (IPConstants.app_settings.get("app_std_booking_choose_location_view_bg").equalsIgnoreCase("clear")) {
				text_box_main_bg = Color.TRANSPARENT;
			} else {
				text_box_main_bg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_view_bg"));
			}

			int text_box_main_bg_onpress;

			if (IPConstants.app_settings.get("app_std_booking_choose_location_view_bg_onpress").equalsIgnoreCase("clear")) {
				text_box_main_bg_onpress = Color.TRANSPARENT;
			} else {
				text_box_main_bg_onpress = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_view_bg_onpress"));
			}

			int text_box_title_color;

			if (IPConstants.app_settings.get("app_std_booking_choose_location_title_color").equalsIgnoreCase("clear")) {
				text_box_title_color = Color.TRANSPARENT;
			} else {
				text_box_title_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_title_color"));
			}

			int text_box_subtitle_color;

			if (IPConstants.app_settings.get("app_std_booking_choose_location_subtitle_color").equalsIgnoreCase("clear")) {
				text_box_subtitle_color = Color.TRANSPARENT;
			} else {
				text_box_subtitle_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_subtitle_color"));
			}

			int title_color;

			if (IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) {
				title_color = Color.TRANSPARENT;
			} else {
				title_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
			}
			

			// Added as a non-selectable header, so taps on the location card are not sent to the
			// item click listener below.
			View placeDetailView = mLayoutInflater.inflate(R.layout.booking_day_selection_view_layout2, null);
			try {
				mListView.addHeaderView(placeDetailView, null, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			locationDetailPBar = (LinearLayout) findViewById(R.id.progressBar);
			pBarOnLocationDetail = (SpinnerView) findViewById(R.id.pBarOnLocation);
			pBarOnLocationDetail.setIconColor(title_color);
			TextView tvLoadingLocation = (TextView) findViewById(R.id.idLocationLoad);
			tvLoadingLocation.setText(getString(R.string.location_loading_text));

			locationDetailLayout = (LinearLayout) findViewById(R.id.display_location_detail);

			// The header shows its loading row until the locations task fills in the place
			// details.
			locationDetailPBar.setVisibility(View.VISIBLE);
			locationDetailLayout.setVisibility(View.GONE);

			// Both the details layout and the loading row get the same background, so the card
			// keeps its look while the loading row is swapped out for the details.
			GradientDrawable locationDetailBg = CustomGradientDrawable.getShapedDrawable(0, text_box_main_bg, text_box_main_bg, alpha, alpha, 0, null);

			locationDetailLayout.setBackgroundDrawable(locationDetailBg);

			locationDetailPBar.setBackgroundDrawable(locationDetailBg);
		
			RelativeLayout placeDetailContainer = (RelativeLayout) findViewById(R.id.placeDetail);
			LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) placeDetailContainer.getLayoutParams();

			// LayoutParams margins are in pixels, so the gap does not scale with screen density.
			mainLayoutParams.setMargins(10, 5, 0, 5);

			placeDetailContainer.setLayoutParams(mainLayoutParams);
			LinearLayout btn = (LinearLayout) findViewById(R.id.detail_container_day_selection);
			btn.setPadding(0, 0, 0, 0);
			tvTitle = (TextView) findViewById(R.id.tvPlaceName);
			tvTitle.setTextSize(title_font_size);
			tvTitle.setTextColor(text_box_title_color);
			tvSubtitle = (TextView) findViewById(R.id.tvAddress);
			tvSubtitle.setTextSize(subtitle_font_size);
			tvSubtitle.setTextColor(text_box_subtitle_color);
			cityIcon = (AwesomeTextView) findViewById(R.id.tvIconPlace);
			cityIcon.setIconColor(text_box_subtitle_color);
			tvCity = (TextView) findViewById(R.id.tvCityName);
			tvCity.setTextSize(label_font_size);
			tvCity.setTextColor(text_box_subtitle_color);

			// Wired only for normal launches. With an internal link, changeClubLayout stays null,
			// which is why the locations task null-checks it.
			if (!isInternalLink) {
            changeClubLayout = (LinearLayout) findViewById(R.id.changePlace);

			View bar = (View) findViewById(R.id.bar);

			bar.setBackgroundColor(Color.GRAY);

			AwesomeTextView iconClub = (AwesomeTextView) findViewById(R.id.tvIconMarker);
			iconClub.setIcon(IPConstants.app_settings.get("icon_marker_location"));
			iconClub.setIconColor(text_box_title_color);
			iconClub.setIconSize(18);

			TextView tvChangeClub = (TextView) findViewById(R.id.tvChangeClub);

			tvChangeClub.setText(getString(R.string.choose) + "\n" + getString(R.string.club));
			tvChangeClub.setTextSize(subtitle_font_size);
			tvChangeClub.setTextColor(text_box_title_color);

			// The pressed state shows the onpress colour shape; every other state is transparent.
			// The empty state set matches every state, so it has to be added last, or the pressed
			// shape would never be chosen.
			GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(0, text_box_main_bg_onpress, text_box_main_bg_onpress, alpha, alpha, 0, "round_right");
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { android.R.attr.state_pressed }, gdPressed);
			stateList.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			changeClubLayout.setBackgroundDrawable(stateList);
			changeClubLayout.setOnClickListener(changeClubListener);
		}

			// Stamps the current date and time as the last-updated label. resetParams then clears
			// the flags and, when online, the adapter, before the locations and courses chain
			// restarts.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					resetParams();

					if (locationsTask != null) {
						locationsTask.cancel(true);
					}
					locationsTask = new LocationsRestAsyncTask(genericLoad);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

							SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
						} else {
							locationsTask.execute(locationsTask.setupRequest());
						}
					} catch (java.util.concurrent.RejectedExecutionException ree) {
						/* Intentionally do nothing */
					}
				}
			});

			// The row id is converted to an int and resolved to a course uniqueid. When one is
			// found, the detail screen opens with that id, the current location and adMap; an ad
			// is then requested if the adBools flag and mManager allow it. Lookup and number
			// errors are logged; any other exception is ignored.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					String uniqueID;
					try {
						uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
						if (StringUtils.isNotEmpty(uniqueID)) {
							Intent intent = new Intent(getActivity(), CourseDetailActivity2.class);
							intent.putExtra("uniqueid", uniqueID);
							intent.putExtra("full_detail", false);
							intent.putExtra("defaultLocation", default_location);
							intent.putExtra("adMap", adMap);
							startActivity(intent);
							if (adBools[2] && mManager != null) {
								mManager.requestAdAndShow(2000L);
							}
						}
					} catch (ItemNotFoundException e) {

						e.printStackTrace();
					} catch (NumberFormatException nfe) {

						nfe.printStackTrace();
					} catch (Exception e) {
						/* Intentionally do nothing */
					}

				}
			});

			// Listview Scroll Listener
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				// Paging fires once the last row is on screen. For example, with totalItemCount 12
				// and visibleItemCount 3, firstVisibleItem 8 gives 12, which is not greater than
				// 12, but 9 gives 13 and triggers. It also needs no load in progress and a scroll
				// state other than idle, so layout passes on their own never start a page.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					// When every row fits on screen there is nothing to page to, so the footer is
					// hidden.
					if (visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}
					if ((firstVisibleItem + 1 + visibleItemCount > totalItemCount) && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {

						// Marks the coming result as a page to append, not a replacement.
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
						try {
							if (loadMore && haveNetConnection()) {
								haveNet = true;
								try {

									/** Adding Clock's last update string **/
									Calendar cal = Calendar.getInstance(AndroidUtils.getLocale(getActivity()));
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));

									// "EOF" marks the last page. isDataLoading is set before the
									// task starts, so further scroll callbacks do not start
									// duplicate requests. A rejected task clears it again;
									// otherwise onPrePostExecute clears it.
									if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
										isDataLoading = true;
										if (loadMoreTask != null) {
											loadMoreTask.cancel(true);
										}
										loadMoreTask = new CoursesRestAsyncTask(IPConstants.app_settings.get("userid"), false);
										try {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

												SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
											} else {
												loadMoreTask.execute(nextDataUrl);
											}
										} catch (java.util.concurrent.RejectedExecutionException ree) {
											isDataLoading = false;
										}

									}

									// The footer with the update time is shown whenever the
									// network check passes, even if no request was started because
									// nextDataUrl was empty or EOF.
									tableFooter.setVisibility(View.VISIBLE);
								} catch (java.util.concurrent.RejectedExecutionException ree) {
									tableFooter.setVisibility(View.GONE);
								} catch (Exception e) {
									tableFooter.setVisibility(View.GONE);
								}
							} else {
								haveNet = false;
								tableFooter.setVisibility(View.GONE);
							}

						}catch(IllegalStateException ise) {

							ise.printStackTrace();
							tableFooter.setVisibility(View.GONE);
				
						}

					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Stored so that onScroll can tell user scrolling apart from the idle state.
					mCurrentScrollState = scrollState;
				}
			});

			/*********************************/
			/** START FIRING ASYNTASKS HERE **/
			/*********************************/

			/**
			 * By default a generic load is started
			 */
				genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
				ptrTriggered = false;
				if (locationsTask != null) {
					locationsTask.cancel(true);
				}
				if (coursesTask != null) {
					coursesTask.cancel(true);
				}
				if (loadMoreTask != null) {
					loadMoreTask.cancel(true);
				}
						locationsTask = new LocationsRestAsyncTask(genericLoad);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

								SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
							} else {
								locationsTask.execute(locationsTask.setupRequest());
							}
						} catch (java.util.concurrent.RejectedExecutionException ree) {
							/* Intentionally do nothing */
						}
			
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Left empty because this screen fills its list from CoursesRestAsyncTask.onPrePostExecute.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	/**
	 * Async http call for getting list data
	 */
	private class CoursesRestAsyncTask extends com.zentetix.v2.androidlib.AsyncTask {
		/**
		 * Only the second constructor sets this field; the dismiss calls in this task use
		 * mProgressDialog instead.
		 */
		private CustomProgressDialog mPDialog;

		CoursesRestAsyncTask(String userId, boolean genericLoad) {
			super(getActivity(), false);
		}

		CoursesRestAsyncTask(String userId, CustomProgressDialog pDialog) {
			super(getActivity(), pDialog);
			mPDialog = pDialog;
		}

		@Override
		protected Void doInBackground(String... url) {
			Log("URL CALLED: " + url[0]);
			if (haveNet) {
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mCourseDataSet = parseJSON(queryRESTurl(getActivity(), url[0], offlineBody, pBarLayout));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A cancelled task leaves the UI alone, but the database writes below
						// still run.
						if (isCancelled()) return;
						dismissProgressDialog(mProgressDialog);
						onPrePostExecute(mCourseDataSet);
					}
				});

				mDatabaseHelper.createOrUpdate(mCourseDataSet, null, "app_courses", "no");
				mDatabaseHelper.deleteData(mDeleteSet, "app_courses");
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						offlineListView();
						dismissProgressDialog(mProgressDialog);

					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog(mProgressDialog);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {

				if (result != null) {

					// A pull-to-refresh or generic load replaces the list, so the old adapter is
					// dropped and rebuilt from result. Otherwise rows are appended.
					if ((ptrTriggered || genericLoad) && courseArrayAdapter != null) {
						courseArrayAdapter.clear();
						courseArrayAdapter = null;

					}

					if (courseArrayAdapter == null) {
						courseArrayAdapter = new CourseSelectionArrayAdapter(getActivity(), row, result);
					} else {

						for (ConcurrentHashMap<String, String> item : result) {
							courseArrayAdapter.add(item);
						}
					}
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}

					mListView.setAdapter(courseArrayAdapter);

					if (loadMore) {
						// Keeps the user near the rows they were reading before the append. For
						// example, with 30 rows after the append and sizeLimit 10, the selection
						// moves to position 21.
						mListView.setSelection(courseArrayAdapter.getCount() - (sizeLimit - 1));
					}

					// On the last page, the selection jumps to the final row.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(courseArrayAdapter.getCount() - 1);
					}
					// With no further pages the footer is hidden, and a generic load also scrolls
					// back to the top.
					if (!loadMore) {

						tableFooter.setVisibility(View.GONE);
						if (genericLoad) {
							mListView.setSelection(0);
						}

					}

				}

				else {

					offlineListView();
				}
				dismissProgressDialog(mProgressDialog);
				mPullRefreshListView.onRefreshComplete();
				dismissPBar();

				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception ex) {
						/* Intentionally do nothing */
					}
				}

				mListView.setVisibility(View.VISIBLE);

				mDatabaseHelper.rowCounterMethod("app_locations", null, "");

			} catch (Exception ex) {
				ex.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}

			// Cleared on every path, including after an exception, so scroll paging can trigger
			// again.
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// Asks for the courses of default_location only; the paging task uses nextDataUrl
			// instead of this request.
			return getBaseUrl("getcourses") + "&location_id=" + default_location;
		}

	}

	/**
	 * Async http call for getting location data
	 */
	private class LocationsRestAsyncTask extends com.zentetix.v2.androidlib.AsyncTask {

		LocationsRestAsyncTask(boolean loadStatus) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... url) {
			Log("URL CALLED: " + url[0]);
			try {
				if (haveNet) {

					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseLocationJSON(queryRESTurl(getActivity(), url[0], offlineBody, pBarLayout));
					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_locations", "NO");
					mDatabaseHelper.deleteData(mDeleteSet, "app_locations");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A cancelled locations task never starts the courses request.
							if (isCancelled()) return;
							onPrePostExecute(mDataSet);

						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
							onPrePostExecute(null);

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (StringsUtils.isEmpty(default_location)) {
					Cursor location_cursor = mDatabaseHelper.getLocations();
					location_cursor.moveToFirst();
					while (!location_cursor.isAfterLast()) {
						if (location_cursor.getString(location_cursor.getColumnIndex("default_location")).equals("1")) {
							mAppPreference.putString("default_location_id", location_cursor.getString(location_cursor.getColumnIndex("uniqueid")));
							default_location = location_cursor.getString(location_cursor.getColumnIndex("uniqueid"));

							// Display location Detail
							String placeName = location_cursor.getString(location_cursor.getColumnIndex("name"));
							String placeAddress = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
							String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
							tvTitle.setText(placeName);
							tvSubtitle.setText(WordUtils.capitalize(placeAddress));
							if (StringUtils.isNotEmpty(cityName)) {
								cityIcon.setIconByKey("icon_marker_location");
								tvCity.setText(WordUtils.capitalize(cityName));
								cityIcon.setVisibility(View.VISIBLE);
								tvCity.setVisibility(View.VISIBLE);
							} else {
								cityIcon.setVisibility(View.INVISIBLE);
								tvCity.setVisibility(View.INVISIBLE);
							}
							locationDetailLayout.setVisibility(View.VISIBLE);
							locationDetailPBar.setVisibility(View.GONE);

						}
						location_cursor.moveToNext();
					}

					// The offline toast appears only for a non-generic load that has cached
					// locations to fall back on.
					if (result == null && !haveNet && !genericLoad && location_cursor.getCount() > 0) {
						showOfflineToast();
					}

					if (genericLoad && haveNet) {
						offlineBody.setVisibility(View.GONE);
					}

					CursorUtils.manageCursor(location_cursor);
				} else {
					displayLocationDetail();
				}
				// The change-club control appears only when more than one location is cached.
				if (mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
					if(changeClubLayout != null){
					changeClubLayout.setVisibility(View.VISIBLE);
					}
				} else {
				if(changeClubLayout != null){
					changeClubLayout.setVisibility(View.GONE);
				}
				}
				locationDetailPBar.setVisibility(View.GONE);
				locationDetailLayout.setVisibility(View.VISIBLE);

				dismissProgressDialog(mProgressDialog);
				isDataLoading = false;

				// Still no location while offline: a toast is shown and no courses request is
				// made. An exception, by contrast, falls through to the courses request below.
				if (StringsUtils.isEmpty(default_location) && result == null && !haveNet) {
					showOfflineToastForDefaultLocation();
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog(mProgressDialog);
			}

			dismissProgressDialog(mProgressDialog);

			// Always requests the courses of the location resolved above, using setupRequest.
			coursesTask = new CoursesRestAsyncTask(IPConstants.app_settings.get("userid"), false);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					SDK11.executeOnThreadPool(coursesTask, coursesTask.setupRequest());
				} else {
					coursesTask.execute(coursesTask.setupRequest());
				}
			} catch (java.util.concurrent.RejectedExecutionException ree) {
				/* Intentionally do nothing */
			}

			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// Sends the GPS tracker's current coordinates and asks for up to 300 locations.
			return getBaseUrl("getlocations") + "&lat=" + gps.getLatitude() + "&lng=" + gps.getLongitude() + "&limit=300";
		}

	}

	@Override
	public void setVariablesForDataSets() {
	}

	/**
	 * Builds the change-location popup from all cached locations. When the popup is dismissed, it
	 * re-reads default_location_id, restarts the locations and courses chain, and asks two other
	 * screens to reload. It then clears popup so changeClubListener can open a new one.
	 */
	private void showPopup(CoursesListActivity2 ctx) {
		if (ctx != null) {
			Cursor location_cursor = mDatabaseHelper.getLocations();
			popup = new ChangeLocationPopup(ctx, converter(location_cursor));
			CursorUtils.manageCursor(location_cursor);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

					default_location = mAppPreference.getString("default_location_id");
					if (locationsTask != null) {
						locationsTask.cancel(true);
					}
					locationsTask = new LocationsRestAsyncTask(false);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
						} else {
							locationsTask.execute(locationsTask.setupRequest());
						}
					} catch (java.util.concurrent.RejectedExecutionException ree) {
						/* Intentionally do nothing */
					}
					new Logout().onLogout();
					popup = null;
				}
			});

		}

	}

	private interface LogoutListener {
		public void onLogout();
	}

	/**
	 * Calls onFakeRestart on the booking-day and locations-home screens, but only on those whose
	 * static handle is set.
	 */
	private class Logout implements LogoutListener {
		@Override
		public void onLogout() {
			if (BookingDaySelectionActivity2.getBookingDaySelectionActivity2() != null) {
				BookingDaySelectionActivity2.getBookingDaySelectionActivity2().onFakeRestart();
			}
			if (LocationsHomeActivity2.getLocationsHomeActivity() != null) {
				LocationsHomeActivity2.getLocationsHomeActivity().onFakeRestart();
			}
		}
	}

	/**
	 * Walks the top-level keys of the response. Each object in "data" becomes a map of its values
	 * as strings. "next" sets nextDataUrl. "deleted" ids are added to mDeleteSet, except while
	 * loadMore is set; at that point loadMore still holds the value from the previous response,
	 * because it is only updated after the loop. Any parse error returns null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseLocationJSON(String json_string) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json_string);
			Iterator<?> keys = jObject.keys();
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();

				if (currentKey.equals("data")) {
					JSONArray mJSONData = jObject.getJSONArray("data");
					for (int i = 0; i < mJSONData.length(); i++) {
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						Iterator<?> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							String currentInnerKey = (String) innerKeys.next();
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}
						mDataSetJSON.add(dataMap);
					}
				} else if (currentKey.equals("next")) {
					nextDataUrl = jObject.get("next").toString();
				} else if (!loadMore && currentKey.equals("deleted")) {
					JSONArray mJSONDelete = jObject.getJSONArray("deleted");
					for (int d = 0; d < mJSONDelete.length(); d++) {
						String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}
				}
			}

			// loadMore turns on only when the response holds more than 9 rows and names a real
			// next page. For example, 10 rows with a next URL gives true, and 9 rows gives false.
			sizeLimit = mDataSetJSON.size();
			if (sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
				return mDataSetJSON;
			}
			loadMore = false;
			return mDataSetJSON;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Ignored while a load is running, while a popup already exists, or when fewer than two
	 * locations are cached.
	 */
	private View.OnClickListener changeClubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isDataLoading) {
				if (popup == null) {
					if (getActivity() != null && mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {

						showPopup(CoursesListActivity2.this);
					}
				}
			}

		}
	};

	/**
	 * Cancels all four tasks so that their posted runnables, which check isCancelled, leave the
	 * views alone once the activity is gone.
	 */
	@Override
	protected void onDestroy() {

		if (locationsTask != null) {
			locationsTask.cancel(true);
		}
		if (coursesTask != null) {
			coursesTask.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}
		if (taskLogout != null) {
			taskLogout.cancel(true);
		}
		if (coursesListActivity == this) {
			coursesListActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Opens an analytics session, which onStop closes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Fills the header from the cached location whose uniqueid equals default_location. The
	 * details replace the loading row on every pass, so the layout is shown even when no row
	 * matches. An empty table shows the offline toast instead.
	 */
	private void displayLocationDetail() {
		// Display location Detail
		Cursor location_cursor = mDatabaseHelper.getLocations();
		location_cursor.moveToFirst();
		if(location_cursor.getCount()>0) {
		while (!location_cursor.isAfterLast()) {
			if (location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equals(default_location)) {
				String placeName = location_cursor.getString(location_cursor.getColumnIndex("name"));
				String placeAddress = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
				String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
				tvTitle.setText(placeName);
				tvSubtitle.setText(WordUtils.capitalize(placeAddress));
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
			locationDetailPBar.setVisibility(View.GONE);
			locationDetailLayout.setVisibility(View.VISIBLE);

			location_cursor.moveToNext();
		}
		}else{
			showOfflineToastForDefaultLocation();
		}
		CursorUtils.manageCursor(location_cursor);
	}

	/**
	 * Runs only with a network connection. Any running logout task is cancelled first, then a new
	 * one is sent to a fixed logout address.
	 */
	private void executeInforyouLogout() {
		if (haveNetConnection()) {
			if (taskLogout != null) {
				taskLogout.cancel(true);
			}
			taskLogout = new LogoutTask(mContext, true);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(taskLogout, "http://api.example/auth/doin4ulogout.php?");
				} else {
					taskLogout.execute("http://api.example/auth/doin4ulogout.php?");
				}
			} catch (java.util.concurrent.RejectedExecutionException ree) {
				/* Intentionally do nothing */
			}
		}
	}

	private class LogoutTask extends com.zentetix.v2.androidlib.AsyncTask {

		public LogoutTask(Context mContext, boolean genericLoad) {
			super(mContext, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... urls) {
			String response = queryRESTurl(activity, urls[0], offlineBody, pBarLayout);
			parseJson(response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}

		@Override
		public String setupRequest() {
			return getBaseUrl("authin4u");
		}

		/**
		 * Only a top-level "code" of 200 clears the stored credentials and session, on the UI
		 * thread; "message" is read but not acted on. Invalid JSON is logged and changes nothing.
		 */
		private void parseJson(String jsonString) {
			try {
				JSONObject jObject = new JSONObject(jsonString);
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
	 * Empties the two saved credential preferences, then the session flags; nothing is cleared
	 * when mAppPreference is null.
	 */
	private void logoutFromInforYou() {
		if (mAppPreference != null) {
			mAppPreference.putString("inforu_username", "");
			mAppPreference.putString("inforu_passwrod", "");
			resetSession();

		}
	}

	private void resetSession() {
		if (mAppPreference != null) {
			mAppPreference.putString("auth_success", "");
			mAppPreference.putString("in4u_login_status", "");
		}
	}
			/**
			 * Prepares a pull-to-refresh. Marking ptrTriggered and clearing loadMore makes the
			 * next result replace the list. The adapter is dropped only when online; offline, the
			 * old rows stay until the cached list replaces them. nextDataUrl is emptied so that
			 * scroll paging cannot reuse the old URL before the new response sets it.
			 */
			@Override
			public void resetParams() {
			    ptrTriggered = true;
		        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		        loadMore = false;
		        
		        if (haveNetConnection()) {
		            haveNet = true;
		            if (courseArrayAdapter != null) {
		                courseArrayAdapter.clear();
		                courseArrayAdapter = null;
		            }
		        } else {
		            haveNet = false;
		        }
		        
		        removePushExtras();
		        
		        nextDataUrl = StringUtils.EMPTY;
			}

}
