/*
 * Full-screen photo album for trip journal entries, built by filling the hooks of the shared album
 * activity. Pictures come from a cursor over the entry ids passed in the intent. Most lookups by
 * picture source go through the journal DAO, which also serves as the bitmap loader. The last-seen
 * POI id in app settings sets the start position, goes with saved photos and selects the last
 * known location.
 */
package com.velbevik.view.journal;

import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.widget.TextView;

import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig2;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.dao.JournalDao;
import com.velbevik.time.MapMode;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PointOfInterest;
import com.velbevik.task.PhotoSaveTask;
import com.velbevik.util.AppUtils;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;

import java.text.SimpleDateFormat;

public class GuideTripJournalAlbumActivity extends AbstractAlbumPictureFullScreenActivity implements GestureDetector.OnGestureListener {
    private SimpleDateFormat dateFormat;

    /**
     * Shows the label and date separated by a blank line when both exist, or either one alone. The
     * caption is hidden when the entry is missing or has neither. For example, label "Lunch" with
     * a date gives "Lunch", an empty line, then the formatted date.
     */
    @Override
    protected final void setCaptionText(String src, TextView captionView) {
        String str = null;
        MapMarker entry = getTripDao().getEntryByImageName(src);
        String label = null;
        if (entry != null) {
            captionView.setVisibility(0);
            if (entry.hasLabel()) {
                label = entry.label;
            }
            if (entry.getDate() != null) {
                str = AppUtils.formatDate("EEEE MMM. d H:mm", entry.getDate(), this.dateFormat, getApplicationContext());
            }
        }
        if (label == null || str == null) {
            if (label != null) {
                captionView.setText(label);
            } else if (str != null) {
                captionView.setText(str);
            } else {
                captionView.setVisibility(8);
            }
        } else {
            captionView.setText(label + "\n\n" + str);
        }
    }

    @Override
    protected void onDestroy() {
        this.dateFormat = null;
        super.onDestroy();
    }

    @Override
    protected final Cursor getCursor() {
        int[] selectedPOIs = getIntent().getIntArrayExtra("KY_POI_LIST");
        // A missing or empty id list yields a null cursor without any query.
        if (selectedPOIs == null || selectedPOIs.length <= 0) {
            return null;
        }
        Cursor cursor = getTripDao().getEntriesByIds(selectedPOIs);
        // Start at the entry that was last seen, if it is in the list
        int POILastSeenId = this.appSettings.getLastSeenPoiId(getPoiIdKey());
        // Column 0 is compared with the id. If nothing matches, currentPosition is left as it was,
        // and the cursor stays on the last row scanned.
        if (POILastSeenId > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (cursor.getInt(0) == POILastSeenId) {
                    this.currentPosition = i;
                    break;
                }
            }
        }
        return cursor;
    }

    @Override
    protected final boolean hasLocation() {
        return true;
    }

    @Override
    protected final PointOfInterest getPictureEntry(String src) {
        return new PointOfInterest(getTripDao().getEntryByImageName(src));
    }

    @Override
    protected final void showPictureEntry(int position, int size, PointOfInterest entry) {
        // Opens the map in trip journal mode at the entry's local id, passing the album size and
        // the current intent.
        ActivityNavigator.getInstance().openMapAtPoi(this, true, entry.localId, -1, MapMode.TRIP_JOURNAL, true, size, AppConfig2.getInstance().poiActivity, getIntent());
    }

    @Override
    protected final boolean canEditCaption() {
        return true;
    }

    @Override
    protected final boolean canDelete() {
        return true;
    }

    @Override
    protected final boolean isPictureShareable(String src) {
        // Only pictures that match a journal entry can be shared.
        return getTripDao().getEntryByImageName(src) != null;
    }

    @Override
    protected final BitmapLoader getBitmapCache() {
        return getTripDao();
    }

    @Override
    protected final String getPictureFileName(String src) {
        return getTripDao().getFileName(src);
    }

    @Override
    protected final void showLocation(double latitude, double longitude, String src) {
        getTripDao().setLocation(src, latitude, longitude);
    }

    @Override
    protected final void handleResultIntent(Intent resultIntent) {
        // Saves the returned image URI in the background together with the last-seen POI id.
        new PhotoSaveTask(83, this).execute(resultIntent.getData(), this.appSettings.getLastSeenPoiId(getPoiIdKey()));
    }

    @Override
    protected final PointOfInterest getEntryByTitle(String title) {
        return getTripDao().getEntry(title, -1, false);
    }

    @Override
    protected final void saveEntry(PointOfInterest entry) {
        if (entry != null) {
            // Null entries are ignored; the legend and timestamp are written back by image file
            // name.
            getTripDao().updateEntryText(entry.imageFileName, entry.legend, entry.getTimeMillis());
        }
    }

    @Override
    public final void handleBack() {
        // Superclass back handling runs first, then the trip screen is reopened by mode.
        super.handleBack();
        ActivityNavigator.getInstance().openTripByMode(this, true);
    }

    @Override
    protected final boolean canDeletePicture(String title) {
        JournalDao journalDao = getTripDao();
        MapMarker journalEntry = journalDao.getEntryByImageName(title);
        if (journalEntry == null) {
            return false;
        }
        // Type 1 entries also have the image files for their source removed. The returned value
        // reports only whether the row deletion succeeded.
        if (journalEntry.type == 1) {
            journalDao.deleteImageFiles(journalEntry.source);
        }
        return journalDao.deleteWhere("ZJOURNALENTRY", " z_pk=" + journalEntry.markerId);
    }

    @Override
    protected final org.mapsforge.a.a.a_2 getLastKnownLocation() {
        // The location comes from the guide DAO's summary for the last-seen POI id, not from the
        // journal DAO.
        return this.guideDao.loadAttractionSummary(this.appSettings.getLastSeenPoiId(getPoiIdKey()));
    }
}
