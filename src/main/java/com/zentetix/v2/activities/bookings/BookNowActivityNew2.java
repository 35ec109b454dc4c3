/*
 * Shows one scheduled course session and lets the signed-in user book a place or join its queue,
 * then refreshes the screen from the server's reply. onCreate reads the session identifiers and a
 * token from the launching intent and starts CourseDetailLoadTask. That task fills bookingMap from
 * the planner service or, when offline, from the local planning table, then has
 * onCreateContentView bind it on the UI thread. Tapping the action button starts
 * ConfirmBookingTask, which stores the parsed reply in responseMap and has onRefreshContentView
 * reload bookingMap and bind again. Once responseMap holds data, onCreateContentView shows its
 * counts instead of bookingMap's, and after a confirmed booking it prepares backIntent so that
 * going back reopens the detail screen.
 */
package com.zentetix.v2.activities.bookings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.LoadImageForBooking;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.CircularImageView;
import com.zentetix.v2.widgets.CustomButton;
import com.mkh.customdialogs.CustomDialog;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BookNowActivityNew2 extends ZenteTixActivity {
	private CourseDetailLoadTask mBookDetailTask;
	private LoadImageForBooking mLoadImageTask;
	private ConfirmBookingTask mConfirmBookingTask;
	private RelativeLayout courseImageContainer;
	private LinearLayout confirmBookingLayout;
	private LinearLayout bookingLayout;
	private View  bar1,bar2,bar3,bar4,bar5,bar6,bar7,bar8;
	private TextView tvUserAction;
	private TextView tvCourseName;
	private TextView tvLocationHeld;
	private TextView tvDayOfMonth;
	private TextView tvMonth;
	private TextView tvHourRange;
	private TextView tvRoomHeld;
	private TextView tvHeaderAvailability;
	private CircularImageView course_image;
	/**
	 * Replaced with a new list each time parseDetailJSON meets an "activities" array; one map per
	 * schedule entry.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mSchedules;
	/**
	 * Replaced by parseDetailJSON for a "trainers" array, and reset to an empty list before each
	 * local-database load.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTrainers;
	protected String week_day = "";
	private String selectedDay = "";
	private String location_id = "";
	private String course_uniqueId = "";
	private int dayPosition;
	/**
	 * One session row as a string map, replaced on every load; onCreateContentView reads it
	 * without a null check, so it must be set before that method runs.
	 */
	private ConcurrentHashMap<String, String> bookingMap;
	/**
	 * Starts empty so the first bind takes its counts from bookingMap; ConfirmBookingTask fills it
	 * from its background thread.
	 */
	private ConcurrentHashMap<String, String> responseMap = new ConcurrentHashMap<String, String>();
	/**
	 * Built only after a booking is confirmed, and started by onBackPressed.
	 */
	private Intent backIntent;
	/**
	 * Blocks a second tap while a confirm request is pending; cleared at the end of
	 * ConfirmBookingTask's background work or when the device is offline.
	 */
	private boolean isButtonClicked = false;
	/**
	 * Gates whether onBackPressed reopens the detail screen through backIntent.
	 */
	private boolean isBookingDone = false;
	/**
	 * Sent with both requests unless the in4u login is active.
	 */
	private String tokenId;
	// availability books and queue
	private TextView tv_booked_number, tv_booked_status, tv_queue_number,
			tv_queue_status, tv_available_number, tv_available_status;
	private CustomButton actionButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookNowView = setContentView(R.layout.booking_confirmation_layout,R.id.body_container);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if (in != null) {
			// Nothing is read or loaded unless the uniqueid extra is present.
			if (in.hasExtra("uniqueid")) {
				course_uniqueId = in.getStringExtra("uniqueid");
				location_id = in.getStringExtra("defaultLocation");
				selectedDay = in.getStringExtra("selectedDay");
				dayPosition = in.getIntExtra("dayPosition", 0);
				week_day = in.getStringExtra("dayOfWeek");
				if (in.hasExtra("token")&& StringsUtils.isNotEmpty(in.getStringExtra("token"))) {
					tokenId = in.getStringExtra("token");
				} else {
					// The session token is used only when the session map has more than one entry;
					// otherwise tokenId stays null.
					HashMap<String, String> loginMap = SessionProvider.sessionManager(this);
					if (loginMap.size() > 1) {
						tokenId = loginMap.get("token");
					}
				}
				if (StringsUtils.isNotEmpty(course_uniqueId)) {
					// This progress bar is dismissed at the end of onCreateContentView, or by the
					// detail task when it gets no data.
					showPBar();
					mBookDetailTask = new CourseDetailLoadTask(course_uniqueId,true);
					try {
						// Honeycomb and later run the task on the thread pool through SDK11; older
						// releases use plain execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(mBookDetailTask,mBookDetailTask.setupRequest());
						} else {
							mBookDetailTask.execute(mBookDetailTask.setupRequest());
						}
					} catch (RejectedExecutionException e) {
						
					}
				}
			}
		}
	}

	@Override
	public void onCreateContentView() {
		// The finally block runs whether or not this first resolve throws, so the binding below
		// always happens.
		try {
			resolveLayoutElements(bookNowView);
		} catch (Exception e) {
			// ignored, the layout elements are resolved again below
		} finally {
			bookNowView = resolveLayoutElements(bookNowView);
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
			// bookingMap must already hold the session, set by one of the load tasks before they
			// post this method.
			String course_name = bookingMap.get("name");
			String hour_start = bookingMap.get("hour");
			String hour_stop = bookingMap.get("hour_stop");
			String room_held = bookingMap.get("area");
			String image = bookingMap.get("image");
			String dateString = bookingMap.get("date");
			tvUserAction.setText(getString(R.string.booking_user_action));
			tvHeaderAvailability.setText(getString(R.string.course_availability_text));
			try {
				// splitDate yields dayOfMonth and month; a parse failure leaves both date views
				// unchanged.
				HashMap<String, String> splitedDate = TimeDateUtils.splitDate(getActivity(), dateString);
				tvDayOfMonth.setText(StringsUtils.pad(splitedDate.get("dayOfMonth")));
				tvMonth.setText(splitedDate.get("month").toUpperCase());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// For example "18:00" and "19:00" give "18:00 - 19:00"; a missing hour key makes this
			// line throw.
			tvHourRange.setText(hour_start.concat(" - ").concat(hour_stop));
			tvRoomHeld.setText(StringsUtils.capitalizeFirstLetters(room_held));

			String booked_item, enqueued_item, available_item, isBookAble, isClosed, user_status;
			// All start empty, but the map lookups below can replace them with null when a key is
			// absent; the isNotEmpty checks later cover that.
			booked_item = enqueued_item = available_item = isBookAble= isClosed = user_status="";
			String system_status = "";
			// An empty responseMap means no confirm request has answered yet, so the else branch
			// takes counts from bookingMap.
			if (responseMap != null && responseMap.size() > 0) {
				// parseResponseJSON never copies top-level code or message, so these keys exist
				// only when the reply's error or data object carried them.
				if (responseMap.containsKey("code") && responseMap.containsKey("message")) {
					if (responseMap.get("code") != null && responseMap.get("message") != null) {
						// Codes 110 and 100 are the two that parseResponseJSON leaves to this
						// method; any other code with a message gets its alert there.
						if (responseMap.get("code").equals("110")) {
							final String message = responseMap.get("message");
							onBookingAlert(R.string.booking_success_title,R.string.text_message_for_error_110,message,"-ve");
							if (StringsUtils.isNotEmpty(message)) {
								tvUserAction.setText(responseMap.get("message"));
							}
						} else if (responseMap.get("code").equals("100")) {
							final String double_booking = responseMap.get("message");
							onBookingAlert(R.string.booking_success_title,R.string.double_booking,double_booking,"-ve");
							if (StringsUtils.isNotEmpty(double_booking)) {
								tvUserAction.setText(responseMap.get("message"));
							}
						}
					}
				} else {
					// Counts come from the server reply rather than from the local row.
					booked_item = responseMap.get("reservation_count");
					enqueued_item = responseMap.get("queue_count");
					available_item = responseMap.get("available_units");
					isBookAble = responseMap.get("is_bookable");
					// The reply carries no closed flag, so the session is treated as open.
					isClosed = "0";
					// The status follows the request that was sent: "enqueueitem" gives
					// "enqueued", anything else "booked". mConfirmBookingTask is set here because
					// only that task fills responseMap.
					user_status = "enqueueitem".equals(mConfirmBookingTask.task) ? "enqueued" : "booked";

					// Only a published session whose request was a booking prepares the return to
					// the detail screen.
					if ("1".equals(responseMap.get("published")))
						if (user_status.equalsIgnoreCase("booked")) {
							isBookingDone = true;
							if (isBookingDone) {
								// Finishes any open detail screen so that backIntent opens a fresh
								// one.
								if (BookingDetailActivity2.getDetailActivity() != null) {
									BookingDetailActivity2.getDetailActivity().finish();
								}
								// getWeekdays leaves index 0 empty and starts Sunday at 1, hence
								// the +1: selectedDay "0" gives index 1 (Sunday) and "6" gives
								// index 7 (Saturday).
								String weekDays[] = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
								String weekDay = StringsUtils.capitalizeFirstLetters(weekDays[Integer.valueOf(selectedDay) + 1]);

								backIntent = new Intent(getActivity(),BookingDetailActivity2.class);
								backIntent.putExtra("uniqueid",course_uniqueId);
								backIntent.putExtra("full_detail", true);
								backIntent.putExtra("dayOfWeek", weekDay);
								backIntent.putExtra("selectedDay", selectedDay);
								backIntent.putExtra("dayPosition", dayPosition);
								backIntent.putExtra("defaultLocation",location_id);
								backIntent.putExtra("token", tokenId);
								backIntent.putExtra("actionDone", "yes");
							}
					}
					
				}
			} else {
				// First-load path, with counts and statuses taken straight from the session row.
				booked_item = bookingMap.get("booked");
				enqueued_item = bookingMap.get("queue");
				available_item = bookingMap.get("available");
				isBookAble = bookingMap.get("is_bookable");
				isClosed = bookingMap.get("closed");
				user_status = bookingMap.get("user_status");
				isBookingDone = false;
			}

			try {
				// commons-lang3 isNumeric accepts digits only, so "-1", "2.5" or an empty count
				// skip this step; system_status then stays empty and the booking layout is hidden.
				if (StringsUtils.isNotEmpty(enqueued_item)&& StringsUtils.isNotEmpty(available_item)&& StringUtils.isNumeric(enqueued_item)&& StringUtils.isNumeric(available_item)) {
					int queued_number = Integer.valueOf(enqueued_item);
					int available_number = Integer.valueOf(available_item);
					if (StringsUtils.isNotEmpty(isBookAble)
							&& StringsUtils.isNotEmpty(isClosed)
							&& (available_number + queued_number) > -1) {
						// The available count goes into getSystemStatus's bookingCount parameter,
						// so a session with 0 available becomes queued_system.
						system_status = getSystemStatus(isBookAble,isClosed, available_number,queued_number);
					}
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			// print user statuses
			Log("USER STATUS: " + user_status + " SYSTEM STATUS: "+ system_status);
			
			// Only available_system and queued_system show the booking layout; closed, free, other
			// or an empty status hide it.
			if (!StringUtils.isEmpty(system_status)) {
 				if (system_status.equalsIgnoreCase("available_system")
					|| system_status.equalsIgnoreCase("queued_system")) {
				bookingLayout.setVisibility(View.VISIBLE);
				if (StringsUtils.isNotEmpty(image)) {
					courseImageContainer.setVisibility(View.VISIBLE);
					// Used whenever either configured dimension is missing or not an integer.
					String imageSize = "90x90c";
					try {
						// For example, a width and height of 60 at density 1.5 give "90x90c". The
						// field is assigned only after both parses succeed, so one failure keeps
						// the default.
						imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * density)) + "x"
							+ String.valueOf(Math.round( Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * density)) + "c";
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					String imageUrl = "http://cdn.vendor.example/"+ IPConstants.app_settings.get("userid") + "/"
							+ imageSize + "/" + image;

					// A border of 5 is used unless the setting parses as an integer.
					int boarder = 5;
					if (IPConstants.app_settings.containsKey("app_std_circular_image_border")
							&& IPConstants.app_settings.get("app_std_circular_image_border") != null) {
						try {
							boarder = Integer.parseInt(IPConstants.app_settings.get("app_std_circular_image_border"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					// Cancels any earlier image load before a rebind starts a new one on the same
					// view.
					if (mLoadImageTask != null) {
						mLoadImageTask.cancel(true);
					}
					mLoadImageTask = new LoadImageForBooking(getActivity(),boarder, user_status,true);
					// The URL is attached to the view as its tag before the task runs on that
					// view.
					course_image.setTag(imageUrl);
					mLoadImageTask.execute(course_image);
				} else {
					courseImageContainer.setVisibility(View.GONE);
				}
				
				tvCourseName.setText(course_name.toUpperCase());
				// Reads the location name from the first column of the first row; with no row the
				// subtitle keeps its previous text.
				if (location_id != null && !location_id.equals("")) {
					Cursor cLocation = mDatabaseHelper.getLocationNameById(location_id);
					cLocation.moveToFirst();
					if (cLocation.getCount() > 0) {
						tvLocationHeld.setText(StringsUtils.capitalizeFirstLetters(cLocation.getString(0)));
					}
					CursorUtils.manageCursor(cLocation);
				}
				tv_booked_number.setText(booked_item);
				tv_queue_number.setText(enqueued_item);
				tv_available_number.setText(available_item);

				tv_queue_status.setText(getString(R.string.text_enqueued_items_number));
				tv_booked_status.setText(getString(R.string.text_booked_items_number));
				tv_available_status.setText(getString(R.string.text_available_items_number));
				try {
					int bookedCount = Integer.valueOf(booked_item);
					int availableCount = Integer.valueOf(available_item);

					// In Italian locales, a count of 0 or 1 switches to the singular label; counts
					// that fail to parse keep the plural labels.
					if (bookedCount > -1 && bookedCount < 2) {
						if (AndroidUtils.getLocale(getActivity()).equals(Locale.ITALY) || AndroidUtils.getLocale(getActivity()).equals(Locale.ITALIAN)) {
							tv_booked_status.setText(getString(R.string.text_booked_items_number_singular));
						}
					}
					if (availableCount > -1 && availableCount < 2) {
						if (AndroidUtils.getLocale(getActivity()).equals(Locale.ITALY) || AndroidUtils.getLocale(getActivity()).equals(Locale.ITALIAN)) {
							tv_available_status.setText(getString(R.string.booking_status_available_singular));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Each font is loaded from assets/fonts/<configured name>, and only keys present
				// in the settings change a typeface.
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal")) {
					Typeface fontNormal = Typeface.createFromAsset(getAssets(),"fonts/"+ IPConstants.app_settings.get("app_std_booking_texts_font_normal"));
					tvUserAction.setTypeface(fontNormal);
					tvDayOfMonth.setTypeface(fontNormal);
					tvMonth.setTypeface(fontNormal);
					tvHeaderAvailability.setTypeface(fontNormal);
					tv_booked_number.setTypeface(fontNormal);
					tv_queue_number.setTypeface(fontNormal);
					tv_available_number.setTypeface(fontNormal);
					tv_booked_status.setTypeface(fontNormal);
					tv_queue_status.setTypeface(fontNormal);
					tv_available_status.setTypeface(fontNormal);
				}
			
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")) {
					Typeface fontNormal = Typeface.createFromAsset(getAssets(),"fonts/"+ IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
					tvCourseName.setTypeface(fontNormal);
					tvHourRange.setTypeface(fontNormal);
				}
			
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_italic")) {
					Typeface fontNormal = Typeface.createFromAsset(getAssets(),"fonts/"+ IPConstants.app_settings.get("app_std_booking_texts_font_italic"));
					tvLocationHeld.setTypeface(fontNormal);
					tvRoomHeld.setTypeface(fontNormal);
				}
				
				// Gray is used unless a color setting is present and non-null.
				int gray_color = Color.GRAY;
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray")
						&& IPConstants.app_settings.get("app_std_booking_texts_color_gray") != null) {
					gray_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
				}
				
				tvDayOfMonth.setTextColor(gray_color);
				tvMonth.setTextColor(gray_color);
				tvHourRange.setTextColor(gray_color);
				tvRoomHeld.setTextColor(gray_color);
				
				if (IPConstants.app_settings.containsKey("app_std_booking_layout_bg_color")
						&& IPConstants.app_settings.get("app_std_booking_layout_bg_color") != null) {
					int global_bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_bg_color"));
					confirmBookingLayout.setBackgroundColor(global_bg_color);
				}
			
				if (IPConstants.app_settings.containsKey("app_std_booking_layout_booknow_bg_color")
						&& IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color") != null) {
					int loacl_bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color"));
					bookingLayout.setBackgroundColor(loacl_bg_color); // BookingLayout
				}
				if (IPConstants.app_settings.containsKey("app_std_booking_layout_line_color")
						&& IPConstants.app_settings.get("app_std_booking_layout_line_color") != null) {
					int bar_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
					bar1.setBackgroundColor(bar_color);
					bar2.setBackgroundColor(bar_color);
					bar3.setBackgroundColor(bar_color);
					bar4.setBackgroundColor(bar_color);
					bar5.setBackgroundColor(bar_color);
					bar6.setBackgroundColor(bar_color);
					bar7.setBackgroundColor(bar_color);
					bar8.setBackgroundColor(bar_color);
				}
			
				// Defaults are gray for booked, yellow for queued and green for available; the
				// same color colors the number and fills its rounded status badge.
				int booked_color = Color.GRAY;
				if (IPConstants.app_settings.containsKey("app_std_booking_booked_item_color")
						&& IPConstants.app_settings.get("app_std_booking_booked_item_color") != null) {
					booked_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_booked_item_color"));
				}
				tv_booked_number.setTextColor(booked_color);
				AndroidUtils.drawRoundedView(tv_booked_status, 16, booked_color, booked_color,2);
				
				int queue_color = Color.YELLOW;
				if (IPConstants.app_settings.containsKey("app_std_booking_queue_item_color")
						&& IPConstants.app_settings.get("app_std_booking_queue_item_color") != null) {
					queue_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
				}
				tv_queue_number.setTextColor(queue_color);
				AndroidUtils.drawRoundedView(tv_queue_status, 16, queue_color, queue_color,2);
				
				int available_color = Color.GREEN;
				if (IPConstants.app_settings.containsKey("app_std_booking_available_item_color")
						&& IPConstants.app_settings.get("app_std_booking_available_item_color") != null) {
					available_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
				}
				tv_available_number.setTextColor(available_color);
				AndroidUtils.drawRoundedView(tv_available_status, 16, available_color, available_color,2);

				// handleActionButton returns the button it was given, with its text, tag, listener
				// and enabled state updated.
				if (actionButton != null && system_status != null
						&& user_status != null) {
					actionButton = handleActionButton(actionButton,system_status, user_status, haveNet);
				}
			}
				else{
					bookingLayout.setVisibility(View.GONE);
				}
		}
		else{
					bookingLayout.setVisibility(View.GONE);
			}
		}
		// bar5 and bar8 are shown on every bind, whatever the status.
		findViewById(R.id.bar5).setVisibility(View.VISIBLE);
		findViewById(R.id.bar8).setVisibility(View.VISIBLE);
		// Ends the progress bar shown by onCreate or onRefreshContentView, and reveals the layout
		// that onRefreshContentView hid.
		dismissPBar();
		confirmBookingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The in4u token is kept in preferences under "auth_success".
	 */
	private String getIn4UToken() {
		return mAppPreference.getString("auth_success");
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<String> keys = jObject.keys();
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();
				// These four keys are never copied as plain values.
				if ((currentKey.equalsIgnoreCase("trainers") ||currentKey.equalsIgnoreCase("activities")
						|| currentKey.equalsIgnoreCase("gallerypreview") || currentKey.equalsIgnoreCase("booking_options"))) {
					if (currentKey.equalsIgnoreCase("booking_options")) {
						JSONObject bookObj = jObject.getJSONObject(currentKey);
						@SuppressWarnings("unchecked")
						Iterator<String> bookKeys = bookObj.keys();
						while (bookKeys.hasNext()) {
							String curBookKey = (String) bookKeys.next();
							String value = bookObj.optString(curBookKey);
							dataMap.put(curBookKey, value);
							// Each booking_options entry is merged into the top-level map, and
							// is_bookable becomes "yes" only if the object has at least one entry.
							dataMap.put("is_bookable", "yes");
						}
					} else if (currentKey.equalsIgnoreCase("trainers")) {
						mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						JSONArray mJSONTrainers = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONTrainers.length(); i++) {
							JSONObject innerJObject = mJSONTrainers
									.getJSONObject(i);
							Iterator<String> innerKeys = innerJObject.keys();
							ConcurrentHashMap<String, String> trainerMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								String currentInnerKey = (String) innerKeys
										.next();
								String value = innerJObject.optString(currentInnerKey);
								trainerMap.put(currentInnerKey, value);
								// Every trainer map also records the top-level uniqueid under
								// course_uniqueid.
								trainerMap.put("course_uniqueid",jObject.optString("uniqueid"));
							}
							mTrainers.add(trainerMap);
						}
					} else if (currentKey.equalsIgnoreCase("activities")) {
						mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						JSONArray mJSONSchedules = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONSchedules.length(); i++) {
							JSONObject innerJObject = mJSONSchedules.getJSONObject(i);
							Iterator<String> innerKeys = innerJObject.keys();
							ConcurrentHashMap<String, String> scheduleMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								String currentInnerKey = (String) innerKeys.next();
								String value = innerJObject.optString(currentInnerKey);
								scheduleMap.put(currentInnerKey, value);
							}
							mSchedules.add(scheduleMap);
						}
					} else if (currentKey.equalsIgnoreCase("gallerypreview")) {
						JSONArray mJSONGalleryImages = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONGalleryImages.length(); i++) {
							String innerItem = mJSONGalleryImages.optString(i);
							// Gallery entries are appended to mGalleryImages; this method does not
							// clear it first.
							mGalleryImages.add(innerItem);
						}
					}
				} else {
					// A top-level is_bookable of "1" adds nothing, so the map gets is_bookable
					// only from booking_options. Any other value writes "NO" and blanks the
					// counts. If booking_options is visited after that, its "yes" replaces the
					// "NO".
					if (!currentKey.equalsIgnoreCase("is_bookable")) {
						dataMap.put(currentKey, jObject.optString(currentKey));
					} else {
						if (currentKey.equalsIgnoreCase("is_bookable")
								&& !jObject.optString(currentKey).equals("1")) {
							dataMap.put("is_bookable", "NO");
							dataMap.put("available", "");
							dataMap.put("booked", "");
							dataMap.put("queue", "");
							dataMap.put("booking_id", "");
							dataMap.put("user_status", "");
							dataMap.put("checked_in", "");
							dataMap.put("user_can_checkin", "");
						}
					}
				}
			}
			mDetailData.add(dataMap);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return mDetailData;
	}

	/**
	 * Merges the fields of the reply's error object and data object into one map, returned as a
	 * one-element list. A top-level code and message only trigger an alert, and parse failure
	 * returns null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseResponseJSON(
			String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			String code = "";
			String message = "";
			JSONObject jObject = new JSONObject(json);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jObject.keys();
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();
				if (currentKey.equalsIgnoreCase("error")) {
					if (!jObject.isNull(currentKey)) {
						JSONObject dataObj = jObject.getJSONObject(currentKey);
						@SuppressWarnings("unchecked")
						Iterator<String> errorKey = dataObj.keys();
						while (errorKey.hasNext()) {
							String curDataKey = (String) errorKey.next();
							String value = dataObj.optString(curDataKey);
							dataMap.put(curDataKey, value);
						}
					}
				} else if (currentKey.equalsIgnoreCase("data")) {
					if (!jObject.isNull(currentKey)) {
						if (jObject.get(currentKey) instanceof JSONObject) {
							JSONObject dataObj = jObject.getJSONObject(currentKey);
							@SuppressWarnings("unchecked")
							Iterator<String> bookKeys = dataObj.keys();
							while (bookKeys.hasNext()) {
								String curDataKey = (String) bookKeys.next();
								String value = dataObj.optString(curDataKey);
								dataMap.put(curDataKey, value);
							}
						}
					}
				} else if (currentKey.equalsIgnoreCase("code")) {
					code = jObject.optString(currentKey);
				} else if (currentKey.equalsIgnoreCase("message")) {
					message = jObject.optString(currentKey);
				}
			}
			// For example, a code of 105 with a message raises the alert here, while 100 or 110
			// are left to onCreateContentView, and an empty code or message raises none.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(message) && !"100".equals(code) && !"110".equals(code)) {
				final String alertMessage = message;
				// This method runs on ConfirmBookingTask's background thread, so the dialog is
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// The resource id 0 is never used, because onBookingAlert prefers the
						// non-empty message string.
						onBookingAlert(R.string.booking_success_title,0,alertMessage,"-ve");
					}
				});
			}
			mDetailData.add(dataMap);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return mDetailData;
	}

	/**
	 * POSTs a booking or queue request for the session and feeds the parsed reply back into the
	 * screen.
	 */
	private class ConfirmBookingTask extends AsyncTask {
		private String courseUniqueId = "";
		/**
		 * Either "bookitem" or "enqueueitem", taken from the tapped button's tag.
		 */
		private String task;
		ConfirmBookingTask(String uniqueID, String task, boolean showDialog) {
			super(BookNowActivityNew2.this.getActivity(), showDialog, R.string.data_sending_text);
			this.courseUniqueId = uniqueID;
			this.task = task;
		}

		@Override
		public String setupRequest() {
			return getBaseUrl("bookingprovider.php?");
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			HashMap<String, String> dataMap = new HashMap<String, String>(4);
			dataMap.put("userid", IPConstants.app_settings.get("userid"));
			dataMap.put("task", task);
			// Uses the activity's course_uniqueId field, the same value positiveListener passes to
			// this task's constructor.
			dataMap.put("booking_id", course_uniqueId);
			// The in4u login sends its stored token; otherwise the session token from onCreate is
			// sent.
			if (hasInForYouLogin()) {
				dataMap.put("in4u_token", getIn4UToken());
			} else {
				dataMap.put("token", tokenId);
			}
			// When offline, no request is made and responseMap keeps its previous contents.
			if (haveNetConnection()) {
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = parseResponseJSON(queryRESTurlPost(BookNowActivityNew2.this.getActivity(), urls[0],dataMap, offlineBody,pBarLayout));
				if (data != null && data.size() > 0) {
					// Written on the background thread; onCreateContentView reads it after the
					// posted refresh.
					responseMap = data.get(0);
					runOnUiThread(new Runnable() {
						public void run() {
							onRefreshContentView(courseUniqueId);
						}
					});
				}
			}
			// Clears isButtonClicked in every case, including offline, a failed parse or an empty
			// reply.
			onPrePostExecute(null);
			return null;
		}

		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> unusedresult) {
			isButtonClicked = false;
		}
	}
	
	/**
	 * Runs on the UI thread after a confirm reply and reloads the session row from the local
	 * planning table; the counts shown afterwards still come from responseMap.
	 */
	private void onRefreshContentView(String courseUniqueId) {
		showPBar();
		// Hidden until onCreateContentView makes it visible again.
		confirmBookingLayout.setVisibility(View.GONE);
		Cursor c  = null;
		mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		if (courseUniqueId != null && courseUniqueId.trim().length() != 0) {
			c = mDatabaseHelper.getDetailByUniqueId("app_activities_planning",
					courseUniqueId);
			c.moveToFirst();
			if (c.getCount() > 0) {
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
				// If the cursor has a row but converter yields nothing, bookingMap is left empty
				// and no rebind is posted.
				bookingMap = new ConcurrentHashMap<String, String>();
				if (bookingData != null && bookingData.size() > 0) {
					bookingMap = bookingData.get(0);
					runOnUiThread(new Runnable() {
						public void run() {
							onCreateContentView();
						}
					});
				}
			}
		}
		// c is still null here when the id is blank.
		CursorUtils.manageCursor(c);
	}
	
	/**
	 * Chooses the button's action from the system and user statuses. A fresh login with an
	 * existing booking takes priority, then the two bookable cases, then the already booked or
	 * enqueued cases.
	 */
	private CustomButton handleActionButton(CustomButton actionBtn,
			String systemStatus, String userStatus, boolean haveInternet) {
		if (actionBtn != null) {
			if (systemStatus != null && userStatus != null) {
				// A booked user who arrives with the justLogin extra gets no button, and the
				// return to the detail screen is prepared.
				if (userStatus.equalsIgnoreCase("booked")&& in.hasExtra("justLogin")) {
					actionBtn.setVisibility(View.GONE);
					tvUserAction.setText(getString(R.string.text_message_of_booking_status1));
					isBookingDone = true;
					if (isBookingDone) {
						if (BookingDetailActivity2.getDetailActivity() != null) {
							BookingDetailActivity2.getDetailActivity().finish();
						}
						String weekDays[] = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
						String weekDay = StringsUtils.capitalizeFirstLetters(weekDays[Integer.valueOf(selectedDay) + 1]);

						backIntent = new Intent(getActivity(),BookingDetailActivity2.class);
						backIntent.putExtra("uniqueid",course_uniqueId);
						backIntent.putExtra("full_detail", true);
						backIntent.putExtra("dayOfWeek", weekDay);
						backIntent.putExtra("selectedDay", selectedDay);
						backIntent.putExtra("dayPosition", dayPosition);
						backIntent.putExtra("defaultLocation",location_id);
						backIntent.putExtra("token", tokenId);
						backIntent.putExtra("actionDone", "yes");
					}
				} 
				else if (systemStatus.equalsIgnoreCase("available_system")
					&& userStatus.equalsIgnoreCase("available")) {
					actionBtn.setText(getString(R.string.btn_confirm_booking));
					actionBtn.setTextColor(Color.WHITE);
					// The tag becomes the task name that positiveListener passes to
					// ConfirmBookingTask.
					actionBtn.setTag("bookitem");
					actionBtn.setOnClickListener(positiveListener);
					actionBtn.setBackgroundStateColors("reserve", true, false);
				}
				else if (systemStatus.equalsIgnoreCase("queued_system")
					&& userStatus.equalsIgnoreCase("available")) {
						actionBtn.setText(getString(R.string.btn_confirm_to_enqueue));
						actionBtn.setTextColor(Color.BLACK);
						actionBtn.setTag("enqueueitem");
						actionBtn.setOnClickListener(positiveListener);
						actionBtn.setBackgroundStateColors("enqueue", true, false);
				} 
				else if (userStatus.equalsIgnoreCase("booked")) {
						actionBtn.setVisibility(View.GONE);
						tvUserAction.setText(getString(R.string.text_message_of_confirmation1));
						onBookingAlert(R.string.booking_success_title,R.string.text_message_of_confirmation1,"","+ve");
				} 
				else if (userStatus.equalsIgnoreCase("enqueued")) {
						actionBtn.setVisibility(View.GONE);
						tvUserAction.setText(getString(R.string.text_message_of_confirmation2));
						onBookingAlert(R.string.booking_success_title,R.string.text_message_of_confirmation2,"","+ve");
				}
				// Every branch ends with the button usable only when haveInternet is true.
				actionBtn.setClickable(haveInternet);
				actionBtn.setEnabled(haveInternet);
			} 
			else {
				actionBtn.setVisibility(View.GONE);
			}
		}
		return actionBtn;
	}

	// action button's action listener for positive response
	private View.OnClickListener positiveListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isButtonClicked) {
				isButtonClicked = true;
				if (haveNetConnection()) {
					haveNet = true;
					try {
						if (mBookDetailTask != null) {
							// Stops any running detail load before the confirm request begins.
							mBookDetailTask.cancel(true);
						}
						mConfirmBookingTask = new ConfirmBookingTask(course_uniqueId,(String) v.getTag(), true);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								SDK11.executeOnThreadPool(mConfirmBookingTask,mConfirmBookingTask.setupRequest());
							} else {
								mConfirmBookingTask.execute(mConfirmBookingTask.setupRequest());
							}
						} catch (RejectedExecutionException e) {}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Clearing the flag when offline lets the user tap again once connected.
					haveNet = false;
					isButtonClicked = false;
					showOfflineToast3();
				}
			}
		}
	};

	/**
	 * Returns the configured button color for the given component, light gray by default.
	 * 
	 * @param componentName
	 * @return
	 */

	protected int getActionBtnColor(String componentName) {
		// For example, "reserve" looks up "app_std_btn_color_reserve"; an absent or null setting
		// gives light gray.
		String key = "app_std_btn_color_".concat(componentName);
		int color = Color.LTGRAY;
		if (IPConstants.app_settings.containsKey(key)&& IPConstants.app_settings.get(key) != null) {
			color = HackyColorParser.parseColor(IPConstants.app_settings.get(key));
		}
		return color;
	}

	/**
	 * Maps availability to a status string. Not bookable gives free_system, and a closed value of
	 * "1" gives closed_system. Otherwise 0 available with a queue of 0 or more gives
	 * queued_system, more than 0 available gives available_system, and a negative count gives
	 * other_system. For example, yes/"0"/5/2 gives available_system.
	 */
	private String getSystemStatus(String isBookAble, String isClosed,int bookingCount, int queueCount) {
		String system_status;
		if (StringsUtils.isNotEmpty(isBookAble)
				&& (isBookAble.equalsIgnoreCase("yes") || isBookAble.equals("1"))) {
			// An empty closed flag is treated as open.
			if (TextUtils.isEmpty(isClosed))
				isClosed = "0";

			if (isClosed.equals("1"))
				system_status = "closed_system";
			else {
				if ((bookingCount == 0) && queueCount >= 0)
					system_status = "queued_system";
				else if (bookingCount > 0)
					system_status = "available_system";
				else
					system_status = "other_system";
			}
		} else {
			system_status = "free_system";
		}
		return system_status;
	}

	private View bookNowView;

	/**
	 * Caches the layout's views in fields and returns the same view; a missing id leaves its field
	 * null, and a failed cast leaves the remaining fields unset.
	 */
	private View resolveLayoutElements(View bookNowView) {
		if (bookNowView != null) {
			try {
				confirmBookingLayout = (LinearLayout) bookNowView.findViewById(R.id.body_container);
				bookingLayout = (LinearLayout) bookNowView.findViewById(R.id.layout_book_now);
				courseImageContainer = (RelativeLayout) bookNowView.findViewById(R.id.course_image_container);
				course_image = (CircularImageView) bookNowView.findViewById(R.id.course_image);
				tvUserAction = (TextView) bookNowView.findViewById(R.id.title_book_now);
				tvCourseName = (TextView) bookNowView.findViewById(R.id.course_title);
				tvLocationHeld = (TextView) bookNowView.findViewById(R.id.course_subtitle);
				tvDayOfMonth = (TextView) bookNowView.findViewById(R.id.tvDayOfMonth);
				tvMonth = (TextView) bookNowView.findViewById(R.id.tvMonth);
				tvHourRange = (TextView) bookNowView.findViewById(R.id.tvHourRange);
				tvRoomHeld = (TextView) bookNowView.findViewById(R.id.tvRoomHeld);
				tvHeaderAvailability = (TextView)bookNowView.findViewById(R.id.tvHeaderAvailability);
				
				tv_booked_number = (TextView) bookNowView.findViewById(R.id.booked_number);
				tv_booked_status = (TextView) bookNowView.findViewById(R.id.booked_status);

				tv_queue_number = (TextView) bookNowView.findViewById(R.id.queue_number);
				tv_queue_status = (TextView) bookNowView.findViewById(R.id.queue_status);

				tv_available_number = (TextView) bookNowView.findViewById(R.id.available_number);
				tv_available_status = (TextView) bookNowView.findViewById(R.id.available_status);
				
				bar1 = (View)bookNowView.findViewById(R.id.bar1);
				bar2 = (View)bookNowView.findViewById(R.id.bar2);
				bar3 = (View)bookNowView.findViewById(R.id.bar3);
				bar4 = (View)bookNowView.findViewById(R.id.bar4);
				bar5 = (View)bookNowView.findViewById(R.id.bar5);
				bar6 = (View)bookNowView.findViewById(R.id.bar6);
				bar7 = (View)bookNowView.findViewById(R.id.bar7);
				bar8 = (View)bookNowView.findViewById(R.id.bar8);
				
				actionButton = (CustomButton) bookNowView.findViewById(R.id.booking_action_btn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bookNowView;
	}

	/**
	 * Shows a one-button dialog. A non-empty messageString wins over the message resource id;
	 * "+ve" adds the success icon, "-ve" the alert icon, and any other value no icon.
	 */
	private void onBookingAlert(int title,int message,String messageString,String response) {
		try {
			CustomDialog.Builder customdialog = new CustomDialog.Builder(BookNowActivityNew2.this);
			customdialog.setTitle(title);
			if (StringsUtils.isEmpty(messageString)) {
				customdialog.setMessage(message);
			} else {
				customdialog.setMessage(messageString);
			}
			if (response.equalsIgnoreCase("+ve")) {
				customdialog.setIcon(R.drawable.icon_success);
			} else if (response.equalsIgnoreCase("-ve")) {
				customdialog.setIcon(R.drawable.icon_alert);
			}

			customdialog.setNegativeButton(R.string.ok,	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					});
			customdialog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super finishes this screen first; the detail screen is then started only after a
		// confirmed booking.
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if (isBookingDone) {
			if (backIntent != null) {
				startActivity(backIntent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every background task still held, so none posts UI work after the activity is
		// gone.
		if (mBookDetailTask != null) {
			mBookDetailTask.cancel(true);
		}
		if (mConfirmBookingTask != null) {
			mConfirmBookingTask.cancel(true);
		}
		if (mLoadImageTask != null) {
			mLoadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	/**
	 * Loads the session's details for the first bind, from the planner service when online or from
	 * the local planning table when offline.
	 */
	private class CourseDetailLoadTask extends AsyncTask {
		private String courseUniqueId = "";

		CourseDetailLoadTask(String uniqueID,boolean showDialog) {
			// Always passes false for the dialog flag, whatever showDialog says; the progress bar
			// comes from showPBar instead.
			super(BookNowActivityNew2.this.getActivity(),false);
			this.courseUniqueId = uniqueID;
		}

		@Override
		public String setupRequest() {
			String linkUrl;
			// The URL takes one of three forms: in4u with a complete username, password and token;
			// in4u with anything missing, sent as anonymous=1; or the session token. Only the
			// username and password are URI-encoded.
			if (hasInForYouLogin()) {
				String username = mAppPreference.getString("inforu_username");
				String password = mAppPreference.getString("inforu_passwrod");
				String inforYouToken = getIn4UToken();
				if (StringUtils.isNotEmpty(username)
						&& StringUtils.isNotEmpty(password)
						&& StringUtils.isNotEmpty(inforYouToken)) {
					linkUrl = getBaseUrl("getplanner") + "&location_id="
							+ location_id + "&week_day=" + selectedDay + "&uniqid="
							+ course_uniqueId + "&in4u_token=" + inforYouToken
							+ "&usr=" + Uri.encode(username) + "&pwd=" + Uri.encode(password)
							+ "&app_version=2";
				} else {
					linkUrl = getBaseUrl("getplanner") + "&location_id="
							+ location_id + "&week_day=" + selectedDay + "&uniqid="
							+ course_uniqueId + "&app_version=2&anonymous=1";
				}
			} else {
				linkUrl = getBaseUrl("getplanner") + "&location_id="
						+ location_id + "&week_day=" + selectedDay + "&uniqid="
						+ course_uniqueId + "&token=" + tokenId + "&app_version=2";
			}
			return linkUrl;
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			if (haveNetConnection()) {
				// A null or empty parse leaves bookingMap empty and only dismisses the progress
				// bar, with no bind.
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = parseDetailJSON(queryRESTurl(BookNowActivityNew2.this.getActivity(),urls[0], offlineBody,pBarLayout));
				bookingMap = new ConcurrentHashMap<String, String>();
				if (bookingData != null && bookingData.size() > 0) {
					bookingMap = bookingData.get(0);
					runOnUiThread(new Runnable() {
						public void run() {
							onCreateContentView();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissPBar();
						}
					});
				}
			} else {
				// The offline path builds bookingMap from the locally stored row for this session.
				Cursor c  = null;
				mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
				if (StringUtils.isNotEmpty(courseUniqueId)) {
					c = mDatabaseHelper.getDetailByUniqueId("app_activities_planning",
							courseUniqueId);
					c.moveToFirst();
					if (c.getCount() > 0) {
						CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
						bookingMap = new ConcurrentHashMap<String, String>();
						if (bookingData != null && bookingData.size() > 0) {
							bookingMap = bookingData.get(0);
							runOnUiThread(new Runnable() {
								public void run() {
									onCreateContentView();
								}
							});
						}
					}
				}
				CursorUtils.manageCursor(c);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {}

	}

}
