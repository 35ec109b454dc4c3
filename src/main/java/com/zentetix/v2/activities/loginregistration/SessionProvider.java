package com.zentetix.v2.activities.loginregistration;

import android.content.Context;

import com.zentetix.v2.database.DBLogin;

import java.util.HashMap;

public class SessionProvider {
	public static HashMap<String, String> sessionManager(final Context c){
		HashMap<String, String> map = new HashMap<String, String>();
		//DB Reference
		DBLogin check = new DBLogin(c); //creating the DBLogin class instance
		//checking if the table has stored credentials
		if(check.rowCounterMethod() == 0){
			map.put("activity", "LoginViewActivity");
		}else{
			DBLogin read = new DBLogin(c); //creating the DBLogin class instance
			read.openToRead();  //opening the DB to read
			String[] credentials = read.getCredentials(); //getting the stored credentials from the DB
			read.closeDB(); 
	
			try {
				//fill the hash map with the credentials
				map.put("username", credentials[0]);
				map.put("password", credentials[1]);
				map.put("name", credentials[2]);
				map.put("surname", credentials[3]);
				map.put("token", credentials[4]);
				map.put("gender", credentials[5]);
				map.put("phone", credentials[6]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map; //returning the hash map object back to caller method
	}
}
