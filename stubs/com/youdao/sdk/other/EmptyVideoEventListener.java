// Stand-in for the ad SDK's EmptyVideoEventListener (com.youdao.sdk.other), whose code is not in this project:
// the listener a video starts with, which ignores every event.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.video.VideoAd;
import com.youdao.sdk.video.YouDaoVideo;

public class EmptyVideoEventListener implements YouDaoVideo.YouDaoVideoEventListener {
    @Override
    public void onReady(VideoAd videoAd) {
    }

    @Override
    public void onImpression(VideoAd videoAd) {
    }

    @Override
    public void onClick(VideoAd videoAd) {
    }

    @Override
    public void onClosed(VideoAd videoAd) {
    }

    @Override
    public void onError(VideoAd videoAd, NativeErrorCode errorCode) {
    }

    @Override
    public void onPlayStart(VideoAd videoAd) {
    }

    @Override
    public void onPlayStop(VideoAd videoAd) {
    }

    @Override
    public void onPlayEnd(VideoAd videoAd, String reward) {
    }
}
