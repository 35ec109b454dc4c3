/*
 * Checked exception with one static message for the whole class; getMessage ignores the
 * constructor's copy, so setMessage affects all instances.
 */
package com.zentetix.v2.exceptions;

public final class KeyValueException extends Exception {
	private static final long serialVersionUID = 819598274364833709L;
	private static String message = "Either key or value or both null/empty. Or Negative value exception. Or May be context is null that might not happen.";

	public KeyValueException() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		KeyValueException.message = message;
	}

}
