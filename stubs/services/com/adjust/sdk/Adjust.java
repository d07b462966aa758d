package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK (not served): events are logged (tag "Adjust"), not sent.
 */
public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event);
    }
}
