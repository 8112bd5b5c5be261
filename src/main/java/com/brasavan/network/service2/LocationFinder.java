/*
 * Delivers device locations to a callback. It first checks that fine or coarse location permission
 * is held. It then walks every enabled provider, passing on that provider's cached last fix if one
 * exists and asking the provider for one fresh update delivered on the main looper. The callback
 * can therefore run more than once, with a cached fix and a fresh fix from each enabled provider,
 * and callers must cope with repeated or stale locations.
 */
package com.brasavan.network.service2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Hands the device's location to a callback, once, from the location providers it is allowed to use.
 */
public class LocationFinder {

    public interface LocationCallback {
        void onLocationFound(Location location);
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocation(Context context, final LocationCallback callback) {
        // Either permission is enough. With neither granted the method returns without ever
        // calling the callback, so a caller waiting for a location gets no signal at all.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; with none enabled the loop does nothing
        // and the callback never fires.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                callback.onLocationFound(last);
            }
            // The main looper is passed so onLocationChanged runs on the main thread even when
            // requestLocation is called from a worker thread.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationFound(location);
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
            }, Looper.getMainLooper());
        }
    }
}
