/*
 * Shows the detail page for one news item. onCreate reads the "uniqueid" extra, hides the scroll
 * view behind a progress bar and starts an inner background task with a URL built by that task.
 * The task loads the item from the network when haveNet is set, or from the local "app_news" table
 * when it is not, and puts the first row into the inherited detailMap. It then posts
 * onCreateContentView to the UI thread, which styles every box from IPConstants.app_settings,
 * fills the texts, adds the buttons, starts the picture download and builds gallery thumbnails.
 * detailMap and mGalleryImages are inherited state written on the task thread and read on the UI
 * thread; onDestroy cancels both tasks.
 */
package com.zentetix.v2.activities.detailview;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.othersactivities.ShareActivity;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Relies on inherited fields (in, detailMap, haveNet, mScrollView, mDatabaseHelper, imageLoader,
 * density and others) that the base class sets up before and during onCreate.
 */
public final class NewsDetailActivity2 extends PayPalPaymentActivity
{
	/**
	 * Kept so onDestroy can cancel the load if the screen closes first.
	 */
	private NewsDetailRestAsyncTask newsDetailTask;
	/**
	 * Stays empty when the extra is missing, in which case no task is created.
	 */
	private String news_uniqueid = "";
	/**
	 * Holds the current main-picture download, so that a later run of onCreateContentView and
	 * onDestroy can cancel it.
	 */
	private DownloadImagesTask downloadImageTask;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The inflated root is kept in detailView, and every findViewById call in
		// onCreateContentView searches it.
		this.detailView = setContentView(R.layout.news_details_view_layout2, R.id.news_main_scroll_container);

		// Called before mScrollView is hidden below.
		setScrollView();
		
		// Without the extra nothing is loaded, and the page keeps its inflated layout.
		if (this.in.hasExtra("uniqueid"))
		{
			// unique ID of the news item to load
			this.news_uniqueid = this.in.getStringExtra("uniqueid");
			// With an empty id no task starts, so the progress bar is never shown and the content
			// is never built.
			if(StringsUtils.isNotEmpty(this.news_uniqueid))
			{
				// The loading state begun here ends at the bottom of onCreateContentView, which
				// dismisses the bar and shows the scroll view again.
				showPBar();
				this.mScrollView.setVisibility(View.GONE);
				
				// The task keeps the id and builds its own URL in setupRequest, so the URL always
				// matches the id it loads.
				this.newsDetailTask = new NewsDetailRestAsyncTask(this.news_uniqueid, true);
				final String url = this.newsDetailTask.setupRequest();
				// Stored in preferences under "detail_view_url" before the task runs.
				this.mAppPreference.putString("detail_view_url", url);
				
				try
				{
					// Honeycomb and later start the task through SDK11.executeOnThreadPool, and
					// older versions call execute directly; both paths pass the same single URL.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						SDK11.executeOnThreadPool(this.newsDetailTask, new String[] { url });
					}
					else
					{
						this.newsDetailTask.execute(new String[] { url });
					}
				} 
				catch (final RejectedExecutionException e)
				{
					
				}
			}
			
