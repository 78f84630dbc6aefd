/*
 * Each test unpacks the sample guide, then writes journal entries through JournalDao and reads
 * them back as summaries, dates or day lists. Entries are dated in June 2026 with dated(), so day
 * grouping can be checked with fixed times. The last test builds a version-22 journal database by
 * hand before JournalDao first opens it, so the constructor's upgrade path runs.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velbevik.model.MapMarker;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.Utils;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/** The journal's own database (users_article): its entry types, its dates and the upgrade to version 29. */
@RunWith(RobolectricTestRunner.class)
public class JournalDaoTest {

    private Context context;
    /**
     * Guide DAO, passed to JournalDao and to each save so entries can be tied to places.
     */
    private AttractionDao guide;

    @Before
    public void installSampleGuide() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        guide = new AttractionDao(context, "euskadi");
    }

    /**
     * GregorianCalendar months count from zero, so month 5 is June; the time is taken in the
     * default time zone.
     */
    private static MapMarker dated(MapMarker entry, int day, int hour) {
        entry.setTimeMillis(new GregorianCalendar(2026, 5, day, hour, 0).getTimeInMillis());
        return entry;
    }

    @Test
    public void notesPicturesAndCheckInsAreCountedApart() {
        JournalDao journal = new JournalDao(context, guide);
        MapMarker note = dated(new MapMarker(2), 14, 9);
        note.label = "Pintxos in the old town";
        // A note entry (type 2) with a text and no picture.
        assertTrue(journal.saveEntry(note, null, guide));
        MapMarker picture = dated(new MapMarker(1), 14, 10);
        // The picture file is named by source.
        picture.source = Utils.randomLocalImageName();
        // An 8×8 bitmap is enough to have a picture file written.
        assertTrue(journal.saveEntryWithBitmap(picture, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, guide));
        // a check-in is a note tied to a place of the guide
        assertTrue(journal.saveEntry(dated(new MapMarker(guide.getPoi(1), 2), 15, 11), null, guide));

        Cursor summary = journal.getJournalSummaries();
        // All three entries fall into the first summary row.
        assertTrue(summary.moveToFirst());
        // notes (with a text), pictures, places
        assertEquals(1, summary.getInt(2));
        assertEquals(1, summary.getInt(3));
        // The check-in is counted as a place, not as a note.
        assertEquals(1, summary.getInt(7));
        summary.close();
        // The entry found for the POI shows the place's name as its subtitle.
        assertEquals("Guggenheim Museum Bilbao", journal.getEntryForPoi(guide.getPoi(1).poiCode).subtitle);
        // The saved picture exists under the journal pictures folder, named by its source.
        assertTrue(new File(StoragePaths.getInstance(context).getUserJournalPicPath(picture.source)).exists());
    }

    /** A picture chosen from the album comes as a content URI, whose path is no file to read the orientation from. */
    @Test
    public void aPictureFromTheAlbumIsSaved() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri album = Uri.parse("content://media/external/images/media/7");
        // Each open of the URI gets a fresh stream over the same JPEG bytes.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(album, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        JournalDao journal = new JournalDao(context, guide);
        MapMarker picture = dated(new MapMarker(1), 14, 10);
        picture.source = Utils.randomLocalImageName();
        // The overload taking a URI and a context reads the picture through the content resolver.
        assertTrue(journal.saveEntry(picture, album, context, null, guide));

        Cursor summary = journal.getJournalSummaries();
        assertTrue(summary.moveToFirst());
        // The album picture is counted like a picture from a bitmap.
        assertEquals(1, summary.getInt(3));
        summary.close();
    }

    @Test
    public void entriesAreListedByTheirDay() {
        // A new entry is stamped with the current time, within a minute.
        assertTrue(Math.abs(new MapMarker(2).getTimeMillis() - System.currentTimeMillis()) < 60000);
        MapMarker unknown = new MapMarker(2);
        unknown.setTimeMillis(0);
        // A time of 0 counts as unknown and gives no date.
        assertNull(unknown.getDate());

        JournalDao journal = new JournalDao(context, guide);
        // Three notes on June 16 at 8:00 and on June 14 at 9:00 and 20:00: two distinct days.
        for (int[] dayHour : new int[][] {{16, 8}, {14, 9}, {14, 20}}) {
            MapMarker note = dated(new MapMarker(2), dayHour[0], dayHour[1]);
            note.label = "day " + dayHour[0];
            journal.saveEntry(note, null, guide);
        }
        ArrayList<Date> days = journal.getEntryDates();
        assertEquals(2, days.size());
        // Days come back in ascending order, each at midnight.
        assertEquals(new GregorianCalendar(2026, 5, 14).getTime(), days.get(0));
        assertEquals(new GregorianCalendar(2026, 5, 16).getTime(), days.get(1));
        // Any time on June 14, here 13:00, selects both of that day's entries, at 9:00 and 20:00.
        Cursor day = journal.getEntriesCursorForDay(new GregorianCalendar(2026, 5, 14, 13, 0).getTimeInMillis());
        assertEquals(2, day.getCount());
        day.close();
    }

    @Test
    public void aJournalOfAnEarlierVersionIsUpgradedTo29() {
        String path = StoragePaths.getInstance(context).getCurrentLocaleDataDir(context) + "/users_article";
        new File(path).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(path), null);
        // The old ZJOURNAL table has no ZCITY column.
        old.execSQL("CREATE TABLE ZJOURNAL ( Z_PK INTEGER PRIMARY KEY, ZIDSHARE INTEGER, ZCREATEDAT TIMESTAMP, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP,"
                + " ZNAME VARCHAR, ZISMAIN INTEGER, ZTRIPJOURNALPRIVACY INTEGER DEFAULT 2, ZUSERID INTEGER, ZIDLOCAL VARCHAR, ZPKG VARCHAR )");
        old.execSQL("INSERT INTO ZJOURNAL (Z_PK, ZNAME, ZISMAIN) VALUES (2201, 'Summer in Bilbao', 1)");
        // Version 22 makes JournalDao's open run the upgrade.
        old.setVersion(22);
        old.close();

        JournalDao journal = new JournalDao(context, guide);
        // The main journal's row survives the upgrade.
        assertEquals("Summer in Bilbao", journal.getMainJournalName());
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(29, upgraded.getVersion());
        // The query fails unless the upgrade added ZCITY; one row means no row was lost.
        Cursor city = upgraded.rawQuery("SELECT ZCITY FROM ZJOURNAL", null);
        assertEquals(1, city.getCount());
        city.close();
        upgraded.close();
    }
}
