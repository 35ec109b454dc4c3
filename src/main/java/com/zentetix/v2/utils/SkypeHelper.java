/*
 * Launches a call through an external calling app. initiateSkypeUri first asks
 * isSkypeClientInstalled whether the target package exists. If it does not, goToMarket opens the
 * package's store listing. Otherwise initiateSkypeUri starts the app's main activity with a call
 * URI.
 */
package com.zentetix.v2.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class SkypeHelper {

    public static void initiateSkypeUri(Context myContext, String mySkypeUri) {
	try {

	    // Make sure the Skype for Android client is installed.
	    if (!isSkypeClientInstalled(myContext)) {
		goToMarket(myContext);
		return;
	    }

	    // The raw address is wrapped as scheme:address?call, so "user1" becomes
	    // "skype:user1?call".
	    mySkypeUri = "skype:" + mySkypeUri + "?call";

	    Uri skypeUri = Uri.parse(mySkypeUri);
	    Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);

	    // Naming the component sends the intent straight to that app's activity instead of letting
	    // the system choose a handler.
	    myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
	    // NEW_TASK lets the launch work when the Context is not an Activity.
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    myContext.startActivity(myIntent);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    public static boolean isSkypeClientInstalled(Context myContext) {
	PackageManager myPackageMgr = myContext.getPackageManager();
	try {
	    // The lookup only tests whether the package exists, and NameNotFoundException means it is
	    // not installed.
	    myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
	} catch (PackageManager.NameNotFoundException e) {
	    return (false);
	}
	return (true);
    }

    public static void goToMarket(Context myContext) {
	try {
	    Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
	    Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    myContext.startActivity(myIntent);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

}
