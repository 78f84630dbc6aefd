package com.velbevik.ar.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velbevik.util.AppUtils;

/**
 * The camera's preview: the camera is opened when the surface is there and released when it goes.
 * Pictures are taken through {@link #takePicture}.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraSurfaceView(final Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.startPreview();
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // the preview was not running
            }
            camera.release();
            camera = null;
        }
    }

    /** Takes a picture with the camera of the preview; nothing happens when no camera is open. */
    public final void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, jpeg);
        }
    }
}
