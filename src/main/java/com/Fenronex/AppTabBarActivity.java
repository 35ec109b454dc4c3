/*
 * Builds a scrollable tab bar whose tabs are read from the app's database, after a chain of
 * background steps prepares the data. onCreate starts a local task that picks the database helper,
 * and its completion starts LoadSettingsTask, which fetches remote settings and stores the
 * in4u_integration booking flag. That task's completion runs onCreateContentView, which turns each
 * controller row into a tab and then checks GPS and offers push registration. Tasks, the message
 * receiver, GPS and the analytics session are released in the lifecycle callbacks. Static fields
 * expose the running instance and whether it is in the foreground to other code.
 */
package com.Fenronex;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.zentetix.services.GPSTracker;
import com.zentetix.services.SilentGPSOnOff;
import com.zentetix.v2.activities.loginregistration.InforYouLoginHelper;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.androidlib.GenericTabActivity;
import com.zentetix.v2.androidlib.IPush;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.PackageComponents;
import com.zentetix.v2.bitmapcache.CacheableBitmapDrawable;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StateDrawable;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.WakeLocker;
import com.mkh.customdialogs.CustomDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Class: AppTabBarActivity
 * @Description : this activity is responsible to handle all activities that
 *              initiated from the TabBar icons.
 */
public final class AppTabBarActivity extends GenericTabActivity implements IPush, PackageComponents {

