// Stand-in for the ad SDK's AdResponseField (com.youdao.sdk.other), whose code is not in this project: keys of an ad's fields.
package com.youdao.sdk.other;

public enum AdResponseField {
    IMPRESSION_URL("imptracker"),
    CLICKTHROUGH_URL("clk");

    private final String mKey;

    AdResponseField(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
