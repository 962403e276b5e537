/*
 * Acts as the process-wide Application object. onCreate sets up ActiveAndroid, stores itself in
 * sInstance, creates the shared Otto event bus, builds the Google Play services client and
 * location request, and initializes Parse before saving the current installation in the
 * background. Location fixes arrive through onLocationChanged, either from fused location updates
 * or from the last known location read in onConnected. Each non-null fix is stored in
 * mUserLocation and posted on the bus as a NewLocationEvent. The static accessors return null
 * until onCreate has run.
 */
package com.rentavio.tusalon.application;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**This singleton class saves the user location and manage it.
 *
 */
public class TusalonApplication extends Application implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Shared by all callers through getEventBus; ThreadEnforcer.ANY lets posts and registrations
     * happen on any thread.
     */
    private static Bus sEventBus;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Most recent accepted fix; null until onLocationChanged first receives a non-null location.
     */
    private Location mUserLocation;
    /**
     * Read only in onConnected: when true, fused updates are requested as soon as the client
     * connects.
     */
    private boolean mRequestingLocationUpdates=false;
    private LocationRequest mLocationRequest;

    //Singleton
    private static TusalonApplication sInstance;

    /**Initialize the ActiveAndroid library, singleton instance and Parse for notifications.
     * Build the GoogleApiClient to manage the user location.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        sInstance=this;
        // The bus must exist before any location callback, because sendNewLocationBroadcast posts
        // through getEventBus.
        sEventBus=new Bus(ThreadEnforcer.ANY);
        // startLocationUpdates needs both the client and the request, so both are built here.
        buildGoogleApiClient();
        buildLocationRequest();
        getInstance();

        Parse.initialize(this);
        ParseInstallation.getCurrentInstallation().saveInBackground();

    }
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    protected void buildLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates are wanted about every 10 s, but accepted as
        // often as every 5 s when other requests produce them.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }
    public void startLocationUpdates() {
        // Updates go to this object's onLocationChanged; stopLocationUpdates cancels them by
        // passing the same listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,this);
    }
    public void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
    }
    private void sendNewLocationBroadcast(Location location) {
        Event.NewLocationEvent ev=new Event.NewLocationEvent(location);
        getEventBus().post(ev);
    }
    public static TusalonApplication getInstance() {
        return sInstance;
    }

    public static Bus getEventBus() {
        return sEventBus;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public Location getUserLocation() {
        return mUserLocation;
    }

    public boolean isRequestingLocationUpdates() {
        return mRequestingLocationUpdates;
    }

    public void setRequestingLocationUpdates(boolean requestingLocationUpdates) {
        mRequestingLocationUpdates = requestingLocationUpdates;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(AppConstants.TAG,"GoogleApiClient onConnectionFailed - ErrorCode: "+connectionResult.getErrorCode());
    }
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(AppConstants.TAG,"GoogleApiClient: onConnected");
        if(mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // The last known fix is used only if it is non-null and Util.isBetterLocation prefers it
        // over the stored fix, which is null before the first one.
        Location location=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(location!=null && Util.isBetterLocation(location,mUserLocation)) {
            onLocationChanged(location);
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(AppConstants.TAG,"GoogleApiClient: onConectionSuspended "+i);
    }
    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so mUserLocation keeps its previous value and no event is
        // posted.
        if(location!=null) {
            mUserLocation=location;
            sendNewLocationBroadcast(location);
        }
    }
}
