// Stand-in for the ad SDK's NativeAdData (com.youdao.sdk.other), whose code is not in this project: the data of one ad.
package com.youdao.sdk.other;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdData {
    private String mTitle;
    private String mImpressionUrl;
    private List<String> mClickTrackers;
    private final Map<String, Object> mExtras = new HashMap<String, Object>();

    protected NativeAdData() {
    }

    public NativeAdData(String title, String impressionUrl, List<String> clickTrackers, Map<String, Object> extras) {
        mTitle = title;
        mImpressionUrl = impressionUrl;
        mClickTrackers = clickTrackers;
        mExtras.putAll(extras);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImpressionUrl() {
        return mImpressionUrl;
    }

    public List<String> getClickTrackers() {
        return mClickTrackers;
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }
}
