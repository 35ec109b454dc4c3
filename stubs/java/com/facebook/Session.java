// Stand-in for com.facebook.Session of the Facebook Android SDK 3, in the modified form the app
// used (it has the extra static field insideTabGroup). It is a sign-in stand-in that lets the code
// run: sign-in is never granted and no session ever opens. openForRead and openActiveSession fail
// the sign-in at once (state CLOSED_LOGIN_FAILED, a FacebookException is passed to the callbacks),
// nothing is ever sent to Facebook and no login screen is started. Callbacks are delivered on the
// main thread, after the call that caused them has returned, as in the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.exceptions.FacebookException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    /** Non-standard flag of the app's modified SDK. The app only ever sets it to false; it has no effect here. */
    public static boolean insideTabGroup;

    /** Bundle key under which saveSession stores the state. */
    private static final String SAVED_STATE_KEY = "com.facebook.Session.savedState";

    private static final String NOT_AVAILABLE = "Facebook sign-in is not available in this build";

    private static volatile Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private volatile SessionState state = SessionState.CREATED;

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
     * Tries to open the active session (creating one first if there is none). Without login UI
     * nothing can open it, so null is returned and nothing happens. With login UI the sign-in is
     * refused: a session that has not tried yet is closed with CLOSED_LOGIN_FAILED and all its
     * callbacks hear of it; an already closed session stays closed and only {@code callback} is
     * told its state again. The session is returned, never opened.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = activeSession;
        if (session == null) {
            session = new Session(activity);
            setActiveSession(session);
        }
        if (callback != null) {
            session.addCallback(callback);
        }
        if (!session.isOpened() && !session.isClosed()) {
            session.failLogin();
        } else if (callback != null) {
            session.post(callback, session.state, new FacebookException(NOT_AVAILABLE));
        }
        return session;
    }

    /** Stores the session's state in {@code bundle} (read back by restoreSession). */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(SAVED_STATE_KEY, session.state.name());
        }
    }

    /**
     * The session saved in {@code bundle} by saveSession, with {@code callback} added, or null when
     * the bundle holds none. It comes back in its saved state (never opened).
     */
    public static Session restoreSession(Context context, StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(SAVED_STATE_KEY)) {
            return null;
        }
        Session session = new Session(context);
        try {
            SessionState saved = SessionState.valueOf(bundle.getString(SAVED_STATE_KEY));
            session.state = saved.isOpened() ? SessionState.CLOSED : saved;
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

    /** The session's access token: none, since no session ever opens here. */
    public String getAccessToken() {
        return null;
    }

    /** Asks for read permissions: the sign-in is refused at once (CLOSED_LOGIN_FAILED). */
    public void openForRead(OpenRequest openRequest) {
        if (isOpened() || isClosed()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is already "
                    + (isOpened() ? "open" : "closed") + ".");
        }
        if (openRequest != null && openRequest.getCallback() != null) {
            addCallback(openRequest.getCallback());
        }
        failLogin();
    }

    /** Closes the session (state CLOSED); there is no token to clear. */
    public void closeAndClearTokenInformation() {
        if (!isClosed()) {
            changeState(SessionState.CLOSED, null);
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

    private void failLogin() {
        changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(NOT_AVAILABLE));
    }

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
