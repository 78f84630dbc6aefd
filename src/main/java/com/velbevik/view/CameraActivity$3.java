/*
 * Picture callback that writes the received bytes to a timestamped .jpg file in the current data
 * directory, adds EXIF data, and returns the file's URI as the result with code -1. The finally
 * block finishes the activity on every path; on out-of-memory the result is set to 0 first, while
 * other failures finish without setting a result here.
 */
package com.velbevik.view;

import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class CameraActivity$3 implements Camera.PictureCallback {
    CameraActivity$3(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(final byte[] data, final Camera camera) {
        try {
            // The %d is replaced by the current time in milliseconds, so a timestamp of 1000 gives
            // a file named camera_1000.jpg.
            String path = String.format(StoragePaths.getInstance(activity.getApplicationContext()).getCurrentDataDirPath(activity.getApplicationContext()) + "/camera_%d.jpg", System.currentTimeMillis());
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.flush();
            fos.close();
            // EXIF is written only after the stream is closed, since ExifInterface opens the saved
            // file by path.
            ExifInterface exif = new ExifInterface(path);
            AppUtils.writeExifData(exif);
            exif.saveAttributes();
            final Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(path)));
            activity.setResult(-1, intent);
        } catch (FileNotFoundException e) {
            // nothing
        } catch (OutOfMemoryError e) {
            final Intent intent = new Intent();
            activity.setResult(0, intent);
            activity.finish();
        } catch (Exception e) {
            // nothing
        } finally {
            activity.finish();
        }

    }

    private final CameraActivity activity;
}
