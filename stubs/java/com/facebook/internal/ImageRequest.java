// Stand-in for com.facebook.internal.ImageRequest of the Facebook Android SDK 3 (a sign-in stand-in
// that lets the code run). It only describes a picture download; ImageDownloader answers it on the
// machine.
package com.facebook.internal;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;

public class ImageRequest {

    /** Told when the download has finished. */
    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    private final Context context;
    private final URI imageUri;
    private final Callback callback;
    private final Object callerTag;

    private ImageRequest(Builder builder) {
        this.context = builder.context;
        this.imageUri = builder.imageUri;
        this.callback = builder.callback;
        this.callerTag = builder.callerTag;
    }

    /** The Graph API address of a user's profile picture of the given size in pixels. */
    public static URI getProfilePictureUrl(String userId, int width, int height) throws URISyntaxException {
        StringBuilder query = new StringBuilder();
        if (width > 0) {
            query.append("width=").append(width);
        }
        if (height > 0) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append("height=").append(height);
        }
        return new URI("https", "graph.facebook.com", "/" + userId + "/picture",
                query.length() > 0 ? query.toString() : null, null);
    }

    public URI getImageUri() {
        return imageUri;
    }

    Context getContext() {
        return context;
    }

    Callback getCallback() {
        return callback;
    }

    Object getCallerTag() {
        return callerTag;
    }

    public static class Builder {
        private final Context context;
        private final URI imageUri;
        private Callback callback;
        private Object callerTag;

        public Builder(Context context, URI imageUri) {
            if (imageUri == null) {
                throw new IllegalArgumentException("imageUri must not be null");
            }
            this.context = context;
            this.imageUri = imageUri;
        }

        public Builder setCallerTag(Object callerTag) {
            this.callerTag = callerTag;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
