/*
 * Shows a full-screen popup listing category names read from a cursor, styled from the popup style
 * map that ChangeLocationPopup shares. The constructor loads the style map and then calls init,
 * which builds the list and header, installs the adapter and shows the popup at once. The cursor
 * rows become maps under the "category" key, with an all-categories entry placed first. The
 * adapter receives this popup, and mCategory is a holder read and written through getCategory and
 * setCategory.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetix.v2.adapters.CategoriesPopupArrayAdapter;
import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CategoryPopup extends PopupWindow implements IWidget, IStyleKey {
	private final Context mContext;
	private final Cursor mCursor;
	private static final String STYLE_KEY = "popup_list_view_style_key";
	protected HashMap<String, String> styleMap = new HashMap<String, String>();
	private String mCategory = "";
	
	public CategoryPopup(Context ctx,  Cursor cursor) {
		super(ctx);
		mContext = ctx;
		mCursor=cursor;
		// Must run before init, which reads sorounding_color, bg_color, corner_radius,
		// header_bg_color, headline_color and headline_size without checking that they are
		// present.
		styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
		init();
	}

	@Override
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.change_category_layout, null, false);
		setContentView(layout);
		
		// Matching the parent in both directions makes the popup cover the screen, so the
		// surrounding color fills everything outside the list.
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setWidth(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup receive key events such as back. Touches outside it are not
		// delivered as outside touches.
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(styleMap.get("sorounding_color"))));
		this.setAnimationStyle(R.style.popup_animation);

		int listBg = HackyColorParser.parseColor(styleMap.get("bg_color"));
		// corner_radius must be an integer string: "8" works, "8.0" throws NumberFormatException.
		int cornerRadius = Integer.valueOf(styleMap.get("corner_radius"));
		int headeBg = HackyColorParser.parseColor(styleMap.get("header_bg_color"));

		ListView mPopupList = (ListView) layout.findViewById(R.id.lvCategory);
		GradientDrawable gdListView = CustomGradientDrawable.getShapedDrawable(cornerRadius, listBg, listBg, 0, null);
		mPopupList.setBackgroundDrawable(gdListView);
		//category rounded header 
		View header = layoutInflater.inflate(R.layout.change_category_view_header, null);
		GradientDrawable gdHeader = CustomGradientDrawable.getShapedDrawable(cornerRadius, headeBg, listBg, 2, "round_top");
		header.setBackgroundDrawable(gdHeader);
		// The header is added as not selectable so it does not react as a list item. It is added
		// before setAdapter, which older Android versions require.
		mPopupList.addHeaderView(header,null,false);
		
		
		// Looked up in the popup's content layout, not in the header view inflated above.
		TextView tvHeader = (TextView)layout.findViewById(R.id.tvHeader);
		tvHeader.setTextColor(HackyColorParser.parseColor(styleMap.get("headline_color")));
		tvHeader.setTextSize(Float.valueOf(styleMap.get("headline_size")));

		mPopupList.setAdapter(new CategoriesPopupArrayAdapter(mContext,cursorToArrayList(mCursor),this));
		
		// Shows the popup during construction, so creating the object is enough to display it.
		showAtLocation(layout,Gravity.CENTER, 0, 0);
	}
	
	/**
	 * A null cursor gives an empty list. Otherwise the list starts with the all-categories entry
	 * and adds each row whose first column is non-empty. For rows "Food", "", "Toys" the result is
	 * [all, Food, Toys]. An empty cursor gives only the all-categories entry, and an exception
	 * midway returns the entries gathered so far.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> cursorToArrayList(Cursor cursor) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet=new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try{
			if (cursor != null) {
				ConcurrentHashMap<String, String> seeAllMap=new ConcurrentHashMap<String, String>();
				seeAllMap.put("category", mContext.getString(R.string.all_categories));
				mDataSet.add(seeAllMap);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						if (StringsUtils.isNotEmpty(cursor.getString(0))) {
							dataMap.put("category", cursor.getString(0));
							mDataSet.add(dataMap);
						}

					cursor.moveToNext();
				}
				
				return mDataSet;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mDataSet;
	}

	public String getCategory() {
		// Starts as "" and changes only through setCategory.
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}
	

}
