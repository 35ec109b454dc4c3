/*
 * Shows the detail screen for one service, chosen by the "uniqueid" intent extra. onCreate builds
 * the request URL through the inner task, saves it in preferences and starts the task, hiding the
 * scroll view behind a progress bar. The task fills the shared detailMap either from the network,
 * then saving the rows to the database, or offline from the cached "app_services" row. On success
 * it posts onCreateContentView to the UI thread, which styles the box from app settings, adds form
 * and website buttons and starts the image download. Form buttons go through switchActivity, which
 * may route to login before startFormActivity.
 */
package com.zentetix.v2.activities.detailview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.loginregistration.FormViewActivity;
import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Relies on detailMap, mForms, haveNet and several views that come from the superclass. The inner
 * task writes detailMap on a background thread, and the UI reads it only after the task has posted
 * onCreateContentView.
 */
public class ServiceDetailActivity2 extends PayPalPaymentActivity {
	private ServiceDetailAsyncTask serviceDetailTask;
	/**
	 * Stays "" when the extra is absent or empty; then no task is started and startFormActivity
	 * launches nothing.
	 */
	private String service_uniqueid = "";
	private DownloadImagesTask downloadImageTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailView = setContentView(R.layout.service_details_view_layout2,R.id.services_main_scroll_container);
		setScrollView();
		
