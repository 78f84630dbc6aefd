package com.velbevik.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest location known to the application: the last fix a
 * {@link LocationFinder} received, or the last known location of the GPS and
 * network providers when that is newer.
 */
public final class LastLocationCache {
    private static LastLocationCache instance = null;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private Context context;
    private Location location;

    private LastLocationCache() {
    }

    public static synchronized LastLocationCache getInstance() {
        if (instance == null) {
            instance = new LastLocationCache();
        }
        return instance;
    }

    /**
     * @return the newest known location, null when there is none
     */
    public synchronized Location getLastLocation() {
        Location best = this.location;
        if (this.context != null) {
            final LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : PROVIDERS) {
                    try {
                        best = newer(best, manager.getLastKnownLocation(provider));
                    } catch (SecurityException e) {
                        // location permission not granted
                    } catch (IllegalArgumentException e) {
                        // provider not on this device
                    }
                }
            }
        }
        return best;
    }

    /**
     * Gives the cache a context to reach the location providers with.
     */
    synchronized void attach(final Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Keeps a fix if it is newer than the one kept.
     */
    synchronized void update(final Location fix) {
        this.location = newer(this.location, fix);
    }

    private static Location newer(final Location current, final Location candidate) {
        if (candidate == null) {
            return current;
        }
        if (current == null || candidate.getTime() > current.getTime()) {
            return candidate;
        }
        if (candidate.getTime() == current.getTime() && candidate.hasAccuracy()
                && (!current.hasAccuracy() || candidate.getAccuracy() < current.getAccuracy())) {
            return candidate;
        }
        return current;
    }
}
