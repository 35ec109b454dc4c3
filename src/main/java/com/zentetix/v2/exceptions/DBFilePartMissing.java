/*
 * Checked exception whose message is held in a static field; getMessage reads that field, so
 * setMessage retargets every instance at once.
 */
package com.zentetix.v2.exceptions;

public final class DBFilePartMissing extends Exception {
	private static final long serialVersionUID = -6700910543584649087L;
	private static String message = "Database file(s) are missing partially! Check it slumber!";

	public DBFilePartMissing() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		DBFilePartMissing.message = message;
	}
}