		//GET EXTRA
		if(in.hasExtra("uniqueid")) {
			service_uniqueid = in.getStringExtra("uniqueid");
			productsParentId = service_uniqueid;
			
			if(!StringsUtils.isEmpty(service_uniqueid)) {
				// The scroll view stays hidden until onCreateContentView has filled it; that
				// method dismisses the progress bar and shows the view again.
				showPBar();
				mScrollView.setVisibility(View.GONE);
				serviceDetailTask = new ServiceDetailAsyncTask(service_uniqueid,true);
				// The URL is stored under "detail_view_url" before the task runs, and the same
				// string is passed to it as urls[0].
				String url = serviceDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				// If the executor rejects the task, the exception is swallowed and the screen
				// stays on the progress bar.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(serviceDetailTask, new String[]{url});
					} else {
						serviceDetailTask.execute(new String[]{url});
					}
				}
				catch (RejectedExecutionException e) {  }
			}
		}
	}

	/**
	 * Deprecation is suppressed for setBackgroundDrawable below. The inner task calls this on the
	 * UI thread once detailMap holds a row.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContentView() {
		// Assigned before the superclass call so that call already sees the bottom padding view.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		super.onCreateContentView();  //must come before any controls are loaded... *****

		//set custom background from settings
		if(IPConstants.app_settings.containsKey("app_custom_service_bg")) {
			// The custom background is loaded only when that setting exists.
			bgContainer.loadImage(IPConstants.app_settings.get("app_custom_service_bg"),true,null);
		}

		if(mBackButton!=null){
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
		}
		// Defaults are a 10 margin, a 2 border and the configured radius; a full-width setting of
		// "yes" sets all three to 0, so the box runs edge to edge with no border or rounding.
		int margin = 10;
		int borderWidth = 2;
		// A missing or non-numeric radius setting makes parseInt throw here.
		int borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
		
		if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
			margin = 0;
			borderWidth = 0;
			borderRadius = 0;
		}
		
		//colors
		int titleColor;
		// In each colour setting below, "clear" in any case means transparent; any other value
		// goes to HackyColorParser.
		if(IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) titleColor = Color.TRANSPARENT;
		else titleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
		
		int textColor;
		if(IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) textColor = Color.TRANSPARENT;
		else textColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
		
		int boxBorderColor;
		if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) boxBorderColor = Color.TRANSPARENT;
		else boxBorderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
		
		// The border is fully opaque (255) unless its colour is "clear", in which case it gets
		// alpha 0.
		int borderAlpha;
		if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) borderAlpha = 0;
		else borderAlpha = (int) 255; 
		
		int boxBgColor;
		if(IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) boxBgColor = Color.TRANSPARENT;
		else boxBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));

		// The setting is a fraction from 0 to 1. For example "0.5" gives 127.5, which rounds to
		// 128, and "1" gives 255.
		int alpha = Math.round(255 * Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))); //round after multiplication
		
		// Offline, the sync bar reports whether cached data exists, judged by the row's
		// "insertdate".
		if(!haveNet) {
			LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
			syncLayout.setVisibility(View.VISIBLE);
			syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
			TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
			TextView tvSyncDate = (TextView) syncLayout.findViewById(R.id.tvSyncTime);
			tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
			tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());
			
			String mInsertDate = detailMap.get("insertdate"); //check if data exist
			// With no insert date, the bar shows the uncompleted message and a warning icon and
			// hides the date.
			if(StringsUtils.isEmpty(mInsertDate)) {
				tvSync.setText(getString(R.string.last_synced_uncompleted));
				tvSyncDate.setVisibility(View.GONE);
				AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
				tvIcon.setVisibility(View.VISIBLE);
	    		tvIcon.setIconByKey("icon_warning_sign");
			}
			else {
				tvSync.setText(getString(R.string.last_synced_completed));
				tvSyncDate.setText(mInsertDate);
			}
		}

		//get layout pointers
		LinearLayout detailContainer = (LinearLayout) findViewById(R.id.detail_container);
		detailContainer.setPadding(10,10,10,10);
		
		//set backgrounds;
		GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor, alpha, borderAlpha, borderWidth, null); 
		
		detailContainer.setBackgroundDrawable(lvBg);
		
		//get text pointers
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setTextColor(titleColor);
		tvTitle.setText(detailMap.get("title"));
		
		TextView tvText = (TextView) findViewById(R.id.text);
		tvText.setTextColor(textColor);
		// The "text" field is rendered as HTML at 12dip, which the text size setting further down
		// may override.
		tvText.setText(Html.fromHtml(detailMap.get("text")));
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		
		// Replaces the title set above with its upper-case form when the setting is "yes".
		if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase")&& IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) tvTitle.setText(detailMap.get("title").toUpperCase());
		
		if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
			// The font file is looked up in the assets under "fonts/" plus the name from the
			// setting.
			Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_title_box_font_android"));
			tvTitle.setTypeface(tvTitleTypeface);
		}
		// setTextSize(float) takes scaled pixels, unlike the dip size set on the body text.
		if(IPConstants.app_settings.containsKey("app_std_title_box_size")) tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));		
		
		if(IPConstants.app_settings.containsKey("app_std_text_box_font_android")) {
			Typeface tvHeaderTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_text_box_font_android"));
			tvText.setTypeface(tvHeaderTypeface);
		}
		if(IPConstants.app_settings.containsKey("app_std_text_box_size")) tvText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));

		//layout params
		LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The horizontal margin is 10 or 0 as chosen above; the vertical margin is always 5.
		detailViewLayout.setMargins(margin, 5, margin, 5);
		detailContainer.setLayoutParams(detailViewLayout);
		
		LinearLayout formContainer = (LinearLayout) detailView.findViewById(R.id.form_page_button);
		LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		formLayoutParams.setMargins(margin, 0, margin, 5);

		// Adds one button per form map; an empty "button_name" falls back to the book_now string.
		// Each listener captures its own formMap.
		for (final ConcurrentHashMap<String, String> formMap : mForms) {
			String s;
			if(StringsUtils.isEmpty(formMap.get("button_name"))) s = getString(R.string.book_now);
			else s = formMap.get("button_name").trim();

			ClickableLayout formBtn = new ClickableLayout(getActivity(),"form");
			formBtn.setTexts(IPConstants.app_settings.get("icon_list_ul"),s);
			formContainer.addView(formBtn);
			
			formBtn.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			switchActivity(formMap);
	    		}
			});
		}

		// link_url_1 takes priority; link_url_2 is used only when the first is empty, and the
		// container is hidden when both are empty.
		final String mUrl1 = detailMap.get("link_url_1");
		final String mUrl2 = detailMap.get("link_url_2");

		LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.website_button);
		if(StringsUtils.isNotEmpty(mUrl1)) {
			ClickableLayout webButton = new ClickableLayout(getActivity(),"web");
			webButton.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
			webButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The stored link passes through urlBuilder and opens with ACTION_VIEW; an
						// exception such as a missing handler is only logged.
						Intent viewIntent = new   Intent("android.intent.action.VIEW", Uri.parse(StringsUtils.urlBuilder(mUrl1)));
						startActivity(viewIntent);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			websiteContainer.addView(webButton);
		}
		else if(StringsUtils.isNotEmpty(mUrl2)) {
			// Same button as above, built from the second link.
			ClickableLayout webButton = new ClickableLayout(getActivity(),"web");
			webButton.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
			webButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent viewIntent = new   Intent("android.intent.action.VIEW", Uri.parse(StringsUtils.urlBuilder(mUrl2)));
						startActivity(viewIntent);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			websiteContainer.addView(webButton);
		}
		else if(StringsUtils.isEmpty(mUrl1) && StringsUtils.isEmpty(mUrl2)) {
			websiteContainer.setVisibility(View.GONE);
		}

		//progress bar
		LinearLayout pLayout =(LinearLayout) detailView.findViewById(R.id.id_progressBar);
		mPic = (ImageView) detailView.findViewById(R.id.pic);

		// Online, the progress layout shows and the picture stays hidden until its download;
		// offline, both are hidden.
		if(haveNet){
			pLayout.setVisibility(View.VISIBLE);
		}
		else{ 
			pLayout.setVisibility(View.GONE);
			mPic.setVisibility(View.GONE);
		}
		if(pLayout.getVisibility()==View.VISIBLE){
			mPic.setVisibility(View.GONE);
		}
		widthDevice = getDeviceWidth();
		// An image is fetched only online and when "image" is non-empty. The path is userid, then
		// the device width with "x0", then the image name; a 720 px width gives "720x0/".
		if(detailMap.get("image").length()>0 && haveNet){
			String imageUrl =  new StringBuilder()
					.append("http://cdn.studio-host.example/")
					.append(IPConstants.app_settings.get("userid"))
					.append("/").append(widthDevice)
					.append("x0/")
					.append(detailMap.get("image")).toString();
			// The task is given only the view, so the URL travels in its tag.
			mPic.setTag(imageUrl);

			// Any earlier download is cancelled before a new task replaces it, since this method
			// can run more than once.
			if(downloadImageTask!=null) downloadImageTask.cancel(true);
			downloadImageTask = new DownloadImagesTask(widthDevice,getActivity(),pLayout);
			downloadImageTask.execute(mPic);
		}
		else{
			pLayout.setVisibility(View.GONE);
			mPic.setVisibility(View.GONE);
		}
		// Undoes the hiding done in onCreate now that content is in place.
		dismissPBar();
		mScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the internal-login setting stored under "ServicesListActivity2". "yes" with no session
	 * sends the user to LoginViewActivity; any other or missing value goes straight to the form.
	 */
	private void switchActivity(ConcurrentHashMap<String, String> formMap) {
		try {
			String has_internal_login = "";
			
			Cursor c = mDatabaseHelper.getInternalLoginSettings("ServicesListActivity2");
			if(c!=null) {
				if(c.getCount() > 0) {
				    c.moveToFirst();
				    has_internal_login = c.getString(c.getColumnIndex("has_internal_login"));
			   }
			   // The cursor is handed to manageCursor only when the query returned one.
			   CursorUtils.manageCursor(c);
			}
			
			if(StringsUtils.isNotEmpty(has_internal_login)){
				if(has_internal_login.equalsIgnoreCase("yes")){
					loginMap = SessionProvider.sessionManager(ServiceDetailActivity2.this);
			        // A session map with more than one entry counts as logged in; 0 or 1 entries
			        // lead to the login screen.
			        if(loginMap.size() > 1) startFormActivity(formMap);
			        else {
			        	try {
			        		String requestType = formMap.get("request_type");
			    	    	String requestSection = formMap.get("request_section");
			    			Intent intent = new Intent(getActivity(),LoginViewActivity.class);
			    			
			    			/*
			    			 *	CHECK IF DEEP LINK DATA WAS PASSED TO ONCREATE
			    			 */      	
			    			if(getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")) {
			    				// Deep-link extras are forwarded only when both "Id" and
			    				// "isInternalLink" came in with this activity.
			    				intent.putExtra("Id",getIntent().getStringExtra("Id"));
			    				intent.putExtra("isInternalLink",getIntent().getBooleanExtra("isInternalLink", false));
			    			}
			    			
			    			// These extras let the login screen return to this service's request
			    			// after sign-in.
			    			intent.putExtra("fromParent","NO");
			    	    	intent.putExtra("root_activity","ServiceDetailActivity2");
			    			// Empty values default to "booking_basic" and "services"; non-empty
			    			// ones are trimmed. startFormActivity applies the same rule.
			    			intent.putExtra("request_type", StringsUtils.isEmpty(requestType) ? "booking_basic" : requestType.trim());
			    			intent.putExtra("request_section", StringsUtils.isEmpty(requestSection) ? "services" : requestSection.trim());
			    			intent.putExtra("request_item_id", service_uniqueid);
			    			startActivity(intent);
			    		}
			    		catch(Exception e) {
			    			e.printStackTrace();
			    		}
			        }
				}
				else startFormActivity(formMap);
			}
			else startFormActivity(formMap);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Launches FormViewActivity only when service_uniqueid is set, mForms is non-empty and formMap
	 * has at least two entries. A map holding only "button_name" launches nothing.
	 */
	private void startFormActivity(ConcurrentHashMap<String, String> formMap) {
		try {
			if(StringsUtils.isNotEmpty(service_uniqueid)) {
				try {
	             	 Intent intent = new Intent(getActivity(), FormViewActivity.class);
	             	
	             	if(mForms!=null && mForms.size() > 0 && formMap.size() >= 2) {
	             		
	             		String requestType = formMap.get("request_type");
	    	        	String requestSection = formMap.get("request_section");
	    				intent.putExtra("request_type", StringsUtils.isEmpty(requestType) ? "booking_basic" : requestType.trim());
	    	        	intent.putExtra("request_section", StringsUtils.isEmpty(requestSection) ? "services" : requestSection.trim());
	    	        	intent.putExtra("request_item_id", service_uniqueid);
	    	        	startActivity(intent);
	             	}
				}
				catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads one service row in the background, either online or from the local database, and hands
	 * it to the UI.
	 */
	@SuppressWarnings("unchecked")
	private class ServiceDetailAsyncTask extends AsyncTask {
		private String serviceUniqueId = "";
		ServiceDetailAsyncTask(String uniqueID,boolean showProgressBar) {
			super(getActivity(),false);
			// The id is used both in setupRequest and in the offline database lookup.
			this.serviceUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("DETAIL URL: "+urls[0]);
			// Online path: parse the response, take the first row, post the UI build, then save
			// all rows with the gallery images to "app_services".
			if(haveNet) {
				// queryRESTurl returns the body as a String (it was assigned to a JSONObject, which does not compile).
				String productJsonObj = queryRESTurl(getActivity(),urls[0],offlineBody,pBarLayout); //OFFLINE
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> serviceData = parseJSONWithMultiProducts(productJsonObj);
				Log.e("", "PRODUCT ARRAY DATA: "+productsArray.toString());
				// Reset to an empty map so that a failed or empty parse reaches onPostExecute as
				// "nodata".
				detailMap = new ConcurrentHashMap<String,String>();
				if(serviceData!=null && serviceData.size() > 0 && !serviceData.get(0).isEmpty()) {
					detailMap = serviceData.get(0);

                    // detailMap is replaced before this is posted, so the UI builds from the new
                    // row while the database save continues on this thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onCreateContentView(); 
                        }
                    });

					mDatabaseHelper.createOrUpdate(serviceData, mGalleryImages, "app_services", "yes");
				}
			}
			else {
				// Offline path: reads the cached row for this id and converts the cursor into the
				// same list-of-maps shape as the online data.
				Cursor c = null;
				if(StringsUtils.isNotEmpty(serviceUniqueId)) {
					c = mDatabaseHelper.getDetailByUniqueId("app_services",serviceUniqueId);
					if( c!= null && c.getCount() > 0) {
						c.moveToFirst();
					
						CopyOnWriteArrayList<ConcurrentHashMap<String,String>> servicesData = converter(c);
						detailMap = new ConcurrentHashMap<String,String>();
						if(servicesData!=null && servicesData.size() > 0) {
							detailMap = servicesData.get(0);
							
							runOnUiThread(new Runnable() {
	                            public void run() {
	                                onCreateContentView();
	                            }
	                        });
						}
					}
				}
				CursorUtils.manageCursor(c);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// An empty detailMap means neither path produced a row, so handleExceptions shows the
			// "nodata" state.
			if(detailMap==null || detailMap.isEmpty()) {
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {}
	
		/**
		 * Called from onCreate before the task is executed.
		 */
		@Override
		public String setupRequest() {
			// This appends the query to the base URL, for example
			// "&uniqid=42&currency=…&app_version=2".
			String url = new StringBuilder()
			.append(getBaseUrl("getservices"))
			.append("&uniqid=").append(serviceUniqueId)
			.append("&currency=").append(DEF_CURRENCY)
			.append("&app_version=2").toString();
			return url;
		}
	}
		
	@Override
	protected void onDestroy() {
		// Both tasks are cancelled with interruption allowed so they don't keep running after the
		// activity is gone.
		if(serviceDetailTask!=null) serviceDetailTask.cancel(true);
		if(downloadImageTask!=null) downloadImageTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// The analytics session ends in onStop and begins in onStart, so each visible period is
		// tracked separately.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
