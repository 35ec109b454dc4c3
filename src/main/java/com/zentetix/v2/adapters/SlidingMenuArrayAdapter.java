/*
 * Renders sliding menu rows whose title and icon are found indirectly through keys in the global
 * app_settings map. Rows come from a list of SectionListItem maps when mFao is empty, or from the
 * map dataset when it is set. init builds the two alternating row colors, and newView inflates a
 * row and caches its views, applying fonts from settings. setCustomView then applies the adapter
 * alpha before bindView sets the title, the optionally tinted icon and a controller tag on the
 * row.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class SlidingMenuArrayAdapter extends CustomArrayAdapter {
        private static class ViewHolder {
        TextView tvViewName;
        LinearLayout rowContainer;
        ImageView icon;
    }
    /**
     * Starts as a white pair and is replaced in init; its two entries make the rows alternate by
     * position.
     */
    private ColorDrawable[] menuRowColors = {new ColorDrawable(Color.WHITE), new ColorDrawable(Color.WHITE)};
    /**
     * When this is empty, getView reads from the SectionListItem list; only the map constructor
     * sets it.
     */
    private String mFao = "";
    AppPreference mAppPreference;

    public SlidingMenuArrayAdapter(Context context, int res, CopyOnWriteArrayList<SectionListItem> items) {
        super(context, res, items);
        init();
    }

    public SlidingMenuArrayAdapter(Context context, int res,CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String fao) {
        super(context, res, dataSet, "");
        mFao = fao;
        init();
    }

    @Override
    public void init() {
        final String ROW_COLOR = "app_std_menu_row_table_color";
        final String ROW_ALTERNATE_COLOR = "app_std_menu_row_table_alternate_color";

        // Both color keys must be present, because their values are dereferenced; a value of clear
        // means transparent.
        int[] colors = new int[2];
        colors[0] = IPConstants.app_settings.get(ROW_COLOR).equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get(ROW_COLOR));
        colors[1] = IPConstants.app_settings.get(ROW_ALTERNATE_COLOR).equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser.parseColor(IPConstants.app_settings.get(ROW_ALTERNATE_COLOR));
        menuRowColors=new ColorDrawable[]{new ColorDrawable(colors[0]),new ColorDrawable(colors[1])};


        mAppPreference = AppPreference.getInstance(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {
            view = newView(parent);
        } else {
            view = convertView;
        }

        final int type = getItemViewType(position);

        // A null map leaves a recycled row showing its previous content, but the background is
        // still set below.
        if(StringsUtils.isEmpty(mFao)){
            SectionListItem sectItem = (SectionListItem) mObjDataSet.get(position);
            Map<String, String> currentItem = sectItem.map;
            if(currentItem != null)
                setCustomView(view, type, currentItem);
        }else{
            ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
            if (currentItem != null)
                setCustomView(view, type, currentItem);

        }
        // Even positions use the first color and odd positions the second, so positions 0, 1 and 2
        // get row, alternate, row. Each row gets a new ColorDrawable with that color rather than
        // the shared instance.
        view.setBackgroundDrawable(new ColorDrawable(menuRowColors[position % menuRowColors.length].getColor()));
        return view;
    }

    @Override
    protected void setCustomView(View v, int type, Map<String, String> currentItem) {
        ViewHolder tag = (ViewHolder) v.getTag();

        // Sets the adapter alpha on both shared row colors on every bind.
        if(menuRowColors.length > 0){
            for (ColorDrawable color : menuRowColors) {
                color.setAlpha(alpha);
            }
        }

        bindView(v,currentItem);
    }



    @Override
    protected View newView(ViewGroup parent) {
        View v = mInflater.inflate(mRowLayout, parent, false);

        // create a ViewHolder to reduce the subsequent
        // layout retrieval calls
        ViewHolder holder = new ViewHolder();

        // Only NumberFormatException from the size setting is caught. The holder is still tagged,
        // but after a failed size the color step is skipped.
        try {
            holder.icon = (ImageView) v.findViewById(R.id.row_icon);
            holder.tvViewName = (TextView) v.findViewById(R.id.row_title);
            holder.rowContainer = (LinearLayout) v.findViewById(R.id.row_layout);

            //Font & color for title.
            if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_android")) {
                Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_menubar_title_table_font_android"));
                holder.tvViewName.setTypeface(tvTitleTypeface);
            }

            if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_size")) {
                float tSize = Float.valueOf(IPConstants.app_settings.get("app_std_menubar_title_table_font_size"));
                holder.tvViewName.setTextSize(tSize);
            }

            if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_color")) {
                String textColor = IPConstants.app_settings.get("app_std_menubar_title_table_font_color");
                holder.tvViewName.setTextColor(HackyColorParser.parseColor(textColor));
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        v.setTag(holder);
        return v;
    }


    @Override
    protected void bindView(View view, Map<String, String> currentItem) {
        // Any exception is printed, and the row is left partly bound, keeping whatever steps ran
        // before it.
        try{


        ViewHolder holder = (ViewHolder) view.getTag();

        // title_key names a settings key, and that key's value is the text shown; a missing key
        // sets null, which leaves the title empty.
        String titleKey = currentItem.get("title_key");
        String title =  IPConstants.app_settings.get(titleKey);
        holder.tvViewName.setText(title);

        String iconKey = currentItem.get("icon_key");

        // Null means no tint. A tint color is copied into both entries of a two-entry array for
        // getMaskedImage.
        int[] colors = null;

        // Check if user has color choice for icon picture
        if (IPConstants.app_settings.containsKey("navigation_icon_tint_color")) {
        	String color = IPConstants.app_settings.get("navigation_icon_tint_color");

            if (StringUtils.isNotEmpty(color)) {
                int colorBase = HackyColorParser.parseColor(IPConstants.app_settings.get("navigation_icon_tint_color"));
                colors = new int[] {colorBase, colorBase};
            }
        }

        //Get the final Icon by applying the mask if necessary.
        Drawable ico = BitmapLoader.getMaskedImage(
        		IPConstants.app_settings.get(iconKey),
        		mContext,
        		colors
        );

        // A null icon clears the image already on the view.
        if (ico != null) {
        	holder.icon.setImageDrawable(ico);
        } else {
        	holder.icon.setImageDrawable(null);
        }


        // The item's android_controller value is stored on the row under R.id.uniqueid, so code
        // holding the view can read it.
        view.setTag(R.id.uniqueid, currentItem.get("android_controller"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public Object resolveLayoutItems(Object holder, View view) {
        return null;
    }
}
