/*
 * Presents courses from a list of concurrent string maps as rows that show a thumbnail, a title
 * and a disclosure arrow. getView reads the item's map, builds a row through newView when none is
 * recycled, and passes it to setCustomView. setCustomView sets the title color and any per-type
 * background and arrow, then calls bindView for the name and the thumbnail load. newView stores a
 * ViewHolder in the row tag and applies font, size, image size and margins from
 * IPConstants.app_settings, and every later step reads its widgets back from that tag.
 */
package com.zentetix.v2.adapters.bookings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import com.zentetix.v2.utils.HackyColorParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Adapter personalizzato per la tabella dei corsi.
 */
public final class CourseSelectionArrayAdapter extends CustomArrayAdapter {

   
    /**
     * An empty string goes to the four-argument base constructor as its last argument; no field of
     * this class keeps it.
     */
    public CourseSelectionArrayAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        super(context,res,dataSet,"");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched before any view work, so position must be a valid index into the
        // data set.
        Map<String, String> currentItem = mDataSet.get(position);
        View view = convertView;
        if (convertView == null) {
            view = newView(parent);
        }
	// The view type indexes bookingRowColors and disclosureIcons in setCustomView, so it must stay
	// below the size of each one that is used.
	int type = getItemViewType(position);
	setCustomView(view,type,currentItem);
        return view;
    }
    
    protected void setCustomView(View v,int type,Map<String,String> currentItem) {
     
        ViewHolder holder = (ViewHolder) v.getTag();
	// Every row gets booking_title_color on each bind, which replaces the color newView applied
	// from app_std_title_table_color.
	holder.title.setTextColor(booking_title_color);
        

        // colorazioni di sfondo se ci sono
        if (bookingRowColors.length > 0) {
            ColorDrawable bgColor = new ColorDrawable(bookingRowColors[type]);
            // The alpha applies to the rowBg image; the same type color is then set on that image
            // and on the container behind it.
            holder.rowBg.setAlpha(bookingRowAlpha);
            holder.rowBg.setBackgroundColor(bookingRowColors[type]);
            
            holder.rowContainer.setBackgroundColor(bookingRowColors[type]);
        }

        // disclosure diversi se ci sono
        if (disclosureIcons.size() > 0) {
            // The arrow image is chosen by type only when disclosureIcons has entries; otherwise
            // the arrow keeps its current drawable.
            holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
        }
        
        bindView(v, currentItem);
    }
    
    @Override
   protected View newView(ViewGroup parent){
        View v = mInflater.inflate(mRowLayout, parent, false);
        final ViewHolder holder = new ViewHolder();
        // Each lookup assumes the row layout defines these ids; the casts fix the widget types the
        // layout must use.
        holder.smallpic     = (ImageView) v.findViewById(R.id.smallpic);
        holder.title        = (TextView) v.findViewById(R.id.title);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
	holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
	holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
        
        // GESTIONE FONT
        if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
            // The font is loaded from the assets "fonts/" folder, using the file name held in the
            // setting.
            Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
            holder.title.setTypeface(tvTitleTypeface);
        }
        // GESTIONE FONT SIZE
        if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
            holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")).floatValue());
        }
        // GESTIONE COLORE TITOLO
        holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
        
        int left_margin = 0;
        int right_margin = 0;
        
        // Both margins stay 0 when their setting is missing. With full width set to "NO", a right
        // setting of 10 becomes 30 and a left setting of 10 becomes 32; in every other case each
        // gets 5 added, giving 15.
        if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
            if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")).intValue() + 20;
            }
            if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")).intValue() + 22;
            }
        } else {
            if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")).intValue() + 5;
            }
            if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")).intValue() + 5;
            }
        }
        // Each size setting must be an integer string; it is multiplied by mDensity and rounded,
        // so a height of 40 at density 1.5 gives 60 pixels.
        RelativeLayout.LayoutParams picLayorout = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity), Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
        // The thumbnail takes the computed left margin and a fixed 5 on its other sides; the arrow
        // below takes 10 on its left and the computed right margin.
        picLayorout.setMargins(left_margin, 5, 5, 5);
        holder.smallpic.setLayoutParams(picLayorout);
        RelativeLayout.LayoutParams disclosureLayorout = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams(); 
        disclosureLayorout.setMargins(10, 0, right_margin, 0);
        holder.disclosureIcon.setLayoutParams(disclosureLayorout);
               
       
        // setCustomView and bindView cast this tag back to ViewHolder, so rows handed to them must
        // come from newView.
        v.setTag(holder);
        return v;
    }  
    
    @Override
    protected void bindView(View view, Map<String, String> currentItem) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The name is used untrimmed and is uppercased when the setting equals "YES" in any letter
        // case.
        String course_name = currentItem.get("name");
        
        if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES"))
            holder.title.setText(course_name.toUpperCase());
        else
            holder.title.setText(course_name);
        
        String imageUrl = "";
        // The "image" key must be present in every item, since its value is trimmed directly.
        String image = currentItem.get("image").trim();
        
        if(image.length() > 0) {
            String imageSize = "";
            // The size segment matches the thumbnail's pixel size from newView: width 60 and
            // height 40 at density 1.5 give "90x60c".
            imageSize = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)) + "x" + String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)) + "c";
            // The URL joins a fixed CDN base, the userid setting, the size segment and the image
            // name with slashes.
            imageUrl = "http://cdn.mobile-builder.example/" + IPConstants.app_settings.get("userid") +"/"+ imageSize +"/"+ image;
            // The value "clear" gives a transparent background (0); any other value is parsed as a
            // color and set behind the thumbnail.
            if (!IPConstants.app_settings.get("app_std_img_border_color").equals("clear"))
		holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
            else
		holder.smallpic.setBackgroundColor(0);
        } else {
            // With no image, imageUrl stays empty, so the loader shows default_icon, the image
            // configured for empty URIs.
            holder.smallpic.setBackgroundColor(0);
        }
        
        // resetViewBeforeLoading blanks the recycled ImageView so an earlier row's picture is not
        // shown during the 500 ms delay; results are cached on disc only, not in memory.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                  .showImageForEmptyUri(R.drawable.default_icon)
                  .resetViewBeforeLoading(true)
                  .delayBeforeLoading(500)
                  .cacheInMemory(false)
                  .cacheOnDisc(true)
                  .build();
        
        // Both listeners are empty, so the loader alone sets the bitmap on holder.smallpic.
        mImageLoader.displayImage(imageUrl, holder.smallpic, displayOptions, new ImageLoadingListener() {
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
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            
        }
      });
    } 
    
    /**
     * Filled once per row in newView and reused on every bind, which saves repeated findViewById
     * lookups.
     */
    private static class ViewHolder {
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
