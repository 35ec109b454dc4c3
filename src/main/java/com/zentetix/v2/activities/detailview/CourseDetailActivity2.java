/*
 * Shows the detail screen for one course: a header and description, an optional block with day,
 * hours, room, staff and a booking button, a weekly availability list, calendar and favorites
 * actions, gallery thumbnails and a main picture. onCreate reads the course id from the launching
 * intent and starts CourseDetailRestAsyncTask. When online, the task fetches the course JSON,
 * parses it with parseDetailJSON and saves it to the local database; when offline, it reads the
 * stored row instead. In both cases it stores the row in detailMap and posts onCreateContentView
 * to the UI thread. parseDetailJSON also fills mSchedules and the inherited gallery list, so it
 * must run before the views are built.
 */
package com.zentetix.v2.activities.detailview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.bookings.BookNowActivityNew2;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.adapters.bookings.CourseBookingExpandableAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidup.CalendarContract;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity built on the app's ZenteTixActivity base, which supplies the intent, network flag,
 * detail map, database helper and image loader used below.
 */
public final class CourseDetailActivity2 extends ZenteTixActivity {

	/**
	 * Course id taken from the "uniqueid" extra; it goes into both request URLs and into the
	 * booking intent.
	 */
	private String course_uniqueId = "";
	/**
	 * Day label from the launching screen; it is shown as the course date text and forwarded to
	 * the booking screen.
	 */
	private String dayOfWeek = "";
	/**
	 * Location id sent as location_id by setupRequest; a null value, together with the
	 * "fromGropView" extra, makes onCreate use the request without a location.
	 */
	private String default_location = "";
	/**
	 * Main picture download; kept so that a second build can cancel it and so that onDestroy can
	 * cancel it.
	 */
	private DownloadImagesTask downloadImageTask;
	/**
	 * Background loader started in onCreate and cancelled in onDestroy.
	 */
	private CourseDetailRestAsyncTask mCourseDetailTask;
	/**
	 * One map per weekly session, built by parseDetailJSON from the "activities" array and turned
	 * into the expandable availability list.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mSchedules;
	/**
	 * Staff entries for the staff row; the offline path of the loader resets it to an empty list,
	 * and the staff row is drawn only when it holds entries.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTrainers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate has to run first, because it sets up the intent and progress views
		// used below.
		super.onCreate(savedInstanceState);
		// Inflates the layout and remembers the root, which every findViewById in
		// onCreateContentView goes through.
		detailView = setContentView(R.layout.course_detail_view_layout2, R.id.course_main_scroll_container);
		setScrollView();
		// Without a "uniqueid" extra nothing is loaded and the screen stays as inflated.
		if (in.hasExtra("uniqueid")) {
			course_uniqueId = in.getStringExtra("uniqueid");
			default_location = in.getStringExtra("defaultLocation");
			dayOfWeek = in.getStringExtra("dayOfWeek");
			// A blank or whitespace-only id is treated like a missing one, so no request is made.
			if (course_uniqueId != null
					&& course_uniqueId.trim().length() != 0) {
				// The request without a location is chosen only when no defaultLocation came in
				// and the caller set "fromGropView"; every other case sends location_id and
				// app_version=2.
				if (default_location == null && in.hasExtra("fromGropView")) {
					// The scroll view stays hidden behind the progress bar until
					// onCreateContentView makes it visible again.
					showPBar();
					mScrollView.setVisibility(View.GONE);
					mCourseDetailTask = new CourseDetailRestAsyncTask(
							course_uniqueId, true);
					try {
						// From Honeycomb on, the task runs through the SDK11 helper on a thread
						// pool; older systems use plain execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(mCourseDetailTask,
									mCourseDetailTask.setupRequest2());
						} else {
							mCourseDetailTask
									.execute(mCourseDetailTask.setupRequest2());
						}
					} catch (RejectedExecutionException rej) {
						// Do Nothing.
					}
				} else {
					showPBar();
					mScrollView.setVisibility(View.GONE);
					mCourseDetailTask = new CourseDetailRestAsyncTask(
							course_uniqueId, true);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(mCourseDetailTask,
									mCourseDetailTask.setupRequest());
						} else {
							mCourseDetailTask
									.execute(mCourseDetailTask.setupRequest());
						}
					} catch (RejectedExecutionException rej) {
						// Do Nothing.
					}
				}
			}
		}
	}

	@Override
	public void onCreateContentView() {		
	    try {
	    	// The custom background image is loaded only when the setting exists.
	    	if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
	    		bgContainer.loadImage( IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
	    	}
	    	
	    	// A grey border two pixels wide is used for every box; the colours and alphas are
	    	// filled in from the app settings below.
	    	int radius = 0, borderColor = 0xFF888888, border_width = 2, bgColor, alpha, headerBgColor, mTextColor, headerTextColor, backgroundAlpha;
	    	// the configured radius is only validated, a fixed radius is used
	    	Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
	    	radius = 10;
	    	backgroundAlpha = 255;
	    	// Each colour setting takes the word "clear" (in any case) as transparent; any other
	    	// value goes to HackyColorParser.
	    	if (IPConstants.app_settings.get("app_std_booking_header_bg_color").equalsIgnoreCase("clear")) {
	    		headerBgColor = Color.TRANSPARENT;
	    	} else {
	    		headerBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_header_bg_color"));		
	    	}
	    	
	    	if (IPConstants.app_settings.get("app_std_booking_section_header_text_color").equalsIgnoreCase("clear")) {
	    		headerTextColor = Color.TRANSPARENT;
	    	} else {
	    		headerTextColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_text_color"));
	    	}
	    	
	    	if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {
	    		mTextColor = Color.TRANSPARENT;
	    	} else {
	    		mTextColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
	    	}
	    	
	    	if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
	    		bgColor = Color.TRANSPARENT;
	    	} else {
	    		bgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
	    	}

	    	// The alpha setting is a fraction of 1 scaled to 0–255; for example "0.8" gives 0.8 ×
	    	// 255 = 204 after rounding.
	    	alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255);
	    	
	    	//set wrapper bg (with gradientdrawable)
	    	GradientDrawable loginbg = CustomGradientDrawable.getShapedDrawable(0, bgColor, borderColor, alpha, backgroundAlpha, border_width, null);
		    // The outer scroll container gets radius 0, so square corners, while the inner boxes
		    // below use radius 10.
		    ScrollView wrapper = (ScrollView) detailView.findViewById(R.id.course_main_scroll_container);
	        wrapper.setBackgroundDrawable(loginbg);
	        
	        // Offline, a sync bar reports whether the stored row has an insert date; with no date
	        // it shows the "uncompleted" text and a warning icon and hides the time.
	        if (!haveNet) {
		    	LinearLayout mSyncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
				mSyncLayout.setVisibility(View.VISIBLE);
				mSyncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(mSyncLayout, getActivity());
				TextView tvSync = (TextView) mSyncLayout.findViewById(R.id.tvSync);
				TextView tvSyncDate = (TextView) mSyncLayout.findViewById(R.id.tvSyncTime);
				tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
				tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());
				String mInsertDate = detailMap.get("insertdate");
				if (StringsUtils.isEmpty(mInsertDate)) {
					tvSync.setText(getString(R.string.last_synced_uncompleted));
					tvSyncDate.setVisibility(View.GONE);
					AwesomeTextView tvIcon = (AwesomeTextView) mSyncLayout.findViewById(R.id.tvAlertIcon);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setIconByKey("icon_warning_sign");
				} else {
					tvSync.setText(getString(R.string.last_synced_completed));
					tvSyncDate.setText(mInsertDate);
				}
		    }
	        
			// The base class may not provide a back button, so it is wired only when present.
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
	    	
			TextView titleTv = (TextView) detailView.findViewById(R.id.title);
			titleTv.setBackgroundColor(headerBgColor);
			// A header background image, when configured, replaces the plain colour set just
			// above.
			if (IPConstants.app_settings.containsKey("app_std_booking_header_bg_image")) {
	        	titleTv.setBackgroundDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_header_bg_image"), getActivity())); 
	    	}
			titleTv.setTextColor(headerTextColor);
			titleTv.setText(detailMap.get("name"));
		
			TextView textTv = (TextView) detailView.findViewById(R.id.text);
			textTv.setTextColor(mTextColor);
			textTv.setText(detailMap.get("text"));

			LinearLayout courseDetail = (LinearLayout) detailView.findViewById(R.id.course_detail);
			LinearLayout buttonBookNow = (LinearLayout) detailView.findViewById(R.id.button_book_now);

			// The "full_detail" extra, defaulting to false, decides whether the detail box and
			// booking button are shown; otherwise both are hidden.
			if (in.getBooleanExtra("full_detail", false)) {
				//set corse detail container bg (with gradientdrawable)
				GradientDrawable cdBg = CustomGradientDrawable.getShapedDrawable(radius, bgColor, borderColor, alpha, backgroundAlpha, border_width, null);
				courseDetail.setBackgroundDrawable(cdBg);
				
				TableRow courseDetailHeader = (TableRow) detailView.findViewById(R.id.course_detail_title_tablerow_layout);
				// The header row uses the five-argument drawable variant with the "round_top"
				// option and a transparent border.
				GradientDrawable chBg = CustomGradientDrawable.getShapedDrawable(radius, headerBgColor, Color.TRANSPARENT, border_width, "round_top");
				courseDetailHeader.setBackgroundDrawable(chBg);
				
				ImageView cdHeaderIcon = (ImageView) detailView.findViewById(R.id.course_detail_header_icon);
				AwesomeTextView cdHeaderTvIcon1 = (AwesomeTextView) detailView.findViewById(R.id.course_detail_header_tvicon);
				
				// hasBookingLabelImage selects configured image icons; otherwise a font icon is
				// shown, keyed by name, coloured from a setting and sized 20. The same choice
				// repeats for every icon below.
				if (hasBookingLabelImage) {
					cdHeaderIcon.setVisibility(View.VISIBLE);
					cdHeaderTvIcon1.setVisibility(View.GONE);
					cdHeaderIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity()));
		    	} else {
					cdHeaderIcon.setVisibility(View.GONE);
					cdHeaderTvIcon1.setVisibility(View.VISIBLE);
					cdHeaderTvIcon1.setIconByKey("icon_headline");
					cdHeaderTvIcon1.setIconColorByKey("app_booking_headline_label_color");
					cdHeaderTvIcon1.setIconSize(20);
		    	}

				TextView cdHeaderTv = (TextView) detailView.findViewById(R.id.course_detail_header_text);
				cdHeaderTv.setTextColor(headerTextColor);


				ImageView cdDataIcon = (ImageView) detailView.findViewById(R.id.course_detail_data_icon);
				AwesomeTextView cdDataTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_data_tvicon);
				if (hasBookingLabelImage) {
					cdDataIcon.setVisibility(View.VISIBLE);
					cdDataTvIcon.setVisibility(View.GONE);
					cdDataIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_date_ico"), getActivity()));
		    	} else {
					cdDataIcon.setVisibility(View.GONE);
					cdDataTvIcon.setVisibility(View.VISIBLE);
					cdDataTvIcon.setIconByKey("icon_date_calendar");
					cdDataTvIcon.setIconColorByKey("app_booking_headline_label_color");
					cdDataTvIcon.setIconSize(20);					
		    	}
				
				TextView cdDataTv = (TextView) detailView.findViewById(R.id.course_detail_data_text);
				cdDataTv.setTextColor(mTextColor);
				
				// The date line shows the day label passed in, not a value from the course data.
				cdDataTv.setText(dayOfWeek);

				ImageView cdHourIcon = (ImageView) detailView.findViewById(R.id.course_detail_hour_icon);
				AwesomeTextView cdHourTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_data_tvicon);
				if (hasBookingLabelImage) {
					cdHourIcon.setVisibility(View.VISIBLE);
					cdHourTvIcon.setVisibility(View.GONE);
					cdHourIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_hour_ico"), getActivity()));
		    	} else {
					cdHourIcon.setVisibility(View.GONE);
					cdHourTvIcon.setVisibility(View.VISIBLE);
					cdHourTvIcon.setIconByKey("icon_date_calendar");
					cdHourTvIcon.setIconColorByKey("app_booking_headline_label_color");
					cdHourTvIcon.setIconSize(20);
		    	}
				
				TextView cdHourTv = (TextView) detailView.findViewById(R.id.course_detail_hour_text);
				cdHourTv.setTextColor(mTextColor);
				// Hours are shown as "start-stop" from the "hour" and "hour_stop" fields.
				cdHourTv.setText(detailMap.get("hour") + "-" + detailMap.get("hour_stop"));

				ImageView cdAreaIcon = (ImageView) detailView.findViewById(R.id.course_detail_area_icon);
				AwesomeTextView cdAreaTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_area_tvicon);
				TextView cdAreaTv = (TextView) detailView.findViewById(R.id.course_detail_area_text);
				// The room line and both its icons are hidden when "area" is empty; otherwise the
				// area text is shown with capitalized words.
				if (in.getBooleanExtra("full_detail", true)) {
					final String area = detailMap.get("area");
					if (StringsUtils.isEmpty(area)) {
						cdAreaIcon.setVisibility(View.GONE);
						cdAreaTv.setVisibility(View.GONE);
						cdAreaTvIcon.setVisibility(View.GONE);
					} else {
						if (hasBookingLabelImage) {
							cdAreaIcon.setVisibility(View.VISIBLE);
							cdAreaTvIcon.setVisibility(View.GONE);
							cdAreaIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_sala_ico"), getActivity()));
						} else {
							cdAreaIcon.setVisibility(View.GONE);
							cdAreaTvIcon.setVisibility(View.VISIBLE);
							cdAreaTvIcon.setIconByKey("icon_room");
							cdAreaTvIcon.setIconColorByKey("app_booking_label_color");
							cdAreaTvIcon.setIconSize(20);
						}
						cdAreaTv.setTextColor(mTextColor);
						cdAreaTv.setText(StringsUtils.capitalizeFirstLetters(area));
					}
				}							
				
				final ImageView cdStaffIcon = (ImageView) detailView.findViewById(R.id.course_detail_staff_icon);
				AwesomeTextView cdStaffTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_staff_tvicon);
				// The staff icon is cast to BitmapDrawable because its intrinsic width is used
				// below to work out the space left for names.
				final BitmapDrawable staffIcon = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_staff_ico"), getActivity());
				cdStaffIcon.setImageDrawable(staffIcon);

				if (mTrainers != null && mTrainers.size() > 0) {
					if (hasBookingLabelImage) {
						cdStaffIcon.setVisibility(View.VISIBLE);
						cdStaffTvIcon.setVisibility(View.INVISIBLE);	
					} else {
						cdStaffIcon.setVisibility(View.INVISIBLE);
						cdStaffTvIcon.setVisibility(View.VISIBLE);
						cdStaffTvIcon.setIconByKey("icon_staffs");
						cdStaffTvIcon.setIconColorByKey("app_booking_label_color");
						cdStaffTvIcon.setIconSize(20);
					}
					
					// Staff names are wrapped into horizontal rows by hand: each row is a new
					// LinearLayout added under the staff container and tracked in
					// staffLayoutArray, with poz the row that now takes names.
					LinearLayout course_detail_staff_names = (LinearLayout) detailView.findViewById(R.id.course_detail_staff_names);
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					final ArrayList<LinearLayout> staffLayoutArray = new ArrayList<LinearLayout>();
					staffLayoutArray.add(layout);
					course_detail_staff_names.addView(layout);

					int poz = 0;
					int widthScreenLeft;
					try {
						// Width left on a row is the screen width minus the icon minus 20 px; if
						// the icon size can't be read, only the 20 px is taken off.
						widthScreenLeft = getDeviceWidth() - staffIcon.getIntrinsicWidth() - 20;
					} catch (Exception e) {
						e.printStackTrace();
						widthScreenLeft = getDeviceWidth() - 20;
					}
					
					// Entries with the same staffid are merged first, so each person appears once.
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> trainersFiltered = ManipulateDataSets.eliminateDuplicates(mTrainers, "staffid");
					Log("TRAINERS: " + mTrainers.toString());
					Log("TRAINERS: " + trainersFiltered.toString());
					for (final ConcurrentHashMap<String, String> staff : trainersFiltered) {
						
						final TextView instructorButton = new TextView(getActivity());
						// Names are coloured with the booking "tomorrow" button colour setting.
						instructorButton.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_tomorrow_button_bg_color")));
						instructorButton.setText(" \u2022 " + staff.get("name"));
						String staffId = staff.get("staffid");
						// The staff id is kept as the view tag so the shared click listener can
						// read it back.
						instructorButton.setTag(staffId);
						final TextPaint paint = instructorButton.getPaint();
						int buttonWidth = (int) paint.measureText(instructorButton.getText().toString());
						// set layoutparams
						LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

						buttonParam.rightMargin = 15;
						buttonParam.bottomMargin = 10;

						// Each name takes its measured text width plus 20 px. Example: screen 720,
						// icon 40 gives 660; a 200 px name leaves 440; a 450 px name then fails
						// 440 − 450 − 20 > 0, so a new row starts with 720 − 40 − 20 − 450 − 20 =
						// 190 left.
						if ((widthScreenLeft - buttonWidth - 20) > 0) {
							widthScreenLeft = widthScreenLeft - buttonWidth - 20;
						} else {
							LinearLayout layout2 = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.HORIZONTAL);
							staffLayoutArray.add(layout2);
							course_detail_staff_names.addView(layout2); // add new layout (row)

							widthScreenLeft = getDeviceWidth()- staffIcon.getIntrinsicWidth() - 20 - buttonWidth - 20;
							poz++;
						}

						instructorButton.setLayoutParams(buttonParam);
						staffLayoutArray.get(poz).addView(instructorButton); 
						
						instructorButton.setOnClickListener(new View.OnClickListener() {
							// Opens the staff detail screen for the tapped name, using the id
							// stored in the tag.
							public void onClick(View v) {
								String staffId = (String) v.getTag();
								Intent i = new Intent(getActivity(), StaffDetailActivity2.class);
								i.putExtra("uniqueid", staffId);
								startActivity(i);
							}
						});
					}
				} else {
					// Only the image icon is hidden when there is no staff; the font icon keeps
					// its layout state.
					cdStaffIcon.setVisibility(View.GONE);
				}
								
				final TextView textviewBookNow = (TextView) detailView.findViewById(R.id.textview_book_now);
				// The booking button is hidden when phone, sms and email are all empty; any one of
				// them being present shows it.
				if (!StringsUtils.isNotEmpty(detailMap.get("phone")) &&
					!StringsUtils.isNotEmpty(detailMap.get("sms")) &&
					!StringsUtils.isNotEmpty(detailMap.get("email"))) {
					buttonBookNow.setVisibility(View.GONE);
				} else {
					// A configured button image takes priority; otherwise a rounded box is filled
					// and bordered in the confirm colour.
					if (IPConstants.app_settings.containsKey("app_std_booking_confirm_button_bg_image")) {
			        	buttonBookNow.setBackgroundDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_image"), getActivity())); 
			    	} else {
						int buttonBookNowColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));
			    		//set button bg
						GradientDrawable bookBg = CustomGradientDrawable.getShapedDrawable(radius, buttonBookNowColor, buttonBookNowColor, alpha, backgroundAlpha, border_width, null);
			        	buttonBookNow.setBackgroundDrawable(bookBg);
			    	}
		        	textviewBookNow.setTextColor(headerTextColor);

		        	buttonBookNow.setOnClickListener(new View.OnClickListener() {
						// Passes the course id and day label on to the booking screen.
						public void onClick(View v) {
							Intent i = new Intent(CourseDetailActivity2.this, BookNowActivityNew2.class);
							i.putExtra("uniqueid", course_uniqueId);
							i.putExtra("dayOfWeek", dayOfWeek);
							startActivity(i);

						}
					});
				}
			} else {
				courseDetail.setVisibility(View.GONE);
				buttonBookNow.setVisibility(View.GONE);
			}
			
			LinearLayout courseAvailability = (LinearLayout) detailView.findViewById(R.id.course_availability);
	        // The availability box needs both a network connection and at least one parsed
	        // schedule; offline it is always hidden, since schedules come only from the JSON.
	        if (haveNet && mSchedules != null && mSchedules.size() > 0) {
	        	//set corse detail container bg (with gradientdrawable)
				GradientDrawable caBg = CustomGradientDrawable.getShapedDrawable(radius, bgColor, borderColor, alpha, backgroundAlpha, border_width, null);
				courseAvailability.setBackgroundDrawable(caBg);
				
				TableRow courseAvailabilitylHeader = (TableRow) detailView.findViewById(R.id.course_availability_title_tablerow_layout);
				GradientDrawable cahBg = CustomGradientDrawable.getShapedDrawable(radius, headerBgColor, Color.TRANSPARENT, border_width, "round_top");
				courseAvailabilitylHeader.setBackgroundDrawable(cahBg);
				
				ImageView caHeaderIcon = (ImageView) detailView.findViewById(R.id.course_availability_title_icon);
				AwesomeTextView caHeaderTvIcon3 = (AwesomeTextView) detailView.findViewById(R.id.course_availability_title_tvicon);
				if (hasBookingLabelImage) {
					caHeaderIcon.setVisibility(View.VISIBLE);
					caHeaderTvIcon3.setVisibility(View.GONE);
					caHeaderIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity()));
		    	} else {
					caHeaderIcon.setVisibility(View.GONE);
					caHeaderTvIcon3.setVisibility(View.VISIBLE);
					caHeaderTvIcon3.setIconByKey("icon_headline");
					caHeaderTvIcon3.setIconColorByKey("app_booking_headline_label_color");
					caHeaderTvIcon3.setIconSize(20);
		    	}
				TextView caHeaderTv = (TextView) detailView.findViewById(R.id.course_availability_title_text);
				caHeaderTv.setTextColor(headerTextColor);

				final ExpandableListView expandableList = (ExpandableListView) detailView.findViewById(R.id.daysExpandableListView);
				// Hides the default expand arrow and the dividers, so the rows rely on the
				// adapter's own views.
				expandableList.setGroupIndicator(null);
				expandableList.setClickable(true);
				expandableList.setVisibility(View.VISIBLE);
				expandableList.setDivider(new ColorDrawable(0));
				//set bg container (with gradientdrawable)
		    	GradientDrawable ldBg = CustomGradientDrawable.getShapedDrawable(radius, bgColor, borderColor, alpha, backgroundAlpha, 1, null);
		    	expandableList.setBackgroundDrawable(ldBg);

				// Groups are keyed by weekday number as a string, so several sessions on the same
				// day fall into one group.
				HashMap<String, String> groupItemMap = new HashMap<String, String>();
				ArrayList<Object> groupItem = new ArrayList<Object>();
				ArrayList<Object> childItem = new ArrayList<Object>();

				DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
				String[] days = symbols.getWeekdays();

				// Set group parents
				for (ConcurrentHashMap<String, String> schedule : mSchedules) {

					int dayNumber = Integer.parseInt(schedule.get("weekday"));
					// getWeekdays is indexed from Calendar.SUNDAY = 1, with index 0 empty, so
					// adding 1 maps weekday 0 to Sunday; for example "2" gives days[3], Tuesday in
					// an English locale.
					String mDay = days[dayNumber + 1];
					mDay = StringsUtils.capitalizeFirstLetters(mDay);
					groupItemMap.put(dayNumber + "", mDay);

				}

				// Sort group (days) by keys
				TreeMap<String, String> treeMap = new TreeMap<String, String>(groupItemMap);

				// For each day group, every schedule whose capitalized day name equals the group
				// name becomes a child; groupItem and childItem stay aligned by index, which the
				// adapter relies on.
				for (Map.Entry<String, String> element : treeMap.entrySet()) {
					groupItem.add(element.getValue());
					ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

					for (ConcurrentHashMap<String, String> schedule : mSchedules) {
						String mDay = days[Integer.parseInt(schedule.get("weekday")) + 1];
						mDay = StringsUtils.capitalizeFirstLetters(mDay);
						if (element.getValue().equals(mDay)) {
							HashMap<String, String> childMap = new HashMap<String, String>();
							// Child title is "hour - hour_stop" when an hour exists; without one
							// the child has no title entry.
							if (schedule.containsKey("hour")) {
								childMap.put("title", schedule.get("hour") + " - " + schedule.get("hour_stop"));
							}

							try {
								// A missing, null or unreadable area gives an empty subtitle, so
								// every child has a subtitle key.
								if (schedule.containsKey("area") && schedule.get("area") != null) {
									childMap.put("subtitle", schedule.get("area"));
								} else {
									childMap.put("subtitle", "");
								}
							} catch (Exception e) {
								childMap.put("subtitle", "");
							}
							child.add(childMap);
						}
					}

					childItem.add(child);
				}

				CourseBookingExpandableAdapter expandableAdapter = new CourseBookingExpandableAdapter(getActivity(), groupItem, childItem);

				expandableList.setAdapter(expandableAdapter);

				android.view.ViewGroup.LayoutParams params = expandableList.getLayoutParams();
				// The list sits inside a ScrollView, so its height is set by hand: padding plus 48
				// dp per collapsed group. For example, 3 groups at density 2 give 288 px plus
				// padding.
				params.height = (int) (expandableList.getPaddingTop() + (48 * density * expandableList.getExpandableListAdapter().getGroupCount()) + expandableList.getPaddingBottom());
				expandableList.setLayoutParams(params);

				final ExpandableListAdapter expListAdapter = expandableList.getExpandableListAdapter();

				expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Opening a group grows the current measured height by 44 dp per child; for
					// example, 2 children at density 1.5 add 132 px.
					public void onGroupExpand(int groupPosition) {
						int totalHeight = expandableList.getHeight();
						totalHeight += (int) (44 * density * expListAdapter .getChildrenCount(groupPosition));
						ViewGroup.LayoutParams params = expandableList.getLayoutParams();
						params.height = totalHeight;
						expandableList.setLayoutParams(params);
						expandableList.requestLayout();

					}
				});

				expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					public void onGroupCollapse(int groupPosition) {
						// The height shrinks from the current measured height by 44 dp for each
						// child of the closed group.
						int totalHeight = expandableList.getHeight();
						totalHeight -= (int) (44 * density * expListAdapter.getChildrenCount(groupPosition));
						ViewGroup.LayoutParams params = expandableList.getLayoutParams();
						params.height = totalHeight;
						expandableList.setLayoutParams(params);
						expandableList.requestLayout();
					}
				});
			} else {
				courseAvailability.setVisibility(View.GONE);
			}
			
			LinearLayout addToCalendar = (LinearLayout) detailView.findViewById(R.id.add_to_calendar_button);
	        LinearLayout addToFavorites = (LinearLayout) detailView.findViewById(R.id.add_to_favorites_button);
	        // Calendar and favorites actions use the same "full_detail" flag as the detail box.
	        if (in.getBooleanExtra("full_detail", false)) {
	        	//set background add to calendar
	        	GradientDrawable addToCalendarBg = CustomGradientDrawable.getShapedDrawable(radius, bgColor, borderColor, alpha, backgroundAlpha, border_width, null);
	        	addToCalendar.setBackgroundDrawable(addToCalendarBg);
				
				ImageView addToCalendarIcon = (ImageView) detailView.findViewById(R.id.add_to_calendar_icon);
				AwesomeTextView addToCalendarTvIcon = (AwesomeTextView) detailView.findViewById(R.id.add_to_calendar_tvicon);
		
				if (hasBookingLabelImage) {
					addToCalendarIcon.setVisibility(View.VISIBLE);
					addToCalendarTvIcon.setVisibility(View.GONE);
					addToCalendarIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_add_calendar_svc_ico"), getActivity()));
		    	} else {
		    		addToCalendarIcon.setVisibility(View.GONE);
					addToCalendarTvIcon.setVisibility(View.VISIBLE);
					addToCalendarTvIcon.setIconSize(20);
					addToCalendarTvIcon.setIconByKey("icon_add");
					addToCalendarTvIcon.setIconColorByKey("app_booking_label_color");
		    	}
	        	
				final TextView addToCalendarTv = (TextView) detailView.findViewById(R.id.add_to_calendar_text);
				addToCalendarTv.setTextColor(mTextColor);
				String id = detailMap.get("uniqueid");
				final String name = detailMap.get("name");
				final String description = detailMap.get("text");
				final String hourStart = detailMap.get("hour");
				final String hourStop = detailMap.get("hour_stop");
				Calendar cal = Calendar.getInstance();
				Date currentDate = new Date();
				cal.setTime(currentDate);
				// The event date is today plus the "dayPosition" extra in days, formatted as
				// yyyy-MM-dd for TimeDateUtils.
				cal.add(Calendar.DAY_OF_YEAR, in.getIntExtra("dayPosition", 0));
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				final String date = dateFormat.format(cal.getTime());
				addToCalendar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						long startTime = TimeDateUtils.prepareDateToCalendar(date, hourStart);
						long endTime = TimeDateUtils.prepareDateToCalendar(date, hourStop);
						// An event with identical start and end times is given two hours, 3600 × 2
						// × 1000 = 7,200,000 ms.
						if (startTime == endTime) {
							endTime += 3600 * 2 * 1000;
						}
						// A matching title on the same day counts as already added, and only a
						// toast is shown.
						if (!eventExists(startTime, endTime, name)) {
							ContentValues values = new ContentValues();
							values.put("calendar_id", 1);
							values.put("title", name);
							values.put("description", description);
							values.put("dtstart", startTime);
							values.put("dtend", endTime);
							values.put("allDay", 0);
							values.put("hasAlarm", 1);
	
							Uri activitiesUri = CalendarContract.Events.CONTENT_URI;
	
							// The insert intent carries the same data as the ContentValues, so
							// either path can add the event.
							Intent calIntent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
									.putExtra("beginTime", startTime)
									.putExtra("endTime", endTime)
									.putExtra("allDay", false)
									.putExtra("title", name)
									.putExtra("description", description)
									.putExtra("allDay", 0)
									.putExtra("hasAlarm", 1);
	
							List<ResolveInfo> list = getPackageManager().queryIntentActivities(calIntent, 0);
							try {
								// When no installed activity handles the insert intent, the event
								// is written straight to the calendar provider with calendar id 1;
								// any exception in either path shows the error toast.
								if (list.size() == 0) {
									getContentResolver().insert(activitiesUri, values);
									addedToCalendarToast();
								} else {
									startActivity(calIntent);
								}
							} catch (Exception x) {
								errorToAddCalendarToast();
							}
						} else {
							existsInCalendarToast();
						}
	
					}
				});
	
				GradientDrawable addToFavoritesBg = CustomGradientDrawable.getShapedDrawable(radius, bgColor, borderColor, alpha, backgroundAlpha, border_width, null);
				addToFavorites.setBackgroundDrawable(addToFavoritesBg);
				
				ImageView addToFavoritesIcon = (ImageView) detailView.findViewById(R.id.add_to_favorites_icon);
				AwesomeTextView addToFavoritesTvIcon = (AwesomeTextView) detailView.findViewById(R.id.add_to_favorites_tvicon);
				if (hasBookingLabelImage) {
					addToFavoritesIcon.setVisibility(View.VISIBLE);
					addToFavoritesTvIcon.setVisibility(View.GONE);
					addToFavoritesIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_favorites_svc_ico"), getActivity()));
		    	} else {
		    		addToFavoritesIcon.setVisibility(View.GONE);
		    		addToFavoritesTvIcon.setVisibility(View.VISIBLE);
		    		addToFavoritesTvIcon.setIconSize(20);
		    		addToFavoritesTvIcon.setIconByKey("icon_star");
		    		addToFavoritesTvIcon.setIconColorByKey("app_booking_label_color");
		    	}
	
				TextView addToFavoritesTv = (TextView) detailView.findViewById(R.id.add_to_favorites_text);
				addToFavoritesTv.setTextColor(mTextColor);
				
				final String coredetailsid = id;
	
				addToFavorites.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// addFavorites returning false is reported as already in favorites; the
						// item is stored under the "courses" type.
						boolean result = mDatabaseHelper.addFavorites(coredetailsid, "courses");
						if (result) {
							addedToFavToast();
						} else {
							existedInFavToast();
						}
					}
				});
	        } else {
	        	addToCalendar.setVisibility(View.GONE);
	        	addToFavorites.setVisibility(View.GONE);
	        }
			
	        LinearLayout galleryContainer = (LinearLayout) detailView.findViewById(R.id.gallery_container);
	        //set gallery container bg (with gradientdrawable)
	    	GradientDrawable cgBg = CustomGradientDrawable.getShapedDrawable(radius, bgColor, borderColor, alpha, backgroundAlpha, border_width, null);
	    	galleryContainer.setBackgroundDrawable(cgBg);
			
	        LinearLayout gallery_header = (LinearLayout) detailView.findViewById(R.id.gallery_header);
	        GradientDrawable cghBg = CustomGradientDrawable.getShapedDrawable(radius, headerBgColor, Color.TRANSPARENT, border_width, "round_top");
	        gallery_header.setBackgroundDrawable(cghBg);
	        
	        TextView cgHeaderTv = (TextView) detailView.findViewById(R.id.gallery_header_title);
	        cgHeaderTv.setTextColor(headerTextColor);
	        
	        // i numbers the thumbnails from 0 and becomes each view's id, which the gallery later
	        // reads as the start position.
	        int i = 0;
			// The gallery box is hidden when the image list is null or empty.
			if (mGalleryImages != null) {
				if (mGalleryImages.size() > 0) {
					LinearLayout gallery_thumbs = (LinearLayout) detailView.findViewById(R.id.gallery_thumbs);
					for (String imageName : mGalleryImages) {
						final ImageView imageView = new ImageView(getActivity());
						android.widget.LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
								(int) (50 * density), (int) (50 * density));
						imageViewLayoutParams.rightMargin = 5;
						imageView.setLayoutParams(imageViewLayoutParams);
						imageView.setId(i++);
						gallery_thumbs.addView(imageView);
						// Thumbnails are requested at the 60x60c size under the app's user id and
						// shown at 50 dp square.
						final String previewImageUrl = "http://cdn.studio.example/" + IPConstants.app_settings.get("userid") + "/60x60c/" + imageName;
						DisplayImageOptions options;

						// Thumbnails are cached on disk only, not in memory, and each load waits
						// 500 ms before starting.
						options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.default_icon)
								.resetViewBeforeLoading(true).
								delayBeforeLoading(500).
								cacheInMemory(false).
								cacheOnDisc(true)
								.build();

						// The loading and progress listeners are empty and take no action on any
						// event.
						imageLoader.displayImage(previewImageUrl, imageView, options, new ImageLoadingListener() {
							
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							},

						new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view, int current,
									int total) {
							}
						});
						
						imageView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);
								// The full image list goes to the pager, so swiping can reach
								// every picture, not just the tapped one.
								i.putExtra("imageList", mGalleryImages);
								// the view id becomes the current position in the gallery view pager
								i.putExtra("imageNumber", imageView.getId());
								startActivity(i);
							}
						});
					}

				} else {
					galleryContainer.setVisibility(View.GONE);
				}
			} else {
				galleryContainer.setVisibility(View.GONE);
			}
			
	        LinearLayout mPbarLayout = (LinearLayout)detailView.findViewById(R.id.id_progressBar);
	        mPic = (ImageView) detailView.findViewById(R.id.pic);
	        // Online, the picture progress bar is shown and the picture hidden until its download
	        // finishes; offline, both are hidden and no download starts.
	        if (haveNet) {
	        	mPbarLayout.setVisibility(View.VISIBLE);
	        } else {
	        	mPbarLayout.setVisibility(View.GONE);
		    	mPic.setVisibility(View.GONE);
		    }
	        
	        if (mPbarLayout.getVisibility() == View.VISIBLE) {
				mPic.setVisibility(View.GONE);
			}
			widthDevice = getDeviceWidth();

			// if there is an image, download and display it
			if (StringsUtils.isNotEmpty(detailMap.get("image")) && haveNet) {
				// The picture URL puts the device width and a zero height in the size segment, and
				// the URL is set as the view's tag before the view is handed to the download task.
				String img_url = "http://cdn.studio.example/" + IPConstants.app_settings.get("userid") + "/" + widthDevice + "x0/" + detailMap.get("image");
				mPic.setTag(img_url);
				// A build can run again, so any earlier download is cancelled before a new one
				// replaces it.
				if (downloadImageTask != null) {
					downloadImageTask.cancel(true);
				}
				downloadImageTask = new DownloadImagesTask(widthDevice, getActivity(), mPbarLayout);
				downloadImageTask.execute(mPic);

			} else {
				mPbarLayout.setVisibility(View.GONE);
				mPic.setVisibility(View.GONE);
			}
	    } catch (NumberFormatException e) {
	    	e.printStackTrace();
	    	handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
	    } catch (Resources.NotFoundException e) {
	    	e.printStackTrace();
	    	handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
	    }
		// The progress bar is dismissed and the scroll view shown whether or not the build
		// finished.
		dismissPBar();
	    
        mScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Scans every calendar event and reports a match when the title equals the given title and the
	 * event's start falls on the same date, as formatted by TimeDateUtils.getDate, as startTime;
	 * the end time plays no part.
	 */
	private boolean eventExists(long startTime, long endTime, String title) {
		boolean eventexists = false;
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursorCal = cr.query(Uri.parse("content://com.android.calendar/events"),
						new String[] { "calendar_id", "title",
								"description", "dtstart", "dtend", "eventLocation" }, null, null, null);

		// The loop runs getCount times and moves forward at the end of each pass, so every row is
		// read once from the first row.
		cursorCal.moveToFirst();

		String[] CNames = new String[cursorCal.getCount()];
		for (int i = 0; i < CNames.length; i++) {
			if (cursorCal.getString(1) != null && cursorCal.getString(1).equals(title)) {
				String date = TimeDateUtils.getDate(Long.parseLong(cursorCal.getString(3)));
				String date2 = TimeDateUtils.getDate(startTime);
				// The cursor is closed before the early return, as well as after the loop.
				if (date.equals(date2)) {
					cursorCal.close();
					return eventexists = true;
				}
			}
			cursorCal.moveToNext();
		}

		cursorCal.close();
		return eventexists;

	}
	
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
		// Flattens the course object into a single map and returns it as the only element of a
		// list, which doInBackground reads at index 0.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		try {
			JSONObject jObject = new JSONObject(json);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jObject.keys();

			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();

