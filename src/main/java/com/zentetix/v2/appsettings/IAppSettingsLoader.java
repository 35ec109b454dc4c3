/*
 * String constants naming setting-record fields and value types, plus image density suffixes that
 * each begin with an underscore.
 */
package com.zentetix.v2.appsettings;

public interface IAppSettingsLoader {
	
	
	String KEY = "key";
	String VALUE = "value";
	String CONTENT = "content";
	String TYPE = "type";
	String INTEGER = "integer";
	String COLOR = "color";
	String IMAGE = "image";
	String BOOLEAN = "boolean";
	
	/* app Image density */
	String HDPI = "_hdpi";
	String XXDPI = "_xxdpi";
	String XDPI = "_xdpi";
	String MDPI = "_mdpi";
	String LDPI = "_ldpi";

	
}
