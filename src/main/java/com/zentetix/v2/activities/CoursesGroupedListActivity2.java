/*
 * Shows a list of courses grouped under location section headers, loaded from a REST endpoint with
 * the local database as fallback. The first load starts from onCreate through onCreateContentView,
 * and the retry link and pull-to-refresh start it again; each start cancels the running
 * LoadCoursesTask and replaces the coursesTask field. The task fetches and parses JSON in the
 * background, hands the rows to populateListView on the UI thread, then stores them in the
 * app_courses table; with no connection, or when parsing yields null, offlineListView reads the
 * stored courses instead. Shared fields such as haveNet, genericLoad, ptrTriggered and
 * isDataLoading steer which path each load takes.
 */
package com.zentetix.v2.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.activities.detailview.CourseDetailActivity2;
import com.zentetix.v2.adapters.SectionedListAdapter;
import com.zentetix.v2.adapters.bookings.CourseListGroupedViewAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ISectionedList;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

/**
 * Function : List Activity for Courses Data Model
 *
 */


public final class CoursesGroupedListActivity2 extends ZenteTixListActivity implements ISectionedList {

    /**
     * The load in flight, or the last one started; each new start cancels it first, and onDestroy
     * cancels it so its posted UI update returns early.
     */
    private LoadCoursesTask coursesTask;
    private CopyOnWriteArrayList<SectionListItem> mCourseNamesArray;


    /**
     * Reads the detail flag and creates the GPS tracker before building the content view, so the
     * adapter built later sees the final hasDetails value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the extra is present but null or blank, details default to "YES"; without the
        // extra, hasDetails keeps the value it already had. The value is passed to the row adapter
        // in populateListView.
        if (in.hasExtra("hasDetailViewActivity")) {
            hasDetails = in.getStringExtra("hasDetailViewActivity");
            if (hasDetails == null || hasDetails.trim().equals("")) {
                hasDetails = "YES";
            }
        }

        /* GPS */
        /* GPS Settings */
        gps = new GPSTracker(getActivity());

