/*
 * String names for style attributes covering background and border colours, gradient start and end
 * colours, pressed-state colours, icons, headline and body text, buttons, the footer and the tab
 * bar. Every field is implicitly public static final.
 */
package com.zentetix.v2.appsettings;

public interface IStyleKey {
	final String BG_COLOR = "bg_color";
	/**
	 * HASH is the single character "#", unlike the other members, which are attribute names.
	 */
	final String HASH = "#";
	final String STROKE_COLOR = "border_color";
	final String STROKE_WIDTH = "border_width";
	final String CORNER_RADII = "corner_radius";
	final String START_COLOR = "start_color";
	final String END_COLOR = "end_color";
	final String BG_COLOR_ONPRESS = "bg_color_onpressed";
	final String ONPRESS_STROKE_COLOR = "stroke_color_onpressed";
	final String HOME_ICON_SIZE = "home_icon_size";
	final String ICON_CODE = "icon_code";
	final String ICON_COLOR = "icon_color";
	final String ICON_TEXT = "icon_text";
	final String ICON_SIZE = "icon_size";
	final String HEADER_BG_COLOR = "header_bg_color";
	final String HEDLINE_COLOR = "headline_color";
	final String HEDLINE_SIZE = "headline_size";
	final String FONT = "font";
	final String HEADLINE_FONT = "headline_font";
	final String CONTENT_COLOR = "text_color";
	final String CONTENT_SIZE = "text_size";
	final String BTN_TEXT_SIZE = "btn_text_size";
	final String BTN_TEXT_COLOR = "btn_text_color";
	final String TEXT_FONT = "text_font";
	final String FOOTER_BG_COLOR = "footer_bg_color";
	final String BTN_START_COLOR = "btn_bg_start_color";
	final String BTN_END_COLOR = "btn_bg_end_color";
	final String BTN_PRESSED_COLOR = "btn_bg_pressed_color";
	/**
	 * The value keeps the same spelling as the name, "sorounding_color", so any lookup must use
	 * that exact string.
	 */
	final String SOROUNDING_COLOR = "sorounding_color";


	/**
	 * TABBAR_BG_COLOR's value begins with "top_" although its name does not.
	 */
	final String TABBAR_BG_COLOR = "top_tab_bar_bg_color";
	final String TAB_TEXT_COLOR = "tabbar_text_color";
	final String TAB_TEXT_ONPRESS_COLOR = "tabbar_onpress_text_color";
	final String TAB_TEXT_SIZE = "tabbar_text_size";
	final String TAB_DRAWABLE_STROKE_COLOR = "tab_drawable_stroke_color";
	final String TAB_DRAWABLE_COLOR = "tab_drawable_color";
	final String TAB_DRAWABLE_CORNER_RADIUS = "tab_drawable_corner_radius";
	final String DYNAMIC_TAB_STYLE_KEY = "dynamic_tab_layout_style";



}
