/*
 * Shows a product list loaded from a REST endpoint, falling back to rows in the local database
 * when there is no network. onCreateContentView wires the retry, pull-to-refresh, item-click and
 * scroll listeners, then starts a ProductsRestAsyncTask on the URL built by setupRequest. The task
 * parses the response in the background, hands the rows to onPrePostExecute on the UI thread, then
 * stores them in the local table. Scrolling to the end starts a second task on nextDataUrl. The
 * shared flags genericLoad, ptrTriggered, loadMore and isDataLoading decide whether a result
 * replaces the list or extends the current adapter.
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
import com.zentetix.v2.activities.detailview.ProductDetailActivityOld2;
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

public final class ProductsListActivity2 extends ZenteTixListActivity {
	
	/**
	 * Read from the "location_id" intent extra in offlineListView and setupRequest; it narrows the
	 * local query and is appended to the internal-link URL.
	 */
	private String location_id = "";
	
	// used for onDestroy stopper
	private ProductsRestAsyncTask loadMoreTask;
	/**
	 * Task for the first page, a retry or a refresh, kept apart from loadMoreTask so a refresh can
	 * cancel both and onDestroy can stop whichever is still running.
	 */
	private ProductsRestAsyncTask productsTask;
	/**
	 * Set to null whenever a full reload is wanted, so the next result builds a fresh adapter
	 * instead of being appended to the old one.
	 */
	private ProductsArrayAdapter mProductsArrayAdapter;
	
	/**
	 * Tapping the category spinner opens the popup that refilters the locally stored products.
	 */
	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopup(ProductsListActivity2.this);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView() {
		
		try {
			
			// The row layout is fetched before any load starts because both the offline and the
			// online paths pass row to the adapter.
			row = getRowLayout();
			
			// custom background for the products list, taken from the app settings table
			if (IPConstants.app_settings.containsKey("app_custom_product_bg"))
				bgContainer.loadImage(
					IPConstants.app_settings.get("app_custom_product_bg"), 
					true, null);

			if (wantGPS && mappa != null) {
				mappa.setVisibility(View.VISIBLE);
				mappa.setOnClickListener(mapListener);
			}

			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			} 
			
			if ((isCategorised || isFromDashBoard) && mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) mBackButton.setIcon("f00a");
			}
			
			// sets visibility of the button to invoke the left menu
			setVisibilityOfLeftMenu();

			// Retry only starts a load when a connection exists; otherwise it just records haveNet
			// as false and the offline message stays.
			tvRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (haveNetConnection()) {
							haveNet = true;
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
							ptrTriggered = false;

							if (offlineBody != null)
								offlineBody.setVisibility(View.GONE);
							if (pBarLayout != null) 
								showPBar();
							// Cancelling first means the old task's UI runnable sees isCancelled()
							// and drops its rows instead of overwriting the new result.
							if (productsTask != null) productsTask.cancel(true);
							productsTask = new ProductsRestAsyncTask(category_id, genericLoad);

							try {
				   				// From SDK 11 the task runs through the SDK11 helper on a thread
				   				// pool; older versions use plain execute.
				   				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				   					SDK11.executeOnThreadPool(productsTask, productsTask.setupRequest());
				   				else productsTask.execute(productsTask.setupRequest());
				   			}catch (java.util.concurrent.RejectedExecutionException e) { }

						} else {
							haveNet = false;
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

					String label = DateUtils.formatDateTime(getApplicationContext(), 
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// ptrTriggered makes onPrePostExecute discard the old adapter and stops a push
					// from opening a detail view after the refresh.
					ptrTriggered = true;
					resetParams();

					// Both tasks are cancelled so a page still arriving from an earlier scroll
					// cannot be appended to the refreshed list.
					if (productsTask != null) productsTask.cancel(true);
					if (loadMoreTask != null) loadMoreTask.cancel(true);
					
					productsTask = new ProductsRestAsyncTask(category_id, genericLoad);
					try {
		   				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		   					SDK11.executeOnThreadPool(productsTask, productsTask.setupRequest());
		   				else productsTask.execute(productsTask.setupRequest());
		   			}catch (java.util.concurrent.RejectedExecutionException e) { }
				}

			});


			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					try {
						// The row id is narrowed to an int to look up the unique id; a missing
						// item throws ItemNotFoundException and no detail screen opens.
						String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));

						if (StringUtils.isNotEmpty(uniqueID)) {
							Intent intent = new Intent(getActivity(), ProductDetailActivityOld2.class);
							intent.putExtra("uniqueid", uniqueID);
							intent.putExtra("adMap", adMap);
							startActivity(intent);
							// Only when the third ad flag is set and an ad manager exists is an ad
							// requested after opening the detail view.
							if (adBools[2] && mManager != null) mManager.requestAdAndShow(2000);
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
					// True once the last visible row is the last item: first 10, visible 6, total
					// 16 gives 17 > 16, while total 17 gives 17 > 17, false.
					boolean loadMore = /* maybe add a padding */
							firstVisibleItem + 1 + visibleItemCount > totalItemCount;

					try {
						// When every row already fits on screen there is nothing more to reveal,
						// so the footer is hidden.
						if (visibleItemCount == totalItemCount)
							tableFooter.setVisibility(View.GONE);

						// isDataLoading blocks overlapping page loads, and the scroll-state check
						// limits loading to scrolling in progress, not the idle state.
						if (loadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
							try {
								// This is the activity's loadMore field, not the local value
								// computed above; both must be true to fetch another page.
								if (ProductsListActivity2.this.loadMore && haveNetConnection()) {
									haveNet = true;
									try {
										// footer shows the current date
										Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
										tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));

										// A nextDataUrl of "EOF" (any case) or an empty one means
										// no further page is requested.
										if (StringsUtils.isNotEmpty(ProductsListActivity2.this.nextDataUrl) 
												&& !ProductsListActivity2.this.nextDataUrl.equalsIgnoreCase("EOF")) {

											isDataLoading = true;
											if (loadMoreTask != null) loadMoreTask.cancel(true);
											loadMoreTask = new ProductsRestAsyncTask(category_id, genericLoad);
											try {
								   				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
								   					SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
								   				else loadMoreTask.execute(nextDataUrl);
								   			}catch (java.util.concurrent.RejectedExecutionException e) { isDataLoading = false; }
										}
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
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Stored so onScroll can tell whether the list is idle.
					mCurrentScrollState = scrollState;
				}
			});

			// Initial load state; an earlier task is cancelled before a new one is started.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			
			if (productsTask != null) productsTask.cancel(true);
			if (loadMoreTask != null) loadMoreTask.cancel(true);
			
			// Without a connection, or while a page is loading, the list is filled from the local
			// database instead.
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				mListView.setVisibility(View.GONE);
				
				productsTask = new ProductsRestAsyncTask(category_id, genericLoad);
				try {
	   				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	   					SDK11.executeOnThreadPool(productsTask, productsTask.setupRequest());
	   				else productsTask.execute(productsTask.setupRequest());
	   			}catch (java.util.concurrent.RejectedExecutionException e) { }
			}
			else
				offlineListView();

		} catch (NumberFormatException e) {
			// Every failure while building the screen ends the same way: progress bar dismissed
			// and the "nodata" state shown.
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} catch (Exception e) {
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}

	}
	
	/**
	 * Clears the load state before a pull-to-refresh. The adapter is only dropped when online, so
	 * offline rows stay visible without a connection.
	 */
	@Override
	public void resetParams() {
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;

		if (mProductsArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			mProductsArrayAdapter.clear();
			mProductsArrayAdapter = null;
		}
		else
			haveNet = haveNetConnection();

		// resets extras if got a push that launch this activity
		removePushExtras();
		// Clearing nextDataUrl stops scroll loading until a new first page has been received.
		nextDataUrl = "";
	}

	/**
	 * Fills the list from the local database, filtered by location and category when the matching
	 * values are non-empty.
	 */
	@Override
	public void offlineListView() {
		haveNet = false;
		Cursor c = null;

		try {
			location_id = in.getStringExtra("location_id");
			
			if (StringsUtils.isNotEmpty(location_id)) {

				if (StringsUtils.isNotEmpty(category_id))
					c = mDatabaseHelper.getFilteredProducts(category_id, location_id);
				else
					c = mDatabaseHelper.getFilteredProducts("", location_id);

			} else {

				if (StringsUtils.isNotEmpty(category_id))
					c = mDatabaseHelper.getFilteredProducts(category_id);
				else
					c = mDatabaseHelper.getFilteredProducts("");
			}

			// If getCount throws, for example on a null cursor, the outer catch shows "nodata".
			if (c.getCount() > 0) {
				
				offlineBody.setVisibility(View.GONE);

				mOfflineDataSet = converter(c);

				mProductsArrayAdapter = new ProductsArrayAdapter(
						getActivity(), row, converter(c), wantGPS, haveNet, gps);

				mListView.setAdapter(mProductsArrayAdapter);
				
				// The footer is removed from the list only when it is hidden and loadMore is
				// false; the catch ignores a failed removal.
				if (tableFooter.getVisibility() == View.GONE && loadMore == false) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch(Exception e) { }
				}

				mListView.setVisibility(View.VISIBLE);
				// The offline toast appears only when the user pulled to refresh and got stored
				// data instead.
				if (ptrTriggered) showOfflineToast();
				
			} else {
				// With no stored rows the message depends on connectivity: "nodata" when online,
				// "nonet" when offline.
				if (haveNetConnection())
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				else
					handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
			}

			CursorUtils.manageCursor(c);
			setCategoryIconVisibility();
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		}
		// Runs after the try as well as the catch, so the progress bar and the refresh spinner
		// always stop.
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		//nothing here as override abstract methods
	}

	@Override
	public void setVariablesForDataSets() {
		//nothing here as override abstract methods
	}

	@Override
	public int getRowLayout() {
		// Layout used for every product row, online or offline.
		return R.layout.products_list_row2;
	}

	@Override
	protected void onDestroy() {
		// Cancelling marks the tasks so their result runnable skips onPrePostExecute once the
		// activity is gone.
		if (productsTask != null) productsTask.cancel(true);
		if (loadMoreTask != null) loadMoreTask.cancel(true);

		super.onDestroy();
	}
	
	// STOP / START to manage when pause/resume/stop/relaunch the app
	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}


	/**
	 * Background loader; the category is captured at construction, so a later change to the
	 * activity's category_id does not affect a task already created.
	 */
	private class ProductsRestAsyncTask extends AsyncTask {
		
		private String category_id = "";

		ProductsRestAsyncTask(String category_id, boolean genericLoad) {
			super(getActivity(), false);
			this.category_id = category_id;
		}

		@Override
		protected Void doInBackground(String ... urls) {
			// urls[0] is the only URL read; it comes from setupRequest or nextDataUrl.
			Log("URL CALLED: " + urls[0]);
			try {
				if (haveNet) {
					
					// queryRESTurl(context, url, offlineBody, pBarLayout)
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = 
							parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));

					// Rows reach the UI before they are written to the database, so the list shows
					// without waiting for the write.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isCancelled()) return;
							onPrePostExecute(mDataSet);
						}
					});

					// Fetched rows are written to the "app_products" table, then the rows in
					// mDeleteSet are deleted from it, so the offline list reflects the server.
					mDatabaseHelper.createOrUpdate(mDataSet, null, 
							"app_products", "no");
					mDatabaseHelper.deleteData(mDeleteSet, "app_products");

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissProgressDialog(mProgressDialog);
							offlineListView();
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in fetch, parse or storage clears isDataLoading, so scrolling can
				// try again, and shows the "nonet" state.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isDataLoading = false;
						handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
					}
				});
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// After the task finishes, the category spinner is shown when more than one category
			// exists.
			setCategoryIconVisibility();
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {

					// For a refresh or a generic load the old adapter is discarded so the new rows
					// replace the list rather than extend it.
					if ((ptrTriggered || genericLoad) && 
							mProductsArrayAdapter != null) {

						mProductsArrayAdapter.clear();
						mProductsArrayAdapter = null;
					}

					if (mProductsArrayAdapter == null) {

						mProductsArrayAdapter = new ProductsArrayAdapter(
								getActivity(), row, result, 
								wantGPS, haveNet, gps);
					}
					else {
						// Otherwise each new row is appended to the existing adapter, which
						// extends the list for a further page.
						for (ConcurrentHashMap<String, String> item : result) {
							mProductsArrayAdapter.add(item);
						}
					}

					if (genericLoad) offlineBody.setVisibility(View.GONE);
					mListView.setAdapter(mProductsArrayAdapter);

					// After appending, the selection moves near the end: with 30 rows it lands on
					// index 21.
					if (loadMore)
						mListView.setSelection(mProductsArrayAdapter.getCount() - 9);
					// When the server reports "EOF" the selection jumps to the last row.
					if (nextDataUrl.equalsIgnoreCase("EOF"))
						mListView.setSelection(mProductsArrayAdapter.getCount() - 1);

					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if (genericLoad) mListView.setSelection(0);
					}
				}
				
				mPullRefreshListView.onRefreshComplete();
				dismissPBar();

				// The footer is detached only when hidden and loadMore is false; the catch ignores
				// a failed removal.
				if (tableFooter.getVisibility() == View.GONE && loadMore == false) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch(Exception e) { }
				}

				// An empty but non-null result hides the list and shows "nodata"; any other result
				// makes the list visible, and a push may then open a detail view unless this was a
				// pull-to-refresh.
				if (result != null && result.size() == 0) {
					mListView.setVisibility(View.GONE);
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");	
				}
				else
					mListView.setVisibility(View.VISIBLE);
				
				// checks if should launch a detail view
				if (!ptrTriggered)
					startActivityByPush("com.zentetix.v2.activities.detailview.ProductDetailActivityOld2");
				
			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}

			// Cleanup runs whether or not the block above failed, so isDataLoading never stays set
			// after a result.
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		/**
		 * Builds the first-page URL by precedence: internal link with location, then category,
		 * then children of parent_id when break_tree is "yes", else all products. Latitude and
		 * longitude stay 0.0 unless the "hasActiveGPS" extra is "yes".
		 */
		@Override
		public String setupRequest() {
			
			try {
				
				double lat = 0.0;
				double lng = 0.0;
				
	    		if (in.hasExtra("hasActiveGPS") && StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS"))
	    				&& in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
	    			lat = gps.getLatitude();
	    			lng = gps.getLongitude();
	    		}

	    		String base = "";
	    		
	    		if (in.getBooleanExtra("isInternalLink", false)) {
	    			
	    			location_id = in.getStringExtra("location_id");
	    			base = getBaseUrl("getproducts")
							+ "&lat=" + lat + "&lng=" + lng + "&location_id=" + location_id;
	    		}
	    		else if (StringsUtils.isNotEmpty(category_id)) {

	    			// The category is URL-encoded, so "Shoes & Bags" is sent as "Shoes+%26+Bags".
	    			String categoryUTF = URLEncoder.encode(category_id, "UTF-8");
					
	    			base = getBaseUrl("getproducts") 
							+ "&category_id=" + categoryUTF + 
							"&lat=" + lat + "&lng=" + lng;
				}
	    		else if (StringsUtils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes") 
		    			&& StringsUtils.isNotEmpty(parent_id)) {
		    			
	    			String parentId = "";
					try {
						parentId = URLEncoder.encode(parent_id, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					base = getBaseUrl("getproducts") + "&childrens_of=" + parentId
							+ "&lat=" + lat + "&lng=" + lng;
				}
	    		else
	    			base = getBaseUrl("getproducts")
							+ "&lat=" + lat + "&lng=" + lng;
				    		
	    		return base;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// An encoding failure yields an empty URL.
			return "";
		}

	}

	// CATEGORY ICON
	// POPUP SECTION
	private void showPopup(final ProductsListActivity2 ctx) {
		// Builds the popup from the stored categories; on dismissal the chosen category refilters
		// the stored products locally, with no network request.
		if (ctx != null) {
			try {
				Cursor cursor = mDatabaseHelper.getProductsCategory("");
				window = new CategoryPopup(ctx, cursor);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (window != null) {
							try {
								String category_name = window.getCategory();
								
								if (StringsUtils.isNotEmpty(category_name)) {
									Cursor c = mDatabaseHelper.getFilteredProducts("");
									mOfflineDataSet = converter(c);
									// Choosing the "all categories" entry keeps every row; any
									// other choice removes rows whose "category" value differs.
									if (!category_name.equalsIgnoreCase(getString(R.string.all_categories)))
										for (ConcurrentHashMap<String, String> item : mOfflineDataSet)
											if (!category_name.equals(item.get("category"))) mOfflineDataSet.remove(item);
									// The online data set is emptied so the list now reflects only
									// the filtered stored rows.
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									mProductsArrayAdapter = new ProductsArrayAdapter(
											getActivity(), row, mOfflineDataSet,
											wantGPS, haveNet, gps);
									mListView.setAdapter(mProductsArrayAdapter);
									CursorUtils.manageCursor(c);
								}
							} catch(Exception e) {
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
	 * The spinner is made visible only when the category query returns more than one row; with one
	 * row it is left as it is.
	 */
	private void setCategoryIconVisibility() {
		if (mDatabaseHelper != null) {
			Cursor cursor = mDatabaseHelper.getProductsCategory("");
			if (cursor != null && cursor.getCount() > 1 && spinner != null)
				spinner.setVisibility(View.VISIBLE);
			CursorUtils.manageCursor(cursor);
		}
	}

}
