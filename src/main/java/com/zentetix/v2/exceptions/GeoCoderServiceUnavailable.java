/*
 * Checked exception carrying a shared static message; setMessage rewrites that one field, so every
 * instance then reports the new text.
 */
package com.zentetix.v2.exceptions;

public final class GeoCoderServiceUnavailable extends Exception {
	private static final long serialVersionUID = -6700910543584649087L;
	private static String message = "Geo coder service is unavailable!";

	public GeoCoderServiceUnavailable() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		GeoCoderServiceUnavailable.message = message;
	}

}
