/*
 * Binds a flat list of SectionListItem rows, each carrying a string map, into course rows that
 * show a thumbnail, a title and a disclosure arrow. newView builds a row once and stores a
 * CourseViewHolder in its tag, with font, size, color, image size and margins taken from
 * IPConstants.app_settings. getView then calls setCustomView, which applies the colors chosen by
 * the row's view type and hands over to bindView for the title text and the thumbnail load. The
 * hasDetails flag, fixed at construction, decides whether the thumbnail and the arrow are shown.
 */
package com.zentetix.v2.adapters.bookings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CourseListGroupedViewAdapter extends CustomArrayAdapter {

	/**
	 * Only the value "NO", in any letter case, hides the thumbnail and the arrow; any other value,
	 * including this empty default, shows them.
	 */
	private String hasDetails = "";

	public CourseListGroupedViewAdapter(Context context, int resourceId,
			CopyOnWriteArrayList<SectionListItem> data, String hasDetails) {
		super(context, resourceId, data);
		this.hasDetails = hasDetails;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(parent);
		}

		// Items whose map is null are not bound, so the row is returned either freshly inflated or
		// still showing whatever it last displayed.
		SectionListItem sectItem = mObjDataSet.get(position);
		Map<String, String> currentItem = sectItem.map;
		if (currentItem != null) {
			// The view type indexes title_colors, bookingRowColors and disclosureIcons in
			// setCustomView, so it must stay below the size of each one that is used.
			int type = getItemViewType(position);
			setCustomView(convertView, type, currentItem);
		}
		return convertView;
	}

	protected View newView(ViewGroup parent) {
		// Inflating with the parent but attachToRoot false gives the row layout params of the
		// parent's type without adding it to the parent.
		View v = mInflater.inflate(mRowLayout, parent, false);
		final CourseViewHolder holder = new CourseViewHolder();

		holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
		holder.title = (TextView) v.findViewById(R.id.title);
		holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
		holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
		holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);

		// GESTIONE FONT
		if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
			// The font is loaded from the assets "fonts/" folder, using the file name held in the
			// setting.
			Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/"
					+ IPConstants.app_settings
							.get("app_std_title_table_font_android"));
			holder.title.setTypeface(tvTitleTypeface);
		}
		// GESTIONE FONT SIZE
		if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
			holder.title.setTextSize(Float.valueOf(
					IPConstants.app_settings.get("app_std_title_table_size"))
					.floatValue());
		}
		// GESTIONE COLORE TITOLO
		if (IPConstants.app_settings.containsKey("app_std_title_table_color")) {
			holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings
					.get("app_std_title_table_color")));
		}

		// Both margins stay 0 when their setting is missing. With full width set to "NO", a right
		// setting of 10 becomes 30 and a left setting of 10 becomes 32; in every other case each
		// gets 5 added, giving 15.
		int left_margin = 0;
		int right_margin = 0;

		if (IPConstants.app_settings.containsKey("app_std_table_full_width")
				&& IPConstants.app_settings.get("app_std_table_full_width")
						.equalsIgnoreCase("NO")) {
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				right_margin = Integer.valueOf(
						IPConstants.app_settings
								.get("app_std_table_row_right_margin_android")).intValue() + 20;
			}
			if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
				left_margin = Integer.valueOf(
						IPConstants.app_settings
								.get("app_std_table_row_left_margin_android")).intValue() + 22;
			}
		} else {
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				right_margin = Integer.valueOf(
						IPConstants.app_settings
								.get("app_std_table_row_right_margin_android")).intValue() + 5;
			}
			if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
				left_margin = Integer.valueOf(
						IPConstants.app_settings
								.get("app_std_table_row_left_margin_android")).intValue() + 5;
			}
		}
		// Each size setting must be an integer string; it is multiplied by mDensity and rounded,
		// so a width of 60 at density 1.5 gives 90 pixels.
		RelativeLayout.LayoutParams picLayorout = new RelativeLayout.LayoutParams(
				Math.round(Integer.parseInt(IPConstants.app_settings
						.get("app_std_table_row_image_width")) * mDensity),
				Math.round(Integer.parseInt(IPConstants.app_settings
						.get("app_std_table_row_image_height")) * mDensity));
		// The thumbnail takes the computed left margin and a fixed 5 on its other sides; the arrow
		// takes 10 on its left and the computed right margin.
		picLayorout.setMargins(left_margin, 5, 5, 5);
		holder.smallpic.setLayoutParams(picLayorout);
		RelativeLayout.LayoutParams disclosureLayorout = (RelativeLayout.LayoutParams) holder.disclosureIcon
				.getLayoutParams();
		disclosureLayorout.setMargins(10, 0, right_margin, 0);
		holder.disclosureIcon.setLayoutParams(disclosureLayorout);

		// setCustomView and bindView read the holder back from this tag, so every row passed to
		// them must come from newView.
		v.setTag(holder);
		return v;
	}

	protected void setCustomView(View v, int type, Map<String, String> currentItem) {
		final CourseViewHolder holder = (CourseViewHolder) v.getTag();
		holder.title.setTextColor(title_colors[type]);

		// colorazioni di sfondo se ci sono
		if (bookingRowColors.length > 0) {
			// The alpha applies to the rowBg image; the same type color is then set on both that
			// image and the container behind it.
			holder.rowBg.setAlpha(bookingRowAlpha);
			holder.rowBg.setBackgroundColor(bookingRowColors[type]);
			holder.rowContainer.setBackgroundColor(bookingRowColors[type]);
		}

		// disclosure diversi se ci sono
		if (disclosureIcons.size() > 0) {
			holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
		}

		bindView(v, currentItem);
	}

	@Override
	protected void bindView(View view, Map<String, String> currentItem) {
		final CourseViewHolder holder = (CourseViewHolder) view.getTag();
		// The name is trimmed, then uppercased only when the setting equals exactly "YES"
		// (case-sensitive here); a missing name leaves the title text untouched.
		String name = currentItem.get("name");
		if (name != null) {
			name = name.trim();
			if (IPConstants.app_settings
					.containsKey("app_std_title_table_uppercase")
					&& IPConstants.app_settings.get(
							"app_std_title_table_uppercase").equals("YES")) {
				name = name.toUpperCase();
			}
			holder.title.setText(name);
		}

		// nasconde immagine e disclosure se il corso non ha dettagli
		if (hasDetails.equalsIgnoreCase("NO")) {
			holder.smallpic.setVisibility(View.GONE);
			holder.disclosureIcon.setVisibility(View.GONE);
		} else {
			holder.smallpic.setVisibility(View.VISIBLE);
			holder.disclosureIcon.setVisibility(View.VISIBLE);
		}

		// For a row without an image, imageUrl stays empty, and the loader shows default_icon, the
		// image configured for empty URIs.
		String imageUrl = "";
		String image = currentItem.get("image").trim();

		if (image.length() > 0) {
			// The size segment matches the pixel size newView gives the thumbnail: width 60 and
			// height 40 at density 1.5 give "90x60c". The URL then joins a fixed CDN base, the
			// userid setting, that size and the image name with slashes.
			String imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings
					.get("app_std_table_row_image_width")) * mDensity))
					+ "x"
					+ String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings
							.get("app_std_table_row_image_height")) * mDensity))
					+ "c";
			imageUrl = "http://cdn.mobile-builder.example/" + IPConstants.app_settings.get("userid") + "/"
					+ imageSize + "/" + image;
			// The value "clear" gives a transparent background (0); any other value is parsed as a
			// color and set behind the thumbnail.
			if (!IPConstants.app_settings.get("app_std_img_border_color").equals("clear")) {
				holder.smallpic.setBackgroundColor(HackyColorParser
						.parseColor(IPConstants.app_settings
								.get("app_std_img_border_color")));
			} else {
				holder.smallpic.setBackgroundColor(0);
			}
		} else {
			holder.smallpic.setBackgroundColor(0);
		}

		// resetViewBeforeLoading blanks the recycled ImageView so an earlier row's picture is not
		// shown during the 500 ms delay; results are cached on disc only, not in memory.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_icon).resetViewBeforeLoading(true)
				.delayBeforeLoading(500).cacheInMemory(false).cacheOnDisc(true).build();

		// Both listeners do nothing, so the loader alone sets the bitmap on holder.smallpic.
		mImageLoader.displayImage(imageUrl, holder.smallpic, displayOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
					}
				});

	}

	/**
	 * Filled once per row in newView and reused on every bind, which saves repeated findViewById
	 * lookups.
	 */
	private static class CourseViewHolder {
		public ImageView smallpic;
		public TextView title;
		public ImageView disclosureIcon;
		public FrameLayout rowContainer;
		public ImageView rowBg;
	}

	/**
	 * Both overrides do no work here; row setup goes through newView, setCustomView and bindView
	 * instead.
	 */
	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}

	@Override
	public void init() {
	}
}
