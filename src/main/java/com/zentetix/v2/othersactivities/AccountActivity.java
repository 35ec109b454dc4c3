/*
 * Displays and manages the user's account screen, which has three parts: the app login details
 * read from SessionProvider, a Facebook connection held in the Facebook SDK Session, and an
 * InforYou account whose token and credentials live in mAppPreference. Each onResume sends a Graph
 * "me" request and rebuilds every view in onCreateContentView, which ends with updateUI. Later
 * Facebook session changes come back through setSession, onSessionStateChange and
 * SessionStatusCallback into updateUI and updateFbAccessBtn. For InforYou, AuthInForYouTask checks
 * the stored token; when the server answers code 404 it falls back to LoginAuthTask, and a
 * successful login saves the token and credentials. LogoutTask clears those preferences when the
 * server answers code 200. The views must be looked up in onCreateContentView before updateUI or
 * updateInforYouView run, because both dereference them.
 */
package com.zentetix.v2.othersactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.FacebookActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.CustomButton;
import com.zentetix.v2.widgets.FbAccessButton;
import com.zentetix.v2.widgets.R;
import com.zentetix.v2.widgets.RoundedImageView;
import com.mkh.customdialogs.CustomDialog;
import com.mkh.customdialogs.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account screen activity; the state it shares across its callbacks lives in the fields below and
 * in the mAppPreference keys "full_name", "picture_url", "auth_success", "inforu_username" and
 * "inforu_passwrod".
 */
public final class AccountActivity extends FacebookActivity {

	private View mView;
	
	/**
	 * Set to 200 by LogoutTask after a successful server logout and back to 0 after a failed
	 * logout, a successful silent login or a logged-out InforYou view; while it is 200 the
	 * no-argument executeSilentLogin does nothing.
	 */
	private int logoutCode = 0;
	/**
	 * connected_accounts is made visible whenever toggleVisibility hides hideableLayout;
	 * hideableLayout holds the app login details and is shown only when the session map has more
	 * than one entry.
	 */
	private LinearLayout connected_accounts, hideableLayout;
	private DBLogin dbLogin;
	private RoundedImageView ivUserPic;
	private TextView tvName, tvEmail, tvGreetings, tvFacebook;
	/**
	 * Replaced in onCreateContentView and in logoutListener by the map
	 * SessionProvider.sessionManager returns, so this initial empty map only matters before the
	 * first content build.
	 */
	private HashMap<String, String> loginMap	 = new HashMap<String, String>(5);
	/**
	 * Empty defaults, so with no app login the name line becomes a single space and the email line
	 * shows only its label.
	 */
	private String email = "", name = "", surname = "";
	private Animation slowSlide;
	private CustomButton btnLogout;
	protected ImageView ivfbIcon, ivDevider, ivBookingIcon;
	private FbAccessButton btnFbAccess; 
    private TextView tvInforuUsername;
    protected ImageView ivInforYouIcon;
    private CustomButton btnAccessInforYou;
	private RelativeLayout inforyou_acc_layout;
	/**
	 * Latest Graph user from the "me" request, or null while the session is not open; updateUI and
	 * the image callback read it.
	 */
	private GraphUser fbUser;
	/**
	 * Session object that a "me" request was last sent for, which keeps fetchUserInfo to one
	 * request per Session instance.
	 */
	private Session userInfoSession;
	/**
	 * Last downloaded profile picture together with the Facebook user id it belongs to; updateUI
	 * reuses it instead of downloading again when the ids match.
	 */
	private BitmapDrawable userProfilePic;
	private String userProfilePicID;
	/**
	 * Running silent login; it is cancelled before a new one is created and again in onDestroy.
	 */
	private LoginAuthTask authTask;
	
	/**
	 * InforYou token and credentials; updateInforYouView reloads them from preferences, and
	 * resetLocalSession clears the username and password copies here.
	 */
	private String inforu_token;
	private String inforu_username;
	protected String inforu_password;
	/**
	 * InforYou token check and server logout tasks; each is cancelled before being replaced and in
	 * onDestroy.
	 */
	private AuthInForYouTask taskAuthInforYou;
	private LogoutTask taskLogout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Keeps the root view returned by the base class for this layout and view id so that its
		// background can be dithered below.
		mView = setContentView(R.layout.account_view_layout, R.id.user_settings_view);

		this.mSavedInstanceState = savedInstanceState;

		// The callback must exist before onStart, which registers it with the active Facebook
		// session, and before onClickLogin passes it to the open request.
		statusCallback = new SessionStatusCallback();
		// The returned cache instance is not kept; the call happens before setCachedBitmap or
		// addBitmapToMemoryCache touch CacheManager.
		CacheManager.getLruCacheInstance(mContext);
		// Enable background dithering (good for showing gradient image)
		if (mView != null && mView.getBackground() != null) {
			mView.getBackground().setDither(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Graph request sent here is asynchronous. onCreateContentView then re-finds all
		// views, restarts the InforYou check and calls updateUI with whatever fbUser is already
		// known.
		fetchUserInfo();
		onCreateContentView();
	}

	@Override
	public void setSession(Session session) {
		super.setSession(session);
		// A new session may need a fresh "me" request; updateUI then shows whatever is known for
		// it straight away.
		fetchUserInfo();
		updateUI();
	}

	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) {
		// Refreshes user data and views before the callback runs, so that the callback's button
		// update sees the same session state.
		fetchUserInfo();
		updateUI();

		// Call the StatusCallback if we have one.
		if (statusCallback != null) {
			statusCallback.call(getSession(), state, exception);
		}
	}

