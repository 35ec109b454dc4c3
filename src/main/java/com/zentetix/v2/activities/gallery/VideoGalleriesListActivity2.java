/*
 * Shows a list of video galleries fetched from a REST endpoint, keeps a copy in the local
 * database, and falls back to that copy when there is no connection. The first load, the retry
 * button and pull-to-refresh each cancel the running task and start a new VideoRestTask on the
 * gallery URL. Scrolling near the end starts a separate load-more task on nextDataUrl. Each task
 * parses the response off the UI thread and hands the rows to onPrePostExecute on the UI thread,
 * which either rebuilds or appends to the adapter. Flags inherited from the base activity
 * (genericLoad, ptrTriggered, loadMore, isDataLoading, haveNet) decide which of these paths runs,
 * and both task fields are cancelled before a new task replaces them.
 */
package com.zentetix.v2.activities.gallery;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.adapters.gallery.VideoGalleriesArrayAdapter;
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

public final class VideoGalleriesListActivity2 extends ZenteTixListActivity {

	/**
	 * Null until the first rows arrive. It is set back to null whenever a full reload must rebuild
	 * the list rather than append to it.
	 */
	private VideoGalleriesArrayAdapter videoGalleryArrayAdapter;
	/**
	 * Task for the first page. It is started by the initial load, retry and pull-to-refresh.
	 */
	private VideoRestTask videosTask;
	/**
	 * Task for further pages. It is kept apart from videosTask so that paging can be cancelled on
	 * its own.
	 */
	private VideoRestTask loadMoreTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		try {
			row = getRowLayout();
			// The back button is wired only when the screen was opened from the dashboard.
			if (isFromDashBoard && mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard) {
					mBackButton.setIcon("f00a");
				}
			}

			setVisibilityOfLeftMenu();

