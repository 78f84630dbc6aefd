/*
 * Keeps Play Services geofences around attractions in step with where the device is, as a started
 * service. Each start builds and connects a fresh GoogleApiClient. On connection it first removes
 * the fences registered through its PendingIntent. Only when that removal succeeds does
 * registerGeofences read attractions from AttractionDao and add enter-only fences, then ask for
 * low-power location updates. When a new fix is not near the location used at registration, the
 * remove-then-register cycle runs again. Geofencing failures are shown as toasts and exceptions
 * are logged.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.velbevik.dao.AttractionDao;
import com.velbevik.services.GeofenceReceiver;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;

import java.util.ArrayList;

@SuppressLint("Registered")
public class GeolocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback,LocationListener {

	public static int requestCode=399;

	protected GoogleApiClient apiClient;
	/**
	 * Cleared and refilled on every registerGeofences call, so it holds only the fences from the
	 * latest registration.
	 */
	protected ArrayList < Geofence > geofences = new ArrayList < Geofence > ();
	/**
	 * Set by registerGeofences; until then getGeofencePendingIntent builds a new intent on each
	 * call.
	 */
	private PendingIntent pendingIntent;
	private AttractionDao attractionDb;


	/**
	 * The fix used for the latest registration, which onLocationChanged compares against; it keeps
	 * its previous value when the client is disconnected or permission is missing.
	 */
	Location lastLocation = null;
	LocationRequest locationRequest=LocationRequest.create();

//Start of region Geofence Mapping

	//On Geofence Result Listener
	@Override
	public void onResult(final Result result) {
		// This callback is attached only to the addGeofences result, which yields a Status.
		Status status = (Status)result;
		if (!status.isSuccess()) {
			String errorMessage = GeolocationService.getGeofenceErrorText(
					getApplicationContext(), status.getStatusCode());
			Toast.makeText(getApplicationContext(),errorMessage, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Any code other than the three geofence codes, including general status codes, falls through
	 * to the unknown-error message.
	 */
	public static String getGeofenceErrorText(Context context, int errorCode) {
		Resources mResources = context.getResources();
		switch (errorCode) {
		case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
			return mResources.getString(R.string.geofence_not_available);
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
			return mResources.getString(R.string.geofence_too_many_geofences);
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
			return mResources.getString(R.string.geofence_too_many_pending_intents);
		default:
			return mResources.getString(R.string.unknown_geofence_error);
		}
	}

	/**
	 * Each start disconnects the old client and builds a new one, so repeated starts do not leave
	 * two clients running; onConnected follows asynchronously.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (apiClient != null) {
			apiClient.disconnect();
		}
		buildApiClient();
		if (apiClient != null) {
			apiClient.connect();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(apiClient != null && apiClient.isConnected()){
			apiClient.disconnect();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	private synchronized void buildApiClient() {
		apiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Old fences are always removed before new ones are added, so fences from an earlier run
		// cannot pile up.
		removeGeofences();
	}

	private void removeGeofences() {
		try {
			// Removal goes by PendingIntent, so it drops every fence added with the same intent;
			// registration waits for its success callback, and an exception here is logged with no
			// registration following.
			PendingResult<Status> result  = LocationServices.GeofencingApi.removeGeofences(
					apiClient, getGeofencePendingIntent());
			result.setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (status.isSuccess()) {
						registerGeofences();
					} else {
						String errorMessage = getGeofenceErrorText(getApplicationContext(), status.getStatusCode());
						Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	private PendingIntent getGeofencePendingIntent() {
		if(pendingIntent!=null){
			return pendingIntent;
		}
		// Request code 0 with FLAG_UPDATE_CURRENT makes each call target the same receiver intent
		// as earlier registrations.
		Intent intent = new Intent(this, GeofenceReceiver.class);
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected final void registerGeofences() {
		Cursor cursor  =null;
		try {
			AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
			// When geofencing is switched off, the notified flags are reset and nothing is
			// registered; the caller has already removed the old fences.
			boolean GEOFENCE_ACTIVATED = appPreferences.getBoolPref("IS_GEOFENCE_ACTIVED",false);
			if(!GEOFENCE_ACTIVATED){
				// The update statement runs through hasResults, and its return value is ignored.
				getAttractionDatabase().hasResults("update zattraction set ZGEOFENCE_NOTIFIED=0 where ZGEOFENCE_NOTIFIED=1");
				return;
			}
			if(apiClient != null && apiClient.isConnected() && AppUtils.hasLocationPermission(this)){
				lastLocation 		= LocationServices.FusedLocationApi.getLastLocation(apiClient);
			}
			if(apiClient != null){
				// Stops earlier updates so that only the request made at the end stays active.
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}

			// The DAO gets the last fix wrapped in a_2, or null when there is none.
			cursor  = getAttractionDatabase().getGeofenceAttractions(this.lastLocation!=null?new org.mapsforge.a.a.a_2(lastLocation):null);
			geofences.clear();
			// The radius is the stored preference, or the PreferencesHelper default, with a floor
			// of 10 m: a stored 5 becomes 10 and a stored 150 stays 150.
			float raduis = Math.max(10.0F,appPreferences.getFloatPref("GEOFENCE_RADIUS_KEY",PreferencesHelper.getInstance(getApplicationContext()).geofenceRadius));
			// Rows with invalid coordinates are skipped.
			while(cursor!=null && cursor.moveToNext()){
				double latitude  = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));

				if(GeoUtils.isValidCoordinate(latitude,longitude)){
					// The request id is the row's _id as a string; each fence expires after
					// 21600000 ms (6 hours) and fires only on entry.
					geofences.add(new Geofence.Builder()
							.setRequestId(cursor.getInt(cursor.getColumnIndex("_id"))+"")
							.setCircularRegion(latitude,longitude,raduis)
							.setExpirationDuration(21600000L)
							.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
							.build());
				}
			}
		} catch (Exception e) {
			// After an exception, any fences already collected are still added below.
			AppUtils.logException(e, false);
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		// With no fences, nothing is added and no location updates are requested.
		if(!geofences.isEmpty()){
			GeofencingRequest geofencingRequest = new GeofencingRequest.Builder().addGeofences(geofences).build();
			// Cached so that later removals target the same intent.
			pendingIntent = getGeofencePendingIntent();
			if(AppUtils.hasLocationPermission(this)){
				LocationServices.GeofencingApi.addGeofences(
						apiClient,
						geofencingRequest,
						pendingIntent).setResultCallback(this); // Result processed in onResult().

				// Updates come after at least 10 m of movement, every 20 s and at most every 10 s,
				// at low power, and each one goes to onLocationChanged.
				locationRequest.setSmallestDisplacement(10.0F);
				locationRequest.setInterval(20000L);
				locationRequest.setFastestInterval(10000L);
				locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

			}
		}
	}

//End region Geofence Mapping

	private AttractionDao getAttractionDatabase(){
		// Created lazily once, with the application context.
		if(attractionDb==null){
			attractionDb = new AttractionDao(getApplicationContext());
		}
		return attractionDb;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Once reconnected, onConnected runs the remove-then-register cycle again.
		apiClient.connect();

		if(apiClient != null && apiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// No reconnect is attempted here.
		if(apiClient != null && apiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// lastLocation is refreshed by the cycle it triggers, so the next fix is compared against
		// the location used for the new fences.
		if(!GeoUtils.isNearby(this.lastLocation,location)){
			removeGeofences();// which will register again all now Geofences
		}
	}
}
