/*
 * Handles Google Cloud Messaging callbacks for registration, unregistration, messages, deleted
 * messages and errors. Each event is echoed as a local broadcast through displayMessage.
 * Registration stores the token in AppPreference and sends it, with the "userid" setting, to
 * ServerUtilities. A pushed message is processed only when checkDb finds app settings loaded. The
 * current root navigation activity is then finished, and a notification is posted whose tap opens
 * the activity named by NavigationHelper, carrying the push's "ctrl" and "id" values.
 */
package com.Fenronex;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zentetix.v2.androidlib.IPush;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.exceptions.DataBaseVersionException;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;

import java.util.Random;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GCMIntentService extends GCMBaseIntentService implements IPush {

	/**
	 * Static, so the count survives across service instances in the same process; it is
	 * incremented once per message-driven notification.
	 */
	protected static int notificationCount = 0; // counter of received
										// notifications
	SQLiteHelper mDatabaseHelper;

	public GCMIntentService() {
		// The base class receives the sender ID that this service handles registration for.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 * 
	 * */
	@Override
	protected void onRegistered(Context context, String registrationId) {

		// The token is stored locally before the server call, so it is kept even if
		// ServerUtilities.register throws.
		AppPreference.getInstance(context).putString("device_token",
				registrationId);
		displayMessage(context, "Your device registred with GCM");
		// Reads "userid" from IPConstants.app_settings, so the settings map must already exist
		// when GCM calls back.
		ServerUtilities.register(context,
				IPConstants.app_settings.get("userid"), registrationId);
	}

	/**
	 * Method called on device un registered
	 * 
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		displayMessage(context, getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The payload text comes from the "price" extra, and generateNotification reads the same
		// key for the notification body; getExtras() must not be null.
		String message = intent.getExtras().getString("price");
		Log.e("GCMBaseIntentService", "onMessage: " + message);

		// When checkDb returns false, the message is dropped: there is no broadcast, nothing is
		// finished and no notification is posted.
		if (checkDb(context)) {

			displayMessage(context, message);
			// The running root activity for the current navigation mode is finished, so the
			// notification's tap starts a fresh one that reads the push extras. In tab-bar mode,
			// it is finished only when it is not in the foreground.
			if (NavigationHelper.isMenuNavigation()) {
				if (SlidingNavigationActivity.getMenuActivity() != null)
					SlidingNavigationActivity.getMenuActivity().finish();

				NavigationHelper.clearAllChildActivities();
			} else if (NavigationHelper.isDashBoardNavigation()) {
				if (DashBoardActivity.getDashBoardActivity() != null)
					DashBoardActivity.getDashBoardActivity().finish();
			} else if (AppTabBarActivity.getAppTabBarActivity() != null
					&& !AppTabBarActivity.isActiveOnForeGround())
				AppTabBarActivity.getAppTabBarActivity().finish();

			// notifies user
			generateNotification(context, intent);
		}
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		// The formatted string includes the number of messages the server discarded, for example a
		// total of 3.
		String message = getString(R.string.gcm_deleted, total);
		displayMessage(context, message);
		// The String overload always uses notification id 0, so a later deletion notice replaces
		// an earlier one.
		generateNotification(context, message);
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The return value comes from the base class, which decides whether the operation is
		// retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context,
			Intent pushIntent) {

		notificationCount++;

		String message = pushIntent.getExtras().getString("price");

		// "ctrl" names the target section and "id" its unique id. They are forwarded as "ctrl" and
		// "section_uniqueid", the pair SlidingNavigationActivity checks to route to that section.
		String section = pushIntent.getExtras().getString("ctrl");
		String section_uniqueid = pushIntent.getExtras().getString("id");

		int icon = R.drawable.default_icon; // our notification icon
		long when = System.currentTimeMillis(); // notification time

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);

		Intent notificationIntent;
		try {
			// If the class name from NavigationHelper does not resolve, the ClassNotFoundException
			// is caught below and no notification is posted.
			notificationIntent = new Intent(context,
					Class.forName(NavigationHelper.getNavActivity(context)));

			notificationIntent.putExtra("ctrl", section);
			notificationIntent.putExtra("section_uniqueid", section_uniqueid);

			// set intent so it does not start a new activity
			int notificationId = new Random().nextInt();

			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// A random request code, reused as the notification id, gives each push its own
			// notification and PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras if a code
			// happens to repeat.
			PendingIntent intent = PendingIntent.getActivity(context,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Below API 11 the legacy Notification object built above is filled in. Otherwise it
			// is replaced by one from NotificationCompat.Builder.
			if (AndroidUtils.getAPILevel() < Build.VERSION_CODES.HONEYCOMB) {

				notification.setLatestEventInfo(context, title, message, intent);

				notification.flags |= Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_ONLY_ALERT_ONCE
						| Notification.FLAG_SHOW_LIGHTS;

				// Play default notification sound
				notification.defaults |= Notification.DEFAULT_ALL;

				notificationManager.notify(notificationId, notification);
			} else {

				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);

				// setAutoCancel(true) removes the notification when it is tapped;
				// getNotification() returns the built notification.
				notification = builder.setContentIntent(intent)
						.setSmallIcon(icon).setTicker(title)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setContentTitle(title).setContentText(message).getNotification();

				notificationManager.notify(notificationId, notification);

			}

		} catch (ClassNotFoundException e) {
			// The failure is only logged, so the message produces no notification.
			e.printStackTrace();
		}

	}

	/**
	 * Used for deletion notices. The target activity is chosen from the navigation mode, and any
	 * running instance of it is finished first.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.default_icon; // our notification icon
		long when = System.currentTimeMillis(); // notification time
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);

		Intent notificationIntent;

		if (NavigationHelper.isMenuNavigation()) {

			notificationIntent = new Intent(context,
					SlidingNavigationActivity.class);
			if (SlidingNavigationActivity.getMenuActivity() != null)
				SlidingNavigationActivity.getMenuActivity().finish();

		} else if (NavigationHelper.isDashBoardNavigation()) {
			notificationIntent = new Intent(context, DashBoardActivity.class);

			if (DashBoardActivity.getDashBoardActivity() != null)
				DashBoardActivity.getDashBoardActivity().finish();

		} else {

			notificationIntent = new Intent(context, AppTabBarActivity.class);
			if (AppTabBarActivity.getAppTabBarActivity() != null)
				AppTabBarActivity.getAppTabBarActivity().finish();

		}

		// set intent so it does not start a new activity
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With request code 0 and no flags, an existing matching PendingIntent is returned as it
		// is rather than updated.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_ALL;

		notificationManager.notify(0, notification);

	}

	/**
	 * Method to display the received message through Broadcast Receiver
	 * */
	public static void displayMessage(Context context, String message) {
		// The action string matches the IntentFilter that SlidingNavigationActivity registers in
		// registerUserToServer, so its receiver gets these messages.
		Intent intent = new Intent("com.mybrand.DISPLAY_MESSAGE");
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	/**
	 * Picks SQLiteHelper when the settings map is non-empty, otherwise loads settings through
	 * AppSettingsLoader.getAppLife. It fails only when the map is null, or empty with a version
	 * code below 1. For example, an empty map with version code 3 passes and stores dbversion 3.
	 */
	@SuppressWarnings("boxing")
	private boolean checkDb(Context context) {

		mDatabaseHelper = (IPConstants.app_settings != null && IPConstants.app_settings
				.size() != 0) ? SQLiteHelper.getInstance(context)
				: AppSettingsLoader.getAppLife(context);

		int version_code = AndroidUtils.getVersionCode(context);

		boolean isOk = true;
		if (IPConstants.app_settings == null
				|| (IPConstants.app_settings.size() == 0 && version_code < 1)) {
			try {
				// The exception is thrown and caught at once only so its stack trace is logged;
				// the result becomes false.
				throw new com.zentetix.v2.exceptions.DataBaseVersionException();
			} catch (com.zentetix.v2.exceptions.DataBaseVersionException e) {
				e.printStackTrace();
				isOk = false;
			}
		} else {
			AppPreference.getInstance(context).putInt("dbversion",
					version_code);

		}

		return isOk;

	}

}
