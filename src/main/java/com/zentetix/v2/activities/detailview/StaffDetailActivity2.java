/*
 * Loads one staff member's record and shows it as a styled detail screen. onCreate takes the
 * "uniqueid" extra, hides the scroll view behind a progress bar, builds the request URL through
 * the inner task and starts it. In the background the task gets rows from the REST service when
 * online, or from the local "app_staffs" table when offline. It stores the first row in the shared
 * detailMap and posts onCreateContentView to the UI thread. That method styles the boxes from
 * IPConstants.app_settings, fills in the text, contact buttons, main picture and gallery
 * thumbnails, then reveals the scroll view. If no row was posted, onPostExecute shows the "nodata"
 * view instead.
 */
package com.zentetix.v2.activities.detailview;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomSyncLayoutView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

public final class StaffDetailActivity2 extends PayPalPaymentActivity {
	/**
	 * Kept so onDestroy can cancel it; it stays null when the "uniqueid" extra is missing or
	 * empty.
	 */
	private StaffDetailRestAsyncTask mStaffDetailTask;
	/**
	 * Holds the latest picture download; any earlier one is cancelled before this field is
	 * replaced.
	 */
	private DownloadImagesTask downloadImageTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned root view is stored in detailView, and every later findViewById goes
		// through it.
		detailView = setContentView(R.layout.staff_details_view_layout2, R.id.staff_main_scroll_container);
		setScrollView();

