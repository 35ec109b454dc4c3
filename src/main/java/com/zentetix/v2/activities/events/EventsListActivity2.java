/*
 * Shows a list of events fetched from a REST endpoint, and falls back to events stored in the
 * local database when there is no connection. onCreateContentView wires the retry button,
 * pull-to-refresh, row taps and end-of-list paging. Each of these paths builds an
 * EventsRestAsyncTask whose URL comes from setupRequest, or from nextDataUrl for later pages. The
 * task fetches and parses in the background, then hands the rows to onPrePostExecute on the UI
 * thread, which fills or extends the adapter, and afterwards writes them to the "app_events"
 * table. The shared flags genericLoad, ptrTriggered, loadMore, isDataLoading and haveNet decide
 * whether a result replaces the list or is appended to it.
 */
package com.zentetix.v2.activities.events;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.activities.detailview.EventDetailActivity2;
import com.zentetix.v2.adapters.events.EventsArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class EventsListActivity2 extends ZenteTixListActivity {

	/**
	 * Set to null whenever a full load or refresh drops the list, so the next result builds a
	 * fresh adapter instead of appending.
	 */
	private EventsArrayAdapter mEventsArrayAdapter;

	/**
	 * eventAsyncTask serves the first load, retry and refresh, and loadMoreTask serves later
	 * pages; both are kept so a running task can be cancelled before it is replaced and in
	 * onDestroy.
	 */
	private EventsRestAsyncTask eventAsyncTask, loadMoreTask;

	
	
	/**
	 * location_id is overwritten from the intent's "location_id" extra in offlineListView and in
	 * setupRequest.
	 */
	private String request_type = null, location_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		onCreateContentView();
		
	}

	@Override
	public void onCreateContentView() {
		try {

			// Stored first because both the online and the offline adapter are built with row.
			row = getRowLayout();
			
			
			if (IPConstants.app_settings.containsKey("app_custom_events_bg"))
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_events_bg"), true, null);
			

			// Every later read of extras (location_id, category, isInternalLink) goes through in,
			// so it must be set before the listeners or setupRequest run.
			if (in == null) {
				in = getIntent();
			}

			// Back button
			if ((StringsUtils.isNotEmpty(in.getStringExtra("location_id")) || isFromDashBoard)
					&& mBackButton != null) {
				// Shown only when a location extra is present or the screen was opened from the
				// dashboard.
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) mBackButton.setIcon("f00a");
			}

			setVisibilityOfLeftMenu();

			// retry loading once the connection is back
			tvRetry.setOnClickListener(new View.OnClickListener() {

				// Acts only once connectivity is back: resets to full-load state, hides the
				// offline view, shows progress and starts a fresh task; otherwise it just records
				// haveNet as false and leaves the screen unchanged.
				public void onClick(View v) {
					// check netowrk connection
					if (haveNetConnection()) {
						haveNet = true;
						genericLoad = BooleanStatus.setGetOnLoadStatus(false,
								true, false);
						ptrTriggered = false;

						if (offlineBody != null)
							offlineBody.setVisibility(View.GONE);
						if (pBarLayout != null)
							showPBar();

						// Cancelled before it is replaced, so the old task's posted UI update
						// returns early on its isCancelled check and does not overwrite the new
						// list.
						if (eventAsyncTask != null)
							eventAsyncTask.cancel(true);

						eventAsyncTask = new EventsRestAsyncTask(category_id,
								genericLoad);

						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

								SDK11.executeOnThreadPool(eventAsyncTask,
										eventAsyncTask.setupRequest());

							} else {

								eventAsyncTask.execute(eventAsyncTask
										.setupRequest());
							}
						} catch (RejectedExecutionException e) {
							
						}
					} else {
						haveNet = false;
					}
				}
			});
			
			this.setTableHeaderTitle("events");
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Set before resetParams clears genericLoad, so onPrePostExecute still
							// discards the old adapter and offlineListView knows to show its
							// toast.
							ptrTriggered = true;

							resetParams();

							if (eventAsyncTask != null)
								eventAsyncTask.cancel(true);

							eventAsyncTask = new EventsRestAsyncTask(
									category_id, genericLoad);

							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

									SDK11.executeOnThreadPool(eventAsyncTask,
											eventAsyncTask.setupRequest());

								} else {

									eventAsyncTask.execute(eventAsyncTask
											.setupRequest());
								}
							} catch (RejectedExecutionException e) {

							}

						}
					});

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> adapterView,
								final View view, final int position, final long id) {

							try {
									String mUniqueId = null;
									// The row id is narrowed to int; an unknown id throws
									// ItemNotFoundException, caught below, and an empty unique id
									// opens nothing.
									mUniqueId = getUniqueId(NumberUtils.safeLongToInt(id));
									
									if (StringUtils.isNotEmpty(mUniqueId)) {
										
										Intent intent = new Intent(getActivity(),
												EventDetailActivity2.class);
										intent.putExtra("uniqueid", mUniqueId);
										intent.putExtra("adMap", adMap);
										startActivity(intent);
										
										// The ad is requested only when the third ad flag is on
										// and a manager exists.
										if (adBools[2] && mManager != null)
											mManager.requestAdAndShow(2000);
										
									}

							} catch (ItemNotFoundException e) {
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// All rows fit on screen, so there is nothing further to page to.
					if (visibleItemCount == totalItemCount)
						tableFooter.setVisibility(View.GONE);

					// True once the last row is visible: first 10, visible 5, total 15 gives 16 >
					// 15; with total 16 the last row is still off screen and 16 > 16 is false.
					boolean loadMore = (firstVisibleItem + 1 + visibleItemCount) > totalItemCount;

					// Only at the end of the list while scrolling
					if (loadMore && !isDataLoading
							&& mCurrentScrollState != SCROLL_STATE_IDLE) {
						
						// A page load is not a generic load, so onPrePostExecute appends to the
						// surviving adapter instead of replacing it.
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, false,
								false);

						try {
							
							// This is the activity's loadMore field, not the local variable above;
							// paging proceeds only when it is set and the device is online.
							if (EventsListActivity2.this.loadMore && haveNetConnection()) {
								haveNet = true;

								try {
									final Calendar cal = Calendar
											.getInstance(mResources.getConfiguration().locale);

									tvFooterDate
											.setText(TimeDateUtils.formatWithLocale2(cal
													.getTime()));

									// An empty value or "EOF" means the server has no further
									// page.
									if (StringsUtils.isNotEmpty(nextDataUrl)
											&& !nextDataUrl.equalsIgnoreCase("EOF")) {
										// load the next page
										isDataLoading = true;

										if (loadMoreTask != null)
											loadMoreTask.cancel(true);

										loadMoreTask = new EventsRestAsyncTask(
												category_id, genericLoad);

										try {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

												SDK11.executeOnThreadPool(loadMoreTask,
														nextDataUrl);

											} else {

												loadMoreTask
														.execute(nextDataUrl);
											}
										} catch (RejectedExecutionException e) {
											// Cleared so a later scroll can try the page again.
											isDataLoading = false;
										}
									}

									tableFooter.setVisibility(View.VISIBLE);

								} catch (RejectedExecutionException e) {
									tableFooter.setVisibility(View.GONE);
								} catch (Exception e) {
									tableFooter.setVisibility(View.GONE);

								}
							}  else {
								haveNet = false;
								tableFooter.setVisibility(View.GONE);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							tableFooter.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// onScroll ignores callbacks while this is idle, such as those fired during
					// layout, so paging starts only from real scrolling.
					mCurrentScrollState = scrollState;

				}
			});

			// Marks the first run as a generic load, which makes onPrePostExecute replace any list
			// and jump to the top.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;

			// Leftover tasks are cancelled in case this method runs again on the same activity.
			if (eventAsyncTask != null)
				eventAsyncTask.cancel(true);

			if (loadMoreTask != null)
				loadMoreTask.cancel(true);

			// The list stays hidden until the first result arrives; without a connection, or while
			// a load is running, stored data is shown instead.
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				mListView.setVisibility(View.GONE);

				eventAsyncTask = new EventsRestAsyncTask(category_id,
						genericLoad);

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

						SDK11.executeOnThreadPool(eventAsyncTask,
								eventAsyncTask.setupRequest());

					} else {

						eventAsyncTask.execute(eventAsyncTask.setupRequest());
					}
				} catch (RejectedExecutionException e) {

				}
			}

			else {
				offlineListView();
			}

		} catch (NumberFormatException exception) {
			exception.printStackTrace();
		} catch (Resources.NotFoundException exception) {
			exception.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public void resetParams() {
		
		// Both flags are cleared so the next result is treated as a refresh rather than a page.
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;

		// The adapter is dropped only when online, so offline the current rows stay on screen;
		// haveNet is re-evaluated either way.
		if (mEventsArrayAdapter != null && haveNetConnection()) {

			haveNet = true;
			mEventsArrayAdapter.clear();
			mEventsArrayAdapter = null;
		} else {
			haveNet = haveNetConnection();
		}

		removePushExtras();

		// Emptied so paging stops until a new response supplies the next URL.
		nextDataUrl = "";

	}

	@Override
	public void offlineListView() {

		// Cursor
		Cursor c = null;

		try {
			
			boolean haveCategory = false;

			// Cleared so the adapter below is built in offline mode.
			haveNet = false;

			location_id = in.getStringExtra("location_id");
				
			// Four queries are possible: with a location, by category and location or by location
			// alone; without one, by category or unfiltered. The category filter applies only when
			// the intent has a "category" extra and category_id is non-empty.
			if (StringsUtils.isNotEmpty(location_id)) {
				
				haveCategory = in.hasExtra("category") && StringsUtils.isNotEmpty(category_id);
				
				c = haveCategory ? mDatabaseHelper.getFilteredEvents(category_id, location_id)
						: mDatabaseHelper.getFilteredEvents("", location_id);
				

			} else {
				
				c = in.hasExtra("category") && StringsUtils.isNotEmpty(category_id) ? mDatabaseHelper
						.getFilteredEvents(category_id) : mDatabaseHelper
						.getFilteredEvents("");
				
			}
			
			// With rows, the list is shown from the converted cursor; with none, the empty view
			// says "nodata" if online or "nonet" if not.
			if (c.getCount() > 0) {

				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(c);
				mEventsArrayAdapter = new EventsArrayAdapter(getActivity(), row,
						converter(c), wantGPS, haveNet, gps, "");
				mListView.setAdapter(mEventsArrayAdapter);
				if (tableFooter.getVisibility() == View.GONE && !loadMore)
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				mListView.setVisibility(View.VISIBLE);

				// The toast appears only after a pull-to-refresh, because the user asked for fresh
				// data but got stored rows.
				if (ptrTriggered)
					showOfflineToast();

			} else {
				if (haveNetConnection())
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				else 
					handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
			}

		} catch (Exception exception) {

			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
			exception.printStackTrace();
		}
		
		// Runs after the try block on success and failure alike, then progress and the refresh
		// animation are ended.
		CursorUtils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public int getRowLayout() {

		return R.layout.events_list_row2;
	}
	
	@Override
	public void populateListView(
			final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		
	}
	
	/**
	 * Loads one URL of events, updates the list through onPrePostExecute, then stores the rows
	 * locally.
	 */
	private class EventsRestAsyncTask extends AsyncTask {

		String categoryName = "";

		/**
		 * categoryName feeds setupRequest's category branch.
		 */
		EventsRestAsyncTask(String catName, boolean load) {
			super(getActivity(), false);
			categoryName = catName;
		}

		protected Void doInBackground(String... urls) {

			Log("URL CALLED: " + urls[0]);

			try {
				// haveNet is read when the task runs; if it is false by then, the stored list is
				// shown on the UI thread instead.
				if (haveNet) {

					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(
							getActivity(), urls[0], offlineBody, pBarLayout));

					runOnUiThread(new Runnable() {
						public void run() {
							// Checked when the runnable actually runs, so a task cancelled after
							// fetching leaves the list alone.
							if (isCancelled()) return;
							onPrePostExecute(mDataSet);
						}
					});

					// submit the data at end after views have been rendered

					mDatabaseHelper.createOrUpdate(mDataSet, null,
							"app_events", "NO");
					// Rows in mDeleteSet are removed after the save.
					mDatabaseHelper.deleteData(mDeleteSet, "app_events");
					
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog(mProgressDialog);
							offlineListView();
						}
					});
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(java.lang.Void unusedresult) {

			super.onPostExecute(unusedresult);

		}

		@Override
		public void onPrePostExecute(
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

			try {

				if (result != null) {
					// On a refresh or a generic load the old rows are dropped. For example, a
					// first load of 20 builds a new adapter, and a later page of 20 with both
					// flags false grows it to 40.
					if (ptrTriggered || genericLoad) {
						if (mEventsArrayAdapter != null) {
							mEventsArrayAdapter.clear();
							mEventsArrayAdapter = null;
						}
					}

					// When an adapter survives, the result is appended to it.
					if (mEventsArrayAdapter == null)
						mEventsArrayAdapter = new EventsArrayAdapter(
								getActivity(), row, result, wantGPS, haveNet,
								gps, "");
					else {

						for (ConcurrentHashMap<String, String> item : result)
							mEventsArrayAdapter.add(item);
					}

					if (genericLoad){
						offlineBody.setVisibility(View.GONE);
					}
					mListView.setAdapter(mEventsArrayAdapter);

					// Positions the list near the end of the grown data; with 40 rows it selects
					// position 31.
					if (loadMore)
						mListView.setSelection(mEventsArrayAdapter.getCount()
								- 9);
					// Once the last page has arrived, the list scrolls to its final row.
					if (nextDataUrl.equalsIgnoreCase("EOF"))
						mListView.setSelection(mEventsArrayAdapter.getCount() - 1);

					if (!loadMore) {

						tableFooter.setVisibility(View.GONE);
						if (genericLoad)
							mListView.setSelection(0);

					}
				}

				mPullRefreshListView.onRefreshComplete();
				dismissPBar();
				
				

				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception ex) {
					}
				}
				
				// An empty or null result shows the "nodata" view even when it follows earlier
				// pages.
				if (result == null || result.size() == 0){
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}else{
					mListView.setVisibility(View.VISIBLE);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			// Runs on every path, so the scroll trigger is reopened even after an exception.
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		/**
		 * Builds one of three URLs: an internal link adds today's date and the location extra; a
		 * non-blank category with a "category" extra adds the UTF-8 URL-encoded name, so "Live
		 * Music" becomes "Live+Music"; otherwise only request_type is added.
		 */
		public String setupRequest() {

			String returnUrl = "";

			// handle internal link
			if (in.getBooleanExtra("isInternalLink", false)) {

				location_id = in.getStringExtra("location_id");

				returnUrl = getBaseUrl("getevents") + "&date="
						+ TimeDateUtils.getDateToday() + "&request_type="
						+ request_type + "&location_id=" + location_id;

			} else if (in.hasExtra("category") && categoryName != null
					&& categoryName.trim().length() != 0) {
				
				String categoryUTF = "";
				try {
					categoryUTF = URLEncoder.encode(categoryName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				returnUrl = getBaseUrl("getevents") + "&request_type="
						+ request_type + "&category=" + categoryUTF;

			} else {
				

				returnUrl = getBaseUrl("getevents") + "&request_type="
						+ request_type;
			}

			return returnUrl;
		}

	}

	// life events
	@Override
	protected void onDestroy() {
		
		// Both tasks are cancelled so neither touches the views of a destroyed activity.
		if (eventAsyncTask != null)
			eventAsyncTask.cancel(true);
		if (loadMoreTask != null)
			loadMoreTask.cancel(true);

		super.onDestroy();
	}

	@Override
	protected void onStop() {

		// Ends the analytics session opened in onStart, keeping the two calls paired with the
		// visible lifetime.
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	

}
