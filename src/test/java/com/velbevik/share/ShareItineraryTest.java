/*
 * Drives the itinerary share dialog from two starting points. Both use the sample database and a
 * saved user whose region field holds the name the link is built from. The first test clicks the
 * mail button and reads the ACTION_SEND intent it starts. The second reaches the dialog through My
 * Trip on a mobile network, taps the social share and reads back the post kept in the zparam table
 * of the POI database.
 */
package com.velbevik.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.license.SynchronisationTest;
import com.velbevik.model.AccountPrefs;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.trip.TripPlanTest;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Sharing the itinerary by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ShareItineraryTest {

    /** "Share by e-mail" on the itinerary link dialog hands a mail with its subject, text and the user's itinerary link to a mail app. */
    @Test
    public void theItineraryGoesOutByMailWithItsLink() throws Exception {
        SynchronisationTest.forgetEarlierApplication();
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, ctx, null));
        AccountPrefs user = AppPreferences.getInstance(ctx).getUserInfo(ctx);
        user.region = "Ane Etxeberria";
        // The name goes into region, and the link path expected below is that name in lower case
        // with its space turned into a hyphen.
        AppPreferences.getInstance(ctx).saveUserInfo(user, ctx);

        Activity trip = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.openShareItineraryLink(trip, false);
        // The dialog is built from the intent the navigator started from the panel, so it gets the
        // same extras.
        Activity dialog = Robolectric.buildActivity(DialogShareItineraryLinkActivity.class, shadowOf(trip).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.shareByMailBtn).performClick();
        Intent mail = null;
        // Polls up to 100 rounds, idling the main looper and waiting 20 ms each, about 2 s,
        // because the mail intent need not be started during the click itself.
        for (int i = 0; i < 100 && mail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            mail = shadowOf(dialog).getNextStartedActivity();
        }
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(ctx.getString(R.string.Check_out_my_itinerary__), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("http://blog.guidepress.example/users/ane-etxeberria") && text.contains(ctx.getString(R.string.My_itinerary)));
    }

    /**
     * "Share your itinerary" among My Trip's online actions opens the share choices for the signed-in user's trip,
     * which her account knows; off Wi-Fi, Facebook keeps the post with the trip's link for later.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTripsShareChoicesOpenAndFacebookKeepsThePostUntilWiFi() throws Exception {
        SynchronisationTest.forgetEarlierApplication();
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, ctx, null));
        // This path needs the "main" database unpacked as well as "euskadi".
        assertTrue(OfflineDataManager.unpackDatabase("main", false, ctx, null));
        AccountPrefs user = AppPreferences.getInstance(ctx).getUserInfo(ctx);
        user.region = "Ane Etxeberria";
        // Saving a session token makes the user count as signed in, which the online actions on My
        // Trip need.
        user.sessionToken = "session";
        AppPreferences.getInstance(ctx).saveUserInfo(user, ctx);
        // a mobile network, no Wi-Fi
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Launch.clock is a static flag, reset in finally so a failing assertion cannot leave it
        // set for later tests.
        Launch.clock = true;
        try {
            // the sample trip is over: My Trip greets the signed-in user with its online actions (those of "Sync")
            Activity choices = TripPlanTest.taps(TripPlanTest.openMyTrip(), "Share your itinerary");
            assertEquals(DialogShareItineraryLinkActivity.class, choices.getClass());
            // Joining the texts with "|" means the check needs the three choices side by side, in
            // this order.
            String shown = String.join("|", Launch.texts(choices.getWindow().getDecorView()));
            assertTrue(shown, shown.contains("Email|Share on Facebook|Visit page"));
            TripPlanTest.taps(choices, "Share on Facebook");
            assertTrue(Launch.texts(ShadowToast.getLatestToast().getView()).contains(ctx.getString(R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available)));
            // The post is read back read-only from the POI database file, under the key
            // post_link_itinerary.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(ctx).getDatabaseDir() + "/" + StoragePaths.poiDbName("euskadi", ctx), null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("select zvalue from zparam where zkey='post_link_itinerary'", null);
            assertTrue(c.moveToFirst());
            String post = c.getString(0);
            c.close();
            db.close();
            // Either spelling passes: slashes escaped as \/, as JSON encoders may write them, or
            // written plainly.
            assertTrue(post, post.contains("blog.guidepress.example\\/users\\/ane-etxeberria\\/itinerary\\/1001") || post.contains("blog.guidepress.example/users/ane-etxeberria/itinerary/1001"));
        } finally {
            Launch.clock = false;
        }
    }
}
