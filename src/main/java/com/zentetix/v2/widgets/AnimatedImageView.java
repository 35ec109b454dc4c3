/*
 * Shows a spinner image that turns continuously from the moment it is constructed. The constructor
 * first picks the drawable, then starts the rotation. The drawable is either a configured icon
 * scaled by a configurable factor or the bundled spinner_icon at half size.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.StringsUtils;

public class AnimatedImageView extends ImageView {

    private static final int ROTATION_ANIMATION_DURATION = 900;
    private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    /**
     * Default scale for the configured icon, replaced by
     * app_header_std_progressbar_spinner_scaling_factor when that setting is non-empty.
     */
    private float scale = .85f;
    private final Context mContext;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setSpinnerDrawable();
        setAnimation();
    }

    public void setAnimation() {
        try {
            // Turns 720 degrees about the view's centre in 900 ms, so each full turn takes 450 ms
            // at constant speed, restarting forever.
            Animation mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
            mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setRepeatMode(Animation.RESTART);
            if (mRotateAnimation != null)
                this.startAnimation(mRotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSpinnerDrawable() {
        try {
            if (IPConstants.app_settings.containsKey("app_header_std_progressbar_spinner_scaling_factor")) {
                String scaleValue = IPConstants.app_settings.get("app_header_std_progressbar_spinner_scaling_factor");
                // A value that is not a float throws here, which skips both image branches, so no
                // drawable is set.
                if (StringsUtils.isNotEmpty(scaleValue))
                    scale = Float.valueOf(scaleValue);
            }
            if (IPConstants.app_settings.containsKey("centered_progressbar_spinner_icon")) {
                // Falls back to the bundled image when the configured icon cannot be loaded.
                BitmapDrawable image = (BitmapDrawable) BitmapLoader.getScaledImage(IPConstants.app_settings.get("centered_progressbar_spinner_icon"), scale, mContext);
                if (image != null)
                    this.setImageDrawable(image);
                else {
                    setImageFromBundle();
                }
            } else {
                setImageFromBundle();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setImageFromBundle() {
        // Uses a fixed 0.5 factor, not the configured scale.
        this.setImageDrawable(BitmapLoader.getScaledImageDrawable(getImageResource(), .5f, mContext));
    }

    private int getImageResource() {
        return R.drawable.spinner_icon;
    }
}
