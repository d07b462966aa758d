package it.callario.ubiq.engine.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device's position while the capture runs, so each photo carries where it was taken.
 * Without the location permission no position is known.
 */
public class UbiqLocationManager implements LocationListener {

    /** the newest position, kept for the capture fragments; null while none is known */
    private static Location lastLocation;

    private final Context context;
    private final LocationManager locationManager;

    public UbiqLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static Double getLatitude() {
        Location location = lastLocation;
        return location == null ? null : location.getLatitude();
    }

    public static Double getLongitude() {
        Location location = lastLocation;
        return location == null ? null : location.getLongitude();
    }

    /**
     * Starts from the providers' last known positions and listens to every enabled provider.
     */
    public void startTrackingPosition() {
        if (locationManager == null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (lastLocation == null || last.getTime() > lastLocation.getTime())) {
                lastLocation = last;
            }
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
    }

    public void stopTrackingPosition() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
