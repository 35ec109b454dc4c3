// Stand-in for the Facebook Android SDK 3 session-state enum. It lets the app's Facebook code run
// without the SDK: only the states the stand-in Session goes through (CREATED, OPENING, OPENED, and
// CLOSED or, closed before it opened, CLOSED_LOGIN_FAILED).
package com.facebook;

public enum SessionState {
    /** A new session that has not tried to sign in yet. */
    CREATED(false, false),
    /** The sign-in is under way. */
    OPENING(false, false),
    /** Signed in. */
    OPENED(true, false),
    /** Closed before it opened. */
    CLOSED_LOGIN_FAILED(false, true),
    /** Closed by closeAndClearTokenInformation(). */
    CLOSED(false, true);

    private final boolean opened;
    private final boolean closed;

    SessionState(boolean opened, boolean closed) {
        this.opened = opened;
        this.closed = closed;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return closed;
    }
}
