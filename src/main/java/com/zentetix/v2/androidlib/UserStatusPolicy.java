package com.zentetix.v2.androidlib;

/** Indicates in which status user could be. */
public enum UserStatusPolicy {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	CHECKEDIN,
	CHECKABLE,
	ENQUEUED,
	BOOKABLE,
	
	QABLE,
	BOOKED,
	UNDEFINED,
	
	CANCELED,
	EXPIRED,
	AVAILABLE
}
