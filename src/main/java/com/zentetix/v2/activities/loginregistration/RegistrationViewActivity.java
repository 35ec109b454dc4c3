/*
 * Builds a registration form at run time from a JSON description fetched over HTTP, then checks
 * the user's input and posts it back. onCreateContentView builds the request URL and starts
 * FormViewParserTask. Its onPostExecute turns each entry of the "fields" array into a spinner,
 * multi-line box, terms row or single-line field, records the input views in viewList in JSON
 * order, and wires the submit button. The submit handler walks the same JSON again beside viewList
 * to copy values into mData, checks required, email, password and terms rules, and hands mData to
 * FormDataSubmitTask, which posts it and shows a success or failure dialog. Styling comes from
 * styleMap, and date and hour fields share the year/month/day and hour/minute fields with the
 * picker dialogs.
 */
package com.zentetix.v2.activities.loginregistration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.IDynamicForm;
import com.zentetix.v2.androidlib.IDynamicPageStyles;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.Md5Encoder;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AlertView;
import com.zentetix.v2.widgets.ClickableTextView;
import com.mkh.customdialogs.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationViewActivity extends ZenteTixActivity implements IDynamicForm, IDynamicPageStyles {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before onCreateContentView runs, because that method looks
		// up form_body_container and uses the header views.
		setContentView(R.layout.form_view_layout, R.id.form_view_layout);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		// Only NumberFormatException is caught around the header setup; the container lookup and
		// the first load below run after it either way.
		try {
			// The keyboard is hidden and the fade transition applied first. The query string built
			// next is appended to the current value of REG_API_URL, and both the first load and
			// the retry listener fetch that same URL; the Facebook token and id are appended
			// exactly as stored in preferences.
			AndroidUtils.hideSoftKeyboard(getActivity());
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			/* making api call url */
			REG_API_URL = REG_API_URL + "userid=" + IPConstants.app_settings.get("userid")
					+ "&lang=" + AndroidUtils.getLanguageCode(getActivity())
					+ "&request_type=" + "system_register"
					+ "&request_section=" + "system" + "&ccode="
					+ AndroidUtils.getCountryCode(getActivity()) + "&usr="
					+ "email" + "&appid="
					+ IPConstants.app_settings.get("userid") + "&fb_access_token="
					+ mAppPreference.getString("fb_access_token")
					+ "&fb_user_id=" + mAppPreference.getString("fb_user_id");
			
			/*show back button*/
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
			
			/* reset button, kept hidden */
			resetBtn = (Button) header.findViewById(R.id.btn_reset);
			// The header's reset button is styled below but set to GONE, so it never shows on this
			// screen.
			resetBtn.setVisibility(View.GONE);
			// The label is an icon glyph built from a code point string, drawn with webFont only
			// when that font was loaded.
			String unicodeDout = StringsUtils.getIconCharacter("f14b");
			resetBtn.setText(Html.fromHtml(unicodeDout));
			if (webFont != null)
				resetBtn.setTypeface(webFont);
			// 10 dp converted to pixels with the screen density and used as the button's right
			// margin.
			int off = (int) (10 * density);
			resetBtn.setTextColor(Color.LTGRAY);
			resetBtn.setTextSize(18);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resetBtn
					.getLayoutParams();
			params.rightMargin = off;
			// MULTIPLY mode tints the button background with the nav bar colour read from the app
			// settings.
			PorterDuff.Mode mMode = PorterDuff.Mode.MULTIPLY;
			resetBtn.getBackground()
					.setColorFilter(
							HackyColorParser.parseColor(IPConstants.app_settings
									.get("app_navbar_color")), mMode);

			resetBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewList.size();
				}
			});

			/* on error click action */
			tvRetry.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry does nothing while offline. Online, it hides the offline view, shows
					// the progress bar, cancels any parser task still running and starts a new one
					// on the same URL.
					if (haveNetConnection()) {
						loadStatus = BooleanStatus.setGetOnLoadStatus(false, false, true,
								false);
						if (offlineBody != null)
							offlineBody.setVisibility(View.GONE);
						if (pBarLayout != null)
							showPBar();
						if (viewParseTask != null)
							viewParseTask.cancel(true);
						viewParseTask = new FormViewParserTask();
						try {
							// From Honeycomb on, the task is handed to SDK11.executeOnThreadPool,
							// and older platforms call execute directly. A
							// RejectedExecutionException is swallowed, so in that case no load
							// starts.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								SDK11.executeOnThreadPool(viewParseTask,
										new String[] { REG_API_URL });
							} else {
								viewParseTask.execute(REG_API_URL);
							}

						} catch (RejectedExecutionException e) {
						}
					}
				}
			});

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		formbody = (LinearLayout) findViewById(R.id.form_body_container);
		// The padding is raw pixels, not scaled by density. setupUI is applied to the container
		// only, so touching empty form area hides the keyboard.
		formbody.setPadding(10, 0, 10, 0);
		setupUI(formbody, this);
		/* retrieve the form data back from dynamic server */
		if (haveNetConnection()) {
			loadStatus = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
			if (viewParseTask != null)
				viewParseTask.cancel(true);
			viewParseTask = new FormViewParserTask();
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(viewParseTask, new String[] { REG_API_URL });
				} else {
					viewParseTask.execute(REG_API_URL);
				}

			} catch (RejectedExecutionException e) {
			}
		} else {
			handleExceptions(offlineBody, pBarLayout, "nonet");
		}
	}

	/*
	 * public function for hidding keyboard and manage focus
	 */
	public void setupUI(View view, final Activity activity) {

		// Set up touch listener for non-edittext views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Returning false leaves the touch unconsumed, so the view still handles it normally
			// after the keyboard is hidden.
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					AndroidUtils.hideSoftKeyboard(activity);
					return false;
				}
			});
		} else {
			EditText et = (EditText) view;
			// Tags have the form required.control_type. control_type keeps the leading dot and
			// splits only at the first one, so "1.date" yields ".date" and "1.textfield.pwd2"
			// yields ".textfield.pwd2".
			String tag = et.getTag().toString();
			String control_type = "";
			if (tag != null && tag.contains(".")) {
				control_type = tag.substring(tag.indexOf(".")).trim();
			}

			// Date and hour fields open pickers instead of taking typed text, so touching them
			// also hides the keyboard.
			if (control_type != null
					&& (control_type.equals(".date") || control_type
							.equals(".hour"))) {
				view.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						AndroidUtils.hideSoftKeyboard(activity);
						return false;
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed reach the activity here and hide the keyboard as
		// well.
		AndroidUtils.hideSoftKeyboard(getActivity());
		return super.onTouchEvent(event);
	}

	/*
	 * fetch the form data from the dynamic Web Service and parse to feel the
	 * form
	 */
	private class FormViewParserTask extends AsyncTask<String, Void, String> {

		/**
		 * Sizes are dp values scaled by density when the task object is created; with a density of
		 * 2, margin is 20 px and fieldHeight 80 px.
		 */
		private int margin = (int) (10 * density);
		int fieldHeight = (int) (40 * density);
		int fieldErrorHeight = (int) (30 * density);
		int tvHeaderHeight = (int) (50 * density);
		int textViewHeight = (int) (100 * density);
		/**
		 * Each LayoutParams object below is shared by every view of its kind. A setMargins call
		 * therefore changes the margins of every view already using it; fieldParams, for one,
		 * serves spinners, single-line fields and the confirm field.
		 */
		LayoutParams tvHeaderParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, tvHeaderHeight);
		LayoutParams textviewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, textViewHeight);
		LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				fieldHeight);
		LayoutParams fieldErrorParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, fieldErrorHeight);
		LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				fieldHeight);
		LayoutParams termsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams termsLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, fieldHeight);
		/**
		 * Used for a 250 ms buzz on each failed check during submit.
		 */
		private Vibrator vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		@Override
		protected String doInBackground(String... urls) {
			// The response body is returned as a string. The result is empty when offline, when
			// the request throws or when there is no entity, and onPostExecute then builds
			// nothing.
			String result = "";
			if (haveNetConnection()) {

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(urls[0]);
				try {
					HttpResponse response = httpclient.execute(httpget);

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						try {
							result = EntityUtils.toString(response.getEntity());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (ClientProtocolException e) {
					// Every failure shows the offline state with the "nonet" key and leaves result
					// empty.
					handleExceptions(offlineBody, pBarLayout, "nonet");
					e.printStackTrace();
				} catch (IOException e) {
					handleExceptions(offlineBody, pBarLayout, "nonet");
					e.printStackTrace();
				}catch (IllegalStateException e) {
					handleExceptions(offlineBody, pBarLayout, "nonet");
					e.printStackTrace();
				}catch (Exception e) {
					handleExceptions(offlineBody, pBarLayout, "nonet");
					e.printStackTrace();
				} finally {
					// The connection manager is shut down on every path, so each fetch's client
					// releases its connections.
					httpclient.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Nothing is built for an empty body; only the progress bar is dismissed further
				// down.
				if (StringsUtils.isNotEmpty(result)) {
					try {

						// The raw JSON is kept so the submit handler can re-read the "fields"
						// array in the same order used to build the views.
						final String results = result;

						// optString gives an empty string for a missing top-level key, so a
						// missing form_message or submit_button just skips that view. A missing
						// "fields" array throws JSONException, and the build stops there.
						JSONObject jObject = new JSONObject(result);
						/*
						 * extracting post url from the json object
						 * 
						 * post url where the user entered form data will post
						 */
						post_url = jObject.optString("post_url");

						/* getting url of terms and condition page */
						terms_url = jObject.optString("terms_url");

						/* geting request type of the form */
						request_type = jObject.optString("request_type");

						/* form message / element */
						form_message = jObject.optString("form_message");

						/* submit button text */
						submit_button = jObject.optString("submit_button");

						/*
						 * below are the default parameters which should be
						 * posted to the dynamic web service on form submission
						 */
						mData.put("client", "mobile");
						// mData is the activity-wide map later given to FormDataSubmitTask. These
						// fixed keys are posted with every submit, alongside the field values
						// keyed by field name.
						mData.put("request_type", request_type);
						mData.put("platform", "android");
						// os_version is the API level written as a decimal string.
						mData.put("os_version",
								new StringBuilder(String.valueOf(AndroidUtils
										.getAPILevel())).toString());

						// Colours, sizes and case flags for the whole form come from this style
						// map.
						styleMap = StyleJSONParser
								.getStyleMap("app_registration_page_styles");
						/* check the form message from dynamic web service */
						if (StringsUtils.isNotEmpty(form_message)) {
							TextView tvFormMessage = new TextView(
									getActivity());
							tvFormMessage.setId(R.id.dynamic_textview);
							tvHeaderParams.setMargins(5, 5, 5, 0);
							tvFormMessage.setTextColor(HackyColorParser
									.parseColor(styleMap
											.get("headline_text_color")));
							tvFormMessage.setTextSize(Float.valueOf(styleMap
									.get("headline_text_size")));
							// A case flag of "NO" in any case gives a lowercased message with its
							// first letter capitalised; any other value uppercases the whole
							// message.
							if (styleMap.get("headline_text_is_uppercase")
									.equalsIgnoreCase("NO"))
								form_message = StringsUtils
										.capitalizeFirstLetter(form_message
												.toLowerCase());
							else
								form_message = form_message.toUpperCase();
							tvFormMessage.setText(form_message);
							tvFormMessage.setLayoutParams(tvHeaderParams);
							tvFormMessage.setGravity(Gravity.CENTER);
							formbody.setGravity(Gravity.CENTER);
							formbody.addView(tvFormMessage);
						}

						/*
						 * Top message for failure status/error
						 */
						msgTop = new TextView(getActivity());
						// msgTop is added hidden just below the header. setErrorMessageTopBottom
						// later sets its text but keeps it GONE, while msgBottom is the one shown.
						msgTop.setId(R.id.error_message1);
						msgTop.setVisibility(View.GONE);
						fieldErrorParams.setMargins(margin, 0, margin, 0);
						msgTop.setLayoutParams(fieldErrorParams);
						msgTop.setGravity(Gravity.CENTER);
						formbody.setGravity(Gravity.CENTER);
						
						// These overwrite the field defaults, so every later border and the error
						// background use the page style.
						onFocusStrokeColor = HackyColorParser.parseColor(styleMap.get("focus_bg_stroke_color"));
						onErrorStrokeColor  = HackyColorParser.parseColor(styleMap.get("error_bg_stroke_color"));
						fill = HackyColorParser.parseColor(styleMap.get("error_message_bg_color"));
						stroke = HackyColorParser.parseColor(styleMap.get("error_message_bg_stroke_color"));
						strokeWidth = Integer.valueOf(styleMap.get("error_message_bg_stroke_width"));
						cornerRadius = Float.valueOf(styleMap.get("error_message_bg_corner_radius"));
						// One background drawable is built here and reused for msgBottom in the
						// terms branch.
						GradientDrawable errorMsgBg = CustomGradientDrawable.getShapedDrawable(cornerRadius, fill, stroke, strokeWidth, null);
						msgTop.setBackgroundDrawable(errorMsgBg);
						formbody.addView(msgTop);
						
						/* retriving form fields */
						JSONArray form_fields = jObject.getJSONArray("fields");
						// viewList gets one entry for each list, text or other input field, in
						// JSON order. Hidden and terms fields add nothing, and the submit handler
						// depends on this order.
						int loopController = form_fields.length();
						/*
						 * parsing each field in a loop depending upon it's
						 * length
						 */
						for (int i = 0; i < loopController; i++) {
							/*
							 * variable declaration for each form field
							 * attribute
							 */
							String control_type;
							String required;
							String name;

							/*
							 * each form field in the form is an object.
							 * Retriving field object one by one
							 */
							JSONObject fieldObj = form_fields.getJSONObject(i);
							/* retriving each field attribute */
							control_type = fieldObj.optString("control_type");
							required = fieldObj.optString("required");
							name = fieldObj.optString("name");

							// Hidden fields get no view; their default_value is added to mData at
							// submit time instead.
							if (control_type.equals("hidden")) {
								continue;

							} else if (control_type.equals("list")) {
								/*
								 * Create spinner and iterates over the names
								 * and ids
								 */
								Spinner spinner = new Spinner(getActivity());
								spinner.setId(R.id.dynamic_spinner);
								if (required != null && !required.equals("")) {
									// The tag is required.control_type, for example "1.list"; with
									// an empty required flag no tag is set.
									spinner.setTag(required + "." + control_type);
								}

								/*
								 * below json array contains the values of the
								 * selection items
								 */
								JSONArray dataSource = fieldObj
										.getJSONArray("datasource");
								// LinkedHashMap keeps the server's option order. A repeated option
								// label keeps a single entry holding the last value.
								Map<String, String> spinnerOptions = new LinkedHashMap<String, String>();
								// Each list field gets a fresh list, so no two spinner adapters
								// share items.
								spinnerData = new ArrayList<String>();

								/*
								 * parsing the selection json array to values
								 * and stored in the hashmap
								 */
								for (int j = 0; j < dataSource.length(); j++) {
									// Each option pairs a label with the value to post. The pair
									// goes into spinMap, which every list on the form shares, and
									// into this spinner's own ordered map. Because spinMap is
									// shared, two lists that use the same label both post the
									// later value.
									JSONObject subfieldObj = dataSource
											.getJSONObject(j);
									String option = subfieldObj
											.optString("option");
									String value = subfieldObj
											.optString("value");

									/*
									 * input the selection text values and
									 * selection id in a hash map
									 */
									spinMap.put(option, value);
									spinnerOptions.put(option, value);
								}

								if (spinner != null) {
									/*
									 * iterate hash map and input all the text
									 * field from the hash map to a array list
									 * to fit into the spinner
									 */
									for (Map.Entry<String, String> entry : spinnerOptions
											.entrySet()) {
										// Only the labels are shown; at submit time the selected
										// label is looked up in spinMap to get the value.
										spinnerData.add(entry.getKey().trim());
									}

									/* adding itmes to the spinner */
									addItemsOnSpinner(getActivity(), spinner,
											spinnerData);
								}

								fieldParams.setMargins(margin, margin, margin,
										0);
								spinner.setLayoutParams(fieldParams);
								viewList.add(spinner);
								formbody.addView(spinner);

							} else if (control_type.equals("text")) {
								EditText textView = new EditText(
										getActivity());
								// The id is the field's JSON index plus one, so the field at index
								// 0 gets id 1.
								textView.setId(i + 1);
								textView.setSingleLine(false);
								if (StringsUtils.isNotEmpty(required))
									textView.setTag(required + "." + control_type);
								textView.setHint(StringsUtils
										.capitalizeFirstLetter(fieldObj
												.optString("placeholder")));
								textView.setGravity(Gravity.TOP
										| Gravity.LEFT);
								textviewParams.setMargins(margin, margin,
										margin, 0);
								// textviewParams makes the multi-line box 100 dp tall, with its
								// text anchored at the top left.
								textView.setLayoutParams(textviewParams);
								viewList.add(textView);
								formbody.addView(textView);

							} else if (control_type.equals("terms")) {
								// The terms entry adds, in order, the bottom error message and
								// then a row holding the checkbox and the underlined link text.
								// None of these go into viewList.
								msgBottom = new AlertView(
										getActivity());
								msgBottom.setId(R.id.error_message2);
								msgBottom.setVisibility(View.GONE);
								fieldErrorParams
										.setMargins(margin, margin, margin, 0);
								msgBottom.setLayoutParams(fieldErrorParams);
								msgBottom.setGravity(Gravity.CENTER);
								formbody.setGravity(Gravity.CENTER);
								msgBottom.setBackgroundDrawable(errorMsgBg);
								formbody.addView(msgBottom);

								LinearLayout termsLayout = new LinearLayout(
										getActivity());
								termsLayoutParams.setMargins(margin, margin,
										margin, 0);
								termsLayoutParams.gravity = Gravity.LEFT;
								termsLayout.setGravity(Gravity.LEFT);
								termsLayout.setLayoutParams(termsLayoutParams);

								checkBox = new CheckBox(getActivity());
								checkBox.setId(R.id.dynamic_terms_checkbox);
								checkBox.setChecked(false);
								checkBox.setLayoutParams(termsParams);
								termsLayout.addView(checkBox);
								// Touching the checkbox redraws its border in the focus colour,
								// which replaces an earlier error border. Returning false lets the
								// touch still toggle the check.
								checkBox.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View view, MotionEvent motionEvent) {
										AndroidUtils.onDrawBoarder(checkBox, onFocusStrokeColor, "onFocus");
										return false;
									}
								});

								tvTerms = new ClickableTextView(
										getActivity());
								tvTerms.setId(R.id.dynamic_tv_terms_conditions);
								// The placeholder becomes the link label. A terms flag of "yes"
								// uppercases it, otherwise its first letter is capitalised, and
								// the whole label is then underlined.
								String tvString = new String(
										fieldObj.optString("placeholder"));
								if (styleMap.get("terms_text_is_uppercase")
										.equalsIgnoreCase("yes"))
									tvString = tvString.toUpperCase();
								else
									tvString = StringsUtils
											.capitalizeFirstLetter(tvString);
								SpannableString content = new SpannableString(
										tvString);
								content.setSpan(new UnderlineSpan(), 0,
										tvString.length(), 0);
								tvTerms.setText(content);
								tvTerms.setSingleLine();
								tvTerms.setTextColor(HackyColorParser
										.parseColor(styleMap
												.get("terms_text_color")));
								tvTerms.setTextSize(Float.valueOf(styleMap
										.get("terms_text_size")));
								tvTerms.setTypeface(null, Typeface.BOLD);
								tvTerms.setPadding(5, 0, 0, 0);
								tvTerms.setLayoutParams(termsParams);
								termsLayout.addView(tvTerms);

								formbody.addView(termsLayout);

								/* perform click for handle the click operation */
								tvTerms.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Online, the link opens TermsAndConditionActivity with
										// terms_url; offline, it shows the WiFi alert.
										if (haveNetConnection()) {
											Intent in = new Intent(
													getActivity(),
													TermsAndConditionActivity.class);
											in.putExtra("terms_url", terms_url);
											startActivity(in);
										} else {
											showAlertBoxForWIFI();
										}
									}
								});

							} else {
								EditText editText = new EditText(
										getActivity());
								editText.setId(i + 1);
								editText.setSingleLine(true);
								// A hint is set only on fields flagged "1" or "true" (trimmed,
								// "true" in any case), so optional fields show no placeholder.
								if (required != null && !required.equals("")) {
									editText.setTag(required + "." + control_type);
									if (required.trim().equals("1")
											|| required.trim()
													.equalsIgnoreCase("true")) {
										try {
											editText.setHint(StringsUtils
													.capitalizeFirstLetter(fieldObj
															.optString("placeholder")));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								editText.setFocusableInTouchMode(true);
								// email gets the email keyboard. number, and a textfield named
								// mobile, get the phone keyboard.
								if (control_type.equals("email")) {
									editText.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
								}
								if (control_type.equals("number")) {
									editText.setInputType(InputType.TYPE_CLASS_PHONE);
								}
								if (control_type.equals("textfield")
										&& name.equals("mobile")) {
									editText.setInputType(InputType.TYPE_CLASS_PHONE);
								}
								// A password field also creates confirmPassword, tagged
								// "1.textfield.pwd2" and added straight after it. It is not in
								// viewList, so its text is never posted and is only compared with
								// the password during validation.
								if (control_type.equals("password")) {
									editText.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
									if (editText != null) {
										/* re password */
										confirmPassword = new EditText(getActivity());
										confirmPassword.setId(R.id.confirm_password);
										AndroidUtils.onDrawBoarder(confirmPassword, onFocusStrokeColor, "onFocus");
										confirmPassword.setHint(getResources().getString(R.string.confirm_password_field_hint));
										confirmPassword
												.setInputType(InputType.TYPE_CLASS_TEXT
														| InputType.TYPE_TEXT_VARIATION_PASSWORD);
										fieldParams.setMargins(margin, margin, margin, 0);
										confirmPassword.setLayoutParams(fieldParams);
										confirmPassword.setTag("1.textfield.pwd2");
									}
								}
								// Date fields take no typed input: TYPE_NULL and no touch-mode
								// focus leave a tap free to open the picker. The last date field
								// built becomes etDisplayDate, which receives every picked date.
								if (control_type.equals("date")
										&& editText != null) {
									editText.setInputType(InputType.TYPE_NULL);
									editText.setFocusableInTouchMode(false);
									etDisplayDate = editText;
									setCurrentDateOnView(editText);
									addListenerOnDateEditText(editText);
								}

								// Hour fields work like date fields; the last one built becomes
								// etDisplayTime and receives every picked time.
								if (control_type.equals("hour")
										&& editText != null) {
									editText.setInputType(InputType.TYPE_NULL);
									editText.setFocusableInTouchMode(false);
									etDisplayTime = editText;
									setCurrentTimeOnView(editText);
									addListenerOnTimeEditText(editText);
								}
								fieldParams.setMargins(margin, margin, margin, 0);
								editText.setLayoutParams(fieldParams);
								viewList.add(editText);
								formbody.addView(editText);
								// confirmPassword is added after the password field, so it sits
								// directly beneath it.
								if (control_type.equals("password")
										&& editText != null) {
									formbody.addView(confirmPassword);
								}
							}
						}

						/*
						 * Display the submit button and prepare the post data
						 * for posting in the dynamic system and validate the
						 * form
						 */
						if (StringsUtils.isNotEmpty(submit_button)) {
							// The button exists only when submit_button is non-empty. Its label is
							// uppercased here and may be lowercased again in the styling loop
							// below.
							Button btnSubmit = new Button(getActivity());
							btnSubmit.setId(R.id.dynamic_button);
							btnSubmit.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.ad_btn_blue_large));
							btnSubmit.setText(submit_button.toUpperCase());
							btnSubmit.setPadding(10, 0, 10, 0);
							btnSubmit.setTextSize(16);
							btnSubmit.setTextColor(Color.WHITE);
							// Doubled top and bottom margins separate the button from the fields.
							btnParams.setMargins(margin, margin + margin, margin, margin + margin);
							btnSubmit.setLayoutParams(btnParams);
							formbody.setGravity(Gravity.CENTER);
							formbody.addView(btnSubmit);

							/* execute on the submit button click of the form */
							btnSubmit.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// loadStatus is forced true so FormDataSubmitTask.onPreExecute
									// may show the dialog. A dialog is created only when the page
									// progress bar is GONE after dismissPBar; otherwise null is
									// passed on.
									loadStatus = true;
									ProgressDialog myProgressDialog = null;
									dismissPBar();
									if (loadStatus
											&& pBarLayout.getVisibility() == View.GONE) {
										myProgressDialog = new ProgressDialog(
												getActivity());
										myProgressDialog
												.setMessage(getResources()
														.getString(
																R.string.data_sending_text));
										myProgressDialog.setCancelable(false);
										myProgressDialog.setIndeterminate(true);
										myProgressDialog.setProgress(0);
										myProgressDialog.show();
									}
									try {
										/* retriving back the json string */
										JSONObject jObject = new JSONObject(
												results);
										/* processing each field one by one */
										JSONArray fields = jObject
												.getJSONArray("fields");
										// viewPointer advances only for fields that have a view in
										// viewList, so the two stay aligned. Example: fields
										// hidden, name, terms, email give viewList [name, email];
										// k=1 reads index 0 and k=3 reads index 1.
										int viewPointer = 0;
										/*
										 * collect the entered value of each
										 * field for posting
										 */
										for (int k = 0; k < fields.length(); k++) {
											String control_type;
											String name;
											String default_value;
											JSONObject field = fields
													.getJSONObject(k);
											control_type = field
													.optString("control_type");
											name = field.optString("name");

											if (control_type.equals("hidden")) {
												// A hidden field posts its default_value under its
												// name only when that value is present and
												// non-empty.
												if (!field.isNull("default_value")) {
													default_value = field
															.optString("default_value");
													if (StringsUtils
															.isNotEmpty(default_value))
														mData.put(name,
																default_value);
												}
												continue;
											} else if (control_type
													.equals("terms")) {
												continue;
											} else if (control_type
													.equals("list")) {
												// The selected label is turned into its value
												// through spinMap and trimmed before storing.
												if (viewList.get(viewPointer) instanceof Spinner) {
													Spinner spinner = (Spinner) viewList
															.get(viewPointer);
													String dataKey = String
															.valueOf(spinner
																	.getSelectedItem());

													mData.put(
															name,
															spinMap.get(dataKey)
																	.trim());
												}
											} else if (control_type
													.equals("text")) {
												// Multi-line fields are EditTexts, which are
												// TextViews, so this check holds for them.
												if (viewList.get(viewPointer) instanceof TextView) {
													TextView tv = (TextView) viewList
															.get(viewPointer);
													mData.put(name, tv
															.getText()
															.toString());
												}
											} else {
												if (viewList.get(viewPointer) instanceof EditText) {
													EditText et = (EditText) viewList
															.get(viewPointer);
													mData.put(name, et
															.getText()
															.toString());
												}
											}
											viewPointer++;
										}
										/*
										 * validate the form field before
										 * posting to the dynamic system
										 */
										int blank = 0;
										int email = 0;
										int extra1 = 0;
										int extra2 = 0; int notRequired = 0;
										Animation shakeMyHead = AnimationUtils
												.loadAnimation(getActivity(),
														R.anim.shake);
										for (View item : viewList) {
											if (item instanceof EditText) {
												EditText curEt = (EditText) item;
												Integer length = curEt
														.getText().toString()
														.trim().length();
												// If a field has no tag, the exception is caught and
												// tag stays null, so the check below skips that
												// field. A tag of "1.email" splits into required "1"
												// and control_type ".email".
												String tag = null;
												try {
													tag = curEt.getTag()
															.toString();
												} catch (Exception e) {
													e.printStackTrace();
												}
												String required = "";
												String control_type = "";
												if (StringsUtils
														.isNotEmpty(tag)
														&& tag.contains(".")) {
													required = tag
															.substring(
																	0,
																	tag.indexOf("."))
															.trim();
													control_type = tag
															.substring(tag
																	.indexOf("."))
															.trim();

												}
												// Untagged fields were built with an empty required
												// flag, and they are not validated.
												if (StringsUtils
														.isNotEmpty(required)
														&& StringsUtils
																.isNotEmpty(control_type)) {
													/*
													 * required field found to process
													 */
													if (required.equals("1")
															|| required
																	.equals("true")) {
														/*
														 * if the required
														 * field is empty then
														 * shake the edit text
														 * and give alert
														 * message box
														 */
														if (length == 0) {
															// An empty required field shakes, buzzes, gets the
															// error border and counts as blank. continue skips
															// the format checks for it.
															curEt.setAnimation(shakeMyHead);
															vibrate.vibrate(250L);
															AndroidUtils.onDrawBoarder(curEt, onErrorStrokeColor, "onError");
															if (control_type.equals(".date")
																	|| control_type.equals(".hour")) {
																// Date and hour fields become focusable but stay
																// unfocusable in touch mode, so a tap still opens
																// the picker rather than the keyboard.
																curEt.setFocusable(true);
																curEt.setFocusableInTouchMode(false);
															}
															++blank;
															continue;
														} else {
															if (control_type.equals(".email")) {
																/*
																 * validate
																 * email field
																 * whether the
																 * email is in
																 * valid format
																 * or not
																 */
																boolean status = StringsUtils
																		.isEmailValid(((EditText) item)
																				.getText()
																				.toString()
																				.trim());
																// A valid address restores the focus border and
																// hides both error messages.
																if (status) {
																	AndroidUtils.onDrawBoarder(curEt, onFocusStrokeColor, "onFocus");
																	msgTop.setVisibility(View.GONE);
																	msgBottom.setVisibility(View.GONE);
																} else {
																	curEt.setAnimation(shakeMyHead);
																	vibrate.vibrate(250L);
																	AndroidUtils.onDrawBoarder(curEt, onErrorStrokeColor, "onError");
																	++email;
																}
															} else if (control_type
																	.equals(".password")) {
																/*
																 * validate
																 * password
																 * field whether
																 * user entered
																 * password and
																 * confirm
																 * password is
																 * match or not
																 */
																if (!curEt
																		.getText()
																		.toString()
																		.equals(confirmPassword
																				.getText()
																				.toString())) {
																	// The password and confirm texts must match exactly,
																	// with no trimming; on a mismatch both fields shake
																	// and get the error border.
																	curEt.setAnimation(shakeMyHead);
																	confirmPassword.setAnimation(shakeMyHead);
																	vibrate.vibrate(250L);
																	AndroidUtils.onDrawBoarder(curEt, onErrorStrokeColor, "onError");
																	AndroidUtils.onDrawBoarder(confirmPassword, onErrorStrokeColor, "onError");
																	++extra1;
																}
															} else {
																// Other required fields that are not empty pass and
																// get the focus border.
																AndroidUtils.onDrawBoarder(curEt, onFocusStrokeColor, "onFocus");
															}
														}
													} else {
														// Tagged fields whose flag is neither "1" nor "true"
														// count as optional and just get the focus border.
														notRequired++;
														AndroidUtils.onDrawBoarder(curEt, onFocusStrokeColor, "onFocus");
													}
												}
											}
										}
										/*
										 * end of valiadation
										 */

										int cp_length = confirmPassword
												.getText().toString().length();
										/*
										 * Processing the form for posting if
										 * all field validation cases passed
										 */
										if (blank == 0 && email == 0
												&& extra1 == 0 && cp_length != 0
												&& checkBox.isChecked()
												&& haveNetConnection()) {
											// Submission needs no blank, email or mismatch errors,
											// a non-empty confirm field, a checked terms box and a
											// connection. confirmPassword and checkBox are read
											// here, so the form must include a password and a
											// terms field; any exception goes to the catch below,
											// which closes the dialog. An earlier submit task is
											// cancelled before a new one posts mData to post_url.
											if (submitTask != null)
												submitTask.cancel(true);
											submitTask = new FormDataSubmitTask(
													mData, getActivity(),
													myProgressDialog);
											try {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
													SDK11.executeOnThreadPool(
															submitTask, new String[] { post_url });
												} else {
													submitTask.execute(post_url);
												}
											} catch (RejectedExecutionException e) {
											}
										} else {
											// At least one check failed: the dialog is closed and
											// one message is reported by priority.
											if (myProgressDialog != null
													&& myProgressDialog
															.isShowing())
												myProgressDialog.dismiss();
											// An unchecked terms box counts as a blank field, so
											// it reports the blank-field message.
											if (!checkBox.isChecked()) {
												AndroidUtils.onDrawBoarder(checkBox, onErrorStrokeColor, "onError");
												checkBox.setAnimation(shakeMyHead);
												vibrate.vibrate(250L);
												++blank;
											}
											// Messages come in this order: blank fields, then
											// invalid email, then empty confirm field, then
											// mismatch. Each shown message returns at once.
											if (blank > 0) {
												setErrorMessageTopBottom(R.string.blank_field_error);
												return;
											} else if (blank == 0 && email > 0) {
												setErrorMessageTopBottom(R.string.email_field_error);
												return;
											} else if (cp_length == 0) {
												// An empty confirm field with a non-empty password
												// was also counted as a mismatch; decrementing
												// extra1 cancels that, so the confirm-empty message
												// wins. Example: password "abc" with an empty
												// confirm field takes extra1 from 1 to 0 and extra2
												// to 1.
												confirmPassword.setAnimation(shakeMyHead);
												vibrate.vibrate(250L);
												AndroidUtils.onDrawBoarder(confirmPassword, onErrorStrokeColor, "onError");
												++extra2; --extra1;
											}

											if (extra1 > 0) {
												setErrorMessageTopBottom(R.string.password_not_matched);
												return;
											} else if (extra2 > 0) {
												setErrorMessageTopBottom(R.string.confirm_password_field_empty);
												return;
											}
											// Reached only when every check passed but the device
											// is offline.
											if (!haveNetConnection()) {
												showAlertBoxForWIFI();
											}
										}
									} catch (Exception e) {
										// A JSON, lookup or view error stops the submit and closes
										// any open dialog.
										e.printStackTrace();
										if (myProgressDialog != null
												&& myProgressDialog.isShowing())
											myProgressDialog.dismiss();
									}
								}

							});
						}

						try {
							// Restyles every EditText and Spinner in the form body, including
							// confirmPassword, which is not in viewList. The focus border is drawn
							// last, so it is the one that shows.
							int loopLength = formbody.getChildCount();

							for (int i = 0; i < loopLength; i++) {
								View view = formbody.getChildAt(i);
								if (view != null) {
									if (view instanceof EditText || view instanceof Spinner) {
										AndroidUtils.onDrawBoarder(view, defaultStrokeColor, "");
										if (view instanceof EditText) {
											EditText etFieldText = ((EditText) view);
											etFieldText.setTextColor(HackyColorParser.parseColor(styleMap.get("text_color")));
											etFieldText.setTextSize(Float.valueOf(styleMap.get("text_size")));
											// Child index 2 takes focus. With a form_message
											// header the children start header, msgTop, so index 2
											// is the first field; without a header it is the
											// second field.
											if (i == 2)
												etFieldText.requestFocus();
											etFieldText.setHintTextColor(HackyColorParser.parseColor(styleMap.get("hint_text_color")));
										}
										AndroidUtils.onDrawBoarder(view, onFocusStrokeColor, "onFocus");
									}
									if (view instanceof Button) {
										((Button) view).setTextColor(HackyColorParser.parseColor(styleMap.get("submit_button_text_color")));
										((Button) view).setTextSize(Float.valueOf(styleMap.get("submit_button_text_size")));
										// The submit label is lowercased when the flag is "NO",
										// undoing the uppercase set when the button was made.
										if (styleMap.get("submit_button_text_is_uppercase").equalsIgnoreCase("NO"))
											((Button) view).setText(((Button) view).getText().toString().toLowerCase());
									}
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							dismissPBar();
						}
						// The progress bar is dismissed on every exit path, which is why each
						// nested catch also calls dismissPBar.
						dismissPBar();
					} catch (JSONException e) {
						e.printStackTrace();
						dismissPBar();
					}
				}
				
				dismissPBar();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				dismissPBar();
			}
			dismissPBar();
		}
	}

	/*
	 * posting the form data to dynamic web service and get the
	 * successful/failure status in the json format / JSON Result
	 */
	private class FormDataSubmitTask extends AsyncTask<String, Void, String> {
		/**
		 * Null when the page progress bar was still visible at submit time.
		 */
		private ProgressDialog mProgressDialog = null;
		private HashMap<String, String> mData = new HashMap<String, String>();
		private Context mCtx;

		/*
		 * below is the constructor of the form data submitting asyntask get data
		 * to post, context, and processing dialog to display alert with the form
		 * message
		 */
		public FormDataSubmitTask(HashMap<String, String> keyValuePairs,
				Context context, ProgressDialog myProgressDialog) {
			// The caller's map is stored, not copied, so the values posted are those in that map
			// when doInBackground runs.
			this.mData = keyValuePairs;
			this.mCtx = context;
			this.mProgressDialog = myProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown only while loadStatus is true and a dialog was passed in; the
			// submit handler has usually shown it already.
			if (loadStatus && mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);
			String result = "";

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						mData.size());

				// Every map entry becomes one form pair. A key equal to "pwd" in any case is sent
				// as Md5Encoder.encode of its value, and all other values are trimmed. The body is
				// URL-encoded as UTF-8.
				for (Map.Entry<String, String> entry : mData.entrySet()) {
					if (entry.getKey().equalsIgnoreCase("pwd"))
						nameValuePairs.add(new BasicNameValuePair(entry
								.getKey(), Md5Encoder.encode(entry.getValue())));
					else
						nameValuePairs.add(new BasicNameValuePair(entry
								.getKey(), entry.getValue().trim()));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = httpclient.execute(httppost);
				if (response.getEntity() != null) {
					try {
						result = EntityUtils.toString(response.getEntity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (ClientProtocolException e) {
				// Any failure shows the offline state and returns an empty result, which
				// onPostExecute treats as no reply.
				handleExceptions(offlineBody, pBarLayout, "nonet");
				e.printStackTrace();
			} catch (IOException e) {
				handleExceptions(offlineBody, pBarLayout, "nonet");
				e.printStackTrace();
			}catch (IllegalStateException e) {
				handleExceptions(offlineBody, pBarLayout, "nonet");
				e.printStackTrace();
			}catch (Exception e) {
				handleExceptions(offlineBody, pBarLayout, "nonet");
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			/*
			 * process the JSON string and retrieve "code", success "message"
			 * success / error and extract each value and store in a variable
			 * which will be displaying with Alert box with the title message
			 */
			try {
				// An empty reply only closes the dialog and shows no message.
				if (result.trim().equals("") || result == null) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} else {
					try {
						JSONObject jObject = new JSONObject(result);
						// The reply must carry an integer "code" and a "message". Code 200 shows
						// the success dialog, and any other code shows the failure dialog with the
						// server's message.
						Integer feedback = jObject.getInt("code");
						String feedbackMessage = jObject.get("message")
								.toString().trim();

						if (feedback == 200) {
							showSuccessMessage(mCtx, feedbackMessage);
						} else {
							showFailureAlert(mCtx, feedbackMessage);
						}
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					} catch (JSONException e) {
						// A reply without the needed keys, or one that is not JSON, just closes
						// the dialog.
						e.printStackTrace();
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * public method to display the success message and closing the form
	 */
	protected void showSuccessMessage(final Context context, String feedbackMessage) {
		// Nothing is shown for a null context.
		if (context != null) {
			CustomDialog.Builder alertDialog = new CustomDialog.Builder(context);
			alertDialog.setIcon(R.drawable.icon_success);
			alertDialog.setTitle(R.string.message_title);
			alertDialog.setMessage(feedbackMessage);
			// The only button is OK, in the negative slot. It hides the submit button, found by
			// its fixed id, so it can't be pressed again before finish() closes the form.
			alertDialog.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							/* disable submit button */
							Button btnsubmit = ((Button) findViewById(R.id.dynamic_button));
							btnsubmit.setVisibility(View.GONE);

							/*
							 * closes the form page and loads back the previous
							 * page / screen / activity
							 */
							finish();
						}
					});

			alertDialog.show();
		}
	}

	/*
	 * simple method to show the error message in a dialog
	 */
	protected void showFailureAlert(final Context context, String feedbackMessage) {
		if (context != null) {
			CustomDialog.Builder alertDialog = new CustomDialog.Builder(context);
			alertDialog.setIcon(R.drawable.icon_alert);
			alertDialog.setTitle(R.string.message_title);
			alertDialog.setMessage(feedbackMessage);
			// OK just cancels the dialog, leaving the form filled in so it can be corrected and
			// resubmitted.
			alertDialog.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.cancel();
						}
					});

			alertDialog.show();
		}
	}


	/*
	 * Date time picker code implemented below
	 */

	private void setCurrentDateOnView(EditText etDate) {

		// Only seeds the picker state; the field text stays empty until the user picks, and the
		// EditText argument is not read. The month is zero-based, as Calendar gives it.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR) - 18; // preselect the year 18 years back
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Calendar months are zero-based, so month + 1 is written. A January pick arrives as 0 and
	 * goes to TimeDateUtils.dateFormatterOut as a month-day-year string starting "1-", with a
	 * trailing space.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when a date is set in the dialog, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			if (etDisplayDate != null) {
				etDisplayDate.setText(TimeDateUtils
						.dateFormatterOut((month + 1) + "-" 
								+ day + "-" + year + " "));
				AndroidUtils.onDrawBoarder(etDisplayDate, onFocusStrokeColor, "onFocus");
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates each dialog once through this method and reuses it afterwards. Ids
		// other than the two picker ids yield null.
		switch (id) {
		case DATE_DIALOG_ID:
			// date picker with the stored date
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		// The time picker is built in 24-hour mode from the stored hour and minute.
		case TIME_DIALOG_ID:
			// time picker with the stored time
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					true);
		}
		return null;
	}

	private void setCurrentTimeOnView(EditText etDate) {

		// Seeds the time picker with the current hour and minute; the field stays empty until a
		// pick is made.
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// The picked values are stored only when an hour field exists. Hour and minute each
			// pass through StringsUtils.pad and are joined with a colon.
			if (etDisplayTime != null) {
				hour = selectedHour;
				minute = selectedMinute;
				etDisplayTime.setText(new StringBuilder().append(StringsUtils.pad(hour))
						.append(":").append(StringsUtils.pad(minute)));
				AndroidUtils.onDrawBoarder(etDisplayTime, onFocusStrokeColor, "onFocus");
			}
		}
	};

	private void addListenerOnDateEditText(EditText etDate) {
		// Every date field opens the same dialog, whose result is written into etDisplayDate.
		etDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
	}

	private void addListenerOnTimeEditText(EditText etTime) {
		// Every hour field opens the same dialog, whose result is written into etDisplayTime.
		etTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
	}

	// Add items into spinner list
	private void addItemsOnSpinner(Activity activity, Spinner spin,
			List<String> spinDataList) {
		// simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item the open
		// list; the adapter shows the list passed in.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, spinDataList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(dataAdapter);
	}

	/**
	 * initializing some variable at class level
	 */
	private CheckBox checkBox;
	/**
	 * Created only when a password field is built; the submit handler reads it on every submit.
	 */
	private EditText confirmPassword;
	private LinearLayout formbody;
	/**
	 * Both tasks are kept so that starting a new run can cancel the previous one.
	 */
	private FormDataSubmitTask submitTask;
	private FormViewParserTask viewParseTask;
	/**
	 * Passed to showDialog and matched in onCreateDialog to choose the picker.
	 */
	private static final int DATE_DIALOG_ID = 999;
	private static final int TIME_DIALOG_ID = 998;
	/**
	 * Picker state shared by every date field; month is zero-based.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * The last date and hour fields built; the pickers write their results into these.
	 */
	private TextView etDisplayDate, etDisplayTime;
	/**
	 * Exists only if the form has a terms field; without it, setErrorMessageTopBottom shows
	 * nothing.
	 */
	private AlertView msgBottom;
	private ClickableTextView tvTerms;
	private TextView msgTop;
	// (a private LinearLayout offlineBody here hid the base class's error view and stayed null, so offline showed nothing)
	private Button resetBtn;

	// store post_url, terms_url, request_type, form_message, submit_button
	private String request_type = "", form_message = "", terms_url = "",
			post_url = "", submit_button = "";
	// global flag variable which will decide whether to display the initial
	// progress bar or not
	private boolean loadStatus = false;
	/**
	 * Input views in JSON field order; the submit handler indexes it with viewPointer.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Filled with the fixed keys when the form is built and with field values keyed by name at
	 * each submit. Values from an earlier attempt stay until overwritten.
	 */
	private HashMap<String, String> mData = new HashMap<String, String>();
	/*
	 * variables for spinner used to store the list and keys pair
	 */
	private List<String> spinnerData = new ArrayList<String>();
	/**
	 * Option label to value for every list field on the form.
	 */
	private HashMap<String, String> spinMap = new HashMap<String, String>();

	/**
	 * Base request URL; onCreateContentView appends the query string to it.
	 */
	private String REG_API_URL = "http://api.formservice.example/getform.php?";
	private HashMap<String, String> styleMap = new HashMap<String, String>();
	/**
	 * These defaults hold until onPostExecute reads the style map; defaultStrokeColor is never
	 * replaced.
	 */
	private int defaultStrokeColor = Color.GRAY;
	private int onFocusStrokeColor = Color.BLUE;
	private int onErrorStrokeColor = Color.RED;
	private int fill = Color.WHITE;
	private int stroke = Color.LTGRAY;
	private int strokeWidth = 2;
	private float cornerRadius = 4.0f;

	@Override
	public Activity getActivity() {
		// Returns the base class's activity field when it is set, and this activity otherwise.
		return (null != activity) ? activity : this;
	}

	private void setErrorMessageTopBottom(int string_id) {
		// Runs only with a non-zero message id and after both message views exist. msgTop gets the
		// text and style but stays GONE; msgBottom is made visible with the same text, colour and
		// size, an icon in the text colour and an icon size of 14.
		if (string_id != 0 && msgTop != null && msgBottom != null) {
			int textColor = HackyColorParser.parseColor(styleMap.get("error_message_text_color"));
			float textSize = Float.valueOf(styleMap.get("error_message_text_size"));
			msgTop.setVisibility(View.GONE);
			msgTop.setText(getString(string_id));
			msgTop.setTextColor(textColor);
			msgTop.setTextSize(textSize);
			msgBottom.setVisibility(View.VISIBLE);
			msgBottom.setAlertMessage(getString(string_id));
			msgBottom.setMessageColor(textColor);
			msgBottom.setMessageSize(textSize);
			msgBottom.setIconColor(textColor);
			msgBottom.setIconSize(14);
		}
	}
	
	@Override
	public void onBackPressed() {

		// Plain back navigation, with no confirmation and no cleanup.
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		// The analytics session ends in onStop and starts in onStart, so each visible period of
		// the screen is one session.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
