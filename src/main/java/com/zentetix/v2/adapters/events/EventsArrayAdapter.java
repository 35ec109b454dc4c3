/*
 * Builds the rows of an events list, one per string map in a shared concurrent list, and styles
 * them from the global app_settings map. getView reuses a recycled row or inflates one through
 * newView, which caches the child views in a ViewHolder tag and applies fonts, sizes, margins and
 * picture size. setCustomView then applies per-view-type colours and label icons and hands off to
 * bindView, which fills texts and labels, picks the row background, chooses between a distance
 * badge and a disclosure arrow, and starts the thumbnail load. init, called from both
 * constructors, preloads the label icon drawables that setCustomView later indexes by view type.
 */
package com.zentetix.v2.adapters.events;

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
import android.widget.TableRow;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.adapters.CustomArrayAdapter;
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

import org.apache.commons.lang3.text.WordUtils;

/**
 * Adapter to build view for the events list.
 */
public final class EventsArrayAdapter extends CustomArrayAdapter {

	/**
	 * Right margin in pixels for the disclosure icon. newView sets it from the row right-margin
	 * setting plus 20 when full width is "NO", plus 5 otherwise (setting 10 gives 30 or 15), and
	 * bindView reads it. It is only written on inflation, so the last inflated row's value applies
	 * to all rows.
	 */
	private int right_margin = 0;
	/**
	 * Label icon lists indexed by item view type in setCustomView: index 0 holds the main icon and
	 * index 1 holds the alternate, present only when its setting exists.
	 */
	private ArrayList<BitmapDrawable> dateIcons = new ArrayList<BitmapDrawable>();
	private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();
	private ArrayList<BitmapDrawable> locationIcons = new ArrayList<BitmapDrawable>();
	/**
	 * Chooses what label 2 shows: the item's "city" when true, its "category" when false. It also
	 * chooses which icon list init fills and which font icon setCustomView uses.
	 */
	private boolean labelIsLocation = false; // Default. Category on label2.
	/**
	 * Compared in bindView with the "ocurrent" tab name to decide between start date and stop
	 * date; an empty title means the start date is shown.
	 */
	private String mPageTitle = "";
	
	public EventsArrayAdapter(Context _context, int textViewResourceId,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> _dataSet) {
		// Passes an empty string as the last superclass argument and no GPS settings, so the
		// distance badge path in bindView depends on the superclass defaults.
		super(_context, textViewResourceId, _dataSet,"");
		init();
	}
	
	/**
	 * @param _title to know if it is ocurrent, upcoming, past one
	 */
	public EventsArrayAdapter(Context _context, int textViewResourceId,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> _dataSet, boolean _wantGPS,
			boolean _bHasInternet, GPSTracker _gps_tracker, String _title) {
		// GPS wish, connectivity and tracker go to the superclass; bindView reads them back as
		// wantGPS, hasNet and gpsTracker to decide if a distance can be shown.
		super(_context, textViewResourceId, _dataSet, _wantGPS, _bHasInternet, _gps_tracker, "");
		// Stored before init, although init does not read it; only bindView uses the title.
		this.mPageTitle = _title;
		init();
	}

