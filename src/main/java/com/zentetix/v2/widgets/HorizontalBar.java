/*
 * Builds a one-pixel-high separator bar that spans its parent's width, with side margins and
 * background colour taken from the app settings map. Both constructors run init, which settles the
 * margin first, then applies it through new layout params, then colours the bar.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.utils.HackyColorParser;

/**
 * This class helps to generate the horizontal view
 */

public class HorizontalBar extends LinearLayout implements IStyleKey,IWidget {

	/**
	 * Left and right margin in pixels, set to 0 when app_std_box_full_width is YES in any case;
	 * setParams reads it, so controlLayoutWidth must run first.
	 */
	private int layoutLRMargin = 10;
	public HorizontalBar(Context context) {
		super(context);
		init();
	}

	public HorizontalBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	@Override
	public void init() {
		controlLayoutWidth();
		setParams();
		setBarColor();
	}

	private void setBarColor(){

		if(this.getVisibility() == View.VISIBLE){
			this.setBackgroundColor(IPConstants.app_settings
					.get("app_std_separator_border_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT : HackyColorParser
					.parseColor(IPConstants.app_settings
							.get("app_std_separator_border_color")));
		}
	}

	private void controlLayoutWidth(){

		if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("YES"))
			layoutLRMargin = 0;
	}

	private void setParams(){

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.setMargins(layoutLRMargin, 0, layoutLRMargin, 0);
		setLayoutParams(params);

	}
}
