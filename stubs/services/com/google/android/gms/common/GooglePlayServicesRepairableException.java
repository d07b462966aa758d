package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception for Play services that need an update or repair
 * (not on Maven Central). The advertising id stand-in never throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
