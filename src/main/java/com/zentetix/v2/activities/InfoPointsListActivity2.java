/*
 * Shows a list of info points fetched from a REST endpoint for the stored default location,
 * optionally narrowed to a section passed in the launching intent. onCreate adds a hidden alert
 * view and calls onCreateContentView, which wires the list listeners and starts the first
 * InfoPointsTask; onResume calls updateUI, which reloads only when cached credentials and token
 * are all present and otherwise shows a login prompt. Each task builds its URL in setupRequest,
 * fetches and parses JSON off the UI thread, then merges the rows into the adapter on the UI
 * thread in onPrePostExecute. The inherited flags genericLoad, ptrTriggered, loadMore,
 * isDataLoading and haveNet, together with nextDataUrl, coordinate first load, pull-to-refresh and
 * scroll paging. Tapping a row opens another instance of this activity for that row's section.
 */
package com.zentetix.v2.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.activities.loginregistration.In4YouLoginActivity;
import com.zentetix.v2.adapters.InfoPointsArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AlertView;
import com.zentetix.v2.widgets.CategoryPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class InfoPointsListActivity2 extends ZenteTixListActivity {
    /**
     * Runs full first-page loads (create, resume, retry, pull-to-refresh); it is cancelled before
     * each replacement so a superseded task's results are dropped by the isCancelled check before
     * they reach the list.
     */
    private InfoPointsTask task;
    /**
     * Runs the request for nextDataUrl when the user scrolls to the end; pull-to-refresh, the
     * first load and onDestroy cancel it together with task.
     */
    private InfoPointsTask loadMoreTask;
    /**
     * Rebuilt on full loads and refreshes, appended to on paged loads; showPopup also replaces it
     * with rows filtered from the local database.
     */
    private InfoPointsArrayAdapter mInfoPointsAdapter;
    /**
     * 0 for the top-level list, 1 when opened with a section extra or from the dashboard; passed
     * to every adapter this class creates.
     */
    private int mLevel = 0;

    private LinearLayout alertViewContainer;
    private AlertView inForYouAlertView;

    /**
     * Attached to both the alert's button and the alert view itself; any exception while opening
     * the login screen is printed and ignored.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try{
                // The launching intent must exist because startInforYouLoginActivity copies its
                // extras into the login intent.
                if(view != null && mContext != null && getIntent() != null){
                    startInforYouLoginActivity();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container comes from the layout set up in super.onCreate; the alert view added to it
        // starts hidden.
        alertViewContainer = (LinearLayout) findViewById(R.id.alerViewContainer);
        try{
            inForYouAlertView = new AlertView(mContext);
            inForYouAlertView.setId(R.id.id);
            inForYouAlertView.setVisibility(View.GONE);
            alertViewContainer.addView(inForYouAlertView);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Runs only after the alert view exists, since the retry path and updateAlertView read
        // inForYouAlertView.
        onCreateContentView();
    }

    /**
     * Without a session, fills the alert with the login message and button, routes both clicks to
     * loginListener and hands the "notloggedin" state to handleExceptions; with a session it only
     * hides the alert.
     */
    private void updateAlertView(boolean hasActiveSession){
        if(inForYouAlertView != null){
            if(!hasActiveSession){
                inForYouAlertView.setAlertMessage(getString(R.string.skip_login_message));
                inForYouAlertView.setButton("inforyou_login", R.string.login_btn_text);
                inForYouAlertView.findViewById(R.id.btn).setClickable(true);
                inForYouAlertView.findViewById(R.id.btn).setOnClickListener(loginListener);
                inForYouAlertView.setOnClickListener(loginListener);
                inForYouAlertView.hideIcon();
                handleExceptions(mListView, offlineBody, pBarLayout, "notloggedin");
            }
            else{
                inForYouAlertView.setVisibility(View.GONE);
            }
        }
    }

    private void startInforYouLoginActivity(){
        if(mContext != null) {
            Intent intent = new Intent(mContext, In4YouLoginActivity.class);
            // Copies every extra of the current intent, so the login screen receives the same
            // section and launch context, then adds needOnlyToken.
            intent.putExtras(getIntent());
            intent.putExtra("needOnlyToken", true);
            startActivity(intent);
        }
    }

    protected void updateUI(){
        // The session check comes first, so an anonymous user never triggers a reload here; the
        // alert is updated in both cases afterwards.
        boolean hasActiveSession = isAuthenticatedInForYouLogin();
        if(hasActiveSession){
            onViewRestart();
        }
        updateAlertView(hasActiveSession);
    }

    /**
     * Starts a fresh first-page load when the network is up: marks a generic load, hides the
     * offline body, shows progress, cancels any running task and starts a new one with the URL
     * from setupRequest.
     */
    protected void onViewRestart(){
        if(haveNetConnection()) {
            haveNet = true;
            // The returned flag becomes genericLoad, which onPrePostExecute reads to decide
            // whether to discard the current adapter.
            genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
            ptrTriggered = false;
            if (offlineBody != null)
                offlineBody.setVisibility(View.GONE);
            if (pBarLayout != null)
                showPBar();

            if (task != null) task.cancel(true);
            task = new InfoPointsTask(genericLoad);
            try {
                // On Honeycomb and later the task runs through SDK11.executeOnThreadPool,
                // otherwise through execute; if the executor rejects it, nothing loads and no
                // message is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    SDK11.executeOnThreadPool(task, task.setupRequest());
                else
                    task.execute(task.setupRequest());

            } catch (RejectedExecutionException e) {
            }
        }
        else{
            haveNet = false;
            // Without a connection the list is replaced by the "nonet" state instead of starting a
            // task.
            handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
        }
    }

    /**
     * One network request and its UI update; the constructor argument is not stored, so results
     * are handled using the activity's genericLoad field as it stands when they arrive.
     */
    private class InfoPointsTask extends AsyncTask{

        InfoPointsTask(boolean genericLoad) {
            super(getActivity(), false);
        }

        @Override
        protected Void doInBackground(String... urls) {
            // The request URL carries the password, so it is masked before logging
            Log("URL CALLED: " + String.valueOf(urls[0]).replaceAll("pwd=[^&]*", "pwd=***"));
            // haveNet is read on the background thread; the fetch and JSON parse happen here,
            // while every view change is posted to the UI thread.
            if(haveNet) {
                final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Drops results of a task cancelled between its fetch and this post, such
                        // as one replaced by a refresh or stopped in onDestroy.
                        if (isCancelled()) return;
                        onPrePostExecute(mDataSet);
                    }
                });
            }else{

                // Offline path: the progress dialog is closed before the offline view so it does
                // not remain over the message.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog(mProgressDialog);
                        offlineListView();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            // Only delegates; the UI work for this task already ran in the runnable posted from
            // doInBackground.
            super.onPostExecute(unusedresult);
        }

        /**
         * Merges a parsed page into the list. A refresh or generic load discards the old adapter
         * so rows are replaced; a paged load appends each row to the existing adapter. A null
         * result skips the adapter work but still completes the refresh, dismisses progress and
         * clears isDataLoading.
         */
        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            try {
                if(result != null){
                    if((ptrTriggered || genericLoad) && mInfoPointsAdapter != null){
                        mInfoPointsAdapter.clear();
                        mInfoPointsAdapter = null;
                    }
                    if(mInfoPointsAdapter == null){
                        mInfoPointsAdapter = new InfoPointsArrayAdapter(getActivity(), row
                                , result, mLevel);
                    }else{
                        for(ConcurrentHashMap<String, String> item: result){
                            mInfoPointsAdapter.add(item);
                        }
                    }
                    if(genericLoad) offlineBody.setVisibility(View.GONE);
                    mListView.setAdapter(mInfoPointsAdapter);
                    // loadMore was just set by parseJSON, and only when the page has more than 9
                    // rows, so the index is at least 1; after appending a 10-row page to 10 rows
                    // the list moves to position 11.
                    if (loadMore) mListView.setSelection(mInfoPointsAdapter.getCount() - 9);
                    // parseJSON sets "EOF" when no further page exists, so the list jumps to its
                    // last row.
                    if (nextDataUrl.equalsIgnoreCase("EOF")) mListView.setSelection(mInfoPointsAdapter.getCount() - 1);
                    // With no further pages the footer is hidden, and a generic load also scrolls
                    // back to the top.
                    if(!loadMore){
                        tableFooter.setVisibility(View.GONE);
                        if(genericLoad) mListView.setSelection(0);
                    }
                }
                mPullRefreshListView.onRefreshComplete();
                dismissPBar();
                // The footer is removed from the list only when it is hidden and no more pages
                // exist; a failure while removing it is ignored.
                if(tableFooter.getVisibility() == View.GONE && !loadMore)
                    try{mListView.removeFooterView(tableFooter);}catch(Exception e){}

                // A null or empty page hides the login alert and shows the "nolocationdata" state
                // instead of an empty list.
                if(result == null || result.size() == 0){
                    if(inForYouAlertView != null) {
                        inForYouAlertView.setVisibility(View.GONE);
                    }
                    handleExceptions(mListView, offlineBody, pBarLayout, "nolocationdata");
                }else{
                    mListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDialog(mProgressDialog);

            // Cleared last, outside the try, so scroll paging is re-enabled even if updating the
            // views threw.
            isDataLoading = false;
        }

        @Override
        public String setupRequest() {
            String username = AppPreference.getInstance(InfoPointsListActivity2.this.mContext).getString("inforu_username");
            String password = AppPreference.getInstance(InfoPointsListActivity2.this.mContext).getString("inforu_passwrod");
            String inforYouToken = getIn4UToken(InfoPointsListActivity2.this.mContext);

            String mParams = null;

            if(!TextUtils.isEmpty(section)) {
                mParams = StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(inforYouToken) ?
                        (getBaseUrl("getinfopoint") + "&location_id=" + encodeParam(default_location) + "&usr=" + encodeParam(username) + "&pwd=" + encodeParam(password) + "&section=" + encodeParam(section)) :
                        (getBaseUrl("getinfopoint") + "&location_id=" + encodeParam(default_location) + "&section=" + encodeParam(section) + "&anonymous=1");
            } else {
                mParams = StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(inforYouToken) ?
                        (getBaseUrl("getinfopoint") + "&location_id=" + encodeParam(default_location) + "&usr=" + encodeParam(username) + "&pwd=" + encodeParam(password)) :
                            (getBaseUrl("getinfopoint") + "&location_id=" + encodeParam(default_location) + "&anonymous=1");
            }
            return mParams;
        }

    }

    @Override
    public void onCreateContentView(){
        try {
            setParams();

            row = getRowLayout();
            // A custom background is loaded only when the app settings carry that key.
            if(IPConstants.app_settings.containsKey("app_custom_news_bg")){
                bgContainer.loadImage(IPConstants.app_settings.get("app_custom_news_bg"), true, null);
            }

            // Falls back to the launching intent when the inherited intent field is unset.
            if(in == null) in = getIntent();
            // A section extra or a dashboard launch makes this a second-level list with a visible
            // back button; the dashboard case gets a different icon.
            if(!TextUtils.isEmpty(in.getStringExtra("section")) || isFromDashBoard){
                mLevel = 1;
                if(mBackButton != null){
                    mBackButton.setVisibility(View.VISIBLE);
                    mBackButton.setOnClickListener(backListener);
                    if(isFromDashBoard) mBackButton.setIcon("f00a");
                }
            }

            setVisibilityOfLeftMenu();

            // The map button stays hidden even when GPS is wanted; only its click listener is set.
            if(wantGPS && mappa != null){
                mappa.setVisibility(View.GONE);
                mappa.setOnClickListener(mapListener);
            }
            // The spinner is hidden too, but its listener would open the category popup.
            if(spinner != null){
                spinner.setVisibility(View.GONE);
                spinner.setOnClickListener(changeCategoryListener);
            }

            // Retry button
            tvRetry.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Retry repeats the session check and reload through updateUI.
                    updateUI();
                }
            });

            setTableHeaderTitle("info_points");

            // Pull to refresh
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
            {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // The label records the current date and time shown as the last update of the
                    // pull-to-refresh header.
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // ptrTriggered makes onPrePostExecute replace the adapter; resetParams clears
                    // paging state before the new request is built.
                    ptrTriggered = true;
                    resetParams();

                    // Do work to refresh the list here.
                    if(task != null) task.cancel(true);
                    // The page task is cancelled too, so a stale page cannot be appended to the
                    // refreshed list.
                    if(loadMoreTask != null) loadMoreTask.cancel(true);
                    task = new InfoPointsTask(genericLoad);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            SDK11.executeOnThreadPool(task, task.setupRequest());
                        else
                            task.execute(task.setupRequest());

                    } catch (RejectedExecutionException e) {
                    }
                }
            });

            // Open the tapped section in a new list
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The section comes from the row view's tag; rows without a non-empty tag do
                    // nothing, otherwise a new instance opens with the current extras plus the
                    // section, which makes it a level-1 list.
                    String section = (String) view.getTag(R.id.id);
                    if(StringUtils.isNotEmpty(section)){
                        Intent intent = new Intent(getActivity(), InfoPointsListActivity2.class);
                        if(in != null)
                            intent.putExtras(in);
                        intent.putExtra("section", section);
                        startActivity(intent);
                    }
                }
            });

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    // True once the last row is on screen; e.g. first 5, 6 visible, 11 total gives
                    // 12 > 11.
                    boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
                    // When every row fits on screen there is nothing to page, so the footer is
                    // hidden.
                    if(visibleItemCount == totalItemCount) tableFooter.setVisibility(View.GONE);
                    // Paging starts only while the user scrolls and no load is running, so
                    // layout-driven onScroll calls and repeated events do not start requests.
                    if(loadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE){
                        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
                        try{
                            // The field loadMore, set by parseJSON, means the server offered
                            // another page; it differs from the local variable of the same name
                            // above.
                            if(InfoPointsListActivity2.this.loadMore && haveNetConnection()){
                                haveNet = true;
                                try {
                                    Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
                                    tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));
                                    // isDataLoading is set before starting so later scroll events
                                    // do not launch duplicates; it is cleared again if the
                                    // executor rejects the task.
                                    if(StringUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
                                        isDataLoading = true;
                                        if(loadMoreTask != null) loadMoreTask.cancel(true);
                                        loadMoreTask = new InfoPointsTask(genericLoad);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                                SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
                                            else
                                                loadMoreTask.execute(nextDataUrl);

                                        } catch (RejectedExecutionException e) {isDataLoading = false;}
                                    }
                                    // The footer shows whenever the network is up and more pages
                                    // are flagged, even if no request started.
                                    tableFooter.setVisibility(View.VISIBLE);
                                } catch (RejectedExecutionException e) {tableFooter.setVisibility(View.GONE);}
                                catch(Exception e){tableFooter.setVisibility(View.GONE);}
                            }else{
                                haveNet = false;
                                tableFooter.setVisibility(View.GONE);
                            }
                        }catch(IllegalStateException e){e.printStackTrace(); tableFooter.setVisibility(View.GONE);}
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // Stored for the idle check in onScroll.
                    mCurrentScrollState = scrollState;
                }
            });

            // Marks this as a first load; the haveNet value already held by the activity decides
            // below between loading and the offline view.
            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
            ptrTriggered = false;

            if(task != null) task.cancel(true);
            if(loadMoreTask != null) loadMoreTask.cancel(true);
            if(haveNet && genericLoad && !isDataLoading) {
                haveNet = true;
                // The list stays hidden until onPrePostExecute makes it visible.
                mListView.setVisibility(View.GONE);
                task = new InfoPointsTask(genericLoad);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        SDK11.executeOnThreadPool(task, task.setupRequest());
                    else
                        task.execute(task.setupRequest());

                } catch (RejectedExecutionException e) {
                }
            }
            else{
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
    public void resetParams() {

        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
        loadMore = false;
        if(mInfoPointsAdapter != null && haveNetConnection()){
            haveNet = true;
            mInfoPointsAdapter.clear();
            mInfoPointsAdapter = null;
        }else{
            haveNet = haveNetConnection();
        }
        removePushExtras();
        nextDataUrl = "";

    }


    @Override
    public void offlineListView() {

        haveNet = false;
        mListView.setVisibility(View.GONE);
        handleExceptions(mListView, offlineBody, pBarLayout, "nonet");

        dismissPBar();

        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void populateListView(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

    }

    @Override
    public void setVariablesForDataSets() {
    }

    @Override
    public int getRowLayout() {
        return R.layout.infopoints_list_row;
    }

    /**
     * Same parsing as parseJSON, except that any failure is always reported as the "nonet" state.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseInfoPointsJSON(
            String json) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {
            JSONObject jObject = new JSONObject(json);
            Iterator<String> keys = jObject.keys();
            // Reset before reading so a response without "next" ends paging.
            nextDataUrl = "";

            while (keys.hasNext()) {
                String currentKey = keys.next();
                // Keys are matched case-insensitively; each object in "data" becomes a map of its
                // keys to optString values.
                if(currentKey.equalsIgnoreCase("data")){
                    JSONArray mJSONData = jObject.getJSONArray(currentKey);
                    for(int i=0;i<mJSONData.length();i++){
                        JSONObject innerJObject = mJSONData.getJSONObject(i);
                        Iterator<String> innerKeys = innerJObject.keys();
                        ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
                        while(innerKeys.hasNext()){
                            String currentInnerKey = innerKeys.next();
                            dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                        }
                        mDataSetJSON.add(dataMap);
                    }
                }else

                    if(currentKey.equalsIgnoreCase("next")){
                        nextDataUrl = jObject.optString(currentKey).toString();
                    }

                    else if(!loadMore && currentKey.equalsIgnoreCase("deleted")){
                        if(mDeleteSet != null) mDeleteSet.clear();
                        JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
                        for(int d = 0;d<mJSONDelete.length();d++){
                            String innerItem = mJSONDelete.optString(d);
                            mDeleteSet.add(innerItem);
                        }
                    }
            }

            sizeLimit = mDataSetJSON.size();
            // More than 9 rows plus a real next URL allows another page; e.g. 10 rows with a next
            // URL sets loadMore, while 9 rows stores "EOF".
            if(sizeLimit > 9 && StringUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
                loadMore = true;
                ptrTriggered = false;
            }else{
                loadMore = false;
                nextDataUrl = "EOF";
            }
            // Each parsed page is also appended to the cumulative online data set.
            mOnlineDataSet.addAll(mDataSetJSON);
            return mDataSetJSON;
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
            try{return null;}catch(Exception f){}
        }
        return null;

    }

    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(
            String json) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {
            JSONObject jObject = new JSONObject(json);
            Iterator<String> keys = jObject.keys();
            // Reset so that a response without a "next" key ends paging.
            nextDataUrl = "";

            while (keys.hasNext()) {
                String currentKey = keys.next();
                // Key matching ignores case; each object in the "data" array becomes a map from
                // its keys to their optString values.
                if(currentKey.equalsIgnoreCase("data")){
                    JSONArray mJSONData = jObject.getJSONArray(currentKey);
                    for(int i=0;i<mJSONData.length();i++){
                        JSONObject innerJObject = mJSONData.getJSONObject(i);
                        Iterator<String> innerKeys = innerJObject.keys(); // was innerJObObjectKeys(innerJObject), defined nowhere
                        ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
                        while(innerKeys.hasNext()){
                            String currentInnerKey = innerKeys.next();
                            dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                        }
                        mDataSetJSON.add(dataMap);
                    }
                }else

                    if(currentKey.equalsIgnoreCase("next")){
                        nextDataUrl = jObject.optString(currentKey);
                    }

                    else if(!loadMore && currentKey.equalsIgnoreCase("deleted")){
                        if(mDeleteSet != null) mDeleteSet.clear();
                        JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
                        for(int d = 0;d<mJSONDelete.length();d++){
                            String innerItem = mJSONDelete.optString(d);
                            mDeleteSet.add(innerItem);
                        }
                    }
            }

            // More than 9 rows plus a real next URL enables paging; e.g. 10 rows with a next URL
            // sets loadMore, 9 rows forces "EOF".
            sizeLimit = mDataSetJSON.size();
            if(sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
                loadMore = true;
                ptrTriggered = false;
            }else{
                loadMore = false;
                nextDataUrl = "EOF";
            }
            // Every parsed page is also appended to the cumulative online data set.
            mOnlineDataSet.addAll(mDataSetJSON);
            return mDataSetJSON;
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the state shown depends on the cached credentials:
            // "nolocationdata" when signed in, "notloggedin" otherwise.
            if(isAuthenticatedInForYouLogin()){
                handleExceptions(mListView, offlineBody, pBarLayout, "nolocationdata");
            }else{
                handleExceptions(mListView, offlineBody, pBarLayout, "notloggedin");
            }
            try{return null;}catch(Exception f){}
        }
        return null;

    }

    @Override
    protected void onDestroy() {
        // Cancelling both tasks makes their pending UI posts return early through the isCancelled
        // check.
        if(task != null) task.cancel(true);
        if(loadMoreTask != null) loadMoreTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        // Ends the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period is reported as one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    //Spinner management
    private void showPopup(InfoPointsListActivity2 ctx) {
        // Shows a category popup built from the news categories cursor; when it is dismissed with
        // a choice, rows filtered by that category are loaded from the local database into a new
        // adapter. The "all categories" label maps to an empty filter.
        if(ctx != null){
            try{
                final Cursor cursor = mDatabaseHelper.getNewsCategory();
                window = new CategoryPopup(ctx, cursor);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if(window != null){
                            try{
                                String category_name = window.getCategory();
                                if(StringUtils.isNotEmpty(category_name)){
                                    //Show the selected category
                                    if(category_name.equalsIgnoreCase(getString(R.string.all_categories))){
                                        category_name = "";
                                    }
                                    Cursor c = mDatabaseHelper.getFilteredNews(category_name);
                                    mInfoPointsAdapter = new InfoPointsArrayAdapter(getActivity(), row
                                            , converter(c), mLevel);
                                    mListView.setAdapter(mInfoPointsAdapter);
                                    CursorUtils.manageCursor(c);
                                }
                            }catch(Exception e){e.printStackTrace();}
                        }
                    }
                });
                CursorUtils.manageCursor(cursor);
            }catch(Exception e){e.printStackTrace();}
        }
    }
    private View.OnClickListener changeCategoryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Opens the category popup for this activity.
            showPopup(InfoPointsListActivity2.this);
        }

    };

    //Lifecycle management
    @Override
    protected void onResume() {
        // Reloads cached parameters and hides the list and offline body behind the progress bar,
        // then updateUI decides between a reload and the login prompt.
        super.onResume();
        setParams();
        if(mListView != null) mListView.setVisibility(View.GONE);
        if(offlineBody != null) offlineBody.setVisibility(View.GONE);
        if(pBarLayout != null) showPBar();

        updateUI();
    }

    /**
     * Values cached from preferences and the intent by setParams; default_location and section
     * feed setupRequest, the other three feed isAuthenticatedInForYouLogin.
     */
    private String default_location = "";
    private String username = "";
    private String password = "";
    private String inforYouToken = "";
    private String section = "";
    /**
     * Refreshes the cached values; the token comes from the "auth_success" preference, and section
     * may be null when no extra is present, which setupRequest treats as empty.
     */
    private void setParams(){
        try{
            if(mAppPreference != null) {
                default_location = mAppPreference.getString("default_location_id");
                username = mAppPreference.getString("inforu_username");
                password = mAppPreference.getString("inforu_passwrod");
                inforYouToken = mAppPreference.getString("auth_success");
            }
            section = getIntent().getStringExtra("section");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private static String encodeParam(String value){
        // String.valueOf turns a null value into the text "null" before encoding; e.g. "a b&c"
        // encodes to "a+b%26c".
        String text = String.valueOf(value);
        try{
            return URLEncoder.encode(text, "UTF-8");
        }catch(UnsupportedEncodingException e){
            return text;
        }
    }

    private boolean isAuthenticatedInForYouLogin(){
        // Uses the values cached by setParams, so it reflects preferences as of the last onCreate
        // or onResume.
        return StringUtils.isNotEmpty(inforYouToken) && StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password);
    }

}
