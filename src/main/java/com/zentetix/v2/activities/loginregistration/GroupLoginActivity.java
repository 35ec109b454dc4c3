/*
 * Hosts a tab group and, on creation, picks the first child activity. When SessionProvider returns
 * stored credentials, it opens the controller class named by the incoming extras and passes those
 * credentials to it. Otherwise it opens the login screen and hands it the target class, so login
 * can continue to that class. A static field holds the most recently created instance.
 */
package com.zentetix.v2.activities.loginregistration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentetix.v2.appsettings.ClassUtils;

import java.util.HashMap;

public abstract class GroupLoginActivity extends TabGroupActivity{
	/**
	 * Replaced wholesale by the SessionProvider result, so the initial capacity has no effect.
	 */
	public HashMap<String, String> loginMap = new HashMap<String, String>(5);
	/**
	 * Taken from the "android_controller" extra; it stays "" when the extra is absent.
	 */
	public String className = "";
	public String component = "";
	static GroupLoginActivity activity;
	public Context mContext;
	
	/**
	 * Returns null before any instance is created and after the current one is destroyed.
	 */
	public static GroupLoginActivity getActivity(){
		return activity;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// mContext must be set before switchActivity runs, because SessionProvider and ClassUtils
		// both receive it.
		mContext = this;
		switchActivity();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older instance, destroyed after a newer one was created,
		// from clearing the newer reference.
		if (activity == this) activity = null;
	}
	
	/**
     * ----------------------------------------------------------------------------
     * 							Switching activity for resuming last session
     * ----------------------------------------------------------------------------
     */
	private void switchActivity(){
		try {
			String classPathName ="";
			loginMap = SessionProvider.sessionManager(mContext); //trying to get user session data from DB by calling the SessionProvider class 
			Intent in = getIntent();
			if(in.hasExtra("android_controller")){
					className = in.getStringExtra("android_controller");
			}
			if(in.hasExtra("component")){
				component = in.getStringExtra("component");
			}
			classPathName = ClassUtils.getFullClassPath(mContext, className, component);
			
			// SessionProvider returns a one-entry map holding "activity" when the login table is
			// empty, so only more than one entry means credentials are stored.
			if(loginMap.size() > 1){
				try {
					Intent intent = new Intent(mContext, Class.forName(classPathName));
					intent.putExtra("username", loginMap.get("username"));
					intent.putExtra("password", loginMap.get("password"));
					intent.putExtra("name", loginMap.get("name"));
					intent.putExtra("surname", loginMap.get("surname"));
					intent.putExtra("token", loginMap.get("token"));
					// Forwarded even when absent, in which case it carries null.
					intent.putExtra("hasDetailViewActivity", in.getStringExtra("hasDetailViewActivity"));
					intent.putExtra("fromParent", "YES");
					// Id and isInternalLink are forwarded only when both are present.
					if(in.hasExtra("Id") && in.hasExtra("isInternalLink")){
						intent.putExtra("Id", in.getStringExtra("Id"));
						intent.putExtra("isInternalLink", in.getBooleanExtra("isInternalLink", false));
					}
					
					startChildActivity(classPathName, intent);
				} catch (Exception e) {
					// A class-loading failure here is only logged, so no child activity is
					// started.
					e.printStackTrace();
				}
			} else {
				String loginViewActivity = ClassUtils.getLoginClassPath();
				Intent intent = new Intent(this, Class.forName(loginViewActivity));
				if(in.hasExtra("Id") && in.hasExtra("isInternalLink")){
					intent.putExtra("Id", in.getStringExtra("Id"));
					intent.putExtra("isInternalLink", in.getBooleanExtra("isInternalLink", false));
				}
				
				intent.putExtra("fromParent", "YES");
				// These extras tell the login screen which root it came from and which class it
				// was heading for.
				intent.putExtra("root_activity", "LoginGroupActivity");
				intent.putExtra("android_controller", className);
				intent.putExtra("class_pathname", classPathName);
				
				startChildActivity(loginViewActivity, intent);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