			if (IPConstants.app_settings.containsKey("app_custom_videogalleries_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_videogalleries_bg"), true, null);
			}

			// Retry only acts when a connection exists. Without one it just records haveNet as
			// false, and the offline message stays on screen.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (haveNetConnection()) {
						VideoGalleriesListActivity2.this.haveNet = true;
						if (offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}
						if (pBarLayout != null) {
							showPBar();
						}
						// Recomputes genericLoad for a fresh load. That value later decides
						// whether onPrePostExecute clears the adapter and scrolls back to the top.
						genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
						ptrTriggered = false;
						// A task still in flight is cancelled so its UI runnable returns early
						// instead of overwriting the new results.
						if (videosTask != null) {
							videosTask.cancel(true);
						}
						videosTask = new VideoRestTask(category_id, genericLoad);
						try {
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
								SDK11.executeOnThreadPool(videosTask, videosTask.setupRequest());
							else
								videosTask.execute(videosTask.setupRequest());
						}
						catch (RejectedExecutionException e) {
						}
					}
					else {
						VideoGalleriesListActivity2.this.haveNet = false;
					}
				}
			});

			if (IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("YES")) {
				if (IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("YES")) {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, "photogalleries");
				}
				else {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, null);
				}
				if (!isCategorised) {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("YES")) {
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_videogallery_view_title").toUpperCase());
					}
					else {
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_videogallery_view_title"));
					}
				}
				else {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("YES")) {
						tvHeaderTitle.setText(component.toUpperCase());
					}
					else {
						tvHeaderTitle.setText(StringsUtils.capitalizeFirstLetters(component));
					}
				}
			}

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Stamps the pull-to-refresh header with the current date and time in
					// abbreviated form.
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Marks this load as user-initiated. The offline fallback then shows a toast,
					// and the load skips push-driven navigation.
					ptrTriggered = true;
					// Clears paging state and, when online, drops the adapter so the refreshed
					// rows replace the old ones.
					resetParams();
					if (videosTask != null) {
						videosTask.cancel(true);
					}
					if (loadMoreTask != null) {
						loadMoreTask.cancel(true);
					}
					videosTask = new VideoRestTask(category_id, genericLoad);
					try {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							SDK11.executeOnThreadPool(videosTask, videosTask.setupRequest());
						else
							videosTask.execute(videosTask.setupRequest());
					}
					catch (RejectedExecutionException e) {
					}
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					try {
						// Maps the clicked row id to a gallery id. Only a non-empty id opens the
						// videos screen, and the ad map is passed along with it.
						String gid = getUniqueId(NumberUtils.safeLongToInt(id));
						if (StringUtils.isNotEmpty(gid)) {
							Intent intent = new Intent(getActivity(), VideosListActivity2.class);
							intent.putExtra("Gid", gid);

							intent.putExtra("adMap", adMap);
							startActivity(intent);
							adBools[2].booleanValue();
						}
					}
					catch (ItemNotFoundException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The load-more condition is true once the last row is on screen. For example,
					// first=5, visible=10, total=15 gives 16 > 15 (true), while first=4 gives 15 >
					// 15 (false).
					boolean isLoadMore = ((firstVisibleItem + 1 + visibleItemCount) > totalItemCount) ? true : false;
					if (visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}
					if (isLoadMore && !isDataLoading) {
						// Requiring a non-idle scroll state means a layout pass that merely shows
						// the last row does not start a page load.
						if (mCurrentScrollState != SCROLL_STATE_IDLE) {

							genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

							try {
								if (loadMore && haveNetConnection()) {
									haveNet = true;
									try {
										Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
										tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
										// An empty nextDataUrl or the value "EOF" means no further
										// page to fetch, so no task starts.
										if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
											// Set before the task starts so repeated onScroll
											// calls during the fetch do not queue duplicate loads.
											isDataLoading = true;
											if (loadMoreTask != null) {
												loadMoreTask.cancel(true);
											}
											loadMoreTask = new VideoRestTask(category_id, genericLoad);
											try {
												if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
													SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
												else
													loadMoreTask.execute(nextDataUrl);
											}
											catch (RejectedExecutionException e) {
												// Cleared when the executor rejects the task so that
												// a later scroll can try again.
												isDataLoading = false;
											}
										}
										tableFooter.setVisibility(View.VISIBLE);
									}
									catch (RejectedExecutionException e) {
										tableFooter.setVisibility(View.GONE);
									}
									catch (Exception e) {
										tableFooter.setVisibility(View.GONE);
									}
								}
								else {
									haveNet = false;
									tableFooter.setVisibility(View.GONE);
								}
							}
							catch (IllegalStateException e) {
								e.printStackTrace();
								tableFooter.setVisibility(View.GONE);
							}
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					mCurrentScrollState = scrollState;
				}

			});

			// Initial load. genericLoad computed here must be true, and the screen online with no
			// load running, before the network path is taken; otherwise cached rows are shown.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			if (videosTask != null) {
				videosTask.cancel(true);
			}
			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
			}
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				// The list stays hidden until onPrePostExecute or the offline path makes it
				// visible.
				mListView.setVisibility(View.GONE);
				videosTask = new VideoRestTask(category_id, genericLoad);
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						SDK11.executeOnThreadPool(videosTask, videosTask.setupRequest());
					else
						videosTask.execute(videosTask.setupRequest());
				}
				catch (RejectedExecutionException e) {
				}
			}
			else {
				offlineListView();
			}
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resetParams() {
		// Leaves genericLoad false, so later logic treats the next load as a refresh rather than
		// the first load.
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
		loadMore = false;
		// The adapter is discarded only when online. Offline, it is kept and haveNet simply
		// records the lack of a connection.
		if (videoGalleryArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			videoGalleryArrayAdapter.clear();
			videoGalleryArrayAdapter = null;
		}
		else {
			haveNet = haveNetConnection();
		}
		removePushExtras();
		// An empty next-page URL blocks scroll paging at the isNotEmpty check until a new value is
		// set.
		nextDataUrl = "";
	}

	@Override
	public void offlineListView() {
		// Forces offline mode, so any task started afterwards skips the network and comes back
		// here.
		this.haveNet = false;
		try {
			// Rows come from the gallery cache that doInBackground fills after each successful
			// fetch.
			Cursor c = mDatabaseHelper.getVideoGalleries();
			if (c.getCount() > 0) {
				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(c);
				videoGalleryArrayAdapter = new VideoGalleriesArrayAdapter(getActivity(), row, mOfflineDataSet);
				mListView.setAdapter(videoGalleryArrayAdapter);
				// The footer is removed only when it is hidden and no further page is expected.
				// The removal is attempted inside a try so that a failure there does not abort the
				// rest of the method.
				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					}
					catch (Exception e) {
					}
				}
				dismissPBar();
				mListView.setVisibility(View.VISIBLE);
				// The toast appears only for a pull-to-refresh, so a normal offline start shows
				// cached rows silently.
				if (ptrTriggered) {
					showOfflineToast();
				}
			}
			else {
				// With an empty cache, the message depends on the connection: "nodata" when
				// online, "nonet" when offline.
				if (haveNetConnection()) {
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
				else {
					handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
				}
			}
			// Runs for both the empty and non-empty cache.
			CursorUtils.manageCursor(c);
			// Ends the pull-to-refresh animation even when nothing was shown.
			mPullRefreshListView.onRefreshComplete();
		}
		catch (Exception e) {
			dismissPBar();
			e.printStackTrace();
		}
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public int getRowLayout() {
		return R.layout.video_galleries_list_row;
	}

	@Override
	protected void onDestroy() {
		// Cancelling here makes posted runnables return early, so no results are applied to a
		// destroyed screen.
		if (videosTask != null) {
			videosTask.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	private class VideoRestTask extends AsyncTask {

		String categoryName = "";

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			// haveNet is read on the background thread, so it reflects the state when the task
			// actually runs.
			if (haveNet) {
				// Fetch and parse happen off the UI thread. Only the finished data set is handed
				// to the UI.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A cancelled task does not touch the UI, but the database writes below
						// still run.
						if (isCancelled()) return;
						onPrePostExecute(mDataSet);
					}
				});
				// cache the items in the database.
				mDatabaseHelper.createOrUpdate(mDataSet, null, "app_videogalleries", "NO");
				// Removes cached galleries listed in mDeleteSet so that the offline copy stays in
				// step with the server.
				mDatabaseHelper.deleteData(mDeleteSet, "app_videogalleries");
			}
			else {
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
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {
					// A refresh or first load starts a new adapter. A load-more leaves the
					// existing adapter so that the else branch appends the new page.
					if ((ptrTriggered || genericLoad) && videoGalleryArrayAdapter != null) {
						videoGalleryArrayAdapter.clear();
						videoGalleryArrayAdapter = null;
					}
					if (videoGalleryArrayAdapter == null) {
						videoGalleryArrayAdapter = new VideoGalleriesArrayAdapter(getActivity(), row, result);
					}
					else {
						for (ConcurrentHashMap<String, String> item : result) {
							videoGalleryArrayAdapter.add(item);
						}
					}
					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListView.setAdapter(videoGalleryArrayAdapter);
					if (loadMore) {
						// Keeps the view near where paging began. For example, 30 rows select row
						// 21.
						mListView.setSelection(videoGalleryArrayAdapter.getCount() - 9);
					}
					// "EOF" marks the last page, so the view jumps to the final row.
					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(videoGalleryArrayAdapter.getCount() - 1);
					}
					// With no more pages, the loading footer is hidden. A first load also returns
					// to the top row.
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
					catch (Exception e) {
					}
				}
				// An empty result shows the "nodata" state; a null result keeps the offline
				// fallback above.
				if (result != null && result.size() != 0) {
					mListView.setVisibility(View.VISIBLE);
				}
				else if (result != null) {
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
				dismissProgressDialog(mProgressDialog);
				setAd();
				// Push-driven navigation to the videos screen runs only on loads the user did not
				// pull to refresh.
				if (!ptrTriggered) {
					startActivityByPush("com.zentetix.v2.activities.gallery.VideosListActivity2");
				}

			}
			catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			// Cleared after both success and failure so that scroll paging can start again.
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// Gallery list endpoint for the first page, retry and refresh. Load-more passes
			// nextDataUrl to execute instead.
			return getBaseUrl("getvideogalleries");
		}

		VideoRestTask(String categoryName, boolean genericLoad) {
			super(VideoGalleriesListActivity2.this.getActivity(), false);
			this.categoryName = categoryName;
		}

	}

}
