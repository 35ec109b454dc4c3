package com.zentetix.v2.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

public class ClickableTextView extends TextView implements IWidget {

    protected final Context mContext;
    private int onPressColor;

    public ClickableTextView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    @Override
    public void init() {
        // Read once when the view is built, so later changes to this setting only reach views
        // created afterwards.
        onPressColor = HackyColorParser.parseColor(IPConstants.app_settings.get("linked_textview_text_pressed_state_color"));
        setValues();
    }

    /**
     * Sets the current text color and single line mode
     */
    private void setValues() {
        // Replaces any ColorStateList from XML with the single color for the current state, so
        // only setStateColors adds pressed or focused colors.
        setTextColor(getCurrentTextColor());
        setSingleLine(true);
    }

    /**
     * @param color
     * @return the configured pressed state color
     */
    private int getDarkencolor(int color) {
        return onPressColor;
    }


    /**
     * @param color
     * @return the configured pressed state color
     */
    private int getDarkercolor(int color) {
        return onPressColor;
    }

    /**
     * Sets State Colors to the views by using passed key
     *
     * @param key gets the value from the app_settings Map(in IPConstants)
     *            handles wether to get automated colors of from App Settings;
     */
    public void setStateColorsByKey(String key) {
        // Does nothing when the key is empty or missing from app_settings, so the current text
        // colors stay.
        if (StringsUtils.isNotEmpty(key) && IPConstants.app_settings.containsKey(key)) {
            setStateColors(HackyColorParser.parseColor(IPConstants.app_settings.get(key)));
        }
    }

    /**
     * Set State colors to OnPressed and OnFocused States
     *
     * @param defaultSatateColor
     */
    public void setStateColors(int defaultSatateColor) {
        try {
            int blended_pressed = onPressColor;
            int blended_focused = 0xFF00FF00;

            boolean selectedColor = false;
            // When this setting is absent, selectedColor stays false and the starting values above
            // are used as they are.
            if (IPConstants.app_settings.containsKey("use_automatic_blend_color")) {
                // Condition chars are not case sensitive
                String colorString = IPConstants.app_settings.get("use_automatic_blend_color");
                if (StringsUtils.isNotEmpty(colorString)) {
                    // Matched ignoring case, so "yes" and "Yes" also turn on the automatic path.
                    // In that path both pressed and focused become onPressColor.
                    if (colorString.equalsIgnoreCase("YES")) {
                        blended_pressed = getDarkencolor(defaultSatateColor);
                        blended_focused = getDarkercolor(defaultSatateColor);
                    } else {
                        // Any other value, or an empty one, switches to the explicit pressed and
                        // focused colors below.
                        selectedColor = true;
                    }
                } else {
                    selectedColor = true;
                }

            }

            if (selectedColor) {
                // Get the Text Color whether it is selected (or) null
                if (IPConstants.app_settings.containsKey("linked_textview_text_pressed_state_color")) {
                    String colorString = IPConstants.app_settings.get("linked_textview_text_pressed_state_color");
                    // Each explicit color is applied only when it is present and non-empty.
                    // Otherwise that state keeps its starting value.
                    if (StringsUtils.isNotEmpty(colorString)) {
                        blended_pressed = HackyColorParser.parseColor(colorString);
                    }
                }

                // Get the focused state Color whether it is selected (or) null
                if (IPConstants.app_settings.containsKey("linked_textview_text_focused_state_color")) {
                    String colorString = IPConstants.app_settings.get("linked_textview_text_focused_state_color");
                    if (StringsUtils.isNotEmpty(colorString)) {
                        blended_focused = HackyColorParser.parseColor(colorString);
                    }
                }

            }
            // Order matters: the first matching state wins and the empty state matches everything,
            // so it must stay last. Pressed is checked before focused.
            ColorStateList csl_High_regions = new ColorStateList(new int[][]{{android.R.attr.state_pressed},
                    {android.R.attr.state_focused}, new int[]{}}, new int[]{blended_pressed, blended_focused,
                    defaultSatateColor});
            setTextColor(csl_High_regions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
