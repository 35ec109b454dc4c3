/*
 * Renders product grid cells from a list of string maps holding a title, price and image name.
 * getView reuses a recycled cell or inflates one through newView, which caches the child views in
 * a ViewHolder tag and applies optional fonts from the global app_settings map. setCustomView then
 * applies the per-type text colours and rounded top and bottom backgrounds, and calls bindView to
 * fill in the text and image. Failures are printed and swallowed, so getView returns null when the
 * item lookup or the inflation throws. When hasLabelImage is set, init loads a price icon list and
 * a category icon list from settings.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AsyncImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class ProductsGridViewAdapter extends CustomArrayAdapter  {

	/**
	 * Filled only by init: the main price icon at index 0, then the alternate at index 1 when its
	 * setting exists.
	 */
	private ArrayList<BitmapDrawable> priceIcons = new ArrayList<BitmapDrawable>();
	private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();
	
	/**
	 * Both constructors call init after the superclass constructor, so init sees whatever
	 * hasLabelImage value the superclass left set.
	 */
	public ProductsGridViewAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, res, dataSet, "");
		init();
	}
	public ProductsGridViewAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, boolean wantGps, boolean hasNet, GPSTracker gps) {
		super(context, res, dataSet, wantGps, hasNet, gps, "");
		init();
    }
	
	@Override
	public void init(){
		// When hasLabelImage is false, both icon lists stay empty.
		if (this.hasLabelImage){
			priceIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_price_svc_ico"), mContext));
			categoryIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"), mContext));
			// Alternates are appended only when their keys exist, so each list ends with one or
			// two entries.
			if (IPConstants.app_settings.containsKey("app_price_svc_ico_alternate"))priceIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_price_svc_ico_alternate"), mContext));
			if (IPConstants.app_settings.containsKey("app_category_svc_ico_alternate"))categoryIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico_alternate"), mContext));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null if anything in the try throws, and getView then returns null.
		View view = null;
		ConcurrentHashMap<String, String> currentItem;
		
		try {
			currentItem = mDataSet.get(position);
			// A recycled cell already carries the ViewHolder set in newView, so only the styling
			// and binding run again.
			if (convertView == null) {
				view = newView(parent);
			} else {
				view = convertView;
			}
			// The type indexes title_colors and label_colors, so it must be below the length of
			// both arrays.
			int type = getItemViewType(position);
			setCustomView(view, type, currentItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}

	@Override
	protected void setCustomView(View view, int type, Map<String, String> currentItem) {
		ViewHolder holder;
		try{
			// The tag must be the ViewHolder set by newView; otherwise the cast or the field
			// access throws and is caught below.
			holder = (ViewHolder) view.getTag();
			holder.title.setTextColor(this.title_colors[type]);
			holder.price.setTextColor(this.label_colors[type]);
			
			// Fixed hex colours without a leading '#'; the top half gets a gradient with a corner
			// radius of 4.
			int fillStart = HackyColorParser.parseColor("f5f5f5");
			int fillEnd = HackyColorParser.parseColor("f4f5f7");
			
			GradientDrawable gdDefault = CustomGradientDrawable.getShapedDrawable(null, 4f, fillStart, fillEnd, 0, 0, "round_top");
			holder.topLayout.setBackgroundDrawable(gdDefault);
			
			int fillStartBtm = HackyColorParser.parseColor("ffffff");
			GradientDrawable gdDefaultBtm = CustomGradientDrawable.getShapedDrawable(4f, fillStartBtm, 0, 0, "round_bottom");
			holder.bottomLayout.setBackgroundDrawable(gdDefaultBtm);
			
			view.setTag(holder);
			
			// bindView catches only NumberFormatException, so its other exceptions reach the catch
			// below and the cell stays partly bound.
			bindView(view, currentItem);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected View newView(ViewGroup parent) {
		// Inflation sits outside this try, so an inflation failure propagates to getView's catch.
		View v = mInflater.inflate(this.mRowLayout, parent, false);
		try{
			ViewHolder holder = new ViewHolder();
			holder.smallpic = (AsyncImageView) v.findViewById(R.id.smallpic);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.price = (TextView) v.findViewById(R.id.price);
			
			holder.topLayout = (LinearLayout) v.findViewById(R.id.top_layout);
			holder.bottomLayout = (LinearLayout) v.findViewById(R.id.bottom_layout);
			v.setTag(holder);
			
			// The font and size settings are optional; missing keys keep the layout defaults. If
			// the size setting is not a number, the settings after it are skipped, but the holder
			// is already tagged.
			if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")){ 
				Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android") );
				holder.title.setTypeface(tvTitleTypeface);
			}
			
			if (IPConstants.app_settings.containsKey("app_std_title_table_size")){ 
				holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
			}
			
			// This title colour is replaced on every bind, because setCustomView sets
			// title_colors[type] afterwards.
			holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
			
			if (IPConstants.app_settings.containsKey("app_std_label_table_font_android")){
				Typeface tvHeaderTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_label_table_font_android") );
				holder.price.setTypeface(tvHeaderTypeface);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		return v;
	}
	
	@Override
	protected void bindView(View view, Map<String, String> currentItem) {
		try{
			ViewHolder holder = (ViewHolder) view.getTag();
			
			// An empty title makes the view INVISIBLE, which keeps its space; an empty price uses
			// GONE, which collapses it.
			String title = currentItem.get("title");
			if (StringsUtils.isNotEmpty(title)){
				holder.title.setVisibility(View.VISIBLE);
				// The title is upper-cased only when the setting equals YES, ignoring case;
				// otherwise WordUtils.capitalize upper-cases the first letter of each word, so
				// "red apple" becomes "Red Apple".
				if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase")){ 
					if (IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
						holder.title.setText(title.toUpperCase());
					}else{
						holder.title.setText(WordUtils.capitalize(title));
					}
				}else{
					holder.title.setText(WordUtils.capitalize(title));
				}
			}else{
				holder.title.setVisibility(View.INVISIBLE);
			}
			
			String price = currentItem.get("price");
			if (StringsUtils.isEmpty(price)){
				holder.price.setVisibility(View.GONE);
			}else{
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(price);
			}
			
			// Stays empty when the item has no image, so loadImage receives an empty string.
			String imageUrl = "";
			String image = currentItem.get("image");
			if (StringsUtils.isNotEmpty(image)){
				// Cells always request a fixed "150x150c" size segment, whatever the cell's actual
				// size.
				String imageSize = "150x150"+"c";
				imageUrl = "http://cdn.mobilestudio.example/" + IPConstants.app_settings.get("userid") + "/" + imageSize + "/" + image;
				
				// A border colour of "clear", in any case, gives a transparent background; any
				// other value is parsed as the image view's background colour.
				if(!IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")){
					holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				}else{
					holder.smallpic.setBackgroundColor(0);
				}
			}else{
				holder.smallpic.setBackgroundColor(0);
			}
			
			holder.smallpic.loadImage(imageUrl);	
			holder.smallpic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Caches the child views so that findViewById runs once per inflated cell, not once per bind.
	 */
	private static class ViewHolder {
		AsyncImageView	smallpic;
		TextView 	 	title;
		TextView 	 	price;
		LinearLayout	topLayout;
		LinearLayout	bottomLayout;
	}
	/**
	 * Returns null.
	 */
	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
	
}
