/*
 * Turns an image URI into a journal entry in the background and then points the journal at that
 * entry's time. onPreExecute calls showProgress(93). doInBackground waits, takes coordinates from
 * the cached last location and the date from the media store's date_added column, then saves the
 * entry through the trip DAO. onPostExecute hands the entry's time to the activity and refreshes
 * the journal, unless the activity is finishing.
 */
package com.velbevik.view.journal;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.location.LastLocationCache;
import com.velbevik.model.MapMarker;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.util.Date;

// Referenced classes of package com.velbevik.view.journal:
//            GuideTripJournalActivity

final class CameraPhotoImportTask extends AsyncTask
{

    /**
     * Shared by every callback, each of which checks isFinishing before touching the activity's
     * data or views.
     */
    final GuideTripJournalActivity activity;
    final Uri imageUri;

    @Override
    protected final Object doInBackground(Object params[])
    {
        return readRecentPhotoEntry();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MapMarker entry = (MapMarker)result;
        if (activity.isFinishing())
        {
            return;
        }
        Date date;
        // A null entry (returned when the activity was finishing) or an entry without a date falls
        // back to the current time.
        if (entry == null || entry.getDate() == null)
        {
            date = new Date();
        } else
        {
            date = entry.getDate();
        }
        if (date != null)
        {
            GuideTripJournalActivity.access$3100(activity, date.getTime());
            activity.refreshJournal();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        activity.showProgress(93);
    }

    private MapMarker readRecentPhotoEntry()
    {
        Cursor cursor = null;
        MapMarker entry = new MapMarker(1);
        try
        {
            // Waits 1.5 s before reading. If the activity began finishing meanwhile, it returns
            // null and nothing is saved.
            Thread.sleep(1500L);
            if (activity.isFinishing())
            {
                return null;
            }
            entry.source = Utils.randomLocalImageName();
            // Coordinates are set only when a cached location exists; otherwise they keep whatever
            // MapMarker(1) starts with.
            Location lastLocation = LastLocationCache.getInstance().getLastLocation();
            if (lastLocation != null)
            {
                entry.setLatitude(lastLocation.getLatitude());
                entry.setLongitude(lastLocation.getLongitude());
            }
            String columns[] = {"date_added"};
            cursor = activity.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                int dateCol = cursor.getColumnIndex(columns[0]);
                // getColumnIndex gives -1 when the provider lacks date_added. The column holds
                // seconds, so a value of 1,700,000 becomes 1,700,000,000 ms.
                if (dateCol != -1)
                {
                    entry.setTimeMillisIfPositive(cursor.getLong(dateCol) * 1000L);
                }
            }
        }
        catch (Exception exception)
        {
            // An interrupted sleep or a failed query is only logged, and the entry is still saved
            // below with the fields set so far.
            AppUtils.logException(exception, false);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // This save is outside the try, so an exception it throws leaves doInBackground unhandled.
        activity.getTripDao().saveEntry(entry, imageUri, activity.getApplicationContext(), null, activity.getGuideDao());
        return entry;
    }

    CameraPhotoImportTask(GuideTripJournalActivity journalActivity, Uri uri)
    {
        super();
        activity = journalActivity;
        imageUri = uri;
    }
}
