/*
 * Launch screen for the sliding-menu navigation mode; it picks and starts the first content
 * activity. onCreate publishes this instance in a static field, checks GPS, verifies the database
 * files and starts a background task that obtains the database helper. When settings are loaded
 * and the launch intent carries "from" or both push extras, LoadSettingsTask fetches remote
 * settings. Its completion calls onCreateContentView, which picks a tab-controller row and starts
 * that activity, sometimes after a notification-permission dialog that can also start GCM
 * registration. GCMIntentService reads the static instance to finish this screen when a push
 * arrives.
 */
package com.Fenronex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.zentetix.services.GPSTracker;
import com.zentetix.services.SilentGPSOnOff;
import com.zentetix.v2.androidlib.IPush;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.PackageComponents;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.WakeLocker;
import com.zentetix.v2.widgets.MemCacheableImageView;
import com.mkh.customdialogs.CustomDialog;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class SlidingNavigationActivity extends FragmentActivity implements
		IPush, PackageComponents {

	/**
	 * Set in onClickStartActivity from NavigationHelper.decideActivityName; also used there to
	 * match the push section name.
	 */
	private String classPathName = "";
	/**
	 * Assigned on the background thread. onCreateContentView runs only after LoadSettingsTask,
	 * which starts only after the local load finishes, so the helper is set by the time it is
	 * read.
	 */
	protected SQLiteHelper mDatabaseHelper;
	private AsyncTask<Void, Void, Void> mlocalSettingsLoadTask;
	protected Context mContext;
	protected float density;
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private boolean isNotFromBtnPush = false;
	private AppPreference mAppPreference;

	/**
	 * The same instance is returned by both getActivity and getMenuActivity. onDestroy clears it
	 * only if it still points to this activity, so a newer instance is not lost.
	 */
	private static SlidingNavigationActivity mTabActivity;
	private MemCacheableImageView bgContainer;

	private LoadSettingsTask mLoadSettingsTask;
	/**
	 * True from onStart/onResume until onPause/onStop/onDestroy.
	 */
	private static boolean isActiveOnForeGround;

	private GPSTracker gps;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_view_layout);

		mTabActivity = this;
		mContext = this;

		mAppPreference = AppPreference.getInstance(mContext);

		density = AndroidUtils.getDensity(this);

		gps = new GPSTracker(mContext);

		// check if GPS enabled
		if (gps.canGetLocation()) {

		} else {

			// Without an available location provider, the user is prompted to open the location
			// settings.
			gps.showSettingsAlert();
		}

		// The database files are checked before the version code is recorded as "dbversion".
		DbManager.getInstance(mContext).checkDBFiles();

		mAppPreference.putInt("dbversion",
				AndroidUtils.getVersionCode(mContext));

		density = AndroidUtils.getDensity(mContext);

		isActiveOnForeGround = true;

		bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);

		// Precedence makes this ("from" present) OR (both "ctrl" and "section_uniqueid" present).
		// For example, an intent with only "ctrl" gives false, so no splash image is shown and no
		// remote settings are loaded.
		isNotFromBtnPush = getIntent() != null
				&& getIntent().hasExtra("from")
				|| (getIntent().hasExtra("ctrl") && getIntent().hasExtra(
						"section_uniqueid"));

		if (isNotFromBtnPush)
			setSplashBg();

		executeLocalSettingsLoadTask();
	}

	private void setSplashBg() {

		bgContainer.setVisibility(View.VISIBLE);
		// Requires IPConstants.app_settings to be non-null at this point.
		bgContainer.loadImage(IPConstants.app_settings
				.get("app_std_splash_bg"), true, null);

		bgContainer.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void executeLocalSettingsLoadTask() {
		// Execute the task
		if (mlocalSettingsLoadTask != null) {
			// Any earlier load is cancelled, so only one local load is in flight.
			mlocalSettingsLoadTask.cancel(true);
		}

		mlocalSettingsLoadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// This is the same helper choice as checkDb in GCMIntentService: SQLiteHelper when
				// settings exist, otherwise AppSettingsLoader.getAppLife.
				mDatabaseHelper = (IPConstants.app_settings != null && IPConstants.app_settings
						.size() != 0) ? SQLiteHelper
						.getInstance(SlidingNavigationActivity.getActivity())
						: AppSettingsLoader.getAppLife(mContext);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				int version_code = AndroidUtils.getVersionCode(mContext);

				// Routing continues only with a non-empty settings map and a positive version
				// code. With version code 0 nothing further happens and the splash stays.
				if (IPConstants.app_settings != null
						&& (IPConstants.app_settings.size() != 0 && version_code > 0)) {

					mAppPreference.putInt("dbversion", version_code);

					if (isNotFromBtnPush) {
						// if yes then execute 'LoadSettingsTask' Task.
						mAppPreference.putString("in4u_integration", "");

						executeLoadSettingsTask();
					}
				}

			}

		};

		try {
			// On API 11 and above, the task runs on the thread pool through SDK11. The Void array
			// is ignored by doInBackground. If the executor rejects the task, it simply does not
			// run.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				SDK11.executeOnThreadPool(mlocalSettingsLoadTask, new Void[] {
						null, null, null });
			} else {
				mlocalSettingsLoadTask.execute(new Void[] { null, null, null });
			}
		} catch (RejectedExecutionException e) {
		}
	}

	private void onCreateContentView() {

		// Rows are copied into a list and the cursor is released before the list is used.
		Cursor cursor = mDatabaseHelper.getTabControllers("YES", "YES");

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = CursorUtils
				.converter(cursor);

		CursorUtils.manageCursor(cursor);

		int curTabIndex = 0;
		Intent pin = getIntent();
		if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
			String sectionName = pin.getStringExtra("ctrl");
			// A push names its target section in "ctrl", and the database maps it to a tab index;
			// otherwise index 0, the first row, is used.
			curTabIndex = mDatabaseHelper.getTargetTabIndex(sectionName);

		}
		if (isNotFromBtnPush && mDataSet != null && mDataSet.size() > 0) { // Intented
																			// from
																			// PushNotification.
			ConcurrentHashMap<String, String> appMap = mDataSet
					.get(curTabIndex);
			if (appMap != null && appMap.size() > 0
					&& appMap.containsKey("android_controller")) {

				String viewName = appMap.get("android_controller");
				// The dangling else binds to the inner if: a stored answer starts the activity
				// directly, otherwise the user is asked first.
				if (StringUtils.isNotEmpty(viewName))
					if (mAppPreference
							.getBoolean("askUserforPermissionNotification"))
						onClickStartActivity(viewName);
					else
						askForNotificationPermission(viewName);

			}

		}

	}

	/**
	 * The dialog appears only when no answer is stored and the static instance is set. Either
	 * button stores true, so it is never shown again. Only "yes" also registers the device with
	 * GCM.
	 */
	private void askForNotificationPermission(final String viewName) {

		boolean askForPermission = mAppPreference
				.getBoolean("askUserforPermissionNotification");
		if (!askForPermission)
			try {
				if (getActivity() != null) {
					CustomDialog.Builder dialog = new CustomDialog.Builder(this);
					dialog.setTitle(R.string.notification_title);
					dialog.setMessage(getString(R.string.notification_message,
							getString(R.string.app_name)));
					dialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									mAppPreference.putBoolean(
											"askUserforPermissionNotification",
											true);
									onClickStartActivity(viewName);

									registerUserToServer();

								}
							});
					dialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									mAppPreference.putBoolean(
											"askUserforPermissionNotification",
											true);
									dialog.dismiss();
									onClickStartActivity(viewName);

								}
							});

					dialog.show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

	}

	private void onClickStartActivity(String viewName) {
		// The row for viewName supplies the flags and keys that are passed to the next activity as
		// extras.
		Cursor cursor = mDatabaseHelper.getTabController("YES", "YES", viewName);

		if (cursor != null && cursor.moveToFirst()) {
			try {
				String has_details = cursor.getString(cursor
						.getColumnIndex("has_detail"));
				String has_login = cursor.getString(cursor
						.getColumnIndex("has_login"));

				String has_internal_login = cursor.getString(cursor
						.getColumnIndex("has_internal_login"));

				String has_distance = cursor.getString(cursor
						.getColumnIndex("has_distance"));
				String iconKey = cursor.getString(cursor
						.getColumnIndex("icon_key"));
				String titleKey = cursor.getString(cursor
						.getColumnIndex("title_key"));
				String component = cursor.getString(cursor
						.getColumnIndex("component"));

				String class_component = cursor.getString(cursor
						.getColumnIndex("class_component"));

				String className = cursor.getString(cursor
						.getColumnIndex("android_controller"));

				classPathName = NavigationHelper.decideActivityName(mContext,
						has_login, className, component);

				Intent intent = new Intent(getActivity(),
						Class.forName(classPathName));
				intent.putExtra("hasDetailViewActivity", has_details);

				intent.putExtra("hasLoginAtFirst", has_login);

				intent.putExtra("hasActiveGPS", has_distance);

				intent.putExtra("has_internal_login", has_internal_login);
				intent.putExtra("android_controller", className);
				intent.putExtra("component", component);
				intent.putExtra("class_component", class_component);
				intent.putExtra("title_key", titleKey);

				intent.putExtra("fromTabBar", "fromTabBar");
				intent.putExtra("icon_key", iconKey);

				// pass the push target section on only if it belongs to the
				// activity being started
				Intent pin = getIntent();
				// The push target is passed on only when the resolved class path contains the
				// capitalized section name; for example, "news" matches a path containing "News".
				if (pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")) {
					String sectionName = pin.getStringExtra("ctrl");
					if (classPathName.contains(StringsUtils
							.capitalizeFirstLetter(sectionName))) {
						String section_uniqueid = pin
								.getStringExtra("section_uniqueid");
						if (StringsUtils.isNotEmpty(sectionName)
								&& StringsUtils.isNotEmpty(section_uniqueid)) {
							intent.putExtra("ctrl", sectionName);
							intent.putExtra("section_uniqueid",
									section_uniqueid);
						}
					}
				}

				startActivity(intent);

				// Finishing removes this launch screen from the back stack once the content
				// activity starts.
				finish();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Runs whether or not a row was found.
		CursorUtils.manageCursor(cursor);
	}

	/**
	 * Registration follows two paths. An empty registration id requests GCM registration, and
	 * GCMIntentService.onRegistered then informs the server. An existing id not yet known to the
	 * server is sent from a background task. Any exception is only logged.
	 */
	private void registerUserToServer() {

		try {

			// Make sure the device has the proper dependencies.

			GCMRegistrar.checkManifest(getActivity());

			// The receiver is unregistered in onDestroy inside a try block, which also covers the
			// case where this method never ran.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.mybrand.DISPLAY_MESSAGE"));

			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(getActivity());

			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
			} else {

				// Device is already registered on GCM
				if (GCMRegistrar.isRegisteredOnServer(getActivity())) {

					// Skips registration.

				} else {

					// Try to register again, but not in the UI thread.

					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							ServerUtilities.register(
									SlidingNavigationActivity.this,
									IPConstants.app_settings.get("userid"),
									regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
						}

					};

					try {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(mRegisterTask,
									new Void[] { null, null, null });
						} else {
							mRegisterTask.execute(new Void[] { null, null,
									null });
						}
					} catch (RejectedExecutionException e) {
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@SuppressWarnings({ "static-access", "boxing" })
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message text is read but not used; the receiver only wakes the device briefly.
			intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(mContext);

			// Releasing wake lock
			WakeLocker.release();
		}
	};

	@Override
	protected void onDestroy() {

		// Both tasks are cancelled, so neither touches this activity after it is destroyed.
		if (mLoadSettingsTask != null)
			mLoadSettingsTask.cancel(true);

		if (mlocalSettingsLoadTask != null) {
			mlocalSettingsLoadTask.cancel(true);
		}

		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(mContext);
		} catch (Exception e) {

		}

		if (gps != null)
			gps.stopUsingGPS();
		stopService(new Intent(this, GPSTracker.class));

		isActiveOnForeGround = false;
		// The identity check keeps a newer instance's static reference intact.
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
		// The analytics session is paired with FlurryAgent.onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onStop() {
		try {

			if (gps != null) {
				// The tracker is marked as unable to locate before it is stopped.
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

	public static SlidingNavigationActivity getActivity() {
		return mTabActivity;
	}

	public static boolean isActiveOnForeGround() {
		return isActiveOnForeGround;
	}

	public static SlidingNavigationActivity getMenuActivity() {
		return mTabActivity;
	}

	/**
	 * Fetches remote settings. params[0] is the URL from setupRequest, and completion hands
	 * control back to onCreateContentView.
	 */
	private class LoadSettingsTask extends com.zentetix.v2.androidlib.AsyncTask {

		LoadSettingsTask() {
			super(SlidingNavigationActivity.this.mContext, false);
		}

		@Override
		protected Void doInBackground(String... params) {

			Log.e("", "URL CALLED: " + params[0]);
			// A null response skips parsing but still reaches onPostExecute, so routing continues
			// with the stored preferences.
			String offlineJson = queryRESTurlHttpsGet(
					SlidingNavigationActivity.getActivity(), params[0],
					null, null);
			if (offlineJson != null)
				parseJSON(offlineJson);

			return null;
		}

		/**
		 * Only the key "in4u_integration" inside "booking_settings" is kept, both matched
		 * case-insensitively. optString yields an empty string when the value is absent.
		 */
		private void parseJSON(String offlineJson) {
			if (!TextUtils.isEmpty(offlineJson)) {
				try {
					JSONObject jObject = new JSONObject(offlineJson);
					Iterator<?> keys = jObject.keys();

					while (keys.hasNext()) {
						String key = (String) keys.next();
						if (key.equalsIgnoreCase("booking_settings")) {
							JSONObject bookingSettingsObj = jObject
									.getJSONObject(key);
							Iterator<?> innerkeys = bookingSettingsObj.keys();
							while (innerkeys.hasNext()) {
								String curkey = (String) innerkeys.next();
								if (curkey.equalsIgnoreCase("in4u_integration"))
									mAppPreference.putString(curkey,
											bookingSettingsObj
													.optString(curkey));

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
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// Routing to the content activity starts only after the settings fetch completes.
			onCreateContentView();
		}

		@Override
		public String setupRequest() {

			// The endpoint is built from the library's base HTTPS URL with "getsettings".
			StringBuilder url = new StringBuilder(getBaseHttpsUrl("getsettings"));

			return url.toString();
		}

	}

	private void executeLoadSettingsTask() {

		// Execute the task
		if (mLoadSettingsTask != null) {
			mLoadSettingsTask.cancel(true);
		}
		mLoadSettingsTask = new LoadSettingsTask();
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				SDK11.executeOnThreadPool(mLoadSettingsTask,
						new String[] { mLoadSettingsTask.setupRequest() });
			} else {
				mLoadSettingsTask.execute(new String[] { mLoadSettingsTask
						.setupRequest() });
			}

		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * The empty override skips super, so Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
