/*
 * Sets its image from an app setting: setImageByKey looks the key up in IPConstants.app_settings,
 * loads the named image through BitmapLoader and shows it. An empty key or value, a missing
 * setting or a null image leaves the current drawable unchanged, and exceptions are caught and
 * printed.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.StringsUtils;

public class AwesomeImageView extends ImageView {

	protected final Context mContext;

	public AwesomeImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AwesomeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public AwesomeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

	}

	public void setImageByKey(String key) {
		if (StringsUtils.isNotEmpty(key)){
			try {
				if(IPConstants.app_settings.containsKey(key)){
					String imageKey = IPConstants.app_settings.get(key);
					if(StringsUtils.isNotEmpty(imageKey)){
						// The cast expects a BitmapDrawable; any other drawable type throws, and
						// the exception is caught below.
						BitmapDrawable icon = (BitmapDrawable) BitmapLoader.getImage(imageKey, mContext);
						if(icon != null)
							this.setImageDrawable(icon);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
