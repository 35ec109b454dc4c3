/*
 * A Button whose background switches between two colors for the pressed and default states, taken
 * from app_settings under the fblogin component. Each constructor builds the state colors with
 * getStateColors and passes them to setButtonStateColors before returning. Only the attribute-set
 * constructor also makes the text white.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.HackyColorParser;

public class FbAccessButton extends Button {

	public FbAccessButton(Context context) {
		super(context);
		setButtonStateColors(this, getStateColors("fblogin"));
	}

	public FbAccessButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setButtonStateColors(this, getStateColors("fblogin"));
	}

	public FbAccessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonStateColors(this, getStateColors("fblogin"));
		setTextColor(0xFFFFFFFF);
	}

	/**
	 * Applies rounded default and pressed state backgrounds to the button
	 * @param button
	 * @param statecolors
	 * @return the same button
	 */
	private Button setButtonStateColors(Button button, int[] statecolors) {
		// Both states get the same shape arguments (8.0f, a black stroke color and width 1), so
		// only the fill color differs.
		ShapeDrawable sdDefault = AndroidUtils.getRoundShapeDrawable(8.0f, statecolors[0], 0xFF000000, 1);
		ShapeDrawable sdPressed = AndroidUtils.getRoundShapeDrawable(8.0f, statecolors[1], 0xFF000000, 1);
		StateListDrawable btnStates = new StateListDrawable();
		// Pressed goes first because the first matching state set wins, and the empty set matches
		// every state.
		btnStates.addState(new int[] { android.R.attr.state_pressed},sdPressed);
		btnStates.addState(new int[] {}, sdDefault);

		button.setBackgroundDrawable(btnStates);

		return button;
	}
	
	/**
	 * get the Colors from Prefernces based on the key passed
	 * @param componentName
	 * @return Integer Array
	 */
	private int[] getStateColors(String componentName) {
		String key1, key2;
		int state_colors[] = new int[] {0xffcccccc, 0xff888888};
		key1 = "app_std_btn_color_".concat(componentName); 	// "app_std_btn_color_{componentName}"
		key2 = "app_std_btn_color_pressed_".concat(componentName); // "app_std_btn_color_pressed_{componentName}"

		// Every constructor passes fblogin, so the keys are app_std_btn_color_fblogin and
		// app_std_btn_color_pressed_fblogin. Both must be present and non-null; otherwise the grey
		// defaults stay.
		if (IPConstants.app_settings.containsKey(key1) && IPConstants.app_settings.containsKey(key2)
					&& IPConstants.app_settings.get(key1) != null && IPConstants.app_settings.get(key2) != null) {
				state_colors[0] = HackyColorParser.parseColor((IPConstants.app_settings.get(key1)));
				state_colors[1] = HackyColorParser.parseColor((IPConstants.app_settings.get(key2)));
		}
		return state_colors;
	}
}
