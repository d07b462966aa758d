/*
 * Thin wrappers around Android Log calls that write only while TFCore reports logging as enabled.
 * The flag is checked again on each call.
 */
package it.norlarel.sdk.utils;

import android.util.Log;

import it.norlarel.sdk.core.TFCore;

public class TFLogger {

    public static void d(String TAG, String msg) {
        if (TFCore.isLogEnabled()) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (TFCore.isLogEnabled()) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (TFCore.isLogEnabled()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * The Throwable is passed through so Log.e can append its stack trace.
     */
    public static void e(String TAG, String msg, Throwable t) {
        if (TFCore.isLogEnabled()) {
            Log.e(TAG, msg, t);
        }
    }
}
