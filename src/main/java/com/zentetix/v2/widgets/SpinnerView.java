/*
 * Shows a small gray icon that keeps rotating, for use as a busy indicator. The attribute
 * constructor runs init, which picks the icon, sets size, colour and non-clickable state, and
 * starts the rotation; the one-argument constructor does none of this. clearAnimation cancels the
 * rotation and drops it.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.StringsUtils;

public class SpinnerView extends AwesomeTextView {

	private static final int ROTATION_ANIMATION_DURATION = 900;
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	private Animation mRotateAnimation;
	protected final Context mContext;

	public SpinnerView(Context context) {
		super(context);
		mContext = context;
	}
	
	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	public void init() {
		// The setting is used only when it is present and non-empty; otherwise the built-in
		// default icon code applies.
		if(IPConstants.app_settings.containsKey("icon_spinner") 
				&& StringsUtils.isNotEmpty(IPConstants.app_settings.get("icon_spinner"))){
			setIcon(IPConstants.app_settings.get("icon_spinner"));
		} else {
			setIcon("f110");
		}
		setIconSize(14);
		setIconColor(Color.GRAY);
		setClickable(false);
		setAnimation();
	}

	private void setAnimation() {
		try {
			// Turns 720 degrees around the centre every 900 ms, linearly, which is 800 degrees or
			// about 2.2 turns per second, repeating without end.
			mRotateAnimation = new RotateAnimation(0.0f, 720.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
			mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			// Animation mode REVERSE/RESTART
			mRotateAnimation.setRepeatMode(Animation.RESTART);

			if (mRotateAnimation != null) {
				startAnimation(mRotateAnimation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
	}

	/**
	 * Nothing in this class restarts the rotation afterwards unless init runs again.
	 */
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		try {
			if (mRotateAnimation != null) {
				mRotateAnimation.cancel();
				mRotateAnimation = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
