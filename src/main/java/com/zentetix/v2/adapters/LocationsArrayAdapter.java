/*
 * Fills the rows of a location list from string maps and styles each row from the shared
 * IPConstants.app_settings map. getView reuses a recycled row or inflates one through newView,
 * which stores a ViewHolder of child views as the row's tag and applies fonts, sizes and margins.
 * setCustomView then applies colors and backgrounds for the row's view type and calls bindView,
 * which writes the name, address and city, shows either a distance label or a disclosure icon,
 * sets layout rules and starts the thumbnail load. Both constructors call init, which preloads
 * marker icons when hasLabelImage is set. A NumberFormatException from a malformed setting is
 * printed and cut short the current step, leaving the row partly styled.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Array adapter for rows-locations section
 *
 */
public final class LocationsArrayAdapter extends CustomArrayAdapter {

	/**
	 * Filled only by init. setCustomView picks the entry at the row's view type, so insertion
	 * order decides which icon a type gets.
	 */
	private ArrayList<BitmapDrawable> locationIcons = new ArrayList<BitmapDrawable>();

	/**
	 * Build a simple default adapter
	 * @param context
	 * @param res layout id
	 * @param dataSet listview dataset
	 */
	public LocationsArrayAdapter(final Context context, final int res, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, res, dataSet, "");
		// init reads hasLabelImage and mContext, so it must run after the superclass constructor.
		init();
	}

	/**
	 * Build an adapter specifying location stuff
	 * @param context
	 * @param res layout id
	 * @param dataSet listview data set
	 * @param wantGps boolean flag notifying whether the id actually uses the gps or not
	 * @param hasNet boolean flag notifying whether the device actually has an internet connection or not
	 * @param gps the {@link GPSTracker} instance 
	 */
	public LocationsArrayAdapter(final Context context, final int res, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, final boolean wantGps, final boolean hasNet, final GPSTracker gps) {
		super(context, res, dataSet, wantGps, hasNet, gps, "");
		init();
	}

	/**
	 * Each loaded image is cast to BitmapDrawable, so BitmapLoader.getImage must return that type
	 * for these settings. When hasLabelImage is false the list stays empty and rows fall back to
	 * the font marker icon.
	 */
	@Override
	public void init() {
		if (hasLabelImage) {
			locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico"), mContext));
			// The alternate icon is optional. When present it sits at index 1, after the main icon
			// at index 0.
			if (IPConstants.app_settings.containsKey("app_location_svc_ico_alternate"))
				locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico_alternate"), mContext));
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		View view;
		// Only a row without a recycled view is inflated. A recycled row already carries the
		// ViewHolder tag set in newView.
		if (convertView == null) {
			view = newView(parent);
		} else {
			view = convertView;
		}
		// The view type indexes the per-type arrays and lists used in setCustomView, such as
		// title_colors and colorDrawables.
		int type = getItemViewType(position);
		// Styling and binding run on every call, because a recycled row may have shown another
		// type and other data.
		setCustomView(view, type, currentItem);
		return view;
	}

	/**
	 * Set the view's attributes like drawables, colors, and whatsoever,
	 * then bind the row data to it.
	 * 
	 * @param v the inflated view holder (row)
	 * @param type the row type, extremely useful when dealing with listviews
	 *        that have row type alternatives
	 * @param currentItem the row data
	 */
	@Override
	protected void setCustomView(View v, int type, Map<String, String> currentItem) {
		// Only NumberFormatException is caught. If a setting fails to parse, the rest of this
		// method is skipped, including bindView.
		try {
			final ViewHolder holder = (ViewHolder) v.getTag();
			//ensure runtime attribute overriding
			holder.title.setTextColor(title_colors[type]);
			// These per-type colors override the colors newView took from settings, so a recycled
			// row takes the colors of its current type.
			holder.subtitle.setTextColor(subtitle_colors[type]);
			holder.location.setTextColor(label_colors[type]);
			holder.cityTvIcon.setTextColor(listLabelColors.get(type));
			// A prepared distanceBg wins. Otherwise a shape is built only when all three distance
			// settings exist, and if any is missing the label keeps its layout background.
			if (distanceBg != null) {
				holder.distance.setBackgroundDrawable(distanceBg);
			} else if (IPConstants.app_settings.containsKey("app_std_distance_border_radius") && IPConstants.app_settings.containsKey("app_std_distance_bg_color") && IPConstants.app_settings.containsKey("app_std_distance_border_color")) {
				// A value such as "4.5" parses to 4.5f. A non-numeric value throws here and skips
				// the rest of the row styling and bindView.
				final float radius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
				final int fill = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
				final int stroke = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));
				// This local drawable is rebuilt on every call and hides the field of the same
				// name.
				final GradientDrawable distanceBg = CustomGradientDrawable.getShapedDrawable(radius, fill, stroke, 1, null);
				holder.distance.setBackgroundDrawable(distanceBg);
			}
			// An image background for the type is preferred. If rowBackgrounds is empty, or its
			// entry for the type is null, the row gets the type's color instead. For example, with
			// [image, null] a type 1 row takes the color path.
			final int rowBgSize = rowBackgrounds.size();
			boolean isNullBg = false;
			if (rowBgSize > 0) {
				BitmapDrawable bitmap = rowBackgrounds.get(type);
				if (bitmap != null) {
					holder.rowBg.setImageDrawable(bitmap);
				} else {
					isNullBg = true;
				}
			}
			if (rowBgSize == 0 || isNullBg) {
				ColorDrawable color = colorDrawables[type];
				// setAlpha changes the ColorDrawable held in colorDrawables, so every row of this
				// type shares that drawable and its alpha.
				color.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(color);
			}
			// With no disclosure icons loaded, the icon defined in the row layout stays.
			if (disclosureIcons.size() > 0) {
				holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
			}
			// Without label images, the AwesomeTextView draws the glyph registered under
			// icon_marker_location.
			if (hasLabelImage && locationIcons.size() > 0) {
				holder.cityIcon.setImageDrawable(locationIcons.get(type));
			} else {
				holder.cityTvIcon.setIconByKey("icon_marker_location");
				holder.cityTvIcon.setIconSize(13);
			}
			// Binding runs last. It sets visibilities and layout rules that depend on the data,
			// after the type styling is in place.
			bindView(v, currentItem);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View newView(final ViewGroup parent) {
		// attachToRoot is false, so the list adds the row itself while parent still supplies the
		// layout params.
		final View v = mInflater.inflate(mRowLayout, parent, false);
		// A NumberFormatException from any setting below skips the rest of the styling, but the
		// holder is already stored on the view.
		try {
			final ViewHolder holder = new ViewHolder();
			v.setTag(holder);
			holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
			holder.location = (TextView) v.findViewById(R.id.location);
			holder.cityIcon = (ImageView) v.findViewById(R.id.icon_1);
			holder.cityTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
			holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
			holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
			holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
			holder.distance = (TextView) v.findViewById(R.id.distance);
			holder.tableLabel = (TableLayout) v.findViewById(R.id.row_details);
			//ensure runtime attribute overriding
			if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
				// The font is loaded from the assets fonts folder under the file name given in the
				// setting.
				final Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
				holder.title.setTypeface(tvTitleTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
				// Float.valueOf accepts "14" or "14.5". setTextSize(float) treats the value as
				// scaled pixels.
				holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
			}
			// Unlike the font and size keys, the title color is read without a containsKey check.
			holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
			if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
				final Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
				holder.subtitle.setTypeface(tvSubtitleTypeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
				holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
			}
			holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));
			if (IPConstants.app_settings.containsKey("app_std_label_table_font_android")) {
				final Typeface tvHeaderTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_label_table_font_android"));
				holder.location.setTypeface(tvHeaderTypeface);
			}
			// These margins are raw pixels passed to setMargins. They default to 0 when their
			// setting is absent.
			int left_margin = 0;
			int right_margin = 0;
			// Only the value "NO", in any case, selects the wider offsets. For a margin setting of
			// "10", that gives right 30 and left 32; a missing key or any other value gives 15 and
			// 15.
			if (IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
				//right margin
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
				}
				//left margin
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
				}
			} else {
				//right margin
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
				}
				//left margin
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
				}
			}
			// Width and height settings are treated as density-independent units. For example,
			// "60" at density 2.0 becomes 120 px. A missing key makes Integer.parseInt throw
			// NumberFormatException, which is caught below.
			final RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity), Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
			pictureParams.setMargins(left_margin, 5, 5, 5);
			holder.smallpic.setLayoutParams(pictureParams);
			// The disclosure icon keeps its inflated RelativeLayout params, and only its margins
			// change.
			final RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
			disclosureParams.setMargins(10, 0, right_margin, 0);
			holder.disclosureIcon.setLayoutParams(disclosureParams);
			v.setTag(holder);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The row is returned even when styling stopped early, so getView always gets a view with
		// its holder tag.
		return v;
	}

	/**
	 * Bind information within the derived holder to the target layout implementation,
	 * which, of course, must hold all the elements the respective holder and actually declares.
	 * Basically the everlasting <code>bindView(View, Context, Cursor)</code> method inherited
	 * from <code>CursorAdapter</code> only not so weird.
	 *
	 * @param v the inflated view
	 * @param currentItem the full data row source implementation
	 */
	@Override
	protected void bindView(View v, Map<String, String> currentItem) {
		try {
			// The holder comes from the tag set in newView, so this method needs a row built by
			// newView.
			final ViewHolder holder = (ViewHolder) v.getTag();

			// first treat the title
			String value = currentItem.get("name");
			// Each branch sets visibility explicitly, because a recycled row may have hidden the
			// title for an earlier item.
			if (StringsUtils.isEmpty(value))
				holder.title.setVisibility(View.GONE);
			else {
				// Uppercasing applies only when the setting is "YES" in any case. toUpperCase uses
				// the default locale.
				if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES"))
					holder.title.setText(value.toUpperCase());
				else
					holder.title.setText(value);
				holder.title.setVisibility(View.VISIBLE);
			}

			// second treat the subtitle
			value = currentItem.get("address").trim();
			// WordUtils.capitalize uppercases the first letter of each space-separated word and
			// leaves the other letters alone, so "main street" becomes "Main Street".
			if (StringsUtils.isEmpty(value))
				holder.subtitle.setVisibility(View.GONE);
			else {
				holder.subtitle.setText(WordUtils.capitalize(value));
				holder.subtitle.setVisibility(View.VISIBLE);
			}

			// then the location
			value = currentItem.get("city").trim();
			// An empty city hides the label and both marker views, so no stray icon is left on the
			// row.
			if (StringsUtils.isEmpty(value)) {
				holder.location.setVisibility(View.GONE);
				holder.cityIcon.setVisibility(View.GONE);
				holder.cityTvIcon.setVisibility(View.GONE);
			} else {
				holder.location.setText(WordUtils.capitalize(value));
				// hasLabelImage chooses between the bitmap marker and the font marker. Only the
				// font marker needs its gravity set next to the label.
				if (hasLabelImage) {
					holder.cityIcon.setVisibility(View.VISIBLE);
					holder.cityTvIcon.setVisibility(View.GONE);
				} else {
					holder.cityIcon.setVisibility(View.GONE);
					holder.cityTvIcon.setVisibility(View.VISIBLE);
					holder.location.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					holder.cityTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				}
				holder.location.setVisibility(View.VISIBLE);
			}

			// then look for the disclosure indicator icon
			boolean isDisclosurePair = true;
			// isDisclosurePair true means the disclosure icon is shown. It turns false only when
			// there is a connection, GPS is wanted, a tracker exists, the tracker has a fix other
			// than (0, 0), and the distance is not empty, "0", "0.0" or "0.00".
			if (hasNet) {
				if (wantGPS && gpsTracker != null) {
					if ((gpsTracker.getLatitude() != 0 || gpsTracker.getLongitude() != 0) && currentItem.containsKey("distance") &&
							!StringsUtils.isEmpty(currentItem.get("distance")) && !currentItem.get("distance").equals("0") &&
							!currentItem.get("distance").equals("0.00") && !currentItem.get("distance").equals("0.0")) {
						isDisclosurePair = false;
					}
				}
			}
			if (!isDisclosurePair) {
				value = currentItem.get("distance");
				// The flag is reset to true so that any failure below, such as an empty or
				// unparsable distance, falls back to the disclosure icon.
				isDisclosurePair = true;
				if (StringsUtils.isNotEmpty(value)) {
					// BigDecimal cannot parse a comma, so such a value skips both the rounding and
					// setText. The label is shown only once its text has been set.
					if (!value.contains(",")) {
						try {
							// NumberUtils.round is given scale 2. A NumberFormatException from the
							// BigDecimal constructor is caught here, so the rest of the row still
							// binds.
							value = NumberUtils.round(new BigDecimal(value), 2, true).toString();
							holder.distance.setText(value + " Km");
							setPairVisibility(holder, "distance");
							// The flag clears only after the label has text and is visible.
							isDisclosurePair = false;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (isDisclosurePair)
				setPairVisibility(holder, "disclosure");
			// Visibility was just set by setPairVisibility, so this styling runs only for rows
			// that show a distance.
			if (holder.distance.getVisibility() == View.VISIBLE) {
				if (IPConstants.app_settings.containsKey("app_std_distance_color"))
					holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
				if (IPConstants.app_settings.containsKey("app_std_distance_size"))
					holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
				final RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The distance label gets new params, right-aligned below the title, only when the
				// margin setting exists. Otherwise it keeps its inflated params.
				if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
					final int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
					distanceParams.setMargins(0, 0, distance_right_margin, 0);
					distanceParams.addRule(RelativeLayout.BELOW, R.id.title);
					distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.distance.setPadding(5, 5, 5, 5);
					holder.distance.setLayoutParams(distanceParams);
				}
			}
			// The layout's existing params are changed in place. addRule replaces an earlier
			// anchor for the same verb, so a recycled row anchors LEFT_OF to whichever of the
			// distance label or the disclosure icon is visible.
			final RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
			subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
			subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);
			if (holder.distance.getVisibility() == View.VISIBLE) {
				subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			} else if (holder.disclosureIcon.getVisibility() == View.VISIBLE) {
				subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.subtitle.setLayoutParams(subtitleParams);
			// The details table follows the same anchoring as the subtitle, except that it sits
			// below the subtitle.
			final RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) holder.tableLabel.getLayoutParams();
			labelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
			labelParams.addRule(RelativeLayout.BELOW, R.id.subtitle);
			if (holder.distance.getVisibility() == View.VISIBLE) {
				labelParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			} else if (holder.disclosureIcon.getVisibility() == View.VISIBLE) {
				labelParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.tableLabel.setLayoutParams(labelParams);

			// and lastly the image
			String imageUrl = "", imageSize;
			// An empty image name leaves imageUrl empty, and the loader then shows default_icon
			// through showImageForEmptyUri.
			final String uniqueID = currentItem.get("uniqueid").trim();
			final String imgSmall = currentItem.get("image").trim();
			if (imgSmall.length() > 0) {
				// The size token is built from density-scaled sizes. For example, width "60",
				// height "40" and density 1.5 give "90x60c".
				imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)) + "x" + String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)) + "c"; //do some resizing
				// Aggregation "YES" adds the uniqueid segment to the path, and any other non-empty
				// flag leaves it out. If the flag or uniqueid is empty, the URL stays empty.
				// Without the flag key, a fixed 70x70c size is used.
				if (IPConstants.app_settings.containsKey("app_aggregation_flag")) {
					final String aggregationFlag = IPConstants.app_settings.get("app_aggregation_flag");
					if (StringsUtils.isNotEmpty(aggregationFlag) && StringsUtils.isNotEmpty(uniqueID)) {
						if (aggregationFlag.trim().equalsIgnoreCase("YES")) //aggregation
							imageUrl = "http://cdn.rowpics.example/" + IPConstants.app_settings.get("userid") + "/" + uniqueID + "/" + imageSize + "/" + imgSmall;
						else
							imageUrl = "http://cdn.rowpics.example/" + IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + imgSmall;
					}
				} else {
					imageUrl = "http://cdn.rowpics.example/" + IPConstants.app_settings.get("userid") + "/" + "70x70" +"c/" + imgSmall;
				}
				//a "clear" border color means no border
				final int borderFlag = IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear") ? 0 : 1;
				//check if image border is set with certain color
				if (borderFlag == 1) {
					// The background color shows around the thumbnail and acts as its border.
					holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				} else {
					holder.smallpic.setBackgroundColor(0);
				}
			} else {
				// The border is cleared explicitly because a recycled row may still hold an
				// earlier color.
				holder.smallpic.setBackgroundColor(0);
			}
			// resetViewBeforeLoading clears a recycled row's previous picture before the new load.
			// Images are cached on disc only, and loading waits 500 ms.
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_icon)
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(500)
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.build();
			// The listeners do nothing; the loader sets the bitmap on smallpic itself.
			mImageLoader.displayImage(imageUrl, holder.smallpic, displayOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) { }

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

				@Override
				public void onLoadingCancelled(String imageUri, View view) { }
			},
			new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) { }
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.zentetix.v2.adapters.CustomArrayAdapter#resolveLayoutItems(java.lang.Object, android.view.View)
	 */
	@Override
	public Object resolveLayoutItems(Object holder, final View view) {
		// Child views are resolved in newView instead, so this adapter returns null.
		return null;
	}

	/**
	 * Show either the disclosure icon or the distance label, hiding the other one.
	 * An empty status falls back to the disclosure icon.
	 * @param holder
	 * @param status "disclosure" or "distance"
	 */
	private void setPairVisibility(final ViewHolder holder, final String status) {
		// A non-empty status that matches neither name changes no visibility.
		if (StringsUtils.isNotEmpty(status)) {
			if (status.equalsIgnoreCase("disclosure")) {
				holder.disclosureIcon.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.GONE);
			} else if (status.equalsIgnoreCase("distance")) {
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.distance.setVisibility(View.VISIBLE);
			}
		} else {
			setPairVisibility(holder, "disclosure");
		}
	}

	/**
	 * Private class to bear the crucial method findViewById()
	 * that would be called when building the adapter instance,
	 * saving much major load during the lifetime of the list
	 *
	 */
	private static class ViewHolder {
		/**
		 * Thumbnail whose size, margins and border color are set from settings.
		 */
		ImageView smallpic;
		TextView title;
		TextView subtitle;
		TextView location;
		ImageView cityIcon;
		AwesomeTextView cityTvIcon;
		ImageView disclosureIcon;
		TextView distance;
		/**
		 * Gets the type's ColorDrawable when no row background image applies.
		 */
		FrameLayout rowContainer;
		/**
		 * Gets the type's row background image when one exists.
		 */
		ImageView rowBg;
		/**
		 * Details table placed below the subtitle and left of the distance label or disclosure
		 * icon.
		 */
		TableLayout tableLabel;
	}
}
