package com.zentetix.v2.androidlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.exceptions.FacebookException;
import com.facebook.exceptions.FacebookOperationCanceledException;
import com.facebook.widget.FacebookWebDialog;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CustomButton;
import com.zentetix.v2.widgets.R;

/**
 * Base class for screens that share one item through the Facebook feed dialog or the system share
 * chooser. The item comes from the intent extras Id, Url, Title, Description and Image.
 */
public abstract class FacebookShareActivity  extends FacebookActivity{

	public String mUniqueId;
	public String mUrl;
	public String mImage;
	public String mImageUrl;
	public String mTitle;
	public String mDescription;
	public boolean isBtnClicked;
	public CustomButton btnFacebook;
	public CustomButton btnMsgShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mSavedInstanceState = savedInstanceState;

		// StatusCallback for session changes
		statusCallback = new SessionStatusCallback();

		// read data
		mUniqueId = in.getStringExtra("Id");
		mUrl = in.getStringExtra("Url");
		mTitle = in.getStringExtra("Title");
		mDescription = in.getStringExtra("Description");
		mImage = in.getStringExtra("Image");
		// The image URL is built only for a non-empty Image extra. Otherwise mImageUrl stays null
		// and the feed dialog gets no picture. The path embeds the userid setting and widthDevice.
		if (StringsUtils.isNotEmpty(mImage) && mImage.length()>0) {
			// create complete img url for photo download	
			mImageUrl = "http://cdn.mobilekit.example/" + IPConstants.app_settings.get("userid") + "/" + widthDevice + "x0/" + mImage;
		}
	}

	@Override
	public void onCreateContentView() {
		/**
		 * Initialize the session and reinstate the previous state
		 * */
		sessionInitializer();
	}

	/**
	 * Removes the session StatusCallback, so that this activity stops receiving session events while stopped
	 * */
	@Override
	protected void onStop() {
		// The callback is removed here and re-added in onStart, so session events reach this
		// screen only between start and stop. The session itself stays active.
		super.onStop();
		if (statusCallback != null) {
			// clear session callbacks, but keeps the previous session alive
			Session session = Session.getActiveSession();
			if (session != null) {
				Session.insideTabGroup = false;
				session.removeCallback(statusCallback);
			}
		}    
	} 

	/**
	 * Adds the session StatusCallback again
	 * */     
	@Override
	protected void onStart() {
		super.onStart();
		if (statusCallback != null) {
			// restore session callbacks
			Session session = Session.getActiveSession();
			if (session != null) {
				Session.insideTabGroup = false;
				session.addCallback(statusCallback);
			}
		}
	}

	/** 
	 * Calls the onActivityResult method of the active session obtained from Session.getActiveSession() (static)
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			// The session gets the result before the superclass, so a login that returns here
			// updates the session state first.
			session.onActivityResult(this, requestCode, resultCode, data);
		}    
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Save the active session state
	 * */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			// save session token
			Session.saveSession(session, outState);
		}
	}

	/** android sharing function */
	public void androidShare(View v) {
		// The flag is cleared as soon as the chooser has been launched, so it blocks only a nested
		// call made during this method.
		if (v != null && !isBtnClicked) {
			isBtnClicked = true;
			Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
			txtIntent.setType("text/plain");
			txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.std_suggest_generic_text) + mTitle);
			startActivity(Intent.createChooser(txtIntent, getString(R.string.std_link_share_by_message)));
			isBtnClicked = false;
		}
	}

	public View.OnClickListener fbShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// call facebook share function
			publishFeedDialog(v);
		}
	};

	public View.OnClickListener msgShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// call msg share function
			androidShare(v);
		}
	};

	public void publishFeedDialog(View sender) {
		
		if (sender != null) {
			Session session = getSession();

			// This is true only when the session is open. A missing or closed session takes the
			// else branch to the account screen.
			if (session != null && session.isOpened() && (session.isOpened() || session.isClosed())) {

				if (session != null && session.isOpened()) {

					Bundle params = new Bundle();
					params.putString("caption", mTitle);
					params.putString("description", mDescription);
					params.putString("picture", mImageUrl);
					params.putString("name", mTitle);
					params.putString("link", mUrl);
					if (mContext != null) {
						FacebookWebDialog feedDialog = (new FacebookWebDialog.FeedDialogBuilder(mContext, session, params))
						.setOnCompleteListener(new FacebookWebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException exception) {
								if (exception == null) {
									// a post id: posted (none: the user pressed the dialog's Cancel)
									if (values.getString("post_id") != null)
										Toast.makeText(getActivity().getApplicationContext(),getString(R.string.facebook_share_done), Toast.LENGTH_SHORT).show();
								} else if (!(exception instanceof FacebookOperationCanceledException)) {
									// a cancel by the user shows no error
									Toast.makeText(getActivity().getApplicationContext(),getString(R.string.facebook_share_error), Toast.LENGTH_SHORT).show();
								}
							}
						}).build();	
						feedDialog.show();
					}

				}

			} else {
				// no open session: go to the account screen
				try {
					if (mContext != null) {
						String accClassPath = ClassUtils.getFullClassPath(this.mContext, "AccountActivity", "");
						// The AccountActivity class name comes from ClassUtils. If no class has
						// that name, ClassNotFoundException is logged and nothing is opened.
						Intent accClass = new Intent(mContext, Class.forName(accClassPath));
						startActivity(accClass);
					}
				} catch (ClassNotFoundException exc) {
					exc.printStackTrace();
				}
			}
		}

	}

	// Private class for session's status callbacks
	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * Empty body: forwarded session state changes are received but have no effect here.
		 */
		@Override
		public void call(Session session, SessionState state, Exception exception) {
		}
	}    

	// Call onSessionStateChange on parent class
	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) {
		// The change is forwarded to the callback only after onCreate has assigned it.
		if (statusCallback != null) {
			statusCallback.call(getSession(), state, exception);
		}
	}
}
