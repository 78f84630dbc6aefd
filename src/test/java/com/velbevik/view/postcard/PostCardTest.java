/*
 * Tests the post-card screens under Robolectric by building each activity from the intent the
 * screen before it started, so navigation runs without a real system. The mail test takes the card
 * through the message screen and the send dialog, passing each child's result intent back with
 * receiveResult, then reads the share intent wrapped in the chooser. The two album tests share
 * openAlbumOfTwoJournalPictures, which resets the singletons, unpacks the guide database, saves
 * two one-colour bitmaps as journal entries and opens the album on the first. From there they step
 * through Launch's screen stack, and the colour of the card's centre pixel tells which picture
 * arrived.
 */
package com.velbevik.view.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.MapMarker;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.time.BrowserMode2;
import com.velbevik.util.Utils;
import com.velbevik.view.GuidePostCardActivity;
import com.velbevik.view.GuidePostCardJournalActivity;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.GregorianCalendar;

/** A post card of a place, with a message, sent by e-mail; a post card of a journal picture, from its album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PostCardTest {

    @Test
    public void aPostCardGoesOutByMailWithItsPictureAndMessage() throws Exception {
        // Singletons may still hold an earlier test's application, so they are cleared before the
        // unpack below so that it writes into this test's folders.
        TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        // The guide database must exist before openPostCard runs, because the card is built for
        // place 1 of it.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        // An empty activity is only the starting context, and the intent the navigator asks it to
        // start is read back from its shadow.
        Activity poiPage = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openPostCard(1, poiPage, BrowserMode2.MORE_PICTURE, GuideHtmlPoiBrowserActivity.class, null);
        // getNextStartedActivity hands over the intent the navigator started, and the card
        // activity is built from that intent.
        GuidePostCardActivity card = Robolectric.buildActivity(GuidePostCardActivity.class, shadowOf(poiPage).getNextStartedActivity()).setup().get();

        card.findViewById(R.id.writeMessageBtn).performClick();
        // The write button starts its screen for a result, and this same intent is kept because
        // receiveResult is given it to route the reply back.
        Intent toWrite = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity write = Robolectric.buildActivity(WriteYourMessageActivity.class, toWrite).setup().get();
        ((TextView) write.findViewById(R.id.messageET)).setText("Greetings from Bilbao!");
        write.findViewById(R.id.sendBtn).performClick();
        // Handing the write screen's result intent back to the card is what carries the typed
        // message into it, and without this step the mail would have no text.
        shadowOf(card).receiveResult(toWrite, Activity.RESULT_OK, shadowOf(write).getResultIntent());

        card.findViewById(R.id.sendPostCardBtn).performClick();
        Intent toSend = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity send = Robolectric.buildActivity(DialogSendPostCardActivity.class, toSend).setup().get();
        send.findViewById(R.id.sendByEmailBtn).performClick();
        shadowOf(card).receiveResult(toSend, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        // The mail goes out through a chooser, so the send intent sits in the chooser's
        // EXTRA_INTENT rather than being the started intent itself.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Greetings from Bilbao!", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached picture must be a file with content, and the Uri string serves as the
        // failure message.
        assertTrue(picture.toString(), new File(picture.getPath()).length() > 0);
    }

    /**
     * In the album of the journal's pictures, Next shows the second picture; its Share, then "Send a postcard",
     * opens the post card of that picture.
     */
    @Test
    public void aJournalPictureBecomesAPostCardFromItsAlbum() throws Exception {
        Activity screen = openAlbumOfTwoJournalPictures();
        // Next moves from the first picture to the second, so the counter must read 2/2.
        Launch.tap(screen, "Next");
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.titleNumberOfPhotos)).getText().toString());
        for (String step : new String[] {"Share", "Send a postcard"}) {
            // Each step is tapped on the newest screen in Launch.screens, and the screen that
            // Launch.follow returns, given a limit of 20000, becomes the current one for the next
            // step.
            Launch.tap(Launch.screens.peekLast().get(), step);
            screen = Launch.follow(Launch.screens.peekLast(), 20000);
        }
        assertEquals(GuidePostCardJournalActivity.class, screen.getClass());
        // The card's image view is expected to hold a BitmapDrawable, and its bitmap is read to
        // check the colour.
        Bitmap card = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.postCardIV)).getDrawable()).getBitmap();
        // the second, magenta picture (kept as a JPEG file), not the first, blue one
        int middle = card.getPixel(card.getWidth() / 2, card.getHeight() / 2);
        // Magenta has full red and blue and no green, and the margins of 200 and 50 leave room for
        // the JPEG encoding, while the hex value serves as the failure message.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.blue(middle) > 200 && Color.green(middle) < 50);
    }

    /** Deleting the first of the album's two pictures leaves the album on the other one. */
    @Test
    public void deletingTheFirstPictureShowsTheOther() throws Exception {
        Activity screen = openAlbumOfTwoJournalPictures();
        // The delete icon is tapped and then OK, with an idle after each so the confirmation can
        // appear and the deletion can finish.
        Launch.tap(screen, "#deleteIV");
        Launch.idle();
        Launch.tap(screen, "OK");
        Launch.idle();
        // After deleting, the album stays open on the remaining picture instead of closing, and
        // its counter drops to 1/1.
        assertFalse(screen.isFinishing());
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.titleNumberOfPhotos)).getText().toString());
    }

    /** Two pictures in the journal on 14 June 2026, a blue and a magenta one, opened in their album at the first. */
    private static Activity openAlbumOfTwoJournalPictures() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        // The journal DAO is built over the guide DAO, which saveEntryWithBitmap takes again.
        AttractionDao guide = new AttractionDao(app, "euskadi");
        JournalDao journal = new JournalDao(app, guide);
        for (int color : new int[] {Color.BLUE, Color.MAGENTA}) {
            // Each picture is a new marker with a random local image name, so the two saved files
            // do not collide.
            MapMarker picture = new MapMarker(1);
            picture.source = Utils.randomLocalImageName();
            // The blue picture is stamped an hour before the magenta one, and the other tests rely
            // on the first picture being the blue one.
            picture.setTimeMillis(new GregorianCalendar(2026, 5, 14, color == Color.BLUE ? 10 : 11, 0).getTimeInMillis());
            // A small bitmap filled with one colour means any pixel of it, such as the card's
            // centre, identifies the picture.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            assertTrue(journal.saveEntryWithBitmap(picture, bitmap, null, guide));
        }
        // Noon of the same day is the day both pictures were stamped, so the cursor holds both of
        // their rows.
        Cursor day = journal.getEntriesCursorForDay(new GregorianCalendar(2026, 5, 14, 12, 0).getTimeInMillis());
        int[] pictures = new int[day.getCount()];
        // The loop ends when moveToPosition fails past the last row, which fills the array exactly
        // to the cursor's count.
        for (int i = 0; day.moveToPosition(i); i++) {
            pictures[i] = day.getInt(day.getColumnIndex("_id"));
        }
        day.close();
        // the journal's picture rows open the album this way
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The album gets every picture id and opens at pictures[0], the first row of the day.
        ActivityNavigator.getInstance().openAlbumFullScreen(from, 0, pictures, pictures[0], GuideTripJournalAlbumActivity.class);
        // Clearing Launch.screens makes the album the bottom of the stack, so peekLast and follow
        // start from it rather than from an earlier test's screens.
        Launch.screens.clear();
        Launch.screens.add(Robolectric.buildActivity(GuideTripJournalAlbumActivity.class, shadowOf(from).getNextStartedActivity()).setup());
        return Launch.screens.peekLast().get();
    }
}
