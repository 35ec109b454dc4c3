/*
 * Shows a pull-to-refresh list of events, fed by a paged REST endpoint, by a row list passed in at
 * creation, or by cached SQLite rows when there is no connection. onCreateView reads the
 * arguments, styles the list from IPConstants.app_settings and picks one of these sources. Network
 * loads run in EventsRestAsyncTask: its background step parses the JSON and writes it to the
 * database, while onPrePostExecute rebuilds or extends the adapter on the UI thread. Scrolling
 * near the end requests the next page from nextDataUrl, and a pull restarts from the first page.
 * Loading flags, paging state and ad settings live in fields inherited from GenericFragment and
 * are shared by all these paths.
 */
package com.zentetix.v2.activities.events;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.detailview.EventDetailActivity2;
import com.zentetix.v2.adapters.events.EventsArrayAdapter;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventsListFragment2 extends GenericFragment implements IList, ISectionedList, AdListener  
{

	/**
	 * This flag is static, so every instance shares it. onCreateView resets it from its own
	 * arguments before picking the tab path or the single-list path.
	 */
	private static boolean hasTabData = false; 


	/**
	 * Stores position, category, page title and the tab settings map in the arguments. pageTitle
	 * must not be null because toString is called on it. The presence of the tabMap key is what
	 * onCreateView later checks to choose the tab path.
	 */
	public static EventsListFragment2 newInstance(ConcurrentHashMap<String, String> tabMap, int position, String category, CharSequence pageTitle)
	{
		EventsListFragment2 pageFragment = new EventsListFragment2();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("category", category);
		bundle.putString("page_title", pageTitle.toString());
		bundle.putSerializable("tabMap", tabMap);
		hasTabData = true;
		pageFragment.setArguments(bundle);
		return pageFragment;
	}
	
	/**
	 * Carries a prepared row list instead of a tab map. onCreateView copies each row into a
	 * ConcurrentHashMap and, when the category matches the capitalized all-categories label, shows
	 * those rows without contacting the server.
	 */
	public static EventsListFragment2 newSingleInstance(ArrayList<HashMap<String, String>> dataSource, String category)
	{
		EventsListFragment2 pageFragment = new EventsListFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putSerializable("data_source", dataSource);
		hasTabData = false;
		pageFragment.setArguments(bundle);
		return pageFragment;
	}
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * Built fresh on the first load or a pull-to-refresh and extended in place for later pages;
	 * the offline paths replace it with an adapter over database rows.
	 */
	private EventsArrayAdapter mEventsArrayAdapter;
	private GPSTracker gps;
	/**
	 * Layout resource id for each list row, taken from getRowLayout in onCreateView.
	 */
	private int row;
	private int sepColor;
	/**
	 * Only the task currently held in loadMoreTask or eventAsyncTask may touch the UI. A task that
	 * was cancelled and replaced fails that identity check and drops its result.
	 */
	private EventsRestAsyncTask loadMoreTask;
	private EventsRestAsyncTask eventAsyncTask;
	/**
	 * Appended to every request URL; taken from the tab map's request_type entry and left empty
	 * for single instances.
	 */
	private String request_type = "";
	/**
	 * Footer row holding the spinner and the last-update date; shown while a further page loads
	 * and removed once paging stops.
	 */
	private LinearLayout tableFooter;
	private TextView tvFooterDate;
	private int tintColor;
	private LayoutInflater mInflater;

	/**
	 * Settings for this tab. When the map is non-empty, the offline fallback in doInBackground
	 * queries step-wise events with it.
	 */
	private ConcurrentHashMap<String, String> mTabMap = new ConcurrentHashMap<String, String>();


	private int position = 0;

	private String mCategory = "";
	private String mPageTitle = "";
	/**
	 * Capitalized form of the all-categories string. It differs from the resource text only in
	 * case, so equalsIgnoreCase against either one matches the same category.
	 */
	private String seeAll = "";


	/**
	 * Thread-safe copies of the rows from the data_source argument, in the form that
	 * populateListView and the adapter take.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSource = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private ArrayList<HashMap<String, String>> mSafeDataSource =  new ArrayList<HashMap<String, String>>();
	/**
	 * Set only when the activity intent carries hasActiveGPS equal to yes, ignoring case. It turns
	 * on the location-settings prompt and is passed to every adapter.
	 */
	private boolean wantGPS;
	private TextView mPBarTextView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept for the background task's runOnUiThread calls and for the activity intent, which
		// onCreateView and setupRequest read.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContext = inflater.getContext();
		mInflater = inflater;
		View layout = (View) inflater.inflate(R.layout.events_view_layout2, container, false);
		LinearLayout bodyContainer = (LinearLayout) layout.findViewById(R.id.events_body_container);
		LinearLayout headerContainer = (LinearLayout) layout.findViewById(R.id.events_header_container);
		headerContainer.setVisibility(View.GONE);
		seeAll = WordUtils.capitalize(mContext.getResources().getString(R.string.all_categories));


		tintColor = HackyColorParser.parseColor((IPConstants.app_settings.get("app_std_android_menu_tint_color")));


		Bundle bundle = getArguments();
		if(bundle != null)
		{
			mCategory = bundle.getString("category");
			mPageTitle = bundle.getString("page_title");
			// Reassigns the shared static from this instance's own arguments, because only bundles
			// built by newInstance contain tabMap.
			hasTabData = bundle.containsKey("tabMap");
			if(hasTabData)
			{
				
				position = bundle.getInt("position");

				if(bundle.getSerializable("tabMap") != null)
				{
					mTabMap = (ConcurrentHashMap<String, String>) bundle.getSerializable("tabMap");
				}

				if(mTabMap.containsKey("request_type") && mTabMap.get("request_type") != null)
				{
					request_type = mTabMap.get("request_type");
				}
			}
			else
			{
				position = 0;
				if(bundle.getSerializable("data_source") != null)
				{
					mSafeDataSource = (ArrayList<HashMap<String, String>>) bundle.getSerializable("data_source");
					// Each HashMap is copied entry by entry. ConcurrentHashMap.put throws
					// NullPointerException on a null key or value, so a row holding null makes
					// onCreateView fail here.
					for(HashMap<String, String> map : mSafeDataSource)
					{
						ConcurrentHashMap<String, String> ccMap = new ConcurrentHashMap<String, String>();
						
						for(Map.Entry<String, String> entry : map.entrySet())
						{
							ccMap.put(entry.getKey(), entry.getValue());
						}
						
						mDataSource.add(ccMap);
					}
					
				}
			}

		}


		mDatabaseHelper = SQLiteHelper.getInstance(mContext);
		row = getRowLayout();


		// haveNet is captured once here. onRefresh and the scroll listener check it again before
		// later requests.
		if(haveNetConnection())
		{
			haveNet = true;
		}
		else
		{
			haveNet = false;
		}


		// mActivity is available here because onAttach runs before onCreateView in the fragment
		// lifecycle.
		intent = mActivity.getIntent();

		if(intent.hasExtra("hasActiveGPS") && StringsUtils.isNotEmpty(intent.getStringExtra("hasActiveGPS")))
		{
			if(intent.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")){
				wantGPS = true;
			}

		}
		gps = new GPSTracker(mActivity);

		// The location-settings prompt appears only when GPS was asked for and no location can be
		// obtained. setupRequest still reads the tracker in that case.
		if(wantGPS && !gps.canGetLocation())
		{
			gps.showSettingsAlert();
		}

		

		pBarLayout = (LinearLayout) layout.findViewById(R.id.pBar_layout);
		// The centred progress bar appears only with a connection, since the offline paths fill
		// the list from the database straight away.
		if(haveNet)
		{
			pBarLayout.setGravity(Gravity.CENTER);
			showPBar();
			mPBarTextView = (TextView) pBarLayout.findViewById(R.id.pBar_text);
			mPBarTextView = CustomProgressBar.setCustomCentertedPBarText(mPBarTextView, mContext);
			pBarLayout = (LinearLayout) CustomProgressBar.setBg(pBarLayout);
		}

		MemCacheableImageView bgContainer = (MemCacheableImageView) layout.findViewById(R.id.background_container);

		if(IPConstants.app_settings.containsKey("app_custom_booking_activities_bg"))
		{
			bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
		}
		else
		{
			bgContainer.loadImage(IPConstants.app_settings.get("main_bg"), true, null);
		}
		bgContainer.setScaleType(SCALE_CENTER_CROP);


		int headerLeftMargin = 0;
		if(IPConstants.app_settings.containsKey("app_std_table_header_left_margin"))
		{
			// Parsed with Integer.parseInt, so a non-numeric setting throws NumberFormatException
			// out of onCreateView.
			headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));
		}
		LinearLayout tableHeader = (LinearLayout) inflater.inflate(R.layout.cc_table_header, null);
		MarqueeTextView tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
		int bottomPad = 0;

		if(this.getString(R.string.app_name).contains("GetFit"))
		{
			bottomPad = 0;
		}
		tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, bottomPad);
		tableHeader = CustomTableHeader.alignTableHeader(tableHeader, tvHeaderTitle);
		tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));		
		if(IPConstants.app_settings.containsKey("app_std_title_header_uppercase") 
				&& IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes"))
		{
			tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_events_view_title").toUpperCase());
		}
		else
		{
			tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_events_view_title"));
		}
		if(IPConstants.app_settings.containsKey("app_std_title_header_font_android"))
		{
			Typeface tvHeaderTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_header_font_android"));
			tvHeaderTitle.setTypeface(tvHeaderTypeface);
		}
		if(IPConstants.app_settings.containsKey("app_std_title_header_size"))
		{
			tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size")));
		}

		if(IPConstants.app_settings.containsKey("app_has_header")
				&& IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes"))
		{
			// With a custom header the section name events is passed to CustomTableHeader;
			// otherwise null is passed. When app_has_header is not yes, the header row is hidden.
			if(IPConstants.app_settings.containsKey("app_has_custom_header")
					&& IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes"))
			{
				tableHeader = CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, "events");
			}
			else
			{
				tableHeader = CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, null);
			}
		}
		else
		{
			tableHeader.setVisibility(View.GONE);
		}


		mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);

		// Each pull cancels both tasks and clears their fields, so callbacks they have already
		// queued fail the ownership check. It then starts a first-page request built by
		// setupRequest. Setting ptrTriggered makes onPrePostExecute drop the old adapter and lets
		// parseJSON collect deleted ids.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false, false);


				if(eventAsyncTask != null)
				{
					eventAsyncTask.cancel(true);
					eventAsyncTask = null;
				}
				if(loadMoreTask != null)
				{
					loadMoreTask.cancel(true);
					loadMoreTask = null;
				}
				dismissPBar();
				if(haveNetConnection())
				{
					haveNet = true;
				}
				else
				{
					haveNet = false;
				}

				removePushExtras();
				ptrTriggered = true;
				isDataLoading = true;
				eventAsyncTask = new EventsRestAsyncTask(request_type, false);
				try
				{
					// On API 11 and later the task goes through SDK11.executeOnThreadPool; older
					// devices use execute. A RejectedExecutionException is swallowed and the
					// request does not start.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						SDK11.executeOnThreadPool(eventAsyncTask, eventAsyncTask.setupRequest());
					}
					else
					{
						eventAsyncTask.execute(eventAsyncTask.setupRequest());
					}
				}
				catch(RejectedExecutionException e)
				{}
			}
		});



		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		
		// Added as a non-selectable header before any adapter is set, because on older Android
		// releases ListView accepts header views only before setAdapter.
		mListView.addHeaderView (tableHeader, null, false);
		registerForContextMenu(mListView);



		// Row spacing defaults to 1 px. A separator colour of clear, or no such key, gives a
		// transparent divider; ColorDrawable(0) is fully transparent.
		int rowSpace = 1;
		if(IPConstants.app_settings.containsKey("app_std_table_row_space"))
		{
			rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
		}


		if(IPConstants.app_settings.containsKey("app_std_table_row_separator_color"))
		{
			if(IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear"))
			{
				ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
				mListView.setDivider(dividerColor);
			}
			else
			{
				ColorDrawable dividerColor = new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color")));
				mListView.setDivider(dividerColor);
			}
		}
		else
		{
			ColorDrawable dividerColor = new ColorDrawable(0);
			mListView.setDivider(dividerColor);
		}
		mListView.setDividerHeight(rowSpace);

		if(rowSpace > 1)
		{
			mListView.scrollBy(0, rowSpace);
		}

		// The list is laid out above the ad container, so a banner never covers rows.
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.ABOVE, R.id.adsdkContent);
		// Unlike the keys above, app_std_table_full_width, app_std_box_border_color and
		// app_std_bg_table_color are read without a containsKey check, so the settings map must
		// hold them. With full width the list has no margins; otherwise it gets 10 px margins and
		// a framed box.
		if(IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes"))
		{
			listParams.setMargins(0, 0, 0, 0);
			mPullRefreshListView.setPadding(0, 0, 0, 0);
		}
		else
		{
			listParams.setMargins(10, 10, 10, 10);
			mPullRefreshListView.setPadding(1, 1, 1, 5);
		}
		mPullRefreshListView.setLayoutParams(listParams);


		if(!IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes"))
		{
			int box_border_color = 0;
			if(!IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear"))
			{

				box_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}

			int bg_table_color = 0;
			if(!IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear"))
			{
				bg_table_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));
			}
			// The framed box is a shape with radius 10 and a 2 px border, of the round_top kind. A
			// colour given as clear stays 0, which is transparent.
			GradientDrawable lvBg = (GradientDrawable) CustomGradientDrawable.getShapedDrawable(10, bg_table_color, box_border_color, 2, "round_top");
			mListView.setBackgroundDrawable(lvBg);
		}
		else
		{
			mListView.setBackgroundColor(Color.TRANSPARENT);
		}					

		offlineBody = (ErrorView) layout.findViewById(R.id.eView);
		offlineBody.setVisibility(View.GONE);
		Button button = (Button) offlineBody.findViewById(R.id.tvButtonRetry);

		Animation rotAnim = CustomProgressBar.getAnimation();

		tableFooter = (LinearLayout) mInflater.inflate(R.layout.cc_table_footer, null);

		tableFooter = CustomProgressBar.setPBarLayoutBG(tableFooter, mContext);

		ImageView mPBarImageView = (ImageView) tableFooter.findViewById(R.id.pBar_image);
		mPBarImageView.setBackgroundDrawable(BitmapLoader.getScaledImageDrawable(R.drawable.default_ptr_rotate, CustomProgressBar.getPBarScalingFactor("footer"), mContext));

		mPBarTextView = (TextView) tableFooter.findViewById(R.id.pBar_text);
		mPBarTextView = CustomProgressBar.setCustomPBarFooterText(mPBarTextView, mContext);

		tvFooterDate = (TextView) tableFooter.findViewById(R.id.tvUpdateDate);
		// If the key is present and yes, the date text is styled. If it is present with any other
		// value, the date keeps its layout default. If the key is absent, the date is hidden.
		if(IPConstants.app_settings.containsKey("app_std_progressbar_date_visibility"))
		{
			if(IPConstants.app_settings.get("app_std_progressbar_date_visibility").equals("yes"))
			{
				tvFooterDate = CustomProgressBar.setCustomPBarDateText(tvFooterDate, mContext);
			}
		}
		else
		{
			tvFooterDate.setVisibility(View.GONE);
		}

		tableFooter.setGravity(Gravity.CENTER);
		// Added before any adapter for the same reason as the header. The footer is not
		// selectable.
		mListView.addFooterView(tableFooter, null, false);

		if (rotAnim != null)
		{
			mPBarImageView.startAnimation(rotAnim);
		}

		mListView.setSelector(R.drawable.list_selector);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// When every item already fits on screen there is nothing to page to, so the
				// spinner footer is hidden.
				if(visibleItemCount == totalItemCount)
				{
					tableFooter.setVisibility(View.INVISIBLE);
				}

				// The end of the list has been reached
				boolean isLoadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
				// Counts include the header and footer views. Example: with firstVisibleItem 12, 8
				// visible and 20 in total, 12+1+8 = 21 > 20, so the next page is due, unless a
				// load is already running.
				if(isLoadMore && !isDataLoading)
				{
					// onScroll also fires when the list is laid out while the finger is off it.
					// Requiring a non-idle scroll state ties page requests to real scrolling.
					if(mCurrentScrollState != SCROLL_STATE_IDLE)
					{
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

						try 
						{
							// loadMore is set by parseJSON only after a page of at least ten rows
							// that came with a next link.
							if(loadMore && haveNetConnection())
							{
								haveNet = true;
								try{

									Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));


									// An empty or EOF nextDataUrl means there are no further
									// pages, so no task starts. The footer is still made visible
									// after this check.
									if(StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF"))
									{
										isDataLoading = true;
										if(loadMoreTask != null)
										{
											loadMoreTask.cancel(true);
										}
										loadMoreTask = new EventsRestAsyncTask(request_type, false);
										try
										{
											// The next link is reused as given, with request_type
											// and today's date appended, instead of being rebuilt
											// by setupRequest.
											String newNextUrl = nextDataUrl + "&request_type=" + request_type + "&date=" + TimeDateUtils.getDateToday();
											if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
											{
												SDK11.executeOnThreadPool(loadMoreTask, newNextUrl);
											}
											else
											{
												loadMoreTask.execute(newNextUrl);
											}
										}
										catch(RejectedExecutionException e)
										{
										}
									}
									tableFooter.setVisibility(View.VISIBLE);
								}
								catch(RejectedExecutionException e)
								{
									tableFooter.setVisibility(View.INVISIBLE);
								}
								catch(Exception e)
								{
									tableFooter.setVisibility(View.INVISIBLE);
								}
							}
							else
							{
								haveNet = false;
								tableFooter.setVisibility(View.INVISIBLE);						
							}
						}
						catch(java.lang.IllegalStateException e)
						{
							e.printStackTrace();
							tableFooter.setVisibility(View.INVISIBLE);
						}

					}
				}
			}


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				mCurrentScrollState = scrollState;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The row id is narrowed to int before getUniqueId looks it up. Rows whose id is
				// empty open nothing.
				int iid = NumberUtils.safeLongToInt(id);
				try
				{
					String uniqueID = getUniqueId(iid);
					if(StringUtils.isNotEmpty(uniqueID))
					{
						Intent intent = new Intent(mContext, EventDetailActivity2.class);
						intent.putExtra("uniqueid", uniqueID);
						intent.putExtra("request_type", request_type);
						intent.putExtra("adMap", adMap);
						startActivity(intent);
						// After opening the detail screen, an interstitial is requested when the
						// third flag from getAdBooleans is set and an ad manager exists.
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

		// The list stays hidden until one of the loading paths below makes it visible.
		mListView.setVisibility(View.GONE);
		if(haveNetConnection())
		{
			if(hasTabData)
			{
				haveNet = true;
				// The returned status, together with isDataLoading, decides whether the first
				// network load starts.
				genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false, false);
				if(genericLoad && !isDataLoading)
				{
					if(eventAsyncTask != null)
					{
						eventAsyncTask.cancel(true);
						eventAsyncTask = null;
					}
					isDataLoading = true;
					eventAsyncTask = new EventsRestAsyncTask(request_type, false);

					try
					{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							SDK11.executeOnThreadPool(eventAsyncTask, eventAsyncTask.setupRequest());
						}
						else
						{
							eventAsyncTask.execute(eventAsyncTask.setupRequest());
						}		        
					}
					catch(RejectedExecutionException e)
					{						
					}
				}
			}
			else
			{
				
				if(StringsUtils.isNotEmpty(mCategory))
				{
					// A single instance for all categories shows the rows it was given and copies
					// them into mOnlineDataSet. Any other category reads filtered rows from the
					// database, even with a connection.
					if(mCategory.equalsIgnoreCase(seeAll))
					{
						populateListView(mDataSource);
						
						for(ConcurrentHashMap<String, String> map : mDataSource)
						{
							mOnlineDataSet.add(map);
						}
					}
					else
					{
						offlineListView2();
					}
				}
				else
				{
					offlineListView2();
				}
			}
		}
		else 
		{
			haveNet = false;
			// Without a connection, tab instances use the tab-aware query and single instances use
			// the category filter.
			if(hasTabData)
			{
				offlineListView();
			}
			else
			{
				offlineListView2();
			}
		}
		
		
		// adLayout is assigned after the first task has started. setAd runs later on the UI thread
		// and checks it for null.
		adLayout = (RelativeLayout) layout.findViewById(R.id.adsdkContent);
		return layout;
	}

	/**
	 * Fills the list from cached events selected by the tab map and category. The all-categories
	 * label becomes an empty category before the query. An empty cursor shows the no-events error,
	 * and any exception shows the no-network error.
	 */
	@Override
	public void offlineListView() {
		try{
			dismissPBar();
			mPullRefreshListView.onRefreshComplete();

			if(mCategory.equalsIgnoreCase(getString(R.string.all_categories))){
				mCategory = "";
			}

			Cursor c = mDatabaseHelper.getStepWiseEvents(mTabMap, mCategory);
			if(c != null)
			{
				if(c.getCount() > 0)
				{
					// The previous adapter is cleared before a new one is built over the converted
					// cursor rows, which are also kept in mOfflineDataSet.
					if(mEventsArrayAdapter != null){
						mEventsArrayAdapter.clear();
						mEventsArrayAdapter = null;
					}

					mOfflineDataSet = converter(c);
					mEventsArrayAdapter = new EventsArrayAdapter(mContext, row, mOfflineDataSet, wantGPS, haveNet, gps, mPageTitle);
					mListView.setAdapter(mEventsArrayAdapter);
					mListView.setVisibility(ListView.VISIBLE);
				}
				else
				{
					mListView.setVisibility(ListView.GONE);
					handleErrorInFragment("noevents");
				}

				CursorUtils.manageCursor(c);
			}


		} catch (Exception e) {
			e.printStackTrace();
			handleErrorInFragment("nonet");
		}
	}
	
	/**
	 * Fills the list from cached events filtered only by category, with haveNet forced to false
	 * for the adapter even when a connection exists. The offline toast appears only when a
	 * pull-to-refresh led here. Whatever the outcome, the cursor is passed to manageCursor and
	 * both progress indicators are ended.
	 */
	public void offlineListView2() {
		
		haveNet = false;
		
		Cursor c = null;
		try{
			if(mCategory != null)
			{
				if(mCategory.equalsIgnoreCase(getString(R.string.all_categories))){
					mCategory = "";
				}
				c = mDatabaseHelper.getFilteredEvents(mCategory);
			}
			

			if( c.getCount() > 0)
			{
				mOfflineDataSet = converter(c);
				mEventsArrayAdapter = new EventsArrayAdapter(mActivity, row, converter(c), wantGPS, haveNet, gps, mPageTitle);			
				mListView.setAdapter(mEventsArrayAdapter);
				
				// The footer is dropped only when it is gone and no paging is pending;
				// removeFooterView failures are ignored.
				if(tableFooter.getVisibility() == View.GONE && !loadMore)
				{
					try {
						mListView.removeFooterView(tableFooter);
					}
					catch(Exception e){}
				}
				mListView.setVisibility(ListView.VISIBLE);		
				if(ptrTriggered)
				{
					showOfflineToast();
				}
			}
			else{
				mListView.setVisibility(ListView.GONE);
				handleErrorInFragment("noevents");
			}
		}catch(Exception e){
			mListView.setVisibility(ListView.GONE);
			handleErrorInFragment("noevents");
			e.printStackTrace();
		}

		CursorUtils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}


	/**
	 * Shows a ready-made data source without touching the database, with haveNet passed to the
	 * adapter as false. An empty list shows the no-events error. A null source changes nothing,
	 * not even the progress indicators.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSource)
	{
		haveNet = false;
		try
		{
			if(dataSource != null)
			{
			
				if(dataSource.size() > 0)
				{
					mEventsArrayAdapter = new EventsArrayAdapter(mActivity, row, dataSource, wantGPS, haveNet, gps, mPageTitle);
					mListView.setAdapter(mEventsArrayAdapter);
					if(tableFooter.getVisibility() == View.GONE && !loadMore)
					{
						try {
							mListView.removeFooterView(tableFooter);
						}
						catch(Exception e){}
					}
					mListView.setVisibility(ListView.VISIBLE);		
					if(ptrTriggered)
					{
						showOfflineToast();
					}
				}
				else
				{
					mListView.setVisibility(ListView.GONE);
					handleErrorInFragment("noevents");
				}
	
					dismissPBar();
					mPullRefreshListView.onRefreshComplete();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mListView.setVisibility(ListView.GONE);
			handleErrorInFragment("noevents");
		}
	}

	@Override
	public View getSectionHeaderView(String gravity) {
		return null;
	}

	@Override
	public int getHeaderRowLayout() {
		return 0;
	}

	@Override
	public void resetParams() {	}

	@Override
	public void setVariablesForDataSets() {	}

	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData,
			String sectionKey) {
		return null;
	}

	@Override
	public int getRowLayout() {
		return R.layout.events_list_row2;
	}
	
	
	@Override
	public int getDeviceWidth(){
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	@Override
	public int getDeviceHeight(){
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		return height;
	}
	
	/**
	 * Fits the logo to the device width divided by 2.15, keeping its aspect ratio. Example: on a
	 * 1080 px wide screen a 200x100 logo gets width 502 and scale 502.33/200 ≈ 2.51, so its height
	 * becomes round(251.16) = 251. The CENTER_VERTICAL rule is cleared.
	 */
	@Override
	public void scaleLogo(ImageView logoContainer, Drawable logoImg){
		int width = logoImg.getMinimumWidth();
		int height = logoImg.getMinimumHeight();
		float scale = (float) (getDeviceWidth()/2.15)/width;
		int newHeight = Math.round(height*scale);
		RelativeLayout.LayoutParams logoViewLay = (RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
		logoViewLay.height = newHeight;
		logoViewLay.width = (int) Math.round(getDeviceWidth()/2.15);
		logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoContainer.setLayoutParams(logoViewLay);
		logoContainer.setImageDrawable(logoImg);
	}

	/**
	 * Writes every message to the error log under the tag TAG.
	 */
	@Override
	public void Log(String message) 
	{
		if("yes".equalsIgnoreCase("yes") )
		{
			Log.e("TAG", message);
		}
	}

	/**
	 * Cancelling and clearing both task fields makes any result a task has already queued fail its
	 * ownership check after the fragment is gone.
	 */
	@Override
	public void onDestroy()
	{
		if(eventAsyncTask != null)
		{
			eventAsyncTask.cancel(true);
		}
		if(loadMoreTask != null)
		{
			loadMoreTask.cancel(true);
		}
		eventAsyncTask = null;
		loadMoreTask = null;
		super.onDestroy();
	}

	/**
	 * Runs one page request. The background step fetches and parses the JSON, queues
	 * onPrePostExecute on the UI thread, and then writes rows to the database. setupRequest builds
	 * the first-page URL.
	 */
	private class EventsRestAsyncTask extends AsyncTask
	{
		String request_type = "";

		EventsRestAsyncTask(String request_type, boolean genericLoad) 
		{
			super(mContext, false);
			this.request_type = request_type;
		}

		@Override
		protected Void doInBackground(String... urls) 
		{
			Log("URL CALLED FRAGMENT: " + urls[0]);
			try
			{
				// haveNet is whatever the UI thread stored last. Without a connection no request
				// is made; the cached lists are shown instead.
				if(haveNet)
				{
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(mActivity, urls[0], offlineBody, pBarLayout));

					if(mActivity != null)
					{
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Only the task still referenced by eventAsyncTask or loadMoreTask
								// may update the list; a cancelled or replaced task returns here.
								if(EventsRestAsyncTask.this != eventAsyncTask && EventsRestAsyncTask.this != loadMoreTask) return;
								onPrePostExecute(mDataSet);
							}
						});

						// The database writes run on the background thread after the UI update has
						// been queued, so they can overlap with it. deleteData takes the ids that
						// parseJSON gathered in mDeleteSet.
						mDatabaseHelper.createOrUpdate(mDataSet, null, "app_events", "NO");
						mDatabaseHelper.deleteData(mDeleteSet, "app_events");
					}
				}
				else
				{
					if(mActivity != null)
					{
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(EventsRestAsyncTask.this != eventAsyncTask && EventsRestAsyncTask.this != loadMoreTask) return;
								dismissProgressDialog(mProgressDialog);
								// A non-empty tab map chooses the tab-aware offline query;
								// otherwise the category filter is used.
								if(mTabMap != null && mTabMap.size() != 0)
								{
									offlineListView();
								}
								else
								{
									offlineListView2();
								}
							}
						});
					}
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any failure in fetching, parsing or storing is reported as the no-network error,
				// posted to the UI thread.
				handleErrorInFragment("nonet");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) 
		{
			super.onPostExecute(unusedresult);
		}

		/**
		 * Applies a parsed page on the UI thread. A null result skips the list update but still
		 * ends the refresh and progress indicators. An empty result shows the no-events error.
		 * Whatever happens, the progress dialog is dismissed and isDataLoading is cleared, which
		 * lets scrolling request the next page.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) 
		{
			try
			{
				if(result != null)
				{
					if(result.size() > 0)
					{
						// A pull-to-refresh or generic load throws away the old rows and builds a
						// fresh adapter. Otherwise rows are appended.
						if((ptrTriggered || genericLoad) && mEventsArrayAdapter != null)
						{
							mEventsArrayAdapter.clear();
							mEventsArrayAdapter = null;
						}

						// Appending example: with 10 rows shown and 10 new ones, the adapter holds
						// 20 and the list is given the same adapter again.
						if(mEventsArrayAdapter == null)
						{
							mEventsArrayAdapter = new EventsArrayAdapter(mContext, row, result, wantGPS, haveNet, gps, mPageTitle);
						}
						else
						{
							for(ConcurrentHashMap<String, String> item : result)
							{
								mEventsArrayAdapter.add(item);
							}
						}

						mListView.setAdapter(mEventsArrayAdapter);

						if(loadMore)
						{
							// Moves the selection nine rows before the end, near where the new
							// page begins. Example: with 20 rows the selection goes to position
							// 11.
							mListView.setSelection(mEventsArrayAdapter.getCount()-9);
						}

						// On the last page the selection jumps to the final row.
						if(nextDataUrl.equalsIgnoreCase("EOF"))
						{
							mListView.setSelection(mEventsArrayAdapter.getCount()-1);
						}

						// When no further page follows, the footer is hidden; a generic load also
						// scrolls back to the top.
						if(!loadMore)
						{
							tableFooter.setVisibility(View.INVISIBLE);
							if(genericLoad)
							{
								mListView.setSelection(0);
							}
						}
					}
					else
					{
						mListView.setVisibility(ListView.GONE);
						dismissPBar();
						handleErrorInFragment("noevents");
					}
				}

				mPullRefreshListView.onRefreshComplete();
				dismissPBar();
				// A null result also makes the list visible, so rows shown earlier stay on screen.
				if(result == null || result.size() > 0)
				{
					mListView.setVisibility(ListView.VISIBLE);
				}
				if(tableFooter != null && mListView != null)
				{
					// The hidden footer is removed only when paging is over and the list still has
					// footer views, so removal is not attempted again.
					if(tableFooter.getVisibility() == View.INVISIBLE && !loadMore && mListView.getFooterViewsCount() > 0)
					{
						try {
							mListView.removeFooterView(tableFooter);
						}
						catch(Exception e){}
					}
				}
				
				if(mListView != null)
				{
					setAd(mListView);
				}
				
				// Push handling is skipped after a pull-to-refresh; otherwise a pending push
				// target is opened and the push extras are removed, so it runs only once.
				if(!ptrTriggered)
				{
					startActivityByPush("com.zentetix.v2.activities.detailview.EventDetailActivity2");
					removePushExtras();
				}
				
			}
			catch(Exception e)
			{
				handleErrorInFragment("noevents");
				e.printStackTrace();
			}

			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		/**
		 * Builds the first-page URL from the base getevents URL, today's date, request_type, the
		 * URL-encoded category, an optional location_id and the coordinates. Example: with GPS off
		 * and category Live Music it ends with &category=Live+Music&lat=0.0&lng=0.0.
		 */
		@Override
		public String setupRequest() 
		{
			String s;
			try 
			{

				double lat = 0;
				double lng = 0;

				if(StringsUtils.isNotEmpty(intent.getStringExtra("hasActiveGPS")) && intent.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes"))
				{
					lat = gps.getLatitude();
					lng = gps.getLongitude();
				}

				String URL_EXT = "&lat="+URLEncoder.encode(lat+"","UTF-8")+"&lng="+URLEncoder.encode(lng+"","UTF-8");

				// A null category, or the all-categories label, becomes empty, which leaves the
				// category parameter blank.
				if(mCategory == null || mCategory.equalsIgnoreCase(seeAll))
				{
					mCategory = "";
				}
				String categoryUTF = URLEncoder.encode(mCategory, "UTF-8");
				if(mActivity != null)
				{
					if(intent != null)
					{
						// Internal links that carry a non-empty location_id add it to the URL;
						// otherwise the plain form below is used.
						if( intent.getBooleanExtra("isInternalLink", false) )
						{
							String location_id = intent.getStringExtra("location_id");
							if(StringsUtils.isNotEmpty(location_id))
							{
								return getBaseUrl("getevents") + "&date=" + TimeDateUtils.getDateToday() + "&request_type="+request_type+"&category="+categoryUTF+"&location_id="+location_id+URL_EXT;
							}
						}
					}

				}

				s = getBaseUrl("getevents") + "&date=" + TimeDateUtils.getDateToday() + "&request_type="+request_type+"&category="+categoryUTF+URL_EXT;
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				handleErrorInFragment("nonet");
				s = "ERROR IN URL SETTINGS";
			}
			return s;
		}

	}

	/**
	 * Called from background code such as doInBackground and setupRequest. It posts
	 * handleExceptions to the UI thread and does nothing once mActivity is null.
	 */
	protected void handleErrorInFragment(final String errorType)
	{
		if(mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handleExceptions(mListView, offlineBody, pBarLayout, errorType);
				}
			});
		}
	}

	/**
	 * Opens the detail screen for a push that carries ctrl and a non-empty section_uniqueid. The
	 * launch runs once, 450 ms later on the Timer's own thread, and is skipped if a detail
	 * activity already exists. The timer is cancelled after that single run.
	 */
	@Override
	public void startActivityByPush(String activityName)
	{
		try
		{
			if(mActivity != null && intent.hasExtra("ctrl") && intent.hasExtra("section_uniqueid"))
			{
				final String section_uniqueid = intent.getStringExtra("section_uniqueid");
				if(StringsUtils.isNotEmpty(section_uniqueid))
				{
					final Timer mTimer;
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {

						@Override
						public void run() {

							if(EventDetailActivity2.getEventDetailActivity() == null)
							{
								Intent intent = new Intent(mActivity, EventDetailActivity2.class);
								intent.putExtra("uniqueid", section_uniqueid);
								intent.putExtra("request_type", request_type);
								intent.putExtra("adMap", adMap);
								startActivity(intent);
								if (adBools[2] && mManager != null) {
									mManager.requestAdAndShow(2000);
								}
							}
							mTimer.cancel();
						}
					}, 450L);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any existing banner is removed first, so adLayout holds at most one AdView. The server URL
	 * and publisher id come from adMap, which parseJSON fills. Any exception hides the ad area.
	 */
	@SuppressWarnings("unused")
	public void onClickShowBanner(View view) {
		try {
			if (mAdView != null) {
				removeBanner();
			}

			mAdView = new AdView(mActivity, adMap.get("adv_srv_url"), adMap.get("banner_pub_id"), true, true);
			mAdView.setAdListener(this);
			if (adLayout != null && mAdView != null) {
				adLayout.addView(mAdView);
			}
		}
		catch(Exception e) {
			hideAd();
		}
	}
	
	/**
	 * Detaches the banner, releases it and clears the field, so the next banner starts fresh.
	 */
	private void removeBanner()
	{
		if (mAdView != null && adLayout != null && mAdView != null) {
			adLayout.removeView(mAdView);
			mAdView.release();
			mAdView = null;
		}
	}
	
	public void hideAd() {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("unused")
	public void onClickShowVideoInterstitial(View v)
	{
		if (mManager != null && v != null) 
		{
			mManager.requestAd();
		}
	}
	
	@Override
	public void adClicked() {
		
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
		
	}

	/**
	 * The interstitial is shown only if the manager reports it as loaded.
	 */
	@Override
	public void adLoadSucceeded(Ad ad) {
		 if (mManager != null && mManager.isAdLoaded()) {
	            mManager.showAd();
		 }
	}

	@Override
	public void adShown(Ad ad, boolean succeded) {
		
	}

	@Override
	public void noAdFound() {
		hideAd();
	}
	
	/**
	 * Called after each page is applied. On the UI thread it shows the ad area, releases any
	 * previous AdManager, creates a new one for the interstitial id and then places a banner. An
	 * IllegalArgumentException hides the ad area.
	 */
	public void setAd(final View view) {
		if (mActivity != null && view != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						if (adLayout != null) {
							adLayout.setVisibility(View.VISIBLE);

							if (mManager != null) mManager.release();
							mManager = new AdManager(mActivity, adMap.get("adv_srv_url"), adMap.get("interstitial_pub_id"), true);
							onClickShowBanner(view);
						}
					}
					catch(IllegalArgumentException e)
					{
						hideAd();
					}
				}
			});
		}
	}

	/**
	 * Reads the response's top-level keys in turn. data becomes rows of string values,
	 * adv_settings fills adMap, next sets nextDataUrl, and deleted adds ids to mDeleteSet.
	 * Afterwards it updates paging, appends the rows to mOnlineDataSet and recomputes adBools.
	 * Malformed JSON returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try
		{
			JSONObject jObject = new JSONObject(json);
			Iterator<?> keys = jObject.keys();

			for (;keys.hasNext();)
			{
				String currentKey = (String)keys.next();

				// JSONObject key order is not fixed, so the "deleted" check reads the loadMore
				// value left by the previous response. loadMore is only recalculated after this
				// loop, which means a first page's deletions are collected only when no earlier
				// page set loadMore or when a pull-to-refresh made the request.
				if (currentKey.equals("data"))
				{
					JSONArray mJSONData = jObject.getJSONArray("data");
					for (int i = 0; i < mJSONData.length(); i++)
					{
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						Iterator<?> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						for (; innerKeys.hasNext();)
						{
							String currentInnerKey = (String)innerKeys.next();
							// Every field is stored through optString, so numbers and nested
							// values reach the adapter as text.
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}

						mDataSetJSON.add(dataMap);
					}
				}

				else if(currentKey.equals("adv_settings"))
				{
					JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
					Iterator<?> adKeys = adJsonObj.keys();

					while(adKeys.hasNext())
					{
						final String currentInnerKey = (String)adKeys.next();
						// Empty ad settings are stored as empty strings, so later adMap lookups
						// for those keys find a value.
						if(StringsUtils.isEmpty(adJsonObj.optString(currentInnerKey)))
						{
							adMap.put(currentInnerKey, "");
						}
						else
						{
							adMap.put(currentInnerKey, adJsonObj.optString(currentInnerKey));
						}
					}
				}


				else if(currentKey.equals("next"))
				{
					// Stored as text. An empty value or EOF ends paging in the scroll listener and
					// in the check below.
					nextDataUrl = jObject.get("next").toString();
				}
				else if((ptrTriggered || !loadMore) && currentKey.equals("deleted"))
				{
					JSONArray mJSONDelete = jObject.getJSONArray("deleted");
					for(int d = 0;d <mJSONDelete.length();d++)
					{
						String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}										
				}
			}
			sizeLimit = mDataSetJSON.size();

			// Example: 10 rows with a real next link set loadMore and clear ptrTriggered, so
			// following pages append. 9 rows, or EOF, clear loadMore even if a link exists.
			if(sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF"))
			{
				loadMore = true;
				ptrTriggered = false;
			}
			else
			{
				loadMore = false;
			}

			for(ConcurrentHashMap<String, String> map : mDataSetJSON)
			{
				mOnlineDataSet.add(map);
			}

			// Recomputed from adMap after every page, so item clicks and push launches use the
			// latest ad settings.
			adBools = getAdBooleans(adMap);
			return mDataSetJSON;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The caller treats null as an empty update: the list stays as it was, and the indicators
		// are still ended.
		return null;
	}
}