		// With no non-empty "uniqueid" extra, no task is created, so neither the progress bar nor
		// the data load happens.
		if (in.hasExtra("uniqueid")) {
			final String uniqueID = in.getStringExtra("uniqueid");
			if (StringsUtils.isNotEmpty(uniqueID)) {
				showPBar();
				// Stays hidden until onCreateContentView sets it VISIBLE as its last step.
				mScrollView.setVisibility(View.GONE);
				mStaffDetailTask = new StaffDetailRestAsyncTask(uniqueID, true);
				// setupRequest reads staffId, which the constructor sets, so the task must exist
				// first; the URL is also saved under "detail_view_url" before the request runs.
				final String url = mStaffDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				try {
					// From Honeycomb on, the SDK11 helper runs the task on a thread pool; older
					// versions use plain execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(mStaffDetailTask, url);
					} else {
						mStaffDetailTask.execute(url);
					}
				} catch (final RejectedExecutionException e) {
					// too many tasks
				}
			}
		}
	}

    @Override
    public void onCreateContentView() {
        // Assigned before the super call so that call already sees this padding view id.
        scrollViewBottomPadResId = R.id.buy_now_view_pad;
        super.onCreateContentView();
        int mTitleColor;
        int mSubTitleColor;
        int mTextColor;
        // Defaults: a 2 px border, square corners and a 10 px side margin; full-width mode below
        // sets all three to 0.
        int mBoxBorderColor=0;
        int mBoxBgColor;
        int alpha;
        int borderWidth=2;
        int borderRadius=0;
        int border_alpha;
        int margin=10;
       
        if (IPConstants.app_settings.containsKey("app_custom_staff_bg")) {
	         bgContainer.loadImage(IPConstants.app_settings.get("app_custom_staff_bg"), true, null);
	      }	
		/* Get the coloring from ip_settings */
		borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
				
		// Any casing of "yes" counts. It removes margins, border width and corner radius so each
		// box runs edge to edge.
		if (IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
			borderRadius = 0;
			margin=0;
			borderWidth=0;
		}
			
		// "clear" maps to color int 0, which is fully transparent; other values go through
		// HackyColorParser.
		if (IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) {
			mTitleColor = 0;
		} else {
			mTitleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
		}
		if (IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear")) {
			mSubTitleColor = 0;
		} else {
			mSubTitleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
		}
		if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {
			mTextColor = 0;
		} else {
			mTextColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));	
		}
		if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
			mBoxBorderColor = 0;
		} else {
			mBoxBorderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
		}
		// The border is fully transparent when its color is "clear" and fully opaque (255)
		// otherwise.
		if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
			border_alpha=0;
		} else {
			border_alpha=255;
		}
		if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
			mBoxBgColor = 0;
		} else {
			mBoxBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
		}
		// The setting is a 0–1 fraction scaled to 0–255; for example "0.5" gives 127.5, and
		// Math.round makes it 128.
		alpha=Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255);
		
		// Each of these may be null or empty, and then its contact button is left out below.
		final String mPhone = detailMap.get("phone");
		final String mEmail = detailMap.get("email");
		final String mWebsite = detailMap.get("website");
		// Offline data comes from the database, so a sync bar shows when that copy was stored.
		if(!haveNet) {
			LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
			syncLayout.setVisibility(View.VISIBLE);
			syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
			TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
			TextView tvSyncDate = (TextView) syncLayout.findViewById(R.id.tvSyncTime);
			tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
			tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());

			final String mInsertDate = detailMap.get("insertdate");
			// With no stored insert date, the bar shows the "uncompleted" text, hides the time and
			// shows a warning icon instead.
			if (StringsUtils.isEmpty(mInsertDate)) {
				tvSync.setText(getString(R.string.last_synced_uncompleted));
				tvSyncDate.setVisibility(View.GONE);
				final AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
				tvIcon.setVisibility(View.VISIBLE);
				tvIcon.setIconByKey("icon_warning_sign");
			} else {
				tvSync.setText(getString(R.string.last_synced_completed));
				tvSyncDate.setText(mInsertDate);
			}

		}

		// Not every layout provides a back button, hence the null check.
		if (mBackButton != null) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
		}
		
		final LinearLayout detailContainer = (LinearLayout) detailView.findViewById(R.id.detail_container);
		// -1 is MATCH_PARENT for width and height; the side margin follows the full-width setting
		// and the bottom margin is always 5.
		final LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(-1, -1);
		detailViewLayout.setMargins(margin, 0, margin, 5);
		detailContainer.setLayoutParams(detailViewLayout);
		detailContainer.setPadding(10, 10, 10, 10);
		final TextView tvText = (TextView) detailView.findViewById(R.id.text);
		final LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(-1, -1);
		textViewLayout.setMargins(margin, 0, margin, 5);
		tvText.setLayoutParams(textViewLayout);
		tvText.setPadding(10, 10, 10, 10);
		// Drawables keep their own bounds, so each view gets its own instance from a separate call
		// with the same style values.
		final GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius, mBoxBgColor, mBoxBorderColor, alpha, border_alpha, borderWidth, null);
		detailContainer.setBackgroundDrawable(lvBg);
		final GradientDrawable tcBg = CustomGradientDrawable.getShapedDrawable(borderRadius, mBoxBgColor, mBoxBorderColor, alpha, border_alpha, borderWidth, null);
		tvText.setBackgroundDrawable(tcBg);

		final LinearLayout galleryContainer = (LinearLayout) detailView.findViewById(R.id.gallery_container);
		galleryContainer.setPadding(0, 0, 0, 10);
		final GradientDrawable galleryBg = CustomGradientDrawable.getShapedDrawable(borderRadius, mBoxBgColor, mBoxBorderColor, alpha, border_alpha, borderWidth, null);
		galleryContainer.setBackgroundDrawable(galleryBg);
		final LinearLayout galleryHeader = (LinearLayout) galleryContainer.findViewById(R.id.gallery_header);
		// The header uses the same style values but passes "round_top" as the shape option instead
		// of null.
		final GradientDrawable galleryHeaderBg = CustomGradientDrawable.getShapedDrawable(borderRadius, mBoxBgColor, mBoxBorderColor, alpha, border_alpha, borderWidth, "round_top");
		galleryHeader.setBackgroundDrawable(galleryHeaderBg);
		final TextView galleryTextView = (TextView) galleryHeader.findViewById(R.id.gallery_header_title);
		// The header title color changes only when this key exists; otherwise the layout's color
		// stays.
		if (IPConstants.app_settings.containsKey("app_std_gallery_header_title_color")) {
			int color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_gallery_header_title_color"));	
			galleryTextView.setTextColor(color);	
		}
		final LinearLayout.LayoutParams galleryViewLayout = new LinearLayout.LayoutParams(-1, -1);
		galleryViewLayout.setMargins(margin, 0, margin, 5);
		galleryContainer.setLayoutParams(galleryViewLayout);
		
		final LinearLayout contactsContainer = (LinearLayout) detailView.findViewById(R.id.contacts_button);
		// display custom button menu for contacts
		if (!StringsUtils.isEmpty(mPhone)) {
			phoneBtn = new ClickableLayout(getActivity(), "call");
			phoneBtn.setTexts(IPConstants.app_settings.get("icon_phone_call_square"), mPhone);
			phoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						// ACTION_CALL dials at once. A missing permission or a missing handler
						// throws, and the catch below only prints it.
						final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone));
						startActivity(callIntent);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			});
			contactsContainer.addView(phoneBtn);
		}
		if (!StringsUtils.isEmpty(mEmail)) {
			emailBtn = new ClickableLayout(getActivity(), "email");
			emailBtn.setTexts(IPConstants.app_settings.get("icon_envelope"), getString(R.string.std_link_sendmail));
			emailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						// A mailto: URI with ACTION_SENDTO opens an email app addressed to this
						// person.
						final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mEmail));
						startActivity(emailIntent);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			});
			contactsContainer.addView(emailBtn);
		}
		if (!StringsUtils.isEmpty(mWebsite)) {
			webBtn = new ClickableLayout(getActivity(), "web");
			webBtn.setTexts(IPConstants.app_settings.get("icon_globe"), getString(R.string.std_link_website));
			webBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						// The stored website goes through StringsUtils.urlBuilder before it is
						// parsed and opened.
						final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mWebsite)));
						startActivity(viewIntent);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			});
			contactsContainer.addView(webBtn);
		}
		final TextView tvTitle = (TextView) detailView.findViewById(R.id.title);
		tvTitle.setTextColor(mTitleColor);
		
		final TextView tvSubTitle = (TextView) detailView.findViewById(R.id.subtitle);
		tvSubTitle.setTextColor(mSubTitleColor);
		 
		tvText.setTextColor(mTextColor);
		// 12 dp is the default, and app_std_text_box_size below replaces it when present.
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		tvTitle.setText(detailMap.get("name"));
		tvSubTitle.setText(StringsUtils.capitalizeFirstLetters(detailMap.get("role")));
		// The text field is read as HTML, so its markup shows as formatting.
		tvText.setText(Html.fromHtml(detailMap.get("text")));
		// Set Text in Uppercase
		if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
			// This replaces the text set just above, and it needs a non-null "name".
			tvTitle.setText(detailMap.get("name").toUpperCase());
        
		}

		if (IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
			// The font file is loaded from assets under fonts/ with the configured file name.
			final Typeface tvTitleTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+(String) IPConstants.app_settings.get("app_std_title_box_font_android"));
			tvTitle.setTypeface(tvTitleTypeface);
			
		}
		if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
			// setTextSize(float) uses sp units, so a value of "18" gives 18 sp.
			tvTitle.setTextSize(Float.valueOf((String) IPConstants.app_settings.get("app_std_title_box_size")));
			
		}
		if (IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")) {
			final Typeface tvSubtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+(String) IPConstants.app_settings.get("app_std_subtitle_box_font_android"));
			tvSubTitle.setTypeface(tvSubtitleTypeface);
		}
		if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
			tvSubTitle.setTextSize(Float.valueOf((String) IPConstants.app_settings.get("app_std_subtitle_box_size")));
		}
		if (IPConstants.app_settings.containsKey("app_std_text_box_font_android")) {
			final Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+(String) IPConstants.app_settings.get("app_std_text_box_font_android"));
			tvText.setTypeface(tvHeaderTypeface);
		}
		if (IPConstants.app_settings.containsKey("app_std_text_box_size")) {
			tvText.setTextSize(Float.valueOf((String) IPConstants.app_settings.get("app_std_text_box_size")));
		}
		// Only an empty string hides the text box; any other text, even whitespace, stays visible.
		if (detailMap.get("text").length() == 0) {
			tvText.setVisibility(View.GONE);
		}

		final LinearLayout pLayout = (LinearLayout) detailView.findViewById(R.id.id_progressBar);
		mPic = (ImageView) detailView.findViewById(R.id.pic);
		// The progress area shows only when online, because a download can start only then.
		if (haveNet) {
			pLayout.setVisibility(View.VISIBLE);
		} else {
			pLayout.setVisibility(View.GONE);
			mPic.setVisibility(View.GONE);
		}
		// Since pLayout is visible exactly when online, the picture starts hidden whenever the
		// progress area shows; the download task gets pLayout.
		if (pLayout.getVisibility() == View.VISIBLE) {
			mPic.setVisibility(View.GONE);
		}

		widthDevice = getDeviceWidth();
		
		if ((detailMap.get("image").length()) > 0 && haveNet) {
			// [cdn]/[user_id]/[widthxheight]/[image_name]
            String imageUrl = "http://cdn.imagehost.example/" + (String) IPConstants.app_settings.get("userid") + "/" + widthDevice + "x"+ "0" + "/" + detailMap.get("image");
			// The URL travels as the view's tag, and the view itself is what the task receives.
			mPic.setTag(imageUrl);
			if (downloadImageTask != null) {
				downloadImageTask.cancel(true);
			}
			downloadImageTask = new DownloadImagesTask(widthDevice, getActivity(), pLayout);
			downloadImageTask.execute(mPic);
		} else {
			// With no image name or no network, neither the picture nor its progress area is
			// shown.
			pLayout.setVisibility(View.GONE);
			mPic.setVisibility(View.GONE);
            
		}

		// add gallery images
		if (mGalleryImages != null) {
			if (mGalleryImages.size() > 0) {
				int idx = 0;
				final LinearLayout gallery_thumbs = (LinearLayout) detailView.findViewById(R.id.gallery_thumbs);
				for (final String imageName : mGalleryImages) {
					final ImageView imageView = new ImageView(getActivity());
					// Thumbnails are 50 dp square, scaled by density; the 5 px right margin is raw
					// pixels.
					final LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density));
					imageViewLayoutParams.rightMargin = 5;
					imageView.setLayoutParams(imageViewLayoutParams);
					// The view id is the thumbnail's position in mGalleryImages; for example, the
					// third thumbnail gets id 2, which is sent as "imageNumber" when tapped.
					imageView.setId(idx);
					gallery_thumbs.addView(imageView);
					// Thumbnails use the fixed "60x60c" size segment instead of the device width.
					String previewImageUrl = "http://cdn.imagehost.example/" + (String) IPConstants.app_settings.get("userid") + "/60x60c/" + imageName;

					// An empty URI shows default_icon; each load waits 500 ms and is cached on
					// disk but not in memory.
					final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_icon).resetViewBeforeLoading(true).delayBeforeLoading(500).cacheInMemory(false).cacheOnDisc(true).build();
					// Both listeners are empty, so load results and progress change nothing here.
					imageLoader.displayImage(previewImageUrl, imageView, displayOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(final String imageUri, final View view) {
						}

						@Override
						public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(final String imageUri, final View view) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(final String imageUri, final View view, final int current, final int total) {
						}
					});

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);
							// Put Image List
							intent.putExtra("imageList", mGalleryImages);
							// Put index of the tapped image
							intent.putExtra("imageNumber", imageView.getId());
							// The viewer gets the whole image list plus the tapped index, so it
							// can page through every gallery image.
							startActivity(intent);
						}
					});
					idx++;
				}
			} else {
				galleryContainer.setVisibility(View.GONE);
			}
		} else {
			galleryContainer.setVisibility(View.GONE);
		}

		// This runs after every branch above, so the screen is revealed whatever data was present.
		dismissPBar();
		mScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Cancels the data task and any picture download still running when the activity goes
		// away.
		if (mStaffDetailTask != null) {
			mStaffDetailTask.cancel(true);
		}
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart, so the two calls always come in pairs.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Loads the staff record off the UI thread and hands any row to onCreateContentView through
	 * detailMap.
	 */
	private class StaffDetailRestAsyncTask extends AsyncTask {
		private String staffId = "";
		/**
		 * Volatile because it is written on the worker thread and read in onPostExecute on the UI
		 * thread.
		 */
		private volatile boolean contentPosted;

		StaffDetailRestAsyncTask(final String uniqueID, final boolean showProgressBar) {
			// The task is tied to this activity; the second argument is always false here.
			super(getActivity(), false);
			staffId = uniqueID;
		}

		@Override
		protected Void doInBackground(final String... urls) {
			try {
				// haveNet alone picks the source: the REST service when online, the local table
				// when offline.
				if (haveNet) {
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = parseJSONWithMultiProducts(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
					// detailMap is reset to an empty map before the result is checked. With no
					// rows (or only an empty one, as for "{}"), it stays empty and the views are
					// not rebuilt, so onPostExecute shows the nodata view.
					detailMap = new ConcurrentHashMap<String, String>();

                    if (staffData != null && staffData.size() > 0 && !staffData.get(0).isEmpty()) {
						detailMap = staffData.get(0);
						contentPosted = true;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // update views
                                onCreateContentView();
                            }
                        });
                        // Runs after the view update is posted, so the screen does not wait for
                        // it. It stores the rows and gallery list in "app_staffs", the table the
                        // offline branch reads.
                        mDatabaseHelper.createOrUpdate(staffData, mGalleryImages, "app_staffs", "YES");
					}
				} else {
					// get data from database when no internet exists
					Cursor c = null;
					// A null or blank staffId skips the lookup, leaving c null when it reaches
					// manageCursor.
					if (staffId != null && staffId.trim().length() != 0) {
						c = mDatabaseHelper.getDetailByUniqueId("app_staffs", staffId);
						if (c.getCount() > 0) {
							c.moveToFirst();
							// converter turns the cursor into the same list-of-maps shape the JSON
							// path produces, so both paths fill detailMap alike.
							final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = converter(c);
							detailMap = new ConcurrentHashMap<String, String>();
							if (staffData != null && staffData.size() > 0) {
								detailMap = staffData.get(0);
								contentPosted = true;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // update views

                                        onCreateContentView();

                                    }
                                });
							}

						}
					}
					// Reached whether or not a cursor was opened, so manageCursor may get null.
					CursorUtils.manageCursor(c);
				}
			} catch (Exception e) {
				// An exception before contentPosted is set leads to "nodata" in onPostExecute. One
				// thrown after it, such as from createOrUpdate, leaves the posted view in place.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unusedresult) {
			super.onPostExecute(unusedresult);
			// "nodata" is shown only when neither branch posted a row to the UI.
			if (!contentPosted) {
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
		}

		@Override
		public String setupRequest() {
			// Produces base&uniqid=<id>&currency=<DEF_CURRENCY>&app_version=2. The id is appended
			// as is, without encoding.
			final StringBuilder restUrl = new StringBuilder(String.valueOf(getBaseUrl("getstaff")));
			restUrl.append("&uniqid=" + staffId);
			restUrl.append("&currency=" + DEF_CURRENCY);
			restUrl.append("&app_version=" + 2);
			return restUrl.toString();
		}

		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}
	}

}
