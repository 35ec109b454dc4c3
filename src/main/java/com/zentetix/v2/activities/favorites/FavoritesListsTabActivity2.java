package com.zentetix.v2.activities.favorites;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.loginregistration.InforYouLoginHelper;
import com.zentetix.v2.adapters.SectionedListAdapter;
import com.zentetix.v2.adapters.SlidingMenuArrayAdapter;
import com.zentetix.v2.androidlib.ActivitiesHolder;
import com.zentetix.v2.androidlib.CustomTabActivity;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CustomNavButton;
import com.zentetix.v2.widgets.drawer.MenuDrawer;
import com.zentetix.v2.widgets.drawer.SlidingMenuLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * @class FavoritesListsTabActivity2
 * @purpose Tab activity hosting one favorites list per section the user can add favorites from
 *          (news, events, videos, courses, locations, library, products, POIs).
 *          
 *          When menu navigation is enabled, a left sliding menu is set up as well.
 */
public class FavoritesListsTabActivity2 extends CustomTabActivity{
	
	/*
	 * Used for mapping the top back button
	 */
	private CustomNavButton mBackButton;
	
	/*
	 * Left slider menu - expanding option
	 */
	public CustomNavButton mMenuButton;

	/*
	 * Sliding menu views
	 */
	private SlidingMenuLayout mLayout;
	private MenuDrawer drawer;
	private ImageView handle;

	/* 
	 * Back button listener
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
   
    /*
     * Full class path name of the activity opened from the left menu.
     */
    private String classPathName = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
	        
	        // The layout is chosen first because every findViewById below depends on it.
	        // setupLeftMenu runs only for menu navigation, so otherwise mLayout and drawer stay
	        // null and collapse/expand do nothing.
	        if(NavigationHelper.isMenuNavigation()){
				setContentView(R.layout.sliding_menu_drawer_layout);
				setupLeftMenu();
			}else{
				setContentView(R.layout.favorites_view_layout);
			}
	        
	        // getActivity() returns this static field, so it holds whichever instance ran onCreate
	        // last.
	        activity = this;
	        density = AndroidUtils.getDensity(activity);
	        
