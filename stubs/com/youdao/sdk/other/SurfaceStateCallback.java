// Stand-in for the ad SDK's SurfaceStateCallback (com.youdao.sdk.other), whose code is not in this project:
// opens the video once the surface exists and releases the player when it goes.
package com.youdao.sdk.other;

import android.view.SurfaceHolder;

import com.youdao.sdk.video.VideoPlayView;

public class SurfaceStateCallback implements SurfaceHolder.Callback {
    private final VideoPlayView mView;

    public SurfaceStateCallback(VideoPlayView view) {
        mView = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VideoPlayView.setSurfaceHolder(mView, holder);
        VideoPlayView.requestOpenVideo(mView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (VideoPlayView.isPrepared(mView) && VideoPlayView.isPendingStart(mView)) {
            mView.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VideoPlayView.setSurfaceHolder(mView, null);
        VideoPlayView.setSavedPosition(mView, mView.getCurrentPosition());
        mView.releasePlayer();
    }
}
