package com.zentetix.v2.activities.loginregistration;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.mkh.customdialogs.CustomDialog;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.Md5Encoder;
import com.zentetix.v2.utils.StringsUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request form of a detail's form button: the dynamic form of the extras request_type,
 * request_section and request_item_id, fetched from the form service (getform.php, the service
 * RegistrationViewActivity asks for the registration form), filled in, checked and posted to the
 * form's post_url. The logged-in user's name and e-mail are sent along so the service can fill them in.
 */
public class FormViewActivity extends ZenteTixActivity {

	private static final String FORM_URL = "http://api.formservice.example/getform.php?";

	private LinearLayout formbody;
	private TextView msgTop;
	private JSONArray fields;
	private final List<View> inputs = new ArrayList<View>();
	private final List<List<String>> listValues = new ArrayList<List<String>>();
	private String postUrl = "", termsUrl = "", requestType = "";
	private AsyncTask<String, Void, String> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_view_layout, R.id.form_view_layout);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(backListener);
		formbody = (LinearLayout) findViewById(R.id.form_body_container);
		tvRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		load();
	}

	private void load() {
		if (!haveNetConnection()) {
			handleExceptions(offlineBody, pBarLayout, "nonet");
			return;
		}
		offlineBody.setVisibility(View.GONE);
		showPBar();
		String userid = IPConstants.app_settings.get("userid");
		StringBuilder url = new StringBuilder(FORM_URL).append("userid=").append(userid)
				.append("&lang=").append(AndroidUtils.getLanguageCode(this))
				.append("&ccode=").append(AndroidUtils.getCountryCode(this)).append("&appid=").append(userid);
		for (String key : new String[] {"request_type", "request_section", "request_item_id"}) {
			url.append('&').append(key).append('=').append(encode(in.getStringExtra(key)));
		}
		HashMap<String, String> session = SessionProvider.sessionManager(this);
		if (session.size() > 1) {
			url.append("&usr=").append(encode(session.get("username"))).append("&email=").append(encode(session.get("username")))
					.append("&name=").append(encode(session.get("name"))).append("&surname=").append(encode(session.get("surname")))
					.append("&token=").append(encode(session.get("token")));
		}
		run(new HttpTask(null) {
			@Override
			protected void onPostExecute(String result) {
				dismissPBar();
				showForm(result);
			}
		}, url.toString());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void run(AsyncTask<String, Void, String> next, String url) {
		if (task != null) task.cancel(true);
		task = next;
		SDK11.executeOnThreadPool(task, url);
	}

	/** Builds the form: its message, one view per visible field, an error line and the submit button. */
	private void showForm(String result) {
		try {
			JSONObject form = new JSONObject(result);
			fields = form.getJSONArray("fields");
			postUrl = form.optString("post_url");
			termsUrl = form.optString("terms_url");
			requestType = form.optString("request_type");
		} catch (Exception e) {
			handleExceptions(offlineBody, pBarLayout, "nodata");
			return;
		}
		formbody.removeAllViews();
		inputs.clear();
		listValues.clear();
		int margin = (int) (10 * density);
		TextView message = new TextView(this);
		message.setId(R.id.dynamic_textview);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(18);
		message.setText(form(result, "form_message"));
		formbody.addView(message);
		msgTop = new TextView(this);
		msgTop.setId(R.id.error_message1);
		msgTop.setTextColor(Color.RED);
		msgTop.setVisibility(View.GONE);
		formbody.addView(msgTop);
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String type = field.optString("control_type");
			View view = null;
			if (type.equals("list")) {
				List<String> options = new ArrayList<String>(), values = new ArrayList<String>();
				JSONArray source = field.optJSONArray("datasource");
				for (int j = 0; source != null && j < source.length(); j++) {
					options.add(source.optJSONObject(j).optString("option"));
					values.add(source.optJSONObject(j).optString("value"));
				}
				Spinner spinner = new Spinner(this);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				listValues.add(values);
				view = spinner;
			} else if (type.equals("terms")) {
				CheckBox terms = new CheckBox(this);
				terms.setId(R.id.dynamic_terms_checkbox);
				TextView link = new TextView(this);
				link.setId(R.id.dynamic_tv_terms_conditions);
				link.setText(field.optString("placeholder"));
				link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), TermsAndConditionActivity.class).putExtra("terms_url", termsUrl));
					}
				});
				formbody.addView(link);
				view = terms;
			} else if (!type.equals("hidden")) {
				view = editText(field, type);
			}
			inputs.add(view);
			if (view != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, margin, margin, 0);
				view.setLayoutParams(params);
				formbody.addView(view);
			}
		}
		Button submit = new Button(this);
		submit.setId(R.id.dynamic_button);
		submit.setBackgroundResource(R.drawable.ad_btn_blue_large);
		submit.setTextColor(Color.WHITE);
		submit.setText(form(result, "submit_button").toUpperCase(Locale.getDefault()));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		formbody.addView(submit);
	}

	private static String form(String json, String key) {
		try {
			return new JSONObject(json).optString(key);
		} catch (Exception e) {
			return "";
		}
	}

	private EditText editText(JSONObject field, final String type) {
		final EditText editText = new EditText(this);
		editText.setHint(StringsUtils.capitalizeFirstLetter(field.optString("placeholder")));
		editText.setText(field.isNull("default_value") ? "" : field.optString("default_value"));
		AndroidUtils.onDrawBoarder(editText, Color.GRAY, "");
		if (type.equals("text")) {
			editText.setMinLines(3);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
		} else {
			editText.setSingleLine(true);
		}
		if (type.equals("email")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (type.equals("number")) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type.equals("password")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (type.equals("date") || type.equals("hour")) {
			editText.setFocusable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(editText, type.equals("date"));
				}
			});
		}
		return editText;
	}

	/** A date (yyyy-MM-dd) or hour (HH:mm) picker for the field. */
	private void pick(final EditText target, boolean date) {
		Calendar now = Calendar.getInstance();
		if (date) {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
				}
			}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					target.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
				}
			}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
		}
	}

	/** Checks the required fields, e-mails and terms, then posts the form to its post_url. */
	private void submit() {
		HashMap<String, String> data = new HashMap<String, String>();
		int blank = 0, badEmail = 0, list = 0;
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String type = field.optString("control_type"), name = field.optString("name");
			String required = field.optString("required");
			boolean mustFill = required.equals("1") || required.equalsIgnoreCase("true") || required.equalsIgnoreCase("yes");
			View view = inputs.get(i);
			String value;
			if (view == null) {
				value = field.isNull("default_value") ? "" : field.optString("default_value");
			} else if (view instanceof Spinner) {
				int position = ((Spinner) view).getSelectedItemPosition();
				List<String> values = listValues.get(list++);
				value = position >= 0 && position < values.size() ? values.get(position) : "";
			} else if (view instanceof CheckBox) {
				if (!((CheckBox) view).isChecked()) {
					AndroidUtils.onDrawBoarder(view, Color.RED, "onError");
					blank++;
				}
				continue;
			} else {
				EditText editText = (EditText) view;
				value = editText.getText().toString().trim();
				boolean wrong = mustFill && value.length() == 0;
				boolean emailWrong = !wrong && type.equals("email") && value.length() > 0 && !StringsUtils.isEmailValid(value);
				blank += wrong ? 1 : 0;
				badEmail += emailWrong ? 1 : 0;
				AndroidUtils.onDrawBoarder(editText, wrong || emailWrong ? Color.RED : Color.GRAY, wrong || emailWrong ? "onError" : "");
			}
			if (value.length() > 0) {
				data.put(name, name.equalsIgnoreCase("pwd") ? Md5Encoder.encode(value) : value);
			}
		}
		if (blank > 0 || badEmail > 0) {
			msgTop.setText(blank > 0 ? R.string.blank_field_error : R.string.email_field_error);
			msgTop.setVisibility(View.VISIBLE);
			return;
		}
		if (!haveNetConnection()) {
			showAlertBoxForWIFI();
			return;
		}
		msgTop.setVisibility(View.GONE);
		data.put("client", "mobile");
		data.put("request_type", requestType);
		data.put("platform", "android");
		data.put("os_version", String.valueOf(AndroidUtils.getAPILevel()));
		showPBar();
		run(new HttpTask(data) {
			@Override
			protected void onPostExecute(String result) {
				dismissPBar();
				try {
					JSONObject answer = new JSONObject(result);
					showAnswer(answer.optInt("code") == 200, answer.optString("message"));
				} catch (Exception e) {
					showAnswer(false, getString(R.string.unknown_error_message));
				}
			}
		}, postUrl);
	}

	/** A success closes the form when the user has read it; a failure leaves the form as it is. */
	private void showAnswer(final boolean sent, String message) {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setIcon(sent ? R.drawable.icon_success : R.drawable.icon_alert);
		dialog.setTitle(R.string.message_title);
		dialog.setMessage(message);
		dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.cancel();
				if (sent) finish();
			}
		});
		dialog.show();
	}

	/** GET (no data) or form POST of one URL; the body, or "" when the request failed. */
	private static class HttpTask extends AsyncTask<String, Void, String> {
		private final Map<String, String> mData;

		HttpTask(Map<String, String> data) {
			mData = data;
		}

		@Override
		protected String doInBackground(String... urls) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response;
				if (mData == null) {
					response = httpclient.execute(new HttpGet(urls[0]));
				} else {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : mData.entrySet()) {
						pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					HttpPost post = new HttpPost(urls[0]);
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
					response = httpclient.execute(post);
				}
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (task != null) task.cancel(true);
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
