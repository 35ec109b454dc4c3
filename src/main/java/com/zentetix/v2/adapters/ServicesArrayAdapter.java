/*
 * Renders list rows for service items, each a map of string fields, into a recycled row layout
 * styled from the global app_settings map. getView reuses a row or inflates one through newView.
 * newView caches the child views in a ViewHolder stored as the view's tag and applies fonts, text
 * size and image size and margins once per inflated row. setCustomView then applies per-type
 * colors, backgrounds and disclosure icons from the base adapter. Finally bindView fills the
 * title, either a distance label or a disclosure icon, and the thumbnail loaded through the image
 * loader. Every later step reads the holder back from the tag, so newView must have run on a view
 * before it is bound.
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

public class ServicesArrayAdapter extends CustomArrayAdapter {

    public ServicesArrayAdapter(Context context, int res,
                              CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,
                              boolean wantGps, boolean hasNet, GPSTracker gps) {
        super(context, res, dataSet, wantGps, hasNet, gps, "");
    }

    /**
     * Caches the row's child views so a recycled row is bound without repeated findViewById calls;
     * built in newView and stored as the row view's tag.
     */
    private static class ViewHolder {
        ImageView smallpic, disclosureIcon, rowBg;
        TextView title,distance;
        FrameLayout rowContainer;

    }

    /**
     * Nothing is prepared here; all styling is read from app_settings when rows are inflated or
     * bound.
     */
    @Override
    public void init() {

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before a view is chosen, so position must be within mDataSet.
        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
        View view;
        // A null convertView means there is no row to recycle, so a fresh row with its holder is
        // inflated; a recycled row keeps the holder set when it was first inflated.
        if (convertView == null) {
            view = newView(parent);
        } else {
            view = convertView;
        }
        // The view type indexes title_colors, colorDrawables and the row background and disclosure
        // icon collections in setCustomView, so it must stay within their sizes.
        int type = getItemViewType(position);
        setCustomView(view, type, currentItem);
        return view;
    }

    @Override
    protected void setCustomView(View v, int type, Map<String, String> currentItem) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // This runs on every bind after newView, so the per-type color replaces any
        // app_std_title_table_color applied when the row was inflated.
        holder.title.setTextColor(title_colors[type]);

        // A prepared distanceBg from the base class takes priority. Otherwise a rounded shape is
        // built only when the radius, fill and border color settings are all present; without them
        // the label background is left as it is.
        if(distanceBg != null)
            holder.distance.setBackgroundDrawable(distanceBg);
        else if(IPConstants.app_settings.containsKey("app_std_distance_border_radius") &&
                IPConstants.app_settings.containsKey("app_std_distance_bg_color") &&
                IPConstants.app_settings.containsKey("app_std_distance_border_color")){

            float radius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
            int fill = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
            int stroke = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));

            // The stroke width passed is 1, and a new drawable is created on each bind.
            GradientDrawable distanceBg = CustomGradientDrawable.getShapedDrawable(radius,fill, stroke, 1, null);
            holder.distance.setBackgroundDrawable(distanceBg);
        }

        // When row background images exist, the one for this type goes into rowBg. A missing
        // entry, or an empty collection, falls back to the type's plain color on the container.
        int rowBgSize = rowBackgrounds.size();
        boolean isNullBg = false;
        if( rowBgSize > 0 ){

            BitmapDrawable bitmap = rowBackgrounds.get(type);

            if(bitmap != null){
                holder.rowBg.setImageDrawable(bitmap);
            }else {
                //The row background image has not been loaded yet, fall back to the color.
                isNullBg = true;
            }
        }

        if(rowBgSize == 0 || isNullBg){
            ColorDrawable color = colorDrawables[type];
            // The ColorDrawable for the type is shared, so setting the adapter alpha here changes
            // it for every row of that type.
            color.setAlpha(alpha);
            holder.rowContainer.setBackgroundDrawable(color);
        }

        // Icons are replaced only when the collection is non-empty; otherwise the icon from the
        // layout stays.
        if(disclosureIcons.size() > 0)
            holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
        // Item-specific content is bound last, after the type-wide styling.
        bindView(v,currentItem);
    }


    @Override
    protected View newView(ViewGroup parent) {
        View v = mInflater.inflate(mRowLayout, parent, false);
        ViewHolder holder = new ViewHolder();

        // Each child is looked up once, so these ids must exist in mRowLayout for the later
        // binding steps.
        holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
        holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
        holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
        holder.distance = (TextView) v.findViewById(R.id.distance);

        // The font file name comes from settings and is loaded from the assets fonts folder. This
        // happens once per inflated row, not once per bind.
        if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
            Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
            holder.title.setTypeface(tvTitleTypeface);
        }

        if(IPConstants.app_settings.containsKey("app_std_title_table_size")) {
            // The size setting is a float string passed to setTextSize, which treats it as scaled
            // pixels.
            float f_title_size = Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size"));
            holder.title.setTextSize(f_title_size);
        }

        if(IPConstants.app_settings.containsKey("app_std_title_table_color")) {
            String tRowColorFont = IPConstants.app_settings.get("app_std_title_table_color");
            holder.title.setTextColor(HackyColorParser.parseColor(tRowColorFont));
        }


        //Change layout parameters of the smallpic according to the settings on android.
        //They have to be Multiplied by a DENSITY Factor.

        int left_margin = 0;
        int right_margin = 0;

        // Margin offsets depend on table width. With app_std_table_full_width set to NO, the right
        // margin gets 20 added and the left gets 22. In any other case, including a missing key,
        // both get 5. For example, a left margin setting of 10 gives 32 in the narrow table and 15
        // in the full-width one. A missing margin key leaves 0.
        if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")){
            //the table is not full width.
            if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
            if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
        }else{ //The table is full width.
            if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
            if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
        }


        // The image width and height settings are required here and are scaled by mDensity, so a
        // width of 50 at density 2.0 gives 100 pixels. The margins above are used without density
        // scaling.
        RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
                (int) Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
                (int) Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)
        );

        // The top, right and bottom margins are fixed at 5.
        pictureParams.setMargins(left_margin, 5, 5, 5);

        holder.smallpic.setLayoutParams(pictureParams);

        //Apply the right margin to the disclosure Icon
        RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
        // Only the right margin comes from settings; the icon's existing layout params are changed
        // in place and then reapplied.
        disclosureParams.setMargins(10, 0, right_margin, 0);
        holder.disclosureIcon.setLayoutParams(disclosureParams);

        // The tag must be set before setCustomView and bindView run, since both cast it back to
        // ViewHolder.
        v.setTag(holder);

        return v;
    }


    @Override
    protected void bindView(View view, Map<String, String> currentItem) {
        ViewHolder holder = (ViewHolder) view.getTag();

        //-------- TITLE
        String title = currentItem.get("title");
        // An empty title is hidden with GONE so it takes no space. Otherwise the title is
        // uppercased when app_std_title_table_uppercase is YES, or else passed through
        // capitalizeFirstLetters.
        if (StringsUtils.isNotEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES"))
                holder.title.setText(title.toUpperCase());
            else
                holder.title.setText(StringsUtils.capitalizeFirstLetters(title));
        }else{
            holder.title.setVisibility(View.GONE);
        }


        // The disclosure icon is the default; this flag is cleared only when a distance can be
        // shown.
        boolean showDisclosure = true;

        //-------- DISTANCE
        if(hasNet && wantGPS && gpsTracker!=null && (gpsTracker.getLatitude() != 0 ||
                gpsTracker.getLongitude() != 0) && currentItem.containsKey("distance")){
            // Reaching here needs network, the GPS flag, a tracker whose latitude and longitude
            // are not both 0, and a distance key. The values 0, 0.0 and 0.00 count as no distance
            // and keep the disclosure icon.
            if(!StringsUtils.isEmpty(currentItem.get("distance"))){
                if (!currentItem.get("distance").equals("0") && !currentItem.get("distance").equals("0.00") && !currentItem.get("distance").equals("0.0"))
                    showDisclosure = false;
            }
        }

        if (!showDisclosure){
            String distance = currentItem.get("distance");
            if(StringsUtils.isNotEmpty(distance)) {
                setPairVisibility(holder,"distance");
                // The raw text is shown first, so a value containing a comma keeps this label text
                // unchanged.
                holder.distance.setText(distance + " Km");
                // Only dot-decimal values go to BigDecimal. A value with a comma is not parsed and
                // is shown as given.
                if(!distance.contains(",")) {
                    try {
                        // new BigDecimal throws NumberFormatException on non-numeric text. The
                        // catch shows the disclosure icon instead.
                        distance = NumberUtils.round(new BigDecimal(distance), 2, true).toString();
                        // For example, 3.456 is passed with scale 2 to NumberUtils.round, and the
                        // string form of the result replaces the label text with the Km suffix.
                        holder.distance.setText(distance + " Km");
                    }catch (NumberFormatException ex){
                        ex.printStackTrace();
                        setPairVisibility(holder,"disclosure");
                    }
                }
            }
        }

        if (showDisclosure)
            setPairVisibility(holder,"disclosure");



        //Settings for the distance TextView
        if(holder.distance.getVisibility() == View.VISIBLE) {

            // This styling applies only while the distance label is visible, and both the color
            // and size keys are optional.
            if(IPConstants.app_settings.containsKey("app_std_distance_color")){
                holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
            }

            if(IPConstants.app_settings.containsKey("app_std_distance_size")){
                holder.distance.setTextSize((Float.valueOf(IPConstants.app_settings.get("app_std_distance_size"))));
            }

            // The new params replace the label's layout only when the distance margin key exists.
            // In that case the label sits below the title against the parent's right edge, with
            // padding 5. Without the key, the params built here are discarded and the layout's own
            // params stay.
            RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {

                int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
                distanceParams.setMargins(0, 0, distance_right_margin, 0);
                distanceParams.addRule(RelativeLayout.BELOW, R.id.title);
                distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.distance.setPadding(5, 5, 5, 5);
                holder.distance.setLayoutParams(distanceParams);
            }
        }

        //Settings for the Subtitle TextView
        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        // After the steps above exactly one of the distance label and the disclosure icon is
        // visible, so the title always ends up placed left of whichever one is shown.
        subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
        subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);

        if (holder.distance.getVisibility() == View.VISIBLE)
            subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
        else if (holder.disclosureIcon.getVisibility() == View.VISIBLE)
            subtitleParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);

        holder.title.setLayoutParams(subtitleParams);

        //-------------- IMAGE

        String imageUrl =  "";


        String imgSmall = currentItem.get("image");
        String imageSize;

        // Without an image name, imageUrl stays empty and the showImageForEmptyUri option below
        // shows default_icon. The URL joins the CDN base, the userid setting, a size segment and
        // the image name; a width of 50 and height of 40 at density 2.0 give the segment 100x80c.
        if (StringsUtils.isNotEmpty(imgSmall)) {

            String img_w = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity));
            String img_h = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
            imageSize = img_w + "x" + img_h + "c";
            imageUrl = "http://cdn.mobilecms.example/" + (String) IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + imgSmall;

            // The border color setting must exist whenever an image is present. A value of clear
            // gives a transparent background; any other value is parsed as a color and fills the
            // background behind the picture.
            if(!IPConstants.app_settings.get("app_std_img_border_color").equals("clear")){
                Integer letters_bg_color_base = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color"));
                holder.smallpic.setBackgroundColor(letters_bg_color_base);
            }else{
                holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
            }
        }else{
            holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
        }
        //------------------------------


        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(500)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .build();


        // Options are built on every bind: the view is reset before loading, loading starts after
        // a 500 ms delay, and images are cached on disk but not in memory.
        mImageLoader.displayImage(imageUrl,holder.smallpic,displayOptions, new ImageLoadingListener(){
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        },new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });

    }


    /**
     * Keeps exactly one of the disclosure icon and the distance label visible, hiding the other
     * with GONE. An empty status falls back to disclosure, and a non-empty status other than these
     * two names changes nothing.
     */
    private void setPairVisibility(ViewHolder holder, String status){
        if(StringsUtils.isNotEmpty(status)){
            if(status.equalsIgnoreCase("disclosure")){
                holder.disclosureIcon.setVisibility(View.VISIBLE);
                holder.distance.setVisibility(View.GONE);
            }else if(status.equalsIgnoreCase("distance")){
                holder.disclosureIcon.setVisibility(View.GONE);
                holder.distance.setVisibility(View.VISIBLE);
            }
        }else{
            setPairVisibility(holder,"disclosure");
        }

    }


    @Override
    public Object resolveLayoutItems(Object holder, View view) {
        return null;
    }
}
