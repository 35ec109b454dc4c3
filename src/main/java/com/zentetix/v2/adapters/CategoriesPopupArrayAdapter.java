/*
 * Lists category maps inside a CategoryPopup. Each row shows the "category" value with its first
 * letters capitalised and a scaled arrow icon, and tapping a row hands the raw category to the
 * popup and dismisses it. getView builds a fresh row every time and gives it a state-list
 * background that turns a fixed colour while pressed. The last row gets rounded bottom corners
 * while userSelected is false.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.v2.androidlib.ITable;
import com.zentetix.v2.androidlib.IView;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CategoryPopup;
import com.zentetix.v2.widgets.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter class for the categories of the appsttings.
 * 
 */
public final class CategoriesPopupArrayAdapter extends ArrayAdapter<ConcurrentHashMap<String, String>> implements
		IView, ITable {
	/**
	 * While this is false, the last row gets the rounded-bottom background; when true, every row
	 * gets square corners.
	 */
	private boolean userSelected = false;
	private Context mContext;
	private LayoutInflater mInflater;
	private static class Holder {
		TextView title;
		ImageView ivDisclosure;
	}

	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private int layoutResource;
	private CategoryPopup mPopup;

	public CategoriesPopupArrayAdapter(final Context context, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, final CategoryPopup popup) {
		super(context, R.layout.change_category_row, dataSet);
		this.layoutResource = R.layout.change_category_row;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// The same list object goes to the ArrayAdapter superclass and to mDataSet, so getCount
		// and mDataSet.get(position) describe the same items.
		this.mDataSet = dataSet;
		this.mPopup = popup;
	}
   
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		 // convertView is ignored: each call inflates a new row whose click listener captures this
		 // position's map.
		 final View row = newView(mContext, currentItem, parent);
		 GradientDrawable normalButtonBg = new GradientDrawable();
			GradientDrawable normalButtonBgPressed = new GradientDrawable();
			StateListDrawable notmalStateList = new StateListDrawable();
			final int strokeColor, fillColor;
			// The pressed state uses this fixed fill colour, and the stroke uses the same colour,
			// so no separate border shows.
			fillColor = HackyColorParser.parseColor("CC33B5E5");
			strokeColor = fillColor;
		 // With 5 items, position 4 gets corner radius 8 with the "round_bottom" shape and
		 // positions 0 to 3 get radius 0; every row's normal state is white.
		 if (position == getCount() - 1 && !userSelected) {
				normalButtonBg = (GradientDrawable) CustomGradientDrawable.getShapedDrawable(8, Color.WHITE, Color.WHITE,0,"round_bottom");
				normalButtonBgPressed = (GradientDrawable) CustomGradientDrawable.getShapedDrawable(8, fillColor, strokeColor,0,"round_bottom");
				// The pressed state is added before the empty state set, because a
				// StateListDrawable uses the first entry that matches and the empty set matches
				// every state.
				notmalStateList.addState(new int[] { android.R.attr.state_pressed }, normalButtonBgPressed);
				notmalStateList.addState(new int[] {}, normalButtonBg);
				row.setBackgroundDrawable(notmalStateList);
			} else {
				normalButtonBg = (GradientDrawable) CustomGradientDrawable.getShapedDrawable(0, Color.WHITE, Color.WHITE, 0,null);
				normalButtonBgPressed = (GradientDrawable) CustomGradientDrawable.getShapedDrawable(0, fillColor, strokeColor,0,null);
				notmalStateList.addState(new int[] { android.R.attr.state_pressed }, normalButtonBgPressed);
				notmalStateList.addState(new int[] {}, normalButtonBg);
				row.setBackgroundDrawable(notmalStateList);
			}
	row.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View v) {
		try {
			// The popup gets the uncapitalised value from the map. If setCategory throws, dismiss
			// is skipped and the popup stays open.
			mPopup.setCategory(currentItem.get("category"));
			mPopup.dismiss();
		} catch(final Exception e){
			e.printStackTrace();
		}
		}
	});
	return row;
	}

	public View newView(final Context context, final ConcurrentHashMap<String, String> data, final ViewGroup parent) {
		final View row = mInflater.inflate(layoutResource, parent, false);
		final Holder holder = new Holder();
		holder.title = (TextView) row.findViewById(R.id.title);
		holder.title.setText(StringsUtils.capitalizeFirstLetters(data.get("category")));
		holder.ivDisclosure = (ImageView) row.findViewById(R.id.disclosureIcon);
		 // The arrow icon is drawn at 0.6 of its resource size.
		 holder.ivDisclosure.setImageDrawable((BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.icon_arrow, 0.6f, mContext));
		row.setTag(holder);
		
	 	return row;
	}

	/**
	 * Expects a row built by newView, since it reads the Holder from the view's tag. Unlike
	 * newView, it sets the category without capitalising it.
	 */
	public void bindView(final View view, final Context context, ConcurrentHashMap<String, String> data) {
		 Holder holder = (Holder) view.getTag();

		 holder.title.setText(data.get("category"));
		 view.setTag(holder);

	}

}
