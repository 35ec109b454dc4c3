// Stand-in for com.facebook.Session of the Facebook Android SDK 3, in the modified form the app
// used (it has the extra static field insideTabGroup). It is a sign-in stand-in that lets the code
// run: sign-in is granted, as Facebook does for a user who agrees (SignedInUser). openForRead and
// openActiveSession open the session at once (OPENING, then OPENED with an access token made here),
// nothing is ever sent to Facebook and no login screen is started; closing it closes it. Callbacks
// are delivered on the main thread, after the call that caused them has returned, as in the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    /** Non-standard flag of the app's modified SDK. The app only ever sets it to false; it has no effect here. */
    public static boolean insideTabGroup;

    /** Bundle keys under which saveSession stores the state and the token. */
    private static final String SAVED_STATE_KEY = "com.facebook.Session.savedState";
    private static final String SAVED_TOKEN_KEY = "com.facebook.Session.savedToken";

    private static volatile Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private volatile SessionState state = SessionState.CREATED;
    private volatile String accessToken;

    /** A new session in state CREATED; the context is not needed by the stand-in. */
    public Session(Context context) {
    }

    /** Called on every state change of a session the callback is added to. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** What openForRead is asked to do: here only the callback to add. */
    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        StatusCallback getCallback() {
            return callback;
        }
    }

    // ----- the active session -----

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * As in the SDK: a new session becomes the active session and is opened for reading with
     * {@code callback}. Without login UI (no token is ever cached here) null is returned and nothing
     * happens.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /** Stores the session's state and token in {@code bundle} (read back by restoreSession). */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(SAVED_STATE_KEY, session.state.name());
            bundle.putString(SAVED_TOKEN_KEY, session.accessToken);
        }
    }

    /**
     * The session saved in {@code bundle} by saveSession, with {@code callback} added, or null when
     * the bundle holds none. It comes back in its saved state, with its token.
     */
    public static Session restoreSession(Context context, StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(SAVED_STATE_KEY)) {
            return null;
        }
        Session session = new Session(context);
        try {
            session.state = SessionState.valueOf(bundle.getString(SAVED_STATE_KEY));
            session.accessToken = bundle.getString(SAVED_TOKEN_KEY);
        } catch (RuntimeException e) {
            session.state = SessionState.CREATED;
        }
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    // ----- state -----

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    /** The session's access token (made on this machine when it opened), or null. */
    public String getAccessToken() {
        return accessToken;
    }

    /** Signs in: the user agrees, so the session goes through OPENING to OPENED. */
    public void openForRead(OpenRequest openRequest) {
        if (isOpened() || isClosed()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is already "
                    + (isOpened() ? "open" : "closed") + ".");
        }
        if (openRequest != null && openRequest.getCallback() != null) {
            addCallback(openRequest.getCallback());
        }
        changeState(SessionState.OPENING, null);
        accessToken = "local-" + UUID.randomUUID();
        changeState(SessionState.OPENED, null);
    }

    /** Closes the session and forgets its token: CLOSED, or CLOSED_LOGIN_FAILED if it never opened. */
    public void closeAndClearTokenInformation() {
        if (!isClosed()) {
            accessToken = null;
            changeState(isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED, null);
        }
    }

    /** No sign-in screen is ever started, so no result belongs to this session: always false. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + state + "}";
    }

    // ----- internals -----

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> snapshot;
        synchronized (callbacks) {
            snapshot = new ArrayList<StatusCallback>(callbacks);
        }
        for (StatusCallback callback : snapshot) {
            post(callback, newState, exception);
        }
    }

    private void post(final StatusCallback callback, final SessionState newState, final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, newState, exception);
            }
        });
    }
}
