// Stand-in for com.facebook.internal.ImageResponse of the Facebook Android SDK 3 (a sign-in
// stand-in that lets the code run). The bitmap the stand-in downloader answers: the signed-in
// user's picture, or null.
package com.facebook.internal;

import android.graphics.Bitmap;

public class ImageResponse {

    private final ImageRequest request;
    private final Bitmap bitmap;

    ImageResponse(ImageRequest request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageRequest getRequest() {
        return request;
    }
}
