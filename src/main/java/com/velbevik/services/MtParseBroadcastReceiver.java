/*
 * Handles Parse push messages by reading the JSON in the com.parse.Data extra and sending an
 * ordered broadcast with action "com.velbevik.dl" to this app's own receivers. Only if the result
 * code is still 0 when the final result receiver runs does it post a notification that opens the
 * splash screen with the same extras. Any exception while parsing or sending falls back to the
 * superclass push handling. Opening a push always starts the splash screen.
 */
package com.velbevik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.depaso.euskadiguide.R;
import com.google.android.vending.expansion.downloader.f;
import com.velbevik.util.AppUtils;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

public class MtParseBroadcastReceiver extends ParsePushBroadcastReceiver {
    /**
     * One intent per receiver instance; every push overwrites its mode and extras before sending.
     */
    private Intent broadcastIntent = new Intent("com.velbevik.dl");

    @Override
        protected void onPushReceive(Context context, Intent intent) {
        try {
            final JSONObject jsonObject = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // Gives an empty string when the payload has no url, which selects the non-link mode
            // below.
            final String link = jsonObject.optString("url");
            final String alertText = jsonObject.optString("alert", " ");
            final String title = jsonObject.optString("title", context.getString(R.string.app_icone_name));
            // A present, valid url selects 123125; a missing or invalid one selects 12312435.
            final int mode = (!AppUtils.isNullOrEmpty(link) && AppUtils.isValidUrl(link)) ? 123125 : 12312435;

            // Restricting to this package keeps the broadcast from reaching other apps.
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtra("mode", mode);
            broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", alertText);
            // One value serves as notification id, PendingIntent request code and prefix of the
            // info string.
            final int notificationId = f.a.nextInt(20);
            broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
            // Example: id 7 and no url give "7###".
            broadcastIntent.putExtra("BRODCAST_INFO_INTENT", notificationId + "###" + link);
            // The anonymous receiver is the ordered broadcast's final receiver and starts from the
            // initial code 0 passed below, so any app receiver that sets another code suppresses
            // the notification.
            context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // proceed only if no receiver of the ordered broadcast changed the initial code
                    if (getResultCode() == 0) {
                        Intent intent2 = new Intent(context, GuideContainerSplashScreenActivity.class);
                        intent2.putExtra("mode", mode);
                        intent2.putExtra("BRODCAST_INFO_BUNDLE_TITLE", alertText);
                        intent2.putExtra("BRODCAST_INFO_INTENT", notificationId + "###" + link);
                        intent2.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                        intent2.setAction(Intent.ACTION_MAIN);
                        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A later push that draws the same id replaces this pending intent's
                        // extras and, at notify, the notification itself.
                        PendingIntent activity2 = PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.online_checking_notification_icon)
                                .setContentTitle(title)
                                .setContentText(alertText)
                                .setAutoCancel(true)
                                .setContentIntent(activity2)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(alertText))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notification.color = AppUtils.getColor(context, R.color.mainColor);
                        notificationManager.notify(notificationId, notification);
                    }
                }
            }, null, 0, null, null);
        } catch (Exception e) {
            try {
                // Errors from the superclass fallback are swallowed so the push never crashes the
                // receiver.
                super.onPushReceive(context, intent);
            } catch (Exception ignored) {
                // Ignore
            }
        }
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        // The payload is ignored here; the splash screen starts without extras and the superclass
        // open handling is not called.
        Intent i = new Intent(context, GuideContainerSplashScreenActivity.class);
        i.setFlags(268435456);
        context.startActivity(i);
    }
}
