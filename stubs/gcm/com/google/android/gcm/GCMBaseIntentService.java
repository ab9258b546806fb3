/*
 * Stand-in for the GCM client library's GCMBaseIntentService (served by no registry):
 * stores or clears the registration id and calls the app back for each push intent.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (error != null) {
                // Errors go straight to onError; the library first retries SERVICE_NOT_AVAILABLE.
                onError(context, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldRegId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldRegId);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            // Every receive intent reaches onMessage; the GCM library sends deleted-messages
            // notices to onDeletedMessages instead.
            onMessage(context, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);
}
