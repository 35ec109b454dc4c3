/*
 * Shows a booking start screen with a panel for the selected club location and seven tappable day
 * rows, where a tap opens either a login screen or a booking pager for that day index. The
 * location list is fetched in the background by LocationsTask, merged into the local app_locations
 * table, and then onPrePostExecute fills the location panel on the UI thread. The selected
 * location id is shared between the default_location field and the "default_location_id"
 * preference, and the change-club popup, onFakeRestart and the load callback all re-read it.
 * Separate tasks check the session token, log in silently with stored credentials and log out, and
 * they record the outcome in the preferences that getBoolInForYou reads to choose the screen a day
 * tap opens. A static reference lets other screens reach the live instance until it is destroyed.
 */
package com.zentetix.v2.activities.bookings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.CoursesListActivity2;
import com.zentetix.v2.activities.locations.LocationsHomeActivity2;
import com.zentetix.v2.activities.loginregistration.In4YouLoginActivity;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.activities.loginregistration.TabGroupActivity;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.DayUtil;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ChangeLocationPopup;
import com.zentetix.v2.widgets.ClickableLayout;
import com.zentetix.v2.widgets.SpinnerView;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that pairs a location panel with a fixed list of seven day rows. It hides the inherited
 * pull-to-refresh list and builds its rows by hand, so the list hooks it overrides are left empty.
 */
public final class BookingDaySelectionActivity2 extends ZenteTixListActivity {

    private AwesomeTextView cityIcon;
    private TextView tvTitle, tvSubtitle, tvCity, tvLoadingLocation;
    private SpinnerView pBarOnLocationDetail;
    private LinearLayout changeClubLayout;
    private LinearLayout locationDetailPBar, locationDetailLayout;
    protected Button logout;
    protected DBLogin dbLogin;
    /**
     * The single location load in flight. Each place that starts a new load first passes the old
     * task to cancel(true) and then replaces it, so at most one is referenced here.
     */
    private LocationsTask locationsTask;
    /**
     * default_location holds the uniqueid of the selected location row and is compared with the
     * "uniqueid" column of app_locations; token is passed on to the screen a day row opens.
     */
    private String default_location, token;
    /**
     * Replaced by the map that SessionProvider.sessionManager returns when no token came with the
     * intent, so the initial capacity only matters if that branch is skipped.
     */
    private HashMap<String, String> loginMap = new HashMap<>(5);
    /**
     * Debounce flag for the day rows: set on the first tap, cleared 1500 ms later by a Timer or at
     * once by onPseudoRestart, so rapid double taps start only one screen.
     */
    private boolean isButtonClicked;
    /**
     * Non-null while the change-club popup is open; changeClubListener refuses to open a second
     * one, and the dismiss handler sets it back to null.
     */
    private ChangeLocationPopup popup;
    /**
     * Load-status flag produced by BooleanStatus.setGetOnLoadStatus; onPrePostExecute reads it to
     * decide whether to show the offline toast or hide the offline body.
     */
    private boolean genericLoadStatus;
    /**
     * True when the intent asked for a specific location through the "Id" extra; such screens read
     * the location from the local table only and hide the change-club control.
     */
    private boolean isInternalLink;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other
     * screens can call into this one without holding an intent.
     */
    private static BookingDaySelectionActivity2 bookingActivity;
    private AuthInForYouTask taskAuthInforYou;
    private LoginAuthTask authTask;
    private LogoutTask taskLogout;
    private View bookingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the stored default location is read first and then overridden by the
        // intent's "Id" when the screen was opened as an internal link.
        super.onCreate(savedInstanceState);
        bookingView = setContentView(R.layout.booking_day_selection_view_layout2, R.id.booking_day_main_scroll_container);
        bookingActivity = this;
        default_location = mAppPreference.getString("default_location_id");
        isInternalLink = in.getBooleanExtra("isInternalLink", false);

        if(isInternalLink == true) {
            default_location = in.getStringExtra("Id");
        }

        // A token passed in the intent wins; otherwise the session map is consulted and its token
        // is used only when the map has more than one entry.
        token = in.getStringExtra("token");
        if(StringsUtils.isEmpty(token)) {
            loginMap = SessionProvider.sessionManager(this);
            if(loginMap.size() > 1) {
                token = loginMap.get("token");
            }
        }

        dbLogin = new DBLogin(getActivity());
        gps = new GPSTracker(getActivity());

        // hasExtra is tested first so a missing "fromParent" extra never reaches equalsIgnoreCase;
        // the keyboard is hidden only for the value "no".
        if(in.hasExtra("fromParent") && in.getStringExtra("fromParent").equalsIgnoreCase("no")) {
            AndroidUtils.hideSoftKeyboard(getActivity());
        }

        hideAd();
        // The session check runs before the views are built, so its preference writes may land
        // while the location load is still running.
        if(hasInForYouLogin()) {
            executeSessionChecking();
        }

