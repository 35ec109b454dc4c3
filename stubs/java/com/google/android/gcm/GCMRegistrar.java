// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, the old
// gcm.jar helper): push registration kept on the device only, no Google service and no network.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps the registration id and the "registered on the app server" flag in its own
 * SharedPreferences file ({@link #PREFS_NAME}).
 * <p>
 * {@link #register} plays the part of the push service for this device: it makes a registration
 * id, stores it and hands it to the app's {@code <packageName>.GCMIntentService} the way GCM
 * does, with an intent of action {@link #ACTION_REGISTRATION} and the extra
 * {@link #EXTRA_REGISTRATION_ID}.
 */
public final class GCMRegistrar {

    static final String TAG = "GCMRegistrar";

    /** The SharedPreferences file this stand-in keeps its state in. */
    public static final String PREFS_NAME = "com.google.android.gcm.standin";
    static final String KEY_REG_ID = "regId";
    static final String KEY_ON_SERVER = "onServer";
    static final String KEY_SENDER_IDS = "senderIds";

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    /** Simple name of the app's push service, looked up in the app's own package. */
    static final String SERVICE_CLASS_NAME = ".GCMIntentService";

    private GCMRegistrar() {
    }

    /**
     * The real library throws when the manifest lacks the GCM declarations. This stand-in only
     * logs a warning when {@code <packageName>.GCMIntentService} is not a declared service, since
     * {@link #register} then cannot deliver the id.
     */
    public static void checkManifest(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        ComponentName service = serviceComponent(context);
        try {
            context.getPackageManager().getServiceInfo(service, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Service " + service.getClassName() + " is not declared in the manifest;"
                    + " registration ids cannot be delivered to it");
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not check the manifest: " + e);
        }
    }

    /** The stored registration id, or "" when the device has none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /**
     * Registers the device: reuses the stored id or makes a new one, stores it and starts the
     * app's GCMIntentService with a REGISTRATION intent carrying it. Returns at once, as the real
     * call does; the app hears of the id in GCMIntentService.onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        if (context == null) throw new IllegalArgumentException("context is null");
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            if (senders.length() > 0) senders.append(',');
            senders.append(id);
        }
        prefs(context).edit().putString(KEY_SENDER_IDS, senders.toString()).commit();

        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
            setRegistrationId(context, regId);
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(serviceComponent(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        deliver(context, intent);
    }

    /**
     * Unregisters the device: forgets the stored id and tells the app's GCMIntentService with a
     * REGISTRATION intent carrying the extra "unregistered". (No app code calls this.)
     */
    public static void unregister(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        String old = getRegistrationId(context);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(serviceComponent(context));
        intent.putExtra(EXTRA_UNREGISTERED, old.length() > 0 ? old : context.getPackageName());
        // The id is cleared by GCMBaseIntentService when it handles the intent, so that
        // onUnregistered can still be given the old id.
        if (!deliver(context, intent)) clearRegistrationId(context);
    }

    /** The real library unregisters its internal receiver here; this stand-in holds nothing. */
    public static void onDestroy(Context context) {
    }

    // ---- used by GCMBaseIntentService ----

    /** Stores the id and returns the previous one. A changed id is not yet known to the app server. */
    static String setRegistrationId(Context context, String regId) {
        SharedPreferences p = prefs(context);
        String old = p.getString(KEY_REG_ID, "");
        if (regId == null) regId = "";
        SharedPreferences.Editor e = p.edit().putString(KEY_REG_ID, regId);
        if (!old.equals(regId)) e.putBoolean(KEY_ON_SERVER, false);
        e.commit();
        return old;
    }

    static String clearRegistrationId(Context context) {
        return setRegistrationId(context, "");
    }

    private static boolean deliver(Context context, Intent intent) {
        try {
            if (context.startService(intent) == null) {
                Log.w(TAG, "Push service " + intent.getComponent().getClassName() + " not found");
                return false;
            }
            return true;
        } catch (RuntimeException e) { // SecurityException, IllegalStateException (background start)
            Log.w(TAG, "Could not start the push service: " + e);
            return false;
        }
    }

    private static ComponentName serviceComponent(Context context) {
        String pkg = context.getPackageName();
        return new ComponentName(pkg, pkg + SERVICE_CLASS_NAME);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
