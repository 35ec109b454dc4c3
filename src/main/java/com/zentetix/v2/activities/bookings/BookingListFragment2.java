/*
 * Shows one day's booking planner for one location as a pull-to-refresh, sectioned list.
 * onCreateView reads the arguments packed by newInstance, styles the list from
 * IPConstants.app_settings, and then takes one of two paths. When online it starts
 * BookingRestAsyncTask. When offline it shows cached rows through offlineListView. The task builds
 * its URL in setupRequest and parses the reply with parseBookingJSON into parallel activity and
 * booking lists plus rules. It merges each row pair with mergeData and posts the result to the UI
 * thread, where populateListView builds the section adapter. It then saves the activity rows to
 * the database and deletes the IDs the server listed. The rules stored in systemRulesData decide
 * isSystemLocked, which is handed to the row adapter.
 */
package com.zentetix.v2.activities.bookings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentetix.v2.activities.loginregistration.In4YouLoginActivity;
import com.zentetix.v2.activities.loginregistration.InforYouLoginHelper;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.SectionedListAdapter;
import com.zentetix.v2.adapters.bookings.BookingArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.GenericFragment;
import com.zentetix.v2.androidlib.IList;
import com.zentetix.v2.androidlib.ISectionedList;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.CustomTableHeader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NetConnectionUtil;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AlertView;
import com.zentetix.v2.widgets.ErrorView;
import com.zentetix.v2.widgets.MarqueeTextView;
import com.zentetix.v2.widgets.MemCacheableImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for one weekday of one location. The IList and ISectionedList overrides below supply
 * the row layout, header layout and section header view, and fill the list either online or from
 * the cache.
 */
public final class BookingListFragment2 extends GenericFragment implements IList, ISectionedList {
	
	/**
	 * The load in flight. Every new load cancels the previous task first. The UI runnable a task
	 * posts returns early once the task is cancelled, so a superseded reply does not replace the
	 * list.
	 */
	private BookingRestAsyncTask mBookingTask;
    private Context mContext;
    private ListView mListView;
    /**
     * Weekday index. It is sent as week_day, filters the cached rows and, plus one, indexes
     * DateFormatSymbols.getWeekdays(). That array is 1-based with Sunday at index 1, so 0 maps to
     * Sunday and 6 to Saturday.
     */
    private int selectedDay;
    /**
     * Only passed on to the detail screen.
     */
    private int dayPosition;
    /**
     * Location id from the arguments. It filters the cache, goes into the request and is stamped
     * as location_id on every parsed row.
     */
    private String default_location;
    private SectionedListAdapter sectionAdapter;
    /**
     * Rebuilt by each populateListView call, with one item per row that has an "hour" key.
     */
    private CopyOnWriteArrayList<SectionListItem> mActivitiesArray;
    private MarqueeTextView tvHeaderTitle;
    /**
     * Set to true by showAlertMessage when the first rule's time window covers the current time.
     * populateListView and resetParams clear it. Its value is passed to BookingArrayAdapter when
     * the adapter is built.
     */
    protected boolean isSystemLocked;
    private AlertView systemAlertView,inForYouAlertView;
    private TextView mPBarTextView;
    
    private String title;
    /**
     * Replaced by the SessionProvider result only when no token arrived in the arguments.
     */
    private HashMap<String,String> loginMap = new HashMap<String,String>(5);
    private String token;
    
    /**
     * Rebuilt by every parseBookingJSON call, with one flat map per entry under "rules". Only the
     * first map is consulted.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String,String>> systemRulesData = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
    /**
     * Set on the UI thread once parsed rows are posted, and cleared after they are shown.
     * doInBackground reads it to decide on the offline fallback.
     */
    boolean haveData = false;
    protected Bundle mSavedInstance;
    
