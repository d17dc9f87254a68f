// Stand-in for the ad SDK's CompletionHandler (com.youdao.sdk.other), whose code is not in this project:
// hides the controls when the video ends and tells the view's completion listener.
package com.youdao.sdk.other;

import android.media.MediaPlayer;

import com.youdao.sdk.video.VideoPlayView;

public class CompletionHandler implements MediaPlayer.OnCompletionListener {
    private final VideoPlayView mView;

    public CompletionHandler(VideoPlayView view) {
        mView = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (VideoPlayView.mediaControllerOf(mView) != null) {
            VideoPlayView.mediaControllerOf(mView).hide();
        }
        if (VideoPlayView.completionListenerOf(mView) != null) {
            VideoPlayView.completionListenerOf(mView).onCompletion(mp);
        }
    }
}
