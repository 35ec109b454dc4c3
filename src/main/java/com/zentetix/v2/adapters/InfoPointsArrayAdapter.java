/*
 * Builds the rows of a list from string maps: each row shows an optional icon, a title, an
 * optional subtitle and value, and a disclosure icon when the item has a section. getView reuses a
 * recycled row or calls newView, which inflates the layout, stores the child views in a ViewHolder
 * tag and applies fonts, sizes, colors and margins read from IPConstants.app_settings.
 * setCustomView then applies per-view-type colors and backgrounds from the inherited arrays and
 * lists, and bindView fills in the item's own fields. The level passed to the constructor fixes
 * the row height and title placement for every row this adapter creates.
 */
package com.zentetix.v2.adapters;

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
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class InfoPointsArrayAdapter extends CustomArrayAdapter {
    private int mLevel;

    /**
     * The level is kept only to choose the row layout in newView.
     */
    public InfoPointsArrayAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int level) {
        super(context, res, dataSet, "");
        mLevel = level;
    }

    @Override
    public void init() {

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

        // A recycled row already carries its ViewHolder tag, so styling from settings and margins
        // runs only for newly inflated rows.
        View view = convertView == null ? (View) newView(parent) : convertView;

        int type = getItemViewType(position);
        setCustomView(view, type, currentItem);
        return view;
    }

    /**
     * The type indexes title_colors, subtitle_colors, colorDrawables, rowBackgrounds and
     * disclosureIcons, so it must be a valid index in each. An image background is used only when
     * rowBackgrounds is non-empty and has a non-null entry for the type. Otherwise the row gets
     * the color drawable for that type. Because these colors are set on every bind, they replace
     * the title and subtitle colors set in newView.
     */
    public void setCustomView(View v, int type, Map<String, String> currentItem) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.title.setTextColor(title_colors[type]);
        holder.subtitle.setTextColor(subtitle_colors[type]);

        boolean isNullBg = false;
        if (rowBackgrounds.size() > 0) {
            BitmapDrawable bitmap = rowBackgrounds.get(type);
            if (bitmap != null) {
                holder.rowBg.setImageDrawable(bitmap);
            } else {
                isNullBg = true;
            }
        }

        // Fall back to a plain color background when no row image is available
        if (rowBackgrounds.size() == 0 || isNullBg) {
            // The same drawable object is reused for every row of this type, so setAlpha changes
            // all of them.
            ColorDrawable color = colorDrawables[type];
            color.setAlpha(alpha);
            holder.rowContainer.setBackgroundDrawable(color);
        }

        // With an empty list, a reused row keeps whatever disclosure image it already had.
        if (disclosureIcons.size() > 0) {
            holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
        }

        bindView(v, currentItem);
    }


    public View newView(ViewGroup parent) {
        View v = mInflater.inflate(mRowLayout, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.tvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon);
        holder.value = (TextView) v.findViewById(R.id.tvValue);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
        holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
        holder.rowHolder = (RelativeLayout) v.findViewById(R.id.row_holder);
        holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);

        // Each entry is an optional override. The font name is resolved under the asset folder
        // fonts/, and a new Typeface is created for each inflated row.
        if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
            Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
            holder.title.setTypeface(tvTitleTypeface);
        }
        if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
            // Float.valueOf throws NumberFormatException if the setting is not a number.
            holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
        }
        // The color is applied even when the key is missing, so the result depends on what
        // HackyColorParser returns for null.
        holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

        if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
            Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
            holder.subtitle.setTypeface(tvSubtitleTypeface);
        }
        if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
            holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
        }
        holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));

        if (IPConstants.app_settings.containsKey("app_std_price_value_table_font_android")) {
            Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_price_value_table_font_android"));
            holder.value.setTypeface(tvSubtitleTypeface);
        }
        if (IPConstants.app_settings.containsKey("app_std_price_value_table_size")) {
            holder.value.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_price_value_table_size")));
        }
        holder.value.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_price_value_table_color")));


        int left_margin = 0;
        int right_margin = 0;

        RelativeLayout.LayoutParams titleParems = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) holder.rowHolder.getLayoutParams();
        // Sizes here are raw pixels. Level 0 gives a 75px row with the title centered vertically
        // and a 5px margin on each side; any other level gives a 90px row and keeps the layout's
        // title rules.
        if (mLevel == 0) {
            titleParems.addRule(RelativeLayout.CENTER_VERTICAL);
            titleParems.setMargins(5, 0, 5, 0);
            holder.title.setLayoutParams(titleParems);
            rowParams.height = 75;
            holder.rowHolder.setLayoutParams(rowParams);
        } else {
            rowParams.height = 90;
            holder.rowHolder.setLayoutParams(rowParams);
        }

        // Rows that are not full width get larger offsets: with both margin settings at 10, right
        // becomes 30 and left becomes 32. Full-width rows get 15 and 15. A missing key leaves that
        // margin at 0, and a value that is not an integer throws NumberFormatException.
        if (IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
            }
            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
            }
        } else {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
            }
            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
            }
        }


        // The left margin goes on the icon and the right margin on the disclosure icon, which sets
        // the row's inner edges.
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) holder.tvIcon.getLayoutParams();
        leftParams.setMargins(left_margin, 0, 5, 0);
        holder.tvIcon.setLayoutParams(leftParams);

        RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
        disclosureParams.setMargins(10, 0, right_margin, 0);
        holder.disclosureIcon.setLayoutParams(disclosureParams);

        // The tag is set last. setCustomView and bindView cast it to ViewHolder, so only views
        // made here can be passed to them.
        v.setTag(holder);
        return v;
    }

    public void bindView(View view, Map<String, String> currentItem) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The icon is hidden with GONE when the item has no icon. If it has no color, a fixed
        // color string is used, and the icon size is always set to 25.
        String icon = currentItem.get("icon");
        String color = currentItem.get("color");
        if (StringsUtils.isNotEmpty(icon)) {
            holder.tvIcon.setIcon(icon);
            if (StringsUtils.isNotEmpty(color)) {
                holder.tvIcon.setIconColor(color);
            } else {
                holder.tvIcon.setIconColor(HackyColorParser.parseColor("a2000000"));
            }
            holder.tvIcon.setIconSize(25);
            holder.tvIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvIcon.setVisibility(View.GONE);
        }

        // Uppercasing happens only when the setting equals YES, ignoring case. In that branch the
        // item must have a non-null title, because toUpperCase is called on it.
        if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
            holder.title.setText(currentItem.get("title").toUpperCase());
        } else {
            holder.title.setText(currentItem.get("title"));
        }

        // Any exception while formatting the subtitle hides the subtitle instead of failing the
        // bind.
        try {
            String subtitleString = currentItem.get("subtitle");

            if (StringUtils.isNotEmpty(subtitleString)) {
                holder.subtitle.setText(StringsUtils.capitalizeFirstLetters(subtitleString));
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.subtitle.setVisibility(View.GONE);
        }

        String value = currentItem.get("value");
        if (StringUtils.isNotEmpty(value)) {
            holder.value.setText(value);
            holder.value.setVisibility(View.VISIBLE);
        } else {
            holder.value.setVisibility(View.GONE);
        }

        // The section is stored under the R.id.id tag so code that holds the row view can read it.
        // It is cleared otherwise, so a recycled row does not keep a previous item's section.
        // INVISIBLE keeps the disclosure icon's space in the layout, unlike the GONE used for the
        // other optional views.
        String section = currentItem.get("section");
        if (StringUtils.isNotEmpty(section)) {
            view.setTag(R.id.id, currentItem.get("section"));
            holder.disclosureIcon.setVisibility(View.VISIBLE);
        } else {
            holder.disclosureIcon.setVisibility(View.INVISIBLE);
            view.setTag(R.id.id, null);
        }
    }

    @Override
    public Object resolveLayoutItems(Object holder, View convertView) {
        return null;
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated row. It is stored as
     * the row's plain tag, separate from the R.id.id section tag.
     */
    private static class ViewHolder {
        ImageView disclosureIcon;
        TextView title;
        TextView value;
        TextView subtitle;
        FrameLayout rowContainer;
        RelativeLayout rowHolder;
        ImageView rowBg;
        AwesomeTextView tvIcon;


    }
}
