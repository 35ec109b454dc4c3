// Stand-in for com.facebook.Request of the Facebook Android SDK 3 (a sign-in stand-in that lets
// the code run). Sign-in is never granted and nothing is sent to Facebook: an executed "me" request
// completes, on the main thread, with no user (null) and an empty Response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    /** Receives the result of a "me" request. */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;
    private Bundle parameters = new Bundle();

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /** A request for the signed-in user's own profile. */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Runs the requests: each completes later on the main thread with no user. */
    public static void executeBatchAsync(Request... requests) {
        if (requests == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            if (request == null || request.callback == null) {
                continue;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.callback.onCompleted(null, new Response(request));
                }
            });
        }
    }
}
