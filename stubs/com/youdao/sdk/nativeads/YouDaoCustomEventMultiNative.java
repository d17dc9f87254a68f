// Stand-in for the ad SDK's YouDaoCustomEventMultiNative (com.youdao.sdk.nativeads), whose code is not in this project:
// the data of a load that brought several ads.
package com.youdao.sdk.nativeads;

import com.youdao.sdk.other.NativeAdData;

import java.util.List;

public class YouDaoCustomEventMultiNative {
    public static class MultiNativeAd extends NativeAdData {
        private final List<NativeAdData> mNativeAds;

        public MultiNativeAd(List<NativeAdData> nativeAds) {
            mNativeAds = nativeAds;
        }

        public List<NativeAdData> getNativeAds() {
            return mNativeAds;
        }
    }
}
