/*
 * Pairs a row's string map with its section name; toString shows only the map.
 */
package com.zentetix.v2.androidlib;

import java.util.Map;

public class SectionListItem {
	
	public Map<String,String> map;
	public String mSection;
	
	public SectionListItem(Map<String,String> item, String section) {
		map = item;
		mSection = section;
	}
		
	@Override
	public String toString() { return map.toString(); }
}
