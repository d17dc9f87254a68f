// Stand-in for the ad SDK's ErrorHandler (com.youdao.sdk.other), whose code is not in this project:
// logs a player error and hands it to the view's error listener.
package com.youdao.sdk.other;

import android.media.MediaPlayer;
import android.util.Log;

import com.youdao.sdk.video.VideoPlayView;

public class ErrorHandler implements MediaPlayer.OnErrorListener {
    private final VideoPlayView mView;

    public ErrorHandler(VideoPlayView view) {
        mView = view;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(VideoPlayView.logTagOf(mView), "Error: " + what + "," + extra);
        if (VideoPlayView.mediaControllerOf(mView) != null) {
            VideoPlayView.mediaControllerOf(mView).hide();
        }
        if (VideoPlayView.errorListenerOf(mView) != null) {
            VideoPlayView.errorListenerOf(mView).onError(mp, what, extra);
        }
        return true;
    }
}
