/*
 * Shows a transit map image from the locale graphics folder in a zoomable view. The file name
 * comes from the launching intent under "file_name_key", and the folder comes from the session
 * language. The image is first measured without decoding, then decoded at a power-of-two
 * downsampling sized to the screen. A missing file or an out-of-memory error closes the activity.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.c;

import java.io.File;

public class GuideMoreSubwayActivity extends AbstractMtripActivity {

    private ImageViewTouch imageView;
    private final int thumbSize = 80;

    @Override
    protected final void checkServices(Bundle paramBundle) {
        super.checkServices(paramBundle);
        setContentView(R.layout.guide_more_subway_activity);
        sendScreenView("Others/Map", true);
        TextView titleMap = (TextView) findViewById(R.id.titleDescription);
        // The title reads Bus Map only when the app name matches "Trondheim", ignoring case; every
        // other app shows Metro Map.
        if (this.getString(R.string.app_name).equalsIgnoreCase("Trondheim")) {
            titleMap.setText(R.string.Bus_Map);
        } else {
            titleMap.setText(R.string.Metro_Map);
        }
        try {
            Context context = this.getApplicationContext();
            String fileName = getIntent().getStringExtra("file_name_key");
            StoragePaths paths = StoragePaths.getInstance(context);
            // The session is set up before the language key is read to build the path.
            SessionUtils.ensureSession(context);
            String srcPath = paths.getLocaleGraphicsDir(SessionUtils.getLanguageKey()) + "/" + fileName;
            File file = new File(srcPath);
            // A missing file closes the screen without showing anything.
            if (!file.exists()) {
                finish();
            } else {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options pOptions = new BitmapFactory.Options();
                pOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcPath, pOptions);
                // The target edge is half the screen width, but never below 240 pixels; a
                // 1080-pixel screen gives 540.
                final int screenWidth = Math.max(240, AppPreferences.getInstance(context).screenWidth / 2);
                int pWidth = screenWidth;
                int pHeight = screenWidth;

                // Calculate inSampleSize, Raw height and width of image
                int pSampleSize = 1;
                // Downsampling applies only when one side is larger than the target; smaller
                // images keep a sample size of 1.
                if (pOptions.outHeight > pHeight || pOptions.outWidth > pWidth) {
                    // Calculate sample size
                    pSampleSize = (int) Math.ceil((Math.log(pWidth / (double) Math.max(pOptions.outHeight, pOptions.outWidth)) / Math.log(0.5)));
                    pSampleSize = (int) Math.pow(2, pSampleSize);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // on API 19 the sample size is capped at 2
                if (Build.VERSION.SDK_INT == 19) {
                    options.inSampleSize = Math.min(pSampleSize, 2);
                } else
                    options.inSampleSize = pSampleSize;

                // 16 KB temp buffer for decoding
                options.inTempStorage = new byte[16 * 1024];
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inJustDecodeBounds = false;
                options.inDither = true;
                // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost
                // of alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                final Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, options);
                // If decoding returns null, the view is left empty and the activity stays open.
                if (bitmap1 != null) {
                    imageView = (ImageViewTouch) findViewById(R.id.image);
                    imageView.b(c.b);
                    imageView.setImageBitmap(bitmap1);
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding closes the screen instead of crashing the app.
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.imageView = null;
    }

    @Override
    public final void handleBack() {
        finish();
    }

}
