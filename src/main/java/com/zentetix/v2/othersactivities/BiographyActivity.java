/*
 * Shows a biography screen whose content comes from the local database and is refreshed from a
 * REST call. At creation the detail box is styled from `app_settings` and, if the network is up, a
 * `BiographyRestAsyncTask` is started. In the background that task fetches the reply and runs it
 * through `parseJSON` into row maps, a delete set and ad settings, then writes those rows and
 * deletions to the `app_biography` table. When the task finishes, `onCreateContentView` rebuilds
 * the contact buttons, text and picture from the first stored row, so the screen always shows what
 * the database holds. The retry button repeats the same fetch, and `task`, `haveNet`, `mDeleteSet`
 * and `adMap` are shared across these steps.
 */
package com.zentetix.v2.othersactivities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.AdManager;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.SkypeHelper;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.ClickableLayout;
import com.zentetix.v2.widgets.R;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link ZenteTixActivity} for build Biography {@link View}
 * 
 */
public final class BiographyActivity extends ZenteTixActivity {	
	/**
	 * The image download currently running, kept so that each rebuild of the content cancels the
	 * previous download before starting a new one.
	 */
	private DownloadImagesTask downLoadImageTask;	
	
	/**
	 * The current fetch; both the first load and the retry cancel it before creating a
	 * replacement.
	 */
	private BiographyRestAsyncTask task;
	private TextView mText;
	private LinearLayout detailContainer;
	private LinearLayout contactsContainer;
		
