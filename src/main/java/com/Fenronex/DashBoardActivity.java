/*
 * Shows the app's dashboard menu and sends the user to the screen behind each tile. onCreate
 * checks GPS and the database files, then starts a background load of local app settings. When
 * that load finds settings, it starts a remote HTTPS settings request, and that request's
 * completion calls onCreateContentView to build the menu. The menu comes from the tab-controller
 * rows and takes one of three forms, chosen by NavigationHelper: a paged view with a circle
 * indicator, a single grid, or one grid per category under a section header. A tapped tile is
 * looked up again in the database and the resolved activity is started with that row's flags as
 * extras. An incoming intent that carries ctrl and section_uniqueid skips the menu and opens the
 * matching screen at once. Lifecycle callbacks keep a static foreground flag, end the analytics
 * session, stop GPS and cancel the background tasks.
 */
package com.Fenronex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.zentetix.services.GPSTracker;
import com.zentetix.services.SilentGPSOnOff;
import com.zentetix.v2.adapters.DashBoardGridViewAdapter;
import com.zentetix.v2.adapters.DashBoardPagerAdapter;
import com.zentetix.v2.androidlib.ISectionedList;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.PackageComponents;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.WakeLocker;
import com.zentetix.v2.widget.vpi.CirclePageIndicator;
import com.zentetix.v2.widgets.HackyViewPager;
import com.mkh.customdialogs.CustomDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard / main menu screen of the app.
 */
