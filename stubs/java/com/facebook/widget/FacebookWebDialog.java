// Stand-in for the Facebook Android SDK 3 web dialog (the app's FacebookWebDialog, used as a feed
// dialog). A sign-in stand-in that lets the code run: Facebook is never reached, so show() displays
// nothing and the dialog completes, later on the main thread, with a
// FacebookOperationCanceledException and no values, as if the user had cancelled.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.exceptions.FacebookException;
import com.facebook.exceptions.FacebookOperationCanceledException;

public class FacebookWebDialog extends Dialog {

    /** Told once when the dialog ends: values on success (never here), else the error. */
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;
    private boolean completed;

    private FacebookWebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Shows nothing: the dialog completes as cancelled. */
    @Override
    public void show() {
        if (completed) {
            return;
        }
        completed = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, new FacebookOperationCanceledException("Facebook is not available in this build"));
                }
            });
        }
    }

    /** Builds the feed ("post to wall") dialog for the given session and post parameters. */
    public static class FeedDialogBuilder {
        private final Context context;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public FacebookWebDialog build() {
            return new FacebookWebDialog(context, listener);
        }
    }
}
