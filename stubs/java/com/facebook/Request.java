// Stand-in for com.facebook.Request of the Facebook Android SDK 3 (a sign-in stand-in that lets
// the code run). Nothing is sent to Facebook: an executed "me" request completes, on the main
// thread, with the signed-in user's profile (SignedInUser; only the fields a "fields" parameter
// names, when it has one), or with no user (null) when its session is not open.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.SignedInUser;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** Runs the requests: each completes later on the main thread. */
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
                    boolean open = request.session != null && request.session.isOpened();
                    request.callback.onCompleted(open ? request.me() : null, new Response(request, open));
                }
            });
        }
    }

    private GraphUser me() {
        JSONObject profile = SignedInUser.profile();
        String fields = parameters.getString("fields");
        if (fields != null) {
            JSONObject asked = new JSONObject();
            for (String field : fields.split(",")) {
                try {
                    asked.putOpt(field.trim(), profile.opt(field.trim()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            profile = asked;
        }
        final JSONObject user = profile;
        return new GraphUser() {
            @Override
            public String getId() {
                return user.optString("id", null);
            }

            @Override
            public String getName() {
                return user.optString("name", null);
            }

            @Override
            public Object getProperty(String propertyName) {
                return user.opt(propertyName);
            }
        };
    }
}
