package com.Fenronex;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zentetix.v2.appsettings.IPConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app-server half of push registration: tells the platform which GCM registration id belongs
 * to this app (tenant {@code userid}).
 * <p>
 * server.md names no URL for it, so the endpoints are built on {@link IPConstants#BASEURI}:
 * {@code POST <BASEURI>gcm/register.php} and {@code POST <BASEURI>gcm/unregister.php}, form
 * fields {@code regId} and {@code userid}. The answer is {@code {"code":200,"message":"…"}}; any
 * other code is a refusal. A refusal is final; a network failure is retried with a doubling
 * back-off.
 * <p>
 * Blocking network calls: callers run them off the main thread (a background AsyncTask, or
 * GCMIntentService's worker thread).
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    static final String REGISTER_URL = IPConstants.BASEURI + "gcm/register.php";
    static final String UNREGISTER_URL = IPConstants.BASEURI + "gcm/unregister.php";

    private static final int MAX_ATTEMPTS = 3;
    private static final long BACKOFF_MILLI_SECONDS = 1000;
    private static final int TIMEOUT_MILLI_SECONDS = 15000;

    private ServerUtilities() {
    }

    /**
     * Registers {@code regId} for the app {@code userid} on the push server and, on success,
     * marks the device registered there (GCMRegistrar.setRegisteredOnServer).
     *
     * @return whether the server accepted the registration
     */
    public static boolean register(Context context, String userid, String regId) {
        if (regId == null || regId.length() == 0) {
            Log.w(TAG, "register: no registration id");
            return false;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("userid", userid == null ? "" : userid);
        if (postWithRetry(REGISTER_URL, params)) {
            GCMRegistrar.setRegisteredOnServer(context, true);
            return true;
        }
        return false;
    }

    /**
     * Removes {@code regId} from the push server and, on success, marks the device no longer
     * registered there.
     */
    public static void unregister(Context context, String regId) {
        if (regId == null || regId.length() == 0) {
            Log.w(TAG, "unregister: no registration id");
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        String userid = IPConstants.app_settings != null ? IPConstants.app_settings.get("userid") : null;
        params.put("userid", userid == null ? "" : userid);
        if (postWithRetry(UNREGISTER_URL, params)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    private static boolean postWithRetry(String url, Map<String, String> params) {
        long backoff = BACKOFF_MILLI_SECONDS;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                return post(url, params);
            } catch (IOException e) {
                Log.w(TAG, "Attempt " + attempt + " of " + url + " failed: " + e);
                if (attempt == MAX_ATTEMPTS) break;
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException ie) {
                    // The calling task was cancelled.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoff *= 2;
            }
        }
        return false;
    }

    /**
     * One form POST. Returns whether the server accepted it; throws IOException only when no
     * answer came (which is worth retrying).
     */
    private static boolean post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLI_SECONDS);
            conn.setReadTimeout(TIMEOUT_MILLI_SECONDS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String answer = in == null ? "" : readAll(in);
            if (status < 200 || status >= 300) {
                Log.w(TAG, url + " answered HTTP " + status + ": " + answer);
                return false;
            }
            return accepted(url, answer);
        } finally {
            conn.disconnect();
        }
    }

    /** {"code":200,...} (number or text) is acceptance; a body without "code" counts as accepted. */
    private static boolean accepted(String url, String answer) {
        String text = answer.trim();
        if (text.length() == 0) return true;
        try {
            JSONObject json = new JSONObject(text);
            if (!json.has("code")) return true;
            if ("200".equals(json.optString("code").trim())) return true;
            Log.w(TAG, url + " refused: " + json.optString("code") + " " + json.optString("message"));
            return false;
        } catch (Exception e) {
            Log.w(TAG, url + " answered with no JSON: " + text);
            return true;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
