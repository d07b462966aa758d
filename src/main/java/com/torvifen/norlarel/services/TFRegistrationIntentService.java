/*
 * Fetches the InstanceID token for the configured GCM sender as enqueued background work. When a
 * user is authenticated, it sends the token to the server through the application's user manager,
 * and it stores the token in user preferences either way. The result of the send is recorded under
 * SENT_TOKEN_TO_SERVER in the default shared preferences, and success is also announced with a
 * local REGISTRATION_COMPLETE broadcast. Only onHandleWork assigns the static userManager, so
 * sendRegistrationToServer depends on that having run first in the process.
 */
package com.torvifen.norlarel.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;

public class TFRegistrationIntentService extends JobIntentService
{
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS  = {"global"};

    public static final String SENT_TOKEN_TO_SERVER 	= "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE    = "registrationComplete";

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // All work for this service is queued under the one fixed JOB_ID.
        enqueueWork(context, TFRegistrationIntentService.class, JOB_ID, work);
    }

    private static TFUserManager userManager;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        userManager = ((App) getApplication()).getTFUserManager();

        try
        {
            // Get updated InstanceID token.
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is why it runs in the work handler; any
            // failure goes to the catch.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Logger.i("GCM Registration Token: " + token);

            if (App.isAuthenticated())
                sendRegistrationToServer(this, token);

            // Reached only when getToken and the send call return without throwing; the token is
            // stored even when no user is signed in.
            UserPreferenceManager.getInstance().setGCMToken(token);
        }
        catch (Exception e)
        {
            Logger.d("Failed to complete token refresh", e);
            // Any exception, whether from the fetch, the send call or saving the token, marks the
            // token as not sent.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    /**
     * Sends the registration token to the server.
     *
     * @param token The new token.
     */
    public static void sendRegistrationToServer(final Context context, String token)
    {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        TFCallback<Void> callback = new TFCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
                // The broadcast goes through LocalBroadcastManager, so only receivers in this
                // process that are registered for REGISTRATION_COMPLETE get it.
                sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

                // Notify that registration has completed.
                Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
            }

            @Override
            public void onFail(TFError e)
            {
                sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            }
        };

        userManager.registerNotification(token, callback);
    }
}
