/*
 * Splash screen that, once the database files exist and the main permissions are granted, loads or
 * reuses the app settings off the UI thread, then shows the configured background and hands over
 * to the next activity. The settings task's onPostExecute checks that settings are non-empty and
 * the version code is positive, saves the version code and starts two timers: navigation at 1500
 * ms and finish at 2500 ms. onDestroy cancels the task and both timers, so nothing pending fires
 * after the activity is gone. If either startup check fails, the screen stays up and no task
 * starts.
 */
package com.zentetix.v2.othersactivities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.ManifestUtil;
import com.zentetix.v2.widgets.MemCacheableImageView;
import com.zentetix.v2.widgets.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public final class AppSplashActivity extends FragmentActivity {

    private Context             mContext;
    private Activity            activity;

    private Timer               mTimerStart, mTimerFinish;

    SQLiteHelper                mDatabaseHelper;

    private AsyncTask<Void, Void, Void>settingsLoaderTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_view_layout);

        mContext = this;
        activity = this;

        // Proceed only if DB files are present and main permissions are granted
        if(DbManager.getInstance(mContext).checkDBFiles() && ManifestUtil.hasMainPermissions(mContext)) {

            // Kept in a field so onDestroy can cancel it.
            settingsLoaderTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // Use already loaded settings, otherwise load them
                    if (IPConstants.app_settings != null && IPConstants.app_settings.size() != 0) {
                        // Settings already in memory only need the helper; otherwise getAppLife
                        // loads them and returns the helper.
                        mDatabaseHelper = SQLiteHelper.getInstance(getActivity());
                    } else {
                        mDatabaseHelper = AppSettingsLoader.getAppLife(mContext);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    int versionCode = AndroidUtils.getVersionCode(mContext);

                    // Settings available
                    if(IPConstants.app_settings != null && IPConstants.app_settings.size() != 0 && versionCode > 0) {

                        AppPreference.getInstance(mContext).putInt("dbversion", versionCode);

                        // Show splash background, then switch activity and finish
                        MemCacheableImageView bgContainer = (MemCacheableImageView)activity.findViewById(R.id.background_container);
                        // The background image location comes from the app_std_splash_bg setting.
                        bgContainer.loadImage(IPConstants.app_settings.get("app_std_splash_bg"), true, null);
                        bgContainer.setScaleType(ImageView.ScaleType.FIT_XY);

                        // Each Timer runs its task on its own thread; the 1000 ms gap lets the
                        // next activity start before this one finishes.
                        mTimerStart = new Timer();
                        mTimerStart.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                NavigationHelper.switchActivity(mContext);
                            }
                        }, 1500);

                        mTimerFinish = new Timer();
                        mTimerFinish.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2500);

                    }
                }
            };

            // A RejectedExecutionException is swallowed, which leaves the splash up with no
            // navigation.
            try {
                // From Honeycomb on, the task runs on the thread pool through SDK11; older
                // versions use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(settingsLoaderTask, null, null, null);
                } else {
                    settingsLoaderTask.execute(null, null, null);
                }
            } catch (RejectedExecutionException e1) {}

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop, so it stays paired with the activity being
        // visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    /**
     * Returns this activity; the background task uses it to get the SQLiteHelper.
     */
    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onDestroy() {

        // Stop settings loading
        if(settingsLoaderTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so the timers are never scheduled
            // if loading has not finished yet.
            settingsLoaderTask.cancel(true);
        }

        // Stop pending navigation and release the timer threads
        if(mTimerStart != null) {
            mTimerStart.cancel();
        }
        if(mTimerFinish != null) {
            mTimerFinish.cancel();
        }

        super.onDestroy();
    }
}
