/*
 * A single-line, vertically centred TextView used as a soft back button, styled from the map that
 * StyleJSONParser returns for STYLE_KEY. Construction runs init, which loads that map and hands
 * off to setStyles. When the map has entries, setStyles applies text, colors, font, size and a
 * pressed/default background, then returns. When the map is null or empty, or any step throws,
 * control falls through to setButtonStyle, which applies a fixed fallback look from app_settings.
 * setIcon can replace the text afterwards.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ParseException;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.HashMap;

public class CustomNavButton extends TextView implements IStyleKey, IWidget {

    private final Context mContext;
    /**
     * Read in init during construction, so assigning another value later does not restyle the
     * view.
     */
    private String STYLE_KEY = "soft_back_button_style";
    private HashMap<String, String> styleMap = new HashMap<>();

    public CustomNavButton(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public CustomNavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    @Override
    public void init() {
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
        setStyles();
    }

    private void setStyles() {
        try {

            if (styleMap != null && styleMap.size() > 0) {
                Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/webFont.ttf");
                final int color = HackyColorParser.parseColor(styleMap.get("bg_color"));
                // Index 0 is the normal background fill and index 1 the pressed fill.
                final int[] mColor = new int[]{color, HackyColorParser.parseColor(styleMap.get("bg_color_onpressed"))};

                // A non-empty icon_text is shown as plain text; otherwise icon_code is parsed as
                // HTML. The two cases use different padding.
                if (StringsUtils.isNotEmpty(styleMap.get("icon_text"))) {
                    setText(styleMap.get("icon_text"));
                    setPadding(15, 0, 25, 5);
                } else {
                    setText(Html.fromHtml(styleMap.get("icon_code")));
                    setPadding(15, 0, 20, 0);
                }

                boolean defaultColor = false;
                // A non-empty app-wide tint color takes priority over the style map's icon_color;
                // a missing or empty setting falls back to icon_color.
                if (IPConstants.app_settings.containsKey("app_std_android_menu_tint_color")) {
                    String tintColorString = IPConstants.app_settings.get("app_std_android_menu_tint_color");
                    if (StringsUtils.isNotEmpty(tintColorString)) {
                        int tintColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color"));
                        setTextColor(tintColor);
                    } else {
                        defaultColor = true;
                    }
                } else {
                    defaultColor = true;
                }

                if (defaultColor) {
                    setTextColor(HackyColorParser.parseColor(styleMap.get("icon_color")));
                }

                // Integer.valueOf throws NumberFormatException for a missing or non-integer
                // icon_size, which is caught below and sends control to the fallback style; for
                // example, "18" gives an 18sp text size.
                setTextSize(Integer.valueOf(styleMap.get("icon_size")));

                if (font != null)
                    setTypeface(font);

                // Only the pressed drawable gets the border and the corner radius; the default
                // background is a plain color fill.
                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(mColor[0]);

                GradientDrawable gdPressed = new GradientDrawable();
                gdPressed.setStroke(Integer.valueOf(styleMap.get("border_width")), HackyColorParser.parseColor(styleMap.get("border_color")));
                gdPressed.setColor(mColor[1]);

                float cornerRadius = Float.valueOf(styleMap.get("corner_radius"));
                gdPressed.setCornerRadius(cornerRadius);

                StateListDrawable stateList = new StateListDrawable();
                stateList.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
                stateList.addState(new int[]{}, gdDefault);

                setBackgroundDrawable(stateList);

                return; // styled from the style map, skip the fallback style
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the map is null or empty, or when a step above threw. After a throw,
        // whatever was already applied, such as padding, stays unless setButtonStyle overwrites
        // it.
        setButtonStyle();
    }

    /**
     * Sets icon for the NavBar Button
     * */
    public void setIcon(String icon_char) {
        // Uses the same padding as the icon_code branch of setStyles.
        setText(Html.fromHtml(StringsUtils.getIconCharacter(icon_char)));
        setPadding(15, 0, 20, 0);
    }

    /**
     * Style the button
     */
    @SuppressWarnings("deprecation")
    private void setButtonStyle() {
        try {
            // Sets fixed text at size 25, and the transparent color replaces any earlier
            // background drawable.
            setText("´");
            setTextSize(25);
            setSingleLine(true);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.TRANSPARENT);

            // The font file name comes from app_settings and is loaded from the assets fonts
            // folder. A missing asset makes createFromAsset throw; that is caught below, so the
            // text color step is skipped.
            if (IPConstants.app_settings.containsKey("app_std_soft_back_font_android")) {
                Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_soft_back_font_android"));
                setTypeface(font);
            }

            if (IPConstants.app_settings.containsKey("app_std_back_btn_text_color")) {
                int backBtnText = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_back_btn_text_color"));
                setTextColor(backBtnText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
