/*
 * Fetches native ads for a given ad unit id, chooses one image URL per response, downloads it, and
 * passes the response and bitmap to every registered listener. When each ad may show next is
 * stored in a private preferences file as epoch millis keyed by ad id. Clicks on ads that are
 * neither APK downloads nor video views open the click URL in YouDaoAdBrowser. The listener list
 * is locked on its own monitor, and requestAd is synchronized on the class and replaces the static
 * native object on each call.
 */
package com.youdao.note.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YouDaoAdBrowser;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.MediaView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class YNoteAd {
    public static final String TAG = "YouDaoAd";

    public static final String YOUDAO_AD = "YouDao-Ad";
    /**
     * Mode 0 is MODE_PRIVATE; it maps each ad id to the time in millis before which that ad stays
     * hidden.
     */
    private static SharedPreferences mAdPref = YNoteApplication.getInstance().getSharedPreferences(YOUDAO_AD, 0);
    private static final String EFFECT_AD_IMAGE_NAME = "mainImage1";

    public static String mAdId = null;

    public interface CheckAdListener {
        public void showAd(NativeResponse response, Bitmap image);
    }
    private static YouDaoNative mYouDaoNative;
    /**
     * Locked on itself in register, unregister and updateAd.
     */
    private static List<CheckAdListener> listeners = new LinkedList<CheckAdListener>();

    public static void setNextShowTime(String adID, long nextShowTime) {
        // commit() writes synchronously before returning, so a check right after sees the new
        // time.
        mAdPref.edit().putLong(adID, nextShowTime).commit();
    }

    public static boolean shouldAdNeedShow(String adID) {
        long currentTime = System.currentTimeMillis();
        // An ad id that was never set reads as 0, so it shows at once.
        if (currentTime >= mAdPref.getLong(adID, 0)) {
            return true;
        }
        return false;
    }

    public static void registCheckAdListener(CheckAdListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static void unregistCheckAdListener(CheckAdListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Listener callbacks run while the list lock is held, so a showAd that registers or
     * unregisters on the same list would modify it during iteration.
     */
    private static void updateAd(NativeResponse response, Bitmap image) {
        synchronized (listeners) {
            for (CheckAdListener listener : listeners) {
                listener.showAd(response, image);
            }
        }
    }

    /**
     * Each call builds a new YouDaoNative and keeps only the latest in mYouDaoNative. isBrandOnly
     * drops non-brand responses by leaving their image URL null.
     */
    public static synchronized void requestAd(Context context, final String adId, final Consts.AD_TYPE adType, final boolean isBrandOnly) {
        mYouDaoNative = new YouDaoNative(context, adId, new YouDaoNative.YouDaoNativeNetworkListener() {

            @Override
            public void onNativeLoad(final NativeResponse nativeResponse) {
                L.d(this, "ad " + adId + " requested. in onNativeLoad()");
                boolean isBrand = nativeResponse.isBrand();
                String adImageUrl = null;
                final List<String> imageUrls = new ArrayList<String>();
                // Brand ads use the main image URL. Non-brand ads use the icon for MY_PROFILE and
                // the mainImage1 extra for HEADLINE_INFO and every other type.
                if (isBrand) {
                    if (!TextUtils.isEmpty(nativeResponse.getMainImageUrl())) {
                        adImageUrl = nativeResponse.getMainImageUrl();
                    }
                } else if (!isBrandOnly){
                    switch (adType) {
                    case HEADLINE_INFO:
                        Object obj = nativeResponse.getExtra(EFFECT_AD_IMAGE_NAME);
                        if (obj != null) {
                            adImageUrl = (String) obj;
                        }
                        break;
                    case MY_PROFILE:
                        adImageUrl = nativeResponse.getIconImageUrl();
                        break;
                    default:
                        obj = nativeResponse.getExtra(EFFECT_AD_IMAGE_NAME);
                        if (obj != null) {
                            adImageUrl = (String) obj;
                        }
                    }
                }
                // With no usable URL nothing is downloaded and no listener is told about this
                // response.
                if (!TextUtils.isEmpty(adImageUrl)) {
                    imageUrls.add(adImageUrl);
                    ImageService.get(YNoteApplication.getInstance(), imageUrls, new ImageService.ImageServiceListener() {
                        @Override
                        public void onSuccess(Map<String, Bitmap> bitmaps) {
                            // Only one URL was requested, so the bitmap is looked up by that URL;
                            // a missing bitmap is dropped silently.
                            Bitmap image = bitmaps.get(imageUrls.get(0));
                            if (null != image) {
                                updateAd(nativeResponse, image);
                            }
                        }

                        @Override
                        public void onFail() {
                            L.e(this, "get ad " + adId + " image failed.");
                        }
                    });
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode erroCode) {
                L.e(this, "request ad: " + adId + " failed. Error: " + erroCode.toString());
            }
        });

        mYouDaoNative.setNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {}

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                // APK downloads and clicks on a MediaView are left to the SDK; only other clicks
                // open the in-app browser.
                boolean isDownloadApk = nativeResponse.isDownloadApk() || nativeResponse.isDownloadApkDetailLink();
                if (!isDownloadApk && !(view instanceof MediaView)){
                    Intent adIntent = new Intent(view.getContext(), YouDaoAdBrowser.class);
                    // NEW_TASK lets the browser start from a view whose context need not be an
                    // activity.
                    adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adIntent.putExtra("key_url", nativeResponse.getClickDestinationUrl());
                    view.getContext().startActivity(adIntent);
                }
            }
        });

        // 请求广告
        AdUtils.requestYNoteAd(mYouDaoNative);
    }

}
