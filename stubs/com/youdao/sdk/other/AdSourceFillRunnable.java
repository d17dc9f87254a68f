// Stand-in for the ad SDK's AdSourceFillRunnable (com.youdao.sdk.other), whose code is not in this project:
// refills a NativeAdSource's cache.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeAdSource;

public class AdSourceFillRunnable implements Runnable {
    private final NativeAdSource mSource;

    public AdSourceFillRunnable(NativeAdSource source) {
        mSource = source;
    }

    @Override
    public void run() {
        mSource.loadIfNeeded();
    }
}
