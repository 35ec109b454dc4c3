/*
 * Checked exception whose getMessage returns a static field rather than the constructor's message,
 * so setMessage changes the text for all instances.
 */
package com.zentetix.v2.exceptions;

public final class NoSuchColumnException extends Exception {
	private static final long serialVersionUID = 819598274364833709L;
	private static String message = "Fatal Error! Check with Bram. He have added a new data field in JSON";

	public NoSuchColumnException() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		NoSuchColumnException.message = message;
	}

}
