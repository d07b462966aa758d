package com.facebook;

import com.facebook.internal.CallbackManagerImpl;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (sign-in service, not rebuilt): hands activity
 * results to the callbacks registered for their request codes.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
