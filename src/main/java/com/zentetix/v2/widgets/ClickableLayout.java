/*
 * Builds a tappable row made of a text icon, an image icon and a link text, styled from a button
 * style map merged from the default entry and an optional component entry. init runs a fixed
 * sequence: inflate, read width settings from app settings, find views, load the style map, build
 * the pressed/default background for the link text, and apply padding. setTexts fills the icon and
 * link and styles them, setOnClickListener passes the listener to every child, and setIconByKey
 * swaps the text icon for the image icon.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zentetix.v2.androidlib.IAppViewJSON;
import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClickableLayout extends FrameLayout implements IWidget,IAppViewJSON {

	private final Context mContext;
	/**
	 * Values are mixed: most are strings, while bgcolor, selected_bgcolor and icon_bgcolor are
	 * cast to ArrayList<String>.
	 */
	private HashMap<String, Object> btnStyleMap = new HashMap<String, Object>();

	private ClickableTextView tvLinkText;
	private AwesomeTextView tvIcon;
	private AwesomeImageView ivIcon;

	/**
	 * offSet is the left and right padding, and bottomOffSet the bottom padding used while the
	 * bottom bar is hidden.
	 */
	private int offSet = 10;
	private int bottomOffSet = 5;
	protected int cornerRadius = 0;
	protected int strokeWidth = 2;
	
	/**
	 * Empty by default. When set, it selects a component style entry and replaces the caller's
	 * icon text with the entry's icon_char.
	 */
	private String mButtonComponent = "";
	

	public ClickableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ClickableLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	 /**
	  * The component is stored before init so that setStyles can build the component key from it.
	  */
	 public ClickableLayout(Context context, String component) {
		super(context);
		this.mContext = context;
		this.mButtonComponent = component;
		init();
	}
	 

	@Override
	public void init() {
		try{
			LayoutInflater.from(mContext).inflate(
					R.layout.clickable_layout, ClickableLayout.this, true);
			controlLayoutWidth();
			findViews();
			setStyles();
			setBackgroundDrawables();
			setMainLayoutParams(bottomOffSet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When app_std_box_full_width is "YES" in any case, padding, stroke and radius all become 0,
	 * so the row spans the full width with square corners.
	 */
	private void controlLayoutWidth() {
		cornerRadius = Integer.parseInt(IPConstants
				.app_settings.get("app_std_border_radius"));
		if (IPConstants.app_settings.get("app_std_box_full_width")
				.equalsIgnoreCase("YES")) {
			offSet = 0;
			strokeWidth = 0;
			cornerRadius = 0;
		}
	}

	/**
	 * The pressed state is added first because StateListDrawable uses the first matching entry,
	 * and the empty state set matches every state. In the reverse order the pressed look would
	 * never show.
	 */
	private void setBackgroundDrawables() {
		try{
			GradientDrawable gdDefault = CustomGradientDrawable
					.getShapedDrawable(0, btnStyleMap.get("border_radius"),
							((ArrayList<String>) btnStyleMap.get("bgcolor")),
							CustomGradientDrawable.TOP_BOTTOM,
							btnStyleMap.get("border_color"), btnStyleMap.get("border_width"),
							null);
	
			GradientDrawable gdPressed = CustomGradientDrawable
					.getShapedDrawable(
							0, btnStyleMap.get("border_radius"),
							(ArrayList<String>) btnStyleMap
									.get("selected_bgcolor"),
							CustomGradientDrawable.TOP_BOTTOM,btnStyleMap.get("border_color"), btnStyleMap.get("border_width"), null);
	
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { android.R.attr.state_pressed },
					gdPressed);
			stateList.addState(new int[] {}, gdDefault);
	
			tvLinkText.setBackgroundDrawable(stateList);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Multiplies the HSV value by 0.8 and keeps hue and saturation. Opaque pure red 0xFFFF0000 has
	 * value 1.0, which becomes 0.8, giving 0xFFCC0000 (255 × 0.8 = 204).
	 */
	public static int getDarkencolor (int baseColor) {
		float [] hsv = new float[3];

		// convert the Color to HSV representation
		Color.colorToHSV(baseColor, hsv);

		// Decrease value using some factor
		hsv[2] *= 0.8f;

		return Color.HSVToColor(hsv);
	}
	
	/**
	 * Same darkening as getDarkencolor. It is used for the pressed color in setLinkTextColors.
	 */
	private int getDarkenTextColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }
	
	public void setTexts(String iconText, int linkText) {
		setTexts(iconText, mContext.getString(linkText));
	}
	

	/**
	 * Each part is applied only when its text is non-empty. With a component set, the style's
	 * icon_char is shown instead of iconText, but only when iconText is non-empty.
	 */
	public void setTexts(String iconText, String linkText) {
		try{
			if (StringsUtils.isNotEmpty(iconText)) {
				if (StringsUtils.isEmpty(mButtonComponent)){
					tvIcon.setIcon(iconText);
				}else{
					tvIcon.setIcon((String) btnStyleMap.get("icon_char"));
				}
				setIconStyles();
			}
	
			if (StringsUtils.isNotEmpty(linkText)) {
				tvLinkText.setText(linkText);
				setLinkTextStyles();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With the bottom bar visible, the bottom padding drops to 0. Any other value restores
	 * bottomOffSet (5 px).
	 */
	public void setVisibilityOfBottomBar(int visibility) {
		try{
			if (visibility == View.VISIBLE) {
				setMainLayoutParams(0);
			} else {
				setMainLayoutParams(bottomOffSet);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The icon color and size are applied only when both keys exist, but the icon background is
	 * built whenever the map is non-empty.
	 */
	private void setIconStyles() {
		try{
			if (btnStyleMap != null && btnStyleMap.size() > 0) {
	
				if (btnStyleMap.containsKey("icon_font_color")
						&& btnStyleMap.containsKey("icon_font_size")) {
					tvIcon.setStateColors(HackyColorParser
							.parseColor((String) btnStyleMap
									.get("icon_font_color")));
	
					tvIcon.setTextSize(Integer.valueOf((String) btnStyleMap
							.get("icon_font_size")));
				}
	
				
				GradientDrawable iocnBg = CustomGradientDrawable
						.getShapedDrawable(
								1, 
								btnStyleMap.get("icon_border_radius"),
								((ArrayList<String>) btnStyleMap.get("icon_bgcolor")),
								CustomGradientDrawable.TOP_BOTTOM,
								btnStyleMap
								.get("icon_border_color"), btnStyleMap
								.get("icon_border_width"),
								null);
	
				
				tvIcon.setBackgroundDrawable(iocnBg);
	
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
		}

	}

	// set link text styles
	private void setLinkTextStyles() {
		try{
			if (btnStyleMap.containsKey("font_family")) {
				// ".ttf" is appended here, so font_family holds a bare name, unlike the font keys
				// in BuyNowView.
				Typeface font = Typeface.createFromAsset(mContext.getAssets(),"fonts/" + btnStyleMap.get("font_family")+ ".ttf");
				if (font != null)
					tvLinkText.setTypeface(font);
			}
	
			if (btnStyleMap.containsKey("font_size"))
				tvLinkText.setTextSize(Float.valueOf((String) btnStyleMap.get("font_size")));
	
			int linkTextColor = getLinkTextColor();
	
			tvLinkText.setStateColors(linkTextColor);
			
			// setTexts styles the icon before the link, so when link text is given this link color
			// replaces the icon color set from icon_font_color.
			tvIcon.setStateColors(linkTextColor);
	
		}catch (NumberFormatException e){
			e.printStackTrace();
		}

	}

	private int getLinkTextColor() {
		// link text color - "clear" means transparent
		String fontColor = (String) btnStyleMap.get("font_color");
		// "clear", in any case, maps to Color.TRANSPARENT. Any other value goes to
		// HackyColorParser.
		int linkTextColor = fontColor
				.equalsIgnoreCase("clear") ? Color.TRANSPARENT
				: HackyColorParser.parseColor(fontColor);
		return linkTextColor;
	}

	private void setStyles() {
		try{
			tvIcon.setSingleLine(true);
			tvLinkText.setSingleLine(true);
			// Passes the default key and the component key, which is null when there is no
			// component.
			btnStyleMap = StyleJSONParser.getButtonStyleMap(getButtonJSONKey("default_style"), getButtonJSONKey(mButtonComponent));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private String getButtonJSONKey(String component) {
		// For example, "buy" gives "customButton_buy", while an empty or null component gives
		// null.
		return StringsUtils.isNotEmpty(component) ?  "customButton_"+component : null;
	}
	

	private void findViews() {
		try{
			ivIcon = (AwesomeImageView) findViewById(R.id.ivIcon);
			tvIcon = (AwesomeTextView) findViewById(R.id.tvIcon);
			tvLinkText = (ClickableTextView) findViewById(R.id.tvLinkText);
		}catch (Exception e ){
			e.printStackTrace();
		}

	}
	
	private void setLinkTextColors() {
		try{
		// The pressed state comes first for the same first-match reason as in
		// setBackgroundDrawables, and maps to the darkened link color.
		ColorStateList colorState = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, // pressed state
				new int[] {} },
				new int[] {
				getDarkenTextColor(getLinkTextColor()),
				getLinkTextColor()
		});
		tvIcon.setTextColor(colorState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setMainLayoutParams(int bottomOffset) {
		try{
			// Padding is in pixels: offSet on the left and right, and the given bottom offset.
			setPadding(offSet, 0, offSet, bottomOffset);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void setLayoutElementsParameters() {
		try{
			// The casts require both views to be laid out in a LinearLayout.
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tvIcon.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			tvIcon.setLayoutParams(params);
	
			params = (android.widget.LinearLayout.LayoutParams) tvLinkText.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			tvLinkText.setLayoutParams(params);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);

		try{
			ivIcon.setOnClickListener(l);
			tvIcon.setOnClickListener(l);
			tvLinkText.setOnClickListener(l);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	
	/**
	 * Only VISIBLE and GONE are applied to the image, and INVISIBLE is ignored. Whenever the image
	 * ends up visible, the text icon is hidden, so at most one icon shows.
	 */
	private void setVisibilityOfImageIcon(int visibility) {
		try{
			View icon_layout = tvIcon;
			View icon_image_layout = ivIcon;
	
			if (icon_image_layout != null && (visibility == View.VISIBLE || visibility == View.GONE)) {
				icon_image_layout.setVisibility(visibility);
			}
	
			if (icon_layout != null && icon_image_layout.getVisibility() == View.VISIBLE) {
				icon_layout.setVisibility(View.GONE);
	
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Loads the image for the key and then makes it visible, which hides the text icon.
	 */
	public void setIconByKey(String key) {
		ivIcon.setImageByKey(key);
		setVisibilityOfImageIcon(VISIBLE);

	}

	

}
