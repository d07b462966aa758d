package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for Google Play services' Instance ID (play-services-iid, not served): a token per app
 * instance, sender and scope, made at random on first use and kept in the app's SharedPreferences
 * until a token refresh (InstanceIDListenerService) drops it.
 */
public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        synchronized (InstanceID.class) {
            String key = authorizedEntity + "/" + scope;
            String token = preferences.getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                RANDOM.nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    /** Drops every token, so that the next getToken makes a new one. */
    void deleteTokens() {
        synchronized (InstanceID.class) {
            preferences.edit().clear().commit();
        }
    }
}
