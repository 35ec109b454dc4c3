/*
 * Checked exception whose getMessage returns a static string, so a setMessage call on any instance
 * changes the message of all of them.
 */
package com.zentetix.v2.exceptions;

public final class EmptyAPIException extends Exception {
	private static final long serialVersionUID = -6700910543584649087L;
	private static String message = "Check the API is built correctly or not!";

	public EmptyAPIException() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		EmptyAPIException.message = message;
	}

}
