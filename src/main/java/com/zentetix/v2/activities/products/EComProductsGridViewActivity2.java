/*
 * Shows e-commerce products in a pull-to-refresh grid. Pages come from a REST endpoint, and rows
 * cached in the local database are used when there is no connection. onCreateContentView wires the
 * listeners and starts a ProductsRestAsyncTask on the URL built by setupRequest; the task parses
 * the response, hands it to onPrePostExecute on the UI thread, then stores it in
 * app_products_ecommerce. Scrolling to the last item starts a second task on nextDataUrl whose
 * rows are appended, while a pull-down calls resetParams and reloads the first page. The shared
 * flags genericLoad, ptrTriggered, loadMore, haveNet and isDataLoading decide whether a result
 * replaces or extends the adapter and whether another page may start.
 */
package com.zentetix.v2.activities.products;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zentetix.v2.activities.detailview.EComProductDetailActivity2;
import com.zentetix.v2.adapters.ProductsGridViewAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CategoryPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class EComProductsGridViewActivity2 extends ZenteTixListActivity {

	private GridView mGridView;

	/**
	 * Task for the first page, started by the initial load, the retry button and pull-to-refresh;
	 * each of these cancels the previous instance before replacing it.
	 */
	private ProductsRestAsyncTask productsTask;

	/**
	 * Task for follow-up pages read from nextDataUrl, kept apart from productsTask so a pull-down
	 * can cancel both while the retry button cancels only the first-page task.
	 */
	private ProductsRestAsyncTask loadMoreTask;

	private ProductsGridViewAdapter mProductsGridViewAdapter;

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * Reassigned from the intent's location_id extra by both offlineListView and setupRequest, so
	 * it holds whatever the intent carried at the later of those calls.
	 */
	private String location_id = "";
	
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_grid_view, R.id.grid_view_container);
		// mView is the container handed to handleExceptions for every error state below.
		mView = findViewById(R.id.grid_view_container);
		onCreateContentView();
	}

	/*
	 * Specific CreateView per il GridView
	 */
	@Override
	public void onCreateContentView() {
		try {
			// The grid item layout held in row is passed to every ProductsGridViewAdapter built
			// later.
			row = getRowLayout();
			if (IPConstants.app_settings
					.containsKey("app_custom_product_bg")) {
				bgContainer.loadImage(
						IPConstants.app_settings
								.get("app_custom_product_bg"),
						Boolean.TRUE, null);
			}
			// Setto il pulsante per la navigazione con la mappa
			if (wantGPS && mappa != null) {
				// Map and category buttons start hidden; setCategoryIconVisibility reveals the
				// category button once the database holds more than one category.
				mappa.setVisibility(View.GONE);
				mappa.setOnClickListener(mapListener);
			}
			// Setto il pulsante per il cambio di categoria
			if (spinner != null) {
				spinner.setVisibility(View.GONE);
				spinner.setOnClickListener(changeCategoryListener);
			}
			if ((isCategorised || isFromDashBoard) && mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) {
					mBackButton.setIcon("f00a");
				}
			}
			setVisibilityOfLeftMenu();
			// Retry reloads only when a connection exists; without one, haveNet is set false and
			// the offline panel stays as it is.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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
							// Cancelling first matters because the task's UI runnable checks
							// isCancelled, so a late result from the replaced task is dropped
							// instead of mixing into the grid.
							if (productsTask != null) {
								productsTask.cancel(true);
							}
							productsTask = new ProductsRestAsyncTask(
									category_id, genericLoad);
							try {
								// On API 11 and later the task is run through
								// SDK11.executeOnThreadPool, otherwise through plain execute; both
								// use the same URL.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(productsTask,
											productsTask.setupRequest());
								} else {
									productsTask
											.execute(productsTask.setupRequest());
								}
							} catch (RejectedExecutionException ree) {
								// Ignore exception
							}
						} else {
							haveNet = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
			mGridView = mPullRefreshGridView.getRefreshableView();
			mGridView.setPadding(8, 8, 5, 8);
			mPullRefreshGridView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

						@Override
						public void onPullDownToRefresh(
								final PullToRefreshBase<GridView> refreshView) {
							String label = DateUtils
									.formatDateTime(
											getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// ptrTriggered makes onPrePostExecute replace the adapter, suppresses
							// the push-driven detail launch and lets offlineListView show the
							// offline toast if the refresh falls back to cached rows.
							ptrTriggered = true;
							// resetParams empties nextDataUrl and clears loadMore, so paging
							// starts over from the first page.
							resetParams();
							if (productsTask != null) {
								productsTask.cancel(true);
							}
							if (loadMoreTask != null) {
								loadMoreTask.cancel(true);
							}
							productsTask = new ProductsRestAsyncTask(
									category_id, genericLoad);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(productsTask,
											productsTask.setupRequest());
								} else {
									productsTask
											.execute(productsTask.setupRequest());
								}
							} catch (RejectedExecutionException ree) {
								// Ignore exception
							}
						}

						// Pull-up is unused; further pages are requested by the scroll listener
						// instead.
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<GridView> refreshView) {
						}
					});
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try {
						// The adapter id is narrowed to an int and mapped to the product's unique
						// id; an empty id opens nothing, and ItemNotFoundException is only logged.
						String uniqueID = getUniqueId(NumberUtils
								.safeLongToInt(id));
						if (StringUtils.isNotEmpty(uniqueID)) {
							Intent intent = new Intent(getActivity(),
									EComProductDetailActivity2.class);
							intent.putExtra("uniqueid",
									uniqueID);
							intent.putExtra("adMap",
									adMap);
							startActivity(intent);
							// The flag at adBools index 2 decides whether an ad request follows
							// opening the detail screen.
							if (adBools[2] && mManager != null) {
								mManager.requestAdAndShow(2000L);
							}
						}
					} catch (ItemNotFoundException infe) {
						infe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			// Setto la tableheader nel caso l'applicazione lo richieda
			if (IPConstants.app_settings
					.containsKey("product_gridview_has_header")
					&& IPConstants.app_settings.get(
							"product_gridview_has_header").equalsIgnoreCase(
							"yes")) {
				// The header is added only when the app setting product_gridview_has_header equals
				// "yes", ignoring case.
				addGridViewHeader(R.id.header);
				setTableHeaderTitle("products");
			}
			LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
			// The footer holds a rotating progress image that is visible while a next page is
			// loading and hidden otherwise.
			mRotateAnimation = CustomProgressBar.getAnimation();
			tableFooter = (LinearLayout) getLayoutInflater().inflate(
					R.layout.gridview_footer, null);
			mPBarImageView = (ImageView) tableFooter
					.findViewById(R.id.pBar_image);
			tableFooter.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			footer.addView(tableFooter);
			mPBarImageView.startAnimation(mRotateAnimation);
			mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					boolean isLoadMore = false;
					try {
						// Guarda se mi trovo alla fine della lista passo 1
						if (visibleItemCount == totalItemCount) {
							// When every item already fits on screen there is nothing to page to,
							// so the footer is hidden.
							tableFooter.setVisibility(View.GONE);
						}
						// Guarda se mi trovo alla fine della lista passo 2
						if (firstVisibleItem + 1 + visibleItemCount <= totalItemCount) {
							isLoadMore = false;
						} else {
							isLoadMore = true;
						}
						/*
						 * 1. isLoadMore è true se sono state passate le due
						 * condizioni sopra
						 * 
						 * 2. Verifica se c'è connessione
						 */
						if (isLoadMore && !isDataLoading
								&& mCurrentScrollState != 0) {
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
							try {
								if (loadMore && haveNetConnection()) {
									haveNet = true;
									try {
										// An empty nextDataUrl (as after resetParams) or the value
										// "EOF" means there is no further page, so no task is
										// started.
										if (StringsUtils.isNotEmpty(nextDataUrl)
												&& !nextDataUrl
														.equalsIgnoreCase("EOF")) {
											isDataLoading = true;
											if (loadMoreTask != null) {
												loadMoreTask.cancel(true);
											}
											loadMoreTask = new ProductsRestAsyncTask(
													category_id, genericLoad);
											try {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
													SDK11.executeOnThreadPool(
															loadMoreTask,
															nextDataUrl);
												} else {
													loadMoreTask
															.execute(nextDataUrl);
												}
											} catch (RejectedExecutionException ree) {
												// If the pool refuses the task, isDataLoading is
												// cleared so that a later scroll can try again.
												isDataLoading = false;
											}
										}
										tableFooter.setVisibility(View.VISIBLE);
									} catch (RejectedExecutionException ree) {
										tableFooter.setVisibility(View.GONE);
									} catch (Exception e) {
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
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					mCurrentScrollState = scrollState;

				}
			});
			/*
			 * Tutte le variabili vengono settate alle condizioni di default.
			 */
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			if (productsTask != null) {
				productsTask.cancel(true);
			}
			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
			}
			// Se c'è rete
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				// The grid stays hidden until onPrePostExecute or offlineListView makes it visible
				// with data.
				mGridView.setVisibility(View.GONE);
				productsTask = new ProductsRestAsyncTask(category_id,
						genericLoad);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(productsTask,
								productsTask.setupRequest());
					} else {
						productsTask.execute(productsTask.setupRequest());
					}
				} catch (RejectedExecutionException ree) {
					// Ignore exception
				}
			} else {
				offlineListView();
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			dismissPBar();
			handleExceptions(mView, offlineBody, pBarLayout,"nodata");
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();
			dismissPBar();
			handleExceptions(mView, offlineBody, pBarLayout,"nodata");
		} catch (Exception e) {
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mView, offlineBody, pBarLayout,"nodata");
		}
	}

	@Override
	public void resetParams() {
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		// The adapter is dropped only when a connection exists, so cached rows stay on screen when
		// a refresh cannot reach the server.
		if (mProductsGridViewAdapter != null && haveNetConnection()) {
			haveNet = true;
			mProductsGridViewAdapter.clear();
			mProductsGridViewAdapter = null;
		} else {
			haveNet = haveNetConnection();
		}
		removePushExtras();
		nextDataUrl = "";
	}

	@Override
	public void offlineListView() {
		haveNet = false;
		Cursor c = null;
		try {
			// Four queries are possible, depending on whether location_id and category_id are
			// non-empty; an empty argument is passed when no category is set.
			location_id = in.getStringExtra("location_id");
			if (StringsUtils.isNotEmpty(location_id)) {
				if (StringsUtils.isNotEmpty(category_id)) {
					c = mDatabaseHelper.getFilteredProductsExt(category_id,
							location_id);
				} else {
					c = mDatabaseHelper.getFilteredProductsExt("", location_id);
				}
			} else {
				if (StringsUtils.isNotEmpty(category_id)) {
					c = mDatabaseHelper.getFilteredProductsExt(category_id);
				} else {
					c = mDatabaseHelper.getFilteredProductsExt("");
				}
			}
			// Example: if the chosen query returns no rows, the panel shows "nodata" when a
			// connection exists and "nonet" when it does not.
			if (c.getCount() > 0) {
				offlineBody.setVisibility(View.GONE);
				// mOfflineDataSet keeps the converted rows so the category popup and other screens
				// can reuse them.
				mOfflineDataSet = converter(c);
				mProductsGridViewAdapter = new ProductsGridViewAdapter(
						getActivity(), row, converter(c), wantGPS, haveNet, gps);
				mGridView.setAdapter(mProductsGridViewAdapter);
				mGridView.setVisibility(View.VISIBLE);
				if (ptrTriggered) {
					showOfflineToast();
				}
			} else {
				if (haveNetConnection()) {
					handleExceptions(mView, offlineBody, pBarLayout,"nodata");
				} else {
					handleExceptions(mView, offlineBody, pBarLayout,"nonet");
				}
			}
			// manageCursor releases the cursor once its rows have been converted.
			CursorUtils.manageCursor(c);
			setCategoryIconVisibility();
		} catch (Exception e) {
			e.printStackTrace();
			handleExceptions(mView, offlineBody, pBarLayout,"nodata");
		}
		// These run on every path, including failures, so neither the progress bar nor the
		// pull-to-refresh spinner stays on after an offline fallback.
		dismissPBar();
		mPullRefreshGridView.onRefreshComplete();
	}
	
	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		//non implementato
	}

	@Override
	public void setVariablesForDataSets() {
		//non implementato
	}

	/*
	 * Override per settare il layout della riga del LIST
	 */
	@Override
	public int getRowLayout() {
		return R.layout.product_grid_item;
	}

	/*
	 * Define a OnClickListener that opens the category popup.
	 */
	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showPopup(EComProductsGridViewActivity2.this);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling both tasks makes their UI runnables return early, so no result is applied
		// after the activity is destroyed.
		if (productsTask != null) {
			productsTask.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}
		super.onDestroy();
	}

	private class ProductsRestAsyncTask extends AsyncTask {

		/**
		 * Captured at construction and shadowing the activity's field, so a task keeps the
		 * category it was created for even if the activity's value changes.
		 */
		String category_id = "";

		ProductsRestAsyncTask(String category_id, boolean genericLoad) {
			super(EComProductsGridViewActivity2.this.getActivity(), false);
			this.category_id = category_id;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			try {
				if (haveNet) {
					// Parsing happens on the background thread; the grid update is posted to the
					// UI thread before the database writes, so the display does not wait for them.
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(),
							urls[0], offlineBody, pBarLayout));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A task cancelled by a refresh, a retry or onDestroy drops its result
							// here.
							if (isCancelled()) return;
							onPrePostExecute(mDataSet);
						}
					});
					// Rows are saved, then rows collected in mDeleteSet are removed, keeping the
					// cache in step with the server for the next offline load.
					mDatabaseHelper.createOrUpdate(mDataSet, null,
							"app_products_ecommerce", "no");
					mDatabaseHelper.deleteData(mDeleteSet,
							"app_products_ecommerce");
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissProgressDialog(mProgressDialog);
							// Offline
							offlineListView();
						}

					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// isDataLoading is cleared so a failed page fetch does not block every later
				// scroll request.
				isDataLoading = false;
				handleExceptions(mView, offlineBody, pBarLayout,"nonet");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// Runs after the background work, so categories just written to the database can now
			// show the category button.
			setCategoryIconVisibility();
		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {
					// A pull-down or a first load replaces the existing rows, while a load-more
					// result, which leaves both flags false, is appended.
					if (ptrTriggered || genericLoad) {
						if (mProductsGridViewAdapter != null) {
							mProductsGridViewAdapter.clear();
							mProductsGridViewAdapter = null;
						}
					}
					// With no adapter the result becomes the whole data set; with one it is appended.
					if (mProductsGridViewAdapter == null) {
						mProductsGridViewAdapter = new ProductsGridViewAdapter(
								getActivity(), row, result, wantGPS, haveNet,
								gps);
					} else {
						for (ConcurrentHashMap<String, String> iterator : result) {
							mProductsGridViewAdapter.add(iterator);
						}
					}
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mGridView.setAdapter(mProductsGridViewAdapter);
					// After a page is appended the grid is scrolled back near the new rows.
					// Example: with 45 rows, selection goes to position 36, nine before the end.
					if (loadMore) {
						mGridView
								.setSelection(mProductsGridViewAdapter
										.getCount()
										- 9);
					}
					// On the last page the final item is selected instead.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mGridView
								.setSelection(mProductsGridViewAdapter
										.getCount() - 1);
					}
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if (genericLoad) {
							mGridView.setSelection(0);
						}
					}
				}
				mPullRefreshGridView.onRefreshComplete();
				dismissPBar();
				// An empty list hides the grid and shows "nodata"; a null result leaves the grid
				// visible with whatever it already had.
				if (result != null && result.size() == 0) {
					mGridView.setVisibility(View.GONE);
					handleExceptions(mView, offlineBody, pBarLayout,"nodata");
				} else {
					mGridView.setVisibility(View.VISIBLE);
				}
				// A pending push target opens the detail screen only after a normal load, not
				// after a pull-down.
				if (!ptrTriggered) {
					startActivityByPush("com.zentetix.v2.activities.detailview.EComProductDetailActivity2");
				}
			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			dismissProgressDialog(mProgressDialog);
			// Cleared last, on both success and failure, so the scroll listener may request the
			// next page.
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			String totalUrl = "";
			try {
				// Coordinates are sent as 0 unless the intent's hasActiveGPS extra is "yes".
				double lat = 0, lng = 0;
				if (in.hasExtra("hasActiveGPS")
						&& StringsUtils.isNotEmpty(in
								.getStringExtra("hasActiveGPS"))) {
					if (in.getStringExtra("hasActiveGPS")
							.equalsIgnoreCase("yes")) {
						lat = gps.getLatitude();
						lng = gps.getLongitude();
					}
				}
				final boolean isInternal = in.getBooleanExtra(
						"isInternalLink", false);
				// URL precedence: internal link with location_id, then category_id, then
				// break_tree "yes" with parent_id as childrens_of, else coordinates only.
				if (isInternal) {
					location_id = in
							.getStringExtra("location_id");
					totalUrl = getBaseUrl("getproductsext")
							+ "&lat="
							+ lat
							+ "&lng="
							+ lng
							+ "&location_id="
							+ location_id;
				} else if (StringsUtils.isNotEmpty(category_id)) {
					// Example: category "Shoes & Bags" becomes "Shoes+%26+Bags", giving base +
					// "&category_id=Shoes+%26+Bags&lat=0.0&lng=0.0" when GPS is off.
					String categoryUTF = URLEncoder.encode(category_id, "UTF-8");
					totalUrl = getBaseUrl("getproductsext")
							+ "&category_id="
							+ categoryUTF
							+ "&lat="
							+ lat
							+ "&lng="
							+ lng;
				} else if (StringsUtils.isNotEmpty(break_tree)
						&& break_tree
								.equalsIgnoreCase("yes")
						&& StringsUtils.isNotEmpty(parent_id)) {
					String parentIDUTF = "";
					try {
						parentIDUTF = URLEncoder.encode(parent_id, "UTF-8");
					} catch (UnsupportedEncodingException uee) {
						// If encoding fails, the request still goes out with an empty childrens_of
						// value.
						uee.printStackTrace();
					}
					totalUrl = getBaseUrl("getproductsext")
							+ "&childrens_of="
							+ parentIDUTF
							+ "&lat="
							+ lat
							+ "&lng=" + lng;
				} else {
					totalUrl = getBaseUrl("getproductsext")
							+ "&lat=" + lat + "&lng=" + lng;
				}
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
			// An encoding failure in the category branch returns "" as the URL.
			return totalUrl;

		}
	}

	private void showPopup(final EComProductsGridViewActivity2 ctx) {
		if (ctx != null) {
			Cursor cursor = null;
			try {
				// The popup is filled from the category query with an empty filter, listing every
				// stored category.
				cursor = mDatabaseHelper.getProductsExtCategory("");
				window = new CategoryPopup(ctx, cursor);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if (window != null) {
							try {
								String category_name = window.getCategory();
								// Choosing a category in the popup reloads the grid from the
								// database; the cursor is released after conversion. The rows come
								// from app_products_ecommerce, as the popup's categories do (it
								// read app_products, the plain products' table).
								if (StringsUtils.isNotEmpty(category_name)) {
									Cursor cursor = mDatabaseHelper
											.getFilteredProductsExt("");
									mOfflineDataSet = converter(cursor);
									// The match is case-sensitive on the row's "category" key,
									// while the all-categories label is compared ignoring case.
									// Removing inside the loop is allowed because a
									// CopyOnWriteArrayList iterates over a snapshot.
									if (!category_name.equalsIgnoreCase(getString(R.string.all_categories)))
										for (ConcurrentHashMap<String, String> item : mOfflineDataSet)
											if (!category_name.equals(item.get("category"))) mOfflineDataSet.remove(item);
									// mOnlineDataSet is emptied, so only the filtered cached rows
									// back the grid after a category choice.
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									mProductsGridViewAdapter = new ProductsGridViewAdapter(
											getActivity(), row,
											mOfflineDataSet, wantGPS,
											haveNet, gps);
									mGridView
											.setAdapter(mProductsGridViewAdapter);
									CursorUtils.manageCursor(cursor);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});
				// The category cursor is released once the popup has been built.
				CursorUtils.manageCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		// Analytics sessions bracket the time the activity is visible, ending in onStop and
		// starting in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				"YOUR_FLURRY_API_KEY");
	}
	
	private void setCategoryIconVisibility() {
		if (mDatabaseHelper != null) {
			Cursor cursor = mDatabaseHelper.getProductsExtCategory("");
			Log("COUNT: " + cursor.getCount());
			// Example: with a single category the button stays hidden, and with two or more it
			// becomes visible.
			if (cursor != null && cursor.getCount() > 1) {
				if (spinner != null) {
					spinner.setVisibility(View.VISIBLE);
				}
			}
			CursorUtils.manageCursor(cursor);
		}
	}

}
