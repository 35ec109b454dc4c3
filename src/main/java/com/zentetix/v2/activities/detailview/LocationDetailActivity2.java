/*
 * Shows one location's detail screen: it loads the record, lays out styled boxes, contact and link
 * buttons, a map and a photo strip, all from one string map. onCreate builds a request URL and
 * starts LocationDetailRestAsyncTask, which fills the inherited detailMap either from the REST
 * service or, offline, from the cached "app_locations" row. The task then posts
 * onCreateContentView to the UI thread, which reads detailMap and the shared
 * IPConstants.app_settings map to build every view. The fields written there (coordinates,
 * address, place name, marker, address text view) are read later by click, touch and map listeners
 * and by inflateMarkerView, so those listeners rely on the content build having run first.
 */
package com.zentetix.v2.activities.detailview;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zentetix.v2.activities.CoursesListActivity2;
import com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2;
import com.zentetix.v2.activities.events.EventsListActivity2;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.activities.products.ProductsListActivity2;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.OpenGLHelper;
import com.zentetix.v2.utils.SkypeHelper;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Detail screen for a single location, built on PayPalPaymentActivity. That base class supplies
 * detailMap, mGalleryImages, haveNet, mDatabaseHelper, the progress bar helpers and the contact
 * button fields used below.
 */
public final class LocationDetailActivity2 extends PayPalPaymentActivity {

	/**
	 * Unique id taken from the "uniqueid" intent extra. It also decides which image URL form is
	 * used when the aggregation flag is set.
	 */
	private String location_uniqid = "";
	/**
	 * True when the coordinates are missing or are a zero pair. It is set in onCreateContentView
	 * and read again inside the route button's click listener.
	 */
	private boolean isLatLngEmpty;
	/**
	 * Capitalised "address, city" text, or the city alone. Both the address view and the marker
	 * info window show it.
	 */
	private String fullAddress="";
	private String placeName="";
	/**
	 * Kept so onDestroy can cancel the load if the screen closes before the data arrives.
	 */
	private LocationDetailRestAsyncTask mLocationDetailTask;
	/**
	 * Only set once the map is built. It stays null when there is no map, so the scroll touch
	 * listener checks it before hiding the info window.
	 */
	protected Marker mMarker;
	private TextView tvAddressText;
	/**
	 * Raw latitude and longitude strings from detailMap. They are parsed to doubles only for the
	 * map; the route URLs use them unchanged.
	 */
	private String mLat = "";
	private String mLng = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// When the intent has no "uniqueid" extra, or the extra is empty, no task is started and
		// detailMap is never filled here.
		super.onCreate(savedInstanceState);
		
		detailView = super.setContentView(R.layout.location_detail_view_layout2, R.id.location_main_scroll_container);
		super.setScrollView();