	        //this all will load the background image to the container
	        ImageView backgroundContainer = (ImageView)findViewById(R.id.background_container);
			// The loader's result is cast to BitmapDrawable, so any other Drawable type throws
			// ClassCastException, which the catch below does not handle.
			BitmapDrawable containerBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("main_bg"),getActivity());
			backgroundContainer.setImageDrawable(containerBg);
			backgroundContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        
	        final TabHost tabHost = getTabHost();
	        SQLiteHelper dbHelper = SQLiteHelper.getInstance(getActivity());
	        
	        //loads the favorites list activities and adds them as tabs
	        Cursor c = dbHelper.getTabControllersForFavorites(); 
	        // On an empty cursor moveToFirst fails and isAfterLast is true, so no tab is added and
	        // the host stays empty.
	        c.moveToFirst();
	        while(!c.isAfterLast()){
	        	 //-- News
				 if((c.getString(c.getColumnIndex("android_controller")).contains("NewsListActivity2")) ){
					 final Intent addNewsHelper = new Intent(getActivity(), FavoritesNewsListActivity2.class);
					 tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(IPConstants.app_settings.get("app_std_news_view_title")).setContent(addNewsHelper));
				 }
		
				//-- Events
				 if((c.getString(c.getColumnIndex("android_controller")).contains("EventsViewPagerActivity2")) ){
					final Intent addEventsHelper = new Intent(getActivity(), FavoritesEventsListActivity2.class);
					tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(IPConstants.app_settings.get("app_std_events_view_title")).setContent(addEventsHelper));
				 }
		
				//-- Video Gallery
				 if((c.getString(c.getColumnIndex("android_controller")).contains("VideoGalleriesListActivity2")) ){
					final Intent addVideoHelper = new Intent(getActivity(), FavoritesVideosListActivity2.class);    	
					tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(IPConstants.app_settings.get("app_std_videogallery_view_title")).setContent(addVideoHelper));
				 }
		
				//-- Courses
				 if((c.getString(c.getColumnIndex("android_controller")).contains("BookingDaySelectionActivity2")) ){				
					Intent addCoursesHelper = new Intent(getActivity(), FavoritesBookingListActivity2.class);
					tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(IPConstants.app_settings.get("app_std_courses_view_title")).setContent(addCoursesHelper));
				 }
		
				//-- Locations/Venues
				 if((c.getString(c.getColumnIndex("android_controller")).contains("LocationsListActivity2")) ){
					Intent addCoursesHelper = new Intent(getActivity(), FavoritesLocationsListActivity2.class);
					tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(IPConstants.app_settings.get("app_std_locations_view_title")).setContent(addCoursesHelper));
				 }		
		
				//-- Library
				 if((c.getString(c.getColumnIndex("android_controller")).contains("EComProductsListActivity2")) ){
					Intent addCoursesHelper = new Intent(getActivity(), FavoritesEComProductsListActivity2.class);
					tabHost.addTab(tabHost.newTabSpec("tab6").setIndicator(IPConstants.app_settings.get("app_std_library_view_title")).setContent(addCoursesHelper));
				 }
		
				//-- Products (mended: the name also matched EComProductsListActivity2, giving e-commerce a second tab)
				 if((c.getString(c.getColumnIndex("android_controller")).contains("ProductsListActivity2")) && !c.getString(c.getColumnIndex("android_controller")).contains("EComProductsListActivity2")){
					Intent addCoursesHelper = new Intent(getActivity(), FavoritesProductsListActivity2.class);
					tabHost.addTab(tabHost.newTabSpec("tab7").setIndicator(IPConstants.app_settings.get("app_std_product_view_title")).setContent(addCoursesHelper));
				 }
						
				//-- POI
				 if((c.getString(c.getColumnIndex("android_controller")).contains("LocationsPOIsListActivity2")) ){
					Intent addCoursesHelper = new Intent(getActivity(), FavoritesPOIsListActivity2.class);
					tabHost.addTab(tabHost.newTabSpec("tab8").setIndicator(IPConstants.app_settings.get("app_std_locations_view_title")).setContent(addCoursesHelper));
				 }
				 	 
				 //go to next row
				 c.moveToNext();
			}//end while
			
	        //close cursor
	        CursorUtils.manageCursor(c);
	        
	        //draw selected tab header style
	        drawSelectedTab(tabHost);
	
			//change uistyle and tap properties of tab headers.
			tabHost.setOnTabChangedListener(this);
			
			//sets up top header of the app, logo, background and icon sliding menu collapser
			
			//enlarge the navbar layout height when the configured height is above 44
			LinearLayout header_container = ((LinearLayout)findViewById(R.id.favorites_header_container));
	        // A missing or non-numeric app_navbar_height throws NumberFormatException here. The
	        // catch at the end then skips the whole header, logo, back and menu setup.
	        if(Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) > 44){
	        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header_container.getLayoutParams();
	        	// The height is the configured value × 1.5 × density. For example, 50 at density
	        	// 2.0 gives round(50 × 3.0) = 150 px.
	        	lp.height =  Math.round(Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) * (density + (float) (density/2))); //resized to 
	        	header_container.setLayoutParams(lp);
	        }		
			
			//load app navigation background      
			View header = getLayoutInflater().inflate(R.layout.main_navbar, null);
			BitmapDrawable navbarBg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_navbar_image_bg"),getActivity());
			header.setBackgroundDrawable(navbarBg);
			header_container.addView(header); 	
				
			//injects logo image    
			ImageView logoContainer = (ImageView)header.findViewById(R.id.logo_container);      
			final Drawable logoImg = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_logo"),getActivity());      
			/* 
			 * Note that the width for dpi under 1 needs to be handled manually
			 */
			if(density < 1.0f){
				RelativeLayout.LayoutParams logoViewLayout = (RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
				logoViewLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				logoViewLayout.width = Math.round(119);
				logoContainer.setLayoutParams(logoViewLayout);	      	
			} /* end dpi */
			// Scaling happens only when scale_navbarlogo equals "YES" ignoring case. A missing key
			// or any other value shows the drawable unscaled.
			if(IPConstants.app_settings.containsKey("scale_navbarlogo")){
				if(IPConstants.app_settings.get("scale_navbarlogo").equalsIgnoreCase("YES")){
					scaleLogo(logoContainer, logoImg);
				}else{
					logoContainer.setImageDrawable(logoImg);
				}
			}else{
				logoContainer.setImageDrawable(logoImg);
			}
			
			// back button, shown only when opened from the dashboard
			mBackButton = (CustomNavButton)header_container.findViewById(R.id.btn_back);
			// Hidden by default and shown only when the launching intent sets from_dashboard to
			// true.
			mBackButton.setVisibility(View.GONE);
	        boolean fromDashboard = getIntent().getBooleanExtra("from_dashboard", false);
			if(fromDashboard && mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
	        	mBackButton.setOnClickListener(backListener);
	        	mBackButton.setIcon("f00a");
	        }
			// end back button	
			
			// left menu slider bar
			mMenuButton = (CustomNavButton)header_container.findViewById(R.id.btn_menu);
			// Left hidden here; setVisibilityOfLeftMenu decides. It must run after the back
			// button's visibility is settled because it reads it.
			mMenuButton.setVisibility(View.GONE);
			mMenuButton.setIcon("f0c9");			
			setVisibilityOfLeftMenu();
			// end left menu slider bar
			
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}/* end onCreate */
    
    @Override
    protected void onStart() {
    	super.onStart();
        // Each Flurry session is opened in onStart and closed in the matching onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStop() {
    	super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    /**
     * Gets the current activity.
     * @return
     */
    public static TabActivity getActivity(){
        return activity;
	}
    
    /**
     * Hide or show left menu button
     */
    protected void setVisibilityOfLeftMenu(){
    	// The menu button is shown only with menu navigation and a hidden back button, so the two
    	// buttons never show together. This activity is also added to
    	// ActivitiesHolder.iChildActivities each time this branch runs.
    	if(mBackButton!=null && mMenuButton!=null && NavigationHelper.isMenuNavigation() && (mBackButton.getVisibility()==View.GONE || mBackButton.getVisibility()==View.INVISIBLE)){
			
			ActivitiesHolder.iChildActivities.add(getActivity());
			mMenuButton.setVisibility(View.VISIBLE);
			mMenuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					expandSlidingMenu();
				}
			});
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This is a no-op unless setupLeftMenu found both views.
	 */
	public void collaspeSlidingMenu(){
    	if(mLayout != null && drawer != null){
    		mLayout.closeDrawer(drawer);
    	}
    }
    
    public void expandSlidingMenu(){
    	if(mLayout != null && drawer != null){
    		mLayout.openDrawer(drawer);
    	}
    }
    
    /**
     * Left Menu setup
     */
    private void setupLeftMenu(){
    	try{
    	mLayout = (SlidingMenuLayout) findViewById(R.id.drawer_layout);
    	
    	drawer = (MenuDrawer)findViewById(R.id.left_big);
		handle = (ImageView)findViewById(R.id.left_big_handle);
		// Tapping the drawer handle closes the menu.
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collaspeSlidingMenu();
			}
		});
		
		// Configure the MenuDrawer background color
		RelativeLayout left_menu_layout = (RelativeLayout)findViewById(R.id.left_menu_layout);
		left_menu_layout.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("left_menu_bg_color")));
		
		// Populate the Navigation Drawer with options
		LinearLayout menuListViewContainer = (LinearLayout)findViewById(R.id.lvMenu_container);		
		//inititate listview 
		ListView menuListView = new ListView(mContext);
		menuListViewContainer.addView(menuListView);		
		
		//-- configure listview display attributes
		menuListView.setFadingEdgeLength(0);
		// With the scrolling cache off and a transparent cache hint, the list does not paint a
		// solid color over the menu background while scrolling.
		menuListView.setScrollingCacheEnabled(false);	   
		menuListView.setCacheColorHint(Color.TRANSPARENT);
		menuListView.setSelector(R.drawable.list_selector);
		menuListView.setDividerHeight(2);
		menuListView.setDivider(getResources().getDrawable(R.drawable.abs_list_divider_holo_light));
		menuListView.setVerticalScrollBarEnabled(false);
		menuListView.setHorizontalScrollBarEnabled(false);

		// populate and fill listview with the data and adapters
		mDatabaseHelper = SQLiteHelper.getInstance(getActivity());
		// The cursor is closed further down, only after CursorUtils.converter has consumed it.
		Cursor cursor = mDatabaseHelper.getTabControllers("YES", "YES");
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = CursorUtils.converter(cursor);			
		
		// A flat menu uses one adapter; a grouped menu gets section headers through
		// populateListView.
		if(!NavigationHelper.isGrouped()){
			//standard layout menu
			SlidingMenuArrayAdapter adapter = new SlidingMenuArrayAdapter(getActivity(), getMenuRowLayout(), mDataSet, "ciao");
			menuListView.setAdapter(adapter);	
		}else{
			//sectionized list layout menu
			populateListView(menuListView, mDataSet);
		}
		CursorUtils.manageCursor(cursor);
		
		// controller click listener and onclick
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The row's R.id.uniqueid tag names the target view; a null or empty tag only recolors
			// the row and expands the menu.
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				/* sets list item background color on click */
				view.setBackgroundResource(R.color.onclick_list_row);
				
				//Expand sliding left menu
				expandSlidingMenu();
				
				//Take action on click
				String viewName = (String) view.getTag(R.id.uniqueid);
				if(StringUtils.isNotEmpty(viewName))
					onClickStartActivity(viewName);
			}
		});
		
    	}catch(Resources.NotFoundException e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Populate and fill up the left slider menu with list view
     * 
     * @param listView
     * @param dataSet
     */
    public void populateListView(ListView listView, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet){
		// A null or empty data set, or a null list, leaves the list without an adapter.
		if (dataSet != null && dataSet.size() > 0 && listView != null) {
			
			// Falls back to "left" when the gravity setting is absent or empty.
			String gravity = "left";
			if(IPConstants.app_settings.containsKey("app_std_menu_section_header_gravity")){
				gravity = IPConstants.app_settings.get("app_std_menu_section_header_gravity");
				if(StringsUtils.isEmpty(gravity)){
					gravity = "left"; //Default
				}
			}
			SlidingMenuArrayAdapter adapter = new SlidingMenuArrayAdapter(mContext, getMenuRowLayout(), getSectionedHeaderListData(dataSet, "mainCategory"));
			SectionedListAdapter sectionAdapter = new SectionedListAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
																									"menu", gravity, adapter);
			listView.setAdapter(sectionAdapter);
		}
	}
    
    /**
     * Row layout shared by both menu adapters.
     * 
     * @return
     */
    public int getMenuRowLayout(){
    	return R.layout.sliding_menu_row;
    }
    
    /**
     * Returns list item with section headers
     * 
     * @param mDataSet
     * @param sectionKey
     * @return
     */
    public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet,
    																																												String sectionKey){
 	   
 	   // The map stores each section name as both key and value, which removes duplicates. Sorting
 	   // by value then orders the sections by name.
 	   CopyOnWriteArrayList<SectionListItem> listData = new CopyOnWriteArrayList<SectionListItem>();    	
 	   HashMap<String,String> groupItemMap = new HashMap<String,String>();
 	   
 	   //Add mysections list to a group map
 	   for (Map<String,String> map : mDataSet) 
 		 groupItemMap.put(map.get(sectionKey),map.get(sectionKey));
 	   
 	   //sorts the group map by categorynames
 	   Map<String,String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");
 	   Iterator<Entry<String, String>> itr = sortedMap.entrySet().iterator();
 	   Entry<String, String> name;
 	   // Each section rescans every row, so the cost is sections × rows. Every row must contain
 	   // sectionKey, or equals throws NullPointerException.
 	   while(itr.hasNext()){
 		   name =  itr.next();
 		   String key = name.getKey(); 
 		   // loop until finds the category then add to listData
 		   for (Map<String,String> map : mDataSet) { //outer loop;
 			   // Matching is case-sensitive like the map. So "News" and "news" become two
 			   // sections, and each lists only its own rows.
 			   if(map.get(sectionKey).equals(key)){
 				   //filter and capture just what you need for drawing the section item details.
 				   Map<String, String> newmap = new HashMap<String, String>();
 				   // Only the title, icon and controller keys are carried into each section item.
 				   newmap.put("title_key", map.get("title_key"));
 				   newmap.put("icon_key", map.get("icon_key"));
 				   newmap.put("android_controller", map.get("android_controller"));
 				   SectionListItem item = new SectionListItem(newmap, key);
 				   listData.add(item);//add to listdata
 			   }
 		   }//inner loop end
 	   }
 	   return listData;
    }
    
    /**
	 * Clicking on Left slide menu
	 * @param viewName
	 */
	private void onClickStartActivity(String viewName){	
		// When no row matches viewName, or the cursor is null, nothing starts.
		Cursor cursor = mDatabaseHelper.getTabController("YES", "YES", viewName);
		if (cursor != null && cursor.moveToFirst()) {
			try {
				String has_details = cursor.getString(cursor.getColumnIndex("has_detail"));
				String has_login = cursor.getString(cursor.getColumnIndex("has_login"));
				String has_internal_login = cursor.getString(cursor.getColumnIndex("has_internal_login"));
				String has_distance = cursor.getString(cursor.getColumnIndex("has_distance"));
				String iconKey = cursor.getString(cursor.getColumnIndex("icon_key"));
				String titleKey = cursor.getString(cursor.getColumnIndex("title_key"));
				String component = cursor.getString(cursor.getColumnIndex("component"));
				String class_component = cursor.getString(cursor.getColumnIndex("class_component"));
			    String className = cursor.getString(cursor.getColumnIndex("android_controller"));		    
				// The target class comes from the login flag, controller and component. An unknown
				// name makes Class.forName throw ClassNotFoundException, which is logged, and
				// nothing starts.
				classPathName = NavigationHelper.decideActivityName(mContext, has_login, className, component);
				final Intent intent = new Intent(getActivity(), Class.forName(classPathName));		    
				intent.putExtra("hasDetailViewActivity", has_details);
				intent.putExtra("hasLoginAtFirst", has_login);
				intent.putExtra("hasActiveGPS", has_distance);
				intent.putExtra("has_internal_login", has_internal_login);
				intent.putExtra("android_controller", className);
				intent.putExtra("component", component);
				intent.putExtra("class_component", class_component);
				intent.putExtra("title_key", titleKey);
				intent.putExtra("fromTabBar", "fromTabBar");
				intent.putExtra("icon_key", iconKey);
				
				Intent pin = getIntent();
				// ctrl and section_uniqueid are passed on only when the target class path contains
				// ctrl with its first letter capitalized. For example, "news" matches a path
				// containing "News". Both values must also be non-empty.
				if(pin.hasExtra("ctrl") && pin.hasExtra("section_uniqueid")){
					String sectionName = pin.getStringExtra("ctrl");
					if(classPathName.contains(StringsUtils.capitalizeFirstLetter(sectionName))){
						String section_uniqueid = pin.getStringExtra("section_uniqueid");
						if(StringsUtils.isNotEmpty(sectionName) && StringsUtils.isNotEmpty(section_uniqueid)){
							intent.putExtra("ctrl", sectionName);
							intent.putExtra("section_uniqueid", section_uniqueid);
						}
					}
				}
				startActivity(intent);
				
				// Runs only after the new activity has been started.
				NavigationHelper.clearChildActivities();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cursor != null)
			CursorUtils.manageCursor(cursor);
	}    
    
    public boolean hasInForYouLogin(){
		return InforYouLoginHelper.hasInForYouLogin(mContext);    	
    }
}
