// Stand-in for the ad SDK's AdSourceNetworkListener (com.youdao.sdk.other), whose code is not in this project:
// puts a loaded ad into a NativeAdSource's cache, or retries later with a growing delay when none came.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeAdSource;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;

import java.util.List;

public class AdSourceNetworkListener implements YouDaoNative.YouDaoNativeNetworkListener {
    private final NativeAdSource mSource;

    public AdSourceNetworkListener(NativeAdSource source) {
        mSource = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        if (NativeAdSource.getYouDaoNative(mSource) == null) {
            return;
        }
        mSource.loading = false;
        mSource.requestIndex++;
        mSource.resetRetryDelay();
        List<TimestampedValue<NativeResponse>> cached = NativeAdSource.getCachedResponses(mSource);
        cached.add(new TimestampedValue<NativeResponse>(nativeResponse));
        if (cached.size() == 1 && NativeAdSource.getListener(mSource) != null) {
            NativeAdSource.getListener(mSource).onAdsNeeded();
        }
        mSource.loadIfNeeded();
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        mSource.loading = false;
        DebugLog.debug("ad source got no ad: " + errorCode);
        if (mSource.paused) {
            return;
        }
        mSource.increaseRetryDelay();
        NativeAdSource.getHandler(mSource).postDelayed(NativeAdSource.getFillRunnable(mSource), mSource.retryDelay);
    }
}
