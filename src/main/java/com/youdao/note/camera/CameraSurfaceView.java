/*
 * Drives the CameraInstance singleton from surface callbacks. Creation fetches or opens the
 * camera, each size change hands over the holder and restarts preview, and destruction releases
 * the camera and drops the singleton. A later surface therefore gets a fresh instance without the
 * old listeners.
 */
package com.youdao.note.camera;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    private CameraInstance mCameraInstance;
    private SurfaceHolder mSurfaceHolder;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an Activity context is accepted; any other context throws during construction.
        if (!(context instanceof Activity)){
            throw new IllegalArgumentException("Context should be instanceof activity.");
        }
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCameraInstance = CameraInstance.getInstance();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mCameraInstance.setSurfaceHolder(holder);
        mCameraInstance.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInstance.destroyInstance();
    }

}
