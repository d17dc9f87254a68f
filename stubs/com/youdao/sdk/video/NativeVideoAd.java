// Stand-in for the ad SDK's NativeVideoAd (com.youdao.sdk.video), whose code is not in this project:
// a video ad: its video URL and the ad that brought it.
package com.youdao.sdk.video;

import com.youdao.sdk.nativeads.NativeResponse;

public class NativeVideoAd {
    private final String mVideoUrl;
    private final NativeResponse mNativeResponse;

    public NativeVideoAd(String videoUrl, NativeResponse nativeResponse) {
        mVideoUrl = videoUrl;
        mNativeResponse = nativeResponse;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public NativeResponse getNativeResponse() {
        return mNativeResponse;
    }
}
