/*
 * Reports whether the given context currently holds the camera permission; the private constructor
 * keeps the class from being instantiated.
 */
package it.callario.ubiq.engine.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Utils {

    private Utils() {
        /* this class is not to be instantiated */
    }

    public static boolean hasCameraPermission(Context context) {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, yields false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
