package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker that App.getTracker() returns (its calls are Firebase
 * Analytics'): screens and user properties are logged (tag "FirebaseAnalytics"), not sent, and only
 * while collection is enabled.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /** A new tracker; the app keeps the one it gets. */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled)
            Log.i(TAG, "screen " + screenName + " ("
                    + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()) + ")");
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled)
            Log.i(TAG, "user property " + name + "=" + value);
    }
}
