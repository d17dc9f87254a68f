// Stand-in for the ad SDK's MediaView (com.youdao.sdk.video), whose code is not in this project:
// the layout that plays a video ad with a VideoPlayView and tells its listener when the video ends or fails.
package com.youdao.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public interface VideoListener {
        void onVideoEnd();

        void onVideoError();
    }

    public Activity attachActivity;
    private final VideoPlayView mPlayView;
    private NativeVideoAd mVideoAd;
    private VideoListener mVideoListener;

    public MediaView(Context context) {
        super(context);
        mPlayView = new VideoPlayView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mPlayView, params);
        mPlayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mVideoListener != null) {
                    mVideoListener.onVideoEnd();
                }
            }
        });
        mPlayView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mVideoListener != null) {
                    mVideoListener.onVideoError();
                }
                return true;
            }
        });
    }

    public void setVideoAd(NativeVideoAd videoAd) {
        mVideoAd = videoAd;
    }

    public void setVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    public void play() {
        if (mVideoAd == null || mVideoAd.getVideoUrl() == null) {
            if (mVideoListener != null) {
                mVideoListener.onVideoError();
            }
            return;
        }
        mPlayView.setVideoPath(mVideoAd.getVideoUrl());
        mPlayView.start();
    }

    public void stop() {
        mPlayView.pause();
        mPlayView.releasePlayer();
    }
}