			// The index value is always logged as 0.
			this.Log("Got indexesID: "+ 0  +" Unique ID: "+ this.news_uniqueid);
		}
		
	}
	
	/**
	 * Runs on the UI thread only after the task has put a non-empty row into detailMap. The keys
	 * "title", "subtitle", "category" and "image" must be non-null, because length() or
	 * toUpperCase() is called on them.
	 */
	@Override
	public void onCreateContentView()
	{
		
		// Set before the super call so the base class can use the bottom pad view when it builds
		// the content.
		super.scrollViewBottomPadResId = R.id.buy_now_view_pad;
		
		super.onCreateContentView();
		
		/* SET THE BACKGROUND FOR DETAILS PAGE */
		if(IPConstants.app_settings.containsKey("app_custom_news_bg"))
			this.bgContainer.loadImage(IPConstants.app_settings.get("app_custom_news_bg"), true, null);
		
		// Defaults of a 10 px margin, a 2 px border and the configured radius. Full-width boxes
		// reset all three to 0, so the boxes touch the screen edges.
		int margin = 10;
		int borderWidth = 2;
		// app_std_border_radius must hold an integer string, or parseInt throws
		// NumberFormatException.
		int borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
		
		if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("YES")){
			margin = 0;
			borderWidth = 0;
			borderRadius = 0;
		}
		
		// Each colour setting maps "clear" to 0, which as an ARGB int is fully transparent; any
		// other value goes through HackyColorParser.
		int titleColor;
		if(IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")){
			titleColor = 0;
		}else{
			titleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
		}
		int subTitleColor;
		if(IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear")){
			subTitleColor = 0;
		}else{
			subTitleColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
		}
		int textColor;
		if(IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")){
			textColor = 0;
		}else{
			textColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
		}
		int boxBorderColor;
		if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
			boxBorderColor = 0;
		}else{
			boxBorderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
		}
		
		// The border alpha follows the border colour setting: 0 when it is "clear", fully opaque
		// (255) otherwise.
		int borderAlpha;
		if(IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
			borderAlpha = 0;
		}else{
			borderAlpha = 255;
		}
		
		int boxBgColor;
		if(IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")){
			boxBgColor = 0;
		}else{
			boxBgColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
		}
		
		int labelColor;
		if(IPConstants.app_settings.get("app_std_label_color").equalsIgnoreCase("clear")){
			labelColor = 0;
		}else{
			labelColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));
		}
		
		// Box bg a lpha Coversion
		int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255);
		
		// Cast to BitmapDrawable, and only shown when hasLabelImage selects image icons.
		BitmapDrawable dateIco = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico"), getActivity());
		BitmapDrawable catIco = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"), getActivity());
		
		// Offline, the sync bar is shown. Its text depends on whether the stored row has an
		// "insertdate".
		if(!this.haveNet)
		{
			// Set the background colours again for sync bar etc
			LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
			syncLayout.setVisibility(View.VISIBLE);
			syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
			TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
			TextView tvSyncDate = (TextView) syncLayout.findViewById(R.id.tvSyncTime);
			tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
			tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());
			
			final String mInsertDate = this.detailMap.get("insertdate");
			// No stored insert date shows the "uncompleted" text with a warning icon and hides the
			// time view.
			if(StringsUtils.isEmpty(mInsertDate))
			{
				tvSync.setText(getString(R.string.last_synced_uncompleted));
				tvSyncDate.setVisibility(View.GONE);
				final AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
				tvIcon.setVisibility(View.VISIBLE);
				tvIcon.setIconByKey("icon_warning_sign");
			}
			else
			{
				tvSync.setText(getString(R.string.last_synced_completed));
				tvSyncDate.setText(mInsertDate);
			}
		}

		// Not every layout has a back button, hence the null check.
		if(this.mBackButton != null){
			this.mBackButton.setVisibility(View.VISIBLE);
			this.mBackButton.setOnClickListener(this.backListener);
		}

		// Detail box background

		LinearLayout detailContainer = (LinearLayout) this.detailView.findViewById(R.id.detail_container);
		// setPadding takes raw pixels, so this padding does not scale with density.
		detailContainer.setPadding(10, 10, 10, 10);

		// The detail box and the gallery box get the same shape, fill and border, built from the
		// values above.
		GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius,
					boxBgColor,
					boxBorderColor,
					alpha,
					borderAlpha,
					borderWidth,
					null);

		detailContainer.setBackgroundDrawable(lvBg);

		// Title view
		TextView tvTitle = (TextView) this.detailView.findViewById(R.id.title);
		tvTitle.setTextColor(titleColor);
		// When the overlay is on, its colours replace the title colour set just before.
		if(IPConstants.app_settings.containsKey("app_detail_title_overlay")){
			if(IPConstants.app_settings.get("app_detail_title_overlay").equalsIgnoreCase("YES")){
				// Get Background Color and Font Color
				int overlayColor;
				int overlayFontColor;
				if(IPConstants.app_settings.get("app_detail_title_overlay_color").equalsIgnoreCase("clear")){
					overlayColor = 0;
				}else{
					overlayColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_detail_title_overlay_color"));
				}
				
				if(IPConstants.app_settings.get("app_detail_title_overlay_font_color").equalsIgnoreCase("clear")){
					overlayFontColor = 0;
				}else{
					overlayFontColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_detail_title_overlay_font_color"));
				}
				
				tvTitle.setBackgroundColor(overlayColor);
				tvTitle.setTextColor(overlayFontColor);
				
			}
		}

		// Sub-title view
		final TextView tvSubTitle = (TextView) this.detailView.findViewById(R.id.subtitle);
		tvSubTitle.setTextColor(subTitleColor);
		// Sub-title date label
		final String dateString = this.detailMap.get("date");
		final TextView tvDateLabel = (TextView) this.detailView.findViewById(R.id.date);
		tvDateLabel.setTextColor(labelColor);
		// Sub-title category label
		final String categoryString = this.detailMap.get("category");
		final TextView tvCategoryLabel = (TextView) this.detailView.findViewById(R.id.category);
		tvCategoryLabel.setTextColor(labelColor);

		// Icons
		final ImageView icon1 = (ImageView) this.detailView.findViewById(R.id.detail_icon_1);
		final ImageView icon2 = (ImageView) this.detailView.findViewById(R.id.detail_icon_2);
		final AwesomeTextView tvIcon1 = (AwesomeTextView) this.detailView.findViewById(R.id.detail_tvicon_1);
		final AwesomeTextView tvIcon2 = (AwesomeTextView) this.detailView.findViewById(R.id.detail_tvicon_2);
		// Label icons are either bitmaps or font glyphs. The glyphs take their colour from
		// detailViewLabelColor, not from labelColor.
		if(hasLabelImage)
		{
			icon1.setImageDrawable(dateIco);
			icon2.setImageDrawable(catIco);
			icon1.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.VISIBLE);
			tvIcon1.setVisibility(View.GONE);
			tvIcon2.setVisibility(View.GONE);
		}
		else
		{
			icon1.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
			tvIcon1.setVisibility(View.VISIBLE);
			tvIcon2.setVisibility(View.VISIBLE);

			tvIcon1.setIcon(IPConstants.app_settings.get("icon_date_calendar"));
			tvIcon2.setIcon(IPConstants.app_settings.get("icon_category"));

			tvIcon1.setIconColor(this.detailViewLabelColor);
			tvIcon2.setIconColor(this.detailViewLabelColor);

			// Glyph size 13 is passed as a plain number, in whatever unit AwesomeTextView uses.
			tvIcon1.setIconSize(13);
			tvIcon2.setIconSize(13);
		}
		
		// An empty date hides the label and both icon variants; otherwise TimeDateUtils formats
		// the date for display.
		if(StringsUtils.isEmpty(dateString)){
			tvDateLabel.setVisibility(View.GONE);
			icon1.setVisibility(View.GONE);
			tvIcon1.setVisibility(View.GONE);
		}else{
			final String newsDate = TimeDateUtils.formatDate(dateString);
			tvDateLabel.setText(newsDate);
		}

		// The same rule applies to category, with its first letters capitalised.
		if(StringsUtils.isEmpty(categoryString)){
			tvCategoryLabel.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
			tvIcon2.setVisibility(View.GONE);
		}else{
			final String newsCat = StringsUtils.capitalizeFirstLetters(categoryString);
			tvCategoryLabel.setText(newsCat);
		}

		// Text view
		final TextView tvText = (TextView) this.detailView.findViewById(R.id.text);
		tvText.setTextColor(textColor);
		// Starts at 12 dip and may be replaced further down by app_std_text_box_size.
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		tvTitle.setText(this.detailMap.get("title"));
		tvSubTitle.setText(StringsUtils.capitalizeFirstLetter(this.detailMap.get("subtitle")));
		// The body text is rendered as HTML markup, not shown as plain text.
		tvText.setText(Html.fromHtml(this.detailMap.get("text")));	

		// Overwrites the title set above with an upper-cased copy when the setting is "YES".
		if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase"))
			if(IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES"))
				tvTitle.setText(this.detailMap.get("title").toUpperCase());




		// CUSTOM FONT IMPLEMENTATION

		//TITLE BOX FONT
		if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")){
			// Fonts load from assets/fonts/<name>. createFromAsset throws a RuntimeException when
			// that asset does not exist.
			final Typeface tvTitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+ IPConstants.app_settings.get("app_std_title_box_font_android"));
			tvTitle.setTypeface(tvTitleTypeface);
		}

		// TITLE BOX SIZE
		if(IPConstants.app_settings.containsKey("app_std_title_box_size"))
			tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));

		//SUBTITLE BOX FONT
		if(IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")){
			final Typeface tvSubtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+ IPConstants.app_settings.get("app_std_subtitle_box_font_android"));
			tvSubTitle.setTypeface(tvSubtitleTypeface);
		}
		//SUBTITLE BOX SIZE
		if(IPConstants.app_settings.containsKey("app_std_subtitle_box_size"))
			tvSubTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_box_size")));

		//LABEL BOX FONT
		if(IPConstants.app_settings.containsKey("app_std_label_box_font_android")){
			final Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+ IPConstants.app_settings.get("app_std_label_box_font_android"));
			tvDateLabel.setTypeface(tvHeaderTypeface);
			tvCategoryLabel.setTypeface(tvHeaderTypeface);
		}

		//TEXT BOX FONT
		if(IPConstants.app_settings.containsKey("app_std_text_box_font_android")){
			final Typeface tvHeaderTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+ IPConstants.app_settings.get("app_std_text_box_font_android"));
			tvText.setTypeface(tvHeaderTypeface);
		}
		//TEXT BOX SIZE
		if(IPConstants.app_settings.containsKey("app_std_text_box_size"))
			tvText.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));

		// Full-width boxes get 0 side margins and normal boxes get 10 px; the bottom margin is
		// always 5 px.
		LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		detailViewLayout.setMargins(margin, 0, margin , 5);
		detailContainer.setLayoutParams(detailViewLayout);

		/* gallery */
		LinearLayout galleryContainer = (LinearLayout) detailView.findViewById(R.id.gallery_container);
		galleryContainer.setPadding(0, 0, 0,10);

		GradientDrawable galleryBg = CustomGradientDrawable.getShapedDrawable(borderRadius,
					boxBgColor,
					boxBorderColor,
					alpha,
					borderAlpha,
					borderWidth,
					null);

		galleryContainer.setBackgroundDrawable(galleryBg);
		
		
		// The header uses borderAlpha as its fill alpha as well, so it is opaque unless the border
		// colour is "clear". "round_top" shapes its corners.
		GradientDrawable galleryHeaderBg = CustomGradientDrawable.getShapedDrawable(borderRadius,
					boxBgColor,
					boxBorderColor,
					borderAlpha,
					borderAlpha,
					borderWidth,
					"round_top");
		
		final LinearLayout galleryHeader = (LinearLayout) galleryContainer.findViewById(R.id.gallery_header);
		galleryHeader.setBackgroundDrawable(galleryHeaderBg);
		
		final TextView galleryTextView = (TextView) galleryHeader.findViewById(R.id.gallery_header_title);
		
		// CUSTOM TEXT COLOR
		if(IPConstants.app_settings.containsKey("app_std_gallery_header_title_color"))
			galleryTextView.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_gallery_header_title_color")));

		final LinearLayout.LayoutParams galleryViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		galleryViewLayout.setMargins(margin, 0, margin, 5);
		galleryContainer.setLayoutParams(galleryViewLayout);

		final String mUrl = this.detailMap.get("url");
		/* buttons */
		LinearLayout websiteContainer = (LinearLayout) this.detailView.findViewById(R.id.website_button);

		// The website button is only added when the item has a URL. On click the URL goes through
		// urlBuilder and opens with ACTION_VIEW; any exception, for example no app to handle it,
		// is printed and ignored.
		if(StringsUtils.isNotEmpty(mUrl)){

			this.webBtn = new ClickableLayout(getActivity(), "web");
			this.webBtn.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
			this.webBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(StringsUtils.isNotEmpty(mUrl)) {
						try {
							final Intent viewIntent =  new Intent("android.intent.action.VIEW",
							Uri.parse(StringsUtils.urlBuilder(mUrl)));
							startActivity(viewIntent);
						} catch(final Exception e) {
							e.printStackTrace();
						}
					}
				}
		    });

			websiteContainer.addView(webBtn);
		}
		
		// Captured as finals for the share listener; they are read from this detailMap instance,
		// so a later replacement does not change them.
		final String mId = this.detailMap.get("uniqueid");
		final String mTitle = this.detailMap.get("title");
		final String mDescription = this.detailMap.get("subtitle");
		final String mImage = this.detailMap.get("image");

		LinearLayout shareContainer = (LinearLayout) this.detailView.findViewById(R.id.share_button);
		// The share button is always added. It passes the item fields and the inherited adMap to
		// ShareActivity.
		this.shareBtn = new ClickableLayout(getActivity(), "share");
		this.shareBtn.setTexts(IPConstants.app_settings.get("icon_share"), R.string.std_link_share);
		this.shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(NewsDetailActivity2.this, ShareActivity.class);
				intent.putExtra("Id", mId);
				intent.putExtra("Url", mUrl);
				intent.putExtra("Title", mTitle);
				intent.putExtra("Description", mDescription);
				intent.putExtra("Image", mImage);
				intent.putExtra("adMap", NewsDetailActivity2.this.adMap);
				startActivity(intent);
			}
	    });

		shareContainer.addView(this.shareBtn);

		final LinearLayout favoritesContainer = (LinearLayout) this.detailView.findViewById(R.id.add_favorites_button);
		// Items already stored as "news" favourites get no button. Otherwise a click adds the item
		// and toasts either "added" or "already existed"; the button stays visible afterwards.
		if (this.mDatabaseHelper.isFavoriteExist(mId,"news"))
		{
			favoritesContainer.setVisibility(View.GONE);
		}
		else
		{
			this.addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
			this.addFavouriteBtn.setTexts(IPConstants.app_settings.get("icon_star"), R.string.std_link_add_favorites);
			this.addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (NewsDetailActivity2.this.mDatabaseHelper.addFavorites(mId,"news")){
						addedToFavToast();
					} else {
						existedInFavToast();
					}
				}
		    });

			favoritesContainer.addView(this.addFavouriteBtn);
		}
		
		
		// Gallery Text font overrides
		if(IPConstants.app_settings.containsKey("app_std_box_link_font_android")){
			final Typeface tvLinkTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+ IPConstants.app_settings.get("app_std_box_link_font_android"));
			galleryTextView.setTypeface(tvLinkTypeface);
		}

		// Hides an empty subtitle. A null subtitle would throw here, since length() is called
		// directly.
		if(this.detailMap.get("subtitle").length()==0){
			tvSubTitle.setVisibility(View.GONE);
		}

		// Repeats the empty-category hiding of the label and the bitmap icon that was done above.
		if(this.detailMap.get("category").length()==0){
			tvCategoryLabel.setVisibility(View.GONE);
			final ImageView iconImage2 = (ImageView) this.detailView.findViewById(R.id.detail_icon_2);
			iconImage2.setVisibility(View.GONE);
		}

		// set a thumbnail & and a maximised picture
		final LinearLayout pLayout = (LinearLayout) this.detailView.findViewById(R.id.id_progressBar);
		// Online, the progress layout is visible, so the next check always hides mPic; offline,
		// both are hidden. mPic starts hidden in every case.
		this.mPic = (ImageView) this.detailView.findViewById(R.id.pic);
		if (haveNet)
		{
			pLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			pLayout.setVisibility(View.GONE);
			this.mPic.setVisibility(View.GONE);
		}
		if (pLayout.getVisibility() == View.VISIBLE) this.mPic.setVisibility(View.GONE);
		
		// The device width becomes the size segment of the picture URL; width 720 gives
		// ".../720x0/<image>", a height of 0 next to that width.
		this.widthDevice = getDeviceWidth();
		if ((this.detailMap.get("image").length()>0) && (haveNet))
		{
			String imageUrl = "http://cdn.builder.example/" + IPConstants.app_settings.get("userid") + "/" + this.widthDevice + "x0/" + this.detailMap.get("image");

			this.Log("Image URL" + imageUrl);

			// The URL is set as the view's tag; the task is given only the view.
			this.mPic.setTag(imageUrl);

			// Cancels any earlier download so that only one task writes into mPic.
			if(this.downloadImageTask!=null)
				this.downloadImageTask.cancel(true);

			// The progress layout is handed to the task; the picture stays hidden here.
			this.downloadImageTask = new DownloadImagesTask(this.widthDevice,getActivity(), pLayout);
			this.downloadImageTask.execute(this.mPic);
			
		}
		else
		{
			// No image name or no network means no picture and no progress bar.
			pLayout.setVisibility(View.GONE);
			this.mPic.setVisibility(View.GONE);
		}
		// Each thumbnail gets its list position as its view id, and the click handler reads it
		// back as "imageNumber".
		int idx = 0;
		// set images
		this.Log("IMAGE COUNT: " + (this.mGalleryImages != null ? this.mGalleryImages.size() : 0));
		if (this.mGalleryImages != null) {
			if (this.mGalleryImages.size()>0){
					// gallery objects
				final LinearLayout gallery_thumbs = (LinearLayout) this.detailView.findViewById(R.id.gallery_thumbs);

				for( String s: this.mGalleryImages)
				{
					final ImageView imageView = new ImageView(getActivity());
					// 50 dp is scaled by density, so density 2.0 gives 100 x 100 px. The 5 px
					// right margin is not scaled.
					LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int)(50 * density), (int)(50 * density));
					imageViewLayoutParams.rightMargin = 5;
					imageView.setLayoutParams(imageViewLayoutParams);
					imageView.setId(idx);

					gallery_thumbs.addView(imageView);

					// Thumbnails request the fixed "60x60c" size segment, whatever the device
					// width.
					final String previewImageUrl = "http://cdn.builder.example/" + IPConstants.app_settings.get("userid") + "/60x60c/" + s;

					// Empty URIs show the default icon. Images wait 500 ms, cache on disk only,
					// and each view is cleared before loading.
					final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_icon)
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(500)
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.build();

					// Every loading and progress callback is empty; the options alone decide what
					// the view shows.
					this.imageLoader.displayImage(previewImageUrl, imageView, displayOptions, new ImageLoadingListener() {
						public void onLoadingStarted(final String imageUri, final View view)
						{

						}

						public void onLoadingFailed(final String imageUri, final View view,
								final FailReason failReason)
						{

						}

						public void onLoadingComplete(final String imageUri, final View view,
							final Bitmap loadedImage)
						{

						}

						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, new ImageLoadingProgressListener()
					{
						public void onProgressUpdate(final String imageUri, final View view,
								final int current, final int total)
						{

						}
					});

					// Opens the full gallery with the whole image list, positioned at this
					// thumbnail's index.
					imageView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(final View v)
						{
							final Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);

							intent.putExtra("imageList", NewsDetailActivity2.this.mGalleryImages);
							intent.putExtra("imageNumber", imageView.getId());
							startActivity(intent);
						}
					});

					idx++;
				}
			} else {
				// A null or empty image list hides the whole gallery box.
				galleryContainer.setVisibility(View.GONE);
			}
		} else {
			galleryContainer.setVisibility(View.GONE);
		}

		// Ends the loading state that onCreate began, now that every view is filled.
		dismissPBar();
		this.mScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Cancelling both tasks stops them from posting UI work or writing views after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy()
	{
		// cancel the running detail task
		if(this.newsDetailTask != null)
		{
			this.newsDetailTask.cancel(true);
		}
		
		// cancel the running image download
		if(this.downloadImageTask != null)
		{
			this.downloadImageTask.cancel(true);
		}
		
		super.onDestroy();
	}

	/**
	 * Ends the analytics session begun in onStart, so each visible period is one session.
	 */
	@Override
	protected void onStop()
	{
		// the session of the flurry is ended
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The session starts after super.onStart, using the key string given here.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Loads one news row on a background thread and hands it to the activity through detailMap and
	 * a posted onCreateContentView.
	 */
	private class NewsDetailRestAsyncTask extends com.zentetix.v2.androidlib.AsyncTask
	{
		private String newsUniqueId = "";

		NewsDetailRestAsyncTask(final String news_uniqueid, final boolean showProgressBar)
		{
			// The superclass receives the activity and false.
			super(NewsDetailActivity2.this.getActivity(), false);
			this.newsUniqueId = news_uniqueid;
		}

		@Override
		protected Void doInBackground(final String... urls)
		{
			// Expects the single URL built by setupRequest in urls[0].
			NewsDetailActivity2.this.Log("DETAIL URL: " + urls[0]);
			
			// haveNet alone decides between the network path and the local database path.
			if (NewsDetailActivity2.this.haveNet)
			{
				// detailMap is replaced with an empty map before any result is known. If the
				// response gives no rows (or only an empty one, as for "{}"), onCreateContentView
				// never runs and the "nodata" view is shown instead. A null result was already
				// handled by the parse.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newsData = NewsDetailActivity2.this.parseJSONWithMultiProducts(queryRESTurl(NewsDetailActivity2.this.getActivity(), urls[0], NewsDetailActivity2.this.offlineBody, NewsDetailActivity2.this.pBarLayout));
				NewsDetailActivity2.this.detailMap = new ConcurrentHashMap<String, String>();
				if (newsData != null && (newsData.size() == 0 || newsData.get(0).isEmpty()))
					NewsDetailActivity2.this.handleExceptions(NewsDetailActivity2.this.mScrollView, NewsDetailActivity2.this.offlineBody, NewsDetailActivity2.this.pBarLayout, "nodata");
				if (newsData != null)
					if (newsData.size()>0 && !newsData.get(0).isEmpty()){
						NewsDetailActivity2.this.detailMap = newsData.get(0);

						NewsDetailActivity2.this.runOnUiThread(new Runnable() {
							public void run(){
								onCreateContentView();
							}
						});

						// After the UI work is posted, the fetched rows and gallery images are
						// written to "app_news" with "yes", so the offline path can read them
						// later. The save and the UI build may run at the same time.
						NewsDetailActivity2.this.mDatabaseHelper.createOrUpdate(newsData, NewsDetailActivity2.this.mGalleryImages, "app_news", "yes");
					}
			}
			else
			{
				// Stays null when the id is blank, and is still handed to manageCursor below.
				Cursor cursor = null;
				
				// A blank or whitespace id skips the lookup, so neither the content nor the
				// "nodata" view is shown.
				if(this.newsUniqueId != null && this.newsUniqueId.trim().length() != 0)
				{
					cursor = NewsDetailActivity2.this.mDatabaseHelper.getDetailByUniqueId("app_news", this.newsUniqueId);
					
					// moveToFirst positions the cursor on the first row before converter reads it.
					// If there are zero rows, the "nodata" view is shown instead.
					if(cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newsData = NewsDetailActivity2.this.converter(cursor);
						// As on the network path, detailMap is reset before the row is known, and
						// only a row from converter replaces it.
						NewsDetailActivity2.this.detailMap = new ConcurrentHashMap<String, String>();
						if (newsData != null)
						{
							if (newsData.size()>0){
								NewsDetailActivity2.this.detailMap = newsData.get(0);
								
								NewsDetailActivity2.this.runOnUiThread(new Runnable() {
									public void run(){
										onCreateContentView();
									}
								});
								
							}
						}
					}
					else
						NewsDetailActivity2.this.handleExceptions(NewsDetailActivity2.this.mScrollView, NewsDetailActivity2.this.offlineBody, NewsDetailActivity2.this.pBarLayout, "nodata");
				}
				
				// Runs for both the found and the missing case, after converter has read any rows.
				CursorUtils.manageCursor(cursor);
			}
			
			// The result carries no data; everything is passed through detailMap and the posted UI
			// work.
			return null;
		}

		/**
		 * Adds nothing to the superclass handling.
		 */
		@Override
		protected void onPostExecute(final Void unusedresult)
		{
			super.onPostExecute(unusedresult);
		}

		/**
		 * Appends the id, currency and a fixed app version to the "getnews" base URL. For id "abc"
		 * and currency "USD" the tail is "&uniqid=abc&currency=USD&app_version=2". The id is
		 * appended without URL encoding.
		 */
		@Override
		public String setupRequest()
		{
			final StringBuilder url = new StringBuilder();
			url.append(getBaseUrl("getnews"));
			url.append("&uniqid=");
			url.append(this.newsUniqueId);
			url.append("&currency=");
			url.append(NewsDetailActivity2.this.DEF_CURRENCY);
			url.append("&app_version=");
			url.append("2");
			
			return url.toString();
		}

		/**
		 * The parsed result is handled inside doInBackground, so nothing runs here.
		 */
		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result)
		{
			// does nothing here as is does not need
		}
	}
	
}
