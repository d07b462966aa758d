/*
 * A fragment that reacts to network changes only between onResume and onPause. In that window it
 * is registered as a connection listener on MainActivity, and its broadcast receiver is registered
 * on the activity. When a connection becomes available it calls reloadData. When the connection is
 * lost it shows a toast and calls hideData. Both methods do nothing here.
 */
package com.torvifen.norlarel.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;

public class FragmentConnection extends TFFragment implements MainActivity.onConnectionChangeListener{


    private BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver();

    MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Attaching to any other activity throws at once, because onResume and onPause call
        // methods on mainActivity.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
        else {
            throw new RuntimeException(context.toString() + " must be instance of MainActivity");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.addOnConnectionChangeListener(this);
        mainActivity.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        // This mirrors the registration in onResume, so each resume is matched by exactly one
        // removal of the receiver and the listener.
        mainActivity.unregisterReceiver(networkChangeReceiver);
        MainActivity.removeOnConnectionChangeListener(this);
        super.onPause();
    }

    @Override
    public void onConnectionAvailable() {
        reloadData();
    }

    @Override
    public void onConnectionNotAvailable() {
        // isAdded skips the toast when the callback arrives while the fragment is not attached,
        // but hideData still runs.
        if(mainActivity != null && isAdded())
            Toast.makeText(mainActivity, "Connessione ad internet momentaneamente non disponibile. Alcune funzionalità dell'app potrebbero non essere disponibili.", Toast.LENGTH_SHORT).show();

        hideData();
    }

    public void hideData() {

    }

    public void reloadData() {

    }

    @Override
    public void toolbarBackButtonPressed() {

    }
}
