// Stand-in for the ad SDK's PreparedHandler (com.youdao.sdk.other), whose code is not in this project:
// when the player is prepared, takes the video size, enables the controls and runs a queued seek and start.
package com.youdao.sdk.other;

import android.media.MediaPlayer;

import com.youdao.sdk.video.VideoPlayView;

public class PreparedHandler implements MediaPlayer.OnPreparedListener {
    private final VideoPlayView mView;

    public PreparedHandler(VideoPlayView view) {
        mView = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VideoPlayView.setPrepared(mView, true);
        VideoPlayView.setVideoWidth(mView, mp.getVideoWidth());
        VideoPlayView.setVideoHeight(mView, mp.getVideoHeight());
        if (VideoPlayView.mediaControllerOf(mView) != null) {
            VideoPlayView.mediaControllerOf(mView).setEnabled(true);
        }
        if (VideoPlayView.preparedListenerOf(mView) != null) {
            VideoPlayView.preparedListenerOf(mView).onPrepared(mp);
        }
        if (VideoPlayView.pendingSeekOf(mView) != 0) {
            mp.seekTo(VideoPlayView.pendingSeekOf(mView));
            VideoPlayView.setPendingSeek(mView, 0);
        }
        if (VideoPlayView.isPendingStart(mView)) {
            mView.start();
            if (VideoPlayView.playCallbackOf(mView) != null) {
                VideoPlayView.playCallbackOf(mView).onPlayEvent();
            }
        }
        mView.requestLayout();
    }
}
