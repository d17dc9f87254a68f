// Stand-in for the ad SDK's VideoAd (com.youdao.sdk.video), whose code is not in this project:
// a loaded video ad, ready when it names a video.
package com.youdao.sdk.video;

import android.text.TextUtils;

import com.youdao.sdk.nativeads.NativeResponse;

public class VideoAd {
    private NativeVideoAd mNativeVideoAd;

    public VideoAd(NativeResponse nativeResponse) {
        Object url = nativeResponse.getExtra("videourl");
        mNativeVideoAd = new NativeVideoAd(url == null ? null : url.toString(), nativeResponse);
    }

    public NativeVideoAd getNativeVideoAd() {
        return mNativeVideoAd;
    }

    public String getVideoUrl() {
        return mNativeVideoAd == null ? null : mNativeVideoAd.getVideoUrl();
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(getVideoUrl());
    }

    public void destroy() {
        if (mNativeVideoAd != null) {
            mNativeVideoAd.getNativeResponse().destroy();
            mNativeVideoAd = null;
        }
    }
}
