/*
 * Shows favorites in a list built in code and styled from app_settings, and lets a long press on a
 * row delete that favorite after confirmation. Most template hooks of ZenteTixListActivity are
 * left empty; subclasses supply query and requery, and requery refreshes the rows after a
 * deletion. onCreate sets the favorites layout, then setUI creates the ListView, applies divider
 * color, row spacing and a boxed or full-width look, attaches the swipe detector and long-press
 * handler, adds the list, hides the error view and calls setAd.
 */
package com.zentetix.v2.androidlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.widgets.ErrorView;
import com.zentetix.v2.widgets.R;
import com.zentetix.v2.widgets.SwipeDetector;
import com.mkh.customdialogs.CustomDialog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FavoritesListActivity extends ZenteTixListActivity{
	/**
	 * Set as the list's touch listener in setUI and read in the long-press handler.
	 */
	protected SwipeDetector swipeDetector;

	public abstract void query();
	public abstract void requery(); 
	
	@Override
	public void setVariablesForDataSets() { }

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) { }

	@Override
	public int getRowLayout() {
		return 0;
	}

	@Override
	public void resetParams() { }

	@Override
	public void onCreateContentView() { }

	@Override
	public void onCreate(final Bundle savedInstanceState) { 
		// set layout
		super.onCreate(savedInstanceState);
		
		// Must come before setUI, which looks up the body container and the error view in this
		// layout.
		setContentView(R.layout.favorites_list_view_layout);

		// set UI components
		setUI();
	}
	
	private void setUI() {
		try {
			// A missing or non-numeric value here, or any later bad number, throws
			// NumberFormatException, which the catch below swallows, so none of the following
			// steps run and no list is added.
			int borderRadius = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
			LinearLayout mainContainer = (LinearLayout) findViewById(R.id.favorites_list_body_container);

			mListView = new ListView(getActivity());
			mListView.setId(R.id.favorites_list_view);
			mListView.setHeaderDividersEnabled(false);

			// get the style and set row layout margin
			int rowSpace = 1; // default row space
			// One pixel unless the setting exists; used as the divider height below.
			if (IPConstants.app_settings.containsKey("app_std_table_row_space")) {
				rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
			}

			// set the row separator color
			if (IPConstants.app_settings.containsKey("app_std_table_row_separator_color")) {
				// 'clear' in any case gives a transparent divider, as does a missing key; any
				// other value is parsed as a color.
				if (IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear")) {
					ColorDrawable dividerColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
					mListView.setDivider(dividerColor);
				} else {
					ColorDrawable dividerColor = new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color")));
					mListView.setDivider(dividerColor);
				}
			} else {
				ColorDrawable dividerColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
				mListView.setDivider(dividerColor);
			}

			/** table not full width: boxed background with border */
			if (!IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
				int box_border_color = android.graphics.Color.TRANSPARENT;
				if (!IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
					box_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));		
				}
				int bg_table_color = android.graphics.Color.TRANSPARENT;
				if (!IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear")) {
					bg_table_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));		
				}
				GradientDrawable lvBg  = CustomGradientDrawable.getShapedDrawable(borderRadius,bg_table_color, box_border_color, 2, "round_top");
				mListView.setBackgroundDrawable(lvBg);
			} else {
				mListView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}
			
			mListView.setDividerHeight(rowSpace);
			LinearLayout.LayoutParams favoritesListViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

			// set margin row
			if (!IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
				// Boxed lists sit 10 px in from the left, top and right with no bottom margin;
				// full-width lists have no margins or padding.
				favoritesListViewLayout.setMargins(10, 10, 10, 0);
				mListView.setPadding(1,1, 1, 3);
			} else {
				favoritesListViewLayout.setMargins(0, 0, 0, 0);
				mListView.setPadding(0, 0, 0, 0);
			}

			// With the scrolling cache off and a transparent cache hint, the custom background
			// stays visible while scrolling.
			mListView.setScrollingCacheEnabled(false);
			mListView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
			mListView.setFadingEdgeLength(0);  

			mListView.setSelector(R.drawable.list_selector);
			
			// Overrides the FILL_PARENT height given at construction, so the list wraps its rows
			// while the width still fills.
			favoritesListViewLayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mListView.setLayoutParams(favoritesListViewLayout);
			// create new swipe detector
			swipeDetector = new SwipeDetector();  
			mListView.setOnTouchListener(swipeDetector); 
			mListView.setLongClickable(true);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
					try {
						// The row id is narrowed to int and mapped to the favorite's unique id; if
						// no item matches, the exception is logged and no dialog opens.
						String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
						// Both a swipe and a plain long press lead to the same confirmation.
						if (swipeDetector.swipeDetected()) {
							onCancelAlert(uniqueID, mContext);
						} else {	
							onCancelAlert(uniqueID, mContext);
						}
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					}
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
			mainContainer.addView(mListView);

			// set offlineBody UI
			offlineBody = (ErrorView) findViewById(R.id.eView);
			offlineBody.setVisibility(View.GONE);

			setAd();				
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Shows a confirmation dialog; on confirmation the favorite is deleted and the list requeried
	 * @param uniqueid
	 * @param context
	 */
	protected void onCancelAlert(final String uniqueid, Context context) { 
		// The dialog is built on the parent activity, so nothing is shown when this activity has
		// no parent or the context is null.
		if (getParent() != null && context != null) {
			try {

				CustomDialog.Builder customdialog = new CustomDialog.Builder(getParent());
				customdialog.setTitle(R.string.favorite_cancel_alert_title);
				customdialog.setMessage(R.string.favorite_cancel_alert_message);
				customdialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting before requery means the refreshed list no longer holds the
						// row.
						mDatabaseHelper.deleteFavorite(uniqueid);
						requery();	
					}
				});
				customdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();					
					}
				});
				customdialog.show();  
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	public void offlineListView() { }
}
