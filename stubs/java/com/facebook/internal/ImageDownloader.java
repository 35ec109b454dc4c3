// Stand-in for com.facebook.internal.ImageDownloader of the Facebook Android SDK 3 (a sign-in
// stand-in that lets the code run). Nothing is fetched from Facebook: the request completes later,
// on the main thread, with no bitmap.
package com.facebook.internal;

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
                request.getCallback().onCompleted(new ImageResponse(request, null));
            }
        });
    }
}
