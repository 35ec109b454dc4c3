package com.zentetix.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Facebook profile picture: the same round picture with a ring as {@link CircularImageView},
 * under the name the account screens use.
 */
public class RoundedImageView extends CircularImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
