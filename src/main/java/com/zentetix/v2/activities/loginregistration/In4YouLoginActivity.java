/*
 * Runs a popup login form for the user's account. A click on the login button validates the fields
 * and the network, then LoginAuthTask posts the credentials off the UI thread and parses the JSON
 * reply. A reply with a token stores the token and credentials, then moves the booking flow on. A
 * reply with no token shows a coded error dialog, and an empty or unparseable reply shows the
 * inline error. The skip button takes a separate path with no network call. The static instance
 * reference and the ActivitiesHolder.iPops entry are set in onCreate and released in onDestroy.
 */
package com.zentetix.v2.activities.loginregistration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.bookings.BookingViewPagerActivity2;
import com.zentetix.v2.androidlib.ActivitiesHolder;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.ClearableEditText;
import com.zentetix.v2.widgets.CustomButton;
import com.mkh.customdialogs.CustomDialog;
import com.mkh.customdialogs.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class In4YouLoginActivity extends ZenteTixActivity implements View.OnClickListener {
	/**
	 * At most one request is kept: executeLogin cancels the previous task before starting a new
	 * one, and onDestroy cancels any that is still running.
	 */
	private LoginAuthTask authTask;
	private ClearableEditText user, pwd;
	private CustomButton loginBtn, skipLoginBtn;
	private TextView eMessage;
	private View mView;

	/**
	 * Set in onCreate; cleared in onDestroy only when it still points at the instance being
	 * destroyed.
	 */
	private static In4YouLoginActivity in4uActivity;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Both come from intent extras and default to false; needOnlyToken stops any navigation after
	 * login or skip.
	 */
	private boolean isFromBookingDetailView, needOnlyToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in4u_login_layout);
		overridePendingTransition(R.anim.fade_in, 0);  
		in4uActivity = this;
		
		// The inherited intent field is filled from getIntent only when the base class has not
		// already set it.
		if(in == null){
			in = getIntent();
		}
		
		isFromBookingDetailView = in.getBooleanExtra("fromBookingDetail", false);
		needOnlyToken = in.getBooleanExtra("needOnlyToken", false);
		
		// Added here and removed in onDestroy, so the shared popup list never keeps a destroyed
		// instance.
		ActivitiesHolder.iPops.add(in4uActivity);
		
		mView = findViewById(R.id.in4u_view_login);
		// Only the root view gets a listener; child views are not walked.
		setupUI(mView, activity);
		
		dismissPBar();
		
		onCreateContentView();
	}
	
	/**
	 * ----------------------------------------------------------------------------
	 * 						Sets up this activity's UI components
	 * ----------------------------------------------------------------------------
	 */
	private static void setupUI(View view, final Activity activity) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText) && !(view instanceof Button)) {
			// On non-text, non-button views a touch hides the keyboard and returns true, which
			// consumes the event.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					AndroidUtils.hideSoftKeyboard(activity);
					return true;
				}
			});
		} else {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves text fields and buttons to handle touches normally.
					return false;
				}
			});
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.fade_out);
	}
	
	@Override
	public void onCreateContentView() {
		try {
			
			final String popFill = "ffffff";
			final int popFillColor = HackyColorParser.parseColor(popFill);
			final int popstrokeColor = Color.GRAY;
			final int popStroke_width = 0;
			
			GradientDrawable gdPops = CustomGradientDrawable.getShapedDrawable(12, popFillColor, popstrokeColor, popStroke_width, null);
			LinearLayout popup = (LinearLayout) findViewById(R.id.pops);
			popup.setBackgroundDrawable(gdPops);
			
			final String btnGroupFill = "ffffff";
			final int btnGroupFillColor = HackyColorParser.parseColor(btnGroupFill);
			final int btnGroupStrokeColor = Color.GRAY;
			final int btnGroupStroke_width = 0;
			
			// Same shape as the popup background, but with the "round_bottom" variant so only the
			// lower corners match the popup edge.
			GradientDrawable gdBtmMessage = CustomGradientDrawable.getShapedDrawable(12, btnGroupFillColor, btnGroupStrokeColor, btnGroupStroke_width, "round_bottom");
			final LinearLayout btmBtnGroup = (LinearLayout) findViewById(R.id.btnGroup);
			btmBtnGroup.setBackgroundDrawable(gdBtmMessage);
			
			final TextView btmMessage = (TextView) findViewById(R.id.btmMessage);
			
			// The font and text size are optional settings; a value that Float.valueOf cannot
			// parse throws NumberFormatException, the outer catch takes it, and every later step
			// of this method is skipped.
			if(IPConstants.app_settings.containsKey("inforyou_login_bottom_message_font_android")){
				final Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("inforyou_login_bottom_message_font_android"));
				btmMessage.setTypeface(tvTitleTypeface);
			}
			
			if(IPConstants.app_settings.containsKey("inforyou_login_bottom_message_text_size")){
				btmMessage.setTextSize(Float.valueOf(IPConstants.app_settings.get("inforyou_login_bottom_message_text_size")));
			}
			
			// Unlike the font and size, the colour is read without first checking that the key
			// exists.
			btmMessage.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("inforyou_login_bottom_message_text_color")));
			
			
			loginBtn = (CustomButton) mView.findViewById(R.id.btnLogin);
			loginBtn.setBackgroundStateColors("inforyou_login", true, false);
			
			// The text colour is applied only when the setting exists and is non-null.
			if(IPConstants.app_settings.containsKey("inforyou_login_btn_text_color") && IPConstants.app_settings.get("inforyou_login_btn_text_color") != null){
				
				int text_color = HackyColorParser.parseColor(IPConstants.app_settings.get("inforyou_login_btn_text_color"));
				loginBtn.setTextColor(text_color);
			} 
			
			loginBtn.setOnClickListener(this);
			
			eMessage = (TextView) mView.findViewById(R.id.error_message);
			final String stroke = "F3F5C6";
			final int stroke_width = 4;
			GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(stroke_width, HackyColorParser.parseColor(stroke), Color.GRAY, 1, null);
					
			eMessage.setBackgroundDrawable(gd);
	
			user = (ClearableEditText) mView.findViewById(R.id.etAccount);
			pwd = (ClearableEditText) mView.findViewById(R.id.etPwd);
			
			// The username saved in onStop is refilled here; when it is present, focus skips ahead
			// to the password field.
			String user_name = mAppPreference.getString("user_name");
			if(StringsUtils.isNotEmpty(user_name)){
				user.setText(user_name);
				pwd.requestFocus();
			} else {
				user.setSelectionToEnd();
				user.requestFocus();
			}
			
			skipLoginBtn = (CustomButton) mView.findViewById(R.id.btnSkipLogin);
			skipLoginBtn.setVisibility(View.VISIBLE);
			skipLoginBtn.setBackgroundStateColors("inforyou_login_skip", true, false);

			if(IPConstants.app_settings.containsKey("skip_btn_text_color") && IPConstants.app_settings.get("skip_btn_text_color") != null){
				
				int text_color = HackyColorParser.parseColor(IPConstants.app_settings.get("skip_btn_text_color"));
				skipLoginBtn.setTextColor(text_color);
			} 
			
			skipLoginBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					
					try {
						if(view != null) {
							
							String onClickLogin = mAppPreference.getString("on_click_popup");
							
							// The double negation means the "on_click_popup" preference is empty;
							// in that case, unless only a token is wanted, skip follows the same
							// navigation as a successful login, just without storing a token.
							if(!StringsUtils.isNotEmpty(onClickLogin) && !needOnlyToken){
								//FinishBookingViewPagerActivity
								finishBookingViewPagers();
								//StartNextActivity
								startNextActivity();
								
							} else {
								if(isFromBookingDetailView){
									// Marks that the skip came from the booking detail view,
									// before backing out of the popup.
									mAppPreference.putString("skipped_from_detail", "yes");
								}
								
								onBackPressed();								
							}

							// Both branches record the skip; onClick clears this flag again on the
							// next login attempt.
							mAppPreference.putString("skip_login", "yes");
							//FinishPopUps
							finishPopups();
							
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					
				}
			});
		
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
	}

	/**
     * ----------------------------------------------------------------------------
     * 			On-Click Event. Once the User clicks the Login button board
     * ----------------------------------------------------------------------------
     */
	@Override
	public void onClick(final View view) {
		
		Log("LOGIN BUTTON CLICKED");
		if (view != null) {
			// Clears earlier skip flags, so that a login attempt supersedes a previous skip.
			mAppPreference.putString("skip_login", "");
			mAppPreference.putString("skipped_from_detail", "");
			
			if (user != null && pwd != null) {
				String username = user.getText().toString().toLowerCase().trim();
				String password = pwd.getText().toString();

				executeLogin(username, password);
			}
		}
	}
	
	private void executeLogin(final String username, final String password){
		// The map keys usr, pwd and appid become the posted form field names; appid is read from
		// the "userid" app setting.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("usr", username);
		data.put("pwd", password);
		data.put("appid", IPConstants.app_settings.get("userid"));

		try {
			if (user != null && pwd != null) {
				// Checks run in order (empty username, then empty password, then network), so only
				// the first failing check is reported.
				if (user.checkEmpty()) {
					user.setError(R.string.lg_input_email_empty);
				} else if (pwd.checkEmpty()) {
					pwd.setError(R.string.lg_input_pwd_empty);
				} else if (haveNetConnection()) {
					if (authTask != null) {
						authTask.cancel(true);
					}
					authTask = new LoginAuthTask(data);
					try {
						// Honeycomb and later run the task on the thread pool through SDK11; older
						// versions use the default execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(authTask, new String[] { "https://api.login-host.example/auth/doin4ulogin.php?" });
						} else {
							authTask.execute(new String[] { "https://api.login-host.example/auth/doin4ulogin.php?" });
						}
					} catch (RejectedExecutionException e) {
					}
				} else {
					// With no connection no request is made; the user only gets the network alert.
					showAlertBoxForWIFI();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onErrorAlert(int code, String message){
		try {
			// An empty message shows no dialog at all, whatever the code is.
			if(!TextUtils.isEmpty(message)){
				CustomDialog.Builder customdialog = new CustomDialog.Builder(this);
				customdialog.setTitle(getString(R.string.error_code) + " " + code);
				customdialog.setMessage(message);
				customdialog.setIcon(R.drawable.icon_alert);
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
	
	private void saveInforUCredentials(HashMap<String, String> mData){
		// Credentials are saved only when both usr and pwd keys are present, under the preference
		// names exactly as they stand.
		if (mData != null && mData.size() > 0 && mData.containsKey("usr") && mData.containsKey("pwd")){
			mAppPreference.putString("inforu_username", mData.get("usr"));
			mAppPreference.putString("inforu_passwrod", mData.get("pwd"));
		}
	}

	/**
     * ----------------------------------------------------------------------------
     * 							Login process validation check
     * ----------------------------------------------------------------------------
     */
	private class LoginAuthTask extends AsyncTask<String, String, String> {
		private HashMap<String, String> mData = null;

		public LoginAuthTask(final HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the request and cannot be cancelled by
			// the user; onPostExecute or handleResult dismisses it.
			mProgressDialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);
			mProgressDialog.setTitle(R.string.inforyou_login);
			mProgressDialog.setMessage(R.string.login_progress_text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setProgress(0);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 20 seconds.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			DefaultHttpClient httpclient1 = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(params[0]);
			String str = "";
			try {
				if (mData != null) {
					// Each map entry becomes one URL-encoded form field; HashMap iteration means
					// the field order is not fixed.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					// Convert HashMap to list for passing as post entity
					Iterator it = mData.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
						nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
					}

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					try {
						HttpResponse response = (HttpResponse) httpclient1.execute(httppost);
						// The body is read whatever the HTTP status is, so an error status that
						// carries JSON is still parsed.
						str = EntityUtils.toString(response.getEntity());

						return str;
					} catch (final UnknownHostException e) {
						e.printStackTrace();
					}
				}
				return str;

			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				// Each task builds its own client, and the connection manager is shut down whether
				// the request succeeds or fails.
				httpclient1.getConnectionManager().shutdown();
			}

			// Any exception leaves str as "", which onPostExecute treats as a failed login.
			return str;

		}

		/**
		 * Runs on the UI thread and has three outcomes: a token (success), JSON without a token
		 * (error dialog), or an empty or unparseable body (inline error).
		 */
		protected void onPostExecute(final String result) {
			boolean authError = false;
			if (StringsUtils.isNotEmpty(result)) {
				try {
					JSONObject jObject = new JSONObject(result);
					jObject.keys();
					
					if(!authError){
							Log("LOGIN RESPONSE RECEIVED");
							
							// The progress dialog is dismissed before either the success path or
							// the error path runs.
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							
							String token = jObject.optString("token");
							
							if(StringsUtils.isNotEmpty(token)){
								saveInforUCredentials(mData);
								startTargetActivity(token);
							} else {
								// optInt gives 0 and optString gives "" when the key is missing;
								// an empty message means onErrorAlert shows nothing.
								int code = jObject.optInt("code");
								String message = jObject.optString("message");
								onErrorAlert(code, message);
							}
							
					} else {
						handleResult("noGo", "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable body passes an empty alert type, so handleResult shows the
					// inline error rather than a toast.
					handleResult("noGo", "");
				}
			} else {
				handleResult("noGo", "");

			}
		}
	}

	/**
     * -------------------------------------------------------------------------
     * 					Starts user's targeted activity	once token is retrieved.
     * -------------------------------------------------------------------------
     */
	private void startTargetActivity(final String token) {
		try {
			if (eMessage != null) {
				eMessage.setVisibility(View.GONE);
				
			}

			// The token is stored under "auth_success" before any navigation starts.
			mAppPreference.putString("auth_success", token);
			
			//FinishBookingViewPagerActivity
			finishBookingViewPagers();
			//StartNextActivity
			startNextActivity();
			
			//FinishPopUps
			finishPopups();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void startNextActivity(){
		// Navigation happens only when a full flow is wanted and the caller set the
		// "fromBookingView" extra.
		if(!needOnlyToken){
			if(getIntent() != null && getIntent().getBooleanExtra("fromBookingView", false)){
				startBookingViewPagerActivity();
			}
		}
	}
	
	private void startBookingViewPagerActivity(){
		Intent viewPagerIntent = new Intent(getActivity(), BookingViewPagerActivity2.class);
		// Every extra of this activity's intent is copied to the booking pager.
		viewPagerIntent.putExtras(getIntent());
		startActivity(viewPagerIntent);
	}

	/**
	 * Dismisses the progress dialog. For "noGo", alert type "tvtoast" shows a toast and any other
	 * type shows the inline error view; any other result only dismisses the dialog.
	 */
	public void handleResult(final String result, final String alertType) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if (result.equalsIgnoreCase("noGo")) {
			if (alertType.equalsIgnoreCase("tvtoast")) {
				Toast.makeText(getActivity(), getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
			} else {
				if (eMessage != null) {
					eMessage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public Activity getActivity(){
		// Falls back to this instance when the inherited activity field is null.
		return activity != null ? activity : this;
	}
	
	public static In4YouLoginActivity getIn4YouLoginActivity(){
		return in4uActivity;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task first means no callback reaches this instance once it is being torn
		// down.
		if (authTask != null) {
			authTask.cancel(true);
		}
		if (in4uActivity == this) {
			in4uActivity = null;
		}
		ActivitiesHolder.iPops.remove(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// Ends the analytics session started in onStart, then saves the typed username for the
		// next onCreateContentView to refill.
		FlurryAgent.onEndSession(this);
		if(mAppPreference != null){
			if(user != null) mAppPreference.putString("user_name", user.getText().toString());
			// The stored value is the same string as the key.
			mAppPreference.putString("in4u_login_status", "in4u_login_status");
		}
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