    /**
     * Held so a repeated start can cancel the previous request and onDestroy can cancel a request
     * still in flight.
     */
    private LoadSettingsTask mLoadSettingsTask;
    /**
     * Tab spec for the row being processed; it must be assigned before setTabSettings runs,
     * because that method reads this field instead of taking a parameter.
     */
    private TabHost.TabSpec tab;
    private Intent intent;
    private HorizontalScrollView hScrollView;
    private TabHost tabHost;
    private int width;
    private View tabIndicator;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this instance, so a
     * newer instance created first keeps its reference.
     */
    private static AppTabBarActivity mTabActivity;
    /**
     * In density-independent units; multiplied by density in setTabSettings, so a density of 2.0
     * gives 104 pixels.
     */
    private final int TABBAR_HEIGHT = 52;
    /**
     * Static flag that tracks lifecycle: set true in onCreate, onStart and onResume, and false in
     * onPause, onStop and onDestroy.
     */
    private static boolean isActiveOnForeGround;
    /**
     * Replaced for every row by the session map, and a size of exactly one is what sends a
     * login-required tab to the group login screen.
     */
    private HashMap<String, String> loginMap = new HashMap<String, String>();
    /**
     * Full class name chosen for the row currently being turned into a tab; it is also matched
     * against the launch intent's target section.
     */
    private String classPathName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_host);
        mTabActivity = this;

        // Width and density are kept for setTabSettings, which sizes each tab from them.
        width = getDeviceWidth();
        density = AndroidUtils.getDensity(mContext);
        isActiveOnForeGround = true;

        // Tab host inflation
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Tabs are not built here; they appear only after the local task and then the remote
        // settings task both finish.
        executeLocalSettingsLoadTask();
    }

    /**
     * Runs the first step of the startup chain and, when settings are present, starts the remote
     * settings request.
     */
    private void executeLocalSettingsLoadTask() {
        // Cancelling first means at most one local load is in flight when the method is called
        // again.
        if (mlocalSettingsLoadTask != null) {
            mlocalSettingsLoadTask.cancel(true);
        }

        mlocalSettingsLoadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // When the app_settings map is already filled, only a helper instance is needed;
                // otherwise getAppLife is asked for the helper, and that path also has to fill the
                // map for the next step to continue.
                if (IPConstants.app_settings != null && IPConstants.app_settings.size() != 0) {
                    mDatabaseHelper = SQLiteHelper.getInstance(getActivity());
                } else {
                    mDatabaseHelper = AppSettingsLoader.getAppLife(mContext);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Update version settings on every version code update
                int version_code = AndroidUtils.getVersionCode(mContext);

                // Continues only when settings exist and a positive version code was read;
                // otherwise no remote request is made and onCreateContentView never runs, so no
                // tabs are shown.
                if (IPConstants.app_settings != null && (IPConstants.app_settings.size() != 0 && version_code > 0)) {
                    // Store database version number to shared preference
                    AppPreference.getInstance(mContext).putInt("dbversion", version_code);

                    // Clear in4u_integration setting
                    mAppPreference.putString("in4u_integration", "");
                    executeLoadSettingsTask();
                }
            }
        };

        try {
            // From Honeycomb on, execute() runs tasks one after another, so the task is handed to
            // a thread pool to run alongside other tasks; older releases use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SDK11.executeOnThreadPool(mlocalSettingsLoadTask, null, null, null);
            } else {
                mlocalSettingsLoadTask.execute(null, null, null);
            }
        } catch (RejectedExecutionException e) {
        }
    }

    // Create the view first
    private void onCreateContentView() {

        hScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tabs);

        // The border tint is applied first and is then replaced by app_tabbar_color and by the
        // background image when those keys exist, so the last one present wins.
        hScrollView.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_tabbar_border_tint")));
        if (IPConstants.app_settings.containsKey("app_tabbar_color")) {
            hScrollView.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_tabbar_color")));
        }

        if (IPConstants.app_settings.containsKey("app_std_tabbar_image_bg")) {
            hScrollView.setBackgroundDrawable((BitmapDrawable) BitmapLoader.getImage(
                    IPConstants.app_settings.get("app_std_tabbar_image_bg"), mContext));
        }

        // Each row returned for the arguments "YES", "YES" becomes one tab, added in cursor order.
        Cursor cursor = mDatabaseHelper.getTabControllers("YES", "YES");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Errors are caught inside the loop and the cursor advances outside the try, so a
                // row that fails, such as one naming a class that cannot be loaded, is skipped
                // while the other rows still become tabs.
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

                    loginMap = SessionProvider.sessionManager(mContext);

                    // The in-for-you booking screen keeps its own class even when it needs login,
                    // so it is never redirected to the group login screen.
                    if (hasInForYouLogin() && className.equalsIgnoreCase("BookingDaySelectionActivity2")) {
                        classPathName = ClassUtils.getFullClassPath(mContext, className, component);
                    } else if (has_login.equalsIgnoreCase("YES") && loginMap.size() == 1) {
                        classPathName = ClassUtils.getGroupLoginClassPath();
                    } else {
                        classPathName = ClassUtils.getFullClassPath(mContext, className, component);
                    }

                    // The extras copy the row's flags so the tab's activity can read them;
                    // fromTabBar marks that it was opened from this bar.
                    intent = new Intent(getActivity(), Class.forName(classPathName));
                    intent.putExtra("hasDetailViewActivity", has_details);
                    intent.putExtra("hasLoginAtFirst", has_login);
                    intent.putExtra("hasActiveGPS", has_distance);
                    intent.putExtra("has_internal_login", has_internal_login);
                    intent.putExtra("android_controller", className);
                    intent.putExtra("component", component);
                    intent.putExtra("class_component", class_component);
                    intent.putExtra("title_key", titleKey);
                    intent.putExtra("fromTabBar", "fromTabBar");

                    // Check if there is any target loaded in tab bar index
                    Intent pin = getIntent();
                    // A section target is passed on only to the tab whose class path contains the
                    // capitalized ctrl value; for example ctrl "news" becomes "News" and only a
                    // class path containing "News" receives both extras.
                    if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
                        String sectionName = pin.getStringExtra("ctrl");
                        if (classPathName.contains(StringsUtils.capitalizeFirstLetter(sectionName))) {
                            String section_uniqueid = pin.getStringExtra("section_uniqueid");
                            if (StringsUtils.isNotEmpty(sectionName) && StringsUtils.isNotEmpty(section_uniqueid)) {
                                intent.putExtra("ctrl", sectionName);
                                intent.putExtra("section_uniqueid", section_uniqueid);
                            }
                        }
                    }

                    tab = tabHost.newTabSpec(className);

                    // Requires the tab field just set on the previous line.
                    setTabSettings(iconKey, titleKey, intent);

                    // Check if there is any target loaded in tab bar index
                    if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
                        String sectionName = pin.getStringExtra("ctrl");
                        int curTabIndex = mDatabaseHelper.getTargetTabIndex(sectionName);
                        tabHost.setCurrentTab(curTabIndex);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }

        CursorUtils.manageCursor(cursor);

        // Add GPS
        gps = new GPSTracker(getActivity());

        // check if GPS enabled
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }

        // Ask for push notification
        mAppPreference = AppPreference.getInstance(mContext);
        // The stored flag records that the question was already asked; both answers set it to
        // true, so the dialog appears at most once, and only "yes" registers for push messages.
        boolean askForPermission = mAppPreference.getBoolean("askUserforPermissionNotification");
        if (!askForPermission) {
            try {
                if (getActivity() != null) {
                    CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                    dialog.setTitle(R.string.notification_title);
                    dialog.setMessage(getString(R.string.notification_message, getString(R.string.app_name)));
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mAppPreference.putBoolean("askUserforPermissionNotification", true);
                            registerUserToServer();
                        }
                    });
                    dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            mAppPreference.putBoolean("askUserforPermissionNotification", true);
                        }
                    });
                    dialog.show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the indicator view for the tab held in the tab field, attaches the intent as its
     * content, adds it to the host and then sizes and styles the new tab.
     */
    private void setTabSettings(String iconKey, String titleKey, Intent intent) {

        Drawable selectedTabImage = null;

        try {
            tabIndicator = getLayoutInflater().inflate(R.layout.tab_item_view, null);

            TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
            // Both the title and the icon come from app_settings values looked up by the row's
            // keys rather than from the keys themselves.
            title.setText(IPConstants.app_settings.get(titleKey));

            ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_image);
            BitmapDrawable ico = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get(iconKey), getActivity());
            if (ico != null) {
                icon.setImageDrawable(new StateDrawable(new Drawable[] { ico }));
            }

            tab.setIndicator(tabIndicator);
            tab.setContent(intent);
            tabIndicator.setBackgroundDrawable(new StateListDrawable());

            if (IPConstants.app_settings.containsKey("app_std_tabbar_selection_indicator_image")) {
                selectedTabImage = BitmapLoader.getImage(IPConstants.app_settings.get("app_std_tabbar_selection_indicator_image"),
                        getActivity());
            }

            StateListDrawable states = new StateListDrawable();
            // Only the selected state gets a drawable, and it is the selection image from settings
            // when that key exists.
            states.addState(new int[] { android.R.attr.state_selected }, selectedTabImage);

            tabHost.addTab(tab);
            int height = (int) (TABBAR_HEIGHT * density);
            // The tab just added is always the last child, so its index is the count minus one.
            int index = tabHost.getTabWidget().getTabCount() - 1;
            View child = tabHost.getTabWidget().getChildAt(index);
            // Each tab is one 5.5th of the device width: 1080 pixels gives 196 pixels per tab, so
            // about five and a half tabs fit and the scroll view reveals the rest.
            child.setLayoutParams(new LinearLayout.LayoutParams((int) (width / 5.5f), height));
            child.setBackgroundDrawable(states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the receiver and then either asks GCM for a registration id or, if one exists but
     * the server does not know it yet, sends it to the server on a background thread.
     */
    private void registerUserToServer() {
        GCMRegistrar.checkManifest(getActivity());
        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.mybrand.DISPLAY_MESSAGE"));
        final String regId = GCMRegistrar.getRegistrationId(getActivity());
        // An empty id means the device is not registered with GCM yet, so registration is
        // requested first and the server call is not made here.
        if (regId.equals("")) {
            GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
        } else {
            if (!GCMRegistrar.isRegisteredOnServer(getActivity())) {
                final Context activity = this;
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Sends the stored userid from app_settings together with the registration
                        // id.
                        ServerUtilities.register(activity, IPConstants.app_settings.get("userid"), regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }

                };
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        SDK11.executeOnThreadPool(mRegisterTask, null, null, null);
                    } else {
                        mRegisterTask.execute(null, null, null);
                    }
                } catch (RejectedExecutionException e) {
                }
            }
        }
    }

    /**
     * Registered only in registerUserToServer; on each broadcast it takes a wake lock and releases
     * it right away.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
            WakeLocker.acquire(mContext);
            WakeLocker.release();
        }
    };

    // Make sure to stop the GPS or cause running in background
    @Override
    protected void onDestroy() {
        // All three background tasks are cancelled so none of them calls back into this destroyed
        // activity.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        if (mLoadSettingsTask != null) {
            mLoadSettingsTask.cancel(true);
        }
        if (mlocalSettingsLoadTask != null) {
            mlocalSettingsLoadTask.cancel(true);
        }
        // unregisterReceiver throws when the receiver was never registered, which happens when the
        // user declined push messages, so the error is swallowed.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(mContext);
        } catch (Exception e) {
        }

        if (gps != null) {
            gps.stopUsingGPS();
        }

        // The GPS service is stopped here as well as through the tracker, so location updates do
        // not continue after the activity is gone.
        stopService(new Intent(this, GPSTracker.class));

        isActiveOnForeGround = false;
        // Only clears the static reference if no newer instance has replaced it.
        if (mTabActivity == this) mTabActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActiveOnForeGround = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActiveOnForeGround = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActiveOnForeGround = true;
        // Flurry start session
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        try {
            if (gps != null) {
                // Marks location as unavailable before stopping updates, so the tracker reports no
                // location while the activity is stopped.
                gps.setCanGetLocation(false);
                gps.stopUsingGPS();
            }

            SilentGPSOnOff.quitGPS(getApplicationContext());

            FlurryAgent.onEndSession(this);

            isActiveOnForeGround = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Returns the tab activity instance
     * 
     * @return TabActivity
     */
    public static TabActivity getActivity() {
        return activity;
    }

    /**
     * Method for checking if activity is running in fore groud
     * 
     * @return true if activity is on running fore groud else false
     */
    public static boolean isActiveOnForeGround() {
        return isActiveOnForeGround;
    }

    /**
     * Returns an instance to extended class
     * 
     * @return AppTabBarActivity
     */
    public static AppTabBarActivity getAppTabBarActivity() {
        // Returns null before onCreate and after this instance is destroyed.
        return mTabActivity;
    }

    /**
     * Set splash screen bakground image
     */
    protected void setSplashBg() {
        mCache = CacheManager.getBitmapCacheInstance(mContext);

        if (mCache != null) {

            String uriBg = "app_std_splash_bg";

            // Any density above 1.0 selects the _hdpi image; for example 1.5 gives
            // app_std_splash_bg_hdpi while 1.0 gives app_std_splash_bg_ldpi.
            if (mDensity > 1.0f) {
                uriBg += "_hdpi";
            } else {
                uriBg += "_ldpi";
            }

            String keyBg = CacheManager.keyBuilder(uriBg);

            // The background is set only when the image is already in the bitmap cache; nothing is
            // loaded here.
            CacheableBitmapDrawable resultBg = (CacheableBitmapDrawable) mCache.get(keyBg, null);

            if (resultBg != null) {
                tabHost.setBackgroundDrawable(resultBg);
            }
        }
    }

    /**
     * Fetches the getsettings URL off the main thread, saves the booking flag from the response,
     * and on completion builds the tab bar.
     */
    private class LoadSettingsTask extends com.zentetix.v2.androidlib.AsyncTask {

        LoadSettingsTask() {
            super(mContext, false);
        }

        @Override
        protected Void doInBackground(String... params) {

            Log.e("", "URL CALLED: " + params[0]);

            // params[0] is the URL built by setupRequest in executeLoadSettingsTask.
            String offlineJson = queryRESTurlHttpsGet(AppTabBarActivity.getActivity(), params[0], null, null);

            if (offlineJson != null) {
                Log.e("", "RESPONSE: " + offlineJson);
                parseJSON(offlineJson);
            }

            return null;
        }

        // Parse JSON and store the in4u_integration booking setting
        private void parseJSON(String offlineJson) {
            // Searches the top-level keys for booking_settings and, inside it, for
            // in4u_integration, ignoring case at both levels; for
            // {"booking_settings":{"in4u_integration":"1"}} the preference becomes "1", and other
            // keys are ignored.
            if (!TextUtils.isEmpty(offlineJson)) {
                try {
                    JSONObject jObject = new JSONObject(offlineJson);

                    Iterator<String> keys = jObject.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (key.equalsIgnoreCase("booking_settings")) {
                            JSONObject bookingSettingsObj = jObject.getJSONObject(key);
                            Iterator<String> innerkeys = bookingSettingsObj.keys();
                            while (innerkeys.hasNext()) {
                                String curkey = innerkeys.next();
                                if (curkey.equalsIgnoreCase("in4u_integration")) {
                                    mAppPreference.putString(curkey, bookingSettingsObj.optString(curkey));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);
            // Runs even when the request returned nothing or parsing failed, so the tabs are built
            // from the local database in every case that reaches this point.
            onCreateContentView();
        }

        @Override
        public String setupRequest() {
            return getBaseHttpsUrl("getsettings");
        }
    }

    /**
     * Second step of the startup chain; it is called only from the local task's completion.
     */
    private void executeLoadSettingsTask() {
        if (mLoadSettingsTask != null) {
            mLoadSettingsTask.cancel(true);
        }

        mLoadSettingsTask = new LoadSettingsTask();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The same Honeycomb split as the local task, with the request URL passed as the
                // single parameter.
                SDK11.executeOnThreadPool(mLoadSettingsTask, mLoadSettingsTask.setupRequest());
            } else {
                mLoadSettingsTask.execute(mLoadSettingsTask.setupRequest());
            }
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Identifies if user has initiated the action from forYou flow.
     * @return inforyou login flag
     */
    private boolean hasInForYouLogin() {
        return InforYouLoginHelper.hasInForYouLogin(mContext); 
    }
}
