/*
 * Shows a swipeable full-screen photo gallery under a themed header. Photos come either from an
 * "imageList" intent extra, which is turned straight into page entries, or from a gallery id
 * ("Gid"), whose list ImageLoadTask fetches in the background and parses into the same kind of
 * entry maps. Both paths end in setupGallery, which binds or refreshes the pager adapter and picks
 * a starting page from the intent. The header's grid button either returns to the caller or opens
 * the grid activity with the same photo source. A static field exposes the live instance until
 * that instance is destroyed.
 */
package com.zentetix.v2.activities.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.adapters.gallery.PhotoGalleryViewPagerAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CustomNavButton;
import com.zentetix.v2.widgets.HackyViewPager;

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

public final class PhotoGalleryViewPagerActivity2 extends ZenteTixActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
	 * getPagerActivity returns null once the last instance is gone.
	 */
	private static PhotoGalleryViewPagerActivity2 pagerActivity;
	
	private Button btnGridView;
	private HackyViewPager mPager;
	private PhotoGalleryViewPagerAdapter mAdapter;
	/**
	 * One map per page; "url" is the full-size address the adapter receives, and entries built
	 * from "imageList" also keep the bare file name under "image".
	 */
	private ArrayList<HashMap<String, String>> mDataSet = new ArrayList<HashMap<String,String>>();
	/** The CDN folder of full-size photos: the screen's width, any height. Set in onCreate. */
	private String PAGER_URL;
	
	/**
	 * Stays empty on the "imageList" path, so the grid button forwards the gallery id only when
	 * the photos came from a "Gid" extra.
	 */
	private String gid = "";
	private ImageLoadTask imageLoadTask;
	
	private ArrayList<String> imagesList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before onCreateContentView, because every page URL is built from it; with a
		// 720-pixel-wide screen the folder ends in "/720x0/".
		PAGER_URL = IPConstants.CDNURI + IPConstants.app_settings.get("userid") + "/" + getDeviceWidth() + "x0/";
		setContentView(R.layout.photos_gallery_viewpager_layout);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		pagerActivity = this;
		onCreateContentView();
	}

	@Override
	public void onCreateContentView(){
		try{
			
			headerContainer = (LinearLayout) findViewById(R.id.generic_header_container);
			
			//ENLARGE THE HEADER WHEN THE CONFIGURED NAV BAR HEIGHT EXCEEDS 44
        	if(Integer.parseInt((String) IPConstants.app_settings.get("app_navbar_height")) > 44){
        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        		// Scales the configured height by one and a half times the density; a height of 50
        		// at density 2 gives 50 * 3 = 150 pixels.
        		params.height = Math.round(Integer.parseInt((String) IPConstants.app_settings.get("app_navbar_height")) * (density+(density/2)));
        		headerContainer.setLayoutParams(params);
        	} 
        	
			header = mLayoutInflater.inflate(R.layout.main_navbar, null);
			BitmapDrawable background = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_navbar_image_bg"), getActivity());
			header.setBackgroundDrawable(background);
			headerContainer.addView(header);
			
			final ImageView logoContainer = (ImageView) header.findViewById(R.id.logo_container);
			Drawable logoImg = BitmapLoader.getImage(IPConstants.app_settings.get("app_logo"), getActivity());
			// On screens with density below 1 the logo gets a fixed width of 119 pixels and a
			// height that wraps its content.
			if(density < 1){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.width = Math.round(119);
				logoContainer.setLayoutParams(layoutParams);
			}
			// The logo is scaled only when "scale_navbarlogo" equals "yes" in any letter case; a
			// missing key or any other value shows the image as it is.
			if(IPConstants.app_settings.containsKey("scale_navbarlogo")){
				if(IPConstants.app_settings.get("scale_navbarlogo").equalsIgnoreCase("yes")){
					scaleLogo(logoContainer, logoImg);
				}else{
					logoContainer.setImageDrawable(logoImg);
				}
			}else{
				logoContainer.setImageDrawable(logoImg);
			}
			
			mBackButton = (CustomNavButton) headerContainer.findViewById(R.id.btn_back);
	        mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
			
	        btnGridView = (Button) headerContainer.findViewById(R.id.gallery_gridview);
	        btnGridView.setVisibility(View.VISIBLE);
	        btnGridView.setText(Html.fromHtml("&#xf009"));
	        btnGridView.setTextColor(Color.WHITE);
	        btnGridView.setTextSize(18);
	        btnGridView.setTypeface(webFont);
	        
	        if(in == null){
	        	in = getIntent();
	        }
	        
	        //SET BUTTON COLORS
			PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
			btnGridView.getBackground().setColorFilter(HackyColorParser.parseColor(IPConstants.app_settings.get("app_navbar_color")), mode);
			
	        // The grid button acts as back only when "parent_view" is "gridview" in any letter
	        // case; in every other case, including a missing extra, it opens the grid activity.
	        boolean btnToast = true;
	        
	      //SET BUTTON NAV
    		if(in.hasExtra("parent_view")){
				String parentView = in.getStringExtra("parent_view");
				if(StringsUtils.isNotEmpty(parentView)){
					if(parentView.equalsIgnoreCase("gridview")){
						btnGridView.setOnClickListener(backListener);
						btnToast = false;
					}else{
						btnToast = true;
					}
				}
			}else{
				btnToast = true;
			}
    		if(btnToast) btnGridView.setOnClickListener(gridViewListener);
			
			mPager = (HackyViewPager) findViewById(R.id.galley_view_pager);
			// Rebuilt in code so the pager fills the screen below the header container.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	params.addRule(RelativeLayout.BELOW, R.id.generic_header_container);
        	mPager.setLayoutParams(params);

			if(in.hasExtra("imageList")){
				// The "imageList" extra takes precedence; a "Gid" extra is read only when
				// "imageList" is absent.
				imagesList = new ArrayList<String>((Collection<String>) in.getSerializableExtra("imageList"));
				
				mDataSet = new ArrayList<HashMap<String,String>>();
				for(String img : imagesList){
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("name", "");
					map.put("url", PAGER_URL+img);
					map.put("image", img);
					mDataSet.add(map);
				}
				// An empty list never reaches setupGallery on this path, so no "no photos" toast
				// is shown for it.
				if(mDataSet != null && mDataSet.size() > 0){
					setupGallery();
				}
			}else{
				if(in.hasExtra("Gid")){
					gid = in.getStringExtra("Gid");
					populateByGid(gid);
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	
	private void populateByGid(final String gid){
		// Cancels any earlier load first, so only the latest task can replace mDataSet; a
		// RejectedExecutionException from either execute call is ignored and leaves the gallery
		// unloaded.
		if(StringUtils.isNotEmpty(gid)){
			if(imageLoadTask != null){
				imageLoadTask.cancel(true);
			}
			imageLoadTask = new ImageLoadTask(gid);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// From Honeycomb onward the task goes through SDK11.executeOnThreadPool; older
					// versions use plain execute.
					SDK11.executeOnThreadPool(imageLoadTask, new String[] { imageLoadTask.setupRequest() });
				} else {
					imageLoadTask.execute(new String[] { imageLoadTask.setupRequest() } );
				}
			} catch (RejectedExecutionException e) { }
		}
	}
	
	private class ImageLoadTask extends AsyncTask{

		private final String mGid;

		ImageLoadTask(String gid){
			super(PhotoGalleryViewPagerActivity2.this, false);
			mGid = gid;
		}
		
		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}

		@Override
		protected Void doInBackground(String... url) {
			Log("TEST URL CALLED: "+url[0]);
			try{
				// Short-circuits when offline, so no request is made; in that case and on a parse
				// failure the UI thread shows the "nodata" handler instead of the gallery.
				boolean receivedData = haveNet && parseJSON(queryRESTurl(getActivity(), url[0], offlineBody, pBarLayout));
				
				if(receivedData){
					runOnUiThread(new Runnable() {
						public void run() { setupGallery(); }
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleExceptions(offlineBody, pBarLayout, "nodata");
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pBarLayout != null) dismissPBar();
		}

		@Override
		public String setupRequest() {
			String request = getBaseUrl("getgalleries");
			request += "&uniqid="+mGid;
			return request;
		}
		
		/**
		 * Runs on the background thread and replaces mDataSet with a new list that is built from a
		 * JSON array of objects, one map per object.
		 */
		private boolean parseJSON(final String jsonString){
			try{
				if(StringsUtils.isNotEmpty(jsonString)){
					// Skipped when the response is empty, so mDataSet keeps its old content and
					// the method still reports success.
					mDataSet = new ArrayList<HashMap<String,String>>(); // RESET ARRAY
					JSONArray jArray = new JSONArray(jsonString);
					for(int i = 0; i < jArray.length(); i++){
						HashMap<String,String> mDataSetTemp;
						JSONObject jObject = jArray.getJSONObject(i);
						mDataSetTemp = new HashMap<String, String>();
						Iterator<String> keys = jObject.keys();
						while(keys.hasNext()){
							String key = (String) keys.next();
							if(StringUtils.isNotEmpty(key)){
								// The "image" value is stored only as a full URL under "url", so
								// JSON-built entries carry no "image" key and the image-name
								// search in setupGallery finds nothing in them.
								if(key.equalsIgnoreCase("image")){
									mDataSetTemp.put("url", PAGER_URL+jObject.getString("image"));
								}else{
									mDataSetTemp.put(key, jObject.getString(key));
								}
							}
						}
						mDataSet.add(mDataSetTemp);
					}
				}
				// Also reached for an empty response, which then shows the no-photos toast if
				// mDataSet was still empty.
				return true;
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
		}

	}

	
	public void noPhotoToast(){
		showToast(R.string.std_nessuna_photos_toast, 0, IPConstants.app_settings.get("icon_warning_sign"), Gravity.CENTER, 0, "-ve");
	}
	

	private void setupGallery(){
		// Shows the offline toast only as a notice; the gallery is still bound from whatever data
		// is present.
		if(!haveNetConnection()) {
			showOfflineToast3();
		}
		if(mDataSet != null && mDataSet.size() > 0){
			// The adapter is created once; later calls only notify the pager's existing adapter.
			if(mPager.getAdapter() == null){
				mAdapter = new PhotoGalleryViewPagerAdapter(getSupportFragmentManager(), mDataSet);
				mPager.setAdapter(mAdapter);
			}else {
				mPager.getAdapter().notifyDataSetChanged();
			}
			
			if(in == null) in = getIntent();
				
			// Start page priority is "position", then "imageNumber", then a case-insensitive match
			// of the "image" name; with none of these the pager stays on its current page.
			if(in.hasExtra("position")){
				final int position = in.getIntExtra("position", 0);
				mPager.setCurrentItem(position, true);
			}else if(in.hasExtra("imageNumber")){
				final int position = in.getIntExtra("imageNumber", 0);
				mPager.setCurrentItem(position, true);
			}else if(in.hasExtra("image") && (!in.hasExtra("position") && !in.hasExtra("imageNumber"))){
				final String image = in.getStringExtra("image");
				if(StringUtils.isNotEmpty(image)){
					int x = 0;
					// x counts the entries checked so far, so a match on the third entry selects
					// page 2.
					for(HashMap<String,String> map : mDataSet){
						String url = map.get("image");
						if(map.containsKey("image") && StringUtils.isNotEmpty(url) && url.equalsIgnoreCase(image)){
							mPager.setCurrentItem(x, true);
							break;
						}
						x ++;
					}
				}
			}
		}else{
			noPhotoToast();
		}
		// Runs on every outcome, including the no-photos case, so the progress bar never stays up
		// after setup.
		dismissPBar();
	}
	
	//ON BACK BUTTON RELEASE FUNCTION
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public static PhotoGalleryViewPagerActivity2 getPagerActivity() {
		return pagerActivity;
	}
	
	private View.OnClickListener gridViewListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try{
				Intent intent = new Intent(getActivity(), PhotoGalleryGridActivity2.class);
				// Both checks are independent, and each one that passes calls startActivity with
				// the extras added so far.
				if(StringsUtils.isNotEmpty(gid)){
					intent.putExtra("Gid", gid);
					startActivity(intent);
				}
				if(imagesList.size() > 0){
					intent.putExtra("imageList", imagesList);
					startActivity(intent);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}		
	};
	
	@Override
	protected void onStop() {
		// Ends the analytics session before the superclass stop; onStart opens a new one after the
		// superclass start.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onDestroy() {
		if(imageLoadTask != null){
			imageLoadTask.cancel(true);
		}
		// The identity check keeps a newer instance's reference from being wiped when an older
		// instance is destroyed later.
		if(pagerActivity == this){
			pagerActivity = null;
		}
		super.onDestroy();
	}

}
