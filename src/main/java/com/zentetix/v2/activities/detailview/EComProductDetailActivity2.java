/*
 * Shows one e-commerce product's detail screen. onCreate reads a "uniqueid" extra, hides the
 * scroll view behind a progress bar and starts ProductDetailTask. That task either queries the URL
 * from setupRequest or, with no connection, reads the cached row, then stores the product in
 * detailMap and posts onCreateContentView to the UI thread. onCreateContentView styles every view
 * from IPConstants.app_settings and fills text, the share, favorites and web buttons, one button
 * per entry in mForms, and either a swipeable photo pager or up to six thumbnails. Form buttons
 * pass through switchActivity, which may demand a login before startFormActivity opens the form;
 * onDestroy cancels both background tasks.
 */
package com.zentetix.v2.activities.detailview;

import android.content.ActivityNotFoundException;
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
import com.zentetix.v2.activities.loginregistration.FormViewActivity;
import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.gallery.PhotoViewPagerAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.PayPalPaymentActivity;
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

public class EComProductDetailActivity2 extends PayPalPaymentActivity {

	/**
	 * Wraps the single-picture progress area; it is only looked up in the branch where the product
	 * has no related gallery images.
	 */
	private LinearLayout imagepbar_container;
	/**
	 * Set by isPhotoPager(); nothing in this class sets it back to false, so once true it stays
	 * true for the activity's life.
	 */
	private boolean isPhotoPager;

	/**
	 * Held in a field so onDestroy can cancel a fetch that is still running when the screen
	 * closes.
	 */
	private ProductDetailTask productDetailTask;
	/**
	 * Replaced each time the single picture is loaded; the previous task is cancelled first so
	 * only one download targets mPic.
	 */
	private DownloadImagesTask downloadImageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two-argument setContentView returns the inflated detail view, which later lookups
		// such as the share container and the AwesomeTextView icons search through.
		detailView = setContentView(R.layout.products_details_view_layout2,
				R.id.product_main_scroll_container);
		setScrollView();

