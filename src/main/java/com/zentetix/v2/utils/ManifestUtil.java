package com.zentetix.v2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zentetix.v2.androidlib.IAppPermissions;

public final class ManifestUtil implements IAppPermissions {

	/**
	 * Checks the internet, external storage, network state and coarse location
	 * permissions.
	 * 
	 * @param context
	 * 
	 * @return true if all of them are granted
	 */
	public static boolean hasMainPermissions(Context context) {

		// True only if all four permissions are granted. Any denial returns false, and the checks
		// stop at the first missing one.
		boolean result = false;

		if (hasInternetPermission(context)) {

			if (hasExternalStoragePermission(context)) {

				// checkCallingOrSelfPermission also counts a permission held by the calling
				// process during an IPC call.
				int state = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");

				if (state == PackageManager.PERMISSION_GRANTED) {
					result = true;
				}

				if (result) {
					// result is true here, so it must be reset to false if location is denied.
					state = context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");

					if (state == PackageManager.PERMISSION_GRANTED) {
						result = true;
					} else {
						result = false;
					}

				}

			}
		}

		return result;

	}

	/**
	 * <uses-permission
	 * android:name="android.permission.WRITE_EXTERNAL_STORAGE"
	 * />
	 * 
	 * @param context
	 * @return true if granted
	 */
	public static boolean hasExternalStoragePermission(Context context) {

		boolean result = false;
		int state = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (state == PackageManager.PERMISSION_GRANTED) {
			result = true;
		}

		return result;

	}

	/**
	 * <uses-permission
	 * android:name="android.permission.INTERNET"/>
	 * 
	 * @param context
	 * @return true if granted
	 */
	public static boolean hasInternetPermission(Context context) {

		boolean result = false;
		int state = context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);

		if (state == PackageManager.PERMISSION_GRANTED) {
			result = true;
		}

		return result;

	}

}
