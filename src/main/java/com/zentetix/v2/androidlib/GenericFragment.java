/*
 * Base fragment that holds the shared state of a paged list screen and the helpers that fill and
 * read it. parseJSON takes a server response and appends its "data" rows to mOnlineDataSet. It
 * also merges "adv_settings" into adMap, stores "next" in nextDataUrl and collects "deleted" ids
 * into mDeleteSet, then sets loadMore and sizeLimit for paging. converter turns a database cursor
 * into the same list-of-maps shape. getUniqueId and getRowMap read rows from the online set when
 * it has any and from the offline set otherwise. The remaining methods show connection dialogs and
 * toasts, switch error, list and progress views, and decide which ad slots are configured.
 */
package com.zentetix.v2.androidlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.NetConnectionUtil;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.ErrorView;
import com.zentetix.v2.widgets.R;
import com.mkh.customdialogs.CustomDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GenericFragment extends Fragment implements IAppView, IList, IErrorView {

    public TextView footerDate;
    public ListView mListView;

    protected AdManager mManager;
    protected AdView mAdView;

    public PullToRefreshListView mPullRefreshListView;
    /**
     * Set from the response's "next" key; an empty value or "EOF" means there are no further
     * pages, so loadMore stays false.
     */
    public String nextDataUrl = "";

    protected Button tvRetry;

    public LinearLayout pBarLayout;

    protected ErrorView offlineBody;

    protected RelativeLayout adLayout;

    /**
     * Number of rows in the last parsed "data" array; more than 9 rows is one of the conditions
     * for enabling loadMore.
     */
    public int sizeLimit;

    public Context mContext;

    public LinearLayout tableFooter;

    public Intent intent;

    public LayoutInflater mLayoutInflater;

    public SQLiteHelper mDatabaseHelper;
    /**
     * Ids from the "deleted" array are appended on each first-page parse and never removed in this
     * class, so entries accumulate across refreshes.
     */
    public CopyOnWriteArrayList<String> mDeleteSet = new CopyOnWriteArrayList<String>();

    public int mCurrentScrollState;

    public Activity mActivity;

    public CopyOnWriteArrayList<String> mGalleryImages = new CopyOnWriteArrayList<String>();

    public boolean genericLoad = false;

    /**
     * parseJSON reads this before recomputing it, so "deleted" is skipped whenever the previous
     * response left paging on.
     */
    public boolean loadMore = false;

    public boolean ptrTriggered = false;

    public boolean isDataLoading = false;

    public boolean haveNet = false;

    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOfflineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

    /**
     * Every row parsed by parseJSON is appended here, so the list grows page by page; row lookups
     * use it in preference to mOfflineDataSet.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

    protected HashMap<String, String> adMap = new HashMap<String, String>();

    /**
     * Same three-slot layout that getAdBooleans returns (server URL, banner, interstitial);
     * getAdBooleans builds its own array and does not write this field.
     */
    protected Boolean[] adBools = {false, false, false};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public abstract void offlineListView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view, so a subclass must override this for the fragment to show anything.
		return null;
	}

	public Activity getFragmentActivity() {
        // mActivity is not assigned in this class; the dialogs and toasts use it as their context,
        // so a subclass must set it before calling them.
        return mActivity;
    }

    @Override
    public View setContentView(int resource, int resid) {
        return null;
    }

    @Override
    public void onCreateContentView() {

    }

	@Override
	public void showAlertDialog() {
	    // instantiate custom dialog builder
		CustomDialog.Builder builder = new CustomDialog.Builder(getFragmentActivity());
		
		// set title
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title);
		
		//set message
		builder.setMessage(R.string.std_error_connection_message);

		// set positive button which dismisses dialog
		builder.setPositiveButton(R.string.ok, null);

		// create the dialog
		builder.create().show();
	}

	@Override
	public void showAlertDialog2() {
	    // instantiate custom dialog builder
		CustomDialog.Builder builder = new CustomDialog.Builder(getFragmentActivity());
		
		// set title
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title2);
		
		//set message
		builder.setMessage(R.string.std_error_connection_message2);

		// set positive button which dismisses dialog
		builder.setPositiveButton(R.string.ok, null);

		// create the dialog
		builder.create().show();
	}

	@Override
	public void showOfflineToast() {
		Toast.makeText(getFragmentActivity(), getResources().getString(R.string.std_error_connection_message_toast), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showOfflineToast3() {
		Toast.makeText(getFragmentActivity(), getResources().getString(R.string.std_error_connection_message3_toast), Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public boolean haveNetConnection() {
		// Uses mContext, which a subclass must assign first.
		return NetConnectionUtil.haveNetConnection(mContext);
	}

	@Override
	public void showAlertBoxForWIFI() {

	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor c) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		
		int innerLenth = 0;

		// Walks the cursor from the first row until it passes the last one; an empty cursor yields
		// an empty list, and the cursor is left positioned after the end.
		c.moveToFirst();
		
		while (!c.isAfterLast()) {
			
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();

			for (int i = 0; i < c.getColumnCount(); i++) {
				
				innerLenth = i;
				
				// the first column is skipped
				if(innerLenth != 0) {
					
				// Keys are column names and values come from getString, so a later column with a
				// repeated name replaces the earlier one in the row map.
				dataMap.put(c.getColumnName(i), c.getString(i));
				
				}
			}
			
			mDataSet.add(dataMap);
			
			c.moveToNext();
		}
		
		 	return mDataSet;
	        
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		
		try {
			// Each top-level key is tested against the known sections in the order the JSON
			// object's key iterator yields them; unknown keys are ignored.
			JSONObject jObject = new JSONObject(json);

			Iterator list = jObject.keys();

	        while(list.hasNext()){
	        	
	            String currentKey = list.next().toString();
	            
	            //inizio json data
	            
	            if (currentKey.equals("data")) {
	        		// Each element of the "data" array becomes one map holding all of its keys,
	        		// with every value read through optString as text.
	        		JSONArray mJSONData = jObject.getJSONArray("data");

	            for (int i = 0; i < mJSONData.length(); i++) {
	            	JSONObject innerJObject = mJSONData.getJSONObject(i);
	            	
	                Iterator innerList = innerJObject.keys();
	                
	                ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
	                
	                while (innerList.hasNext()) {
	                	
	                	String currentInnerKey = innerList.next().toString();
	                	
	                	dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));


	                }
					mDataSetJSON.add(dataMap);
	            }
	            }
	            //fine json data
	            
	          //inizio json adv

	            if (currentKey.equals("adv_settings")) {
	            	
	            // Values are merged into the shared adMap: keys in this response overwrite earlier
	            // ones, keys absent from it keep their old values, and empty values are stored as
	            // "".
	            JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
				Iterator adList = adJsonObj.keys();

	            while(adList.hasNext()){
	            	String currentInnerKey = adList.next().toString();
	            	String optedString = adJsonObj.optString(currentInnerKey);
	            	
	            	if(StringsUtils.isEmpty(optedString))
	            		adMap.put(currentInnerKey, "");
	            	else
	            		adMap.put(currentInnerKey, optedString);
	            	
	            }

	            }
	            
	            //fine json adv 
	          
	          //inizio json next
	            
	            if (currentKey.equals("next")) {
	            	
	            	// Stored as text whatever its JSON type, and it replaces the URL from the
	            	// previous page.
	            	nextDataUrl = jObject.get("next").toString();
	            	
	            }
	          
	            //fine json next 
	            
	          //inizio json delete
	            
				if (loadMore == false && currentKey.equals("deleted")) {
					JSONArray mJSONDelete = jObject.getJSONArray("deleted");

				
				for (int d = 0; d < mJSONDelete.length(); d++) {
					String innerItem = mJSONDelete.optString(d);
					
					mDeleteSet.add(innerItem);
					
				}
	           // fine json delete
	            	
	            }
	          
	        }
	        
	       sizeLimit = mDataSetJSON.size();
	       
	       
	       // For example, 10 rows with a non-empty "next" other than "EOF" turn loadMore on and
	       // reset ptrTriggered; 9 rows, or "next" equal to "EOF" in any case, turn it off.
	       if (sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && nextDataUrl.equalsIgnoreCase("EOF") != true) {
	    	   loadMore = true;
	    	   ptrTriggered = false;
	       }else {
	    	   loadMore = false;
	       }

	       // Rows go into the shared online set only after the flags are computed, so a parse that
	       // throws before this point adds no rows.
	       for (ConcurrentHashMap<String, String> concurrentHashMap : mDataSetJSON) {
	    	   mOnlineDataSet.add(concurrentHashMap);
	       }

		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mDataSetJSON;
	}
	
	@Override
	public int getDeviceWidth() {
		return 0;
	}

	
	public void scaleLogo(ImageView logoContainer, Drawable logoImg) {
		
		int width = logoImg.getMinimumWidth();
		int height = logoImg.getMinimumHeight();
		
		// The logo is sized to the device width divided by 2.15, keeping its aspect ratio: with a
		// width of 1080 the target is about 502, so a 200x100 drawable gets a scale of about 2.51
		// and a height of 251. getDeviceWidth returns 0 here unless a subclass overrides it.
		float scale = (float) (getDeviceWidth() / 2.15) / width;
		
		int finalHeight = Math.round(height * scale);
		
		RelativeLayout.LayoutParams logoViewLay = (RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
		logoViewLay.height = finalHeight;
		logoViewLay.width = (int) Math.round(getDeviceWidth() / 2.15);
		// An anchor of 0 removes the vertical-centering rule instead of adding it.
		logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoContainer.setLayoutParams(logoViewLay);
		
		logoContainer.setImageDrawable(logoImg);
		
		
	}
	
	@Override
	public String getUniqueId(int id) throws ItemNotFoundException {
		String s = "";
		
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		
		try {
			
			// The ItemNotFoundException thrown here is caught below like an out-of-range index, so
			// callers get "" rather than an exception; a row without "uniqueid" yields null.
			if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) 
					&& (mOnlineDataSet == null || mOnlineDataSet.size() == 0))
				throw new ItemNotFoundException();
			
			// The online set wins whenever it is non-empty; the offline set is consulted only when
			// the online one is empty.
			if (mOnlineDataSet != null && mOnlineDataSet.size() > 0)
				map = mOnlineDataSet.get(id);
			else
				map = mOfflineDataSet.get(id);
			
			s = map.get("uniqueid");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
		return s;
	}

    public ConcurrentHashMap<String, String> getRowMap(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int id) throws ItemNotFoundException {

        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();

        try {

            // A null or empty list, or an index out of range, is caught below, and the caller gets
            // a new empty map rather than null.
            if (dataSet == null || dataSet.size() == 0)
                throw new ItemNotFoundException();

            map = dataSet.get(id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }
	
	/**
	 * Chooses between the online and offline sets in the same way as getUniqueId and returns the
	 * whole row, or an empty map on any failure.
	 */
	public ConcurrentHashMap<String, String> getRowMap(int id) throws ItemNotFoundException {
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		
		try {

			if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) 
					&& (mOnlineDataSet == null || mOnlineDataSet.size() == 0))
				throw new ItemNotFoundException();
			
			if (mOnlineDataSet != null && mOnlineDataSet.size() > 0)
				map = mOnlineDataSet.get(id);
			else
				map = mOfflineDataSet.get(id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
		return map;
	}

	@Override
	public void handleExceptions(View eView, View pBar, String errorType) {

		if (eView != null) {

			// The error type is matched case-insensitively against three values; any other value
			// leaves the image as it was but still shows the view.
			if (eView instanceof ErrorView) {
				ErrorView errorView = (ErrorView) eView;

				if (errorType.equalsIgnoreCase("noevents"))
					errorView.setSymbolicImage("noevents");
				if (errorType.equalsIgnoreCase("nodata"))
					errorView.setSymbolicImage("nodata");
				if (errorType.equalsIgnoreCase("nonet"))
					errorView.setSymbolicImage("nonet");
			}

			eView.setVisibility(View.VISIBLE);
		}

		if (pBar != null)
			pBar.setVisibility(View.GONE);
	}
	
	/**
	 * Like the three-argument version, but it also hides the list, and only when an error view is
	 * given.
	 */
	public void handleExceptions(View listview, View eView, View pBar, String errorType) {

		if (eView != null) {

			if (eView instanceof ErrorView) {
				ErrorView errorView = (ErrorView) eView;

				if (errorType.equalsIgnoreCase("noevents"))
					errorView.setSymbolicImage("noevents");
				if (errorType.equalsIgnoreCase("nodata"))
					errorView.setSymbolicImage("nodata");
				if (errorType.equalsIgnoreCase("nonet"))
					errorView.setSymbolicImage("nonet");
			}

			eView.setVisibility(View.VISIBLE);
			
			if (listview != null)
				listview.setVisibility(View.GONE);
		}

		if (pBar != null)
			pBar.setVisibility(View.GONE);
	}
	
	/**
	 * Slot 0 means a server URL is set, slot 1 a banner id and slot 2 an interstitial id; slots 1
	 * and 2 are only checked once slot 0 is true. For example, a map with a URL and an empty
	 * banner_pub_id gives true, false, false.
	 */
	public Boolean[] getAdBooleans(HashMap<String, String> adMap) {

		Boolean[] adBools = {false, false, false};

		if(adMap!= null && adMap.size() >= 2) {

			if(adMap.containsKey("adv_srv_url") && adMap.containsKey("banner_pub_id")) {

				if(StringsUtils.isNotEmpty(adMap.get("adv_srv_url"))) {

					adBools[0] = true;

					if(StringsUtils.isNotEmpty(adMap.get("banner_pub_id"))) {

						adBools[1] = true;

					}

					if(adMap.containsKey("interstitial_pub_id") && StringsUtils.isNotEmpty(adMap.get("interstitial_pub_id"))) {
						adBools[2] = true;
					}

				}
			}
		}

		return adBools;
	}

	@Override
	public void removePushExtras() {
		// Acts only on this class's intent field and does nothing while it is null.
		if (intent != null) {

			if (intent.hasExtra("ctrl"))
				intent.removeExtra("ctrl");
			if (intent.hasExtra("section_uniqueid"))
				intent.removeExtra("section_uniqueid");
		}
	}

	/**
	 * Both progress toggles do nothing until a subclass assigns pBarLayout.
	 */
	public void dismissPBar() {
		if (pBarLayout != null)
			pBarLayout.setVisibility(View.GONE);
	}
	
	public void showPBar() {
		if (pBarLayout != null)
			pBarLayout.setVisibility(View.VISIBLE);
	}
}
