/*
 * Turns a list of places into styled list rows; each place is a map of string fields such as name,
 * address, city, distance and image. getView either reuses a recycled row or inflates a new one
 * with newView, then passes it to setCustomView, which ends by calling bindView. newView finds the
 * child views once, keeps them in a ViewHolder stored as the row's tag, and applies fonts, sizes
 * and margins read from the shared IPConstants.app_settings map. setCustomView applies colors,
 * backgrounds and icons chosen by the row's view type, and bindView fills in the item's text,
 * distance and thumbnail. Because rows are recycled, bindView sets the visibility and text of
 * every field again on each bind.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public final class LocationsPOIsArrayAdapter extends CustomArrayAdapter {

    /**
     * Location label icons. setCustomView looks them up by the row's view type, so index 0 holds
     * the main icon and index 1 the alternate, if one is configured.
     */
    private ArrayList<BitmapDrawable> locationIcons = new ArrayList<BitmapDrawable>();

    public LocationsPOIsArrayAdapter(Context context, int layout,
                                     CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        super(context, layout, dataSet, "");
        // Loads the label icons as soon as the superclass has set hasLabelImage and mContext.
        this.init();
    }

    public LocationsPOIsArrayAdapter(Context context, int layout,
                                     CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,
                                     boolean wantGPS, boolean hasNetwork, GPSTracker gpsTracker) {
        super(context, layout, dataSet, wantGPS, hasNetwork, gpsTracker, "");
        this.init();
    }

    @Override
    public void init() {
    	if(this.hasLabelImage) {
            // The main icon is always added when hasLabelImage is set. The alternate is appended
            // only when its settings key exists, so the list holds one or two entries.
            this.locationIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico"), mContext));
    		if(IPConstants.app_settings.containsKey("app_location_svc_ico_alternate")) {
                this.locationIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico_alternate"), mContext));
    		}
    	}
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

        View v;

        if(convertView == null){
            v = newView(parent);
        }
        else{
            v = (View) convertView;
        }

        // Colors and backgrounds are picked by view type, not by position, so every row of the
        // same type is styled the same way.
        int oddItem = getItemViewType(position);
        setCustomView(v,oddItem,currentItem);

        return v;
    }

    @Override
    protected void setCustomView(View v, int pos, Map<String, String> item){
        try {
            // The holder is only here if newView built this row, which getView guarantees for both
            // fresh and recycled rows.
            ViewHolder holder = (ViewHolder) v.getTag();

            // Apply text colors to all components:
            holder.title.setTextColor(title_colors[pos]);
            holder.subtitle.setTextColor(subtitle_colors[pos]);
            holder.location.setTextColor(label_colors[pos]);
            // The font-based city icon takes its color from listLabelColors, not from the
            // label_colors array used for the text views.
            holder.cityTvIcon.setTextColor(this.listLabelColors.get(pos));

            // Style the distance section
            if(this.distanceBg != null) {
                // A prepared distanceBg takes priority. Otherwise a rounded shape is built on
                // every bind, and only when all three settings are present; with any one missing
                // the distance view keeps its current background.
                holder.distance.setBackgroundDrawable(this.distanceBg);
            }
            else {
                if (IPConstants.app_settings.containsKey("app_std_distance_border_radius") &&
                        IPConstants.app_settings.containsKey("app_std_distance_bg_color") &&
                        IPConstants.app_settings.containsKey("app_std_distance_border_color")) {
                    // A radius that is not a number throws here. That exception skips the rest of
                    // this method, including the bindView call, so the row keeps whatever content
                    // it had before.
                    float distanceRadius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
                    int distanceBg = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
                    int distanceStroke = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));
                    GradientDrawable distance = CustomGradientDrawable.getShapedDrawable(distanceRadius, distanceBg, distanceStroke, 1, null);
                    holder.distance.setBackgroundDrawable(distance);
                }
            }

            // Check if we have any row image backgrounds available
            boolean imageBgChecked = false;
            if(rowBackgrounds.size() > 0) {
                // A null entry for this view type is not an error. It sets imageBgChecked so the
                // color background below is used instead.
                BitmapDrawable rowBg = rowBackgrounds.get(pos);
                if(rowBg != null) {
                    holder.rowBg.setImageDrawable(rowBg);
                }
                else {
                    imageBgChecked = true; //no image for this row type, fall back to the color background
                }
            }

            //if no images for backgrounds, then apply colors to the layout background
            if(rowBackgrounds.size() == 0 || imageBgChecked == true) {
                ColorDrawable color = colorDrawables[pos];
                // colorDrawables[pos] is the same drawable object for every row of this type, so
                // this alpha applies to all of them.
                color.setAlpha(alpha);
                holder.rowContainer.setBackgroundDrawable(color);
            }

            //disclosure icon
            if(this.disclosureIcons.size() > 0) {
                holder.disclosureIcon.setImageDrawable(disclosureIcons.get(pos));
            }

            //location image icon
            if(this.hasLabelImage && this.locationIcons.size() > 0) {
                // The icon list is indexed by view type; with only the main icon loaded, view type
                // 0 gets it.
                holder.cityIcon.setImageDrawable(locationIcons.get(pos));
            }
            else {
            	// Without label images a font glyph of size 13 is used. bindView later decides
            	// which of the two icon views is visible.
            	holder.cityTvIcon.setIconByKey("icon_marker_location");
            	holder.cityTvIcon.setIconSize(13);
            }

            // Data binding always comes after styling, because bindView reads the visibility of
            // the distance and disclosure views set up here.
            this.bindView(v,item);
        }
        catch(NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected View newView(ViewGroup parent){

        View v = (View) mInflater.inflate(mRowLayout, parent,false);

        try {
            ViewHolder holder = new ViewHolder();
            // The tag is set before any lookups, so even if a setting fails to parse below, the
            // holder is still attached for setCustomView and bindView.
            v.setTag(holder);

            holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
            holder.title = (TextView) v.findViewById(R.id.title);

            //Subtitle is actually a label showing address - more like a static table label
            holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
            holder.location = (TextView) v.findViewById(R.id.location);
            holder.cityIcon = (ImageView) v.findViewById(R.id.icon_1);
            holder.cityTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
            holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
            holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
            holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
            holder.distance = (TextView) v.findViewById(R.id.distance);
            holder.tableLabel = (TableLayout) v.findViewById(R.id.row_details);

            if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
                // If a font is selected by the user, apply it, else use default font
                Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset,"fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
                holder.title.setTypeface(tvTitleTypeface);
            }

            // Check if font size is provided by the user
            if(IPConstants.app_settings.containsKey("app_std_title_table_size")){
                holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
            }

            // setCustomView replaces this color with title_colors on every bind; the same happens
            // to the subtitle color below.
            holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

            if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){
                // If a font is selected by the user, apply it, else use default font
                Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset,"fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
                holder.subtitle.setTypeface(tvSubtitleTypeface);
            }

            // Check if font size is provided by the user
            if(IPConstants.app_settings.containsKey("app_std_subtitle_table_size")){
                holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
            }

            holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));

            if(IPConstants.app_settings.containsKey("app_std_label_table_font_android")){
                // If a font is selected by the user, apply it, else use default font
                Typeface tvHeaderTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_label_table_font_android"));
                holder.location.setTypeface(tvHeaderTypeface);
            }

            // Adjust right and left paddings:
            int right_margin = 0;
            int left_margin = 0;
            // Check if table row is full width:
            if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
                // User wants to have left and right paddings on rows
                if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
                    right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+20;
                }
                if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
                    left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))+22;
                }
            }
            else {
                // Full width row
                if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
                    right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+5;
                }
                if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
                    left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))+5;
                }
            }

            // Apply image width and height for image_holder view
            RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*mDensity)),
                    Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*mDensity)));
            pictureParams.setMargins(left_margin, 5, 5, 5);
            holder.smallpic.setLayoutParams(pictureParams);

            RelativeLayout.LayoutParams disclosureLayoutParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
            // Only the right margin comes from settings. It keeps the disclosure icon the same
            // distance from the edge as the thumbnail is from the left.
            disclosureLayoutParams.setMargins(10, 0, right_margin, 0);
            holder.disclosureIcon.setLayoutParams(disclosureLayoutParams);
        }
        catch(NumberFormatException ex) {
            ex.printStackTrace();
        }
        return v;
    }

    @Override
    protected void bindView(View v, Map<String, String> item){

        try {
            ViewHolder holder = (ViewHolder) v.getTag();

            // An empty name hides the title. A title hidden on a recycled row is made visible
            // again in the else branch.
            String title = item.get("name");

            if(StringsUtils.isEmpty(title)){
                holder.title.setVisibility(View.GONE);
            }
            else {
                holder.title.setVisibility(View.VISIBLE);
                // CAPITALIZE ALL TEXT IN TABLE TITLE COMPONENT
                if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase")&&IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
                    holder.title.setText(title.toUpperCase());
                }
                else{
                    holder.title.setText(title);
                }
            }

            String strAddress = item.get("address");
            strAddress = strAddress.trim();
            if(StringsUtils.isEmpty(strAddress)) {
                holder.subtitle.setVisibility(View.GONE);
            }
            else {
                // WordUtils.capitalize raises only the first letter of each space-separated word,
                // so "main street" becomes "Main Street" and letters already in capitals stay as
                // they are.
                strAddress = WordUtils.capitalize(strAddress);
                holder.subtitle.setText(strAddress);
                holder.subtitle.setVisibility(View.VISIBLE);
            }

            String strCity = item.get("city");
            strCity = strCity.trim();
            // An empty city hides the label and both icon views, so no marker is shown without
            // text.
            if(StringsUtils.isEmpty(strCity)) {
                holder.location.setVisibility(View.GONE);
                holder.cityIcon.setVisibility(View.GONE);
                holder.cityTvIcon.setVisibility(View.GONE);
            }
            else {
                strCity = WordUtils.capitalize(strCity);
                holder.location.setText(strCity);
                // Only one of the image icon and the glyph icon is shown at a time, chosen by
                // hasLabelImage.
                if(this.hasLabelImage) {
                    holder.cityIcon.setVisibility(View.VISIBLE);
                    holder.cityTvIcon.setVisibility(View.GONE);
                }
                else {
                    holder.cityIcon.setVisibility(View.GONE);
                    holder.cityTvIcon.setVisibility(View.VISIBLE);

                    // Gravity:
                    holder.location.setGravity(Gravity.LEFT | Gravity.CENTER);
                    holder.cityTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                }

                holder.location.setVisibility(View.VISIBLE);
            }

            boolean hideDistanceField = false;
            // A distance is shown only with network, GPS wanted, a tracker, and a fix other than
            // exactly 0.0 for both latitude and longitude. Even then, a missing or empty value, or
            // one equal to "0", "0.0" or "0.00", is hidden; "0.000" would still be shown.
            if(this.hasNet && this.wantGPS && this.gpsTracker != null && (this.gpsTracker.getLatitude() != 0.0 || this.gpsTracker.getLongitude() != 0.0)){
                if(!item.containsKey("distance") || (item.containsKey("distance") && (StringsUtils.isEmpty(item.get("distance")) || item.get("distance").equals("0") ||
                    item.get("distance").equals("0.00") || item.get("distance").equals("0.0")))){
                	hideDistanceField = true;
                }
            } else {
                hideDistanceField = true;
            }

            String str_distance = "";
            // A non-empty distance switches to distance-over-disclosure before rounding. A value
            // containing a comma is not passed to BigDecimal and keeps its raw text.
            if(!hideDistanceField){
                str_distance = item.get("distance");
                if(StringsUtils.isNotEmpty(str_distance)){
                    this.setPairVisibility(holder, "distance");
                    // The raw text is set first, so a value that BigDecimal rejects still shows as
                    // it came, with " Km" added.
                    holder.distance.setText(str_distance+" Km");
                    if(!str_distance.contains(",")) {
                        try {
                            // Scale 2 is passed to NumberUtils.round. For "3.14159" the label is
                            // first "3.14159 Km" and is then replaced with the rounded value
                            // followed by " Km".
                            str_distance = NumberUtils.round(new BigDecimal(str_distance),2,true).toString();
                            holder.distance.setText(str_distance+" Km");
                        }
                        catch (NumberFormatException numberEx) {
                            numberEx.printStackTrace();
                        }
                    }
                }
            }

            // Either this call or the one inside the block above runs on every bind, so a recycled
            // row never keeps both the disclosure icon and the distance visible, or neither.
            if(hideDistanceField)setPairVisibility(holder,"disclosure");

            // Distance text color
            if(holder.distance.getVisibility() == View.VISIBLE) {
                if(IPConstants.app_settings.containsKey("app_std_distance_color")) {
                    holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
                }

                // Distance font size
                if(IPConstants.app_settings.containsKey("app_std_distance_size")) {
                    holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
                }

                RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // New layout params are applied only when the distance right margin is configured.
                // Without it the distance keeps its params from the layout or from an earlier
                // bind.
                if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
                    int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
    				distanceParams.setMargins(0, 0, distance_right_margin, 0);
    				distanceParams.addRule(RelativeLayout.BELOW, R.id.title);
                    distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	        	holder.distance.setPadding(5, 5, 5, 5);
                    holder.distance.setLayoutParams(distanceParams);
    			}
            }

            // The subtitle is kept to the left of whichever right-side view is visible now, so
            // long addresses don't run under the distance or the disclosure icon.
            RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
            subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title); //align left
            subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);
            if(holder.distance.getVisibility() == View.VISIBLE) {
                subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
            }
            else if(holder.disclosureIcon.getVisibility() == View.VISIBLE) {
                subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
            }
            holder.subtitle.setLayoutParams(subtitleParams);

            // The details table follows the same left-of rule as the subtitle, placed below it
            // instead of below the title.
            RelativeLayout.LayoutParams tableLabelParams = (RelativeLayout.LayoutParams) holder.tableLabel.getLayoutParams();
            tableLabelParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title); //align left
            tableLabelParams.addRule(RelativeLayout.BELOW, R.id.subtitle);
            if(holder.distance.getVisibility() == View.VISIBLE) {
                tableLabelParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
            }
            else if(holder.disclosureIcon.getVisibility() == View.VISIBLE) {
                tableLabelParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
            }
            holder.tableLabel.setLayoutParams(tableLabelParams);

            //image
            String imageUrl = "";
            String imgSmall = item.get("image");
            imgSmall = imgSmall.trim();

            // When the item has an image name, the request size is the scaled thumbnail size with
            // a trailing "c", for example width 60 and height 60 at density 2.0 give "120x120c".
            if(imgSmall.length() > 0) {
                String imageSize = String.valueOf(Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*mDensity)))+
                    "x"+String.valueOf(Math.round((Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*mDensity)))+"c";

                // The image address is built from the account's userid, that size string and the
                // item's image name.
                imageUrl = "http://cdn.rowimages.example/"+IPConstants.app_settings.get("userid")+"/"+imageSize+"/"+imgSmall;
                // The border color "clear", in any letter case, means no border. Any other value
                // is parsed as a color and shown as the thumbnail background.
                if(!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")) {
                    holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
                }
                else {
                    holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else {
                // With no image, imageUrl stays empty, and the loader options below show
                // default_icon for that empty address.
                holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
            }

            // Resetting the view before loading stops a recycled row from briefly showing the
            // previous item's picture. Images are cached on disk but not in memory, and loading
            // waits 500 ms.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(500)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .build();

            // The listeners take no action; the loader itself puts the bitmap into smallpic.
            mImageLoader.displayImage(imageUrl,holder.smallpic, options, new ImageLoadingListener() {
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
        catch(NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public Object resolveLayoutItems(Object objHolder, View view) {
        return null;
    }

    /**
     * Keeps the disclosure icon and the distance mutually exclusive. An empty type falls back to
     * "disclosure", while a non-empty type that matches neither name changes nothing.
     */
    private void setPairVisibility(ViewHolder briseholder, String type){
        if(StringsUtils.isNotEmpty(type)){
            if(type.equalsIgnoreCase("disclosure")){
                briseholder.disclosureIcon.setVisibility(View.VISIBLE);
                briseholder.distance.setVisibility(View.GONE);
            }
            else if(type.equalsIgnoreCase("distance")){
                briseholder.disclosureIcon.setVisibility(View.GONE);
                briseholder.distance.setVisibility(View.VISIBLE);
            }

        }
        else{
            setPairVisibility(briseholder,"disclosure");
        }
    }

    /**
     * Caches the child views found once in newView. It is stored as the row's tag so setCustomView
     * and bindView can skip findViewById on every bind.
     */
    private static class ViewHolder {
        ImageView smallpic;
        TextView title;
        TextView subtitle;
        TextView distance;
        TextView location;
        ImageView cityIcon;
        AwesomeTextView cityTvIcon;
        ImageView disclosureIcon;
        ImageView rowBg;
        FrameLayout rowContainer;
        TableLayout tableLabel;
    }
}