				// Every key other than "activities" and "gallerypreview" is copied as a string
				// with optString, so nested values end up as their JSON text.
				if (!currentKey.equals("activities") && !currentKey.equals("gallerypreview")) {
					// add general info about the course
					dataMap.put(currentKey, jObject.optString(currentKey));
				} else { // create schedule json array
					if (currentKey.equals("activities")) {
						// mSchedules is replaced, not appended to, so a reload holds only the
						// latest sessions; each session becomes its own map of string values.
						mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						JSONArray mJSONSchedules = jObject.getJSONArray("activities");
						for (int i = 0; i < mJSONSchedules.length(); i++) {
							JSONObject innerJObject = mJSONSchedules.getJSONObject(i);
							@SuppressWarnings("unchecked")
							Iterator<String> innerKeys = innerJObject.keys();
							ConcurrentHashMap<String, String> scheduleMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								String currentInnerKey = (String) innerKeys.next();
								scheduleMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
							}
							mSchedules.add(scheduleMap);
						}
					}
					
					// Create a gallery json array
					if (currentKey.equals("gallerypreview")) {
						JSONArray mJSONGalleryImages = jObject.getJSONArray("gallerypreview");
						for (int d = 0; d < mJSONGalleryImages.length(); d++) {
							String innerItem = mJSONGalleryImages.optString(d);
							// Gallery names are added to the inherited mGalleryImages list, which
							// must already exist before parsing.
							mGalleryImages.add(innerItem);
						}
					}
				}

			}

			mDetailData.add(dataMap);
			return mDetailData;
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
		}
		return null;
	}

	/**
	 * The Class to get Data.
	 * 
	 */
	private class CourseDetailRestAsyncTask extends AsyncTask {
		/**
		 * Used only by the offline path; the request URLs read the activity's course_uniqueId
		 * instead.
		 */
		private String courseUniqueId = "";

		CourseDetailRestAsyncTask(String uniqueID, boolean showDialog) {
			// The showDialog argument is not passed on; the base task always gets false.
			super(CourseDetailActivity2.this.getActivity(), false);
			courseUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				// haveNet is read on the background thread to choose between the network and the
				// local database.
				if (haveNet) {
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = parseDetailJSON(
							queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
					// detailMap is reset before the result is checked, so an empty reply leaves an
					// empty map rather than old data.
					detailMap = new ConcurrentHashMap<String, String>();
					// Success needs a non-null, non-empty list whose first map has at least one
					// entry.
					if ((bookingData != null) && (bookingData.size() > 0) && !bookingData.get(0).isEmpty()) {
						detailMap = bookingData.get(0);
						// Views may only be touched on the UI thread, so the build is posted there
						// while this thread goes on to save the data.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onCreateContentView();
							}
						});
						// The fetched row and gallery names are saved to "app_courses", which the
						// offline path reads back later.
						mDatabaseHelper.createOrUpdate(bookingData, mGalleryImages, "app_courses", "yes");
					} else {
						handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
					}
				} else {
					Cursor c = null;
					// Offline, the staff list starts empty, so the staff row is not drawn.
					mTrainers = new  CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
					if (courseUniqueId != null
							&& courseUniqueId.trim().length() != 0) {
						c = mDatabaseHelper.getDetailByUniqueId("app_courses", courseUniqueId);
						// An id with no stored row shows the "nodata" view.
						if (c.moveToFirst()) {
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
							if ((bookingData != null) && (bookingData.size() > 0)) {
								detailMap = bookingData.get(0);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onCreateContentView();
									}
								});
							} else {
								handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
							}
						} else {
							handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
						}
					}
					
					// The cursor is handed to CursorUtils.manageCursor even when no query ran and
					// it is still null.
					CursorUtils.manageCursor(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// Hides the progress bar once the background work ends, whichever path was taken.
			dismissPBar();
		}

		@Override
		public String setupRequest() {
			return getBaseUrl("getcourses") + "&location_id="
					+ default_location + "&uniqid=" + course_uniqueId + "&app_version=2";
		}
		
		/**
		 * Request by course id alone, used when no location was given.
		 */
		public String setupRequest2() {
			return getBaseUrl("getcourses") + "&uniqid=" + course_uniqueId;
		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels both tasks so that neither keeps working on this activity's views after it is
		// destroyed.
		if (mCourseDetailTask != null) {
			mCourseDetailTask.cancel(true);
		}
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Closes the analytics session opened in onStart, so every start has a matching end.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session each time the screen becomes visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
