// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker (made by BitmapDescriptorFactory). */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image (stand-in accessor). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
