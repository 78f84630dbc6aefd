/*
 * Imports a gallery image as a journal entry in the background. It resolves the URI to a file path
 * and reads EXIF data. Coordinates come from the EXIF point, or from the last cached location when
 * that point is invalid, and the date comes from EXIF DateTime. If any step throws, a fallback
 * path sets the cached location and the media store's date_added instead. The entry is saved
 * through the trip DAO either way. onPostExecute passes the entry's time to the activity,
 * refreshes the journal, shows a toast and calls notifyProgress(93), matching the showProgress(93)
 * from onPreExecute.
 */
package com.velbevik.view.journal;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.MapMarker;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// Referenced classes of package com.velbevik.view.journal:
//            GuideTripJournalActivity

final class GalleryPhotoImportTask extends AsyncTask
{

    final GuideTripJournalActivity activity;
    /**
     * The only constructor sets this to true, so the toast follows each refresh.
     */
    final boolean showToast;
    final Uri imageUri;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected final Object doInBackground(Object params[])
    {
        return readPhotoEntry();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MapMarker entry = (MapMarker)result;
        // This returns before the try, so a finishing activity gets no notifyProgress call from
        // the finally.
        if (activity.isFinishing())
        {
            return;
        }
        try
        {
            Date date;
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
            if (showToast)
            {
                GuideUtils.showShortToast(activity, R.string.Added_to_your_Journal);
            }
        }
        catch (Exception exception)
        {
            AppUtils.logException(exception, false);
        }
        finally
        {
            // Runs even when the refresh or the toast throws, after the exception has been logged.
            activity.notifyProgress(93);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        activity.showProgress(93);
    }

    @SuppressLint("SimpleDateFormat")
    private MapMarker readPhotoEntry()
    {
        Cursor cursor = null;
        MapMarker entry = new MapMarker(1);
        // Set before the try so the source name is present on the EXIF path and the fallback path
        // alike.
        entry.source = Utils.randomLocalImageName();
        try
        {
            String filePath = AppUtils.getFilePathFromUri(imageUri, activity);
            if (filePath == null)
            {
                // Throwing here sends an unresolvable URI straight to the media-store fallback in
                // the catch.
                throw new Exception();
            }
            File imageFile = new File(filePath);
            ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
            org.mapsforge.a.a.a_2 point = new org.mapsforge.a.a.a_2(ei);
            // An invalid a_2 point means the EXIF data gave no usable position, so the cached
            // location is used if there is one.
            if (!point.isValid())
            {
                // no location in the picture: fall back on the last known location
                Location lastLocation = LastLocationCache.getInstance().getLastLocation();
                if (lastLocation != null)
                {
                    entry.setLatitude(lastLocation.getLatitude());
                    entry.setLongitude(lastLocation.getLongitude());
                }
            } else
            {
                entry.setLatitude(point.getLatitude());
                entry.setLongitude(point.getLongitude());
            }
            String dateTime = ei.getAttribute("DateTime");
            if (!AppUtils.isBlank(dateTime))
            {
                // EXIF DateTime is parsed with the pattern "yyyy:MM:dd HH:mm:ss" in the default
                // time zone. A ParseException lands in the catch, which overwrites any EXIF
                // coordinates already set with the cached location.
                entry.setTimeMillisIfPositive(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime).getTime());
            }
        }
        catch (Exception e)
        {
            // Every failure above ends here, so coordinates fall back to the cached location
            // whenever one exists.
            Location lastLocation = LastLocationCache.getInstance().getLastLocation();
            if (lastLocation != null)
            {
                entry.setLatitude(lastLocation.getLatitude());
                entry.setLongitude(lastLocation.getLongitude());
            }
            try
            {
                String columns[] = {"date_added"};
                cursor = activity.getContentResolver().query(imageUri, columns, null, null, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    int dateCol = cursor.getColumnIndex(columns[0]);
                    if (dateCol != -1)
                    {
                        // date_added is in seconds. Multiplying by 1000 gives milliseconds, so
                        // 1,500,000 becomes 1,500,000,000.
                        entry.setTimeMillisIfPositive(cursor.getLong(dateCol) * 1000L);
                    }
                }
            }
            catch (Exception ex)
            {
                // This logs the outer exception e, not ex; the entry is still saved with what was
                // gathered.
                AppUtils.logException(e, false);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        // Runs on every path, so an entry with at least a source name is always saved unless
        // saving itself throws.
        activity.getTripDao().saveEntry(entry, imageUri, activity.getApplicationContext(), null, activity.getGuideDao());
        return entry;
    }

    GalleryPhotoImportTask(GuideTripJournalActivity journalActivity, Uri uri)
    {
        super();
        activity = journalActivity;
        showToast = true;
        imageUri = uri;
    }

}
