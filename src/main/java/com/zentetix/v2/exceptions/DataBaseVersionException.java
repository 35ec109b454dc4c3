/*
 * Checked exception with a class-wide message: getMessage returns the static text, and setMessage
 * replaces it for all instances, not only this one.
 */
package com.zentetix.v2.exceptions;

public final class DataBaseVersionException extends Exception {
	private static final long serialVersionUID = 819598274364833709L;
	private static String message = "Fatal Error! Sample Venue App Downgrade exception.";

	public DataBaseVersionException() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		DataBaseVersionException.message = message;
	}

}
