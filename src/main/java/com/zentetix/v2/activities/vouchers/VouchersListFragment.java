/*
 * Lists a user's vouchers for one purchase status, downloaded from a REST endpoint, and falls back
 * to vouchers cached in SQLite when there is no network or a request fails. onCreateView styles
 * the list from app settings and wires pull-to-refresh, retry, endless scrolling and row clicks,
 * then starts the first VoucherRestAsyncTask. Each task downloads one page on a worker thread and
 * flattens the JSON in parseJSON. It posts the rows to onPrePostExecute on the UI thread and
 * stores them in the database; any failure leads to offlineListView. The flags isDataLoading,
 * loadMore and ptrTriggered and the nextDataUrl field are shared by these paths: parseJSON sets
 * loadMore and nextDataUrl, the scroll listener reads them to request the next page, and
 * onPrePostExecute clears isDataLoading.
 */
package com.zentetix.v2.activities.vouchers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.VouchersArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.GenericFragment;
import com.zentetix.v2.androidlib.IList;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.CustomTableHeader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.ErrorView;
import com.zentetix.v2.widgets.MarqueeTextView;
import com.zentetix.v2.widgets.MemCacheableImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VouchersListFragment extends GenericFragment implements IList {

	/**
	 * The list inside the pull-to-refresh wrapper; it gets a header, a footer and the adapter.
	 */
	private ListView mListView;
	/**
	 * Holds every row shown so far. It is rebuilt on a first load or a refresh, and pages are
	 * appended to it when more rows load.
	 */
	private VouchersArrayAdapter vouchersArrayAdapter;
	private TextView mPBarTextView;
	/**
	 * Task for first loads, refreshes and retries, kept apart from loadMoreTask so a refresh can
	 * cancel both.
	 */
	private VoucherRestAsyncTask voucherTask;
	/**
	 * Task for the next page, started only by the scroll listener with nextDataUrl as its URL.
	 */
	private VoucherRestAsyncTask loadMoreTask;

	/**
	 * Starts false; it gates the GPS settings alert and is passed to the adapter built from cached
	 * rows.
	 */
	private boolean wantGPS= false;
	protected Bundle mSaveInstance;
	private GPSTracker gps;	
	/**
	 * Layout id for list rows, taken from getRowLayout and passed to each adapter.
	 */
	private int row;

	/**
	 * Footer label that shows when the last page request was made.
	 */
	private TextView tvFooterDate;
	/**
	 * Session token, copied once from the session map and placed in every request URL by
	 * setupRequest.
	 */
	private String tokenId;

	/**
	 * Replaced in onCreateView by the map that SessionProvider returns.
	 */
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);

	// render status.
	private String buy_status = "0";

	/** create a new vouchers fragment.*/
	public static VouchersListFragment newInstance(int status) {
		// The status goes into the arguments bundle so it survives the fragment being recreated.
		// onCreateView reads it back as a string, so newInstance(1) gives buy_status "1".
		VouchersListFragment fragment = new VouchersListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		fragment.setArguments(bundle);
		return fragment; 
	}

	/**
	 * The activity reference is used later for GPS, for posting work to the UI thread and for
	 * analytics sessions.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check the logcat.
		Log("FragmentVouchersListFragment");
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		// Context of the inflater, used for settings-driven styling and database access below.
		mContext = mInflater.getContext();
		View layout = mInflater.inflate(R.layout.events_view_layout2, container, false);

		try{

			LinearLayout headerContainer = (LinearLayout)layout.findViewById(R.id.events_header_container);
			// The built-in header container is hidden; a settings-styled table header is added to
			// the list instead.
			headerContainer.setVisibility(View.GONE);

			loginMap = SessionProvider.sessionManager(mContext);

			// The token is taken only while tokenId is still empty and the session map holds more
			// than one entry, so a token already held survives view recreation.
			if( loginMap.size() > 1 && StringsUtils.isEmpty(tokenId)){			
				tokenId = loginMap.get("token");
			}

			Bundle bundle = getArguments();
			if(bundle!=null){
				// Without arguments, buy_status keeps its default "0". It filters both the REST
				// request and the cached query in offlineListView.
				buy_status = bundle.getInt("status") + "";
			}

			// The database helper serves the offline fallback and the cache writes made in the
			// task.
			mDatabaseHelper = SQLiteHelper.getInstance(mContext);

			row = getRowLayout();

			// haveNet is read by the task on its worker thread to decide whether to try the
			// network at all.
			if(haveNetConnection())
				haveNet = true;
			else
				haveNet = false;

			// new gps code.
			gps = new GPSTracker(mActivity);

			// Runs only when wantGPS is true, and asks the user to enable location if it is
			// unavailable.
			if(wantGPS){
				// check if GPS enabled		
				if(!gps.canGetLocation()){
					gps.showSettingsAlert();              
				}
			}

			pBarLayout = (LinearLayout)layout.findViewById(R.id.pBar_layout);

			// The centered progress bar is shown only when online; offline, the view goes straight
			// to cached rows.
			if(haveNet){
				pBarLayout.setGravity(Gravity.CENTER);
				showPBar();

				mPBarTextView = (TextView)pBarLayout.findViewById(R.id.pBar_text);
				mPBarTextView = CustomProgressBar.setCustomCentertedPBarText(mPBarTextView, mContext);
				pBarLayout = (LinearLayout)CustomProgressBar.setBg(pBarLayout);
			}

			/**
			 * Set the background for the view.
			 */
			final MemCacheableImageView bgContainer=(MemCacheableImageView)layout.findViewById(R.id.background_container);
			// A screen-specific background wins over the app-wide "main_bg" image.
			if(IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")){
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);		 
			}else{
				bgContainer.loadImage(IPConstants.app_settings.get("main_bg"), true, null);		 
			}

			bgContainer.setScaleType(SCALE_CENTER_CROP);

			int headerLeftMargin = 0;
			/**Set the table header if the app settings */
			if(IPConstants.app_settings.containsKey("app_std_table_header_left_margin")){
				// A non-numeric margin throws NumberFormatException, which skips the rest of this
				// setup and reaches the catch at the end. The layout is still returned.
				headerLeftMargin =Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));
			}

			// Inflated without a parent because it is attached later as a non-selectable list
			// header.
			LinearLayout tableHeader=(LinearLayout) mInflater.inflate(R.layout.cc_table_header, null);
			final MarqueeTextView tvHeaderTitle =(MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);

			int bottomPad = 0;
			if(getString(R.string.app_name).contains("GetFit"))
				bottomPad = 0;

			tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, bottomPad);

			tableHeader 	= CustomTableHeader.alignTableHeader(tableHeader,tvHeaderTitle);

			tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));

			// Upper-casing applies only when the flag exists and equals "yes", ignoring case.
			if(IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")){
				tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_vouchers_view_title").toUpperCase());
			}else{
				tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_vouchers_view_title"));
			}

			/**Set the font face and size of the header title if the app settings have these settings */   
			if(IPConstants.app_settings.containsKey("app_std_title_header_font_android")){
				// Font files are looked up under the assets "fonts/" folder by the name in
				// settings.
				final Typeface tvHeaderTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/"+ IPConstants.app_settings.get("app_std_title_header_font_android"));
				tvHeaderTitle.setTypeface(tvHeaderTypeface);
			}

			if(IPConstants.app_settings.containsKey("app_std_title_header_size"))
				tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size")));

			/**Is Custom Header true (set the color) */
			if(IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")){	

				// The custom header variant passes "events" to the background helper; otherwise it
				// passes null.
				if(IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes")){	
					tableHeader=CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, "events");	
				}else{
					tableHeader=CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, null);	
				}

			}
			else
			{
				// With no app header setting of "yes", the table header is hidden but still added
				// to the list.
				tableHeader.setVisibility(View.GONE);
			}


			/** new PullToRefreshListView */
			mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);

			// set the onrefresh listener.
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

					// Do work to refresh the list here.
					// Update the LastUpdatedLabel
					String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Stamps the pull-to-refresh label with the current date and time in short
					// form.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false, false);

					// Both running tasks are cancelled first, so an older page cannot be appended
					// after the refreshed data arrives.
					if(voucherTask != null){
						voucherTask.cancel(true);
						voucherTask = null;
					}

					if(loadMoreTask != null){
						loadMoreTask.cancel(true);
						loadMoreTask = null;
					}

					dismissPBar();

					if(haveNetConnection())
						haveNet = true;
					else
						haveNet = false;

					// remove push extras.
					removePushExtras();

					// pull to refresh.
					ptrTriggered = true;
					// ptrTriggered tells onPrePostExecute to rebuild the adapter and
					// offlineListView to show the offline toast. isDataLoading blocks
					// scroll-triggered loads until the refresh finishes.
					isDataLoading = true;

					voucherTask = new VoucherRestAsyncTask(false);  
					try {
						// On API 11 and later the task runs through SDK11's thread-pool helper;
						// older versions use plain execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(voucherTask, voucherTask.setupRequest());
						} else {
							voucherTask.execute(voucherTask.setupRequest());
						}
					}catch(RejectedExecutionException ex){				 
					}
				}
			});

			// The inner ListView is what takes headers, footers, dividers and the adapter.
			mListView = mPullRefreshListView.getRefreshableView();
			mListView.setHeaderDividersEnabled(false);

			// set cache false.
			mListView.setScrollingCacheEnabled(false);

			// The header is added before any adapter is set, which older ListView versions
			// require. Passing false makes it unselectable.
			mListView.addHeaderView(tableHeader, null,false);	

			registerForContextMenu(mListView);

			/** Set the space between rows if settings have it */
			int rowSpace = 1;
			// Row spacing comes from settings and becomes the divider height, 1 pixel by default.
			if(IPConstants.app_settings.containsKey("app_std_table_row_space"))
			{
				rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
			}

			/** Set the color of the table row separator if it exists (default is clear) */
			if(IPConstants.app_settings.containsKey("app_std_table_row_separator_color"))
			{
				int color;
				ColorDrawable cDraw;
				// The value "clear" means a transparent divider; any other value is parsed as a
				// color. A missing key also gives a transparent divider.
				if(IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear"))
				{
					cDraw = new ColorDrawable(Color.TRANSPARENT);
					mListView.setDivider(cDraw);
				}
				else
				{
					color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color"));
					cDraw = new ColorDrawable(color);
					mListView.setDivider(cDraw);
				}
			}
			else
			{
				ColorDrawable cDraw = new ColorDrawable(Color.TRANSPARENT);
				mListView.setDivider(cDraw);
			}

			/** Set the divider height */
			mListView.setDividerHeight(rowSpace);
			// With spacing above 1 the list is nudged down by that amount, e.g. 4 pixels for a
			// spacing of 4.
			if(rowSpace > 1) mListView.scrollBy(0, rowSpace);

			RelativeLayout.LayoutParams bookingListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The list is laid out above the ad container so ads never cover rows.
			bookingListParams.addRule(RelativeLayout.ABOVE, R.id.adsdkContent);  		

			if (IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes"))   
			{
				bookingListParams.setMargins(0, 0, 0, 0);
				mListView.setPadding(0,0,0,0);
			}
			else
			{
				// Without full width, the list gets a 10-pixel margin and small padding so the
				// boxed border drawn below has room.
				bookingListParams.setMargins(10, 10, 10, 10);  
				mListView.setPadding(1,1,1,5);
			}				

			mPullRefreshListView.setLayoutParams(bookingListParams);

			if (!IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes"))   
			{
				//get the border color of the box
				int bbColor = 0;
				// A border or background set to "clear" stays 0, which is Color.TRANSPARENT in the
				// rounded drawable.
				if(!IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear"))
				{
					bbColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));        	
				}	
				//get the background color of the list view
				int bgColor = 0;
				if(!IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear"))
				{        		
					bgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));
				}        
				GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(10, bgColor, bbColor, 2, "round_top");
				mListView.setBackgroundDrawable(lvBg);
			}
			else{
				mListView.setBackgroundColor(Color.TRANSPARENT);
			}

			/** Error View */
			offlineBody = (ErrorView) layout.findViewById(R.id.eView);
			// The error view stays hidden until handleExceptions or offlineListView reveal it.
			offlineBody.setVisibility(View.GONE);

			final Button tvRetry =(Button) offlineBody.findViewById(R.id.tvButtonRetry);
			tvRetry.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Retry works only when a connection now exists. It hides the error, shows
						// progress and starts a fresh task in place of any running one.
						if(haveNetConnection()){
							haveNet = true;						
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
							ptrTriggered = false;

							// visibility.
							if(offlineBody != null)
								offlineBody.setVisibility(View.GONE);

							if(pBarLayout != null)
								showPBar();

							// create new.
							if(voucherTask != null)
								voucherTask.cancel(true);

							voucherTask = new VoucherRestAsyncTask(genericLoad);  
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(voucherTask, voucherTask.setupRequest());
								} else {				 
									voucherTask.execute(voucherTask.setupRequest());				 
								}
							}catch(RejectedExecutionException ex){				 
							}
						}else {
							haveNet = false;
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});

			/** Progress Bar */
			Animation rotAnim = null;
			rotAnim = CustomProgressBar.getAnimation();			

			tableFooter = (LinearLayout) mInflater.inflate(R.layout.cc_table_footer, null);		

			tableFooter = CustomProgressBar.setPBarLayoutBG(tableFooter , mContext);

			final ImageView mPBarImageView = (ImageView) tableFooter.findViewById(R.id.pBar_image);
			// The footer spinner image is scaled by the factor the progress-bar helper gives for
			// "footer".
			mPBarImageView.setBackgroundDrawable(BitmapLoader.getScaledImageDrawable(R.drawable.default_ptr_rotate, CustomProgressBar.getPBarScalingFactor("footer"),mContext));

			mPBarTextView = (TextView)tableFooter.findViewById(R.id.pBar_text);
			mPBarTextView = CustomProgressBar.setCustomPBarFooterText(mPBarTextView, mContext);

			tvFooterDate =  (TextView)tableFooter.findViewById(R.id.tvUpdateDate);

			// The date label is styled only when the setting is "yes" and hidden when the key is
			// missing. Any other value leaves it unstyled but visible.
			if(IPConstants.app_settings.containsKey("app_std_progressbar_date_visibility")){
				if(IPConstants.app_settings.get("app_std_progressbar_date_visibility").equals("yes")){
					tvFooterDate = CustomProgressBar.setCustomPBarDateText(tvFooterDate, mContext);
				}
			}else{
				tvFooterDate.setVisibility(View.GONE);
			}

			tableFooter.setGravity(Gravity.CENTER);
			// The footer acts as the loading indicator for the next page and cannot be selected.
			mListView.addFooterView(tableFooter,null,false);

			if(rotAnim != null)
				mPBarImageView.startAnimation(rotAnim);

			//set the list selector.
			mListView.setSelector(R.drawable.list_selector);

			mListView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					boolean isLoadMore = false;

					// instances.
					if (visibleItemCount == totalItemCount){
						// When every item fits on screen there is nothing to scroll to, so the
						// footer spinner is hidden.
						tableFooter.setVisibility(View.INVISIBLE);	
					}

					// The counts include the header and footer. With 12 items, first 2 and 9
					// visible, 2+1+9=12 is not past the end, so nothing loads. With first 3, 13
					// exceeds 12 and a load is requested.
					if( firstVisibleItem + 1 + visibleItemCount <= totalItemCount){
						isLoadMore = false;
					}
					else{
						isLoadMore = true;
					}

					// The non-idle check keeps layout-time onScroll calls from starting a load.
					// isDataLoading keeps a second page from starting while one is in flight.
					if(isLoadMore && !isDataLoading  && (mCurrentScrollState != SCROLL_STATE_IDLE)) {
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

						try {
							if(loadMore && haveNetConnection()){
								haveNet = true;

								try {
									// The footer date records when this page request was made, in
									// the device locale.
									Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));

									// "EOF" and an empty string both mean no further page.
									// parseJSON sets "EOF" once the last page is reached.
									if(StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
										isDataLoading = true;

										if(loadMoreTask != null)
											loadMoreTask.cancel(true);			
										loadMoreTask = new VoucherRestAsyncTask(false);  
										try {
											// The URL is copied before starting because parseJSON,
											// running on the worker thread, resets nextDataUrl.
											String newNextUrl = nextDataUrl;
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												SDK11.executeOnThreadPool(loadMoreTask, newNextUrl);
											} else {				 
												loadMoreTask.execute(newNextUrl);				 
											}
										}catch(RejectedExecutionException ex){				 
											// If the executor refuses the task, the flag is
											// cleared so a later scroll can retry.
											isDataLoading = false;
										}					
									}

									tableFooter.setVisibility(View.VISIBLE);
								}
								catch(RejectedExecutionException  ex){
									tableFooter.setVisibility(View.INVISIBLE);
								}
								catch(Exception ex){
									tableFooter.setVisibility(View.INVISIBLE);
								}
							}
							else{
								haveNet = false;
								tableFooter.setVisibility(View.INVISIBLE);
							}

						}catch (IllegalStateException e){
							e.printStackTrace();
							tableFooter.setVisibility(View.INVISIBLE);
						}		            	
					}
				}

				 
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Stores the scroll state that onScroll checks before loading more.
					mCurrentScrollState = scrollState;
				}

			});

			mListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					// The adapter id is narrowed to int to look up that row's map. Only rows that
					// have both "status" and "vcode" open the detail screen.
					int iid = NumberUtils.safeLongToInt(id);

					try{
						ConcurrentHashMap<String, String> rowMap = getRowMap(iid);

						if(rowMap != null && rowMap.size() > 0){

							// transfer parameters to next screen.
							if(rowMap.containsKey("status") && rowMap.containsKey("vcode")){
								Intent intent = new Intent(mContext, VoucherDetailActivity.class);
								intent.putExtra("status", rowMap.get("status"));
								intent.putExtra("vcode", rowMap.get("vcode"));
								// The ad settings parsed from the last response travel with the
								// detail intent.
								intent.putExtra("adMap", adMap);
								startActivity(intent);

								// adBools comes from getAdBooleans in parseJSON. Its third flag
								// decides whether an ad is requested after opening the detail
								// screen.
								if(adBools[2] && mManager != null)
									mManager.requestAdAndShow(2000L);
							}
						}
					}
					catch(ItemNotFoundException ex){
						ex.printStackTrace();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});

			// The list stays hidden until onPrePostExecute or offlineListView has rows to show.
			mListView.setVisibility(View.GONE);

			//do the request for the first time.
			if(haveNetConnection()){
				haveNet = true;
				genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false, false);		
				// The first load starts only if nothing is already loading, and any stale task is
				// cancelled first.
				if(genericLoad && !isDataLoading){

					if(voucherTask != null){
						voucherTask.cancel(true);
						voucherTask = null;
					}

					isDataLoading = true;
					voucherTask = new VoucherRestAsyncTask(false);  
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							SDK11.executeOnThreadPool(voucherTask, voucherTask.setupRequest());
						} else {				 
							voucherTask.execute(voucherTask.setupRequest());				 
						}
					}catch(RejectedExecutionException ex){				 
					}
				}

			}
			else
			{
				haveNet = false;				
				// Without a network at startup, cached vouchers for this status are shown instead.
				offlineListView();				
			}
		}
		catch(NumberFormatException ex){
			ex.printStackTrace();
		}		

		// instances. 		
		adLayout = (RelativeLayout) layout.findViewById(R.id.adsdkContent);

		return layout;
	}

	/**
	 * Error handling is posted to the UI thread because parseJSON and the task call this from a
	 * worker thread. Nothing happens if the fragment has no activity.
	 */
	void handleErrorInFragment(final String errorType){

		if(mActivity != null) {
			// run on ui thread.
			mActivity.runOnUiThread(new Runnable(){
				public void run() {
					handleExceptions(mListView, offlineBody, pBarLayout, errorType);
				}
			});
		}
	}


	/**
	 * Turns off paging and clears nextDataUrl. The adapter is dropped only when a connection
	 * exists, so offline users keep their rows.
	 */
	public void resetParams(){
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;

		if(vouchersArrayAdapter != null && haveNetConnection()){
			haveNet = true;
			vouchersArrayAdapter.clear();
			vouchersArrayAdapter = null;				
		}
		else{ // no internet connection.
			haveNet = false;
		}

		// remove push extras.
		removePushExtras();

		nextDataUrl = ""; // clear the text
	}

	/**
	 * Shows cached vouchers for buy_status. With none cached, or when reading fails, it shows an
	 * error view instead. It always ends the progress bar and the pull-to-refresh state.
	 */
	public void offlineListView(){
		haveNet = false;

		Cursor c = mDatabaseHelper.getVouchers(buy_status);

		try{		 
			if(c.getCount() > 0) {
				offlineBody.setVisibility(View.GONE);	
				mOfflineDataSet 	= converter(c);					
				// Rows from the cursor become the offline data set, and haveNet is false here so
				// the adapter knows the rows are cached.
				vouchersArrayAdapter 	= new VouchersArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet, gps);

				mListView.setAdapter(vouchersArrayAdapter);
				// The footer is removed only when it is already GONE and no further page is
				// expected.
				if(tableFooter.getVisibility() == View.GONE && !loadMore){
					try	{mListView.removeFooterView(tableFooter);}catch(Exception e){}
				}

				mListView.setVisibility(View.VISIBLE);

				if(ptrTriggered)
					showOfflineToast();

			}else{
				mListView.setVisibility(View.GONE);
				handleErrorInFragment("nodata");
			}
		}
		catch(Exception ex){				
			ex.printStackTrace();
			dismissPBar();
			handleErrorInFragment("nonet");
		}

		// The cursor is handed to the cursor helper after use, whether reading succeeded or
		// failed.
		CursorUtils.manageCursor(c);

		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * These IList methods have empty bodies here; rows are populated in onPrePostExecute.
	 */
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSets) {}
	public void setVariablesForDataSets() {}

	/**
	 * Supplies the row layout that both the online and offline adapters use.
	 */
	public int getRowLayout(){ return R.layout.vouchers_list_row; }

	public void onDestroy()
	{
		// Cancels both tasks so neither posts results to a destroyed view.
		if(voucherTask != null)
			voucherTask.cancel(true);

		if(loadMoreTask != null)
			loadMoreTask.cancel(true);

		super.onDestroy();
	}

	public void onStop() {
		// Ends the analytics session opened in onStart, so the two stay paired across the visible
		// lifetime.
		FlurryAgent.onEndSession(mActivity);
		super.onStop();

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(mActivity, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * One task type serves first loads, refreshes, retries and paging; only the URL passed to it
	 * differs. Results reach the UI through onPrePostExecute, posted from doInBackground, not
	 * through onPostExecute.
	 */
	private class VoucherRestAsyncTask extends AsyncTask {

		VoucherRestAsyncTask(boolean genericLoad){
			// The genericLoad argument is not read; the outer fragment's genericLoad field drives
			// behavior.
			super(VouchersListFragment.this.getActivity(),false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The token value is blanked before logging, so "...&token=abc&status=1" is logged as
			// "...&token=&status=1".
			Log("URL CALLED: "+urls[0].replaceAll("token=[^&]*", "token="));

			boolean isException = false;

			if(haveNet){

				try
				{				
					String body = queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout);
					// A cancelled task stops before parsing, so it neither updates the list nor
					// writes to the cache.
					if (isCancelled()) return null;
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(body);

					// A null data set means parsing failed; parseJSON has already reported the
					// error, so no UI update is posted.
					if(mActivity != null && mDataSet != null){
						mActivity.runOnUiThread(new Runnable(){
							public void run() {
								onPrePostExecute(mDataSet);
							}
						});				
					}					
					// Received rows are written to the "app_user_vouchers" table, which
					// offlineListView reads later.
					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_user_vouchers", "NO");
				}
				catch(Exception ex){
					ex.printStackTrace();
					isException = true;
				}
			}

			// if there is no internet connection or the request failed.
			if(haveNet == false || isException){
				try{
					if(mActivity != null){
						mActivity.runOnUiThread(new Runnable(){
							public void run() {
								offlineListView();
							}
						});				
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
					handleErrorInFragment("nodata");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

			try{

				// A null result means no parsed data, so cached rows are shown instead.
				if(result != null){ // data exists 

					// A refresh or first load rebuilds the adapter from scratch. Otherwise the
					// rows are a new page and are appended.
					if(((ptrTriggered == true) || (genericLoad == true)) && vouchersArrayAdapter != null){
						vouchersArrayAdapter.clear();
						vouchersArrayAdapter = null;
					}

					if(vouchersArrayAdapter == null){
						vouchersArrayAdapter = new VouchersArrayAdapter(getActivity(), row, result, false, haveNet, gps);
					}
					else{
						for(ConcurrentHashMap<String, String> item : result){
							vouchersArrayAdapter.add(item); // add new rows to adapter.
						}
					}

					// remove the offline body.
					if(genericLoad)
						offlineBody.setVisibility(View.GONE);

					mListView.setAdapter(vouchersArrayAdapter);

					// After a page is appended, the selection moves to 9 items before the end,
					// e.g. index 11 of 20, keeping the reader near the join.
					if(loadMore)
						mListView.setSelection(vouchersArrayAdapter.getCount() -9);

					// On the last page the list jumps to its final row.
					if(nextDataUrl.equalsIgnoreCase("EOF")){
						mListView.setSelection(vouchersArrayAdapter.getCount() -1);
					}

					// When no further page is expected, the footer spinner is hidden. A first load
					// also scrolls back to the top.
					if(!loadMore){
						tableFooter.setVisibility(View.GONE);
						if(genericLoad)
							mListView.setSelection(0);						
					}
				}
				else{ 
					offlineListView(); // offline list view
				}

				dismissPBar();
				mPullRefreshListView.onRefreshComplete();

				if(tableFooter.getVisibility() == View.GONE && !loadMore){
					try{mListView.removeFooterView(tableFooter);}catch(Exception e){}
				}

				// An empty result counts as no data and shows the error view, even though the
				// adapter was set.
				if(result != null && result.size() != 0){					
					mListView.setVisibility(View.VISIBLE);
				}
				else{
					handleErrorInFragment("nodata");
				}

				dismissProgressDialog(mProgressDialog);

				// startActivityByPush has an empty body in this class, so this call has no effect
				// here.
				if (ptrTriggered == false)
				{
					startActivityByPush("com.zentetix.v2.activities.vouchers.VoucherDetailActivity");
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				dismissProgressDialog(mProgressDialog);
				handleErrorInFragment("nodata");
			}

			// Cleared even after an exception, so scroll-triggered loading can resume.
			isDataLoading = false;
		}

		// request parameters.
		public String setupRequest(){

			// Builds the first-page URL from the "getuservouchers" base, the session token and the
			// status, e.g. ending in "&status=1" for status 1.
			String query = getBaseUrl("getuservouchers")+ "&token=" + tokenId + "&status=" + buy_status;			
			return query;
		}
	}

	/**
	 * Flattens each element of the "data" array into one string map. A "price" object's nested
	 * "data" fields and a "product" object's fields are merged in at the top level. For example
	 * {"vcode":"A1","price":{"data":{"amount":"5"}},"product":{"uniqueid":"p9","name":"X"}}
	 * becomes vcode=A1, amount=5, product_uniqueid=p9, name=X.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {		

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		try {

			JSONObject jObject   		= new JSONObject(json);
			
			Iterator<?> keys 			= jObject.keys();
			// Reset before scanning, so a response without "next" leaves it empty and it becomes
			// "EOF" below.
			nextDataUrl 				= "";

			while( keys.hasNext() ){

				String currentKey = (String)keys.next();

				if(currentKey.equals("data")){

					if ( jObject.get("data") instanceof JSONArray ){

						JSONArray mJSONData 		= jObject.getJSONArray("data");
						for ( int i = 0; i < mJSONData.length(); ++i ) {

							JSONObject innerJObject = mJSONData.getJSONObject(i);		
							Iterator<?> innerKeys	= innerJObject.keys();

							ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();	

							while(	innerKeys.hasNext()){

								String currentInnerKey = (String)innerKeys.next();

								if(currentInnerKey.equalsIgnoreCase("price")){
									// A price that is not an object is skipped entirely; only its
									// "data" child is copied.
									if(innerJObject.get("price") instanceof JSONObject){
										JSONObject priceObj = innerJObject.getJSONObject("price");
										Iterator<?>  priceKeys = priceObj.keys();

										while(priceKeys.hasNext()){
											String currentPriceKey = (String) priceKeys.next();
											if(currentPriceKey.equalsIgnoreCase("data")){
												JSONObject dataObj  		= priceObj.getJSONObject("data");
												Iterator<?> dataKeys = dataObj.keys();

												while(dataKeys.hasNext()){
													String dataInnerKeys = (String)dataKeys.next();
													dataMap.put(dataInnerKeys, dataObj.optString(dataInnerKeys));
												}
											}
										}
									}
								}// price is done.
								else if(currentInnerKey.equalsIgnoreCase("product")){
									if(innerJObject.get("product") instanceof JSONObject){
										JSONObject productObj = innerJObject.getJSONObject("product");
										Iterator<?>  productkeys = productObj.keys();

										while(productkeys.hasNext()){
											String currentProductKey = (String) productkeys.next();
											// The product's uniqueid is renamed product_uniqueid
											// so it cannot overwrite the voucher's own fields.
											// Other product keys can still overwrite same-named
											// fields, depending on key order.
											if(currentProductKey.equalsIgnoreCase("uniqueid"))
												dataMap.put("product_uniqueid", productObj.optString(currentProductKey));
											else
												dataMap.put(currentProductKey, productObj.optString(currentProductKey));
										}
									}
								}// product is done.
								else{
									dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
								}
							}// inner key while loop ends here.

							mDataSetJSON.add(dataMap);					

						}// for loop ends here.
					}else{
						Log("JSON ERROR");
					}
				}// data ends here.

				// Ad settings are merged into the shared adMap, with empty values stored as empty
				// strings.
				if(currentKey.equals("adv_settings")){

					// extract Iterator<?> so we can cycle through all the keys of the JSON object
					JSONObject adJsonObj  		= jObject.getJSONObject("adv_settings");
					Iterator<?>   		adKeys 			= adJsonObj.keys();

					while( adKeys.hasNext() ) {

						String currentInnerKey 	= (String)adKeys.next(); // get the key as a string 
						String optedString 		= adJsonObj.optString(currentInnerKey); // convert that to the value of the key 		

						if (StringsUtils.isEmpty(optedString)) // if the value is blank i.e ""
							adMap.put(currentInnerKey,"");
						else
							adMap.put(currentInnerKey,optedString);
					}
				}// adv settings ends here.

				if(currentKey.equals("next")){
					nextDataUrl = jObject.get("next").toString();
				}

				// Deleted ids are collected only when not paging, i.e. on a first load or a
				// refresh.
				if(!loadMore && currentKey.equals("deleted")){
					JSONArray mJSONDelete = jObject.getJSONArray("deleted");
					for (int d = 0; d < mJSONDelete.length(); d++ ) {						
						String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}
				}
			}	

			sizeLimit 			= mDataSetJSON.size();			
			// Paging continues only when this page has at least 10 items and a real next URL. With
			// 7 items, or no "next", loadMore is false and nextDataUrl becomes "EOF", which stops
			// scroll loads.
			if(sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
				loadMore = true;
				ptrTriggered = false;
			}
			else{
				loadMore = false;
				nextDataUrl = "EOF";
			}

			// add it to online data set.
			mOnlineDataSet.addAll(mDataSetJSON);
			adBools = getAdBooleans(adMap);

		} 
		catch (Exception ex) {
			// Any JSON error reports "nodata" and returns null, which the caller treats as no
			// result.
			ex.printStackTrace();
			handleErrorInFragment("nodata");
			mDataSetJSON = null;
		}

		// return the data.
		return mDataSetJSON;
	}

	public int getDeviceHeight() {return 0;}

	public void Log(String paramString) {
		// Comparing two equal literals is always true, so every call writes at error level under
		// the tag "TAG".
		boolean enabled = "yes".equalsIgnoreCase("yes");
		if(enabled)
			Log.e("TAG", paramString);
	}

	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData,
			String sectionKey) {
		// Sectioned headers are not used by this list, so null is returned.
		return null;
	}

	public void startActivityByPush(String activityName){}
}
