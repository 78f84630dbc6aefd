/*
 * Drives the place-photo screens of the unpacked sample guide through Robolectric, step by step.
 * The navigator only records intents, so the test takes each started intent and builds the next
 * activity from it. Results are passed back by hand: first the picture chooser's answer, a small
 * JPEG written to the cache folder, and then the caption screen's result. Between steps, idle()
 * lets posted work finish. The test checks the photo counter, the row count in the picture table
 * and the caption text.
 */
package com.velbevik.view;

import static com.velbevik.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The photos of a place: its picture with its caption, and a photo added from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PoiPhotosTest {

    @Test
    public void thePhotosOfAPlaceShowItsPictureAndTakeOneFromTheGallery() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        // Must return true, or there is no guide database for the photo screen or for the query at
        // 59.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Robolectric only records the intent started from home; the next line reads it back and
        // builds the photo activity from it.
        ActivityNavigator.getInstance().openPhotoGallery(home, 1, home.getIntent());
        Activity photos = Robolectric.buildActivity(GuidePoiPhotoActivityNew.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // the guide's one picture of the place, its caption and credit behind the info button
        assertEquals("1/1", ((TextView) photos.findViewById(R.id.titleNumberOfPhotos)).getText().toString());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.infoIB).getVisibility());

        // offline, the add button opens the gallery; it answers with a picture of the phone
        ActivityNavigator.openPictureChooser(photos);
        // A 40×30 bitmap compressed as JPEG at quality 90 gives a real, decodable image file for
        // the result URI.
        File picture = new File(context.getCacheDir(), "gallery_1711.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Returns the chooser's recorded request with RESULT_OK and a file URI, so the photo
        // activity handles the result as it would from the gallery.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // Opens the same database file the app writes, read-only, so the count shows what the
        // activity stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Two rows: the guide's own picture of attraction 1 plus the one just added.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "ZPICTURE", "ZATTRACTION=1"));
        db.close();

        // the new photo is the user's: its caption can be written
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.titleNumberOfPhotos)).getText().toString());
        // The edit icon starts the caption screen; its intent is kept so the caption's result can
        // be paired with that same request at 72.
        photos.findViewById(R.id.editCaptionIV).performClick();
        Intent edit = shadowOf(photos).getNextStartedActivity();
        Activity caption = Robolectric.buildActivity(GuidePoiPhotoEditPictureCommentActivity.class, edit).setup().get();
        idle();
        ((TextView) caption.findViewById(R.id.noteET)).setText("From the bridge 1711");
        caption.findViewById(R.id.saveBtn).performClick();
        shadowOf(photos).receiveResult(edit, Activity.RESULT_OK, shadowOf(caption).getResultIntent());
        idle();
        // startsWith only requires the caption at the start of the shown text.
        assertTrue(((TextView) photos.findViewById(R.id.commentTV)).getText().toString().startsWith("From the bridge 1711"));
    }
}
