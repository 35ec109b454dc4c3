/*
 * Shows a pull-to-refresh list of e-commerce products fetched from a REST endpoint, and falls back
 * to rows stored in the local database when there is no network. onCreateContentView wires up the
 * retry button, pull-to-refresh, item clicks and scroll paging, then either starts the first
 * ProductsRestAsyncTask or calls offlineListView. Each task downloads and parses one page in the
 * background, hands the rows to onPrePostExecute on the UI thread, and then writes them to the
 * database. The shared flags genericLoad, ptrTriggered, loadMore and isDataLoading decide whether
 * a result replaces the adapter or is appended to it. A category popup filters the stored rows on
 * the device.
 */
package com.zentetix.v2.activities.products;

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
import com.zentetix.v2.activities.detailview.EComProductDetailActivity2;
import com.zentetix.v2.adapters.ProductsArrayAdapter;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class EComProductsListActivity2 extends ZenteTixListActivity {

	/**
	 * Created by offlineListView, the category popup or onPrePostExecute, and set to null by
	 * resetParams or by a refresh or initial load, so a null adapter means the next result builds
	 * a new one instead of appending.
	 */
	private ProductsArrayAdapter mProductsArrayAdapter;
	/**
	 * productsTask runs first loads, retries and refreshes, while loadMoreTask fetches the next
	 * page; each is cancelled before it is replaced, so the isCancelled check in doInBackground
	 * drops a stale task's rows.
	 */
	private ProductsRestAsyncTask loadMoreTask, productsTask;

	// Listeners
	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
		public void onClick(View v) {
			showPopup(EComProductsListActivity2.this);
		}

	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		// Any failure while wiring the views falls through to the catch blocks below, which hide
		// the progress bar and show the "nodata" state.
		try {
			row = getRowLayout();
			if (IPConstants.app_settings.containsKey("app_custom_product_bg")){
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_product_bg"), true, null);
			}

			if (wantGPS && mappa != null) {
				mappa.setVisibility(View.VISIBLE);
				mappa.setOnClickListener(mapListener);
			}

			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(this.changeCategoryListener);
			}

			// The back button appears for categorised lists and for lists opened from the
			// dashboard, and only the dashboard case swaps its icon.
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

			tvRetry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Retry only acts when a connection is present; otherwise it just records
						// that the device is offline and leaves the offline view showing.
						if (haveNetConnection()) {
							haveNet = true;
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
							ptrTriggered = false;
	
							if (offlineBody != null)
								offlineBody.setVisibility(View.GONE);
							
							if (pBarLayout != null)
								showPBar();
							
							// Cancelling the previous task first keeps its late result from
							// overwriting the one this retry starts.
							if (productsTask != null) {
								productsTask.cancel(true);
							}
							
							productsTask = new ProductsRestAsyncTask(category_id, genericLoad);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
									SDK11.executeOnThreadPool(productsTask, new String[]{productsTask.setupRequest()});
								else
									productsTask.execute(productsTask.setupRequest());
							} catch (RejectedExecutionException e) {
								
							}	
							
						} else{
							haveNet   = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			setTableHeaderTitle("products");

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Update the LastUpdatedLabel
					String label = DateUtils.formatDateTime(getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// ptrTriggered makes onPrePostExecute drop the current adapter and skip the
					// push-started detail screen, and makes offlineListView show its toast if the
					// refresh falls back to stored data.
					ptrTriggered = true;
					// resetParams clears the paging state and, when online, empties the adapter
					// before the new load starts.
					resetParams();
					if (productsTask != null) {
						productsTask.cancel(true);
					}
					if (loadMoreTask != null) {
						loadMoreTask.cancel(true);
					}
					
					productsTask = new ProductsRestAsyncTask(category_id, genericLoad);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
							SDK11.executeOnThreadPool(productsTask, new String[]{productsTask.setupRequest()});
						else
							productsTask.execute(productsTask.setupRequest());
					} catch (RejectedExecutionException e) {
						
					}	

				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try {
						// The row id is narrowed to int and mapped to the product's unique id, and
						// an empty id opens nothing.
						String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
						if(StringUtils.isNotEmpty(uniqueID)) {
							Intent intent = new Intent(getActivity(), EComProductDetailActivity2.class);
							intent.putExtra("uniqueid", uniqueID);
							intent
							.putExtra("adMap", adMap);
							startActivity(intent);
							// The ad request only follows a detail screen that was actually
							// started.
							if(adBools[2] && mManager!=null) {
								mManager.requestAdAndShow(2000L);	
							}
						}
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					try {

						// When every row fits on screen there is nothing to page through, so the
						// footer is hidden.
						if (visibleItemCount == totalItemCount) {
							tableFooter.setVisibility(View.GONE);

						}

						// True once the last visible row reaches the end of the list: with 20
						// items and 8 visible, firstVisibleItem 12 gives 12 + 1 + 8 = 21 > 20 and
						// triggers, while 11 gives 20 and does not.
						boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount; 
						// Requiring a non-idle scroll state means paging only happens while the
						// list is moving, and isDataLoading blocks a second request while one is
						// in flight.
						if (loadMore && !isDataLoading && mCurrentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

							try {
								// The field is qualified because the local loadMore above hides
								// it, and the field must be set for paging to go ahead.
								if (EComProductsListActivity2.this.loadMore && haveNetConnection()) {
									haveNet = true;
									try {
										Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
										tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
										// An empty next-page URL or the "EOF" marker means there
										// are no further pages, so no task starts, though the
										// footer is still shown.
										if (StringsUtils.isNotEmpty(nextDataUrl) &&
												!nextDataUrl.equalsIgnoreCase("EOF")) {
											// Set before execution so that further scroll events
											// don't start duplicates; onPrePostExecute or a
											// failure clears it again.
											isDataLoading = true;
											if(loadMoreTask != null) {
												loadMoreTask.cancel(true);
											}
											loadMoreTask = new ProductsRestAsyncTask(category_id, genericLoad);
											try {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
													SDK11.executeOnThreadPool(loadMoreTask, new String[]{nextDataUrl});
												else
													loadMoreTask.execute(nextDataUrl);
											} catch (RejectedExecutionException e) {
												// A rejected task never runs, so the flag is cleared
												// here, or paging would stay blocked.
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
									haveNet   = false;
									tableFooter.setVisibility(View.GONE);
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
								tableFooter.setVisibility(View.GONE);
							}

						}
					} catch (Exception ee) {

						ee.printStackTrace();
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Kept for the idle check in onScroll.
					mCurrentScrollState = scrollState;
				}

			});

			// Marks the coming request as the initial load, so its result replaces any adapter,
			// hides the offline body and scrolls to the top.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			
			if (productsTask != null) {
				productsTask.cancel(true);
			}
			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
			}
			
			// The task is created even when it goes unused: without network, or while a page load
			// is still running, the stored rows are shown instead.
			productsTask = new ProductsRestAsyncTask(category_id, genericLoad);
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				// The list stays hidden until onPrePostExecute makes it visible with data.
				mListView.setVisibility(View.GONE);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						SDK11.executeOnThreadPool(productsTask, new String[]{productsTask.setupRequest()});
					else
						productsTask.execute(productsTask.setupRequest());
				} catch (RejectedExecutionException e) {
					
				}	
				
				
			} else {
				offlineListView();
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody,
					pBarLayout, "nodata");
		} catch (Resources.NotFoundException resNF) {
			resNF.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody,
					pBarLayout, "nodata");
		} catch (Exception ee) {
			ee.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody,
					pBarLayout, "nodata");
		}
	}

	@Override
	public void resetParams() {
		// Paging restarts from scratch, so the next result is treated neither as an initial load
		// nor as a page append.
		genericLoad 		= BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore 			= false;
		
		// The adapter is only discarded when a fresh download can replace it; offline, the rows on
		// screen are kept.
		if (mProductsArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			mProductsArrayAdapter.clear();
			mProductsArrayAdapter = null;
			
		} else {
			haveNet = haveNetConnection();
		}
		removePushExtras();
		// Clearing the next-page URL stops onScroll from paging until a new response supplies one.
		nextDataUrl  		= StringUtils.EMPTY;
	}
	
	@Override
	public void setVariablesForDataSets() {
		
	}

	@Override
	public void offlineListView() {
		// haveNet is set to false so the adapter built here is created in offline mode.
		haveNet = false;
		try {
			Cursor c;
			if (StringsUtils.isNotEmpty(category_id)) {
				c = mDatabaseHelper.getFilteredProductsExt(category_id);
			} else {
				c = mDatabaseHelper.getFilteredProductsExt(StringUtils.EMPTY);
			}

			// An empty table leads to the "nodata" state when online and the "nonet" state when
			// offline.
			if (c.getCount() > 0) {
				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(c);
				mProductsArrayAdapter = new ProductsArrayAdapter(getActivity(), row,
						converter(c), wantGPS, haveNet, gps);
				mListView.setAdapter(mProductsArrayAdapter);
				// The footer is only removed when it is hidden and no paging is expected, so it
				// stays in place for later pages.
				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

				mListView.setVisibility(View.VISIBLE);
				// The toast is only shown when a pull-to-refresh fell back to stored data.
				if (ptrTriggered)
					showOfflineToast();
				

			} else {
				if (haveNetConnection()) {
					handleExceptions(mListView, offlineBody,
							pBarLayout, "nodata");
					
				} else {
					handleExceptions(mListView, offlineBody,
							pBarLayout, "nonet");
				}
			}
			CursorUtils.manageCursor(c);
			setCategoryIconVisibility();
		} catch (Exception e) {
			handleExceptions(mListView, offlineBody,
					pBarLayout, "nodata");
			e.printStackTrace();
		}
		// These run even after an exception, so the progress bar and the pull-to-refresh spinner
		// always stop.
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {}

	@Override
	public int getRowLayout() {
		return R.layout.products_list_row2;
	}

	@Override
	protected void onDestroy() {
		if(productsTask!=null) {
			productsTask.cancel(true);
		}
		if(loadMoreTask!=null) {
			loadMoreTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart, keeping the two calls paired for each
		// visible period.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	// sets the category popup menu
	private void showPopup(final EComProductsListActivity2 ctx) {
		if (ctx != null) {
			try {

				Cursor cursor = mDatabaseHelper.getProductsExtCategory("0");
				
				window = new CategoryPopup(ctx, cursor);

				window.setOnDismissListener(new  PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if (window != null) {
							try {
								
								String category_name = window.getCategory();

								
								if (StringsUtils.isNotEmpty(category_name)) {
									Cursor c = mDatabaseHelper.getFilteredProductsExt(StringUtils.EMPTY);

									 // Set our custom array adapter as the
								        // ListView's adapter.
									mOfflineDataSet = converter(c);
									// When a specific category is picked, rows of other categories
									// are removed; iterating a CopyOnWriteArrayList walks a
									// snapshot, so removing items during the loop doesn't throw.
									if (!category_name.equalsIgnoreCase(getString(R.string.all_categories)))
										for (ConcurrentHashMap<String, String> item : mOfflineDataSet)
											if (!category_name.equals(item.get("category"))) mOfflineDataSet.remove(item);
									// The online data set is emptied because the list now shows
									// only the filtered stored rows.
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									mProductsArrayAdapter = new ProductsArrayAdapter(getActivity(), row,
											mOfflineDataSet, wantGPS, haveNet, gps);
									
									mListView.setAdapter(mProductsArrayAdapter);
									
									
									CursorUtils.manageCursor(c);
								
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				
				CursorUtils.manageCursor(cursor);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * This method sets the visibility of category icon if it is required!
	 */
	private void setCategoryIconVisibility() {
		if(mDatabaseHelper!=null) {
			
			Cursor cursor = mDatabaseHelper.getProductsExtCategory(StringUtils.EMPTY);
			Log("COUNT: "+cursor.getCount());
			// The spinner is shown only when more than one category row exists, and this method
			// never hides it.
			if( cursor!=null && cursor.getCount() > 1 && spinner!=null) {
				spinner.setVisibility(View.VISIBLE);
			}
			
			CursorUtils.manageCursor(cursor);
		}
	}
	
	/**
	 * Fetches one page of products for a category on a background thread, delivers it to the list
	 * on the UI thread and then saves it to the database.
	 */
	private class ProductsRestAsyncTask extends AsyncTask {

		/**
		 * Holds the category passed in at construction, so the URL uses the category that was
		 * current when the task was created.
		 */
		String category_id = StringUtils.EMPTY;
		
		ProductsRestAsyncTask(String category_id, boolean genericLoad) {
			super(EComProductsListActivity2.this.getActivity(), false);
			this.category_id = category_id;
		}

		@Override
		protected Void doInBackground(String... urls) {

			EComProductsListActivity2.this.Log("URL CALLED: " + urls[0]);
			try {
			if (haveNet) {
				// A network failure or bad JSON throws into the catch below, which clears
				// isDataLoading and shows the "nonet" state.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(
						EComProductsListActivity2.this.getActivity(), urls[0], offlineBody, pBarLayout));
				// deliver the parsed result on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						// A task cancelled by a refresh, a retry or onDestroy doesn't show its
						// rows.
						if (isCancelled()) return;
						onPrePostExecute(mDataSet);
					}
				});

				// The database is written after the UI handoff is posted, so the list doesn't wait
				// for the write; the stored rows later feed offlineListView and the category
				// popup.
				mDatabaseHelper.createOrUpdate(mDataSet, null, "app_products_ecommerce", "no");
				mDatabaseHelper.deleteData(mDeleteSet, "app_products_ecommerce");

			} else {
				EComProductsListActivity2.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog(mProgressDialog);
						offlineListView();
					}
				});
			}
			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				EComProductsListActivity2.this.handleExceptions(mListView, offlineBody,
						pBarLayout, "nonet");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			
			setCategoryIconVisibility();
		}

		/**
		 * lat and lng stay 0.0 unless the launching intent's "hasActiveGPS" extra is "yes". A
		 * category comes first, then the children of parent_id when break_tree is "yes", and
		 * otherwise all products; for example, category_id "a b" is encoded to "a+b", giving
		 * "...&category_id=a+b&lat=0.0&lng=0.0".
		 */
		public String setupRequest() {

			String url = StringUtils.EMPTY;
			try {
				double lat = 0d;
				double lng = 0d;

				if (in.hasExtra("hasActiveGPS") && 
						StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS")) &&
						in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
					lat = gps.getLatitude();
					lng = gps.getLongitude();
				}

				if (StringsUtils.isNotEmpty(category_id)) {
					String categoryUTF = URLEncoder.encode(category_id, "UTF-8");
					url = getBaseUrl("getproductsext")
							+ "&category_id="
							+ categoryUTF
							+ "&lat="
							+ lat
							+ "&lng="
							+ lng;
				} else if (StringsUtils.isNotEmpty(break_tree)
						&& break_tree.equalsIgnoreCase("yes")
						&& StringsUtils.isNotEmpty(parent_id)) {
					String parentId = URLEncoder.encode(parent_id, "UTF-8");
					url = getBaseUrl("getproductsext")
							+ "&childrens_of="
							+ parentId + "&lat=" + lat + "&lng=" + lng;
				} else {
					url = getBaseUrl("getproductsext") + "&lat="
							+ lat + "&lng=" + lng;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return url;
		}
		
		/**
		 * Applies a page of results on the UI thread: a refresh or initial load replaces the
		 * adapter, while a page load appends to the existing one. It then sets the scroll
		 * position, footer and visibility, and finally clears isDataLoading so paging can resume.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {		
			try {
				if (result != null) {
					if ((ptrTriggered || genericLoad) && mProductsArrayAdapter != null) {
						mProductsArrayAdapter.clear();
						mProductsArrayAdapter = null;
					}
					// A missing adapter gets a fresh one. An existing adapter is appended to.
					if (mProductsArrayAdapter == null) {
						// Set our custom array adapter as the ListView's
						// adapter.
						mProductsArrayAdapter = new ProductsArrayAdapter(EComProductsListActivity2.this.getActivity(), row,
								result, wantGPS, haveNet, gps);
					} else {
						for (ConcurrentHashMap<String, String> item : result) {
							mProductsArrayAdapter.add(item);
						}
					}

					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					} 


					mListView.setAdapter(mProductsArrayAdapter);
					// After appending, the selection moves to nine rows before the new end, so
					// with 30 rows it lands on index 21.
					if (loadMore) {
						mListView.setSelection(mProductsArrayAdapter.getCount()
								- 9);
					}
					// On the last page the list jumps to its final row.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(mProductsArrayAdapter.getCount()-1);
					}
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if (genericLoad) {
							mListView.setSelection(0);
						}
					}
				}
		
				mPullRefreshListView.onRefreshComplete();

				dismissPBar();
				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception ee) {
					}
				}
				// A null or empty result hides the list and shows the "nodata" state.
				if (result == null || result.size() == 0) {
					mListView.setVisibility(View.GONE);
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				} else {
					mListView.setVisibility(View.VISIBLE);
				}

				// start activity by push
				if (!ptrTriggered) {
					startActivityByPush("com.zentetix.v2.activities.detailview.EComProductDetailActivity2");						
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Just as a safety check
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			// Runs after both success and failure, so on every path the dialog is dismissed and
			// paging is unblocked.
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}
	}

}
