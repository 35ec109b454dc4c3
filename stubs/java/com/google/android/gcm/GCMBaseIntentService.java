// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm, the old
// gcm.jar helper): the base of the app's push service, dispatching the intents GCM would send.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Turns the two GCM intent actions into callbacks:
 * <ul>
 * <li>{@code com.google.android.c2dm.intent.REGISTRATION} with {@code registration_id}: the id is
 * stored through GCMRegistrar (so {@link GCMRegistrar#getRegistrationId} returns it), then
 * {@link #onRegistered}.</li>
 * <li>REGISTRATION with {@code unregistered}: the stored id is cleared, then
 * {@link #onUnregistered} with the id that was stored (the extra's value when none was).</li>
 * <li>REGISTRATION with {@code error}: {@link #onError}. The one recoverable error,
 * {@code SERVICE_NOT_AVAILABLE}, goes to {@link #onRecoverableError} first and reaches
 * {@link #onError} only if that returns false; when it returns true the real library would retry
 * later, which this stand-in does not (the app registers again on its next start, since the
 * stored id is still "").</li>
 * <li>{@code com.google.android.c2dm.intent.RECEIVE} with {@code message_type=deleted_messages}:
 * {@link #onDeletedMessages} with the {@code total_deleted} extra (0 when absent); any other
 * RECEIVE: {@link #onMessage}.</li>
 * </ul>
 * Callbacks run on the IntentService worker thread, so they may do network work.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds != null && senderIds.length > 0 ? senderIds[0] : "DynamicSenderIds"));
        this.senderIds = senderIds == null ? new String[0] : senderIds.clone();
    }

    /** The sender ids given to the constructor. */
    protected String[] getSenderIds(Context context) {
        return senderIds.clone();
    }

    /** Called once the device is registered; {@code registrationId} is already stored. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called once the device is unregistered; the stored id is already cleared. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Called for every pushed message; the payload is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called on an unrecoverable registration error. */
    protected abstract void onError(Context context, String errorId);

    /** Called when the push server deleted {@code total} pending messages. */
    protected void onDeletedMessages(Context context, int total) {
    }

    /** Called on a recoverable error; true means "retry". */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext() != null ? getApplicationContext() : this;
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE);
            if (GCMRegistrar.VALUE_DELETED_MESSAGES.equals(type)) {
                onDeletedMessages(context, totalDeleted(intent));
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "Ignoring intent with action " + action);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (regId != null && regId.length() > 0) {
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else if (unregistered != null) {
            String old = GCMRegistrar.clearRegistrationId(context);
            onUnregistered(context, old.length() > 0 ? old : unregistered);
        } else if (error != null) {
            if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                if (!onRecoverableError(context, error)) onError(context, error);
                else Log.i(TAG, "Recoverable error " + error + "; the stand-in schedules no retry");
            } else {
                onError(context, error);
            }
        } else {
            Log.w(TAG, "REGISTRATION intent without registration_id, unregistered or error");
        }
    }

    private static int totalDeleted(Intent intent) {
        Object total = intent.getExtras() == null ? null : intent.getExtras().get(GCMRegistrar.EXTRA_TOTAL_DELETED);
        if (total instanceof Number) return ((Number) total).intValue();
        if (total != null) {
            try {
                return Integer.parseInt(total.toString().trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Bad total_deleted: " + total);
            }
        }
        return 0;
    }
}