public class DashBoardActivity extends ZenteTixListActivity implements PackageComponents, ISectionedList {
    /**
     * Intent action that mHandleMessageReceiver listens for once registerUserToServer registers
     * it.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.mybrand.DISPLAY_MESSAGE";
    /**
     * Static handle returned by getDashBoardActivity.
     */
    protected static DashBoardActivity dashActivity;
    static final String EXTRA_MESSAGE = "message";
    /**
     * Google project id used as GCM sender id
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Set true in onCreate, onStart and onResume and false in onPause, onStop and onDestroy, so it
     * reflects the most recent lifecycle step of whichever instance ran last.
     */
    private static boolean isActiveOnForeGround;
    View dashView;
    private DashBoardGridViewAdapter mDashBoardGridViewAdapter;
    private ScrollView mScrollView;
    /**
     * GCM server registration async task
     */
    public AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Local Settings Load executing in background
     */
    public AsyncTask<Void, Void, Void> mlocalSettingsLoadTask;
    /**
     * Remote Settings load async task
     */
    private LoadSettingsTask mLoadSettingsTask;
    /**
     * Fully qualified activity class resolved by the latest onClickStartActivity call; the push
     * path also uses it to decide whether to forward the section extras.
     */
    private String classPathName = "";
    /**
     * Registered in registerUserToServer for DISPLAY_MESSAGE_ACTION and unregistered in onDestroy.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString(EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(mContext);
            WakeLocker.release();

        }
    };

    /**
     * This method is used to override onCreate functionality
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the progress bar is dismissed and the background is set before the
        // layout is inflated, and mScrollView can only be found after setContentView.
        super.onCreate(savedInstanceState);
        /**
         * This method dismisses the progress bar.
         */
        dismissPBar();
        /**
         * This method is use for Setting BackGround.
         */
        setDashBoardBg();
        /**
         * This method is use for Setting ContentView.
         */
        dashView = setContentView(R.layout.main_tab_tools, R.id.gvTools);
        // GPS Checking User GPS is enabled or Not
        gps = new GPSTracker(getActivity());
        // When location is unavailable the user is only shown the settings prompt; the dashboard
        // still loads.
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        /**
         * DbManager manager for checking DataBase Files on App start for every time.
         */
        DbManager.getInstance(mContext).checkDBFiles();
        // The current version code is stored as dbversion here, and the local settings task stores
        // it again once settings are present.
        mAppPreference.putInt("dbversion", AndroidUtils.getVersionCode(mContext));
        isActiveOnForeGround = true;
        mScrollView = (ScrollView) findViewById(R.id.gvScrollTools);
        // The menu is not built here; it is built later, when the remote settings task finishes
        // and calls onCreateContentView.
        executeLocalSettingsLoadTask();
    }

    /**
     * Method to get Content view on Create method
     */
    @Override
    public void onCreateContentView() {
        // Reads every tab-controller row for the two "yes" arguments and copies them into a list
        // of string maps, so the cursor can be handed back before any view work starts.
        Cursor cursor = mDatabaseHelper.getTabControllers("yes", "yes");
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = CursorUtils.converter(cursor);
        CursorUtils.manageCursor(cursor);
        Intent pin = getIntent();
        // Push path: when both extras are present, the menu is not built and the matching
        // controller's screen opens directly.
        if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
            String sectionName = pin.getStringExtra("ctrl");
            String section_uniqueid = pin.getStringExtra("section_uniqueid");
            if (StringsUtils.isNotEmpty(sectionName) && StringsUtils.isNotEmpty(section_uniqueid)) {
                int curTabIndex = mDatabaseHelper.getTargetTabIndex(sectionName);
                // The modulo keeps the index inside the list, e.g. index 7 with 5 rows selects row
                // 2.
                ConcurrentHashMap<String, String> map = mDataSet.get(curTabIndex % mDataSet.size());
                if (map != null && map.size() > 0 && map.containsKey("android_controller")) {
                    // true makes onClickStartActivity forward the ctrl and section_uniqueid extras
                    // to the new screen.
                    onClickStartActivity(map.get("android_controller"), true);
                }
            }
        } else {
            GridView gridView = (GridView) findViewById(R.id.gvTool);
            RelativeLayout pagerLayout = (RelativeLayout) findViewById(R.id.pager_dashboard_layout);
            // Three layouts are possible: paged when NavigationHelper reports a paginated
            // dashboard, a flat grid when it is not grouped, and otherwise one grid per category
            // inside the scroll view.
            if (NavigationHelper.isPaginatedDashBoard()) {
                pagerLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                if (mScrollView != null) mScrollView.setVisibility(View.GONE);
                RelativeLayout pagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
                pagerContainer.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("dashboard_pager_view_bg_color")));
                HackyViewPager pager = (HackyViewPager) findViewById(R.id.dash_board_pager);
                pager.setAdapter(new DashBoardPagerAdapter(mContext, mDataSet, getRowLayout()));
                CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.dashboard_indicator);
                mIndicator.setViewPager(pager);
                // Default radius in dp; a parsable dashboard_indicator_circle_radius replaces it,
                // and a bad number is logged and the default kept.
                float radius = 4.0f;
                if (IPConstants.app_settings.containsKey("dashboard_indicator_circle_radius")) {
                    String radiusStr = IPConstants.app_settings.get("dashboard_indicator_circle_radius");
                    if (StringUtils.isNotEmpty(radiusStr)) {
                        try {
                            radius = Float.valueOf(radiusStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The radius is scaled by screen density, e.g. a setting of "5" at density 2.0
                // gives 10 px.
                mIndicator.setRadius(this.density * radius);
                // The stroke width defaults to 1 and, unlike the radius, is passed on without
                // density scaling.
                float strokeWidth = 1.0f;
                if (IPConstants.app_settings.containsKey("dashboard_indicator_stroke_width")) {
                    String str = IPConstants.app_settings.get("dashboard_indicator_stroke_width");
                    if (StringUtils.isNotEmpty(str)) {
                        try {
                            strokeWidth = Float.valueOf(str);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mIndicator.setStrokeWidth(strokeWidth);
                mIndicator.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_bg_color")));
                mIndicator.setPageColor(HackyColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_page_color")));
                mIndicator.setFillColor(HackyColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_fill_color")));
                mIndicator.setStrokeColor(HackyColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_stroke_color")));
            } else if (!NavigationHelper.isGrouped()) {
                gridView.setVisibility(View.VISIBLE);
                if (mScrollView != null) mScrollView.setVisibility(View.GONE);
                gridView.setFadingEdgeLength(0);
                gridView.setScrollingCacheEnabled(false);
                gridView.setCacheColorHint(0);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setHorizontalScrollBarEnabled(false);
                this.mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(getActivity(), getRowLayout(), mDataSet);
                gridView.setAdapter(this.mDashBoardGridViewAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The tile's tag under R.id.uniqueid is passed on as the controller name;
                        // a tile with an empty or missing tag does nothing.
                        String viewName = (String) view.getTag(R.id.uniqueid);
                        if (StringUtils.isNotEmpty(viewName)) onClickStartActivity(viewName, false);
                    }
                });
            } else {
                // Grouped mode hides the single grid and fills the scroll view with one header and
                // grid per category.
                gridView.setVisibility(View.GONE);
                if (mScrollView != null) mScrollView.setVisibility(View.VISIBLE);
                populateGridView(mDataSet);
            }

            // The notification prompt appears only on the menu path, never when a push intent
            // opened a screen directly.
            askForNotificationPermission();
        }
    }

    /**
     * This method is for Background component
     **/
    public void setDashBoardBg() {
        // The background image is loaded only when the dashboard_bg setting exists; otherwise the
        // existing background is left alone.
        if (IPConstants.app_settings.containsKey("dashboard_bg")) {
            bgContainer.loadImage(IPConstants.app_settings.get("dashboard_bg"), true, null);
        }
    }

    /**
     * This method loads the local settings in background
     **/
    private void executeLocalSettingsLoadTask() {

        // Any earlier run is cancelled first, so at most one local load started by this method is
        // pending.
        if (mlocalSettingsLoadTask != null) {
            mlocalSettingsLoadTask.cancel(true);
        }

        mlocalSettingsLoadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // When no settings are loaded yet, AppSettingsLoader supplies the helper;
                // otherwise the shared SQLiteHelper instance is reused.
                if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {
                    /***
                     * Validating and checking Database exist or not, If not, App is copying from assets to Database
                     */
                    mDatabaseHelper = AppSettingsLoader.getAppLife(mContext);
                } else {
                    mDatabaseHelper = SQLiteHelper.getInstance(getActivity());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                int version_code = AndroidUtils.getVersionCode(mContext);
                // The remote load starts only when settings are non-empty and the version code is
                // positive; otherwise this chain never reaches onCreateContentView.
                if (IPConstants.app_settings != null && IPConstants.app_settings.size() != 0 && version_code > 0) {
                    /***
                     * Also inserting String value in Shared Preference
                     **/
                    mAppPreference.putInt("dbversion", version_code);
                    // in4u_integration is cleared before the remote request because parseJSON
                    // writes it only when the response contains it, so no stale value survives a
                    // response without the key.
                    mAppPreference.putString("in4u_integration", "");
                    executeLoadSettingsTask();
                }
            }
        };

        try {
            // On Honeycomb and later the task runs on the thread pool through SDK11; on older
            // versions plain execute is used. A rejected task is ignored and simply does not run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SDK11.executeOnThreadPool(mlocalSettingsLoadTask,
                        null, null, null);
            } else {
                mlocalSettingsLoadTask.execute(null, null, null);
            }
        } catch (final RejectedExecutionException e) {
        }

    }

    /**
     * This method asks the User once for Notification permission in the Dashboard page.
     **/

    private void askForNotificationPermission() {
        // The flag stays false until the user presses either button, so the dialog returns on each
        // menu build until then.
        boolean askForPermission = mAppPreference.getBoolean("askUserforPermissionNotification");
        if (!askForPermission) {
            try {
                if (getActivity() != null) {
                    CustomDialog.Builder dialog = new CustomDialog.Builder(DashBoardActivity.this);
                    dialog.setTitle(R.string.notification_title);
                    dialog.setMessage(getString(R.string.notification_message, getString(R.string.app_name)));
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            /**
                             * Remember the answer so the user is only prompted ONCE
                             **/
                            mAppPreference.putBoolean("askUserforPermissionNotification", true);
                            // Only the yes answer starts GCM registration.
                            registerUserToServer();
                        }
                    });
                    dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mAppPreference.putBoolean("askUserforPermissionNotification", true);
                            dialog.dismiss();
                        }
                    });
                    //finally show the dialog
                    dialog.show();
                }
            } catch (Resources.NotFoundException e) {
                // A missing string resource is logged and no dialog is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is for starting activity
     **/

    private void onClickStartActivity(String view_name, boolean hasPush) {
        // Looks up the single controller row for view_name; with no matching row nothing is
        // started.
        Cursor cursor = mDatabaseHelper.getTabController("yes", "yes", view_name);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                String has_details = cursor.getString(cursor.getColumnIndex("has_detail"));
                String has_login = cursor.getString(cursor.getColumnIndex("has_login"));
                String has_internal_login = cursor.getString(cursor.getColumnIndex("has_internal_login"));
                String has_distance = cursor.getString(cursor.getColumnIndex("has_distance"));
                String iconKey = cursor.getString(cursor.getColumnIndex("icon_key"));
                String titleKey = cursor.getString(cursor.getColumnIndex("title_key"));
                String component = cursor.getString(cursor.getColumnIndex("component"));
                String class_component = cursor.getString(cursor.getColumnIndex("class_component"));
                String className = cursor.getString(cursor.getColumnIndex("android_controller"));
                // NavigationHelper picks the class name to open from the login flag, controller
                // name and component.
                classPathName = NavigationHelper.decideActivityName(mContext, has_login, className, component);
                // Class.forName needs a fully qualified name; if it fails, the exception is logged
                // and no screen opens.
                Intent intent = new Intent(getActivity(), Class.forName(classPathName));
                intent.putExtra("hasDetailViewActivity", has_details);
                intent.putExtra("hasLoginAtFirst", has_login);
                intent.putExtra("hasActiveGPS", has_distance);
                intent.putExtra("has_internal_login", has_internal_login);
                intent.putExtra("android_controller", className);
                intent.putExtra("component", component);
                intent.putExtra("class_component", class_component);
                intent.putExtra("title_key", titleKey);
                // All the row flags travel as extras so the target screen can set itself up
                // without a new database query.
                intent.putExtra("fromTabBar", "fromTabBar");
                intent.putExtra("from_dashboard", true);
                intent.putExtra("icon_key", iconKey);
                if (hasPush) {
                    Intent pin = getIntent();
                    if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
                        String sectionName = pin.getStringExtra("ctrl");
                        // Section extras are forwarded only when the resolved class path contains
                        // the capitalised ctrl value, e.g. a capitalised value of "Events" matches
                        // a path containing "Events".
                        if (classPathName.contains(StringsUtils.capitalizeFirstLetter(sectionName))) {
                            String section_uniqueid = pin.getStringExtra("section_uniqueid");
                            if (StringsUtils.isNotEmpty(sectionName) && StringsUtils.isNotEmpty(section_uniqueid)) {
                                intent.putExtra("ctrl", sectionName);
                                intent.putExtra("section_uniqueid", section_uniqueid);
                            }
                        }
                    }
                }
                startActivity(intent);
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The cursor is handed back on every path, including when it is null or empty.
        CursorUtils.manageCursor(cursor);
    }

    /**
     * Register this account with the server.
     **/
    private void registerUserToServer() {
        // Any failure during registration is logged and leaves the dashboard unchanged.
        try {
            // Make sure the manifest was properly set.
            GCMRegistrar.checkManifest(getActivity());
            // The receiver is registered each time this method runs.
            registerReceiver(mHandleMessageReceiver, new IntentFilter(
                    DISPLAY_MESSAGE_ACTION));
            final String regId = GCMRegistrar.getRegistrationId(getActivity());
            // An empty registration id means the device has no GCM id yet, so it is requested with
            // SENDER_ID and the id arrives later outside this method.
            if (regId.equals("")) {
                // Registers the device with GCM.
                GCMRegistrar.register(getActivity(), SENDER_ID);
            } else {
                // Device is already registered on GCM, check server.
                if (!GCMRegistrar.isRegisteredOnServer(getActivity())) {
                    // Try to register again, but not on the UI thread.
                    // It's also necessary to cancel the thread onDestroy(),
                    // hence the use of AsyncTask instead of a raw thread.
                    final DashBoardActivity activity = this;
                    // The device has a GCM id but the server does not know it, so the server call
                    // runs off the UI thread with the settings' userid and the id.
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            ServerUtilities.register(activity,
                                    IPConstants.app_settings.get("userid"),
                                    regId);
                            return null;
                        }

                        // No follow-up is needed after the server call.
                        @Override
                        protected void onPostExecute(Void result) {
                        }

                    };
                    /**
                     * Execute the task depending on the Android API version
                     */
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(mRegisterTask,
                                    null, null, null);
                        } else {
                            mRegisterTask.execute(null, null, null);
                        }
                    } catch (final RejectedExecutionException e) {
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is Used for grouping GridView Data by section
     *
     * @param mDataSet   Used to Passes ArrayList
     * @param sectionKey to pass SectionKey
     * @return the sections in name order
     */

    public ConcurrentMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> getSectionedHeaderGridViewData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet, String sectionKey) {
        // A sorted map keeps the sections in the order sortMap gives them.
        ConcurrentMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridDataSet = new ConcurrentSkipListMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>>();
        // Used as a set of distinct section names: each name is stored as both key and value.
        HashMap<String, String> groupItemMap = new HashMap<String, String>();
        for (ConcurrentHashMap<String, String> map : mDataSet) {
            groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
        }
        // The returned ConcurrentSkipListMap orders its keys by natural String order, so the final
        // section order is alphabetical and case-sensitive whatever order sortMap yields.
        Map<String, String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> oneGridData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
            String key = entry.getKey();
            for (Map<String, String> map : mDataSet) {
                // Matching ignores case, so names such as "Food" and "food" become two sections
                // that each hold the rows of both.
                if (map.get(sectionKey).equalsIgnoreCase(key)) {
                    // Each tile map copies only title_key, icon_key and android_controller from
                    // the source row.
                    ConcurrentHashMap<String, String> newmap = new ConcurrentHashMap<String, String>();
                    newmap.put("title_key", map.get("title_key"));
                    newmap.put("icon_key", map.get("icon_key"));
                    newmap.put("android_controller", map.get("android_controller"));
                    oneGridData.add(newmap);
                }
            }
            gridDataSet.put(key, oneGridData);
        }
        return gridDataSet;
    }

    /**
     * This method builds a section header and a GridView for every category
     *
     * @param mDataSet Used to Passes ArrayList
     */
    private void populateGridView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet) {
        if (mDataSet != null && mDataSet.size() > 0) {
            // Header alignment defaults to "left", and an empty setting also falls back to it.
            String gravity = "left";
            if (IPConstants.app_settings.containsKey("app_std_dashboard_section_header_gravity")) {
                gravity = IPConstants.app_settings.get("app_std_dashboard_section_header_gravity");
                if (StringsUtils.isEmpty(gravity)) gravity = "left";
            }
            LinearLayout gridViewContaner = (LinearLayout) findViewById(R.id.gvGroupTools);
            // Rows are grouped by their mainCategory value.
            ConcurrentMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridData = getSectionedHeaderGridViewData(mDataSet, "mainCategory");
            for (Map.Entry<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> entry : gridData.entrySet()) {
                TextView tvSection = new TextView(mContext);
                // The header is 80 px tall, a fixed pixel value with no density scaling.
                LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80);
                tvSection.setLayoutParams(tvparams);
                gridViewContaner.addView(tvSection);
                tvSection.setText(WordUtils.capitalize(entry.getKey()));
                // Only "center" (in any case) centres the header horizontally; any other value
                // keeps it left with vertical centring.
                if (gravity.equalsIgnoreCase("center")) {
                    tvSection.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else tvSection.setGravity(Gravity.CENTER_VERTICAL);
                tvSection.setTypeface(null, Typeface.BOLD);
                if (IPConstants.app_settings.containsKey("app_std_dashboard_section_header_text_size")) {
                    tvSection.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_dashboard_section_header_text_size")));
                }
                if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_color")) {
                    tvSection.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_dashboard_title_table_font_color")));
                }
                // Grouped grids always use four columns.
                int columnNumber = 4;
                GridView gridView = new GridView(mContext);
                gridViewContaner.addView(gridView);
                gridView.setNumColumns(columnNumber);
                gridView.setHorizontalSpacing(10);
                gridView.setVerticalSpacing(15);
                gridView.setSelector(R.drawable.main_ae_btn_item);
                gridView.setFadingEdgeLength(0);
                gridView.setScrollingCacheEnabled(false);
                gridView.setCacheColorHint(0);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setHorizontalScrollBarEnabled(false);
                DashBoardGridViewAdapter mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(mContext, getRowLayout(), entry.getValue());
                gridView.setAdapter(mDashBoardGridViewAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {
                        String viewName = (String) view.getTag(R.id.uniqueid);
                        if (StringUtils.isNotEmpty(viewName))
                            onClickStartActivity(viewName, false);
                    }
                });

                // The row count comes from the item count and the four columns; 0 is raised to 1
                // so an empty section still gets one row of height.
                int numRows = NumberUtils.roundToNextInteger(entry.getValue().size(), columnNumber);
                if (numRows == 0) numRows = 1;
                // A GridView inside a ScrollView does not size itself to all its rows, so its
                // height is set explicitly: numRows × 115 dp, e.g. 3 rows at density 2.0 give 690
                // px.
                LinearLayout.LayoutParams gvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (numRows * 115 * this.density));
                gridView.setLayoutParams(gvparams);

                // Returning false lets every touch pass through to the grid's normal handling.
                gridView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * This method can be used for Offline List view i.e., If no data in Dashboard will shown in this list view
     */
    @Override
    public void offlineListView() {
    }

    /**
     * TO set GridViewData for Section dataSet
     */
    @Override
    public void setVariablesForDataSets() {
    }

    /**
     * This method is for setting Layout Row Data
     */
    @Override
    public int getRowLayout() {
        // Row layout shared by the pager adapter and both kinds of grid adapter.
        return R.layout.main_tab_tools_item;
    }

    /**
     * This method is used to product List Data
     *
     * @param mDataSet ArrayList Used to retrieve the data
     */
    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet) {
    }

    /**
     * This method is used to Reset Array List Using ResetParams() ArrayList
     */
    @Override
    public void resetParams() {
    }

    /***
     *This method is used  to  Header Row View From String Argument
     */
    @Override
    public View getSectionHeaderView(String sectionName) {
        // Section headers are built directly in populateGridView, so no header view comes from
        // here.
        return null;
    }

    /*** This method used to getting the row layout of from section view **/

    @Override
    public int getHeaderRowLayout() {
        // Layout for section headers when the sectioned list asks for one.
        return R.layout.section_view;
    }

    /**
     * This method cancels the Async tasks, unregisters the receiver and stops GPS on Destroy
     **/
    @Override
    protected void onDestroy() {
        // All three background tasks are cancelled so none of them updates this activity after it
        // is destroyed.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        if (mLoadSettingsTask != null) {
            mLoadSettingsTask.cancel(true);
        }
        if (mlocalSettingsLoadTask != null) {
            mlocalSettingsLoadTask.cancel(true);
        }
        // unregisterReceiver throws when the receiver was never registered (the user never said
        // yes), so the exception is swallowed; GCMRegistrar cleanup then runs only if
        // unregistering succeeded.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(mContext);
        } catch (Exception e) {

        }
        // GPS is stopped and the GPSTracker service is stopped before the foreground flag is
        // cleared.
        if (gps != null) gps.stopUsingGPS();
        stopService(new Intent(this, GPSTracker.class));
        isActiveOnForeGround = false;
        super.onDestroy();
    }

    /**
     * Method is override  for Activity - on Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so static callers see the dashboard as not in front while it is paused.
        isActiveOnForeGround = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again when the dashboard returns to the front.
        isActiveOnForeGround = true;
    }

    /*** this method starts the flurry analytics session **/
    @Override
    protected void onStart() {
        super.onStart();
        isActiveOnForeGround = true;
        // Begins the analytics session that onEndSession in onStop ends.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    /*** this method stops GPS and ends the flurry analytics session **/

    @Override
    protected void onStop() {
        if (gps != null) {
            // The location flag is turned off before GPS stops, so the tracker reports no location
            // until it is set again.
            gps.setCanGetLocation(false);
            gps.stopUsingGPS();
        }
        // Also turns off the silent GPS toggle through SilentGPSOnOff, with the application
        // context.
        SilentGPSOnOff.quitGPS(getApplicationContext());
        FlurryAgent.onEndSession(this);
        isActiveOnForeGround = false;
        super.onStop();
    }

    /**
     * Method for getting the activity of dashboard
     **/
    public static DashBoardActivity getDashBoardActivity() {
        // Returns the static handle, which may be null.
        return dashActivity;
    }

    /**
     * Method for checking whether the activity is on foreground **/

    public static boolean isActiveOnForeGround() {
        // Read by other code to check whether the dashboard is in front.
        return isActiveOnForeGround;
    }

    /**
     * Remote Settings Load executing in background
     */
    private void executeLoadSettingsTask() {

        // Any earlier remote load is cancelled so only the newest one finishes.
        if (mLoadSettingsTask != null) {
            mLoadSettingsTask.cancel(true);
        }

        mLoadSettingsTask = new LoadSettingsTask();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setupRequest builds the settings URL, which arrives in doInBackground as
                // params[0].
                SDK11.executeOnThreadPool(mLoadSettingsTask,
                        mLoadSettingsTask.setupRequest());
            } else {
                mLoadSettingsTask.execute(mLoadSettingsTask.setupRequest());
            }
        } catch (final RejectedExecutionException e) {
        }

    }

    /**
     * This is the remote settings load async task
     * which gets the remote settings
     */
    private class LoadSettingsTask extends com.zentetix.v2.androidlib.AsyncTask {

        LoadSettingsTask() {
            // Bound to the dashboard's context; the boolean argument is passed through to the base
            // task.
            super(DashBoardActivity.this.mContext, false);
        }

        /**
         * Left empty because the result is handled in onPostExecute.
         */
        @Override
        public void onPrePostExecute(
                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Logs the request URL for debugging.
            Log.e("", "URL CALLED: " + params[0]);
            // With no network nothing is fetched, but onPostExecute still builds the menu.
            if (DashBoardActivity.this.haveNetConnection()) {
                String offlineJson = this.queryRESTurlHttpsGet(
                        DashBoardActivity.this.getActivity(), params[0], null,
                        null);
                if (offlineJson != null) {
                    Log.e("", "RESPONSE: " + offlineJson);
                    // Parsing runs on the background thread; only preferences are written.
                    parseJSON(offlineJson);
                }
            }
            return null;
        }

        private void parseJSON(String offlineJson) {
            // An empty response leaves the preferences unchanged.
            if (TextUtils.isEmpty(offlineJson)) {
                return ;
            }
            try {
                JSONObject jObject = new JSONObject(offlineJson);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();

                    // Only the booking_settings object is read, and from it only in4u_integration
                    // is stored; other keys are ignored.
                    if (key.equalsIgnoreCase("booking_settings")) {
                        JSONObject bookingSettingsObj = jObject.getJSONObject(key);
                        Iterator<?> innerkeys = bookingSettingsObj.keys();
                        while (innerkeys.hasNext()) {
                            String curkey = (String) innerkeys.next();
                            if (curkey.equalsIgnoreCase("in4u_integration")) {
                                mAppPreference.putString(curkey, bookingSettingsObj.optString(curkey));

                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // A malformed response is logged, and the cleared in4u_integration value stays
                // empty.
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);
            // Builds the menu once the request has finished, whether or not it returned usable
            // data.
            DashBoardActivity.this.onCreateContentView();
        }

        @Override
        public String setupRequest() {
            // The settings URL is the base HTTPS URL for the "getsettings" endpoint.
            return this.getBaseHttpsUrl("getsettings");
        }

    }

    /**
     * This method calls onBackPressed to finish the activity when clicking back button
     */
    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour, which finishes the dashboard.
        super.onBackPressed();
    }
}
