/*
 * Draws icon glyphs from the fonts/webFont.ttf asset as text, with color, size and an optional
 * pressed-state background taken from app settings or from the style map for STYLE_KEY. init makes
 * the view single-line at size 14 and loads that map, which only setBgStateColors reads. The
 * key-based methods resolve a settings key to a value. setIcon then turns a value into the
 * typeface plus converted glyph text, and setIconColor turns it into a text color.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AttributeSet;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.HashMap;

public class AwesomeTextView extends ClickableTextView implements IStyleKey,IWidget{

	private final Context mContext;
	private String STYLE_KEY = "soft_back_button_style";
	private HashMap<String, String> styleMap = new HashMap<String, String>();

	public AwesomeTextView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AwesomeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	public void init() {
		try {
			this.setSingleLine(true);
			this.setTextSize(14);
			styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIconSize(int sizeinPixel) {
		// Zero or negative sizes fall back to 14; TextView.setTextSize(float) reads the value in
		// scaled pixels.
		if (sizeinPixel > 0)
			this.setTextSize(sizeinPixel);
		else
			this.setTextSize(14);
	}

	public void setIconColorByKey(String key) {
		if (StringsUtils.isNotEmpty(key))
			if (IPConstants.app_settings.containsKey(key)) {
				this.setIconColor(IPConstants.app_settings.get(key));
			}
	}
	
	public void setIconColorByKey(String key,boolean withStateColors) {
		if (withStateColors)
			this.setStateColorsByKey(key);
		else
			this.setIconColorByKey(key);
	}
	
	public void setIconColorByKey(String key,boolean withStateColors,boolean withBgStateColors) {
		// The two flags act independently: either color branch can be followed by the pressed
		// background.
		if (withStateColors){
			this.setStateColorsByKey(key);
			if(withBgStateColors)
				this.setBgStateColors();
		}
		else {
			this.setIconColorByKey(key);
			if(withBgStateColors)
				this.setBgStateColors();
		}
	}
	
	public void setIconColorWithBgState(int colorCode,boolean withBgStateColors) {
			this.setIconColor(colorCode);
			if(withBgStateColors)
				this.setBgStateColors();
	}
	
	private void setBgStateColors(){
		GradientDrawable gdDefault = new GradientDrawable();
        // Only the pressed state gets a border and rounded corners, read from the style map's
        // border_width, border_color and corner_radius; the default state is a plain fill.
        gdDefault.setColor(HackyColorParser.parseColor("333"));
        GradientDrawable gdPressed = new GradientDrawable();
        gdPressed.setStroke(Integer.valueOf(styleMap.get("border_width")), HackyColorParser.parseColor(styleMap.get("border_color")));
        gdPressed.setColor(HackyColorParser.parseColor("666"));
        float corner = Float.valueOf(styleMap.get("corner_radius"));
        gdPressed.setCornerRadius(corner);

        StateListDrawable sld = new StateListDrawable();
        // The pressed entry must come first, because a StateListDrawable uses the first entry that
        // matches and the empty state set matches every state.
        sld.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
        sld.addState(new int[]{}, gdDefault);
        setBackgroundDrawable(sld);
	}

	public void setIconByKey(String key) {
		if (StringsUtils.isNotEmpty(key))
			if (IPConstants.app_settings.containsKey(key)) {
				this.setIcon(IPConstants.app_settings.get(key));
			}
	}

	public void setIconColor(String color) {
		try {
			// An unparsable color is caught and printed, leaving the current text color.
			if (StringsUtils.isNotEmpty(color)) {
				int colorCode = HackyColorParser.parseColor(color);
				this.setIconColor(colorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIconColor(int color) {
		this.setTextColor(color);
	}

	public void setIcon(String value) {
		try {
			if (StringsUtils.isNotEmpty(value)) {
				if(mContext != null){
					// The typeface is loaded from the asset again on every call with a non-empty
					// value.
					Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/webFont.ttf");
					if (font != null)
						this.setTypeface(font);
				}
				// The code's length picks the converter: 3 and 6 characters use their own
				// StringsUtils helpers, 4 uses getIconCharacter, and 5 drops the first character
				// and then does the same; any other length changes the typeface but leaves the
				// text as it was.
				if (value.length() == 3)
					this.setText(Html.fromHtml(StringsUtils.getIconChars(value)));
				else if (value.length() == 4)
					this.setText(Html.fromHtml(StringsUtils.getIconCharacter(value)));
				else if (value.length() == 5)
					this.setText(Html.fromHtml(StringsUtils.getIconCharacter(value.substring(1))));
				else if (value.length() == 6)
					this.setText(Html.fromHtml(StringsUtils.getIconChar(value)));
			} else {
				// An empty value falls back to this fixed four-character code, which takes the
				// length-4 branch.
				setIcon("f02c");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
