package com.github.arturogutierrez;

import android.content.Context;

/**
 * Stand-in for the launcher Badges library (not served): the count is kept in the app's
 * SharedPreferences {@link #PREFERENCES} under {@link #KEY_COUNT}, where a launcher (or a test)
 * reads it.
 */
public final class Badges {

    public static final String PREFERENCES = "badges";
    public static final String KEY_COUNT = "count";

    private Badges() {
    }

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(KEY_COUNT, count).apply();
    }
}
