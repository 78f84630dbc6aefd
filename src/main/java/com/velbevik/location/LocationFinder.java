package com.velbevik.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Finds the device location with the framework's location manager (GPS and
 * network providers). A request either waits for one fix, or keeps tracking
 * until {@link #removeUpdates()}. One request runs at a time: a new one
 * replaces the running one. Every fix also goes to the
 * {@link LastLocationCache}.
 */
public final class LocationFinder implements LocationListener {
    /** How long a single fix is waited for */
    private static final long FIX_TIMEOUT_MS = 30000L;
    /** Minimum time between two tracked fixes */
    private static final long TRACKING_INTERVAL_MS = 1000L;
    /** Minimum distance between two tracked fixes */
    private static final float TRACKING_DISTANCE_M = 5f;

    /** Taken from the activity of the last request */
    private LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            final LocationCallback pending = callback;
            final Fragment pendingOwner = owner;
            removeUpdates();
            if (pending != null && (pendingOwner == null || pendingOwner.isAdded())) {
                pending.onLocation(LastLocationCache.getInstance().getLastLocation());
            }
        }
    };

    private final ArrayList<String> providers = new ArrayList<String>();
    private LocationCallback callback;
    private Fragment owner;
    private boolean continuous;
    private boolean running;

    /**
     * Waits for one fix.
     */
    public void requestLocation(final Activity activity, final LocationCallback callback) {
        start(activity, callback, null, false, false);
    }

    /**
     * Waits for one fix, which is dropped if the owner is no longer added by
     * then.
     */
    public void requestLocationUpdates(final Activity activity, final LocationCallback callback, final Fragment owner) {
        start(activity, callback, owner, false, false);
    }

    /**
     * Starts a request.
     *
     * @param gpsOnly    use the GPS provider only
     * @param continuous keep tracking after the first fix
     */
    public void startLocation(final Activity activity, final LocationCallback callback, final boolean gpsOnly, final boolean continuous) {
        start(activity, callback, null, gpsOnly, continuous);
    }

    /**
     * @return true while a request is running
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Hands the newest known location to the running request at once.
     */
    public void refresh() {
        if (this.running && this.callback != null) {
            final Location last = LastLocationCache.getInstance().getLastLocation();
            if (last != null) {
                this.callback.onLocation(last);
            } else {
                this.callback.onSearching();
            }
        }
    }

    /**
     * Stops the running request, if any. Its callback is not called again.
     */
    public void removeUpdates() {
        this.handler.removeCallbacks(this.timeout);
        if (this.manager != null && !this.providers.isEmpty()) {
            this.manager.removeUpdates(this);
        }
        this.providers.clear();
        this.running = false;
        this.callback = null;
        this.owner = null;
    }

    private void start(final Activity activity, final LocationCallback callback, final Fragment owner, final boolean gpsOnly, final boolean continuous) {
        removeUpdates();
        if (activity != null) {
            LastLocationCache.getInstance().attach(activity);
            this.manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        if (this.manager == null) {
            callback.onError();
            return;
        }
        final ArrayList<String> enabled = new ArrayList<String>();
        addIfEnabled(enabled, LocationManager.GPS_PROVIDER);
        if (!gpsOnly) {
            addIfEnabled(enabled, LocationManager.NETWORK_PROVIDER);
        }
        if (enabled.isEmpty()) {
            callback.onError();
            return;
        }
        this.callback = callback;
        this.owner = owner;
        this.continuous = continuous;
        for (String provider : enabled) {
            try {
                this.manager.requestLocationUpdates(provider, continuous ? TRACKING_INTERVAL_MS : 0L,
                        continuous ? TRACKING_DISTANCE_M : 0f, this, Looper.getMainLooper());
                this.providers.add(provider);
            } catch (SecurityException e) {
                // location permission not granted
            } catch (IllegalArgumentException e) {
                // provider not on this device
            }
        }
        if (this.providers.isEmpty()) {
            removeUpdates();
            callback.onError();
            return;
        }
        this.running = true;
        callback.onSearching();
        if (!continuous) {
            this.handler.postDelayed(this.timeout, FIX_TIMEOUT_MS);
        }
    }

    private void addIfEnabled(final ArrayList<String> enabled, final String provider) {
        try {
            if (this.manager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        } catch (IllegalArgumentException e) {
            // provider not on this device
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location == null) {
            return;
        }
        LastLocationCache.getInstance().update(location);
        final LocationCallback target = this.callback;
        if (target == null) {
            return;
        }
        if (this.owner != null && !this.owner.isAdded()) {
            removeUpdates();
            return;
        }
        if (!this.continuous) {
            removeUpdates();
        }
        target.onLocation(location);
    }

    @Override
    public void onProviderDisabled(final String provider) {
        if (!this.providers.contains(provider)) {
            return;
        }
        for (String other : this.providers) {
            if (!other.equals(provider) && this.manager.isProviderEnabled(other)) {
                return;
            }
        }
        final LocationCallback target = this.callback;
        removeUpdates();
        if (target != null) {
            target.onError();
        }
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
}
