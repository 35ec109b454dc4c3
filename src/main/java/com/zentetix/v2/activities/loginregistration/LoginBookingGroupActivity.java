/*
 * Hosts the booking tab group and, on creation, picks its first child. When SessionProvider has
 * stored credentials, it opens the booking class with those credentials. Otherwise it opens the
 * login screen, tagged with this root name.
 */
package com.zentetix.v2.activities.loginregistration;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.v2.appsettings.ClassUtils;

import java.util.HashMap;

public class LoginBookingGroupActivity extends TabGroupActivity{
	private HashMap<String, String> loginMap = new HashMap<String, String>(5); 
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			loginMap = SessionProvider.sessionManager(this); //trying to get user session data from DB by calling the SessionProvider class 
			// More than one entry means SessionProvider read stored credentials; an empty login
			// table yields only the "activity" entry.
			if(loginMap.size() > 1){
				try {
					Intent intent = new Intent(this, Class.forName(ClassUtils.getBookingClassFullPath()));
					intent.putExtra("username", loginMap.get("username"));
					intent.putExtra("password", loginMap.get("password"));
					intent.putExtra("name", loginMap.get("name"));
					intent.putExtra("surname", loginMap.get("surname"));
					intent.putExtra("token", loginMap.get("token"));
					intent.putExtra("fromParent", "YES");
					// Id and isInternalLink are forwarded only when both are present in the
					// incoming intent.
					if(getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")){
						intent.putExtra("Id", getIntent().getStringExtra("Id"));
						intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
					}
					// The child is registered under a fixed id, whatever class
					// getBookingClassFullPath resolves.
					startChildActivity("BookingDaySelectionActivity2", intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(this, Class.forName(ClassUtils.getLoginClassPath()));
				if(getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")){
					intent.putExtra("Id", getIntent().getStringExtra("Id"));
					intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
				}
				intent.putExtra("fromParent", "YES");
				// the login routes on root_activity (GroupLoginActivity sets its own); it was not set here
				intent.putExtra("root_activity", "LoginBookingGroupActivity");
				// The fixed id "LoginViewActivity" is used even though the class comes from
				// getLoginClassPath.
				startChildActivity("LoginViewActivity", intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
