/*
 * Builds a pressed/default background for a Button from colors in the shared
 * IPConstants.app_settings map. Callers set options first, with setCornerRadius and the stroke
 * flag through the three-argument overload, and then call setBackgroundStateColors. That method
 * reads the colors, creates two rounded GradientDrawables and installs them as a
 * StateListDrawable. The stroke and radius fields keep their values between calls, so a later call
 * reuses whatever was set earlier. Nothing is styled at construction time.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

public class CustomButton extends Button {

    /**
     * Stroke color and width are overwritten on every setBackgroundStateColors call, so these
     * initial values are never what gets drawn.
     */
    private int stroke = 0xFF000000;
    private int strokeWidth = 1;
    private float cornerRadius = 8f;
    /**
     * Stays false until the three-argument overload sets it, and then keeps its value for later
     * two-argument calls.
     */
    private boolean mWithoutStroke;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param color
     * @return an darker color from the given color
     */
    private int getDarkencolor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales HSV brightness by 0.8 and keeps hue and saturation; for example, white 0xFFFFFFFF
        // has value 1.0, which becomes 0.8, and 255 × 0.8 = 204 gives 0xFFCCCCCC.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public void setBackgroundStateColors(String component, boolean selectedColors, boolean withoutStroke) {
        mWithoutStroke = withoutStroke;
        setBackgroundStateColors(component, selectedColors);
    }

    /**
     * @param radius corner radius of the button background
     */
    public void setCornerRadius(int radius) {
        // Only read when backgrounds are built, so it takes effect on the next
        // setBackgroundStateColors call.
        cornerRadius = radius;
    }


    /**
     * @param component      String key for getting default and pressed colors
     * @param selectedColors boolean value identifies whether to use the configured state colors
     */
    public void setBackgroundStateColors(String component, boolean selectedColors) {
        try {
            int mColor[];

            int color = getDefaultColor(component);
            // The pressed color is made by darkening the default. When selectedColors is true,
            // both are replaced by the configured pair, which falls back to its own greys rather
            // than to this default color.
            mColor = new int[]{color, getDarkencolor(color)};
            if (selectedColors)
                mColor = getStateColors(component);

            if (mWithoutStroke) {
                stroke = 0x00000000;
                strokeWidth = 0;
            } else {
                stroke = HackyColorParser.parseColor("ff168199");
                strokeWidth = 1;
            }


            GradientDrawable gdDefault = CustomGradientDrawable.getShapedDrawable(cornerRadius, mColor[0], stroke, strokeWidth, null);
            GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(cornerRadius, mColor[1], stroke, strokeWidth, null);

            StateListDrawable stateList = new StateListDrawable();

            // The pressed state goes first because a StateListDrawable uses the first matching
            // entry, and the empty state set matches every state.
            stateList.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
            stateList.addState(new int[]{}, gdDefault);

            setBackgroundDrawable(stateList);
            getBackground().setDither(true);

        } catch (Exception e) {
            // An exception before setBackgroundDrawable leaves the previous background in place;
            // the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * get the Default Color of the Button from App Settings
     *
     * @param componentName
     * @return int
     */
    private int getDefaultColor(String componentName) {
        int default_color = 0xff888888;
        String key1;
        if (StringsUtils.isNotEmpty(componentName)) {
            key1 = "app_std_btn_color_".concat(componentName); // "app_std_btn_color_{componentName}"
            // The setting must be present and non-empty; otherwise the grey 0xff888888 stays.
            if (IPConstants.app_settings.containsKey(key1) && StringsUtils.isNotEmpty(IPConstants.app_settings.get(key1)))
                default_color = HackyColorParser.parseColor(IPConstants.app_settings.get(key1));
        }
        return default_color;
    }

    /**
     * get the State Colors of the Button from App Settings
     *
     * @param componentName
     * @return Integer Array
     */
    private int[] getStateColors(String componentName) {
        String key1, key2;
        int state_colors[] = new int[]{0xffcccccc, 0xff888888};

        // Indivual Button's color settings {componentName = "signup"}
        if (StringsUtils.isNotEmpty(componentName)) {
            key1 = "app_std_btn_color_".concat(componentName); // "app_std_btn_color_{componentName}"
            key2 = "app_std_btn_color_pressed_".concat(componentName); // "app_std_btn_color_pressed_{componentName}"
            // Both keys must exist with non-null values. If either is missing, neither color is
            // taken and the pair stays {0xffcccccc, 0xff888888}.
            if (IPConstants.app_settings.containsKey(key1) && IPConstants.app_settings.containsKey(key2)
                    && IPConstants.app_settings.get(key1) != null && IPConstants.app_settings.get(key2) != null) {
                state_colors[0] = HackyColorParser.parseColor((IPConstants.app_settings.get(key1)));
                state_colors[1] = HackyColorParser.parseColor((IPConstants.app_settings.get(key2)));
            }
        }

        return state_colors;
    }
}
