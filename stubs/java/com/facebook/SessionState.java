// Stand-in for the Facebook Android SDK 3 session-state enum. It lets the app's Facebook code run
// without the SDK. Sign-in is never granted in this stand-in: a session goes from CREATED straight
// to CLOSED_LOGIN_FAILED (or to CLOSED on log-out) and never reaches OPENED.
package com.facebook;

public enum SessionState {
    /** A new session that has not tried to sign in yet. */
    CREATED(false, false),
    /** Never reached in this stand-in; listed so isOpened() has a meaning. */
    OPENED(true, false),
    /** A sign-in attempt failed (always the case here). */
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
