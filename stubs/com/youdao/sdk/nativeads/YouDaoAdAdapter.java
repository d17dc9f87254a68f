// Stand-in for the ad SDK's YouDaoAdAdapter (com.youdao.sdk.nativeads), whose code is not in this project:
// only its select listener, which NativeAdSource asks before it shows or requests an ad.
package com.youdao.sdk.nativeads;

public class YouDaoAdAdapter {
    public interface YouDaoAdSelectListener {
        /** 0 shows the response; anything else rejects it. */
        int onShowAdSelect(NativeResponse nativeResponse, int requestIndex, int adPosition);

        boolean retrySelectStop(int adPosition);
    }
}
