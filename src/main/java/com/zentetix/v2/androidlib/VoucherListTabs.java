/*
 * Builds the three voucher tabs (valid, redeemed, expired) from string resources. getTitles gives
 * just their labels, and getTabNames gives one map per tab, with the label under NAME and an id
 * under UNIQUEID, in the same order, so index i of both lists refers to the same tab.
 */
package com.zentetix.v2.androidlib;

import android.content.Context;

import com.zentetix.v2.widgets.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VoucherListTabs {
		
		public final static String NAME 		= 				"name";
		public final static String UNIQUEID 	= 				"uniqueid";
		
		public static ArrayList<String> getTitles(Context theContext) {
			
			ArrayList<String> titles = new ArrayList<String>();
			
			titles.add(theContext.getString(R.string.valid_vouchers));
			titles.add(theContext.getString(R.string.redempt_vouchers));
			titles.add(theContext.getString(R.string.expired_vouchers));
			
			return titles;
		}
		

		/**
		 * Returned as List<Object> holding ConcurrentHashMap entries, so callers must cast each
		 * element back.
		 */
		public static List<Object> getTabNames(Context theContext)
		{

			List<Object> titles = new ArrayList<Object>();
			
			titles.add(getValidTab(theContext));
			titles.add(getRedemptTab(theContext));
			titles.add(getExpiredTab(theContext));
			
			return titles;
		}
		
		/**
		 * Each call builds a new map; the ids "0", "1" and "2" match each tab's position in
		 * getTabNames.
		 */
		public static ConcurrentHashMap<String, String> getValidTab(Context theContext)
		{
			ConcurrentHashMap<String, String> homeTabMap = new ConcurrentHashMap<String, String>();
			homeTabMap.put(NAME,		theContext.getString(R.string.valid_vouchers) );
			homeTabMap.put(UNIQUEID,	"0" );
			return homeTabMap;

		}

		public static ConcurrentHashMap<String, String> getRedemptTab(Context theContext)
		{
			ConcurrentHashMap<String, String> homeTabMap = new ConcurrentHashMap<String, String>();
			homeTabMap.put(NAME, 		theContext.getString(R.string.redempt_vouchers));
			homeTabMap.put(UNIQUEID, 		"1");
			return homeTabMap;

		}

		public static ConcurrentHashMap<String, String> getExpiredTab(Context theContext)
		{
			ConcurrentHashMap<String, String> homeTabMap = new ConcurrentHashMap<String, String>();
			homeTabMap.put(NAME, 		theContext.getString(R.string.expired_vouchers));
			homeTabMap.put(UNIQUEID, 		"2");
			return homeTabMap;

		}
		
}
