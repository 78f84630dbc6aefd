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
import com.velbevik.license.SynchronisationTest;
import com.velbevik.model.AccountPrefs;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.MorePanelListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppPreferences.getInstance(ctx).saveUserInfo(user, ctx);

        Activity trip = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.openShareItineraryLink(trip, false);
        Activity dialog = Robolectric.buildActivity(DialogShareItineraryLinkActivity.class, shadowOf(trip).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.shareByMailBtn).performClick();
        Intent mail = null;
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
}
