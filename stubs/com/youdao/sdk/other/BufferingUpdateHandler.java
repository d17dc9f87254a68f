// Stand-in for the ad SDK's BufferingUpdateHandler (com.youdao.sdk.other), whose code is not in this project:
// keeps the buffered percentage on the view.
package com.youdao.sdk.other;

import android.media.MediaPlayer;

import com.youdao.sdk.video.VideoPlayView;

public class BufferingUpdateHandler implements MediaPlayer.OnBufferingUpdateListener {
    private final VideoPlayView mView;

    public BufferingUpdateHandler(VideoPlayView view) {
        mView = view;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        VideoPlayView.setBufferPercent(mView, percent);
    }
}
