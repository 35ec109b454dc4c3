/*
 * Shows the detail screen for one event. onCreate starts a background fetch keyed by the uniqueid
 * extra. The task fills the shared detailMap, from the REST response when online or from the
 * SQLite cache when not, and posts onCreateContentView to the UI thread. That method reads styling
 * from IPConstants.app_settings and event fields from detailMap to build the map, action buttons,
 * dynamic label rows, location link, texts and the header picture or video gallery. The fields
 * mLat, mLng, fullAddress, locationName and locationUniqueID are written during that setup and
 * read later by click and map listeners, so those listeners rely on onCreateContentView having run
 * first.
 */
package com.zentetix.v2.activities.detailview;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cydaria.helper.MapScroller;
import com.cydaria.helper.NiceSupportMapFragment;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.loginregistration.FormViewActivity;
import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.gallery.EmbededVideoGalleryPagerAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidup.CalendarContract;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.othersactivities.ShareActivity;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.OpenGLHelper;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;
import com.zentetix.v2.widgets.ClickableTextView;
import com.zentetix.v2.widgets.HackyViewPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends PayPalPaymentActivity. The fields used here but not declared here, such as detailMap,
 * haveNet, mDatabaseHelper, mForms, mVideoGallerys and the layout views, come from that superclass
 * chain. This class adds the event fetch, the screen layout and the event actions on top of it.
 */
public class EventDetailActivity2 extends PayPalPaymentActivity {

	/**
	 * Detail fetch started in onCreate, kept so that onDestroy can cancel it while it is still
	 * running.
	 */
	private EventsDetailRestAsyncTask eventsDetailTask;
	/**
	 * Location fetch started by linkOpenListener. It is replaced on each accepted tap, after the
	 * older task is cancelled, and it is cancelled again in onDestroy.
	 */
	private LocationDetailRestAsyncTask mLocationDetailTask;
	/**
	 * Single marker placed at the event coordinates. The scroll view's touch listener closes its
	 * info window through it. It stays null when the map is never set up, for example offline or
	 * with empty coordinates.
	 */
	protected Marker mMarker;
	/**
	 * Event id taken from the uniqueid extra. It goes into the detail request and is passed as
	 * request_item_id to the form and login screens. While it is empty, no fetch starts and no
	 * form opens.
	 */
	private String event_uniqueid = "";
	/**
	 * Location id, copied from detailMap's location_id only when both that value and uniqueID are
	 * non-empty. linkOpenListener starts no request while it is empty.
	 */
	private String locationUniqueID = "";
	/**
	 * Guards against repeated taps on the location link. It is set when a location fetch starts
	 * and cleared only in that task's onPostExecute, so taps in between are ignored.
	 */
	private boolean btnIsClicked = false;
	/**
	 * Address shown under the map and in the marker info window. It starts empty, gets the
	 * capitalised address appended, then the city. For example, address "12 main st" and city
	 * "Rome" give the address part plus ", Rome", while no address and city "Rome" gives "ROME".
	 */
	private String fullAddress = "";
	/**
	 * Location name from detailMap, reused as the uppercased title line of the marker info window.
	 */
	private String locationName = "";
	private TextView tvAddressText;
	/**
	 * True when the coordinates are missing or are a zero pair. It hides the map box and
	 * suppresses the route button and its directions intent.
	 */
	private boolean isLatLngEmpty;
	/**
	 * Raw coordinate strings from detailMap. They are parsed with Double.parseDouble for the map,
	 * and they are inserted verbatim as the destination of the directions intents.
	 */
	private String mLat = "";
	private String mLng = "";
	/**
	 * Pager inside whichever gallery container is shown. It is reassigned each time
	 * onCreateContentView decides where the gallery goes.
	 */
	private HackyViewPager mPager;
	/**
	 * Most recently created instance, returned by getEventDetailActivity. onDestroy clears it only
	 * when it still points at the instance being destroyed.
	 */
	private static EventDetailActivity2 eventActivity;
	/**
	 * Pending header-image download. It is cancelled before a replacement starts and again in
	 * onDestroy, so at most one runs per screen.
	 */
	private DownloadImagesTask downloadImageTask;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This setContentView is an overload from the class chain taking the layout id and the
		// scroll container id. Its returned view becomes detailView, which every later
		// findViewById on detailView searches.
		detailView = setContentView(R.layout.event_detail_view_layout2, R.id.events_main_scroll_container);
		setScrollView();
		
