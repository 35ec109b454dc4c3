package com.zentetix.v2.androidlib;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Base of the screens that use the Facebook session (AccountActivity, FacebookRegistrationActivity,
 * FacebookShareActivity). It keeps one Facebook session for the screen, in the way of the Facebook
 * SDK 3 "UiLifecycleHelper": {@link #sessionInitializer()} takes the active session, or restores it
 * from {@link #mSavedInstanceState}, or creates a new one; while the screen is started a callback of
 * this class is added to the session and reports every state change to
 * {@link #onSessionStateChange(SessionState, Exception)}; activity results go to the session, and
 * the session is saved with the instance state.
 * <p>
 * Subclasses assign {@link #statusCallback} and {@link #mSavedInstanceState} in onCreate and call
 * {@link #sessionInitializer()} at the end of their set-up.
 */
public abstract class FacebookActivity extends ZenteTixActivity {

	/** The fields asked for by the "me" request: the user's id, name and picture. */
	public static final String REQUEST_FIELDS = "id,name,picture";

	/** The subclass's own session callback (passed to openActiveSession, OpenRequest and add/removeCallback). */
	protected Session.StatusCallback statusCallback;

	/** The saved instance state given to onCreate; read by {@link #sessionInitializer()}. */
	protected Bundle mSavedInstanceState;

	/** The session this screen's callback is added to, or null while stopped. */
	private Session trackedSession;

	private final Session.StatusCallback lifecycleCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// A change of a session that is no longer this screen's session is ignored.
			if (session == getSession()) {
				onSessionStateChange(state, exception);
			}
		}
	};

	/** The screen's Facebook session: the active session, or null before {@link #sessionInitializer()}. */
	public Session getSession() {
		return Session.getActiveSession();
	}

	/** Makes {@code session} the active session and moves this screen's callback to it. */
	public void setSession(Session session) {
		Session.setActiveSession(session);
		track(session);
	}

	/** True when the screen's session is open. */
	public boolean isSessionOpen() {
		Session session = getSession();
		return session != null && session.isOpened();
	}

	/**
	 * Takes the active session; if there is none, restores the one saved in
	 * {@link #mSavedInstanceState} or creates a new one, and makes it active. Then adds this screen's
	 * callback to it. Safe to call more than once.
	 */
	public void sessionInitializer() {
		Session.insideTabGroup = false;
		Session session = Session.getActiveSession();
		if (session == null) {
			if (mSavedInstanceState != null) {
				session = Session.restoreSession(this, (Session.StatusCallback) null, mSavedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}
		track(session);
	}

	/**
	 * Called on every state change of the screen's session while the screen is started. By default it
	 * hands the change to {@link #statusCallback}.
	 */
	protected void onSessionStateChange(SessionState state, Exception exception) {
		if (statusCallback != null) {
			statusCallback.call(getSession(), state, exception);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Session session = getSession();
		if (session != null) {
			track(session);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		track(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = getSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = getSession();
		if (session != null) {
			Session.saveSession(session, outState);
		}
	}

	/** Moves this screen's callback from the session it was on to {@code session} (null: off all). */
	private void track(Session session) {
		if (trackedSession == session) {
			return;
		}
		if (trackedSession != null) {
			trackedSession.removeCallback(lifecycleCallback);
		}
		trackedSession = session;
		if (session != null) {
			session.addCallback(lifecycleCallback);
		}
	}
}
