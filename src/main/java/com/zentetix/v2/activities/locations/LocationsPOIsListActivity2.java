/*
 * Shows points of interest as a Google map above a pull-to-refresh list. The data comes from paged
 * JSON requests, and the local database is the fallback. Setup builds the layouts, the zoom
 * buttons and the control buttons, then starts a POITask. Its background step fetches and parses a
 * page, stores it and hands the rows to the UI thread, where onPrePostExecute merges them into the
 * adapter and redraws every marker. Scrolling to the end requests nextDataUrl until parseJSON sets
 * it to "EOF". markersList keeps the current-location marker first and then one marker per drawn
 * row, and the info window handlers rely on that order.
 */
package com.zentetix.v2.activities.locations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.adsdk.sdk.AdManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.services.GPSTracker;
import com.zentetix.services.ReverseGeoCoder;
import com.zentetix.v2.activities.detailview.POIDetailActivity2;
import com.zentetix.v2.activities.loginregistration.TabGroupActivity;
import com.zentetix.v2.adapters.LocationsArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.IPoi;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.BitmapUtil;
import com.zentetix.v2.imageloaders.ImageUtils;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.OpenGLHelper;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.CategoryPopup;
import com.zentetix.v2.widgets.drawer.MenuDrawer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List screen built on the shared base activity, whose fields it uses directly (mListView,
 * googleMap, adMap, gps, the loading flags). View changes run on the UI thread, while POITask
 * parses responses on a background thread.
 */
public final class LocationsPOIsListActivity2 extends ZenteTixListActivity implements IPoi{

	/**
	 * Created only when a non-zero position and a network connection are found during setup;
	 * curMarkerSettings reads the current address from it.
	 */
	private ReverseGeoCoder reverseGeoCoder;
	/** PointsOfInterest Task */
	private POITask task;
	/**
	 * Runs next-page requests for nextDataUrl, separate from task, so the first load or a refresh
	 * and a page load can each be cancelled on their own.
	 */
	private POITask loadMoreTask;
	/**
	 * Holds both the map half and the list half; it is hidden when parsing fails or when OpenGL ES
	 * 2 is not reported.
	 */
	private LinearLayout mapListHolder;
	/** Array-Adapter */
	private LocationsArrayAdapter poiadapter;
	/** android.view.View */
	private View mapView;
	/**
	 * Looked up, together with mapView, only while googleMap is still null, and then used to
	 * obtain the map.
	 */
	private SupportMapFragment mapFragment;
	/** com.google.android.gms.maps.model.LatLng */
	private LatLng curLatLng;
	/** flag to set the screen to full or Half SCreen map */
	private boolean isHalfScreenMap;
	/** true while a zoom button selection is active */
	private boolean zoomBtnClicked;
	/** com.google.android.gms.maps.model.LatLngBounds */
	private LatLngBounds bounds;
	/** com.google.android.gms.maps.CameraUpdate */
	private CameraUpdate cameraUpdate;
	/** Address of the current location */
	private String curAddress;
	/** Animation */
	private Animation topToBottom, bottomToTop, bottomToHalf, topToHalf, halfToTop;
	/** Boolean variable for check Exception */
	boolean exception = false;
	/** Google Play Services availability status */
	private int osStatus =0;
	/** store unique id for onItemClick & onInfoWindow click */
	private String uniqueID="";
	/** Marker for current Location */
	private Marker curMarker;
	/** Marker List */
	private ArrayList<Marker> markersList=new ArrayList<Marker>();
	
	
	/**
	 * mapHolder and listHolder share the vertical space through layout weights set in
	 * listMapExpantion; controlBtnsHolder is built in code by setControlLayout.
	 */
	private LinearLayout controlBtnsHolder,listHolder,mapHolder;
	/**
	 * btnLeft and btnRight are created in setControlLayout. Their plain tag names the next layout
	 * state and their R.id.id tag names the slide to play, and listMapExpantion rewrites both
	 * after each change.
	 */
	private AwesomeTextView btnLeft,btnRight,tvbtn_zoominout;	
	/**
	 * Filled with five radius buttons by setZoomButtons; button ids 1 to 5 match child indexes 0
	 * to 4.
	 */
	private LinearLayout zoomBtnsHolder;
	/** Infowindow imageview */
	private ImageView imgSmallpic;
	
	/** Info window title and subtitle views */
	private TextView tvTitle, tvSubtitle;	
	/**
	 * Zoom button backgrounds made by loadDrawables. The rounded-left and rounded-right variants
	 * belong to the first and last buttons, and each button keeps its pressed variant in its
	 * R.id.id tag.
	 */
	private GradientDrawable gdDefault, gdPressed,
	gdDefaultRoundedLeft, gdDefaultRoundedRight,	
	gdPressedRoundedLeft, gdPressedRoundedRight;
	
	
	private View.OnClickListener shrinkListener = new View.OnClickListener() {

		// Zooms to level 18 around curLatLng and gives the button the span role, so the two
		// listeners take turns on each tap.
		public void onClick(View view) {
			if (view != null) {
				zoomToMyLocation(18f);
				AwesomeTextView btn = (AwesomeTextView) view;
				btn.setIconByKey("icon_span");
				btn.setOnClickListener(spanListener);
			}
			
		}
	};

