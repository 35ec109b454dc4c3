/*
 * Shows the users booked on one instance, chosen by the instance_id intent extra, as a
 * pull-to-refresh list. There are three load paths: the first open, a retry tap and a pull
 * gesture. Each one cancels the running LoadUsersTask, builds a new one and runs it with the URL
 * from setupRequest, on a thread pool from API 11 and with plain execute below that. The task
 * fetches and parses JSON off the UI thread with parseJSON, then hands the rows to
 * onPrePostExecute on the UI thread. That method rebuilds or appends to the adapter and switches
 * between the list and the offline or no-data view. The shared flags genericLoad, ptrTriggered,
 * loadMore and haveNet decide which of these branches runs.
 */
package com.zentetix.v2.activities.bookings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.adapters.bookings.BookedUsersArrayAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.BooleanStatus;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookedUsersListActivity2 extends ZenteTixListActivity {
	private BookedUsersArrayAdapter mUsersArrayAdapter;
	/**
	 * Each new load cancels the task held here before replacing it, and onDestroy cancels both.
	 */
	private LoadUsersTask loadUsersTask, loadMoreTask;
	private Context mContext;
	/**
	 * Read from the launching intent in onCreate and appended to every request URL by
	 * setupRequest.
	 */
	private String instance_id = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// Must be read before onCreateContentView, because that method starts the first request,
		// whose URL contains instance_id.
		instance_id = in.getStringExtra("instance_id");
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView() {
		try {
			row = getRowLayout();
			if (IPConstants.app_settings.containsKey("app_custom_news_bg"))
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_news_bg"), true, null);
			
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
			
			// Retry starts a fresh load only when a connection is present; with none it just
			// records haveNet as false and leaves the current view in place.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (haveNetConnection())
					{
						haveNet = true;
						if (offlineBody != null) offlineBody.setVisibility(View.GONE);
						showPBar();
	 					genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
	 					ptrTriggered = false;
						// Cancelling first keeps an older response off the list, because the UI
						// runnable in doInBackground returns early for a cancelled task.
						if (loadUsersTask != null) loadUsersTask.cancel(true);
						loadUsersTask = new LoadUsersTask(genericLoad);
						// If the executor rejects the task, the exception is dropped and no load
						// starts.
						try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		 	    	    	SDK11.executeOnThreadPool(loadUsersTask, new String[] { loadUsersTask.setupRequest() });
		 	    	    else
		 	    	    	loadUsersTask.execute(new String[] { loadUsersTask.setupRequest() });
						} catch (final RejectedExecutionException e) {};
					}
					else{
						haveNet = false;
						
					}
					
				}
			});
			
			setTableHeaderTitle("scheduler");
			
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Stamps the pull header with the current date and time in abbreviated form
					// before reloading.
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// With ptrTriggered true, onPrePostExecute discards the old adapter instead of
					// appending to it.
					ptrTriggered = true;
					// Clears loadMore and nextDataUrl, and empties the adapter when online, so the
					// reload starts from an empty list.
					resetParams();
					if (loadUsersTask != null) loadUsersTask.cancel(true);
					loadUsersTask = new LoadUsersTask(genericLoad);
 					try {
 					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
 	    	    	  SDK11.executeOnThreadPool(loadUsersTask, new String[] { loadUsersTask.setupRequest() });
 	    	        else
 	    	    		loadUsersTask.execute(new String[] { loadUsersTask.setupRequest() });
 					} catch (final RejectedExecutionException e) {};
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, final View view, int position,
						long id) {
				}

			});
			mListView.setSelector(R.drawable.list_selector);
			
			// genericLoad, together with haveNet and isDataLoading, decides below whether to fetch
			// or to show the offline view.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
 			ptrTriggered = false;
 			if (loadUsersTask != null) loadUsersTask.cancel(true);
			if (loadMoreTask != null) loadMoreTask.cancel(true);
			loadUsersTask = new LoadUsersTask(genericLoad);
			if (haveNet && genericLoad && !isDataLoading) {
			 	haveNet = true;
			 	// The list stays hidden until onPrePostExecute receives at least one row and makes
			 	// it visible.
			 	mListView.setVisibility(View.GONE);
			 	try {
			 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    	  SDK11.executeOnThreadPool(loadUsersTask, new String[] { loadUsersTask.setupRequest() });
		        else
		    		loadUsersTask.execute(new String[] { loadUsersTask.setupRequest() });
			 	} catch (final RejectedExecutionException e) {};
		    }
		    else
		    	offlineListView();
			 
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
		
		// The existing rows are dropped only when a connection is present; offline, the adapter
		// keeps them.
		if (haveNetConnection())
		{
			haveNet = true;
			if (mUsersArrayAdapter != null) {
				mUsersArrayAdapter.clear();
				mUsersArrayAdapter = null;
			}
		}
		else
			haveNet = false;
		
		removePushExtras();
		// An empty nextDataUrl holds no "EOF" marker, so onPrePostExecute will not jump to the
		// last row.
		nextDataUrl = "";
	}
	
	@Override
	public void offlineListView() {
		haveNet = false;
		mListView.setVisibility(View.GONE);
		// A live connection gets the "nodata" state and no connection gets "nonet".
		if (haveNetConnection())
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		else
			handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
		// Stops both the progress bar and the pull spinner, so no loading indicator is left
		// running.
		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Left empty; rows reach the list through LoadUsersTask.onPrePostExecute instead.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {}
	
	@Override
	public void setVariablesForDataSets() {}
	
	/**
	 * Runs one fetch: download and parse off the UI thread, then post the rows or the offline view
	 * to the UI thread.
	 */
	private class LoadUsersTask extends AsyncTask {
		LoadUsersTask(boolean genericLoad) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: "+ urls[0]);
			// haveNet is read when the task runs, not when it was built, so a flag changed in
			// between still picks the offline branch.
			if (haveNet)
			{
				// parseJSON returns null for malformed JSON, and onPrePostExecute then shows the
				// no-data state.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
				runOnUiThread(new Runnable() {
					public void run() {
						// A cancelled task posts nothing, so it cannot overwrite the list built by
						// a newer load.
						if (isCancelled()) return;
						onPrePostExecute(mDataSet);
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog(mProgressDialog);
						offlineListView();
					}
				});
			}
			
			// All results are already posted to the UI thread, so nothing is passed on to
			// onPostExecute.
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
					if (ptrTriggered || genericLoad) {
						if (mUsersArrayAdapter != null) {
							mUsersArrayAdapter.clear();
							mUsersArrayAdapter = null;
						}
					}
					
					if (mUsersArrayAdapter == null)
						mUsersArrayAdapter = new BookedUsersArrayAdapter(getActivity(), row, result);
					else {
						for (ConcurrentHashMap<String, String> item : result)
							mUsersArrayAdapter.add(item);
					}
					
					if (genericLoad)
						offlineBody.setVisibility(View.GONE);
					
					mListView.setAdapter(mUsersArrayAdapter);
					
					// After a load-more, the selection moves to nine rows before the end; with 30
					// rows that is index 21.
					if (loadMore) {
						mListView.setSelection(mUsersArrayAdapter.getCount() - 9);
					}
					
					// An "EOF" value in nextDataUrl selects the last row.
					if (nextDataUrl.equalsIgnoreCase("EOF"))
					{
						mListView.setSelection(mUsersArrayAdapter.getCount() - 1);
					}
					
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if (genericLoad)
							mListView.setSelection(0);
					}
				}
				mPullRefreshListView.onRefreshComplete();
				dismissPBar();
				// The footer is removed only when it is hidden and no paging is in progress, and
				// any exception from removing it is ignored.
				if (tableFooter.getVisibility() == View.GONE && !loadMore)
				{
					try {
					mListView.removeFooterView(tableFooter);
					} catch (final Exception e) {};
				}
				
				// A null result (parse failure) and an empty list both end in the no-data state,
				// and any row makes the list visible.
				if (result == null || result.size() == 0)
				{
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}
				else
				{
					mListView.setVisibility(View.VISIBLE);
				}
			} catch (final Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}
		
		@Override
		public String setupRequest() {

			// When hasInForYouLogin is true the in4u_token parameter is appended; with instance_id
			// 42 the URL is the base plus "&instance_id=42", followed by "&in4u_token=" and the
			// token.
			if (hasInForYouLogin()) {
				return getBaseUrl("getusersbyinstance") + "&instance_id="+ instance_id +"&in4u_token="+ getIn4UToken(mContext);
			} else {
				return getBaseUrl("getusersbyinstance") + "&instance_id="+ instance_id;
			}
		}
	}
	

	@Override
	public int getRowLayout() {
		return R.layout.booked_users_list_row;
	}
	
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json);
			 
			@SuppressWarnings("rawtypes")
	        Iterator keys = jObject.keys();
			// Cleared on every parse, so each response starts without an "EOF" marker.
			nextDataUrl = "";
	     
	        while(keys.hasNext()) {
	            String currentKey = (String) keys.next();
	            if (currentKey.equalsIgnoreCase("data")) {
	            	JSONArray mJSONData = jObject.getJSONArray(currentKey);
	            	for (int i = 0; i < mJSONData.length(); i++) {
	            		JSONObject innerJObject = mJSONData.getJSONObject(i);
	            		 
	            		@SuppressWarnings("rawtypes")
	    		        Iterator innerKeys = innerJObject.keys();
	    		        ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
	    	     
	    		        while(innerKeys.hasNext()) {
	    		            String currentInnerKey = (String) innerKeys.next();
	    		            dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
	    		        } 
	    		        mDataSetJSON.add(dataMap);
	            	}
	            }
	        } 
	        // sizeLimit records this page's row count, and this page's rows are added to
	        // mOnlineDataSet.
	        sizeLimit = mDataSetJSON.size();
	        mOnlineDataSet.addAll(mDataSetJSON);
	        
	        return mDataSetJSON;
		} catch (Exception e) {
			e.printStackTrace();
			// Null rather than an empty list tells the caller that parsing failed.
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same fade animation on exit as on entry.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here makes any pending UI runnable return early instead of touching this
		// activity's views.
		if (loadUsersTask != null) loadUsersTask.cancel(true);
		if (loadMoreTask != null) loadMoreTask.cancel(true);
	    super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// The analytics session is opened in onStart and closed here, so it covers only the time
		// the screen is visible.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
