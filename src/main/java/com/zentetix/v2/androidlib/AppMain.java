/*
 * Sets up process-wide services once, when the application starts: the image loader, the Facebook
 * configuration (resource app id, package name as namespace, a fixed permission list, friends
 * audience, login behavior), and a login database opened for writing and kept in a field.
 * onTerminate undoes this: it stops GPS through SilentGPSOnOff, closes that login database and
 * then the shared SQLite helper.
 */
package com.zentetix.v2.androidlib;

import android.app.Application;
import android.content.Context;

import com.facebook.SessionDefaultAudience;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.SessionLoginBehavior;
import com.zentetix.services.SilentGPSOnOff;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.widgets.R;
import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.utils.Logger;

public class AppMain extends Application {
	public static final String logger = "yes";
	/**
	 * Passed unchanged into the Facebook configuration built in onCreate.
	 */
	private SessionLoginBehavior loginBehavior =SessionLoginBehavior.SSO_WITH_FALLBACK;
	protected DBLogin dblogin;
	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader the list rows and galleries use needs its configuration first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		String APP_ID = getString(R.string.app_relese_id);
		String APP_NAMESPACE =  this.getPackageName();

		Logger.DEBUG_WITH_STACKTRACE = false;

		// Set the application ID and permissions before using facebook actions
		Permissions[] permissions = new Permissions[] {
				Permissions.BASIC_INFO,
				Permissions.EMAIL,
				Permissions.USER_PHOTOS,
				Permissions.USER_BIRTHDAY,
				Permissions.USER_LOCATION,
				Permissions.PUBLISH_ACTION,
				Permissions.PUBLISH_STREAM
		};

		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		.setAppId(APP_ID)
		.setNamespace(APP_NAMESPACE)
		.setPermissions(permissions)
		.setDefaultAudience(SessionDefaultAudience.FRIENDS) 
		.setLoginBehavior(loginBehavior)
		.build();
		SimpleFacebook.setConfiguration(configuration);
		
		// initialize dblogin here
		dblogin=new DBLogin(this);
		// Stays open for the life of the process; onTerminate is where it gets closed.
		dblogin.openToWrite();

	}
	/**
	 * Goes through getApplicationContext, so an activity or service context works as well; the
	 * cast throws ClassCastException if the manifest names another application class.
	 */
	public static AppMain getApplication(Context mContext) {
		return (AppMain) mContext.getApplicationContext();
	} 
	
	 @Override
	    public void onTerminate() {
		    SilentGPSOnOff.quitGPS(getApplicationContext());  
	    	// Guards the case where onCreate never assigned the field.
	    	if(null!=dblogin){
	    		dblogin.closeDB();
	    	}

	    	SQLiteHelper mDb  = SQLiteHelper.getInstance(this);
	    	if (mDb != null) {
	    	    mDb.close();
	    	}
	        super.onTerminate();
	    }
	 
}