    /**
     * Packs every value into the arguments Bundle, which onCreateView reads back. Arguments set
     * this way are kept by the framework when it recreates the fragment.
     */
    public static BookingListFragment2 newInstance(String location_id,String title,int selectedDay,int dayPosition, String token) {
    	BookingListFragment2 pageFragment = new BookingListFragment2();
        
        Bundle bundle = new Bundle();
        bundle.putString("location", location_id);
        bundle.putString("title", title);
        bundle.putInt("selectedDay",selectedDay);
        bundle.putInt("dayPosition",dayPosition);
        bundle.putString("token", token);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    
/**
 * True when the "skip_login" preference holds any non-empty value.
 */
private boolean isSkippedInForYouLogin(){
        
        String skip_login = AppPreference.getInstance(mContext).getString("skip_login");
        return StringsUtils.isNotEmpty(skip_login);
    }
	
	/**
	 * True when a token is stored under "auth_success".
	 */
	private boolean isAuthenticatedInForYouLogin(){
        
        return StringsUtils.isNotEmpty(getIn4UToken());
    }
	
	/**
	 * The stored token read here is sent as in4u_token by setupRequest.
	 */
	private String getIn4UToken(){
		
		return AppPreference.getInstance(mContext).getString("auth_success");
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for intents, database access and runOnUiThread calls, all of which the background
        // task relies on.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 	// Stored for later use; nothing below reads it.
		 	mSavedInstance = savedInstanceState;
	        
	        mLayoutInflater = inflater;
	        // The context comes from the inflater, so it is available before any other call in
	        // this method needs it.
	        mContext = mLayoutInflater.getContext();
	        // Inflate the layout for this fragment
	        View layout = mLayoutInflater.inflate(R.layout.booking_list_view_layout, container, false);
	        
	        // Precondition: the fragment was created through newInstance. Otherwise getArguments()
	        // is null and these reads throw.
	        default_location = getArguments().getString("location");
	        title = getArguments().getString("title");
	        selectedDay = getArguments().getInt("selectedDay");
	        dayPosition = getArguments().getInt("dayPosition");
	        token = getArguments().getString("token");
	        
	        // An empty argument token falls back to the stored session. The session token is taken
	        // only when that map holds more than one entry.
	        if(StringsUtils.isEmpty(token)) {
	        	loginMap = SessionProvider.sessionManager(mContext);
	        	
	        	if(loginMap.size()>1) {
	        		token = loginMap.get("token");
	        	}
	        }
	        
	        // Needed by both the offline path and the background task, so it is set before either
	        // can run.
	        mDatabaseHelper = SQLiteHelper.getInstance(mActivity);
	        
	        //get network status
	        if(haveNetConnection()) {
	        	haveNet = true;
	        } else {
	        	haveNet = false;
	        }
	        
	        // The centred progress bar is shown only when online. The offline path fills the list
	        // right away from the cache.
	        pBarLayout = (LinearLayout) layout.findViewById(R.id.pBar_layout);
	        if(haveNet){
	        	pBarLayout.setGravity(Gravity.CENTER);
		        showPBar();
		        mPBarTextView = (TextView) pBarLayout.findViewById(R.id.pBar_text);
				mPBarTextView = CustomProgressBar.setCustomCentertedPBarText(mPBarTextView, mActivity);
				pBarLayout = (LinearLayout) CustomProgressBar.setBg(pBarLayout);
	        }
				
		    //setup background container
	        MemCacheableImageView bgContainer = (MemCacheableImageView) layout.findViewById(R.id.background_container);
			// A booking-specific background image wins over the general main_bg image.
			if(IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
			} else {
				bgContainer.loadImage(IPConstants.app_settings.get("main_bg"), true, null);
			}
			
			bgContainer.setScaleType(SCALE_CENTER_CROP);

	        //setup ptr listview
	        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
	        
	        // Pull-to-refresh stamps the label with the current date and time and cancels any
	        // running task. It then calls resetParams, which sets ptrTriggered so the server's
	        // "deleted" list is applied, and starts a fresh task.
	        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            	try {
	            		String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

	                    // Update the LastUpdatedLabel
	                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	                    genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false, false);
	                    
	                    if(mBookingTask != null){
	                    	mBookingTask.cancel(true);
	                    	mBookingTask = null;
	                    }
	                    resetParams();
	                    
	                    mBookingTask = new BookingRestAsyncTask(genericLoad);
	                    try {
	                    	// A RejectedExecutionException from the pool is swallowed. In that
	                    	// case no load starts and the list keeps its current state.
	                    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                            // on 3.0 and later, execute in parallel
	                            SDK11.executeOnThreadPool(mBookingTask,
	                                    new String[]{mBookingTask.setupRequest()});
	                            
	                        } else {
	                        	mBookingTask.execute(new String[]{mBookingTask.setupRequest()});
	                        }
	                    } catch (RejectedExecutionException e){}
	            	} catch(Exception e) {
	            		e.printStackTrace();
	            	}
	            }
	        });
	        
	        //set scrolling cache to false for booking list item scrolling
			mListView = mPullRefreshListView.getRefreshableView();
	        // Keeps the table header from drawing a divider under itself.
	        mListView.setHeaderDividersEnabled(false);
	        mListView.setScrollingCacheEnabled(false);
	        mListView.setSelector(R.drawable.list_selector);
	        
	        // The header is added as a non-selectable list header, with isSelectable set to false,
	        // only when app_has_header is "yes". Otherwise it stays inflated but hidden.
	        LinearLayout tableHeader = (LinearLayout) mLayoutInflater.inflate(R.layout.cc_table_header, null);
	        tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
			// The left padding is taken in pixels from app_std_table_header_left_margin and
			// defaults to 0.
			tvHeaderTitle.setPadding(
					IPConstants.app_settings
							.containsKey("app_std_table_header_left_margin") ? Integer
							.parseInt(IPConstants.app_settings
									.get("app_std_table_header_left_margin"))
							: 0, 0, 0, 0);
			if (IPConstants.app_settings.containsKey("app_has_header")
					&& IPConstants.app_settings.get("app_has_header")
						.equalsIgnoreCase("yes")) {
				if(IPConstants.app_settings.containsKey("app_has_custom_header") && 
						IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes")) {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, "scheduler");
				} else {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, null);
				}
		        mListView.addHeaderView(tableHeader, null, false);
			} else {
				tableHeader.setVisibility(View.GONE);
			}

			// The system alert is looked up inside the aligned header even when the header is
			// hidden. It starts hidden.
			systemAlertView = (AlertView) (CustomTableHeader.alignTableHeader(tableHeader, tvHeaderTitle).findViewById(R.id.system_alert));
		    systemAlertView.setVisibility(View.GONE);
		    
		    inForYouAlertView = (AlertView) (layout.findViewById(R.id.skipped_inforyou_alert_view));
			
			// The login banner shows only when InforYou login is offered, the user skipped it and
			// no token is stored. Both the button and the whole banner open the login screen.
			if(inForYouAlertView != null){
				if(hasInForYouLogin() && isSkippedInForYouLogin() && !isAuthenticatedInForYouLogin()){
					inForYouAlertView.setAlertMessage(getString(R.string.skip_login_message));
					inForYouAlertView.setButton("inforyou_login", R.string.login_btn_text);
					
					inForYouAlertView.findViewById(R.id.btn).setClickable(true);
					inForYouAlertView.findViewById(R.id.btn).setOnClickListener(loginListener);
					inForYouAlertView.setOnClickListener(loginListener);
					
					inForYouAlertView.hideIcon();
					systemAlertView.setVisibility(View.GONE);
				}
				else{
					inForYouAlertView.setVisibility(View.GONE);
				}
			}
	        
	        // Kept hidden until handleErrorInFragment reports an error through handleExceptions.
	        offlineBody = (ErrorView) layout.findViewById(R.id.eView);
	        offlineBody.setVisibility(View.GONE);
	        
	        tvRetry = (Button) offlineBody.findViewById(R.id.tvButtonRetry);
	        

	        // Retry hides the error view, shows the spinner and re-checks the network. It then
	        // replaces any running task. ptrTriggered is cleared, so the server's "deleted" list
	        // is applied only when paging is off.
	        tvRetry.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try {
	            		genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
	            		
	            		ptrTriggered = false;
	            		
	            		if(offlineBody != null){
	            			
	            			offlineBody.setVisibility(View.GONE);
	            		}
	            		
	            		if(pBarLayout != null){
	            			
		            		showPBar();
		            	}
	                	
	                	if(haveNetConnection()) {
	                		haveNet = true;
	                	} else {
	                		haveNet = false;
	                	}
	                	
	                	if(mBookingTask != null) {
	                    	mBookingTask.cancel(true);
	                    }
	                	
	                	mBookingTask = new BookingRestAsyncTask(genericLoad);
	                    try {
	    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    			            SDK11.executeOnThreadPool(mBookingTask,
	    			                    new String[]{mBookingTask.setupRequest()});
	    			        } else {
	    			        	mBookingTask.execute(new String[]{mBookingTask.setupRequest()});
	    			        }
	    				} catch (RejectedExecutionException e) {}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            }
	        });
	        
	        // Divider height in pixels, 1 by default, taken from app_std_table_row_space. When it
	        // is above 1 the list is scrolled by that many pixels.
	        int rowSpace = 1;
	        if(IPConstants.app_settings.containsKey("app_std_table_row_space")) {
	        	rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
	        }
	        
	        // Both a missing setting and the value "clear" give a transparent divider,
	        // ColorDrawable(0).
	        if(IPConstants.app_settings.containsKey("app_std_table_row_separator_color")){	        	
	        	if(IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear")) {
	        		ColorDrawable dividerColor = new ColorDrawable(0);
	        		mListView.setDivider(dividerColor);
	        	}
	        	else{
	        		ColorDrawable dividerColor = new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color")));
	        		mListView.setDivider(dividerColor);
	        	}
	        }
	        else{
	        	ColorDrawable dividerColor = new ColorDrawable(0);
	        	mListView.setDivider(dividerColor);
	        }
	        
	        mListView.setDividerHeight(rowSpace);
	        
	        if(rowSpace>1) {
	            mListView.scrollBy(0,rowSpace);
	        }

	        FrameLayout list_container = (FrameLayout) layout.findViewById(R.id.list_container);
	
			// The list container sits below the login banner and above the ad container.
			RelativeLayout.LayoutParams bookingListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			bookingListParams.addRule(RelativeLayout.BELOW,R.id.skipped_inforyou_alert_view);
			bookingListParams.addRule(RelativeLayout.ABOVE,R.id.adsdkContent);
			// Full-width mode drops all margins and padding. Boxed mode uses 10 px margins and
			// slight padding.
			if(IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
				bookingListParams.setMargins(0, 0, 0, 0);
				mListView.setPadding(0, 0, 0, 0);
			} else {
				bookingListParams.setMargins(10, 10, 10, 10);
				mListView.setPadding(1, 1, 1, 5);
			}
		
			list_container.setLayoutParams(bookingListParams);

			// Boxed mode draws a rounded-top shape with radius 10 and border width 2. A "clear"
			// border or table colour leaves 0x00000000, which is transparent.
			if(!IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
				int box_border_color = 0x00000000;
				if(!IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
					box_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
				}
		
				int bg_table_color = 0x00000000;
								
				if(!IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear")) {
					bg_table_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));
				}
		
				GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(10, bg_table_color, box_border_color, 2, "round_top");
		
				mListView.setBackgroundDrawable(lvBg);
			} else {
				mListView.setBackgroundColor(0x00000000);
			}
				
	        //add click events to list view items
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		        	
		        	int iid = NumberUtils.safeLongToInt(id);
		        	
	                try {
	            		String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays(); 
	            		String weekDay = StringsUtils.capitalizeFirstLetter(weekDays[selectedDay+1]);
	            		
	            		String uniqueID = getUniqueId(iid);
	            		
	            		Log("IDs: " + iid + " unique ID: " + uniqueID);
	            		
	            		if(org.apache.commons.lang3.StringUtils.isNotEmpty(uniqueID)) {
		            		final Intent intent = new Intent(mActivity, BookingDetailActivity2.class);
			                intent.putExtra("uniqueid", uniqueID);
			                intent.putExtra("full_detail", true);
			                intent.putExtra("dayOfWeek",weekDay);
			                // selectedDay is sent as a String, while dayPosition goes as an int.
			                intent.putExtra("selectedDay", selectedDay+"");
			                intent.putExtra("defaultLocation",default_location);
			                intent.putExtra("dayPosition",dayPosition);
			                intent.putExtra("token", token);
			                BookingListFragment2.this.startActivity(intent);
	            		}
	                } catch(ItemNotFoundException e) {
	                	e.printStackTrace();
	                } catch(NumberFormatException e) {
	                	e.printStackTrace();
	                } catch(Exception e) {
	                	e.printStackTrace();
	                }
		        }
	        });
	        
	        // The first online load starts only if no load is flagged as running. The list is
	        // hidden until results arrive. isDataLoading is set here and cleared by
	        // doInBackground.
	        if(haveNet){
	            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
	            
	            if(genericLoad && !isDataLoading) {
	            	if(mBookingTask != null) {
	                	mBookingTask.cancel(true);
	                }
	                
	                mListView.setVisibility(View.GONE);
	                
	                isDataLoading = true;
	                
	                mBookingTask = new BookingRestAsyncTask(!genericLoad);
	                try {
	                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                        // on 3.0 and later, execute in parallel
	                        SDK11.executeOnThreadPool(mBookingTask,
	                                new String[]{mBookingTask.setupRequest()});
	                    } else {
	                    	mBookingTask.execute(new String[]{mBookingTask.setupRequest()});
	                    }
	                } catch (RejectedExecutionException e) {}
	            }

	        } else {
	        	// Offline from the start: cached rows are shown at once.
	        	offlineListView();
	        }

		 	//ad container
			adLayout = (RelativeLayout) layout.findViewById(R.id.adsdkContent);
	        
	        return layout;
	 }
	
	 /**
	  * Looks up the location name in the database, capitalises each word and applies it to the
	  * header text. Nothing changes when the id is empty, no row is found or the name is empty.
	  * Exceptions are only logged.
	  */
	 private void setHeaderTitle() {
		 
		 try{
	        	if(tvHeaderTitle != null) {
	        		Log("DEF LOC: "+ default_location);
	        		if(StringsUtils.isNotEmpty(default_location)) {
	        			Cursor cLocation = mDatabaseHelper.getLocationNameById(default_location);
		        		// The cursor is moved to its first row before the count check, and column
		        		// 0 is read only when a row exists.
		        		cLocation.moveToFirst();
		        		if(cLocation.getCount()>0) {
		        			String headerTitle = cLocation.getString(0);
		        			Log("HEADER TITLE: "+headerTitle);
		        			if(StringsUtils.isNotEmpty(headerTitle)) {
		        				tvHeaderTitle = CustomTableHeader.customizeTableHeaderText(tvHeaderTitle, mActivity, StringsUtils.capitalizeFirstLetters(headerTitle));
		        			}
		        		}
		        		// Hands the cursor to CursorUtils.manageCursor once the name has been
		        		// read, or skipped.
		        		CursorUtils.manageCursor(cLocation);
	        		}
	        		
	        	}
		 } catch(Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Builds a new map per index: dataset2 entries are copied first, then dataset1 entries
	  * overwrite any shared keys. The loop runs over dataset2's size, so dataset1 must have at
	  * least as many rows; parseBookingJSON builds both lists in step. For example, {hour:"9",
	  * name:"Yoga"} merged with {is_bookable:"yes", available:"5"} gives all four keys.
	  */
	 private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mergeData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset1, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset2) {
		 
		 CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
		 
		 for(int i=0;i<dataset2.size();i++) {
			 ConcurrentHashMap<String, String> mergedList = new ConcurrentHashMap<String,String>();
			 
			 ConcurrentHashMap<String, String> map1 = dataset1.get(i);
			 ConcurrentHashMap<String,String> map2 = dataset2.get(i);
			 
			 for (Map.Entry<String, String> entry : map2.entrySet()) {
			    	mergedList.put(entry.getKey(), entry.getValue());
			    }
			 
			 for (Map.Entry<String, String> entry : map1.entrySet()) {
			    	mergedList.put(entry.getKey(), entry.getValue());
			    }
			 
			 newDataSet.add(mergedList);
		 }
		 
		 return newDataSet;
	 }

	/**
	 * Shows cached rows for this location and weekday. An empty cursor hides the list and shows
	 * "nodata" when the network is back, or "nonet" when it is not. Any failure while building the
	 * list shows "nodata".
	 */
	@Override
	public void offlineListView() {
		
		haveNet = false;
        
        try {
        	setHeaderTitle();
        	
			Cursor r =  mDatabaseHelper.getActivitiesItemsVersioned(default_location, selectedDay);
			
			try {
				if(r!=null && r.getCount()>0) {
					
					// converter turns the cursor into the row maps that populateListView expects.
					mOfflineDataSet = converter(r);

					Log("OFFLINE ARRAY SIZE: " + mOfflineDataSet.size());
					
					populateListView(mOfflineDataSet);
					
					// The adapter must be set after populateListView, which is where
					// sectionAdapter is built.
					mListView.setAdapter(sectionAdapter);
					mListView.setVisibility(View.VISIBLE);
					
				} else {
					mListView.setVisibility(View.GONE);
					
					if(haveNetConnection()){
						handleErrorInFragment("nodata");
					} else {
						handleErrorInFragment("nonet");
					}
				}
				dismissPBar();
			} catch(Exception e) {
				e.printStackTrace();
				handleErrorInFragment("nodata");
			}
			
			dismissPBar();
			// The cursor is released after both the filled and the empty branch.
			CursorUtils.manageCursor(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getRowLayout() {		
		return R.layout.booking_list_row;
	}

	@Override
	public int getHeaderRowLayout() {
		return R.layout.section_view;
	}
	
	/**
	 * Vertically centres the icon and title and gives the icon 5 px side margins. "left" puts the
	 * icon at the left with the title to its right. "center" and any other non-empty value put the
	 * icon at the right with the title to its left. A null or empty gravity adds only the
	 * centring.
	 */
	@Override
	public View getSectionHeaderView(String gravity) {
		
		View headerView = mLayoutInflater.inflate(getHeaderRowLayout(), null);
		
		try {
			
			RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);			
			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
			try{
				
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				ImageView iv = (ImageView) headerView.findViewById(R.id.section_icon);
				TextView tv = (TextView)headerView.findViewById(R.id.section_title);
				
				ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
				tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
				ivParams.setMargins(5, 0, 5, 0);
				
				if(gravity!=null && !gravity.equals("")) {
					if(gravity.equals("left")) {
						ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						tvParams.addRule(RelativeLayout.RIGHT_OF,R.id.section_icon);
					} else if(gravity.equals("center")) {
						ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvParams.addRule(RelativeLayout.LEFT_OF,R.id.section_icon);
					} else {
						ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvParams.addRule(RelativeLayout.LEFT_OF,R.id.section_icon);
					}
				}
				
				iv.setLayoutParams(ivParams);
				tv.setLayoutParams(tvParams);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return headerView;
	}
	
	/**
	 * Refreshes the header, updates the system lock and builds one section item per row. Gravity
	 * is "left" when the first row has booking_active "yes". Otherwise it comes from settings,
	 * falling back to "right". The result is stored in sectionAdapter, and callers must then set
	 * it on the list. On an exception the previous adapter stays in place.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		try {
			setHeaderTitle();
						
			// Must run before the adapter is built, because the lock state is passed into
			// BookingArrayAdapter. showAlertMessage sets the lock itself when the window is
			// active, and this branch clears it otherwise.
			if(!showAlertMessage(systemRulesData) && systemAlertView != null) {
				isSystemLocked = false;
				systemAlertView.setVisibility(View.GONE);
			}
			
			mActivitiesArray = new CopyOnWriteArrayList<SectionListItem>();
			// Rows without an "hour" key are skipped. Items keep the order of dataSet, and the
			// hour padded by StringsUtils.prePadHour becomes the section key.
			for(final ConcurrentHashMap<String,String> mapData : dataSet) {
				for (Map.Entry<String, String> entry : mapData.entrySet()) {
				    if(entry.getKey().equals("hour")) {
				    	mActivitiesArray.add(new SectionListItem(mapData,StringsUtils.prePadHour(entry.getValue())));
				    	
				    }
				}
			}
			
			boolean isActiveBooking = false;
			String gravity = "right";
			
			// Only the first row decides booking_active. An empty dataSet leaves it false.
			if(dataSet.size()>0) {
					if(dataSet.get(0).containsKey("booking_active") && dataSet.get(0).get("booking_active").equalsIgnoreCase("yes")) {
						isActiveBooking = true;
					} else {
						isActiveBooking = false;
					}
			}
			
			if(!isActiveBooking) {
				Log("BOOKING OPTION IS NOT ACTIVE");
			}
				
			if(isActiveBooking) {
				gravity = "left";
			} else if(IPConstants.app_settings.containsKey("app_std_booking_section_header_gravity")) {
				gravity = IPConstants.app_settings.get("app_std_booking_section_header_gravity");
				if(StringsUtils.isEmpty(gravity)) {
					gravity = "right";
				}
			}
			
			// Create the resource-based adapter
	        final BookingArrayAdapter bookingAdapter = new BookingArrayAdapter(mContext,getRowLayout(),mActivitiesArray,haveNetConnection(),isSystemLocked);
	        
	        sectionAdapter = new SectionedListAdapter(mLayoutInflater,"booking",gravity,bookingAdapter);
	        
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the InforYou login screen with the host activity's extras plus the fromInside and
	 * needOnlyToken flags. Nothing happens when the view, activity or intent is missing.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener(){
		public void onClick(View v){
			try{
				if(v != null && mActivity != null && mActivity.getIntent() != null){
					
					Intent intent = new Intent(mActivity,In4YouLoginActivity.class);
			        intent.putExtras(mActivity.getIntent());
			        intent.putExtra("fromInside", true);
			        intent.putExtra("needOnlyToken", true);
					startActivity(intent);
					
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public boolean haveNetConnection() {
		return NetConnectionUtil.haveNetConnection(mContext);
	}
	
	/**
	 * Prepares a pull-to-refresh load. It clears the lock and refreshes haveNet. Setting
	 * ptrTriggered lets parseBookingJSON clear and refill the delete set, and isDataLoading marks
	 * the load as running.
	 */
	@Override
	public void resetParams() {
		
		isSystemLocked = false;
		
		dismissPBar();
		
		if(haveNetConnection()) {
        	haveNet = true;
        } else {
        	haveNet = false;
        }
		
		removePushExtras();
		
		ptrTriggered = true;
		
		isDataLoading = true;
	}

	@Override
	public void setVariablesForDataSets() {
		
	}
	
	/**
	 * No sectioned data is produced here; populateListView builds the SectionListItems itself.
	 */
	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData, String sectionKey) {
		
		return null;
	}

	/**
	 * Walks the reply's top-level keys. It returns DBDATA and BOOKINGDATA as parallel lists, where
	 * the same index is the same row, or null on any parse error. Side effects replace
	 * systemRulesData, mOnlineDataSet and adBools, fill adMap and mDeleteSet, and update
	 * nextDataUrl, loadMore and ptrTriggered.
	 */
	public HashMap<String, Object> parseBookingJSON(String json) {
		
        HashMap<String,Object> bigMap = new HashMap<String,Object>();
        
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJsonDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();;
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJsonBookingDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        // Reset even when the reply has no "rules", so a reply without rules clears the lock on
        // the next populateListView.
        systemRulesData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        
		try {
			JSONObject jObject = new JSONObject(json);
		    Iterator<String> keys = jObject.keys();
		    
		    while( keys.hasNext() ) {
		        String currentKey = (String) keys.next();
		        
		        // Each named rule object becomes one flat string map, in the JSON's key order.
		        if(currentKey.equalsIgnoreCase("rules")) {
		        	JSONObject rulesJObject = jObject.getJSONObject(currentKey);
		        	Iterator<String> ruleKeys = rulesJObject.keys();
		        	
		        	while( ruleKeys.hasNext() ) {
		        		String currentRuleKey = (String) ruleKeys.next();
		        		ConcurrentHashMap<String,String> rulesMap = new ConcurrentHashMap<String, String>();
		        		
		        		JSONObject rulesInnerObject = rulesJObject.getJSONObject(currentRuleKey);
		        		Iterator<String> inneRuleKeys = rulesInnerObject.keys();
		        		
		        		while( inneRuleKeys.hasNext() ) {
		        			String key = (String) inneRuleKeys.next();
		        			rulesMap.put(key, rulesInnerObject.optString(key));
				        }
		        		
		        		systemRulesData.add(rulesMap);
		        	}
		        } else if(currentKey.equalsIgnoreCase("data")) {
		        	// Parse data
			        JSONArray mJSONData = jObject.getJSONArray(currentKey);
	
			        for (int i = 0; i < mJSONData.length(); i++) {	
			        	
			        	JSONObject innerJObject = mJSONData.getJSONObject(i);
			        	Iterator<String> innerKeys = innerJObject.keys();
			        	ConcurrentHashMap<String,String> dataMap = new ConcurrentHashMap<String, String>();
			        	ConcurrentHashMap<String,String> dataBookingMap = new ConcurrentHashMap<String, String>();
			        	
				        while( innerKeys.hasNext() ) {
				        	String dataKey = (String) innerKeys.next();
				        	
				        	// Booking keys go into the booking map, and every other key goes into
				        	// the row's data map.
				        	if(dataKey.equalsIgnoreCase("booking_options") || dataKey.equalsIgnoreCase("is_bookable")) {
				        		
				        		// When is_bookable is not "1", the row is marked "no" and the
				        		// listed booking fields are set to empty strings. If is_bookable
				        		// comes first, a later booking_options is skipped. If
				        		// booking_options comes first, its values are stored and these
				        		// fields are then overwritten.
				        		if(dataKey.equals("is_bookable")) {
				        			if(!innerJObject.optString(dataKey).equals("1")) {
				        				dataBookingMap.put("is_bookable", "no");
				        				
				        				dataBookingMap.put("available", "");
						        		dataBookingMap.put("booked", "");
						        		dataBookingMap.put("queue", "");
						        		dataBookingMap.put("booking_id", "");
						        		dataBookingMap.put("closed", "");
						        		dataBookingMap.put("user_status", "");
						        		dataBookingMap.put("checked_in", "");
						        		dataBookingMap.put("user_can_checkin", "");
						        		dataMap.put("booking_active", "yes");
				        			}
				        		} else if(dataKey.equalsIgnoreCase("booking_options") && !dataBookingMap.containsKey("is_bookable")) {
				        			JSONObject bookObj = innerJObject.getJSONObject(dataKey);
					        		Iterator<String> bookKeys = bookObj.keys();
					        		
					        		while( bookKeys.hasNext() ) {
					        			String curBookKey = (String) bookKeys.next();
					        			
										dataBookingMap.put(curBookKey,bookObj.optString(curBookKey));
					        			// Each option key marks the row bookable. An empty
					        			// booking_options object adds nothing.
					        			dataBookingMap.put("is_bookable", "yes");

					        			dataMap.put("booking_active", "yes");
					        		}
				        		}
				        	} else {
					        	dataMap.put(dataKey, innerJObject.optString(dataKey));
				        	}
				         }
				        
				        // Any location_id sent by the server is replaced with this fragment's
				        // location.
				        dataMap.put("location_id", default_location);
				        mJsonDataSet.add(dataMap);
				        mJsonBookingDataSet.add(dataBookingMap);
			        }   
		        } else if(currentKey.equals("adv_settings")) {
		            JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
	                Iterator<String> adKeys = adJsonObj.keys();
	                
	                while(adKeys.hasNext()) {
	                	String currentInnerKey = (String) adKeys.next();
	                	String optedString = adJsonObj.optString(currentInnerKey);
	                	
	                	if(StringsUtils.isEmpty(optedString)) {
	                		adMap.put(currentInnerKey, "");
		                } else {
		                	adMap.put(currentInnerKey, optedString);
		                }
	                }
				} else if(currentKey.equals("next")) {
					// The next-page URL is kept; the value "EOF" means there are no more pages.
					nextDataUrl = jObject.get(currentKey).toString();
				} else if((ptrTriggered || !loadMore) && currentKey.equalsIgnoreCase("deleted")) {
		        	if(mDeleteSet != null) {
		        		mDeleteSet.clear();
		        	}
					
		        	JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
		        	
		        	for(int d=0; d<mJSONDelete.length(); d++) {
		        		String innerItem = mJSONDelete.optString(d);
		        		mDeleteSet.add(innerItem);
		        	}
		        }
		    }
			
			// Paging needs more than 9 rows and a next URL that is not "EOF". For example, 10 rows
			// with a URL set loadMore and clear ptrTriggered, while 9 rows leave loadMore false.
			sizeLimit = mJsonDataSet.size();
			
			if((sizeLimit>9) && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
			}
			
			//assign online data set for local use
			mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
			for (final ConcurrentHashMap<String,String> concurrentHashMap : mJsonDataSet) {
				mOnlineDataSet.add(concurrentHashMap);
			}
			
			Log("ONLINE ARRAY SIZE: " + mOnlineDataSet.size());
			
			bigMap.put("DBDATA", mJsonDataSet);
			bigMap.put("BOOKINGDATA", mJsonBookingDataSet);
			adBools = getAdBooleans(adMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes bigMap.get throw in doInBackground. That exception is caught
			// there and leads to the offline fallback.
			bigMap = null;
		}
		return bigMap;
	}
	
	/**
	 * Background load: fetch and parse the planner, post the merged rows to the UI thread, then
	 * persist the rows.
	 */
	private class BookingRestAsyncTask extends AsyncTask {

		/**
         * Creates a new {@link BookingRestAsyncTask}.
         * @param genericLoad load mode flag; not used by the task
         */
        BookingRestAsyncTask(boolean genericLoad) {
        	super(mActivity,false);
        }

		@Override
		protected Void doInBackground(String... urls) {
			// credentials in the request URL are masked before logging
			Log("BOOKING URL: "+urls[0].replaceAll("(pwd|token)=[^&]*", "$1=***"));
			try {
				boolean exceptionCase = false;
				
				if(haveNet){
					//launch network call only if there is connection
					try{
						
				    	// urls[0] is the URL built by setupRequest. The reply string goes straight
				    	// into parseBookingJSON.
				    	HashMap<String,Object> bigMap = parseBookingJSON(queryRESTurl(mActivity,urls[0],offlineBody,pBarLayout));
				    	
				    	final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDBDataSet = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) bigMap.get("DBDATA");
				    	final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mBookingDataSet = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) bigMap.get("BOOKINGDATA");
				    	
				    	// The booking map is passed first, so its keys win over same-named
				    	// activity keys.
				    	final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mListDataSet = mergeData(mBookingDataSet,mDBDataSet);
				    	
				    	if(mListDataSet != null){
				    		
				    		try{
    							if(mActivity != null){
        							// Posted rather than run here, because list views may only be
        							// touched on the UI thread. The cancellation check drops
        							// results from a superseded task.
        							mActivity.runOnUiThread(new Runnable() {
        							    public void run() {
        							    	if (isCancelled()) return;
        							    	haveData = true;
        							    	dismissProgressDialog(mProgressDialog);
        									onPrePostExecute(mListDataSet);
        								}
        							});
        						}
    							else{
    								haveData = false;
    							}
        						
        					}
        					catch(Exception e)
        					{
        						haveData = false;
        						e.printStackTrace();
        					}
				    		
				    		//offload data layer saving operation to background thread
				    		mDatabaseHelper.createOrUpdate(mDBDataSet, null, "app_activities_planning", "NO");
			        		mDatabaseHelper.deleteData(mDeleteSet, "app_activities_planning");
			        		isDataLoading = false;
			        		return null;
				    	}
				    	else{
				    		haveData = false;
				    		return null;
				    	}
				    	
					}catch(Exception e){
						exceptionCase = true;
						e.printStackTrace();
					}
				}
				
				// Reached only when the network branch did not return: offline, or an exception
				// such as a null parse result. It shows cached rows and releases the refresh
				// spinner on the UI thread.
				if(!haveNet || exceptionCase || !haveData){
					try{
						if(mActivity != null){
							
							mActivity.runOnUiThread(new Runnable() {
							    public void run() {
							    	
							    	offlineListView();
							    	dismissProgressDialog(mProgressDialog);
							    	mPullRefreshListView.onRefreshComplete();
								}
							});
						}
						else{
							
							handleErrorInFragment("nodata");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// Cleared so a later onCreateView can start a new load.
			isDataLoading = false;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unusedresult) {
			
			super.onPostExecute(unusedresult);
		}
		
		/**
		 * Runs on the UI thread with the merged rows. An empty or null result hides the list and
		 * shows "nodata". Either way the refresh is released, the progress bar is dismissed and
		 * haveData is cleared.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) { 
			if(result!=null && result.size()>0) {
				populateListView(result);// create ArrayAdapter here after successful data parsing
		        mListView.setAdapter(sectionAdapter);
		        
		        mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
	            handleErrorInFragment("nodata");
			}
			
			//release pull to refresh
			mPullRefreshListView.onRefreshComplete();
			
			dismissPBar();
			
			haveData = false;
		}
		
		/**
		 * Builds one of three query shapes. With InforYou login and a stored username, password
		 * and token, it adds in4u_token, usr and pwd. With InforYou login and any of these
		 * missing, it adds anonymous=1. Without InforYou login, it sends the fragment token. For
		 * example, location 12 and day 3 give "&location_id=12&week_day=3&…&app_version=2".
		 */
		@Override
		public String setupRequest() {
			String finalRequest = getBaseUrl("getplanner");

			String username = AppPreference.getInstance(mContext).getString("inforu_username");
        	String password = AppPreference.getInstance(mContext).getString("inforu_passwrod");
        	String inforYouToken = getIn4UToken();
        	
			if(hasInForYouLogin()){
				
				if(StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(inforYouToken)){
					
					// Only the username and password go through encodeParam; for example, "a b&c"
					// becomes "a+b%26c". The token is appended as it is.
					finalRequest +="&location_id="+default_location+"&week_day="+selectedDay+
							"&in4u_token="+inforYouToken+
	                    	"&usr="+encodeParam(username)+
	                    	"&pwd="+encodeParam(password)+
	                    	"&app_version=2";
				}
				else{
					
					finalRequest +="&location_id="+default_location+"&week_day="+selectedDay+
							"&app_version=2&anonymous=1";
				}
				
			}
			else{
				
				finalRequest +="&location_id="+default_location+"&week_day="+selectedDay+
						"&token="+token+
						"&app_version=2";
			}
			
			return finalRequest;
        }

		// URL-encodes a query value so reserved characters cannot alter the request
		private String encodeParam(String value) {
			try {
				// UTF-8 is a charset every Java platform must support, so the fallback below
				// returns the raw value only in theory.
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}
	}
	
	public String getTitle() {
		return title;
	}

	@Override
	public int getDeviceHeight() {
		return 0;
	}

	/**
	 * Every message goes to logcat at error level under the tag "TAG".
	 */
	@Override
	public void Log(String message) {

		if("yes".equalsIgnoreCase("yes")) {
			Log.e("TAG", message);
		}
	}
	
	/**
	 * Returns whether the current time falls inside the rule's start and stop window, as decided
	 * by TimeDateUtils.
	 */
	private boolean isSystemPaused(ConcurrentHashMap<String, String> rulesMap) {
		String start_time = rulesMap.get("start_time");
		String stop_time = rulesMap.get("stop_time");
		
		return TimeDateUtils.isInsideThisTimeWindow(start_time, stop_time);
	}
	
	/**
	 * Only the first rule is checked. It needs more than one entry plus both time keys; for
	 * example, {start_time, stop_time} alone has size 2 and qualifies. When its window is active,
	 * this sets the lock and fills the alert text with the two times.
	 */
	private boolean showAlertMessage(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rulesData) {
		boolean result = false;
		
		if(rulesData!=null && rulesData.size()>0) {
			ConcurrentHashMap<String, String> rulesMap = rulesData.get(0);
			if(rulesMap != null && rulesMap.size()>1 && (rulesMap.containsKey("start_time") && rulesMap.containsKey("stop_time")) && isSystemPaused(rulesMap)) {
				isSystemLocked = true;
				systemAlertView.setAlertMessage(getString(R.string.booking_system_alert_msg,rulesMap.get("start_time"),
					rulesMap.get("stop_time")));
				result = isSystemLocked;
			}
		}
		return result;
	}
	
	/**
	 * The task is cancelled so its UI runnable does nothing. The ad manager and ad view are
	 * released before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		
		if(mBookingTask != null) {
			mBookingTask.cancel(true);
		}
		
		if(mManager != null){
			mManager.release();
		}
		
		if(mAdView != null){
			mAdView.release();
		}

		super.onDestroy();
	}
	
	/**
	 * Safe to call from the background task, because handleExceptions is posted to the UI thread.
	 * Without an activity, nothing happens.
	 */
	void handleErrorInFragment(final String errorType) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					handleExceptions(mListView, offlineBody, pBarLayout, errorType);
				}
			});
		}
	}
	
	@Override
	public void startActivityByPush(String activityName) {		
	}
	
	/**
	 * Whether InforYou login is offered; this decides the request shape and the login banner.
	 */
	public boolean hasInForYouLogin(){
		return InforYouLoginHelper.hasInForYouLogin(mContext);
	}
	
}
