/*
 * Turns a list of string maps describing news items (title, subtitle, date, category, distance,
 * image) into list rows. getView reuses or inflates a row: newView finds the child views once,
 * applies fonts, sizes and margins from IPConstants.app_settings, and stores a ViewHolder as the
 * row's tag. setCustomView then applies colors, backgrounds and icons for the row's view type, and
 * ends by calling bindView. bindView fills the texts, chooses between a distance badge and a
 * disclosure icon, rewires layout rules and requests the thumbnail. Icon lists filled once in init
 * are indexed by view type, and most styling reads the shared settings map on every bind.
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
import com.zentetix.v2.utils.TimeDateUtils;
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

public final class NewsArrayAdapter extends CustomArrayAdapter {
	
	/**
	 * Icons indexed by row view type: entry 0 comes from the standard calendar icon setting and
	 * entry 1 from the alternate one when that key exists; categoryIcons follows the same scheme.
	 */
	private ArrayList<BitmapDrawable> dateIcons = new ArrayList<BitmapDrawable>();
	private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();

	/**
	 * init runs after the superclass constructor because it reads hasLabelImage and mContext,
	 * which this class inherits rather than declares.
	 */
	public NewsArrayAdapter(Context context, int viewRes, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, viewRes, dataSet, "");
	    init();
	}
	
	public NewsArrayAdapter(Context context, int viewRes,CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,boolean wantGPS,boolean hasNet,GPSTracker gpsTracker){
		super(context, viewRes, dataSet, wantGPS, hasNet, gpsTracker,"");
	    init();
	}

	@Override
	public void init() {
		// Without label images both lists stay empty, and setCustomView falls back to font icons
		// chosen by key.
		if(hasLabelImage) {
			this.dateIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico"), mContext));
			this.categoryIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"), mContext));
			if(IPConstants.app_settings.containsKey("app_calendar_svc_ico_alternate"))  {
				this.dateIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico_alternate"), mContext));
			}
			if(IPConstants.app_settings.containsKey("app_category_svc_ico_alternate")) {
				this.categoryIcons.add((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico_alternate"), mContext));
			}
		}
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		View v = convertView;
		
		if (v == null) {
			v = this.newView(parent);
		}
		
		final int type = getItemViewType(position);
		
		this.setCustomView(v, type, currentItem);
		// Stored under a keyed tag so it does not replace the ViewHolder kept in the plain tag,
		// which setCustomView and bindView read back.
		v.setTag(R.id.uniqueid, currentItem.get("uniqueid"));
		
		return v;	
		
	}

	@Override
	protected void setCustomView(View v, int type, Map<String, String> currentItem) {
		
		// The plain tag must hold the ViewHolder set by newView; a recycled convertView is always
		// a row this adapter built earlier.
		ViewHolder holder = (ViewHolder) v.getTag();
		
		// Setting colors for this row type.
		holder.title.setTextColor(title_colors[type]);
		holder.subtitle.setTextColor(subtitle_colors[type]);
		holder.date.setTextColor(label_colors[type]);
		holder.category.setTextColor(label_colors[type]);
		// The font icons take their color from the listLabelColors list, while the label texts use
		// the label_colors array for the same type.
		holder.dateTvIcon.setIconColor(this.listLabelColors.get(type));
		holder.categoryTvIcon.setIconColor(this.listLabelColors.get(type));
		
		// If the app has a standard distance backgroud drawable set it, otherwise check if we can build it ourselves or just keep the default one.
		if(this.distanceBg != null) holder.distance.setBackgroundDrawable(this.distanceBg);
		else if(IPConstants.app_settings.containsKey("app_std_distance_border_radius") &&
				IPConstants.app_settings.containsKey("app_std_distance_bg_color") &&
				IPConstants.app_settings.containsKey("app_std_distance_border_color")) {
			
			// Get the standard distance style provided by the app owner and apply it.
			float cornerRadius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
	    	int backgroundColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color")); 
	    	int strokeColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color")); 
			// Built again on every bind rather than stored, with a stroke width of 1; this local
			// shadows the distanceBg field.
			final GradientDrawable distanceBg = CustomGradientDrawable.getShapedDrawable(cornerRadius, backgroundColor, strokeColor, 1, null);
			holder.distance.setBackgroundDrawable(distanceBg);
		}
	
		// Load up the app provided row background for this row type, or fall back to the row color.
		boolean showDefaultBg = false;
		// A non-null image for this type draws into rowBg; a null entry or an empty list falls
		// back to the type's color drawable.
		if(this.rowBackgrounds.size() > 0) {
			BitmapDrawable rowBg = rowBackgrounds.get(type);
			if(rowBg != null) {
			 holder.rowBg.setImageDrawable(rowBg);
			} else {
			 showDefaultBg = true;
			}
		}
		if(this.rowBackgrounds.size() == 0 || showDefaultBg) {
			final ColorDrawable colorDrawable = colorDrawables[type];
			// Alpha is set on the shared drawable from colorDrawables, so every row of this type
			// uses the same instance and the same alpha.
			colorDrawable.setAlpha(alpha);
			holder.rowContainer.setBackgroundDrawable(colorDrawable);
		}
		
		// Set the "calendar/date" and "category" icons.
		if(this.hasLabelImage && this.dateIcons.size() > 0) {
			holder.dateIcon.setImageDrawable(this.dateIcons.get(type));
		} else {
			holder.dateTvIcon.setIconByKey("icon_date_calendar");
			holder.dateTvIcon.setIconSize(13);
		}
		if(this.hasLabelImage && this.categoryIcons.size() > 0) { 
			holder.categoryIcon.setImageDrawable(this.categoryIcons.get(type)); 
		} else {
			holder.categoryTvIcon.setIconByKey("icon_category");
			holder.categoryTvIcon.setIconSize(13);
		}
		

		// The disclosure image is only replaced when disclosure icons exist; otherwise the
		// layout's own drawable stays.
		if(this.disclosureIcons.size() > 0) {
			holder.disclosureIcon.setImageDrawable(this.disclosureIcons.get(type));
		}
		
		//  Populate the views.
		this.bindView(v, currentItem);
	}

	@Override
    protected View newView(ViewGroup parent) {
    	// attachToRoot is false so the parent supplies layout params while the ListView stays in
    	// charge of adding the row.
    	View v = mInflater.inflate(mRowLayout, parent, false);   
    	
    	ViewHolder holder = new ViewHolder();
    	
    	holder.smallpic = (ImageView)v.findViewById(R.id.smallpic);
    	
    	holder.title = (TextView)v.findViewById(R.id.title);
    	holder.subtitle = (TextView)v.findViewById(R.id.subtitle);
    	holder.date = (TextView)v.findViewById(R.id.date);
    	holder.category = (TextView)v.findViewById(R.id.category);
    	
    	holder.dateIcon = (ImageView)v.findViewById(R.id.row_icon_1);
    	holder.categoryIcon = (ImageView)v.findViewById(R.id.row_icon_2);
    	
    	holder.dateTvIcon = (AwesomeTextView)v.findViewById(R.id.row_tvicon_1);
    	holder.categoryTvIcon = (AwesomeTextView)v.findViewById(R.id.row_tvicon_2);
    	
    	holder.disclosureIcon = (ImageView)v.findViewById(R.id.disclosure_icon);
    	holder.rowBg = (ImageView)v.findViewById(R.id.row_bg);
    	holder.rowContainer = (FrameLayout)v.findViewById(R.id.row_layout);
    	holder.distance = (TextView)v.findViewById(R.id.distance);
    	holder.tableLabel = (TableLayout)v.findViewById(R.id.row_details);
    	
    	// Set title custom font and size
    	if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
    		// The font file is loaded from the assets fonts folder by the name given in settings,
    		// and loaded again for each new row.
    		Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset , "fonts/" + IPConstants.app_settings.get("app_std_title_table_font_android"));
        	holder.title.setTypeface(tvTitleTypeface);
    	}
		if(IPConstants.app_settings.containsKey("app_std_title_table_size")) {
			// TextView.setTextSize(float) reads the value as scaled pixels, so "16" gives 16sp.
			holder.title.setTextSize((float)Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
		}
		// This color is set even when the key is absent; setCustomView runs after newView in every
		// getView and overrides it with title_colors[type].
		holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));
		
		
		// Set subtitle custom font and size
    	if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
    		Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset , "fonts/" + IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
    		holder.subtitle.setTypeface(tvSubtitleTypeface);
    	}
		if(IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
			holder.subtitle.setTextSize((float)Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
		}
		holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));
		
		
		// Set date and category labels custom font
    	if(IPConstants.app_settings.containsKey("app_std_label_table_font_android")) {
    		Typeface tvHeaderTypeface = Typeface.createFromAsset(mAsset , "fonts/" + IPConstants.app_settings.get("app_std_label_table_font_android"));
    		holder.date.setTypeface(tvHeaderTypeface);
			holder.category.setTypeface(tvHeaderTypeface);
    	}
    	
    	// Row margins get a wider extra offset when the table is not full width
		int right_margin = 0;
		int left_margin = 0;
		if(IPConstants.app_settings.containsKey("app_std_table_full_width") 
			&& IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO"))  {
			
			if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
			
    		if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
    			left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
		
    	} else {
    		
    		if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
    			right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
    		
    		if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
    			left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
    	}
		
    	// Initialize and populate the image view with its dimensions and margins.
    	final RelativeLayout.LayoutParams pictureParams = 
    			new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
    											Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
    	
    	// left_margin is used only for the picture and right_margin only for the disclosure icon.
    	pictureParams.setMargins(left_margin, 5, 5, 5);
		holder.smallpic.setLayoutParams(pictureParams);
		
		// Set standard disclosure indicator margins as provided by the app owner
		final RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams)holder.disclosureIcon.getLayoutParams();
    	disclosureParams.setMargins(10, 0, right_margin, 0);
    	holder.disclosureIcon.setLayoutParams(disclosureParams);
    	
    	
    	// Must happen before the row is returned, since setCustomView and bindView read the holder
    	// back from this tag.
    	v.setTag(holder);
    	return v;
    }
    
    @Override
    protected void bindView(View view, Map<String, String> currentItem) {
    	final ViewHolder holder = (ViewHolder)view.getTag();

    	if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") &&
    			IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
    		// Each item must hold "title", "subtitle", "date", "category" and "image", since the
    		// code calls toUpperCase and trim on the values it gets.
    		holder.title.setText(currentItem.get("title").toUpperCase());
    	} else {
    		holder.title.setText(currentItem.get("title"));
    	}
    	// The trimmed value decides visibility only; the text shown is the untrimmed subtitle.
    	String strTmp = currentItem.get("subtitle").trim();
		if(strTmp.length() == 0) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(currentItem.get("subtitle"));
		}
		
		String mDate = currentItem.get("date").trim();
		String mCategory = currentItem.get("category").trim();
		
		// Visibility is set on both branches so a recycled row never keeps the state of its
		// previous item.
		if(StringsUtils.isEmpty(mDate)) {
			holder.date.setVisibility(View.GONE);
			holder.dateIcon.setVisibility(View.GONE);
			holder.dateTvIcon.setVisibility(View.GONE);
		} else {
			// Only one icon form is shown: the image icon with label images, otherwise the font
			// icon, bottom-left aligned beside the vertically centered text.
			if(hasLabelImage) {
				holder.dateIcon.setVisibility(View.VISIBLE);
				holder.dateTvIcon.setVisibility(View.GONE);
			} else {
				holder.dateIcon.setVisibility(View.GONE);
				holder.dateTvIcon.setVisibility(View.VISIBLE);
				holder.date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.dateTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			}
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(TimeDateUtils.formatDateWithLocale2(mDate, mContext));
		}
		
		if(StringsUtils.isEmpty(mCategory)) {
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
			holder.category.setText(StringsUtils.capitalizeFirstLetters(mCategory));
		}
		
		// This mode runs after the date and category branches and hides all four icons whatever
		// they chose; because bindView runs last, its colors override the per-type label colors
		// from setCustomView.
		if(IPConstants.app_settings.containsKey("iconless_label_settings") && IPConstants.app_settings.get("iconless_label_settings").equalsIgnoreCase("YES")) {
			holder.dateIcon.setVisibility(View.GONE);
			holder.categoryIcon.setVisibility(View.GONE);
			holder.dateTvIcon.setVisibility(View.GONE);
			holder.categoryTvIcon.setVisibility(View.GONE);
		
			TableRow.LayoutParams dateParams = (TableRow.LayoutParams) holder.date.getLayoutParams();
			dateParams.setMargins(0, 0, 5, 0);
			holder.date.setLayoutParams(dateParams);
			
			holder.date.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_date_text_color")));
			holder.date.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_date_bg_color")));
			
			holder.category.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_category_text_color")));
			holder.category.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_category_bg_color")));
			
			holder.date.setPadding(5, 3, 5, 3);
			holder.category.setPadding(5, 3, 5, 3);
		}
		
		// Show the distance only with network, GPS enabled, a known position and a non-zero distance.
		boolean disclosure;
		// Coordinates of exactly 0,0 count as an unknown position, so the disclosure icon is
		// shown.
		if(!hasNet || !wantGPS || this.gpsTracker == null || (gpsTracker.getLatitude() == 0 && gpsTracker.getLongitude() == 0)) {
			disclosure = true;
		} else {
			// Distances of "0", "0.0" or "0.00" count as none; another zero form such as "0.000"
			// passes and is shown.
			if(StringsUtils.isEmpty(currentItem.get("distance")) ||
					!currentItem.containsKey("distance") || currentItem.get("distance").equals("0") ||
					 currentItem.get("distance").equals("0.0") || currentItem.get("distance").equals("0.00")) {
				disclosure = true;
			} else {
				disclosure = false;
			}
		}
		
		if(disclosure) {
			setPairVisibility(holder, "disclosure");
		} else {
			String distanceString = currentItem.get("distance");
			
			// A distance with a comma, or one that fails to parse, shows the disclosure icon
			// instead of the distance.
			if(StringsUtils.isNotEmpty(distanceString) && !distanceString.contains(","))  {
				
				// e.g. "1.2" is parsed, rounded by NumberUtils.round to two places and shown with
				// " Km" appended; unparseable text falls back to the disclosure icon.
				try {
					BigDecimal tariff = new BigDecimal(distanceString);
					BigDecimal roundedTariff = NumberUtils.round(tariff, 2, true);
					distanceString = roundedTariff.toString();
					holder.distance.setText(distanceString + " Km");
					setPairVisibility(holder, "distance");
				} catch (NumberFormatException e) {
					e.printStackTrace();
					setPairVisibility(holder, "disclosure");
				}
			} else {
				setPairVisibility(holder, "disclosure");
			}
		}
		
		
		
		// Distance styling and placement apply only while the badge is visible; its layout params
		// are replaced only when the right-margin setting exists.
		if(holder.distance.getVisibility() == View.VISIBLE) {
			if(IPConstants.app_settings.containsKey("app_std_distance_color")) {
				holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
			}
			if(IPConstants.app_settings.containsKey("app_std_distance_size")) {
				holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
			}
			final RelativeLayout.LayoutParams distanceParams = 
		    			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
		    	final int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
		    	distanceParams.setMargins(0, 0, distance_right_margin, 0);
		    	distanceParams.addRule(RelativeLayout.BELOW, com.Fenronex.R.id.title);
		    	distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	holder.distance.setPadding(5, 5, 5, 5);
		    	holder.distance.setLayoutParams(distanceParams);
		    }
		}
		
		// The holder's existing params are changed in place, so rules persist across reuse; adding
		// LEFT_OF again replaces the earlier anchor, keeping the subtitle left of whichever of
		// distance or disclosure is visible.
		final RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams)holder.subtitle.getLayoutParams();
		subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, com.Fenronex.R.id.title);
		subtitleParams.addRule(RelativeLayout.BELOW, com.Fenronex.R.id.title);
		if(holder.distance.getVisibility() == View.VISIBLE) subtitleParams.addRule(RelativeLayout.LEFT_OF, com.Fenronex.R.id.distance);
		else if(holder.disclosureIcon.getVisibility() == View.VISIBLE) subtitleParams.addRule(RelativeLayout.LEFT_OF, com.Fenronex.R.id.disclosure_icon);
    	holder.subtitle.setLayoutParams(subtitleParams);
    	
    	
    	// Same anchoring as the subtitle, but placed below it so the label table sits under the
    	// subtitle.
    	RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams)holder.tableLabel.getLayoutParams();
		labelParams.addRule(RelativeLayout.ALIGN_LEFT, com.Fenronex.R.id.title);
		labelParams.addRule(RelativeLayout.BELOW, com.Fenronex.R.id.subtitle);
		if(holder.distance.getVisibility() == View.VISIBLE) labelParams.addRule(RelativeLayout.LEFT_OF, com.Fenronex.R.id.distance);
		else if(holder.disclosureIcon.getVisibility() == View.VISIBLE) labelParams.addRule(RelativeLayout.LEFT_OF, com.Fenronex.R.id.disclosure_icon);
    	holder.tableLabel.setLayoutParams(labelParams);
				
		
		// Request the cached or online picture.
		String imgUrl = "";
		String imgSmall = currentItem.get("image").trim();
		if(StringsUtils.isNotEmpty(imgSmall)) {
			
			// Builds the size segment from density-scaled dimensions, e.g. 60x60 at density 1.5
			// gives "90x90c", then joins userid, that segment and the image name into the URL.
			final String imageDimensions = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity))+"x"+
											String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity))+"c";
			
			imgUrl = "http://cdn.rowimages.example/"+IPConstants.app_settings.get("userid") +"/"+ imageDimensions+"/"+imgSmall;
			
			// "clear" makes the border color transparent (0); any other value is parsed as a
			// color.
			if(!IPConstants.app_settings.get("app_std_img_border_color").equals("clear")) {
				holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
			} else {
				holder.smallpic.setBackgroundColor(0);
			}
			
		} else {
			holder.smallpic.setBackgroundColor(0);	
		}
		
		// Resetting the view before loading keeps a recycled row from showing the previous picture
		// during the 500 ms delay; images are cached on disk only.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_icon)
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(500)
		.cacheInMemory(false)
		.cacheOnDisc(true)
    	.build();
		
		
		// The listeners do nothing; they are passed only to satisfy this displayImage overload.
		mImageLoader.displayImage(imgUrl, holder.smallpic,displayOptions,
    			new ImageLoadingListener() {
		    
					@Override
		            public void onLoadingStarted(String imageUri, View view) {
					}
					
		            @Override
		            public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
		            }
		 
		            @Override
		            public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
		            }
		 
		            @Override
		            public void onLoadingCancelled(String imageUri, View view) {
		            }
				
 				}, new ImageLoadingProgressListener(){

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}});
	}
    
    /**
     * Shows exactly one of the pair: "distance" (any case) shows the badge, and any other value
     * shows the disclosure icon.
     */
    private void setPairVisibility(ViewHolder holder, String pair) {
		if(pair.equalsIgnoreCase("distance")) {
			holder.disclosureIcon.setVisibility(View.GONE);
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.disclosureIcon.setVisibility(View.VISIBLE);
			holder.distance.setVisibility(View.GONE);
		}
	}

	/**
	 * Always returns null; this adapter resolves its views through ViewHolder instead.
	 */
	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
    
	/**
	 * Holds the child views found once in newView so later binds skip findViewById.
	 */
	private static class ViewHolder {
    	TextView title;
    	TextView subtitle;
    	TextView date;
    	TextView category;
    	ImageView smallpic; 
    	ImageView dateIcon;
    	ImageView categoryIcon;
    	AwesomeTextView dateTvIcon;
    	AwesomeTextView categoryTvIcon;
    	ImageView disclosureIcon;
    	FrameLayout rowContainer;
    	ImageView rowBg;
    	TextView distance;
    	TableLayout tableLabel;
    }
}
