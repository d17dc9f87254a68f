// Stand-in for the ad SDK's YouDaoOptions (com.youdao.sdk.common), whose code is not in this project: the SDK's global switches.
package com.youdao.sdk.common;

public class YouDaoOptions {
    private volatile boolean mPositionEnabled = true;
    private volatile boolean mSdkBrowserOpenLandpageEnabled = true;

    public void setPositionEnabled(boolean enabled) {
        mPositionEnabled = enabled;
    }

    public void setSdkBrowserOpenLandpageEnabled(boolean enabled) {
        mSdkBrowserOpenLandpageEnabled = enabled;
    }
}
