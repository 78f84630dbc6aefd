/*
 * Shutter callback for takePicture whose onShutter does nothing when the shutter fires.
 */
package com.velbevik.view;

import android.hardware.Camera;

final class CameraActivity$1 implements Camera.ShutterCallback {
    final CameraActivity activity;

    CameraActivity$1(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onShutter() {
        // nothing
    }
}