	private View.OnClickListener spanListener = new View.OnClickListener() {

		// Returns the camera to the last bounds update from setMapScreen and gives the button the
		// shrink role again.
		public void onClick(View view) {
			if (view != null) {
				animateTo();
				AwesomeTextView btn = (AwesomeTextView) view;
				btn.setIconByKey("icon_shrink");
				btn.setOnClickListener(shrinkListener);
			}
		}
	};

	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Opens the category popup, which filters the rows from the local database without a
			// network request.
			showPopup(LocationsPOIsListActivity2.this);
		}
	};

	
	/** For UP full_menu or full_list */
	View.OnClickListener upDownLIstener = new View.OnClickListener() {

		public void onClick(View v) {
			// The tapped control button carries the target layout in its tag and the slide key
			// under R.id.id. Clearing zoomBtnClicked lets setMapScreen reset the zoom button
			// backgrounds again, and clearing the running animation starts the next slide from
			// rest.
			try {
				if(listHolder!=null){
					zoomBtnClicked=false;
					listHolder.clearAnimation();
					String state=(String)v.getTag();
					String positionState=(String)v.getTag(R.id.id);
					setScreenMovement(state, positionState);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/** zoom in/out btns */
	private View.OnClickListener zoomListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				// A zoom tap first opens the current-location info window. If the map is at half
				// screen, it switches to the full map with the top_to_half slide before zooming.
				if(googleMap!=null && zoomBtnsHolder!=null){
					if(curMarker!=null){
						curMarker.showInfoWindow();
					}
					zoomBtnClicked=true;
					if(isHalfScreenMap){
						setScreenMovement("full_map", "top_to_half");
					}
					// The tag is the radius from getKm. For example, the third button carries 5,
					// getZoom(5) gives 12.60, and values outside 1 to 25 change nothing.
					int kmRadius=(Integer)v.getTag();
					if(kmRadius>=1 && kmRadius<=25){
						float mZoom=getZoom(kmRadius);
					    zoomToMyLocation(mZoom);
					    // The tapped button, whose id equals i+1, takes the pressed drawable
					    // stored under R.id.id; every other index goes back to its default
					    // background.
					    for(int i=0;i<zoomBtnsHolder.getChildCount();i++){
					    	if(v.getId()!=(i+1)){
					    		resetZoomButtonBg(i);
					    	}else{
					    		v.setBackgroundDrawable((GradientDrawable)v.getTag(R.id.id));
					    	}
					    }
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	
	/** On create activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onCreateContentView();
		
	}

	/*
	* Sets up the content view
	*/
	public void onCreateContentView(){
	
		try {
			
			// The row layout is needed by every LocationsArrayAdapter built later, so it is read
			// first.
			row = getRowLayout();
			
			// Animations and drawables must exist before setZoomButtons and setScreenMovement use
			// them.
			loadAnims();
			loadDrawables();
		
			// The tracker is created once and reused; the same instance is passed to every
			// adapter.
			if (gps == null) {
				gps = new GPSTracker(getActivity());
			}
			currentLat = gps.getLatitude();
			currentLng = gps.getLongitude();
			
			// Starting point for the current-location marker and for the zoom buttons;
			// populateMapView replaces it with the map's own fix when one exists.
			curLatLng=new LatLng(currentLat, currentLng);
		
			if(currentLat!=0 && currentLat!=0){
				// The reverse-geocode request is built only for a non-zero position. Without a
				// network connection no geocoder is created and haveNet becomes false.
				String API="http://maps.googleapis.com/maps/api/geocode/json?&sensor=true&latlng="+currentLat+","+currentLng;
				
				if (haveNetConnection()) {
					haveNet = true;
					reverseGeoCoder=new ReverseGeoCoder(API);
				} else {
					haveNet = false;
				}
			}
	
			if (IPConstants.app_settings.containsKey("app_custom_locations_bg")) {
				bgContainer.loadImage(
						IPConstants.app_settings.get("app_custom_locations_bg"), true, null);
			}
			// The back button appears only for category or dashboard entries, and the dashboard
			// case also changes its icon.
			if ((isCategorised || isFromDashBoard)) {
				if(mBackButton!=null){
				
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setOnClickListener(backListener);
					
					if (isFromDashBoard) {
						mBackButton.setIcon("f00a");						
					}
				}
			}
			// Narrow handle for the left menu drawer
			MenuDrawer.LayoutParams menuParams = (MenuDrawer.LayoutParams) handle
					.getLayoutParams();
			// Narrows the drawer handle to 40 pixels so it covers less of the map.
			menuParams.width = 40;
			handle.setLayoutParams(menuParams);
	
			setVisibilityOfLeftMenu();
			
			if (mappa != null) {
				mappa.setVisibility(View.GONE);
			}
			
			// The header map button is hidden here but wired as the shrink/span toggle, starting
			// in the shrink role.
			tvbtn_zoominout=(AwesomeTextView)headerContainer.findViewById(R.id.tvbtn_mappa);
			
			if(tvbtn_zoominout!=null){
				tvbtn_zoominout.setVisibility(View.GONE);
				tvbtn_zoominout.setIconByKey("icon_shrink");
				tvbtn_zoominout.setIconColorByKey("app_std_android_menu_tint_color",true);
				tvbtn_zoominout.setIconSize(27);
				tvbtn_zoominout.setOnClickListener(shrinkListener);
			}
			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}
	
			tvRetry.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
	
					try {
						// Retry restarts a full load: it refreshes haveNet, removes every marker,
						// shows the progress bar and cancels the previous task. The cancelled
						// task's UI step then stops at its isCancelled check.
						genericLoad=BooleanStatus.setGetOnLoadStatus(false,true,false);
						ptrTriggered = false;
						retryBtnClicked = true;
						if (haveNetConnection()) {
							haveNet = true;
						} else {
							haveNet = false;
						}
						
						clearMap();
						
						if (offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}
						if (pBarLayout != null) {
							showPBar();
						}
						if (task != null) {
							task.cancel(true);
						}
						task = new POITask(category_id,genericLoad);
						try {
							// From Honeycomb on, tasks run on the thread pool through SDK11. A
							// rejected execution is ignored, so no load starts and the progress
							// bar stays up.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								SDK11.executeOnThreadPool(task,
										new String[] { task.setupRequest() });
							} else {
								task.execute(new String[] { task.setupRequest() });
							}
						} catch (RejectedExecutionException ignore) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				}
			});
	
			if (IPConstants.app_settings.containsKey("app_poi_has_header")) {
				if (IPConstants.app_settings.get("app_poi_has_header")
						.equalsIgnoreCase("yes")) {
	
					setTableHeaderTitle("locations");
	
				}
			}
	
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
	
							// Sets the time and date of this refresh as the pull-to-refresh label.
							String label = DateUtils
									.formatDateTime(
											getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	
							// ptrTriggered makes onPrePostExecute replace the adapter instead of
							// extending it, and also skips the push start. resetParams clears the
							// adapter, the markers and nextDataUrl first.
							ptrTriggered = true;
							resetParams();
							
							if (task != null) {
								task.cancel(true);
							}
							if (loadMoreTask != null) {
								loadMoreTask.cancel(true);
							}
							task = new POITask(category_id,genericLoad);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(task,
											new String[] { task.setupRequest() });
								} else {
									task.execute(new String[] { task.setupRequest() });
								}
							} catch (RejectedExecutionException ignore) {
							}
	
						}
					});
	
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@SuppressWarnings("deprecation")
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
	
					try {
						// Turns the row id into the POI id through getUniqueId; an empty result
						// opens nothing.
						final String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
	
						if (StringUtils.isNotEmpty(uniqueID)) {
	
							final Intent intent = new Intent(getActivity(),
									POIDetailActivity2.class);
							intent.putExtra("uniqueid", uniqueID);
							// AD settings passed on to POIDetailActivity2
							intent.putExtra("adMap", adMap);
							startActivity(intent);
	
							if (adBools[2] && mManager != null) {
								mManager.requestAdAndShow(2000);
							}
						}
					
	
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	
			// Setting on Scroll Listener for the ListView
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
				/***
				 * Remembers the current scroll state
				 */
				public void onScrollStateChanged(AbsListView view, int scrollState) {
	
					// Kept so onScroll starts a page load only while the user is scrolling, not
					// during layout passes that report an idle state.
					mCurrentScrollState = scrollState;
	
				}
	
				/***
				 * Loads the next page when the end of the list is reached while scrolling
				 */
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
	
					// When every row fits on screen there is nothing more to load, so the footer
					// is hidden.
					if (visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}
	
					// True when the last visible row reaches the end. For example, first 20,
					// visible 8 and total 28 give 21+8=29 > 28.
					boolean isLoadMore = (firstVisibleItem + 1) + visibleItemCount > totalItemCount;
	
					if (isLoadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {
	
						genericLoad=BooleanStatus.setGetOnLoadStatus(false, false,false);
						
						try {
							if (LocationsPOIsListActivity2.this.loadMore
									&& haveNetConnection()) {
								haveNet = true;
								try {
									Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
									// "EOF" or an empty value means parseJSON found no further
									// page. isDataLoading blocks repeat requests until
									// onPrePostExecute or the empty-result path clears it.
									if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
										isDataLoading = true;
										if (loadMoreTask != null)
											loadMoreTask.cancel(true);
										loadMoreTask = new POITask(category_id,genericLoad);
										try {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												SDK11.executeOnThreadPool(
														loadMoreTask,
														new String[] { nextDataUrl });
											} else {
												loadMoreTask.execute(new String[] { nextDataUrl });
											}
										} catch (RejectedExecutionException ignore) {
											// A rejected start would otherwise leave isDataLoading
											// true and block all later pages.
											isDataLoading = false;
										}
									}
									tableFooter.setVisibility(View.VISIBLE);
								} catch (RejectedExecutionException ignore) {
									tableFooter.setVisibility(View.GONE);
								} catch (Exception e) {
									tableFooter.setVisibility(View.GONE);
								}
								
							} else {
								haveNet = false;
								tableFooter.setVisibility(View.GONE);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							tableFooter.setVisibility(View.GONE);
						}
					}
					
				}
	
			});
				
			mapListHolder=(LinearLayout)findViewById(R.id.mvlvContainer);
			mapListHolder.setVisibility(View.VISIBLE);
			
			mapHolder=(LinearLayout)findViewById(R.id.mapHolder);			
			listHolder=(LinearLayout)findViewById(R.id.listHolder);						
			
			// The map layout is inflated into the map half of the split container.
			View poiMapView=mLayoutInflater.inflate(R.layout.poi_layout,null);		
			mapHolder.addView(poiMapView);
			
			zoomBtnsHolder=(LinearLayout)findViewById(R.id.zoomBtnsHolder);
			
			// setControlLayout must run before listMapExpantion, because it creates btnLeft and
			// btnRight, which every layout state configures.
			setControlLayout();
			setZoomButtons();
			
			// first_load hides both halves; populateMapView shows them again through map_loaded
			// once the map is drawn.
			listMapExpantion("first_load");
	
			genericLoad=BooleanStatus.setGetOnLoadStatus(true, false,false);
			
			ptrTriggered = false;
			
			if (task != null) {
				task.cancel(true);
			}
			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
			}
	
			// haveNet was refreshed above only when a position was known; otherwise the inherited
			// value decides between the network load and the offline list.
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
			
				mListView.setVisibility(View.GONE);
				
				task = new POITask(category_id,genericLoad);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(task,
								new String[] { task.setupRequest() });
					} else {
						task.execute(new String[] { task.setupRequest() });
					}
				} catch (RejectedExecutionException ignore) {
				}
			} else {
				offlineListView();
			}
	
		} catch (NumberFormatException e) {
			e.printStackTrace();
			exception = true;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			exception = true;
		} catch (Exception e) {
			e.printStackTrace();
			exception = true;
		}
	
		// Any exception during setup leaves the screen in its "nodata" state instead of dismissing
		// the progress bar.
		if (exception) {
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} else {
			dismissPBar();
		}
	}

	/**
	 * Animate To initial Location
	 */
	private void animateTo(){
		// cameraUpdate exists only after setMapScreen has run with bounds, so before the first
		// markers are drawn this does nothing.
		if(googleMap!=null && cameraUpdate!=null){
			zoomBtnClicked=false;
			resetAllZoomButtons();
			googleMap.animateCamera(cameraUpdate, 1500, null);
		}
		
	}
	
	/**
	 * Handling Back-Button-Press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean onKeyVal = false;		
		// Back-Button-Press
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back stops GPS updates but still passes the key to the base class, which handles the
			// navigation.
			if (wantGPS) {
				gps.setCanGetLocation(false);
				gps.stopUsingGPS();
			}
		}
		// HOME-Button-Press
		if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
			if (wantGPS) {
				gps.setCanGetLocation(false);
				gps.stopUsingGPS();
			}
			// Home is consumed here after stopping GPS and is not passed on.
			onKeyVal = true;
		} else {
			onKeyVal = super.onKeyDown(keyCode, event);
		}
		return onKeyVal;
	}
	
	/**
	 * Reset params
	 */
	public void resetParams() {
		// Prepares a full reload: no page append, no next URL, and no markers left from the
		// previous data.
		genericLoad=BooleanStatus.setGetOnLoadStatus(false,false,false);
		loadMore = false;
		// The adapter is dropped only while online, so the offline rows stay until new data
		// replaces them.
		if(poiadapter!=null && haveNetConnection()){
			haveNet = true;
			poiadapter.clear();
			poiadapter = null;
		}else{
			haveNet = haveNetConnection();
		}
		clearMap();
		removePushExtras();//clearing the push extras data
		nextDataUrl = "";
	}
	
	/***
	* Returns the tab group parent when started from one, otherwise the own activity
	*/
	public Activity getActivity() {
	
		// Started inside a tab group with fromParent "yes", the parent TabGroupActivity serves as
		// context for dialogs, tasks and adapters.
		if (getIntent() != null
				&& getIntent().hasExtra("fromParent")
				&& getIntent().getStringExtra("fromParent")
						.equalsIgnoreCase("yes")) {
			return (TabGroupActivity) getParent();
		} else {
			return activity;
		}
	
	}
	
	public void offlineListView() {
		// Fallback that fills the map and list from the local database. The query is by category
		// name for one-tier setups and by category id otherwise, and with neither it returns all
		// POIs.
		haveNet = false;
		
		Cursor c;
		if(isOneTier && StringsUtils.isNotEmpty(categoryName)){
			// The "all categories" label maps to an empty name, which the name query receives as
			// its filter.
			if (categoryName.equalsIgnoreCase(getString(R.string.all_categories))) {
				categoryName = "";
			}
			c = mDatabaseHelper.getPOIsFilteredByCategoryName(categoryName);
		}else{
			if(StringsUtils.isNotEmpty(category_id)){
				c = mDatabaseHelper.getPOIsFilteredByCategoryId(category_id);
			}else{
				c = mDatabaseHelper.getPOIs();
			}
		}
		
		// With no stored rows, the empty state shows "nodata" when a connection exists and "nonet"
		// when it does not.
		if (c.getCount() > 0) {
			offlineBody.setVisibility(View.GONE);
			mOfflineDataSet = converter(c);
			// The online set is emptied so later page merges do not mix with rows shown from the
			// database.
			mOnlineDataSet=new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
			
			populateMapView(mOfflineDataSet, "first_load");
			poiadapter = new LocationsArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet,gps);
			mListView.setAdapter(poiadapter);
			// The footer is removed only when it is hidden and no next page is expected.
			if (tableFooter.getVisibility() == View.GONE && !loadMore) {
				try {
					mListView.removeFooterView(tableFooter);
				} catch (Exception ignore) {
				}
			}
			if (!ptrTriggered && !loadMore && !retryBtnClicked) {
				removeListHeader();
			}
			mapListHolder.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			
		if (ptrTriggered) {
				showOfflineToast3();
			}
		} else {
			if (haveNetConnection()) {
				handleExceptions(mapListHolder, offlineBody, pBarLayout, "nodata");
			} else {
				handleExceptions(mapListHolder, offlineBody, pBarLayout, "nonet");
			}
		}
		
		// The cursor is handed to CursorUtils after both the map and the adapter have read it.
		CursorUtils.manageCursor(c);	
		
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	
	}
	
	/**
	 * Empty hooks required by the base class; this screen fills its list in onPrePostExecute and
	 * offlineListView.
	 */
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet){}
	@Override
	public void setVariablesForDataSets() {}

	@Override
	public int getRowLayout() {
		return R.layout.locations_list_row;
	}
	
	/**
	 * POI Asynchronous Task
	 */
	private class POITask extends AsyncTask {				
		
		/**
		 * The task keeps its own copy of the category id, so a later category change does not
		 * alter a request already in flight.
		 */
		private String category_id="";	
		
		POITask(String categoryId,boolean genericLoad) {			
			super(LocationsPOIsListActivity2.this.getActivity(), false);
			category_id=categoryId;					
		}
			
		@Override
		public String setupRequest() {
			try {
			
				double lat = 0.0, lng = 0.0;
				
				// Coordinates are sent only when the launching intent sets hasActiveGPS to "yes";
				// otherwise the suffix is "&lat=0.0&lng=0.0".
				if(StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS")) && 
						in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
					lat = gps.getLatitude();
					lng = gps.getLongitude();
				}
				
				String URL_EXT = "&lat=" + URLEncoder.encode(lat + "", "UTF-8") +
						"&lng=" + URLEncoder.encode(lng + "", "UTF-8");
				
				// Without one-tier, the choice is made in this order: a category id, then the
				// children of parent_id when break_tree is "yes", then all POIs.
				if (!isOneTier) {
					if (StringsUtils.isNotEmpty(category_id)) {					
						String categoryIdUTF = URLEncoder.encode(category_id, "UTF-8");					
						return getBaseUrl("getpoi") + "&category_id="+categoryIdUTF + URL_EXT;
					// POIs of the children of the parent category
					} else if (StringsUtils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes") &&
							StringsUtils.isNotEmpty(parent_id)) {
						String parentId = "";
						try {
							parentId = URLEncoder.encode(parent_id, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return getBaseUrl("getpoi") + "&childrens_of=" + parentId + URL_EXT;
					} else {
						return getBaseUrl("getpoi") + URL_EXT;
					}
				} else {
					// One-tier setups filter by category name instead of id.
					URL_EXT += "&category=" + URLEncoder.encode(categoryName, "UTF-8");
					return getBaseUrl("getpoi") + URL_EXT;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only if UTF-8 encoding fails.
			return "EMPTY";
		}
		
		@Override
		protected Void doInBackground(String... urls) {
	
			Log("URL CALLED: " + urls[0]); // DEBUG
			try {
				
				if (haveNetConnection()) {
					// Runs on the background thread. UI work is posted with runOnUiThread, and
					// onPrePostExecute is called from there instead of from onPostExecute.
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
					
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							// A task cancelled by a refresh, retry or destroy must not touch the
							// views.
							if (isCancelled()) return;
							if (mDataSet != null && mDataSet.size() > 0) {
								onPrePostExecute(mDataSet);
							} else {
								// An empty or failed page clears the loading flag and falls back
								// to the database rows.
								isDataLoading = false;
								offlineListView();
							}
						}
					});					
					
					// The database is updated after the UI update is posted, so both run at the
					// same time. The deleted ids come from the "deleted" key read by parseJSON.
					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_points_of_interest", "NO");
					mDatabaseHelper.deleteData(mDeleteSet, "app_points_of_interest");
					
				} else {
					runOnUiThread(new Runnable() 
					{
						public void run() {
							offlineListView();
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}
		
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {			
			
			try {
				if(result!=null){
					
					// The offline set is emptied so only network rows feed the screen from here
					// on.
					mOfflineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> allRows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
					// When appending a page, the rows already in the adapter are copied first.
					// clearMap removes every marker, so the map must redraw old and new rows
					// together.
					if (!(ptrTriggered || genericLoad) && poiadapter != null) {
						for (int i = 0; i < poiadapter.getCount(); i++) {
							allRows.add((ConcurrentHashMap<String, String>) poiadapter.getItem(i));
						}
					}
					allRows.addAll(result);
					clearMap();
				
					populateMapView(allRows, "first_load");
					
					// On a first load or a refresh, the new page replaces the adapter content
					// instead of extending it.
					if ((ptrTriggered || genericLoad) && poiadapter != null) {
						poiadapter.clear();
						poiadapter = null;
					}
					
					if(poiadapter==null){
						poiadapter = new LocationsArrayAdapter(getActivity(), row, result, wantGPS,haveNet,gps);
					}else{
						for (final ConcurrentHashMap<String, String> item : result) {
							poiadapter.add(item);
						}
					}
					mListView.setAdapter(poiadapter);
					// After a page append, the list jumps back near the old end. For example, 20
					// rows after the append select row 11.
					if(loadMore){
						mListView.setSelection(poiadapter.getCount() - 9);
					}
				
					// On the last page the list shows its final rows, selecting count minus 2.
					if(nextDataUrl.equalsIgnoreCase("EOF")){
						mListView.setSelection(poiadapter.getCount() - 2);
					}
					
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if(genericLoad)
							mListView.setSelection(0);
					}
					
				}
				mPullRefreshListView.onRefreshComplete();
				// The footer view is removed from the list only when it is hidden and no further
				// page is expected.
				if (tableFooter != null && tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception ignore) {
					}
				}
				// The header is removed only on the plain first load, not after a refresh, a page
				// append or a retry.
				if (!ptrTriggered && !loadMore && !retryBtnClicked) {
					removeListHeader();
				}
				
				mapListHolder.setVisibility(View.VISIBLE);
				
				if(result==null || result.size()==0){
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}else {
					mListView.setVisibility(View.VISIBLE);
				}
				
				// A pending push for a POI opens its detail screen after the first load or a page
				// load, but not after a refresh.
				if (!ptrTriggered) {
					startActivityByPush("com.zentetix.v2.activities.detailview.POIDetailActivity2");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even after an exception, so the dialog closes and paging can continue.
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}
	}
	
	/**
	 * Overriding onDestroy()
	 * for Canceling live threads on onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Both tasks are cancelled so their posted UI steps stop at the isCancelled check after
		// the views are gone.
		if (task != null) {
			task.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onStartSession in onStart so each visible period is one Flurry session.
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		
	}	
	
	/**
	 * Code to display Markers on the Map
	 * @param mapData
	 * @param load_type
	 */
	@SuppressWarnings("deprecation")
	private void populateMapView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mapData,String load_type){
		RelativeLayout fragmentHolder = (RelativeLayout) findViewById(R.id.fragmentHolder);
		
		// The map is drawn only when OpenGL ES version 2 is reported; anything else hides the map
		// and list and shows the OpenGL dialog.
		int openglEsVersion=OpenGLHelper.getVersionFromPackageManager(mContext);

		if (openglEsVersion != 2) 
		{
			if (pBarLayout != null) {
				dismissPBar();
			}
			fragmentHolder.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mapListHolder.setVisibility(View.GONE);
			handleExceptions(offlineBody, pBarLayout, "nodata");
			showOpenGLDialog(mContext);
		} 
		else if(mapData!=null && mapData.size()>0)
		{	
			try{
				// Only "first_load" counts as first. Other values, such as the popup's
				// "filtered_load", keep the UI settings, skip map_loaded and keep the current
				// screen size.
				final boolean isFirstLoad=(load_type.equalsIgnoreCase("first_load") ? true:false) ;
	
					if (googleMap == null) {
						// The Play Services status and the fragment are read only while no map
						// exists, so later calls reuse the earlier status.
						osStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
						mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
						mapView = mapFragment.getView();
				
					}
					if (osStatus == ConnectionResult.SUCCESS) 
					{
						try
						{
							if (googleMap == null)
								googleMap = mapFragment.getMap();
	
							if (mapView != null && googleMap != null) 
							{
								// Gesture and control settings are applied once, on the first
								// load.
								if(isFirstLoad){
									UiSettings ui  = googleMap.getUiSettings();
									ui.setMyLocationButtonEnabled(false);
									ui.setRotateGesturesEnabled(true);
									ui.setCompassEnabled(true);
									ui.setZoomGesturesEnabled(true);
									ui.setZoomControlsEnabled(false);
								}
								  
								mapView.setVisibility(View.VISIBLE);
								
							/*** Current location marker */
							
								BitmapDrawable markerDrawable = (BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.mappin, (float) 0.7, getActivity());
								// The pin bitmap is the base that each row color tints.
								Bitmap bitmap = markerDrawable.getBitmap();						
								
						   		googleMap.setMyLocationEnabled(true);
								Location loc=googleMap.getMyLocation();
								// The map's own fix replaces curLatLng when available;
								// getMyLocation returns null before the map has one.
								if(loc!=null)curLatLng=new LatLng(loc.getLatitude(), loc.getLongitude());
					           
					            BitmapDrawable curLocMarkerDrawable=(BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.markercurloc, (float) 0.7, getActivity());
								Bitmap bitmapCurLoc=curLocMarkerDrawable.getBitmap();
								BitmapDescriptor curLocMarker_icon=BitmapDescriptorFactory.fromBitmap(bitmapCurLoc);
								curMarker= googleMap.addMarker (new MarkerOptions()
							    .position(curLatLng)
							    .icon(curLocMarker_icon));
								// Index 0 of markersList is always the current-location marker.
								// The info window handlers subtract one from a marker's index to
								// find its data row.
								markersList.add(curMarker);
								if(!haveNet)curMarker.setDraggable(true); 
								// The marker is taken off the map but stays at index 0 of
								// markersList.
								curMarker.remove();
								
								googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
									
									public void onMyLocationChange(Location curLoc) {
									}
								});
							
							 BitmapDescriptor marker_icon=null;
							 String color = null;
							 LatLngBounds.Builder builder=new LatLngBounds.Builder();
							 
							for (ConcurrentHashMap<String, String> cMapMap : mapData) 
							{
								try {
									String newColor = cMapMap.get("color");
									// A new tinted icon is built only when a row's color differs
									// from the previous row's color. Consecutive rows with the
									// same color reuse that descriptor.
									if (!newColor.equalsIgnoreCase(color))
									{
										Bitmap tinted = colorifyBitmap(bitmap, new int[] {HackyColorParser.parseColor(newColor),HackyColorParser.parseColor(newColor)}, cMapMap.get("icon"), true);
										marker_icon=BitmapDescriptorFactory.fromBitmap(tinted);
										color = newColor;
									}
								
									// A row whose lat or lng does not parse gets no marker and is
									// left out of the bounds.
									LatLng latLng = new LatLng(Double.valueOf(cMapMap.get("lat")).doubleValue(),Double.valueOf(cMapMap.get("lng")).doubleValue());
									
									Marker marker=googleMap.addMarker (new MarkerOptions()
								    .position(latLng)
								    .icon(marker_icon));
									markersList.add(marker);
								    builder.include(latLng);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							
							// The current position is included in the camera bounds only when both
							// coordinates are non-zero.
							if(curLatLng.latitude!=0 && curLatLng.longitude!=0){
								
								builder.include(curLatLng);
							}
							
							// LatLngBounds.Builder throws when nothing was included; the outer
							// catch then hides the map view.
							bounds = builder.build();
							
							//Half screen on first load or when the map already is half screen
							if(isFirstLoad || isHalfScreenMap){
								// Shows the half-screen map on the first load or when the map is
								// already half screen; otherwise the full screen is used.
								setMapScreen("half_screen");
							}else{
								setMapScreen("full_screen");
							}
			               
			                // A long press returns the camera to the bounds view of all markers.
			                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
								 public void onMapLongClick(LatLng latLan) {
									 animateTo();
								}
							});
										                
			              googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() 
			              {
			                	public View getInfoContents(Marker marker) 
			                	{				
			                		View markerView = null;
			                		if (marker != null) 
			                		{
															
										String markerId = marker.getId();
										// The marker with id "m0" always shows the
										// current-location view.
										if(!markerId.equalsIgnoreCase("m0"))
										{
											try {												
												
												markerView = mLayoutInflater.inflate(R.layout.info_window_layout, null);
												if(StringsUtils.isNotEmpty(markerId) && markerId.length()>1){
													
													int idd=-1;
													markerId.substring(1);
													// Finds the tapped marker's position in markersList
													// by comparing marker ids.
													for(int i=0;i<markersList.size();i++){
														idd=i;
														Marker m=markersList.get(i);
														if(m.getId().equals(marker.getId()))											
															break;
													}
													if(idd==0){														
														markerView=curMarkerSettings(markerView);
														
													}else{														
														// The position minus one is the row in mapData,
														// because of the current-location marker at index 0.
														--idd;//markersList starts with the current location marker
														if(idd>=0){
															
															ConcurrentHashMap<String, String> markerMap=getRowMap(mapData,idd);
							 
															if (markerMap.size() > 0) 
															{
																String address = markerMap.get("address");
																String title = markerMap.get("name");
																String imgSmall = markerMap.get("image");
																// Kept in the field, because the info window click
																// handler opens the detail screen with the id from
																// the most recent info window.
																uniqueID = markerMap.get("uniqueid");
																
																tvTitle = ((TextView) markerView.findViewById(R.id.title));
																tvSubtitle = ((TextView) markerView.findViewById(R.id.subtitle));
																imgSmallpic = (ImageView) markerView.findViewById(R.id.smallpic);
															
										
																// The view is filled only when the layout has all
																// three views and the row has an address, a name and
																// an image.
																if(tvTitle!=null && tvSubtitle!=null && imgSmallpic!=null && 
																		address!=null && title!=null && imgSmall!=null){
																	
																	bindInfoMarkerView(title, address, imgSmall, imgSmallpic);
																}
															
															}
														}else{
															return null;
														}
													}
													
												}
											
												
												} catch (Exception e) {
													e.printStackTrace();
												}
										}else{
											markerView=curMarkerSettings(markerView);
										}
			                		}
			                		return markerView;
			                	}

								// Returning null here makes the map use its default frame around
								// getInfoContents.
								public View getInfoWindow(Marker marker) {
									return null;
								}
							  
			                });
			                
			                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								
								public void onInfoWindowClick(Marker marker) {
									
									try {
										String markerId = marker.getId();
										if(!markerId.equalsIgnoreCase("m0"))
										{											
											markerId.substring(1);//as 0 is reserved for CurrentLocation Marker
											int idd=-1;
											for(int i=0;i<markersList.size();i++){
												idd=i;
												Marker m=markersList.get(i);
												if(m.getId().equals(marker.getId()))											
													break;
											}
											--idd;//markersList starts with the current location marker
											// Position 0 is the current-location marker, which has
											// no detail screen.
											if(idd<0)return ;
										
											try {
												Intent in = new Intent(LocationsPOIsListActivity2.this,POIDetailActivity2.class);
												// uniqueID is the value set when this marker's info
												// window contents were built.
												in.putExtra("uniqueid",uniqueID);
												if (uniqueID != null)
													startActivity(in);
											} catch (Exception e) {
												e.printStackTrace();
											}
								
											
										}
								
						} catch (Exception e) {
								e.printStackTrace();
							}
								}
							});
							
						}
						// On the first load, showing the halves is deferred until the map is set
						// up.
						if(isFirstLoad){
							listMapExpantion("map_loaded");
						}
						
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						if (mapView != null) {
							mapView.setVisibility(View.GONE);
	                    }
	
						int requestCode = 10;
	                    // Lets Play Services show its own dialog for the failed status, with
	                    // request code 10.
	                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(osStatus,this, requestCode);
	                    dialog.show();
					}catch (Exception e) {
						e.printStackTrace();
						  if (mapView != null) {
								mapView.setVisibility(View.GONE);
						  }
					 }
				}
			
		
			
			}catch (Exception e) {
				e.printStackTrace();
				  if (mapView != null) {
						mapView.setVisibility(View.GONE);
				  }
			}
		
		}
	}
	
	/**
	 * Fills the info window views for a POI marker
	 * @param title
	 * @param address
	 * @param imgSmall
	 * @param imgSmallpicView
	 */
	public void bindInfoMarkerView
	(
			String title,
			String address,
			String imgSmall,
			 ImageView imgSmallpicView
	) 
	{
		
		 // With app_std_title_table_uppercase set to "yes", the title is shown in upper case.
		 if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && 
					IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
			 if(title!=null)tvTitle.setText(title.toUpperCase());
		 } else {
			 if (StringsUtils.isNotEmpty(title)) {
				 tvTitle.setText(title);
			 }
		 }
		 // An empty address hides the subtitle line.
		 if (StringsUtils.isNotEmpty(address)) {
				tvSubtitle.setText(StringsUtils.capitalizeFirstLetters(address));
		 } else {
			 tvSubtitle.setVisibility(View.GONE);
		 }
	
		 // The thumbnail is loaded only while online; otherwise only the background is cleared.
		 if (StringsUtils.isNotEmpty(imgSmall) && haveNet) {
		
			 String imageSize = "60x60";
			 try {
				 // The size is built from the row image settings times density. For example, 50 x
				 // 50 at density 2 gives "100x100c"; if a value does not parse, "60x60" remains.
				 imageSize = 
				 new StringBuilder(String.valueOf(String.valueOf(
					Math.round(Integer.parseInt(IPConstants.app_settings
						 .get("app_std_table_row_image_width"))* density)))).append("x")
						 .append(String.valueOf(Math.round(Integer
						 .parseInt(IPConstants.app_settings
								 .get("app_std_table_row_image_height"))
								 * density))).append("c").toString();
			 } catch (NumberFormatException ne) {
				 ne.printStackTrace();
			 }
			 
			 // image location passed to ImageUtils.fetchImage()
			 final String imageUrl = "http://cdn.poi-images.example/" + IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + imgSmall;
				 														
			 // A border color of "clear" gives a transparent background; any other value is parsed
			 // and used as the border behind the image.
			 if (!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")) {
				 imgSmallpicView.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
			 } else {
				 imgSmallpicView.setBackgroundColor(0); // Transparent
			 }
			 try {
				 // The bitmap is set only when ImageUtils.fetchImage returns one.
				 Bitmap bitmap = ImageUtils.fetchImage(imageUrl);
				 if (bitmap != null) {
					 imgSmallpicView.setImageBitmap(bitmap);
				 }
			 } catch (IllegalStateException e) {
				 e.printStackTrace();
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			
		 } else {
			 imgSmallpicView.setBackgroundColor(0); // Transparent
		 }
	
	
	}

	/*
	 * Parses the POI JSON response into the data set; also reads the ad settings,
	 * the next page URL and the deleted entries.
	 */
	public  CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json)
	{
		// Rows are flat string maps; each row gets one map holding its own keys plus the keys of
		// its category_info object.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
	
		try 
		{
			JSONObject jObject = null;
			String curVal = null;
			String currentKey = "";			
		    
			String s = json.replace("\\uf","f");
			jObject = new JSONObject(s);
			
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jObject.keys();
				
			// Reset before the keys are read, so a response without "next" ends paging below.
			nextDataUrl = "";
			while (keys.hasNext()) 
			{
				
				currentKey = keys.next();
				
				if (currentKey.equalsIgnoreCase("data")) 
				{					
					JSONArray mJSONData = jObject.getJSONArray(currentKey);
					
					//loop for completion of whole JSONArray
					for (int i = 0; i < mJSONData.length(); i++) 
					{						
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						@SuppressWarnings("unchecked")
						Iterator<String> innerKeys = innerJObject.keys();	
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						
						while (innerKeys.hasNext()) 
						{
							currentKey = innerKeys.next();						
																	
							// The keys of category_info are copied into the row itself, so values
							// such as "color" and "icon" sit next to "lat", "lng" and "name".
							if (currentKey.equals("category_info")) 
							{									
								JSONObject categoryInfoObj = innerJObject.getJSONObject("category_info");
								@SuppressWarnings({ "rawtypes", "unchecked" })
								Iterator categoryKeys = categoryInfoObj.keys();
								
								// Loop over Category Info Keys
								while (categoryKeys.hasNext()) 
								{										
									String curInfoKey = (String) categoryKeys.next();
									dataMap.put(curInfoKey, categoryInfoObj.optString(curInfoKey));										
								}
								
							} 
							else 
							{								
								// optString stores every value as a string, so numbers such as lat
								// and lng are parsed again in populateMapView.
								dataMap.put(currentKey, innerJObject.optString(currentKey));
							}								
						}							
						mDataSetJSON.add(dataMap);				
					}
				} 
				else if (currentKey.equalsIgnoreCase("adv_settings")) 
				{						
					JSONObject adJsonObj = jObject.getJSONObject(currentKey);
					@SuppressWarnings("unchecked")
					Iterator<String> adKeys = adJsonObj.keys();
						
					while (adKeys.hasNext()) 
					{														
						currentKey = adKeys.next();
						curVal = adJsonObj.optString(currentKey);
						// Missing or empty ad values are stored as "", so every key in the
						// response exists in adMap.
						if(!StringsUtils.isEmpty(curVal)){
							
							adMap.put(currentKey, curVal);
						}else{
							adMap.put(currentKey, "");
						}							
					}							
					// setAd posts itself to the UI thread, because parseJSON runs on the
					// background thread.
					setAd();
				} 
				else if (currentKey.equalsIgnoreCase("next")) 
				{						
					// The raw "next" value; the paging rule below may replace it with "EOF".
					nextDataUrl = jObject.get(currentKey).toString();						
				}
				//Deleted entries, only when not loading the next page
				else if (!loadMore && currentKey.equalsIgnoreCase("deleted")){
				
					// The check uses loadMore from the previous page, because it is recomputed
					// only after all keys are read. Deletions are taken only from first loads and
					// refreshes.
					if(mDeleteSet != null) mDeleteSet.clear();
					final JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
							
						//	loop for completion of whole JSONArray
						for (int d = 0; d < mJSONDelete.length(); d++) 
						{
							String innerItem = mJSONDelete.optString(d);
							mDeleteSet.add(innerItem);	
						}
					}				
				}
					// SIZELIMIT & SETTING PAGINATION HERE
					sizeLimit = mDataSetJSON.size();		
					// Paging goes on only when a page has at least 10 rows and a next URL. For
					// example, 10 rows with a URL set loadMore; 9 rows set nextDataUrl to "EOF".
					if ((sizeLimit > 9) && StringUtils.isNotEmpty(nextDataUrl) && 
							!nextDataUrl.equalsIgnoreCase("EOF")) 
					{						
						loadMore = true;
						ptrTriggered = false;
					} 
					else 
					{
						loadMore = false;
						nextDataUrl = "EOF";
					}			
				
				//AdBooleans
				adBools = getAdBooleans(adMap);
			
			// Each parsed page is also added to the online set, which offlineListView and the
			// popup reset.
			mOnlineDataSet.addAll(mDataSetJSON);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// On any parse failure the UI thread hides the split view and shows "nonet", and null
			// is returned, which doInBackground treats as empty.
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					mapListHolder.setVisibility(View.GONE);
					handleExceptions(offlineBody, pBarLayout, "nonet");
				}
			});
			mDataSetJSON = null;
		}
		return mDataSetJSON;
	}
	
	/**
	 * Colorifies the marker bitmap and optionally draws the icon text on it
	 * @param src
	 * @param colors
	 * @param text
	 * @param drawText
	 * @return
	 */
	private Bitmap colorifyBitmap(Bitmap src, int[] colors, String text, boolean drawText) {
		// Tints the bitmap with the colors, then optionally draws the icon text on the tinted
		// copy.
		Bitmap bmOut = BitmapUtil.colorifyBitmap(src, colors);
		if (drawText) {
			bmOut = drawTextToBitmap(bmOut, text);
		}
		return bmOut;
	}
	
	  /**
   * Draw a Text on a mutable copy of the Bitmap
   *
   * @param bitmap
   * @param gText
   * @return
   */
      public Bitmap drawTextToBitmap(Bitmap bitmap, String gText)
      {
      	
                // A bitmap without a config is copied as ARGB_8888.
                Bitmap.Config bitmapConfig = bitmap.getConfig();
              // set default bitmap config if none
                if(bitmapConfig == null) 
                {
	                  bitmapConfig = Bitmap.Config.ARGB_8888;
                }
                // resource bitmaps are imutable, 
                // so we need to convert it to mutable one
                bitmap = bitmap.copy(bitmapConfig, true);
	
	                // The canvas draws on the mutable copy, so the pin drawable shared by all
	                // markers stays unchanged.
	                Canvas canvas = new Canvas(bitmap);
	                // new antialised Paint
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   
                // text color
                paint.setColor(Color.WHITE);
                // text size in pixels
                paint.setTextSize(22);
                // The web font makes the icon code render as a glyph; the text is white and 22
                // pixels.
                paint.setTypeface(webFont);
                // draw text to the Canvas center
      	  int x = (bitmap.getWidth() - 22)/2;
      	  // Rough centre for a 22-pixel glyph. For example, a 60 x 80 bitmap gives x=19 and y=41.
      	  int y = (bitmap.getHeight() + 2)/2;	
            if(StringsUtils.isNotEmpty(gText))
            {
            // Nothing is drawn for an empty icon code, which leaves the plain tinted pin.
            canvas.drawText(Html.fromHtml(StringsUtils.getIconCharacter(gText)).toString(), x, y, paint);
                      
            }
                return bitmap;
     }
      
      /**
       * Animates the list holder and switches the list/map layout to the given state
       * 
       * @param state
       * @param positionState
       */
      private void setScreenMovement(final String state,String positionState){
    	  
    	// state is the layout to reach and positionState picks the slide; an unknown slide key
    	// applies the layout with no animation.
    	if(StringsUtils.isNotEmpty(state)){
    	  
	    	// The list grows upward, so the layout changes before the slide starts.
	    	if(positionState.equalsIgnoreCase("bottom_to_top")){
	    		
	    		listMapExpantion(state);
	    		listHolder.startAnimation(bottomToTop);
	    	
	    	}else if(positionState.equalsIgnoreCase("top_to_bottom")){
	    	
	    		listHolder.startAnimation(topToBottom);
	    		// Shrinking the list first plays the slide and then applies the layout after 450
	    		// ms. The timer stops itself and switches to the UI thread for the view change.
	    		final Timer mTimer=new Timer();
	    		mTimer.schedule(new TimerTask() {
	    			
	    			@Override
	    			public void run() {
	    				mTimer.cancel();
	    				runOnUiThread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						listMapExpantion(state);								    						
	    					}
	    				});
	    				
	    			}
	    		}, 450);
	    		
	    	}else if(positionState.equalsIgnoreCase("bottom_to_half")){
	    		
	    		listHolder.startAnimation(bottomToHalf);
	    		listMapExpantion(state);
	    	
	    	}else if(positionState.equalsIgnoreCase("top_to_half")){
	    		
	    		listHolder.startAnimation(topToHalf);
	    		listMapExpantion(state);
	    	
	    	}else if (positionState.equalsIgnoreCase("half_to_top")){
	    		
	    		listHolder.startAnimation(halfToTop);
	    		listMapExpantion(state);
	    		
	    	}else{
	    		listMapExpantion(state);
	    	}			
    	}
    }
      
    /** setting zoom Buttons programatically*/
	private void setZoomButtons() {
		try {
			if (zoomBtnsHolder != null) {
				// Width 0 with weight 1 gives each of the five buttons an equal share of the row.
				LinearLayout.LayoutParams zoomBtnParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT, 1.0F);

				// With no font setting, the typeface stays null and the default font is used.
				Typeface font = null;
				if (IPConstants.app_settings
						.containsKey("app_std_booking_texts_font_bold")) {
					font = Typeface.createFromAsset(getAssets(), "fonts/"
							+ IPConstants.app_settings
							.get("app_std_booking_texts_font_bold"));
				}


				// Ids 1 to 5 and radius tags are set here; zoomListener relies on both.
				for (int i =0; i < 5; i++) {					
					Button zoomBtn = new Button(getActivity());
					zoomBtn.setId(i+1);
					zoomBtn.setSingleLine();
					int km=getKm(i);
					zoomBtn.setTag(km);
					zoomBtn.setText(new String(km+" Km"));
					zoomBtn.setTextColor(Color.WHITE);
					zoomBtn.setTextSize(13);
					zoomBtn.setTypeface(font);
					zoomBtn.setPadding(0, 5, 0, 5);
					zoomBtn.setGravity(Gravity.CENTER);
					zoomBtn.setSoundEffectsEnabled(false);
					zoomBtn.setLayoutParams(zoomBtnParams);
					zoomBtn.setOnClickListener(zoomListener);
					
					// The first and last buttons get the rounded ends, and R.id.id keeps the
					// pressed drawable of the same shape.
					if(i==0){
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedLeft);
						zoomBtn.setTag(R.id.id,gdPressedRoundedLeft);
						
					}else if(i==4){
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedRight);
						zoomBtn.setTag(R.id.id,gdPressedRoundedRight);
					}else{
						zoomBtn.setBackgroundDrawable(gdDefault);
						zoomBtn.setTag(R.id.id,gdPressed);
						
					}
					
					zoomBtnsHolder.addView(zoomBtn);
					
				}
			

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Index to radius in km: 0..4 give 1, 2, 5, 10, 25; any other index gives 0.
	 */
	private int getKm(int i){
		int km=0;
		switch (i) {
		case 0:km=1;break;
		case 1:km=2;break;
		case 2:km=5;break;
		case 3:km=10;break;
		case 4:km=25;break;			
		
		}
		return km;
	}
	
	/**
	 * Map zoom level for a radius in km
	 * @param i
	 * @return
	 */
	private float getZoom(int i){
		// Radius in km to map zoom level; a smaller radius gives a closer zoom, and any unlisted
		// value falls back to the 1 km level of 14.79.
		float zoom=14.79f;
		switch (i) {
		case 1:zoom=14.79f;break;
		case 2:zoom=13.50f;break;
		case 5:zoom=12.60f;break;
		case 10:zoom=11.20f;break;
		case 25:zoom=9.80f;break;			
		
		}
		return zoom;
	}
	
	
	
	private void zoomToMyLocation(float zoom){
		if(googleMap!=null){
			// The camera first jumps to the position, then animates only the zoom over 1.5
			// seconds.
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(curLatLng));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 1500, null);
		}
	}
	
	private void resetAllZoomButtons(){
		// Acts only when all five buttons exist and no radius is selected, so a chosen radius
		// keeps its pressed look.
		if(zoomBtnsHolder!=null && !zoomBtnClicked && zoomBtnsHolder.getChildCount()==5){
			for(int i=0;i<zoomBtnsHolder.getChildCount();i++){									    	
				resetZoomButtonBg(i);
	    	
			}
	    }		
	}
	
	
	/**
	 * Reset single btn bg
	 * @param index
	 */
	private void resetZoomButtonBg(int index){
		try {
			// Indexes outside 0 to 4 are ignored; the ends get their rounded defaults.
			if(zoomBtnsHolder!=null && index>-1 && index<5){
				View zoomBtn= zoomBtnsHolder.getChildAt(index);
				
				if(zoomBtn!=null){
					
					switch(index){
					
					case 0:
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedLeft);break;
						
					case 4:
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedRight);break;
						
						default:
							zoomBtn.setBackgroundDrawable(gdDefault);break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Loading Animations From XML Files
	 */
	private void loadAnims(){
		
		try {
			// All five slides are loaded together; a missing resource leaves the rest null, and
			// setScreenMovement would then start a null animation.
			topToBottom = AnimationUtils.loadAnimation(getActivity(),R.anim.slow_slide_top_to_bottom);
			bottomToTop = AnimationUtils.loadAnimation(getActivity(),R.anim.slow_slide_bottom_to_top);
			bottomToHalf = AnimationUtils.loadAnimation(getActivity(),R.anim.slow_slide_bottom_to_half);
			topToHalf = AnimationUtils.loadAnimation(getActivity(),R.anim.slow_slide_top_to_half);
			halfToTop = AnimationUtils.loadAnimation(getActivity(),R.anim.slow_slide_half_to_top);
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * loading drawables 
	 */
	private void loadDrawables(){
		try {
			// The three colors come from the app settings; the border color is used only as the
			// stroke of the default drawables.
			int defaultBgColor=HackyColorParser.parseColor(IPConstants.app_settings.get("poi_zoom_button_default_color"));
			int pressedBgColor=HackyColorParser.parseColor(IPConstants.app_settings.get("poi_zoom_button_pressed_color"));
			int stroke=HackyColorParser.parseColor(IPConstants.app_settings.get("poi_zoom_button_boarder_color"));
			int radius=15;
			
			// Pressed drawables use the pressed color as their stroke too, so a selected button
			// has no visible border; corner radius 15 applies to the two ends only.
			gdDefault =       CustomGradientDrawable.getShapedDrawable(0, defaultBgColor, stroke, 1,null);
			gdPressed =       CustomGradientDrawable.getShapedDrawable(0, pressedBgColor, pressedBgColor, 1,null);
			gdDefaultRoundedLeft =        CustomGradientDrawable.getShapedDrawable(radius, defaultBgColor, stroke, 1,"round_left");
			gdPressedRoundedLeft =        CustomGradientDrawable.getShapedDrawable(radius, pressedBgColor, pressedBgColor, 1,"round_left");
			gdDefaultRoundedRight =        CustomGradientDrawable.getShapedDrawable(radius, defaultBgColor, stroke, 1,"round_right");
			gdPressedRoundedRight =        CustomGradientDrawable.getShapedDrawable(radius, pressedBgColor, pressedBgColor, 1,"round_right");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * set controlLayout programatically
	 */
	private void setControlLayout(){
		try {
			if(listHolder!=null){
				
				// The control row spans the full width above the list and is added to
				// upperListLayout when the root layout exists.
				LinearLayout.LayoutParams controlLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				controlBtnsHolder=new LinearLayout(getActivity());
				controlBtnsHolder.setId(R.id.controlBtnsHolder);
				controlBtnsHolder.setLayoutParams(controlLayoutParams);
				controlBtnsHolder.setOrientation(LinearLayout.HORIZONTAL);
				controlBtnsHolder.setVisibility(View.VISIBLE);
				// A weight sum of 2 with weight 1 per button gives each of the two buttons half of
				// the row.
				controlBtnsHolder.setWeightSum(2.0f);
				controlBtnsHolder.setBackgroundColor(HackyColorParser.parseColor("333"));
				if(mRootLayout!=null){
					LinearLayout upperListLayout=(LinearLayout)mRootLayout.findViewById(R.id.upperListLayout);
					upperListLayout.setVisibility(View.VISIBLE);
					upperListLayout.addView(controlBtnsHolder);
				}
				
				LinearLayout.LayoutParams controlBtnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
				controlBtnParams.gravity=Gravity.CENTER;
				
				// Exactly two buttons are made, left and right; both share upDownLIstener and
				// differ only by their tags.
				for(int i=0;i<2;i++){
					AwesomeTextView controlBtns=new AwesomeTextView(getActivity());
					if(i==0){
						controlBtns.setId(R.id.btnLeft);
						btnLeft=controlBtns;
						
					}
					else if(i==1){
						controlBtns.setId(R.id.btnRight);
						btnRight=controlBtns;
						
					}
					controlBtns.setIconColorWithBgState(Color.WHITE, true);
					controlBtns.setIconSize(28);
					controlBtns.setGravity(Gravity.CENTER);
					controlBtns.setPadding(0, 4, 0, 4);
					controlBtns.setLayoutParams(controlBtnParams);
					controlBtns.setOnClickListener(upDownLIstener);
					controlBtnsHolder.addView(controlBtns);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Screen Expantion Manager 
	 * List or Map
	 */
	private void listMapExpantion(String type){
		// Both halves start at weight 0.5 with height 0, so the weights alone decide the split.
		LinearLayout.LayoutParams mapHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0,(float) 0.50);
		LinearLayout.LayoutParams listHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0,(float) 0.50);
		
		// full_map gives the map 0.92 of the height and the list a 0.08 strip with only the
		// control buttons. The tags prepare the return to "both" or to the full list.
		if(type.equalsIgnoreCase("full_map")){
			
			mapHolderParams.weight=0.92f;
			mapHolder.setLayoutParams(mapHolderParams);
			mapHolder.setVisibility(View.VISIBLE);
			setMapScreen("full_screen");
			listHolderParams.weight=0.08f;
			listHolder.setLayoutParams(listHolderParams);
			listHolder.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			
			mListView.setVisibility(View.GONE);
			
			btnLeft.setIconByKey("icon_up");
			btnRight.setIconByKey("icon_fullup");
			btnLeft.setTag("both");
			btnRight.setTag("full_list");
			btnLeft.setTag(R.id.id, "bottom_to_half");
			btnRight.setTag(R.id.id, "bottom_to_top");
		
		}else if(type.equalsIgnoreCase("full_list")){
			
			// full_list hides the map and gives the list all the space; the tags prepare a return
			// to "both" or to the full map.
			mapHolderParams.weight=0.0f;
			mapHolder.setLayoutParams(mapHolderParams);
			mapHolder.setVisibility(View.GONE);
			listHolderParams.weight=1.0f;
			listHolder.setLayoutParams(listHolderParams);
			listHolder.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			
			btnLeft.setIconByKey("icon_down");
			btnRight.setIconByKey("icon_fulldown");
			btnLeft.setTag("both");
			btnRight.setTag("full_map");
			btnLeft.setTag(R.id.id, "top_to_half");
			btnRight.setTag(R.id.id, "top_to_bottom");
			
			
		}else if(type.equalsIgnoreCase("both")){
			
			// "both" splits 0.45 map to 0.55 list and fits the camera for half screen.
			mapHolderParams.weight=0.45f;
			mapHolder.setLayoutParams(mapHolderParams);
			mapHolder.setVisibility(View.VISIBLE);
			setMapScreen("half_screen");
			listHolderParams.weight=0.55f;
			listHolder.setLayoutParams(listHolderParams);
			listHolder.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			btnLeft.setIconByKey("icon_up");
			btnRight.setIconByKey("icon_down");
			btnLeft.setTag("full_list");
			btnRight.setTag("full_map");
			btnLeft.setTag(R.id.id, "half_to_top");
			btnRight.setTag(R.id.id, "top_to_half");
			
			
		}else if(type.equalsIgnoreCase("first_load")){
			
			// first_load keeps both halves hidden at 0.5 each until map_loaded; the icons are set
			// by code instead of by key.
			mapHolderParams.weight=0.50f;
			mapHolder.setLayoutParams(mapHolderParams);
			mapHolder.setVisibility(View.GONE);
			listHolderParams.weight=0.50f;
			listHolder.setLayoutParams(listHolderParams);
			listHolder.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			
			btnLeft.setIcon("f106");
			btnRight.setIcon("f107");
			btnLeft.setTag("full_list");
			btnRight.setTag("full_map");
			btnLeft.setTag(R.id.id, "half_to_top");
			btnRight.setTag(R.id.id, "top_to_half");
			
			
		}else if(type.equalsIgnoreCase("map_loaded")){
			// map_loaded shows both halves but keeps the list rows hidden; the control row stays
			// visible.
			dismissPBar();
			mapHolder.setVisibility(View.VISIBLE);
			listHolder.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			controlBtnsHolder.setVisibility(View.VISIBLE);
			listHolder.setAnimationCacheEnabled(true);
			
		}
	
	}
	
	private void setMapScreen(String screenSize){
		if(StringsUtils.isNotEmpty(screenSize)){
			// Without a map or bounds nothing changes, including isHalfScreenMap and cameraUpdate.
			if(googleMap!=null && bounds!=null)
			{ 
				// A selected radius keeps its pressed button while the screen size changes.
				if(!zoomBtnClicked)resetAllZoomButtons();
				if(screenSize.equalsIgnoreCase("half_screen")){
					
					isHalfScreenMap=true;
					// Fits all markers into a third of the screen with 30-pixel padding. For
					// example, 1080 x 1920 gives a 360 x 640 box; the update is kept for
					// animateTo.
					cameraUpdate= CameraUpdateFactory.newLatLngBounds(bounds, widthDevice/3, heightDevice/3, 30);
					googleMap.animateCamera(cameraUpdate,2000, null);
				}else{
					isHalfScreenMap=false;
					// Full screen fits the bounds into the screen minus 60 pixels of width and 120
					// of height, with 20-pixel padding.
					cameraUpdate= CameraUpdateFactory.newLatLngBounds(bounds, (widthDevice-60),heightDevice-120, 20);
					googleMap.animateCamera(cameraUpdate,2000, null);
				}
			}
		}else{
			// An empty size falls back to full screen.
			setMapScreen("full_screen");
		}
	}
	
	
	/**
	 * remove the List Header when app_poi_has_header is "no"
	 */
	private void removeListHeader(){
		// Only an explicit "no" removes the header; a missing key leaves the list unchanged.
		if(IPConstants.app_settings.containsKey("app_poi_has_header")){
			boolean equalsIgnoreCase = IPConstants.app_settings.get("app_poi_has_header").equalsIgnoreCase("no");
			try {
				if(equalsIgnoreCase){
					int rowSpace = 1;
					if (IPConstants.app_settings.containsKey("app_std_table_row_space")) {
						rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
					}
					try {
						if (tableHeader != null) {
							if (mListView != null) {
								if (mListView.getHeaderViewsCount() > 0) {
									mListView.removeHeaderView(tableHeader);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Scrolls up by the row space so the first row is not offset by the gap.
					if (rowSpace > 1) {
						mListView.scrollBy(0, -rowSpace);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * Changing category by filtering the list.
	 */
	private void showPopup(final LocationsPOIsListActivity2 ctx) {
		
		if(ctx!=null){
			
			try {
					// Categories come from the local database, so the popup works offline.
					Cursor cc = mDatabaseHelper.getPOIsCategory();
				    window = new CategoryPopup(ctx, cc);
					window.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						public void onDismiss() {
							
							// The dismiss callback reads the chosen category from the popup stored
							// in window.
							if (window == null)return;
							
							try {
								String category_name = window.getCategory();
								
								if (StringsUtils.isNotEmpty(category_name)) {
								
									// "All categories" maps to an empty name, the same rule as in
									// offlineListView.
									if (category_name.equalsIgnoreCase(getString(R.string.all_categories))) {
										category_name = "";
									}
									
									Cursor c = mDatabaseHelper.getPOIsFilteredByCategoryName(category_name);
									mOfflineDataSet = converter(c);
									mOnlineDataSet=new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
									
									clearMap();
									// "filtered_load" is not a first load, so the map keeps its UI
									// settings and its current half or full screen.
									populateMapView(mOfflineDataSet,"filtered_load");
								
									poiadapter = new LocationsArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet,gps);
									
									mListView.setAdapter(poiadapter);
									CursorUtils.manageCursor(c);
									
								}								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}				
					});
				// The popup's category cursor is handed to CursorUtils right after the popup is
				// built.
				CursorUtils.manageCursor(cc);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Setting Current Marker With ReverseGeoCoder Address
	 * @param markerView
	 * @return
	 */
	private View curMarkerSettings(View markerView){

		// Without a position the default info window view is returned unchanged.
		if (markerView != null && currentLat!=0 && currentLat!=0) {
			
			try {
				// The address comes from the geocoder created during setup; an empty address keeps
				// the default view.
				curAddress = reverseGeoCoder.getAddress();
				if(StringsUtils.isNotEmpty(curAddress))
				{
					// The current-location layout replaces the inflated view, so the POI info
					// layout is not used for this marker.
					markerView = mLayoutInflater.inflate(R.layout.info_current_location, null);
					TextView ivMarker=(TextView)markerView.findViewById(R.id.ivAddress);
					ivMarker.setVisibility(View.VISIBLE);
					TextView title=(TextView)markerView.findViewById(R.id.currentPlaceTitle);
					title.setVisibility(View.GONE);
					TextView tvAddress=(TextView)markerView.findViewById(R.id.currentLocaionAddress);
					tvAddress.setText(curAddress);

				if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
					tvAddress.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")).floatValue());
				}
				if (IPConstants.app_settings.containsKey("app_std_title_table_color")) {
					tvAddress.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
				}
				if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
						Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
						tvAddress.setTypeface(tvTitleTypeface);
				}
					
					
					TextView ivDisclosure=(TextView)markerView.findViewById(R.id.disclosure_icon);
					ivDisclosure.setVisibility(View.GONE);
					// Icons are drawn only with the web font: the map-pin glyph for the address,
					// and the disclosure glyph only while that view is visible.
					if(webFont!=null){
						ivMarker.setTypeface(webFont);
						ivMarker.setTextColor(Color.GRAY);
						ivMarker.setTextSize(20.0f);
						ivMarker.setText(Html.fromHtml(StringsUtils.getIconCharacter("f041")));
						
						if (ivDisclosure.getVisibility() == View.VISIBLE) {
							ivDisclosure.setTypeface(webFont);
							ivDisclosure.setTextColor(Color.GRAY);
							ivDisclosure.setTextSize(20.0f);
							ivDisclosure.setText(Html.fromHtml(StringsUtils.getIconCharacter("f138")));
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return markerView;
	}
	
	/**
	 * Clear Map Before Loading new MarkerSet
	 */
	private void clearMap(){
		// Markers and markersList are cleared together, so the list indexes stay in step with the
		// markers on the map.
		if(googleMap!=null){
		
			googleMap.clear();
			markersList.clear();
		}
	
	}
	
	
	public void setAd() 
	{
		// Runs on the UI thread because it is called from parseJSON on the background thread.
		runOnUiThread(new Runnable() 
		{			
			public void run() 
			{
				try {
						adLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
						if (adLayout != null) 
						{							
							adLayout.setVisibility(View.GONE);

							// The previous manager is released before a new one is built from the
							// current adMap values; a rejected argument hides the ad area.
							if (mManager != null) mManager.release();
							mManager = new AdManager(getActivity(), adMap.get("adv_srv_url"), adMap.get("interstitial_pub_id"), true);
						} 
						else 
						{
							hideAd();
						}
				
				} catch (IllegalArgumentException e) {
					hideAd();
				}
	
			}
		});
	}
}