	/**
	 * Sends a "me" request only for an open session that has not had one yet. Example: session A
	 * opens, so one request is sent and userInfoSession becomes A; later calls with A send
	 * nothing; if B replaces A, B gets its own request, and a late answer for A is dropped by the
	 * check in the callback. A closed session clears fbUser but leaves userInfoSession set, so
	 * reopening that same Session object sends no new request.
	 */
	private void fetchUserInfo() {
		final Session currentSession = getSession();
		if (currentSession != null && currentSession.isOpened()) {
			if (currentSession != userInfoSession) {
				Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser me, Response response) {
						// Ignore the response if the session has changed meanwhile
						if (currentSession == getSession()) {
							fbUser = me;
							updateUI();
						}
					}
				});
				Bundle parameters = new Bundle();
				// Restricts the Graph response to the fields named by the base class's
				// REQUEST_FIELDS.
				parameters.putString("fields", REQUEST_FIELDS);
				request.setParameters(parameters);
				Request.executeBatchAsync(request);
				userInfoSession = currentSession;
			}
		} else {
			fbUser = null;
		}
	}

	/**
	 * The image view's tag is the cache key. It is either a URI set by updateUI or
	 * processImageResponse, or the String saved as "picture_url"; toString gives the same key form
	 * that addBitmapToMemoryCache stored. Returns true only on a cache hit, and leaves the image
	 * unchanged on a miss.
	 */
	private boolean setCachedBitmap() {
		Object uri = ivUserPic.getTag();
		Bitmap bitmap = null;
		if (uri != null) {
			bitmap = getBitmapFromMemCache(uri.toString());
			if (bitmap != null) {
				ivUserPic.setImageBitmap(bitmap);
				return true;
			}
		}
		return false;
	}

	/**
	 * Redraws the Facebook row in one of three states: session open with the user known, session
	 * open with the user still loading, or session not open. It then refreshes the button and both
	 * icons in every case.
	 */
	private void updateUI() {
		if (isSessionOpen()) {
			int color = getResources().getColor(R.color.com_facebook_blue);
			tvFacebook.setTextColor(color);
			ivUserPic.setBorderColor(color);
			if (fbUser != null) {
				String me_name = fbUser.getName();
				tvFacebook.setText(me_name);
				// The app name line is overwritten with the Facebook name only when the "fb_login"
				// preference is true.
				if(mAppPreference.getBoolean("fb_login"))
					tvName.setText(StringsUtils.capitalizeFirstLetters(me_name));
				mAppPreference.putString("full_name", me_name);
				ImageRequest request = getImageRequest();
				if (request != null) {
					URI requestUri = request.getImageUri();
					// Skips work when the view already shows this picture. A String tag restored
					// from preferences never equals a URI, so after a restart the picture is
					// reused or downloaded once.
					if (!requestUri.equals(ivUserPic.getTag())) {
						// Same user as the last download, so the kept drawable is shown and
						// re-cached with no network call.
						if (fbUser.getId().equals(userProfilePicID)) {
							ivUserPic.setImageDrawable(userProfilePic);
							ivUserPic.setTag(requestUri);
							// Besides caching, this also stores the key as "picture_url" so that
							// the next content build can show the picture before the Graph user
							// arrives.
							addBitmapToMemoryCache(requestUri.toString(),userProfilePic.getBitmap());
						} else {
							// The result arrives through the callback built in getImageRequest and
							// ends in processImageResponse.
							ImageDownloader.downloadAsync(request);
						}
					}
				}
			} else {
				// The Graph user has not arrived yet, so the name saved from an earlier visit is
				// shown, or the dialog title when none was saved.
				String savedFullName = mAppPreference.getString("full_name");
				if (StringsUtils.isNotEmpty(savedFullName)) 
					tvFacebook.setText(savedFullName);
				else 
					tvFacebook.setText(getString(R.string.com_facebook_dialog_title));
				
				if(mAppPreference.getBoolean("fb_login") && StringsUtils.isNotEmpty(savedFullName))
					tvName.setText(StringsUtils.capitalizeFirstLetters(savedFullName));
				
				// Falls back to the default profile icon, sized to the profile picture dimensions,
				// only when no cached picture exists for the current tag.
				if(!setCachedBitmap()){
					Drawable drawable = getResources().getDrawable(R.drawable.com_facebook_profile_default_icon);
					drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
							getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
					ivUserPic.setImageDrawable(drawable);
				}
			}
		} else {
			// Not logged in: any cached picture stays visible, but the row is greyed and labelled
			// as not logged in.
			setCachedBitmap();
			tvFacebook.setTextColor(Color.GRAY);
			ivUserPic.setBorderColor(Color.GRAY);
			tvFacebook.setText(getString(R.string.com_facebook_usersettingsfragment_not_logged_in));
		}
		updateFbAccessBtn();
		updateFbIconView();
		updateBookingIconView(false);
	}

	/**
	 * Builds a profile picture request sized by the profile picture dimension resources. It
	 * dereferences fbUser, so it is called only from the branch where fbUser is set. It returns
	 * null if the picture URL cannot be built.
	 */
	private ImageRequest getImageRequest() {
		ImageRequest request = null;
		try {
			ImageRequest.Builder builder = new ImageRequest.Builder( getActivity(), ImageRequest.getProfilePictureUrl(fbUser.getId(),
				getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
				getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height)) );
			request =builder
										.setCallerTag(this).setCallback(new ImageRequest.Callback() {
											@Override
											public void onCompleted(ImageResponse response) {
												// fbUser can be cleared by fetchUserInfo while the
												// download runs; the id used is the current user's,
												// not the one the request was made for.
												if(fbUser != null)
												    processImageResponse(fbUser.getId(), response);
											}
										})
										.build();
		} catch (URISyntaxException e) {}
		return request;
	}

	/**
	 * Ignores a null response or bitmap. On success it keeps the drawable with its user id for
	 * reuse by updateUI, sets the request URI as the tag so updateUI does not download again, and
	 * caches the bitmap under that URI string.
	 */
	private void processImageResponse(String id, ImageResponse response) {
		if (response != null) {
			Bitmap bitmap = response.getBitmap();
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				if (drawable != null) {
					drawable.setBounds(0, 0,
							getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
							getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
					userProfilePic = drawable;
					userProfilePicID = id;
					ivUserPic.setImageDrawable(drawable);
					URI uri = response.getRequest().getImageUri();
					ivUserPic.setTag(uri);
					addBitmapToMemoryCache(uri.toString(), bitmap);
				}
			}
		}
	}
	
	/**
	 * Runs on every onResume and re-finds each view, so the fields set here are fresh views each
	 * time.
	 */
	@Override
	public void onCreateContentView() {
		sessionInitializer();
		// This runs before ivBookingIcon is found further down; updateBookingIconView checks for
		// null, so on the first pass the booking icon is left unchanged.
		initializeInforYouChecking();
		mBackButton.setVisibility(View.GONE);
		if (isFromDashBoard && mBackButton != null) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
			if (isFromDashBoard) {
				mBackButton.setIcon("f00a");
			}
		}

		mMenuButton.setVisibility(View.GONE);
		mMenuButton.setIcon("f0c9");
		setVisibilityOfLeftMenu();
		
		// The login background image is optional; the screen keeps its layout background when the
		// setting is absent.
		if (IPConstants.app_settings.containsKey("login_bg")) {
			bgContainer.loadImage(IPConstants.app_settings.get("login_bg"), true, null);
			bgContainer.setScaleType(SCALE_CENTER_CROP);
		}

		// The configured radius is only parsed; a fixed radius is used for the boxes
		Integer.parseInt(IPConstants.app_settings.get("app_std_booking_border_radius"));
		// Fixed radius that is passed to both the box and the header drawables below.
		int bookingBorderRadius = 10;
		int bookingBGcolor = 0;
		// A "clear" setting means transparent; any other value is parsed as a colour. These
		// settings must be present, because get returns null for a missing key and
		// equalsIgnoreCase would then throw.
		if (IPConstants.app_settings.get("app_std_booking_header_bg_color").equalsIgnoreCase("clear")) {
			bookingBGcolor = Color.TRANSPARENT;
		} else {
			bookingBGcolor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_header_bg_color"));
		}
		int heding_text_Color = 0;
		if (IPConstants.app_settings.get("app_std_booking_section_header_text_color").equalsIgnoreCase("clear")) {
			heding_text_Color = Color.TRANSPARENT;
		} else {
			heding_text_Color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_text_color"));
		}

		int boxBorderColor = Color.GRAY;
		int boxBorderSize = 2;
		int boxBorderAlpha = 255;
		int boxBgColor = 0;
		if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
			boxBgColor = Color.TRANSPARENT;
		} else {
			boxBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
		}
		// The setting is a fraction of full opacity scaled to 0–255; for example "0.8" gives 0.8 ×
		// 255 = 204, and "0.5" gives 127.5, which rounds to 128.
		int boxBgAlpha = Math.round((Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255));
		
		connected_accounts = (LinearLayout) findViewById(R.id.connected_accounts_layout);

		hideableLayout = (LinearLayout) findViewById(R.id.hideable_layout);

		tvEmail = (TextView) findViewById(R.id.tvEmail);
		btnLogout = (CustomButton) findViewById(R.id.logout_btn);
		ivDevider = (ImageView) findViewById(R.id.ivDevider);

		tvGreetings = (TextView) findViewById(R.id.welcome);
		tvGreetings.setTextColor(Color.BLACK);

		btnLogout.setOnClickListener(logoutListener);
		btnLogout.setText(getString(R.string.text_logout_btn));
		btnLogout.setTextColor(Color.WHITE);
		btnLogout.setBackgroundStateColors("cancelbooking", true, true);
		
		dbLogin = new DBLogin(getActivity());
		loginMap = SessionProvider.sessionManager(this);
		
		// More than one entry counts as an app login, for example username, name and surname;
		// otherwise the details section is hidden and only connected accounts show.
		if (loginMap.size() > 1) {
			email 		= loginMap.get("username");
			name 		= loginMap.get("name");
			surname 	= loginMap.get("surname");
			toggleVisibility(View.VISIBLE, false);
		}else
			toggleVisibility(View.GONE, false);
		
		tvName = (TextView) findViewById(R.id.username);
		tvName.setTextColor(Color.BLACK);
		tvName.setText(StringsUtils.capitalizeFirstLetters((name + " " + surname)));
		// Turns a missing email into an empty string so that the label below never shows "null".
		if(StringsUtils.isEmpty(email))
			email = "";
		tvEmail.setText(getString(R.string.email) + " " + email);
		tvEmail.setVisibility(View.VISIBLE);
		tvEmail.setTextColor(getResources().getColor(R.color.grey));

		TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvPhone.setTextColor(getResources().getColor(R.color.grey));
		tvPhone.setText(getString(R.string.phone) + " ");

		// Rounded box behind the connected accounts list with radius 10, a grey border 2 pixels
		// wide and a fully opaque border.
		final GradientDrawable cAccountsBg = CustomGradientDrawable.getShapedDrawable(bookingBorderRadius,
				boxBgColor, boxBorderColor, boxBgAlpha, boxBorderAlpha, boxBorderSize, null);
		connected_accounts.setBackgroundDrawable(cAccountsBg);
		// CONNECTED ACCOUNTS HEADER SECTION
		TableRow table_header = (TableRow) findViewById(R.id.connected_accounts_title_tablerow_layout);
		// The header row takes the booking header colour and is passed "round_top" together with
		// the same radius.
		final GradientDrawable cHeaderBg = CustomGradientDrawable.getShapedDrawable(bookingBorderRadius, bookingBGcolor,
				0, boxBorderSize, "round_top");
		table_header.setBackgroundDrawable(cHeaderBg);
		ImageView cHeaderIcon = (ImageView) findViewById(R.id.connected_accounts_header_icon);
		AwesomeTextView cHeaderTvIcon = (AwesomeTextView) findViewById(R.id.connected_accounts_header_tvicon);
		// Both header icons are configured but stay hidden.
		cHeaderIcon.setVisibility(View.GONE);
		cHeaderTvIcon.setVisibility(View.GONE);
		cHeaderTvIcon.setIconByKey("icon_headline");
		cHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
		cHeaderTvIcon.setIconSize(20);
		TextView cHeaderTv = (TextView) findViewById(R.id.connected_accounts_header_text);
		cHeaderTv.setTextColor(heding_text_Color);
        // END CONNECTED ACCOUNTS HEADER SECTION
		
		//FACEBOOK SECTION
		ivfbIcon  = (ImageView) findViewById(R.id.facebook_icon);
		ivBookingIcon  = (ImageView) findViewById(R.id.inforyou_icon);
		tvFacebook = (TextView) findViewById(R.id.fb_user_name);
		// Shows the name saved from an earlier session right away, before any Graph response
		// arrives.
		String savedFullName = mAppPreference.getString("full_name");
		if (StringsUtils.isNotEmpty(savedFullName)) 
			tvFacebook.setText(savedFullName);
		else 
			tvFacebook.setText(getString(R.string.com_facebook_dialog_title));
		int color = getResources().getColor(R.color.com_facebook_blue);
		tvFacebook.setTextColor(color);
		
		ivUserPic =  (RoundedImageView) findViewById(R.id.userPic);
		ivUserPic.setBorderColor(Color.GRAY);
		// "picture_url" holds the key of the last cached picture; using it as the tag lets
		// setCachedBitmap show that picture immediately if it is still in the memory cache.
		String userPicUrl = mAppPreference.getString("picture_url");
		if(StringsUtils.isNotEmpty(userPicUrl)){
			ivUserPic.setTag(userPicUrl);
			setCachedBitmap();
		}
		
		
		// Played by toggleVisibility when logging out collapses the details section.
		slowSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.slow_slide_out_to_top);
		
		btnFbAccess = (FbAccessButton) findViewById(R.id.fb_access_btn);
		if (btnFbAccess.getBackground() != null) {
			// Enable background dithering (good for showing gradient image)
			btnFbAccess.getBackground().setDither(true);
		}
		// Called last, because updateUI touches tvFacebook, ivUserPic, btnFbAccess and the icon
		// views found above.
		updateUI();
	}

	/**
	 * Looks up the InforYou row, loads the stored credentials and token, and draws the row. It
	 * then either asks the server to confirm the session or hides the row and its separator bar
	 * when there is no InforYou login.
	 */
	private void initializeInforYouChecking() {
		inforyou_acc_layout  = (RelativeLayout) findViewById(R.id.inforyou_acc_layout);
		ivInforYouIcon    	 = (ImageView) findViewById(R.id.inforyou_icon);
		tvInforuUsername     = (TextView)  findViewById(R.id.inforyou_user_name);
		btnAccessInforYou    = (CustomButton)  findViewById(R.id.inforyou_access_btn);
		inforu_username    	 = mAppPreference.getString("inforu_username");
		inforu_password    	 = mAppPreference.getString("inforu_passwrod");
		inforu_token 	   	 = getIn4UToken(mContext);

		updateInforYouView();
		if(hasInForYouLogin()){
		    executeSessionChecking();
		}else{
			findViewById(R.id.bar).setVisibility(View.GONE);
			// updateInforYouView has just made the row visible, so it is hidden here again when
			// there is no login.
			inforyou_acc_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing without a network connection. Otherwise it cancels any running login or check
	 * so that only one InforYou request is in flight, then runs the token check behind a
	 * non-cancelable progress dialog.
	 */
	private void executeSessionChecking() {
		if (haveNetConnection()) {
			if (authTask != null) {
				authTask.cancel(true);
			}
			if (taskAuthInforYou != null) {
				taskAuthInforYou.cancel(true);
			}
			CustomProgressDialog dialog = null;

			if (mContext != null) {
				dialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);
				dialog.setTitle(R.string.inforyou_login);
				dialog.setMessage(R.string.data_sending_text);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setProgressStyle(0);
				dialog.setProgress(0);
				dialog.show();
			}
			taskAuthInforYou = new AuthInForYouTask(mContext, dialog);
			try {
				// From API 11 the task goes to SDK11.executeOnThreadPool, and older versions use
				// execute(); in both cases the URL from setupRequest is the single parameter. A
				// rejected task is dropped without notice.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(taskAuthInforYou, taskAuthInforYou.setupRequest());
				} else {
					taskAuthInforYou.execute(taskAuthInforYou.setupRequest());
				}
			} catch (RejectedExecutionException ree) {}
		}
	}

	/**
	 * With both credentials present, this posts them as the form fields usr, pwd and appid;
	 * nothing is sent when there is no network. With either credential empty, it opens the
	 * InforYou login screen so the user can enter them.
	 */
	private void executeSilentLogin(String username, String password) {
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("usr", username);
			data.put("pwd", password);
			// The app id sent with the login comes from the "userid" app setting.
			data.put("appid", IPConstants.app_settings.get("userid"));
			try {
				if (haveNetConnection()) {
					if (authTask != null) {
						authTask.cancel(true);
					}
					authTask = new LoginAuthTask(data);
					try {						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(authTask, "https://api.bookingsuite.example/auth/doin4ulogin.php?");						
						} else {
							authTask.execute("https://api.bookingsuite.example/auth/doin4ulogin.php?");						
						}
					} catch (RejectedExecutionException ree) {}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startInforUActivity();
		}
	}

	/**
	 * Resolves the login screen class by name; if the class is not found the error is printed and
	 * no screen opens. It passes fromAccountView and needOnlyToken as true.
	 */
	private void startInforUActivity() {
		if (mContext != null) {
			Intent intent;
			try {
				intent = new Intent(mContext, Class.forName(ClassUtils.getInForYouLoginClassPath()));
				intent.putExtra("fromAccountView", true);
				intent.putExtra("needOnlyToken", true);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the token under "auth_success" and then redraws the row. The credentials are stored
	 * only when both "usr" and "pwd" are in the data. With empty or null data nothing is saved,
	 * not even the token.
	 */
	private void saveInforUCredentials(String token, HashMap<String, String> mData) {
		if (mData != null && mData.size() > 0) {
			Log("TOKEN IS SAVING");
			mAppPreference.putString("auth_success", token);
			if (mData.containsKey("usr") && mData.containsKey("pwd")) {
				mAppPreference.putString("inforu_username", mData.get("usr"));
				mAppPreference.putString("inforu_passwrod", mData.get("pwd"));
			}
			updateInforYouView();
		}
	}
	
	/**
	 * Can be called from a task callback, so the work is posted to the UI thread. It dismisses the
	 * dialog if one is showing. "noGo" also clears the local InforYou session, and any other
	 * result only dismisses the dialog. The result must not be null.
	 */
	private void handleResult(final String result,final CustomProgressDialog dialog){
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				if(dialog != null && dialog.isShowing())
				     dialog.dismiss();

				if(result.equalsIgnoreCase("noGo"))
				    resetLocalSession();
			}
		});
	}
	
	/**
	 * Posts the login form on a worker thread and interprets the JSON reply on the UI thread; the
	 * form data is kept so that the credentials can be saved once a token arrives.
	 */
	private class LoginAuthTask extends android.os.AsyncTask<String, String, String> {

		private final HashMap<String, String> mData;
		private CustomProgressDialog dialog;

		public LoginAuthTask(HashMap<String, String> data) {
			this.mData = data;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);

			// Stays empty when the data is empty or any request error occurs, which onPostExecute
			// treats as a failed login.
			String responseStr = "";
			try {
				if (mData != null && mData.size() > 0) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : mData.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					try {
						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);
						responseStr = EntityUtils.toString(response.getEntity());

					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				// Runs on success and failure alike, releasing the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
			return responseStr;
		}

		/**
		 * Each recognised key is handled on its own. For example {"code":104} resets the local
		 * session; {"token":"t"} with a non-empty token dismisses, resets logoutCode and saves the
		 * credentials; an empty token, invalid JSON or an empty reply count as a failure. A reply
		 * that has both keys can trigger both outcomes.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			if(StringsUtils.isNotEmpty(result)){
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);

					Iterator<String> keys = jObject.keys();
					boolean authError = false;
					while (keys.hasNext()) {
						String currentKey = keys.next();

						if (currentKey.equalsIgnoreCase("code")) {
							int code = jObject.optInt(currentKey);
							if (code == 104) {
								handleResult("noGo", dialog);
							}
						} else if (currentKey.equalsIgnoreCase("token")) {
							if (!authError) {
								String token = jObject.optString("token");
								if (StringsUtils.isNotEmpty(token)) {
									handleResult("go", dialog);
									logoutCode = 0;
									saveInforUCredentials(token, mData);
								} else {
									handleResult("noGo", dialog);
								}
							} else {
								handleResult("noGo", dialog);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleResult("noGo", dialog);
				}
			}else{
				handleResult("noGo", dialog);
			}
		}
	}

	/**
	 * Cancels all three tasks before the activity goes away; for the android.os.AsyncTask login
	 * this means onCancelled runs in place of onPostExecute.
	 */
	@Override
	public void onDestroy() {
		if(taskAuthInforYou != null) taskAuthInforYou.cancel(true);
		if(authTask != null)authTask.cancel(true);
		if(taskLogout != null)  taskLogout.cancel(true);
		super.onDestroy();
	}

	/**
	 * Re-reads the preferences and shows the logged-out state if any of token, username or
	 * password is empty. For example, saved credentials with an empty token still show "not logged
	 * in" with the login button.
	 */
	private void updateInforYouView() {
		inforu_username = mAppPreference.getString("inforu_username");
		inforu_password = mAppPreference.getString("inforu_passwrod");
		inforu_token = getIn4UToken(mContext);
		if (TextUtils.isEmpty(inforu_token) || TextUtils.isEmpty(inforu_username) || TextUtils.isEmpty(inforu_password)) {
			inforyou_acc_layout.setVisibility(View.VISIBLE);
			tvInforuUsername.setText(getString(R.string.com_facebook_usersettingsfragment_not_logged_in));
			tvInforuUsername.setTextColor(Color.GRAY);
			btnAccessInforYou.setBackgroundStateColors("inforyou_login", true, false);
			btnAccessInforYou.setText(getString(R.string.facebook_login));
			btnAccessInforYou.setTextColor(Color.WHITE);
			btnAccessInforYou.setOnClickListener(inforULoginListener);
			
			updateBookingIconView(false);
			// Clearing the logout marker lets the login button start a silent login again.
			logoutCode = 0;
		} else {
			inforyou_acc_layout.setVisibility(View.VISIBLE);
			tvInforuUsername.setText(inforu_username);
			// The logged-in username takes the InforYou button colour from app settings.
			tvInforuUsername.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_btn_color_inforyou_login")));
			btnAccessInforYou.setBackgroundStateColors("inforyou_login", true, false);
			btnAccessInforYou.setText(getString(R.string.facebook_logout));
			btnAccessInforYou.setTextColor(Color.WHITE);
			btnAccessInforYou.setOnClickListener(inforULogoutListener);			
			
			updateBookingIconView(true);
		}
	}

	/**
	 * Skips the silent login while logoutCode is 200, which a successful server logout sets.
	 */
	private void executeSilentLogin() {
		if (logoutCode != 200)
			executeSilentLogin(inforu_username, inforu_password);
	}

	private View.OnClickListener inforULoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				executeSilentLogin();
			}
		}
	};

	/**
	 * Cancels both auth tasks first so that a late login reply cannot store a token again, clears
	 * the local session, and then asks the server to log out.
	 */
	private View.OnClickListener inforULogoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {								
				if(taskAuthInforYou != null) 
					taskAuthInforYou.cancel(true);
				if(authTask != null) 
					authTask.cancel(true);
				
				resetLocalSession();
				executeInforyouLogout();
			}
		}
	};

	/**
	 * Clears the stored credentials as well as the local session, then redraws the row; the redraw
	 * also happens when mAppPreference is null.
	 */
	private void logoutFromInforYou() {
		if(mAppPreference != null){
			mAppPreference.putString("inforu_username", "");
			mAppPreference.putString("inforu_passwrod", "");			
			resetLocalSession();
		}
		updateInforYouView();
	}
	
	/**
	 * Clears the in-memory credentials and the "auth_success" and "in4u_login_status" preferences.
	 * The stored username and password are kept, so a later 404 check can still log in silently.
	 */
	private void resetLocalSession(){
		if(mAppPreference != null){
			inforu_username = "";
			inforu_password = "";
			mAppPreference.putString("auth_success", "");
			mAppPreference.putString("in4u_login_status", "");
		}
	}
	
	/**
	 * Without a network the user gets the WIFI alert instead; a rejected task is dropped without
	 * notice.
	 */
	private void executeInforyouLogout() {
		if (haveNetConnection()) {
			if(taskLogout != null) 	
				taskLogout.cancel(true);
			taskLogout = new LogoutTask(mContext, true);
			try {	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(taskLogout, "http://api.bookingsuite.example/auth/doin4ulogout.php?");
				} else {
					taskLogout.execute("http://api.bookingsuite.example/auth/doin4ulogout.php?");
				}
			} catch (RejectedExecutionException ree) {}
		} else {
			showAlertBoxForWIFI();
		}
	}
	
	/**
	 * Checks the stored InforYou session with the server. parseJson runs on the worker thread from
	 * doInBackground, so its view changes are posted with runOnUiThread.
	 */
	private class AuthInForYouTask extends AsyncTask{

		public AuthInForYouTask(Context context, CustomProgressDialog dialog) {
			super(context, dialog);
		}

		@Override
		protected Void doInBackground(String... ulrs) {
			parseJson(queryRESTurl(AccountActivity.activity, ulrs[0], AccountActivity.this.offlineBody,
					AccountActivity.this.pBarLayout));
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}

		@Override
		public String setupRequest() {			
			// The check URL comes from the base URL configured under "authin4u".
			return getBaseUrl("authin4u");
		}

		/**
		 * Code 404 reloads the credentials from preferences and retries with a silent login, or
		 * clears and redraws the row when either is empty. A "token" key with a non-empty value
		 * replaces "auth_success". Invalid JSON is printed and changes nothing.
		 */
		private void parseJson(String json) {
			try {
				JSONObject jObject;
				jObject = new JSONObject(json);

				Iterator<String> keys = jObject.keys();
				while (keys.hasNext()) {
					String currentKey = keys.next();
					if (currentKey.equalsIgnoreCase("code")) {
						int code = jObject.optInt(currentKey);
						if (code == 404) {
							String username = AccountActivity.this.mAppPreference.getString("inforu_username");
							String password = AccountActivity.this.mAppPreference.getString("inforu_passwrod");
							inforu_username = username;
							inforu_password = password;
							AccountActivity.this.Log("USERNAME: " + username);
							if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
								executeSilentLogin(username,password);
							}else{
								runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										resetLocalSession();
										updateInforYouView();
									}
								});
							}
						}
					} else if (currentKey.equalsIgnoreCase("token")) {
						String token = jObject.optString(currentKey);
						if(StringUtils.isNotEmpty(token)){
							AccountActivity.this.mAppPreference.putString("auth_success", token);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the InforYou logout request; a progress dialog is shown in onPreExecute and dismissed
	 * in onPostExecute.
	 */
	private class LogoutTask extends AsyncTask{

		private CustomProgressDialog dialog;
		
		public LogoutTask(Context context, boolean genericLoad) {
			super(context, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (AccountActivity.this.mContext != null) {
				dialog = new CustomProgressDialog(AccountActivity.this.mContext, R.style.Theme_Transparent);
				dialog.setTitle(R.string.inforyou_login);
				dialog.setMessage(R.string.data_sending_text);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setProgressStyle(0);
				dialog.setProgress(0);
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... ulrs) {
			parseJson(queryRESTurl(AccountActivity.activity, ulrs[0], AccountActivity.this.offlineBody,
					AccountActivity.this.pBarLayout));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			if(dialog != null)
				dialog.dismiss();
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}

		@Override
		public String setupRequest() {	
			return getBaseUrl("authin4u");
		}

		/**
		 * Collects "code" and "message" first and acts after the loop, so the key order does not
		 * matter. For example {"code":200} clears the InforYou data on the UI thread;
		 * {"code":500,"message":"m"} shows an alert titled with 500. A missing code stays 0 and is
		 * treated as an error.
		 */
		private void parseJson(String json) {
			try {
				JSONObject jObject;
				jObject = new JSONObject(json);

				Iterator<String> keys = jObject.keys();
				int code = 0;
				String message = "";
				while (keys.hasNext()) {
					String currentKey = keys.next();
					if (currentKey.equalsIgnoreCase("code")) {
						code = jObject.optInt(currentKey);						
					} else if (currentKey.equalsIgnoreCase("message")) {
						message = jObject.optString(currentKey);
					}
				}
				AccountActivity.this.Log("CODE: "+code);
				if(code == 200){
					logoutCode = code;
					runOnUiThread(new Runnable() {									
						@Override
						public void run() {
							logoutFromInforYou();
						}
					});
				}else{
					logoutCode = 0;
					// The alert dialog has to be shown from the UI thread
					final int errorCode = code;
					final String errorMessage = message;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onLogoutErrorAlert(errorCode, errorMessage);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows nothing when the message is empty. The positive button clears the local InforYou data
	 * despite the server error, and the negative button just closes the dialog.
	 */
	private void onLogoutErrorAlert(final int code, String message){
		try {
			if(!TextUtils.isEmpty(message)){
				CustomDialog.Builder customdialog = new CustomDialog.Builder(this);
				customdialog.setTitle(getString(R.string.error_code) + " " + code);
				customdialog.setMessage(message);
				customdialog.setIcon(R.drawable.icon_alert);
				customdialog.setPositiveButton(R.string.offline_refresh, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						logoutFromInforYou();
					}
				});
		
				customdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				customdialog.show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the logged-in or logged-out booking icon from app settings; when the setting is
	 * missing or the image cannot be loaded, the current icon stays.
	 */
	private void updateBookingIconView(boolean isLogin) {
		if(ivBookingIcon!=null){
			if(isLogin){
				if (IPConstants.app_settings.containsKey("booking_icon")) {
					Drawable drawable = BitmapLoader.getImage(IPConstants.app_settings.get("booking_icon"), getActivity());
					if (drawable != null) {
						ivBookingIcon.setImageDrawable(drawable);
					}
				}	
			}else{
				if (IPConstants.app_settings.containsKey("booking_loggedout_icon")) {
					Drawable drawable = BitmapLoader.getImage(IPConstants.app_settings.get("booking_loggedout_icon"), getActivity());
					if (drawable != null) {
						ivBookingIcon.setImageDrawable(drawable);
					}
				}	
			}	
		}
	}
	
	
	/**
	 * Same rule as the booking icon, keyed on whether the Facebook session is open.
	 */
	private void updateFbIconView() {
		if(ivfbIcon!=null){
			Session session = getSession();
			if (session != null && session.isOpened()) {
				if(IPConstants.app_settings.containsKey("facebook_icon")){			
					Drawable drawable = BitmapLoader.getImage(IPConstants.app_settings.get("facebook_icon"), getActivity());
					if(drawable != null){
						ivfbIcon.setImageDrawable(drawable);
					}
				}	
			}else{
				if(IPConstants.app_settings.containsKey("facebook_loggedout_icon")){			
					Drawable drawable = BitmapLoader.getImage(IPConstants.app_settings.get("facebook_loggedout_icon"), getActivity());
					if(drawable != null){
						ivfbIcon.setImageDrawable(drawable);
					}
				}	
			}	
		}
	}
	
	/**
	 * GONE hides the app login details and shows connected accounts, animating them when asked;
	 * any other value shows the details and leaves connected accounts as they are.
	 */
	private void toggleVisibility(int option, boolean showAnim) {
		if (option == View.GONE) {										
			hideableLayout.setVisibility(View.GONE);
			connected_accounts.setVisibility(View.VISIBLE);
			if(showAnim)
			    connected_accounts.startAnimation(slowSlide);
		}else
			hideableLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the app and Facebook login. If removal throws, the session map is reloaded and
	 * removal is tried once more while a login still appears present. On success, and when the app
	 * requires login at startup ("yes", any case), it opens the login screen. The details section
	 * collapses in either case.
	 */
	private View.OnClickListener logoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				boolean res = removeSession();
				if (!res) {
					loginMap = SessionProvider.sessionManager(getActivity());
					if (loginMap.size() > 1) {
						removeSession();
					}
				} else {
					
					if (IPConstants.app_settings.containsKey("app_std_require_login_at_startup")) {
						if (IPConstants.app_settings.get("app_std_require_login_at_startup").equalsIgnoreCase("yes")) {
							Intent intent;
							try {
								intent = new Intent(getActivity(), Class.forName(ClassUtils.getLoginClassPath()));
								intent.putExtra("fromParent", "NO");
								intent.putExtra("root_activity", "AppSplashActivity");
								startActivity(intent);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
				toggleVisibility(View.GONE, true);
			}
		}
	};

	/**
	 * Deletes every stored login row, closes the Facebook session, redraws, resets the button and
	 * clears "loginview". It returns false only when a RuntimeException stops it part way, leaving
	 * the earlier steps done.
	 */
	private boolean removeSession() {
		boolean result = false;
		try {
			dbLogin.deleteAllRows();
			onClickLogout();
			updateUI();
			if (btnFbAccess != null) {
				btnFbAccess.setText(R.string.facebook_login);
			}
			mAppPreference.putBoolean("loginview", false);
			result = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart so the status callback is registered with the active session only
		// while the activity is started.
		if (statusCallback != null) {
			Session session = Session.getActiveSession();
			if (session != null) {
				Session.insideTabGroup = false;
				session.removeCallback(statusCallback);
			}
		}
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the same callback instance that onStop removes.
		if (statusCallback != null) {
			Session session = Session.getActiveSession();
			if (session != null) {
				Session.insideTabGroup = false;
				session.addCallback(statusCallback);
			}
		}
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result of the Facebook login screen to the active session so that its pending
		// open can finish.
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the active session into the bundle so it can be restored with the activity.
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			Session.saveSession(session, outState);
		}
	}

	/**
	 * Leaves the button unchanged when there is no active session; otherwise it sets the text and
	 * a new listener to match whether the session is open.
	 */
	private void updateFbAccessBtn() {
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			if (session.isOpened()) {
				btnFbAccess.setText(R.string.facebook_logout);
				btnFbAccess.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onClickLogout();
					}
				});

			} else {
				btnFbAccess.setText(R.string.facebook_login);
				btnFbAccess.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onClickLogin();
					}
				});
			}
		}
	}

	/**
	 * A session that is neither opened nor closed is opened for reading in place; otherwise a new
	 * active session is opened with the login UI allowed. Both routes report through
	 * statusCallback.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		}
	}

	private void onClickLogout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			// Skips sessions that are already closed; closing also clears the stored token
			// information.
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		}
	}
	
	/**
	 * Also remembers the key as "picture_url". The key outlives the process, but the bitmap is
	 * only in CacheManager's memory cache, so after a restart setCachedBitmap misses and updateUI
	 * falls back to the default icon.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		mAppPreference.putString("picture_url", key);
		CacheManager.addBitmapToMemoryCache(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return CacheManager.getBitmapFromMemCache(key);
	}
	
	/**
	 * Only refreshes the access button; the rest of the screen is redrawn through
	 * onSessionStateChange and setSession.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateFbAccessBtn();
		}
	}
}
