/*
 * Checked exception reporting a static message string; calling setMessage on any instance changes
 * what getMessage returns for all instances.
 */
package com.zentetix.v2.exceptions;

public final class ItemNotFoundException extends Exception {
	private static final long serialVersionUID = -6700910543584649087L;
	private static String message = "Item data is removed somehow!";

	public ItemNotFoundException() {
		super(message);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		ItemNotFoundException.message = message;
	}

}
