package com.velbevik.view.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.time.BrowserMode2;
import com.velbevik.view.GuidePostCardActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A post card of a place, with a message, sent by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

    @Test
    public void aPostCardGoesOutByMailWithItsPictureAndMessage() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        Activity poiPage = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openPostCard(1, poiPage, BrowserMode2.MORE_PICTURE, GuideHtmlPoiBrowserActivity.class, null);
        GuidePostCardActivity card = Robolectric.buildActivity(GuidePostCardActivity.class, shadowOf(poiPage).getNextStartedActivity()).setup().get();

        card.findViewById(R.id.writeMessageBtn).performClick();
        Intent toWrite = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity write = Robolectric.buildActivity(WriteYourMessageActivity.class, toWrite).setup().get();
        ((TextView) write.findViewById(R.id.messageET)).setText("Greetings from Bilbao!");
        write.findViewById(R.id.sendBtn).performClick();
        shadowOf(card).receiveResult(toWrite, Activity.RESULT_OK, shadowOf(write).getResultIntent());

        card.findViewById(R.id.sendPostCardBtn).performClick();
        Intent toSend = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity send = Robolectric.buildActivity(DialogSendPostCardActivity.class, toSend).setup().get();
        send.findViewById(R.id.sendByEmailBtn).performClick();
        shadowOf(card).receiveResult(toSend, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Greetings from Bilbao!", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(picture.toString(), new File(picture.getPath()).length() > 0);
    }
}
