package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for Crashlytics' core kit (not served): custom keys are logged (tag "Crashlytics"), not
 * sent.
 */
public class CrashlyticsCore {

    public static final String TAG = "Crashlytics";

    public void setBool(String key, boolean value) {
        Log.i(TAG, "key " + key + "=" + value);
    }
}
