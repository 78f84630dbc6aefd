/*
 * Handles geofencing events on an IntentService worker thread and reacts only to successful enter
 * transitions. For these it clears earlier geofence positions in ZATTRACTION, numbers each
 * triggered attraction and posts one notification. A single fence gives a detail notification,
 * with distance from the last known location when available, that opens the POI screen. Several
 * fences give one summary of up to three names that opens a geofence list screen. The
 * GoogleApiClient connected in onCreate supplies that location, and the AttractionDao is opened
 * lazily by getDatabase and closed in onDestroy. The PageInfo methods return session-scoped
 * preference keys built from the GuideAdsActivity class name.
 */
package com.velbevik.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.GeolocationService;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.view.poi.GuideHtmlPoiGeofenceActivity;

import java.util.List;

/**
 * Silences the lint check that reports components not declared in the manifest.
 */
@SuppressLint("Registered")
public class GeofenceReceiver extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PageInfo {

    /**
     * IntentService uses this name for its worker thread.
     */
    public GeofenceReceiver() {
        super("GeofenceReceiver");
    }

    /**
     * Connected asynchronously in onCreate; onHandleIntent checks isConnected, so an event that
     * arrives before the connection completes gets no location and no distance text.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created on first use by getDatabase and released in onDestroy, so one DAO serves every
     * intent handled by this service instance.
     */
    private AttractionDao database;