		// Without a non-empty "uniqueid" extra no fetch starts, the progress bar is never shown
		// and the layout is not built here.
		if (in.hasExtra("uniqueid")) {
			uniqueID = in.getStringExtra("uniqueid");
			if (StringsUtils.isNotEmpty(uniqueID)) {
				showPBar();
				// The scroll view stays hidden until onCreateContentView finishes and makes it
				// visible again, so half-built content never shows.
				mScrollView.setVisibility(View.GONE);
				productDetailTask = new ProductDetailTask(uniqueID, true);
				// The request URL is built once, saved in preferences under "detail_view_url", and
				// the same string is handed to the task as its only parameter.
				String url = productDetailTask.setupRequest();
				mAppPreference.putString("detail_view_url", url);
				try {
					// API level 11 and later goes through the SDK11 helper's thread pool; older
					// levels fall back to a plain execute call.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(productDetailTask, url);
					} else {
						productDetailTask.execute(url);
					}
				} catch (RejectedExecutionException e) {
				}
			}
		}

	}

	/**
	 * Builds the whole layout from detailMap and app_settings. It touches views, so
	 * ProductDetailTask always posts it to the UI thread once detailMap holds a product.
	 */
	@Override
	public void onCreateContentView() {
		// Assigned before the super call so the bottom padding id is already in place when that
		// call runs.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		super.onCreateContentView();

		// Only NumberFormatException is caught. A bad numeric setting skips the rest of the build,
		// but the progress bar is still dismissed and the scroll view still shown after the try.
		try {
			int mTitleColor, mSubtitleColor, mTextColor, mBoxBorderColor, mBoxBoderAlpha, mBoxBgColor, mLabelColor, mBoxFinalBgColorAlpha;
			int mBoxBorderRounded, mBoxborderSize;

			// The radius setting must be an integer string; anything else throws straight into the
			// catch below before any view is styled.
			mBoxBorderRounded = (int) Integer
					.parseInt(IPConstants.app_settings
							.get("app_std_border_radius"));
			// The defaults are a 2-pixel border and a 10-pixel side margin. Full-width mode zeroes
			// radius, border and margin so the box runs edge to edge.
			mBoxborderSize = 2;
			int margin = 10;

			boolean app_std_box_full_width = IPConstants.app_settings.get(
					"app_std_box_full_width").equalsIgnoreCase("yes");

			if (app_std_box_full_width) {
				mBoxBorderRounded = 0;
				mBoxborderSize = 0;
				margin = 0;
			}

			// Each colour setting follows one rule: the word "clear", in any case, gives
			// Color.TRANSPARENT; otherwise the string goes to HackyColorParser.
			mTitleColor = IPConstants.app_settings.get(
					"app_std_title_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_title_color"));
			mSubtitleColor = IPConstants.app_settings.get(
					"app_std_subtitle_color").equalsIgnoreCase(
					"clear") ? Color.TRANSPARENT : HackyColorParser
					.parseColor(IPConstants.app_settings
							.get("app_std_subtitle_color"));
			mTextColor = IPConstants.app_settings.get(
					"app_std_text_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: HackyColorParser.parseColor(IPConstants.app_settings
							.get("app_std_text_color"));
			mBoxBorderColor = IPConstants.app_settings.get(
					"app_std_box_border_color").equalsIgnoreCase(
					"clear") ? Color.TRANSPARENT : HackyColorParser
					.parseColor(IPConstants.app_settings
							.get("app_std_box_border_color"));
			// The border alpha follows the border colour: 0 when it is "clear", 255 otherwise. It
			// is passed with the colour to the shaped drawable.
			mBoxBoderAlpha = IPConstants.app_settings.get(
					"app_std_box_border_color").equalsIgnoreCase(
					"clear") ? 0 : 255;
			mBoxBgColor = IPConstants.app_settings.get(
					"app_std_box_bg_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: HackyColorParser.parseColor(IPConstants.app_settings
							.get("app_std_box_bg_color"));
			mLabelColor = IPConstants.app_settings.get(
					"app_std_label_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: HackyColorParser.parseColor(IPConstants.app_settings
							.get("app_std_label_color"));
			// The background alpha setting is a fraction scaled to 0..255 and rounded. For example
			// "0.8" gives 204 and "0.5" gives 127.5, which rounds to 128.
			mBoxFinalBgColorAlpha = (int) Math.round((Float
					.parseFloat(IPConstants.app_settings
							.get("app_std_box_bg_alpha")) * 255f));
			// Both label images are loaded up front but are used only when hasLabelImage is true.
			BitmapDrawable mLabelImagePriceColor = (BitmapDrawable) BitmapLoader
					.getImage(IPConstants.app_settings
							.get("app_price_svc_ico"), getActivity());
			BitmapDrawable mLabelImageCategoryColor = (BitmapDrawable) BitmapLoader
					.getImage(IPConstants.app_settings
							.get("app_category_svc_ico"),
							getActivity());

			// mBackButton comes from the parent class and may be null, so it is wired only when
			// present.
			if (mBackButton != null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
			}

			LinearLayout detailContainer = (LinearLayout) findViewById(R.id.detail_container);
			detailContainer.setPadding(10, 10, 10, 10);

			// The rounded box background combines radius, fill colour and alpha, border colour and
			// alpha, and border width from the values worked out above.
			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(
					mBoxBorderRounded, mBoxBgColor, mBoxBorderColor,
					mBoxFinalBgColorAlpha, mBoxBoderAlpha, mBoxborderSize,
					null);
			detailContainer.setBackgroundDrawable(lvBg);

			TextView tvTitle = (TextView) findViewById(R.id.title);
			tvTitle.setTextColor(mTitleColor);

			// The overlay applies only when the key exists and equals "yes". It then replaces the
			// title text colour set just above and adds a background band.
			if (IPConstants.app_settings.containsKey("app_detail_title_overlay")) {
				boolean app_detail_title_overlay = IPConstants.app_settings.get(
						"app_detail_title_overlay").equalsIgnoreCase("yes");
				if (app_detail_title_overlay) {

					int app_detail_title_overlay_color = IPConstants.app_settings
							.get("app_detail_title_overlay_color")
							.equalsIgnoreCase("clear") ? Color.TRANSPARENT
							: HackyColorParser
									.parseColor(IPConstants.app_settings
											.get("app_detail_title_overlay_color"));
					int app_detail_title_overlay_font_color = IPConstants.app_settings
							.get("app_detail_title_overlay_font_color")
							.equalsIgnoreCase("clear") ? Color.TRANSPARENT
							: HackyColorParser
									.parseColor(IPConstants.app_settings
											.get("app_detail_title_overlay_font_color"));

					tvTitle.setBackgroundColor(app_detail_title_overlay_color);
					tvTitle.setTextColor(app_detail_title_overlay_font_color);
				}
			}

			TextView tvSubTitle = (TextView) findViewById(R.id.subtitle);
			tvSubTitle.setTextColor(mSubtitleColor);
			TextView tvPrice = (TextView) findViewById(R.id.price);
			tvPrice.setTextColor(mLabelColor);
			TextView tvCategory = (TextView) findViewById(R.id.category);
			tvCategory.setTextColor(mLabelColor);
			TextView tvText = (TextView) findViewById(R.id.text);
			tvText.setTextColor(mTextColor);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			// The title shows the current mTitle value; mTitle is reassigned from
			// detailMap["title"] further down, after this point.
			tvTitle.setText(mTitle);
			tvSubTitle.setText(StringsUtils.capitalizeFirstLetters(detailMap
					.get("subtitle")));

			String mPriceValue = detailMap.get("price");
			String mCategoryValue = detailMap.get("category");

			ImageView icon1 = (ImageView) findViewById(R.id.detail_icon_1);
			ImageView icon2 = (ImageView) findViewById(R.id.detail_icon_2);

			AwesomeTextView tvIcon1 = (AwesomeTextView) detailView
					.findViewById(R.id.detail_tvicon_1);
			AwesomeTextView tvIcon2 = (AwesomeTextView) detailView
					.findViewById(R.id.detail_tvicon_2);

			// When isNewPrice is set, the symbol-formatted price replaces the raw "price" value
			// before the empty check.
			if (isNewPrice) {
				mPriceValue = mSymboledPrice;
			}

			// An empty price hides the price text together with both of its icon variants.
			if (StringsUtils.isEmpty(mPriceValue)) {
				tvPrice.setVisibility(View.GONE);
				icon1.setVisibility(View.GONE);
				tvIcon1.setVisibility(View.GONE);
			} else {
				if (hasLabelImage) {
					// HERE ASSIGN THE PRICE IMAGE (IF EXIST)
					icon1.setImageDrawable(mLabelImagePriceColor);
					icon1.setVisibility(View.GONE);
					tvIcon1.setVisibility(View.GONE);
				} else {

					// HERE ASSIGN THE TV ICONS
					icon1.setVisibility(View.GONE);
					tvIcon1.setVisibility(View.GONE);
					tvIcon1.setIcon(IPConstants.app_settings
							.get("icon_price"));
					tvIcon1.setIconColor(detailViewLabelColor);
					tvIcon1.setIconSize(13);

				}
				tvPrice.setVisibility(View.GONE);
				// The price goes through Html.fromHtml, so markup or entities in the value are
				// rendered rather than shown literally.
				tvPrice.setText(Html.fromHtml(mPriceValue));
			}

			// The category follows the price pattern. With a label image the ImageView shows it;
			// otherwise an AwesomeTextView glyph from "icon_category" is tinted with
			// detailViewLabelColor at size 13.
			if (StringsUtils.isEmpty(mCategoryValue)) {
				tvCategory.setVisibility(View.GONE);
				icon2.setVisibility(View.GONE);
				tvIcon2.setVisibility(View.GONE);
			} else {

				if (hasLabelImage) {
					// HERE ASSIGN THE CATEGORY IMAGE (IF EXIST)
					icon2.setImageDrawable(mLabelImageCategoryColor);
					icon2.setVisibility(View.VISIBLE);
					tvIcon2.setVisibility(View.GONE);
				} else {

					// HERE ASSIGN THE TV ICONS
					icon2.setVisibility(View.GONE);

					tvIcon2.setVisibility(View.VISIBLE);
					tvIcon2.setIcon(IPConstants.app_settings
							.get("icon_category"));
					tvIcon2.setIconColor(detailViewLabelColor);
					tvIcon2.setIconSize(13);
				}

				tvCategory.setVisibility(View.VISIBLE);
				tvCategory.setText(mCategoryValue);

			}

			// The body text is HTML, rendered through Html.fromHtml.
			tvText.setText(Html.fromHtml(detailMap.get("text")));

			// containsKey is checked first so an absent key never reaches equalsIgnoreCase.
			if (IPConstants.app_settings
					.containsKey("app_std_title_table_uppercase")
					&& IPConstants.app_settings.get(
							"app_std_title_table_uppercase").equalsIgnoreCase(
							"yes")) {
				tvTitle.setText(mTitle.toUpperCase());
			}

			if (IPConstants.app_settings
					.containsKey("app_std_title_box_font_android")) {
				// Font settings are file names resolved under the assets "fonts/" folder;
				// createFromAsset is called once per configured font.
				String titleFont = "fonts/"
						+ (String) IPConstants.app_settings
								.get("app_std_title_box_font_android");
				Typeface tvTitleTypeface = Typeface.createFromAsset(
						getActivity().getAssets(), titleFont);
				tvTitle.setTypeface(tvTitleTypeface);
			}

			if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
				// Size settings are parsed with Float.valueOf, so a non-numeric value throws
				// NumberFormatException into the outer catch.
				tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings
						.get("app_std_title_box_size")));
			}

			if (IPConstants.app_settings
					.containsKey("app_std_subtitle_box_font_android")) {
				final String subtitleFont = "fonts/"
						+ (String) IPConstants.app_settings
								.get("app_std_subtitle_box_font_android");
				final Typeface tvSubtitleTypeface = Typeface.createFromAsset(
						getActivity().getAssets(), subtitleFont);
				tvSubTitle.setTypeface(tvSubtitleTypeface);
			}

			if (IPConstants.app_settings
					.containsKey("app_std_subtitle_box_size")) {
				final String size = IPConstants.app_settings
						.get("app_std_subtitle_box_size");
				tvSubTitle.setTextSize(Float.valueOf(size));
			}

			if (IPConstants.app_settings
					.containsKey("app_std_label_box_font_android")) {
				final String headerFont = "fonts/"
						+ (String) IPConstants.app_settings
								.get("app_std_label_box_font_android");
				final Typeface tvHeaderTypeface = Typeface.createFromAsset(
						getActivity().getAssets(), headerFont);
				tvPrice.setTypeface(tvHeaderTypeface);
				tvCategory.setTypeface(tvHeaderTypeface);
			}

			if (IPConstants.app_settings
					.containsKey("app_std_text_box_font_android")) {
				final String headerFont = "fonts/"
						+ (String) IPConstants.app_settings
								.get("app_std_text_box_font_android");
				final Typeface tvHeaderTypeface = Typeface.createFromAsset(
						getActivity().getAssets(), headerFont);
				tvText.setTypeface(tvHeaderTypeface);
			}

			if (IPConstants.app_settings.containsKey("app_std_text_box_size")) {
				tvText.setTextSize(Float.valueOf(IPConstants.app_settings
						.get("app_std_text_box_size")));
			}

			LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Horizontal margins follow full-width mode: 10,5,10,5 normally, 0,5,0,5 when full
			// width.
			detailViewLayout.setMargins(margin, 5, margin, 5);
			detailContainer.setLayoutParams(detailViewLayout);

			// HERE GET THE ITEM VALUES (if exist)
			final String mUrl = detailMap.get("url");
			final String mId = detailMap.get("uniqueid");
			// mTitle is a field, so the share click handler reads its value when clicked, not when
			// the listener is built.
			mTitle = detailMap.get("title");
			final String mDescription = detailMap.get("subtitle");
			final String mImage = detailMap.get("image");
			final String mWebsite = detailMap.get("url");

			// BUILDING SHARE BUTTON
			LinearLayout shareContainer = (LinearLayout) detailView
					.findViewById(R.id.share_button);

			// The share button passes the item's id, url, title, subtitle, image and adMap to
			// ShareActivity as extras.
			shareBtn = new ClickableLayout(getActivity(), "share");
			shareBtn.setTexts(IPConstants.app_settings.get("icon_share"),
					R.string.std_link_share);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EComProductDetailActivity2.this,
							ShareActivity.class);
					intent.putExtra("Id", mId);
					intent.putExtra("Url", mUrl);
					intent.putExtra("Title", mTitle);
					intent.putExtra("Description", mDescription);
					intent.putExtra("Image", mImage);
					intent.putExtra("adMap", adMap);
					startActivity(intent);
				}
			});
			shareContainer.addView(shareBtn);

			// BUILDING FAVOURITES BUTTON
			LinearLayout favoritesContainer = (LinearLayout) findViewById(R.id.add_favorites_button);
			// A product already saved as a favourite gets no add button; its container is hidden
			// instead.
			if (mDatabaseHelper.isFavoriteExist(mId, "ecommerce_product")) {
				favoritesContainer.setVisibility(View.GONE);
			} else {
				addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
				addFavouriteBtn.setTexts(
						IPConstants.app_settings.get("icon_star"),
						R.string.std_link_add_favorites);
				addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// addFavorites reports whether a row was added; false shows the
						// already-in-favourites toast instead.
						if (mDatabaseHelper.addFavorites(mId,
								"ecommerce_product")) {
							addedToFavToast();
						} else {
							existedInFavToast();
						}
					}
				});
				favoritesContainer.addView(addFavouriteBtn);
			}

			// BUILD WEB BUTTON
			LinearLayout contactsContainer = (LinearLayout) findViewById(R.id.contacts_button);
			// The web button exists only for a non-empty url. urlBuilder prepares the string for
			// Uri.parse, and any failure to start the view intent is caught and printed.
			if (StringsUtils.isNotEmpty(mWebsite)) {
				webBtn = new ClickableLayout(getActivity(), "web");
				webBtn.setTexts(IPConstants.app_settings.get("icon_globe"),
						R.string.std_link_website);
				webBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent viewIntent = new Intent(
									"android.intent.action.VIEW",
									Uri.parse(StringsUtils.urlBuilder(mUrl)));
							startActivity(viewIntent);
						} catch (Exception t) {
							t.printStackTrace();
						}
					}
				});
				contactsContainer.addView(webBtn);
			} else {
				contactsContainer.setVisibility(View.GONE);
			}

			LinearLayout formContainer = (LinearLayout) detailView
					.findViewById(R.id.form_page_button);
			LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			formLayoutParams.setMargins(margin, 0, margin, 5);

			// One form button per map in mForms, each capturing its own map for the click. A blank
			// "button_name" falls back to the book_now string; other names are trimmed.
			for (final ConcurrentHashMap<String, String> formMap : mForms) {

				String mButtonName = StringsUtils.isEmpty(formMap
						.get("button_name")) ? mResources.getString(R.string.book_now)
						: formMap.get("button_name").trim();

				ClickableLayout formBtn = new ClickableLayout(getActivity(), "form");
				formBtn.setTexts(
						IPConstants.app_settings.get("icon_list_ul"),
						mButtonName);

				formBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchActivity(formMap);
					}
				});

				formContainer.addView(formBtn);
			}

			// These checks call length() directly, so detailMap must hold "subtitle" and
			// "category" keys; an empty value hides the matching views.
			if (detailMap.get("subtitle").length() == 0) {
				tvSubTitle.setVisibility(View.GONE);
			}
			if (detailMap.get("category").length() == 0) {
				tvCategory.setVisibility(View.GONE);
				findViewById(R.id.detail_icon_2).setVisibility(View.GONE);
			}
			// Called for its side effect: it sets the isPhotoPager field, which the gallery branch
			// below reads.
			isPhotoPager();

			// The default picture height is 190; below density 1 it is halved to 95.
			int mImageSize = 190;

			if (density < 1) {
				mImageSize = (int) (mImageSize * 0.5f);
			}

			final RelativeLayout gallery_container = (RelativeLayout) findViewById(R.id.gallery);
			// The cursor is moved to the first row before either loop walks it. It is handed to
			// CursorUtils.manageCursor only after the visibility check below has read its count.
			Cursor mGalleryCursor = mDatabaseHelper.getRelatedImages(detailMap
					.get("uniqueid"));
			mGalleryCursor.moveToFirst();

			int position = 0;
			final ImageView bigPicture = (ImageView) findViewById(R.id.picture);
			final int[] thumbIds = { R.id.thumb1, R.id.thumb2, R.id.thumb3,
					R.id.thumb4, R.id.thumb5, R.id.thumb6 };

			if (mGalleryCursor.getCount() > 0) {

				if (isPhotoPager) {

					ArrayList<String> mImages = new ArrayList<String>();
					ArrayList<String> mThumbs = new ArrayList<String>();

					// Pager mode keeps every row: the raw image name goes into mThumbs and a full
					// URL built from the user id, widthDevice and a fixed 200 segment goes into
					// mImages, in matching order.
					while (!mGalleryCursor.isAfterLast()) {

						// HERE ASSIGN THUMBS
						String mThumb = mGalleryCursor.getString(mGalleryCursor
								.getColumnIndex("image"));
						String finalImageUrl = "http://cdn.photohost.example/"
								+ (String) IPConstants.app_settings.get("userid")
								+ "/" + widthDevice + "x200c/" + mThumb;
						mThumbs.add(mThumb);
						mImages.add(finalImageUrl);

						mGalleryCursor.moveToNext();
					}

					HackyViewPager mPhotoPager = (HackyViewPager) findViewById(R.id.photo_pager);
					mPhotoPager.setAdapter(new PhotoViewPagerAdapter(mContext,
							mImages, mThumbs));

					CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
					mIndicator.setViewPager(mPhotoPager);

					// The indicator radius defaults to 4 and is multiplied by density. For example
					// density 2 gives 8 pixels, and an unparseable setting keeps the default.
					float radius = 4.0f;
					if (IPConstants.app_settings
							.containsKey("photo_indicator_circle_radius")) {
						String value = IPConstants.app_settings
								.get("photo_indicator_circle_radius");
						if (StringUtils.isNotEmpty(value)) {
							try {
								radius = Float.valueOf(value);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					mIndicator.setRadius(density * radius);

					// The stroke width defaults to 1 and, unlike the radius, is not scaled by
					// density.
					float mStrokeWidth = 1.0f;
					if (IPConstants.app_settings
							.containsKey("photo_indicator_stroke_width")) {
						String value = IPConstants.app_settings
								.get("photo_indicator_stroke_width");
						if (StringUtils.isNotEmpty(value)) {
							try {
								mStrokeWidth = Float.valueOf(value);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					mIndicator.setStrokeWidth(mStrokeWidth);

					// The indicator colours go straight to HackyColorParser, without the "clear"
					// handling used for the box colours.
					int app_photo_indicator_bg_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("photo_indicator_bg_color"));
					int app_photo_indicator_page_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("photo_indicator_page_color"));
					int app_photo_indicator_fill_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("photo_indicator_fill_color"));
					int app_photo_indicator_stroke_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("photo_indicator_stroke_color"));
					mIndicator
							.setBackgroundColor(app_photo_indicator_bg_color);
					mIndicator.setPageColor(app_photo_indicator_page_color);
					mIndicator.setFillColor(app_photo_indicator_fill_color);
					mIndicator.setStrokeColor(app_photo_indicator_stroke_color);

				} else {

					// Thumbnail mode fills at most six views, matching the six ids in thumbIds.
					// position keeps counting past six, so extra rows are skipped while the cursor
					// still advances.
					while (!mGalleryCursor.isAfterLast()) {

						if (position < 6) {

							// THUMBNAIL IMAGE
							final String mThumb = mGalleryCursor
									.getString(mGalleryCursor
											.getColumnIndex("image"));
							final ImageView thumbView = (ImageView) findViewById(thumbIds[position]);
							final String finalImageUrl = "http://cdn.photohost.example/"
									+ (String) IPConstants.app_settings
											.get("userid")
									+ "/300x300c/"
									+ mThumb;

							// Empty URIs show default_icon; each view is reset before loading
							// after a 500 ms delay, with disk caching and no memory caching.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(
											R.drawable.default_icon)
									// Resource
									// or
									// drawable
									.resetViewBeforeLoading(true)
									.delayBeforeLoading(500).cacheInMemory(false)
									.cacheOnDisc(true).build();

							// The listener callbacks are all empty; they exist only to satisfy
							// this displayImage overload.
							imageLoader.displayImage(finalImageUrl, thumbView,
									options, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {

										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									}, new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total) {

										}
									});

							// Tapping a thumbnail tags bigPicture with that row's raw image name
							// and loads the thumbnail's 300x300 URL into it. The tag is what the
							// big picture's click later passes on.
							thumbView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											bigPicture.setTag(mThumb);

											DisplayImageOptions options = new DisplayImageOptions.Builder()
													.showImageForEmptyUri(
															R.drawable.default_icon)
													// Resource
													// or
													// drawable
													.resetViewBeforeLoading(
															true)
													.delayBeforeLoading(500).cacheInMemory(false)
													.cacheOnDisc(true).build();

											imageLoader
													.displayImage(
															finalImageUrl,
															bigPicture,
															options,
															new ImageLoadingListener() {
																@Override
																public void onLoadingStarted(
																		String imageUri,
																		View view) {

																}

																@Override
																public void onLoadingFailed(
																		String imageUri,
																		View view,
																		FailReason failReason) {

																}

																@Override
																public void onLoadingComplete(
																		String imageUri,
																		View view,
																		Bitmap loadedImage) {

																}

																@Override
																public void onLoadingCancelled(
																		String imageUri,
																		View view) {
																}
															},
															new ImageLoadingProgressListener() {
																@Override
																public void onProgressUpdate(
																		String imageUri,
																		View view,
																		int current,
																		int total) {

																}
															});
										}
									});

						}
						position++;
						mGalleryCursor.moveToNext();
					}
				}

			} else {

				// With no related images, the layout falls back to a single picture loaded by
				// DownloadImagesTask.
				imagepbar_container = (LinearLayout) findViewById(R.id.image_pbar_container);
				final LinearLayout pLayout = (LinearLayout) findViewById(R.id.id_progressBar);
				mPic = (ImageView) findViewById(R.id.pic);

				// With a connection the progress layout is shown and the picture hidden until the
				// download ends; with none, both are hidden.
				if (haveNetConnection()) {
					pLayout.setVisibility(View.VISIBLE);
				} else {
					pLayout.setVisibility(View.GONE);
					mPic.setVisibility(View.GONE);
				}

				if (pLayout.getVisibility() == View.VISIBLE) {
					mPic.setVisibility(View.GONE);
				}

				widthDevice = getDeviceWidth();

				// The picture URL uses the device width just read. It is set as mPic's tag before
				// the task is executed with mPic.
				if (detailMap.get("image").length() > 0) {

					String imageUrl = "http://cdn.photohost.example/"
							+ (String) IPConstants.app_settings.get("userid")
							+ "/" + widthDevice + "x0/"
							+ detailMap.get("image");

					mPic.setTag(imageUrl);
					imagepbar_container.setVisibility(View.VISIBLE);
					if (downloadImageTask != null) {
						downloadImageTask.cancel(true);
					}
					downloadImageTask = new DownloadImagesTask(widthDevice,
							getActivity(), pLayout);
					downloadImageTask.execute(mPic);
				} else {
					imagepbar_container.setVisibility(View.GONE);
				}

			}

			// PHOTO GALLERY
			if (haveNetConnection() && mGalleryCursor.getCount() > 0) {
				if (isPhotoPager) {
					findViewById(R.id.pager_gallery).setVisibility(View.VISIBLE);
					findViewById(R.id.gallery).setVisibility(View.GONE);
				} else {
					findViewById(R.id.pager_gallery).setVisibility(View.GONE);
					findViewById(R.id.gallery).setVisibility(View.VISIBLE);
				}
			} else {
				gallery_container.setVisibility(View.GONE);
			}

			CursorUtils.manageCursor(mGalleryCursor);

			// BIG PICTURE IMAGE
			String image = detailMap.get("image");

			if (StringsUtils.isNotEmpty(image)) {
				// LOAD THE BIG IMAGE INSIDE THE VIEW
				int detailImageHeight = mImageSize;

				// A positive "app_std_detail_image_height" replaces mImageSize; a non-numeric
				// value throws into the outer catch.
				if (IPConstants.app_settings
						.containsKey("app_std_detail_image_height")
						&& Integer.parseInt(IPConstants.app_settings
								.get("app_std_detail_image_height")) > 0) {
					detailImageHeight = Integer
							.parseInt(IPConstants.app_settings
									.get("app_std_detail_image_height"));
				}

				// The requested height is twice the display height. For example a setting of 150
				// gives "/300x300c/", the default 190 gives "/300x380c/", and the low-density 95
				// gives "/300x190c/".
				String imageUrl = "http://cdn.photohost.example/"
						+ (String) IPConstants.app_settings.get("userid")
						+ "/300x" + detailImageHeight * 2 + "c/" + image;

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_icon)
						// Resource
						// or
						// drawable
						.resetViewBeforeLoading(true)
						.delayBeforeLoading(500).cacheInMemory(false)
						.cacheOnDisc(true).build();

				imageLoader.displayImage(imageUrl, bigPicture, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});

				// Opens the gallery with mGalleryImages and bigPicture's tag, which in this class
				// is set only by thumbnail clicks.
				bigPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PhotoGalleryViewPagerActivity2.class);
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

		}
		// Runs after both normal completion and the caught NumberFormatException, revealing the
		// scroll view hidden in onCreate.
		dismissPBar();
		mScrollView.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns true only when the key is present, non-empty and equal to "yes" in any case;
	 * otherwise it returns whatever the field already held.
	 */
	protected boolean isPhotoPager() {
		if (IPConstants.app_settings
				.containsKey("pager_photo_galley_on_detail_view")
				&& StringsUtils.isNotEmpty(IPConstants.app_settings
						.get("pager_photo_galley_on_detail_view"))
				&& IPConstants.app_settings.get(
						"pager_photo_galley_on_detail_view")
						.equalsIgnoreCase("yes")) {
			isPhotoPager = true;
		}
		return isPhotoPager;
	}

	/**
	 * Reads the internal-login setting stored for "EComProductsGridViewActivity2". A missing row,
	 * empty value or anything but "yes" goes straight to the form.
	 */
	private void switchActivity(
			ConcurrentHashMap<String, String> formMap) {
		try {
			Cursor c = mDatabaseHelper.getInternalLoginSettings("EComProductsGridViewActivity2");

			String has_internal_login = "";
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					has_internal_login = c.getString(c
							.getColumnIndex("has_internal_login"));
				}
				// The cursor is released whether or not it had a row, before any activity is
				// started.
				CursorUtils.manageCursor(c);
			}

			if (StringsUtils.isNotEmpty(has_internal_login)) {
				if (has_internal_login.equalsIgnoreCase("yes")) {
					loginMap = SessionProvider.sessionManager(this);
					// A session map with more than one entry counts as logged in. Otherwise
					// LoginViewActivity receives the request extras so it can carry on to this
					// item's request.
					if (loginMap.size() > 1) {
						startFormActivity(formMap);
					} else {
						try {
							String requestType = formMap
									.get("request_type");
							String requestSection = formMap
									.get("request_section");

							Intent intent = new Intent(getActivity(),
									LoginViewActivity.class);

							// "Id" and "isInternalLink" are forwarded only when this activity's
							// intent carries both.
							if (getIntent().hasExtra("Id")
									&& getIntent().hasExtra("isInternalLink")) {
								intent.putExtra("Id",
										getIntent().getStringExtra("Id"));
								intent.putExtra("isInternalLink", getIntent()
										.getBooleanExtra("isInternalLink", false));
							}
							intent.putExtra("fromParent", "NO");
							intent.putExtra("root_activity",
									"EComProductDetailActivity2");
							// Blank request fields fall back to "booking_basic" and
							// "ecommerce_products"; startFormActivity applies the same defaults.
							intent.putExtra(
									"request_type",
									StringsUtils.isEmpty(requestType) ? "booking_basic"
											: requestType.trim()
									);
							intent.putExtra(
									"request_section",
									StringsUtils.isEmpty(requestSection) ? "ecommerce_products"
											: requestSection.trim()
									);
							intent.putExtra("request_item_id", uniqueID);
							startActivity(intent);
						} catch (Exception t) {
							t.printStackTrace();
						}
					}
				} else {
					startFormActivity(formMap);
				}
			} else {
				startFormActivity(formMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens FormViewActivity only when uniqueID is non-empty, mForms has entries and formMap has
	 * at least two keys; otherwise the call does nothing.
	 */
	private void startFormActivity(ConcurrentHashMap<String, String> formMap) {
		try {
			if (StringsUtils.isNotEmpty(uniqueID)) {
				try {
					Intent intent = new Intent(getActivity(),
							FormViewActivity.class);
					if (mForms != null && mForms.size() > 0
							&& formMap.size() >= 2) {
						String requestType = formMap
								.get("request_type");
						String requestSection = formMap
								.get("request_section");
						intent.putExtra(
								"request_type",
								StringsUtils.isEmpty(requestType) ? "booking_basic"
										: requestType.trim()
								);
						intent.putExtra(
								"request_section",
								StringsUtils.isEmpty(requestSection) ? "ecommerce_products"
										: requestSection.trim()
								);
						intent.putExtra("request_item_id", uniqueID);
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// The FlurryAgent session is ended before super.onStop(), pairing with the start in
		// onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session starts after super.onStart(), so each visible period of the screen is one
		// analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled with the interrupt flag set so running background work can stop
		// when the activity is destroyed.
		if (productDetailTask != null) {
			productDetailTask.cancel(true);
		}
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	// Long Running Task
	private class ProductDetailTask extends AsyncTask {

		/**
		 * Stays empty unless the constructor receives an id. The offline lookup and setupRequest
		 * both use it.
		 */
		private String productUniqueId = "";

		ProductDetailTask(String uniqueID, boolean showPbar) {
			super(EComProductDetailActivity2.this.getActivity(), false);
			this.productUniqueId = uniqueID;
		}

		/**
		 * Runs off the UI thread; url[0] is the string built by setupRequest. All view work is
		 * handed back through runOnUiThread or handleExceptions.
		 */
		@Override
		protected Void doInBackground(String... url) {

			Log("DETAIL URL: " + url[0]);
			try {
				if (haveNetConnection()) {

					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> productsData = parseJSONWithMultiProducts(queryRESTurl(
							getActivity(), url[0], offlineBody, pBarLayout));

					// detailMap is reset before the check. If nothing parses (or the response is
					// "{}"), it stays empty, no layout is built, and the "nodata" view is shown.
					detailMap = new ConcurrentHashMap<String, String>();

					// Requires a non-null, non-empty list whose first map is non-empty; only that
					// first product is shown.
					if (productsData != null && productsData.size() > 0 && !productsData.get(0).isEmpty()) {

						detailMap = productsData.get(0);

						// The database write runs before layout work is posted to the UI thread,
						// so the screen renders from the updated cache.
						mDatabaseHelper
								.createOrUpdate(productsData, mGalleryImages,
										"app_products_ecommerce", "yes");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Posted instead of called directly because onCreateContentView
								// changes views, which must happen on the UI thread.
								onCreateContentView();
							}
						});

					} else {
						handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
					}

				} else {

					// Offline path: the product is read from the "app_products_ecommerce" cache by
					// its id, converted to maps, and its first row becomes detailMap.
					Cursor c = null;

					if (StringsUtils.isNotEmpty(productUniqueId)) {

						c = mDatabaseHelper
								.getDetailByUniqueId(
										"app_products_ecommerce",
										productUniqueId);

						if (c.getCount() > 0) {
							c.moveToFirst();

							final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> productsData = converter(c);

							detailMap = new ConcurrentHashMap<String, String>();

							if (productsData != null && productsData.size() > 0) {

								detailMap = productsData.get(0);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onCreateContentView();
									}
								});

							}
						} else {
							// An id with no cached row shows the "nodata" view, as an empty online
							// response does.
							handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
						}
					}

					CursorUtils.manageCursor(c);

				}
			} catch (Exception e) {
				// Any exception in either path, including parse or database failures, ends in the
				// "nodata" view.
				e.printStackTrace();
				handleExceptions(mScrollView, offlineBody, pBarLayout, "nodata");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> productsData) {
		}

		@Override
		public String setupRequest() {
			// Appends the id and a fixed app_version to the "getproductsext" base URL. For example
			// id "abc" gives base + "&uniqid=abc&app_version=2".
			return new StringBuilder().append(
					getBaseUrl("getproductsext")).append(
					"&uniqid=")
					.append(productUniqueId)
					.append("&app_version=2").toString();
		}

	}

}
