/*
 * Shows points of interest both as a pull-to-refresh list and as markers on a Google map, loading
 * them from the server or, when offline or on failure, from the local database. A POITask builds
 * the request URL and downloads in the background, then hands the rows from parseJSON to
 * onPrePostExecute on the UI thread, which rebuilds the adapter and calls populateMapView; a
 * failed or empty download falls back to offlineListView. The list rows and map markers share the
 * same row maps, and markersList keeps markers in row order so a tapped marker can be traced back
 * to its row. Flags such as genericLoad, ptrTriggered, loadMore and isDataLoading are shared
 * across the scroll, refresh and retry handlers and decide whether new rows replace or extend the
 * current ones.
 */
package com.zentetix.v2.activities.locations;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.zentetix.v2.widgets.drawer.SlidingMenuLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays a list of localizations and a map.
 * 
 */

public final class LocationsPOIsListActivityNew2 extends ZenteTixListActivity implements IPoi  {
	
	private SlidingMenuLayout mBottomLayout;
	private MenuDrawer bottomDrawer;
	private ImageView bottomHandle;
	private SupportMapFragment mapFragment;
	private View mapView;
	/**
	 * Position used to center the map; seeded from GPSTracker in onCreateContentView and replaced
	 * by the map's own location fix in populateMapView when one is available.
	 */
	private LatLng curLatLng;
	private String curAddress;
	private Marker curMarker;
	private TextView tvTitle;
	private TextView tvSubtitle;
	private ImageView imgSmallpic;
	/**
	 * Unique id of the row whose info window was built most recently; the info-window click
	 * handler opens that id.
	 */
	private String uniqueID="";
	/**
	 * Holds the current-location marker at index 0, followed by one marker per data row in row
	 * order; populateMapView and the info-window handlers rely on this order to map a marker back
	 * to its row.
	 */
	private ArrayList<Marker> markersList= new ArrayList<Marker>();
	private LatLngBounds bounds;
	/**
	 * Camera move that fits every marker in view; kept so animateTo and a long press on the map
	 * can return to this overview.
	 */
	private CameraUpdate cameraUpdate;
	private AwesomeTextView tvbtn_zoominout;
	/**
	 * Zooms to street level around the current location, then swaps the header button's icon and
	 * listener to spanListener, so repeated taps alternate between the two.
	 */
	private View.OnClickListener shrinkListener=new OnClickListener() {
		 @Override
		public void onClick(View v) {
			 if (v!=null) {
				 zoomToMyLocation(18);
				 ((AwesomeTextView)v).setIconByKey("icon_span");
				 ((AwesomeTextView)v).setOnClickListener(spanListener);
			 }
		}
	};
	/**
	 * Returns to the fit-all-markers view and swaps the button back to shrinkListener.
	 */
	private View.OnClickListener spanListener=new OnClickListener() {
		@Override
		public void onClick(final View v) {
			 if (v!=null) {
				 animateTo();
				 ((AwesomeTextView)v).setIconByKey("icon_shrink");
				 ((AwesomeTextView)v).setOnClickListener(shrinkListener);
			 }
		}
	};
	private int osStatus=0;
	private POITask task;
	private POITask loadMoreTask;
	private ReverseGeoCoder reverseGeoCoder;
	private View.OnClickListener changeCategoryListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopup(LocationsPOIsListActivityNew2.this);
		}
	};

	private GradientDrawable gdDefault;
	private GradientDrawable gdPressed;
	private GradientDrawable gdDefaultRoundedLeft;
	private GradientDrawable gdDefaultRoundedRight;
	private GradientDrawable gdPressedRoundedLeft;
	private GradientDrawable gdPressedRoundedRight;
	private LinearLayout zoomBtnsHolder;
	/**
	 * True after a distance button was pressed; while set, resetAllZoomButtons leaves the button
	 * highlights alone.
	 */
	private boolean zoomBtnClicked;
	private LocationsArrayAdapter poiadapter;
	/**
	 * Set when onCreateContentView hits an exception, which makes it show the no-data view instead
	 * of just hiding the progress bar.
	 */
	private boolean exception;
	