		gps = new GPSTracker(getActivity()); //Initialize GPS
		if(in.hasExtra("uniqueid")){

			location_uniqid = in.getStringExtra("uniqueid");

			if(StringsUtils.isNotEmpty(location_uniqid)){
				// The progress bar stays visible and the scroll view stays hidden until
				// onCreateContentView finishes and reverses both.
				showPBar();
				mScrollView.setVisibility(View.GONE);
				mLocationDetailTask = new LocationDetailRestAsyncTask(location_uniqid, true);
				// setupRequest is called before the task runs so the same URL can be saved under
				// "detail_view_url" and then passed as the task's only argument.
				String url = mLocationDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				try{
					// From Honeycomb on, the task goes to the thread-pool executor through SDK11
					// and runs in parallel; older releases use plain execute.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						SDK11.executeOnThreadPool(mLocationDetailTask, url);
					}else{
						mLocationDetailTask.execute(url);
					}
				}catch (RejectedExecutionException e) {
				}
			}
		}
	}//end onCreate
	
	@Override
	public void onCreateContentView(){
		
		// Assigned before the superclass call, so the value is already in place when
		// super.onCreateContentView() runs.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		
		super.onCreateContentView();
		try{
			//==================CHECK FOR CUSTOM LOCATIONS BACKGROUND===========================
			if( IPConstants.app_settings.containsKey("app_custom_locations_bg")){
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_locations_bg"), true, null);
			}

			//==================Shape Customization===========================
			int bottomMargin = 10;
			int sideMargin = 10;
			// The radius setting is parsed as an integer. A non-numeric value throws
			// NumberFormatException, which jumps to the outer catch and skips the rest of the
			// build.
			int shape_radius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
			int shape_stroke = 2;
			
			// With full-width boxes, side margin, corner radius and stroke all drop to 0, so boxes
			// reach the screen edges with square corners and no border.
			if( IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")){
				sideMargin = 0;
				shape_radius = 0;
				shape_stroke = 0;
			}


			// Each colour setting follows the same rule: the word "clear" (any case) gives
			// Color.TRANSPARENT, and any other value goes through HackyColorParser.
			int titlecolor;
			if(IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")){
				titlecolor = Color.TRANSPARENT;
			} else {
				titlecolor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
			}
			int subtitlecolor;
			if(IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear")){
				subtitlecolor = Color.TRANSPARENT;
			} else {
				subtitlecolor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
			}
			int textcolor;
			if(IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")){
				textcolor = Color.TRANSPARENT;
			} else {
				textcolor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
			}
			int border_color;
			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				border_color = Color.TRANSPARENT;
			} else {
				border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}
			// Border opacity comes from the same setting as the border colour: 0x00 when it is
			// "clear", otherwise fully opaque 0xFF.
			int border_alpha;
			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				border_alpha = 0x00;
			} else {
				border_alpha = 0xFF;
			}
			int img_border_color;
			if(IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")){
				img_border_color = Color.TRANSPARENT;
			} else {
				img_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color"));
			}
			int box_color;
			if(IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")){
				box_color = Color.TRANSPARENT;
			} else {
				box_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
			}
			int labelColor;
			if(IPConstants.app_settings.get("app_std_label_color").equalsIgnoreCase("clear")){
				labelColor = Color.TRANSPARENT;
			} else {
				labelColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));
			}
			// The box opacity setting is a fraction from which the 0–255 alpha is derived. For
			// example "0.5" gives 0.5 × 255 = 127.5, which rounds to 128, and "1" gives 255.
			int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255f);


			BitmapDrawable marker_ico = (BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_marker_svc_ico"), getActivity());
			mLat = detailMap.get("lat");
			mLng = detailMap.get("lng");
			// Counts as empty when either string is empty, or when both are "0", both "0.0" or
			// both "0.00". A pair such as "0" with "12.5" counts as present, and so does "0.000"
			// with "0.000".
			isLatLngEmpty  = StringsUtils.isEmpty(mLat) || StringsUtils.isEmpty(mLng) || (mLat.equals("0") && mLng.equals("0")) || (mLat.equals("0.00") && mLng.equals("0.00")) || (mLat.equals("0.0") && mLng.equals("0.0"));
			
			//========READ=============
			String mPhone1 = detailMap.get("phone1");
			String mEmail = detailMap.get("email1");
			String mPhone3 = detailMap.get("phone3");
			// The Skype id is stored in the "phone2" field of the record.
			final String mSkypeId = detailMap.get("phone2");

			// Offline, a sync bar shows the cached record's "insertdate". When that date is empty,
			// the bar says the sync never completed, hides the date and shows a warning icon.
			if(! haveNet){
				LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
				syncLayout.setVisibility(View.VISIBLE);

				syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());

				TextView tvSync = (TextView)syncLayout.findViewById(R.id.tvSync);
				TextView tvSyncDate = (TextView)syncLayout.findViewById(R.id.tvSyncTime);

				tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
				tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());
				String mInsertDate= "";
				mInsertDate = detailMap.get("insertdate");
				if(StringsUtils.isEmpty(mInsertDate)){
					tvSync.setText(getString(R.string.last_synced_uncompleted));
					tvSyncDate.setVisibility(View.GONE);

					AwesomeTextView tvIcon = (AwesomeTextView)syncLayout.findViewById(R.id.tvAlertIcon);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setIconByKey("icon_warning_sign");
				}else{
					tvSync.setText(getString(R.string.last_synced_completed));
					tvSyncDate.setText(mInsertDate);
				}

			}

			if( mBackButton != null){
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}

			//Prepare layouts
			RelativeLayout detailContainer = (RelativeLayout)findViewById(R.id.detail_container);
			LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Every box gets the same side margin and half the bottom margin (5 px) below it. The
			// map box, set further down, gets no bottom margin.
			detailViewLayout.setMargins(sideMargin, 0, sideMargin, bottomMargin/2);
			detailContainer.setLayoutParams(detailViewLayout);
			detailContainer.setPadding(10, 10, 10, 10);
			LinearLayout textContainer = (LinearLayout)findViewById(R.id.text_container);
			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			textViewLayout.setMargins(sideMargin, 0, sideMargin, bottomMargin/2);
			textContainer.setLayoutParams(textViewLayout);
			textContainer.setPadding(10, 10, 10, 10);

			// Each container gets its own drawable from an identical call, so no drawable instance
			// is shared between views.
			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(shape_radius, box_color, border_color, alpha, border_alpha, shape_stroke, null);
			detailContainer.setBackgroundDrawable(lvBg);
			GradientDrawable tcBg = CustomGradientDrawable.getShapedDrawable(shape_radius, box_color, border_color, alpha, border_alpha, shape_stroke, null);
			textContainer.setBackgroundDrawable(tcBg);



			//Prepare layout
			LinearLayout galleryContainer = (LinearLayout)findViewById(R.id.gallery_container);
			galleryContainer.setPadding(0, 0, 0, 10);
			GradientDrawable galleryBg = CustomGradientDrawable.getShapedDrawable(shape_radius, box_color, border_color, alpha, border_alpha, shape_stroke, null);
			galleryContainer.setBackgroundDrawable(galleryBg);

			//Prepare header
			GradientDrawable galleryHeaderBg = CustomGradientDrawable.getShapedDrawable(shape_radius, box_color, border_color, border_alpha, border_alpha, shape_stroke, "round_top");
			LinearLayout galleryHeader = (LinearLayout)galleryContainer.findViewById(R.id.gallery_header);
			galleryHeader.setBackgroundDrawable(galleryHeaderBg);
			TextView galleryTextView = (TextView)galleryHeader.findViewById(R.id.gallery_header_title);
			if(IPConstants.app_settings.containsKey("app_std_gallery_header_title_color")){
				galleryTextView.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_gallery_header_title_color")));
			}
			LinearLayout.LayoutParams galleryViewLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			galleryViewLayout.setMargins(sideMargin, 0, sideMargin, bottomMargin/2);
			galleryContainer.setLayoutParams(galleryViewLayout);

			//THIS LINE IS NEEDED FOR INTERNAL LINKS
			final String locationId = detailMap.get("uniqueid");
			
			
			// The record field must be exactly "1". Any other value leaves the internal links
			// section hidden.
			if( detailMap.get("has_internal_links").equals("1") ){
				LinearLayout internalLinksContainer = (LinearLayout)findViewById(R.id.internal_links_button);

				//Show INTERNAL LINKS section
				internalLinksContainer.setVisibility(View.VISIBLE);
				
				Boolean courseSelectionExist = false;
				Boolean courseGroupedExist = false;
				Boolean scheduleExist = false;
				Boolean eventExist = false;
				Boolean productExist = false;
				//===================Check if Tab Control Exist
				Cursor cursor = mDatabaseHelper.getTabControllers("yes", "no");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// "CoursesGroupedListActivity2" does not contain "CoursesListActivity2" as a
					// substring, so the two course branches match different rows even though they
					// are chained with else-if.
					if( cursor.getString(cursor.getColumnIndex("android_controller")).contains("CoursesListActivity2") ){
						if( cursor.getString(cursor.getColumnIndex("active")).equalsIgnoreCase("YES")){
							courseSelectionExist = true;
						}
					}else if( cursor.getString(cursor.getColumnIndex("android_controller")).contains("CoursesGroupedListActivity2") ){
						if( cursor.getString(cursor.getColumnIndex("active")).equalsIgnoreCase("YES")){
							courseGroupedExist = true;
						}
					}else if( cursor.getString(cursor.getColumnIndex("android_controller")).contains("BookingDaySelectionActivity2")){
						if( cursor.getString(cursor.getColumnIndex("active")).equalsIgnoreCase("YES")){
							scheduleExist = true;
						}
					}else if( cursor.getString(cursor.getColumnIndex("android_controller")).contains("EventsViewPagerActivity2")){
						if( cursor.getString(cursor.getColumnIndex("active")).equalsIgnoreCase("YES")){
							eventExist = true;
						}
					}else if( cursor.getString(cursor.getColumnIndex("android_controller")).contains("ProductsListActivity2")){
						if( cursor.getString(cursor.getColumnIndex("active")).equalsIgnoreCase("YES")){
							productExist = true;
						}
					}
					cursor.moveToNext();
				}
				// The cursor is handed to CursorUtils once the scan is done, before any button is
				// built.
				CursorUtils.manageCursor(cursor);
				
				// Both course kinds produce the same single button, which opens
				// CoursesListActivity2. Every internal link needs a non-empty locationId. Note
				// that the id extra key differs per target: "Id" and "location_id".
				if( StringsUtils.isNotEmpty(locationId) && (courseSelectionExist || courseGroupedExist) ){
					// Buttons are added to the container in a fixed order: courses, schedule,
					// events, products. Each one only appears when its flag is set.
					ClickableLayout coursesButton = new ClickableLayout(getActivity(), "courses");
					coursesButton.setTexts(IPConstants.app_settings.get("courses"), R.string.courses);
					coursesButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try{
								Intent intent = new Intent(getActivity(), CoursesListActivity2.class);
								// Mended: was "id", but CoursesListActivity2 reads the location as "Id".
								intent.putExtra("Id", locationId);
								intent.putExtra("isInternalLink", true);
								startActivity(intent);
							}catch(ActivityNotFoundException e){
								e.printStackTrace();
							}
						}
					});
					internalLinksContainer.addView(coursesButton);
				}
				
				if( StringsUtils.isNotEmpty(locationId) && scheduleExist ){
					ClickableLayout scheduleButton = new ClickableLayout(getActivity(), "schedule");
					// The label comes from the "schedule" setting, with the string resource passed
					// alongside it.
					scheduleButton.setTexts(IPConstants.app_settings.get("schedule"), R.string.schedule);
					scheduleButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try{
								Intent intent = new Intent(getActivity(), BookingDaySelectionActivity2.class);
								intent.putExtra("Id", locationId);
								intent.putExtra("isInternalLink", true);
								startActivity(intent);
							}catch(ActivityNotFoundException e){
								e.printStackTrace();
							}
						}
					});
					internalLinksContainer.addView(scheduleButton);
				}
				
				if( StringsUtils.isNotEmpty(locationId) && eventExist ){
					ClickableLayout eventsButton = new ClickableLayout(getActivity(), "events");
					// The label keys for events and products are "spettacoli" and "prodotti", not
					// "events" and "products".
					eventsButton.setTexts(IPConstants.app_settings.get("spettacoli"), R.string.events);
					eventsButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try{
								Intent intent = new Intent(getActivity(), EventsListActivity2.class);
								intent.putExtra("location_id", locationId);
								intent.putExtra("isInternalLink", true);
								startActivity(intent);
							}catch(ActivityNotFoundException e){
								e.printStackTrace();
							}
						}
					});
					internalLinksContainer.addView(eventsButton);
				}
				
				if( StringsUtils.isNotEmpty(locationId) && productExist ){
					ClickableLayout productsButton = new ClickableLayout(getActivity(), "products");
					productsButton.setTexts(IPConstants.app_settings.get("prodotti"), R.string.products);
					productsButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try{
								Intent intent = new Intent(getActivity(), ProductsListActivity2.class);
								intent.putExtra("location_id", locationId);
								intent.putExtra("isInternalLink", true);
								startActivity(intent);
							}catch(ActivityNotFoundException e){
								e.printStackTrace();
							}
						}
					});
					internalLinksContainer.addView(productsButton);
				}

			}
			
			//**************************************************************************
			//* Contacts Section Layout
			//**************************************************************************
			LinearLayout contactsContainer = (LinearLayout)findViewById(R.id.contacts_button);

			// Contact buttons are appended in this order, each only when its field is non-empty:
			// phone1, phone3, email, website, Skype.
			if(! StringsUtils.isEmpty(mPhone1)){
				phoneBtn = new ClickableLayout(getActivity(), "call");
				phoneBtn.setTexts(IPConstants.app_settings.get("icon_phone_call_square"), mPhone1);
				phoneBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// ACTION_CALL places the call straight away instead of opening the
							// dialer. A missing handler is caught and only logged.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mPhone1));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				contactsContainer.addView(phoneBtn);
			}

			if(! StringsUtils.isEmpty(mPhone3)){
				phoneBtn3 = new ClickableLayout(getActivity(), "call");
				phoneBtn3.setTexts(IPConstants.app_settings.get("icon_phone_call_square"), mPhone3);
				phoneBtn3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mPhone3));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				contactsContainer.addView(phoneBtn3);
			}

			if(! StringsUtils.isEmpty(mEmail))  {
				emailBtn = new ClickableLayout(getActivity(), "email");
				emailBtn.setTexts(IPConstants.app_settings.get("icon_envelope"), getString(R.string.std_link_sendmail));
				emailBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// ACTION_SENDTO with a "mailto:" URI limits the chooser to email apps.
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+mEmail));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				contactsContainer.addView(emailBtn);
			}
			

			final String mUrl = detailMap.get("website");
			if( ! StringsUtils.isEmpty(mUrl) ){
				webBtn = new ClickableLayout(getActivity(), "web");
				webBtn.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
				webBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The stored website goes through StringsUtils.urlBuilder before
							// parsing. This handler catches any Exception, not just
							// ActivityNotFoundException.
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mUrl)));
							startActivity(viewIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				contactsContainer.addView(webBtn);
			}
			if( StringsUtils.isNotEmpty(mSkypeId) ){
				Log("SKYPE ID: "+mSkypeId);
				ClickableLayout skypeBtn = new ClickableLayout(getActivity(), "skype");
				skypeBtn.setTexts(IPConstants.app_settings.get("icon_skype"), R.string.std_link_skype);
				skypeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opening the Skype id is left entirely to SkypeHelper.
						SkypeHelper.initiateSkypeUri(getActivity(), mSkypeId);
					}

				});
				contactsContainer.addView(skypeBtn);
			}

			//***************************************************************************
			//*    ADD TO FAVORITES LAYOUT
			//****************************************************************************

			LinearLayout addToFavoritesContainer = (LinearLayout)findViewById(R.id.add_to_favorites_button);

			// If the location is already a favourite, the whole favourites container is hidden and
			// no button is built.
			boolean isFavoriteExist = mDatabaseHelper.isFavoriteExist(locationId, "location");
			if(isFavoriteExist){
				addToFavoritesContainer.setVisibility(View.GONE);				
			}else{
				addFavouriteBtn = new  ClickableLayout(getActivity(), "favorites" );
				addFavouriteBtn.setTexts(IPConstants.app_settings.get("icon_star"), R.string.std_link_add_favorites);
				addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try{
							// addFavorites reports success as a boolean. true shows the added
							// toast and false shows the already-exists toast.
							boolean isAddedSuccessfully = mDatabaseHelper.addFavorites(locationId, "location");

							if( isAddedSuccessfully ){
								addedToFavToast();
							} else {
								existedInFavToast();
							}	

						}catch( Resources.NotFoundException e1){
							e1.printStackTrace();
						}
					}
				});

				addToFavoritesContainer.addView(addFavouriteBtn);
			}


			//***************************************************************************
			//*   ROUTE BUTTON
			//****************************************************************************
			if ( !isLatLngEmpty ) {
				ClickableLayout routeButton = new ClickableLayout(getActivity(), "directions");
				routeButton.setTexts(IPConstants.app_settings.get("icon_marker_location"), R.string.std_link_route);
				routeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							if( !isLatLngEmpty ){
								// Builds a maps directions URL with the device's current GPS fix
								// as saddr and the stored coordinates as daddr. For example, a fix
								// of 45.1, 9.2 and a location at 45.4, 9.1 give
								// "saddr=45.1,9.2&daddr=45.4,9.1".
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
										"http://maps.google.com/maps?saddr=" + String.valueOf(gps.getLatitude()) + "," 
												+ String.valueOf(gps.getLongitude()) + "&daddr=" + mLat+","+ mLng));
								startActivity(intent);
							}
						}catch (ActivityNotFoundException activity) {
							activity.printStackTrace();
						}catch(Exception e1){
							e1.printStackTrace();
						} 
					}
				});

				LinearLayout routeContainer= (LinearLayout)findViewById(R.id.route_button);
				routeContainer.addView(routeButton);
			}

			//===========DEFINE ADDRESS TEXTVIEW
			tvAddressText = (TextView)findViewById(R.id.address);
			// The address strip gets a white fill, square corners and a 1-pixel light grey stroke.
			int strokeColor = HackyColorParser.parseColor("e7e7e7");
			GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(0f, Color.WHITE, strokeColor, 1, null);
			tvAddressText.setBackgroundDrawable(gd);



			//***************************************************************************
			//*   Prepare MapView
			//****************************************************************************
			LinearLayout mapContainer = (LinearLayout)findViewById(R.id.map_container);

			//Prepare layouts
			LinearLayout.LayoutParams mapViewLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mapViewLayout.setMargins(sideMargin, 0, sideMargin, 0);
			mapContainer.setLayoutParams(mapViewLayout);
			mapContainer.setPadding(0, 0, 0, 0);

			GradientDrawable mapBg = CustomGradientDrawable.getShapedDrawable(shape_radius, box_color, border_color, alpha, border_alpha, shape_stroke, null);
			mapContainer.setBackgroundDrawable(mapBg);

			int openGLversion = OpenGLHelper.getVersionFromPackageManager(mContext);
			// The map needs an OpenGL ES version of exactly 2. Any other reported version hides
			// the map box and shows a dialog instead.
			if(openGLversion == 2){
				
				// With a missing or zero coordinate pair the map box is hidden, but the address
				// text and all other sections still appear.
				if( !isLatLngEmpty ){ //IF LATITUDE && LONGITUDE != 0.00

					try{
						//========= LOAD GOOGLE MAPS ===========
						NiceSupportMapFragment fm = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
						final View mapView = fm.getView();
						int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

						// Showing  dialog if google play service is not available or not installed
						if (status != ConnectionResult.SUCCESS) {
							try {
								if( mapView != null){
									mapView.setVisibility(View.GONE);
								}
								int requestCode = 10;
								Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
								dialog.show();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else { 
							// Offline, the map view is hidden, because tiles could not load.
							if (haveNet) {
								try {
									googleMap = fm.getMap(); 
									if( mapView != null && googleMap != null ) {
										
										final MapScroller mainScrollView = (MapScroller) findViewById(R.id.location_main_scroll_container);
										ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

										// A transparent image lies over the map. On DOWN and MOVE
										// it stops the outer scroll view from stealing the gesture
										// and returns false, so the touch is not consumed here. UP
										// gives interception back and returns true, and so does
										// any other action.
										transparentImageView.setOnTouchListener(new View.OnTouchListener() {

											@Override
											public boolean onTouch(View v, MotionEvent event) {
												boolean flag = false;
												int i = event.getAction();
												switch (i ) { 
												default:
													flag = true;
													break; 
												case MotionEvent.ACTION_DOWN:
													mainScrollView.requestDisallowInterceptTouchEvent(true);
													break; 
												case MotionEvent.ACTION_MOVE:
													mainScrollView.requestDisallowInterceptTouchEvent(true);
													break;
												case MotionEvent.ACTION_UP:
													mainScrollView.requestDisallowInterceptTouchEvent(false);
													flag = true;
													break; 
												} 
												return flag; 
											}

										});


										// Any touch on the scroll view shows the address strip
										// again and closes the marker's info window. Returning
										// false lets the scroll view handle the touch as usual.
										mainScrollView.setOnTouchListener(new View.OnTouchListener() {

											@Override
											public boolean onTouch(View v, MotionEvent event) {
												//SHOW ADDRESS
												tvAddressText.setVisibility(View.VISIBLE);

												if( mMarker != null){
													mMarker.hideInfoWindow();
												}

												return false;
											}});


										adjustBanner(mainScrolId);

										// The map view stays hidden while it is being configured
										// and is only shown at the end. If parsing the coordinates
										// throws NumberFormatException, the catch below leaves it
										// hidden.
										mapView.setVisibility(View.GONE);
										googleMap.getUiSettings().setZoomControlsEnabled(false);

										//=====COORDINATES
										String[] coords = new String[2];
										coords[0] = mLat;
										coords[1] = mLng;

										// Only coordinates that survived the isLatLngEmpty check
										// get here, but non-numeric text still throws in
										// parseDouble.
										double lat = Double.parseDouble(coords[0]);
										double lng = Double.parseDouble(coords[1]);
										LatLng updateLatLng = new LatLng (lat , lng);

										googleMap.moveCamera(CameraUpdateFactory.newLatLng(updateLatLng));
										// The marker icon is the bundled marker drawable scaled to
										// 70% of its size.
										Bitmap bmp = ((BitmapDrawable)BitmapLoader.getScaledImageDrawable(R.drawable.marker, 0.7f, getActivity()) ).getBitmap();

										mMarker = googleMap.addMarker(new MarkerOptions()
										.position(updateLatLng)
										.icon(BitmapDescriptorFactory.fromBitmap(bmp)));

										// The circle radius is in metres, so this draws a 25 m
										// light grey ring around the marker. The camera then
										// animates to zoom level 15.
										CircleOptions co = new CircleOptions()
										.center(updateLatLng)
										.radius(25D);
										googleMap.addCircle(co.strokeColor(Color.LTGRAY));
										googleMap.animateCamera(CameraUpdateFactory.zoomTo((float) 15));
										googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

											@Override
											public View getInfoWindow(Marker marker) {
												// Returning null here makes the map keep its default
												// window frame and ask getInfoContents for the inner
												// content.
												return null;
											}

											@Override
											public View getInfoContents(Marker marker) {
												// inflateMarkerView is called with a null view, so
												// obj[0] is null whenever fullAddress is empty. The
												// map then falls back to its default contents. While
												// the window is open, the address strip is hidden.
												Object[] obj = inflateMarkerView(null, marker);
												tvAddressText.setVisibility(View.GONE);

												if(obj[0] != null){
													return (View) obj[0]; 
												}else{
													return null;
												}
											}

										});

										googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

											@Override
											public void onMapClick(LatLng clickedLatLng) {
												// Tapping anywhere on the map brings back the
												// address strip that the info window hid.
												if( tvAddressText != null && tvAddressText.getVisibility() == View.GONE ){
													tvAddressText.setVisibility(View.VISIBLE);
												}
											}

										});

										googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

											@Override
											public void onInfoWindowClick(Marker marker) {
												try {
													// This check only asks for non-empty strings, not
													// the zero-pair rule. The marker only exists when
													// isLatLngEmpty is false, so both checks agree in
													// practice.
													if( StringsUtils.isNotEmpty(mLat) && StringsUtils.isNotEmpty(mLng) ){
														Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
																"http://maps.google.com/maps?saddr=" + String.valueOf(gps.getLatitude()) + "," 
																		+ String.valueOf(gps.getLongitude()) + "&daddr=" + mLat+","+ mLng));
														startActivity(intent);
													}
												} catch (ActivityNotFoundException activity) {
													activity.printStackTrace();
												} catch(Exception e1){
													e1.printStackTrace();
												} 

											}

										});


										mapView.setVisibility(View.VISIBLE);  
									}
								} catch (NumberFormatException e1){
									e1.printStackTrace();
								}
							}else{
								if( mapView != null){
									mapView.setVisibility(View.GONE);
								}
							}
						}
					}catch (Exception e1) {
						e1.printStackTrace();
					}
				}else{
					mapContainer.setVisibility(View.GONE);
				}
			}else{
				mapContainer.setVisibility(View.GONE);
				
				//Show Alert that needs OpenGL ES2 to show the map	
				showOpenGLDialog(mContext);
			}
			//******************************************************************
			//*       SET DETAIL TEXTS
			//******************************************************************
			TextView tvTitle = (TextView)findViewById(R.id.title); // Title
			tvTitle.setTextColor(titlecolor);
			TextView tvSubTitle = (TextView)findViewById(R.id.subtitle); //Subtitle 
			tvSubTitle.setTextColor(subtitlecolor);
			TextView tvCityLabel = (TextView)findViewById(R.id.city);
			tvCityLabel.setTextColor(labelColor);
			ImageView icon1 = (ImageView)detailView.findViewById(R.id.detail_icon_1);
			AwesomeTextView tvIcon1 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_1);


			// When a label image is configured, the bitmap marker icon is shown. Otherwise the
			// font icon for "icon_marker_location" is shown in the label colour at size 13.
			if(hasLabelImage){
				icon1.setImageDrawable(marker_ico);
				icon1.setVisibility(View.VISIBLE);
				tvIcon1.setVisibility(View.GONE);

			}else{
				icon1.setVisibility(View.GONE);
				tvIcon1.setVisibility(View.VISIBLE);

				tvIcon1.setIcon(IPConstants.app_settings.get("icon_marker_location")); 
				tvIcon1.setIconColor(detailViewLabelColor); 

				tvIcon1.setIconSize(13); 

			}

			TextView tvText = (TextView)findViewById(R.id.text); // Content
			tvText.setTextColor(textcolor);
			// The body text starts at 12 dip. A configured "app_std_text_box_size" further down
			// replaces this, using setTextSize's default sp unit.
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvAddressText.setTextColor(titlecolor);

			// fullAddress is filled here, after the map is set up. inflateMarkerView only runs
			// when the marker's info window is opened, and by then the value is in place.
			String address = detailMap.get("address");
			String cityName = detailMap.get("city");
			
			if(StringsUtils.isNotEmpty(address)){
				 // Every word is capitalised. For example, address "via roma 5" with city "milano"
				 // gives "Via Roma 5, Milano"; an empty address gives just "Milano".
				 fullAddress = WordUtils.capitalize(address+", "+cityName);
			}else{
				fullAddress = WordUtils.capitalize(cityName);
			}
			tvAddressText.setText(fullAddress);

			placeName = detailMap.get("name");
			tvTitle.setText(placeName);
			tvSubTitle.setText(WordUtils.capitalize(address));
			tvCityLabel.setText(WordUtils.capitalize(cityName));
			// The "text" field is treated as HTML and rendered with Html.fromHtml.
			tvText.setText(Html.fromHtml(detailMap.get("text")));
			


			//===========CHECK FOR ALL CAPS TITLE TABLE VIEW===================
			if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase")) { //Check for Android App settings extra keys
				// The uppercase option replaces the title already set above. inflateMarkerView
				// upper-cases the place name on its own.
				if ( IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES") ){
					tvTitle.setText(placeName.toUpperCase());
				}
			}



			/*************************************************************************
			 *****************  CHECK FOR CUSTOM FONTS *******************************
			 ***************************************************************************/
			if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")){
				//Load Font
				Typeface tvTitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_title_box_font_android") );
				tvTitle.setTypeface(tvTitleTypeface);
				tvAddressText.setTypeface(tvTitleTypeface);
			}
			if(IPConstants.app_settings.containsKey("app_std_title_box_size")){
				tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));
			}

			if(IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")){
				//Load Font
				Typeface tvSubtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_subtitle_box_font_android") );
				tvSubTitle.setTypeface(tvSubtitleTypeface);
			}
			if(IPConstants.app_settings.containsKey("app_std_subtitle_box_size")){
				tvSubTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_box_size")));
			}

			if(IPConstants.app_settings.containsKey("app_std_label_box_font_android")){
				//Load Font
				Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_label_box_font_android") );
				tvCityLabel.setTypeface(tvHeaderTypeface);
			}

			if(IPConstants.app_settings.containsKey("app_std_text_box_font_android")){
				//Load Font
				Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_text_box_font_android") );
				tvText.setTypeface(tvHeaderTypeface);
			}


			if(IPConstants.app_settings.containsKey("app_std_text_box_size")){
				tvText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));
				tvAddressText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));
			}

			// An empty text field hides the whole text box, including its styled background.
			if(detailMap.get("text").length() == 0){
				//hide text
				textContainer.setVisibility(View.GONE);
			}

			//get and set The IMAGe
			ImageView pic = (ImageView)findViewById(R.id.pic);
			pic.setBackgroundColor(img_border_color);



			// The URL stays empty when the aggregation flag exists but the flag or location_uniqid
			// is empty. The loader then shows default_icon through showImageForEmptyUri.
			String imageUrl = "";
			String imgSmall = detailMap.get("image");

			if(detailMap.get("image").length()>0){
				//Check for settings
				if( IPConstants.app_settings.containsKey("app_aggregation_flag")){
					//GET AGGREGATION KEY
					String aggregationKey = IPConstants.app_settings.get("app_aggregation_flag");
					if(StringsUtils.isNotEmpty(aggregationKey) && StringsUtils.isNotEmpty(location_uniqid)){
						//CHECK IF AGGREGATE YES
						if(aggregationKey.trim().equalsIgnoreCase("YES")){
							imageUrl = "http://cdn.appbuilder.example/"+IPConstants.app_settings.get("userid")+"/"+location_uniqid+"/70x70c/"+imgSmall;

						}else{

							imageUrl = "http://cdn.appbuilder.example/"+IPConstants.app_settings.get("userid")+"/70x70c/"+imgSmall;

						}
					}
				}else{

					imageUrl = "http://cdn.appbuilder.example/"+IPConstants.app_settings.get("userid")+"/70x70c/"+imgSmall;
				}

				// The main image waits 500 ms, is cached in memory only, and clears the view
				// before loading.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_icon)
				.resetViewBeforeLoading( true )
				.delayBeforeLoading(500)
				.cacheInMemory(true)
				.cacheOnDisc(false)

				.build();

				imageLoader.displayImage(imageUrl, pic, options, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {

					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}

				});
			} else {
				pic.setVisibility(View.GONE);
			}


			// Counts the thumbnails. Each one's view id is its position in mGalleryImages, which
			// the click handler passes on as the start index.
			int idx = 0;

			if ( mGalleryImages != null ){

				if (mGalleryImages.size() > 0) {
					LinearLayout gallery_thumbs = (LinearLayout) detailView.findViewById(R.id.gallery_thumbs);

					for (String imageName : mGalleryImages ) {
						ImageView imageView = new ImageView(getActivity());
						// Thumbnails are 50 dp square (50 × density pixels) with a fixed 5-pixel
						// right margin. For example, density 2.0 gives 100 × 100 pixels.
						LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density));
						imageViewLayoutParams.rightMargin = 5;
						imageView.setLayoutParams(imageViewLayoutParams);
						imageView.setId(idx);
						gallery_thumbs.addView(imageView);

						String previewImageUrl = "http://cdn.appbuilder.example/"+IPConstants.app_settings.get("userid")+"/60x60c/"+imageName;
						// Thumbnails use the 60x60c size folder and are cached on disk but not in
						// memory, the opposite of the main image.
						DisplayImageOptions previewOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_icon)
						.resetViewBeforeLoading( true )
						.delayBeforeLoading(500)
						.cacheInMemory(false)
						.cacheOnDisc(true)
						.build();

						imageLoader.displayImage(previewImageUrl, imageView, previewOptions, new ImageLoadingListener() {
							public void onLoadingStarted(String imageUri, View view) {
							}

							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							}

							public void onLoadingCancelled(String imageUri, View view) {
							}
						}, new ImageLoadingProgressListener() {

							public void onProgressUpdate(String imageUri, View view, int current, int total) {
							}

						});

						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),PhotoGalleryViewPagerActivity2.class);
								// The full gallery list goes along with the tapped index. Tapping
								// the third thumbnail sends imageNumber 2.
								intent.putExtra("imageList", mGalleryImages);
								intent.putExtra("imageNumber", imageView.getId());
								startActivity(intent);
							}
						});

						idx++;
					}

				} else {
					galleryContainer.setVisibility(View.GONE);
				}

			}else{
				galleryContainer.setVisibility(View.GONE);
			}

		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch( Resources.NotFoundException e1){
			e1.printStackTrace();
		}

		dismissPBar();
		mScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the info window content for the location marker.
	 * Returns {view, marker}; the view stays as passed when there is no address.
	 */
	private Object[] inflateMarkerView(View view,Marker marker) {
		Object[] obj = new Object[]{view,marker};
		try{ 
			if ( StringsUtils.isNotEmpty(fullAddress) ) {
				// A new info layout is inflated on every call with no parent, so no view is reused
				// between info windows.
				view = mLayoutInflater.inflate(
						R.layout.info_current_location, null); 
				TextView ivMarker = (TextView) view
						.findViewById(R.id.ivAddress);
				ivMarker.setVisibility(View.VISIBLE);

				// ==========SET THE TITLE
				TextView tvAddressTitle = (TextView) view
						.findViewById(R.id.currentPlaceTitle);
				if (StringsUtils.isNotEmpty(placeName)) {
					// The marker title is always upper case, whatever the title-uppercase setting,
					// and uses the table title settings rather than the box ones.
					tvAddressTitle.setText(placeName.toUpperCase()); 
					// ==============TITLE SIZE
					if (IPConstants.app_settings
							.containsKey("app_std_title_table_size")) {
						tvAddressTitle.setTextSize(Float
								.valueOf(IPConstants.app_settings
										.get("app_std_title_table_size")));
					}
					// =================TITLE COLOR
					if (IPConstants.app_settings
							.containsKey("app_std_title_table_color")) {
						tvAddressTitle.setTextColor(HackyColorParser
								.parseColor(IPConstants.app_settings
										.get("app_std_title_table_color")));
					}
					if (IPConstants.app_settings
							.containsKey("app_std_title_table_font_android")) {
						// Load Font
						Typeface tvTitleTypeface = Typeface
								.createFromAsset(
										getAssets(),
										"fonts/"
												+ IPConstants.app_settings
														.get("app_std_title_table_font_android"));
						tvAddressTitle.setTypeface(tvTitleTypeface);
					}
				} else {
					tvAddressTitle.setVisibility(View.GONE);
				}

				// ========SUBTITLE ======
				TextView tvAddress = (TextView) view
						.findViewById(R.id.currentLocaionAddress);
				if (StringsUtils.isNotEmpty(fullAddress)) {

					tvAddress.setText(fullAddress);

					if (IPConstants.app_settings
							.containsKey("app_std_subtitle_table_size")) {
						tvAddress.setTextSize(Float
								.valueOf(IPConstants.app_settings
										.get("app_std_subtitle_table_size")));
					}

					if (IPConstants.app_settings
							.containsKey("app_std_subtitle_table_color")) {
						tvAddress.setTextColor(HackyColorParser
								.parseColor(IPConstants.app_settings
										.get("app_std_subtitle_table_color")));
					}
					if (IPConstants.app_settings
							.containsKey("app_std_subtitle_table_font_android")) {
						Typeface tvSubtitleTypeface = Typeface
								.createFromAsset(
										getAssets(),
										"fonts/"
												+ IPConstants.app_settings
														.get("app_std_subtitle_table_font_android"));
						tvAddress.setTypeface(tvSubtitleTypeface);
					}

				} else {
					tvAddress.setVisibility(View.GONE);
				}

				TextView ivDisclosure = (TextView) view
						.findViewById(R.id.disclosure_icon);
				ivDisclosure.setVisibility(View.VISIBLE);

				// The marker and disclosure glyphs are only styled (grey, size 20, icon characters
				// from settings) when the icon font webFont is available. Otherwise they stay
				// visible with their layout defaults.
				if (webFont != null) {

					ivMarker.setTypeface(webFont);
					ivDisclosure.setTypeface(webFont);
					ivMarker.setTextColor(mResources
							.getColor(R.color.grey));
					ivDisclosure.setTextColor(mResources
							.getColor(R.color.grey));
					ivMarker.setTextSize(20);
					ivDisclosure.setTextSize(20);
					ivMarker.setText(Html
							.fromHtml(StringsUtils
									.getIconCharacter(IPConstants.app_settings
											.get("icon_marker_location"))));
					ivDisclosure
							.setText(Html
									.fromHtml(StringsUtils
											.getIconCharacter(IPConstants.app_settings
													.get("icon_disclosure1"))));

				}
				obj[0] = view;
				obj[1] = marker;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	@Override
	protected void onDestroy() {

		if(mLocationDetailTask != null){
			// Cancels with interrupt allowed, so a load still running does not go on after the
			// activity is torn down.
			mLocationDetailTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The FlurryAgent session is ended in onStop to match the one opened in onStart, so the
		// session covers the time the screen is visible.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}


	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	
	/**
	 * Loads one location record off the UI thread. It fills detailMap and hands layout work to
	 * onCreateContentView on the UI thread.
	 */
	private class LocationDetailRestAsyncTask extends AsyncTask {

		private String locationUniqueId = ""; 
		
		/**
		 * Keeps the unique id both for building the request URL and for the offline cache lookup.
		 */
		LocationDetailRestAsyncTask(String uniqueID, boolean showProgressBar){
			super(LocationDetailActivity2.this.getActivity(), false);
			locationUniqueId = uniqueID;
		}
		
			@Override
			protected Void doInBackground(String... urls) {
				//==Fetch the data from service or local database
				Log("URL CALLED: " + urls[0]);
				try{
					// Online, the first parsed row becomes detailMap. The UI is built on the main
					// thread while the rows and gallery images are written to "app_locations".
					// With no rows, detailMap stays an empty map and the "nodata" handling runs
					// instead of building content.
					if(haveNet) {
						// The response goes through queryRESTurl, which is given offlineBody and
						// pBarLayout, and then through parseJSONWithMultiProducts. Only the first
						// row is used for display.
						CopyOnWriteArrayList<ConcurrentHashMap<String,String>> locationData =parseJSONWithMultiProducts(queryRESTurl(LocationDetailActivity2.this.getActivity(), urls[0], offlineBody, pBarLayout));
						detailMap = new ConcurrentHashMap<String, String>();
						if(locationData!=null && locationData.size()>0 && !locationData.get(0).isEmpty()){
							detailMap = locationData.get(0);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onCreateContentView();
									mScrollView.setVisibility(View.VISIBLE);
								}
							});

							mDatabaseHelper.createOrUpdate(locationData, mGalleryImages,"app_locations", "yes");
						}else{
							handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
						}
					}else{	
						// Offline, the cached row is looked up by unique id. When the id is empty
						// no query runs and c stays null. No cached row, or any exception in either
						// path, ends in the "nodata" handling.
						Cursor c = null;
						if(StringsUtils.isNotEmpty(locationUniqueId)){
							c = mDatabaseHelper.getDetailByUniqueId("app_locations", locationUniqueId);
							if(c.getCount()>0){
								// The cursor is moved to its first row before converter turns it
								// into row maps. Only the first map becomes detailMap.
								c.moveToFirst();
								CopyOnWriteArrayList<ConcurrentHashMap<String,String>> staffData = converter(c);
								detailMap = new ConcurrentHashMap<String, String>();
								if(staffData!=null && staffData.size()>0){
									detailMap = staffData.get(0);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LocationDetailActivity2.this.onCreateContentView();
											mScrollView.setVisibility(View.VISIBLE);
										}
									});
								}
							}else{
								handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
							}
						}
						CursorUtils.manageCursor(c);
					}
				}catch(Exception e){
					e.printStackTrace();
					handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unusedresult) {
				super.onPostExecute(unusedresult);
			}


			@Override
			public void onPrePostExecute(
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			}

			@Override
			public String setupRequest() {
				// Example result: the "getlocations" base URL followed by
				// "&uniqid=<id>&currency=<DEF_CURRENCY>&app_version=2".
				String url = getBaseUrl("getlocations")+"&uniqid="+locationUniqueId+"&currency="+DEF_CURRENCY+"&app_version=2";
				return url;
			}

	}


}
