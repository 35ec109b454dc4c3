package com.zentetix.v2.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-screen photo from the bitmap cache: shown whole, centred, keeping its proportions.
 */
public class CacheablePhotoView extends CacheableImageView {

    public CacheablePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
