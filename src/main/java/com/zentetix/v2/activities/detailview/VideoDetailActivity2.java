/*
 * Shows one video's detail screen, loading it by the "uniqueid" intent extra either from the
 * remote feed or, when offline, from the local "app_videosgallery" table. onCreate hides the
 * scroll view, shows a progress bar and starts VideoDetailTask; the task fills the inherited
 * detailMap on a background thread and posts onCreateContentView to the UI thread.
 * onCreateContentView styles the box from IPConstants.app_settings, fills title and text, starts
 * the picture download and wires the picture, share and favorites actions. The detail fields it
 * copies out of detailMap are read later by those click listeners, and onDestroy cancels both
 * background tasks.
 */
package com.zentetix.v2.activities.detailview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.DownloadImagesTaskVideo;
import com.zentetix.v2.othersactivities.ShareActivity;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.ClickableLayout;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

public class VideoDetailActivity2 extends PayPalPaymentActivity{

    /**
     * Created and started in onCreate only when a non-empty unique id arrives, so it can stay
     * null; onDestroy checks for that.
     */
    private VideoDetailTask mVideoDetailTask;
    /**
     * Set only when the detail has a non-empty "image" value, otherwise null.
     */
    private DownloadImagesTaskVideo downloadImageTask;
    /**
     * Starts as an empty string, so without a usable "uniqueid" extra no request is made and the
     * screen stays on the progress bar.
     */
    private String video_uniqueid = "";
    private LinearLayout picLayout;

    
    /**
     * Copied from detailMap in onCreateContentView and read by the click listeners, which
     * therefore see the values of the last build.
     */
    private String mId;
    private String mUrl;
    private String mTitle;
    private String mImage;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Setting up the view
		detailView = setContentView(R.layout.video_details_view_layout2, R.id.video_main_scroll_container);	
		
