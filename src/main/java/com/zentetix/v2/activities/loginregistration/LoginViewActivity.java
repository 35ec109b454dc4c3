package com.zentetix.v2.activities.loginregistration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Fenronex.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.mkh.customdialogs.CustomProgressDialog;
import com.zentetix.v2.androidlib.FacebookActivity;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.Md5Encoder;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.ClearableEditText;
import com.zentetix.v2.widgets.CustomButton;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * The platform login: e-mail and password, checked by the auth server's dologin; or Facebook
 * (dofblogin, and FacebookRegistrationActivity with the Bundle "profile" for a Facebook user the
 * platform does not know yet). On success the user is stored in DBLogin (the keys
 * FacebookRegistrationActivity stores) and the screen goes on by its extra root_activity, compared
 * case-insensitively, as FacebookRegistrationActivity does; a refused login shows the server's message.
 */
public class LoginViewActivity extends FacebookActivity implements View.OnClickListener {

	private static final String AUTH_URL = "http://api.service.example/auth/";

	private ClearableEditText etAccount;
	private ClearableEditText etPwd;
	private TextView tvError;
	private LoginTask loginTask;
	private CustomProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		statusCallback = new FacebookCallback();
		setContentView(R.layout.login_view_layout, R.id.login_view_layout);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		dismissPBar();
		// The startup gate and the log-in tabs have no screen to go back to.
		if ("no".equalsIgnoreCase(in.getStringExtra("fromParent"))
				&& !"AppSplashActivity".equalsIgnoreCase(in.getStringExtra("root_activity"))) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
		}
		etAccount = (ClearableEditText) findViewById(R.id.etAccount);
		etPwd = (ClearableEditText) findViewById(R.id.etPwd);
		tvError = (TextView) findViewById(R.id.error_message);
		button(R.id.btnLogin, "reserve").setOnClickListener(this);
		button(R.id.btnRegister, "reserve").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RegistrationViewActivity.class));
			}
		});
		button(R.id.btnFacebook, "cancelRegistration").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveNetConnection()) {
					Session.openActiveSession(LoginViewActivity.this, true, statusCallback);
				} else {
					showAlertBoxForWIFI();
				}
			}
		});
	}

	private CustomButton button(int id, String colors) {
		CustomButton button = (CustomButton) findViewById(id);
		button.setBackgroundStateColors(colors, true, true);
		button.setTextColor(Color.WHITE);
		return button;
	}

	@Override
	public void onClick(View v) {
		tvError.setVisibility(View.GONE);
		if (etAccount.checkEmpty()) {
			etAccount.setError(R.string.lg_input_email_empty);
		} else if (etPwd.checkEmpty()) {
			etPwd.setError(R.string.lg_input_pwd_empty);
		} else if (!haveNetConnection()) {
			showAlertBoxForWIFI();
		} else {
			HashMap<String, String> data = deviceData();
			data.put("usr", etAccount.getText().toString().trim());
			data.put("pwd", Md5Encoder.encode(etPwd.getText().toString()));
			login("dologin.php?", data, null);
		}
	}

	private HashMap<String, String> deviceData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("appid", StringsUtils.isEmpty(IPConstants.app_settings.get("userid")) ? "" : IPConstants.app_settings.get("userid"));
		data.put("device_token", AndroidUtils.getDeviceTocken(mContext));
		return data;
	}

	private void login(String action, HashMap<String, String> data, Bundle facebookProfile) {
		if (loginTask != null) loginTask.cancel(true);
		loginTask = new LoginTask(data, facebookProfile);
		try {
			SDK11.executeOnThreadPool(loginTask, AUTH_URL + action);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	/** Posts the login and hands the answer to {@link #onLoginResult}. */
	private class LoginTask extends AsyncTask<String, Void, String> {
		private final HashMap<String, String> mData;
		private final Bundle mFacebookProfile;

		LoginTask(HashMap<String, String> data, Bundle facebookProfile) {
			mData = data;
			mFacebookProfile = facebookProfile;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);
			mProgressDialog.setTitle(mFacebookProfile == null ? R.string.login_btn_text : R.string.facebook_login_title);
			mProgressDialog.setMessage(R.string.login_progress_text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : mData.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				HttpPost post = new HttpPost(urls[0]);
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse response = httpclient.execute(post);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			onLoginResult(result, mFacebookProfile);
		}
	}

	/** A profile without code/message is a login; a code is a refusal (404 to dofblogin: not registered). */
	private void onLoginResult(String result, Bundle facebookProfile) {
		try {
			JSONObject answer = new JSONObject(result);
			if (answer.has("code") || answer.has("message")) {
				if (facebookProfile != null && "404".equals(answer.optString("code"))) {
					startFacebookRegistration(facebookProfile);
				} else {
					showError(answer.optString("message", getString(R.string.login_failure_text)));
				}
				return;
			}
			String token = answer.optString("token");
			HashMap<String, String> user = new HashMap<String, String>();
			for (String key : new String[] {"uniqid", "nickname", "name", "surname", "email", "gender"}) {
				user.put(key, answer.optString(key));
			}
			user.put("token", token);
			user.put("username", StringsUtils.isNotEmpty(user.get("email")) ? user.get("email") : etAccount.getText().toString().trim());
			user.put("password", "");
			DBLogin dbLogin = new DBLogin(mContext);
			dbLogin.openToWrite();
			dbLogin.createEntry(user);
			dbLogin.closeDB();
			mAppPreference.putBoolean("loginview", true);
			if (facebookProfile != null) mAppPreference.putBoolean("fb_login", true);
			AndroidUtils.hideSoftKeyboard(getActivity());
			goOn(user);
		} catch (Exception e) {
			e.printStackTrace();
			showError(getString(R.string.login_failure_text));
		}
	}

	private void showError(String message) {
		tvError.setText(message);
		tvError.setVisibility(View.VISIBLE);
	}

	/** Continues to the screen root_activity names, as FacebookRegistrationActivity.startActivity does. */
	private void goOn(HashMap<String, String> user) throws ClassNotFoundException {
		String root = in.getStringExtra("root_activity");
		if (StringsUtils.isEmpty(root) || root.equalsIgnoreCase("NavActivity")) {
			finish();
		} else if (root.equalsIgnoreCase("LoginGroupActivity")) {
			String classPathName = in.getStringExtra("class_pathname");
			Intent i = sessionIntent(Class.forName(classPathName), user, "yes");
			i.putExtra("hasDetailViewActivity", in.getStringExtra("hasDetailViewActivity"));
			inGroup(classPathName, i);
		} else if (root.equalsIgnoreCase("LoginBookingGroupActivity")) {
			Intent i = sessionIntent(Class.forName(ClassUtils.getBookingClassFullPath()), user, "no");
			i.putExtra("gender", user.get("gender"));
			inGroup("BookingDaySelectionActivity2", i);
		} else if (root.equalsIgnoreCase("AppSplashActivity")) {
			Intent i = new Intent(mContext, Class.forName(NavigationHelper.getNavActivity(mContext)));
			i.putExtra("fromParent", "no");
			// the sliding menu home acts only on an intent with "from"
			i.putExtra("from", "LoginViewActivity");
			startActivity(i);
			finish();
		} else if (root.equalsIgnoreCase("BookingDetailActivity2")) {
			Intent i = new Intent(mContext, Class.forName(BOOKING_CLASS_ROOT_PATH + "BookNowActivityNew2"));
			for (String key : new String[] {"uniqueid", "defaultLocation", "selectedDay", "dayOfWeek", "image"}) {
				i.putExtra(key, in.getStringExtra(key));
			}
			i.putExtra("dayPosition", in.getIntExtra("dayPosition", 0));
			i.putExtra("token", user.get("token"));
			i.putExtra("justLogin", true);
			startActivity(i);
			finish();
		} else if (root.equalsIgnoreCase("EventDetailActivity2") || root.equalsIgnoreCase("ServiceDetailActivity2")
				|| root.equalsIgnoreCase("EcomProductDetailActivity2")) {
			Intent i = new Intent(mContext, FormViewActivity.class);
			i.putExtra("request_type", in.getStringExtra("request_type"));
			i.putExtra("request_section", in.getStringExtra("request_section"));
			i.putExtra("request_item_id", in.getStringExtra("request_item_id"));
			i.putExtra("root_activity", root);
			startActivity(i);
			finish();
		} else {
			finish();
		}
	}

	private Intent sessionIntent(Class<?> target, HashMap<String, String> user, String fromParent) {
		Intent i = new Intent(mContext, target);
		for (String key : new String[] {"username", "password", "name", "surname", "token"}) {
			i.putExtra(key, user.get(key));
		}
		i.putExtra("fromParent", fromParent);
		if (in.hasExtra("Id") && in.hasExtra("isInternalLink")) {
			i.putExtra("Id", in.getStringExtra("Id"));
			i.putExtra("isInternalLink", in.getBooleanExtra("isInternalLink", false));
		}
		return i;
	}

	/** Shows the screen in the tab group this login runs in, or on its own when it has no group. */
	private void inGroup(String id, Intent intent) {
		Activity parent = getParent();
		if (parent instanceof TabGroupActivity) {
			((TabGroupActivity) parent).startChildActivity(id, intent);
		} else {
			startActivity(intent);
			finish();
		}
	}

	/** Facebook sign-up of a user the platform does not know: the profile goes with the routing extras. */
	private void startFacebookRegistration(Bundle profile) throws ClassNotFoundException {
		Intent i = new Intent(mContext, Class.forName(LOGIN_CLASS_ROOT_PATH + "FacebookRegistrationActivity"));
		i.putExtras(in);
		i.putExtra("profile", profile);
		inGroup("FacebookRegistrationActivity", i);
	}

	/** Facebook's answer to the sign-in: an open session asks who the user is, then logs in with dofblogin. */
	private class FacebookCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser me, Response response) {
						if (me == null) {
							showError(getString(R.string.facebook_login_failed));
							return;
						}
						String email = property(me, "email");
						String[] names = (me.getName() == null ? "" : me.getName()).split(" ", 2);
						String token = session.getAccessToken() == null ? "" : session.getAccessToken();
						Bundle profile = new Bundle();
						profile.putString("usr", email);
						profile.putString("fb_access_token", token);
						profile.putString("fb_user_id", me.getId());
						profile.putString("name", names[0]);
						profile.putString("surname", names.length > 1 ? names[1] : "");
						profile.putString("ccode", AndroidUtils.getCountryCode(mContext));
						profile.putString("bdate", property(me, "birthday"));
						profile.putString("sex", property(me, "gender"));
						profile.putString("city", "");
						HashMap<String, String> data = deviceData();
						data.put("email", Md5Encoder.encode(email));
						data.put("fb_access_token", token);
						data.put("fb_user_id", me.getId());
						login("dofblogin.php?", data, profile);
					}
				}));
			} else if (exception != null) {
				showError(getString(R.string.facebook_login_failed));
			}
		}
	}

	/** A field of the Facebook profile, "" when it has none. */
	private static String property(GraphUser me, String name) {
		return me.getProperty(name) == null ? "" : me.getProperty(name).toString();
	}

	/** The sign-in callback is added to the session by openActiveSession itself. */
	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) {
	}

	@Override
	public void onDestroy() {
		if (loginTask != null) loginTask.cancel(true);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
