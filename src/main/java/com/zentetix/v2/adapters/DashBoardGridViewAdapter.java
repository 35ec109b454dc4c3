/*
 * Grid adapter for a single dashboard page, where each item is a string map. Its title_key and
 * icon_key values name app settings entries that hold the title text and icon, and its
 * android_controller value is stored on the cell under R.id.uniqueid for the pager's click handler
 * to read. Every bind applies title visibility, font, size and color and the icon tint from app
 * settings, so a recycled cell never keeps another item's state.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.widgets.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class DashBoardGridViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<ConcurrentHashMap<String, String>> mDataSet;
	private final int mRowLayout;
	

    /**
     * Stored as the cell's plain tag so findViewById runs once per inflated cell; the keyed tag
     * set at the end of getView does not overwrite it.
     */
    static private class ViewHolder {
        LinearLayout rowContainer;
    	TextView tvViewName;
        ImageView icon;
    }
    
    
	public DashBoardGridViewAdapter(Context context, int rowLayout, List<ConcurrentHashMap<String, String>> dataSet) {
		
		  this.mDataSet = dataSet;
		  this.mContext = context;
		  mRowLayout = rowLayout;
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
    	             
    	ViewHolder holder;

    	if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(mRowLayout, parent, false);

            holder = new ViewHolder();

            holder.icon   = (ImageView)convertView.findViewById(R.id.ivToolIcon);
            holder.tvViewName = (TextView) convertView.findViewById(R.id.tvToolTitle);
        	holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.llToolRow);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

    	ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

    	String title = "";
    	
    	// Resets the background to fully transparent on every bind, because cells are recycled.
    	holder.rowContainer.setBackgroundColor(0);

    	
    	// Titles are hidden only when the setting equals "YES" in any letter case.
    	if(IPConstants.app_settings.containsKey("app_std_dashboard_hide_title") && 
    			IPConstants.app_settings.get("app_std_dashboard_hide_title").equalsIgnoreCase("YES")) {
    		
	    	holder.tvViewName.setVisibility(View.GONE);
	    	
    	} else {

	    	holder.tvViewName.setVisibility(View.VISIBLE);

	    	// A non-numeric font size throws here and skips the color step, but the title text
	    	// below is still set.
	    	try {
	    		
				if(IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_android")) {
					
					Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_dashboard_title_table_font_android"));
					holder.tvViewName.setTypeface(tvTitleTypeface);
					
				}
	    		
				if(IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_size")) {

					holder.tvViewName.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_dashboard_title_table_font_size")));
					
				}

				if(IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_color")) {

					holder.tvViewName.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_dashboard_title_table_font_color")));
					
				}

				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	    	
	        final String title_key = currentItem.get("title_key");
	        // The item's title_key names the settings entry that holds the displayed text.
	        title = IPConstants.app_settings.get(title_key);
	        holder.tvViewName.setText(title);
	        
    	}
    	
        final String icon_key  = currentItem.get("icon_key");
        final String view_name = currentItem.get("android_controller");
                
		// Stays null, meaning no tint, when the setting is missing or empty; otherwise both
		// entries get the same color.
		int[] colorsTint=null;
		
		if(IPConstants.app_settings.containsKey("navigation_icon_tint_color")){

			String value = IPConstants.app_settings.get("navigation_icon_tint_color");

			if(StringUtils.isNotEmpty(value)){

				colorsTint = new int[2];
				colorsTint[0] = HackyColorParser.parseColor(IPConstants.app_settings.get("navigation_icon_tint_color"));
				colorsTint[1] = colorsTint[0];
			}
		}

		Drawable ico = BitmapLoader.getMaskedImage(IPConstants.app_settings.get(icon_key), mContext, colorsTint);
		if(null!=ico){
			holder.icon.setImageDrawable(ico);
		} else {
			// Clears a recycled cell's old icon when this item's image cannot be loaded.
			holder.icon.setImageDrawable(null);
		}
		
		// Read back in DashBoardPagerAdapter's click listener to choose the activity to start.
		convertView.setTag(R.id.uniqueid, view_name);
                        
        return convertView;

    }

	@Override
	public int getCount() {
		
		if(mDataSet != null){
			return mDataSet.size();
		}else{
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItem(int position) {
		
        // The index wraps around the list size, so with 5 items position 7 reads item 2; the
        // result is the item's "url" field.
        String url = mDataSet.get(position % mDataSet.size()).get("url");
		
		return url;
	}

	
}