        onCreateContentView();
    }


    /**
     * Wires the header, retry link, pull-to-refresh and row taps, then starts the first load or
     * falls back to stored data. Any exception in this body is printed and ends the setup, so
     * listeners after the failing step are not attached.
     */
    @Override
    public void onCreateContentView() {

        try {

            if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
            }

            if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
            }

            // hide change location button for this activiy
            Button hideBtn = (Button) headerContainer.findViewById(R.id.btn_change_location);
            hideBtn.setVisibility(View.GONE);

            // The back button is only shown when the screen was opened from the dashboard and the
            // button exists.
            if (isFromDashBoard && mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setOnClickListener(backListener);
                if (isFromDashBoard) {
                    mBackButton.setIcon("f00a");
                }

            }

            setVisibilityOfLeftMenu();

            // Retry only acts when a connection is present; otherwise it just records haveNet as
            // false and leaves the current view showing.
            tvRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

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

                        // The old task is cancelled before the field is replaced, so its UI
                        // callback sees isCancelled and does not overwrite the list the new load
                        // builds.
                        if (coursesTask != null) {
                            coursesTask.cancel(true);
                        }
                        coursesTask = new LoadCoursesTask(genericLoad);
                        // If the executor rejects the task, the exception is swallowed and no load
                        // runs until another one is triggered.
                        try {
                            // From Honeycomb on, the task goes through SDK11.executeOnThreadPool;
                            // older releases use the task's own execute. Both pass the URL from
                            // setupRequest.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                SDK11.executeOnThreadPool(coursesTask, coursesTask.setupRequest());
                            } else {
                                coursesTask.execute(coursesTask.setupRequest());
                            }

                        } catch (final RejectedExecutionException rej) {


                        }

                    } else {

                        haveNet = false;
                    }
                }
            });


            setTableHeaderTitle("activities");


            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // ptrTriggered makes offlineListView show the offline toast if this refresh
                    // ends on stored data; haveNet is re-read so the task picks the network or
                    // offline path for the current connection.
                    ptrTriggered = true;
                    haveNet = haveNetConnection();
                    // resetParams also recomputes genericLoad, which the new task receives below.
                    resetParams();

                    if (coursesTask != null) {
                        coursesTask.cancel(true);
                    }
                    coursesTask = new LoadCoursesTask(genericLoad);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(coursesTask, coursesTask.setupRequest());
                        } else {
                            coursesTask.execute(coursesTask.setupRequest());
                        }


                    } catch (final RejectedExecutionException rej) {


                    }
                }
            });


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The adapter id is narrowed to int through NumberUtils.safeLongToInt,
                        // then mapped to the row's unique id; a row with an empty id opens
                        // nothing.
                        int iid = NumberUtils.safeLongToInt(id);
                        final String uniqueID = getUniqueId(iid);

                        if (StringUtils.isNotEmpty(uniqueID)) {
                            Intent intent = new Intent(getActivity(), CourseDetailActivity2.class);
                            intent.putExtra("uniqueid", uniqueID);
                            intent.putExtra("full_detail", false);
                            intent.putExtra("fromGropView", "yes");
                            // The detail screen gets the id, a partial-detail flag, the
                            // grouped-view marker and the ad map.
                            intent.putExtra("adMap", adMap);
                            startActivity(intent);
                            /* show AD if admanager is enabled */
                            if (adBools[2] && mManager != null) {
                                mManager.requestAdAndShow(2000L);
                            }
                        }
                    } catch (ItemNotFoundException e) {
                        // Any failure in the lookup is printed and no screen opens.
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // Start-up state: genericLoad comes from BooleanStatus and must be true, together with
            // haveNet and no load in progress, for the network path; otherwise stored courses are
            // shown at once.
            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
            ptrTriggered = false;


            if (coursesTask != null) {
                coursesTask.cancel(true);
            }

            if (haveNet && genericLoad && !isDataLoading) {
                haveNet = true;
                // The list stays hidden behind the progress bar until populateListView makes it
                // visible again.
                mListView.setVisibility(View.GONE);
                showPBar();
                coursesTask = new LoadCoursesTask(genericLoad);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        SDK11.executeOnThreadPool(coursesTask, coursesTask.setupRequest());
                    } else {
                        coursesTask.execute(coursesTask.setupRequest());
                    }


                } catch (final RejectedExecutionException rej) {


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

    /**
     * Clears paging state before a pull-to-refresh: loadMore off, nextDataUrl emptied, genericLoad
     * recomputed and push extras removed.
     */
    @Override
    public void resetParams() {

        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
        loadMore = false;
        nextDataUrl = "";

        removePushExtras();


    }


    /**
     * Fills the list from stored courses; it is the fallback both for start-up and for the task
     * when no data came back, and it forces haveNet to false.
     */
    @Override
    public void offlineListView() {
        // Load up cursor
        haveNet = false;


        Cursor c = mDatabaseHelper.getAllCourses();

        // Stored rows are converted to the map-list form populateListView takes; the toast only
        // appears when a pull-to-refresh led here.
        if (c.getCount() > 0) {
            offlineBody.setVisibility(View.GONE);


            mOfflineDataSet = this.converter(c);

            if (mOfflineDataSet != null) {

                populateListView(mOfflineDataSet);
            }


            if (ptrTriggered) {
                showOfflineToast();
            }
        } else {

            // With no stored rows, the empty state depends on the current connection: "nodata"
            // when online, "nonet" when offline.
            if (haveNetConnection()) {
                handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
            } else {
                handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
            }
        }

        // These run after either branch, so the progress bar and the pull-to-refresh spinner stop
        // and the cursor is handed to CursorUtils.
        dismissPBar();
        CursorUtils.manageCursor(c);
        mPullRefreshListView.onRefreshComplete();
    }


    /**
     * Layout for each course row, passed to CourseListGroupedViewAdapter.
     */
    @Override
    public int getRowLayout() {

        return R.layout.courses_list_row;
    }


    /**
     * Layout inflated by getSectionHeaderView for each section header.
     */
    @Override
    public int getHeaderRowLayout() {
        return R.layout.section_view;
    }


    /**
     * Inflates a section header and places its icon and title by gravity: "left" and "center" both
     * pin the icon to the parent's left with the title to its right, and any other non-empty value
     * pins the icon right with the title to its left. A null or empty gravity leaves only vertical
     * centring and the icon's 5-pixel side margins.
     */
    @Override
    public View getSectionHeaderView(String gravity) {


        View headerView = mLayoutInflater.inflate(getHeaderRowLayout(), null);

        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        try {

            ImageView view = (ImageView) headerView.findViewById(R.id.section_icon);

            TextView view1 = (TextView) headerView.findViewById(R.id.section_title);


        } catch (Exception e) {


            e.printStackTrace();
        } finally {

            // The layout work sits in finally, so the params are applied even if the lookups above
            // throw.
            ImageView iv = (ImageView) headerView.findViewById(R.id.section_icon);
            TextView tv = (TextView) headerView.findViewById(R.id.section_title);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivParams.setMargins(5, 0, 5, 0);

            if (StringUtils.isNotEmpty(gravity)) {


                if (gravity.equals("left")) {
                    ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.section_icon);
                } else if (gravity.equals("center")) {
                    ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.section_icon);
                } else {
                    ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tvParams.addRule(RelativeLayout.LEFT_OF, R.id.section_icon);
                }
            }


            iv.setLayoutParams(ivParams);
            tv.setLayoutParams(tvParams);


        }

        return headerView;
    }


    /**
     * Builds the sectioned adapter from the rows and shows the list, or the "nodata" state for a
     * null or empty set.
     */
    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {


        if (dataSet != null) {

            // Header gravity defaults to "right", and an empty app setting also falls back to it.
            String gravity = "right";

            if (IPConstants.app_settings.containsKey("app_std_courses_section_header_gravity")) {

                gravity = IPConstants.app_settings.get("app_std_courses_section_header_gravity");

                if (StringsUtils.isEmpty(gravity)) {
                    gravity = "right";
                }
            }


            // Rows are grouped by "location_name"; building the grouped data here also replaces
            // the row order that item taps use, so it has to run before the new adapter is set.
            CourseListGroupedViewAdapter courseAdapter = new CourseListGroupedViewAdapter(mContext, getRowLayout(), getSectionHeaderListData(dataSet, "location_name"), hasDetails);
            SectionedListAdapter sectionAdapter = new SectionedListAdapter(mLayoutInflater, "course", gravity, courseAdapter);

            // On a generic load the offline message is hidden before the adapter is set.
            if (genericLoad) {
                offlineBody.setVisibility(View.GONE);
            }

            mListView.setAdapter(sectionAdapter);

            // A table footer, if one exists, is removed; any failure while removing it is ignored.
            if (tableFooter != null) {
                try {
                    mListView.removeFooterView(tableFooter);
                } catch (Exception excfooter) {
                }

            }
            if (dataSet == null || dataSet.size() == 0) {

                handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
            } else {
                mListView.setVisibility(View.VISIBLE);
            }


        } else {
            /*show handler*/
            handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
        }

    }


    /**
     * Turns the flat rows into section items, each carrying only the row's name and image plus its
     * section title, and records the matching rows in the same order.
     */
    private CopyOnWriteArrayList<SectionListItem> getSectionHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData, String sectionKey) {

        CopyOnWriteArrayList<SectionListItem> listData = new CopyOnWriteArrayList<SectionListItem>();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> shownRows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        HashMap<String, String> groupItemMap = new HashMap<String, String>();


        // One entry per distinct location_id; when several rows share an id, the last row's
        // section value wins.
        for (ConcurrentHashMap<String, String> map : mJSONData) {

            groupItemMap.put(map.get("location_id"), map.get(sectionKey));
        }

        // ManipulateDataSets.sortMap with the "byValue" mode decides the order in which sections
        // are emitted.
        Map<String, String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");

        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {


            String location_name = entry.getKey();
            String location_id = entry.getValue();


            for (ConcurrentHashMap<String, String> map : mJSONData) {

                if (map.get("location_id").equals(location_id)) {

                    // Each item gets a fresh map with only the name and image, so the adapter does
                    // not see the row's other fields.
                    Map<String, String> newmap = new HashMap<String, String>();
                    newmap.put("name", map.get("name"));
                    newmap.put("image", map.get("image"));

                    SectionListItem item = new SectionListItem(newmap, location_name);
                    listData.add(item);
                    shownRows.add(map);

                }
            }


        }


        // The tap's getUniqueId reads the rows in the order the list shows them.
        mOfflineDataSet = shownRows;
        mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        return listData;
    }


    @Override
    public void setVariablesForDataSets() {

    }


    /**
     * Fetches courses for one load. Network results reach the list through runOnUiThread inside
     * doInBackground, not through onPostExecute, which only dismisses the dialog.
     */
    private class LoadCoursesTask extends AsyncTask {

        LoadCoursesTask(boolean genericLoad) {
            super(CoursesGroupedListActivity2.this.getActivity(), false);

        }

        @Override
        protected Void doInBackground(String... urls) {


            Log("URL CALLED: " + urls[0]);

            boolean exceptionCase = false;


            // haveNet is read here from the shared field, so the path follows its value at this
            // moment rather than at launch.
            if (haveNet) {

                // A null parse result marks the offline fallback below.
                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mCourseDataSet = parseJSON(queryRESTurl(CoursesGroupedListActivity2.this.getActivity(), urls[0], offlineBody, pBarLayout));
                if (mCourseDataSet != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A task cancelled by a newer load or by onDestroy returns here
                            // without touching the views.
                            if (isCancelled()) return;

                            dismissProgressDialog(mProgressDialog);
                            onPrePostExecute(mCourseDataSet);

                        }
                    });

                    // The database write runs on the background thread after the UI update is
                    // posted, so the list can show before storage finishes; rows in mDeleteSet are
                    // then removed from app_courses.
                    mDatabaseHelper.createOrUpdate(mCourseDataSet, null, "app_courses", "NO");
                    mDatabaseHelper.deleteData(mDeleteSet, "app_courses");
                } else {
                    exceptionCase = true;
                }

            }// if net



            // No network and a failed parse both fall back to stored courses, posted to the UI
            // thread because offlineListView touches views.
            if (!haveNet || exceptionCase) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* load with offline data*/
                        offlineListView();

                        dismissProgressDialog(mProgressDialog);

                    }
                });

            }

            return null;
        }

        /**
         * Final UI-thread step; dismisses the progress dialog whichever path the background work
         * took.
         */
        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);
            dismissProgressDialog(mProgressDialog);
        }

        /**
         * Shows the fetched rows and stops the loading indicators. isDataLoading ends false
         * whether or not populateListView throws, which lets the next start-up load pass its
         * guard.
         */
        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {


            try {

                populateListView(result);
                dismissProgressDialog(mProgressDialog);
                mPullRefreshListView.onRefreshComplete();
                dismissPBar();


            } catch (Exception e) {

                e.printStackTrace();
                isDataLoading = false;
                dismissProgressDialog(mProgressDialog);
            }

            isDataLoading = false;
        }

        @Override
        public String setupRequest() {

            // Endpoint URL from the base class; it is the single argument doInBackground reads as
            // urls[0].
            return getBaseUrl("getcourses");
        }
    }


    /**
     * Cancels the running load before the activity is destroyed, so its posted UI update returns
     * early.
     */
    @Override
    protected void onDestroy() {


        if (coursesTask != null) {
            coursesTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Ends the Flurry analytics session opened in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Opens a Flurry analytics session on each start; onStop closes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
}
