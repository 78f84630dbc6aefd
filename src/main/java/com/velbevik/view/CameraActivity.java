/*
 * Screen that previews the camera and takes one photo, returning its file as the activity result.
 * checkServices inflates the layout, creates the shutter, ignoring and saving callbacks and wires
 * the capture button; both the button and the hardware camera key pass these callbacks to
 * takePicture, and the saving callback finishes the activity.
 */
package com.velbevik.view;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ar.views.CameraSurfaceView;

/**
 * Display camera and take a photo.
 */
public class CameraActivity extends AbstractMtripActivity {
    CameraSurfaceView surfaceView;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback emptyPictureCallback;
    Camera.PictureCallback savePictureCallback;

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        
        boolean handled;
        // The camera key is always reported as handled, even when ensureFeatureAvailable is false
        // and nothing is taken; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (ensureFeatureAvailable()) {
                surfaceView.takePicture(shutterCallback, emptyPictureCallback, savePictureCallback);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public final void handleBack() {
        finish();
    }

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        try {
            super.checkServices(savedInstanceState);
            setContentView(R.layout.camera_activity);
            surfaceView = (CameraSurfaceView) findViewById(R.id.cameraSV);
            View takePictureBtn = findViewById(R.id.takePictureBtn);
            shutterCallback = new CameraActivity$1(this);
            emptyPictureCallback = new CameraActivity$2(this);
            savePictureCallback = new CameraActivity$3(this);
            takePictureBtn.setOnClickListener(new CameraActivity$4(this));
        } catch (Exception runtimeException) {
            sendErrorMessage(R.string.camera_is_being_used_by_another_application);
        }
    }

    @Override
    protected void onResume() {
        
        // surfaceView stays null until checkServices has assigned it, hence the check.
        if (surfaceView != null) {
            surfaceView.requestFocus();
        }
        super.onResume();
    }
}
