// Stand-in for the ad SDK's VideoSizeChangedHandler (com.youdao.sdk.other), whose code is not in this project:
// takes the new video size and lays the view out again.
package com.youdao.sdk.other;

import android.media.MediaPlayer;

import com.youdao.sdk.video.VideoPlayView;

public class VideoSizeChangedHandler implements MediaPlayer.OnVideoSizeChangedListener {
    private final VideoPlayView mView;

    public VideoSizeChangedHandler(VideoPlayView view) {
        mView = view;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        VideoPlayView.setVideoWidth(mView, width);
        VideoPlayView.setVideoHeight(mView, height);
        if (width > 0 && height > 0) {
            mView.getHolder().setFixedSize(width, height);
        }
        mView.requestLayout();
    }
}
