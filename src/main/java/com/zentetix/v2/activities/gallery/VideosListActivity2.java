/*
 * Shows a scrollable list of videos for the gallery named by the "Gid" intent extra, with
 * pull-to-refresh, loading of further pages while scrolling, and a fallback to rows in the local
 * database when there is no network. onCreateContentView wires the header, retry, refresh, click
 * and scroll listeners, then starts a VdoRestTask. The task fetches and parses JSON in the
 * background and posts the rows to onPrePostExecute on the UI thread before it stores them in the
 * database. The inherited flags ptrTriggered, genericLoad, loadMore, isDataLoading, haveNet and
 * nextDataUrl are shared by the listeners and the task, and they decide whether a result replaces
 * the list, is appended to it, or gives way to the offline list. Tapping a row opens
 * VideoDetailActivity2 for that row's uniqueid.
 */
package com.zentetix.v2.activities.gallery;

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
import com.zentetix.v2.activities.detailview.VideoDetailActivity2;
import com.zentetix.v2.adapters.gallery.VideosArrayAdapter;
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

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class VideosListActivity2 extends ZenteTixListActivity {


	/**
	 * When null, the next result builds a new adapter instead of appending to the current one.
	 */
	private VideosArrayAdapter videoArrayAdapter;
	/**
	 * Runs the first load, a retry and a pull-to-refresh, and is cancelled before each replacement
	 * so that only the newest request updates the list.
	 */
	private VdoRestTask videosTask;
	/**
	 * Fetches the page at nextDataUrl when scrolling reaches the end of the list.
	 */
	private VdoRestTask loadMoreTask;
	/**
	 * An empty value makes setupRequest ask for "all"; the value is also passed on to the detail
	 * screen.
	 */
	String mGid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();

	}

	@Override
	public void onCreateContentView() {
		try {

			// Read before any task is created, because setupRequest builds the request URL from
			// mGid.
			mGid = in.getStringExtra("Gid");
			row = getRowLayout();
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
			if (IPConstants.app_settings
					.containsKey("app_custom_videogalleries_bg")) {
				bgContainer.loadImage(
						IPConstants.app_settings
								.get("app_custom_videogalleries_bg"), true,
						null);
			}

			// Retry does something only with a connection; it hides the offline message, shows the
			// progress bar and starts a new full request.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (haveNetConnection()) {

						haveNet = true;
						genericLoad = BooleanStatus.setGetOnLoadStatus(false,
								true, false);
						// Cleared so that the result is not treated as a pull-to-refresh, which
						// keeps the push-driven detail opening in onPrePostExecute.
						ptrTriggered = false;

						if (offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}
						if (pBarLayout != null) {
							showPBar();
						}

						// A cancelled task's posted UI update returns early, so the old request
						// cannot overwrite the new one.
						if (videosTask != null) {
							videosTask.cancel(true);
						}
						videosTask = new VdoRestTask(category_id, genericLoad);
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								SDK11.executeOnThreadPool(videosTask,
										videosTask.setupRequest());
							else
								videosTask.execute(videosTask.setupRequest());
						} catch (RejectedExecutionException e) {
						}

					} else {
						haveNet = false;
					}

				}
			});

			// The header is styled only when app_has_header is "YES"; the custom variant passes
			// "photogalleries" as its key.
			if (IPConstants.app_settings.containsKey("app_has_header")
					&& IPConstants.app_settings.get("app_has_header")
							.equalsIgnoreCase("YES")) {
				// set Bg of table header
				if (IPConstants.app_settings
						.containsKey("app_has_custom_header")
						&& IPConstants.app_settings
								.get("app_has_custom_header")
								.equalsIgnoreCase("YES")) {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(
							getActivity(), tableHeader, "photogalleries");
				} else {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(
							getActivity(), tableHeader, null);
				}
				// set title
				if (!isCategorised) {
					if (IPConstants.app_settings
							.containsKey("app_std_title_header_uppercase")
							&& IPConstants.app_settings
									.get("app_std_title_header_uppercase")
									.equalsIgnoreCase("YES")) {
						tvHeaderTitle
								.setText(IPConstants.app_settings
										.get("app_std_videogallery_view_title")
										.toUpperCase());
					} else {
						tvHeaderTitle
								.setText(IPConstants.app_settings
										.get("app_std_videogallery_view_title"));
					}

				} else {
					if (IPConstants.app_settings
							.containsKey("app_std_title_header_uppercase")
							&& IPConstants.app_settings
									.get("app_std_title_header_uppercase")
									.equalsIgnoreCase("YES")) {
						tvHeaderTitle.setText(component.toUpperCase());
					} else {
						tvHeaderTitle.setText(StringsUtils
								.capitalizeFirstLetters(component));
					}

				}

			}

			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Do work to refresh the list here.
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// resetParams sets ptrTriggered and drops the adapter, so the
							// refreshed result replaces the rows rather than being appended.
							resetParams();
							if (videosTask != null) {
								videosTask.cancel(true);
							}
							videosTask = new VdoRestTask(category_id,
									genericLoad);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									SDK11.executeOnThreadPool(videosTask,
											videosTask.setupRequest());
								else
									videosTask.execute(videosTask
											.setupRequest());
							} catch (RejectedExecutionException e) {
							}
						}
					});

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {

							if (haveNetConnection()) {
								try {
									// The row id is narrowed to an int to look up the row's
									// uniqueid; an empty uniqueid means no screen is opened.
									int id_int = NumberUtils
											.safeLongToInt(id);
									String uniqueid = getUniqueId(id_int);

									if (StringUtils.isNotEmpty(uniqueid)) {
										Intent intent = new Intent(
												getActivity(),
												VideoDetailActivity2.class);
										intent.putExtra("uniqueid", uniqueid);
										intent.putExtra("Gid", mGid);
										intent.putExtra("adMap", adMap);
										startActivity(intent);

										// The ad at index 2 is requested only after the detail
										// screen has been started.
										if (adBools[2] && mManager != null) {
											mManager.requestAdAndShow(2000L);
										}
									}
								} catch (ItemNotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {

								showOfflineToast3();

							}
						}
					});

			/*
			 * Implement the OnScrollListener(implement two methods)(AbsListView
			 * view, int scrollState) // (AbsListView view, int firstVisibleItem
			 * ...)
			 */
			mListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							// When every row already fits on screen there is nothing more to
							// scroll to, so the footer is hidden.
							if (visibleItemCount == totalItemCount) {
								tableFooter.setVisibility(View.GONE);
							}

							// load more once the end of the list is reached
							boolean isLoadMore = firstVisibleItem + 1
									+ visibleItemCount > totalItemCount;

							if (isLoadMore && !isDataLoading) {
								// only load while the list is being scrolled
								if (mCurrentScrollState != SCROLL_STATE_IDLE) {

									genericLoad = BooleanStatus
											.setGetOnLoadStatus(false, false,
													false);

									try {
										if (loadMore && haveNetConnection()) {

											haveNet = true;

											try {

												final Calendar cal = Calendar
														.getInstance(getResources()
																.getConfiguration().locale);
												tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal
														.getTime()));

												/*
												 * call for new data, only if url
												 * exists or is not EOF
												 */
												if (StringsUtils
														.isNotEmpty(nextDataUrl)
														&& (!nextDataUrl
																.equalsIgnoreCase("EOF"))) {

													// Set before the task starts so that later onScroll
													// calls do not start a second request;
													// onPrePostExecute or a rejected start clears it.
													isDataLoading = true;
													if (loadMoreTask != null) {
														loadMoreTask.cancel(true);
													}
													// The full-load task is cancelled as well, so its
													// result cannot replace the rows that this page is
													// adding to.
													if (videosTask != null) {
														videosTask.cancel(true);
													}
													loadMoreTask = new VdoRestTask(
															category_id,
															genericLoad);
													try {

														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
															SDK11.executeOnThreadPool(
																	loadMoreTask,
																	nextDataUrl);
														else
															loadMoreTask
																	.execute(nextDataUrl);

													} catch (RejectedExecutionException e) {
														isDataLoading = false;
													}

												}

												// The footer is shown whether or not a page request
												// was started.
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

								} /* END Check Scroll State */

							}
						}

						@Override
						public void onScrollStateChanged(
								AbsListView view, int scrollState) {

							// Recorded so that onScroll can tell an active scroll from an idle
							// list.
							mCurrentScrollState = scrollState;
						}
					});

			// Initial load: the status is recomputed, pending tasks are cancelled and a fresh
			// request starts only when online and no load is running.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
			}
			if (videosTask != null) {
				videosTask.cancel(true);
			}
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				// The list stays hidden until onPrePostExecute receives rows and makes it visible.
				mListView.setVisibility(View.GONE);
				videosTask = new VdoRestTask(category_id, genericLoad);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						SDK11.executeOnThreadPool(videosTask,
								videosTask.setupRequest());
					else
						videosTask.execute(videosTask.setupRequest());
				} catch (RejectedExecutionException e1) {
				}
			} else {
				// Without a connection the stored rows are shown instead.
				offlineListView();
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
			dismissPBar();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			dismissPBar();
		} catch (Exception e) {
			e.printStackTrace();
			dismissPBar();
		}

	}


	
	@Override
	public void setVariablesForDataSets() {}

	@Override
	public void resetParams() {
		// A true ptrTriggered makes onPrePostExecute replace rows and skip the push-driven detail
		// opening.
		ptrTriggered = true;
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		// The adapter is dropped only when online, so the current rows stay on screen if the
		// refresh cannot fetch anything.
		if (videoArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			videoArrayAdapter.clear();
			videoArrayAdapter = null;
		} else {
			haveNet = haveNetConnection();
		}
		
		removePushExtras();
		// Cleared so that loading more cannot request a page of the previous listing.
		nextDataUrl = "";
	}

	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	@Override
	public void offlineListView() {

		haveNet = false;

		try {

			// get data
			Cursor c = mDatabaseHelper.getVideos();

			// Stored rows are shown only when the cursor has at least one row; otherwise an
			// empty-state message is chosen.
			if (c.getCount() > 0) {

				offlineBody.setVisibility(View.GONE);

				mOfflineDataSet = this.converter(c);

				videoArrayAdapter = new VideosArrayAdapter(getActivity(), row,
						mOfflineDataSet);
				mListView.setAdapter(videoArrayAdapter);

				// A hidden footer with no further pages is taken out of the list; a failed removal
				// is ignored.
				if (tableFooter.getVisibility() == View.GONE && (!loadMore)) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception e) {

					}
				}

				dismissPBar();
				mListView.setVisibility(View.VISIBLE);
				// The offline toast is shown only when this fallback came from a pull-to-refresh.
				if (ptrTriggered)
					showOfflineToast();

			} else {
				// No data available (e.g. no local data, with or without
				// an Internet connection)
				if (haveNetConnection()) {

					handleExceptions(mListView, offlineBody, pBarLayout,
							"nodata");

				} else {
					handleExceptions(mListView, offlineBody, pBarLayout,
							"nonet");

				}

			}
			// END Offline Mode

			CursorUtils.manageCursor(c);
			// Ends the pull-to-refresh animation on both branches, after the cursor has been
			// handed to CursorUtils.
			mPullRefreshListView.onRefreshComplete();

		} catch (Exception e) {
			dismissPBar();
			e.printStackTrace();
		}
	}

	@Override
	public int getRowLayout() {
		return R.layout.video_galleries_list_row;
	}

	@Override
	protected void onDestroy() {
		// should cancel current tasks the listener would not be active anymore
		if (videosTask != null) {
			videosTask.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}

		super.onDestroy();
	}

	/*
	 * get the data from Rest call
	 */
	private class VdoRestTask extends
			AsyncTask {

		String categoryName = "";

		VdoRestTask(String categoryName, boolean genericLoad) {
			super(VideosListActivity2.this.getActivity(), false);
			this.categoryName = categoryName;
		}

		@Override
		protected Void doInBackground(final String... url) {

			// url[0] is either setupRequest's URL or nextDataUrl for the next page.
			Log("URL CALLED: " + url[0]);

			if (haveNet) {

				String json = queryRESTurl(VideosListActivity2.this.getActivity(), url[0],
						offlineBody, pBarLayout);

				// A null parse result makes onPrePostExecute fall back to the offline list.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(json);
				// The UI update is posted before the database writes, so rows appear without
				// waiting on storage.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isCancelled()) return;
						onPrePostExecute(mDataSet);
					}
				});

				// Fetched rows are written to the local store, and the entries in mDeleteSet are
				// then removed from the same table.
				mDatabaseHelper.createOrUpdate(mDataSet, null,
						"app_videosgallery", "NO");
				mDatabaseHelper.deleteData(mDeleteSet, "app_videosgallery");
			} else {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Without a network the task shows the stored rows instead of querying.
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
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

			// load data
			try {

				if (result != null) {

					// A pull-to-refresh or a fresh load drops the old adapter so the result
					// replaces the rows. Results are appended when an adapter already exists.
					if (ptrTriggered || genericLoad) {

						if (videoArrayAdapter != null) {

							videoArrayAdapter.clear();
							videoArrayAdapter = null;
						}
					}

					if (videoArrayAdapter == null) {
						videoArrayAdapter = new VideosArrayAdapter(
								VideosListActivity2.this.getActivity(), row, result);
					} else {

						for (ConcurrentHashMap<String, String> item : result) {
							videoArrayAdapter.add(item);
						}

					}

					// dismiss/remove data no net message
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListView.setAdapter(videoArrayAdapter);
					// After a page load the list scrolls nine rows above the end; with 35 rows
					// that is index 26, near where the new rows begin.
					if (loadMore) {
						// position where the listview should scroll
						mListView.setSelection(videoArrayAdapter.getCount()
								- 9);
					}
					// "EOF" means there are no more pages, so the list scrolls to its last row.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(videoArrayAdapter.getCount() - 1);
					}

					// A load that is not a page load hides the footer, and a fresh load also
					// returns to the top.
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

				if (tableFooter.getVisibility() == View.GONE && (!loadMore)) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception e) {

					}
				}
				// An empty result still shows the "nodata" state even though an adapter was set.
				if (result != null && result.size() != 0) {

					mListView.setVisibility(View.VISIBLE);
				} else {
					// No data exception handler
					handleExceptions(mListView, offlineBody, pBarLayout,
							"nodata");
				}
				dismissProgressDialog(mProgressDialog);

				// Manage Ads
				setAd();
				
				// A push-requested detail screen is opened only after loads that are not a
				// pull-to-refresh.
				if (!ptrTriggered) {
					startActivityByPush("com.zentetix.v2.activities.detailview.VideoDetailActivity2");
				}

			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}

			// Cleared on success and on failure, so loading more can start again.
			isDataLoading = false;

		}

		/**
		 * Builds the listing URL: with mGid "12" it appends "&gid=12", and with an empty mGid it
		 * appends "&gid=all".
		 */
		public String setupRequest() {
			String url;

			if (StringsUtils.isNotEmpty(mGid)) {
				url = getBaseUrl("getvideos") + "&gid=" + mGid;
			} else {
				url = getBaseUrl("getvideos") + "&gid=" + "all";
			}
			return url;
		}

	} /* END Get REST VDOGals */

	@Override
	protected void onStop() {
		// Ends the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An analytics session is opened each time the activity becomes visible and is paired with
		// the call in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