		// Published before the fetch starts, so getEventDetailActivity can return this screen
		// while it is still loading.
		eventActivity  = this;
		// Nothing is fetched without a non-empty uniqueid extra, and in that case
		// onCreateContentView is never called for this launch.
		if (in.hasExtra("uniqueid")) 
		{
			event_uniqueid = in.getStringExtra("uniqueid");
			if(StringsUtils.isNotEmpty(event_uniqueid)){
				// The content stays hidden behind the progress bar until onCreateContentView makes
				// the scroll view visible at its very end.
				showPBar();
				mScrollView.setVisibility(View.GONE);
				eventsDetailTask = new EventsDetailRestAsyncTask(event_uniqueid,true);
				// The request URL is built once. It is used as the task argument and is also
				// stored under detail_view_url in the app preferences.
				String url = eventsDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				try {
					// From Honeycomb on, the task runs through SDK11.executeOnThreadPool,
					// otherwise through execute. A RejectedExecutionException from either call is
					// caught and ignored.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					{
						SDK11.executeOnThreadPool(eventsDetailTask,url);
					} 
					else
					{
						eventsDetailTask.execute(url);
					}
				} catch (RejectedExecutionException e) { }
			
				
			}
		}
	}

	/**
	 * Builds the whole screen from detailMap and the app settings. It is called on the UI thread
	 * by EventsDetailRestAsyncTask once detailMap holds the event row. Steps run in this order:
	 * style values, offline sync bar, map, share and contact buttons, form buttons, dynamic label
	 * rows, location link, texts, then picture or gallery. At the end the progress bar is
	 * dismissed and the scroll view shown. Only NumberFormatException and
	 * Resources.NotFoundException are caught at this level.
	 */
	@Override
	public void onCreateContentView() 
	{
		// Assigned before super.onCreateContentView() runs, so the bottom padding view id is
		// already in place while that call executes.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		super.onCreateContentView();
		try {
			// The GPS tracker supplies the starting point for both directions intents, the one
			// behind the info window and the one behind the route button.
			gps = new GPSTracker(this.getActivity());		
			
			if(IPConstants.app_settings.containsKey("app_custom_events_bg")){
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_events_bg"), true,null);
			}

			// Defaults for the boxed look are a 10 px margin and rounding mode 2. When
			// app_std_box_full_width is "yes", margin, rounding and border radius all drop to
			// zero, so the boxes span the screen edge to edge.
			int margin = 10;
			int roundedCorners = 2;
			int borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
			if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")){
				margin = 0;
				roundedCorners = 0;
				borderRadius = 0;
			}
			int fillColor;
			// Every colour setting in this method follows the same rule. The literal "clear", in
			// any letter case, means Color.TRANSPARENT, and any other value goes through
			// HackyColorParser.parseColor.
			if(IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")){
				fillColor = android.graphics.Color.TRANSPARENT;
			}else{
				fillColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
			}
			int labelColor = 0; 
			if(IPConstants.app_settings.get("app_std_label_color").equalsIgnoreCase("clear"))
			{
				labelColor = android.graphics.Color.TRANSPARENT;
			}
			else
			{
				labelColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));
			}

			int borderColor ;
			if(IPConstants.app_settings.get("app_std_separator_border_color").equalsIgnoreCase("clear")){
				borderColor = android.graphics.Color.TRANSPARENT;
			}else{
				borderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_separator_border_color"));
			}
			// The box opacity setting is a fraction scaled to the 0–255 alpha range. For example,
			// "0.8" gives Math.round(0.8 * 255) = Math.round(204.0) = 204, and "1" gives 255.
			int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255);
			int titleColor = 0; 
			if(IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear"))
			{
				titleColor = android.graphics.Color.TRANSPARENT;
			}
			else
			{
				titleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
			}
			int subTitleColor = 0; 
			if(IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear"))
			{
				subTitleColor = android.graphics.Color.TRANSPARENT;
			}
			else
			{
				subTitleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
			}

			int textColor = 0; 
			if(IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear"))
			{
				textColor = android.graphics.Color.TRANSPARENT;
			}
			else
			{
				textColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
			}

			int strokeColor;
			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				strokeColor = android.graphics.Color.TRANSPARENT;
			}else{
				strokeColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}
			// Stroke alpha follows the border colour setting: 0 (the value of Color.TRANSPARENT)
			// when it is "clear", otherwise fully opaque 255.
			int strokeAlfa ;
			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				strokeAlfa =android.graphics.Color.TRANSPARENT;
			}
			else
			{
				strokeAlfa =255;
			}

			// Offline only: the sync bar is shown, styled by CustomSyncLayoutView. It shows the
			// cached row's insertdate as the last sync time. When insertdate is empty, it shows
			// the incomplete message and a warning icon instead, and hides the date line.
			if(!haveNet)
			{
				// SYNC LAYOUT
				LinearLayout SYNC = (LinearLayout) detailView.findViewById(R.id.sync);
				SYNC.setVisibility(View.VISIBLE);
				SYNC =  CustomSyncLayoutView.setSyncBarLayoutBG(SYNC, getActivity());

				TextView tvSync = (TextView) SYNC.findViewById(R.id.tvSync);
				TextView tvSyncDate = (TextView) SYNC.findViewById(R.id.tvSyncTime);

				tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
				tvSyncDate	= CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());

				String mInsertDate = detailMap.get("insertdate");
				if (StringsUtils.isEmpty(mInsertDate)) {

					tvSync.setText(getString(R.string.last_synced_uncompleted));
					tvSyncDate.setVisibility(View.GONE);

					AwesomeTextView tvIcon = (AwesomeTextView) SYNC
							.findViewById(R.id.tvAlertIcon);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setIconByKey("icon_warning_sign");
				} else {
					tvSync.setText(getString(R.string.last_synced_completed));
					tvSyncDate.setText(mInsertDate);
				}
			}

			//========================== LOCATION AND MAP ASSIGNMENT ==============================================////	
			// Getting latitude of the current location
			mLat = detailMap.get("lat");

			// Getting longitude of the current location
			mLng = detailMap.get("lng");	

			// Missing values and the matching zero pairs "0"/"0", "0.0"/"0.0" and "0.00"/"0.00"
			// count as no location. Mixed forms such as "0" with "0.0" do not match any pair, so
			// they count as a real position at 0,0.
			isLatLngEmpty = StringsUtils.isEmpty(mLat) || StringsUtils.isEmpty(mLng) || (mLat.equals("0") && mLng.equals("0")) 
					|| (mLat.equals("0.00") && mLng.equals("0.00")) || (mLat.equals("0.0") && mLng.equals("0.0"));

			//=====================================================================================================////
			if(mBackButton != null)
			{
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}

			//SEPARATORS		
			LinearLayout separator_1 = (LinearLayout) detailView.findViewById(R.id.separator_1);
			separator_1.setBackgroundColor(borderColor);

			LinearLayout separator_2 = (LinearLayout) detailView.findViewById(R.id.separator_2);
			separator_2.setBackgroundColor(borderColor);

			LinearLayout globalContainer = (LinearLayout) detailView.findViewById(R.id.detail_container);
			globalContainer.setPadding(10, 10, 10, 10);

			// The detail box and the map box below get identical shape, fill, border and alpha
			// values, so both follow the same box style.
			GradientDrawable gdContact = CustomGradientDrawable.getShapedDrawable(borderRadius, fillColor, strokeColor, alpha, strokeAlfa, roundedCorners, null);
			globalContainer.setBackgroundDrawable(gdContact);

			LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT
			);

			lv.setMargins(margin, 5, margin, 5);
			globalContainer.setLayoutParams(lv);

			tvAddressText = (TextView) findViewById(R.id.address);
			// The address text has its own fixed white box with a light grey border, independent
			// of the configured box colours.
			int shapeColor = HackyColorParser.parseColor("e7e7e7");
			GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(0, android.graphics.Color.WHITE, shapeColor, 1, null);
			tvAddressText.setBackgroundDrawable(gd);
			
			LinearLayout mapContainer = (LinearLayout) detailView.findViewById(R.id.map_container);
	
			LinearLayout.LayoutParams mapViews = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT
					);

			mapViews.setMargins(margin, 0, margin, 5);
			mapContainer.setLayoutParams(mapViews);		
			mapContainer.setPadding(0,0,0,10);

			GradientDrawable gdMap = CustomGradientDrawable.getShapedDrawable(borderRadius, fillColor, strokeColor, alpha, strokeAlfa, roundedCorners, null);
			mapContainer.setBackgroundDrawable(gdMap);
			// The map needs OpenGL ES version 2. On any other reported version, the map box is
			// hidden and showOpenGLDialog is shown instead.
			int openGLESversion = OpenGLHelper.getVersionFromPackageManager(mContext);
			if(openGLESversion == 2){	
				if(!isLatLngEmpty){
					try 
					{
						NiceSupportMapFragment fm = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

						View mapView = fm.getView();
						// Getting Google Play availability status
						int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
						// Showing status
						if(status != ConnectionResult.SUCCESS){ 

							// Play services are not usable: the map view is hidden and the
							// library's error dialog is shown with request code 10, so no camera
							// or marker is set up.
							try {
								if(mapView != null){
									mapView.setVisibility(View.GONE);
								}
								int requestCode = 10;
								Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
										requestCode);
								dialog.show();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// Offline, the map view is hidden and no marker or listener is set up,
							// while the map container itself stays visible.
							if(!haveNet){
								//===============No internet services==========================
								if(mapView != null){
									mapView.setVisibility(View.GONE);
								}
							}else{
								try {
									// Getting GoogleMap object from the fragment
									googleMap = fm.getMap();

									if(mapView != null){
										if(googleMap != null)
										{
											// The map sits inside this scroll container, which
											// would otherwise take vertical drags meant for the
											// map.
											final MapScroller mainScrollView = (MapScroller) findViewById(R.id.events_main_scroll_container);

											// A transparent image over the map receives touches
											// first and controls whether the scroll view may
											// intercept them.
											ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
											transparentImageView.setOnTouchListener(new View.OnTouchListener() {

												@Override
												public boolean onTouch(View v, MotionEvent event) {
													int action = event.getAction();
													// On down and move, the scroll view is told not to
													// intercept, and false passes the event on to the
													// map underneath. On up, interception is allowed
													// again. Vertical drags over the map therefore pan
													// the map rather than scroll the page.
													switch (action) 
													{
													case MotionEvent.ACTION_DOWN:
														// Disallow ScrollView to intercept touch events.
														mainScrollView.requestDisallowInterceptTouchEvent(true);
														return false;

													case MotionEvent.ACTION_UP:
														// Allow ScrollView to intercept touch events.
														mainScrollView.requestDisallowInterceptTouchEvent(false);
														return true;

													case MotionEvent.ACTION_MOVE:
														mainScrollView.requestDisallowInterceptTouchEvent(true);
														return false;

													default: 
														return true;
													}   
												}
											});

											// Any touch on the page brings back the address text
											// that the info window hid and closes that window.
											// Returning false lets normal scrolling continue.
											mainScrollView.setOnTouchListener(new View.OnTouchListener() {

												@Override
												public boolean onTouch(View v, MotionEvent event) {
													tvAddressText.setVisibility(View.VISIBLE);
													if(mMarker != null){
														mMarker.hideInfoWindow();
													}
													return false;
												}
											});

											adjustBanner(mainScrolId);
											// The map view stays hidden while the camera, marker,
											// circle and listeners are set up. It becomes visible
											// again at the end of this block, which is not reached
											// if a coordinate fails to parse.
											mapView.setVisibility(View.GONE);

											googleMap.getUiSettings().setZoomControlsEnabled(false);

											// A non-numeric coordinate throws
											// NumberFormatException here. That is caught just
											// below and leaves the map view hidden.
											String[] c = {mLat,mLng};
											double lat = Double.parseDouble(c[0]);
											double lng = Double.parseDouble(c[1]);
											LatLng latLng = new LatLng(lat, lng);

											// Moving CameraPosition to latLng
											googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

											// The marker icon is the bundled marker drawable
											// scaled to 0.7 of its size and converted to a bitmap
											// descriptor.
											Bitmap bMap = ((BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.marker,0.7f,getActivity())).getBitmap();
											mMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bMap)));

											// A 25 m radius circle with a light grey stroke marks
											// the point, then the camera animates to zoom level 15
											// around it.
											CircleOptions circleOptions = new CircleOptions().center(latLng).radius(25);
											googleMap.addCircle(circleOptions.strokeColor(0xffcccccc));
											googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

											// getInfoWindow returning null keeps the default
											// window frame and asks getInfoContents for the
											// inside. When fullAddress is empty, inflateMarkerView
											// hands back null, so the map uses its default
											// contents. The address text under the map is hidden
											// while the window is open.
											googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){

												@Override
												public View getInfoWindow(Marker marker) {
													return null;
												}
												@Override
												public View getInfoContents(Marker marker) {
													Object[] obj = inflateMarkerView(null,marker);
													tvAddressText.setVisibility(View.GONE);
													return (View) obj[0];
												}

											});

											// A tap on the map itself, not on the marker, restores
											// the address text that an open info window had
											// hidden.
											googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

												@Override
												public void onMapClick(LatLng latlng) {

													if(tvAddressText != null){
														if(tvAddressText.getVisibility() == View.GONE){
															tvAddressText.setVisibility(View.VISIBLE);
														}
													}
												}
											});

											// Tapping the info window opens a directions view from
											// the tracker's current position to the event
											// coordinates. Both ActivityNotFoundException and any
											// other exception are only printed.
											googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

												@Override
												public void onInfoWindowClick(Marker marker) {

													try 
													{
														if ((StringsUtils.isNotEmpty(mLat)) && (StringsUtils.isNotEmpty(mLng))) 
														{
															Intent intent = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse("http://maps.google.com/maps?saddr="
																			+ String.valueOf(gps.getLatitude())
																			+ ","
																			+ String.valueOf(gps.getLongitude())
																			+ "&daddr="
																			+ mLat
																			+ ","
																			+ mLng));
															startActivity(intent);
														}
													} 
													catch (ActivityNotFoundException e1)
													{
														e1.printStackTrace();
													} 
													catch (Exception e2)
													{
														e2.printStackTrace();
													}
												}
											});

											mapView.setVisibility(View.VISIBLE);
										}
									}

								}catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mapContainer.setVisibility(View.GONE);
				}
			}else{
				mapContainer.setVisibility(View.GONE);
				showOpenGLDialog(mContext);
			}
			// The address is appended to fullAddress here, and the city is appended later in the
			// location-link block. The address text view is filled only after both steps.
			String locationAdress = StringsUtils.capitalizeFirstLetters(detailMap.get("address"));
			if(fullAddress != null && StringsUtils.isNotEmpty(locationAdress)){
				fullAddress = fullAddress.concat(locationAdress);
			}
			//========================= TEXT AND IMAGE ==============================================////
			final String mId = detailMap.get("uniqueid");		
			final String mUrl = detailMap.get("url");
			final String mTitle = detailMap.get("title");
			// Calendar location text, for example location_name "Hall A" and address "5 Main
			// Street" give "Hall A - 5 Main Street".
			final String mLocation = detailMap.get("location_name")+" - "+locationAdress;
			final String mDescription = detailMap.get("subtitle");
			final String mImage = detailMap.get("image");
			final String mDateStart = detailMap.get("date");
			final String mDateStop = detailMap.get("date_stop");
			final String mHourStart = detailMap.get("hour");
			final String mHourStop = detailMap.get("hour_stop");

			LinearLayout share_button = (LinearLayout) detailView.findViewById(R.id.share_button);
			// Each action is a ClickableLayout with a type tag, an icon setting and a label, added
			// into a container found in detailView.
			ClickableLayout share = new ClickableLayout(getActivity(),"share");
			share.setTexts(IPConstants.app_settings.get("icon_share"),R.string.std_link_share);

			// Share hands the event's id, url, title, subtitle (as Description), image name and
			// the ad map to ShareActivity.
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(EventDetailActivity2.this,ShareActivity.class);
						intent.putExtra("Id", mId);
						intent.putExtra("Url", mUrl);
						intent.putExtra("Title", mTitle);
						intent.putExtra("Description", mDescription);
						intent.putExtra("Image",mImage);
						intent.putExtra("adMap", adMap);
						startActivity(intent);

					} 
					catch (ActivityNotFoundException e) 
					{
						e.printStackTrace();
					}
				}
			});

			share_button.addView(share);

			ClickableLayout addCalendar = new ClickableLayout(getActivity(),"calendar");
			addCalendar.setTexts(IPConstants.app_settings.get("icon_add"),R.string.std_link_add_calendar);
			addCalendar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Start and end come from the date and hour fields. Equal values get a
					// two-hour span: end = start + 2*60*60*1000 = start + 7,200,000 ms.
					long start = TimeDateUtils.prepareDateToCalendar(mDateStart,mHourStart);
					long end = TimeDateUtils.prepareDateToCalendar(mDateStop,mHourStop);
					if (start == end){
						end = start + 2*60*60*1000;
					}
					// The device calendar is checked for a duplicate before anything is inserted.
					// A match only shows the exists toast.
					if (!eventExists(start,end,mTitle)){

						// Values for a direct insert into calendar id 1 are prepared up front, but
						// they are used only when no app handles the insert intent below.
						ContentValues values = new ContentValues();
						values.put("calendar_id", 1);
						values.put("title", mTitle);
						values.put("description", mTitle);
						values.put("eventLocation", mLocation);	
						values.put("dtstart", start);
						values.put("dtend", end);						
						values.put("allDay", 0);   // 0 for false, 1 for true
						values.put("hasAlarm", 1); // 0 for false, 1 for true
						Uri url = CalendarContract.Events.CONTENT_URI;										
						Intent intent = new Intent(android.content.Intent.ACTION_INSERT)
						.setType("vnd.android.cursor.item/event")						
						.putExtra("beginTime", start)
						.putExtra("endTime", end)
						.putExtra("allDay", false)
						.putExtra("title", mTitle)
						.putExtra("description", mTitle)
						.putExtra("eventLocation", mLocation)											
						.putExtra("allDay", 0) 
						.putExtra("hasAlarm", 1);

						// If some activity resolves the ACTION_INSERT intent, the event is handed
						// to it. With none, the row is written directly through the content
						// resolver and the added toast is shown. Any exception on this path,
						// outside the inner ActivityNotFoundException catch, shows the error
						// toast.
						final List<ResolveInfo> list =
								getPackageManager().queryIntentActivities(intent, 0);
						try{		
							if (list.size() == 0) 
							{
								getContentResolver().insert(url, values);
								addedToCalendarToast();

							}
							else 
							{
								try 
								{				        
									startActivity(intent);
								} catch (ActivityNotFoundException e) 
								{
									e.printStackTrace();
								}
							}
						}catch (Exception e) {
							errorToAddCalendarToast();
						}

					}else{
						existsInCalendarToast();
					}
				}
			});
			share_button.addView(addCalendar);

			LinearLayout add_favorites_button = (LinearLayout) detailView.findViewById(R.id.add_favorites_button);

			// When the screen was opened with from_favorite set to "yes", the add-to-favourites
			// row is hidden.
			if(getIntent().hasExtra("from_favorite")){
				if(getIntent().getStringExtra("from_favorite").equalsIgnoreCase("yes")){
					add_favorites_button.setVisibility(View.GONE);
				}
			}else{
				ClickableLayout addFav = new ClickableLayout(getActivity(),"favorites");
				addFav.setTexts(IPConstants.app_settings.get("icon_star"),R.string.std_link_add_favorites);
				addFav.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The boolean returned by addFavorites for this id under "events" decides
						// between the added toast and the already-present toast.
						if (mDatabaseHelper.addFavorites(mId, "events")) {
							addedToFavToast();
						} else {
							existedInFavToast();
						}
					}
				});
				add_favorites_button.addView(addFav);
			}

			final String mEmail = detailMap.get("email");
			final String mEmailSubject = detailMap.get("title");
			final String mPhone = detailMap.get("phone");
			LinearLayout contacts_button = (LinearLayout) detailView.findViewById(R.id.contacts_button);
			//==============CONTACT BUTTON================//
			boolean noContact = true;
			// noContact records whether phone, email or website produced a button. With none of
			// the three, the whole contacts row is hidden below.
			if (!StringsUtils.isEmpty(mPhone)) {

				noContact = false;
				phoneBtn = new ClickableLayout(getActivity(),"call");
				phoneBtn.setTexts(IPConstants.app_settings.get("icon_phone_call_square"), mPhone);
				phoneBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try 
						{				        
							// ACTION_CALL places the call directly rather than opening the dialer.
							// This requires the app to hold the call-phone permission.
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone));
							startActivity(callIntent);
						} 
						catch (ActivityNotFoundException e) 
						{
							e.printStackTrace();
						}
					}
				});

				contacts_button.addView(phoneBtn);
			}
			if (!StringsUtils.isEmpty(mEmail)) {
				noContact = false;
				emailBtn = new ClickableLayout(getActivity(),"email");
				emailBtn.setTexts(IPConstants.app_settings.get("icon_envelope"), R.string.std_link_sendmail);
				emailBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						try 
						{
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							// Mail goes through a chooser titled with the send-mail string,
							// pre-filled with the event's address and its title as subject.
							emailIntent.setType("plain/text");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mEmail});
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mEmailSubject);
							startActivity(android.content.Intent.createChooser(emailIntent, mResources.getString(R.string.std_link_sendmail)));
						} 
						catch (ActivityNotFoundException e) 
						{
							e.printStackTrace();
						}
					}
				});

				contacts_button.addView(emailBtn);
			}

			if(StringsUtils.isNotEmpty(mUrl)){
				noContact = false;
				webBtn = new ClickableLayout(getActivity(),"web");
				webBtn.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
				webBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent applicationWebSite = new Intent(Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mUrl)));
							startActivity(applicationWebSite);

						}catch (Exception e) {
							e.printStackTrace();
						}					

					}
				});
				contacts_button.addView(webBtn);
			}

			if(noContact){
				contacts_button.setVisibility(View.GONE);
			}		

			//==============CALCULATE ROUTE BUTTON================//
			if(!isLatLngEmpty){
				// The route button is created only with usable coordinates. Its click handler
				// repeats the isLatLngEmpty check before opening directions from the GPS position.
				ClickableLayout direction = new ClickableLayout(getActivity(),"directions");
				direction.setTexts(IPConstants.app_settings.get("icon_marker_location"), R.string.std_link_route);
				direction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try 
						{
							if(!isLatLngEmpty){
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://maps.google.com/maps?saddr="
												+ String.valueOf(gps.getLatitude())
												+ "," 
												+ String.valueOf(gps.getLongitude())
												+ "&daddr="
												+ mLat
												+ "," 
												+ mLng));
								startActivity(intent);
							}
						} 
						catch (ActivityNotFoundException e1)
						{
							e1.printStackTrace();
						} 
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				});
				LinearLayout route_button = (LinearLayout) findViewById(R.id.route_button);
				route_button.addView(direction);
			}
			
			LinearLayout form_page_button = (LinearLayout) detailView.findViewById(R.id.form_page_button);
			LinearLayout.LayoutParams formContainerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			formContainerLayout.setMargins(margin, 0, margin, 5);

			// One booking button is created per configured form. The label is the trimmed
			// button_name, or the book_now string when that is empty, and a tap passes that form's
			// own map to switchActivity.
			for (final ConcurrentHashMap<String, String> formMap : mForms) 
			{
				String s = StringsUtils.isEmpty(formMap.get("button_name")) ? 
						mResources.getString(R.string.book_now) : formMap.get("button_name").trim();	

				ClickableLayout bookBtn = new ClickableLayout(getActivity(),"web");
				bookBtn.setTexts(IPConstants.app_settings.get("icon_list_ul"), s);
				bookBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{		   
						switchActivity(formMap);
					}
				});
				form_page_button.addView(bookBtn);
			}

			final TextView tvTitle = (TextView) detailView.findViewById(R.id.title);	
			tvTitle.setTextColor(titleColor);

			// Optional title overlay: when enabled, both a background colour and a font colour are
			// applied, replacing the title colour set just above.
			if(IPConstants.app_settings.containsKey("app_detail_title_overlay")
					&& IPConstants.app_settings.get("app_detail_title_overlay").equalsIgnoreCase("yes")){
				int title_bg_color = 0; 
				if(IPConstants.app_settings.get("app_detail_title_overlay_color").equalsIgnoreCase("clear"))
				{
					title_bg_color = android.graphics.Color.TRANSPARENT;
				}
				else
				{
					title_bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_detail_title_overlay_color"));
				}
				int title_font_color = 0; 
				if(IPConstants.app_settings.get("app_detail_title_overlay_font_color").equalsIgnoreCase("clear"))
				{
					title_font_color = android.graphics.Color.TRANSPARENT;
				}
				else
				{
					title_font_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_detail_title_overlay_font_color"));
				}
				tvTitle.setBackgroundColor(title_bg_color);
				tvTitle.setTextColor(title_font_color);
			}
			
			final TextView tvSubTitle = (TextView) detailView.findViewById(R.id.subtitle);	
			tvSubTitle.setTextColor(subTitleColor);	
			///////////////TOP AND BOTTOM SEPARATORs/////////////////////////////////////////////////
			int topBottpmSeparatorColor; 
			// This separator colour is applied after the general border colour given to the same
			// two separators earlier, so it is the one that shows.
			if(IPConstants.app_settings.get("app_detail_top_bottom_line_color_dynamic_container").equalsIgnoreCase("clear")){
				topBottpmSeparatorColor = android.graphics.Color.TRANSPARENT;
			}else{
				topBottpmSeparatorColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_detail_top_bottom_line_color_dynamic_container"));
			}
			detailView.findViewById(R.id.separator_1).setBackgroundColor(topBottpmSeparatorColor);
			detailView.findViewById(R.id.separator_2).setBackgroundColor(topBottpmSeparatorColor);
				
			try {
				// The dynamic label rows come from the detail settings JSON stored in preferences.
				// When that is empty, no rows are added.
				String json = getFromSharedPref();

				if(StringsUtils.isNotEmpty(json)){
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> detailSettings = parseOfflineJSON(json);
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> filteredDetailSettings = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();

					int totalLabels = detailSettings.size();
					int i = 0;
					if(totalLabels > 0){
						// A setting is kept only when field and active are both non-empty, active
						// is "1", and detailMap holds a non-empty value other than "0" for that
						// field. For example {field=price, active=1} with price "0" is dropped.
						while (i < totalLabels) {
							ConcurrentHashMap<String, String> settingsMap = detailSettings.get(i);
							if(settingsMap.containsKey("field") && settingsMap.containsKey("active")){
								String filed = settingsMap.get("field");
								String activity = settingsMap.get("active");
								if(StringsUtils.isNotEmpty(filed) && StringsUtils.isNotEmpty(activity)){
									if(activity.equalsIgnoreCase("1") && detailMap.containsKey(filed)){
										String fieldRelatedData = detailMap.get(filed);
										if(StringsUtils.isNotEmpty(fieldRelatedData) && !fieldRelatedData.equals("0")){
											filteredDetailSettings.add(settingsMap);
										}
									}
								}
							}
							i++;
						}
					}

					LinearLayout labelsLayout = (LinearLayout) detailView.findViewById(R.id.lables_layout);

					// Labels are laid out two per row, and an odd count adds a last row holding
					// one label. With 5 labels: 5 / 2 = 2 and 5 % 2 = 1, so 3 rows, where the last
					// row shows only index 4.
					int totalVisibleLabels = filteredDetailSettings.size();
					totalLabels = totalVisibleLabels / 2;
					boolean isFreeLabel = false;

					if(totalVisibleLabels % 2 == 1){
						isFreeLabel = true;
						totalLabels = totalLabels + 1;
					}

					i = 0;
					int mapLoc= 0;
					LinearLayout labelRow = null;
					LinearLayout.LayoutParams rowParams = null;
					while (i < totalLabels) {
						// Row i takes filtered entries 2i for the left column and 2i + 1 for the
						// right column.
						mapLoc = i*2;
						// The row is inflated without a parent, so it has no layout params until
						// addView below supplies them.
						labelRow = (LinearLayout)mLayoutInflater.inflate(R.layout.event_detail_labels_row, null);

						// Each row gets its own background drawable: an optional fill colour, an
						// optional corner radius, and a stroke that is drawn only when a border
						// width is configured.
						GradientDrawable dynamicRowBackground = new GradientDrawable();
						if(IPConstants.app_settings.containsKey("app_std_detail_dynamic_container_bg_color")){
							String color = IPConstants.app_settings.get("app_std_detail_dynamic_container_bg_color");
							if(StringsUtils.isNotEmpty(color)){
								int dynamicColor = HackyColorParser.parseColor(color);
								dynamicRowBackground.setColor(dynamicColor);
							}	
						}

						if(IPConstants.app_settings.containsKey("app_detail_border_radius_dynamic_container")){
							String radius = IPConstants.app_settings.get("app_detail_border_radius_dynamic_container");	
							if(StringsUtils.isNotEmpty(radius)){
								int cornner = Integer.valueOf(radius);
								dynamicRowBackground.setCornerRadius(cornner);	
							}
						}
						int borderColor_row_dynamic=0;
						if(IPConstants.app_settings.get("app_detail_border_color_dynamic_container").equalsIgnoreCase("clear")){
							borderColor_row_dynamic = android.graphics.Color.TRANSPARENT;
						}else{
							borderColor_row_dynamic = HackyColorParser.parseColor(IPConstants.app_settings.get("app_detail_border_color_dynamic_container"));
						}
						if(IPConstants.app_settings.containsKey("app_detail_border_width_dynamic_container")){
							String radius = IPConstants.app_settings.get("app_detail_border_width_dynamic_container");	
							if(StringsUtils.isNotEmpty(radius)){
								int width = Integer.valueOf(radius);
								dynamicRowBackground.setStroke(width, borderColor_row_dynamic);										
							}
						}

						if(labelRow != null){
							labelRow.setBackgroundDrawable(dynamicRowBackground);
						}
						View dashView = labelRow.findViewById(R.id.vBar_middle);
						boolean freeLabel = false;
						// The last row drops both bottom lines. When that row holds a single
						// label, it also hides the middle bar and the second column.
						if (i == totalLabels-1)
						{
							if(isFreeLabel){
								freeLabel = true;
								if(dashView != null){
									dashView.setVisibility(View.GONE);
								}

								labelRow.findViewById(R.id.column_two).setVisibility(View.GONE);
							}
							View viewBottomLeft = labelRow.findViewById(R.id.hBar_bottomLeft);
							viewBottomLeft.setVisibility(View.GONE);

							View viewBottomRight = labelRow.findViewById(R.id.hBar_bottomRight);
							viewBottomRight.setVisibility(View.GONE);	
						}	

						//[LEFT COLUMN]
						TextView tvIcon1 =  (TextView) labelRow.findViewById(R.id.text_icon_one);
						// Left-column label text comes from detailMap for the setting's field.
						TextView tvDesc = (TextView) labelRow.findViewById(R.id.tv_label_one);
						ConcurrentHashMap<String, String> mapOne = filteredDetailSettings.get(mapLoc);
						Set<Map.Entry<String, String>> c1 = mapOne.entrySet();
						Iterator<Map.Entry<String, String>> j1 = c1.iterator();

						// only the first entry of the settings map is inspected
						if (j1.hasNext()) {
							Map.Entry<String, String> entry1 = j1.next();
							if(entry1.getKey().equalsIgnoreCase("field")){
								String entyValue = entry1.getValue().trim();
								if(detailMap.containsKey(entyValue)){	
									String stringLabelOne = detailMap.get(entyValue);
									if(StringsUtils.isNotEmpty(stringLabelOne)){
										if (entyValue.equalsIgnoreCase("date")){
											stringLabelOne = TimeDateUtils.formatDate2(stringLabelOne);
											tvDesc.setText(stringLabelOne);
										}

										if (entyValue.equalsIgnoreCase("category")	||entyValue.equalsIgnoreCase("city")) {
											stringLabelOne = WordUtils.capitalize(stringLabelOne.toLowerCase());
											tvDesc.setText(stringLabelOne);
										}else{
											tvDesc.setText(stringLabelOne);
										}	
										tvDesc.setTextColor(labelColor);

									}
								}
							}
						}
						// The icon glyph comes from the setting's icon_char and is drawn with the
						// icon web font.
						tvIcon1.setText(Html.fromHtml(StringsUtils.getIconChar(mapOne.get("icon_char"))));
						tvIcon1.setTypeface(webFont);
						
						// A non-empty style map for icon_style_key sets the icon to 20 sp and
						// recolours its background. The cast requires that background to be a
						// GradientDrawable. The stroke has a dash width and gap of 0, so it is
						// solid.
						HashMap<String,String> styleMapOne = StyleJSONParser.getStyleMap(mapOne.get("icon_style_key"));
						if(styleMapOne.size()>0){
							tvIcon1.setTextSize(20);
							GradientDrawable bgShapeOne = (GradientDrawable) tvIcon1.getBackground();
							tvIcon1.setTextColor(HackyColorParser.parseColor(styleMapOne.get("icon_color")));
							bgShapeOne.setColor(HackyColorParser.parseColor(styleMapOne.get("bg_color")));
							bgShapeOne.setStroke(Integer.valueOf(styleMapOne.get("border_width")), HackyColorParser.parseColor(styleMapOne.get("border_color")),0,0);
						}

						//[RIGTH COLUMN]
						TextView tvDesc2 = null;

						// The right column is filled only when the row holds two labels. For the
						// single-label last row, tvDesc2 stays null and the later styling skips
						// it.
						if(!freeLabel){
							TextView tvIcon2 = (TextView) labelRow.findViewById(R.id.text_icon_two);
							tvDesc2 = (TextView) labelRow.findViewById(R.id.tv_label_two);
							ConcurrentHashMap<String, String> mapTwo = filteredDetailSettings.get(mapLoc + 1);
							Set<Map.Entry<String, String>> c2 = mapTwo.entrySet();
							Iterator<Map.Entry<String, String>> j2 = c2.iterator();

							if (j2.hasNext()) {
								Map.Entry<String, String> entry2 = j2.next();
								if(entry2.getKey().equalsIgnoreCase("field")){
									String entyValue = entry2.getValue();
									if(detailMap.containsKey(entyValue)){	
										String stringLabelTwo = detailMap.get(entyValue);
										if(StringsUtils.isNotEmpty(stringLabelTwo)){
											if (entyValue.equalsIgnoreCase("date_stop")){
												stringLabelTwo = TimeDateUtils.formatDate2(stringLabelTwo);
												tvDesc2.setText(stringLabelTwo);
											}

											if (entyValue.equalsIgnoreCase("category")){
												stringLabelTwo = WordUtils.capitalize(stringLabelTwo.toLowerCase());
												tvDesc2.setText(stringLabelTwo);	
											}else{
												tvDesc2.setText(stringLabelTwo);
											}
											tvDesc2.setTextColor(labelColor);	

										}else{
											tvDesc2.setVisibility(View.GONE);

										}
									}
								}
							}
							tvIcon2.setText(Html.fromHtml(StringsUtils.getIconChar(mapTwo.get("icon_char"))));
							tvIcon2.setTypeface(webFont);
							HashMap<String,String> styleMapTwo = StyleJSONParser.getStyleMap(mapTwo.get("icon_style_key"));
							if(styleMapTwo.size()>0){
								GradientDrawable bgShapeTwo = (GradientDrawable) tvIcon2.getBackground();
								tvIcon2.setTextSize(20);
								tvIcon2.setTextColor(HackyColorParser.parseColor(styleMapTwo.get("icon_color")));
								bgShapeTwo.setColor(HackyColorParser.parseColor(styleMapTwo.get("bg_color")));
								bgShapeTwo.setStroke(Integer.valueOf(styleMapTwo.get("border_width")), HackyColorParser.parseColor(styleMapTwo.get("border_color")),0,0);
							}
						}
						// The configured label colour and size replace the earlier label colour,
						// but only on label views that are still visible. Both settings must be
						// present and non-empty.
						if(IPConstants.app_settings.containsKey("app_detail_label_color_dynamic_container") && IPConstants.app_settings.containsKey("app_detail_label_size_dynamic_container")){
							String labelColorDynamic = IPConstants.app_settings.get("app_detail_label_color_dynamic_container");
							String labelSizeDynamic = IPConstants.app_settings.get("app_detail_label_size_dynamic_container");

							if(StringsUtils.isNotEmpty(labelColorDynamic) && StringsUtils.isNotEmpty(labelSizeDynamic)){

								int lableTxtColor = HackyColorParser.parseColor(labelColorDynamic);
								int lableTxtSize = Integer.valueOf(labelSizeDynamic);
								if(tvDesc != null){
									if(tvDesc.getVisibility() == View.VISIBLE){
										tvDesc.setTextColor(lableTxtColor);
										tvDesc.setTextSize(lableTxtSize);
									}
								}

								if(tvDesc2 != null){
									if(tvDesc2.getVisibility() == View.VISIBLE){
										tvDesc2.setTextColor(lableTxtColor);
										tvDesc2.setTextSize(lableTxtSize);
									}
								}	
							}
						}
						// The middle bar is recoloured only while it is visible, so a single-label
						// last row keeps it hidden.
						if(IPConstants.app_settings.containsKey("app_std_detail_dynamic_container_separator_color")){

							String separatorColorDynamic = IPConstants.app_settings.get("app_std_detail_dynamic_container_separator_color");
							if(dashView != null){
								if(dashView.getVisibility() == View.VISIBLE){
									dashView.setBackgroundColor(HackyColorParser.parseColor(separatorColorDynamic));
								}
							}
						}

						// Inserted at position i, so the rows stay in filtered order at the top of
						// the labels layout.
						labelsLayout.addView(labelRow, i);
						//Initialize 
						int row_margin=0; 
						// Side margins are 5 px only when app_std_box_full_width is "NO",
						// otherwise 0.
						if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("NO")){
							row_margin = 5;
						}
						// Margins are changed after addView, because only then does the row carry
						// LinearLayout params generated by its parent.
						rowParams = (LinearLayout.LayoutParams) labelRow.getLayoutParams();
						rowParams.setMargins(row_margin, 0, row_margin, 0);

						i++;
					}
				}
				/////////////BACKGROUND LINK STYLE///////////////
				View topView = (View) findViewById(R.id.topView);
				// Location row: name, city and icon are drawn in the link colour, with a
				// disclosure arrow loaded from the app_arrow_svc_ico setting.
				final ClickableTextView tvLocationName = (ClickableTextView)detailView.findViewById(R.id.location_name);
				final ClickableTextView tvCityName = (ClickableTextView) detailView.findViewById(R.id.city_name);
				final AwesomeTextView tvCityIcon = (AwesomeTextView)detailView.findViewById(R.id.city_icon);
				ImageView bt_arrow = (ImageView)detailView.findViewById(R.id.disclosure_icon);
				BitmapDrawable db = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_arrow_svc_ico"),getActivity());
				bt_arrow.setImageDrawable(db);

				tvCityIcon.setIcon(IPConstants.app_settings.get("icon_marker_location"));
				tvCityIcon.setIconSize(13);

				int linkColor; 
				linkColor = getLinkTextColor(); 
				tvLocationName.setTextColor(linkColor);
				tvCityName.setTextColor(linkColor);
				tvCityIcon.setIconColor(linkColor);

				boolean locIdIsEmpty = false;
				// The row becomes clickable, opening the location screen, only when location_id
				// and uniqueID are both non-empty. If location_id is present but either value is
				// empty, the row is marked for hiding below.
				if(detailMap.containsKey("location_id")){
					String locationid = detailMap.get("location_id");

					if(StringsUtils.isNotEmpty(locationid)){
						if(StringUtils.isNotEmpty(uniqueID)){
							locationUniqueID = locationid;
							topView.setOnClickListener(linkOpenListener);
						}else{
							locIdIsEmpty =true ;
						}
					}else{
						locIdIsEmpty =true ;
					}
				}
				locationName = detailMap.get("location_name");
				String cityName = detailMap.get("city");

				// Counts how many of location name and city are missing. When both are missing
				// (count 2), the name view is shown again with the default link text.
				int countLocationLable = 0;
				if(StringsUtils.isNotEmpty(locationName)){
					tvLocationName.setText(locationName.toUpperCase());	

				}else{
					countLocationLable =countLocationLable+1;
					tvLocationName.setVisibility(View.GONE);
				}
				if(StringsUtils.isNotEmpty(cityName)){
					tvCityName.setText(StringsUtils.capitalizeFirstLetters(cityName));
					// The city is joined to an existing address with ", ". Without an address it
					// is uppercased, for example "Rome" becomes "ROME".
					if(StringsUtils.isNotEmpty(fullAddress)){
						fullAddress = fullAddress.concat(", "+cityName);	
					}else{
						fullAddress = fullAddress.concat(cityName.toUpperCase());
					}

				}else{
					countLocationLable =countLocationLable+1;
					tvCityIcon.setVisibility(View.GONE);
					tvCityName.setVisibility(View.GONE);
				}
				if(countLocationLable ==2){
					tvLocationName.setVisibility(View.VISIBLE);
					tvLocationName.setText(mResources.getString(R.string.default_text_link_location));

				}
				// A hidden row gets no styling. Otherwise it gets the pressed and normal
				// background, and the optional link font and link font size.
				if(locIdIsEmpty){
					topView.setVisibility(View.GONE);
				}else{
					if(topView != null){
						setBackgroundDrawables(topView);
					}
					if(IPConstants.app_settings.containsKey("app_std_box_link_font_android")){
						Typeface typeFace = null;
						// Fonts are loaded from the app assets under fonts/ using the file name
						// given in the setting.
						typeFace = Typeface.createFromAsset(mResources.getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_box_link_font_android"));
						if(typeFace != null) {
							tvLocationName.setTypeface(typeFace);
							tvCityName.setTypeface(typeFace);
						}
					}
					if(IPConstants.app_settings.containsKey("app_std_box_link_font_size")){
						tvLocationName.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_box_link_font_size")));
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// The address text is filled only here, after the city has been added to fullAddress.
			tvAddressText.setTextColor(textColor);	
			tvAddressText.setText(fullAddress);
			
			TextView tvText = (TextView) detailView.findViewById(R.id.text);
			// The body text is trimmed and rendered as HTML. The 12 dip size here is replaced when
			// app_std_text_box_size is set, and that setting is applied in sp.
			tvText.setText(Html.fromHtml(detailMap.get("text").trim()));
			tvText.setTextColor(textColor);	
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

			
			tvTitle.setText(detailMap.get("title"));

			tvSubTitle.setText(StringsUtils.capitalizeFirstLetters(detailMap.get("subtitle")));
			// With app_std_title_table_uppercase set to "yes", the title text set just above is
			// replaced by its uppercase form.
			if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase"))
			{
				if((IPConstants.app_settings.get("app_std_title_table_uppercase")).equalsIgnoreCase("yes"))
				{
					tvTitle.setText(detailMap.get("title").toUpperCase());
				}
			}

			if(IPConstants.app_settings.containsKey("app_std_title_box_font_android"))
			{
				Typeface typeFaceTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_title_box_font_android"));
				tvTitle.setTypeface(typeFaceTitle);
				// The address text under the map shares the title font.
				tvAddressText.setTypeface(typeFaceTitle);	
			}

			if(IPConstants.app_settings.containsKey("app_std_title_box_size"))
			{
				tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));
			}

			if(IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android"))
			{
				Typeface typeFaceSubtitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_subtitle_box_font_android"));
				tvSubTitle.setTypeface(typeFaceSubtitle);
			}

			if(IPConstants.app_settings.containsKey("app_std_subtitle_box_size"))
			{
				tvSubTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_box_size")));
			}

			if(IPConstants.app_settings.containsKey("app_std_text_box_font_android"))
			{
				Typeface typeFaceHeaders = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_text_box_font_android"));
				tvText.setTypeface(typeFaceHeaders);
			}

			if(IPConstants.app_settings.containsKey("app_std_text_box_size"))
			{
				tvText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));
				tvAddressText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));

			}

			// An empty subtitle hides its view instead of leaving a blank line.
			if(detailMap.get("subtitle").length() == 0){
				tvSubTitle.setVisibility(View.GONE);
			}
			String image = detailMap.get("image");
			boolean flagVideoGallery = false;
			boolean isBottomGallery = false;

			// With event_embeded_video_gallery set to "yes" and no image, both flags are true: the
			// gallery fills video_gallery_container and the picture is hidden. With "yes" and an
			// image, isBottomGallery is false: the gallery goes to bottom_video_gallery_container
			// and the picture stays. Any other value, or no setting, shows only the picture.
			if(IPConstants.app_settings.containsKey("event_embeded_video_gallery")){
				String videoGalleryMenu = IPConstants.app_settings.get("event_embeded_video_gallery");

				if(StringsUtils.isNotEmpty(videoGalleryMenu)){
					if(videoGalleryMenu.equalsIgnoreCase("yes") && StringsUtils.isEmpty(image)){
						flagVideoGallery = true;
						isBottomGallery = true;
					}else if(videoGalleryMenu.equalsIgnoreCase("yes") && StringsUtils.isNotEmpty(image)){
						flagVideoGallery = true;
						isBottomGallery = false;
					}else{
						flagVideoGallery = false;
						isBottomGallery = false;
					}
				}
			}
			
			if(flagVideoGallery){
				if(isBottomGallery){
					if(mVideoGallerys != null){
						if(mVideoGallerys.size() > 0){
							detailView.findViewById(R.id.pic).setVisibility(View.GONE);
							detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
							detailView.findViewById(R.id.video_gallery_container).setVisibility(View.VISIBLE);
							mPager = (HackyViewPager) findViewById(R.id.galley_view_pager);

							// A pager that already has an adapter is refreshed with
							// notifyDataSetChanged instead of getting a new adapter.
							if(mPager.getAdapter() ==null){
								EmbededVideoGalleryPagerAdapter mAdapter = new EmbededVideoGalleryPagerAdapter(getSupportFragmentManager(), mVideoGallerys);
								mPager.setAdapter(mAdapter);

							}else{
								mPager.getAdapter().notifyDataSetChanged();
							}
						}else{
							detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
							detailView.findViewById(R.id.video_gallery_container).setVisibility(View.GONE);
						}
					}else{
						detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
						detailView.findViewById(R.id.video_gallery_container).setVisibility(View.GONE);
					}
				}else{
					if(mVideoGallerys != null){
						if(mVideoGallerys.size() > 0){
							detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.VISIBLE);
							detailView.findViewById(R.id.video_gallery_container).setVisibility(View.GONE);
							detailView.findViewById(R.id.pic).setVisibility(View.GONE);
							mPager = (HackyViewPager) findViewById(R.id.bottom_galley_view_pager);
							if(mPager.getAdapter() ==null){
								EmbededVideoGalleryPagerAdapter mAdapter = new EmbededVideoGalleryPagerAdapter(getSupportFragmentManager(), mVideoGallerys);
								mPager.setAdapter(mAdapter);

							}else{
								mPager.getAdapter().notifyDataSetChanged();

							}
						}else{
							detailView.findViewById(R.id.video_gallery_container).setVisibility(View.GONE);
							detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
						}
					}else{
						detailView.findViewById(R.id.video_gallery_container).setVisibility(View.GONE);
						detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
					}
				}
			}

			// The picture is shown unless the gallery replaces it. When the gallery is off, both
			// gallery containers are hidden.
			if(!flagVideoGallery || !isBottomGallery){
				detailView.findViewById(R.id.pic).setVisibility(View.VISIBLE);
				if(!flagVideoGallery){
					detailView.findViewById(R.id.video_gallery_container).setVisibility(View.GONE);
					detailView.findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
				}
				//=========Preload images===============//
				LinearLayout pLayout = (LinearLayout)detailView.findViewById(R.id.id_progressBar);
				// With a connection, the progress layout is shown and the picture stays hidden
				// until the download. Offline, both are hidden, so no picture appears.
				mPic = (ImageView) detailView.findViewById(R.id.pic);		
				if (haveNetConnection()) 
				{
					pLayout.setVisibility(View.VISIBLE);
				} else 
				{
					pLayout.setVisibility(View.GONE);
					mPic.setVisibility(View.GONE);
				}
				if(pLayout.getVisibility() == View.VISIBLE){
					mPic.setVisibility(View.GONE);
				}
				// getting width of the screen
				widthDevice = getDeviceWidth();
				//=====================================//
				if (image.length() > 0) 
				{
					// The image path is built from the userid setting, the device width with a 0
					// height, and the stored image name.
					image = "http://cdn.imagehost.example/" + IPConstants.app_settings.get("userid") + "/" + widthDevice + "x0/" + image;
					// The full URL is put on the view as its tag before the view is handed to
					// DownloadImagesTask.
					mPic.setTag(image);
					// A pending download is cancelled first, so only one runs for this screen.
					if (downloadImageTask != null)
					{
						downloadImageTask.cancel(true);
					}
					downloadImageTask = new DownloadImagesTask(widthDevice,getActivity(),pLayout);
					downloadImageTask.execute(mPic);

				} 
				else 
				{
					pLayout.setVisibility(View.GONE);
					mPic.setVisibility(View.GONE);
				}
			}
			// Reached only when nothing above threw. This reveals the content that onCreate hid.
			dismissPBar();
			mScrollView.setVisibility(View.VISIBLE);
		
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the device calendar for an event with exactly the same title whose stored dtstart
	 * gives the same TimeDateUtils.getDate value as start; end is not compared. Every event row is
	 * read through the calendar events provider, and the cursor is closed on both return paths.
	 */
	private boolean eventExists(long start,long end,String title) {
		// Projection array. Creating indices for this array instead of doing
		// dynamic lookups improves performance.
		String[] EVENT_PROJECTION = new String[] {
				"calendar_id",
				"title",
				"description",
				"dtstart",
				"dtend",
				"eventLocation"

		};

		// The indices for the projection array above.
		final int PROJECTION_TITLE_INDEX = 1;
		final int PROJECTION_DATESTART_INDEX = 3;


		Cursor cursorCal = getActivity().getContentResolver().query(
				Uri.parse("content://com.android.calendar/events"),
				EVENT_PROJECTION,
				null,
				null,
				null);

		// The cursor is positioned on the first row before reading. With an empty result, the loop
		// below runs zero times and false is returned.
		cursorCal.moveToFirst();

		// The array is used only for its length, the row count, which bounds the walk over the
		// cursor.
		String[] cNames = new String[cursorCal.getCount()];
		for (int i = 0;i<cNames.length;i++){
			String title_stored = cursorCal.getString(PROJECTION_TITLE_INDEX);
			String date = cursorCal.getString(PROJECTION_DATESTART_INDEX);
			// Titles are compared case-sensitively, and rows with a null title never match.
			if (title_stored != null && title_stored.equals(title) && TimeDateUtils.getDate(Long.parseLong(date)).equals(TimeDateUtils.getDate(start))){
				cursorCal.close();
				return true;
			}else{
				cursorCal.moveToNext();
			}
		}
		cursorCal.close();
		return false;
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();	
	}

	/**
	 * Returns the most recently created instance that has not been destroyed, or null.
	 */
	public static EventDetailActivity2 getEventDetailActivity(){

		return eventActivity;
	}

	/**
	 * Decides whether a form needs a login first. It reads the has_internal_login flag stored for
	 * EventsViewPagerActivity2. Only the value "yes" can lead to the login screen, and an empty or
	 * other value goes straight to startFormActivity. Any exception is printed and nothing opens.
	 */
	private void switchActivity(ConcurrentHashMap<String, String> formMap) {
		try {
			String ir = "";
			Cursor c = mDatabaseHelper.getInternalLoginSettings("EventsViewPagerActivity2");
			if(c!= null){
				if(c.getCount() > 0){
					c.moveToFirst();
					ir = c.getString(c.getColumnIndex("has_internal_login"));
				}
				CursorUtils.manageCursor(c);
			}

			if(StringsUtils.isNotEmpty(ir)){

				if (ir.equalsIgnoreCase("yes")) {

					// A session map with more than one entry counts as logged in. Otherwise the
					// login screen opens with the request type and section (defaulting to
					// booking_basic and events), the event id, fromParent "NO" and root_activity
					// naming this screen.
					loginMap = SessionProvider.sessionManager(this);
					if (loginMap.size() > 1) {
						startFormActivity(formMap);
					}else{
						try {
							String requestType = formMap.get("request_type");
							String requestSection = formMap.get("request_section");
							Intent intent = new Intent(getActivity(), LoginViewActivity.class);
							// The internal-link extras are forwarded only when both Id and
							// isInternalLink are present on this screen's intent.
							if(getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")){
								intent.putExtra("Id",getIntent().getStringExtra("Id"));
								intent.putExtra("isInternalLink",getIntent().getBooleanExtra("isInternalLink",false));
							}
							intent.putExtra("fromParent","NO");
							intent.putExtra("root_activity","EventDetailActivity2");
							intent.putExtra("request_type",StringsUtils.isEmpty(requestType)?"booking_basic":requestType.trim());
							intent.putExtra("request_section",StringsUtils.isEmpty(requestSection)?"events":requestSection.trim());
							intent.putExtra("request_item_id", event_uniqueid);
							startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					startFormActivity(formMap);
				}
			}else{
				startFormActivity(formMap);
			}	 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens FormViewActivity for this event with request_type and request_section, defaulting to
	 * booking_basic and events, and the event id. Nothing opens when event_uniqueid is empty, when
	 * mForms is null or empty, or when the form map has fewer than two entries.
	 */
	private void startFormActivity(ConcurrentHashMap<String, String> formMap) {

		try {
			if(StringsUtils.isNotEmpty(event_uniqueid)){
				try 
				{				        
					Intent bookingViewActivity = new Intent(getActivity(), FormViewActivity.class);	
					if (mForms != null && mForms.size() > 0 && formMap.size() >= 2) 
					{
						String requestType = formMap.get("request_type");
						String requestSection = formMap.get("request_section");
						bookingViewActivity.putExtra("request_type",StringsUtils.isEmpty(requestType)?"booking_basic":requestType.trim());
						bookingViewActivity.putExtra("request_section",StringsUtils.isEmpty(requestSection)?"events":requestSection.trim());
						bookingViewActivity.putExtra("request_item_id", event_uniqueid);			
						startActivity(bookingViewActivity);
					} 
				} catch (ActivityNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Returns the stored JSON string from AppPreference under offline_eventview_settings_json.
	 */
	private String getFromSharedPref() {

		AppPreference appPref= AppPreference.getInstance(mContext);
		return appPref.getString("offline_eventview_settings_json");

	}

	/**
	 * Turns settings.detail_settings into one map per array element, converting each value with
	 * optString. For example {"settings":{"detail_settings":[{"field":"city","active":"1"}]}}
	 * yields one map {field=city, active=1}. Other keys are ignored, a missing path gives an empty
	 * list, and any parse error returns null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> parseOfflineJSON(String json) {

		CopyOnWriteArrayList<ConcurrentHashMap<String,String>> detailSettingsDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<?> keys = jObject.keys();
			while( keys.hasNext() ){
				String key = (String)keys.next();
				if(key.equalsIgnoreCase("settings")){
					JSONObject jSettingsObject = jObject.getJSONObject ("settings");

					Iterator<?> jSettingsObjectkeys = jSettingsObject .keys();
					while( jSettingsObjectkeys.hasNext() ){
						String jSettingsObjectkeysKey = (String)jSettingsObjectkeys.next();
						if(jSettingsObjectkeysKey.equalsIgnoreCase("detail_settings")){
							JSONArray detailSettingArray = jSettingsObject .getJSONArray("detail_settings");
							if(detailSettingArray != null && detailSettingArray.length() > 0){ 
								for  (int i=0; i<detailSettingArray.length(); i++) {
									JSONObject  obj = (JSONObject) detailSettingArray.getJSONObject(i) ;
									Iterator<?> innerkeys = obj .keys();
									ConcurrentHashMap<String,String> detailSettings = new ConcurrentHashMap<String,String>();
									while( innerkeys.hasNext() ){
										String currentInnerKey = (String)innerkeys.next();
										detailSettings.put(currentInnerKey, obj.optString(currentInnerKey));

									}
									detailSettingsDataSet.add(detailSettings);

								}

							}
						}
					}

				}

			}
			return detailSettingsDataSet;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Builds the custom info-window contents and returns {view, marker}. The view slot keeps the
	 * passed rootView, null from the map adapter, when fullAddress is empty or anything throws, so
	 * the map falls back to its default contents. The title line shows the uppercased location
	 * name and the second line shows fullAddress, each styled from the table title and subtitle
	 * settings.
	 */
	private Object[] inflateMarkerView(View rootView, Marker marker) {
		Object[] obj = {rootView,marker};
		try {

			if (StringsUtils.isNotEmpty(fullAddress)) 
			{
				View view = mLayoutInflater.inflate(R.layout.info_current_location, null);
				TextView ivMarker = (TextView) view.findViewById(R.id.ivAddress);
				ivMarker.setVisibility(View.VISIBLE);
				
				TextView tvAddressTitle = (TextView) view.findViewById(R.id.currentPlaceTitle);
				if(StringsUtils.isNotEmpty(locationName)){
					tvAddressTitle.setText(locationName.toUpperCase());
					
					if(IPConstants.app_settings.containsKey("app_std_title_table_size")){
						tvAddressTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
					}
					
					if(IPConstants.app_settings.containsKey("app_std_title_table_color")){
						tvAddressTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
						}
					
					if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
						Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
						tvAddressTitle.setTypeface(tvTitleTypeface);
					}
					
				}else
				{
					tvAddressTitle.setVisibility(View.GONE);
				}
				
				TextView tvAddress = (TextView) view.findViewById(R.id.currentLocaionAddress);
				if(StringsUtils.isNotEmpty(fullAddress)){
					tvAddress.setText(fullAddress);
					
					if(IPConstants.app_settings.containsKey("app_std_subtitle_table_size")){
						tvAddress.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
					}
					
					if(IPConstants.app_settings.containsKey("app_std_subtitle_table_color")){
						tvAddress.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));
						}
					
					if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){
							Typeface tvSubtitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
							tvAddress.setTypeface(tvSubtitleTypeface);
					}
					
				}else{
					tvAddress.setVisibility(View.GONE);
				}
				
				TextView ivDisclosure = (TextView) view.findViewById(R.id.disclosure_icon);
				ivDisclosure.setVisibility(View.VISIBLE);

				// The marker and disclosure glyphs need the web font. Without it, both views keep
				// their layout defaults.
				if (webFont != null) 
				{
					ivMarker.setTypeface(webFont);
					ivDisclosure.setTypeface(webFont);
					ivMarker.setTextColor(mResources.getColor(R.color.grey));
					ivDisclosure.setTextColor(mResources.getColor(R.color.grey));
					ivMarker.setTextSize(20);
					ivDisclosure.setTextSize(20);
					ivMarker.setText(Html.fromHtml(StringsUtils.getIconCharacter(IPConstants.app_settings.get("icon_marker_location"))));
					ivDisclosure.setText(Html.fromHtml(StringsUtils.getIconCharacter(IPConstants.app_settings.get("icon_disclosure1"))));
				} 


				// The view and marker are stored only after every step above succeeded.
				obj[0] = view;
				obj[1] = marker;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Background loader for one event row. The row comes from the REST endpoint when haveNet is
	 * true, or from the app_events cache otherwise, and it is handed to onCreateContentView on the
	 * UI thread.
	 */
	private class EventsDetailRestAsyncTask extends AsyncTask<String, Void, Void>
	{
		private String eventUniqueId = "";
		EventsDetailRestAsyncTask(String uniqueID, boolean showProgressBar)
		{
			super(getActivity(), false);  
			eventUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) 
		{
			Log("DETAIL URL: " + urls[0]);

			if (haveNet) 
			{
				//Internet connection available
				String jsonStr = queryRESTurl(getActivity(),urls[0], offlineBody,pBarLayout);
				// Only the first parsed row is used as the event.
				CopyOnWriteArrayList<ConcurrentHashMap<String,String>> eventsData = parseJSONWithMultiProducts(jsonStr);
				detailMap = new ConcurrentHashMap<String, String>();

				// When no rows come back (or only an empty one, as for "{}"), detailMap stays empty,
				// onCreateContentView is not posted and the "nodata" view is shown instead.
				if (eventsData != null && eventsData.size() > 0 && !eventsData.get(0).isEmpty()) 
				{
					// detailMap is assigned before the runnable is posted, so onCreateContentView
					// reads this row. The cache write after the post runs on the background
					// thread.
					detailMap = eventsData.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onCreateContentView();

						}
					});			
					//INSERT DATA INTO SQLITE
					mDatabaseHelper.createOrUpdate(eventsData,mGalleryImages,"app_events","yes");
				}
				else
					handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
			else
			{
				//No internet connection available
				Cursor c = null;
				// Offline, the row is looked up by id in app_events and converted with converter.
				// An empty id skips the lookup entirely, which leaves the progress bar shown.
				if ((eventUniqueId != null) && !(eventUniqueId.trim().length() == 0)) 
				{
					c = mDatabaseHelper.getDetailByUniqueId("app_events",eventUniqueId);
					if (c.getCount() > 0) 
					{
						c.moveToFirst();
						CopyOnWriteArrayList<ConcurrentHashMap<String,String>> eventsData = converter(c);
						detailMap = new ConcurrentHashMap<String, String>();

						if(eventsData != null && eventsData.size() > 0 )
						{
							detailMap = eventsData.get(0);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onCreateContentView();
								}
							});
						}
					}
					else
						handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
				}
				CursorUtils.manageCursor(c);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void unusedresult) 
		{
			super.onPostExecute(unusedresult);
		}

		/////////////// Create your url 
		@Override
		public String setupRequest() 
		{
			// The request carries the event id, the request_type extra, the default currency and
			// app_version=2.
			String url = getBaseUrl("getevents") + "&uniqid=" + eventUniqueId + "&request_type=" + in.getStringExtra("request_type") + 
					"&currency=" + DEF_CURRENCY + "&app_version=2";
			return url;

		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String,String>> result) {

		}
	}

	/**
	 * Fetches the location row for the given id and, when the response parses to at least one row,
	 * caches it in app_locations and opens LocationDetailActivity2 with that id. Offline, it opens
	 * the screen only when app_locations already holds a row. Only the id is passed to the new
	 * screen.
	 */
	private class LocationDetailRestAsyncTask extends AsyncTask<String, Void, Void>
	{

		private String locationUniqueId = "";
		LocationDetailRestAsyncTask(String uniqueID, boolean showProgressBar)
		{
			super(getActivity(), false);  
			locationUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) 
		{

			Log("DETAIL URL: " + urls[0]);

			if (haveNet) 
			{
				//Internet connection available
				String jsonStr = queryRESTurl(getActivity(),urls[0], offlineBody,pBarLayout);
				CopyOnWriteArrayList<ConcurrentHashMap<String,String>> data = parseDetailJSON(jsonStr);

				if (data != null && data.size() > 0) 
				{	
					runOnUiThread(new Runnable() {

						@Override
						public void run() 
						{
							try 
							{
								Intent in = new Intent(EventDetailActivity2.this, LocationDetailActivity2.class);	
								in.putExtra("uniqueid", locationUniqueId);
								
								startActivity(in);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					//INSERT DATA INTO SQLITE
					mDatabaseHelper.createOrUpdate(data,mGalleryImages,"app_locations","yes");
				}
			}
			else
			{
				//No internet connection available
				if (StringsUtils.isNotEmpty(locationUniqueId)) 
				{
					Cursor c = mDatabaseHelper.getDetailByUniqueId("app_locations",locationUniqueId);	
					
					if (c!= null) 
					{
						if (c.getCount() > 0) 
						{
							c.moveToFirst();
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{
									try 
									{								
										Intent in = new Intent(EventDetailActivity2.this, LocationDetailActivity2.class);	
										in.putExtra("uniqueid", locationUniqueId);
										startActivity(in);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						CursorUtils.manageCursor(c);
					}
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void unusedresult) 
		{
			super.onPostExecute(unusedresult);
			// Re-enables the location link once the task ends, whether or not a screen was opened.
			btnIsClicked = false;
		}

		/////////////// Create your url 
		@Override
		public String setupRequest() 
		{
			String url = getBaseUrl("getlocations") + "&uniqid="+ locationUniqueId;
			return url;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

		}
	}

	/**
	 * Cancels every task this screen may have started. It clears the static instance only when it
	 * still points here, so a newer screen's reference survives an older one's destruction.
	 */
	@Override
	protected void onDestroy() 
	{
		if (eventsDetailTask != null)
		{
			eventsDetailTask.cancel(true);
		}
		if (mLocationDetailTask != null)
		{
			mLocationDetailTask.cancel(true);
		}
		if(downloadImageTask != null){
			downloadImageTask.cancel(true);
		}
		if (eventActivity == this) eventActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * The analytics session opens in onStart and closes in onStop, matching the screen's visible
	 * lifetime.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Handles taps on the location row. It refreshes the shared haveNet flag from a live
	 * connection check, ignores the tap while btnIsClicked is set, cancels any older location
	 * task, and starts a new one for locationUniqueID. Without a connection, only the offline
	 * toast is shown.
	 */
	private View.OnClickListener linkOpenListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (haveNetConnection()) 
			{
				haveNet = true;
				if(!btnIsClicked){
					btnIsClicked = true;
					if (mLocationDetailTask != null)
					{
						mLocationDetailTask.cancel(true);
						mLocationDetailTask = null;
					}
					if (StringsUtils.isNotEmpty(locationUniqueID)) 
					{
						mLocationDetailTask = new LocationDetailRestAsyncTask(locationUniqueID,true);
						try 
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
							{
								// The URL comes from setupRequest, built from the task's own
								// location id.
								SDK11.executeOnThreadPool(mLocationDetailTask,mLocationDetailTask.setupRequest());
							} 
							else 
							{
								mLocationDetailTask.execute(mLocationDetailTask.setupRequest());
							}
						} catch (RejectedExecutionException e) {}
					}
				}
			}
			else 
			{
				haveNet = false;
				showOfflineToast3();
			}
		}
	};

	/**
	 * Gives the location row a press-state background. The normal shape uses the link fill, box
	 * border and link alpha settings. The pressed shape takes its fill and stroke from the
	 * linkable_layout_style map. The corner radius is 4 unless the dynamic-container radius is
	 * set.
	 */
	private View setBackgroundDrawables(View view){

		try {	
			HashMap<String,String> styleMap = StyleJSONParser.getStyleMap("linkable_layout_style");
			// The link alpha fraction is scaled to 0–255 the same way as the box alpha, for
			// example "0.5" gives Math.round(127.5) = 128.
			int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_link_alpha"))*255);

			int fillColor = android.graphics.Color.TRANSPARENT;
			int strokeColor = android.graphics.Color.TRANSPARENT;
			int strokeAlfa = android.graphics.Color.TRANSPARENT;
			int radius = 4;
			// Declared as View, which no getShapedDrawable overload takes: its last argument is the String rounding mode.
			String renderView = null;
			final int roundedCorners = 2;


			if(IPConstants.app_settings.get("app_std_box_bg_link_color").equalsIgnoreCase("clear")){
				fillColor = android.graphics.Color.TRANSPARENT;
			}else{
				fillColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_link_color"));
			}

			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				strokeColor = android.graphics.Color.TRANSPARENT;
			}else{
				strokeColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}

			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				strokeAlfa = android.graphics.Color.TRANSPARENT;
			}
			else
			{
				strokeAlfa = 255;
			}

			if(IPConstants.app_settings.containsKey("app_detail_border_radius_dynamic_container")){
				String borderRadiusDynamic = IPConstants.app_settings.get("app_detail_border_radius_dynamic_container");	
				if(StringsUtils.isNotEmpty(borderRadiusDynamic)){
					radius = Integer.valueOf(borderRadiusDynamic);
				}
			}

			GradientDrawable gdDefault = CustomGradientDrawable.getShapedDrawable(radius,fillColor, strokeColor, alpha,strokeAlfa, roundedCorners,renderView);
			GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(radius, HackyColorParser.parseColor(styleMap.get("bg_color_onpressed")),
					HackyColorParser.parseColor(styleMap.get("stroke_color_onpressed")), alpha, strokeAlfa, roundedCorners, renderView);

			// The pressed entry must come first: a StateListDrawable uses the first matching
			// entry, and the empty state set matches every state.
			StateListDrawable d1 = new StateListDrawable();
			d1.addState(new int[] {android.R.attr.state_pressed}, gdPressed);
			d1.addState(new int[] {}, gdDefault);

			view.setBackgroundDrawable(d1);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * Link colour from app_std_box_link_color, with "clear" meaning transparent.
	 */
	private int getLinkTextColor() {

		int linkColor;
		if(IPConstants.app_settings.get("app_std_box_link_color").equalsIgnoreCase("clear"))
		{
			linkColor = android.graphics.Color.TRANSPARENT;
		}
		else
		{
			linkColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_link_color"));
		}
		return linkColor;
	}
}
