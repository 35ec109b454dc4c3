/*
 * Shows a pull-to-refresh list of staff records loaded from a REST endpoint, with paging on
 * scroll, a category filter and a fallback to rows stored in the local database.
 * onCreateContentView wires the retry, refresh, item-click and scroll listeners and starts the
 * first StaffsRestAsyncTask. Each task downloads and parses JSON in the background, hands the rows
 * to onPrePostExecute on the UI thread, then writes them to the local table. With no connection or
 * a failed download, offlineListView builds the list from the database cursor instead. Inherited
 * flags (genericLoad, ptrTriggered, loadMore, isDataLoading, haveNet, nextDataUrl) decide whether
 * a result replaces the list or is appended to it.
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
import com.zentetix.v2.activities.detailview.StaffDetailActivity2;
import com.zentetix.v2.adapters.StaffsArrayAdapter;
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
import com.zentetix.v2.widgets.CategoryPopup;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class StaffsListActivity2 extends ZenteTixListActivity {

	/**
	 * Adapter behind mListView; null until the first result, and set back to null by resetParams
	 * or a full reload so that the next result builds a new adapter instead of appending.
	 */
	private StaffsArrayAdapter	staffArrayAdapter;
	/**
	 * staffsTask runs full loads (initial, retry, pull-to-refresh) from setupRequest, while
	 * loadMoreTask fetches the nextDataUrl page; they are kept apart so each can be cancelled
	 * before it is replaced.
	 */
	private StaffsRestAsyncTask staffsTask, loadMoreTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		try {

			row = getRowLayout();

			//*imposta lo sfondo (se esistente)*/
			if (IPConstants.app_settings.containsKey("app_custom_staff_bg")) {

				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_staff_bg"), true, null);
			}

			// The map button is shown only when GPS use is wanted and the view exists.
			if (wantGPS && mappa != null) {

				mappa.setVisibility(View.VISIBLE);
				mappa.setOnClickListener(mapListener);
			}

			if (spinner != null) {

				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);

			}

			// Categorised or dashboard entries get a back button, and dashboard entries also get a
			// different icon on it.
			if ((isCategorised || isFromDashBoard) && mBackButton != null) {

				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) {
					mBackButton.setIcon("f00a");
				}
			}

			setVisibilityOfLeftMenu();
			// Retry only starts a load when a connection is present; otherwise it just records
			// haveNet as false and leaves the offline view as it is.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {

					try {

						if (haveNetConnection()) {
							haveNet = true;
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
							ptrTriggered = false;

							if (offlineBody != null) {

								offlineBody.setVisibility(View.GONE);
							}

							if (pBarLayout != null) {
								showPBar();
							}

							// Cancelling the previous full-load task means its queued UI update
							// returns early through the isCancelled check in doInBackground.
							if (staffsTask != null) {

								staffsTask.cancel(true);
							}

							staffsTask = new StaffsRestAsyncTask(category_id, genericLoad);

							// From Honeycomb on, the task goes to the thread pool through SDK11,
							// older versions use plain execute; a rejected start is swallowed, so
							// no load happens and no flag is reset.
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

									SDK11.executeOnThreadPool(staffsTask, staffsTask.setupRequest());
								}
								else {

									staffsTask.execute(staffsTask.setupRequest());
								}
							}
							catch (final RejectedExecutionException r) {

								// Cannot execute the Async Task
							}
						}
						else {

							haveNet = false;
						}

					}
					catch (final Exception e) {

						e.printStackTrace();
					}

				}
			});

			setTableHeaderTitle("staffs");

			// Pull-to-refresh stamps the header with the current date and time, sets ptrTriggered
			// so the result replaces the list and an offline fallback shows a toast, and clears
			// adapter and paging state through resetParams before a new full load.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

					try {

						final String label = DateUtils
						        .formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

						ptrTriggered = true;
						resetParams();

						if (staffsTask != null) {

							staffsTask.cancel(true);
						}

						staffsTask = new StaffsRestAsyncTask(category_id, genericLoad);

						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

								SDK11.executeOnThreadPool(staffsTask, staffsTask.setupRequest());
							}
							else {
								staffsTask.execute(staffsTask.setupRequest());
							}

						}
						catch (final RejectedExecutionException r) {

							// Cannot execute the Async Task
						}

					}
					catch (final Exception e) {

						e.printStackTrace();
					}
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

					try {

						// The row id is narrowed with safeLongToInt and mapped to a unique id; an
						// unknown id throws ItemNotFoundException, which is only printed, so
						// nothing opens.
						final String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));

						if (StringUtils.isNotEmpty(uniqueID)) {

							final Intent detail_view = new Intent(getActivity(), StaffDetailActivity2.class);
							detail_view.putExtra("uniqueid", uniqueID);
							detail_view.putExtra("adMap", adMap);
							startActivity(detail_view);
							// An ad is requested after opening the detail screen only when the
							// third ad flag is set and an ad manager exists.
							if (adBools[2] && mManager != null) {

								mManager.requestAdAndShow(2000);
							}
						}
					}
					catch (final ItemNotFoundException i) {

						i.printStackTrace();
					}
					catch (final Exception e) {

						e.printStackTrace();
					}
				}
			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

					// This local flag is true once the last row is in view, since first+1+visible
					// > total means first+visible >= total: with first 10 and 8 visible, 18 rows
					// gives true and 19 rows gives false. It shadows the field loadMore read
					// below.
					boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;

					// When every row fits on screen there is nothing to page to, so the footer is
					// hidden.
					if (visibleItemCount == totalItemCount) {

						tableFooter.setVisibility(View.GONE);
					}

					// Requiring a non-idle scroll state keeps layout passes without user scrolling
					// from paging, and isDataLoading stops a second page from starting while one
					// is in flight.
					if (loadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {

						genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

						try {

							if (StaffsListActivity2.this.loadMore && haveNetConnection()) {
								haveNet = true;
								try {

									final Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
									tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));

									// An empty nextDataUrl or the value EOF means there is no
									// further page, so the footer may show but no task starts.
									if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
										// Set before starting so later scroll events are ignored;
										// cleared at the end of onPrePostExecute or here when the
										// start is rejected.
										isDataLoading = true;

										if (loadMoreTask != null) {

											loadMoreTask.cancel(true);
										}

										loadMoreTask = new StaffsRestAsyncTask(category_id, genericLoad);
										try {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

												SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
											}
											else {
												loadMoreTask.execute(nextDataUrl);
											}
										}
										catch (final RejectedExecutionException r) {
											// Cannot execute the Async Task
											isDataLoading = false;
										}
									}

									tableFooter.setVisibility(View.VISIBLE);
								}
								catch (final RejectedExecutionException r) {
									tableFooter.setVisibility(View.GONE);

									// Cannot execute the Async Task
								}
								catch (final Exception e) {

									tableFooter.setVisibility(View.GONE);
								}
							}
							else {
								haveNet = false;

								tableFooter.setVisibility(View.GONE);
							}
						}
						catch (final IllegalStateException i) {

							i.printStackTrace();
							tableFooter.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
					// Recorded for the idle check in onScroll.
					mCurrentScrollState = scrollState;
				}
			});

			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;

			// Leftover tasks are cancelled before the initial load so stale results are dropped.
			if (staffsTask != null) {

				staffsTask.cancel(true);
			}

			if (loadMoreTask != null) {

				loadMoreTask.cancel(true);
			}

			// Online, the list is hidden until results arrive; otherwise stored rows are shown at
			// once.
			if (haveNetConnection() && genericLoad && !isDataLoading) {
				haveNet = true;

				mListView.setVisibility(View.GONE);

				staffsTask = new StaffsRestAsyncTask(category_id, genericLoad);

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

						SDK11.executeOnThreadPool(staffsTask, staffsTask.setupRequest());
					}
					else {

						staffsTask.execute(staffsTask.setupRequest());
					}
				}
				catch (final RejectedExecutionException r) {
					// Cannot execute the Async Task
				}
			}
			else {

				offlineListView();
			}
		}
		catch (final NumberFormatException n) {

			n.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
		catch (final Resources.NotFoundException r) {

			r.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
		catch (final Exception e) {

			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
	}

	@Override
	public void resetParams() {

		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		if (staffArrayAdapter != null && haveNetConnection()) {

			haveNet = true;
			staffArrayAdapter.clear();
			staffArrayAdapter = null;
		}
		else {
			haveNet = haveNetConnection();
		}

		removePushExtras();
		nextDataUrl = "";
	}

	@Override
	public void offlineListView() {

		haveNet = false;
		final Cursor c = mDatabaseHelper.getStaff();
		try {
			if (c.getCount() > 0) {

				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(c);
				staffArrayAdapter = new StaffsArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet, gps);
				mListView.setAdapter(staffArrayAdapter);
				// The footer is removed only when it is hidden and no more pages are expected.
				if (tableFooter.getVisibility() == View.GONE && !loadMore) {

					try {

						mListView.removeFooterView(tableFooter);
					}
					catch (final Exception e) {
					}
				}
				mListView.setVisibility(View.VISIBLE);

				// The offline toast is shown only when the user pulled to refresh.
				if (ptrTriggered) {

					showOfflineToast();
				}

			}
			else if (haveNetConnection()) {

				handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
			}
			else {

				handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
			}

		}
		catch (final Exception e) {

			e.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
		}

		CursorUtils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Opens the category filter popup for this activity.
	 */
	private View.OnClickListener	changeCategoryListener	= new View.OnClickListener() {

														@Override
														public void onClick(final View view) {

															showPopup((StaffsListActivity2) StaffsListActivity2.this);

														}
													};

	private class StaffsRestAsyncTask extends AsyncTask {

		String	categoryName	= "";

		StaffsRestAsyncTask(final String category_name, final boolean isGenericLoad) {

			super(StaffsListActivity2.this.getActivity(), false);
			categoryName = category_name;
		}

		@Override
		protected Void doInBackground(final String... urls) {

			// urls[0] is either the setupRequest URL for a full load or nextDataUrl for a page.
			Log("URL CALLED: " + urls[0]);
			boolean isException = false;

			// haveNet is read on the worker thread; when it is false or the download throws, the
			// offline list is shown on the UI thread instead.
			if (haveNet) {
				try {

					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));

					// The UI update is posted before the database write, so the two run
					// concurrently, and the write happens even when the task is cancelled.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isCancelled()) return;

							onPrePostExecute(mDataSet);
						}

					});

					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_staffs", "NO");
					// After the upsert, rows listed in mDeleteSet are removed from the same table.
					mDatabaseHelper.deleteData(mDeleteSet, "app_staffs");
				}
				catch (final Exception e) {

					e.printStackTrace();
					isException = true;
				}
			}

			if (!haveNet || isException) {
				try {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							offlineListView();
						}

					});

				}
				catch (final Exception e) {

					e.printStackTrace();
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unusedresult) {

			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

			try {

				if (result != null) {

					if ((ptrTriggered || genericLoad) && staffArrayAdapter != null) {

						staffArrayAdapter.clear();
						staffArrayAdapter = null;
					}

					if (staffArrayAdapter == null) {

						staffArrayAdapter = new StaffsArrayAdapter(getActivity(), row, result, wantGPS, haveNet, gps);

					}
					else {

						for (ConcurrentHashMap<String, String> item : result) {

							staffArrayAdapter.add(item);
						}

					}

					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListView.setAdapter(staffArrayAdapter);

					if (loadMore) {
						// After a page load the selection moves back nine rows from the end, so
						// with 30 rows row 21 is selected.
						mListView.setSelection(staffArrayAdapter.getCount() - 9);

					}
					// At the last page the selection jumps to the final row.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {

						mListView.setSelection(staffArrayAdapter.getCount() - 1);
					}

					// Without paging the footer is hidden, and a full load scrolls to the top.
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);

						if (genericLoad) {

							mListView.setSelection(0);
						}
					}
				}
				else {

					offlineListView();
				}

				dismissPBar();
				mPullRefreshListView.onRefreshComplete();
				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					}
					catch (final Exception e) {

					}
				}

				// A non-null but empty result shows the no-data state instead of the list.
				if (result != null && result.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
				}
				else if (result != null) {
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}

				// Push-driven detail navigation runs after normal loads but not after
				// pull-to-refresh.
				if (!ptrTriggered) {

					startActivityByPush("com.zentetix.v2.activities.detailview.StaffDetailActivity2");
				}
			}
			catch (final Exception e) {

				// Both here and after the try, the loading flag is cleared and the progress dialog
				// dismissed so paging can resume.
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}

			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {

			// Full loads always request the getstaff endpoint from the base URL.
			return getBaseUrl("getstaff");
		}

	}

	@Override
	protected void onDestroy() {

		if (staffsTask != null) {

			staffsTask.cancel(true);
		}

		if (loadMoreTask != null) {

			loadMoreTask.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * Left empty: this screen fills its list through onPrePostExecute and offlineListView.
	 */
	@Override
	public void populateListView(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data) {

	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public int getRowLayout() {

		return R.layout.staffs_list_row;
	}

	@Override
	public float getDensity() {

		// Screen density comes from the activity's display metrics.
		return getActivity().getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onStop() {

		// The analytics session is closed in onStop to match the one opened in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Lists categories from the local database; on dismiss the chosen category filters stored
	 * staff rows, and the all-categories label maps to an empty filter. The online dataset is
	 * reset and the list is rebuilt from local rows only, with no network request.
	 */
	private void showPopup(final StaffsListActivity2 ctx) {

		if (ctx != null) {
			try {

				final Cursor cursor = mDatabaseHelper.getStaffsCategory();

				window = new CategoryPopup(ctx, cursor);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

						if (window != null) {
							try {

								String category_name = window.getCategory();
								if (StringsUtils.isNotEmpty(category_name)) {

									if (category_name.equalsIgnoreCase(getString(R.string.all_categories))) {

										category_name = StringUtils.EMPTY;
									}
									final Cursor c = mDatabaseHelper.getFilteredStaffs(category_name);

									mOfflineDataSet = converter(c);
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									staffArrayAdapter = new StaffsArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet, gps);
									mListView.setAdapter(staffArrayAdapter);

									CursorUtils.manageCursor(c);
								}
							}
							catch (final Exception e) {

								e.printStackTrace();
							}
						}
					}
				});
				CursorUtils.manageCursor(cursor);
			}
			catch (final Exception e) {

				e.printStackTrace();
			}
		}
	}
}
