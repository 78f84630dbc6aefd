// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location): hands on
// what the framework's LocationManager reports (under Robolectric, what a test sets on it).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	/** The newest last-known location of the enabled providers, or null (none known, or no permission). */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = locationManager(client);
		Location best = null;
		if (manager == null) {
			return null;
		}
		try {
			List<String> providers = manager.getProviders(true);
			for (String provider : providers) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	/** Listens to the framework provider that matches the request's priority, on the main thread. */
	public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		LocationManager manager = locationManager(client);
		if (manager == null) {
			return new PendingResult<Status>(new Status(Status.ERROR));
		}
		removeFrom(manager, listener);
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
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
		};
		try {
			// Updates come on the main looper even when they are requested from another Looper
			// thread; the real API would use the calling thread's Looper.
			manager.requestLocationUpdates(provider(manager, request.getPriority()), request.getInterval(),
					request.getSmallestDisplacement(), relay, Looper.getMainLooper());
		} catch (SecurityException e) {
			return new PendingResult<Status>(new Status(Status.ERROR));
		}
		synchronized (registered) {
			registered.put(listener, relay);
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		LocationManager manager = locationManager(client);
		if (manager != null) {
			removeFrom(manager, listener);
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	private void removeFrom(LocationManager manager, LocationListener listener) {
		android.location.LocationListener relay;
		synchronized (registered) {
			relay = registered.remove(listener);
		}
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	/**
	 * One framework provider replaces the fused mix: high accuracy means GPS, no power means
	 * passive, and any other priority means network. A wanted provider the device lacks falls back
	 * to passive, so high accuracy without GPS gets passive.
	 */
	private static String provider(LocationManager manager, int priority) {
		String wanted;
		switch (priority) {
		case LocationRequest.PRIORITY_HIGH_ACCURACY:
			wanted = LocationManager.GPS_PROVIDER;
			break;
		case LocationRequest.PRIORITY_NO_POWER:
			wanted = LocationManager.PASSIVE_PROVIDER;
			break;
		default:
			wanted = LocationManager.NETWORK_PROVIDER;
		}
		if (manager.getAllProviders().contains(wanted)) {
			return wanted;
		}
		return LocationManager.PASSIVE_PROVIDER;
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		if (client == null || client.getContext() == null) {
			return null;
		}
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
