/*
 * Shows one scheduled course or activity and lets the user book it, join its queue, cancel, or
 * check in. onResume may first check an InForYou token through AuthInForYouTask.
 * BookingDetailLoadTask then fetches the detail JSON, or reads the cached database row when
 * offline, flattens it into detailMap and calls onCreateContentView on the UI thread.
 * onCreateContentView styles every section from IPConstants.app_settings and derives a
 * UserStatusPolicy that decides what the action button does. The button listeners start
 * BookingRelatedTask, whose parsed answer lands in responseMap and triggers onRefreshContentView
 * to rebuild the screen. The isButtonClicked flag blocks repeated taps until a task, a dialog or a
 * navigation releases it.
 */
package com.zentetix.v2.activities.bookings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.detailview.StaffDetailActivity2;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.activities.loginregistration.In4YouLoginActivity;
import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidlib.UserStatusPolicy;
import com.zentetix.v2.androidup.CalendarContract;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.DayUtil;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableTextView;
import com.zentetix.v2.widgets.CustomButton;
import com.mkh.customdialogs.CustomDialog;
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
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookingDetailActivity2 extends ZenteTixActivity implements OnChildClickListener  {
	

	/**
	 * Instance id from the "uniqueid" extra. It goes into the detail URL, the booking POST, the
	 * database lookups and every intent this screen starts, so an empty value means no load task
	 * is ever created.
	 */
	private String course_uniqueId = "";
	/**
	 * Display text for the weekday, taken from the intent. It is prefixed to the formatted date in
	 * the course box and forwarded to the book-now screens.
	 */
	private String dayOfWeek = "";
	private BookingDetailLoadTask mBookDetailTask;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTrainers;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mSchedules;
	private DownloadImagesTask downloadImageTask;
	/**
	 * Offset in days from today. It moves the fallback calendar date forward and is handed back to
	 * the pager as its selected page.
	 */
	private int dayPosition;
	/**
	 * Weekday sent as the week_day request parameter. A tap on a schedule row overwrites it just
	 * before this activity is restarted for that row.
	 */
	private String selectedDay = "";
	private String default_location = "";
	/**
	 * When this holds "yes", onBackPressed restarts the pager so the pager reflects the booking
	 * change. It is set from the "actionDone" extra or whenever a booking answer has been
	 * rendered.
	 */
	private String actionDone = "";
	private String tokenId;
	/**
	 * Guards the cancel and check-in buttons against double taps. It is set on tap and cleared
	 * when the dialog is dismissed, the network is missing, a login or book-now screen opens, or
	 * BookingRelatedTask finishes.
	 */
	private boolean isButtonClicked = false;
	/**
	 * Session entries from SessionProvider. More than one entry is treated as a logged-in session
	 * throughout this class.
	 */
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);
	/**
	 * The live instance, set in onCreate and cleared in onDestroy only if it still points at the
	 * instance being destroyed. This lets other screens reach the current detail page through
	 * getDetailActivity().
	 */
	private static BookingDetailActivity2 detailActivity;
	/**
	 * Session gender code. getGender turns an empty value into "m" and writes the result back,
	 * which selects the female or male status strings.
	 */
	private String gender = "";
	
    /**
     * Parsed counts for booked, queued and available places. -1 means nothing has been parsed yet,
     * which skips the Italian singular-label checks.
     */
    private int booked_number = -1;
    private int queued_number = -1;
    private int available_number = -1;
    
    private TextView tv_booked_number;
    private TextView tv_queue_number;
    private TextView tv_available_number;
    /**
     * Raw count strings as received. Empty values become "0" before parsing, and the strings, not
     * the parsed ints, are what the three number views display.
     */
    private String booked_item = "";
    private String enqueued_item = "";
    private String available_item = "";

    private TextView tv_booked_status;
    private TextView tv_queue_status;
    private TextView tv_available_status;
    
    private TextView tv_user_status;
    /**
     * Raw availability flags. isBookAble may be "yes"/"1" or "no"/"0" depending on its source, and
     * isClosed "1" means closed. getSystemStatus folds both into system_status.
     */
    private String isBookAble = "";
    private String isClosed = "";
    /**
     * user_status comes from the data or is forced to "available", "checkable_user",
     * "checked_user" or "undefined" by this class. getStatus combines it with system_status to
     * pick the button state.
     */
    private String user_status = "";
    private String system_status = "";
    private TextView tv_other_user;
    private CustomButton actionBtn;
    /**
     * Check-in flags from the cached row. A "booked" user with checked_in "0" and user_can_checkin
     * "1" is promoted to "checkable_user".
     */
    private String checked_in = "";
    private String canUserCheckIn = "";
    /**
     * "1" shows the link to the list of other booked users, and "0" or empty hides it.
     */
    private String show_booking_list = "";
    private BookingRelatedTask mBookingRelatedTask;
	private LinearLayout statusLayout;
	private LinearLayout bookingLayout;
	/**
	 * Queue position string from detailMap. It is parsed to q_position for the queued-status
	 * subtitle.
	 */
	private String position_on_q = "";
	private TextView subtv_user_status;
    private View bar0;
    private View bar100;
    private View bar6;
    private View bar7;
    /**
     * Filled from the last booking answer. code is written by parseResponseJSON on a worker thread
     * and read later by onCreateContentView on the UI thread, and only "200" counts as success.
     */
    private String message = "";
    private String code = "";
    /**
     * yyyy-MM-dd date used for the calendar entry. It comes from the detail "date" field or is
     * computed from today plus dayPosition.
     */
    private String dateString = "";
    /**
     * First map of the last BookingRelatedTask answer. Once it is non-empty, every later rebuild
     * in this instance reads counts and status from it instead of from detailMap.
     */
    private ConcurrentHashMap<String, String> responseMap;

	/**
	 * Handles "book now", "join queue" and "login". Under an InForYou login a stored auth_success
	 * token is enough to go to booking, otherwise the InForYou login opens. Without that login, a
	 * session map with more than one entry goes to booking and anything else opens the regular
	 * login.
	 */
	private OnClickListener positiveListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			if ( v != null ) {
				if (haveNetConnection()) {					
					haveNet = true;					
					// This local map shadows the field and is filled fresh from the session on
					// each tap.
					HashMap<String, String> loginMap = new HashMap<String, String>(5);
					
					try {
						loginMap = SessionProvider.sessionManager(getActivity());
						if (hasInForYouLogin()) {
							if (! TextUtils.isEmpty(mAppPreference.getString("auth_success"))) {
									startBookNowViewActivity();
							} else {
								startInforYouLoginViewActivity();
							}						
						} else {
							if (loginMap != null && loginMap.size() > 1) {
								startBookNowViewActivity();
							} else {						
								startLoginViewActivity();
							}			
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}								
				} else {
					// Offline taps only record the state and show a toast, so nothing is started.
					haveNet = false;
					showOfflineToast3();
				}
			}
			
		}
	};
	
	/**
	 * Handles both cancellations. The task name comes from the R.id.task_name tag, which the
	 * status switch sets to "canceluserfromqueue" or "canceluserreservation", and a confirmation
	 * dialog starts the task.
	 */
	private OnClickListener negativeListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			// The flag is raised before the network check so that a second tap during the dialog
			// is ignored. It is lowered again when offline, when the dialog is cancelled, or when
			// BookingRelatedTask ends.
			if ( v != null && ! isButtonClicked) {
				isButtonClicked = true;
				if (haveNetConnection()) {					
					haveNet = true;					
					
					final String taskname = (String) v.getTag(R.id.task_name);
					
					if ( ! TextUtils.isEmpty(taskname)) {
						
						onCancelAlert("custom", R.string.text_cancel_alert_title1, R.string.text_cancel_alert_message1, taskname);
					}										
				} else {
					haveNet = false;
					isButtonClicked = false;
					showOfflineToast3();
				}
			}
			
		}
	};
	
	/**
	 * Starts a "checkin" BookingRelatedTask right away, with no confirmation dialog. The task adds
	 * the GPS position to the POST.
	 */
	private OnClickListener checkInListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {			
			if ( ! isButtonClicked) {
				isButtonClicked = true;
				if (haveNetConnection()) {		
					haveNet = true;	
					try {
						// A running detail load is cancelled first, so that its rebuild cannot run
						// after the check-in result and overwrite it.
						if (mBookDetailTask != null) {
							mBookDetailTask.cancel(true);
						}
						mBookingRelatedTask = new BookingRelatedTask(IPConstants.app_settings.get("userid"), course_uniqueId, "checkin", true);								
														
						try {
							// On API 11 and later the task goes through SDK11.executeOnThreadPool,
							// otherwise through plain execute(). setupRequest() supplies the POST
							// endpoint as the single URL argument.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								SDK11.executeOnThreadPool(mBookingRelatedTask, mBookingRelatedTask.setupRequest());
							} else {
								mBookingRelatedTask.execute(mBookingRelatedTask.setupRequest());
							}
						} catch (final RejectedExecutionException rxe) {							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}								
				} else {
					haveNet = false;
					isButtonClicked = false;
					showOfflineToast3();
				}
			}			
		}
	};
	
	/**
	 * Opens the list of other booked users for this instance. The link is only shown when
	 * show_booking_list is "1".
	 */
	private OnClickListener showOthesListenter = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			if ( v != null ) {
				if (haveNetConnection()) {					
					haveNet = true;					
					Intent intent = new Intent(getActivity(), BookedUsersListActivity2.class);		
					intent.putExtra("instance_id",course_uniqueId);			
					startActivity(intent);																	
				} else {
					haveNet = false;
					showOfflineToast3();
				}
			}			
		}
	};
	
    /**
     * Sets up the screen in a hidden, loading state and captures the intent parameters. The actual
     * load starts in onResume, which runs after this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The base class inflates the layout and returns its root. All later findViewById calls
        // for content go through detailView.
        detailView = setContentView(R.layout.booking_detail_view_layout2, R.id.bookings_main_scroll_container);
        setScrollView();
        detailActivity = this;				
		// The progress bar stays up and the scroll view stays gone until onCreateContentView
		// finishes or returns early.
		showPBar();	
		mScrollView.setVisibility(View.GONE);
		
		// Clearing "skipped_from_detail" makes isSkippedInForYouLogin false, so the first onResume
		// after creation always loads.
		mAppPreference.putString("skip_login", "");
		mAppPreference.putString("skipped_from_detail", "");
				
		overridePendingTransition(R.anim.fade_in, 0);	    	
    	
    	// The tracker is created here because BookingRelatedTask reads latitude and longitude from
    	// it for check-ins.
    	gps = new GPSTracker(getActivity());    	
    	
		// Fields are only filled when "uniqueid" is present. Without it course_uniqueId stays
		// empty and executeBookingDetailLoadTask does nothing.
		if ( in.hasExtra("uniqueid")) {						
			course_uniqueId = in.getStringExtra("uniqueid");
			default_location = in.getStringExtra("defaultLocation");
			selectedDay = in.getStringExtra("selectedDay");
			dayPosition = in.getIntExtra("dayPosition", 0);
			dayOfWeek = in.getStringExtra("dayOfWeek");
			tokenId = in.getStringExtra("token");						
			
			loginMap = SessionProvider.sessionManager(this);
			
			if (loginMap != null && loginMap.size() > 1) {
				// A token passed in the intent wins over the stored session token.
				if (StringsUtils.isEmpty(tokenId)) {
					tokenId = loginMap.get("token");
				}
				
				gender = loginMap.get("gender");
			} 

			if (in.hasExtra("actionDone")) {
				actionDone = in.getStringExtra("actionDone");
			}
			
		}		
    }

	/**
	 * Creates a new BookingDetailLoadTask and replaces any earlier reference. The task runs on the
	 * thread pool on API 11 and later and with plain execute() before that.
	 */
	private void executeBookingDetailLoadTask() {
		if (StringsUtils.isNotEmpty(course_uniqueId)) {
			mBookDetailTask = new BookingDetailLoadTask(course_uniqueId, true);	
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(mBookDetailTask, mBookDetailTask.setupRequest());
				} else {
					mBookDetailTask.execute(mBookDetailTask.setupRequest());
				}
			} catch (final RejectedExecutionException rxe) {
				
			}
		} 
	}	
    
	/**
	 * Builds the whole screen from detailMap, mTrainers, mSchedules, mGalleryImages and, after a
	 * booking action, responseMap. It is called on the UI thread by the load task, by
	 * onRefreshContentView, and by the check-in path through that refresh. It always ends by
	 * dismissing the progress bar and revealing the scroll view, except for the failed-answer
	 * early return, which does both itself. The NumberFormatException and NotFoundException
	 * catches keep a bad setting from aborting the reveal.
	 */
	@Override
	public void onCreateContentView() {
		
		try {
			if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);				
			}
			bgContainer.setScaleType(SCALE_CENTER_CROP);
		    GradientDrawable shapeDrawable;
		    
		    int borderWidth = 2;
		    // the configured radius is only parsed; a fixed radius is used
		    Integer.parseInt(IPConstants.app_settings.get("app_std_booking_border_radius"));
		    int borderRadius = 10;
			int backgroundHeaderColor;
		    // A colour setting of "clear" means transparent. Any other value goes through
		    // HackyColorParser, and the same rule repeats for the header text, body text and box
		    // colours below.
		    if ( IPConstants.app_settings.get("app_std_booking_header_bg_color").equalsIgnoreCase("clear") ) {
		    	backgroundHeaderColor = Color.TRANSPARENT;
		    } else {
		    	backgroundHeaderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_header_bg_color"));
		    }
		    
		    int booking_header_text_color;    	
		    if ( IPConstants.app_settings.get("app_std_booking_section_header_text_color").equalsIgnoreCase("clear") ) {
		    	booking_header_text_color = Color.TRANSPARENT;
		    } else {
		    	booking_header_text_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_text_color"));
		    }
		    
		    int textColor;
		    if ( IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear") ) {
		    	textColor = Color.TRANSPARENT;
		    } else {
		    	textColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));	
		    }
		    
		    // All boxes share a gray, fully opaque border 2 pixels wide. Only the fill colour and
		    // its alpha come from the settings.
		    int borderColor = Color.GRAY;
		    int borderAlpha = 255;
		    
		    int boxBgColor;
		    if ( IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear") ) {
		    	boxBgColor = Color.TRANSPARENT;
		    } else {
		    	boxBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
		    }
		    // The setting is a fraction of full opacity. For example, "0.8" gives 0.8 × 255 = 204,
		    // and a non-numeric value throws NumberFormatException out to the outer catch.
		    int boxAlpha = Math.round( Float.parseFloat( IPConstants.app_settings.get("app_std_box_bg_alpha") ) * 255);
		    
		    ScrollView bookingScrollView = (ScrollView) detailView.findViewById(R.id.bookings_main_scroll_container);
		    // The outer scroll container gets square corners (radius 0), while the inner boxes
		    // below use the fixed radius of 10.
		    shapeDrawable = CustomGradientDrawable.getShapedDrawable( 0, boxBgColor, borderColor, boxAlpha, borderAlpha, borderWidth, null);
			bookingScrollView.setBackgroundDrawable(shapeDrawable);
		    
			// When offline, the sync bar shows when the cached row was stored. If the row has no
			// insertdate, it shows the "not completed" text with a warning icon and no time.
			if (! haveNet) {
				LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
	    		syncLayout.setVisibility(View.VISIBLE);
				syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
				TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
				TextView tvSyncDate = (TextView) syncLayout.findViewById(R.id.tvSyncTime);
				tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
				tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());
				
				final String mInsertDate = detailMap.get("insertdate");
				if (StringsUtils.isEmpty(mInsertDate)) {
					tvSync.setText(getString(R.string.last_synced_uncompleted));
					tvSyncDate.setVisibility(View.GONE);
					
					AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setIconByKey("icon_warning_sign");
				} else {
					tvSync.setText(getString(R.string.last_synced_completed));
					tvSyncDate.setText(mInsertDate);
				}
	    	}						
		     		    
			if (mBackButton != null) {				
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener );				
			}				
			
			final TextView titleTv = (TextView) detailView.findViewById(R.id.title);
			
		    // The image setting, when present, replaces the plain header colour just set.
		    titleTv.setBackgroundColor(backgroundHeaderColor);
		    
			if ( IPConstants.app_settings.containsKey("app_std_booking_header_bg_image") ) {
				titleTv.setBackgroundDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_header_bg_image"), getActivity() ));
			}
			
			titleTv.setTextColor(booking_header_text_color);	    		    

			titleTv.setText( detailMap.get("name"));
		    
		    final TextView textTv = (TextView) detailView.findViewById(R.id.text);
		    textTv.setTextColor(textColor);
	    	textTv.setText( detailMap.get("text"));	    	
	    		    	
	    	//DETTAGLI SINGOLA COLONNA
	    	LinearLayout courseDetail = (LinearLayout) detailView.findViewById(R.id.course_detail);
	    	// The course-detail title reuses the booking header text colour.
	    	int courseDetailTitleTextColor = booking_header_text_color;
	    	// "full_detail" defaults to true, so only an explicit false hides the detail box
	    	// content, the calendar button and the favorites button.
	    	if ( in.getBooleanExtra("full_detail", true) ) {
	    	
		    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, boxAlpha, borderAlpha, borderWidth, null);
				courseDetail.setBackgroundDrawable(shapeDrawable);
		    	
		    	TableRow courseDetailHeader = (TableRow) detailView.findViewById(R.id.course_detail_title_tablerow_layout);	
		    	// "round_top" rounds only the upper corners, so the header sits flush on its box.
		    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, 0, borderWidth, "round_top");
				courseDetailHeader.setBackgroundDrawable(shapeDrawable);
		    			    	
		    	final ImageView cdHeaderIcon = (ImageView) detailView.findViewById(R.id.course_detail_header_icon);
		    	final AwesomeTextView cdHeaderTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_header_tvicon);

		    	
		    	//IMMAGINE IN ALTO
				if ( hasBookingLabelImage ) {					
					// hasBookingLabelImage chooses between bitmap icons from settings and font
					// icons from AwesomeTextView. Every icon pair below shows exactly one of the
					// two.
					cdHeaderIcon.setVisibility(View.VISIBLE);
					cdHeaderTvIcon.setVisibility(View.GONE);
					cdHeaderIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity() ));
				} else {
					cdHeaderIcon.setVisibility(View.GONE);
					cdHeaderTvIcon.setVisibility(View.VISIBLE);
					cdHeaderTvIcon.setIconByKey("icon_headline");					
					cdHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
					cdHeaderTvIcon.setIconSize(20);
				}
				
		    	//TESTO INTESTAZIONE
				final TextView cdHeaderTv = (TextView) detailView.findViewById(R.id.course_detail_header_text);
				cdHeaderTv.setTextColor(courseDetailTitleTextColor);

				final ImageView cdDataIcon = (ImageView) detailView.findViewById(R.id.course_detail_data_icon);
				final AwesomeTextView cdDataTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_data_tvicon);
			    //DATA
				if ( hasBookingLabelImage ) {					
					cdDataIcon.setVisibility(View.VISIBLE);
					cdDataTvIcon.setVisibility(View.GONE);
					cdDataIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_date_ico"), getActivity() ));
				} else {
					cdDataIcon.setVisibility(View.GONE);
					cdDataTvIcon.setVisibility(View.VISIBLE);
					cdDataTvIcon.setIconByKey("icon_date_calendar");					
					cdDataTvIcon.setIconColorByKey("app_booking_label_color");
					cdDataTvIcon.setIconSize(20);
				}			
					
		    	final TextView cdDataTv = (TextView) detailView.findViewById(R.id.course_detail_data_text);	    	
		    	cdDataTv.setTextColor(textColor);
		    	
		    	// With a non-empty date, the text reads dayOfWeek, a space, then the formatted
		    	// date. A missing or empty date shows dayOfWeek alone.
		    	if (detailMap.containsKey("date")) {
		    		dateString = detailMap.get("date");
		    	
		    		if ( StringsUtils.isNotEmpty(dateString) ) {
			    		cdDataTv.setText(dayOfWeek.concat(" ").concat(TimeDateUtils.formatDate(detailMap.get("date"))));
		    		} else {
		    			cdDataTv.setText(dayOfWeek);
		    		}
		    	} else {
	    			cdDataTv.setText(dayOfWeek);
	    		}

		    	final ImageView cdHourIcon = (ImageView) detailView.findViewById(R.id.course_detail_hour_icon);
		    	final AwesomeTextView cdHourTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_hour_tvicon);
			    //ORARIO CORSO
				if ( hasBookingLabelImage ) {					
					cdHourIcon.setVisibility(View.VISIBLE);
					cdHourTvIcon.setVisibility(View.GONE);
					cdHourIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_hour_ico"), getActivity() ));
				} else {
					cdHourIcon.setVisibility(View.GONE);
					cdHourTvIcon.setVisibility(View.VISIBLE);
					cdHourTvIcon.setIconByKey("icon_timetable");					
					cdHourTvIcon.setIconColorByKey("app_booking_label_color");
					cdHourTvIcon.setIconSize(20);
				}	
	
		    	//TESTO ORARIO
		    	final TextView cdHourTv = (TextView) detailView.findViewById(R.id.course_detail_hour_text);
		    	cdHourTv.setTextColor(textColor);
		    	// String.valueOf keeps a missing start hour from throwing, and a missing value
		    	// renders as the text "null". The result reads like "18:00 - 19:00".
		    	cdHourTv.setText( new StringBuilder(String.valueOf(detailMap.get("hour"))).append(" - ").append(detailMap.get("hour_stop")).toString());						

		    	final ImageView cdAreaIcon = (ImageView) detailView.findViewById(R.id.course_detail_area_icon);
		    	final AwesomeTextView cdAreaTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_area_tvicon);
		    	final TextView cdAreaTv = (TextView) detailView.findViewById(R.id.course_detail_area_text);
			    //SALA
		    	if ( in.getBooleanExtra("full_detail", true) ) {
		    		
		    		String area = detailMap.get("area");
		    		
		    		// With no area, the whole area row (icon, font icon and text) is hidden
		    		// instead of showing an empty line.
		    		if (StringsUtils.isEmpty(area)) {
		    			cdAreaIcon.setVisibility(View.GONE);
			    		cdAreaTv.setVisibility(View.GONE);
			    		cdAreaTvIcon.setVisibility(View.GONE);
					} else {
						
						if ( hasBookingLabelImage ) {					
							cdAreaIcon.setVisibility(View.VISIBLE);
							cdAreaTvIcon.setVisibility(View.GONE);
							cdAreaIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_sala_ico"), getActivity() ));
						} else {
							cdAreaIcon.setVisibility(View.GONE);
							cdAreaTvIcon.setVisibility(View.VISIBLE);
							cdAreaTvIcon.setIconByKey("icon_home");							
							cdAreaTvIcon.setIconColorByKey("app_booking_label_color");
							cdAreaTvIcon.setIconSize(20);
						}					
		    			cdAreaTv.setTextColor(textColor);

			    		cdAreaTv.setText( StringsUtils.capitalizeFirstLetters( area ) );
					}		    		
		    	}
		    	
			    // Trainers
		    	if (mTrainers == null) {
		    		// An empty list replaces null so the size checks below can run. mTrainers is
		    		// only filled by parseBookingDetailJSON when the JSON has a "trainers" array.
		    		mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
		    	}

		    	final ImageView cdStaffIcon = (ImageView) detailView.findViewById(R.id.course_detail_staff_icon);	 
		    	final AwesomeTextView cdStaffTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_detail_staff_tvicon);
		    	// The staff bitmap is loaded in every case, because its intrinsic width is also
		    	// used when a trainer row wraps.
		    	final BitmapDrawable staffIcon = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_staff_ico"), getActivity());
		    	
		    	cdStaffIcon.setImageDrawable(staffIcon);
		    	
		    	// With trainers, their names are laid out as clickable chips in horizontal rows
		    	// that wrap by measured text width.
		    	if (mTrainers != null && mTrainers.size() > 0) {
		    		
		    		if ( hasBookingLabelImage ) {					
		    			cdStaffIcon.setVisibility(View.VISIBLE);
		    			cdStaffTvIcon.setVisibility(View.INVISIBLE);
					} else {
						cdStaffIcon.setVisibility(View.INVISIBLE);
		    			cdStaffTvIcon.setVisibility(View.VISIBLE);
		    			cdStaffTvIcon.setIconByKey("icon_staffs");
		    			cdStaffTvIcon.setIconColorByKey("app_booking_label_color");
		    			cdStaffTvIcon.setIconSize(20);
					}	

			    	// Old chips are removed first, since this method runs again on every refresh.
			    	// staffLayoutArray keeps the row layouts so that pos can address the current
			    	// row.
			    	final LinearLayout staffName = (LinearLayout) detailView.findViewById(R.id.course_detail_staff_names);
			    	staffName.removeAllViews();
			    	LinearLayout layout = new LinearLayout(getActivity());
			        layout.setOrientation(LinearLayout.HORIZONTAL);
			        ArrayList<LinearLayout> staffLayoutArray = new ArrayList<LinearLayout>();				        		        
			        int pos = 0;
			        staffLayoutArray.add(layout);	
			        staffName.addView(layout);
			        
			        // The row budget starts at device width minus 20 pixels, and the finally block
			        // fixes it to that value whatever the try does.
			        int avaiableScreenWidth;
			        
					try {						
						avaiableScreenWidth = ( getDeviceWidth() - staffIcon.getIntrinsicWidth() - 20);
						avaiableScreenWidth = ( getDeviceWidth() - 20);
					} catch (final Exception e) {					
						e.printStackTrace();
						avaiableScreenWidth = ( getDeviceWidth() - 20);
					} finally {
						avaiableScreenWidth = ( getDeviceWidth() - 20);
					}
			        
			        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> filteredTrainers;
			        
			        // Trainers repeated under the same staffid become one chip.
			        filteredTrainers = ManipulateDataSets.eliminateDuplicates(mTrainers, "staffid");			        
			        
	    			if (filteredTrainers != null && filteredTrainers.size() > 0) {
	    				for (final ConcurrentHashMap<String, String> staff : filteredTrainers) {	    		        		    
	    					final TextView instructorButton = new TextView(getActivity());
	    					// The chip text colour is read from the tomorrow-button background
	    					// colour setting.
	    					int instructoButtonItemTextColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_tomorrow_button_bg_color"));
	    					instructorButton.setTextColor(instructoButtonItemTextColor);
	    			        instructorButton.setText(" \u2022 " + staff.get("name"));
	    			        final String staffId = staff.get("staffid");
	    			        // The staff id is kept in the tag so that the shared click handler can
	    			        // open the right StaffDetailActivity2.
	    			        instructorButton.setTag(staffId);
	    			        
	    			        final TextPaint paint = instructorButton.getPaint();
	    			        // The measured text width decides wrapping, because the TextView has
	    			        // not been laid out yet.
	    			        final int buttonWidth = (int) paint.measureText(instructorButton.getText().toString());

	    			        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			        buttonParams.rightMargin = 15;
	    			        buttonParams.bottomMargin = 10;
	    			        
	    			        // Each chip uses its width plus 20 pixels of budget. For example, with
	    			        // a budget of 700, names 200 and 300 wide leave 480 and then 160. A
	    			        // third 200-wide name needs 220, so it opens a new row with a budget
	    			        // of device width minus icon width minus 20 minus 220.
	    			        if ( ( avaiableScreenWidth - buttonWidth - 20 ) > 0  ) {
	    			        	avaiableScreenWidth = ( avaiableScreenWidth - buttonWidth - 20);
	    			        } else {
	    			        	layout = new LinearLayout(getActivity());
	    				        layout.setOrientation(LinearLayout.HORIZONTAL);
	    				        staffLayoutArray.add(layout);
	    				        staffName.addView(layout);
	    				        avaiableScreenWidth = ( getDeviceWidth() - staffIcon.getIntrinsicWidth() - 20 - buttonWidth - 20);
	    				        pos++;
	    			        }
	    			        	    			        
	    					instructorButton.setLayoutParams(buttonParams);			        
	    			        staffLayoutArray.get(pos).addView(instructorButton);
	    			        
	    			        instructorButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final String staffId = (String) v.getTag();
									Intent intent = new Intent(getActivity(), StaffDetailActivity2.class);							
									intent.putExtra("uniqueid",staffId);							
									startActivity(intent);										
								}
							});
	    				}  
	    			} else {					
						cdStaffIcon.setVisibility(View.GONE);
						cdStaffTvIcon.setVisibility(View.GONE);
					}
	    			
		    	} else {					
					cdStaffIcon.setVisibility(View.GONE);
					cdStaffTvIcon.setVisibility(View.GONE);
				}
		    	
	    	}
	    	
	    	// BOOK NOW BUTTON
	    	LinearLayout buttonBookNow = (LinearLayout) detailView.findViewById(R.id.button_book_now);	    		    		    	
			// The older contact-based "book now" button appears only online and only when the data
			// carries no is_bookable key. When that key is present, the availability section below
			// takes over instead.
			if ( ! detailMap.containsKey("is_bookable") && haveNet ) {				
		    	buttonBookNow.setVisibility(View.VISIBLE);
		    	
		    	TextView textviewBookNow = (TextView) findViewById(R.id.textview_book_now);
		    	
		    	// With no phone, SMS or email contact, there is no way to book by contact, so the
		    	// button is hidden.
		    	if (detailMap.get("phone").equals("") && detailMap.get("sms").equals("") && detailMap.get("email").equals("")) {
		    		buttonBookNow.setVisibility(View.GONE);
		    	} else {
		    		
			    	if ( IPConstants.app_settings.containsKey("app_std_booking_confirm_button_bg_image") ) {
						buttonBookNow.setBackgroundDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_image"), getActivity() ));
					} else {
						
						int buttonBookNowColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));
				    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, buttonBookNowColor, buttonBookNowColor, boxAlpha, borderAlpha, borderWidth, null);
				    	buttonBookNow.setBackgroundDrawable(shapeDrawable);
					}
			    		
		    		textviewBookNow.setTextColor(booking_header_text_color);		    	
					buttonBookNow.setOnClickListener(new OnClickListener() {
			    		
						@Override
						public void onClick(View v) {
							if ( v != null) {
								// This path opens BookNowActivityOld2 with only the id and
								// weekday, unlike startBookNowViewActivity, which opens
								// BookNowActivityNew2 with all the parameters.
								Intent intent = new Intent(BookingDetailActivity2.this, BookNowActivityOld2.class);		
								intent.putExtra("uniqueid", course_uniqueId);	
								intent.putExtra("dayOfWeek", dayOfWeek);
								startActivity(intent);	
							}						
						}
			    		
					});
				}	
			} else {
				buttonBookNow.setVisibility(View.GONE);
			}	     
			
			// NEW BOOKING AVAILABILITY
	    	final LinearLayout courseBookingAvailability = (LinearLayout) detailView.findViewById(R.id.booking_availability);
	    	
	    	// The availability box needs both a network connection and an is_bookable key.
	    	// Otherwise the box is hidden.
	    	if (haveNet) {
		    	if ( detailMap.containsKey("is_bookable")) {				
			    	try {				    		
						// Binds the booking widgets to fields. This must run before the status
						// logic, which writes to actionBtn, statusLayout and the counters.
						detailView = resolveLayoutElements(detailView);	
						
			    		shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, boxAlpha, borderAlpha, borderWidth, null);
			    		courseBookingAvailability.setBackgroundDrawable(shapeDrawable);
			    	
				    	TableRow courseDetailHeader = (TableRow) detailView.findViewById(R.id.booking_availability_title_tablerow_layout);	
				    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, 0, borderWidth, "round_top");
				    	courseDetailHeader.setBackgroundDrawable(shapeDrawable);
				    			    	
				    	final ImageView cdHeaderIcon = (ImageView) detailView.findViewById(R.id.booking_availability_header_icon);
				    	final AwesomeTextView cdHeaderTvIcon = (AwesomeTextView) detailView.findViewById(R.id.booking_availability_header_tvicon);
				    	
				    	//IMMAGINE IN ALTO
						if ( hasBookingLabelImage ) {					
							cdHeaderIcon.setVisibility(View.VISIBLE);
							cdHeaderTvIcon.setVisibility(View.GONE);
							cdHeaderIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity() ));
						} else {
							cdHeaderIcon.setVisibility(View.GONE);
							cdHeaderTvIcon.setVisibility(View.VISIBLE);
							cdHeaderTvIcon.setIconByKey("icon_headline");							
							cdHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
							cdHeaderTvIcon.setIconSize(20);
						}
						
				    	//TESTO INTESTAZIONE
						final TextView cdHeaderTv = (TextView) detailView.findViewById(R.id.booking_availability_header_text);
						cdHeaderTv.setTextColor(booking_header_text_color);
						
					    //parse response data
					    if ( responseMap != null && responseMap.size() > 0 ) {
					    	// After a booking action, counts and status come from the server
					    	// answer, and the user starts as "available". isClosed is forced to
					    	// "0", so the answer alone can never report a closed class.
					    	booked_item = responseMap.get("reservation_count");
							enqueued_item = responseMap.get("queue_count");
							available_item = responseMap.get("available_units");
							isBookAble = responseMap.get("is_bookable");	
							message = responseMap.get("message");
							isClosed = "0";
							user_status = "available";
							if (StringsUtils.isNotEmpty(responseMap.get("published")) && responseMap.get("published").equals("1") && responseMap.get("published").equals("1") ) {
								 String isPublished = "is_published";
								Log(isPublished);
							}
							
							// Marks that a booking change happened, so that onBackPressed restarts
							// the pager.
							actionDone = "yes";
							
							// code is cleared for every task except check-in, so any message in a
							// cancel answer also takes this path. A failing check-in with a
							// message does too. In both cases the alert shows and the method
							// returns early.
							if (StringsUtils.isNotEmpty(message) && ! code.equals("200")) {
								onBookingAlert(R.string.checkin, message, "-ve");
								
								boolean isFailureCase = true;
								if (isFailureCase) {
									// The early return skips the rest of the build, so the
									// progress bar and scroll view are handled here instead.
									dismissPBar();
									mScrollView.setVisibility(View.VISIBLE);
									return;
								}
								
							} else {
								// A check-in answer with code 200 shows the success alert and sets
								// the user to "checked_user", which maps to CHECKEDIN.
								if (code.equals("200")) {
									onBookingAlert(R.string.checkin, message, "+ve");			
									user_status = "checked_user";
								}							
							}
					    } else {
					    	// Without an answer, the values come from the merged detail map. For
					    	// an is_bookable of 0, parseBookingDetailJSON filled them with empty
					    	// strings.
					    	booked_item = detailMap.get("booked");
							enqueued_item = detailMap.get("queue");
							available_item = detailMap.get("available");
							isBookAble = detailMap.get("is_bookable");
							isClosed = detailMap.get("closed");
							user_status = detailMap.get("user_status");
						    checked_in = detailMap.get("checked_in");
						    canUserCheckIn = detailMap.get("user_can_checkin");
						    show_booking_list = detailMap.get("show_booking_list");
						    
						    // A booked user who has not checked in yet but is allowed to is shown
						    // the check-in button instead of "cancel booking".
						    if (StringsUtils.isNotEmpty(user_status) && user_status.equalsIgnoreCase("booked") && StringsUtils.isNotEmpty(checked_in) && StringsUtils.isNotEmpty(canUserCheckIn) && checked_in.equals("0") && canUserCheckIn.equals("1")) {
								user_status = "checkable_user";
							}
					    }												
					    
					    try {
					    	// Empty values are given defaults so that Integer.valueOf cannot fail
					    	// on "". Non-numeric text still throws and is caught below, which
					    	// leaves system_status unchanged.
					    	if (TextUtils.isEmpty(isClosed)) {
					    		isClosed = "0";
					    	}
					    	
					    	if (TextUtils.isEmpty(isBookAble)) {
					    		isBookAble = "0";
					    	}
					    	
					    	if (TextUtils.isEmpty(booked_item)) {
					    		booked_item = "0";
					    	}
					    	
					    	if (TextUtils.isEmpty(enqueued_item)) {
					    		enqueued_item = "0";
					    	}
					    	
					    	if (TextUtils.isEmpty(available_item)) {
					    		available_item = "0";
					    	}
						    booked_number = Integer.valueOf(booked_item);
						    queued_number = Integer.valueOf(enqueued_item);
						    available_number = Integer.valueOf(available_item);					    
						    
						    // With the defaults this is normally true. For example, available 0
						    // and queued 0 give 0 > -1, so getSystemStatus runs and returns
						    // "queued_system" for a bookable class.
						    if ( isBookAble != null && isClosed != null  && available_number + queued_number > -1 ) {
						    	system_status = getSystemStatus(isBookAble, isClosed, available_number, queued_number);
						    }
						    
						} catch (NumberFormatException nfex) {
							nfex.printStackTrace();
						}
						
					    Log("USER STATUS: " + user_status + " SYSTEM STATUS: " + system_status);
					    
					    // Classes that are not bookable ("free_system"), bookable classes with
					    // negative availability ("other_system"), and unresolved states hide both
					    // the booking bar and the availability box.
					    if ((StringUtils.isEmpty(system_status)) || (system_status.equalsIgnoreCase("other_system") || system_status.equalsIgnoreCase("free_system")) ) {
					    	bookingLayout.setVisibility(View.GONE);
					    	courseBookingAvailability.setVisibility(View.GONE);
					    } else {
					    	  bookingLayout.setVisibility(View.VISIBLE);
					    	  
							    ///SETTING POSITION ON QUEUE
							    int q_position = -1;														    
							    // q_position stays -1 when there is no queue_position key, and a
							    // value that fails to parse becomes 0. Both values select the
							    // "first position" subtitle for female users and an empty subtitle
							    // for male users.
							    if (detailMap.containsKey("queue_position")) {
							    	position_on_q = detailMap.get("queue_position");
							    	if ( StringsUtils.isNotEmpty(position_on_q)) {
							    		try {
											q_position = Integer.valueOf(position_on_q);
										} catch (Exception e) {
											e.printStackTrace();
											q_position = 0;
										}											    	
							    	}
							    }		   
							    
							    
							    //internal button actions		
							    if (actionBtn != null) {							    	
							    	// Under an InForYou login that lacks a complete stored
							    	// session, the user is forced to "undefined". This shows the
							    	// login button unless the class is closed.
							    	if ( hasInForYouLogin() ) {
							    		if ( ! hasInforYouSession() ) {
							    			user_status = "undefined";
							    		}
							    	}
							    	
							    	String[] tvTexts;
							    	// getStatus checks the system state first. For example,
							    	// "closed_system" gives EXPIRED, and "available_system" with
							    	// user "available" gives BOOKABLE. After that the user state
							    	// decides.
							    	UserStatusPolicy mStatusPolicy = getStatus(user_status, system_status);	
							    	
									switch (mStatusPolicy) {
									
									// Checked-in users see only the status texts, and the counter
									// row and the action button are hidden.
									case CHECKEDIN:										    										    										
										tvTexts = getStringForStatusView(booked_number, queued_number, q_position);
										setStatusTexts(tvTexts);	
										statusLayout.setVisibility(View.GONE);
										actionBtn.setVisibility(View.GONE);
										break;	
									
									// The check-in button is wired to checkInListener, which
									// starts the "checkin" task without a confirmation.
									case CHECKABLE:										
										tvTexts = getStringForStatusView(booked_number, queued_number, q_position);
										setStatusTexts(tvTexts);
										statusLayout.setVisibility(View.GONE);
										actionBtn.setText( getString(R.string.checkin));
										actionBtn.setTextColor(Color.BLACK);
										actionBtn.setOnClickListener(checkInListener);
										actionBtn.setBackgroundStateColors("reserve", true, false);
										break;
										
									// The task tag tells negativeListener which cancel task to
									// confirm and send.
									case ENQUEUED:										    										    										
										tvTexts = getStringForStatusView(booked_number, queued_number, q_position);
										setStatusTexts(tvTexts);	
										statusLayout.setVisibility(View.GONE);
										actionBtn.setText(getString(R.string.btn_cancel_from_queue));
										actionBtn.setTextColor(Color.WHITE);
										actionBtn.setOnClickListener(negativeListener);
										actionBtn.setTag(R.id.task_name, "canceluserfromqueue");
										actionBtn.setBackgroundStateColors("dequeue", true, false);
										break;
										
									// The status texts are left as resolveLayoutElements set them
									// (hidden), and the counters stay visible.
									case BOOKABLE:										    										    										
										actionBtn.setText( getString(R.string.btn_book_now));
										actionBtn.setTextColor(Color.BLACK);
										actionBtn.setOnClickListener(positiveListener);
										actionBtn.setBackgroundStateColors("enqueue", true, false);
										break;
										
									case QABLE:										    										    										
										statusLayout.setVisibility(View.VISIBLE);
										actionBtn.setText(getString(R.string.btn_join_in_queue));
										actionBtn.setTextColor(Color.BLACK);
										actionBtn.setOnClickListener(positiveListener);
										actionBtn.setBackgroundStateColors("enqueue", true, false);
										break;
										
									case BOOKED:										    										    										
										tvTexts = getStringForStatusView(booked_number, queued_number, q_position);
										setStatusTexts(tvTexts);	
										statusLayout.setVisibility(View.GONE);
										actionBtn.setText(getString(R.string.btn_cancel_booking));
										actionBtn.setTextColor(Color.WHITE);
										actionBtn.setOnClickListener(negativeListener);
										actionBtn.setTag(R.id.task_name, "canceluserreservation");
										actionBtn.setBackgroundStateColors("cancelbooking", true, false);
										break;
										
									// A user without a session sees a login button.
									// positiveListener then routes to the InForYou or regular
									// login.
									case UNDEFINED:		
										statusLayout.setVisibility(View.VISIBLE);
										actionBtn.setText( getString(R.string.login_btn_text) );
										actionBtn.setOnClickListener(positiveListener);
										if (hasInForYouLogin()) {
											actionBtn.setTextColor(Color.WHITE);
											actionBtn.setBackgroundStateColors("inforyou_login", true, false);
										} else {
											actionBtn.setTextColor(Color.BLACK);	
											actionBtn.setBackgroundStateColors("login", true, false);
										}										
										break;		
										
									// A closed class shows only the counters. bar0 and bar100 are
									// removed and there is no action button.
									case EXPIRED:										    										    										
										statusLayout.setVisibility(View.VISIBLE);
										bar0.setVisibility(View.GONE);
										bar100.setVisibility(View.GONE);
										actionBtn.setVisibility(View.GONE);
										break;
									}									
							    }
							    
							    // The raw strings are displayed, so a value that failed to parse
							    // still shows as received.
							    tv_booked_number.setText(booked_item);
							    tv_queue_number.setText(enqueued_item);
							    tv_available_number.setText(available_item);
							    
							    tv_booked_status.setText( getString(R.string.text_booked_items_number) );
							    tv_queue_status.setText( getString(R.string.text_enqueued_items_number) );
							    tv_available_status.setText( getString(R.string.text_available_items_number) );
							    
							    tv_other_user.setText( getString(R.string.other_booked_users_text));							    
							    tv_other_user.setOnClickListener(showOthesListenter);			
							    
							    // Any show_booking_list value other than "1" or "0" leaves bar100
							    // and the link as they were.
							    if (StringsUtils.isNotEmpty(show_booking_list)) {
									if (show_booking_list.equals("1")) {
										bar100.setVisibility(View.VISIBLE);
										tv_other_user.setVisibility(View.VISIBLE);
									} else if (show_booking_list.equals("0")) {
										bar100.setVisibility(View.GONE);
										tv_other_user.setVisibility(View.GONE);
									}							    	
							    } else {
									bar100.setVisibility(View.GONE);
									tv_other_user.setVisibility(View.GONE);
							    }
							    
							    // The counts are parsed again so that the singular checks below
							    // use the current strings, whatever happened in the earlier parse.
							    try {			    	
							    	if (StringsUtils.isNotEmpty(booked_item)) {
							    		booked_number = Integer.valueOf(booked_item);
								    }
							    	
							    	if (StringsUtils.isNotEmpty(available_item)) {
							    		available_number = Integer.valueOf(available_item);
								    }							    	
							    } catch (NumberFormatException nfex) {
							    	nfex.printStackTrace();
							    } finally {
							    	
							    	if (StringsUtils.isNotEmpty(booked_item)) {
							    		booked_number = Integer.valueOf(booked_item);
								    }
							    	
							    	if (StringsUtils.isNotEmpty(available_item)) {
							    		available_number = Integer.valueOf(available_item);
								    }	
							    	
									// In an Italian locale, counts of 0 or 1 switch the booked and
									// available labels to their singular forms.
									if (booked_number > -1) {
										
										if (booked_number < 2) {									
											if (AndroidUtils.getLocale(getActivity()).equals(Locale.ITALY) || AndroidUtils.getLocale(getActivity()).equals(Locale.ITALIAN)) {
												tv_booked_status.setText( getString(R.string.text_booked_items_number_singular) );
											}									
										}
									}
									
									if (available_number > -1) {
										
										if (available_number < 2) {	
											if (AndroidUtils.getLocale(getActivity()).equals(Locale.ITALY) || AndroidUtils.getLocale(getActivity()).equals(Locale.ITALIAN)) {
												tv_available_status.setText( getString(R.string.booking_status_available_singular) );
											}
										}		
									}
								}							    						    
							    // A custom font from assets/fonts is applied to all counter texts
							    // and to the other-users link. tv_user_status gets it in the
							    // second block.
							    if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal")) {
									final Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/" +  IPConstants.app_settings.get("app_std_booking_texts_font_normal"));
									subtv_user_status.setTypeface(tvTitleTypeface);
									tv_booked_number.setTypeface(tvTitleTypeface);
									tv_queue_number.setTypeface(tvTitleTypeface);
									tv_available_number.setTypeface(tvTitleTypeface);
									tv_booked_status.setTypeface(tvTitleTypeface);
									tv_queue_status.setTypeface(tvTitleTypeface);
									tv_available_status.setTypeface(tvTitleTypeface);			
									tv_other_user.setTypeface(tvTitleTypeface);										
								}
							    
							    if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal")) {
							    	final Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/" +  IPConstants.app_settings.get("app_std_booking_texts_font_normal"));									
									tv_user_status.setTypeface(tvTitleTypeface);								
								}
						
							    // The booking bar background and the divider bars use colours from
							    // the settings only when the keys exist. Otherwise the layout
							    // defaults stay.
							    if ( IPConstants.app_settings.containsKey("app_std_booking_layout_booknow_bg_color") && IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color") != null ) {
							    	int bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color"));
							    	bookingLayout.setBackgroundColor(bg_color);
							    }
							    
							    if ( IPConstants.app_settings.containsKey("app_std_booking_layout_line_color") && IPConstants.app_settings.get("app_std_booking_layout_line_color") != null ) {
							    	int bar_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
							    	bar0.setBackgroundColor(bar_color);
								    bar6.setBackgroundColor(bar_color);
								    bar7.setBackgroundColor(bar_color);
								    bar100.setBackgroundColor(bar_color);
							    }							   
							
								// The defaults are gray for booked, yellow for queued and green
								// for available. Each colour tints its number and a rounded label
								// with radius 16 and stroke 2, and the available colour also tints
								// the user status text.
								int booked_color = Color.GRAY;
								if ( IPConstants.app_settings.containsKey("app_std_booking_booked_item_color") && IPConstants.app_settings.get("app_std_booking_booked_item_color") != null ) {
									booked_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_booked_item_color"));									
								}
								tv_booked_number.setTextColor(booked_color);									
								AndroidUtils.drawRoundedView(tv_booked_status, 16, booked_color, booked_color, 2);
								int queue_color = Color.YELLOW;
								if ( IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && IPConstants.app_settings.get("app_std_booking_queue_item_color") != null ) {
									queue_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));									
								}							
								tv_queue_number.setTextColor(queue_color);									
								AndroidUtils.drawRoundedView(tv_queue_status, 16, queue_color, queue_color, 2);
								int available_color = Color.GREEN;
								if ( IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && IPConstants.app_settings.get("app_std_booking_available_item_color") != null ) {
									available_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));									
								}
								tv_available_number.setTextColor(available_color);				
								tv_user_status.setTextColor(available_color);		
								AndroidUtils.drawRoundedView(tv_available_status, 16, available_color, available_color, 2);				
					    }
				    } catch (Exception ex) {
						// Any failure in the availability block is only logged, so the rest of the
						// screen is still built.
						ex.printStackTrace();
					}
			    	
		    	} else {
		    		courseBookingAvailability.setVisibility(View.GONE);
		    	}
	    	} else {
	    		courseBookingAvailability.setVisibility(View.GONE);
	    	}
	    	
	    	//NEW TRAINING AVAILABILITY
	    	if (mSchedules == null) {
				// An empty list replaces null so that the size check cannot throw. mSchedules is
				// filled only from an "activities" JSON array.
				mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
			}
	    	
		    final LinearLayout courseAvailability = (LinearLayout) detailView.findViewById(R.id.course_availability);
		    
		    // The weekly schedule list is shown only online and only when schedules exist.
		    if (haveNet && mSchedules.size() > 0 ) {			    				    	
		    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, boxAlpha, borderAlpha, borderWidth, null);
				courseAvailability.setBackgroundDrawable(shapeDrawable);
		    						    	
		    	final TableRow courseAvailabilitylHeader = (TableRow) detailView.findViewById(R.id.course_availability_title_tablerow_layout);	
		    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, 0, borderWidth, "round_top");
		    	courseAvailabilitylHeader.setBackgroundDrawable(shapeDrawable);
		    		    	
		    	final ImageView caHeaderIcon = (ImageView) detailView.findViewById(R.id.course_availability_title_icon);
		    	final AwesomeTextView caHeaderTvIcon = (AwesomeTextView) detailView.findViewById(R.id.course_availability_title_tvicon);

		    	//IMMAGINE IN ALTO
		    	if ( hasBookingLabelImage ) {					
					caHeaderIcon.setVisibility(View.VISIBLE);
					caHeaderTvIcon.setVisibility(View.GONE);
					caHeaderIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity() ));
				} else {
					caHeaderIcon.setVisibility(View.GONE);
					caHeaderTvIcon.setVisibility(View.VISIBLE);
					caHeaderTvIcon.setIconByKey("icon_headline");					
					caHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
					caHeaderTvIcon.setIconSize(20);
				}
		    	
		    	//TESTO INTESTAZIONE
		    	final TextView caHeaderTv = (TextView) detailView.findViewById(R.id.course_availability_title_text);
		    			    	
		    	caHeaderTv.setTextColor(booking_header_text_color);
				    	
				// The group indicator is removed because each group row is a CheckedTextView whose
				// checked state follows the expansion.
				final ExpandableListView expandableList = (ExpandableListView) detailView.findViewById(R.id.daysExpandableListView);
				expandableList.setGroupIndicator(null);
				expandableList.setClickable(true);
				expandableList.setVisibility(View.VISIBLE);				
				
				expandableList.setDivider(new ColorDrawable(Color.TRANSPARENT));
				
				shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, boxAlpha, borderAlpha, 1, null);
				expandableList.setBackgroundDrawable(shapeDrawable);
				
				// Group names are keyed by the weekday number, so several schedules on the same
				// day collapse into one group.
				HashMap<String, String> groupItemMap = new HashMap<String, String>();
				ArrayList<Object> childItem = new ArrayList<Object>();				
				ArrayList<String> groupItem = new ArrayList<String>();		    	
				
				DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
				
				// The array from getWeekdays() starts at index 1 for Sunday, so weekday n maps to
				// index n + 1. For example, "0" gives Sunday and "2" gives Tuesday.
				String[] weekdays = dfs.getWeekdays();	
				
				for (ConcurrentHashMap<String, String> schedule : mSchedules) {
					final int weekday = Integer.parseInt(schedule.get("weekday"));		
					String capitalizedWeekDay = StringsUtils.capitalizeFirstLetters(weekdays[weekday + 1]);		
					groupItemMap.put( String.valueOf(weekday), capitalizedWeekDay);
				}
				
				// TreeMap orders the groups by their keys as strings. This matches numeric order
				// for the single-digit weekdays 0 to 6.
				final TreeMap<String, String> treeMap = new TreeMap<String, String>(groupItemMap);	
				final Set<Entry<String, String>> treeSet = treeMap.entrySet();						    	
				Iterator<Entry<String, String>> iterator = treeSet.iterator();
			     
				while (iterator.hasNext()) {			    	 
					Map.Entry<String, String> entry = (Map.Entry<String, String>)iterator.next();
					groupItem.add( entry.getValue() );
					
					ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();
					
					// Each group collects every schedule whose capitalised day name equals the
					// group's name. The title is "start - stop", and the subtitle is the area.
					for ( ConcurrentHashMap<String, String> item : mSchedules) {
						String capitalizedWeekDay = StringsUtils.capitalizeFirstLetters(weekdays[Integer.parseInt(item.get("weekday"))+1]);			    		
						
			    		if (entry.getValue().equals(capitalizedWeekDay)) {
			    			HashMap<String, String> childMap = new HashMap<String,String>();
			    			childMap.put("uniqueid", item.get("uniqueid"));
			    			childMap.put("weekday", item.get("weekday"));
			    			childMap.put("title", new StringBuilder(String.valueOf(item.get("hour"))).append(" - ").append(item.get("hour_stop")).toString());
			    			childMap.put("subtitle", item.get("area"));
			    			child.add(childMap);
			    		}
			    		
			    	}
			    	childItem.add(child);			    	
			    }	
									
				final BookingExpandableListAdapter expandableAdapter = new BookingExpandableListAdapter(groupItem, childItem);
				expandableAdapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE));
				expandableList.setAdapter(expandableAdapter);

				ViewGroup.LayoutParams params = expandableList.getLayoutParams();
				// A fixed height for the collapsed list is needed because a list inside a
				// ScrollView does not size itself. For example, 3 groups at density 2 give 3 × 48
				// × 2 = 288 pixels plus padding.
				params.height = (int) (expandableList.getPaddingTop() + 48 * density * expandableList.getExpandableListAdapter().getGroupCount() + expandableList.getPaddingBottom());
				expandableList.setLayoutParams(params);					

				// On expansion the height grows by 44 dp per child row of that group. For example,
				// 2 rows at density 2 add 176 pixels. Collapse subtracts the same amount.
				expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {
				    @Override
				    public void onGroupExpand(int groupPosition) {							
				    	int totalHeight = expandableList.getHeight();
					    totalHeight = totalHeight + (int) (44 * density *  expandableAdapter.getChildrenCount(groupPosition));
					    ViewGroup.LayoutParams params = expandableList.getLayoutParams();
					    params.height = totalHeight ;
					    expandableList.setLayoutParams(params);
					    expandableList.requestLayout();							 
				    }
				});
					    			
				expandableList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
				    @Override
				    public void onGroupCollapse(int groupPosition) {								    	
				    	int totalHeight = expandableList.getHeight();			    					
					    totalHeight = totalHeight - (int) (44 * density * expandableAdapter.getChildrenCount(groupPosition));
					    ViewGroup.LayoutParams params = expandableList.getLayoutParams();
					    params.height = totalHeight ;
					    expandableList.setLayoutParams(params);
					    expandableList.requestLayout();			    					
				    }
				});				
		    } else {		    	
		    	courseAvailability.setVisibility(View.GONE);
		    }				
				
		    final LinearLayout addToCalendar = (LinearLayout) detailView.findViewById(R.id.add_to_calendar_button);
		    final LinearLayout addToFavorites = (LinearLayout) detailView.findViewById(R.id.add_to_favorites_button);
		    
	    	if ( in.getBooleanExtra("full_detail", true) ) {	
	    		shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, boxAlpha, borderAlpha, borderWidth, null);
	    		addToCalendar.setBackgroundDrawable(shapeDrawable);
		    	
		    	final ImageView addToCalendarIcon = (ImageView) detailView.findViewById(R.id.add_to_calendar_icon);	
		    	final AwesomeTextView addToCalendarTvIcon = (AwesomeTextView) detailView.findViewById(R.id.add_to_calendar_tvicon);
		    	
		    	if ( hasBookingLabelImage ) {					
		    		addToCalendarIcon.setVisibility(View.VISIBLE);
		    		addToCalendarTvIcon.setVisibility(View.GONE);
		    		addToCalendarIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_add_calendar_svc_ico"), getActivity() ));
				} else {
					addToCalendarIcon.setVisibility(View.GONE);
		    		addToCalendarTvIcon.setVisibility(View.VISIBLE);
		    		addToCalendarTvIcon.setIconSize(15);
		    		addToCalendarTvIcon.setIconByKey("icon_add");		    		
		    		addToCalendarTvIcon.setIconColorByKey("app_booking_label_color");
				}	 
		    	
		    	final ClickableTextView addToCalendarTv = (ClickableTextView) detailView.findViewById(R.id.add_to_calendar_text);
	    	    addToCalendarTv.setTextColor(textColor);	  
	    	    
	    	    final String uniqueid = detailMap.get("uniqueid");
	    	    final String name = detailMap.get("name");
	    	    final String description = detailMap.get("text");
	    	    final String hourStart = detailMap.get("hour");
	    	    final String hourStop = detailMap.get("hour_stop");
	    	    final String area = detailMap.get("area");    
	    	    
	  	      // The fallback date is today moved forward by dayPosition days. For example, a
	  	      // dayPosition of 2 on a Monday gives that Wednesday.
	  	      final Calendar calendar = Calendar.getInstance();
	  	      calendar.setTime(new Date());
	  	      calendar.add(Calendar.DAY_OF_YEAR, in.getIntExtra("dayPosition", 0));
	  	      
			    if (StringsUtils.isEmpty(dateString)) {
			    	dateString = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());			    	
			    }
	    		    	    
	    	    addToCalendar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						// Start and end come from the same date combined with the start and stop
						// hours.
						final long startTime = TimeDateUtils.prepareDateToCalendar(dateString, hourStart);						
						long endTime = TimeDateUtils.prepareDateToCalendar(dateString, hourStop);						
						
						// When both resolve to the same instant, the event is given a length of
						// 7,200,000 ms, which is two hours.
						if (startTime == endTime) {
							endTime = startTime + 7200000; //2-Hours
						}						
				
						// A match is found by title and start date, so a second tap for the same
						// class on the same day only shows the "exists" toast.
						final boolean exists = eventExists(startTime, endTime, name);
						if (!exists) {
							// These values are written directly to the calendar provider only when
							// no app handles the insert intent, and they target calendar id 1.
							final ContentValues activity = new ContentValues();
							activity.put("calendar_id", 1);
							activity.put("title", name);
							activity.put("description", description);
							activity.put("eventLocation", area);
							activity.put("dtstart", startTime);
							activity.put("dtend", endTime);
							activity.put("allDay", 0);
							activity.put("hasAlarm", 1);
							
							final Uri acitivitiesUri = CalendarContract.Events.CONTENT_URI;
							
							Intent intent = new Intent(Intent.ACTION_INSERT)
							        .setType("vnd.android.cursor.item/event")
							        .putExtra("beginTime", startTime)
							        .putExtra("endTime", endTime)
							        .putExtra("allDay", false)
							        .putExtra("title", name)
							        .putExtra("description", description)
							        .putExtra("eventLocation", area)
							        .putExtra("allDay", 0)
							        .putExtra("hasAlarm", 1);							
							
							// If any activity can handle the insert intent, it opens prefilled for
							// the user to confirm. Otherwise the event is inserted directly. A
							// failure on either path shows the error toast.
							List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);	
							
							try {
								if (list.size() == 0) {
									getContentResolver().insert(acitivitiesUri, activity);								
									addedToCalendarToast();   
								} else {
									startActivity(intent);
								}
							} catch (Exception ex) {
								errorToAddCalendarToast();
							}
							
						} else {
							existsInCalendarToast();
						}
					}
				});		    	
	    	    
	    	    //aggiungi ai preferiti
	    		addToFavorites.setBackgroundDrawable(shapeDrawable);
	    		
	    		// The favorites box reuses the drawable most recently created for the calendar
	    		// box.
	    		final ImageView addToFavoritesIcon = (ImageView) detailView.findViewById(R.id.add_to_favorites_icon);	
		    	final AwesomeTextView addToFavoritesTvIcon = (AwesomeTextView) detailView.findViewById(R.id.add_to_favorites_tvicon);
		    	
		    	if ( hasBookingLabelImage ) {					
		    		addToFavoritesIcon.setVisibility(View.VISIBLE);
		    		addToFavoritesTvIcon.setVisibility(View.GONE);
		    		addToFavoritesIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_favorites_svc_ico"), getActivity() ));
				} else {
					addToFavoritesIcon.setVisibility(View.GONE);
		    		addToFavoritesTvIcon.setVisibility(View.VISIBLE);
		    		addToFavoritesTvIcon.setIconSize(15);
		    		addToFavoritesTvIcon.setIconByKey("icon_star");		    		
		    		addToFavoritesTvIcon.setIconColorByKey("app_booking_label_color");
				}	
	    		
	    	    final ClickableTextView addToFavoritesTv = (ClickableTextView) detailView.findViewById(R.id.add_to_favorites_text);
	    	    addToFavoritesTv.setTextColor(textColor);
	    	    
		    	addToFavorites.setOnClickListener(new OnClickListener() {
		    		@Override
		    		public void onClick(View v) { 		    			
		    			// addFavorites returning false is reported as "already in favorites".
		    			if ( mDatabaseHelper.addFavorites(uniqueid, "courses") ) {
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
	    	
	    	// This check runs whatever full_detail is, so a course already in favorites never
	    	// shows the favorites button.
	    	if (mDatabaseHelper.isFavoriteExist(detailMap.get("uniqueid"), "courses")) {
				findViewById(R.id.add_to_favorites_button).setVisibility(View.GONE);
			}

	    	//GALLERY	    	
	    	final LinearLayout galleryContainer = (LinearLayout) detailView.findViewById(R.id.gallery_container); 
	    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, boxAlpha, borderAlpha, borderWidth, null);
	    	galleryContainer.setBackgroundDrawable(shapeDrawable);	
	    	
	    	LinearLayout gallery_header = (LinearLayout) detailView.findViewById(R.id.gallery_header);
	    	shapeDrawable = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, 0, borderWidth, "round_top");
	    	gallery_header.setBackgroundDrawable(shapeDrawable);
	    	
	    	final TextView cgHeaderTv = (TextView) detailView.findViewById(R.id.gallery_header_title);
	    	cgHeaderTv.setTextColor(booking_header_text_color);
	    	
	    	// The loop index becomes each thumbnail's view id. The tap handler passes it on as
	    	// "imageNumber", so the viewer opens at that image.
	    	int idx = 0;
			if (mGalleryImages != null) {				
				if (mGalleryImages.size() > 0) {					
					LinearLayout gallery_thumbs = (LinearLayout) detailView.findViewById(R.id.gallery_thumbs);					

					gallery_thumbs.removeAllViews();
					for (String imageName : mGalleryImages) {
						final ImageView imageView = new ImageView(getActivity());
						// Thumbnails are 50 dp squares with a 5 pixel gap, for example 100 × 100
						// pixels at density 2.
						LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams( (int) (50 * density), (int) (50 * density));
						imageViewLayoutParams.rightMargin = 5;
						imageView.setLayoutParams(imageViewLayoutParams);					
						imageView.setId(idx);
						
						gallery_thumbs.addView(imageView);
						// The preview address is built from the userid setting, a fixed 60x60c
						// size segment and the file name.
						final String previewImageUrl = "http://cdn.imagehost.example/" + IPConstants.app_settings.get("userid") + "/60x60c/" + imageName;										
						
						// Previews are cached on disk only, wait 500 ms before loading, and show
						// the default icon when the address is empty.
						final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_icon)
						.delayBeforeLoading(500)
						.cacheInMemory(false)
						.cacheOnDisc(true)
						.build();							
						
						imageLoader.displayImage(previewImageUrl, imageView, displayOptions, new ImageLoadingListener() {				
							@Override					
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {								
								
							}
							@Override		
							public void onLoadingCancelled(String imageUri, View view) {
							}							
						}, new ImageLoadingProgressListener() {							
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
							}
						});
						
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {		
								Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);		
								intent.putExtra("imageList",mGalleryImages);			
								intent.putExtra("imageNumber",imageView.getId());			
								startActivity(intent);																	
							}
						});
						idx++;		
					}
				} else {
					galleryContainer.setVisibility(View.GONE);
				}
			} else {
				galleryContainer.setVisibility(View.GONE);
			}		

			// Online, the progress layout shows and the picture stays hidden until
			// DownloadImagesTask, which receives pLayout, finishes. Offline, both are hidden.
			final LinearLayout pLayout = (LinearLayout) detailView.findViewById(R.id.id_progressBar);
			mPic = (ImageView) detailView.findViewById(R.id.pic);
			
			if (! haveNet) {
		    	pLayout.setVisibility(View.GONE);
		    	mPic.setVisibility(View.GONE);
			} else {
				pLayout.setVisibility(View.VISIBLE);
			}	 
			
			if (pLayout.getVisibility() == View.VISIBLE) {
		    	mPic.setVisibility(View.GONE);
			}
	    	
	        widthDevice = getDeviceWidth();	 	      
	    	
	        // The main picture address asks for an image at the current device width. A download
	        // already in progress is cancelled before the new one starts.
	        if (detailMap.get("image").length() > 0 && haveNet) {
        		final String imageUrl = "http://cdn.imagehost.example/" + IPConstants.app_settings.get("userid") + "/" + widthDevice + "x0/" + detailMap.get("image");
				// The address is passed through the view tag, because DownloadImagesTask only
				// receives the ImageView.
				mPic.setTag(imageUrl);
				
				if (downloadImageTask != null) {
					downloadImageTask.cancel(true);
        		}
				downloadImageTask = new DownloadImagesTask(widthDevice, getActivity(), pLayout);			
				downloadImageTask.execute(mPic);				
			} else {
				pLayout.setVisibility(View.GONE);
				mPic.setVisibility(View.GONE);
			}	
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}

		dismissPBar();
			
		if (mScrollView != null) {
			mScrollView.setVisibility(View.VISIBLE);
		}	
	
	}

	/**
	 * Reports whether the calendar provider already holds an event with this title on the same
	 * date as start. It goes through every row, since the query has no filter. A start column that
	 * is not numeric throws NumberFormatException, which is logged and the method answers false.
	 * The cursor is closed in every case.
	 */
	private boolean eventExists(long start, long end, String title) {
		Cursor cursorCal = null;
		try {
			cursorCal = getActivity().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), new String[] { "calendar_id", "title", "description", "dtstart", "dtend",
					"eventLocation" }, null, null, null);
			
	        if (cursorCal != null) {
	        	cursorCal.moveToFirst();
		        // The array only supplies the row count. The loop then calls moveToNext once per
		        // row.
		        String CNames[] = new String[cursorCal.getCount()];
		        for (int i = 0; i < CNames.length; i++) {
		        	// Column 1 is title and column 3 is dtstart, following the projection order
		        	// above.
		        	if (cursorCal.getString(1) != null && cursorCal.getString(1).equals(title)) {
		        		//Check for date
		        		String EventStartDate =  TimeDateUtils.getDate(Long.parseLong(cursorCal.getString(3)));
		                if (EventStartDate.equals(TimeDateUtils.getDate(start))) {
		                	return true;
		                }
		        	}
		            cursorCal.moveToNext();
		        }        
	        }      		    
	    }catch(NumberFormatException e) {
	       e.printStackTrace();
	    } finally {
	    	if (cursorCal != null) {
	    		cursorCal.close();
	    	}
	    }	
		return false;
	}
	
	/**
	 * Returns the static instance, which is null before any onCreate and after that instance's
	 * onDestroy.
	 */
	public static BookingDetailActivity2 getDetailActivity() {
		return detailActivity;
	}
	
	public BookingDetailActivity2 getDetailsActivity() {
		return this;
	}
	
	/**
	 * Merges two lists index by index. Entries of dataset2 go in first and entries of dataset1
	 * overwrite them on equal keys. The result has as many maps as dataset2 and requires dataset1
	 * to have at least as many. It is called with the booking data first, so booking keys win over
	 * detail keys.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mergeData(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset1,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset2) {
		
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();	
		
		for (int i = 0; i < dataset2.size(); i++) {	
			ConcurrentHashMap<String, String> mergedList = new ConcurrentHashMap<String, String>();
			ConcurrentHashMap<String, String> map1, map2;
			map1 =  dataset1.get(i);
			map2 =  dataset2.get(i);
			
			for (Entry<String, String> entry : map2.entrySet() ) {
				mergedList.put(entry.getKey(), entry.getValue());
			}
			
			for (Entry<String, String> entry : map1.entrySet() ) {
				mergedList.put(entry.getKey(), entry.getValue());
			}
			
			newDataSet.add(mergedList);
		}
		
		return newDataSet;
	}
	
	/**
	 * Flattens the detail JSON into two single-map lists under "DBDATA" (plain fields) and
	 * "BOOKINGDATA" (booking fields). Trainers, schedules and gallery names are stored straight
	 * into mTrainers, mSchedules and mGalleryImages as side effects. Any parse failure returns
	 * null. The caller then fails on bigMap.get and lands in its catch block.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> parseBookingDetailJSON(String json) {
		
		HashMap<String,Object> bigMap = new HashMap<String, Object>();	
		
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();		
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJsonBookingDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		
		try {
			JSONObject jObject = new JSONObject(json);			
			Iterator<String> keys = jObject.keys();				
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();		
			ConcurrentHashMap<String, String> dataBookingMap = new ConcurrentHashMap<String, String>();	
			
			while ( keys.hasNext() ) {
				String currentKey = keys.next();	
								
				//Booking Section
				if ( currentKey.equalsIgnoreCase("booking_options") ) {
					// Every key inside booking_options is copied into the booking map, and the
					// presence of any such key marks booking_active as "yes".
					JSONObject bookObj = jObject.getJSONObject(currentKey);
					Iterator<String> bookKeys = bookObj.keys();					
										
					while (bookKeys.hasNext()) {
						String curBookKey = (String) bookKeys.next();							
						dataBookingMap.put(curBookKey, bookObj.optString(curBookKey));								
						dataMap.put("booking_active","yes");
					}
				//Trainers Section		
				} else if (currentKey.equalsIgnoreCase("trainers")) {
					// A fresh list replaces the old one only when the JSON has a trainers array.
					// Without one, the previous trainers stay.
					mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
					JSONArray mJSONTrainers = jObject.getJSONArray(currentKey);
					for (int i = 0; i < mJSONTrainers.length(); i++) {
						JSONObject innerJObject = mJSONTrainers.getJSONObject(i);			
						Iterator<String> innerKeys = innerJObject.keys();					
						ConcurrentHashMap<String, String> trainerMap = new ConcurrentHashMap<String, String>();		
						
						while ( innerKeys.hasNext() ) {
							String currentInnerKey = innerKeys.next();		
							
							trainerMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
							// Each trainer map also receives the course id.
							trainerMap.put("course_uniqueid", jObject.optString("uniqueid"));
						}	
						mTrainers.add(trainerMap);
					}					
				//Schedule Sections	
				} else if ( currentKey.equalsIgnoreCase("activities") ) {
					mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();		
					JSONArray mJSONSchedules = jObject.getJSONArray(currentKey);
									
					for (int i = 0; i < mJSONSchedules.length(); i++) {
						JSONObject innerJObject = mJSONSchedules.getJSONObject(i);	
						Iterator<String> innerKeys = innerJObject.keys();					
						ConcurrentHashMap<String, String> scheduleMap = new ConcurrentHashMap<String, String>();	

						while ( innerKeys.hasNext() ) {
							String currentInnerKey = innerKeys.next();						
							scheduleMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}	
						mSchedules.add(scheduleMap);
					}										
				//Gallery Section	
				} else if ( currentKey.equalsIgnoreCase("gallerypreview") ) {
					JSONArray mJSONGalleryImages = jObject.getJSONArray(currentKey);			
					// Gallery names are replaced only when the key is present. Otherwise the
					// previous list is kept.
					mGalleryImages.clear();
					for (int i = 0; i < mJSONGalleryImages.length(); i++) {
						String innerItem = mJSONGalleryImages.optString(i);
						mGalleryImages.add(innerItem);									
					}							
				//Other Sections		
				} else if ( ! currentKey.equalsIgnoreCase("is_bookable")) {
						// All remaining top-level keys except is_bookable become detail fields.
						// This is why is_bookable can only reach detailMap through the booking
						// map.
						dataMap.put(currentKey, jObject.optString(currentKey));
				} else if ( currentKey.equalsIgnoreCase("is_bookable") ) {
					// "0" becomes "no" with empty counts and flags, and "1" becomes "yes". Any
					// other value adds no is_bookable key at all, which leads onCreateContentView
					// to the older book-now path.
					if ( jObject.optString(currentKey).equals("0") ) {
						dataBookingMap.put("is_bookable", "no");
						dataBookingMap.put("available", "");
						dataBookingMap.put("booked", "");
						dataBookingMap.put("queue", "");
						dataBookingMap.put("booking_id", "");
						dataBookingMap.put("closed", "");
						dataBookingMap.put("user_status", "");
						dataBookingMap.put("checked_in", "");
						dataBookingMap.put("user_can_checkin", "");
						dataMap.put("booking_active","yes");
					} else if ( jObject.optString(currentKey).equals("1") ) {
						dataBookingMap.put("is_bookable", "yes");
					}
				}
			}  
			
			// Both lists always hold exactly one map, so the merge and the get(0) in the load task
			// see index 0.
			mDetailData.add(dataMap);	
			mJsonBookingDataSet.add(dataBookingMap);
			bigMap.put("DBDATA", mDetailData);	
			bigMap.put("BOOKINGDATA", mJsonBookingDataSet);	
			
			return bigMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The token saved by AuthInForYouTask under "auth_success".
	 */
	private String getIn4UToken() {
		return mAppPreference.getString("auth_success");
	}
	
	/**
	 * Flattens a booking answer into one map. Keys from the "error" object and the "data" object
	 * share that map, and "data" overwrites on equal keys when it comes later. "code" goes to the
	 * field rather than the map. A "data" value that is not an object is ignored. Any exception
	 * returns null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseResponseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();		

		try {
			JSONObject jObject = new JSONObject(json);			
			Iterator<String> keys = jObject.keys();				
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();		
						
			while ( keys.hasNext() ) {
				String currentKey = keys.next();	
				
				if ( currentKey.equalsIgnoreCase("error") ) {
					
					if ( ! jObject.isNull(currentKey) ) {
						JSONObject dataObj = jObject.getJSONObject(currentKey);
						Iterator<String> errorKey = dataObj.keys();					
											
						while (errorKey.hasNext()) {
							String curDataKey = (String) errorKey.next();							
							dataMap.put(curDataKey, dataObj.optString(curDataKey));								
						}	
					}
				//Booking Section
				} else if ( currentKey.equalsIgnoreCase("data") ) {
					if ( ! jObject.isNull(currentKey) ) {
						if (jObject.get(currentKey) instanceof JSONObject) {
							JSONObject dataObj = jObject.getJSONObject(currentKey);
							Iterator<String> bookKeys = dataObj.keys();					
												
							while (bookKeys.hasNext()) {
								String curDataKey = (String) bookKeys.next();							
								dataMap.put(curDataKey, dataObj.optString(curDataKey));								
							}	
						}
					}								
				} else if ( currentKey.equalsIgnoreCase("code") ) {
					// A missing code key leaves the field unchanged. BookingRelatedTask clears it
					// for tasks other than check-in.
					code = jObject.optString(currentKey);
				}
			}  
			
			mDetailData.add(dataMap);				
			return mDetailData;
		} catch (Exception e) {	
			e.printStackTrace();
			try {
				return null;				
			} catch (Exception ex) {				
				ex.printStackTrace();
				return null;
			}			
		} 		
	}
	
	/**
	 * Loads the detail for one course. When haveNet is set it fetches, parses and caches.
	 * Otherwise it reads the cached row. In both cases it hands the result to onCreateContentView
	 * on the UI thread.
	 */
	private class BookingDetailLoadTask extends AsyncTask {
		
		private String courseUniqueId = "";	
		
		BookingDetailLoadTask(String courseId, boolean showDialog) {
			// The base AsyncTask is created with false, so no dialog of its own appears. The
			// activity's progress bar covers the load instead.
			super(getActivity(), false);
			courseUniqueId = courseId;
		}

		@Override
		protected Void doInBackground(String... urls) {	
			
			try {	
				// credentials and tokens in the query are masked before logging
				Log("DETAIL URL: " + String.valueOf(urls[0]).replaceAll("(pwd|token)=[^&]*", "$1=***"));
				
				// The decision uses the haveNet flag as last set, not a fresh connectivity check.
				// executeSessionChecking sets it to false when there is no connection.
				if (haveNet) {
					HashMap<String, Object> bigMap = parseBookingDetailJSON( queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout) );
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDBDataSet = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) bigMap.get("DBDATA");
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mBookingDataSet = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) bigMap.get("BOOKINGDATA");
					
					// Booking fields overwrite detail fields of the same name in the single merged
					// map that becomes detailMap.
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mViewDataSet = mergeData(mBookingDataSet, mDBDataSet);
					detailMap = new ConcurrentHashMap<String,String>();
					
					if ( (mViewDataSet != null) && (mViewDataSet.size() > 0) ) {
						detailMap = mViewDataSet.get(0);
						
						// The view is rebuilt on the UI thread while this thread goes on to write
						// the cache, so the two run at the same time.
						runOnUiThread(new Runnable() {
							public void run() {
								onCreateContentView();								
							}
						});						
						// The detail row and gallery names are stored in app_activities_planning,
						// and the trainers, without duplicates, in app_relatedstaffs. These rows
						// feed the offline path and onRefreshContentView.
						mDatabaseHelper.createOrUpdate(mDBDataSet, mGalleryImages, "app_activities_planning", "yes");
						mDatabaseHelper.createOrUpdate( ManipulateDataSets.eliminateDuplicates(mTrainers, "staffid"), null, "app_relatedstaffs", "");
					}					
				} else {
					Cursor c = null;
					
					// Offline there is no trainer data, so the trainer row is hidden.
					mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
					
					if (courseUniqueId != null && courseUniqueId.trim().length() != 0) {
						c = mDatabaseHelper.getDetailByUniqueId("app_activities_planning", courseUniqueId);
						
						// The row is converted only when the lookup found one. Otherwise the
						// screen stays in its loading state.
						if (c.getCount()>0) {
							c.moveToFirst();
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);
														
							detailMap = new ConcurrentHashMap<String,String>();
							
							if ( (bookingData != null) && (bookingData.size() > 0) ) {
								detailMap = bookingData.get(0);
									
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
				
			} catch (final Exception e) {			
				e.printStackTrace();	
				// Any failure, including a null parse result, is handed to handleExceptions with
				// the "nodata" key.
				handleExceptions(offlineBody, pBarLayout, "nodata");		
			}			
			
			return null;
		}		

		@Override
		protected void onPostExecute(final Void unusedresult) {	
			super.onPostExecute(unusedresult);
		}
		
		/**
		 * Builds the GET address for the planner. An InForYou login sends the stored token with
		 * the user name and password (the last two encoded with Uri.encode), or an anonymous flag
		 * when any of the three is missing. Without that login the session token is sent.
		 */
		@Override
		public String setupRequest() {	
			
			String requestUrl = null;
			
			if (hasInForYouLogin()) {
				String username = mAppPreference.getString("inforu_username");
				String password = mAppPreference.getString("inforu_passwrod");
				String inforYouToken = getIn4UToken();
				
				if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(inforYouToken)) {
					requestUrl = new StringBuilder(String.valueOf(getBaseUrl("getplanner"))).append("&location_id=").append(default_location).append("&week_day=").append(selectedDay)
							.append("&uniqid=").append(course_uniqueId)
							.append("&in4u_token=").append(inforYouToken)
							.append("&usr=").append(Uri.encode(username))
							.append("&pwd=").append(Uri.encode(password))
							.append("&app_version=2")
							.toString();
				} else {
					requestUrl = new StringBuilder(String.valueOf(getBaseUrl("getplanner"))).append("&location_id=").append(default_location).append("&week_day=").append(selectedDay)
							.append("&uniqid=").append(course_uniqueId)							
							.append("&app_version=2&anonymous=1")
							.toString();
				}
				
			} else {
				requestUrl = new StringBuilder(String.valueOf(getBaseUrl("getplanner"))).append("&location_id=").append(default_location).append("&week_day=").append(selectedDay)
						.append("&uniqid=").append(course_uniqueId).append("&token=").append(tokenId)
						.append("&app_version=2").toString();				
			}				
			
			return requestUrl;
		}		

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}
	}	
	
	/**
	 * Rebuilds the screen after a booking answer from the cached detail row instead of fetching
	 * again. is_bookable is taken from the answer, or forced to "1" so that the availability box
	 * always shows. Trainers are reset to empty, so the trainer row disappears after a refresh.
	 */
	private void onRefreshContentView(final String courseUniqueId) {
		showPBar();	
		mScrollView.setVisibility(View.GONE);
		
		Cursor c = null;
		mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();				
		if (StringUtils.isNotEmpty(courseUniqueId)) {			
			c = mDatabaseHelper.getDetailByUniqueId("app_activities_planning", courseUniqueId);					
			c.moveToFirst();
			if (c.getCount() > 0) {							
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = converter(c);											
				detailMap = new ConcurrentHashMap<String,String>();		
				
				if ( (bookingData != null) && (bookingData.size() > 0) ) {
					detailMap = bookingData.get(0);	
					
					// responseMap is always set before this refresh is posted, so it is never null
					// here.
					if (StringUtils.isNotEmpty(responseMap.get("is_bookable"))) {
						detailMap.put("is_bookable", responseMap.get("is_bookable"));
					} else {
						detailMap.put("is_bookable", "1");
					}					
					onCreateContentView();																								
				}
			}
		}
		CursorUtils.manageCursor(c);
	}

	/**
	 * Shows the title and subtitle of the user status, and hides either one when its text is
	 * empty.
	 */
	private void setStatusTexts(String[] tvTexts) {		
		String tvText = tvTexts[0];
		String subTvText = tvTexts[1];
		

		if (StringsUtils.isNotEmpty(tvText)) {
			tv_user_status.setText(tvText);
			tv_user_status.setVisibility(View.VISIBLE);
		} else {
			tv_user_status.setVisibility(View.GONE);
		}
		
		if (StringsUtils.isNotEmpty(subTvText)) {
			subtv_user_status.setText(subTvText);
			subtv_user_status.setVisibility(View.VISIBLE);
		} else {
			subtv_user_status.setVisibility(View.GONE);
		}						
	}

	/**
	 * Returns the session gender, or "m" when it is empty.
	 */
	private String getGender() {
		String genderString = gender;
		
		if ( ! StringsUtils.isNotEmpty(gender)) {
			genderString = "m";
		}
		return genderString;
	}

	/**
	 * Maps the two status strings to a button state, and the order of the checks matters. A closed
	 * class is EXPIRED whatever the user state. An available user gets BOOKABLE or QABLE from the
	 * system state. After that the user state alone picks BOOKED, CHECKABLE, CHECKEDIN or
	 * ENQUEUED. A null user state, or any other combination, gives UNDEFINED.
	 */
	private UserStatusPolicy getStatus(String userStatus, String systemStatus) {
		
		try {
			if (userStatus != null) {			
				
				if (systemStatus != null && systemStatus.equalsIgnoreCase("closed_system")) {
					return UserStatusPolicy.EXPIRED;
				} else if (systemStatus != null && systemStatus.equalsIgnoreCase("available_system") && userStatus.equalsIgnoreCase("available") ) { 
					return UserStatusPolicy.BOOKABLE;
				} else if (systemStatus != null && systemStatus.equalsIgnoreCase("queued_system") && userStatus.equalsIgnoreCase("available") ) { 
					return UserStatusPolicy.QABLE;
				} else if (userStatus.equalsIgnoreCase("booked")) {
					return UserStatusPolicy.BOOKED;
				} else if (userStatus.equalsIgnoreCase("checkable_user")) { 
					return UserStatusPolicy.CHECKABLE;
				} else if (userStatus.equalsIgnoreCase("checked_user")) { 
					return UserStatusPolicy.CHECKEDIN;
				} else if (userStatus.equalsIgnoreCase("enqueued")) { 
					return UserStatusPolicy.ENQUEUED;
				}						
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return UserStatusPolicy.UNDEFINED;
	}
	
	/**
	 * Chooses the status title and subtitle strings by gender and by whether anyone is queued.
	 * With queued_number of 0 or less the booked strings are used. Otherwise the queue strings are
	 * used. The last return cannot be reached, because both gender branches return for both
	 * possible components.
	 */
	private String[] getStringForStatusView (int bookedItem, int qed_item, int q_position) {
		final String defualtText = getString(R.string.text_message_of_booking_status1);
		String component; 
		
		if (qed_item <= 0) {
			component = "bookitem";
		} else {			
			component = "enqueueitem";
		}
		
		// The resolved gender is written back to the field, so from here on an empty session
		// gender counts as "m".
		gender = getGender();
		// i counts the other booked people. For example, 3 bookings give i = 2 and the plural
		// subtitle with 2. Counts of 1 or 0 give the "first user" text.
		int i = bookedItem - 1;
		
		if (gender.equalsIgnoreCase("f")) {
			
			String tvText, subtvText = "";			
						
			if (component.equalsIgnoreCase("bookitem")) {
				tvText = getString(R.string.booked_item_title_female);
				
				if (i <= 0) {
					subtvText = getString(R.string.booked_item_subtitle_first_user_female);
				} else if (i == 1) {
					subtvText = getString(R.string.booked_item_subtitle_single_user_female);					
				} else if (i > 1) {
					subtvText = mContext.getString(R.string.booked_item_subtitle_multiple_users_female, i);					
				}			
				
				return new String[]{tvText, subtvText};
			} else if (component.equalsIgnoreCase("enqueueitem")) {	
				tvText = getString(R.string.enqueued_item_title_female);
				
				// For female users, position 1 gives the singular text and position 5 the numbered
				// text with 5. Other values (0 or -1) give the first-position text.
				if (q_position == 1) {
					subtvText = getString(R.string.enqueued_item_subtitle_position_female_singular);
				} else if (q_position > 1) {
					subtvText = mContext.getString(R.string.enqueued_item_subtitle_position_female, q_position);
				} else {
					subtvText = getString(R.string.enqueued_item_subtitle_first_position_female);
				}
				
				return new String[]{tvText, subtvText};	
			}
			
		} else {					
			String tvText, subtvText = "";			
			
			if (component.equalsIgnoreCase("bookitem")) {	
				tvText = getString(R.string.booked_item_title_male);
				
				if (i <= 0) {					
					subtvText = getString(R.string.booked_item_subtitle_first_user_male);					
				} else if (i == 1) {
					subtvText = getString(R.string.booked_item_subtitle_single_user_male);					
				} else if (i > 1) {
					subtvText = mContext.getString(R.string.booked_item_subtitle_multiple_users_male, i);					
				}	
				
				return new String[]{tvText, subtvText};
			} else if (component.equalsIgnoreCase("enqueueitem")) {	
				tvText = getString(R.string.enqueued_item_title_male);
				
				// The male branch shows positions one lower. Position 1 uses the first-position
				// text, 2 the singular text, and 5 the numbered text with 4. Positions below 1 get
				// an empty subtitle.
				if (q_position == 1) {
					subtvText = getString(R.string.enqueued_item_subtitle_first_position_female);
				} else if (q_position == 2) {
					subtvText = getString(R.string.enqueued_item_subtitle_position_female_singular);
				} else if (q_position > 2) {
					subtvText = mContext.getString(R.string.enqueued_item_subtitle_position_female, q_position - 1);
				} else {					
					subtvText = "";
				}
				
				return new String[]{tvText, subtvText};				
			}
		}
		return new String[]{defualtText, "TEST DEFAULT"};
	}	
	
	/**
	 * Opens the InForYou login, asking only for a token and forwarding everything needed to reopen
	 * this detail. Unlike the other two launchers, this one leaves isButtonClicked unchanged.
	 */
	private void startInforYouLoginViewActivity() {
		Intent intent = new Intent(mContext, In4YouLoginActivity.class);		
		intent.putExtra("fromBookingDetail", true);
		intent.putExtra("needOnlyToken", true);
		intent.putExtra("uniqueid",course_uniqueId);					
		intent.putExtra("defaultLocation",default_location);
		intent.putExtra("selectedDay",selectedDay);
		intent.putExtra("dayOfWeek",dayOfWeek);
		intent.putExtra("dayPosition",dayPosition);
		intent.putExtra("image",detailMap.get("image"));	
		intent.putExtra("token",tokenId);		
		startActivity(intent);
	}
	
	private void startLoginViewActivity() {
		Intent intent = new Intent(getActivity(), LoginViewActivity.class);	
		
		// Deep-link extras are forwarded only when both Id and isInternalLink are present.
		if (getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")) {
			intent.putExtra("Id", getIntent().getStringExtra("Id"));
			intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
		}		
		intent.putExtra("root_activity", "BookingDetailActivity2");
		intent.putExtra("fromParent", "NO");
		intent.putExtra("uniqueid",course_uniqueId);					
		intent.putExtra("defaultLocation",default_location);
		intent.putExtra("selectedDay",selectedDay);
		intent.putExtra("dayOfWeek",dayOfWeek);
		intent.putExtra("dayPosition",dayPosition);
		intent.putExtra("image",detailMap.get("image"));	
		intent.putExtra("token",tokenId);		
		
		isButtonClicked = false;
		startActivity(intent);
	}
	
	/**
	 * Opens the new booking flow with the full detail parameters. The tap guard is released
	 * whether startActivity succeeds or throws.
	 */
	private void startBookNowViewActivity() {
		try {
			Intent intent = new Intent(this, BookNowActivityNew2.class);		
			intent.putExtra("uniqueid",course_uniqueId);
			intent.putExtra("defaultLocation",default_location);
			intent.putExtra("selectedDay",selectedDay);
			intent.putExtra("dayOfWeek",dayOfWeek);
			intent.putExtra("dayPosition",dayPosition);
			intent.putExtra("image", detailMap.get("image"));
			intent.putExtra("token", tokenId);			
									
			isButtonClicked = false;
			startActivity(intent);					
			
		} catch (Exception e) {
			isButtonClicked = false;
			e.printStackTrace();
		}	
	}	
	
	/**
	 * Reduces the availability flags to a system state. Anything other than "yes"/"1" is
	 * "free_system", and a closed flag of "1" is "closed_system". When open, 0 available gives
	 * "queued_system" and more than 0 gives "available_system". A negative available count stays
	 * "other_system", as does 0 available with a negative queue.
	 */
	private String getSystemStatus(String isBookAble, String isClosed, int available, int queue) {
		
		String result = "";
		
		if (StringsUtils.isNotEmpty(isBookAble) && (isBookAble.equalsIgnoreCase("yes") || isBookAble.equals("1"))) {
			result = "other_system";
			
			if (TextUtils.isEmpty(isClosed)) {
				isClosed = "0";
			} 
			
			if (isClosed.equals("1")) {
				result = "closed_system";
			} else {
				// For example, 0 available and 3 queued give "queued_system", while 5 available
				// with any queue gives "available_system".
				if ((available == 0) && (queue >= 0) ) {					 
					return "queued_system";
				} else {
					if (available > 0) {
						return "available_system";
					}
				}
			}	
		} else {
			result = "free_system";
		}
		
		return result;
	}
	
	/**
	 * Looks up the booking widgets and stores them in fields, then resets them to a default state:
	 * status texts hidden, counters visible. It returns the same view it was given.
	 */
	private View resolveLayoutElements(View detailView) {
		
		try {
			if (detailView != null) {
		    	bookingLayout = (LinearLayout) detailView.findViewById(R.id.layout_book_now);
		    	actionBtn = (CustomButton) detailView.findViewById(R.id.booking_action_btn);
		    	
			    tv_booked_number = (TextView) detailView.findViewById(R.id.booked_number);
			    tv_booked_status = (TextView) detailView.findViewById(R.id.booked_status);
			    tv_queue_number = (TextView) detailView.findViewById(R.id.queue_number);
			    tv_queue_status = (TextView) detailView.findViewById(R.id.queue_status);
			    tv_available_number = (TextView) detailView.findViewById(R.id.available_number);
			    tv_available_status = (TextView) detailView.findViewById(R.id.available_status);
			    tv_other_user = (TextView) detailView.findViewById(R.id.other_users_text);
			    statusLayout = (LinearLayout) detailView.findViewById(R.id.status_numbers_layout);
			    tv_user_status = (TextView) detailView.findViewById(R.id.tv_booking_status);
			    subtv_user_status = (TextView) detailView.findViewById(R.id.tv_booking_substatus);
			    bar0 = (View) detailView.findViewById(R.id.bar0);
			    bar6 = (View) detailView.findViewById(R.id.bar6);
			    bar7 = (View) detailView.findViewById(R.id.bar7);
			    bar100 = (View) detailView.findViewById(R.id.bar100);
			    
			    tv_user_status.setVisibility(View.GONE);
			    subtv_user_status.setVisibility(View.GONE);
			    statusLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	    
	    
		return detailView;
	}
	
	/**
	 * Asks the user to confirm a cancel task. "Yes" cancels any running detail load and starts
	 * BookingRelatedTask with the given task name. "Cancel" releases the tap guard. Nothing
	 * appears when mContext is null.
	 */
	private void onCancelAlert(String dialogtype, int title, int message, final String taskname) {
		if (mContext != null) {			
			
			CustomDialog.Builder customdialog = new CustomDialog.Builder(mContext);		
			
			customdialog.setTitle(title);
			customdialog.setMessage(message);
			
			customdialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					if (mBookDetailTask != null) {
						mBookDetailTask.cancel(true);
					}					
					mBookingRelatedTask = new BookingRelatedTask(IPConstants.app_settings.get("userid"), course_uniqueId, taskname, true);								
															
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(mBookingRelatedTask, mBookingRelatedTask.setupRequest());
						} else {
							mBookingRelatedTask.execute(mBookingRelatedTask.setupRequest());
						}
					} catch (final RejectedExecutionException rxe) {
						
					}
				}
			});
					
			customdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {				
					isButtonClicked = false;
					dialog.cancel();						
				}
			});			
			
			customdialog.show();		
		
		}
	}
	
	/**
	 * After a booking change, this closes the existing pager and opens a fresh one on the same day
	 * page, so the pager shows current data.
	 */
	@Override
	public void onBackPressed() {		      
		super.onBackPressed();	
	    overridePendingTransition(0, R.anim.fade_out);
	    
	    if (actionDone.equalsIgnoreCase("yes")) {   	
			if (BookingViewPagerActivity2.getPagerActivity() != null) {
				BookingViewPagerActivity2.getPagerActivity().finish();
			}	
			
			try {
				Intent viewPager = new Intent(getActivity(), BookingViewPagerActivity2.class);		
				viewPager.putExtra("default_location", default_location);
				viewPager.putStringArrayListExtra("days", DayUtil.getDayList(mContext));
				// The pager receives dayPosition under "selectedDay", not the weekday string held
				// in selectedDay.
				viewPager.putExtra("selectedDay", dayPosition);
				viewPager.putExtra("token", tokenId);
				viewPager.putExtra("back", "back");
				startActivity(viewPager);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	    }
	}

	/**
	 * Returns true so the list consumes child clicks. Navigation comes from the click listener
	 * each child row sets on itself.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		return true;
	}

	/**
	 * Shows the result of a booking action with an OK button. "+ve" adds the success icon and,
	 * when message is empty, a default confirmation text. "-ve" adds the alert icon.
	 */
	private void onBookingAlert(int title, String message, String response) {
		CustomDialog.Builder customdialog = new CustomDialog.Builder(this);
				
		customdialog.setTitle(title);
		customdialog.setMessage(message);
		
		if(response.equalsIgnoreCase("+ve")){
			customdialog.setIcon(R.drawable.icon_success);
			if (StringsUtils.isEmpty(message)) {
				customdialog.setMessage(R.string.text_message_of_confirmation4);
			}		
		} else if (response.equalsIgnoreCase("-ve")){
			customdialog.setIcon(R.drawable.icon_alert);
		}
		customdialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {															
				dialog.cancel();						
			}
		});							
		
		customdialog.show();	
	}
	
	/**
	 * Shows one group per weekday and one child row per schedule on that day. childItem holds one
	 * list of maps per group, in the same order as groupItem. The inflater must be set before the
	 * list asks for any view.
	 */
	private class BookingExpandableListAdapter extends BaseExpandableListAdapter {
    	
		private ArrayList<Object> childItem = new ArrayList<Object>();
		private ArrayList<String> groupItem;
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getChildView call. Each call therefore copies it into a final local
		 * before creating the click listener.
		 */
		private ArrayList<HashMap<String,String>> tempChild;	
		
		BookingExpandableListAdapter(ArrayList<String> grList, ArrayList<Object> childItem) {
				 groupItem = grList;
				 this.childItem = childItem;
		}					

		public void setInflater(LayoutInflater mInflater) {
			this.mInflater = mInflater;
		}   	   
		
	    @Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// The child list for this group, cast from Object because childItem is declared as a
			// list of Object.
			tempChild = (ArrayList<HashMap<String, String>>) childItem.get( groupPosition );			
			if ( convertView == null ) {
				convertView = mInflater.inflate( R.layout.childrow, null );
			}
			TextView title  = (TextView) convertView.findViewById( R.id.titleCell );
			title.setText( tempChild.get( childPosition).get( "title" ) );
			
			final ImageView hrIcon = (ImageView) convertView.findViewById(R.id.title_icon); 
	    	final AwesomeTextView hrTvIcon = (AwesomeTextView) convertView.findViewById(R.id.title_tvicon);
	    	
	    	if ( hasBookingLabelImage ) {					
	    		hrIcon.setVisibility(View.VISIBLE);
				hrTvIcon.setVisibility(View.GONE);
	    		hrIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_hour_ico"), getActivity() ));
			} else {
				hrIcon.setVisibility(View.GONE);
				hrTvIcon.setVisibility(View.VISIBLE);
				hrTvIcon.setIconByKey("icon_timetable");				
				hrTvIcon.setIconColorByKey("app_booking_label_color");
				hrTvIcon.setIconSize(18);
			}

			TextView subtitle = (TextView) convertView.findViewById( R.id.subtitleCell );
			String subTitleString = (String) tempChild.get( childPosition ).get("subtitle");			
			final ImageView areaIcon = (ImageView) convertView.findViewById(R.id.subtitle_icon);
			final AwesomeTextView areaTvIcon = (AwesomeTextView) convertView.findViewById(R.id.subtitle_tvicon);

	    	if ( StringsUtils.isEmpty(subTitleString) ) {
	    		areaIcon.setVisibility(View.GONE);
	    		subtitle.setVisibility(View.GONE);	    		
	    		areaTvIcon.setVisibility(View.GONE);
			} else {
				
				if ( hasBookingLabelImage ) {					
					areaIcon.setVisibility(View.VISIBLE);
					areaTvIcon.setVisibility(View.GONE);
		    		areaIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_sala_ico"), getActivity() ));
				} else {
					areaIcon.setVisibility(View.GONE);
					areaTvIcon.setVisibility(View.VISIBLE);
		    		areaTvIcon.setIconByKey("icon_home");		    		
		    		areaTvIcon.setIconColorByKey("app_booking_label_color");
		    		areaTvIcon.setIconSize(15);
				}
	    		subtitle.setVisibility(View.VISIBLE);
	    		subtitle.setText(StringsUtils.capitalizeFirstLetters(subTitleString));
			}	    	
	    	
	    	ImageView disclosureIcon = (ImageView) convertView.findViewById(R.id.disclosure_icon);
	    	disclosureIcon.setVisibility(View.VISIBLE);
	    	disclosureIcon.setImageDrawable( BitmapLoader.getImage(IPConstants.app_settings.get("app_arrow_svc_ico"), getActivity() ));
	    	
	    	View divider = (View) convertView.findViewById(R.id.dividerCell);
	    	
	    	// The last row of a group gets a transparent divider. Other rows use the day button
	    	// text colour.
	    	if ( isLastChild ) {
		    	divider.setBackgroundColor(Color.TRANSPARENT);
	    	} else {
	    		divider.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_day_internal_button_text_color")));
	    	}
	    	// The captured reference keeps this row's click tied to its own group's list, even
	    	// after the field is reassigned for another group.
	    	final ArrayList<HashMap<String, String>> tempChild = this.tempChild;
	    	
			convertView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The tap restarts this activity for the chosen schedule. Its weekday number
					// becomes selectedDay and, through index + 1, the weekday name. The current
					// instance then finishes, so the back stack does not pile up detail pages.
					selectedDay = new StringBuilder(String.valueOf((String) tempChild.get( childPosition ).get("weekday"))).toString();															
					String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
					final String weekDay = StringsUtils.capitalizeFirstLetters( weekDays[Integer.valueOf(selectedDay)+1] );
					
					Intent intent = new Intent(getActivity(),BookingDetailActivity2.class);		
					intent.putExtra("uniqueid", (String) tempChild.get( childPosition ).get("uniqueid"));
					intent.putExtra("full_detail", true);	
					intent.putExtra("dayOfWeek", weekDay);
					intent.putExtra("selectedDay", selectedDay);
					intent.putExtra("defaultLocation",default_location);
					intent.putExtra("dayPosition", dayPosition);
					intent.putExtra("token", tokenId);						
					startActivity(intent);											
					finish();																	
				}
			});
	   	    return convertView;
		}	   
	    
		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the size of that group's list. The expand and collapse listeners
			// use it to resize the list.
			return ((ArrayList<HashMap<String, String>>) childItem.get(groupPosition)).size();
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
	
		@Override
		public int getGroupCount() {
			return groupItem.size();
		}
		
		@Override
	     public void onGroupCollapsed(int groupPosition) {
	         	super.onGroupCollapsed(groupPosition);
	     }
	
		@Override
	     public void onGroupExpanded(int groupPosition) {
	         super.onGroupExpanded(groupPosition);
	     }
	
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
	   
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			 
			// Styling is applied only when a row is inflated. Recycled rows keep their background
			// and colour, and only their text and checked state are updated.
			if ( convertView == null ) {
				convertView = mInflater.inflate(R.layout.grouprow, null);
				
				if (IPConstants.app_settings.containsKey("app_std_booking_day_internal_button_bg_image")) {
					convertView.setBackgroundDrawable(  (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_day_internal_button_bg_image"), parent.getContext() ) );
				} else {
					convertView.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_day_internal_button_bg_color"))));
				}				
				((CheckedTextView) convertView).setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_day_internal_button_text_color")));
			}

			// Rows with an empty group name keep whatever text their recycled view held.
			String groupName = groupItem.get(groupPosition);			
			
			if (StringsUtils.isNotEmpty(groupName)) {
				((CheckedTextView) convertView).setText( StringsUtils.capitalizeFirstLetter(groupName) );
			}

			((CheckedTextView) convertView).setChecked(isExpanded);
		        
			return convertView;
		}
	  
		@Override
		public boolean hasStableIds() {
			return false;
		}
	  
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
	
    /**
     * Cancels all four background tasks so that none posts a rebuild to a destroyed activity. The
     * static reference is cleared only when it still points at this instance.
     */
    @Override
   	protected void onDestroy() {    	
    	
    	if (mBookDetailTask != null) {
    		mBookDetailTask.cancel(true);
    	}
    	
    	if (mBookingRelatedTask != null) {
    		mBookingRelatedTask.cancel(true);
    	}
    	
    	if (taskAuthInforYou != null) {
    		taskAuthInforYou.cancel(true);
    	}
    	
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
		}		
		
		if (detailActivity == this) detailActivity = null;
		super.onDestroy();
    }
    
    /**
     * Sends one booking action (check-in, cancel reservation or leave queue) as a POST, stores the
     * parsed answer in responseMap, and schedules onRefreshContentView. The tap guard is released
     * in every case, even offline when nothing is sent.
     */
    private class BookingRelatedTask extends AsyncTask {
		
		private String courseUniqueId = "";	
		private String mTaskName;
		
		BookingRelatedTask(final String userId, final String uniqueID, final String task, final boolean showDialog) {
			// Unlike the detail load, this task shows its own "sending" dialog.
			super(getActivity(), showDialog, R.string.data_sending_text);			
			courseUniqueId = uniqueID;
			mTaskName = task;
		}		
		
		@Override
		protected Void doInBackground(String... urls) {	
								
			HashMap<String, String> dataMap = new HashMap<String, String>(4);
						
			dataMap.put("userid", IPConstants.app_settings.get("userid"));
			dataMap.put("task", mTaskName);
			// The booking id field is filled with the course instance id, the same value as
			// courseUniqueId.
			dataMap.put("booking_id", course_uniqueId);		
			
			// Only check-ins send the position from the GPS tracker created in onCreate.
			if (mTaskName.equalsIgnoreCase("checkin")) {
				dataMap.put("lat", ""+gps.getLatitude());
				dataMap.put("lng", ""+gps.getLongitude());
			}
			
			// An InForYou login sends its saved token, and otherwise the session token is sent.
			if (hasInForYouLogin()) {
				dataMap.put("in4u_token", getIn4UToken());
			} else {
				dataMap.put("token", tokenId);
			}
			
			if (haveNetConnection()) {
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = parseResponseJSON( queryRESTurlPost(getActivity(), urls[0], dataMap, offlineBody, pBarLayout) );
				if (!mTaskName.equalsIgnoreCase("checkin")) code = ""; // only a check-in's answer leads into the check-in branch
				// The old answer is dropped first. An empty or failed answer leaves responseMap
				// empty, and no refresh is posted.
				responseMap = new ConcurrentHashMap<String, String>();
				
				if ( (data != null) && (data.size() > 0) ) {					
					responseMap = data.get(0);
				
					runOnUiThread(new Runnable() {
						public void run() {
							onRefreshContentView(courseUniqueId);								
						}
					});									 
				}				
			} 	
			
			// Called directly on the worker thread instead of through the base class, to release
			// isButtonClicked.
			onPrePostExecute(null);
			return null;
		}		

		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String,String>> unusedresult) {	
			isButtonClicked = false;
		}
		
		@Override
		public String setupRequest() {
			return getBaseUrl("bookingprovider.php?");
		}				
	}
    
    @Override
    protected void onStop() {
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }

    @Override
    protected void onStart() {
    	super.onStart();  
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");  
    }    
    
	/**
	 * Checks the stored InForYou credentials with the server before the detail load. It saves a
	 * new token when the answer carries one, and always starts the detail load after parsing a
	 * valid JSON answer.
	 */
	private class AuthInForYouTask extends AsyncTask {

		public AuthInForYouTask(Context context, boolean genericLoad) {
			super(context, genericLoad);
		}

		@Override
		protected Void doInBackground(String... ulrs) {
			parseJson(queryRESTurl(BookingDetailActivity2.activity, ulrs[0], offlineBody, pBarLayout));
			return null;
		}
		
		@Override
		public void onPrePostExecute(	final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

		}

		@Override
		public String setupRequest() {
			return getBaseUrl("authin4u");				
		}
		
		/**
		 * A code of 404 clears the session only when the stored user name or password is missing.
		 * A non-empty "token" value replaces "auth_success". Keys other than code, message and
		 * token are ignored.
		 */
		private void parseJson(String json) {

			try {
				JSONObject jObject = new JSONObject(json);
				Iterator<String> keys = jObject.keys();			
				
				while ( keys.hasNext() ) {
					String currentKey = keys.next();	
					
					if (currentKey.equalsIgnoreCase("code")) {
						if (jObject.optInt(currentKey) == 404) {
							String username = mAppPreference.getString("inforu_username");
							String password = mAppPreference.getString("inforu_passwrod");
							
							Log("USERNAME: " + username);
							
							if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
								resetSession();
							}
						}
					} else if (! currentKey.equalsIgnoreCase("message")) {

						if (currentKey.equalsIgnoreCase("token")) {
							final String token = jObject.optString(currentKey);
							if (StringUtils.isNotEmpty(token)) {
								mAppPreference.putString("auth_success", token);
							}
						}										
					}
				}
						
				// The detail load starts only after the token has been saved, so setupRequest
				// reads the new token. A body that is not valid JSON throws before this call, and
				// the load is not started.
				executeBookingDetailLoadTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Kept so that a new session check can cancel the previous one, and so that onDestroy can
	 * cancel it.
	 */
	private AuthInForYouTask taskAuthInforYou;

	/**
	 * Each resume reloads the detail, unless "skipped_from_detail" has been set since onCreate
	 * cleared it. The stored credentials are read first, so hasInforYouSession reflects any login
	 * made on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();		

		if (! isSkippedInForYouLogin()) {
			setParams();
			
			showPBar();	
			mScrollView.setVisibility(View.GONE);
			
			// An InForYou login checks the session first and loads afterwards. Otherwise the
			// detail is loaded directly.
			if (hasInForYouLogin()) {
				executeSessionChecking();
			} else {
				executeBookingDetailLoadTask();
			}
		}
	}

	private void executeSessionChecking() {
		// Without a connection, the session check is skipped and the load task reads the cached
		// row, because haveNet is false.
		if (! haveNetConnection()) {
			haveNet = false;
			executeBookingDetailLoadTask();
		} else {
						
			if (taskAuthInforYou != null) {
				taskAuthInforYou.cancel(true);
			}
			
			taskAuthInforYou = new AuthInForYouTask(mContext, false);			
			
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(taskAuthInforYou, taskAuthInforYou.setupRequest());
				} else {
					taskAuthInforYou.execute(taskAuthInforYou.setupRequest());
				}
			} catch (final RejectedExecutionException rxe) {
				
			}
		}
	}
	
	/**
	 * Clears the saved InForYou token and login status. hasInforYouSession keeps its cached copy
	 * until setParams runs again.
	 */
	private void resetSession() {
		if (mAppPreference != null) {
			mAppPreference.putString("auth_success", "");		
			mAppPreference.putString("in4u_login_status", "");
		}
    }
	
	/**
	 * True once some screen has set "skipped_from_detail" after onCreate cleared it. onResume then
	 * skips its reload.
	 */
	boolean isSkippedInForYouLogin() {		
		return StringUtils.isNotEmpty(mAppPreference.getString("skipped_from_detail"));
	}
	
	/**
	 * Copies of the stored InForYou credentials, refreshed by setParams on every resume.
	 */
	private String username = "";
	private String password = "";
	private String inforYouToken = "";
	
	/**
	 * True only when the token, user name and password are all non-empty. If any is missing, a
	 * user with an InForYou login is forced to the "undefined" state.
	 */
	private boolean hasInforYouSession() {
        return StringUtils.isNotEmpty(inforYouToken) && StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password);
	}
	
	private void setParams() {
	    username = mAppPreference.getString("inforu_username");
	    password = mAppPreference.getString("inforu_passwrod");
	    inforYouToken = mAppPreference.getString("auth_success");
    }
	
}
