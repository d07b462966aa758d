package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception for a device without Play services (not on Maven
 * Central). The advertising id stand-in never throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
