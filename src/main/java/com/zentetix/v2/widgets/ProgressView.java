/*
 * Shows a spinner image that keeps rotating around its centre. The attribute constructor sets the
 * scale to 0.8, loads the icon named in app settings or a bundled drawable, and starts the
 * rotation. Each image setter builds and starts a fresh rotation, so changing the image keeps it
 * spinning. clearAnimation cancels the rotation and drops it.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;

public class ProgressView extends ImageView {

	
	private final Context mContext;
	private Animation mRotateAnimation;
	/**
	 * The one-argument constructor keeps 0.55 and loads nothing; setScale only stores the value,
	 * so the current image is not rescaled.
	 */
	private float mScale = 0.55f;
	private static final int ROTATION_ANIMATION_DURATION = 800;
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	
	public ProgressView(Context context) {
		super(context);
		mContext = context;
	}
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Must be set before setSpinnerDrawable, which reads mScale.
		mScale = 0.8f;
		setSpinnerDrawable();
		setAnimation();
	}
	
	private void setAnimation() {
		try{
			// Turns 0 to 720 degrees around the view's centre (0.5, 0.5 of its own size) in 800
			// ms, linearly: 900 degrees per second, or 2.5 turns. Each RESTART jumps back to 0,
			// which matches 720, so the loop looks seamless.
			mRotateAnimation = new RotateAnimation(0.0f, 720.0f, 
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
			
			mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
			mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			// Animation mode REVERSE/RESTART
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			
			if(mRotateAnimation != null){
				startAnimation(mRotateAnimation);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	private void setSpinnerDrawable() {
		try{
			// The settings key takes priority; a null scaled image leaves the current drawable,
			// and a drawable that is not a BitmapDrawable fails the cast and is caught below.
			if(IPConstants.app_settings.containsKey("centered_progressbar_spinner_icon")){
				final BitmapDrawable image = (BitmapDrawable) BitmapLoader.getScaledImage(
						IPConstants.app_settings.get("centered_progressbar_spinner_icon"),mScale,mContext);
				if(image != null){
					setImageDrawable(image);
				}
			} else{
				setImageDrawable(BitmapLoader.getScaledImageDrawable(getImageResource(),mScale,mContext));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of the three setters creates a new rotation, so any image change restarts the spin from
	 * 0 degrees.
	 */
	@Override
    public void setImageBitmap (Bitmap bm){
    	super.setImageBitmap(bm);
    	setAnimation();
    }
    
    @Override
    public void setImageDrawable (Drawable bitmapDrwable){
    	super.setImageDrawable(bitmapDrwable);
    	setAnimation();
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        
        setAnimation();
    }
    
    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
    }
    
    /**
     * Drops the reference as well; a later image setter call creates and starts a new rotation.
     */
    @Override
    public void clearAnimation() {
    	super.clearAnimation();
    	try{
	    	if(mRotateAnimation != null){
	        	mRotateAnimation.cancel();
	        	mRotateAnimation = null;
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
	private int getImageResource(){
        return R.drawable.spinner_icon;
	} 
	
	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		this.mScale = scale;
	}
}
