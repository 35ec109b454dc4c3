package com.zentetix.v2.activities.gallery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zentetix.v2.adapters.gallery.PhotoGridViewAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.StringsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class displays a Grid View of the photos of a gallery.
 * 
 */
public class PhotoGalleryGridActivity2 extends ZenteTixActivity {
	
	/* Views */
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	/*
	 * Adapter that renders the grid of gallery images from mDataSet.
	 *  
	 */
	private PhotoGridViewAdapter mAdapter;
	
	/**
	 * Each row holds "url" (GRID_URL plus the image value) and "image". Rows from the imageList
	 * extra also hold an empty "name"; rows from JSON hold every other key of the item as a
	 * string.
	 */
	private ArrayList<HashMap<String,String>> mDataSet = new ArrayList<HashMap<String,String>>();
	/**
	 * Non-empty only when the activity was started with an "imageList" extra. Clicks then hand
	 * this list to the pager instead of the gallery id.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	
	/*
	 *  Containers and building block variables for the network call
	 */
	private ImageLoadTask imageLoadTask; 
	private String gid="";
	/** The CDN folder of the grid's thumbnails, in the standard thumbnail size. */
	private final String GRID_URL = IPConstants.CDNURI + IPConstants.app_settings.get("userid") + "/" + IPConstants.STDIMAGESIZE + "/";		
	
