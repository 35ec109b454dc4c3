/*
 * Renders category rows from a list of string maps, styling them from the global app settings.
 * getView reuses a recycled row or calls newView, then setCustomView applies per-type title color,
 * background and disclosure icon before bindView writes the name and font icon. newView builds a
 * ViewHolder and stores it as the view tag, and both later steps read it back from there. The
 * hasCategoryLabelImage flag set by init decides whether the font icon is shown and given margins.
 */
package com.zentetix.v2.activities.category;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CategoryArrayAdapter extends CustomArrayAdapter {

	/**
	 * Caches the row's child views, looked up once in newView, so recycled rows skip repeated
	 * findViewById calls.
	 */
	private static class ViewHolder {
		AwesomeTextView tvIcon;
		TextView tvCategory;
		ImageView disclosureIcon;
		ImageView rowBg;
		FrameLayout rowContainer;
	}

	/**
	 * True only when the setting "app_std_category_level_has_icon" equals "yes" in any letter
	 * case; the font icon is then hidden and its margins are left untouched.
	 */
	protected boolean hasCategoryLabelImage;
	/**
	 * Holds the primary category icon and, when configured, the alternate one, in that order.
	 */
	private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();

	public CategoryArrayAdapter(Context context, int res,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, res, dataSet, "");
	}

	@Override
	public void init() {
		if (IPConstants.app_settings.containsKey("app_std_category_level_has_icon")) {
			String boolIcon = IPConstants.app_settings
					.get("app_std_category_level_has_icon");
			if (StringsUtils.isNotEmpty(boolIcon)
					&& boolIcon.equalsIgnoreCase("yes")) {
				hasCategoryLabelImage = true;

				// The cast requires BitmapLoader to return a BitmapDrawable; any other drawable
				// type throws ClassCastException.
				categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(
						IPConstants.app_settings.get("app_category_svc_ico"), mContext));

				if (IPConstants.app_settings
						.containsKey("app_category_svc_ico_alternate")) {
					categoryIcons
							.add((BitmapDrawable) BitmapLoader
									.getImage(
											IPConstants.app_settings
													.get("app_category_svc_ico_alternate"),
											mContext));
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConcurrentHashMap<String, String> currentItem = (ConcurrentHashMap<String, String>) mDataSet
				.get(position);

		View view;
		// A recycled view already carries the ViewHolder tag that newView set, so it is not
		// inflated again.
		if (convertView == null) {
			view = newView(parent);
		} else {
			view = convertView;
		}

		// The type indexes the per-type arrays and list in setCustomView, so it must lie within
		// each of their ranges.
		int type = getItemViewType(position);

		setCustomView(view, type, currentItem);

		return view;
	}

	@Override
	protected void setCustomView(View v, int type,
			Map<String, String> currentItem) {

		final ViewHolder holder = (ViewHolder) v.getTag();

		holder.tvCategory.setTextColor(category_title_colors[type]);

		// Background and disclosure icon are applied only when those collections are non-empty;
		// otherwise the layout defaults stay.
		if (colorDrawables.length > 0) {
			final ColorDrawable color = colorDrawables[type];
			// The same ColorDrawable instance is reused for every row of this type, so setting its
			// alpha affects all of them.
			color.setAlpha(alpha);
			holder.rowContainer.setBackgroundDrawable(color);
		}

		if (disclosureIcons.size() > 0)
			holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));

		bindView(v, currentItem);
	}

	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		// Returns null; the holder is built in newView instead.
		return null;
	}

	@Override
	protected View newView(ViewGroup parent) {
		final View v = mInflater.inflate(mRowLayout, parent, false);
		try {
			final ViewHolder holder = new ViewHolder();
			v.setTag(holder);
			holder.tvIcon = (AwesomeTextView) v
					.findViewById(R.id.category_tvicon);
			holder.tvCategory = (TextView) v.findViewById(R.id.category_name);
			holder.disclosureIcon = (ImageView) v
					.findViewById(R.id.disclosure_icon);
			holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
			holder.rowContainer = (FrameLayout) v
					.findViewById(R.id.row_layout);

			// The font name is resolved under "fonts/" in the assets; any load failure is printed
			// and the default typeface stays.
			if (IPConstants.app_settings.containsKey("app_std_category_title_table_font_android")) {

				try {
					final Typeface tvTitleTypeface = Typeface
							.createFromAsset(
									mAsset,
									"fonts/"
											+ IPConstants.app_settings
													.get("app_std_category_title_table_font_android"));
					holder.tvCategory.setTypeface(tvTitleTypeface);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Non-numeric size or margin values throw NumberFormatException, caught below, which
			// skips the rest of the setup; the tag is already set by then.
			if (IPConstants.app_settings
					.containsKey("app_std_category_title_table_font_size"))
				holder.tvCategory
						.setTextSize(Float
								.valueOf(IPConstants.app_settings
										.get("app_std_category_title_table_font_size")));

			// Both margins stay 0 when the matching settings are absent.
			int left_margin = 0;
			int right_margin = 0;

			// With full width "NO", a right margin "10" gives 30 and a left margin "10" gives 32;
			// when the key is missing or holds any other value, each gets +5, so "10" gives 15.
			if (IPConstants.app_settings.containsKey("app_std_table_full_width")
					&& IPConstants.app_settings.get("app_std_table_full_width")
							.equalsIgnoreCase("NO")) {

				if (IPConstants.app_settings
						.containsKey("app_std_table_row_right_margin_android")) {
					right_margin = Integer
							.valueOf(IPConstants.app_settings
									.get("app_std_table_row_right_margin_android")) + 20;
				}

				if (IPConstants.app_settings
						.containsKey("app_std_table_row_left_margin_android")) {
					left_margin = Integer
							.valueOf(IPConstants.app_settings
									.get("app_std_table_row_left_margin_android")) + 22;
				}

			} else {

				if (IPConstants.app_settings
						.containsKey("app_std_table_row_right_margin_android")) {

					right_margin = Integer
							.valueOf(IPConstants.app_settings
									.get("app_std_table_row_right_margin_android")) + 5;
				}

				if (IPConstants.app_settings
						.containsKey("app_std_table_row_left_margin_android")) {
					left_margin = Integer
							.valueOf(IPConstants.app_settings
									.get("app_std_table_row_left_margin_android")) + 5;
				}
			}

			// With label images the icon is hidden in bindView, so its layout margins are not
			// adjusted.
			if (!hasCategoryLabelImage) {
				final RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) holder.tvIcon
						.getLayoutParams();
				leftParams.setMargins(left_margin, 0, 5, 0);
				holder.tvIcon.setLayoutParams(leftParams);
			}

			final RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon
					.getLayoutParams();
			// Only the right margin is configurable; the left gap before the disclosure icon is
			// fixed at 3.
			disclosureParams.setMargins(3, 0, right_margin, 0);
			holder.disclosureIcon.setLayoutParams(disclosureParams);

			v.setTag(holder);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return v;
	}

	@Override
	protected void bindView(View view, Map<String, String> currentItem) {

		// Any exception while binding is printed and swallowed, leaving the row partly bound.
		try {
			final ViewHolder holder = (ViewHolder) view.getTag();

			// The name is written when non-empty; otherwise the text is cleared so a recycled
			// row does not keep its previous text.
			final String categoryName = currentItem.get("name");

			if (StringsUtils.isNotEmpty(categoryName))
				holder.tvCategory.setText(categoryName);
			else
				holder.tvCategory.setText("");

			// Visibility is reset to VISIBLE first because a recycled row may have been hidden for
			// an earlier item.
			if (!hasCategoryLabelImage) {
				holder.tvIcon.setVisibility(View.VISIBLE);

				final String icon = currentItem.get("icon");
				final String color = currentItem.get("color");

				if (StringsUtils.isNotEmpty(icon)) {

					mContext.getString(R.string.all_categories)
							.equalsIgnoreCase(categoryName);

					holder.tvIcon.setIcon(icon);

					if (StringsUtils.isNotEmpty(color)) {
						holder.tvIcon.setIconColor(color);
					} else {
						// Items without a color fall back to a fixed color parsed by
						// HackyColorParser.
						holder.tvIcon.setIconColor(HackyColorParser
								.parseColor("a2000000"));
					}

					// The icon size is fixed at 25 for every item.
					holder.tvIcon.setIconSize(25);

				} else {
					// GONE rather than INVISIBLE, so an item without an icon takes no space in the
					// row.
					holder.tvIcon.setVisibility(View.GONE);
				}

			} else {
				holder.tvIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
