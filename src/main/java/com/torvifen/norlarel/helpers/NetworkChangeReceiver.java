package com.torvifen.norlarel.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvifen.norlarel.activity.MainActivity;

/**
 * Hears CONNECTIVITY_ACTION (registered by FragmentConnection while resumed) and tells the
 * listeners registered on MainActivity whether a connection is available.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        if (activeNetwork != null && activeNetwork.isConnected())
            MainActivity.onConnectionAvailable();
        else
            MainActivity.onConnectionNotAvailable();
    }
}
