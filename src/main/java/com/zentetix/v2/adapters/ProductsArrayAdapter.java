/*
 * Builds and styles the rows of a product list backed by a list of string maps, where each map may
 * carry title, subtitle, price, category, distance and image values. Rows are inflated once in
 * newView, which applies fonts, sizes and margins from the shared app settings map and stores the
 * child views in a ViewHolder set as the row tag. getView reuses recycled rows and calls
 * setCustomView, which applies per-view-type colors, backgrounds and label icons and then calls
 * bindView to fill in text, choose between the distance label and the disclosure icon, rearrange
 * layout rules and start an asynchronous image load. init must run before any row is styled,
 * because setCustomView indexes the icon lists by view type.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.TableRow;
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

public class ProductsArrayAdapter extends CustomArrayAdapter {
	
	/**
	 * Image label icons indexed by view type, filled by init: index 0 comes from the primary
	 * setting and index 1 exists only when the alternate setting key is present.
	 */
	private ArrayList<BitmapDrawable> priceIcons = new ArrayList<BitmapDrawable>();

    private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();

    public ProductsArrayAdapter(Context ctx, int layoutMenuItem,
                                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
    	
        super(ctx, layoutMenuItem, dataSet, "");
        
        // Both constructors end here, so the icon lists are filled before the first getView call.
        init();
    }

    public ProductsArrayAdapter(Context ctx, int layoutMenuItem,
                                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, boolean wantGPS, boolean hasNet, GPSTracker gps) {
    	
        super(ctx, layoutMenuItem, dataSet, wantGPS, hasNet, gps,
                             "");
        
        init();
    }
    

    @Override
	public void init() {
		// When label images are off, both lists stay empty and setCustomView uses the font icons
		// instead.
		if(hasLabelImage) {
	   		// The result is cast to BitmapDrawable, so the loader must return a bitmap-backed
	   		// drawable for these settings values.
	   		priceIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_price_svc_ico"), mContext));
	   		categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"), mContext));
	   		if(IPConstants.app_settings.containsKey("app_price_svc_ico_alternate")) {
	   			priceIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_price_svc_ico_alternate"), mContext));
	   		}
	   		if(IPConstants.app_settings.containsKey("app_category_svc_ico_alternate")) {
	   			categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico_alternate"), mContext));
	   		}
	   	}
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Any exception while building the row is printed and the view is returned as it stands;
        // if newView itself threw, null is returned.
        try {
        	ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
        	// A recycled row already has its holder and inflation-time styling, so newView and its
        	// settings parsing run only for fresh rows.
        	if(convertView == null) {
        		view = newView(parent);
        	} else {
        		view = convertView;
        	}
        	// The view type is the index into the per-type color arrays, background list and icon
        	// lists used in setCustomView, so it must be within all their bounds.
        	int type = getItemViewType(position);
        	setCustomView(view, type, currentItem);
        	
           } catch (Exception e) {
        	   e.printStackTrace();
           } 
        return view;
    }
    
    
    
    /** 
     * Applies the per-type colors, backgrounds and label icons, then binds the row data.
     */
    @Override
    protected void setCustomView(final View v, final int type, final Map<String, String> currentItem) {
    	try {
    		// The holder was attached as the tag in newView; a view not created there has no
    		// holder and fails here, which the catch below absorbs.
    		ViewHolder holder = (ViewHolder) v.getTag();
			// These per-type colors replace the settings colors newView gave the title and
			// subtitle, because setCustomView runs after newView on every bind.
			holder.title.setTextColor(title_colors[type]);
    		holder.subtitle.setTextColor(subtitle_colors[type]);
    		holder.price.setTextColor(label_colors[type]);
    		holder.category.setTextColor(label_colors[type]);
    		holder.priceTvIcon.setTextColor(listLabelColors.get(type));
    		holder.categoryTvIcon.setTextColor(listLabelColors.get(type));
    		// A prebuilt distance background wins; otherwise a rounded shape is built on each
    		// bind, only when all three distance settings exist, and with none of them the
    		// background is left untouched.
    		if (distanceBg != null)
    			holder.distance.setBackgroundDrawable(distanceBg);
    		else if (IPConstants.app_settings
    				.containsKey("app_std_distance_border_radius")
    				&& IPConstants.app_settings
    						.containsKey("app_std_distance_bg_color")
    				&& IPConstants.app_settings
    
    						.containsKey("app_std_distance_border_color")) {
    
    			// A non-numeric radius setting throws NumberFormatException here, which the catch
    			// at the end of the method prints, skipping the rest of the styling.
    			float roundRadius = Float
    					.parseFloat(IPConstants.app_settings
    							.get("app_std_distance_border_radius"));
    			int distanceBgColor = HackyColorParser
    					.parseColor(IPConstants.app_settings
    							.get("app_std_distance_bg_color"));
    			int borderColor = HackyColorParser
    					.parseColor(IPConstants.app_settings
    							.get("app_std_distance_border_color"));
    
    			GradientDrawable gradientDrawable = CustomGradientDrawable
    					.getShapedDrawable(roundRadius, distanceBgColor,
    							borderColor, 1, null);
    			holder.distance.setBackgroundDrawable(gradientDrawable);
    
    		}
    		
    		// Marks a missing bitmap at this type's index so the color fallback below also covers
    		// that case.
    		boolean bitmapEmtpy = false;
    		int bgSize = rowBackgrounds.size();
    		if(bgSize > 0) {
    			BitmapDrawable currentBitmap = rowBackgrounds.get(type);
    			if(currentBitmap != null) {
    				holder.rowBg.setImageDrawable(currentBitmap);
    			} else {
    				bitmapEmtpy = true;
    			}
    		} 
    		// Example: no row backgrounds at all, or a list whose entry for this type is null,
    		// both fall back to the type's color; the ColorDrawable is the same object for every
    		// row of that type, so setAlpha changes it for all of them.
    		if((bgSize == 0) || bitmapEmtpy) {
    			ColorDrawable bg = colorDrawables[type];
    			bg.setAlpha(alpha);
    			holder.rowContainer.setBackgroundDrawable(bg);
    		}
    		// The image icon is used only when label images are enabled and loaded; otherwise the
    		// font icon is set by key at size 13. Which of the two is actually visible is decided
    		// later in bindView.
    		if(this.hasLabelImage && priceIcons.size() > 0) {
    			holder.priceIcon.setImageDrawable(priceIcons.get(type));
    		} else {
    			holder.priceTvIcon.setIconByKey("icon_price");
    			holder.priceTvIcon.setIconSize(13);   			
    		}
    		if(this.hasLabelImage && categoryIcons.size() > 0) {
    			holder.categoryIcon.setImageDrawable(categoryIcons.get(type));
    		} else {
    			holder.categoryTvIcon.setIconByKey("icon_category");
    			holder.categoryTvIcon.setIconSize(13);
    		}
    		// Disclosure icons are optional; with an empty list the row keeps whatever the layout
    		// supplies.
    		if(disclosureIcons.size() > 0) {
    			holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
    		}
    		
    		// bindView runs last so its visibility, color and layout choices, such as the iconless
    		// label colors, override what was applied above.
    		bindView(v, currentItem);	
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /** 
     * Gets called for each row to generate a new view.
     */
	@Override
    protected View newView(ViewGroup parent) {
        // Inflated against the parent without attaching, so the row XML's layout params are
        // resolved and the list attaches the row itself.
        final View v = mInflater.inflate(mRowLayout, parent, false);
        try {
			ViewHolder holder = new ViewHolder();
			v.setTag(holder);
			holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.category = (TextView) v.findViewById(R.id.category);
			holder.priceIcon = (ImageView) v.findViewById(R.id.icon_1);
			holder.categoryIcon = (ImageView) v.findViewById(R.id.icon_2);
			holder.priceTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
			holder.categoryTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_2);
			holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
			holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
			holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
			holder.distance = (TextView) v.findViewById(R.id.distance);
			holder.tableLabel = (TableLayout) v.findViewById(R.id.row_details);
    			

    		// The font is loaded from the assets fonts folder each time a row is inflated, using
    		// the file name held in the setting.
    		if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
    			Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
    			holder.title.setTypeface(tvTitleTypeface);
			}
			if(IPConstants.app_settings.containsKey("app_std_title_table_size")) {
				holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")).floatValue());
			}

			// Unlike the font and size, the title color key is read without a containsKey check,
			// so the setting is expected to be present.
			holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
			
			if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
    			Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
    			holder.subtitle.setTypeface(tvSubtitleTypeface);
			}
			if(IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
				holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")).floatValue());
			}
			holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));
	
			if(IPConstants.app_settings.containsKey("app_std_label_table_font_android")) {
    			Typeface tvHeaderTypeface = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_label_table_font_android"));
    			holder.price.setTypeface(tvHeaderTypeface);
    			holder.category.setTypeface(tvHeaderTypeface);
			}
			
			
			// Margins stay in raw pixels and are not scaled by density. Example: a right margin
			// setting of 10 gives 30 when the table is not full width and 15 otherwise; a left
			// setting of 10 gives 32 or 15.
			int rowRightMargin = 0;
			int rowLeftMargin = 0;
			
			// Only an explicit NO counts as not full width; a missing key or any other value takes
			// the else branch.
			if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
					rowRightMargin = (Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")).intValue()) + 20;
				}
				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					rowLeftMargin  = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")).intValue() + 22;
				}
			} else {
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
					rowRightMargin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")).intValue() + 5;
				}
				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					rowLeftMargin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")).intValue() + 5;
				}
			}
			
			// The image size settings are in dp and scaled by density: width 60 at density 1.5
			// gives 90 px. Both keys are parsed unconditionally, and a parse failure is caught
			// below, returning a partly styled row.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity), 
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
			params.setMargins(rowLeftMargin, 5, 5, 5);
			holder.smallpic.setLayoutParams(params);
			
			
			// Reuses the disclosure icon's existing params, so the layout must place it in a
			// RelativeLayout.
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)holder.disclosureIcon.getLayoutParams();
			params2.setMargins(10, 0, rowRightMargin, 0);
			holder.disclosureIcon.setLayoutParams(params2);
    			
        } catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return v;
	}
	
	
	@Override
	public Object resolveLayoutItems(Object object, View v) {
		return null;
	}

    /**
     * Bind UI elements
     */
    @Override
	protected void bindView(final View view, final Map<String, String> currentItem) {
    	try {
				
    		ViewHolder holder = (ViewHolder) view.getTag();
    		
			// bind data 
    		String title = currentItem.get("title");
    		// With the uppercase setting YES the title is fully upper-cased; otherwise WordUtils
    		// capitalizes each whitespace-separated word, so red shoes becomes Red Shoes. An empty
    		// title is INVISIBLE rather than GONE so the views anchored below it keep their place.
    		if(StringsUtils.isNotEmpty(title)) {
    			holder.title.setVisibility(View.VISIBLE);
    			if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES") ) {
        			holder.title.setText(title.toUpperCase());
        		} else {
        			holder.title.setText(WordUtils.capitalize(title));
        		}
    		} else {
    			holder.title.setVisibility(View.INVISIBLE);
    		}
    		
    		
    		String subtitle = currentItem.get("subtitle");
    		
    		// An empty subtitle is GONE, so it takes no space in the row.
    		if(StringsUtils.isNotEmpty(subtitle)) {
    			holder.subtitle.setText(StringsUtils.capitalizeFirstLetter(subtitle));
    			holder.subtitle.setVisibility(View.VISIBLE);
    		} else {
    			holder.subtitle.setVisibility(View.GONE);
    		}
    		
    		String price = currentItem.get("price");
    		
    		String category = currentItem.get("category");
    		
    		// For each label, an empty value hides its text and both icon forms; otherwise exactly
    		// one icon form is shown, the image when hasLabelImage is set and the font icon when
    		// not.
    		if(StringsUtils.isEmpty(price)) {
    			holder.price.setVisibility(View.GONE);
    			holder.priceIcon.setVisibility(View.GONE);
    			holder.priceTvIcon.setVisibility(View.GONE);
    		} else {
    			if(hasLabelImage) {
    			holder.priceIcon.setVisibility(View.VISIBLE);
    			holder.priceTvIcon.setVisibility(View.GONE);
    			} else {
    				holder.priceIcon.setVisibility(View.GONE);
    				holder.priceTvIcon.setVisibility(View.VISIBLE);
    				holder.price.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    				holder.priceTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    			}
    			holder.price.setVisibility(View.VISIBLE);
    	        holder.price.setText(price);
    		}
    		if(StringsUtils.isEmpty(category)) {
    			holder.category.setVisibility(View.GONE);
    			holder.categoryIcon.setVisibility(View.GONE);
    			holder.categoryTvIcon.setVisibility(View.GONE);
    		} else {
    			if(hasLabelImage) {
    			holder.categoryIcon.setVisibility(View.VISIBLE);
    			holder.categoryTvIcon.setVisibility(View.GONE);
    			} else {
    				holder.categoryIcon.setVisibility(View.GONE);
    				holder.categoryTvIcon.setVisibility(View.VISIBLE);
    				holder.category.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    				holder.categoryTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    			}
    			holder.category.setVisibility(View.VISIBLE);
    	        holder.category.setText(StringsUtils.capitalizeFirstLetters(category));
    		}
    		
    		// Iconless mode runs after the choices above and overrides them: all four icons are
    		// hidden and price and category become colored chips using the date and category color
    		// settings. The price view's params must be TableRow params.
    		if(IPConstants.app_settings.containsKey("iconless_label_settings") && IPConstants.app_settings.get("iconless_label_settings").equalsIgnoreCase("YES") ) {
    			holder.priceIcon.setVisibility(View.GONE);
        		holder.categoryIcon.setVisibility(View.GONE);
    			holder.priceTvIcon.setVisibility(View.GONE);
    			holder.categoryTvIcon.setVisibility(View.GONE);
    			
    			TableRow.LayoutParams params = (TableRow.LayoutParams)holder.price.getLayoutParams();
                params.setMargins(0, 0, 5, 0);
                holder.price.setLayoutParams(params);
    			
    			
    			holder.price.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_date_text_color")));
    			holder.price.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_date_bg_color")));
    			holder.category.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_category_text_color")));
    			holder.category.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_category_bg_color")));

    	        holder.price.setPadding(5, 3, 5, 3);
    	        holder.category.setPadding(5, 3, 5, 3);
        	}
    		
    		// Show the distance only with a usable GPS fix and a non-zero distance, otherwise the disclosure icon
    		boolean wantGPSTouse = false;
    		// The distance is shown only with network, GPS wanted, a tracker with a position other
    		// than 0,0, and a non-empty distance other than 0, 0.0 or 0.00; in every other case
    		// the first branch shows the disclosure icon.
    		if(hasNet && wantGPS && ((gpsTracker != null) && (gpsTracker.getLatitude() != 0.0 || gpsTracker.getLongitude() != 0.0)) &&
    				(!StringsUtils.isEmpty(currentItem.get("distance")) && !StringsUtils.isEmpty(currentItem.get("distance")))
    				&& !currentItem.get("distance").equals("0") && !currentItem.get("distance").equals("0.00") && !currentItem.get("distance").equals("0.0")) {
    			wantGPSTouse = false;
    		} else {
    			wantGPSTouse = true;
    		}
    		if(wantGPSTouse) {
    			setPairVisibility(holder, "disclosure");
    		} else {
    			String distance = currentItem.get("distance");
    			// The disclosure icon is shown first, so a distance that fails the checks or
    			// parsing below leaves the disclosure icon visible.
    			setPairVisibility(holder, "disclosure");
				// Values with a comma are skipped since BigDecimal expects a dot decimal;
				// otherwise the value is rounded through NumberUtils at scale 2 and shown with a
				// Km suffix, and a non-numeric value throws here and is caught.
				if(StringsUtils.isNotEmpty(distance) && !distance.contains(",")) {
					try {
						distance = NumberUtils.round(new BigDecimal(distance), 2, true).toString();
						
					

						holder.distance.setText(distance + " Km");
						setPairVisibility(holder, "distance");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
    		}
    		
    		
    		// Distance styling is applied only when it is visible; its layout is replaced only
    		// when the right margin setting exists, placing it below the title at the parent's
    		// right edge with that margin.
    		if(holder.distance.getVisibility() == View.VISIBLE) {
    			
    			if(IPConstants.app_settings.containsKey("app_std_distance_color")) {
    				holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
    			}
    			if(IPConstants.app_settings.containsKey("app_std_distance_size")) {
    				holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")).floatValue());
    			}
    			
    			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			int distance_right_margin = 0;
    			if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
    				distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
    				params2.setMargins(0, 0, distance_right_margin, 0);
    				params2.addRule(RelativeLayout.BELOW, R.id.title);
    				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    				holder.distance.setPadding(5, 5, 5, 5);	
    				holder.distance.setLayoutParams(params2);
    			} 
    		}
    		
    		// RelativeLayout keeps one anchor per rule verb, so each rebind of a recycled row
    		// overwrites LEFT_OF with whichever of distance or disclosure is visible, keeping the
    		// subtitle and the label table clear of it.
    		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)holder.subtitle.getLayoutParams();
    		params2.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
    		params2.addRule(RelativeLayout.BELOW, R.id.title);
    		if(holder.distance.getVisibility() == View.VISIBLE) {
    			params2.addRule(RelativeLayout.LEFT_OF, R.id.distance);
    		} else if(holder.disclosureIcon.getVisibility() == View.VISIBLE) {
    			params2.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
    		}
    		holder.subtitle.setLayoutParams(params2);
    		
    		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)holder.tableLabel.getLayoutParams();
    		params3.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
    		
    		
    	    params3.addRule(RelativeLayout.BELOW, R.id.subtitle);
    	    if(holder.distance.getVisibility() == View.VISIBLE) {
    			params3.addRule(RelativeLayout.LEFT_OF, R.id.distance);
    		} else if(holder.disclosureIcon.getVisibility() == View.VISIBLE) {
    			params3.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
    		}
    		holder.tableLabel.setLayoutParams(params3);
    		
			// With no image the URL stays empty, and the loader then shows default_icon through
			// showImageForEmptyUri.
			String imageUrl = "";
			String image = currentItem.get("image");
			if(StringsUtils.isNotEmpty(image)) {
				// The size segment is the density-scaled image size plus a c suffix: width and
				// height 60 at density 2 give 120x120c. The URL joins the userid setting, this
				// segment and the image name.
				String size = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity)) + "x" + 
			String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity)) + "c";
	    		imageUrl = "http://images.demo-host.example/" + IPConstants.app_settings.get("userid") + "/" + size + "/" + image;

				// The border color setting clear gives a transparent background (0); any other
				// value is parsed as the color behind the picture.
				if(!IPConstants.app_settings.get("app_std_img_border_color").equals("clear")) {
					holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
				} else {
					holder.smallpic.setBackgroundColor(0);
				}
    	}  else {
    		holder.smallpic.setBackgroundColor(0);
    	}
			
			// Options are rebuilt on each bind; resetting the view before loading keeps a recycled
			// row from showing the previous item's image during the 500 ms delay, and images are
			// cached on disk only.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_icon)
			.resetViewBeforeLoading(true)
			.delayBeforeLoading(500)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.build();
			// The listeners are empty, so loading progress and failures have no effect beyond what
			// the options configure.
			mImageLoader.displayImage(imageUrl, holder.smallpic, options, new ImageLoadingListener() {
	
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
				public void onProgressUpdate(String imageUri, View view,
						int current, int total) {
				}
			});
		
		
    	} catch (NumberFormatException e) {
			e.printStackTrace();
		}
						
	}

    /**
     * The status distance, in any case, shows the distance and hides the disclosure icon; any
     * other string does the reverse, so exactly one of the two is visible afterwards.
     */
    private void setPairVisibility(ViewHolder holder, String status) {
		if(status.equalsIgnoreCase("distance")) {
			holder.disclosureIcon.setVisibility(View.GONE);
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.disclosureIcon.setVisibility(View.VISIBLE);
			holder.distance.setVisibility(View.GONE);
		}
    }

	/**
	 * Holds the child views looked up once in newView, so later binds avoid repeated findViewById
	 * calls.
	 */
	private static class ViewHolder {
		ImageView smallpic;
		TextView title;
		TextView subtitle;
		TextView price;
		TextView category;
		ImageView priceIcon;
		ImageView categoryIcon;
		AwesomeTextView priceTvIcon;
		AwesomeTextView categoryTvIcon;
		ImageView disclosureIcon;
		ImageView rowBg;
		FrameLayout rowContainer;
		TextView distance;
		TableLayout tableLabel;
	}
    
}