        // Builds the whole layout and starts the first location load, which onResume then cancels
        // and starts again.
        onCreateContentView();
    }

    /**
     * Reads colours, radii and sizes from IPConstants.app_settings and builds the panel and day
     * rows. A NumberFormatException from a bad numeric setting or a missing resource is caught at
     * the end, which stops the remaining setup at the point of failure instead of crashing.
     */
    @Override
    public void onCreateContentView() {

        try {

            // Clears any progress overlay left by the base class before the screen's own spinner
            // takes over.
            if(pBarLayout != null) {
                dismissPBar();
            }
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // The back button appears only when the screen was opened from the dashboard, and it
            // gets the back listener and its icon only in that case.
            if(isFromDashBoard == true && mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setOnClickListener(backListener);
                if(isFromDashBoard) {
                    mBackButton.setIcon("f00a");
                }
            }

            setVisibilityOfLeftMenu();
            if(IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
            }
            bgContainer.setScaleType(SCALE_CENTER_CROP);

            // Retry on the offline body: with a connection it clears the offline and progress
            // views and reloads, either from the local table for an internal link or by starting a
            // fresh LocationsTask; without one it only records haveNet as false.
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(haveNetConnection() == true) {
                        haveNet = true;
                        if(offlineBody != null) {
                            offlineBody.setVisibility(View.GONE);
                        }

                        if(pBarLayout != null) {
                            dismissPBar();
                        }

                        // The four-flag pattern (false, false, true, false) marks this load as a
                        // retry, unlike the (true, false, false, false) pattern used for the first
                        // load.
                        genericLoadStatus = BooleanStatus.setGetOnLoadStatus(false, false, true, false);

                        if(isInternalLink == true) {
                            displayLocationDetail();
                        } else {
                            if(locationsTask != null) {
                                locationsTask.cancel(true);
                            }
                            isDataLoading = true;
                            locationsTask = new LocationsTask(genericLoadStatus);
                            try {
                                // From API 11 the task is run through SDK11.executeOnThreadPool;
                                // older versions use plain execute. A RejectedExecutionException
                                // is swallowed, so a refused start leaves no load running.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
                                } else {
                                    locationsTask.execute(locationsTask.setupRequest());
                                }
                            } catch (RejectedExecutionException e) {
                            }
                        }
                    } else {
                        haveNet = false;
                    }
                }
            });

            // The inherited list view is not used on this screen; the day rows are added to
            // dateLayout instead.
            mPullRefreshListView.setVisibility(View.GONE);

            // Each colour setting follows the same rule: the value "clear" in any letter case
            // gives Color.TRANSPARENT, any other value goes through HackyColorParser.parseColor.
            // These keys are read without a containsKey check, unlike the font sizes below, so
            // they are expected to be present.
            int week_button_bg = 0;
            if(IPConstants.app_settings.get("app_std_booking_today_button_bg_color").equalsIgnoreCase("clear")) {
                week_button_bg = Color.TRANSPARENT;
            } else {
                week_button_bg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_today_button_bg_color"));
            }

            int week_button_bg1 = 0;
            if(IPConstants.app_settings.get("app_std_booking_tomorrow_button_bg_color").equalsIgnoreCase("clear")) {
                week_button_bg1 = Color.TRANSPARENT;
            } else {
                week_button_bg1 = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_tomorrow_button_bg_color"));
            }

            int day_button_bg = 0;
            if(IPConstants.app_settings.get("app_std_booking_day_button_bg_color").equalsIgnoreCase("clear")) {
                day_button_bg = Color.TRANSPARENT;
            } else {
                day_button_bg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_day_button_bg_color"));
            }

            int week_button_border_color = 0;
            if(IPConstants.app_settings.get("app_std_booking_today_button_border_color").equalsIgnoreCase("clear")) {
                week_button_border_color = Color.TRANSPARENT;
            } else {
                week_button_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_today_button_border_color"));
            }

            int week_button_border_color1 = 0;
            if(IPConstants.app_settings.get("app_std_booking_tomorrow_button_border_color").equalsIgnoreCase("clear")) {
                week_button_border_color1 = Color.TRANSPARENT;
            } else {
                week_button_border_color1 = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_tomorrow_button_border_color"));
            }

            int day_button_border_color = 0;
            if(IPConstants.app_settings.get("app_std_booking_day_button_border_color").equalsIgnoreCase("clear")) {
                day_button_border_color = Color.TRANSPARENT;
            } else {
                day_button_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_day_button_border_color"));
            }

            int week_button_text_label_color = 0;
            if(IPConstants.app_settings.get("app_std_booking_today_button_text_color").equalsIgnoreCase("clear")) {
                week_button_text_label_color = Color.TRANSPARENT;
            } else {
                week_button_text_label_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_today_button_text_color"));
            }

            int week_button_text_label_color1 = 0;
            if(IPConstants.app_settings.get("app_std_booking_tomorrow_button_text_color").equalsIgnoreCase("clear")) {
                week_button_text_label_color1 = Color.TRANSPARENT;
            } else {
                week_button_text_label_color1 = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_tomorrow_button_text_color"));
            }

            int day_button_text_label_color = 0;
            if(IPConstants.app_settings.get("app_std_booking_day_button_text_color").equalsIgnoreCase("clear")) {
                day_button_text_label_color = Color.TRANSPARENT;
            } else {
                day_button_text_label_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_day_button_text_color"));
            }

            // Both radii must be integer strings; a value such as "4.5" throws
            // NumberFormatException, which ends the setup through the catch at the bottom.
            int button_border_radius = Integer.parseInt(IPConstants.app_settings.get("app_std_booking_border_radius"));
            int button_outside_border_radius = Integer.parseInt(IPConstants.app_settings.get("app_std_booking_button_border_radius"));

            int layout_bg_color = 0;
            if(IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
                layout_bg_color = Color.TRANSPARENT;
            } else {
                layout_bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
            }
            // The alpha setting is a fraction scaled to the 0–255 range: "0.8" gives 0.8 × 255 =
            // 204, and "0.5" gives 127.5, which Math.round turns into 128.
            int layout_bg_alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))* 255);
            int button_border_color = Color.GRAY;
            int button_border_alpha = 255;
            // The three font sizes keep these defaults of 16, 14 and 9 when their keys are absent,
            // and are parsed as floats when present.
            float title_font_size = 16;
            if(IPConstants.app_settings.containsKey("app_std_title_box_size")) {
                title_font_size = Float.parseFloat(IPConstants.app_settings.get("app_std_title_box_size"));
            }
            float subtitle_font_size = 14;
            if(IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
                subtitle_font_size = Float.parseFloat(IPConstants.app_settings.get("app_std_subtitle_box_size"));
            }
            float label_font_size = 9;
            if(IPConstants.app_settings.containsKey("app_std_label_box_size")) {
                label_font_size = Float.parseFloat(IPConstants.app_settings.get("app_std_label_box_size"));
            }
            int httpContainer_margin = 10;
            int button_border_size = 2;
            // With "app_std_box_full_width" set to "yes" the scroll container loses its side
            // margins and the day box loses its border, so the box spans the full width.
            if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
                httpContainer_margin = 0;
                button_border_size = 0;
            }

            // Places the scroll container below the header with the chosen side margins and 5 px
            // above and below; setMargins takes raw pixels, not density-scaled values.
            ScrollView mScrollView = (ScrollView) bookingView.findViewById(R.id.booking_day_main_scroll_container);
            RelativeLayout.LayoutParams mParamsHttp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mParamsHttp.setMargins(httpContainer_margin, 5, httpContainer_margin, 5);
            mParamsHttp.addRule(RelativeLayout.BELOW, R.id.header_container);
            mScrollView.setLayoutParams(mParamsHttp);
            LinearLayout dateLayout = (LinearLayout) bookingView.findViewById(R.id.detail_container_day_selection);
            dateLayout.setPadding(10, 10, 10, 10);

            // The cast requires the placeDetail view to sit inside a LinearLayout, since its
            // layout params are read back and edited in place.
            RelativeLayout locationDetailMainLayout = (RelativeLayout) findViewById(R.id.placeDetail);
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) locationDetailMainLayout.getLayoutParams();
            mParams.setMargins(10, 5, 0, 5);
            locationDetailMainLayout.setLayoutParams(mParams);

            // The day box gets a rounded shape with a gray border of button_border_size and the
            // box colour at layout_bg_alpha.
            GradientDrawable layoutShape =
                    CustomGradientDrawable.getShapedDrawable(button_border_radius, layout_bg_color, button_border_color, layout_bg_alpha, button_border_alpha, button_border_size, null);
            dateLayout.setBackgroundDrawable(layoutShape);

            // Until location data arrives the panel shows its spinner and hides the detail layout;
            // onPrePostExecute and displayLocationDetail swap the two back.
            locationDetailPBar = (LinearLayout) bookingView.findViewById(R.id.progressBar);
            pBarOnLocationDetail = (SpinnerView) bookingView.findViewById(R.id.pBarOnLocation);
            pBarOnLocationDetail.setIconColorByKey("app_booking_label_color");
            tvLoadingLocation = (TextView) bookingView.findViewById(R.id.idLocationLoad);
            tvLoadingLocation.setText(getString(R.string.location_loading_text));
            locationDetailPBar.setVisibility(View.VISIBLE);
            locationDetailLayout = (LinearLayout) bookingView.findViewById(R.id.display_location_detail);
            locationDetailLayout.setVisibility(View.GONE);

            int locationDetail_bg = 0;
            if(IPConstants.app_settings.get("app_std_booking_choose_location_view_bg").equalsIgnoreCase("clear")) {
                locationDetail_bg = Color.TRANSPARENT;
            } else {
                locationDetail_bg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_view_bg"));
            }
            int locationDetail_bg_onPress = 0;
            if(IPConstants.app_settings.get("app_std_booking_choose_location_view_bg_onpress").equalsIgnoreCase("clear")) {
                locationDetail_bg_onPress = Color.TRANSPARENT;
            } else {
                locationDetail_bg_onPress = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_view_bg_onpress"));
            }
            int locationDetail_title_color = 0;
            if(IPConstants.app_settings.get("app_std_booking_choose_location_title_color").equalsIgnoreCase("clear")) {
                locationDetail_title_color = Color.TRANSPARENT;
            } else {
                locationDetail_title_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_title_color"));
            }
            int locationDetail_subtitle_color = 0;
            if(IPConstants.app_settings.get("app_std_booking_choose_location_subtitle_color").equalsIgnoreCase("clear")) {
                locationDetail_subtitle_color = Color.TRANSPARENT;
            } else {
                locationDetail_subtitle_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_choose_location_subtitle_color"));
            }

            // The detail panel and its spinner use the same rounded shape with a fixed 2 px gray
            // border, so both look alike during the swap.
            GradientDrawable locationDetailShape =
                    CustomGradientDrawable.getShapedDrawable(button_border_radius, locationDetail_bg, Color.GRAY, layout_bg_alpha, 255, 2, null);
            locationDetailLayout.setBackgroundDrawable(locationDetailShape);
            locationDetailPBar.setBackgroundDrawable(locationDetailShape);

            tvTitle = (TextView) findViewById(R.id.tvPlaceName);
            tvTitle.setTextSize(title_font_size);
            tvTitle.setTextColor(locationDetail_title_color);

            tvSubtitle = (TextView) findViewById(R.id.tvAddress);
            tvSubtitle.setTextSize(subtitle_font_size);
            tvSubtitle.setTextColor(locationDetail_subtitle_color);

            cityIcon = (AwesomeTextView) findViewById(R.id.tvIconPlace);
            cityIcon.setIconColor(locationDetail_subtitle_color);

            tvCity = (TextView) findViewById(R.id.tvCityName);
            tvCity.setTextSize(label_font_size);
            tvCity.setTextColor(locationDetail_subtitle_color);

            // The change-club control is set up only for non-internal screens; for internal links
            // changeClubLayout stays null, which is why later code checks it before use.
            if(isInternalLink == false) {
                changeClubLayout = (LinearLayout) findViewById(R.id.changePlace);
                View view = (View) findViewById(R.id.bar);
                view.setBackgroundColor(Color.GRAY);
                AwesomeTextView tvMarkerShowClub = (AwesomeTextView) findViewById(R.id.tvIconMarker);
                tvMarkerShowClub.setIconByKey("icon_marker_location");
                tvMarkerShowClub.setIconColor(locationDetail_title_color);
                tvMarkerShowClub.setIconSize(18);
                TextView tvChangeClub = (TextView) findViewById(R.id.tvChangeClub);
                tvChangeClub.setText(getString(R.string.choose) + "\n" + getString(R.string.club));
                tvChangeClub.setTextSize(subtitle_font_size);
                tvChangeClub.setTextColor(locationDetail_title_color);
                changeClubLayout.setOnClickListener(changeClubListener);

                // In the pressed state the control shows the on-press colour shaped by the
                // "round_right" option; otherwise it is transparent. The pressed entry is added
                // first because a StateListDrawable picks the first state set that matches, and
                // the empty set matches any state.
                GradientDrawable changeClubShape =
                        CustomGradientDrawable.getShapedDrawable(button_border_radius, locationDetail_bg_onPress, Color.GRAY, layout_bg_alpha, 255, 2, "round_right");
                StateListDrawable changeClubStateList = new StateListDrawable();
                changeClubStateList.addState(new int[] { android.R.attr.state_pressed }, changeClubShape);
                changeClubStateList.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
                changeClubLayout.setBackgroundDrawable(changeClubStateList);
            }

            density = getDensity();

            // These two shapes are built once, before the loop, and reused for rows 2 to 6; rows 0
            // and 1 build their own from the today and tomorrow colours.
            GradientDrawable buttonShapeDrawable =
                    CustomGradientDrawable.getShapedDrawable(button_outside_border_radius, day_button_bg, day_button_border_color, 255, 255,1, null);
            GradientDrawable buttonShapeDrawablePressed =
                    CustomGradientDrawable.getShapedDrawable(button_outside_border_radius, ClickableLayout.getDarkencolor(day_button_bg), day_button_border_color, 255, 255,1, null);

            // The loop reads seven entries, so the list from DayUtil.getDayList must hold at least
            // seven days.
            ArrayList<String> days = DayUtil.getDayList(mContext);

            for(int i = 0; i < 7; i++) {

                RelativeLayout clickableLayout = new RelativeLayout(getActivity());
                // The view id is the row index 0–6, and the click handler passes v.getId() on as
                // "selectedDay".
                clickableLayout.setId(i);
                // Each row is 44 dp tall: with density 2.0 that is 88 px, and with density 1.5 it
                // is 66 px after the int cast.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (44 * density));
                p.setMargins(0, 5, 0, 0); // left, top, right, bottom
                clickableLayout.setLayoutParams(p);

                TextView textView = new TextView(getActivity());
                RelativeLayout.LayoutParams txtParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int) (44 * density));
                txtParam.setMargins(8, 0, 0, 0);
                txtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The label is laid out to the left of the view with id R.id.id, which is the
                // disclosure icon added next; RelativeLayout resolves the rule at layout time, so
                // adding the icon later works. Each row has its own RelativeLayout, so the shared
                // id is unique within each one.
                txtParam.addRule(RelativeLayout.LEFT_OF, R.id.id);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setLayoutParams(txtParam);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setText(StringsUtils.capitalizeFirstLetter(days.get(i)));
                clickableLayout.addView(textView);

                AwesomeTextView tvImage = new AwesomeTextView(getActivity());
                tvImage.setId(R.id.id);
                tvImage.setIconByKey("icon_disclosure1");
                RelativeLayout.LayoutParams imageParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int) (44 * density));
                imageParams.setMargins(0, 0, 8, 0);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tvImage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvImage.setLayoutParams(imageParams);
                clickableLayout.addView(tvImage);

                // Row 0 uses the today settings, row 1 the tomorrow settings and the remaining
                // rows the generic day settings; in each case a configured background image
                // replaces the shaped state list.
                if(i == 0) {

                    if(IPConstants.app_settings.containsKey("app_std_booking_today_button_bg")) {
                        Drawable d = BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_today_button_bg"), getActivity());
                        clickableLayout.setBackgroundDrawable(d);
                    } else {
                        GradientDrawable buttonShapeDrawable1 =
                                CustomGradientDrawable.getShapedDrawable(button_outside_border_radius, week_button_bg, week_button_border_color, 255, 255,1, null);
                        // The pressed look is the normal background passed through
                        // ClickableLayout.getDarkencolor, with the same border colour.
                        GradientDrawable buttonShapeDrawablePressed1 =
                                CustomGradientDrawable.getShapedDrawable(button_outside_border_radius, ClickableLayout.getDarkencolor(week_button_bg), week_button_border_color, 255, 255,1, null);

                        StateListDrawable stateList = new StateListDrawable();
                        stateList.addState(new int[] { android.R.attr.state_pressed }, buttonShapeDrawablePressed1);
                        stateList.addState(new int[] {}, buttonShapeDrawable1);
                        clickableLayout.setBackgroundDrawable(stateList);
                    }

                    tvImage.setIconColor(week_button_text_label_color);
                    textView.setTextColor(week_button_text_label_color);
                } else if(i == 1) {

                    if(IPConstants.app_settings.containsKey("app_std_booking_tomorrow_button_bg")) {
                        Drawable d = BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_tomorrow_button_bg"), getActivity());
                        clickableLayout.setBackgroundDrawable(d);
                    } else {
                        GradientDrawable buttonShapeDrawable2 =
                                CustomGradientDrawable.getShapedDrawable(button_outside_border_radius, week_button_bg1, week_button_border_color1, 255, 255,1, null);
                        GradientDrawable buttonShapeDrawablePressed2 =
                                CustomGradientDrawable.getShapedDrawable(button_outside_border_radius, ClickableLayout.getDarkencolor(week_button_bg1), week_button_border_color1, 255, 255,1, null);

                        StateListDrawable stateList = new StateListDrawable();
                        stateList.addState(new int[] { android.R.attr.state_pressed }, buttonShapeDrawablePressed2);
                        stateList.addState(new int[] {}, buttonShapeDrawable2);
                        clickableLayout.setBackgroundDrawable(stateList);
                    }

                    tvImage.setIconColor(week_button_text_label_color1);
                    textView.setTextColor(week_button_text_label_color1);
                } else {

                    if(IPConstants.app_settings.containsKey("app_std_booking_day_button_bg")) {
                        Drawable d = BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_day_button_bg"), getActivity());
                        clickableLayout.setBackgroundDrawable(d);
                    } else {
                        StateListDrawable stateList = new StateListDrawable();
                        stateList.addState(new int[] { android.R.attr.state_pressed }, buttonShapeDrawablePressed);
                        stateList.addState(new int[] {}, buttonShapeDrawable);
                        clickableLayout.setBackgroundDrawable(stateList);
                    }

                    tvImage.setIconColor(day_button_text_label_color);
                    textView.setTextColor(day_button_text_label_color);
                }

                clickableLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A tap is taken only when no other tap is pending. Navigation also needs
                        // the location load to be finished and a default location to be known;
                        // otherwise the tap is used up and nothing opens until the flag clears.
                        if(v != null && isButtonClicked == false) {

                            isButtonClicked = true;

                            if(isDataLoading == false && StringsUtils.isNotEmpty(default_location)) {

                                // getBoolInForYou chooses the login screen over the booking pager;
                                // both receive the same location, day list, selected day and
                                // token, and the login screen is also told it came from the
                                // booking view.
                                boolean showIn4You = getBoolInForYou();

                                if(showIn4You == true) {
                                    Intent in4uIntent = new Intent(BookingDaySelectionActivity2.this, In4YouLoginActivity.class);
                                    in4uIntent.putExtra("default_location", default_location);
                                    in4uIntent.putStringArrayListExtra("days", days);
                                    in4uIntent.putExtra("selectedDay", v.getId());
                                    in4uIntent.putExtra("token", token);
                                    in4uIntent.putExtra("fromBookingView", true);
                                    startActivity(in4uIntent);
                                } else {
                                    Intent pagerIntent = new Intent(BookingDaySelectionActivity2.this, BookingViewPagerActivity2.class);
                                    pagerIntent.putExtra("default_location", default_location);
                                    pagerIntent.putStringArrayListExtra("days", days);
                                    pagerIntent.putExtra("selectedDay", v.getId());
                                    pagerIntent.putExtra("token", token);
                                    startActivity(pagerIntent);
                                }
                            }

                            // Clears the debounce flag 1500 ms after the tap on the Timer's own
                            // thread, then cancels the Timer so its thread ends.
                            final Timer mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    isButtonClicked = false;
                                    mTimer.cancel();
                                }
                            }, 1500);
                        }
                    }
                });

                dateLayout.addView(clickableLayout);
            }

            // An internal link shows its location from the local table without a network call;
            // otherwise the online data set is reset and a first-load LocationsTask is started.
            if(isInternalLink == true) {
                displayLocationDetail();
            } else {

                mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                genericLoadStatus = BooleanStatus.setGetOnLoadStatus(true, false, false, false);

                if(locationsTask != null) {
                    locationsTask.cancel(true);
                }
                isDataLoading = true;
                locationsTask = new LocationsTask(genericLoadStatus);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
                    } else {
                        locationsTask.execute(locationsTask.setupRequest());
                    }
                } catch (RejectedExecutionException e) {
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when there is a connection, "in4u_login_status" is empty, "auth_success" is empty
     * and hasInForYouLogin holds. For example, once AuthInForYouTask stores a token in
     * "auth_success", this returns false and day taps go straight to the booking pager.
     */
    private boolean getBoolInForYou() {

        boolean popupAlreadyShowed;
        boolean authenTicationSucceed;
        popupAlreadyShowed = StringsUtils.isEmpty(mAppPreference.getString("in4u_login_status")) ?  false: true;
        authenTicationSucceed = StringsUtils.isNotEmpty(mAppPreference.getString("auth_success")) ?  true: false;
        return haveNetConnection() && !popupAlreadyShowed && !authenTicationSucceed && hasInForYouLogin();
    }

    /**
     * Opens the location chooser only when no load is running, no popup is already open and
     * app_locations holds more than one row, since with a single row there is nothing to choose.
     */
    private View.OnClickListener changeClubListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(isDataLoading == false && popup == null && getActivity() != null) {
                if(mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
                    showPopup(BookingDaySelectionActivity2.this);
                }
            }
        }
    };

    /**
     * Builds the chooser from the current app_locations rows and releases the cursor once it has
     * been converted. A null default_location is turned into an empty string before the popup is
     * used.
     */
    private void showPopup(BookingDaySelectionActivity2 activityCtx) {
        if(activityCtx != null) {
            try {
                Cursor location_cursor = mDatabaseHelper.getLocations();
                popup = new ChangeLocationPopup(activityCtx, converter(location_cursor));
                CursorUtils.manageCursor(location_cursor);

                if(default_location == null) {
                    default_location = "";
                }
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                        // On dismiss the table is scanned again with the id read from
                        // "default_location_id", and the first row whose uniqueid matches in any
                        // letter case fills the title, address and city.
                        Cursor location_cursor = mDatabaseHelper.getLocations();
                        location_cursor.moveToFirst();
                        while (!location_cursor.isAfterLast()) {

                            default_location = mAppPreference.getString("default_location_id");

                            if(location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equalsIgnoreCase(default_location)) {

                                tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
                                String subTitle = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
                                tvSubtitle.setText(WordUtils.capitalize(subTitle));
                                String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
                                // The city line and its marker icon are shown only for a non-empty
                                // city; otherwise they are made invisible, so the panel keeps its
                                // height.
                                if(StringUtils.isNotEmpty(cityName)) {
                                    cityIcon.setIconByKey("icon_marker_location");
                                    tvCity.setText(WordUtils.capitalize(cityName));
                                    cityIcon.setVisibility(View.VISIBLE);
                                    tvCity.setVisibility(View.VISIBLE);
                                } else {
                                    cityIcon.setVisibility(View.INVISIBLE);
                                    tvCity.setVisibility(View.INVISIBLE);
                                }

                                // After a location change the other screens that depend on it are
                                // asked to refresh; the break then ends the scan at the first
                                // match.
                                new Logout().onLogout();

                                break;
                            }
                            location_cursor.moveToNext();
                        }
                        CursorUtils.manageCursor(location_cursor);
                        // Clearing popup lets changeClubListener open the chooser again.
                        popup = null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // Each resume restarts the location load with a false status, so data is refreshed when
        // returning to the screen. Right after onCreate this cancels the task started there and
        // replaces it.
        super.onResume();
        try {
            isDataLoading = true;
            if(locationsTask != null) {
                locationsTask.cancel(true);
            }
            locationsTask = new LocationsTask(false);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
                } else {
                    locationsTask.execute(locationsTask.setupRequest());
                }
            } catch (RejectedExecutionException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the location list, merges it into app_locations and refreshes the panel. The base
     * class receives getActivity() and false as its generic-load flag.
     */
    private class LocationsTask extends AsyncTask {

        LocationsTask(boolean loadStatus) {
            super(getActivity(), false);
        }

        /**
         * Works only while haveNet is true: it queries the URL, parses the JSON, upserts the rows
         * into app_locations and then deletes the ids that parseJSON collected from "deleted". The
         * UI update is posted to the main thread because this runs on a worker thread, and any
         * exception is passed to handleExceptions with "nonet".
         */
        @Override
        protected Void doInBackground(String... urls) {
            Log("URL CALLED: " + urls[0]);

            try {
                if(haveNet == true) {
                    final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
                    mDatabaseHelper.createOrUpdate(mDataSet, null, "app_locations", "NO");
                    mDatabaseHelper.deleteData(mDeleteSet, "app_locations");
                    hideAd();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPrePostExecute(mDataSet);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleExceptions(offlineBody, pBarLayout, "nonet");
            }
            return null;
        }

        /**
         * Runs on the UI thread. It picks or shows the selected location, updates the change-club
         * control, swaps the spinner for the detail panel and sets isDataLoading to false, which
         * unlocks the day rows and the chooser.
         */
        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

            try {

                // With no location chosen yet, the row flagged "1" in default_location becomes the
                // selection and is saved to preferences. The loop does not stop at a match, so if
                // several rows carry "1" the last one wins.
                if(StringsUtils.isEmpty(default_location)) {

                    Cursor location_cursor = mDatabaseHelper.getLocations();
                    location_cursor.moveToFirst();
                    while (!location_cursor.isAfterLast()) {
                        if(location_cursor.getString(location_cursor.getColumnIndex("default_location")).equals("1")) {

                            mAppPreference.putString("default_location_id", location_cursor.getString(location_cursor.getColumnIndex("uniqueid")));
                            default_location = location_cursor.getString(location_cursor.getColumnIndex("uniqueid"));
                            String placeName = location_cursor.getString(location_cursor.getColumnIndex("name")).trim();
                            String placeAddress = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")).trim());
                            String cityName = location_cursor.getString(location_cursor.getColumnIndex("city")).trim();

                            tvTitle.setText(placeName);
                            tvSubtitle.setText(WordUtils.capitalize(placeAddress));
                            if(StringUtils.isNotEmpty(cityName)) {
                                tvCity.setText(WordUtils.capitalize(cityName));
                                cityIcon.setIconByKey("icon_marker_location");
                                cityIcon.setVisibility(View.VISIBLE);
                                tvCity.setVisibility(View.VISIBLE);
                            } else {
                                tvCity.setVisibility(View.INVISIBLE);
                                cityIcon.setVisibility(View.INVISIBLE);
                            }
                            locationDetailLayout.setVisibility(View.VISIBLE);
                            locationDetailPBar.setVisibility(View.GONE);
                        }
                        location_cursor.moveToNext();
                    }

                    // The offline toast appears only when nothing was fetched, there is no
                    // connection, this is not a generic load and the local table still has rows to
                    // show.
                    if(result == null && haveNet == false && genericLoadStatus == false && location_cursor.getCount() > 0) {
                        showOfflineToast();
                    }

                    if(genericLoadStatus == true  && haveNet == true) {
                        offlineBody.setVisibility(View.GONE);
                    }
                    CursorUtils.manageCursor(location_cursor);
                } else {
                    displayLocationDetail();
                }

                // The change-club control is visible only when more than one location is stored,
                // and it is null-checked because internal-link screens never look it up.
                if(mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
                    if(changeClubLayout != null) {
                        changeClubLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(changeClubLayout != null) {
                        changeClubLayout.setVisibility(View.GONE);
                    }
                }

                locationDetailPBar.setVisibility(View.GONE);
                locationDetailLayout.setVisibility(View.VISIBLE);
                dismissProgressDialog(mProgressDialog);
                isDataLoading = false;

                // With no connection, no fetched data and still no default location there is
                // nothing the day rows can use, so a dedicated toast explains it.
                if(StringsUtils.isEmpty(default_location) && result == null && haveNetConnection() == false) {
                    showOfflineToastForDefaultLocation();
                }

            } catch (Exception e) {
                e.printStackTrace();
                locationDetailLayout.setVisibility(View.VISIBLE);
                locationDetailPBar.setVisibility(View.GONE);
                isDataLoading = false;
                dismissProgressDialog(mProgressDialog);
                handleExceptions(offlineBody, pBarLayout, "nonet");
            }
        }

        /**
         * Builds the request from the "getlocations" base URL plus the current GPS position and a
         * limit of 100, for example "&lat=52.1&lng=4.3&limit=100".
         */
        @Override
        public String setupRequest() {
            return getBaseUrl("getlocations") + "&lat=" + gps.getLatitude() + "&lng=" + gps.getLongitude()+ "&limit=100";
        }
    }

    /**
     * Lets another screen re-enable the day rows at once instead of waiting for the 1500 ms timer.
     */
    public void onPseudoRestart() {
        isButtonClicked = false;
    }

    /**
     * Refreshes the screen without a network call: it re-checks connectivity, resets the
     * generic-load and pull-to-refresh flags, hides the offline and progress views and reloads the
     * selected location's details from app_locations.
     */
    public void onFakeRestart() {

        Log("onFakeRestart Booking");

        if (haveNetConnection() == true) {
            haveNet = true;
        } else {
            haveNet = false;
        }
        genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
        ptrTriggered = false;

        if(offlineBody != null) {
            offlineBody.setVisibility(View.GONE);
        }

        if(pBarLayout != null) {
            dismissPBar();
        }

        Cursor location_cursor = mDatabaseHelper.getLocations();
        location_cursor.moveToFirst();
        while (!location_cursor.isAfterLast()) {

            // The id is read again on each row so a change written to preferences by another
            // screen is used; unlike the popup's dismiss handler the loop does not break, and only
            // matching rows touch the views.
            default_location = mAppPreference.getString("default_location_id");

            if(location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equalsIgnoreCase(default_location)) {

                tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
                String subTitle = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
                tvSubtitle.setText(WordUtils.capitalize(subTitle));
                String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
                if(StringUtils.isNotEmpty(cityName)) {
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
        CursorUtils.manageCursor(location_cursor);
    }

    /**
     * Returns the live instance, or null once onDestroy has run for it; callers must check for
     * null.
     */
    public static BookingDaySelectionActivity2 getBookingDaySelectionActivity2() {
        return bookingActivity;
    }

    /**
     * These list hooks inherited from ZenteTixListActivity do nothing here, since the list view is
     * hidden and the rows are built by hand.
     */
    @Override
    public void resetParams() {
    }

    @Override
    public void offlineListView() {
    }

    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
    }

    /**
     * Fills the panel from app_locations for default_location. The id is compared case-sensitively
     * here, unlike the dismiss handler and onFakeRestart, which ignore case.
     */
    private void displayLocationDetail() {

        Cursor location_cursor = mDatabaseHelper.getLocations();
        location_cursor.moveToFirst();
        if(location_cursor.getCount() > 0) {
            while (!location_cursor.isAfterLast()) {
                if (location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equals(default_location)) {
                    tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
                    String subTitle = StringsUtils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
                    tvSubtitle.setText(WordUtils.capitalize(subTitle));
                    String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
                    if(StringUtils.isNotEmpty(cityName)) {
                        cityIcon.setIconByKey("icon_marker_location");
                        tvCity.setText(WordUtils.capitalize(cityName));
                        cityIcon.setVisibility(View.VISIBLE);
                        tvCity.setVisibility(View.VISIBLE);
                    } else {
                        cityIcon.setVisibility(View.INVISIBLE);
                        tvCity.setVisibility(View.INVISIBLE);
                    }
                }

                // The spinner is swapped for the panel on each row, so with a non-empty table it
                // is shown even when no row matches; an empty table leaves the spinner up and
                // shows the no-location toast.
                locationDetailPBar.setVisibility(View.GONE);
                locationDetailLayout.setVisibility(View.VISIBLE);
                location_cursor.moveToNext();
            }
        } else {
            showOfflineToastForDefaultLocation();
        }
        CursorUtils.manageCursor(location_cursor);
    }

    /**
     * When hosted as "fromParent" = "yes" the parent activity is returned and cast to
     * TabGroupActivity, so the parent must be that type; otherwise the inherited activity field is
     * returned.
     */
    @Override
    public Activity getActivity() {
        return (getIntent().hasExtra("fromParent") && getIntent().getStringExtra("fromParent").equalsIgnoreCase("yes")) ?
                (TabGroupActivity) getParent() : activity;
    }

    @Override
    public void setVariablesForDataSets() {
    }

    /**
     * No row layout is needed because the inherited list is not populated on this screen.
     */
    @Override
    public int getRowLayout() {
        return 0;
    }

    /**
     * The analytics session is ended here and started again in onStart, so each visible period of
     * the screen forms one session.
     */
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
     * Turns the server JSON into one map per entry of "data", with every field stored through
     * optString, so nested values become their string form. "next" sets the paging URL, and
     * "deleted" refills mDeleteSet only when loadMore is false from the previous call. Any
     * exception, such as malformed JSON, gives null.
     */
    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {

        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {
            JSONObject mJSON = new JSONObject(json);

            JSONArray mJSONData = null;
            JSONArray mJSONDelete = null;

            Iterator<?> keys = mJSON.keys();
            // nextDataUrl is reset before the scan so a response without "next" ends paging
            // through the else branch below.
            nextDataUrl = "";
            while (keys.hasNext()) {
                String currentKey = (String) keys.next();

                if (currentKey.equalsIgnoreCase("data")) {
                    mJSONData = mJSON.getJSONArray(currentKey);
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
                } else if (currentKey.equalsIgnoreCase("next")) {
                    nextDataUrl = mJSON.optString(currentKey);
                } else if (loadMore == false && currentKey.equalsIgnoreCase("deleted")) {

                    if (mDeleteSet != null) {
                        mDeleteSet.clear();
                    }

                    mJSONDelete = mJSON.getJSONArray(currentKey);

                    for (int d = 0; d < mJSONDelete.length(); d++) {
                        String innerItem = (String) mJSONDelete.optString(d);
                        mDeleteSet.add(innerItem);
                    }
                }
            }

            sizeLimit = mDataSetJSON.size();
            // Paging continues only with more than 9 items and a real next URL: 12 items with next
            // "page2" set loadMore true, while 5 items or a next of "EOF" set loadMore false and
            // nextDataUrl to "EOF".
            if (sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && nextDataUrl.equalsIgnoreCase("EOF") == false) {
                loadMore = true;
                ptrTriggered = false;
            } else {
                loadMore = false;
                nextDataUrl = "EOF";
            }

            // The parsed rows are also appended to mOnlineDataSet, which onCreateContentView
            // resets before the first load.
            mOnlineDataSet.addAll(mDataSetJSON);

            return mDataSetJSON;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the stored login fields as a form to the URL given to execute and returns the response
     * body, or an empty string when there is no data or the request fails.
     */
    private class LoginAuthTask extends android.os.AsyncTask<String, String, String> {

        private HashMap<String, String> mData = null;

        public LoginAuthTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);

            try {

                // Without data no request is made and the empty response later leads to the "noGo"
                // result.
                if(mData != null) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Iterator<Map.Entry<String, String>> iterator = mData.entrySet().iterator();
                    while(iterator.hasNext()) {
                        Map.Entry<String, String> mItem = iterator.next();
                        nameValuePairs.add(new BasicNameValuePair(mItem.getKey(), mItem.getValue()));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    try {
                        // Execute HTTP Post Request
                        HttpResponse httpResponse = httpclient.execute(httppost);
                        response = EntityUtils.toString(httpResponse.getEntity());
                        Log("RESPONSE: " + response);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The client's connection manager is shut down in finally, so connections are
                // released on success, on failure and on the no-data path.
                httpclient.getConnectionManager().shutdown();
            }
            return response;
        }

        /**
         * Reads the login reply: code 104 clears the session keys, a non-empty "token" saves the
         * token and credentials, and an empty body, invalid JSON or an empty token go to
         * handleResult with "noGo".
         */
        @Override
        protected void onPostExecute(String result) {

            boolean authError = false;
            if(StringsUtils.isNotEmpty(result)) {

                try {
                    JSONObject jObject = new JSONObject(result);
                    Iterator<?> keys = jObject.keys();

                    while(keys.hasNext()) {

                        String currentKey = (String)keys.next();

                        if(currentKey.equalsIgnoreCase("code")) {
                            int code = jObject.optInt(currentKey);
                            if(code == 104) {
                                resetSession();
                            }
                        } else if(currentKey.equalsIgnoreCase("message")) {
                            continue;
                        }

                        else if(currentKey.equalsIgnoreCase("token")) {
                            if(authError) {
                                handleResult("noGo", "");
                            } else {
                                String token = jObject.optString("token");
                                if(StringsUtils.isNotEmpty(token)) {
                                    saveInforUCredentials(token, mData);
                                } else {
                                    handleResult("noGo", "");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleResult("noGo", "");
                }
            } else {
                handleResult("noGo", "");
            }
        }
    }

    /**
     * Checks the stored session against the "authin4u" endpoint. The JSON is parsed inside
     * doInBackground, and the base callback is left empty.
     */
    private class AuthInForYouTask extends AsyncTask {

        public AuthInForYouTask(Context context, boolean genericLoad) {
            super(context, genericLoad);
        }


        @Override
        protected Void doInBackground(String... ulrs) {
            parseJson(queryRESTurl(activity, ulrs[0], offlineBody, pBarLayout));
            return null;
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
        }

        @Override
        public String setupRequest() {
            return getBaseUrl("authin4u");
        }

        /**
         * Code 404 triggers a silent login when both a stored username and password exist and
         * clears the session otherwise; a non-empty "token" is stored in "auth_success", which
         * makes getBoolInForYou return false.
         */
        private void parseJson(String json) {

            try {
                JSONObject jObject = new JSONObject(json);

                Iterator<?> keys = jObject.keys();

                while(keys.hasNext()) {

                    String currentKey = (String)keys.next();

                    if(currentKey.equalsIgnoreCase("code")) {
                        int code = jObject.optInt(currentKey);
                        if(code == 404) {

                            String username = mAppPreference.getString("inforu_username");
                            String password = mAppPreference.getString("inforu_passwrod");
                            Log("USERNAME: " + username);
                            if(TextUtils.isEmpty(username) == false && TextUtils.isEmpty(password) == false) {
                                executeSilentLogin(username, password);
                            } else {
                                resetSession();
                            }
                        }
                    } else if(currentKey.equalsIgnoreCase("message")) {
                        continue;
                    }

                    else if(currentKey.equalsIgnoreCase("token")) {
                        String token = jObject.optString(currentKey);
                        if(StringUtils.isNotEmpty(token)) {
                            mAppPreference.putString("auth_success", token);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only with a connection; any earlier check is cancelled before a new one starts, so one
     * session check is referenced at a time.
     */
    private void executeSessionChecking() {

        if(haveNetConnection()) {
            if(taskAuthInforYou != null) {
                taskAuthInforYou.cancel(true);
            }
            taskAuthInforYou = new AuthInForYouTask(mContext, false);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(taskAuthInforYou, taskAuthInforYou.setupRequest());
                } else {
                    taskAuthInforYou.execute(taskAuthInforYou.setupRequest());
                }
            } catch (RejectedExecutionException e) {
            }
        }
    }

    /**
     * Clearing both keys makes getBoolInForYou eligible to return true again, so the next day tap
     * can open the login screen.
     */
    private void resetSession() {

        if(mAppPreference != null) {
            mAppPreference.putString("auth_success", "");
            mAppPreference.putString("in4u_login_status", "");
        }
    }

    /**
     * Builds the form with "usr", "pwd" and "appid" (taken from the "userid" setting) and posts it
     * with LoginAuthTask when there is a connection, cancelling any login still referenced.
     */
    private void executeSilentLogin(String username, String password) {

        if(TextUtils.isEmpty(username) == false && TextUtils.isEmpty(password) == false) {

            HashMap<String, String> data = new HashMap<>();
            data.put("usr", username);
            data.put("pwd", password);
            data.put("appid", IPConstants.app_settings.get("userid"));
            try {
                if(haveNetConnection()) {
                    if(authTask != null) {
                        authTask.cancel(true);
                    }
                    authTask = new LoginAuthTask(data);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(authTask, "https://api.vendor.example/auth/doin4ulogin.php?");
                        } else {
                            authTask.execute("https://api.vendor.example/auth/doin4ulogin.php?");
                        }
                    } catch (RejectedExecutionException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the token only when the login data was non-empty; the username and password are stored
     * only when both "usr" and "pwd" were sent.
     */
    private void saveInforUCredentials(String token, HashMap<String, String> mData) {

        if(mData != null && mData.size() > 0) {
            Log("TOKEN IS SAVING");
            mAppPreference.putString("auth_success", token);
            if(mData.containsKey("usr") && mData.containsKey("pwd")) {
                mAppPreference.putString("inforu_username", mData.get("usr"));
                mAppPreference.putString("inforu_passwrod", mData.get("pwd"));
            }
        }
    }

    private void handleResult(final String result, final String alertType) {

        if(result.equalsIgnoreCase("noGo")) {

        }
    }

    /**
     * Starts a LogoutTask against a fixed endpoint when there is a connection; the URL is passed
     * directly rather than taken from setupRequest.
     */
    private void executeInforyouLogout() {
        if(haveNetConnection()) {
            if(taskLogout != null) {
                taskLogout.cancel(true);
            }
            taskLogout = new LogoutTask(mContext, true);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(taskLogout, "http://api.vendor.example/auth/doin4ulogout.php?");
                } else {
                    taskLogout.execute("http://api.vendor.example/auth/doin4ulogout.php?");
                }
            } catch (RejectedExecutionException e) {
            }
        }
    }

    /**
     * Sends the logout request and, when the reply carries code 200, clears the stored credentials
     * on the UI thread.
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
            parseJson(queryRESTurl(activity, ulrs[0], offlineBody, pBarLayout));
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

        private void parseJson(String json) {

            try {
                JSONObject jObject = new JSONObject(json);

                Iterator<?> keys = jObject.keys();

                while(keys.hasNext()) {

                    // Only "code" is acted on; "message" and any other keys are ignored.
                    final String currentKey = (String)keys.next();

                    if(currentKey.equalsIgnoreCase("code")) {
                        int code = jObject.optInt(currentKey);
                        if(code == 200 ) {

                            // SUCCESS
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutFromInforYou();
                                }
                            });
                        }
                    } else if(currentKey.equalsIgnoreCase("message")) {
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the stored username and password and then both session keys, so the next session
     * check finds no credentials to log in with.
     */
    private void logoutFromInforYou() {
        if(mAppPreference != null) {
            mAppPreference.putString("inforu_username", "");
            mAppPreference.putString("inforu_passwrod", "");
            resetSession();
        }
    }

    /**
     * All four tasks are cancelled so none outlives the screen. The static handle is cleared only
     * if it still points to this instance, so a newer instance created first keeps its
     * registration.
     */
    @Override
    protected void onDestroy() {
        if(taskAuthInforYou != null) {
            taskAuthInforYou.cancel(true);
        }
        if(authTask != null) {
            authTask.cancel(true);
        }
        if(locationsTask != null) {
            locationsTask.cancel(true);
        }
        if(taskLogout != null) {
            taskLogout.cancel(true);
        }
        if(bookingActivity == this) {
            bookingActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Refreshes the courses list and the locations home screen through their static getters after
     * a location change, skipping any that are not alive.
     */
    private class Logout implements LogoutListener {
        @Override
        public void onLogout() {

            if(CoursesListActivity2.getCoursesListActivity2() != null) {
                CoursesListActivity2.getCoursesListActivity2().onFakeRestart();
            }
            if(LocationsHomeActivity2.getLocationsHomeActivity() != null) {
                LocationsHomeActivity2.getLocationsHomeActivity().onFakeRestart();
            }
        }
    }

    /**
     * Single callback fired when the selected location changes; the popup's dismiss handler calls
     * it through the Logout class.
     */
    private interface LogoutListener {
        void onLogout();
    }
}
