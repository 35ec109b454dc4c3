// Stand-in for com.facebook.internal.ImageDownloader of the Facebook Android SDK 3 (a sign-in
// stand-in that lets the code run). Nothing is fetched from Facebook: the request completes later,
// on the main thread, with the signed-in user's picture (SignedInUser) for the address of that
// user's profile picture, and with no bitmap for any other address.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class ImageDownloader {

    private ImageDownloader() {
    }

    public static void downloadAsync(final ImageRequest request) {
        if (request == null || request.getCallback() == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String own = "/" + SignedInUser.profile().optString("id") + "/picture";
                Bitmap bitmap = own.equals(request.getImageUri().getPath()) ? SignedInUser.picture() : null;
                request.getCallback().onCompleted(new ImageResponse(request, bitmap));
            }
        });
    }
}
