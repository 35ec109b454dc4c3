/*
 * Shows a list of photo galleries fetched from a REST endpoint, saves the rows in a local
 * database, and shows the saved rows when there is no network. onCreateContentView styles the
 * header from app settings, wires the retry, pull-to-refresh, row-click and scroll listeners, and
 * then starts the first load. Each load runs a PhotosRestTask. Its background step queries and
 * parses the URL, passes the rows to onPrePostExecute on the UI thread, and then writes them to
 * the "app_galleries" table. The inherited flags genericLoad, ptrTriggered, loadMore and
 * isDataLoading decide whether a result replaces or extends the adapter, and when scrolling may
 * request the page held in nextDataUrl.
 */
package com.zentetix.v2.activities.gallery;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.adapters.gallery.PhotoGalleriesArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.CustomNavButton;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class PhotoGalleriesListActivity2 extends ZenteTixListActivity {

	/**
	 * Task used for the first load, retry and pull-to-refresh. Each place that assigns it cancels
	 * the previous instance first.
	 */
	private PhotosRestTask photosTask;
	/**
	 * Task used for paging from the scroll listener. Pull-to-refresh and the first load cancel it
	 * so that a pending page does not land on a fresh list.
	 */
	private PhotosRestTask loadMoreTask;
	/**
	 * A null adapter makes the next result build a new adapter instead of appending to this one.
	 */
	private PhotoGalleriesArrayAdapter photoGalleryArrayAdapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The content is built right after the base setup, so the first gallery request starts
		// during creation.
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		try {

			row = getRowLayout();

			if (IPConstants.app_settings
					.containsKey("app_custom_photo_gallery_bg"))
				bgContainer.loadImage(
						IPConstants.app_settings
								.get("app_custom_photo_gallery_bg"), true, null);

			LinearLayout headerContainer = (LinearLayout) findViewById(R.id.header_container);

			float density = getResources().getDisplayMetrics().density;

			// Integer.parseInt throws NumberFormatException when the key is missing or not
			// numeric. The outer catch then skips the remaining setup, including the listeners and
			// the first load. Heights of 44 or less keep the layout height. For example, "60" at
			// density 2.0 gives 60 × (2 + 1) = 180 px.
			if (Integer
					.parseInt(IPConstants.app_settings.get("app_navbar_height")) > 44) {
				RelativeLayout.LayoutParams layoutParams_headerContainer = (RelativeLayout.LayoutParams) headerContainer
						.getLayoutParams();
				layoutParams_headerContainer.height = Math
						.round(Integer
								.parseInt(IPConstants.app_settings
										.get("app_navbar_height")) * (density + density/2.0f));
				headerContainer.setLayoutParams(layoutParams_headerContainer);
			}

			/**
			 * Get navbar background and logo
			 * */

			BitmapDrawable navbarBg = (BitmapDrawable) BitmapLoader.getImage(
					IPConstants.app_settings.get("app_std_navbar_image_bg"),
					getActivity());

			header.setBackgroundDrawable(navbarBg);

			ImageView logoContainer = (ImageView) header
					.findViewById(R.id.logo_container);
			Drawable logoImg = BitmapLoader.getImage(
					IPConstants.app_settings.get("app_logo"), getActivity());

			// On screens with density below 1, such as 0.75, the logo gets a fixed width of 119 px
			// and wrap-content height.
			if (density < 1) {
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) logoContainer
						.getLayoutParams();
				layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParam.width = (int) Math.round(119.0f);
				logoContainer.setLayoutParams(layoutParam);
			}

			// The logo is scaled only when "scale_navbarlogo" equals "yes", ignoring case. Any
			// other value, or no key at all, sets the drawable unchanged.
			if (IPConstants.app_settings.containsKey("scale_navbarlogo")) {

				if (IPConstants.app_settings.get("scale_navbarlogo")
						.equalsIgnoreCase("yes")) {
					scaleLogo(logoContainer, logoImg);
				} else {
					logoContainer.setImageDrawable(logoImg);
				}

			} else {
				logoContainer.setImageDrawable(logoImg);
			}

			mBackButton = (CustomNavButton) findViewById(R.id.btn_back);
			// The back button is shown only when the screen was opened from the dashboard and the
			// layout contains the button.
			if (isFromDashBoard) {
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

				@Override
				public void onClick(View v) {
					// Without a connection, retry only clears haveNet and leaves the offline
					// screen as it is.
					if (haveNetConnection()) {
						haveNet = true;
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, true,
								false);
						ptrTriggered = false;

						if (offlineBody != null)
							offlineBody.setVisibility(View.GONE);

						if (pBarLayout != null)
							showPBar();

						if (photosTask != null)
							photosTask.cancel(true);
						photosTask = new PhotosRestTask(
								IPConstants.app_settings.get("userid"),
								category_id, genericLoad);

						// Before Honeycomb the task runs through execute; from Honeycomb on it
						// goes through the SDK11 thread-pool helper. A rejected submission is
						// caught and ignored, so no request starts.
						try {
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								SDK11.executeOnThreadPool(photosTask,
										photosTask.setupRequest());
							} else {
								photosTask.execute(photosTask.setupRequest());
							}
						} catch (RejectedExecutionException e) {
						}

					} else
						haveNet = false;
				}
			});

			setTableHeaderTitle("photogalleries");

			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// The label is the current date and time in abbreviated form, shown as
							// the last-updated text of the pull header.
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// ptrTriggered is set before the new task starts. onPrePostExecute
							// then replaces the adapter, and the offline path shows its toast.
							// resetParams also clears loadMore and nextDataUrl, so paging stays
							// off until a response supplies a new next URL.
							ptrTriggered = true;
							resetParams();

							// Both tasks are cancelled. The UI runnable in doInBackground checks
							// isCancelled, so the rows of a superseded task are not shown.
							if (photosTask != null)
								photosTask.cancel(true);
							if (loadMoreTask != null)
								loadMoreTask.cancel(true);

							photosTask = new PhotosRestTask(
									IPConstants.app_settings.get("userid"),
									category_id, genericLoad);

							try {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									SDK11.executeOnThreadPool(photosTask,
											photosTask.setupRequest());
								} else {
									photosTask.execute(photosTask
											.setupRequest());
								}
							} catch (RejectedExecutionException e) {
							}

						}
					});

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter,
								View view, int position, long itemID) {

							try {
								// The row id is narrowed to int with safeLongToInt before the
								// lookup. Only a non-empty id opens the grid screen, which
								// receives the id as "Gid" together with adMap.
								String gid = getUniqueId(NumberUtils
										.safeLongToInt(itemID));

								if (StringUtils.isNotEmpty(gid)) {

									Intent i = new Intent(getActivity(),
											PhotoGalleryGridActivity2.class);

									i.putExtra("Gid", gid);
									i.putExtra("adMap", adMap);
									startActivity(i);
								}
							} catch (ItemNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			mListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScroll(final AbsListView view,
								final int firstVisibleItem,
								final int visibleItemCount,
								final int totalItemCount) {

							// When every row fits on screen there is nothing to page into, so the
							// footer is hidden.
							if (visibleItemCount == totalItemCount) {
								tableFooter.setVisibility(View.GONE);
							}

							// near the end of the list
							final boolean isLoadMore = firstVisibleItem + 1
									+ visibleItemCount > totalItemCount;

							// For example, with first 10, visible 8 and total 18, the test is 10 +
							// 1 + 8 = 19 > 18, so it is true. With total 20 it is false. Paging
							// therefore triggers once the last row comes into view.
							if (isLoadMore) {
								if (!isDataLoading) {
									// Requiring a non-idle scroll state keeps the onScroll calls
									// made during layout from requesting a page. isDataLoading
									// keeps a second page request out while one is pending.
									if (mCurrentScrollState != SCROLL_STATE_IDLE) {

										genericLoad = BooleanStatus
												.setGetOnLoadStatus(false,
														false, false);

										try {
											if (PhotoGalleriesListActivity2.this.loadMore == true
													&& haveNetConnection()) {
												haveNet = true;

												try {
													Calendar cal = Calendar
															.getInstance(getResources()
																	.getConfiguration().locale);

													tvFooterDate.setText(TimeDateUtils
															.formatWithLocale2(cal
																	.getTime()));
													// An empty nextDataUrl or the marker "EOF" means
													// there is no further page. isDataLoading is set
													// before the request, and it is cleared again if the
													// submission is rejected or when onPrePostExecute
													// ends.
													if (StringsUtils
															.isNotEmpty(nextDataUrl)
															&& !nextDataUrl
																	.equalsIgnoreCase("EOF")) {
														isDataLoading = true;
														if (loadMoreTask != null)
															loadMoreTask
																	.cancel(true);
														loadMoreTask = new PhotosRestTask(
																IPConstants.app_settings
																		.get("userid"),
																category_id,
																genericLoad);

														try {
															if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
																SDK11.executeOnThreadPool(
																		loadMoreTask,
																		nextDataUrl);
															} else {
																loadMoreTask
																		.execute(nextDataUrl);
															}
														} catch (RejectedExecutionException e) {
															isDataLoading = false;
														}
													}
													tableFooter
															.setVisibility(View.VISIBLE);
												} catch (RejectedExecutionException e) {
													tableFooter
															.setVisibility(View.GONE);
												} catch (Exception e) {
													tableFooter
															.setVisibility(View.GONE);
												}
											} else {
												haveNet = false;
												tableFooter
														.setVisibility(View.GONE);
											}
										} catch (IllegalStateException e) {
											e.printStackTrace();
											tableFooter
													.setVisibility(View.GONE);
										}

									}
								}

							}
						}

						@Override
						public void onScrollStateChanged(final AbsListView view,
								final int scrollState) {
							// This stored state is what the idle check in onScroll reads.
							mCurrentScrollState = scrollState;
						}
					});

			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			if (photosTask != null)
				photosTask.cancel(true);

			if (loadMoreTask != null)
				loadMoreTask.cancel(true);

			// The first load starts only when haveNet and genericLoad are true and no load is
			// pending. Otherwise the cached galleries are shown. The list stays hidden until a
			// non-empty result makes it visible.
			photosTask = new PhotosRestTask(
					IPConstants.app_settings.get("userid"), category_id,
					genericLoad);

			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				mListView.setVisibility(View.GONE);
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(photosTask,
								photosTask.setupRequest());
					} else {
						photosTask.execute(photosTask.setupRequest());
					}
				} catch (RejectedExecutionException e) {
				}
			} else {
				offlineListView();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public void resetParams() {
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		if (photoGalleryArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			photoGalleryArrayAdapter.clear();
			photoGalleryArrayAdapter = null;
		} else
			haveNet = haveNetConnection();
		removePushExtras();

		nextDataUrl = "";
	}

	@Override
	public void offlineListView() {
		haveNet = false;
		try {

			Cursor c = mDatabaseHelper.getImageGalleries();

			if (c.getCount() > 0) {

				offlineBody.setVisibility(View.GONE);

				mOfflineDataSet = converter(c);

				photoGalleryArrayAdapter = new PhotoGalleriesArrayAdapter(
						getActivity(), row, mOfflineDataSet);

				mListView.setAdapter(photoGalleryArrayAdapter);

				// The footer view is removed only when it is hidden and no paging is active. The
				// catch absorbs the case where the footer is no longer attached.
				if (tableFooter.getVisibility() == View.GONE) {
					if (!loadMore) {
						try {
							mListView.removeFooterView(tableFooter);
						} catch (Exception e) {
						}
					}
				}

				dismissPBar();
				mListView.setVisibility(View.VISIBLE);

				if (ptrTriggered) {
					showOfflineToast();
				}
			} else {
				if (haveNetConnection()) {
					handleExceptions(mListView, offlineBody, pBarLayout,
							"nodata");

				} else {
					handleExceptions(mListView, offlineBody, pBarLayout,
							"nonet");
				}

			}

			CursorUtils.manageCursor(c);

			mPullRefreshListView.onRefreshComplete();

		} catch (Exception e) {
			dismissPBar();
			e.printStackTrace();
		}
	}

	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	public int getRowLayout() {
		return R.layout.photo_galleries_list_row;
	}

	private class PhotosRestTask extends AsyncTask {

		String categoryName = "";

		PhotosRestTask(String userId, String categoryName, boolean getOnLoad) {
			super(getActivity(), false);
			this.categoryName = categoryName;
		}

		@Override
		protected Void doInBackground(String... url) {

			Log("URL CALLED: " + url[0]);

			if (haveNet) {
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(
						getActivity(), url[0], offlineBody, pBarLayout));

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A task cancelled by a later refresh or retry returns here before it
						// touches the adapter.
						if (isCancelled()) return;
						onPrePostExecute(mDataSet);
					}
				});

				mDatabaseHelper.createOrUpdate(mDataSet, null,
						"app_galleries", "NO");
				mDatabaseHelper.deleteData(mDeleteSet, "app_galleries");

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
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

		@Override
		public void onPrePostExecute(
				
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

			try {

				if (result != null) {

					// A pull-to-refresh or first load replaces the adapter. A page result
					// appends to the existing one.
					if (ptrTriggered || genericLoad) {
						if (photoGalleryArrayAdapter != null) {
							photoGalleryArrayAdapter.clear();
							photoGalleryArrayAdapter = null;
						}
					}

					if (photoGalleryArrayAdapter == null) {
						photoGalleryArrayAdapter = new PhotoGalleriesArrayAdapter(
								getActivity(), row, result);
					} else {
						for (ConcurrentHashMap<String, String> item : result) {
							photoGalleryArrayAdapter.add(item);
						}

					}

					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}

					mListView.setAdapter(photoGalleryArrayAdapter);

					// After a page append, the list selects the row nine from the end to stay near
					// what was being read. For example, with 30 rows, position 21 is selected.
					if (loadMore) {
						mListView.setSelection(photoGalleryArrayAdapter
								.getCount() - 9);
					}

					// When nextDataUrl is "EOF", no more pages follow, so the list jumps to the
					// last row.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(photoGalleryArrayAdapter
								.getCount() - 1);
					}

					// Outside paging, the footer is hidden, and a first load scrolls back to the
					// top.
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);

						if (genericLoad) {
							mListView.setSelection(0);
						}

					}

				} else {
					offlineListView();
				}

				// The progress bar and the refresh animation are ended for both a null and a
				// non-null result.
				dismissPBar();

				mPullRefreshListView.onRefreshComplete();

				if (tableFooter.getVisibility() == View.GONE) {
					if (!loadMore) {
						try {
							mListView.removeFooterView(tableFooter);
						} catch (Exception e) {
						}
					}
				}

				if (result != null) {
					// A response with no rows is shown as the "nodata" state; a null result keeps
					// the offline fallback above.
					if (result.size() != 0) {

						mListView.setVisibility(View.VISIBLE);
					} else {
						handleExceptions(mListView, offlineBody, pBarLayout,
								"nodata");
					}

				}

				setAd();

				dismissProgressDialog(mProgressDialog);
			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			// isDataLoading is cleared after every result, including failures, which allows the
			// scroll listener to page again.
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// Returns the URL for the first page. Later pages use nextDataUrl from the scroll
			// listener instead.
			return getBaseUrl("getgalleries");
		}
	}
	
	@Override
	public float getDensity(){
		// Reads the density from the hosting activity's display metrics.
		float dp=getActivity().getResources().getDisplayMetrics().density;
		
		return dp;
	}

	@Override
	protected void onStop() {
		// The analytics session is ended before the base onStop runs, pairing with the start in
		// onStart.
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts after the base onStart, so each visible period of the
		// screen is counted once.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
