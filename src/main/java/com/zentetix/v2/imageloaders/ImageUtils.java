package com.zentetix.v2.imageloaders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentetix.v2.utils.IoUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils {

    private static final int TIMEOUT_MS = 20000;

    private ImageUtils() {
    }

    /** The picture at the address, fetched and decoded on the calling thread; null when it fails. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeStream(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
