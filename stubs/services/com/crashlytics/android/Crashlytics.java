package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for Fabric's Crashlytics kit (not served): the user id and custom keys are logged (tag
 * "Crashlytics"), not sent.
 */
public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(CrashlyticsCore.TAG, "user " + identifier);
    }
}
