/*
 * Picture callback handed to takePicture in its second slot; the bytes it receives are ignored.
 */
package com.velbevik.view;

import android.hardware.Camera;

final class CameraActivity$2 implements Camera.PictureCallback {
    final CameraActivity activity;

    CameraActivity$2(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(final byte[] data, final Camera camera) {
        // nothing
    }
}