	/**
     * Called when the activity is first created.
     * This is where you should do all of your normal static set up:
     * create views, bind data to lists, and so on.  
     * This method is called with the {@link Bundle} parameter holding the activity's previous state, 
     * if the activity is being re-created from a previous saved state 
     * in this case the Bundle parameter is the activity saved state.
     * @param savedInstanceState Activity saved state
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// `detailView` is kept because `parseJSON` later hands it to `setAd`, and `setScrollView`
		// must run before `onCreateUI` uses `mScrollView`.
		detailView = setContentView(R.layout.biography_view_layout,R.id.main_scroll_container);
		setScrollView();
		onCreateUI();
	}
	
	/**
	 * Build UI of view
	 */
	private void onCreateUI(){
		
		try {                                            				
			
			
			/*
			 * SET LEFT BUTTON
			 */
			if(isFromDashBoard && mBackButton!=null){
				// The back button is shown only when the screen was opened from the dashboard and
				// the button exists.
				mBackButton.setVisibility(android.view.View.VISIBLE);
				mBackButton.setOnClickListener(backListener);		
				if(isFromDashBoard){
					mBackButton.setIcon("f00a");
				}			
			}
			
			mMenuButton.setVisibility(android.view.View.GONE);	
			setVisibilityOfLeftMenu();
			
			/*
			 * SET TRY AGAIN LISTENER
			 */
			tvRetry.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The third flag marks this load as a retry, whereas the load started during
					// creation sets only the first flag.
					genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, true, false);
					if(offlineBody!=null){offlineBody.setVisibility(View.GONE);}
					if(pBarLayout!=null){showPBar();}
					// Any earlier fetch is cancelled so a fresh request replaces it.
					if(task!=null){task.cancel(true);}
							
					if(haveNetConnection()){
						// `doInBackground` reads `haveNet`; a task run with it false reports
						// "nonet" instead of querying the server.
						haveNet = true;						
						task = new BiographyRestAsyncTask();
						try {	
						   // Honeycomb and later start the task through
						   // `SDK11.executeOnThreadPool` with the same request URL, while older
						   // releases use plain `execute`.
						   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 	
							   SDK11.executeOnThreadPool(task,task.setupRequest());
						   } else {
							   task.execute(task.setupRequest());
						   }
						} catch (RejectedExecutionException e) {
							//NOT TO DO
						}
					}else{
						haveNet = false;							
							handleExceptions(mScrollView, offlineBody, pBarLayout, "nonet");
					}
				}
			});		
			
			/*
			 * SET BACKGROUND IMAGE
			 */
			if(IPConstants.app_settings.containsKey("app_custom_bio_bg")){
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_bio_bg"),true,null);
			}						
			detailContainer = (LinearLayout)findViewById(R.id.detail_container);	
			detailContainer.setVisibility(View.GONE);
			int boxBorderColor;
			int boxBgColor = 0;
							// The value "clear" gives a transparent border with border alpha 0;
							// any other value is parsed as a colour with full alpha 255.
							if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
								boxBorderColor = Color.TRANSPARENT;
							}else{
								boxBorderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
							}

							int borderAlpha;
							if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
								borderAlpha = 0;			
							}else{	
								borderAlpha = 255;
							}
			
							// When the box background is "clear", `boxBgColor` keeps its initial
							// value of 0.
							if(!IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")){
								boxBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
							}
							// The setting is a fraction turned into an alpha from 0 to 255; for
							// example "0.8" gives round(204.0) = 204 and "1" gives 255. A
							// non-numeric value throws `NumberFormatException`, which jumps to the
							// catch below, shows "nodata" and starts no fetch.
							int	alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255);
							int	margin = 10;
							int borderWidth = 2;
							// A non-integer radius also throws `NumberFormatException` and ends in
							// the same "nodata" path.
							int	borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
				
			
							// Full-width boxes drop margin, border and rounding so the box spans
							// edge to edge with square corners.
							if (IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
								margin = 0;
								borderWidth = 0;
								borderRadius = 0;					
							} 
							
							detailContainer.setPadding(10, 10, 10, 10);
			
							// The drawable is built after the full-width override, so that
							// override's zero radius and width take effect here.
							GradientDrawable lvBg =	CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor, alpha, borderAlpha, borderWidth, null);
			

							detailContainer.setBackgroundDrawable(lvBg);
							LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
							// Horizontal margins follow the full-width choice, while 5 above and
							// below is fixed.
							detailViewLayout.setMargins(margin, 5, margin, 5);
							detailContainer.setLayoutParams(detailViewLayout);
							detailContainer.setVisibility(View.VISIBLE);			
							contactsContainer = (LinearLayout)findViewById(R.id.contacts_button);	
		

					
			// The first flag marks this as the initial load, unlike the retry path.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
			if(haveNetConnection()){
				if(task!=null){task.cancel(true);}
				task = new BiographyRestAsyncTask();
				try {	
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
						SDK11.executeOnThreadPool(task,task.setupRequest());
					} else {
						task.execute(task.setupRequest());
					}
				} catch (RejectedExecutionException e) {
					//NOT TO DO
				}
			}else{					
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nonet");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
		}
	}
	
	/**
	 * Build Main UI of view
	 */	
	@Override
	public void onCreateContentView() {		
		// Only the first row of the biography cursor is used.
		final Cursor c;
		try {		
			c = mDatabaseHelper.getBiography();
			if (c.getCount() > 0) {
				c.moveToFirst();
				mScrollView.setVisibility(android.view.View.VISIBLE);
				final String mPhone1 = c.getString(c.getColumnIndex("phone1"));					
				final String mPhone2 = c.getString(c.getColumnIndex("phone2"));
				final String mEmail = c.getString(c.getColumnIndex("email"));				
				final String mWebsite = c.getString(c.getColumnIndex("url"));
				final String mySkypyId = c.getString(c.getColumnIndex("social_contact"));			
				// Old buttons are removed first, because every finished fetch (including a retry)
				// calls this method again and would otherwise add duplicates.
				contactsContainer.removeAllViews();
				// Each contact button is added only for a non-empty value, in the order phone1,
				// phone2, email, website, Skype.
				if(StringsUtils.isNotEmpty(mPhone1)){
					final ClickableLayout phoneButton1 = new ClickableLayout(getActivity(), "call");
					phoneButton1.setTexts(IPConstants.app_settings.get("icon_phone_call_square"),mPhone1);
					phoneButton1.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							try{
								// `ACTION_CALL` places the call directly; any failure to start it,
								// such as a missing permission or no handler, is caught and only
								// printed.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone1));
								startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});							
					contactsContainer.addView(phoneButton1);					
				}							
				if (StringsUtils.isNotEmpty(mPhone2)) {
					final ClickableLayout phoneButton2 = new ClickableLayout(getActivity(), "call");
					phoneButton2.setTexts(IPConstants.app_settings.get("icon_phone_call_square"),mPhone2);
					phoneButton2.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							try{
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone2));
								startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});					
					contactsContainer.addView(phoneButton2);
				}				
				if (StringsUtils.isNotEmpty(mEmail)) {
					emailBtn = new ClickableLayout(getActivity(), "email");
					emailBtn.setTexts(IPConstants.app_settings.get("icon_envelope"),R.string.std_link_sendmail);
					emailBtn.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							try{
								// `ACTION_SENDTO` with a mailto URI opens a mail app addressed to
								// the stored email.
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mEmail));
								startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
					});					
					contactsContainer.addView(emailBtn);
				}				
				if (StringsUtils.isNotEmpty(mWebsite)) {
					webBtn = new ClickableLayout(getActivity(), "web");
					webBtn.setTexts(IPConstants.app_settings.get("icon_globe"),R.string.std_link_website);
					webBtn.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							try{								
								// The stored website first goes through `StringsUtils.urlBuilder`
								// before being parsed and opened with a VIEW intent.
								Intent viewIntent = new Intent("android.intent.action.VIEW",
										Uri.parse(StringsUtils.urlBuilder(mWebsite)));
								startActivity(viewIntent);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					contactsContainer.addView(webBtn);
				}	
				
				if (StringsUtils.isNotEmpty(mySkypyId)) {
					ClickableLayout skypeBtn = new ClickableLayout(getActivity(), "skype");
					skypeBtn.setTexts(IPConstants.app_settings.get("icon_skype"), R.string.std_link_skype);
					skypeBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The Skype id is passed unchanged to `SkypeHelper`.
							SkypeHelper.initiateSkypeUri(getActivity(), mySkypyId);
						}
					});
					contactsContainer.addView(skypeBtn);
				}
				
				int textColor;
				// The text colour follows the same "clear" rule as the box colours.
				if(IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")){
					textColor = Color.TRANSPARENT;
				}else{
					textColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
				}
				mText = (TextView) findViewById(R.id.text); 				
				mText.setText((c.getString(c.getColumnIndex("text"))));
				mText.setTextColor(textColor);
				LinearLayout pLayout = (LinearLayout) findViewById(R.id.id_progressBar);
				mPic = (ImageView) findViewById(R.id.pic);
				// When online, the progress layout shows; when offline, both it and the picture
				// are hidden.
				if(haveNetConnection()){
					pLayout.setVisibility(android.view.View.VISIBLE);
				}else{
					pLayout.setVisibility(android.view.View.GONE);
					mPic.setVisibility(android.view.View.GONE);
				}
				// While the progress layout shows, the picture stays hidden; the download task is
				// given `pLayout` along with the image.
				if (pLayout.getVisibility() == android.view.View.VISIBLE) {
					mPic.setVisibility(android.view.View.GONE);
				}				
				widthDevice = getDeviceWidth();				
				// A non-empty image name builds a CDN path from userid, then the device width
				// followed by "x0", then the name; for example, width 720 and "a.jpg" give
				// ".../720x0/a.jpg".
				if (c.getString(c.getColumnIndex("image")).length() > 0) {					
					String imageUrl = "http://cdn.builder.example/"+IPConstants.app_settings.get("userid")+"/"+widthDevice+"x0/"+
							c.getString(c.getColumnIndex("image"));					
					// The download task receives only the `ImageView`, so the URL is passed on its
					// tag.
					mPic.setTag(imageUrl);
					if(downLoadImageTask != null){
						downLoadImageTask.cancel(true);
					}
					downLoadImageTask = new DownloadImagesTask(widthDevice, getActivity(), pLayout);
					downLoadImageTask.execute(mPic);					
				} else {
					// With no image name, both the progress layout and the picture are hidden.
					pLayout.setVisibility(View.GONE);
					mPic.setVisibility(View.GONE);
				}				
			}else{
				// An empty table shows the "nodata" state.
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
			CursorUtils.manageCursor(c);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
		}
		// The progress bar is dismissed and the scroll view shown on every path, including the
		// "nodata" ones.
		dismissPBar();
		mScrollView.setVisibility(android.view.View.VISIBLE);
	}
	
	/**
	 * Build ad layout for Biography view
	 * @param view view holding the ad container
	 */
	public void setAd(View view){
		// `parseJSON` calls this from the background thread, so the view work is posted to the UI
		// thread.
		if(view!=null){
			final View v = view;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{			 
						adLayout = (RelativeLayout) v.findViewById(R.id.adsdkContent);		         
						if (adLayout != null) {
							adLayout.setVisibility(android.view.View.VISIBLE);
							// The previous `AdManager` is released before a new one is made, so
							// repeated fetches keep only one.
							if (mManager != null) mManager.release();
							mManager = new AdManager(getActivity(), adMap.get("adv_srv_url"), adMap.get("interstitial_pub_id"), true);
						    onClickShowBanner(v);
						}	            
					}catch(IllegalArgumentException e){
						// An `IllegalArgumentException` while setting up the ad hides the ad
						// instead of failing the screen.
						hideAd();
					}
				}
			});
		}
	}
	
	/**
	 * {@link AsyncTask} custom for Biography view
	 * 
	 */
	private class BiographyRestAsyncTask extends AsyncTask {
		BiographyRestAsyncTask() {
			super(BiographyActivity.this, false);
		}

		/**
		 * Called on the UI thread before the database write; it does nothing for this screen.
		 */
		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
						}

		/**
		 * The screen is rebuilt from the database rather than from the parsed result, so stored
		 * rows appear even when this fetch added nothing.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			onCreateContentView();
		}

		@Override
		protected Void doInBackground(String... url) {
			// `url[0]` is the string built by `setupRequest`.
			Log("URL CALLED: " + url[0]);
			try {
				String stringResult;
				if (haveNet) {
					stringResult = queryRESTurl(getActivity(), url[0], offlineBody, pBarLayout);
					// `parseJSON` also refills `mDeleteSet` and `adMap`, so it must run before
					// `deleteData` below.
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(stringResult);
					if (mDataSet !=null) {
						// A response with no insert or update rows gives an empty data set, so
						// createOrUpdate does not run for it.
						if (mDataSet.size() > 0) {							
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									onPrePostExecute(mDataSet);
								}
							});							
							mDatabaseHelper.createOrUpdate(mDataSet,null,"app_biography","yes");
						}
						// Deletions run whenever parsing succeeded, even if there were no insert
						// or update rows.
						mDatabaseHelper.deleteData(mDeleteSet, "app_biography");
					}else{
						// A null result means an empty reply or a parse error, and either is shown
						// as "nodata".
						handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
					}
				} else {
					handleExceptions(mScrollView, offlineBody, pBarLayout, "nonet");
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
			return null;
		}

		@Override
		public String setupRequest() {			
			// The request carries the table's stored last-update value and a fixed "v" parameter.
			return getOldBaseUrl("getbiography")+"&lastupdate=" + mDatabaseHelper.getLastUpdate("app_biography") + "&v=1.8";
		}
	}

	/**
	 * Parse JSON data {@link String} into a list of records; also fills the delete set and ad settings
	 * @param json
	 * @return CopyOnWriteArrayList<ConcurrentHashMap<String, String>>
	 */
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(final String json) {
		// For example, `{"insert":[{"id":1,"text":"x"}],"delete":[5]}` yields one map {id:"1",
		// text:"x"} and the delete set ["5"].
		final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		// The delete set is replaced on every call, so deletions from an earlier reply are never
		// reapplied.
		mDeleteSet = new CopyOnWriteArrayList<String>();
		try {
			// An empty or null reply skips parsing and returns null.
			if (StringsUtils.isNotEmpty(json)) {
				final JSONObject jObject = new JSONObject(json);
				final Iterator<String> keys = jObject.keys();
				while (keys.hasNext()) {
					final String currentKey = (String) keys.next();
					// Keys match case-insensitively, and "insert" and "update" rows are gathered
					// alike, with every value stored as a string through `optString`.
					if (currentKey.equalsIgnoreCase("insert")) {
						final JSONArray mJSONData = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONData.length(); i++) {
							final JSONObject innerJObject = mJSONData.getJSONObject(i);
							@SuppressWarnings("unchecked")
							final Iterator<String> innerKeys = innerJObject.keys();
							final ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								final String currentInnerKey = (String) innerKeys.next();
								dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
							}
							mDataSetJSON.add(dataMap);
						}
					} else {
						if (currentKey.equalsIgnoreCase("update")) {	
							final JSONArray mJSONData = jObject.getJSONArray(currentKey);
							for (int i = 0; i < mJSONData.length(); i++) {
								final JSONObject innerJObject = mJSONData.getJSONObject(i);
								@SuppressWarnings("unchecked")
								final Iterator<String> innerKeys = innerJObject.keys();
								final ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
								while (innerKeys.hasNext()) {
									final String currentInnerKey = (String) innerKeys.next();
										dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));	
								}	
								mDataSetJSON.add(dataMap);	
							}	
						} else {
							// Delete entries are kept as strings, whatever their JSON type.
							if (currentKey.equalsIgnoreCase("delete")) {
								final JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
								for (int i = 0; i < mJSONDelete.length(); i++) {
									final String innerItem = mJSONDelete.optString(i);
									mDeleteSet.add(innerItem);
								}
							}
						}
					}		
					/* ADS */
					if(currentKey.equalsIgnoreCase("adv_settings")){						
						final JSONObject adJsonObj = jObject.getJSONObject(currentKey);
						final Iterator<String> adKeys = adJsonObj.keys();
				        while (adKeys.hasNext()) {
							final String currentInnerKey = (String) adKeys.next();
							final String optedString = adJsonObj.optString(currentInnerKey);
							// Empty ad values are stored as "" so every key the server sent is
							// present in `adMap`.
							if(StringsUtils.isEmpty(optedString)){
								adMap.put(currentInnerKey, "");
							}else{
								adMap.put(currentInnerKey, optedString);
							}
						}	
				        // Ads are set up as soon as the settings are read, before the data rows
				        // are written.
				        setAd(detailView);	
					}
				}	
				return mDataSetJSON;				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure shows "nodata" and falls through to return null.
			handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
		}
		return null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The analytics session is ended here, pairing with the start in `onStart` so it covers
		// only the time the screen is visible.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
