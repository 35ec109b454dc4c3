package com.zentetix.v2.androidlib;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Static holders for the activities currently kept alive by the app.
 * */
public class ActivitiesHolder {
	/**
	 * Shared mutable lists open to any class; plain ArrayLists, so there is no synchronization
	 * between threads.
	 */
	public static ArrayList<Activity> iPops=new ArrayList<Activity>();
	public static ArrayList<Activity> iActivities=new ArrayList<Activity>();
	public static ArrayList<Activity> iChildActivities=new ArrayList<Activity>();

}
