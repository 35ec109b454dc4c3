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

    /**
     * A Facebook profile picture: its address answers with a redirect to the picture, which may
     * change protocol (http to https), so redirects are followed here (at most 5); null when it fails.
     */
    public static Bitmap downloadBitmapForFb(String url) {
        try {
            for (int i = 0; i < 5 && url != null; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code / 100 == 3) {
                    url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
                    connection.disconnect();
                    continue;
                }
                connection.disconnect();
                return code == HttpURLConnection.HTTP_OK ? downloadBitmap(url) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The picture at the address, for callers on the UI thread (a map's info window): fetched on a
     * worker thread that the caller waits for; null when it fails.
     */
    public static Bitmap fetchImage(final String url) {
        final Bitmap[] result = new Bitmap[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                result[0] = downloadBitmap(url);
            }
        });
        worker.start();
        try {
            worker.join(TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
