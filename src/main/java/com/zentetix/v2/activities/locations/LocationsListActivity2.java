/*
 * Shows a list of locations that is filled from a REST endpoint when online and from the local
 * database otherwise. It adds pull-to-refresh, page-by-page loading on scroll, a category filter
 * popup and a map button. Each list load from the network goes through LocationsLoadTask:
 * setupRequest builds the query URL, doInBackground fetches and parses it and posts
 * onPrePostExecute to the UI thread to build or extend the adapter, then stores the rows in the
 * database. The flags genericLoad, ptrTriggered, loadMore and isDataLoading are shared by the
 * listeners and the task and decide whether a result replaces or extends the list. Before starting
 * a task the code cancels the previous one held in the same field, and onDestroy cancels both.
 */
package com.zentetix.v2.activities.locations;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Fenronex.DBHelperExtended;
import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.detailview.LocationDetailActivity2;
import com.zentetix.v2.activities.loginregistration.TabGroupActivity;
import com.zentetix.v2.adapters.LocationsArrayAdapter;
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

public final class LocationsListActivity2 extends ZenteTixListActivity {

    /**
     * Task for the first load, retries and pull-to-refresh; it is cancelled and replaced each time
     * one of these starts.
     */
    private LocationsLoadTask locationsTask;
    /**
     * Task for the next page requested from onScroll, kept apart from locationsTask so that paging
     * and refreshing can be cancelled separately.
     */
    private LocationsLoadTask loadMoreTask;
    /**
     * Null until the first result or offline query arrives; resetParams and a refresh set it back
     * to null so the next result builds a fresh adapter instead of appending.
     */
    private LocationsArrayAdapter locationsArrayAdapter;

