/*
 * Shows the detail screen for one product, identified by the "uniqueid" extra of the launching
 * intent. onCreate hides the scroll view behind a progress bar and starts ProductDetailTask with
 * the URL from setupRequest. With a network the task parses the JSON reply and saves it to the
 * database; without one it reads the saved row. When it finds a record it puts it in the shared
 * detailMap and posts onCreateContentView to the main thread. onCreateContentView styles every
 * view from IPConstants.app_settings, fills the texts, share, favorite and website buttons and the
 * image area, then reveals the scroll view. onPostExecute shows the "nodata" view when detailMap
 * is still empty, and onDestroy cancels both background tasks.
 */
package com.zentetix.v2.activities.detailview;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.adapters.gallery.PhotoViewPagerAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.imageloaders.DownloadImagesTask;
import com.zentetix.v2.othersactivities.ShareActivity;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widget.vpi.CirclePageIndicator;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.ClickableLayout;
import com.zentetix.v2.widgets.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public class ProductDetailActivityOld2 extends ZenteTixActivity {

   	/**
   	 * Kept as a field so onDestroy can cancel the request if the screen closes before it finishes.
   	 */
   	private ProductDetailTask productDetailTask;
   	/**
   	 * Stays empty when the intent has no "uniqueid" extra; in that case no request is started and
   	 * the progress bar is never shown.
   	 */
   	private String uniqueID = "";
	/**
	 * Written only by isPhotoPager(), which can set it to true but never back to false, so once on
	 * it stays on for the life of the activity.
	 */
	private boolean isPhotoPager;
	/**
	 * Assigned only in the branch where the product has no related images.
	 */
	private LinearLayout imagepbar_container;
	/**
	 * Kept so a later call can cancel the earlier download before starting a new one, and so
	 * onDestroy can cancel it.
	 */
	private DownloadImagesTask downloadImagesTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned root view is held in detailView and used below to look up the icon views
		// and the share button.
		detailView = setContentView(R.layout.products_details_view_layout2, R.id.product_main_scroll_container);
		setScrollView();
		if (in.hasExtra("uniqueid")) {
			uniqueID = in.getStringExtra("uniqueid");
			if (StringsUtils.isNotEmpty(uniqueID)) {
				// The progress bar stays up and the scroll view stays hidden until
				// onCreateContentView ends, where both are switched back.
				showPBar();
				mScrollView.setVisibility(View.GONE);
				productDetailTask = new ProductDetailTask(uniqueID, true);
				try {
					// Both paths pass the setupRequest URL as the task's single argument, which
					// doInBackground reads as urls[0].
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(productDetailTask, productDetailTask.setupRequest());
					} else {
						productDetailTask.execute(productDetailTask.setupRequest());
					}
				} catch (RejectedExecutionException e) {
					// executor refused the task; the detail is simply not loaded
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onCreateContentView()
	 */
	@Override
	public void onCreateContentView() {
		// Declared outside the try block so the cleanup after the catch blocks can still reach the
		// cursor when an exception skips the normal close.
		Cursor c = null;
		try {
			// Boxed defaults: a 10 px margin and a 2 px border. When app_std_box_full_width is
			// "yes", margin, border and corner radius all drop to zero.
			int detail_margin = 10;
			int detail_border = 2;
			// A radius that is not an integer throws NumberFormatException. The catch below then
			// dismisses the progress bar, and the method still reveals the scroll view at its end.
			int detail_corner = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
			if (IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
				detail_margin = 0;
				detail_border = 0;
				detail_corner = 0;
			}
			// Each color setting follows the same rule: the word "clear" (any case) gives
			// Color.TRANSPARENT, and any other value goes through HackyColorParser.
			int title_color;
			if (IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) {
				title_color = Color.TRANSPARENT;
			} else {
				title_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
			}
			int subtitle_color;
			if (IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear")) {
				subtitle_color = Color.TRANSPARENT;
			} else {
				subtitle_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
			}
			int caption_color;
			if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {
				caption_color = Color.TRANSPARENT;
			} else {
				caption_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
			}
			int detail_border_color;
			if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
				detail_border_color = Color.TRANSPARENT;
			} else {
				detail_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}
			int detail_border_color_opacity;
			// The border opacity follows the same setting as the border color: 0 for "clear",
			// otherwise fully opaque at 255.
			if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
				detail_border_color_opacity = 0;
			} else {
				detail_border_color_opacity = 255;
			}
			int detail_fill_color;
			if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
				detail_fill_color = Color.TRANSPARENT;
			} else {
				detail_fill_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
			}

			int detail_color;
			if (IPConstants.app_settings.get("app_std_label_color").equalsIgnoreCase("clear")) {
				detail_color = Color.TRANSPARENT;
			} else {
				detail_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));
			}
			// The setting is a fraction from 0 to 1 scaled to an alpha byte, for example "0.5"
			// gives 0.5 * 255 = 127.5, which rounds to 128.
			int detail_fill_color_opacity = Math.round(Float.parseFloat(IPConstants.app_settings
					.get("app_std_box_bg_alpha")) * 255);
			// Both icons are loaded up front but only shown when hasLabelImage is true; otherwise
			// the font icons below are used instead.
			BitmapDrawable app_price_svc_ico = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_price_svc_ico"), getActivity());
			BitmapDrawable app_category_svc_ico = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"), getActivity());
			if (mBackButton!=null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}
			LinearLayout container = (LinearLayout) findViewById(R.id.detail_container);
			container.setPadding(10, 10, 10, 10);
			// The box background combines corner radius, fill and border colors, both opacities
			// and border width into one shape drawable.
			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(detail_corner, detail_fill_color,
					detail_border_color, detail_fill_color_opacity, detail_border_color_opacity, detail_border, null);
			container.setBackgroundDrawable(lvBg);
			TextView title = ((TextView) findViewById(R.id.title));
			title.setTextColor(title_color);
			// When the overlay setting is "yes", its background and font colors replace the title
			// color set just above.
			if (IPConstants.app_settings.containsKey("app_detail_title_overlay")
					&& IPConstants.app_settings.get("app_detail_title_overlay").equalsIgnoreCase("yes")) {
				int detail_title_overlay_bg_color;
				if (IPConstants.app_settings.get("app_detail_title_overlay_color").equalsIgnoreCase("clear")) {
					detail_title_overlay_bg_color = Color.TRANSPARENT;
				} else {
					detail_title_overlay_bg_color = HackyColorParser.parseColor(IPConstants.app_settings
							.get("app_detail_title_overlay_color"));
				}
				int detail_title_overlay_color;
				if (IPConstants.app_settings.get("app_detail_title_overlay_font_color").equalsIgnoreCase("clear")) {
					detail_title_overlay_color = Color.TRANSPARENT;
				} else {
					detail_title_overlay_color = HackyColorParser.parseColor(IPConstants.app_settings
							.get("app_detail_title_overlay_font_color"));
				}
				title.setBackgroundColor(detail_title_overlay_bg_color);
				title.setTextColor(detail_title_overlay_color);
			}
			TextView subtitle = ((TextView) findViewById(R.id.subtitle));
			subtitle.setTextColor(subtitle_color);
			TextView price = ((TextView) findViewById(R.id.price));
			price.setTextColor(detail_color);
			TextView category = ((TextView) findViewById(R.id.category));
			category.setTextColor(detail_color);
			TextView txt = ((TextView) findViewById(R.id.text));
			txt.setTextColor(caption_color);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			// The title may be replaced further down by its upper-case form when
			// app_std_title_table_uppercase is "yes".
			title.setText(detailMap.get("title"));
			subtitle.setText(StringsUtils.capitalizeFirstLetters(detailMap.get("subtitle")));
			String price_string = detailMap.get("price");
			String category_string = detailMap.get("category");
			ImageView detail_icon_1 = (ImageView) findViewById(R.id.detail_icon_1);
			ImageView detail_icon_2 = (ImageView) findViewById(R.id.detail_icon_2);
			AwesomeTextView detail_tvicon_1 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_1);
			AwesomeTextView detail_tvicon_2 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_2);
			// An empty price hides the text and both icon forms. Otherwise exactly one icon form
			// is shown: the bitmap when hasLabelImage is true, else the font icon at size 13 in
			// detailViewLabelColor.
			if (StringsUtils.isEmpty(price_string)) {
				price.setVisibility(View.GONE);
				detail_icon_1.setVisibility(View.GONE);
				detail_tvicon_1.setVisibility(View.GONE);
			} else {
				if (hasLabelImage) {
					detail_icon_1.setImageDrawable(app_price_svc_ico);
					detail_icon_1.setVisibility(View.VISIBLE);
					detail_tvicon_1.setVisibility(View.GONE);
				} else {
					detail_icon_1.setVisibility(View.GONE);
					detail_tvicon_1.setVisibility(View.VISIBLE);
					detail_tvicon_1.setIcon(IPConstants.app_settings.get("icon_price"));
					detail_tvicon_1.setIconColor(detailViewLabelColor);
					detail_tvicon_1.setIconSize(13);
				}
				price.setVisibility(View.VISIBLE);
				price.setText(price_string);
			}
			// The category row follows the same rule as the price row, using the second icon pair.
			if (StringsUtils.isEmpty(category_string)) {
				category.setVisibility(View.GONE);
				detail_icon_2.setVisibility(View.GONE);
				detail_tvicon_2.setVisibility(View.GONE);
			} else {
				if (hasLabelImage) {
					detail_icon_2.setImageDrawable(app_category_svc_ico);
					detail_icon_2.setVisibility(View.VISIBLE);
					detail_tvicon_2.setVisibility(View.GONE);
				} else {
					detail_icon_2.setVisibility(View.GONE);
					detail_tvicon_2.setVisibility(View.VISIBLE);
					detail_tvicon_2.setIcon(IPConstants.app_settings.get("icon_category"));
					detail_tvicon_2.setIconColor(detailViewLabelColor);
					detail_tvicon_2.setIconSize(13);
				}
				category.setVisibility(View.VISIBLE);
				category.setText(category_string);
			}
			// The body text is HTML from the record, so it is rendered through Html.fromHtml
			// rather than set as plain text.
			txt.setText(Html.fromHtml(detailMap.get("text")));
			if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase")
					&& IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
				title.setText(detailMap.get("title").toUpperCase());
			}
			// Each font setting names a file under the assets "fonts/" folder. The label font is
			// applied to both price and category.
			if (IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
				Typeface tr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_box_font_android"));
				title.setTypeface(tr);
			}
			if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
				// The size settings are parsed as floats and passed to setTextSize(float), which
				// uses scaled pixels. A bad number throws NumberFormatException and goes to the
				// catch below.
				title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));
			}
			if (IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")) {
				Typeface tr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_subtitle_box_font_android"));
				subtitle.setTypeface(tr);
			}
			if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
				subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_box_size")));
			}
			if (IPConstants.app_settings.containsKey("app_std_label_box_font_android")) {
				Typeface tr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_label_box_font_android"));
				price.setTypeface(tr);
				category.setTypeface(tr);
			}
			if (IPConstants.app_settings.containsKey("app_std_text_box_font_android")) {
				Typeface tr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_text_box_font_android"));
				txt.setTypeface(tr);
			}
			if (IPConstants.app_settings.containsKey("app_std_text_box_size")) {
				// When present, this setting replaces the fixed 12 dip size set earlier on the
				// body text.
				txt.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_text_box_size")));
			}
			// A value of -1 is MATCH_PARENT for both width and height. Horizontal margins follow
			// detail_margin, while top and bottom stay at 5.
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(-1, -1);
			lay.setMargins(detail_margin, 5, detail_margin, 5);
			container.setLayoutParams(lay);
			// These values are copied into final locals so the click listeners below can capture
			// them. mUrl and mWebsite both come from the "url" field.
			final String mUrl = detailMap.get("url");
			final String mId = detailMap.get("uniqueid");
			final String mTitle = detailMap.get("title");
			final String mDescription = detailMap.get("subtitle");
			final String mImage = detailMap.get("image");
			final String mWebsite = detailMap.get("url");

			LinearLayout share_button = (LinearLayout) detailView.findViewById(R.id.share_button);
			// The share button opens ShareActivity with the product's id, url, title, subtitle,
			// image name and adMap as extras.
			shareBtn = new ClickableLayout(getActivity(), "share");
			shareBtn.setTexts(IPConstants.app_settings.get("icon_share"), R.string.std_link_share);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ProductDetailActivityOld2.this, ShareActivity.class);
					in.putExtra("Id", mId);
					in.putExtra("Url", mUrl);
					in.putExtra("Title", mTitle);
					in.putExtra("Description", mDescription);
					in.putExtra("Image", mImage);
					in.putExtra("adMap", adMap);
					startActivity(in);
				}
			});
			share_button.addView(shareBtn);

			LinearLayout add_favorites_button = (LinearLayout) findViewById(R.id.add_favorites_button);
			// A product that is already a favorite gets no button at all. Otherwise the click adds
			// it and shows one of two toasts, depending on whether addFavorites returned true.
			if (mDatabaseHelper.isFavoriteExist(mId, "product")) {
				add_favorites_button.setVisibility(View.GONE);
			} else {
				addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
				addFavouriteBtn.setTexts(IPConstants.app_settings.get("icon_star"), R.string.std_link_add_favorites);
				addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDatabaseHelper.addFavorites(mId, "product")) {
							addedToFavToast();
						} else {
							existedInFavToast();
						}
					}
				});
				add_favorites_button.addView(addFavouriteBtn);
			}

			LinearLayout contacts_button = (LinearLayout) findViewById(R.id.contacts_button);

			// The website button exists only when the record has a url. Any exception while
			// building or starting the view intent is printed, so a bad url does not close the
			// screen.
			if (StringsUtils.isNotEmpty(mWebsite)) {
				webBtn = new ClickableLayout(getActivity(), "web");
				webBtn.setTexts(IPConstants.app_settings.get("icon_globe"), R.string.std_link_website);
				webBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mUrl)));
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				contacts_button.addView(webBtn);
			} else {
				contacts_button.setVisibility(View.GONE);
			}

			// Subtitle and category are hidden again here when the record holds them as empty
			// strings.
			if (detailMap.get("subtitle").length() == 0) {
				subtitle.setVisibility(View.GONE);
			}
			if (detailMap.get("category").length() == 0) {
				category.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.detail_icon_2)).setVisibility(View.GONE);
			}
			// set picture size height
			isPhotoPager();
			// The default height of 190 is halved to 95 on screens with density below 1.0. A
			// positive app_std_detail_image_height can replace it further down.
			int detail_pic_height = 190;
			if (density < 1.0f) {
				detail_pic_height = (int) (detail_pic_height * 0.5f);
			}

			RelativeLayout gallery = (RelativeLayout) findViewById(R.id.gallery);
			// The cursor holds the product's related image rows. Its row count decides between the
			// gallery layouts and the single-picture download.
			c = mDatabaseHelper.getRelatedImages(detailMap.get("uniqueid"));
			c.moveToFirst();

			// i indexes galleryIds, so the thumbnail loop stops after at most six images even when
			// the cursor has more rows.
			int i = 0;
			ImageView bigPicture = (ImageView) findViewById(R.id.picture);
			final int[] galleryIds = new int[] { R.id.thumb1, R.id.thumb2, R.id.thumb3, R.id.thumb4, R.id.thumb5,
					R.id.thumb6 };
			if (c.getCount() > 0) {
				// With isPhotoPager true every related image goes into the swipe pager; with it
				// false at most six go into the fixed thumbnail views.
				if (isPhotoPager) {
					// Every related image becomes one pager page. Its preview URL is built from
					// the user id, the current widthDevice with a fixed "x200c" size, and the
					// image name.
					ArrayList<String> urlLists = new ArrayList<String>();
					ArrayList<String> imageNames = new ArrayList<String>();
					while( c.isAfterLast() == false){
						final String imageName = c.getString(c.getColumnIndex("image"));
						String previewImageUrl = "http://cdn.mobile-studio.example/" + IPConstants.app_settings.get("userid") + "/" +widthDevice+ "x200c/"
								+ imageName;
						imageNames.add(imageName);
						urlLists.add(previewImageUrl);
						c.moveToNext();
					}
					HackyViewPager photoPager = (HackyViewPager) findViewById(R.id.photo_pager);
					photoPager.setAdapter(new PhotoViewPagerAdapter(mContext, urlLists, imageNames));
			        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
			        mIndicator.setViewPager(photoPager);	
			        // The indicator radius defaults to 4 and is multiplied by density, so 4 at
			        // density 2.0 draws an 8 px circle. An empty or non-numeric setting keeps the
			        // default.
			        float defValue = 4.0f;
			        if (IPConstants.app_settings.containsKey("photo_indicator_circle_radius")) {
			        	String value = IPConstants.app_settings.get("photo_indicator_circle_radius");
			        	if (StringUtils.isNotEmpty(value)) {
			        		try {
			        			defValue = Float.valueOf(value);
			        		} catch (NumberFormatException nfe) {
			        			nfe.printStackTrace();
			        		}
			        	}
			        }
			        mIndicator.setRadius(density*defValue);
			        // The stroke width reuses the same variable, reset to a default of 1, and
			        // unlike the radius it is not scaled by density.
			        defValue = 1.0f;
			        if (IPConstants.app_settings.containsKey("photo_indicator_stroke_width")) {
			        	String value = IPConstants.app_settings.get("photo_indicator_stroke_width");
			        	if (StringUtils.isNotEmpty(value)) {
			        		try {
			        			defValue = Float.valueOf(value);
			        		} catch (NumberFormatException nfe) {
			        			nfe.printStackTrace();
			        		}
			        	}
			        }
			        mIndicator.setStrokeWidth(defValue);
			        // These four indicator colors go straight through HackyColorParser, with no
			        // "clear" handling.
			        mIndicator.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("photo_indicator_bg_color")));
			        mIndicator.setPageColor(HackyColorParser.parseColor(IPConstants.app_settings.get("photo_indicator_page_color")));
			        mIndicator.setFillColor(HackyColorParser.parseColor(IPConstants.app_settings.get("photo_indicator_fill_color")));
			        mIndicator.setStrokeColor(HackyColorParser.parseColor(IPConstants.app_settings.get("photo_indicator_stroke_color")));
				} else {
					// Each row fills the next fixed thumbnail with a 300x300 preview of the image.
					while( c.isAfterLast() == false && i < 6){
						final String imageName = c.getString(c.getColumnIndex("image"));
						ImageView thumb = (ImageView) findViewById(galleryIds[i]);
						final String previewImageUrl = "http://cdn.mobile-studio.example/" + IPConstants.app_settings.get("userid") + "/300x300c/"
								+ imageName;
						// Images for an empty URI fall back to the default icon. Each view is
						// reset before loading, starts after a 500 ms delay and is cached on disk
						// but not in memory.
						final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_icon)
						.resetViewBeforeLoading(true)
						.delayBeforeLoading(500)
						.cacheInMemory(false)
						.cacheOnDisc(true)
						.build();
						imageLoader.displayImage(previewImageUrl, thumb, displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
							}
						});
						// thumb is ImageView instance
						thumb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The tapped image name is stored on the big picture, and the big
								// picture's click handler later passes that tag to the gallery
								// screen as its starting image.
								bigPicture.setTag(imageName);
								imageLoader.displayImage(previewImageUrl, bigPicture, displayOptions, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									}
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								}, new ImageLoadingProgressListener() {
									@Override
									public void onProgressUpdate(String imageUri, View view, int current, int total) {
									}
								});
							}
						});
						i++;
						c.moveToNext();
					}
				}
			} else {
				// The product has no related images, so only its own picture is downloaded, with a
				// progress layout shown only while a network is available.
				imagepbar_container = (LinearLayout) findViewById(R.id.image_pbar_container);
				LinearLayout pLayout = (LinearLayout) findViewById(R.id.id_progressBar);
	
				mPic = (ImageView) findViewById(R.id.pic);
				if (haveNetConnection()) {
					pLayout.setVisibility(View.VISIBLE);
				} else {
					pLayout.setVisibility(View.GONE);
					mPic.setVisibility(View.GONE);
				}
	
				// After this check the picture ends up hidden on both paths; the download task
				// receives the progress layout and the picture view.
				if (pLayout.getVisibility() == View.VISIBLE) {
					mPic.setVisibility(View.GONE);
				}
				widthDevice = getDeviceWidth();
				
				if (detailMap.get("image").length()>0) {
					// The URL requests the image at the device width with no fixed height, for
					// example "720x0/" on a 720 px wide screen. The URL is stored as the view's
					// tag for the download task.
					String mImageLogo = "http://cdn.mobile-studio.example/" + IPConstants.app_settings.get("userid") + "/"
							+ widthDevice + "x0/" + detailMap.get("image");
					mPic.setTag(mImageLogo);
					imagepbar_container.setVisibility(View.VISIBLE);
					// Any earlier download is cancelled first, so two tasks never write into the
					// same picture view.
					if (downloadImagesTask != null) {
						downloadImagesTask.cancel(true);
					}
					downloadImagesTask = new DownloadImagesTask(widthDevice,getActivity(),pLayout);
					downloadImagesTask.execute(mPic);
				}else{
					imagepbar_container.setVisibility(View.GONE);
				}
			}
			// The gallery area appears only with both a network and at least one related image.
			// Pager and thumbnail grid are then shown one at a time, according to isPhotoPager.
			if (haveNetConnection() && c.getCount() > 0) {
				if (isPhotoPager) {
					findViewById(R.id.pager_gallery).setVisibility(View.VISIBLE);
					findViewById(R.id.gallery).setVisibility(View.GONE);
				} else {
					findViewById(R.id.pager_gallery).setVisibility(View.GONE);
					findViewById(R.id.gallery).setVisibility(View.VISIBLE);
				}
			} else {
				gallery.setVisibility(View.GONE);
			}
			// c is cleared after being handed over, so the call after the catch blocks only
			// receives a cursor when an exception skipped this point.
			CursorUtils.manageCursor(c);
			c = null;
			String image = detailMap.get("image");
			if (StringsUtils.isNotEmpty(image)) {
				// The configured height is used only when it is positive. The URL then asks for
				// twice that height, for example 190 becomes "300x380c".
				if (IPConstants.app_settings.containsKey("app_std_detail_image_height")
						&& Integer.parseInt(IPConstants.app_settings.get("app_std_detail_image_height")) > 0) {
					detail_pic_height = Integer.parseInt(IPConstants.app_settings.get("app_std_detail_image_height"));
				}
				String previewImageUrl = "http://cdn.mobile-studio.example/" + IPConstants.app_settings.get("userid") + "/300x"
						+ detail_pic_height * 2 + "c/" + image;
				final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_icon)
				.resetViewBeforeLoading(true)
				.delayBeforeLoading(500)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.build();
				imageLoader.displayImage(previewImageUrl, bigPicture, displayOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});
				// Tapping the big picture opens the photo gallery with mGalleryImages and the
				// image name that a thumbnail tap stored as the tag.
				bigPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PhotoGalleryViewPagerActivity2.class);
						intent.putExtra("imageList", mGalleryImages);
						intent.putExtra("image", (String) bigPicture.getTag());
						startActivity(intent);
					}
				});
			} else {
				bigPicture.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			dismissPBar();
	        e.printStackTrace();
		} catch (Exception e) {
			dismissPBar();
			e.printStackTrace();
		}
		CursorUtils.manageCursor(c);
		// These steps run on every path, including after an exception, and undo the progress state
		// that onCreate set up.
		dismissPBar();
		mScrollView.setVisibility(View.VISIBLE);		
	}

	/**
	 * Turns the pager on only when pager_photo_galley_on_detail_view is present, non-empty and
	 * equal to "yes" in any case. Otherwise the field keeps its current value.
	 */
	protected boolean isPhotoPager() {
		if (IPConstants.app_settings.containsKey("pager_photo_galley_on_detail_view")
				&& StringsUtils.isNotEmpty(IPConstants.app_settings.get("pager_photo_galley_on_detail_view"))
				&& IPConstants.app_settings.get("pager_photo_galley_on_detail_view").equalsIgnoreCase("yes")) {
			isPhotoPager = true;
		}
		return isPhotoPager;
	}

	@Override
	protected void onDestroy() {
		// Cancelling both tasks here keeps a late result from building the layout or loading the
		// picture after the activity is destroyed.
		if (productDetailTask != null) {
			productDetailTask.cancel(true);
		}
		if (downloadImagesTask != null) {
			downloadImagesTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The analytics session is ended in onStop to pair with the one opened in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
		
	/**
	 * Loads one product record and hands it to the activity through detailMap, posting
	 * onCreateContentView to the main thread when a record is found.
	 */
	private class ProductDetailTask extends AsyncTask {
		private String productUniqueId = "";
		
		ProductDetailTask(final String uniqueID, boolean showProgressBar) {
			// Only the id is stored; the progress flag passed in is not read.
			super(getActivity(), false);
			productUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("DETAIL URL: " + urls[0]);
			try {
				// With a network the record comes from the REST reply. Without one it is read from
				// the "app_products" table by the stored id.
				if (haveNet) {
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> productsData = parseDetailJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
					// The map is replaced with an empty one before the result is checked, so an
					// empty response (or "{}") leaves detailMap empty, onCreateContentView is not
					// posted and onPostExecute shows the "nodata" view.
					detailMap = new ConcurrentHashMap<String, String>();
					// Only the first parsed record is used, and only when the list exists, is not
					// empty and that first map has entries.
					if (productsData != null && productsData.size() > 0 && !productsData.get(0).isEmpty()) {
						detailMap = productsData.get(0);
						// The record is saved before the view is posted, because onCreateContentView
						// reads the related images from the database. The view is built on the main
						// thread because doInBackground runs off it.
						mDatabaseHelper.createOrUpdate(productsData, mGalleryImages, "app_products", "yes");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onCreateContentView();
							}
						});
					}
				} else {
					Cursor c = null;
					// With no id no lookup happens, detailMap keeps its previous contents, and
					// onPostExecute decides whether to show "nodata".
					if (StringsUtils.isNotEmpty(productUniqueId)) {
						c = mDatabaseHelper.getDetailByUniqueId("app_products", productUniqueId);
						if (c.getCount() > 0) {
							c.moveToFirst();
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newsData = converter(c);
							detailMap = new ConcurrentHashMap<String, String>();
							// As in the online branch, only the first converted row is shown. An
							// empty result leaves detailMap as the fresh empty map.
							if (newsData != null && newsData.size() > 0) {
								detailMap = newsData.get(0);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onCreateContentView();
									}
								});
							}
						}
					}
					CursorUtils.manageCursor(c);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				// A failure during fetch, parse or lookup switches the screen to the "nodata" view
				// with the shared scroll view, offline body and progress layout.
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			// This runs on the main thread once doInBackground returns. An empty detailMap means
			// no record was found, so the "nodata" view is shown.
			if (detailMap.isEmpty()) handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}

		@Override
		public String setupRequest() {
			// The product id and a fixed app_version=2 are appended to the base URL for
			// "getproducts", for example id "p42" adds "&uniqid=p42&app_version=2".
			return getBaseUrl("getproducts") + "&uniqid=" + productUniqueId + "&app_version=2";
		}
	}

}
