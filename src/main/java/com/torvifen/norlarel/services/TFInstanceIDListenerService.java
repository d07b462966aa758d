package com.torvifen.norlarel.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.orhanobut.logger.Logger;

/**
 * Started when a new registration token for InstanceID is generated; it starts the registration
 * service, which fetches the new token and sends it to the server.
 */
public class TFInstanceIDListenerService extends InstanceIDListenerService
{
    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh()
    {
        // Fetch updated Instance ID token and notify the server.
        Intent intent = new Intent(this, TFRegistrationIntentService.class);
        // This only delegates; fetching the token and sending it happen in
        // TFRegistrationIntentService, a JobIntentService, so it is enqueued as work.
        TFRegistrationIntentService.enqueueWork(this, intent);

        Logger.d("received token");
    }
}