    @Override
    public void onCreate() {
        super.onCreate();

        // The connection callbacks registered here are empty, so connection state is only observed
        // through isConnected at use time.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAO may never have been created, for example when only errored or non-enter events
        // arrived.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent arg) {
        GeofencingEvent event = GeofencingEvent.fromIntent(arg);

        // Errored events and any transition other than enter are dropped without a notification or
        // database change.
        if (!event.hasError()) {
            int transitionType = event.getGeofenceTransition();

            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                List<Geofence> fences = event.getTriggeringGeofences();

                // Stays null when the client is not connected or AppUtils reports location as
                // unavailable; the distance suffix is then omitted.
                Location location = googleApiClient != null && googleApiClient.isConnected() && AppUtils.isLocationAvailable(this) ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;

                // Resets every position before numbering, so the attractions of this event are
                // numbered from 1 upward.
                getDatabase().hasResults("UPDATE ZATTRACTION SET ZGEOFENCE_POSITION = null WHERE ZGEOFENCE_POSITION not null");
                getDatabase().markSubjectsSelectedByUser();


                // With zero fences nothing follows beyond the reset above.
                int size2 = fences.size();

                if (size2 == 1) {
                    // Request ids are parsed as attraction primary keys; a non-numeric id makes
                    // Integer.valueOf throw.
                    int id = Integer.valueOf(fences.get(0).getRequestId());

                    // Ids of zero or below get no position and no notification.
                    if (id > 0) {
                        // The subquery yields one more than the current maximum, and coalesce
                        // turns an all-null column into 0; after the reset the single attraction
                        // gets position 1 and is flagged as notified.
                        getDatabase().hasResults("UPDATE ZATTRACTION SET ZGEOFENCE_POSITION = " +
                                "(SELECT coalesce(MAX(ZGEOFENCE_POSITION),0) " +
                                " FROM ZATTRACTION ) +1, ZGEOFENCE_NOTIFIED=1 WHERE ZATTRACTION.z_pk=" + id);

                        PointOfInterest2 poi = getDatabase().getAttractionById(id);

                        // An attraction without a name keeps its position update but gets no
                        // notification.
                        if (!AppUtils.isNullOrEmpty(poi.name)) {
                            String distance = poi.name;

                            // Example: name "Cathedral" with a distance above 0.1 gives
                            // "Cathedral", the R.string.at text, and the distance formatted in
                            // metric or the other unit as AppPreferences chooses.
                            if (location != null) {
                                double dis = GeoUtils.distanceBetween(location.getLatitude(), location.getLongitude(), poi.getLatitude(), poi.getLongitude());
                                if (dis > 0.1d) {
                                    distance += " " + getString(R.string.at) + " " + GeoUtils.formatDistance(getApplicationContext(), dis, AppPreferences.usesMetricDistance(getApplicationContext()));
                                }
                            }

                            Context context2 = getApplicationContext();
                            Intent intent1 = new Intent(context2, GuideHtmlPoiGeofenceActivity.class);
                            intent1.putExtra("mode", GeolocationService.requestCode);
                            intent1.putExtra("_id", id);

                            int subjecId = getDatabase().getSubjectIdOfAttraction(id);

                            intent1.putExtra("ZIDMTRIP", subjecId);
                            // Id is already positive here, so this equals id: one notification
                            // slot and PendingIntent request code per attraction, and re-entering
                            // the same attraction replaces its earlier notification.
                            int notificationId = Math.max(1, id);

                            intent1.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);

                            // Attraction and subject ids joined by "###", for example "42###7".
                            intent1.putExtra("BRODCAST_INFO_INTENT", id + "###" + subjecId);

                            intent1.setAction(Intent.ACTION_VIEW);
                            intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            // FLAG_UPDATE_CURRENT with the per-attraction request code refreshes
                            // that attraction's extras without touching other attractions' pending
                            // intents.
                            PendingIntent activity = PendingIntent.getActivity(context2, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context2)
                                    .setSmallIcon(R.drawable.online_checking_notification_icon)
                                    .setAutoCancel(true)
                                    .setContentTitle(getString(R.string.New_Location_Found))
                                    .setContentText(distance)
                                    .setAutoCancel(true)
                                    .setContentIntent(activity)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(distance))
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                            NotificationManager notificationManager = (NotificationManager) context2.getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification notification = builder.build();
                            // The colour is set on the built Notification because it is a field of
                            // the result, not a builder call used here.
                            notification.color = AppUtils.getColor(getApplicationContext(), R.color.mainColor);
                            notificationManager.notify(notificationId, notification);
                        }
                    }
                } else if (size2 > 0) {
                    // The first usable name goes into notificationBody, which also serves as the
                    // collapsed text; later names collect in names2 for the expanded text.
                    String notificationBody = "";
                    String names2 = "";

                    int counter = 0;
                    // Caps how many names enter the text; positions are still assigned to every
                    // positive id.
                    final int messageSize = 3;
                    for (Geofence fence : fences) {
                        int id = Integer.valueOf(fence.getRequestId());

                        if (id > 0) {
                            // Positions follow fence order: fences for ids 5, 8 and 9 get
                            // positions 1, 2 and 3.
                            getDatabase().hasResults("UPDATE ZATTRACTION SET ZGEOFENCE_POSITION = " +
                                    "(SELECT coalesce(MAX(ZGEOFENCE_POSITION),0) " +
                                    "FROM ZATTRACTION ) +1, ZGEOFENCE_NOTIFIED=1" +
                                    " WHERE ZATTRACTION.z_pk=" + id);

                            // Counter only grows for attractions with a name, so unnamed ones do
                            // not use up one of the three slots.
                            if (counter < messageSize) {
                                PointOfInterest2 poi = getDatabase().getAttractionById(Integer.valueOf(fence.getRequestId()));

                                if (!AppUtils.isNullOrEmpty(poi.name)) {
                                    if (AppUtils.isNullOrEmpty(notificationBody)) {
                                        notificationBody += poi.name;
                                    } else {
                                        // No newline follows the third name: names A, B, C give
                                        // body "A" and names2 "B\nC", while only A and B give
                                        // names2 "B\n".
                                        names2 += poi.name + (counter + 1 == messageSize ? "" : "\n");
                                    }
                                    counter++;
                                }
                            }
                        }
                    }

                    Context context2 = getApplicationContext();
                    Intent intent1 = new Intent(context2, GuideBrowserGeofenceListActivity.class);
                    intent1.putExtra("mode", GeolocationService.requestCode);
                    // The fixed id means every multi-fence event replaces the previous summary
                    // notification instead of adding a new one.
                    int notificationId = Math.max(1, 900011);

                    intent1.setAction(Intent.ACTION_VIEW);
                    intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The same request code each time lets FLAG_UPDATE_CURRENT reuse one pending
                    // intent for the list screen.
                    PendingIntent activity = PendingIntent.getActivity(context2, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Posted even when no name was found, in which case both texts are empty apart
                    // from the newline in the expanded style.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context2)
                            .setSmallIcon(R.drawable.online_checking_notification_icon)
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.New_Location_Found))
                            .setContentText(notificationBody)
                            .setAutoCancel(true)
                            .setContentIntent(activity)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody + "\n" + names2))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                    NotificationManager notificationManager = (NotificationManager) context2.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = builder.build();
                    notification.color = AppUtils.getColor(getApplicationContext(), R.color.mainColor);
                    notificationManager.notify(notificationId, notification);
                }
            }
        }
    }

    /**
     * No locking is needed because IntentService handles intents one at a time on its single
     * worker thread.
     */
    private AttractionDao getDatabase() {

        if (database == null) {
            database = new AttractionDao(getApplicationContext());
        }

        return database;
    }

    /**
     * Connection events need no handling; the client is only read through isConnected in
     * onHandleIntent.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each key method ensures a session exists before reading its id, so keys look like
     * "KY_CURRENT_SUBJECT_com.velbevik.view.GuideAdsActivity_" followed by the session id and
     * change with each session.
     */
    @Override
    public final String getSubjectKey() {
        String mode = GuideAdsActivity.class.getName();

        SessionUtils.ensureSession(getApplicationContext());

        mode = "KY_CURRENT_SUBJECT_" + mode + "_" + SessionUtils.getSessionId();
        return mode;
    }

    /**
     * Returns the map-mode key rather than display text.
     */
    @Override
    public final String getSubtitle() {
        String mode = GuideAdsActivity.class.getName();

        SessionUtils.ensureSession(getApplicationContext());

        mode = "KY_MAP_MODE_" + mode + "_" + SessionUtils.getSessionId();
        return mode;
    }

    /**
     * This service has no name, image URL or code to supply.
     */
    @Override
    public final String getName2() {
        return null;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getCode() {
        return null;
    }


    /**
     * Key under which the selected POI id is stored for this session.
     */
    @Override
    public final String getPoiIdKey() {
        String mode = GuideAdsActivity.class.getName();

        SessionUtils.ensureSession(getApplicationContext());

        mode = "id_poi_key_of_br_" + mode + "_" + SessionUtils.getSessionId();
        return mode;
    }

    /**
     * Returns the current-position POI key rather than a type.
     */
    @Override
    public final String getType() {
        String mode = GuideAdsActivity.class.getName();

        SessionUtils.ensureSession(getApplicationContext());

        mode = "CURRENT_POSITION_POI_" + mode + "_" + SessionUtils.getSessionId();
        return mode;
    }

    /**
     * Returns the view-pager key rather than a link.
     */
    @Override
    public final String getLink() {
        String mode = GuideAdsActivity.class.getName();

        SessionUtils.ensureSession(getApplicationContext());

        mode = "KY_HAS_VIEW_PAGER_" + mode + "_" + SessionUtils.getSessionId();
        return mode;
    }
}
