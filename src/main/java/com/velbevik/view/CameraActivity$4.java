/*
 * Click listener for the on-screen capture button that calls takePicture with the activity's three
 * callbacks, without the ensureFeatureAvailable check the camera key uses.
 */
package com.velbevik.view;

import android.view.View;

final class CameraActivity$4 implements View.OnClickListener {
    final CameraActivity activity;

    CameraActivity$4(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.surfaceView.takePicture(activity.shutterCallback, activity.emptyPictureCallback, activity.savePictureCallback);
    }
}
