/*
 * Schedules, shows and later removes flight check-in notifications through alarms that fire back
 * into this receiver. scheduleFlightCheckin packs the title, body, trip id, check-in URL and start
 * timestamp into an alarm for this receiver. When that alarm fires, onReceive sends an ordered
 * in-app broadcast. If the result code is still 0 when it returns, it posts a notification keyed
 * by trip id and sets a cancel alarm. The cancel alarm comes back with a package-scoped action
 * that removes the notification, and a boot-completed broadcast starts the flight checking service
 * instead.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.GuideBookingWebViewActivity;
import com.velbevik.view.GuideVoyageActivity;

public class CheckingFlightReceiver extends BroadcastReceiver {
    /**
     * One field serves every reception on this instance, so each call overwrites the same extras
     * on it rather than building a fresh intent.
     */
    private Intent broadcastIntent = new Intent("com.velbevik.dl");

    public static void scheduleFlightCheckin(Context context, String carrierCode, String flightNumer, String city, int idTrip, long extractedCheckingTimestamp, String linkToUse, long startDateTimestamp) {
        Intent notificationIntent = new Intent(context, CheckingFlightReceiver.class);
        notificationIntent.putExtra("TITLE_KEY", context.getString(R.string.app_icone_name));
        notificationIntent.putExtra("body_key", String.format("%s %s \u2708\ufe0f %s:\n%s",
                Utils.defaultIfEmpty(carrierCode, ""), Utils.defaultIfEmpty(flightNumer, ""), Utils.defaultIfEmpty(city, ""),
                context.getString(R.string.Online_check_in_is_now_available)));
        notificationIntent.putExtra("TRANSPORT_ID_KET", idTrip);
        notificationIntent.putExtra("ONLINE_CHECKING_URL", linkToUse);
        notificationIntent.putExtra("START_DATE_TZR", startDateTimestamp);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trip id is the request code and FLAG_UPDATE_CURRENT refreshes the extras, so
        // scheduling the same trip again reuses this PendingIntent and set() replaces the earlier
        // alarm for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idTrip, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME_WAKEUP reads the trigger time on the SystemClock.elapsedRealtime()
        // clock, not wall-clock time, and wakes the device when it fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, extractedCheckingTimestamp, pendingIntent);
    }

    public static void scheduleNotificationCancel(Context context, int notificationId, long cancelTimestamp) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(context, CheckingFlightReceiver.class);
        intent2.setAction(context.getPackageName() + ".action.CANCEL_NOTIFICATION");
        intent2.putExtra("NOTIFICATION_ID", notificationId);
        // The extra action makes this intent differ from the check-in intent of the same id, so
        // the two alarms don't replace each other.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, cancelTimestamp, cancelPendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String cancelAction = context.getPackageName() + ".action.CANCEL_NOTIFICATION";
        // Check-in alarms carry no action, and equalsIgnoreCase(null) is false, so they skip both
        // branches and reach the final one.
        if (cancelAction.equalsIgnoreCase(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With no id extra, the default -1 is passed to cancel.
            notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1));
        } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            FlightCheckingIntentService.startCheck(context);
        } else {
        final String title = intent.getStringExtra("TITLE_KEY");
        final String body = intent.getStringExtra("body_key");
        // The -1 default still reaches getRemainingTime when the cancel delay is computed.
        final long startDateTzr = intent.getLongExtra("START_DATE_TZR", -1);
            final int idTrip = intent.getIntExtra("TRANSPORT_ID_KET", 0);
            final String linkToUse = intent.getStringExtra("ONLINE_CHECKING_URL");

            final Intent intent2 = new Intent(context, GuideVoyageActivity.class);
            intent2.putExtra("TRANSPORT_ID_KET", idTrip);
            intent2.setAction(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);

            broadcastIntent.setPackage(context.getPackageName());
            // Mode 1125 and the "id###url" string are the payload for in-app receivers of the
            // ordered broadcast.
            broadcastIntent.putExtra("mode", 1125);
            broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", body);
            broadcastIntent.putExtra("BRODCAST_INFO_INTENT", idTrip + "###" + linkToUse);
            // The initial result code is 0 and the last argument receiver runs after all others. A
            // receiver that sets another code therefore stops the notification.
            context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // proceed only if no receiver of the ordered broadcast changed the initial code
                    if (getResultCode() == 0) {
                        PendingIntent activity = PendingIntent.getActivity(context, 0, intent2, 0);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.online_checking_notification_icon)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setContentIntent(activity)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                        // The notification's action button opens the check-in URL in a web view,
                        // with the trip id under the same key the cancel path reads.
                        final Intent intent3 = new Intent(context.getApplicationContext(), GuideBookingWebViewActivity.class);
                        intent3.putExtra("NOTIFICATION_ID", idTrip);
                        intent3.putExtra("url_web_view_key", linkToUse);
                        intent3.putExtra("title_key", title);
                        intent3.putExtra("is_load_web_view_key", true);

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.addAction(R.drawable.flight_notification, context.getString(R.string.Online_check_in), pendingIntent);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = builder.build();
                        // Color is set on the built notification, not through the builder.
                        notification.color = AppUtils.getColor(context, R.color.mainColor);
                        // The trip id is the notification id, so a later check-in for the same
                        // trip replaces this one, and the cancel alarm targets it.
                        notificationManager.notify(idTrip, notification);
                        // The seconds from getRemainingTime plus 3600 become milliseconds. For
                        // example, 7200 s remaining gives (7200 + 3600) * 1000 = 10,800,000 ms,
                        // three hours from now.
                        long delay1Hour = (FlightCheckingIntentService.getRemainingTime(startDateTzr) + 3600L) * 1000L;
                        // The delay is added to elapsedRealtime to match the clock the cancel
                        // alarm uses.
                        scheduleNotificationCancel(context, idTrip, SystemClock.elapsedRealtime() + delay1Hour);
                    }
                }
            }, null, 0, null, null);
        }
    }
}
