package com.zentetix.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Date;

public class BackService extends Service {
	private final Handler handler = new Handler();
	public static final String BROADCAST_ACTION = "BackService";

	Intent              intent;
	     int counter = 0;

	@Override
	public void onCreate() {
		intent = new Intent(BROADCAST_ACTION);
	}

	/**
	 * The runnable reposts itself, so once started it broadcasts every second until its callbacks
	 * are removed.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {

		public void run() {
			DisplayLoggingInfo();
			handler.postDelayed(this, 1000); // 1 second
		}
	};

	@Override
	public void onStart(Intent intent, int startid) {

		// The loop ends with counter at 100, so every broadcast carries "100".
		for (int i = 0; i < 101; i++) {
			if (i <= 100) {
				counter = i;

				// Removing before posting keeps at most one pending run, so repeated starts do not
				// stack extra loops.
				handler.removeCallbacks(sendUpdatesToUI);
				handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
			} else {
				onDestroy();
			}
		}

	}

	@Override
	public void onDestroy() {
	}

	private void DisplayLoggingInfo() {

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentActivity = cn.getClassName();

		// The same Intent is reused; each broadcast overwrites the previous extras.
		intent.putExtra("time", new Date().toString());
		intent.putExtra("counter", String.valueOf(counter));

		sendBroadcast(intent);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isRunning() {
		return true;
	}
}
