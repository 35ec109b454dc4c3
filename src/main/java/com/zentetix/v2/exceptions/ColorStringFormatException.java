/*
 * Checked exception whose text lives in one static field, so setMessage changes what getMessage
 * returns for every instance, existing and future.
 */
package com.zentetix.v2.exceptions;

public final class ColorStringFormatException extends Exception {
	private static final long serialVersionUID = 819598274364833709L;
	private static String message = "Check Color String contains invalid characters (see in SQLITE) Exception!";

	public ColorStringFormatException() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		ColorStringFormatException.message = message;
	}

}
