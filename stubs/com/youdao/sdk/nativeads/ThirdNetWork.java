// Stand-in for the ad SDK's ThirdNetWork (com.youdao.sdk.nativeads), whose code is not in this project:
// names a third-party ad network and its slot.
package com.youdao.sdk.nativeads;

public class ThirdNetWork {
    private final String mAdUnitId;
    private final String mNetWorkName;
    private final String mNetWorkId;
    private final String mThirdAdId;

    public ThirdNetWork(String adUnitId, String netWorkName, String netWorkId, String thirdAdId) {
        mAdUnitId = adUnitId;
        mNetWorkName = netWorkName;
        mNetWorkId = netWorkId;
        mThirdAdId = thirdAdId;
    }

    public String getmAdUnitId() {
        return mAdUnitId;
    }

    public String getNetWorkName() {
        return mNetWorkName;
    }

    public String getNetWorkId() {
        return mNetWorkId;
    }

    public String getThirdAdId() {
        return mThirdAdId;
    }
}
