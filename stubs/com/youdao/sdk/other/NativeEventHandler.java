// Stand-in for the ad SDK's NativeEventHandler (com.youdao.sdk.other), whose code is not in this project:
// hands an ad's impression and clicks on to the video's event listener.
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.YouDaoVideo;

public class NativeEventHandler implements YouDaoNative.YouDaoNativeEventListener {
    private final YouDaoVideo mVideo;

    public NativeEventHandler(YouDaoVideo video) {
        mVideo = video;
    }

    @Override
    public void onNativeImpression(View view, NativeResponse nativeResponse) {
        mVideo.getmYouDaoVideoEventListener().onImpression(mVideo.videoAd);
    }

    @Override
    public void onNativeClick(View view, NativeResponse nativeResponse) {
        mVideo.getmYouDaoVideoEventListener().onClick(mVideo.videoAd);
    }
}