    // -----------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All view setup and the first load run here, after super.onCreate has run.
        onCreateContentView();
    }

    // ----------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    public void onCreateContentView() {
        /* Load the custom background image if one is configured */
        try {
            // row is read later by every LocationsArrayAdapter built in this class, so it must be
            // set before any load can finish.
            row = getRowLayout();
            if (IPConstants.app_settings.containsKey("app_custom_locations_bg")) {
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_locations_bg"), true, null);
            }

            // The back button appears only when the list is opened for a category or from the
            // dashboard; only the dashboard case changes its icon.
            if ((isCategorised || isFromDashBoard) && mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setOnClickListener(backListener);
                if (isFromDashBoard) {
                    mBackButton.setIcon("f00a");
                }
            }

            setVisibilityOfLeftMenu();
            // The map button is wired only when GPS use is on; otherwise it keeps whatever
            // visibility the layout gives it.
            if (wantGPS) {
                // enable button
                if (mappa != null) {
                    mappa.setVisibility(View.VISIBLE);
                    mappa.setOnClickListener(mapListener);
                }
            }

            if (spinner != null) {
                spinner.setVisibility(View.VISIBLE);
                spinner.setOnClickListener(changeCategoryListener);
            }

            tvRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // A retry counts as a fresh load, not a pull-to-refresh, so ptrTriggered
                        // is cleared and onPrePostExecute will not show the refresh-specific
                        // behaviour.
                        genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
                        ptrTriggered = false;

                        if (offlineBody != null) {
                            offlineBody.setVisibility(View.GONE);
                        }
                        if (pBarLayout != null) {
                            showPBar();
                        }

                        // haveNet is refreshed here because the LocationsArrayAdapter built by the
                        // result receives it.
                        if (haveNetConnection()) {
                            haveNet = true;
                        } else {
                            haveNet = false;
                        }

                        // Only the first-load task is replaced here; a paging task that is still
                        // running is left alone.
                        if (locationsTask != null) {
                            locationsTask.cancel(true);
                        }
                        locationsTask = new LocationsLoadTask(category_id, genericLoad);
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
                            } else {
                                locationsTask.execute(locationsTask.setupRequest());
                            }
                        } catch (RejectedExecutionException rej) {

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Set the text of the header on top
            setTableHeaderTitle("locations");

            // Set a listener to be invoked when the list should be refreshed.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Do work to refresh the list here.

                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Setting ptrTriggered makes onPrePostExecute drop the current adapter, and it
                    // also stops the push-driven detail launch at the end of that method.
                    ptrTriggered = true;
                    // resetParams runs before the new task is built so that nextDataUrl is empty
                    // and the old rows are cleared while online.
                    resetParams();
                    if (locationsTask != null) {
                        locationsTask.cancel(true);
                    }
                    // Both tasks are cancelled so that a late page from the old list cannot be
                    // appended to the refreshed one.
                    if (loadMoreTask != null) {
                        loadMoreTask.cancel(true);
                    }

                    locationsTask = new LocationsLoadTask(category_id, genericLoad);
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
                        } else {
                            locationsTask.execute(locationsTask.setupRequest());
                        }
                    } catch (RejectedExecutionException rej) {

                    }

                }
            });

            // open the detail view for the tapped location
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    try {
                        // The row id is narrowed to int and mapped to the location's unique id; an
                        // empty id leaves the tap without effect.
                        String unique_id = getUniqueId(NumberUtils.safeLongToInt(id));
                        if (StringUtils.isNotEmpty(unique_id)) {
                            Intent i = new Intent(getActivity(), LocationDetailActivity2.class);
                            i.putExtra("uniqueid", unique_id);
                            i.putExtra("adMap", adMap);

                            startActivity(i);
                            // An interstitial ad is requested only when the third entry of adBools
                            // is set and an ad manager exists, after the detail screen is started.
                            if (adBools[2] && mManager != null) {
                                mManager.requestAdAndShow(2000L);
                            }
                        }
                    } catch (ItemNotFoundException nfe) {
                        nfe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean loadMore = false;

                    // When every row fits on screen there is nothing to page to, so the footer is
                    // hidden.
                    if (visibleItemCount == totalItemCount) {
                        tableFooter.setVisibility(View.GONE);

                    }

                    // only load more once the end of the list is reached
                    loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
                    // Nothing loads unless the end of the list is reached, no page is already
                    // loading and the user is actively scrolling; onScroll calls made while the
                    // list is idle (for example after a layout pass) are ignored. Example: first
                    // 20, visible 10, total 30 gives 20+1+10 = 31 > 30, so it loads; first 19
                    // gives 30 > 30, so it does not.
                    if (!loadMore || isDataLoading || mCurrentScrollState == SCROLL_STATE_IDLE) {
                        return;
                    }
                    // A page load must not count as a generic load, or onPrePostExecute would
                    // replace the list instead of appending to it.
                    genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

                    try {
                        // This reads the activity field loadMore, not the local variable of the
                        // same name, and paging happens only when it is set and the device is
                        // online.
                        if (LocationsListActivity2.this.loadMore && haveNetConnection()) {
                            haveNet = true;
                            try {
                                // The footer shows the current time, formatted for the device
                                // locale, as the time of this page request.
                                Calendar calendar = Calendar.getInstance(getResources().getConfiguration().locale);
                                tvFooterDate.setText(TimeDateUtils.formatWithLocale2(calendar.getTime()));

                                // No request starts when nextDataUrl is empty or equals EOF in any
                                // letter case; isDataLoading is set first so that further scroll
                                // events are ignored until onPrePostExecute clears it.
                                if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
                                    isDataLoading = true;

                                    if (loadMoreTask != null) {
                                        loadMoreTask.cancel(true);
                                    }

                                    loadMoreTask = new LocationsLoadTask(category_id, genericLoad);
                                    try {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                            // The next-page URL is used as is; setupRequest is not
                                            // called for paging.
                                            SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
                                        } else {
                                            loadMoreTask.execute(nextDataUrl);
                                        }
                                    } catch (RejectedExecutionException rej) {
                                        // If the executor rejects the task, the flag is cleared
                                        // again so that a later scroll can retry.
                                        isDataLoading = false;
                                    }
                                }

                                // The footer is shown even when no page request was started
                                // because nextDataUrl was empty or EOF.
                                tableFooter.setVisibility(View.VISIBLE);
                            } catch (RejectedExecutionException rejec) {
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

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The stored state is what the idle check in onScroll reads.
                    mCurrentScrollState = scrollState;
                }
            });
            // The first load is marked as generic so that its result replaces any list and scrolls
            // back to the top.
            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
            ptrTriggered = false;
            if (locationsTask != null) {
                locationsTask.cancel(true);
            }

            if (loadMoreTask != null) {
                loadMoreTask.cancel(true);
            }

            // The list stays hidden during the first online load; onPrePostExecute makes it
            // visible when rows arrive, and without network the local database fills it instead.
            if (haveNet && genericLoad && !isDataLoading) {
                haveNet = true;
                mListView.setVisibility(View.GONE);

                // Load All!!!
                locationsTask = new LocationsLoadTask(category_id, genericLoad);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        SDK11.executeOnThreadPool(locationsTask, locationsTask.setupRequest());
                    } else {
                        locationsTask.execute(locationsTask.setupRequest());
                    }
                } catch (RejectedExecutionException rej) {

                }

            } else {
                // populate the list view via offline mode
                offlineListView();
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Resources.NotFoundException nfex) {
            nfex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnBool;

        // Back stops GPS updates when GPS is in use but still lets the superclass handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && wantGPS) {
            gps.setCanGetLocation(false);
            gps.stopUsingGPS();
        }

        // Home is consumed here (true is returned) after stopping GPS; every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
            if (wantGPS) {
                gps.setCanGetLocation(false);
                gps.stopUsingGPS();
            }
            returnBool = true;
        } else {
            returnBool = super.onKeyDown(keyCode, event);
        }

        return returnBool;
    }

    // ---------------------------------------------------------------------
    private View.OnClickListener mapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The map screen opens only when online; otherwise a toast is shown and haveNet is
            // cleared.
            if (haveNetConnection()) {
                haveNet = true;
                Intent i = null;
                try {
                    // The GPS tracker is created on first use so that the current latitude and
                    // longitude can be passed to the map screen.
                    if (gps == null) {
                        gps = new GPSTracker(getActivity());
                    }
                    i = new Intent(getActivity(), LocationsOnMapActivity2.class);
                    i.putExtra("CurLat", gps.getLatitude());
                    i.putExtra("CurLng", gps.getLongitude());
                    i.putExtra("table", "app_locations");

                    // A category passed to this screen is forwarded to the map; without one, the
                    // number of rows in the adapter is sent as updated_loc.
                    if (in.hasExtra("category")) {
                        i.putExtra("category", in.getStringExtra("category"));
                    } else {
                        i.putExtra("updated_loc", locationsArrayAdapter.getCount());
                    }

                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                haveNet = false;
                showOfflineToast3();
            }
        }
    };

    // ------------------------------------------------------------------------------------
    @Override
    public void resetParams() {
        // Clears the load flags so that the next result is treated neither as a generic load nor
        // as a page.
        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
        loadMore = false;
        // Old rows are dropped only when online; offline, the current list stays visible because
        // no new data could replace it.
        if (locationsArrayAdapter != null && haveNetConnection()) {
            haveNet = true;
            locationsArrayAdapter.clear();
            locationsArrayAdapter = null;
        } else {
            haveNet = haveNetConnection();
        }

        // A pending row offset greater than 1 is scrolled by once and then zeroed so that it is
        // not applied again.
        if (rowSpace > 1) {
            mListView.scrollBy(0, rowSpace);
            rowSpace = 0;
        }

        removePushExtras();
        // An empty nextDataUrl blocks paging in onScroll until a new next-page URL is set.
        nextDataUrl = "";
    }

    // ---------------------------------------------------------------------
    @Override
    public Activity getActivity() {
        // When the intent carries fromParent equal to YES in any case, the hosting
        // TabGroupActivity is used as the context for intents, adapters and tasks; otherwise the
        // activity field is.
        if (getIntent() != null && getIntent().hasExtra("fromParent")
                && getIntent().getStringExtra("fromParent").equalsIgnoreCase("YES")) {
            return (TabGroupActivity) this.getParent();
        }
        return activity;
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void setVariablesForDataSets() {

    }

    // ---------------------------------------------------------------
    @Override
    public void offlineListView() {
        // Offline mode: the adapter built below receives haveNet as false.
        haveNet = false;
        Cursor c = null;

        // One-tier mode filters by category name. Choosing the all-categories label turns the
        // stored name into an empty string, and setupRequest later encodes that same field.
        if (isOneTier && StringsUtils.isNotEmpty(categoryName)) {

            if (categoryName.equalsIgnoreCase(getString(R.string.all_categories))) {
                categoryName = "";
            }

            c = mDatabaseHelper.getLocationsFilteredByCategoryName(categoryName);
        } else {
            // Otherwise the list is filtered by category id when there is one, and by nothing at
            // all when there is none.
            if (StringsUtils.isNotEmpty(category_id)) {
                c = mDatabaseHelper.getLocationsFilteredByCategoryId(category_id);
            } else {
                c = mDatabaseHelper.getLocations();
            }
        }

        // An empty cursor shows the nodata message when the network is reachable and the nonet
        // message when it is not.
        if (c.getCount() > 0) {
            offlineBody.setVisibility(View.GONE);
            mOfflineDataSet = converter(c);
            locationsArrayAdapter = new LocationsArrayAdapter(getActivity(), row, mOfflineDataSet, wantGPS, haveNet,
                    gps);
            mListView.setAdapter(locationsArrayAdapter);

            // The footer is removed only when it is hidden and no paging is pending; removal
            // errors are ignored.
            if (tableFooter.getVisibility() == View.GONE && !loadMore) {
                try {
                    mListView.removeFooterView(tableFooter);
                } catch (Exception e) {
                }
            }

            mListView.setVisibility(View.VISIBLE);

            // A pull-to-refresh that ends up offline tells the user that cached data is shown.
            if (ptrTriggered) {
                showOfflineToast();
            }
        } else {
            if (haveNetConnection()) {
                handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
            } else {
                handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
            }
        }

        // These run on both paths so that the progress bar and the pull indicator always stop and
        // the cursor is passed to CursorUtils.
        dismissPBar();
        CursorUtils.manageCursor(c);
        mPullRefreshListView.onRefreshComplete();
    }

    // --------------------------------------------------------------------------------------
    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet) {
    }

    // ----------------------------------------------------------------------------
    @Override
    public int getRowLayout() {
        // Every adapter in this class inflates this row layout through the row field.
        return R.layout.locations_list_row;
    }

    // ----------------------------------------------------------------------------
    private View.OnClickListener changeCategoryListener = new View.OnClickListener() {
        // Opens the category popup; the choice is applied in the popup's dismiss listener.
        @Override
        public void onClick(View v) {
            // We need to show the popup so the user can
            // show a list of available categories
            showPopup(LocationsListActivity2.this);
        }
    };

    // -------------
    /**
     * This class runs the AsyncTask for retrieving the data
     * from the server via REST
     * 
     */
    private class LocationsLoadTask extends AsyncTask {

        /**
         * Holds the category id from the moment the task is built, so later changes to the
         * activity field do not change this request's URL.
         */
        private String category_id = "";

        /**
         * Get the category id we should find locations for and whether this is
         * a generic load or not
         * 
         * @param category_id
         */
        LocationsLoadTask(final String category_id, boolean genericLoad) {
            // The genericLoad argument is not stored; onPrePostExecute reads the activity's
            // genericLoad field at the time it runs.
            super(LocationsListActivity2.this.getActivity(), false);
            this.category_id = category_id;

        }

        @Override
        protected Void doInBackground(String... urls) {

            // Only the first URL is used, so execute must be given exactly one URL.
            Log("URL CALLED: " + urls[0]);
            try {
                // When online, the response is parsed on the background thread and the list update
                // is posted to the UI thread; the update is skipped if the task was cancelled by
                // then.
                if (haveNetConnection()) {
                    final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(
                            getActivity(), urls[0], offlineBody, pBarLayout));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCancelled()) return;
                            onPrePostExecute(mDataSet);
                        }
                    });

                    // Database writes run on the background thread after the UI update has been
                    // posted, so the list may already show the rows before they are stored.
                    mDatabaseHelper.createOrUpdate(mDataSet, null, "app_locations", "NO");
                    mDatabaseHelper.deleteData(mDeleteSet, "app_locations");
                } else {
                    // no network: fall back to the offline data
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
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            // All list updates are done in onPrePostExecute, which doInBackground posts to the UI
            // thread; this method only defers to the superclass.
            super.onPostExecute(unusedresult);
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            try {
                if (result != null) {
                    // Refreshes and generic loads replace the adapter. Paging appends to it.
                    if ((ptrTriggered || genericLoad) && locationsArrayAdapter != null) {
                        locationsArrayAdapter.clear();
                        locationsArrayAdapter = null;
                    }
                    if (locationsArrayAdapter == null) {

                        locationsArrayAdapter = new LocationsArrayAdapter(getActivity(), row, result, wantGPS,
                                haveNet, gps);
                    } else {
                        for (ConcurrentHashMap<String, String> item : result) {
                            locationsArrayAdapter.add(item);
                        }
                    }

                    // Only a generic load hides the offline panel and shows the map button again.
                    if (genericLoad) {
                        offlineBody.setVisibility(View.GONE);
                        if (wantGPS) {
                            mappa.setVisibility(View.VISIBLE);
                        }
                    }

                    mListView.setAdapter(locationsArrayAdapter);
                    // After a page load the selection moves near the end of the list; for example,
                    // 30 rows select row 21.
                    if (loadMore) {
                        mListView.setSelection(locationsArrayAdapter.getCount() - 9);
                    }

                    // When there are no more pages, the selection moves to the second-to-last row;
                    // for example, 30 rows select row 28.
                    if (nextDataUrl.equalsIgnoreCase("EOF")) {
                        mListView.setSelection(locationsArrayAdapter.getCount() - 2);
                    }

                    // When no paging is pending, the footer is hidden, and a generic load jumps
                    // back to the first row.
                    if (!loadMore) {
                        tableFooter.setVisibility(View.GONE);
                        if (genericLoad) {
                            mListView.setSelection(0);
                        }
                    }
                }
                dismissPBar();
                mPullRefreshListView.onRefreshComplete();
                if (tableFooter.getVisibility() == View.GONE && !loadMore) {
                    try {
                        mListView.removeFooterView(tableFooter);
                    } catch (Exception e) {
                    }
                }

                // A null or empty result shows the nodata message; any rows make the list visible.
                if (result == null || result.size() == 0) {
                    handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
                } else {

                    mListView.setVisibility(View.VISIBLE);
                }

                // A pending push notification can open the detail screen, but not after a
                // pull-to-refresh.
                if (!ptrTriggered) {
                    startActivityByPush("com.zentetix.v2.activities.detailview.LocationDetailActivity2");
                }
            } catch (Exception e) {
                // The error path clears isDataLoading and closes the dialog; the lines after the
                // catch do it again, so paging is unblocked on every path.
                e.printStackTrace();
                isDataLoading = false;
                dismissProgressDialog(mProgressDialog);
            }

            dismissProgressDialog(mProgressDialog);
            isDataLoading = false;
        }

        @Override
        public String setupRequest() {
            try {
                String URL_EXT = "";
                double lat = 0;
                double lng = 0;

                // Latitude and longitude stay 0 unless the hasActiveGPS extra equals yes in any
                // case; then they come from the GPS tracker. With no GPS the suffix is
                // &lat=0.0&lng=0.0.
                if (StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS"))
                        && in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")) {
                    lat = gps.getLatitude();
                    lng = gps.getLongitude();
                }
                URL_EXT = "&lat=" + URLEncoder.encode(lat + "", "UTF-8") + "&lng="
                        + URLEncoder.encode(lng + "", "UTF-8");

                // Outside one-tier mode the first match wins: a category id adds category_id,
                // otherwise break_tree equal to yes with a parent id adds childrens_of, and
                // otherwise only the position is sent. Example: category_id 12 gives the base URL
                // followed by &category_id=12&lat=0.0&lng=0.0.
                if (!isOneTier) {
                    if (StringsUtils.isNotEmpty(category_id)) {
                        String categoryIdUTF = URLEncoder.encode(category_id, "UTF-8");
                        return getBaseUrl("getlocations") + "&category_id=" + categoryIdUTF + URL_EXT;
                    } else if (StringsUtils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes")
                            && StringsUtils.isNotEmpty(parent_id)) {
                        String category_parent_id = "";
                        try {
                            category_parent_id = URLEncoder.encode(parent_id, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return getBaseUrl("getlocations") + "&childrens_of=" + category_parent_id + URL_EXT;
                    }

                    else {
                        return getBaseUrl("getlocations") + URL_EXT;
                    }

                } else {
                    // In one-tier mode the position comes first and the encoded category name is
                    // appended after it.
                    URL_EXT += "&category=" + URLEncoder.encode(categoryName, "UTF-8");
                    return getBaseUrl("getlocations") + URL_EXT;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached only when UTF-8 encoding fails, which every Java platform is required to
            // support.
            return "EMPTY";
        }
    }

    @Override
    protected void onDestroy() {
        // Both tasks are cancelled before the activity goes away; a cancelled task skips its
        // posted list update.
        if (locationsTask != null) {
            locationsTask.cancel(true);
        }

        if (loadMoreTask != null) {
            loadMoreTask.cancel(true);
        }

        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session that onStart opened.
        FlurryAgent.onEndSession(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session for each start, paired with the end call in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    private void showPopup(LocationsListActivity2 ctx) {

        if (ctx != null) {
            try {
                // The popup is built from the categories in the local database, and the cursor is
                // passed to CursorUtils right after the popup is created.
                Cursor cursor = DBHelperExtended.getLocationsCategory(mDatabaseHelper);
                window = new CategoryPopup(ctx, cursor);

                // Whenever the popup is dismissed, we need
                // to do some work
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (window != null) {
                            try {
                                // An empty choice leaves the list unchanged; the all-categories
                                // label becomes an empty name for the database query.
                                String category_name = window.getCategory();
                                if (StringsUtils.isNotEmpty(category_name)) {

                                    if (category_name.equalsIgnoreCase(getString(R.string.all_categories))) {
                                        category_name = "";
                                    }

                                    // Filtering only re-reads the local database and does not
                                    // start a network load. The online data set is emptied and a
                                    // new adapter replaces the list.
                                    Cursor c = mDatabaseHelper.getLocationsFilteredByCategoryName(category_name);
                                    mOfflineDataSet = converter(c);
                                    mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                                    locationsArrayAdapter = new LocationsArrayAdapter(getActivity(), row,
                                            mOfflineDataSet, wantGPS, haveNet, gps);
                                    mListView.setAdapter(locationsArrayAdapter);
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
}
