/*
 * Builds and fills list rows for staff entries, where each entry is a string map read for "name",
 * "role", "distance" and "image". newView inflates a row once and stores its child views in a
 * ViewHolder set as the view's tag. It also applies fonts, sizes, margins and image size from the
 * global IPConstants.app_settings. getView reuses a given convertView or calls newView, then calls
 * setCustomView to apply the per-type colours and backgrounds held in inherited fields, and
 * setCustomView ends by calling bindView to fill text, choose between distance label and
 * disclosure icon, and start the image load. setCustomView and bindView both read the tag that
 * newView sets, so they need views made by newView.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StaffsArrayAdapter extends CustomArrayAdapter {
    /**
     * Holds the row's child views so a reused row skips the findViewById lookups done in newView.
     */
    private static class ViewHolder {
        ImageView smallpic;
        TextView title;
        TextView subtitle;
        ImageView disclosureIcon;
        FrameLayout rowContainer;
        ImageView rowBg;
        TextView distance;
    }

    public StaffsArrayAdapter(Context context, int layoutId, CopyOnWriteArrayList<ConcurrentHashMap<String,String>> dataSet, boolean wantsGPS, boolean isOnline, GPSTracker gpsTracker) {
        super(context, layoutId, dataSet, wantsGPS, isOnline, gpsTracker, "");
    }

    public void init() { }

    /**
     * A non-null convertView is a row already built by newView, so only restyling and rebinding
     * are needed; the view type picks the colour and background set in setCustomView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ConcurrentHashMap<String,String> currentItem = mDataSet.get(position);

        if (convertView == null) {
            convertView = newView(parent);
        }

        int type = getItemViewType(position);
        setCustomView(convertView, type, currentItem);

        return convertView;
    }

    @Override
    public void setCustomView(View v, int type, Map<String, String> currentItem) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // The type indexes title_colors, subtitle_colors and colorDrawables directly, so every
        // type returned by getItemViewType must be within those arrays.
        holder.title.setTextColor(title_colors[type]);
        holder.subtitle.setTextColor(subtitle_colors[type]);

        // The shared distanceBg field wins. Otherwise a background is built with border width 1,
        // only when the radius, fill colour and border colour settings are all present.
        if (distanceBg != null) {
            holder.distance.setBackgroundDrawable(distanceBg);
        } else if (IPConstants.app_settings.containsKey("app_std_distance_border_radius") && IPConstants.app_settings.containsKey("app_std_distance_bg_color") && IPConstants.app_settings.containsKey("app_std_distance_border_color")) {
            float distance_border_radius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
            int distance_bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
            int distance_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));

            // This local distanceBg hides the field of the same name and is not stored, so it is
            // rebuilt on every bind.
            GradientDrawable distanceBg = CustomGradientDrawable.getShapedDrawable(distance_border_radius, distance_bg_color, distance_border_color, 1, null);
            holder.distance.setBackgroundDrawable(distanceBg);
        }

        // The background image for this type is used when there are row backgrounds and the entry
        // for the type is non-null. In every other case the colour drawable for the type, with the
        // inherited alpha, goes on the row container.
        int rowBgSize = rowBackgrounds.size();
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
            // setAlpha changes the drawable held in the array, so every row of this type shares
            // that alpha.
            color.setAlpha(alpha);

            holder.rowContainer.setBackgroundDrawable(color);
        }

        // The icon is set only when disclosure icons exist; otherwise the layout's own icon stays.
        if (disclosureIcons.size() > 0) {
            holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
        }

        // Binding runs after styling, so bindView's distance colour and size settings replace
        // anything set above.
        bindView(v, currentItem);
    }

    @Override
    public View newView(ViewGroup parent) {
        View v = mInflater.inflate(mRowLayout, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
        holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
        holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
        holder.distance = (TextView) v.findViewById(R.id.distance);

        // The font file name is the setting value under the assets "fonts/" folder, and it is
        // loaded on every inflation.
        if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
            Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
            holder.title.setTypeface(tvTitleTypeface);
        }

        if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
            holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
        }

        // setCustomView sets the title and subtitle colours again from title_colors and
        // subtitle_colors right after getView calls newView, so these colours last only until
        // then.
        holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

        if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
            Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
            holder.subtitle.setTypeface(tvSubtitleTypeface);
        }

        if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
            holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
        }

        holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));

        int left_margin = 0;
        int right_margin = 0;

        // When full width is "NO", the margins grow by 20 on the right and 22 on the left,
        // otherwise by 5 each. For example, a left setting of 10 gives 32 or 15. These are raw
        // pixels, not scaled by density.
        if (IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
        } else {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
        }

        // Image width and height settings are scaled by density and rounded, e.g. 50 at density
        // 2.0 gives 100 px. Both settings must be present and numeric, or parseInt throws.
        RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
                Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * this.mDensity),
                Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * this.mDensity)
        );

        pictureParams.setMargins(left_margin, 5, 5, 5);

        holder.smallpic.setLayoutParams(pictureParams);

        // The icon's inflated params are changed in place, so the layout rules from the XML stay
        // and only the margins change.
        RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams)holder.disclosureIcon.getLayoutParams();
        disclosureParams.setMargins(10, 0, right_margin, 0);

        holder.disclosureIcon.setLayoutParams(disclosureParams);

        // The tag is set last. setCustomView and bindView read it back and cast it to ViewHolder.
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Map<String,String> currentItem) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Upper case only when the setting equals "YES" in any case. Both branches expect a "name"
        // entry.
        if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
            holder.title.setText(currentItem.get("name").toUpperCase());
        } else {
            holder.title.setText(currentItem.get("name"));
        }

        // showDisclosure is true when offline, when GPS is not wanted, when there is no tracker or
        // the tracker sits at exactly 0,0, or when distance is missing, empty, "0", "0.0" or
        // "0.00". A value such as "0.000" still counts as a distance.
        boolean showDisclosure;

        // A missing role makes trim throw, and the catch below hides the subtitle, as an empty
        // role does.
        try {
            String subtitleString = currentItem.get("role").trim();

            if (subtitleString.length() == 0 || subtitleString == null) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(StringsUtils.capitalizeFirstLetters(subtitleString));
            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.subtitle.setVisibility(View.GONE);
        }

        // distance module
        showDisclosure = (!hasNet || !wantGPS || gpsTracker == null || (gpsTracker.getLatitude() == 0 && gpsTracker.getLongitude() == 0) || !currentItem.containsKey("distance") || StringsUtils.isEmpty(currentItem.get("distance")) ||  currentItem.get("distance").equals("0") || currentItem.get("distance").equals("0.00") || currentItem.get("distance").equals("0.0")) ? true : false;

        if (!showDisclosure) {
            String distance = currentItem.get("distance");

            // The raw value with " Km" is set first, so it stays if parsing fails. Only values
            // without a comma go through NumberUtils.round with scale 2, because BigDecimal cannot
            // parse a comma. For example, "12,5" is shown as "12,5 Km".
            if (StringsUtils.isNotEmpty(distance)) {
                setPairVisibility(holder, "distance");

                holder.distance.setText(distance + " Km");
                if (!distance.contains(",")) {
                    try {
                        distance = NumberUtils.round(new BigDecimal(distance), 2, true).toString();
                        holder.distance.setText(distance + " Km");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reused rows keep the visibility of their last bind, so one of the pair is set on every
        // bind.
        if (showDisclosure) {
            setPairVisibility(holder, "disclosure");
        }

        // set distance properties
        if (holder.distance.getVisibility() == View.VISIBLE) {
            // Distance colour and size are applied only while the label is visible.
            if (IPConstants.app_settings.containsKey("app_std_distance_color"))
                holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));

            if (IPConstants.app_settings.containsKey("app_std_distance_size")) {
                holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
            }

            RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            // New params, placing the label below the title at the parent's right edge, are used
            // only when the right margin setting exists. Otherwise the label keeps its current
            // params and the new ones are dropped.
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
                int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));

                distanceParams.setMargins(0, 0, distance_right_margin, 0);
                distanceParams.addRule(RelativeLayout.BELOW, R.id.title);
                distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.distance.setPadding(5, 5, 5, 5);

                holder.distance.setLayoutParams(distanceParams);
            }
        }

        // The subtitle's params are changed in place. After setPairVisibility one of distance or
        // disclosure icon is visible, so the subtitle always ends left of that view.
        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
        subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
        subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);

        if (holder.distance.getVisibility() == View.VISIBLE) {
            subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
        } else if (holder.disclosureIcon.getVisibility() == View.VISIBLE) {
            subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
        }

        holder.subtitle.setLayoutParams(subtitleParams);

        // With no image the URL stays empty, and showImageForEmptyUri shows default_icon instead.
        // An "image" entry must exist for trim.
        String imageUrl = "";
        String imgSmall = currentItem.get("image").trim();

        if (imgSmall.length() > 0) {
            int rowImgWidth = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity);
            int rowImgHeight = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity);
            // The size segment is the pixel width, "x", the pixel height, then "c". For example,
            // 50 by 50 at density 2.0 gives "100x100c". It sits between the userid and the file
            // name.
            String imageSize = String.valueOf(rowImgWidth) + "x" + String.valueOf(rowImgHeight) + "c";
            imageUrl = "http://cdn.example/" + IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + imgSmall;

            // A border colour of "clear" gives a transparent background. Any other value is parsed
            // as the background colour behind the picture.
            if (!IPConstants.app_settings.get("app_std_img_border_color").equals("clear")) {
                holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
            } else {
                holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
        }

        // Options are rebuilt on each bind. The view is reset before loading, loading waits 500
        // ms, and images are cached on disc but not in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(500)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .build();


        // The listeners do nothing, so the loader puts the result straight into smallpic.
        mImageLoader.displayImage(imageUrl, holder.smallpic, options, new ImageLoadingListener() {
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

    @Override
    public Object resolveLayoutItems(Object holderObject, View view) {
        return null;
    }

    /**
     * Distance label and disclosure icon are kept exclusive: one turns visible and the other turns
     * gone. A null or empty status falls back to "disclosure", and any other unknown status
     * changes neither view.
     */
    private void setPairVisibility(ViewHolder holder, String status) {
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
}
