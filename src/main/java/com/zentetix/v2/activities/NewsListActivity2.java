/*
 * Shows a list of news items fetched from a REST endpoint, and falls back to rows cached in a
 * local database when there is no connection or the setup fails. Loads start from three places:
 * the initial setup in onCreateContentView, pull-to-refresh, and scrolling to the end of the list.
 * Each load runs a NewsRestAsyncTask whose background step parses the response, hands the rows to
 * onPrePostExecute on the UI thread and then writes them to the database. The shared flags
 * genericLoad, ptrTriggered, loadMore and isDataLoading, together with nextDataUrl, decide whether
 * a result replaces or extends the adapter and whether another page may be requested.
 */
package com.zentetix.v2.activities;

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
import android.widget.PopupWindow;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.adapters.NewsArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomTableHeader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.CategoryPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class NewsListActivity2 extends ZenteTixListActivity {
	/**
	 * Rebuilt when a full load, a refresh or a category choice arrives, and kept only so that page
	 * results can be appended to it.
	 */
	private NewsArrayAdapter mNewsArrayAdapter;
	/**
	 * Runs full loads: the first load, a retry and a refresh. loadMoreTask fetches the next page
	 * from nextDataUrl. Each is cancelled before it is replaced and again in onDestroy, so a stale
	 * result does not reach the list.
	 */
	private NewsRestAsyncTask newsTask;
	private NewsRestAsyncTask loadMoreTask;

	/************ ON CREATE *****************/
	/****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the screen and starts the first load once the base class has created its views
		// and fields.
		onCreateContentView();
	}

	/**
	 * Retry path from the offline view. With a connection it hides the offline panel, shows the
	 * progress bar and starts a fresh full load. Without one it only sets haveNet to false and
	 * leaves the offline view as it is.
	 */
	protected void onViewRestart() {
		if(haveNetConnection()) {
			haveNet = true;
			genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
			ptrTriggered = false;
			
			if (offlineBody != null) offlineBody.setVisibility(View.GONE);
			if (pBarLayout != null) showPBar();

			// Cancelling first means only the newest request can deliver rows, because the result
			// runnable checks isCancelled before touching the list.
			if(newsTask != null)
				newsTask.cancel(true);
			newsTask = new NewsRestAsyncTask(category_id, genericLoad);
			try {
				// On newer platforms the task goes through SDK11.executeOnThreadPool, otherwise
				// through plain execute. A rejected submission is dropped and no load happens.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					SDK11.executeOnThreadPool(newsTask, newsTask.setupRequest());
				else
					newsTask.execute(newsTask.setupRequest());
			} catch(RejectedExecutionException rje) {
				;
			}
		} else
			haveNet = false;
	}

	@Override
	public void onCreateContentView() {
		try {
			row = getRowLayout();
			if (IPConstants.app_settings.containsKey("app_custom_news_bg"))
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_news_bg"), true, null);

			/**** Back Button ***/
			if ((isCategorised || isFromDashBoard) && mBackButton != null) {
				// Shown when the screen was opened for a category or from the dashboard; only the
				// dashboard case also changes the icon.
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard)
					mBackButton.setIcon("f00a");
			}

			setVisibilityOfLeftMenu();
			
			if (wantGPS && mappa != null) {
				mappa.setVisibility(View.VISIBLE);
				mappa.setOnClickListener(mapListener);
			}

			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}
			
			// The retry text reruns onViewRestart, so a tap made without a connection changes
			// nothing on screen.
			tvRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewRestart();
				}
			});

			// Uncategorised screens use the configured news title and categorised ones show the
			// component name. Either is upper-cased when the uppercase setting is "yes"; otherwise
			// a component name gets capitalised first letters.
			if (IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")) {
				if(IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes"))
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, "news");
				else
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, null);
				
				if(!isCategorised) {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes"))
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_news_view_title").toUpperCase());
					else
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_news_view_title"));
				} else if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes"))
					tvHeaderTitle.setText(component.toUpperCase());
				else
					tvHeaderTitle.setText(StringsUtils.capitalizeFirstLetters(component));
			}

			// Stamps the current date and time as the last-updated label. It then sets
			// ptrTriggered, so the result replaces the list and push handling is skipped, resets
			// paging state and cancels both tasks before starting a new full load.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), 
							System.currentTimeMillis(), 
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					ptrTriggered = true;

					// resetParams empties nextDataUrl and clears loadMore, so a page load begun
					// before the refresh is not resumed by scrolling.
					resetParams();

					if(newsTask != null)
						newsTask.cancel(true);

					if (loadMoreTask != null)
						loadMoreTask.cancel(true);

					newsTask = new NewsRestAsyncTask(category_id, genericLoad);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							SDK11.executeOnThreadPool(newsTask, newsTask.setupRequest());
						else
							newsTask.execute(newsTask.setupRequest());
					} catch(RejectedExecutionException rje) {
						;
					}
				}

			});

			/********************ON ITEM CLICK********************/
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					try {
						// The row id is narrowed to an int and mapped to the item's unique id. An
						// empty id or a failed lookup opens nothing.
						String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
						if (StringUtils.isNotEmpty(uniqueID)) {
							Intent intent = new Intent(getActivity(), NewsDetailActivity2.class);
							intent.putExtra("uniqueid", uniqueID);
							intent.putExtra("adMap", adMap);
							startActivity(intent);

							// When the third ad flag is set and a manager exists, an ad is
							// requested with 2000L after the detail screen is started.
							if (adBools[2] && mManager != null)
								mManager.requestAdAndShow(2000L);
						}
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*************** ON SCROLL **************/
			mListView.setOnScrollListener( new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// True only once the last row is on screen. With firstVisibleItem 10 and 5
					// visible rows, a total of 15 gives 16 > 15 (true), while a total of 16 gives
					// 16 > 16 (false). This local shadows the field loadMore, which is read below
					// as NewsListActivity2.this.loadMore.
					boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;

					// When every row fits on screen there is nothing to page through, so the
					// footer is hidden.
					if(visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}

					// A page load starts only while the list is being scrolled, so onScroll calls
					// made in the idle state, such as after setAdapter or setSelection, do not
					// start one. isDataLoading blocks a second request while one is running.
					if(loadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {
						/*********************GENERIC LOADING********************/
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
						try {
							if(NewsListActivity2.this.loadMore && haveNetConnection()) {
								haveNet = true;
								try {
									Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
									// "EOF" in nextDataUrl marks the last page and an empty value
									// means no next page is known; in both cases no task starts,
									// but the footer is still shown.
									if(StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
										// Set before submitting so that further scroll events are
										// ignored. It is cleared at the end of onPrePostExecute,
										// or here if the executor rejects the task.
										isDataLoading = true;
										if (loadMoreTask != null)
											loadMoreTask.cancel(true);
										loadMoreTask = new NewsRestAsyncTask(category_id, genericLoad);
										try {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
												SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
											else
												loadMoreTask.execute(nextDataUrl);
										} catch(RejectedExecutionException rje) {
											isDataLoading = false;
										}
									}
									tableFooter.setVisibility(View.VISIBLE);
								} catch (RejectedExecutionException exception) {
									tableFooter.setVisibility(View.GONE);
								} catch(Exception ee) {
									tableFooter.setVisibility(View.GONE);
								}
							} else {
								haveNet = false;
								tableFooter.setVisibility(View.GONE);
							}
						} catch (IllegalStateException ise) {
							ise.printStackTrace();
							tableFooter.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Read by the idle check in onScroll.
					mCurrentScrollState = scrollState;
				}
			});

			// Cancels any leftover task, then runs a full load only when haveNet, genericLoad and
			// the absence of a running page load all allow it, hiding the list until the result
			// arrives. Otherwise the cached rows are shown.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			if(newsTask != null)
				newsTask.cancel(true);
			if (loadMoreTask != null)
				loadMoreTask.cancel(true);

			if(haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				mListView.setVisibility(View.GONE);
				newsTask = new NewsRestAsyncTask(category_id, genericLoad);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						SDK11.executeOnThreadPool(newsTask, newsTask.setupRequest());
					else
						newsTask.execute(newsTask.setupRequest());
				} catch(RejectedExecutionException rje) {
					;
				}
			} else
				offlineListView();

		} catch (NumberFormatException nfe) {
			// Any failure during setup leaves the screen in the "nodata" state.
			nfe.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Resources.NotFoundException re) {
			re.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
	}

	/*************** RESET PARAMS *****************/
	/**********************************************/
	@Override
	public void resetParams() {
		// Prepares for a full reload. The adapter is dropped only while connected; offline, the
		// old rows stay until a new adapter is set.
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		if (mNewsArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			mNewsArrayAdapter.clear();
			mNewsArrayAdapter = null;
		} else
			haveNet = haveNetConnection();

		removePushExtras();
		// An empty next URL stops the scroll handler from requesting pages until the value is set
		// again.
		nextDataUrl = "";
	}

	/***************** SET VARIABLE FOR DATASETS ****************/
	/**********************************************************/
	@Override
	public void setVariablesForDataSets() {

	}

	/*************** RETURN THE APPROPRIATE ROW LAYOUT ********/
	/************************************************************/
	@Override
	public int getRowLayout() {
		return R.layout.news_list_row;
	}

	/**
	 * Offline call with SQLite and Cursor
	 */
	@Override
	public void offlineListView() {
		// Passed to the new adapter as false.
		haveNet = false;
		Cursor c = null;
		try {
			// Filters by category only when the screen was opened with a "category_id" extra and
			// the id is not empty. Otherwise getFilteredNews("") supplies the list, the same call
			// the category popup makes for all categories.
			if(getIntent() != null && getIntent().hasExtra("category_id") && StringsUtils.isNotEmpty(category_id))
				c = mDatabaseHelper.getNewsByCategory(category_id);
			else
				c = mDatabaseHelper.getFilteredNews("");

			if (c.getCount()>0) {
				offlineBody.setVisibility(View.GONE);
				// The cursor is converted twice: one result is kept as mOfflineDataSet and the
				// other is handed to the adapter.
				mOfflineDataSet = converter(c);
				mNewsArrayAdapter = new NewsArrayAdapter(getActivity(), row, converter(c), wantGPS, haveNet, gps);
				mListView.setAdapter(mNewsArrayAdapter);
				// The footer is removed only while it is hidden and paging is off; an error from
				// removeFooterView is just printed.
				if(tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception sse) {
						sse.printStackTrace();
					}
				}
				mListView.setVisibility(View.VISIBLE);
				
				// Only a pull-to-refresh that ended here shows the offline toast; the initial
				// fallback shows none.
				if (ptrTriggered)
					showOfflineToast();
			} else {
				// With no cached rows, the state is "nodata" when a connection exists and "nonet"
				// otherwise.
				if(haveNetConnection())
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				else 
					handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
		// Runs after both success and failure, so in every case the cursor is handled, the
		// progress bar is dismissed and the refresh spinner is stopped.
		CursorUtils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	/*************************POPULATE THE LISTVIEW*********/
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	protected void onDestroy() {
		// After cancellation, the result runnables of these tasks return early through
		// isCancelled.
		if (newsTask != null)
			newsTask.cancel(true);
		if (loadMoreTask != null)
			loadMoreTask.cancel(true);
		super.onDestroy();
	}

	private class NewsRestAsyncTask extends AsyncTask {
		/**
		 * Holds the category id passed in, which setupRequest sends as the category parameter.
		 */
		private String categoryName = "";

		NewsRestAsyncTask(String categoryName, boolean genericLoad) {
			super(getActivity(), false);
			this.categoryName = categoryName;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			if (haveNet) {
				// The network fetch and JSON parsing run on the background thread; only the list
				// update is posted to the UI thread.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
				runOnUiThread(new Runnable() {
					public void run() {
						// A task cancelled by a newer load, a refresh or onDestroy delivers
						// nothing to the list; the database writes below do not check this flag.
						if (isCancelled()) return;
						onPrePostExecute(mDataSet);
					}
				});

				// The database is written after the UI hand-off, so the list can show rows before
				// they are stored. The rows in mDeleteSet are then removed from app_news.
				mDatabaseHelper.createOrUpdate(mDataSet, null, "app_news", "NO");
				mDatabaseHelper.deleteData(mDeleteSet, "app_news");
			} else {
				// Offline: closes the progress dialog and shows the cached rows on the UI thread.
				NewsListActivity2.this.runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog(mProgressDialog);
						offlineListView();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		/**
		 * Merges one parsed result into the list on the UI thread. It always ends by closing the
		 * progress dialog and clearing isDataLoading, also after an exception.
		 */
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if(result != null) {
					// ///CASES//////////////
					if ((ptrTriggered || genericLoad) && mNewsArrayAdapter != null) {
						mNewsArrayAdapter.clear();
						mNewsArrayAdapter = null;
					}

					// /CASE 1//////
					if (mNewsArrayAdapter == null)
						mNewsArrayAdapter = new NewsArrayAdapter(getActivity(), row, result, wantGPS, haveNet, gps);
					// /CASE 2//////
					else {
						// A page result appends its rows to the existing adapter, the last page too.
						for(ConcurrentHashMap<String, String> item : result) 
							mNewsArrayAdapter.add(item);
					}

					if(genericLoad)
						offlineBody.setVisibility(View.GONE);

					// After a page load the view jumps near the new end: with 30 rows,
					// setSelection(21) targets the ninth-last row. Once nextDataUrl is "EOF", the
					// last row is selected instead.
					mListView.setAdapter(mNewsArrayAdapter);
					if(NewsListActivity2.this.loadMore)
						mListView.setSelection(mNewsArrayAdapter.getCount() - 9);

					if(nextDataUrl.equalsIgnoreCase("EOF"))
						mListView.setSelection(mNewsArrayAdapter.getCount() - 1);

					// Without paging the footer is hidden, and a full load scrolls back to the
					// first row.
					if(!NewsListActivity2.this.loadMore) {
						tableFooter.setVisibility(View.GONE);
						if(genericLoad)
							mListView.setSelection(0);
					}
				}

				mPullRefreshListView.onRefreshComplete();

				dismissPBar();

				/***** THE TABLE FOOTER TO BE  SET OPTIONAL ACCORDING TO THE VISIBILTIY OF FOOTER *********/
				if(tableFooter.getVisibility() == View.GONE && !NewsListActivity2.this.loadMore) {
					// The hidden footer is removed on a best-effort basis, and any error is
					// ignored.
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception sse) {
						;
					}
				}
				// A null or empty result switches to the "nodata" state instead of showing the
				// list.
				if(result != null && result.size() > 0)
					mListView.setVisibility(View.VISIBLE);
				else
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				
				// Push navigation to the detail screen runs only for loads not started by
				// pull-to-refresh.
				if (!ptrTriggered)
					startActivityByPush("com.zentetix.v2.activities.detailview.NewsDetailActivity2");
			} catch(Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
				handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
			}
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		/**
		 * Builds the first-page URL from the "getnews" base URL, then the category if there is
		 * one, then lat and lng. The coordinates stay 0.0 unless the "hasActiveGPS" extra is
		 * "yes", which gives "&lat=0.0&lng=0.0". If encoding fails, the bare base URL is returned
		 * without any parameters.
		 */
		@Override
		public String setupRequest() {
			String s;
			double lat = 0.0;
			double lng = 0.0;
			try {
				if(StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS")) && 
						in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
					lat = gps.getLatitude();
					lng = gps.getLongitude();
				}

				String URL_EXT = "&lat=" + URLEncoder.encode(lat + "", "UTF-8") + "&lng=" + URLEncoder.encode(lng + "", "UTF-8");

				// The category parameter is added only when the screen was opened with a
				// "category_id" extra and it is not blank.
				if(in.hasExtra("category_id") && categoryName != null && categoryName.trim().length() != 0) {
					String categoryUTF = URLEncoder.encode(categoryName, "UTF-8");
					s = getBaseUrl("getnews") + "&category=" + categoryUTF + URL_EXT;
				} else
					s = getBaseUrl("getnews") + URL_EXT;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				s = getBaseUrl("getnews");
			}

			return s;
		}
	}

	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart before the base class stops.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Attached to the spinner view in onCreateContentView; opens the category popup.
	 */
	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopup(NewsListActivity2.this);
		}
	};

	/**
	 * Builds a CategoryPopup from the categories cursor and, when it is dismissed, refills the
	 * list from cached news for the chosen category. The "all categories" label maps to an empty
	 * filter. The new adapter replaces the list, and mOnlineDataSet is reset to an empty list.
	 */
	private void showPopup(NewsListActivity2 ctx) {
		if (ctx != null) {
			try {
				Cursor cursor = mDatabaseHelper.getNewsCategory();
				window = new CategoryPopup(ctx, cursor);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(window != null) {
							try {
								String category_name = window.getCategory();
								if(StringsUtils.isNotEmpty(category_name)) {
									category_name = (category_name.equalsIgnoreCase(getString(R.string.all_categories))) ? "" : category_name;
									Cursor c = mDatabaseHelper.getFilteredNews(
											category_name);
									mOfflineDataSet = converter(c);
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									mNewsArrayAdapter = new NewsArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet, gps);
									mListView.setAdapter(mNewsArrayAdapter);
									CursorUtils.manageCursor(c);
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// The categories cursor is handled right after the popup is built, before any
				// dismissal.
				CursorUtils.manageCursor(cursor);
			} catch(Exception e)  {
				e.printStackTrace();
			}
		}
	}
}
