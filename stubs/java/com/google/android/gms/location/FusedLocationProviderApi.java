// Stand-in for Google Play services (not the library itself): "fused" location that hands on to
// the device's own android.location.LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    /** Registers on the GPS and network providers (main looper); each fix goes to the listener. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        Forwarder forwarder = new Forwarder(manager, listener);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.mInterval, 0f, forwarder, Looper.getMainLooper());
            }
        }
        synchronized (mForwarders) {
            mForwarders.put(listener, forwarder);
        }
    }

    /** Unregisters what requestLocationUpdates registered for the listener; no-op otherwise. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder;
        synchronized (mForwarders) {
            forwarder = mForwarders.remove(listener);
        }
        if (forwarder != null) {
            forwarder.mManager.removeUpdates(forwarder);
        }
    }

    /** The most recent last known fix over the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Forwarder implements android.location.LocationListener {
        final LocationManager mManager;
        final LocationListener mTarget;

        Forwarder(LocationManager manager, LocationListener target) {
            mManager = manager;
            mTarget = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            mTarget.onLocationChanged(location);
        }

        // Empty; abstract on devices before API 29/30.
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
}