/*
 * On create
 */
	@Override		
	public void onCreate(Bundle savedInstanceState) {
		// Both ids are assigned before super.onCreate so they already hold -1 when the base
		// activity runs its own setup.
		ptrId=-1;
		headerId=-1;
		super.onCreate(savedInstanceState);
		detailView=setContentView(R.layout.poi_drawer_layout,R.id.poi_drawer_layout);
		inflateListView();
		
		setMainNavigationBar(R.id.poi_header_container);
		setPtrView(R.id.ptr_listview);
		onCreateContentView();
	}

	
	/**
	 * Inflates the pull-to-refresh list layout and adds it to the menu container at full width and
	 * height, so the list fields set later have views to bind to.
	 */
	protected void inflateListView() {
		View view=mLayoutInflater.inflate(R.layout.ptr_listview_layout, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		LinearLayout viewContainer=(LinearLayout)findViewById(R.id.lvMenuContainer);
		viewContainer.addView(view);
		viewContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}



	/**
	 * Toggles the bottom drawer: closes it when visible, otherwise opens it with animation; does
	 * nothing if either view was not found.
	 */
	private void controlBottomDrawer() {
		if (mBottomLayout!=null && bottomDrawer!=null) {
			if (mBottomLayout.isDrawerVisible(bottomDrawer)) {
				mBottomLayout.closeDrawer(bottomDrawer);
			} else {
				mBottomLayout.openDrawer(bottomDrawer, true);
			}
		}
	}
	
	/**
	 * Clears zoomBtnClicked before resetting the buttons, because resetAllZoomButtons returns
	 * early while that flag is set; then animates for 1500 ms to the fit-all-markers view.
	 */
	private void animateTo(){
		if(googleMap!=null && cameraUpdate!=null){
			zoomBtnClicked=false;
			resetAllZoomButtons();
			googleMap.animateCamera(cameraUpdate,1500,null);
		}
	}
	/**
	 * on CreateContentView
	 */
	@Override
	public void onCreateContentView() {
		try{
			row = getRowLayout();
			
			loadDrawables();
				// The GPS tracker is created once and reused on later calls.
				if (gps == null) {
					gps = new GPSTracker(getActivity());
				}
				currentLat = gps.getLatitude();
				currentLng = gps.getLongitude(); 
				curLatLng= new LatLng(currentLat,currentLng);
				// A reverse geocoder for the current position is only created when the GPS
				// latitude is nonzero and the device is online; this is also the only place here
				// that sets haveNet before the first load below.
				if (currentLat != 0 && currentLat != 0) {
					String API = "http://maps.googleapis.com/maps/api/geocode/json?&sensor=true&latlng=" + currentLat + "," + currentLng;
					if(haveNetConnection()){
						haveNet=true;
						reverseGeoCoder=new ReverseGeoCoder(API);
					}else{
						haveNet=false;
					}
					
				}
			// Optional background image configured in the app settings.
			if(IPConstants.app_settings.containsKey("app_custom_locations_bg")){
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_locations_bg"),true,null);
			}
			
			if ((isCategorised || isFromDashBoard) && mBackButton!=null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) {
					mBackButton.setIcon("f00a");
				}
			}
			
			// Fixes the width of the side menu handle to 40.
			MenuDrawer.LayoutParams menuParams = (MenuDrawer.LayoutParams) handle.getLayoutParams();
			menuParams.width=40;
			handle.setLayoutParams(menuParams);
			
			setVisibilityOfLeftMenu();
			if(mappa!=null){
				mappa.setVisibility(View.GONE);
			}
			// The header map button starts hidden with the shrink icon and shrinkListener, so its
			// first tap zooms in.
			tvbtn_zoominout=(AwesomeTextView)headerContainer.findViewById(R.id.tvbtn_mappa);
			if (tvbtn_zoominout!=null) {
				tvbtn_zoominout.setVisibility(View.GONE);
				tvbtn_zoominout.setIconByKey("icon_shrink");
				tvbtn_zoominout.setIconColorByKey("app_std_android_menu_tint_color",true);
				tvbtn_zoominout.setIconSize(27);
				tvbtn_zoominout.setOnClickListener(shrinkListener);
			}
			if(spinner!=null){
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}
			// Retry clears the map, hides the offline view, shows the progress bar and starts a
			// fresh POITask for the current category; retryBtnClicked keeps the list header from
			// being removed when the results arrive.
			tvRetry.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					try {
						genericLoad=BooleanStatus.setGetOnLoadStatus(false, true, false);
						ptrTriggered=false;
						retryBtnClicked=true;
						if (haveNetConnection()) {
							haveNet=true;
						}else{
							haveNet=false;
						}
						clearMap();
						if (offlineBody!=null) {
							offlineBody.setVisibility(View.GONE);
						}
						if (pBarLayout!=null) {
							showPBar();
						}
						// Cancelling the old task first keeps it from posting stale rows after the
						// new one starts.
						if (task!=null) {
							task.cancel(true);
						}
						task = new POITask(category_id,genericLoad);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
								SDK11.executeOnThreadPool(task,task.setupRequest());
							} else {
								task.execute(task.setupRequest());
							}
						} catch (RejectedExecutionException e) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
			});	
			
			setTableHeaderTitle("locations");
			 
			// Pull to refresh stamps the last-updated label, resets state through resetParams
			// (clearing the adapter and the map), cancels both running tasks and downloads the
			// first page again.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {						
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					ptrTriggered=true;
					// resetParams also sets nextDataUrl to an empty string, so paging starts over
					// from the first page.
					resetParams();
					if (task!=null) {
						task.cancel(true);
					}
					if (loadMoreTask!=null) {
						loadMoreTask.cancel(true);
					}
					task = new POITask(category_id,genericLoad);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
							SDK11.executeOnThreadPool(task,task.setupRequest());
						} else {
							task.execute(task.setupRequest());
						}
					} catch (RejectedExecutionException e) {
					}
				}
			});	
			
			// A list tap resolves the row's unique id and opens the detail screen, passing adMap
			// along; an interstitial is requested afterwards when the third ad flag is set.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int arg2,
						long id) {
					
					try {
						// The row id is converted to an int index with NumberUtils.safeLongToInt;
						// an ItemNotFoundException from the lookup is only logged.
						String uniqueID =getUniqueId(NumberUtils.safeLongToInt(id));
						
						if(StringUtils.isNotEmpty(uniqueID)){
							Intent intent = new Intent(getActivity(),
									POIDetailActivity2.class);
							intent.putExtra("uniqueid", uniqueID);
							intent.putExtra("adMap",adMap);
							startActivity(intent);	
							if (adBools[2]==true && mManager!=null) {
								mManager.requestAdAndShow(2000L);
							}
						}	
						
					} catch (ItemNotFoundException e) {							
						e.printStackTrace();
					} catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
			

			
			// Implements infinite scroll: near the end of the list and while the user is
			// scrolling, it fetches nextDataUrl with loadMoreTask and shows the footer.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {		

				@Override
				public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					// When every row already fits on screen there is nothing further to scroll to,
					// so the footer is hidden.
					if (visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}

					// True once the last visible item reaches the end; for example first 12,
					// visible 8, total 20 gives 21 > 20. The scroll-state check keeps this from
					// firing when the list is idle, such as on layout right after the data is set.
					final boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
					if (loadMore && !isDataLoading && mCurrentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 		
						genericLoad=BooleanStatus.setGetOnLoadStatus(false, false, false);
						try {
							if (LocationsPOIsListActivityNew2.this.loadMore && haveNetConnection()) {
								haveNet=true;
								try {
									Calendar cal=Calendar.getInstance(getResources().getConfiguration().locale);
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
									// The string "EOF" is the end-of-data marker written by
									// parseJSON; isDataLoading is set before the task starts so
									// further scroll events cannot start a second page request.
									if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
										isDataLoading = true;
										if (loadMoreTask!=null) {
											loadMoreTask.cancel(true);
										}
										loadMoreTask = new POITask(category_id,genericLoad);
										try {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
												SDK11.executeOnThreadPool(loadMoreTask,LocationsPOIsListActivityNew2.this.nextDataUrl);
											} else {
												loadMoreTask.execute(LocationsPOIsListActivityNew2.this.nextDataUrl);
											}													
										} catch (RejectedExecutionException e) {
											// If the executor refuses the task, the flag is
											// cleared so a later scroll can try again.
											isDataLoading = false;
										}
									}
									tableFooter.setVisibility(View.VISIBLE);
								} catch (RejectedExecutionException e) {
									tableFooter.setVisibility(View.GONE);
								} catch (Exception e) {
									tableFooter.setVisibility(View.GONE);
								}
							} else {
								haveNet=false;
								tableFooter.setVisibility(View.GONE);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							tableFooter.setVisibility(View.GONE);
						} 
					}						
				}			

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					mCurrentScrollState = scrollState;
				}
			});
			
			
			// The bottom drawer and its handle come from the drawer layout set in onCreate.
			mBottomLayout = (SlidingMenuLayout) findViewById(R.id.poi_drawer_layout);
			bottomDrawer = (MenuDrawer) findViewById(R.id.bottom);
			bottomHandle= (ImageView) findViewById(R.id.bottom_handle);
			bottomHandle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controlBottomDrawer();
				}
			});
			zoomBtnsHolder=(LinearLayout)findViewById(R.id.zoomBtnsHolder);
			setZoomButtons();
			
			// Marks this as the initial full load and cancels any earlier tasks before deciding
			// between a network and an offline load.
			genericLoad=BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered=false;
			if (task!=null) {
				task.cancel(true);
				
			}
			if (loadMoreTask!=null) {
				loadMoreTask.cancel(true);
			}
			// haveNet here is the value set above, which is only updated when a GPS fix existed;
			// otherwise the local database is shown.
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet=true;
				mListView.setVisibility(View.VISIBLE);
				task = new POITask(category_id,genericLoad);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
						SDK11.executeOnThreadPool(task,task.setupRequest());
					} else {
						task.execute(task.setupRequest());
						
					}
				} catch (RejectedExecutionException e) {
				}
			} else {
				offlineListView();
			}

		}catch (NumberFormatException e) {
			e.printStackTrace();
			exception=true;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			exception=true;
		} catch(Exception e){
			e.printStackTrace();
			exception=true;
		}
		// Any exception during setup ends in the no-data view instead of the list.
		if(exception){
			handleExceptions(offlineBody,pBarLayout,"nodata");
		} else {
			dismissPBar();
		}
		
		
	}		

	/**
	 * onKeyDown to override standard behavior
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	// Back key stops GPS updates when GPS is in use, then falls through to the default
    	// handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		if (wantGPS == true) {
    			gps.setCanGetLocation(false);
    			gps.stopUsingGPS();
    	        }
    	    }
    	// Home key also stops GPS updates and returns true, so the key is consumed and not passed
    	// to the superclass.
    	if ((keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount()==0) {
    		if (wantGPS == true) {
    			gps.setCanGetLocation(false);
    			gps.stopUsingGPS();
    		}		      
    	    return true;
    	}
        return super.onKeyDown(keyCode, event); 
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public void resetParams() {
		// Prepares for a full reload: paging is turned off and, only when online, the adapter is
		// emptied and dropped so the next result builds a new one; offline, the existing adapter
		// is kept.
		genericLoad=BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore=false;
		// clearMap removes all markers, and an empty nextDataUrl makes the next task fetch the
		// first page.
		if (poiadapter!=null && haveNetConnection()) {
			haveNet=true;
			poiadapter.clear();
			poiadapter=null;
		}else{
			haveNet=haveNetConnection();
		}
		clearMap();
		removePushExtras();
		nextDataUrl="";
	}		


	@Override
	public Activity getActivity() {
		// When started with the extra fromParent equal to "yes" (case ignored), the hosting
		// TabGroupActivity is used as the context; otherwise the stored activity field.
		if (this.getIntent() != null && getIntent().hasExtra("fromParent") && getIntent().getStringExtra("fromParent").equalsIgnoreCase("yes")) {
			return (TabGroupActivity) getParent();
		} else {
			return activity;
		}
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}
	
	/**
	 * Only acts when the setting app_poi_has_header is "no": it removes the header view and, when
	 * the configured row space is above 1, scrolls up by that many pixels to take up the gap. A
	 * bad number in the setting is caught and only logged.
	 */
	private void removeListHeader(){
		if (IPConstants.app_settings.containsKey("app_poi_has_header") && IPConstants.app_settings.get("app_poi_has_header").equalsIgnoreCase("no")) {
			int rowSpace=1;
			try {
				if (IPConstants.app_settings.containsKey("app_std_table_row_space")) {
					rowSpace=Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
				}
				if(tableHeader!=null){
					mListView.removeHeaderView(tableHeader);
				}
				// With the default row space of 1, no scroll is applied.
				if(rowSpace>1){
					mListView.scrollBy(0, -rowSpace);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public int getRowLayout() {
		return R.layout.locations_list_row;
	}		

	@Override
	public void offlineListView() {
		// Builds the list and map from the local database: the cursor is chosen by category name
		// in one-tier mode, by category id when one is set, or covers all POIs otherwise.
		final Cursor c;
		haveNet=false;
		// The localized "all categories" label becomes an empty name before the query.
		if (isOneTier && StringsUtils.isNotEmpty(categoryName)) {   		
			if (categoryName.equalsIgnoreCase(getString(R.string.all_categories))) {
				categoryName = "";
			}
			c = mDatabaseHelper.getPOIsFilteredByCategoryName(categoryName);    		
		}else if (StringsUtils.isNotEmpty(category_id)) {
			c = mDatabaseHelper.getPOIsFilteredByCategoryId(category_id);
		}else {
			c = mDatabaseHelper.getPOIs();
		}

		// With rows, the cursor is converted to row maps, the online set is emptied and the map
		// and adapter are rebuilt; with none, the view shows "nodata" when online or "nonet" when
		// not.
		if (c.getCount() > 0) {
			offlineBody.setVisibility(View.GONE);
			mOfflineDataSet = converter(c);
			mOnlineDataSet=new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
			populateMapView(mOfflineDataSet);
			poiadapter = new LocationsArrayAdapter(getActivity(),row,mOfflineDataSet,wantGPS,haveNet,gps);
			mListView.setAdapter(poiadapter);
			// The footer is detached only when it is hidden and no further pages are expected; a
			// failure to remove it is ignored.
			if (tableFooter!=null && tableFooter.getVisibility()==View.GONE && !loadMore) {
				try {
					mListView.removeFooterView(tableFooter);
				} catch (Exception e) {
				}
			}
			// The header is removed only on the first plain load, not after a refresh, a page load
			// or a retry.
			if (!ptrTriggered && !loadMore && !retryBtnClicked) {
				removeListHeader();
			}
			mListView.setVisibility(View.VISIBLE);
			if (ptrTriggered) {
				showOfflineToast3();
			}
		} else {
			if (haveNetConnection()) {
				handleExceptions(mListView,offlineBody,pBarLayout,"nodata");
				
			} else {
				handleExceptions(mListView,offlineBody,pBarLayout,"nonet");					
			}
		}
		// Cleanup runs on both branches, so the progress bar, the refresh spinner and
		// isDataLoading are always reset after an offline load.
		CursorUtils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
		isDataLoading = false;
	}
	
	@Override
	protected void onDestroy() {
		// Both tasks are cancelled so they do not post results to a destroyed activity.
		if (task!=null) {
			task.cancel(true);
		}
		if (loadMoreTask!=null) {
			loadMoreTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	}
		
	/**
	 * Puts one marker per row on the map, fits the camera to them and wires up the info windows.
	 * It needs OpenGL ES version 2 and Google Play services; otherwise the map is hidden and a
	 * dialog is shown. An empty or null row list leaves the map unchanged.
	 */
	private void populateMapView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mapData) {
		int openglEsVersion=OpenGLHelper.getVersionFromPackageManager(mContext);
		RelativeLayout fragmentHolder=(RelativeLayout)findViewById(R.id.fragmentHolder);
	
		// Any OpenGL ES version other than 2 hides the map holder, shows the no-data view and
		// opens the OpenGL dialog.
		if (openglEsVersion!=2) {								
			if (pBarLayout!=null) {
				dismissPBar();
			}		
			fragmentHolder.setVisibility(View.GONE);	
			handleExceptions(mListView,offlineBody,pBarLayout,"nodata");
			showOpenGLDialog(mContext);
		}else if(mapData!=null && mapData.size()>0){
			try {
				// The availability check and fragment lookup run only on the first call; later
				// calls reuse osStatus and the map.
				if (googleMap==null) {
					osStatus = GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(getBaseContext());

					mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
					mapView = mapFragment.getView();
				}
				if (osStatus == ConnectionResult.SUCCESS) {
					try {
						if (googleMap==null) {
							googleMap=mapFragment.getMap();
						}
						if (mapView != null && googleMap != null) {
							final UiSettings ui=googleMap.getUiSettings();
							ui.setMyLocationButtonEnabled(false);
							ui.setRotateGesturesEnabled(true);
							ui.setCompassEnabled(true);
							ui.setZoomGesturesEnabled(true);
							ui.setZoomControlsEnabled(false);
							
							mapView.setVisibility(View.VISIBLE);
							BitmapDrawable markerDrawable = (BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.mappin,.7f,(Activity)getActivity());
							Bitmap bitmap = markerDrawable.getBitmap();
							googleMap.setMyLocationEnabled(true);
							// Prefers the map's own location fix; if there is none, curLatLng
							// keeps the GPSTracker position.
							Location loc = googleMap.getMyLocation();
							if (loc != null) 
							{
								curLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());

							}
							
							final BitmapDrawable curLocMarkerDrawable = (BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.markercurloc,0.7f,(Activity)getActivity());
							final Bitmap bitmapCurLoc = curLocMarkerDrawable.getBitmap();
							final BitmapDescriptor curLocMarker_icon=BitmapDescriptorFactory.fromBitmap(bitmapCurLoc);					
							
							// The current-location marker is added and stored at index 0 of
							// markersList, then removed from the map, while the list entry keeps
							// the row offset used by the info-window handlers.
							curMarker=googleMap.addMarker(new MarkerOptions()
							.position(curLatLng)								
							.icon(curLocMarker_icon));

							markersList.add(curMarker);
							if(!haveNet){
								curMarker.setDraggable(true);
							}
							// Because of this removal, only the row markers stay visible.
							curMarker.remove();
							
							googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
								
								@Override
								public void onMyLocationChange(Location curLoc) {
								}
							});
							
							// The tinted icon is rebuilt only when a row's color differs from the
							// previous row's, so consecutive rows of one color share one
							// descriptor. For example colors red, red, blue produce two bitmaps
							// for three markers.
							String color=null;						
							BitmapDescriptor marker_icon=null;
							LatLngBounds.Builder builder = new LatLngBounds.Builder();						
								for (ConcurrentHashMap<String, String> cMapMap : mapData) {				
									try {
										String newColor=cMapMap.get("color");
										// The same parsed color is passed twice as the two colors
										// for BitmapUtil.colorifyBitmap, and the row's icon text
										// is drawn on top.
										if(!newColor.equalsIgnoreCase(color)){
											int newcolora=HackyColorParser.parseColor(newColor);
											int newcolorb=HackyColorParser.parseColor(newColor);
											final Bitmap tinted=colorifyBitmap(bitmap,new int[]{newcolora, newcolorb},cMapMap.get("icon"),true);
											marker_icon=BitmapDescriptorFactory.fromBitmap(tinted);
											color=newColor;
										}					
										final LatLng latLng = new LatLng(Double.valueOf(cMapMap.get("lat")), Double.valueOf(cMapMap.get("lng")));
										final Marker marker=googleMap.addMarker(new MarkerOptions()
										.position(latLng)								
										.icon(marker_icon));

										markersList.add(marker);
										builder.include(latLng);
									
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
								
						// The current location is included in the bounds only when both
						// coordinates are nonzero, so a missing fix does not pull the view toward
						// latitude 0, longitude 0.
						if(curLatLng.latitude!=0 && curLatLng.longitude!=0){
							builder.include(curLatLng);
						}	
						bounds=builder.build();
						// Fits the bounds into the screen size minus 80 pixels wide and 150 high
						// with 25 pixels of padding; the result is kept in cameraUpdate for
						// animateTo.
						cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, widthDevice-80, 
					    heightDevice-150, 25);
						googleMap.animateCamera(cameraUpdate,3000,null);
							// A long press anywhere on the map returns to the fit-all-markers
							// view.
							googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
									
									@Override
									public void onMapLongClick(LatLng latLan) {
										animateTo();
									}
							});
							
							// getInfoWindow returns null so the map keeps its default frame and
							// calls getInfoContents, which fills the body from the marker's row.
							googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					            @Override
					            public View getInfoWindow(final Marker marker) {
					            	return null;
					      }

					            @Override
					            public View getInfoContents(final Marker marker) {
					            	View v = null;
					                if (marker != null) {
					                	String id=marker.getId();
					                	// The marker id "m0" and a match at index 0 of markersList
					                	// both use the current-location layout from
					                	// curMarkerSettings.
					                	if (!id.equalsIgnoreCase("m0")) {
					                		try {
					                			v = mLayoutInflater.inflate(R.layout.info_window_layout, null);
					                			if (StringsUtils.isNotEmpty(id) && id.length()>1) {
					                				int idd=-1;
					                      		// Linear search for the tapped marker; the loop
					                      		// leaves idd at the matching index.
					                      		for (int i=0;i<markersList.size();i++) {
					                      			idd=i;
					                						Marker m=markersList.get(i);
					                						if (m.getId().equals(marker.getId())) {
					                							break;
					                						}
					                					}
					                				// index 0 of markersList is the current-location marker
					                				if (idd==0) {
					                					v=curMarkerSettings(v);
					                				}else{
						                				// Subtracting 1 skips the current-location entry, so
						                				// markersList index i maps to mapData row i - 1; for
						                				// example the third marker (index 2) shows row 1.
						                				idd=idd-1;
						                				if(idd<0){
						                					return null;
						                				}
					                      		
					                      		final ConcurrentHashMap<String, String> markerMap=getRowMap(mapData, idd);
					                      		
					                      		if(markerMap.size()>0){
					                      			final String address=markerMap.get("address");
						                      		final String title=markerMap.get("name");
						                      		final String imgSmall=markerMap.get("image");
						                      		uniqueID=markerMap.get("uniqueid");
						                      		
						                      		tvTitle=(TextView)v.findViewById(R.id.title);
						                      		tvSubtitle=(TextView)v.findViewById(R.id.subtitle);
						                      		imgSmallpic=(ImageView)v.findViewById(R.id.smallpic);
						                      		
						                      		if (tvTitle!=null && tvSubtitle!=null && imgSmallpic!=null && address!=null && title!=null && imgSmall!=null) {
						                      			bindInfoMarkerView(title,address,imgSmall,imgSmallpic);
						                      		}
					                      		}
					                      		
				                				}
				                			}
					                		}catch (final Exception ex) {
					                			ex.printStackTrace();
					                		}
					                	}else{			
					                		v=curMarkerSettings(v);
			                			} 
					                }
					                return v;
					            }	
							});
							
							// Opening the detail screen uses uniqueID as stored by the most recent
							// getInfoContents call, which has run for this marker since its window
							// was shown.
							googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

								@Override
								public void onInfoWindowClick(Marker marker) {
									try {
										String id=marker.getId();
										if (!id.equalsIgnoreCase("m0")) {
												int idd=-1;
												
												for (int i=0;i<markersList.size();i++) {
													idd=i;
													Marker m=markersList.get(i);
													if (m.getId().equals(marker.getId())) {
														break;
													}
												}
											
												idd=idd-1;
												if(idd<0){
													return;
												}						
										// Detail is only started when uniqueID is not null.
										try {
											final Intent in = new Intent(LocationsPOIsListActivityNew2.this, POIDetailActivity2.class);
											in.putExtra("uniqueid", uniqueID);
											if (uniqueID != null) {
												startActivity(in);
											} 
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
						
					}catch(Exception ee){	
						ee.printStackTrace();
					}
				}else {
					// Without Google Play services the map is hidden and the platform's error
					// dialog for osStatus is shown with request code 10.
					try {
						if(mapView!=null){
							mapView.setVisibility(View.GONE);
						}
						GooglePlayServicesUtil.getErrorDialog(osStatus, this,10).show();									
					} catch (Exception e)
					{
						e.printStackTrace();
						if(mapView!=null){
							mapView.setVisibility(View.GONE);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				if(mapView!=null){
					mapView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Fills the info window's title, address and small image from the row; it writes to the
	 * tvTitle and tvSubtitle fields, so getInfoContents must assign them first.
	 */
	public void bindInfoMarkerView(String title,String address,String imgSmall,ImageView imgSmallpicView){
		// The title is uppercased when the setting app_std_title_table_uppercase is "yes".
		if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
			if (title!=null) {
				tvTitle.setText(title.toUpperCase());
			}
		} else {		
			if (StringsUtils.isNotEmpty(title)) {
				tvTitle.setText(title);
			}
		}  
		if (StringsUtils.isNotEmpty(address)) {
			tvSubtitle.setText(StringsUtils.capitalizeFirstLetters(address));
		} else {
			tvSubtitle.setVisibility(View.GONE);
		}  		                      			
		

		if (StringsUtils.isNotEmpty(imgSmall)) {
			if (haveNet) {
				String trimmedUrl=imgSmall;
				String imageSize="60x60";	
				try {

					// The size string is the configured row image width and height times the
					// screen density, rounded, followed by "c"; for example 50 by 50 at density 2
					// gives "100x100c". If either setting does not parse, the "60x60" default is
					// kept.
					imageSize=String.valueOf(Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")))*density))+"x"+String.valueOf(Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")))*density))+"c";

				} catch (NumberFormatException ne) {
					ne.printStackTrace();
				}
				// The image URL joins the configured user id, the size string and the row's image
				// path; a border color of "clear" means no background.
				final String imageUrl= "http://cdn.example/"+IPConstants.app_settings.get("userid")+"/"+imageSize+"/"+trimmedUrl;
				if(!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")){
					imgSmallpicView.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				}else{
					imgSmallpicView.setBackgroundColor(0);
				}
				Bitmap bitmap;
				try {
					bitmap = ImageUtils.fetchImage(imageUrl);
					if (bitmap != null) {
						imgSmallpicView.setImageBitmap(bitmap);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}							  			                      	
			} else {
				imgSmallpicView.setBackgroundColor(0);
			}
		} else {
			imgSmallpicView.setBackgroundColor(0);
		}
	}
	
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		// Turns one server page into row maps: the "data" array becomes rows, "adv_settings" fills
		// adMap, "next" sets the paging URL and "deleted" fills mDeleteSet. On any failure it
		// shows the "nonet" view and returns null, which POITask treats like an empty result.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			String s=json.replace("\\uf", "f");				
			JSONObject jObject = new JSONObject(s);
			Iterator<String> keys = jObject.keys();
			// Cleared before reading so a page without a "next" key is treated as the last page.
			nextDataUrl="";				
			while( keys.hasNext() ) {
				String currentKey = (String)keys.next();
				if( currentKey.equalsIgnoreCase("data") ) {	
					JSONArray mJSONData = jObject.getJSONArray(currentKey);
					for (int i = 0; i < mJSONData.length(); i++) {
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						ConcurrentHashMap<String, String> dataMap =  new ConcurrentHashMap<String, String>();
						Iterator<String> innerKeys = innerJObject.keys();						          
						while( innerKeys.hasNext() ) {
							String currentInnerKey = (String)innerKeys.next();							            
							// Fields inside category_info are flattened into the same row map, so
							// they sit beside the row's own keys and overwrite any key of the same
							// name.
							if (currentInnerKey.equalsIgnoreCase("category_info")) {
								JSONObject categoryInfoObj=innerJObject.getJSONObject(currentInnerKey);
								Iterator<String> categoryKeys = categoryInfoObj.keys();
								while(categoryKeys.hasNext()){
									String curInfoKey=(String)categoryKeys.next();
									dataMap.put(curInfoKey,categoryInfoObj.optString(curInfoKey));
								}					      	
							}else{
								dataMap.put(currentInnerKey,innerJObject.optString(currentInnerKey));
							}
						}
						mDataSetJSON.add(dataMap);
					}
				}else if (currentKey.equalsIgnoreCase("adv_settings")) {
					JSONObject adJsonObj=jObject.getJSONObject(currentKey);
					Iterator<String> adKeys=adJsonObj.keys();
					while (adKeys.hasNext()) {
						String currentInnerKey = (String)adKeys.next();
						String optedString=adJsonObj.optString(currentInnerKey);
						if (StringsUtils.isEmpty(optedString)) {
							adMap.put(currentInnerKey, "");
						} else {
							adMap.put(currentInnerKey, optedString);
						}
					}
					setAd();
				}else if (currentKey.equalsIgnoreCase("next")) {
					nextDataUrl=jObject.get(currentKey).toString();
				}else{ 
					// Deletions are taken only from a first page, not from a paged load, and
					// replace the previous delete set.
					if (!loadMore && currentKey.equalsIgnoreCase("deleted")){
						if (mDeleteSet!=null) {
							mDeleteSet.clear();
						}

						JSONArray mJSONDelete= jObject.getJSONArray(currentKey);

						for (int d = 0; d < mJSONDelete.length(); d++) {

							String innerItem =mJSONDelete.optString(d);	

							mDeleteSet.add(innerItem);											    
						}
					}					          
				}
			}
			sizeLimit=mDataSetJSON.size();
			// Paging stays on only when this page has at least 10 rows and a usable next URL; for
			// example 10 rows with a next URL keep paging on, while 9 rows set nextDataUrl to
			// "EOF" and turn it off.
			if(sizeLimit>9 && StringUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
				loadMore = true;
				ptrTriggered = false;
			}else{ 
				loadMore = false;
				nextDataUrl="EOF";
			}
			adBools=getAdBooleans(adMap);
			mOnlineDataSet.addAll(mDataSetJSON);
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(offlineBody,pBarLayout,"nonet");
			mDataSetJSON=null;
		}
		return mDataSetJSON;
	}
	
	/**
	 * Tints the source bitmap with the given colors and, when asked, draws the row's icon text on
	 * the result.
	 */
	private Bitmap colorifyBitmap(Bitmap src,int[] colors,String text,boolean drawText){
		Bitmap bmOut = BitmapUtil.colorifyBitmap(src, colors);
		if (drawText) {
			bmOut=drawTextToBitmap(bmOut,text);
		}
		return bmOut;
	}
	
	/**
	 * Draws the text centered in white at size 22 with the webFont typeface; the bitmap is first
	 * copied to a mutable one so it can back a Canvas.
	 */
	public Bitmap drawTextToBitmap(Bitmap bitmap, String gText) {
      Bitmap.Config bitmapConfig = bitmap.getConfig();
      // set default bitmap config if none
      if(bitmapConfig == null) {
          bitmapConfig = Bitmap.Config.ARGB_8888;
      }
      // resource bitmaps are imutable, 
      // so we need to convert it to mutable one
      bitmap = bitmap.copy(bitmapConfig, true);

      Canvas canvas = new Canvas(bitmap);
      // new antialised Paint
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // text color - #FFFFFFFF
      paint.setColor(Color.WHITE);
      // text size in pixels
      paint.setTextSize(22);
      paint.setTypeface(webFont);

      // x is offset by half the text size and y sits just below the middle; for a 60 by 80 bitmap
      // this gives x 19 and y 41.
      int x = (bitmap.getWidth() - 22)/ 2;
      int y = (bitmap.getHeight() + 2)/2;
      if(StringsUtils.isNotEmpty(gText)){
    	  canvas.drawText(Html.fromHtml(StringsUtils.getIconCharacter(gText)).toString(), x, y, paint);
      }
      return bitmap;
	}
	
	/**
	 * Adds five equal-width distance buttons to the holder; each has id index plus 1, its
	 * kilometer value as the plain tag and its pressed drawable under the R.id.id tag, which
	 * zoomListener reads.
	 */
	private void setZoomButtons(){
		try{
			if(zoomBtnsHolder!=null){
				LinearLayout.LayoutParams zoomBtnParams=new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				Typeface font=null;
	        	if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold")){
		        	font = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
	        	}
				// Index 0 and index 4 get rounded left and right backgrounds so the row looks like
				// one segmented bar; the ones in between are square.
				for (int i=0;i<5;i++) {
					Button zoomBtn=new Button(getActivity());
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
					// The pressed drawable matches the button's shape, so a highlighted end button
					// keeps its rounded corner.
					if(i==0){
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedLeft);
						zoomBtn.setTag(R.id.id, gdPressedRoundedLeft);
					}else if(i==4){
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedRight);
						zoomBtn.setTag(R.id.id, gdPressedRoundedRight);
					} else{
						zoomBtn.setBackgroundDrawable(gdDefault);
						zoomBtn.setTag(R.id.id,gdPressed);
					}
					zoomBtnsHolder.addView(zoomBtn);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A distance button shows the current-location info window, zooms to the level for its
	 * kilometers and highlights itself while resetting the others.
	 */
	private View.OnClickListener zoomListener=new OnClickListener() {
		 @Override
		public void onClick(View v) {
			try{
				if(googleMap!=null && zoomBtnsHolder!=null){
					if(curMarker!=null){
						curMarker.showInfoWindow();
					}
					zoomBtnClicked=true;
					// Only the kilometer values 1 to 25 from getKm are acted on.
					int kmRadius=(Integer)v.getTag();
					//apply radius here
					if(kmRadius>=1 && kmRadius<=25){
						float mZoom=getZoom(kmRadius);
						zoomToMyLocation(mZoom);
						// Button ids are index plus 1, so the child whose id matches v is the one
						// highlighted and all others return to their default look.
						for (int i=0;i<zoomBtnsHolder.getChildCount();i++) {
							if (v.getId()!=i+1) {
								resetZoomButtonBg(i);
							}else{
									((Button)v).setBackgroundDrawable(((GradientDrawable)v.getTag(R.id.id)));
								}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		}
	};
	
	/**
	 * Maps button index 0 to 4 to 1, 2, 5, 10 and 25 km; any other index gives 0.
	 */
	private int getKm(int i){
		int km=0;
		switch (i) {
		case 0:
			km=1;
			break;
		case 1:
			km=2;
			break;
		case 2:
			km=5;
			break;
		case 3:
			km=10;
			break;
		case 4:
			km=25;
			break;
		default:
			break;
		}
		return km;
	}
	
	/**
	 * Maps a kilometer value to a map zoom level, smaller for a wider radius, for example 10 km
	 * gives 11.2; a value not in the table falls back to the 1 km level, 14.79.
	 */
	private float getZoom(int i){
		float zoom=14.790f;
		switch (i) {
		case 1:
			zoom=14.790f;
			break;
		case 2:
			zoom=13.500f;
			break;
		case 5:
			zoom=12.600f;
			break;
		case 10:
			zoom=11.200f;
			break;
		case 25:
			zoom=9.800f;
			break;
		default:
			break;
		}
		return zoom;
	}
	
	/**
	 * Jumps to curLatLng at once and then animates only the zoom over 1500 ms, so the camera
	 * centers first and zooms second.
	 */
	private void zoomToMyLocation(float zoom){
		if(googleMap!=null){
			googleMap.moveCamera( CameraUpdateFactory.newLatLng(curLatLng));
			googleMap.animateCamera( CameraUpdateFactory.zoomTo( zoom ), 1500, null );

		}
	}
	
	/**
	 * Does nothing while a distance button is active or when the holder does not have exactly five
	 * buttons.
	 */
	private void resetAllZoomButtons(){
		if (zoomBtnsHolder==null || zoomBtnClicked || zoomBtnsHolder.getChildCount()!=5) {
			return;
		}
		for (int i=0;i<zoomBtnsHolder.getChildCount();i++) {
			resetZoomButtonBg(i);
		}
	}
	
	/**
	 * Restores the default background for the given index, rounded at the two ends; indexes
	 * outside 0 to 4 are ignored.
	 */
	private void resetZoomButtonBg(int index){
		try{
			if(zoomBtnsHolder!=null && index>-1 && index<5){
				View zoomBtn=(View)zoomBtnsHolder.getChildAt(index);
				if(zoomBtn!=null){
					switch (index) {
					case 0:
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedLeft);
						break;
					case 4:
						zoomBtn.setBackgroundDrawable(gdDefaultRoundedRight);
						break;
					default:
						zoomBtn.setBackgroundDrawable(gdDefault);
						break;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the six zoom button backgrounds from the configured default, pressed and border
	 * colors; a missing or bad color leaves them unset and is only logged.
	 */
	private void loadDrawables(){
		try{
			int defaultBgColor=HackyColorParser.parseColor(IPConstants.app_settings.get("poi_zoom_button_default_color"));
			int pressedBgColor=HackyColorParser.parseColor(IPConstants.app_settings.get("poi_zoom_button_pressed_color"));
			int stroke=HackyColorParser.parseColor(IPConstants.app_settings.get("poi_zoom_button_boarder_color"));
			int radius=15;

			// Pressed drawables use the pressed color for the stroke too, so they have no separate
			// border color; radius 15 rounds only the ends.
			gdDefault=CustomGradientDrawable.getShapedDrawable(0.0f, defaultBgColor, stroke, 1, null);
			gdPressed=CustomGradientDrawable.getShapedDrawable(0.0f, pressedBgColor, pressedBgColor, 1, null);
			gdDefaultRoundedLeft=CustomGradientDrawable.getShapedDrawable(radius, defaultBgColor, stroke, 1, "round_left");
			gdPressedRoundedLeft=CustomGradientDrawable.getShapedDrawable(radius, pressedBgColor, pressedBgColor, 1, "round_left");
			gdDefaultRoundedRight=CustomGradientDrawable.getShapedDrawable(radius, defaultBgColor, stroke, 1, "round_right");
			gdPressedRoundedRight=CustomGradientDrawable.getShapedDrawable(radius, pressedBgColor, pressedBgColor, 1, "round_right");
			
		}catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Opens the category popup filled from the category cursor; when it closes with a chosen
	 * category, rows are read from the local database by name and the map and list are rebuilt
	 * without a network call.
	 */
	private void showPopup(final LocationsPOIsListActivityNew2 ctx) {
		  if(ctx!=null){
			  Cursor cc=null;
			  try {
				  cc=mDatabaseHelper.getPOIsCategory();
		        window=new CategoryPopup(ctx,cc);
		        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						if(window!=null){
							try{
								// Choosing the localized "all categories" label becomes an empty
								// name, which the database query is given as the filter.
								String category_name=window.getCategory();
								if(StringsUtils.isNotEmpty(category_name)){
									if (category_name.equalsIgnoreCase(getString(R.string.all_categories))) {
										category_name="";
									}
									Cursor c=mDatabaseHelper.getPOIsFilteredByCategoryName(category_name);
									mOfflineDataSet = converter(c);
									mOnlineDataSet=new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
									clearMap();
									populateMapView(mOfflineDataSet);
									poiadapter = new LocationsArrayAdapter(getActivity(),row,mOfflineDataSet,wantGPS,haveNet,gps);
									mListView.setAdapter(poiadapter);
									CursorUtils.manageCursor(c);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		        // The category cursor is handed to CursorUtils.manageCursor right after the popup
		        // has been built from it.
		        CursorUtils.manageCursor(cc);
			  } catch (Exception e) {
				e.printStackTrace(); 
			}
		  }
	}
	
	
	/**
	 * Swaps in the current-location layout showing the reverse-geocoded address, styled from the
	 * title settings; if there is no GPS latitude or the address is empty, the given view is
	 * returned unchanged.
	 */
	private View curMarkerSettings(View v) {
		if (v!=null && currentLat != 0 && currentLat != 0) {
			try{
				// reverseGeoCoder is only created when a GPS fix and a connection existed in
				// onCreateContentView; any exception from this lookup is caught below.
				curAddress=reverseGeoCoder.getAddress();
				if(StringsUtils.isNotEmpty(curAddress)){
					v = mLayoutInflater.inflate(R.layout.info_current_location, null);
					
					TextView ivMarker=(TextView)v.findViewById(R.id.ivAddress);
					ivMarker.setVisibility(View.VISIBLE);
					TextView ivTitle=(TextView)v.findViewById(R.id.currentPlaceTitle);
					ivTitle.setVisibility(View.GONE);
					TextView tvAddress=(TextView)v.findViewById(R.id.currentLocaionAddress);
					tvAddress.setText(curAddress);
					if(IPConstants.app_settings.containsKey("app_std_title_table_size")){
						tvAddress.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
					}
					if(IPConstants.app_settings.containsKey("app_std_title_table_color")){
						tvAddress.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
					}
					if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
						Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(),"fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
						tvAddress.setTypeface(tvTitleTypeface);
					}
					
					TextView ivDisclosure=(TextView)v.findViewById(R.id.disclosure_icon);
					ivDisclosure.setVisibility(View.GONE);

					if (webFont!=null) {
						ivMarker.setTypeface(webFont);
						ivMarker.setTextColor(Color.GRAY);
						ivMarker.setTextSize(20);
						ivMarker.setText(Html.fromHtml(StringsUtils.getIconCharacter("f041")));
						if(ivDisclosure.getVisibility()==View.VISIBLE){
							ivDisclosure.setTypeface(webFont);
							ivDisclosure.setTextColor(Color.GRAY);
							ivDisclosure.setTextSize(20);
							ivDisclosure.setText(Html.fromHtml(StringsUtils.getIconCharacter("f138")));	
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	                        
		return v;
	}
	
	/**
	 * Removes every marker and empties markersList together so the row offsets stay consistent;
	 * both are left alone when the map does not exist yet.
	 */
	private void clearMap(){
		if (googleMap!=null) {
			googleMap.clear();
			markersList.clear();
		}
	}
	
	/**
	 * Runs on the UI thread because parseJSON calls it from the background task; it hides the ad
	 * area, releases any old AdManager and creates a new one from adMap, or hides ads when the
	 * layout is missing or the arguments are rejected.
	 */
	@Override
	public void setAd() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					adLayout = (RelativeLayout)findViewById(R.id.adsdkContent);
					if (adLayout!=null) {
						adLayout.setVisibility(View.GONE);
						if (mManager != null) mManager.release();
						mManager = new AdManager(getActivity(), adMap.get("adv_srv_url"),adMap.get("interstitial_pub_id"), true);
					} else {
						hideAd();
					}
				} catch (IllegalArgumentException e) {
					hideAd();
				}
			}
		});

	}
	
	/**
	 * Background download of one page of POIs; the returned Void is unused, and results reach the
	 * UI through runOnUiThread.
	 */
	private class POITask extends AsyncTask {

		private String category_id="";
		 
		POITask(String category_id, boolean genericLoad) {
			super(LocationsPOIsListActivityNew2.this.getActivity(),false);
			this.category_id = category_id;
		}
		/**
		 * Parses the response off the UI thread, posts either onPrePostExecute or the offline
		 * fallback, then writes the rows and the deletions to the app_points_of_interest table.
		 */
		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " +urls[0]);
			try {
				if(haveNetConnection()){
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet=parseJSON(queryRESTurl(LocationsPOIsListActivityNew2.this.getActivity(), urls[0],offlineBody,pBarLayout)); 
					Log("DATA SIZE: " + (mDataSet!=null ? mDataSet.size() : 0)+"");						
					// The cancel check runs on the UI thread, so a task cancelled by refresh,
					// retry or onDestroy posts nothing.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {						
							if (isCancelled()) return;
							if (mDataSet!=null && mDataSet.size()>0) {
								onPrePostExecute(mDataSet);
							} else {
									offlineListView();
							}	
						}
					});	
					// The database update runs after the UI post is queued, so the list may be
					// shown before the rows are stored.
					mDatabaseHelper.createOrUpdate(mDataSet,null,"app_points_of_interest","no");
					mDatabaseHelper.deleteData(mDeleteSet, "app_points_of_interest");
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							offlineListView();
						}
					});
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
				return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		/**
		 * Applies a downloaded page: a full load rebuilds the adapter and map from the result,
		 * while a paged load appends to the adapter and redraws the map from the old rows plus the
		 * new ones.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result!=null) {
					offlineBody.setVisibility(View.GONE);
					mOfflineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
					// For a paged load the map is cleared and redrawn from all rows, keeping
					// markersList indexes aligned with the adapter order.
					if (!(ptrTriggered || genericLoad) && poiadapter!=null) {
						CopyOnWriteArrayList<ConcurrentHashMap<String, String>> allRows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						for (int i=0;i<poiadapter.getCount();i++) {
							allRows.add((ConcurrentHashMap<String, String>) poiadapter.getItem(i));
						}
						allRows.addAll(result);
						clearMap();
						populateMapView(allRows);
					} else {
						populateMapView(result);
					}
					// A refresh or initial load drops the old adapter so the new one holds only
					// this result.
					if ((ptrTriggered || genericLoad) && poiadapter!=null) {
						poiadapter.clear();
						poiadapter=null;	
					} 
					
					// With no adapter left, a new one is built from the result; otherwise the new
					// rows are appended one by one.
					if(poiadapter==null) {
						poiadapter = new LocationsArrayAdapter(LocationsPOIsListActivityNew2.this.mContext,row,result,wantGPS,haveNet,gps);		
					} else {
						for (ConcurrentHashMap<String, String> item : result) {
							poiadapter.add(item);
						}
					} 
					mListView.setAdapter(poiadapter);
				}
				// The footer is detached only once it is hidden and paging has ended.
				if (tableFooter!=null && tableFooter.getVisibility()==View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception e) {
					}
				}
				if (!ptrTriggered && !loadMore && !retryBtnClicked) {
					removeListHeader();
				}
				if (result==null || result.size()==0) {
					handleExceptions(mListView,offlineBody,pBarLayout,"nodata");
				} else {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);	
				}
				if (!ptrTriggered) {
					startActivityByPush("com.zentetix.v2.activities.detailview.POIDetailActivity2");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// These run even after an exception so the spinner and progress dialog close and
			// another page can be requested.
			mPullRefreshListView.onRefreshComplete();
			dismissProgressDialog(mProgressDialog);		
			isDataLoading = false;
		}

		/**
		 * Builds the POI request URL with the latitude and longitude, which are 0 unless the
		 * launching intent has hasActiveGPS set to "yes". The filter is category_id when one is
		 * set, childrens_of the parent id when break_tree is "yes", the category name in one-tier
		 * mode, or none.
		 */
		@Override
		public String setupRequest() {
			try {

				String URL_EXT="";
				double lat=0;
				double lng=0;
				// For example an active fix at 45.1, 9.2 gives the extension "&lat=45.1&lng=9.2".
				if (StringsUtils.isNotEmpty((in.getStringExtra("hasActiveGPS"))) && in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
					lat=gps.getLatitude();
					lng=gps.getLongitude();
				}
				URL_EXT ="&lat="+URLEncoder.encode(lat+"", "UTF-8")+"&lng="+URLEncoder.encode(lng+"", "UTF-8");
				String URL;
				String parent_idUTF = "";
				// Two-tier mode filters by id; one-tier mode appends the category name to the same
				// extension instead.
				if (!isOneTier) {
					if (StringsUtils.isNotEmpty(category_id)) {
						parent_idUTF = URLEncoder.encode(category_id, "UTF-8");
						URL = getBaseUrl("getpoi")+"&category_id="+parent_idUTF+URL_EXT;
					} else {
						if(StringsUtils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes") && StringsUtils.isNotEmpty(parent_id)){
							parent_idUTF="";
							try {
								parent_idUTF = URLEncoder.encode(parent_id, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							URL = getBaseUrl("getpoi")+"&childrens_of="+parent_idUTF+URL_EXT;	
						}else{
							URL=getBaseUrl("getpoi")+URL_EXT;
						}	
					}				
				} else {
					URL_EXT += "&category="+URLEncoder.encode(categoryName, "UTF-8");
					URL=getBaseUrl("getpoi")+URL_EXT;
				} 
				return URL;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			// "EMPTY" is returned only if UTF-8 encoding throws.
			return "EMPTY";
		}  		
	}	
}
