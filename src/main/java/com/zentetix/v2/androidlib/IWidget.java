/*
 * Gathers drawable shape ids, gradient orientations, colours, gravities, layout sizes and shape
 * and font name strings for widgets, and requires one method, init, from every implementer. Most
 * colour and layout names equal IView's, and NAME, UNIQUEID, CATEGORY_NAME and PARENT_ID repeat
 * ITable's. A type that implements two of these interfaces must therefore qualify any shared name.
 */
package com.zentetix.v2.androidlib;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

public interface IWidget {
	public final int LLMATCH 				= LayoutParams.MATCH_PARENT;
	public final int LLWRAP					= LayoutParams.WRAP_CONTENT;
	
	
	public final int RLMATCH 				= LayoutParams.MATCH_PARENT;
	public final int RLWRAP					= LayoutParams.WRAP_CONTENT;
	public final int RIGHT_OF = RelativeLayout.RIGHT_OF;

	public final String NAME = "name";
	public final String UNIQUEID = "uniqueid";
	public final String CATEGORY_NAME = "category";
	public final String PARENT_ID = "parent_id";

	public final String ROUND_LEFT = "round_left";
	public final String ROUND_RIGHT = "round_right";
	public final String ROUND_TL_BR = "round_tl_br";
	public final String ROUND_BL_TR = "round_bl_tr";
	public final String ROUND_TOP = "round_top";
	public final String ROUND_BOTTOM = "round_bottom";
	public final String CIRCULAR_SHAPE = "circular";
	public final String OVAL_SHAPE = "oval";
	public final String RECTANGLE_SHAPE = "rectangle";
	public final String FONT_PATH = "fonts/";
	public final String FONT_EXT_TTF = ".ttf";
	public final String FONT_EXT_OTF = ".otf";
	
	/**
	 * These are GradientDrawable shape ids; the string shape names above are plain text and are
	 * not interchangeable with them.
	 */
	public final int OVAL 			= android.graphics.drawable.GradientDrawable.OVAL;
	/**
	 * ZenteTixActivity passes this value, 0, to getResId when menu navigation is off.
	 */
	public final int TRANSPARENT  	= android.graphics.Color.TRANSPARENT;
	public final int WHITE 			= android.graphics.Color.WHITE;
	public final int GRAY 			= android.graphics.Color.GRAY;
	public final int RING 			= android.graphics.drawable.GradientDrawable.RING;
	public final int RECTANGLE 		= android.graphics.drawable.GradientDrawable.RECTANGLE;
	public final int BLUE 			= android.graphics.Color.BLUE;
	public final int CENTER_VERTICAL 	= Gravity.CENTER_VERTICAL;
	public final int CENTER 			= Gravity.CENTER;
	public final int LEFT = Gravity.LEFT;
	
	public final GradientDrawable.Orientation TOP_BOTTOM = android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM;
	public final GradientDrawable.Orientation BOTTOM_TOP = android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP;
	public final GradientDrawable.Orientation LEFT_RIGHT = android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT;
	public final GradientDrawable.Orientation RIGHT_LEFT = android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT;

	/**
	 * The only abstract member, so every implementing class must define it; nothing here fixes
	 * when it is called.
	 */
	public void init();



}
