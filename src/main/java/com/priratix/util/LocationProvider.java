package com.priratix.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priratix.BaseApplication;
import com.priratix.telemetry.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The device location, over LocationManager. Fixes are asked for one at a time; each fix (or its
 * absence once the wait runs out) goes to the callbacks waiting for it, to the added callbacks
 * and to the listener, all on the main thread.
 */
public class LocationProvider implements LocationListener {

    public interface LocationCallback {
        /**
         * @param location the fix, or the last known location (possibly null) when none came
         */
        void onLocation(Location location);
    }

    private static final long FIX_TIMEOUT_MS = 30000;

    private static LocationProvider instance;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationCallback> waiting = new ArrayList<>();
    private final List<LocationCallback> callbacks = new ArrayList<>();
    private LocationCallback listener;
    private Location lastLocation;
    private boolean requesting;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Logger.d("LocationProvider - no location fix");
            deliver(null);
        }
    };

    private LocationProvider() {
        locationManager = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    /**
     * The latest fix received, else the newest last known location of the enabled providers;
     * null when there is none or no permission.
     */
    public Location getLastLocation() {
        if (lastLocation == null) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                        lastLocation = location;
                    }
                }
            } catch (SecurityException e) {
                Logger.e(e);
            }
        }
        return lastLocation;
    }

    /**
     * Asks for one fresh fix. The callback (may be null) hears it once.
     */
    public void requestLocation(LocationCallback callback) {
        if (callback != null) {
            waiting.add(callback);
        }
        if (requesting) {
            return;
        }
        requesting = true;
        String provider = locationManager.getBestProvider(new Criteria(), true);
        try {
            if (provider != null) {
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                handler.postDelayed(timeout, FIX_TIMEOUT_MS);
                return;
            }
        } catch (SecurityException e) {
            Logger.e(e);
        }
        handler.post(timeout);
    }

    /**
     * Keeps the callback for every later fix and asks for one now.
     */
    public void addLocationCallback(LocationCallback callback) {
        callbacks.add(callback);
        requestLocation(null);
    }

    /**
     * The one listener told of every fix; null removes it.
     */
    public void setLocationListener(LocationCallback listener) {
        this.listener = listener;
    }

    private void deliver(Location location) {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
        requesting = false;
        if (location != null) {
            lastLocation = location;
        }
        Location result = location != null ? location : getLastLocation();

        List<LocationCallback> targets = new ArrayList<>(waiting);
        waiting.clear();
        targets.addAll(callbacks);
        if (listener != null) {
            targets.add(listener);
        }
        for (LocationCallback target : targets) {
            target.onLocation(result);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(location);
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
