/*
 * Shows a list of services that is loaded from a REST endpoint, with a fallback to cached rows in
 * the local database when there is no connection. Loads start in onCreateContentView, and again
 * from the retry label, pull-to-refresh and scrolling to the end. Each load runs a
 * ServicesRestTask that fetches and parses the data, passes the rows to onPrePostExecute on the UI
 * thread, and then stores them in the "app_services" table. The flags genericLoad, ptrTriggered,
 * loadMore and isDataLoading are shared between the listeners and the task. They decide whether a
 * result replaces the adapter or is appended to it. A category popup filters the cached rows.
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
import com.zentetix.v2.activities.detailview.ServiceDetailActivity2;
import com.zentetix.v2.adapters.ServicesArrayAdapter;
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

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class ServicesListActivity2 extends ZenteTixListActivity {
	/**
	 * servicesTask runs the first-page loads: the initial load, the retry and pull-to-refresh.
	 * loadMoreTask runs the page loads started from scrolling. Keeping two references lets each
	 * kind cancel only its own earlier run, and lets onDestroy cancel both.
	 */
	private ServicesRestTask servicesTask, loadMoreTask;
	/**
	 * Holds the rows that are shown. The task sets it to null when a fresh list is needed, and
	 * resetParams and offlineListView replace it, so check it for null before use.
	 */
	private ServicesArrayAdapter servicesArrayAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		try {
			// row must be set before any adapter is built, because every ServicesArrayAdapter
			// below takes it as its row layout.
			row = getRowLayout();
			if (IPConstants.app_settings.containsKey("app_custom_services_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_services_bg"), true, null);
			}
			if (wantGPS) {
				if (mappa != null) {
					mappa.setVisibility(View.VISIBLE);
					mappa.setOnClickListener(mapListener);
				}
			}
			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}
			// A back button is shown when the list is opened for a category or from the dashboard.
			if (isCategorised || isFromDashBoard) {
				if (mBackButton != null) {
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setOnClickListener(backListener);
					if (isFromDashBoard) {
						mBackButton.setIcon("f00a");
					}
				}
			}
			setVisibilityOfLeftMenu();
			// The retry label restarts a first-page load only when a connection is found.
			// Otherwise it only records haveNet as false and leaves the offline view as it is.
			tvRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						if (haveNetConnection()) {
							haveNet = true;
							// The value returned by setGetOnLoadStatus becomes genericLoad, which
							// the task reads to decide whether to rebuild the adapter.
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
							ptrTriggered = false;
							if (offlineBody != null) {
								offlineBody.setVisibility(View.GONE);
							}
							if (pBarLayout != null) {
								showPBar();
							}
							// Any running first-page task is cancelled before the new one starts.
							// Its onPrePostExecute checks isCancelled on the UI thread and then
							// skips applying its rows.
							if (servicesTask != null) {
								servicesTask.cancel(true);
							}
							servicesTask = new ServicesRestTask(category_id, genericLoad);
							try {
								// On API 11 and above the task goes to the thread pool. Older
								// platforms use plain execute. A RejectedExecutionException from a
								// full pool is ignored here, so the click just does nothing.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(servicesTask, servicesTask.setupRequest());
								} else {
									servicesTask.execute(servicesTask.setupRequest());
								}
							} catch (RejectedExecutionException e) {
								// ignored
							}
						} else {
							haveNet = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			setTableHeaderTitle("services");
			// The header styling and title are applied only when app_has_header is "yes". A
			// categorised list uses component as its title instead of the configured services
			// title.
			if (IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")) {
				if (IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes")) {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, "services");
				} else {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, null);
				}
				if (!isCategorised) {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")) {
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_services_view_title").toUpperCase());
					} else {
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_services_view_title"));
					}
				} else {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")) {
						tvHeaderTitle.setText(component.toUpperCase());
					} else {
						tvHeaderTitle.setText(StringsUtils.capitalizeFirstLetters(component));
					}
				}
			}
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
					try {
						final String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// ptrTriggered makes onPrePostExecute drop the current adapter and rebuild
						// it from the new rows. It also stops the push-started detail activity
						// from opening again.
						ptrTriggered = true;
						// resetParams clears nextDataUrl and loadMore, so paging starts again from
						// the first page.
						resetParams();
						if (servicesTask != null) {
							servicesTask.cancel(true);
						}
						servicesTask = new ServicesRestTask(category_id, genericLoad);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								SDK11.executeOnThreadPool(servicesTask, servicesTask.setupRequest());
							} else {
								servicesTask.execute(servicesTask.setupRequest());
							}
						} catch (RejectedExecutionException e) {
							// ignored
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
					try {
						// The row id is narrowed to an int and mapped to the service's unique id.
						// An empty id opens nothing, and ItemNotFoundException is only logged.
						final String uniquedid = getUniqueId(NumberUtils.safeLongToInt(id));
						if (StringUtils.isNotEmpty(uniquedid)) {
							final Intent intent = new Intent(getActivity(), ServiceDetailActivity2.class);
							intent.putExtra("uniqueid", uniquedid);
							intent.putExtra("adMap", adMap);
							startActivity(intent);
							// An ad is requested only when the third entry of adBools is set and
							// mManager exists.
							if (adBools[2]) {
								if (mManager != null) {
									mManager.requestAdAndShow(2000L);
								}
							}
						}
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
					try {
						// hide the footer when the whole list is visible
						if (visibleItemCount == totalItemCount) {
							tableFooter.setVisibility(View.GONE);
						}
						// True once the last row is on screen. Example: with firstVisibleItem 10
						// and 8 visible rows, a total of 18 gives 10+1+8=19>18, so true, while a
						// total of 19 gives false.
						final boolean isLoadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
						if (isLoadMore && !isDataLoading) {
							// Loading is triggered only during an active scroll, and not by an
							// onScroll call while idle, such as one that follows setAdapter.
							// isDataLoading blocks a second request until the current one
							// finishes.
							if (mCurrentScrollState != SCROLL_STATE_IDLE) {
								genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
								try {
									if (loadMore && haveNetConnection()) {
										haveNet = true;
										try {
											final Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
											tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
											// nextDataUrl holds the URL of the next page, and the
											// value "EOF" means there are no more pages. An empty
											// value also starts no request.
											if (StringsUtils.isNotEmpty(nextDataUrl)) {
												if (!nextDataUrl.equalsIgnoreCase("EOF")) {
													// isDataLoading is set before execute so that the
													// onScroll calls that follow do not start
													// duplicates. It is reset in onPrePostExecute, or
													// here if the pool rejects the task.
													isDataLoading = true;
													if (loadMoreTask != null) {
														loadMoreTask.cancel(true);
													}
													loadMoreTask = new ServicesRestTask(category_id, genericLoad);
													try {
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
															SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
														} else {
															loadMoreTask.execute(nextDataUrl);
														}
													} catch (RejectedExecutionException e) {
														isDataLoading = false;
													}
												}
											}
											// The footer with the current date is shown whenever a
											// load-more check passes, even when no request was
											// started because of EOF or an empty URL.
											tableFooter.setVisibility(View.VISIBLE);
										} catch (RejectedExecutionException e) {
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
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
					// This stores the scroll state that onScroll checks to tell a real scroll from
					// the idle state.
					ServicesListActivity2.this.mCurrentScrollState = scrollState;
				}
			});
			// The first load is marked as a generic load, so its result replaces any existing
			// adapter and scrolls to the top.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			if (servicesTask != null) {
				servicesTask.cancel(true);
				this.loadMoreTask.cancel(true);
			}
			// The first load goes to the network only when haveNet is already true and nothing is
			// loading. The list stays hidden until onPrePostExecute shows it. In every other case
			// the cached rows are shown.
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				mListView.setVisibility(View.GONE);
				servicesTask = new ServicesRestTask(category_id, genericLoad);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(servicesTask, servicesTask.setupRequest());
					} else {
						servicesTask.execute(servicesTask.setupRequest());
					}
				} catch (RejectedExecutionException e) {
					// ignored
				}
			} else {
				offlineListView();
			}
		} catch (NumberFormatException e) {
			// a supposedly numeric value was not numeric
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			// if we got an Exception while loading data
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
	}

	/**
	 * Runs one page request: a URL goes in, and the parsed rows come out through onPrePostExecute
	 * instead of the task result, which is always null.
	 */
	private class ServicesRestTask extends AsyncTask<String, Integer, Void> {
		String categoryName = "";

		ServicesRestTask(final String categoryName, final boolean genericLoad) {
			// The constructor ignores its genericLoad argument. The task reads the activity's
			// genericLoad field when the result arrives.
			super(getActivity(), false);
			this.categoryName = categoryName;
		}

		@Override
		protected Void doInBackground(final String... urls) {
			Log("URL CALLED: " + urls[0]);
			try {
				if (haveNet) {
					final String queryResult = queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout);
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryResult);
					// The UI update is posted to the UI thread before the database write, so the
					// rows are shown without waiting for the cache to be stored.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isCancelled()) return;
							onPrePostExecute(mDataSet);
						}
					});
					// The parsed rows are written to "app_services" on the background thread. Then
					// the rows in mDeleteSet are removed from the same table.
					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_services", "NO");
					mDatabaseHelper.deleteData(mDeleteSet, "app_services");
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							offlineListView();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the load flag is cleared so that scrolling can retry, and the
				// "nonet" state is shown.
				isDataLoading = false;
				handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unusedResults) {
			super.onPostExecute(unusedResults);
		}

		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {
					if ((ptrTriggered || genericLoad) && servicesArrayAdapter != null) {
						// emptying the ServicesArrayAdapter forces to re-initialise
						// the object only if we're on genericLoad or PTR
						servicesArrayAdapter.clear();
						servicesArrayAdapter = null;
					}
					// If the adapter was not dropped above, as on a load-more page, the new rows
					// are appended and the earlier pages stay.
					if (servicesArrayAdapter == null) {
						servicesArrayAdapter = new ServicesArrayAdapter(getActivity(), row, result, wantGPS, haveNet, gps);
					} else {
						// if we're on the loadmore task, let's add new
						// items to the previously "inflated"
						// ServicesArrayAdapter
						for (ConcurrentHashMap<String, String> item : result) {
							servicesArrayAdapter.add(item);
						}
					}
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListView.setAdapter(servicesArrayAdapter);
					if (loadMore) {
						// After a paged load the selection moves to the row nine before the end.
						// With 30 rows, row 21 is selected, which keeps the view near where the
						// user was reading.
						mListView.setSelection(servicesArrayAdapter.getCount() - 9);

					}
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(servicesArrayAdapter.getCount() - 1);
					}
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if (genericLoad) {
							mListView.setSelection(0);
						}
					}
				} else {
					offlineListView();
				}
				dismissPBar();
				mPullRefreshListView.onRefreshComplete();
				// The footer view is removed from the list only when it is hidden and no paging is
				// active.
				if (tableFooter.getVisibility() == View.GONE) {
					if (!loadMore) {
						try {
							mListView.removeFooterView(tableFooter);
						} catch (Exception e) {
						}
					}
				}
				// The list stays hidden from the initial load until here, and is shown only when
				// at least one row arrived.
				if (result != null && result.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
				} else if (result != null) {
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
				dismissProgressDialog(mProgressDialog);
				// This check makes the detail activity named in a push open only once, on the
				// first load, and not again after a pull-to-refresh.
				if (!ptrTriggered) {
					// in case we got a push when app wasn't running
					startActivityByPush("com.zentetix.v2.activities.detailview.ServiceDetailActivity2");
				}
			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
				handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
			}
			// The flag is cleared after both the normal path and the error path, so the next
			// scroll to the end can load again.
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			return getBaseUrl("getservices");
		}
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		// not used here
	}

	@Override
	public float getDensity() {
		return getActivity().getResources().getDisplayMetrics().density;
	}

	@Override
	public void resetParams() {
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		if (haveNetConnection()) {
			haveNet = true;
			if (servicesArrayAdapter != null) {
				servicesArrayAdapter.clear();
				servicesArrayAdapter = null;
			}
		} else {
			haveNet = false;
		}
		// Push extras are removed so that a refresh does not open the pushed item again.
		removePushExtras();
		nextDataUrl = "";
	}

	@Override
	public void setVariablesForDataSets(){
		//overriding method, not necessary here since we use the onPrePostExecute() one in this class
	}
	
	@Override
	public void offlineListView() {
		haveNet = false;
		Cursor c = null;
		try {
			c = mDatabaseHelper.getServices();
			if (c.getCount() > 0) {
				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(c);
				servicesArrayAdapter = new ServicesArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet, gps);
				mListView.setAdapter(servicesArrayAdapter);
				if (tableFooter.getVisibility() == View.GONE) {
					if (!loadMore) {
						try {
							mListView.removeFooterView(tableFooter);
						} catch (Exception e) {
						}
					}
				}
				mListView.setVisibility(View.VISIBLE);
				if (ptrTriggered) {
					// The offline toast appears only for a pull-to-refresh, so the user learns
					// that the refresh fell back to cached data.
					showOfflineToast();
				}
			} else {
				if (haveNetConnection()) {
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				} else {
					handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
		}
		// The cursor is handed to CursorUtils after the try block, so this also happens when
		// building the list failed. The progress bar and the refresh indicator are then closed on
		// every path.
		CursorUtils.manageCursor(c);
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public int getRowLayout() {
		return R.layout.services_list_row2;
	}

	@Override
	protected void onDestroy() {
		if (servicesTask != null) {
			servicesTask.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The analytics session opened in onStart is closed here.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Builds the category popup from the category cursor. When it is dismissed, the list is
	 * rebuilt from the cached services in the chosen category.
	 */
	private void showPopup(final ServicesListActivity2 ctx) {
		if (ctx != null) {
			try {
				Cursor c = mDatabaseHelper.getServicesCategory();
				window = new CategoryPopup(ctx, c);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Cursor filtered = null;
						if (window != null) {
							try {
								String category_name = window.getCategory();
								if (StringsUtils.isNotEmpty(category_name)) {
									// Choosing the "all categories" label passes an empty name to
									// getFilteredServices.
									if (category_name.equalsIgnoreCase(getString(R.string.all_categories))) {
										category_name = "";
									}
									filtered = mDatabaseHelper.getFilteredServices(category_name);
									mOfflineDataSet = converter(filtered);
									// The online data set is replaced with an empty list, so the
									// shown rows come from the filtered cache.
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									servicesArrayAdapter = new ServicesArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet, gps);
									mListView.setAdapter(servicesArrayAdapter);
									CursorUtils.manageCursor(filtered);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// The category cursor is handed to CursorUtils right after the popup is built, so
				// CategoryPopup must read what it needs in its constructor.
				CursorUtils.manageCursor(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * This is attached to the category spinner in onCreateContentView.
	 */
	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopup(ServicesListActivity2.this);
		}
	};
}
