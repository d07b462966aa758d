package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric's Answers kit (not served): events are logged (tag "Answers"), not sent.
 */
public class Answers {

    public static final String TAG = "Answers";

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, event.toString());
    }
}
