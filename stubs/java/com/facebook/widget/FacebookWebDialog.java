// Stand-in for the Facebook Android SDK 3 web dialog (the app's FacebookWebDialog, used as a feed
// dialog). A sign-in stand-in that lets the code run: Facebook is never reached. show() shows the
// dialog and, later on the main thread, it ends as it does when the user posts: it closes and its
// listener gets the new post's "post_id" (the signed-in user's id, "_", a number). Cancelled before
// that (back), it ends as in the SDK with a FacebookOperationCanceledException and no values.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.exceptions.FacebookException;
import com.facebook.exceptions.FacebookOperationCanceledException;
import com.facebook.internal.SignedInUser;

public class FacebookWebDialog extends Dialog {

    /** Told once when the dialog ends: the post's values, or the error. */
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;
    private boolean completed;

    private FacebookWebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
    }

    /** Shows the dialog; the user posts unless it has been cancelled meanwhile. */
    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    Bundle values = new Bundle();
                    values.putString("post_id", SignedInUser.profile().optString("id") + "_" + System.currentTimeMillis());
                    complete(values, null);
                }
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        dismiss();
        if (listener != null) {
            listener.onComplete(values, error);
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
