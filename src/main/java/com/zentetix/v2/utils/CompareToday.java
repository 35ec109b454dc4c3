/*
 * Holds a date string and a comparison type (the constants EQUAL through LESS_EQUAL), and compares
 * compareDate with today at year-month-day precision through TimeDateUtils.compareToDateYMD.
 */
package com.zentetix.v2.utils;

import java.util.Date;

public final class CompareToday {
	private Date compareDate;
	/**
	 * Captured once when the instance is created, so an instance kept past midnight still compares
	 * against the earlier day.
	 */
	private Date toDay 		  = new Date();
	private int compareType 	  = 0;
	private boolean debug 		  = false; 
	private String parDate;
	
	public final static int EQUAL 	   = 0;
	public final static int BIG 	   = 1;
	public final static int LESS	   = 2;
	public final static int BIG_EQUAL  = 3;
	public final static int LESS_EQUAL = 4;
	
	public CompareToday(String parDate,int compareType) {
		this.compareType = compareType;
		this.parDate 	 = parDate;
	}
	
	public CompareToday(String parDate,Integer compareType) {
		// Unboxes the Integer, so a null compareType throws NullPointerException.
		this(parDate,compareType.intValue());
	}
	
	private boolean equalToDay() {
		boolean result	 = false;
		int compare	 = TimeDateUtils.compareToDateYMD(compareDate, toDay);
		if(compare==0) { result = true; }
		return result;
	}
	
	private void printDebug(String str) {
		System.out.println(str);
	}
	
	private boolean isBigToDay() {
		boolean result	 = false;
		int compare	 = TimeDateUtils.compareToDateYMD(compareDate, toDay);
		// True when compareToDateYMD returns a negative value; isLessToDay tests for a positive
		// value and equalToDay for zero.
		if(compare<0) { result = true; }
		return result;
	}
	
	private boolean isLessToDay() {
		boolean result	 = false;
		int compare	 = TimeDateUtils.compareToDateYMD(compareDate, toDay);
		if(compare>0) { result = true; }
		return result;
	}
	
	
}