	/**
	 * Loads the label icons once, so they are not decoded for every row.
	 */
	@Override
	public void init() {
		// Without label images nothing is loaded, and setCustomView and bindView use the font
		// icons instead.
		if(this.hasLabelImage) {
			// Date images.
			dateIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico"),this.mContext));
			if(IPConstants.app_settings.containsKey("app_calendar_svc_ico_alternate")) {
				dateIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico_alternate"),this.mContext));
			}
			
			// containsKey is checked first so the null lookup of a missing key is never
			// dereferenced; "YES" matches in any case. labelIsLocation stays false whenever
			// hasLabelImage is false.
			if(IPConstants.app_settings.containsKey("app_eventlist_label_is_locationname") && IPConstants.app_settings.get("app_eventlist_label_is_locationname").equalsIgnoreCase("YES")) {
				this.labelIsLocation = true;
			}
			
			// Only the list that label 2 will actually use is filled; the other stays empty.
			if(this.labelIsLocation) {
				// Location images.
				locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico"),this.mContext));
				if(IPConstants.app_settings.containsKey("app_location_svc_ico_alternate")) {
					locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico_alternate"),this.mContext));
				}
			} else {
				// Category images.
				categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"),this.mContext));
				if(IPConstants.app_settings.containsKey("app_category_svc_ico_alternate")) {
					categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico_alternate"),this.mContext));
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Saved in a field because bindView recomputes the view type from this.position instead of
		// taking it as a parameter.
		this.position = position;
		ConcurrentHashMap<String,String> currentItem = mDataSet.get(position);
		
		// A recycled row already carries the ViewHolder tag set in newView, so only missing rows
		// are inflated.
		if(convertView == null) {
			convertView = newView(parent);
		}

		// The view type is the index into every per-type array and list used in setCustomView and
		// bindView.
		int type = this.getItemViewType(position);
		setCustomView(convertView, type, currentItem);
		// Uses a keyed tag so the item's unique id is stored beside the untagged ViewHolder
		// without replacing it.
		convertView.setTag(R.id.uniqueid, currentItem.get("uniqueid"));
		return convertView;
	}
	
	@Override
	protected void setCustomView(View v, int type, Map<String,String> currentItem) {
		// The view must have come from newView; any other view has no ViewHolder tag and fails the
		// cast.
		ViewHolder holder = (ViewHolder) v.getTag();
		// The title, subtitle, extra and label colour arrays each need an entry for every view
		// type getItemViewType can return.
		holder.title.setTextColor(this.title_colors[type]);
		holder.subtitle.setTextColor(this.subtitle_colors[type]);
		holder.subtitleExtra.setTextColor(this.subtitle_extra_colors[type]);
		holder.tvLabel1.setTextColor(this.label_colors[type]);
		holder.tvLabel2.setTextColor(this.label_colors[type]);
		
		holder.label1TvIcon.setTextColor(this.listLabelColors.get(type));
		holder.label2TvIcon.setTextColor(this.listLabelColors.get(type));

		// Default distance bg.
		if(this.distanceBg != null) {
			// A prebuilt distance background takes priority. Otherwise a rounded shape is built
			// only when radius, fill and border colour are all configured; if any is missing the
			// background is left unchanged.
			holder.distance.setBackgroundDrawable(distanceBg);
		} else if(IPConstants.app_settings.containsKey("app_std_distance_border_radius")
				&& IPConstants.app_settings.containsKey("app_std_distance_bg_color")
				&& IPConstants.app_settings.containsKey("app_std_distance_border_color")) {
		// If values specified then I should apply.
			float radios = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
			// The radius must parse as a float, or Float.parseFloat throws NumberFormatException.
			int bg_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
			int m_stroke = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));
			// Builds the badge shape with the parsed radius, fill and stroke colours and a stroke
			// width of 1.
			GradientDrawable g = CustomGradientDrawable.getShapedDrawable(radios, bg_color, m_stroke,1,null);
			holder.distance.setBackgroundDrawable(g);
		}

		// Label icons: images when available, font icons otherwise.
		if (this.hasLabelImage && dateIcons.size() > 0) {
			// The date icon is taken from the preloaded list by view type; when no images were
			// loaded, the calendar font icon at size 13 is used instead.
			holder.label1Icon.setImageDrawable(dateIcons.get(type));
		} else {
			holder.label1TvIcon.setIconByKey("icon_date_calendar");
			holder.label1TvIcon.setIconSize(13);
		}
		
		if(this.hasLabelImage) {
			if(this.labelIsLocation) {
				// Uses the same view-type index into whichever list init filled for label 2.
				holder.label2Icon.setImageDrawable(locationIcons.get(type));
			} else {
				holder.label2Icon.setImageDrawable(categoryIcons.get(type));
			}
		} else {
			if(this.labelIsLocation) {
				holder.label2TvIcon.setIconByKey("icon_marker_location");
			} else {
				holder.label2TvIcon.setIconByKey("icon_category");
			}
			holder.label2TvIcon.setIconSize(13);
		}
		// If disclosure.
		if(this.disclosureIcons.size() > 0) {
			// Disclosure drawables come from the superclass, one per view type; with none
			// configured the icon keeps its layout drawable.
			holder.disclosureIcon.setImageDrawable(this.disclosureIcons.get(type));
		}
		// Binding runs last so its visibility and layout choices are applied on top of the styling
		// above.
		bindView(v, currentItem);
	}

	@Override
	protected View newView(ViewGroup parent) {
		// Inflated against the parent so its layout params resolve, but not attached; the list
		// attaches the returned row itself.
		final View v = this.mInflater.inflate(this.mRowLayout, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
		holder.title = (TextView) v.findViewById(R.id.title);
		holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
		holder.subtitleExtra = (TextView) v.findViewById(R.id.subtitle_extra);
		holder.tvLabel1 = (TextView) v.findViewById(R.id.label1);
		holder.tvLabel2 = (TextView) v.findViewById(R.id.label2);
		holder.label1Icon = (ImageView) v.findViewById(R.id.row_icon_1);
		holder.label2Icon = (ImageView) v.findViewById(R.id.row_icon_2);
		holder.label1TvIcon  = (AwesomeTextView)v.findViewById(R.id.row_tvicon_1);
		holder.label2TvIcon  = (AwesomeTextView)v.findViewById(R.id.row_tvicon_2);
		holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
		holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
		holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
		holder.distance = (TextView) v.findViewById(R.id.distance);
		
		if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
			// The font file is looked up under the assets "fonts/" folder by the configured name,
			// and a Typeface is created for each inflated row.
			Typeface tvTitleTypeface = Typeface.createFromAsset(this.mAsset,"fonts/"+IPConstants.app_settings.get("app_std_title_table_font_android"));
			holder.title.setTypeface(tvTitleTypeface);
			}
		if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
			// The size string must parse as a float; setTextSize takes it as scaled pixels.
			holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
		}
		// setCustomView sets the per-type title colour on every bind after this.
		holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));		
		
		if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
			Typeface tvSubtitleTypeface = Typeface.createFromAsset(this.mAsset,"fonts/"+IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
			holder.subtitle.setTypeface(tvSubtitleTypeface);
			}
		if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
			holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
		}
		holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));		
		
		if (IPConstants.app_settings.containsKey("app_std_subtitle_extra_table_font_android")) {
			Typeface tvSubtitleTypeface = Typeface.createFromAsset(this.mAsset,"fonts/"+IPConstants.app_settings.get("app_std_subtitle_extra_table_font_android"));
			holder.subtitleExtra.setTypeface(tvSubtitleTypeface);
			}
		if (IPConstants.app_settings.containsKey("app_std_subtitle_extra_table_size")) {
			holder.subtitleExtra.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_extra_table_size")));
		}
		if (IPConstants.app_settings.containsKey("app_std_subtitle_extra_table_color")) {
			// Unlike title and subtitle, the extra subtitle colour is only applied when its
			// setting exists.
			holder.subtitleExtra.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_extra_table_color")));
		}
		
		if (IPConstants.app_settings.containsKey("app_std_label_table_font_android")) {
			Typeface tvHeaderTypeface = Typeface.createFromAsset(this.mAsset,"fonts/"+IPConstants.app_settings.get("app_std_label_table_font_android"));
			holder.tvLabel1.setTypeface(tvHeaderTypeface);
			holder.tvLabel2.setTypeface(tvHeaderTypeface);
			}

		// The left margin stays 0 when its setting is absent. The offsets depend on full width:
		// "NO" adds 22 on the left and 20 on the right, and anything else, including an absent
		// key, adds 5 to each (left setting 10 gives 32 or 15).
		int left_margin = 0;
	    if (IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO"))
		{
	    	if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+20;
				}
	    	if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
	    		left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) +22;
			}
		}
		else
		{
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android")) {
				right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+5;
				}
				if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android")) {
					left_margin= Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) +5;
					}
		}
			
	    //Image Settings
		final RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*this.mDensity), 
				Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*this.mDensity));
	
		// The picture size is the configured width and height times screen density, rounded (50 at
		// density 1.5 gives 75 px). It gets the computed left margin and 5 px on the other sides.
		pictureParams.setMargins(left_margin, 5, 5, 5);
		holder.smallpic.setLayoutParams(pictureParams);
		// The tag is set last; setCustomView and bindView read it back on every bind.
		v.setTag(holder);
		
		return v;
	}
	
	@Override
	protected void bindView(View view, Map<String,String> currentItem) {
		ViewHolder holder = (ViewHolder) view.getTag();
        
        // Apply string uppercase settings.
		String titleString = currentItem.get("title");
		// Recycled rows may have been hidden before, so each non-empty field is set back to
		// VISIBLE explicitly.
		if(StringsUtils.isEmpty(titleString)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
	        if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
	        	// Upper-cases with the default locale when the uppercase setting is "YES" in any
	        	// case.
	        	holder.title.setText(titleString.toUpperCase());
	        } else {
	        	holder.title.setText(titleString);
	        }
		}
		
        String subtitleString = currentItem.get("subtitle");
		if(StringsUtils.isEmpty(subtitleString)) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
	        holder.subtitle.setVisibility(View.VISIBLE);	
			holder.subtitle.setText(currentItem.get("subtitle"));
		}
		
        String subtitleExtraString = currentItem.get("subtitle_extra");
		if(StringsUtils.isEmpty(subtitleExtraString)) {
			holder.subtitleExtra.setVisibility(View.GONE);
		} else {
			holder.subtitleExtra.setVisibility(View.VISIBLE);	
			holder.subtitleExtra.setText(subtitleExtraString);
		}
			
		// Label 1.
		String label1String = currentItem.get("date");
		String label1ExtraString = currentItem.get("date_stop");
		
		// Label 2.
		String label2String;
		
        // Label 2 reads the item's "city" or "category" key according to labelIsLocation.
        if (this.labelIsLocation) {
        	label2String = currentItem.get("city");
        } else {
        	label2String = currentItem.get("category");
        }
		
        /**************************************************************************************
         * BEGIN LABEL 1
         *************************************************************************************/
		if(StringsUtils.isEmpty(label1String) && StringsUtils.isEmpty(label1ExtraString)) {
			// Label 1 is hidden with both of its icons only when both the start and stop dates are
			// empty.
			holder.tvLabel1.setVisibility(View.GONE);
			holder.label1Icon.setVisibility(View.GONE);
			holder.label1TvIcon.setVisibility(View.GONE);
		} else {
			// Image icon or font icon is shown, never both; iconless mode further down may hide
			// both.
			if(this.hasLabelImage) {
				holder.label1Icon.setVisibility(View.VISIBLE);
				holder.label1TvIcon.setVisibility(View.GONE);
			} else {
				holder.label1Icon.setVisibility(View.GONE);
				holder.label1TvIcon.setVisibility(View.VISIBLE);
				holder.tvLabel1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.label1TvIcon.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			}
			holder.tvLabel1.setVisibility(View.VISIBLE);
			
			String date_text = "";
			// With a page title, the title is compared case-insensitively to the "ocurrent" tab
			// string. On any other tab a start date shows formatted, and on that tab a stop date
			// shows as "until" plus the formatted stop. Otherwise the label stays visible with
			// empty text.
			if(StringsUtils.isNotEmpty(this.mPageTitle)){
			
				String occurrent = this.mContext.getString(R.string.app_events_tab_name_ocurrent);
				if(StringsUtils.isNotEmpty(label1String) && !this.mPageTitle.equalsIgnoreCase(occurrent) ) {
					// Have date
					date_text = TimeDateUtils.formatDateWithLocale2(label1String, this.mContext);
				} else if(StringsUtils.isNotEmpty(label1ExtraString) && this.mPageTitle.equalsIgnoreCase(occurrent)) {		
					// Have date_stop
					date_text =  this.mContext.getString(R.string.until) + " " + TimeDateUtils.formatDateWithLocale2(label1ExtraString, this.mContext);
				}
			} else {
				// The list has no title: show the start date only.
				if(StringsUtils.isNotEmpty(label1String)) {
					// Without a page title the stop date is ignored and only a start date is
					// formatted.
					date_text = TimeDateUtils.formatDateWithLocale2(label1String, this.mContext);
				}
			}
			holder.tvLabel1.setText(date_text);
		}
		/**************************************************************************************
		 * END LABEL 1
		 *************************************************************************************/
		 
        /**************************************************************************************
         * LABEL 2 "Category/Location"
         *************************************************************************************/
		if(StringsUtils.isEmpty(label2String)) {
			holder.tvLabel2.setVisibility(View.GONE);
			holder.label2Icon.setVisibility(View.GONE);
			holder.label2TvIcon.setVisibility(View.GONE);
		} else {
			if(this.hasLabelImage) {
				holder.label2Icon.setVisibility(View.VISIBLE);
				holder.label2TvIcon.setVisibility(View.GONE);
			} else {
				holder.label2Icon.setVisibility(View.GONE);
				holder.label2TvIcon.setVisibility(View.VISIBLE);
				holder.tvLabel2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.label2TvIcon.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			}
			holder.tvLabel2.setVisibility(View.VISIBLE);
			// Lower-cases, then capitalizes the first letter of each whitespace-separated word, so
			// "NEW YORK" becomes "New York".
			holder.tvLabel2.setText(WordUtils.capitalize(label2String.toLowerCase()));
		}
        /**************************************************************************************
         * END LABEL 2
         *************************************************************************************/
		if(IPConstants.app_settings.containsKey("iconless_label_settings") && IPConstants.app_settings.get("iconless_label_settings").equalsIgnoreCase("YES")) {
			// Iconless mode runs after the label branches, so it overrides their icon visibility.
			// The tvLabel1 params cast requires the label to sit inside a TableRow.
			holder.label1Icon.setVisibility(View.GONE);	
			holder.label2Icon.setVisibility(View.GONE);
			holder.label1TvIcon.setVisibility(View.GONE);	
			holder.label2TvIcon.setVisibility(View.GONE);	
			TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) holder.tvLabel1.getLayoutParams();
			layoutParams.setMargins(0, 0, 5, 0);
			holder.tvLabel1.setLayoutParams(layoutParams);

			// Both labels get badge-like text and background colours from four settings, with 5 px
			// horizontal and 3 px vertical padding.
			holder.tvLabel1.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_date_text_color")));
			holder.tvLabel1.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_date_bg_color")));
			holder.tvLabel2.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_category_text_color")));
			holder.tvLabel2.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_label_category_bg_color")));
			holder.tvLabel1.setPadding(5, 3, 5, 3);
			holder.tvLabel2.setPadding(5, 3, 5, 3);
		}
		
		// Relies on this.position having been set by getView for this same row.
		int type = this.getItemViewType(position);
		
		boolean useEmpty = false;
		if (rowBackgrounds.size() > 0) {
			// Row backgrounds are indexed by view type; a null entry falls back to the colour
			// drawable below.
			BitmapDrawable drawable = rowBackgrounds.get(type);

			if(drawable != null) {
				// Only when subtitle and extra subtitle are both non-empty is the background
				// bitmap rescaled taller by 15 density-scaled pixels. At density 2, a 100 px image
				// becomes 130 px.
				if (currentItem.containsKey("subtitle_extra") && (StringsUtils.isNotEmpty(currentItem.get("subtitle")) && StringsUtils.isNotEmpty(currentItem.get("subtitle_extra")))) {
					// Stretch the row background to fit the extra subtitle line.
					Bitmap image = drawable.getBitmap();
					int cellHeight = 15;
				    if (this.mDensity > 0) {
				    	cellHeight = Math.round(cellHeight*this.mDensity);
				    }
					BitmapDrawable d = new BitmapDrawable(this.mContext.getResources(),Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight()+cellHeight, true));
					holder.rowBg.setImageDrawable(d);
				}
			} else {
				useEmpty = true;
			}
		}

		// Setting color, this row or the background color.
		if (rowBackgrounds.size() == 0 || useEmpty) {
			// The colour drawable for this type is shared by every row of that type, so setAlpha
			// changes it for all of them.
			ColorDrawable c = colorDrawables[type];
			c.setAlpha(this.alpha);
			holder.rowContainer.setBackgroundDrawable(c);
		}
		
		// True means no distance will be shown and the disclosure arrow is used instead.
		boolean hide_arrow = true;
		
		/**************************************************************************************
		 * BEGIN Update holder.distance and disclosure with distance value and settings
		 *************************************************************************************/
		if (this.hasNet && this.wantGPS && this.gpsTracker != null) {
			// A fix at exactly 0,0 latitude and longitude counts as no location.
			if (!(this.gpsTracker.getLatitude() == 0.0 && this.gpsTracker.getLongitude() == 0.0)) {
				// The distance is shown only when it is present, non-empty and not the literal
				// strings "0", "0.0" or "0.00".
				if (currentItem.containsKey("distance") && !StringsUtils.isEmpty(currentItem.get("distance")) && !currentItem.get("distance").equals("0") && !currentItem.get("distance").equals("0.00") && !currentItem.get("distance").equals("0.0")) {				
					hide_arrow = false;
				}
			}
		}
		
		if(!hide_arrow) {
			// We are showing distance.
			String distance = currentItem.get("distance");
			if(StringsUtils.isNotEmpty(distance)) {
				setPairVisibility(holder, "distance");
				// The raw value with " Km" is set first so it stays shown if parsing fails. Values
				// containing a comma skip parsing, because BigDecimal would reject them.
				holder.distance.setText(distance+" Km");
				if(!distance.contains(",")) {
					try{
						BigDecimal doubleDistance = new BigDecimal(distance);
						// The parsed value goes through NumberUtils.round with 2 as its scale
						// argument, and the result replaces the raw text.
						distance = NumberUtils.round(doubleDistance,2,true).toString();
						holder.distance.setText(distance+" Km");
					}catch(NumberFormatException e) {
			    		e.printStackTrace();
			    	}
				}
			}
		}
		
		// We have not distance.
		if(hide_arrow) {
			// setPairVisibility makes the arrow visible and hides the distance, so only one of the
			// pair shows.
			setPairVisibility(holder,"disclosure");
		}
		
		// The arrow is placed centred on the right edge, with 10 px on its left and right_margin
		// on its right.
		if(holder.disclosureIcon.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.CENTER_VERTICAL);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp1.setMargins(10, 0, this.right_margin, 0);
			holder.disclosureIcon.setLayoutParams(lp1);
		} else if(holder.distance.getVisibility() == View.VISIBLE) {
			if (IPConstants.app_settings.containsKey("app_std_distance_color")) {
				holder.distance.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color")));
			}
			if (IPConstants.app_settings.containsKey("app_std_distance_size")) {
				holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
			}
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The distance badge is repositioned under the title at the right edge only when its
			// right-margin setting exists; otherwise it keeps its current params.
			if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_distance")) {
				int distance_right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_distance"));
				lp3.setMargins(0, 0,distance_right_margin, 0);
				lp3.addRule(RelativeLayout.BELOW, R.id.title);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.distance.setPadding(5, 5, 5, 5);
				holder.distance.setLayoutParams(lp3);
			}
		}
		/**************************************************************************************
		 * END Update holder.distance and disclosure with distance value.
		 *************************************************************************************/

		//Aligning subtitle with title.
		if (holder.subtitle.getVisibility() == View.VISIBLE) {
			// The row's existing params are changed, placing the subtitle under the title at its
			// left edge and to the left of whichever right-hand view is visible.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.title);
			if (holder.distance.getVisibility() == View.VISIBLE) {
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			} else if (holder.disclosureIcon.getVisibility() == View.VISIBLE) {
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.subtitle.setLayoutParams(layoutParams);
		}
		
		//Aligning subtitle extra with subtitle.
		if (holder.subtitleExtra.getVisibility() == View.VISIBLE) {
			// The extra subtitle is stacked under the subtitle with the same left edge and
			// right-hand limit.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.subtitleExtra.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.subtitle);
			 if (holder.distance.getVisibility() == View.VISIBLE) {
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.distance);
			} else if (holder.disclosureIcon.getVisibility() == View.VISIBLE) {
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.disclosure_icon);
			}
			holder.subtitleExtra.setLayoutParams(layoutParams);
		}
		
		/**************************************************************************************
		 * BEGIN Getting smallpic border color.
		 *************************************************************************************/
		String imageUrl = "";
        // The item must have an "image" key, or trim is called on null. Surrounding whitespace is
        // dropped before checking for emptiness.
        String imgSmall = currentItem.get("image").trim();
        if(imgSmall.length() > 0) {
        	// Request the small pic at its rendered size.
        	String smp_size = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*this.mDensity))
        			+"x"+String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*this.mDensity))+"c";
    		// Requests the thumbnail at its rendered pixel size as "WIDTHxHEIGHTc" under the
    		// configured user id. With 50x50 at density 2, the size string is "100x100c".
    		imageUrl= "http://cdn.rowimages.example/"+IPConstants.app_settings.get("userid")+"/"+smp_size+
    				"/"+imgSmall;
    		
    		// The value "clear" gives a transparent border background; any other value must parse
    		// as a colour.
    		if (!IPConstants.app_settings.get("app_std_img_border_color").equals("clear")) {
    			holder.smallpic.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color")));
    		} else {
    			holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
    		}
        }
        else
        {
        	// Rows without an image clear any border colour left from a recycled row.
        	holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
        }
		/**************************************************************************************
		 * END Getting smallpic.
		 *************************************************************************************/
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_icon)
		
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(500)
		
		.cacheInMemory(false)
		.cacheOnDisc(true)
		
		.build();
		
		// With no image, imageUrl stays empty and the library shows default_icon. The options
		// reset the view before loading, wait 500 ms, and cache on disk only. Both listeners
		// ignore every callback.
		this.mImageLoader.displayImage(imageUrl, holder.smallpic,imageOptions,new ImageLoadingListener() {				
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
		},new ImageLoadingProgressListener() {				
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		}
		);
	}

	/**
	 * Containers to access these views easily.
	 * Instead of the normal "One Visit Per Element", we make a "One Visit
	 * Per Field" and save it into a pair of new holders;
	 */
	private static class ViewHolder {
		/**
		 * Child views are looked up once in newView and reused on each bind through the row's tag.
		 */
		TextView title, subtitle, subtitleExtra, tvLabel1, tvLabel2, distance;
		FrameLayout rowContainer;
		ImageView smallpic, disclosureIcon, rowBg, label1Icon, label2Icon;
		AwesomeTextView label1TvIcon, label2TvIcon;
	}
	
	/**
	 * Shows exactly one of the disclosure arrow and distance badge. An empty status defaults to
	 * the arrow, and an unknown non-empty status changes nothing.
	 */
	private void setPairVisibility(ViewHolder holder, String status) {
		if(StringsUtils.isNotEmpty(status)) {
			if(status.equalsIgnoreCase("disclosure")) {
				holder.disclosureIcon.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.GONE);
			} else if(status.equalsIgnoreCase("distance")) {
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.distance.setVisibility(View.VISIBLE);
			}
		} else {
			// Default values always disclosure.
			setPairVisibility(holder,"disclosure");
		}
	}

	@Override
	public Object resolveLayoutItems(Object holder, View rootLayoutView) {
		// Returns null; this adapter resolves its row views in newView and its ViewHolder.
		return null;
	}

}
