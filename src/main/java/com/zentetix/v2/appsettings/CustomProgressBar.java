package com.zentetix.v2.appsettings;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.widgets.R;

/**
 * Styles the loading bar in the middle of a screen and the loading footer of a list.
 */
public final class CustomProgressBar {

    private static final long TURN_MS = 1000;

    private CustomProgressBar() {
    }

    /** The loading bar in the middle of the screen lies over the content: no background of its own. */
    public static LinearLayout setBg(LinearLayout layout) {
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    public static TextView setCustomCentertedPBarText(TextView text, Context context) {
        text.setTextColor(IPConstants.app_std_text_color);
        return text;
    }

    public static LinearLayout setPBarLayoutBG(LinearLayout layout, Context context) {
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    public static TextView setCustomPBarFooterText(TextView text, Context context) {
        text.setTextColor(IPConstants.app_std_label_color);
        return text;
    }

    public static TextView setCustomPBarDateText(TextView text, Context context) {
        text.setTextColor(IPConstants.app_std_label_color);
        return text;
    }

    /**
     * The size of the spinner of the "header" or "footer" bar, from the setting
     * app_&lt;place&gt;_std_progressbar_spinner_scaling_factor; 1 when it is not set.
     */
    public static float getPBarScalingFactor(String place) {
        String factor = IPConstants.app_settings.get("app_" + place + "_std_progressbar_spinner_scaling_factor");
        try {
            return factor == null ? 1f : Float.parseFloat(factor);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 1f;
        }
    }

    /** The spinner image, at the given share of its size. */
    public static ImageView getSpinnerImageView(ImageView spinner, Context context, float scale) {
        spinner.setImageDrawable(BitmapLoader.getScaledImageDrawable(R.drawable.spinner_icon, scale, context));
        return spinner;
    }

    /** One turn a second around the spinner's centre, for as long as it shows. */
    public static Animation getAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(TURN_MS);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }
}