		// setting up the detail scroll view
		setScrollView();

		
		// The fetch needs both the extra and a non-empty value.
		if (in.hasExtra("uniqueid")) {
			
			video_uniqueid = in.getStringExtra("uniqueid");
			
			if (StringsUtils.isNotEmpty(video_uniqueid))
			{
			
				showPBar();				
				// The scroll view stays hidden until onCreateContentView finishes, so a partly
				// built screen is never visible.
				mScrollView.setVisibility(View.GONE);
				mVideoDetailTask = new VideoDetailTask(video_uniqueid, true);
				// The request URL is also saved under "detail_view_url" in the preferences before
				// the task runs.
				String url = mVideoDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				 
				try{
					// From Honeycomb on, the task is handed to the thread pool through SDK11 so it
					// can run in parallel with other tasks; older versions use plain execute.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(mVideoDetailTask, url);
					} else {
						mVideoDetailTask.execute(url);
					}
				} catch(RejectedExecutionException rx) {
					//do nothing! 
				}
			}
		}
			

	}

	
	/**
	 * Builds the detail view from the loaded detailMap.
	 */
	@Override
	public void onCreateContentView() {
		
		// Assigned before calling super, so the value is already in place when the superclass
		// method runs.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		super.onCreateContentView();
		
		try {
			// Set background image
			if(IPConstants.app_settings.containsKey("app_custom_videogalleries_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_videogalleries_bg"), true, null);
			}
			
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
			    
			mId = detailMap.get("uniqueid");
			mUrl = detailMap.get("videourl");
			mTitle = detailMap.get("name");
			mImage = detailMap.get("image");
			
		  // Box margin, border width and corner radius
			int pading = 10;
			int borderWitdh = 2;
			// A radius value that is not an integer throws NumberFormatException, which the catch
			// at the end turns into skipping the rest of the build.
			int rubr_bg_round = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
			// A full-width box drops the side margin, corner radius and border, so the box touches
			// the screen edges.
			if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")){
				pading = 0;
				rubr_bg_round =0;
				borderWitdh = 0;
			}
			
			// Title
			int Ffont_color = 0;
			// "clear" maps to the int 0, which as an ARGB color is fully transparent; the same
			// rule applies to the text, border and background colors below.
			if(IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")){
				Ffont_color = 0;
			}else{
				Ffont_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
			}
			
			// Text
			int font_color = 0;
			if(IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")){
				font_color = 0;
			}else{
				font_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
			}
			
			// Border color
			int color_rubr_bg = 0;
			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				color_rubr_bg = 0;
			}else{
				color_rubr_bg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}
			
			// Border Transparency
			int color_rubr_bg_trans = 255;
			// Border alpha is 0 for a "clear" border and 255 otherwise, so any set border color is
			// drawn opaque.
			if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
				color_rubr_bg_trans = 0;
			}else{
				color_rubr_bg_trans = 255;
			}
			
			// Background color
			int color_rubr_bg_bg = 0;
			if(IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")){
				color_rubr_bg_bg = 0;
			}else{
				color_rubr_bg_bg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
			}
			
			// The setting is a 0–1 fraction turned into a 0–255 alpha, for example "0.5" gives
			// 127.5, which rounds to 128.
			int bgBox_alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255);
			
			LinearLayout detailContainer = (LinearLayout) detailView.findViewById(R.id.detail_container);
			
			// Setting padding for main container
			int padd = 10;
			detailContainer.setPadding(padd, padd, padd, padd);
			
			GradientDrawable lvBg;		
			lvBg = CustomGradientDrawable.getShapedDrawable(rubr_bg_round, color_rubr_bg_bg, color_rubr_bg, bgBox_alpha, color_rubr_bg_trans, borderWitdh, null);	
			detailContainer.setBackgroundDrawable(lvBg);
			
			TextView tvTitle = (TextView) detailView.findViewById(R.id.title);
			tvTitle.setTextColor(Ffont_color);
			
			TextView tvText = (TextView) detailView.findViewById(R.id.text);
			tvText.setTextColor(font_color);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			
			tvTitle.setText(detailMap.get("name"));	
			tvText.setText(Html.fromHtml(detailMap.get("text")));
			// The text is set first and then hidden if empty, so an empty description takes no
			// space.
			if(detailMap.get("text").length() == 0){tvText.setVisibility(View.GONE);}
					
			
			// Setting Upper case if set in settings
			if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase")){
				if(IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
					// This replaces the title just set from "name" with its upper-case form;
					// mTitle holds the same "name" value.
					tvTitle.setText(mTitle.toUpperCase());
				}
			}	
						
			// Setting title font
			if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")){
				Typeface tvTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_title_box_font_android"));
				tvTitle.setTypeface(tvTitleTypeface);
			}
			
			// Setting title size
			if(IPConstants.app_settings.containsKey("app_std_title_box_size")){
				// The size comes straight from the setting in the TextView's default unit; a
				// non-numeric value ends the build through the NumberFormatException catch.
				tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));
			}
			
			LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			detailViewLayout.setMargins(pading, 5, pading, 5);
			detailContainer.setLayoutParams(detailViewLayout);
			
			LinearLayout pLayout = (LinearLayout) detailView.findViewById(R.id.id_progressBar);

			// The progress row inside the picture area is shown only while a connection exists; it
			// is passed to the image task below.
			if (haveNetConnection()) {
				pLayout.setVisibility(View.VISIBLE);

			} else {
				pLayout.setVisibility(View.GONE);
			}

			picLayout = (LinearLayout) detailView.findViewById(R.id.picContainer);
			widthDevice = getDeviceWidth();
			
			// The image path embeds the device width, so a 720-pixel-wide device requests a
			// "720x0/" sized copy under the user id.
			if(detailMap.get("image").length() > 0) {
				String imageUrl = (new StringBuilder("http://")
				.append("cdn.builder.example/")
				.append(IPConstants.app_settings.get("userid"))
				.append("/")
				.append(widthDevice)
				.append("x0/")
				.append(detailMap.get("image"))).toString();
	
				downloadImageTask = new DownloadImagesTaskVideo(picLayout, pLayout, widthDevice, getActivity());
				try{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(downloadImageTask, imageUrl);
					} else {
						downloadImageTask.execute(imageUrl);
					}
				} catch(RejectedExecutionException rx) {
					//do nothing!
				}
			}

			// Open the video URL when the picture is tapped
			picLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The stored video URL goes through StringsUtils.urlBuilder before being
						// opened in any app that handles ACTION_VIEW; with no such app the
						// exception is only logged.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mUrl))));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			LinearLayout shareContainer = (LinearLayout) detailView.findViewById(R.id.share_button);

			ClickableLayout shareBtn = new ClickableLayout(getActivity(), "share");
			shareBtn.setTexts(IPConstants.app_settings.get("icon_share"), R.string.std_link_share);
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(VideoDetailActivity2.this, ShareActivity.class);
						intent.putExtra("Id", mId);
						intent.putExtra("Url", mUrl);
						intent.putExtra("Title", mTitle);
						// Description is sent empty; the other fields come from the values copied
						// out of detailMap.
						intent.putExtra("Description", "");
						intent.putExtra("Image", mImage);
						intent.putExtra("adMap", adMap);
						
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			shareContainer.addView(shareBtn);

			LinearLayout favoritesContainer = (LinearLayout) detailView.findViewById(R.id.add_favorites_button);
			
			// An extra of "yes" hides the favorites row; an extra with any other value leaves the
			// row visible but adds no button to it; only a missing extra creates the button.
			if(getIntent().hasExtra("from_favorite")) {
				if(getIntent().getStringExtra("from_favorite").equalsIgnoreCase("yes")) {
					favoritesContainer.setVisibility(View.GONE);
				}
			} else {
				ClickableLayout favBtn = new ClickableLayout(getActivity(), "favorites");
				favBtn.setTexts(IPConstants.app_settings.get("icon_star"), R.string.std_link_add_favorites);
				favBtn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						// addFavorites returning false shows the toast for an item that is already
						// a favorite.
						if (mDatabaseHelper.addFavorites(mId, "video")) {
        					addedToFavToast();
        				} else {
        					existedInFavToast();
        				}
					}
				});
		
				favoritesContainer.addView(favBtn);
			}
			
			dismissPBar();
			// Reached only when no NumberFormatException occurred; on that exception the progress
			// bar is dismissed but the scroll view stays hidden.
			mScrollView.setVisibility(View.VISIBLE);
		} catch(NumberFormatException e) {
			e.printStackTrace();
			dismissPBar();
		}
	}
	
	/**
	 * AsyncTask class that retrieves the detail feed for this content view.
	 */
	private class VideoDetailTask extends AsyncTask {
		
		private String video_uniqueid = "";
		VideoDetailTask(String uniqueID, boolean showProgressBar){
			// The showProgressBar argument is not passed on; the superclass always gets false.
			super(VideoDetailActivity2.this.getActivity(), false);
			video_uniqueid = uniqueID;
		}
		
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> res) {}	
		
		@Override
		public String setupRequest() {
			// Returns null for an empty id; otherwise the "getvideos" base URL plus the gallery id
			// from the "Gid" extra, the unique id, the default currency and app_version=2.
			return 	StringsUtils.isNotEmpty(video_uniqueid) ? (new StringBuilder(String.valueOf(getBaseUrl("getvideos"))))
					.append("&gid=")
					.append(in.getStringExtra("Gid"))
					.append("&uniqid=")
					.append(video_uniqueid)
					.append("&currency=")
					.append(DEF_CURRENCY)
					.append("&app_version=2")
					.toString() : null;
		}
		
		@Override
		protected Void doInBackground(
				String... url) {

			Log("DETAIL URL: " + url[0]);
			
			// Online path: fetch and parse the feed, take the first item as the detail, build the
			// view on the UI thread, then write the whole list into the "app_videosgallery" cache.
			// The cache write can run while the UI is still being built. An empty or null result
			// (or "{}") leaves detailMap empty; no content view is built and "nodata" is shown.
			if(haveNet) {
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> videolist = parseJSONWithMultiProducts(queryRESTurl(VideoDetailActivity2.this.getActivity(), url[0], offlineBody, pBarLayout));
				// Reset before the result is checked, so a failed load leaves detailMap empty
				// instead of holding an older detail.
				detailMap = new ConcurrentHashMap<String, String>();
				
				if(videolist != null && videolist.size() > 0 && !videolist.get(0).isEmpty()) {
					detailMap = videolist.get(0);
					runOnUiThread( new Runnable() {
				        @Override
						public void run() {
				        	onCreateContentView();
				        }
				    });
					// Runs on the background thread right after posting the UI build, and stores
					// every item of the list, not only the first.
					mDatabaseHelper.createOrUpdate(videolist, mGalleryImages, "app_videosgallery", "yes");
				} else {
					handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
				}
	
			} else {
				// Offline path: read the cached row by unique id; with no row "nodata" is shown. The
				// cursor is handed to CursorUtils.manageCursor whether or not it had rows.
				if(StringsUtils.isNotEmpty(video_uniqueid)){
				Cursor c = mDatabaseHelper.getDetailByUniqueId("app_videosgallery", video_uniqueid);
				if(c != null) {
					if(c.getCount() > 0) {
						// The cursor is positioned on its first row before being handed to
						// converter.
						c.moveToFirst();
						CopyOnWriteArrayList<ConcurrentHashMap<String, String>> videolist = converter(c);
						detailMap = new ConcurrentHashMap<String, String>();
	
						if(videolist.size() > 0) {
							detailMap = videolist.get(0);
					        runOnUiThread( new Runnable() {
					            @Override
								public void run() {
					            	onCreateContentView();
					            }
					        });
						}
					} else {
						handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
					}
					CursorUtils.manageCursor(c);
				}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mVideoDetailTask != null) {
			// Passing true allows a running background task to be interrupted, so it stops working
			// for a screen that is being destroyed.
			mVideoDetailTask.cancel(true);			
		}
		
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart, before the activity finishes stopping.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}
