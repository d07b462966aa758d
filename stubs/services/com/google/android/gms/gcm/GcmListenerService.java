package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for GCM's message receiver service (play-services-gcm, not served). A start delivers one
 * message: the intent's extra {@link #EXTRA_FROM} is the sender, all other extras are the data. It
 * runs on the calling thread.
 */
public abstract class GcmListenerService extends Service {

    public static final String EXTRA_FROM = "from";

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString(EXTRA_FROM);
        data.remove(EXTRA_FROM);
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
