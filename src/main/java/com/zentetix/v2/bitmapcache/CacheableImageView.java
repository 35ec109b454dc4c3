package com.zentetix.v2.bitmapcache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells a {@link CacheableBitmapDrawable} when it starts and stops being
 * displayed, so the drawable is never recycled while on screen.
 */
public class CacheableImageView extends ImageView {

    public CacheableImageView(Context context) {
        super(context);
    }

    public CacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // getDrawable() rather than a field: ImageView's constructor may call this method
        // before this class's fields are initialised.
        final Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        if (previous == drawable) {
            return;
        }
        if (drawable instanceof CacheableBitmapDrawable) {
            ((CacheableBitmapDrawable) drawable).setBeingUsed(true);
        }
        if (previous instanceof CacheableBitmapDrawable) {
            ((CacheableBitmapDrawable) previous).setBeingUsed(false);
        }
    }
}
