// Stand-in for the ad SDK's NativeVideoAdManager (com.youdao.sdk.other), whose code is not in this project:
// keeps the video ads to be played, by video URL.
package com.youdao.sdk.other;

import com.youdao.sdk.video.NativeVideoAd;

import java.util.HashMap;
import java.util.Map;

public class NativeVideoAdManager {
    private static NativeVideoAdManager sInstance;

    private final Map<String, NativeVideoAd> mAds = new HashMap<String, NativeVideoAd>();

    public static synchronized NativeVideoAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeVideoAdManager();
        }
        return sInstance;
    }

    public synchronized void put(String videoUrl, NativeVideoAd videoAd) {
        mAds.put(videoUrl, videoAd);
    }

    public synchronized NativeVideoAd get(String videoUrl) {
        return mAds.get(videoUrl);
    }
}
