/*
 * Shows a banner ad in one of two slots, type 0 for YDoc and 1 for group. showBannerAd stores the
 * host view and requests a native ad for the slot's unit id. When the ad loads, the code picks one
 * image URL, makes the view's ad_area image handle clicks, downloads the bitmap, passes it to the
 * single listener and records an impression. Each slot is shown at most once a day through a
 * next-show time in private preferences. The host view, image URL, listener and native object are
 * all static, so a later call replaces the earlier one's state.
 */
package com.youdao.note.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YouDaoAdBrowser;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.utils.L;
import com.youdao.note.yz.R;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.MediaView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class YouDaoBannerAd {

    public static final String TAG = "YouDaoBannerAd";

    public static final String YOUDAO_BANNER_AD = "YouDao-Banner-Ad";
    private static SharedPreferences mAdPref = YNoteApplication
            .getInstance()
            .getSharedPreferences(YOUDAO_BANNER_AD, 0);
    private static final String AD_IMAGE_NAME = "mainImage1";

    /**
     * Preference keys read by shouldAdNeedShow; callers must pass these same strings to
     * setNextShowTime for the slot's daily limit to apply.
     */
    public static final String YDOC_AD_NEXT_SHOW_TIME = "YDoc_ad_next_show_time";
    public static final String GROUP_AD_NEXT_SHOW_TIME = "group_ad_next_show_time";

    /**
     * Only one listener is kept; setting a new one replaces the old, and null means bitmaps are
     * not delivered.
     */
    private static CheckBannerAdListener mCheckBannerAdListener;

    private static YouDaoNative mYouDaoNative;

    private static View mAdView = null;
    /**
     * Set only for non-brand responses and later read by the download callback.
     */
    private static String mAdImageUrl = null;

    /**
     * Slot types: requestAd uses the YDoc unit only for 0, so any other value uses the group unit.
     */
    public static final int YDOC_BANNER_AD = 0;
    public static final int GROUP_BANNER_AD = 1;
    private static final String YDOC_AD_UNIT_ID = "YOUR_YDOC_AD_UNIT_ID";
    private static final String GROUP_AD_UNIT_ID = "YOUR_GROUP_AD_UNIT_ID";//云小组ID

    public interface CheckBannerAdListener {
        public void showAd(Bitmap image);
    }

    /**
     * 设置广告的下一次展示时间为次日零点
     */
    public static void setNextShowTime(String adID) {
        Calendar calendar = Calendar.getInstance();
        // A lenient Calendar rolls hour 24 over into the next day, so a call at 15:30 stores
        // 00:00:00.000 of the next day.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long nextShowTime = calendar.getTimeInMillis();
        L.d(TAG, "current_time=" + System.currentTimeMillis()+" next_show_time="+nextShowTime);
        mAdPref.edit().putLong(adID, nextShowTime).commit();
    }

    /**
     * 判断是否需要展示对应Type的广告
     */
    public static boolean shouldAdNeedShow(int type) {
        // A type other than 0 or 1 returns false, so no ad is shown.
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        switch (type) {
            case YDOC_BANNER_AD:
                if (currentTime >= mAdPref.getLong(YDOC_AD_NEXT_SHOW_TIME, 0)) {
                    result = true;
                }
                break;
            case GROUP_BANNER_AD:
                if (currentTime >= mAdPref.getLong(GROUP_AD_NEXT_SHOW_TIME, 0)) {
                    result = true;
                }
                break;
        }
        return result;
    }

    public static void setCheckBannerAdListener(CheckBannerAdListener listener) {
        mCheckBannerAdListener = listener;
    }

    public static void showBannerAd(Context context, View adView, int type, boolean isBrandOnly) {
        // A null view requests nothing; otherwise this view is stored for the load callback to
        // find ad_area in.
        if (adView != null) {
            mAdView = adView;
            requestAd(context, type, isBrandOnly);
        }
    }

    private static void requestAd(Context context, final int type, final boolean isBrandOnly) {
        mYouDaoNative = new YouDaoNative(context, (type == 0 ? YDOC_AD_UNIT_ID : GROUP_AD_UNIT_ID), new YouDaoNative.YouDaoNativeNetworkListener() {

            @Override
            public void onNativeLoad(final NativeResponse nativeResponse) {
                L.d(this, "ad requested. in onNativeLoad()");
                final boolean isBrand = nativeResponse.isBrand();
                final List<String> imageUrls = new ArrayList<String>();
                if (isBrand) {
                    if (nativeResponse.getMainImageUrl() != null) {
                        imageUrls.add(nativeResponse.getMainImageUrl());
                    }
                } else {
                    // A brand-only request drops non-brand responses before any click handler or
                    // download is set up.
                    if (isBrandOnly) {
                        return;
                    }
                    Object obj = nativeResponse.getExtra(AD_IMAGE_NAME);
                    if (obj != null) {
                        mAdImageUrl = (String) obj;
                        imageUrls.add(mAdImageUrl);
                    }
                }
                // The host view must contain an ImageView with id ad_area, taken from whichever
                // view was stored most recently.
                final ImageView adArea = (ImageView) mAdView.findViewById(R.id.ad_area);
                adArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeResponse.handleClick(adArea);
                    }
                });
                ImageService.get(YNoteApplication.getInstance(), imageUrls, new ImageService.ImageServiceListener() {
                    @Override
                    public void onSuccess(Map<String, Bitmap> bitmaps) {
                        if (isBrand) {
                            if (nativeResponse.getMainImageUrl() != null) {
                                Bitmap image = bitmaps.get(nativeResponse.getMainImageUrl());
                                if (null != image) {
                                    L.d(this, "banner image got.");
                                    if (mCheckBannerAdListener != null) {
                                        mCheckBannerAdListener.showAd(image);
                                    }
                                    // The impression is recorded whenever the bitmap arrives, even
                                    // when no listener is set.
                                    nativeResponse.recordImpression(adArea);
                                }
                            }
                        } else {
                            // Reads the static URL field, not a local, so it uses the value left
                            // by the latest non-brand response.
                            if (mAdImageUrl != null) {
                                Bitmap image = bitmaps.get(mAdImageUrl);
                                if (null != image) {
                                    L.d(this, "banner image got.");
                                    if (mCheckBannerAdListener != null) {
                                        mCheckBannerAdListener.showAd(image);
                                    }
                                    nativeResponse.recordImpression(adArea);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        L.e(this, "get banner image failed.");
                    }
                });
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                L.e(this, "request banner ad error:" + nativeErrorCode.toString());
            }
        });

        mYouDaoNative.setNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {}

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                LogRecorder logRecorder = YNoteApplication.getInstance().getLogRecorder();
                LogReporter logReporter = LogReporter.getInstance();
                // Click counters and action logs are kept apart per slot, and other types log
                // nothing.
                if (type == 0) {
                    logRecorder.addTime("banner_ad_click_times");
                    logReporter.addLog(LogType.ACTION, "BannerAdClick");
                } else if(type == 1) {
                    logRecorder.addTime("co_banner_ad_click_times");
                    logReporter.addLog(LogType.ACTION, "CoBannerAdClick");
                }
                boolean isDownloadApk = nativeResponse.isDownloadApk() || nativeResponse.isDownloadApkDetailLink();
                if ((isDownloadApk == false) && !(view instanceof MediaView)){
                    Intent adIntent = new Intent(view.getContext(), YouDaoAdBrowser.class);
                    adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adIntent.putExtra("key_url", nativeResponse.getClickDestinationUrl());
                    // share_from is 5 for the YDoc slot and 7 for the group slot.
                    adIntent.putExtra("share_from", (type == 0 ? 5 : 7));
                    view.getContext().startActivity(adIntent);
                }
            }
        });

        // 请求广告
        AdUtils.requestBannerAd(mYouDaoNative, 0);
    }

}
