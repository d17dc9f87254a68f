// Stand-in for the ad SDK's NativeResponse (com.youdao.sdk.nativeads), whose code is not in this project:
// one loaded ad, read from its data, that reports its impression and clicks to its trackers and to the event listener.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.other.AdResponseField;
import com.youdao.sdk.other.NativeAdData;
import com.youdao.sdk.other.ReportSender;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads an ad's image URLs, creative id and type from the ad data's extras, and its click URL and
 * trackers from the info map. An impression counts at most once: tryRecordImpression sets the flag
 * and tells the listener, and recordImpression then sends the impression URL. After destroy,
 * impressions and clicks do nothing and the listener becomes the empty one. The ad unit id and
 * confirm-dialog listener are ignored.
 */
public class NativeResponse {
    public enum Parameter {
        CLICK_TRACKER("clk"),
        CLICK_TRACKERS("clktrackers");

        public final String name;

        Parameter(String name) {
            this.name = name;
        }
    }

    private final Context mContext;
    private final NativeAdData mAdData;
    private final Map<String, Object> mAdInfos;
    private YouDaoNative.YouDaoNativeEventListener mEventListener;
    private boolean mImpressionRecorded;
    private boolean mDestroyed;

    public NativeResponse(Context context, String adUnitId, NativeAdData adData,
                          YouDaoNative.YouDaoNativeEventListener eventListener, Map<String, Object> adInfos,
                          YouDaoNative.YouDaoConfirmDialogClickListener confirmDialogClickListener) {
        mContext = context.getApplicationContext();
        mAdData = adData;
        mAdInfos = adInfos;
        mEventListener = eventListener == null ? YouDaoNative.EMPTY_EVENT_LISTENER : eventListener;
    }

    public void setNativeIndividualDownloadOptions(NativeIndividualDownloadOptions downloadOptions) {
        downloadOptions.init(this, mContext);
    }

    public Object getExtra(String key) {
        return mAdData.getExtra(key);
    }

    private String getString(String key) {
        Object value = getExtra(key);
        return value == null ? null : value.toString();
    }

    public String getMainImageUrl() {
        return getString("mainimage");
    }

    public String getIconImageUrl() {
        return getString("iconimage");
    }

    public String getCreativeId() {
        return getString("creativeid");
    }

    public String getDownloadTitle() {
        String title = getString("apptitle");
        return title == null ? mAdData.getTitle() : title;
    }

    public boolean isBrand() {
        return "brand".equals(getString("adtype"));
    }

    public boolean isDownloadApk() {
        String url = getClickDestinationUrl();
        return url != null && url.toLowerCase().endsWith(".apk");
    }

    public boolean isDownloadApkDetailLink() {
        return "1".equals(getString("apkdetail"));
    }

    public String getClickDestinationUrl() {
        Object url = mAdInfos.get(AdResponseField.CLICKTHROUGH_URL.getKey());
        return url == null ? null : url.toString();
    }

    public Set<String> getImpressionTrackers() {
        Set<String> trackers = new LinkedHashSet<String>();
        Object url = mAdInfos.get(AdResponseField.IMPRESSION_URL.getKey());
        if (url != null) {
            trackers.add(url.toString());
        }
        return trackers;
    }

    /**
     * Marks the impression and tells the listener, once; the caller reports the trackers.
     */
    public boolean tryRecordImpression(View view) {
        if (mImpressionRecorded || mDestroyed) {
            return false;
        }
        mImpressionRecorded = true;
        mEventListener.onNativeImpression(view, this);
        return true;
    }

    public void recordImpression(View view) {
        if (tryRecordImpression(view)) {
            for (String tracker : getImpressionTrackers()) {
                ReportSender.send(tracker, view.getContext(), null);
            }
        }
    }

    public void recordClick(View view) {
        if (mDestroyed) {
            return;
        }
        Object trackers = mAdInfos.get(Parameter.CLICK_TRACKERS.name);
        if (trackers instanceof Collection) {
            for (Object tracker : (Collection<?>) trackers) {
                ReportSender.send(tracker.toString(), view.getContext(), null);
            }
        }
        mEventListener.onNativeClick(view, this);
    }

    public void handleClick(View view) {
        recordClick(view);
    }

    public void destroy() {
        mDestroyed = true;
        mEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
    }
}
