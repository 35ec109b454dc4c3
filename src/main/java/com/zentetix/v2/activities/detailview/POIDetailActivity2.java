/*
 * Shows the detail page for one point of interest. onCreate takes a unique id from the incoming
 * intent and builds a request URL with POIDetailTask.setupRequest. It then runs the task in the
 * background, showing a progress bar meanwhile. The task fills detailMap with the first record,
 * from the server when haveNet is set or otherwise from the local "app_points_of_interest" table,
 * and posts onCreateContentView to the UI thread. That method styles the page from
 * IPConstants.app_settings and builds the buttons, map, texts and images. It also sets fullAddress
 * and placeName, which inflateMarkerView reads later when the map draws the marker's info window.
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
import android.view.View;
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
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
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
 * Activity for one point of interest. The load starts in onCreate, the page is built in
 * onCreateContentView once a record arrives, and onDestroy cancels the load.
 */
public final class POIDetailActivity2 extends PayPalPaymentActivity {

	/**
	 * True when either coordinate is empty, or when both equal the same zero string ("0", "0.00"
	 * or "0.0"). The check compares strings, so "0.000" still counts as a coordinate. This flag
	 * decides whether the route button and map are shown.
	 */
	private boolean isLatLngEmpty;
	/**
	 * Empty until onCreate reads a non-empty "uniqueid" extra; while it stays empty no task is
	 * started.
	 */
	private String poi_uniqueid = "";
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private POIDetailTask poiDetailTask;
	/**
	 * Written in onCreateContentView. When it is empty, inflateMarkerView keeps its null view, so
	 * the map uses its default info contents.
	 */
	private String fullAddress = "";
	/**
	 * Record "name", set in onCreateContentView and shown uppercased as the info window title.
	 */
	private String placeName = "";
	/**
	 * Raw coordinate string from the record. It is parsed for the map and pasted unchanged into
	 * the directions URL.
	 */
	private String mLat = "";
	private String mLng = "";
	protected Marker mMarker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView returns the inflated view kept in detailView. setScrollView runs before
		// mScrollView is used below.
		super.onCreate(savedInstanceState);
		detailView = setContentView(R.layout.location_detail_view_layout2, R.id.location_main_scroll_container);
		setScrollView();
		// Without a non-empty uniqueid string extra on `in`, nothing is requested and
		// onCreateContentView is not reached from here.
		if (in.hasExtra("uniqueid")) {
			poi_uniqueid = in.getStringExtra("uniqueid");
			if (StringsUtils.isNotEmpty(poi_uniqueid)) {
				// The progress bar shows and the scroll view stays hidden until
				// onCreateContentView finishes, dismisses the bar and shows the view again.
				showPBar();
				mScrollView.setVisibility(View.GONE);
				poiDetailTask = new POIDetailTask(poi_uniqueid, true);
				// The URL is built before execution so it can be stored and also passed to
				// doInBackground as urls[0].
				String url = poiDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				try {
					// From API 11 the task goes to a thread pool through SDK11. Older devices use
					// plain execute. If the executor rejects the task, the exception is dropped
					// and no load takes place.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(poiDetailTask, url);
					} else {
						poiDetailTask.execute(url);
					}
				} catch (RejectedExecutionException ignore) {}
			}

		}

	}
	
	@SuppressWarnings("deprecation")
    @Override
	public void onCreateContentView() {
		// This is assigned first, before the superclass content setup runs.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		super.onCreateContentView();
		// Only NumberFormatException and Resources.NotFoundException are caught here. Either one
		// shows "nodata", and the progress bar is still dismissed below.
		try {
			gps = new GPSTracker(getActivity());
			if (IPConstants.app_settings.containsKey("app_custom_locations_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_locations_bg"), true, null);
			}
			// Default box layout is a 10 px side margin, a 2 px border and the configured radius.
			// A full-width setting of "yes" sets all three to 0, so boxes reach the screen edges
			// with no border or rounding.
			int margin = 10;
			int borderWidth = 2;
			// A radius that is not an integer throws NumberFormatException, which ends in the
			// "nodata" handler.
			int borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
			if (IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
				margin = 0;
				borderWidth = 0;
				borderRadius = 0;
			}
			// style variables
			int titleColor = 0, subTitleColor = 0, textColor = 0, addressColor = 0, imgBorderColor = 0, boxBgColor = 0, labelColor = 0, borderAlpha = 255, alpha = 0;
			int _color = 0;
			if (IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) {
				titleColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
				titleColor = _color;
			}
			if (IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear")) {
				subTitleColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
				subTitleColor = _color;
			}
			if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {
				textColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
				textColor = _color;
			}
			// The box border colour is stored in addressColor, which every box below uses as its
			// border colour.
			if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
				addressColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
				addressColor = _color;
			}
			// A clear border colour also sets the border alpha to 0. This alpha becomes the fill
			// alpha of the gallery header further down.
			if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
				borderAlpha = 0;
			} else {
				borderAlpha = 255;
			}
			if (IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")) {
				imgBorderColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color"));
				imgBorderColor = _color;
			}
			if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
				boxBgColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
				boxBgColor = _color;
			}
			if (IPConstants.app_settings.get("app_std_label_color").equalsIgnoreCase("clear")) {
				labelColor = 0;
			} else {
				_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));
				labelColor = _color;
			}
			// The setting is a fraction from 0 to 1 scaled to a 0–255 alpha. For example "0.8"
			// gives 0.8 × 255 = 204.
			alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255);

			// Used only when hasLabelImage is true, as the icon beside the city label.
			BitmapDrawable markerIco = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_marker_svc_ico"), getActivity());
			mLat = detailMap.get("lat");
			mLng = detailMap.get("lng");
			// Worked case: lat "0.0" and lng "0" match none of the equal pairs, so the flag stays
			// false and a map is attempted.
			isLatLngEmpty = StringsUtils.isEmpty(mLat) || StringsUtils.isEmpty(mLng) || (mLat.equals("0") && mLng.equals("0")) || (mLat.equals("0.00") && mLng.equals("0.00"))
					|| (mLat.equals("0.0") && mLng.equals("0.0"));
			final String mPhone1 = detailMap.get("phone1");
			final String mEmail = detailMap.get("email1");
			final String mPhone3 = detailMap.get("phone3");
			// The record's "phone2" field holds the Skype id.
			final String mSkypeId = detailMap.get("phone2");
			// Check if have not network
			if (!haveNet) {
				LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
				syncLayout.setVisibility(View.VISIBLE);
				syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
				TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
				TextView tvSyncDate = (TextView) syncLayout.findViewById(R.id.tvSyncTime);

				tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
				tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());

				String mInsertDate = detailMap.get("insertdate");
				if (StringsUtils.isEmpty(mInsertDate)) {
					tvSync.setText(getString(R.string.last_synced_uncompleted));
					tvSyncDate.setVisibility(View.GONE);
					AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setIconByKey("icon_warning_sign");
				} else {
					tvSync.setText(getString(R.string.last_synced_completed));
					tvSyncDate.setText(mInsertDate);
				}
			}

			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
			// The detail and text boxes get the same layout: side margin, 5 px bottom margin and
			// 10 px padding. Each box gets its own drawable built with the same arguments.
			RelativeLayout detailContainer = (RelativeLayout) findViewById(R.id.detail_container);
			LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			detailViewLayout.setMargins(margin, 0, margin, 5);
			detailContainer.setLayoutParams(detailViewLayout);
			detailContainer.setPadding(10, 10, 10, 10);

			LinearLayout textContainer = (LinearLayout) findViewById(R.id.text_container);
			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			textViewLayout.setMargins(margin, 0, margin, 5);
			textContainer.setLayoutParams(textViewLayout);
			textContainer.setPadding(10, 10, 10, 10);

			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, addressColor, alpha, borderAlpha, borderWidth, null);
			detailContainer.setBackgroundDrawable(lvBg);

			GradientDrawable tcBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, addressColor, alpha, borderAlpha, borderWidth, null);
			textContainer.setBackgroundDrawable(tcBg);

			LinearLayout galleryContainer = (LinearLayout) findViewById(R.id.gallery_container);
			galleryContainer.setPadding(0, 0, 0, 10);
			GradientDrawable galleryBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, addressColor, alpha, borderAlpha, borderWidth, null);
			galleryContainer.setBackgroundDrawable(galleryBg);

			// The header fill uses borderAlpha in place of the box alpha. It is opaque when a
			// border colour is set and transparent when the border is "clear"; "round_top" rounds
			// only its upper corners.
			GradientDrawable galleryHeaderBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, addressColor, borderAlpha, borderAlpha, borderWidth, "round_top");
			LinearLayout galleryHeader = (LinearLayout) galleryContainer.findViewById(R.id.gallery_header);
			galleryHeader.setBackgroundDrawable(galleryHeaderBg);
			TextView galleryTextView = (TextView) galleryHeader.findViewById(R.id.gallery_header_title);
			if (IPConstants.app_settings.containsKey("app_std_gallery_header_title_color")) {
				galleryTextView.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_gallery_header_title_color")));
			}
			LinearLayout.LayoutParams galleryViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			galleryViewLayout.setMargins(margin, 0, margin, 5);
			galleryContainer.setLayoutParams(galleryViewLayout);

			// The favourite id comes from the loaded record, not from the intent extra.
			final String locationId = detailMap.get("uniqueid");
			LinearLayout contactsContainer = (LinearLayout) findViewById(R.id.contacts_button);
			// Contact buttons
			if (!StringsUtils.isEmpty(mPhone1)) {
				phoneBtn = new ClickableLayout(getActivity(), "call");
				phoneBtn.setTexts(IPConstants.app_settings.get("icon_phone_call_square"), mPhone1);
				phoneBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// ACTION_CALL places the call directly rather than opening the dialer.
							// If no app handles it, the exception is only printed.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone1));
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				contactsContainer.addView(phoneBtn);
			}
			if (!StringsUtils.isEmpty(mPhone3)) {
				phoneBtn3 = new ClickableLayout(getActivity(), "call");
				phoneBtn3.setTexts(IPConstants.app_settings.get("icon_phone_call_square"), mPhone3);
				phoneBtn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone3));
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				contactsContainer.addView(phoneBtn3);
			}
			if (!StringsUtils.isEmpty(mEmail)) {
				emailBtn = new ClickableLayout(getActivity(), "email");
				emailBtn.setTexts(IPConstants.app_settings.get("icon_envelope"), getString(R.string.std_link_sendmail));
				emailBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// ACTION_SENDTO with a mailto: URI opens a mail composer addressed to
							// mEmail.
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mEmail));
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				contactsContainer.addView(emailBtn);
			}
			final String mUrl = detailMap.get("website");
			if (!StringsUtils.isEmpty(mUrl)) {
				webBtn = new ClickableLayout(getActivity(), "web");
				webBtn.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
				webBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The stored website goes through StringsUtils.urlBuilder before
							// parsing. Any exception from the build or launch is printed and the
							// tap does nothing.
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mUrl)));
							startActivity(viewIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				contactsContainer.addView(webBtn);
			}

			if (StringsUtils.isNotEmpty(mSkypeId)) {
				Log("SKYPE ID: " + mSkypeId);
				ClickableLayout skypeBtn = new ClickableLayout(getActivity(), "skype");
				skypeBtn.setTexts(IPConstants.app_settings.get("icon_skype"), R.string.std_link_skype);
				skypeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SkypeHelper.initiateSkypeUri(getActivity(), mSkypeId);
					}
				});
				contactsContainer.addView(skypeBtn);
			}

			LinearLayout addToFavoritesContainer = (LinearLayout) findViewById(R.id.add_to_favorites_button);
			// The existence check runs once while the page is built. A stored favourite hides the
			// container; otherwise the button tries to add it.
			if (mDatabaseHelper.isFavoriteExist(locationId, "poi")) {
				addToFavoritesContainer.setVisibility(View.GONE);
			} else {
				addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
				addFavouriteBtn.setTexts(IPConstants.app_settings.get("icon_star"), R.string.std_link_add_favorites);
				addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// A true result shows the added toast and a false one the
							// already-in-favourites toast.
							if (mDatabaseHelper.addFavorites(locationId, "poi")) {
								addedToFavToast();
							} else {
								existedInFavToast();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				addToFavoritesContainer.addView(addFavouriteBtn);
			}
			// Directions open in the maps web URL, from the device position to the stored point.
			// Example: a GPS position of 1.5, 2.5 and target "48.1", "11.6" give
			// saddr=1.5,2.5&daddr=48.1,11.6.
			if (!isLatLngEmpty) {
				ClickableLayout routeButton = new ClickableLayout(getActivity(), "directions");
				routeButton.setTexts(IPConstants.app_settings.get("icon_marker_location"), R.string.std_link_route);
				routeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (!isLatLngEmpty) {

								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + String.valueOf(gps.getLatitude()) + ","
										+ String.valueOf(gps.getLongitude()) + "&daddr=" + mLat + "," + mLng));
								startActivity(intent);
							}
						} catch (android.content.ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				LinearLayout routeContainer = (LinearLayout) findViewById(R.id.route_button);
				routeContainer.addView(routeButton);
			}

			// Same box styling as the others, with no bottom margin and 10 px bottom padding.
			LinearLayout mapContainer = (LinearLayout) findViewById(R.id.map_container);
			LinearLayout.LayoutParams mapViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mapViewLayout.setMargins(margin, 0, margin, 0);
			mapContainer.setLayoutParams(mapViewLayout);
			mapContainer.setPadding(0, 0, 0, 10);
			GradientDrawable mapBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, addressColor, alpha, borderAlpha, borderWidth, null);
			mapContainer.setBackgroundDrawable(mapBg);

			// Four outcomes. Without coordinates the whole container is hidden. Without Play
			// Services the map view is hidden and the error dialog is shown. Offline, the map view
			// is hidden. Otherwise the map is configured.
			if (!isLatLngEmpty) {
				try {
					// Get the map fragment
					SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
					View mapView = fm.getView();
					// Check if has Google Play Services installed
					int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
					// Show Error map unavailable code
					if (status != ConnectionResult.SUCCESS) {
						try {
							if (mapView != null) {
								mapView.setVisibility(View.GONE);
							}
							// Request code passed to the Play Services error dialog for the result
							// it reports back.
							int requestCode = 10;
							Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (haveNet) {
							try {
								// getMap can return null, and then the map is left unconfigured.
								googleMap = fm.getMap();
								if (mapView != null && googleMap != null) {
									adjustBanner(mainScrolId);
									// The map view is hidden while it is set up and shown again at
									// the end. A parse failure in between leaves it hidden while
									// the rest of the page continues.
									mapView.setVisibility(View.GONE);
									// Hide the zoom controls
									googleMap.getUiSettings().setZoomControlsEnabled(false);
									String[] coordinates = { mLat, mLng };
									// A non-numeric coordinate throws NumberFormatException here,
									// caught just below.
									double lat = Double.parseDouble(coordinates[0]);
									double lng = Double.parseDouble(coordinates[1]);
									// Create a LatLng object
									LatLng latLng = new LatLng(lat, lng);
									googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
									// Load an icon to display at the specified
									// location
									Bitmap bitmap = ((BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.marker, 0.7f, getActivity())).getBitmap();

									googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

									// Draws a 25 m circle with a light grey stroke around the
									// point. The camera is moved there first, then zoom animates
									// to level 15.
									CircleOptions circleOptions = new CircleOptions().center(latLng)// set
																									// center
											.radius(25);// set
														   // radius
														   // in
														   // meters

									googleMap.addCircle(circleOptions.strokeColor(Color.LTGRAY));
									// Animate the zoom process
									googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
									// Returning null from getInfoWindow keeps the default window
									// frame; getInfoContents supplies only the inner view. Slot 0
									// from inflateMarkerView is null when there is no address, so
									// the default contents appear.
									googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

										@Override
										public View getInfoWindow(Marker marker) {
											return null;
										}

										@Override
										public View getInfoContents(Marker marker) {
											return (View) inflateMarkerView(null, marker)[0];
										}

									});

									// Tapping the info window opens the same directions URL as the
									// route button. This path checks only that both coordinate
									// strings are non-empty.
									googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

										@Override
										public void onInfoWindowClick(Marker marker) {
											try {
												if (StringsUtils.isNotEmpty(mLat) && StringsUtils.isNotEmpty(mLng)) {
													Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
															+ String.valueOf(gps.getLatitude()) + "," + String.valueOf(gps.getLongitude()) + "&daddr=" + mLat + "," + mLng));
													startActivity(intent);
												}
											} catch (android.content.ActivityNotFoundException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									mapView.setVisibility(View.VISIBLE);

								}
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							}
						} else {
							if (mapView != null) {
								mapView.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mapContainer.setVisibility(View.GONE);
			}
			TextView tvTitle = (TextView) findViewById(R.id.title);
			tvTitle.setTextColor(titleColor);
			TextView tvSubTitle = (TextView) findViewById(R.id.subtitle);
			tvSubTitle.setTextColor(subTitleColor);

			TextView tvCityLabel = (TextView) findViewById(R.id.city);
			tvCityLabel.setTextColor(labelColor);
			ImageView icon1 = (ImageView) detailView.findViewById(R.id.detail_icon_1);
			AwesomeTextView tvIcon1 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_1);
			// Shows either the configured marker image or a font icon sized 13 in
			// detailViewLabelColor, never both.
			if (hasLabelImage) {
				icon1.setImageDrawable(markerIco);
				icon1.setVisibility(View.VISIBLE);
				tvIcon1.setVisibility(View.GONE);
			} else {
				icon1.setVisibility(View.GONE);
				tvIcon1.setVisibility(View.VISIBLE);
				tvIcon1.setIcon(IPConstants.app_settings.get("icon_marker_location"));
				tvIcon1.setIconColor(detailViewLabelColor);
				tvIcon1.setIconSize(13);
			}

			TextView tvText = (TextView) findViewById(R.id.text);
			tvText.setTextColor(textColor);
			// Starts at 12 dip. A configured "app_std_text_box_size" later replaces it through
			// setTextSize(float), which is in sp.
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			TextView tvAddressText = (TextView) findViewById(R.id.address);
			tvAddressText.setTextColor(titleColor);

			// Example: address "main st" and city "springfield" give "Main St, Springfield". An
			// empty address gives the capitalised city alone.
			String address = detailMap.get("address");
			String cityName = detailMap.get("city");
			if (StringsUtils.isNotEmpty(address)) {
				fullAddress = WordUtils.capitalize(address + ", " + cityName);
			} else {
				fullAddress = WordUtils.capitalize(cityName);
			}

			tvAddressText.setText(fullAddress);

			placeName = detailMap.get("name");
			tvTitle.setText(placeName);
			tvSubTitle.setText(WordUtils.capitalize(address));
			tvCityLabel.setText(WordUtils.capitalize(cityName));
			// The record text is rendered as HTML.
			tvText.setText(Html.fromHtml(detailMap.get("text")));
			
			// Only the page title is uppercased here. The map info window uppercases the name on
			// its own.
			if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && 
					IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
				tvTitle.setText(placeName.toUpperCase());
			}
			

			// Fonts load from the app's "fonts/" asset folder. The title font also applies to the
			// address line.
			if (IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
				Typeface tvTitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + (String) IPConstants.app_settings.get("app_std_title_box_font_android"));
				tvTitle.setTypeface(tvTitleTypeface);
				tvAddressText.setTypeface(tvTitleTypeface);
			}

			if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
				tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));
			}

			if (IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")) {
				Typeface tvSubtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + (String) IPConstants.app_settings.get("app_std_subtitle_box_font_android"));
				tvSubTitle.setTypeface(tvSubtitleTypeface);
			}

			if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
				tvSubTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_box_size")));
			}

			if (IPConstants.app_settings.containsKey("app_std_label_box_font_android")) {
				Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + (String) IPConstants.app_settings.get("app_std_label_box_font_android"));
				tvCityLabel.setTypeface(tvHeaderTypeface);
			}

			if (IPConstants.app_settings.containsKey("app_std_text_box_font_android")) {
				Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + (String) IPConstants.app_settings.get("app_std_text_box_font_android"));
				tvText.setTypeface(tvHeaderTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_text_box_size")) {
				tvText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));
				tvAddressText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));
			}
			// With empty record text, the whole text box is hidden.
			if (detailMap.get("text").length() == 0) {
				textContainer.setVisibility(View.GONE);
			}
			// The image view's background colour shows as the image border.
			ImageView pic = (ImageView) findViewById(R.id.pic);
			pic.setBackgroundColor(imgBorderColor);
			String imgSmall = detailMap.get("image");

			// The image URL is the image host prefix, the "userid" setting, a "70x70c" size
			// segment and the file name. It loads after a 500 ms delay, cached in memory but not
			// on disk; the listeners do nothing.
			if (detailMap.get("image").length() > 0) {
				String imageUrl = "http://cdn.builder.example/" + (String) IPConstants.app_settings.get("userid") + "/70x70c/" + imgSmall;
				DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_icon).resetViewBeforeLoading(true).delayBeforeLoading(500)
						.cacheInMemory(true).cacheOnDisc(false).build();

				imageLoader.displayImage(imageUrl, pic, displayOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});
			} else {
				pic.setVisibility(View.GONE);
			}
			// Show gallery
			if (mGalleryImages != null) {
				if (mGalleryImages.size() > 0) {
					int idx = 0;
					LinearLayout gallery_thumbs = (LinearLayout) detailView.findViewById(R.id.gallery_thumbs);
					for (final String imageName : mGalleryImages) {
						final ImageView imageView = new ImageView(getActivity());
						// Each thumbnail is 50 dp square (50 × density pixels) with a 5 px right
						// margin.
						LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density));
						imageViewLayoutParams.rightMargin = 5;
						imageView.setLayoutParams(imageViewLayoutParams);
						// The view id stores the image's index in the list. For example, the third
						// thumbnail gets id 2, which the click handler sends as "imageNumber".
						imageView.setId(idx);
						gallery_thumbs.addView(imageView);
						// Thumbnails use the "60x60c" size segment and are cached on disk rather
						// than in memory.
						String previewImageUrl = "http://cdn.builder.example/" + (String) IPConstants.app_settings.get("userid") + "/60x60c/" + imageName;
						DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_icon).resetViewBeforeLoading(true).delayBeforeLoading(500)
								.cacheInMemory(false).cacheOnDisc(true).build();

						imageLoader.displayImage(previewImageUrl, imageView, displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
							}
						});
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the full gallery pager with the whole name list and the
								// tapped index.
								Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);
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
			} else {
				galleryContainer.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			// A bad number or missing resource during setup shows the "nodata" state in place of
			// the page.
			handleExceptions(offlineBody, pBarLayout, "nodata");
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
			handleExceptions(offlineBody, pBarLayout, "nodata");
		}
		// This runs after a successful build and after either caught exception, so the progress
		// bar never outlives this method.
		dismissPBar();
		mScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns a two-element array of view and marker. Slot 0 stays as rootView (null from the map
	 * adapter) unless fullAddress is non-empty, when it holds the inflated info view. Any
	 * exception is printed and the array is returned as built so far.
	 */
	private Object[] inflateMarkerView(View rootView, Marker marker) {
		Object[] obj = { rootView, marker };
		try {
			if (StringsUtils.isNotEmpty(fullAddress)) {

				View view = mLayoutInflater.inflate(R.layout.info_current_location, null);
				TextView ivMarker = (TextView) view.findViewById(R.id.ivAddress);
				ivMarker.setVisibility(View.VISIBLE);
				TextView tvAddressTitle = (TextView) view.findViewById(R.id.currentPlaceTitle);
				// The title uses table-style size, colour and font settings when present, and is
				// hidden when there is no place name.
				if (StringsUtils.isNotEmpty(placeName)) {
					tvAddressTitle.setText(placeName.toUpperCase());
					if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
						tvAddressTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
					}
					if (IPConstants.app_settings.containsKey("app_std_title_table_color")) {
						tvAddressTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
					}
					if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
						Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + (String) IPConstants.app_settings.get("app_std_title_table_font_android"));
						tvAddressTitle.setTypeface(tvTitleTypeface);
					}
				} else {
					tvAddressTitle.setVisibility(View.GONE);
				}
				// The address line uses the subtitle-table size, colour and font settings.
				TextView tvAddress = (TextView) view.findViewById(R.id.currentLocaionAddress);
				if (StringsUtils.isNotEmpty(fullAddress)) {
					tvAddress.setText(fullAddress);
					if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
						tvAddress.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
					}
					if (IPConstants.app_settings.containsKey("app_std_subtitle_table_color")) {
						tvAddress.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));
					}
					if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
						Typeface tvSubtitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + (String) IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
						tvAddress.setTypeface(tvSubtitleTypeface);
					}
				} else {
					tvAddress.setVisibility(View.GONE);
				}
				TextView ivDisclosure = (TextView) view.findViewById(R.id.disclosure_icon);
				ivDisclosure.setVisibility(View.VISIBLE);

				// Without webFont the two icon views keep their layout defaults. With it, both
				// become grey 20-unit glyphs looked up from the icon keys.
				if (webFont != null) {
					ivMarker.setTypeface(webFont);
					ivDisclosure.setTypeface(webFont);
					ivMarker.setTextColor(mResources.getColor(R.color.grey));
					ivDisclosure.setTextColor(mResources.getColor(R.color.grey));
					ivMarker.setTextSize(20f);
					ivDisclosure.setTextSize(20f);

					ivMarker.setText(Html.fromHtml(StringsUtils.getIconCharacter(IPConstants.app_settings.get("icon_marker_location"))));
					ivDisclosure.setText(Html.fromHtml(StringsUtils.getIconCharacter(IPConstants.app_settings.get("icon_disclosure1"))));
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
		// Asks the load to cancel, allowing interruption, before the superclass teardown runs.
		if (poiDetailTask != null) {
			poiDetailTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session that onStart opened, pairing the two with the visible
		// lifecycle.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/** Async request to load the point of interest details */
	private class POIDetailTask extends AsyncTask<String, Void, Void> {
		private String locationUniqueId = "";

		/**
		 * Stores the id used both by setupRequest and by the offline table lookup.
		 */
		POIDetailTask(String uniqueID, boolean showProgressBar) {
			super(POIDetailActivity2.this.getActivity(), false);
			locationUniqueId = uniqueID;

		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("DETAIL URL: " + urls[0]);
			try {
				if (haveNet) {
					// queryRESTurl also receives the offline body and progress bar views.
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> locationData = parseJSONWithMultiProducts(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
					// Reset to an empty map first. A response with no records (or "{}") then leaves
					// no earlier data behind, the page is not rebuilt and "nodata" is shown.
					detailMap = new ConcurrentHashMap<String, String>();
					if (locationData != null && locationData.size() > 0 && !locationData.get(0).isEmpty()) {
						detailMap = locationData.get(0);
						// The page is built on the UI thread because view work must not run on
						// this background thread.
						runOnUiThread(new Runnable() {
							public void run() {
								onCreateContentView();
								mScrollView.setVisibility(View.VISIBLE);
							}
						});
						// The parsed records and mGalleryImages are saved to
						// "app_points_of_interest" after the UI build has been posted, so this
						// write runs while the page is being built.
						mDatabaseHelper.createOrUpdate(locationData, mGalleryImages, "app_points_of_interest", "yes");
					} else {
						handleExceptions(offlineBody, pBarLayout, "nodata");
					}
				} else {
					Cursor c = null;
					// A null or blank id skips the lookup. The cursor then stays null and is still
					// handed to manageCursor.
					if (locationUniqueId != null && locationUniqueId.trim().length() != 0) {
						c = mDatabaseHelper.getDetailByUniqueId("app_points_of_interest", locationUniqueId);
						// An empty result means the id has no cached row, so "nodata" is shown.
						if (c.getCount() > 0) {
							// Positions the cursor on its first row before converter turns it into
							// maps.
							c.moveToFirst();
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = converter(c);
							detailMap = new ConcurrentHashMap<String, String>();
							if (staffData != null && staffData.size() > 0) {
								detailMap = staffData.get(0);
								runOnUiThread(new Runnable() {
									public void run() {
										onCreateContentView();
										mScrollView.setVisibility(View.VISIBLE);
									}
								});
							}
						} else {
							handleExceptions(offlineBody, pBarLayout, "nodata");
						}
					}
					// Runs after either branch of the lookup to release the cursor.
					CursorUtils.manageCursor(c);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in loading, parsing or saving ends in the "nodata" state.
				handleExceptions(offlineBody, pBarLayout, "nodata");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			// No extra work after the load; page building was already posted from doInBackground.
			super.onPostExecute(unusedresult);
		}

		// custom preprocess before show the data
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

		}

		@Override
		public String setupRequest() {
			// Example: id "abc" gives the getpoi base URL followed by "&uniqid=abc&currency=",
			// DEF_CURRENCY and "&app_version=2". The id is appended exactly as given.
			String url = getBaseUrl("getpoi") + "&uniqid=" + locationUniqueId + "&currency=" + DEF_CURRENCY + "&app_version=2";

			return url;
		}
	}

}
