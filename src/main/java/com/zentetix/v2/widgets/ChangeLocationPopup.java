/*
 * Shows a full-screen popup listing locations from a dataset the caller supplies, styled from the
 * same popup style map that CategoryPopup uses. The constructor stores the dataset, loads the
 * style map and calls init, which styles the background, list and header, installs the adapter and
 * shows the popup at once. Here the header is part of the content layout rather than a ListView
 * header, so the list and header each get their own shaped background.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetix.v2.adapters.ChangeLocationArrayAdapter;
import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChangeLocationPopup extends PopupWindow implements IWidget, IStyleKey {
	private final Context mContext;
	private static final String STYLE_KEY = "popup_list_view_style_key";
	protected HashMap<String, String> styleMap = new HashMap<String, String>();
	/**
	 * Held by reference and handed to the adapter as is.
	 */
	private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet;

	public ChangeLocationPopup(Context ctx, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset) {
		super(ctx);
		mContext = ctx;
		mDataSet = dataset;
		// Must run before init, which reads its color, radius and size keys without checking that
		// they are present.
		styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
		init();
	}

	@Override
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.change_location_layout, null, false);
		setContentView(layout);

		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(styleMap.get("sorounding_color"))));
		this.setAnimationStyle(R.style.popup_animation);

		ListView mPopupList = (ListView) layout.findViewById(R.id.listViewLocations);
		// Turning off the scrolling cache and using a transparent cache hint keeps scrolling drawn
		// over the shaped list background instead of a solid cache color.
		mPopupList.setScrollingCacheEnabled(false);
		mPopupList.setCacheColorHint(Color.TRANSPARENT);

		int listBg = HackyColorParser.parseColor(styleMap.get("bg_color"));
		// corner_radius must be an integer string, e.g. "8". A value such as "8.0" throws
		// NumberFormatException out of the constructor.
		int cornerRadius = Integer.valueOf(styleMap.get("corner_radius"));
		int headeBg = HackyColorParser.parseColor(styleMap.get("header_bg_color"));

		// The list gets the "round_bottom" option and the header the "round_top" option.
		// CategoryPopup passes null for its list instead.
		GradientDrawable gdListView = CustomGradientDrawable.getShapedDrawable(cornerRadius, listBg, listBg, 0, "round_bottom");
		mPopupList.setBackgroundDrawable(gdListView);

		LinearLayout header = (LinearLayout)layout.findViewById(R.id.popup_header);
		GradientDrawable gdHeader = CustomGradientDrawable.getShapedDrawable(cornerRadius, headeBg, listBg, 2, "round_top");
		header.setBackgroundDrawable(gdHeader);
		
		TextView tvHeader = (TextView)layout.findViewById(R.id.tvHeader);
		tvHeader.setTextColor(HackyColorParser.parseColor(styleMap.get("headline_color")));
		tvHeader.setTextSize(Float.valueOf(styleMap.get("headline_size")));
		
		mPopupList.setAdapter(new ChangeLocationArrayAdapter(mContext,mDataSet,this));
		// Shows the popup during construction, so creating the object is enough to display it.
		showAtLocation(layout,Gravity.CENTER, 0, 0);
	}
}
