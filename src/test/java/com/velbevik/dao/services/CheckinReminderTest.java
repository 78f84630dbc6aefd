package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;

import com.depaso.euskadiguide.R;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.view.MorePanelListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The online check-in reminder: set for 24 hours before a departure that is at least 24 hours away, for a flight
 * with its reservation code; it opens the airline's online check-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckinReminderTest {

    /**
     * Writes the departure into the destination row 1, runs the check-in action of the service and
     * returns the alarm it set, or null when it set none.
     */
    private static ShadowAlarmManager.ScheduledAlarm check(Context app, long departure) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/"
                + StoragePaths.poiDbName("main", app), null, SQLiteDatabase.OPEN_READWRITE);
        // Both start-date columns get the same instant, so the result does not depend on which one
        // the service reads.
        db.execSQL("update ZDESTINATIONS set ZSTARTDATE = " + departure + ", ZSTARTDATE_TZR = " + departure + " where Z_PK = 1");
        db.close();
        FlightCheckingIntentService service = Robolectric.buildIntentService(FlightCheckingIntentService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("action", 0));
        service.onDestroy();
        // Robolectric's getNextScheduledAlarm removes the alarm it returns, so each call reports
        // only alarms that have not been taken yet.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void theReminderComesADayBeforeDeparture() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        // the phone has been on for two days
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        // departing in 20 hours: too late for the reminder
        assertNull(check(app, System.currentTimeMillis() + 20 * 3600 * 1000L));
        // departing in 30 hours: the alarm rings in 6 hours
        ShadowAlarmManager.ScheduledAlarm alarm = check(app, System.currentTimeMillis() + 30 * 3600 * 1000L);
        // Departure in 30 h minus the 24 h lead gives 6 h from now. The 5-second tolerance covers
        // the clock moving between check and this line.
        assertEquals(SystemClock.elapsedRealtime() + 6 * 3600 * 1000L, alarm.getTriggerAtMs(), 5000);
        // An elapsed-realtime alarm counts from boot, which is why the trigger is compared with
        // SystemClock.elapsedRealtime and not the wall clock.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // it opens the airline's online check-in
        assertEquals("https://www.iberia.com/us/online-checkin/", shadowOf(alarm.operation).getSavedIntent().getStringExtra("ONLINE_CHECKING_URL"));
        // when it rings: the check-in notification
        new CheckingFlightReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Runs the work the receiver posted to the main thread, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification; the test expects the check-in notification to be the only
        // one posted so far.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").contains("Iberia"));
        // the notification's own alarm takes it down an hour after departure
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream().anyMatch(
                takeDown -> Math.abs(SystemClock.elapsedRealtime() + 31 * 3600 * 1000L - takeDown.getTriggerAtMs()) < 5000));
        // a flight without its reservation code gets no reminder
        while (shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null) {
        }
        // The empty loop above drains every alarm, including the take-down one; otherwise the
        // check below would return that leftover alarm instead of null.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/"
                + StoragePaths.poiDbName("main", app), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update ZDESTINATIONS set ZRV_CODE = '' where Z_PK = 1");
        db.close();
        // Same 30-hour departure as before, so the missing reservation code is the only reason for
        // getting no alarm.
        assertNull(check(app, System.currentTimeMillis() + 30 * 3600 * 1000L));
    }

    /** With the app open, the reminder shows in the screen; its "Online check-in" opens the airline's page. */
    @Test
    public void withTheAppOpenTheReminderLeadsToTheCheckInPage() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        ShadowAlarmManager.ScheduledAlarm alarm = check(app, System.currentTimeMillis() + 30 * 3600 * 1000L);
        // The screen is built before the receiver fires, so the reminder is shown in it and not
        // only as a notification.
        Activity screen = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        new CheckingFlightReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        com.velbevik.Launch.idle();
        com.velbevik.Launch.tap(screen, app.getString(R.string.Online_check_in));
        com.velbevik.Launch.idle();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.iberia.com/us/online-checkin/", page.getDataString());
    }
}
