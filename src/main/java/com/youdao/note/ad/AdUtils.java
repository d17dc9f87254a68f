/*
 * Static helpers that set the ad SDK's global options and then issue a request. Every helper turns
 * off position use and SDK-browser landing pages before asking the given native or video object to
 * load.
 */
package com.youdao.note.ad;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YouDaoOptions;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.YouDaoVideo;

public class AdUtils {

    private AdUtils() {}

    /**
     * Writes to the options object returned by YouDaoAd.getYouDaoOptions(), so later requests from
     * any caller see these flags.
     */
    public static void setYouDaoAdOptions(boolean isPositionEnable, boolean isSdkBrowserOpenLandpageEnable) {
        YouDaoOptions options = YouDaoAd.getYouDaoOptions();
        options.setPositionEnabled(isPositionEnable);
        options.setSdkBrowserOpenLandpageEnabled(isSdkBrowserOpenLandpageEnable);
    }

    /**
     * 请求开屏广告
     */
    public static void requestSplashAd(YouDaoNative youDaoNative, int viewWidth) {
        // 配置广告请求选项
        AdUtils.setYouDaoAdOptions(false, false);

        // 请求开屏广告
        youDaoNative.makeRequest(viewWidth);
    }

    /**
     * Identical to requestSplashAd, with the width passed straight to makeRequest.
     */
    public static void requestBannerAd(YouDaoNative youDaoNative, int viewWidth) {
        // 配置广告请求选项
        AdUtils.setYouDaoAdOptions(false, false);

        // 请求横幅广告
        youDaoNative.makeRequest(viewWidth);
    }

    /**
     * Uses the no-argument makeRequest, so no view width is sent.
     */
    public static void requestYNoteAd(YouDaoNative youDaoNative) {
        // 配置广告请求选项
        AdUtils.setYouDaoAdOptions(false, false);

        // 请求广告
        youDaoNative.makeRequest();
    }

    /**
     * 请求签到视频广告
     */
    public static void requestSignInVideoAd(YouDaoVideo youDaoVideo, RequestParameters requestParameters) {
        // 配置广告请求选项
        AdUtils.setYouDaoAdOptions(false, false);

        // 请求签到视频广告
        youDaoVideo.loadAd(requestParameters);
    }
}
