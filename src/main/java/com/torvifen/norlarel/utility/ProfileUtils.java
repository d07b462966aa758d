package com.torvifen.norlarel.utility;

import android.util.Patterns;

/**
 * Checks on the profile fields typed by the user.
 */
public class ProfileUtils {

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
