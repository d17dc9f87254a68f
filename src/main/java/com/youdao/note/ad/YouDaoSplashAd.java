/*
 * Requests a splash ad through the YouDao native ad SDK and hands its image to a listener.
 * showSplashAd stores the target view and calls requestAd, which maps the screen size to an image
 * slot and starts the request. On load, getImages picks one image URL, downloads it with
 * ImageService, calls showAd, wires the click handler and records an impression. The listener, ad
 * view and SDK instance live in static fields shared across calls, so the listener must be set
 * before a download finishes for the ad to be shown.
 */
package com.youdao.note.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouDaoSplashAd {
    public static final String TAG = "YouDaoSplashAd";
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Read only when an image download or a click completes, so a null listener silently drops the
     * ad and its click report.
     */
    private static CheckSplashAdListener mCheckSplashAdListener; // 展示广告回调
    private static YouDaoNative mYouDaoNative;
    private static View mAdView = null; // 广告view

    private static Map<String, Integer> sResolutionToImageMap;
    private static Map<String, String> sResolutionToImageNameMap;

    /**
     * Parallel to sImageNames: index i pairs a resolution with a slot index for the request and an
     * extra-field name for generic ads, e.g. "720*1280" gives 2 and "mainImage2".
     */
    private static final String[] mResolution = {"480*800", "540*960", "720*1280", "1080*1920"};
    private static final String[] sImageNames = {"mainImage4", "mainImage3", "mainImage2", "mainImage1"};
    /**
     * Both defaults match index 2 of the arrays, so an unlisted screen size is treated like
     * 720*1280.
     */
    private static final int DEFAULT_IMAGE_ARG = 2;
    private static final String DEFAULT_IMAGE_NAME = "mainImage2";

    public static void setCheckSplashAdListener(CheckSplashAdListener checkSplashAdListener) {
        mCheckSplashAdListener = checkSplashAdListener;
    }

    /**
     * A null view skips the request entirely.
     */
    public static void showSplashAd(Context context, ImageView adView) {
        if (adView != null) {
            mAdView = adView;
            requestAd(context);
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build the map twice; later calls return
     * at once.
     */
    public static synchronized void initResolutionToImageMapIfNeed() {
        if (sResolutionToImageMap == null) {
            sResolutionToImageMap = new HashMap<String, Integer>();
            for (int i = 0; i < mResolution.length; i++) {
                sResolutionToImageMap.put(mResolution[i], i);
            }
        }
    }

    public static synchronized void initResolutionToImageNameMapIfNeed() {
        if (sResolutionToImageNameMap == null) {
            sResolutionToImageNameMap = new HashMap<String, String>();
            int len = mResolution.length;
            for (int i = 0; i < len; i++) {
                sResolutionToImageNameMap.put(mResolution[i], sImageNames[i]);
            }
        }
    }

    public static void requestAd(Context context) {
        initResolutionToImageMapIfNeed();
        initResolutionToImageNameMapIfNeed();
        final YNoteApplication ynote = YNoteApplication.getInstance();
        // Ads are requested only once the warning dialog has been shown or the app is fully
        // licensed; otherwise nothing happens and no callback fires.
        boolean isAllowToUseApp = ynote.isShowWarningDialogAlready() || ynote.isFullLicense();
        if (isAllowToUseApp) {
            // Built the same way as the map keys, e.g. a 1080 by 1920 screen gives "1080*1920".
            String resolution = ynote.getScreenWidth() + "*" + ynote.getScreenHeight();
            L.d(TAG, "resolution:" + resolution);
            mYouDaoNative = new YouDaoNative(context, AD_UNIT_ID, new YouDaoNative.YouDaoNativeNetworkListener() {

                @Override
                public void onNativeLoad(final NativeResponse nativeResponse) {
                    // Download ads open their landing page in the SDK browser; the flag is a
                    // global SDK option, so it is reset for every other ad.
                    if (nativeResponse.isDownloadApk() || nativeResponse.isDownloadApkDetailLink()) {
                        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(true);
                    } else {
                        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(false);
                    }
                    getImages(nativeResponse);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    // Failures are only logged; the listener is not told.
                    L.e(this, "request splash ad error:" + errorCode.toString());
                }
            });
            int imageArg = DEFAULT_IMAGE_ARG;
            // An unlisted size such as "800*1280" keeps DEFAULT_IMAGE_ARG, which is 2.
            if (sResolutionToImageMap.containsKey(resolution)) {
                imageArg = sResolutionToImageMap.get(resolution);
            }
            AdUtils.requestSplashAd(mYouDaoNative, imageArg);
        }
    }

    /**
     * 请求广告图片并回调
     *
     * @param nativeResponse
     */
    private static void getImages(final NativeResponse nativeResponse) {
        if (nativeResponse != null) {
            final YNoteApplication ynote = YNoteApplication.getInstance();
            String resolution = ynote.getScreenWidth() + "*" + ynote.getScreenHeight();
            List<String> imageList = new ArrayList<String>();
            // Ensures the map exists even when this runs without requestAd having built it.
            initResolutionToImageNameMapIfNeed();
            // 图片url的获取 是根据具体品牌广告 或者 通用广告字段的区别 提供的两种获取方式
            if (nativeResponse.isBrand()) {
                imageList.add(nativeResponse.getMainImageUrl());
            } else {
                // 通用广告需要 统一使用相同的字段从nativeResponse.getExtra()中获取
                String imageName = DEFAULT_IMAGE_NAME;
                // e.g. "540*960" reads the extra "mainImage3"; any size not in the map reads
                // "mainImage2".
                if (sResolutionToImageNameMap.containsKey(resolution)) {
                    imageName = sResolutionToImageNameMap.get(resolution);
                }
                Object imageUrl = nativeResponse.getExtra(imageName);
                // A missing extra leaves the list empty.
                if (imageUrl != null) {
                    imageList.add((String) imageUrl);
                }
            }

            ImageService.get(ynote, imageList, new ImageService.ImageServiceListener() {

                @Override
                public void onSuccess(Map<String, Bitmap> bitmaps) {
                    // Bitmaps are keyed by URL, so the single requested URL finds its image.
                    Bitmap bitmap = bitmaps.get(imageList.get(0));
                    if (bitmap != null) {
                        if (mCheckSplashAdListener != null) {
                            mCheckSplashAdListener.showAd(bitmap);
                        }
                        if (mAdView != null) {
                            // Each successful load replaces the view's click handler, so only the
                            // latest ad's URL is reported.
                            mAdView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A click is reported and recorded only while a listener is
                                    // set.
                                    if (mCheckSplashAdListener != null) {
                                        mCheckSplashAdListener.onViewClick(nativeResponse.getClickDestinationUrl());
                                        nativeResponse.recordClick(mAdView);
                                    }
                                }
                            });
                            // Recorded only after the bitmap loaded and the view exists.
                            nativeResponse.recordImpression(mAdView);
                        }
                    }

                }

                // Download failures are ignored and nothing is shown.
                @Override
                public void onFail() {
                }
            });
        }
    }

    /**
     * Implemented by the caller to display the bitmap and to handle the click destination URL.
     */
    public interface CheckSplashAdListener {
        void showAd(Bitmap bitmap);

        void onViewClick(String url);
    }

}