	/** This is the initial activated life cycle method that will construct and inflate the view layout
	 *    Rendered Layout - photo_gallery_grid_view.xml
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							
		detailView = setContentView(R.layout.photo_gallery_grid_view,R.id.grid_view_container);
		onCreateContentView();
	}
	
	/*
	 * This is an overridden method that is run by ZenteTixActivity that does the controller business logic inside of the MVC
	 * This instantiates all of the Views that will be brought into play, including a PullToRefresh listener to initiate the HTTP
	 * REST calls.
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onCreateContentView()
	 */
	public void onCreateContentView() {
		try{
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
				// The gallery id is kept for pull-down refresh and Retry, which rebuild the same
				// request from it.
				gid = in.getStringExtra("Gid");
				/*
				 * The below block pulls up the PullToRefreshGrid in the view layout XML file, otherwise known as the holder for the GridView.
				 *
				 */
				mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
				mGridView = mPullRefreshGridView.getRefreshableView();
				mGridView.setPadding(8, 8, 5, 8);
				mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				// Pull down reloads the gallery with a new ImageLoadTask
				
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
						// Any running load is asked to stop before a new task replaces the field,
						// so only the newest task is referenced.
						if(imageLoadTask!=null) imageLoadTask.cancel(true);
						imageLoadTask = new ImageLoadTask(gid);
						try{
							 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
								 SDK11.executeOnThreadPool(imageLoadTask, imageLoadTask.setupRequest());
							else 
							 imageLoadTask.execute(imageLoadTask.setupRequest());
						}catch(RejectedExecutionException e){}
					}



					@Override
					public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
						
						// We do not currently support pull up refresh
						}
				});
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					// This listener opens up the ViewPager of images after the user clicks on an image within the grid
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
						Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);
						intent.putExtra("parent_view", "GridView");
						Log("GID: "+gid +" POSITION: "+position);
						// The pager gets the image list when one is held, otherwise the gallery id
						// so it can load by itself. With neither, a click does nothing.
						if (mImages!=null && mImages.size()>0){
							Log("IMAGE LIST IS NOT EMPTY 1");
							intent.putExtra("imageList", mImages);
							intent.putExtra("position", position);
							startActivity(intent);
						}else if (StringUtils.isNotEmpty(gid)){
							intent.putExtra("Gid", gid);
							intent.putExtra("position", position);
							startActivity(intent);
						}
						
					}
				});
				mGridView.setSelector(R.drawable.list_selector);
				/* Loops through a map of data to grab the image items in an ArrayList for PhotoGridViewer Adapter */
				if (in.hasExtra("imageList")){
					mDataSet = new ArrayList<HashMap<String,String>>();
					mImages = new ArrayList<String>((Collection<String>) in.getSerializableExtra("imageList"));
					for (String image:mImages){
						HashMap<String, String> listItem = new HashMap<String, String>();
						listItem.put("name", "");
						listItem.put("url", GRID_URL+image);
						listItem.put("image",image);
						mDataSet.add(listItem);
					}
					setupGallery();
					// No task runs on this path, so the progress bar is dismissed here instead of
					// in onPostExecute.
					if (pBarLayout!=null) dismissPBar();
				}else if (in.hasExtra("Gid")){
					gid=in.getStringExtra("Gid");
					if (StringsUtils.isNotEmpty(gid)){
						if(imageLoadTask!=null) imageLoadTask.cancel(true);
						imageLoadTask = new ImageLoadTask(gid);
						try{
							 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
								 SDK11.executeOnThreadPool(imageLoadTask, imageLoadTask.setupRequest());
							else 
							 imageLoadTask.execute(imageLoadTask.setupRequest());
						}catch(RejectedExecutionException e){}
					}
				}
			offlineBody.setVisibility(View.GONE);
			tvRetry = (Button) offlineBody.findViewById(R.id.tvButtonRetry);
			this.tvRetry.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (v != null ) {
	                    // Retry restarts the load only when a connection exists. Otherwise haveNet
	                    // stays false and the "nonet" panel is shown again.
	                    if (haveNetConnection()) {
	                        haveNet = true;
	                        if(offlineBody!=null) offlineBody.setVisibility(View.GONE);
	                        if(pBarLayout!=null) showPBar();
	                        
	                        if(imageLoadTask!=null) imageLoadTask.cancel(true);
	                        imageLoadTask = new ImageLoadTask(gid);
	    					try{
	    						 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    							 SDK11.executeOnThreadPool(imageLoadTask, imageLoadTask.setupRequest());
	    						else 
	    						 imageLoadTask.execute(imageLoadTask.setupRequest());
	    					}catch(RejectedExecutionException e){}
	                    }else{
	                    	haveNet=false;
	                    	handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");	                    	
	                    }
	                }
	            }
	        });
			
		}catch (Exception e){
			handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
			e.printStackTrace();
		}
	} //end onCreateContentView()
	 
	/** This is a separate method that sets up the PhotoGridViewAdapter that is used as the populator and custom view generator for the grid view object 
	 */
	private void setupGallery(){
		// A null or empty data set shows the "nodata" panel instead of an empty grid.
		if (mDataSet!=null && mDataSet.size()>0){
			offlineBody.setVisibility(View.GONE);
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mAdapter = new PhotoGridViewAdapter(this, mDataSet);
			mGridView.setAdapter(mAdapter);
		}else{
			handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout,"nodata");
		}
	}
	
	/** Creates an Android.Toast alert-style popup notification that indicates to the user that no photos are available in the selected gallery. */
	public void noPhotoToast() {
		showToast(R.string.std_nessuna_photos_toast, Toast.LENGTH_SHORT, IPConstants.app_settings.get("icon_warning_sign"), Gravity.CENTER, 0, "-ve");
	}

	
	/*
	 *  Back transition and the Flurry session handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.fade_out);
	}
	@Override
	protected void onStop() {
		// Ending the Flurry session in onStop pairs with starting it in onStart, so each visible
		// period is one session.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	}
	
	/*
	 * This is a method that is run when the view is destroyed that cancels the Async image load task.
	 *  (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		// The load is asked to stop before the activity is torn down, since its results target
		// this activity's views.
		if(imageLoadTask!=null) imageLoadTask.cancel(true);
		super.onDestroy();
	}
	
	/**	This is an asynchronous image loader class that queries an HTTP REST url for photos that will eventually be populated within the grid view.
	 */
	private class ImageLoadTask extends com.zentetix.v2.androidlib.AsyncTask { 
		private final String mGid;
		
		ImageLoadTask(String Gid){
			super(PhotoGalleryGridActivity2.this, false);
			this.mGid=Gid;
		}
		
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData) {
		}
		
		/* 
		 * The setupRequest method that is used to initialize the HTTP REST URL call.
		 * (non-Javadoc)
		 * @see com.zentetix.v2.androidlib.AsyncTask#setupRequest()
		 * 
		 */
		@Override
		public String setupRequest() {
			// The id is appended with "&", so getBaseUrl's result must already carry a query
			// string. For example, "...?x=1" becomes "...?x=1&uniqid=42".
			return getBaseUrl("getgalleries")+"&uniqid="+mGid;
		}

		/* 
		 * The doInBackground method that is used to execute the HTTP REST URL call and then parse through the JSON response.
		 * (non-Javadoc)
		 * @see com.zentetix.v2.androidlib.AsyncTask#doInBackground(java.lang.String[])
		 */
		@Override
		protected Void doInBackground(String... strings) {
			Log("TEST URL CALLED: "+strings[0]);
			String result;
			try{
				// With an empty id nothing is fetched and the grid keeps its data. onPostExecute
				// still ends the refresh indicator.
				if(StringsUtils.isNotEmpty(mGid)){
					result = queryRESTurl(getActivity(), strings[0], offlineBody, pBarLayout);
					if(!parseJSON(result)) return null;
					// doInBackground runs off the main thread, so view changes are posted through
					// runOnUiThread. The grid is rebuilt only when haveNet is true after the
					// query.
					if(haveNet){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								setupGallery();
							}						
						} );
					}else{
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
						        handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
							}						
						} );						
					}
				}	
			}catch (Exception e){
				e.printStackTrace();				
				handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
			}
			return null;
		}

		/**
		 * This method is a subcomponent parser that is used to store the images of the gallery returned from the JSON response for use in the mDataSet HashMap.
		 */
		private boolean parseJSON(String result) {				
			try{
				// An empty response leaves mDataSet untouched and still reports success.
				if(StringsUtils.isNotEmpty(result)){					
					// A new list replaces the old one instead of clearing it. Any adapter built
					// earlier keeps its list until setupGallery creates a fresh adapter.
					mDataSet = new ArrayList<HashMap<String,String>>();
					JSONArray jArray = new JSONArray(result);		
					JSONObject jObject;
					for (int i=0; i < jArray.length(); i++)
					{
					    HashMap<String,String> map = new HashMap<String, String>();
					    jObject = jArray.getJSONObject(i);					    
					    Iterator<String> keys = jObject.keys();
					    while( keys.hasNext() ){					    	
					    	String key = keys.next();
					    	if (StringsUtils.isNotEmpty(key)){
					    		// The "image" value is stored twice: raw under "image" and
					    		// prefixed with GRID_URL under "url". Every other non-empty key is
					    		// copied as a string.
					    		if (key.equalsIgnoreCase("image")){
					    			map.put("url", GRID_URL+jObject.getString("image")); 
									map.put("image", jObject.getString("image"));
					    		}else{
									map.put(key, jObject.getString(key)); 
					    		}
							}										
				        } 	 				   
					    mDataSet.add(map);				   
					}//end For loop
				}
				setAd();
				return true;
			}catch (Exception ex){
				ex.printStackTrace();
				handleExceptions(mPullRefreshGridView, offlineBody, pBarLayout, "nonet");
			}
			return false;	
		}//end parseJSON()

		/**
		 * This method is run after the fetch, parse and store logic is complete of this Asynctask thread.
		 */
		@Override
		protected void onPostExecute(Void s) {
			super.onPostExecute(s);
			// This runs after every load, successful or not, so the pull indicator and the
			// progress bar always close.
			mPullRefreshGridView.onRefreshComplete();
			if(pBarLayout!=null) dismissPBar();
		}

		
	}
}//end PhotoGalleryGridActivity2
