/*
 * Loads one video ad through a YouDaoNative request and opens it in YouDaoVideoActivity. The
 * constructor wires load results to a NativeAdLoadHandler holding the caller's
 * YouDaoVideoListener, and native events to a NativeEventHandler. loadAd clears the previous ad
 * before each request, and play hands the ad to the activity by storing it in NativeVideoAdManager
 * under its video URL, which the activity looks up.
 */
package com.youdao.sdk.video;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.other.NativeVideoAdManager;
import com.youdao.sdk.other.EmptyVideoEventListener;
import com.youdao.sdk.other.NativeAdLoadHandler;
import com.youdao.sdk.other.NativeEventHandler;

public class YouDaoVideo {
    private String adUnitId;
    public static String REWARD_VIDEO = "REWARD_VIDEO";
    public static String NATIVE = "NATIVE";
    /**
     * Static, so one receiver is shared by every instance; clearNativeResponse unregisters it.
     */
    public static VideoEventBroadcastReceiver mBroadcastReceiver;
    private static final String AD_CATEGORY = "adCat";
    public YouDaoVideoEventListener mYouDaoVideoEventListener;
    private String userId;
    static final YouDaoVideoEventListener EMPTY_VIDEO_LISTENER = new EmptyVideoEventListener();
    public VideoAd videoAd;
    private Context context;
    private YouDaoNative youDaoNative;
    private boolean hasonReadyalled;

    public boolean isHasonReadyalled() {
        return this.hasonReadyalled;
    }

    public void setHasonReadyalled(boolean hasonReadyalled) {
        this.hasonReadyalled = hasonReadyalled;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public YouDaoVideoEventListener getmYouDaoVideoEventListener() {
        return this.mYouDaoVideoEventListener;
    }

    public void setmYouDaoVideoEventListener(YouDaoVideoEventListener mYouDaoVideoEventListener) {
        this.mYouDaoVideoEventListener = mYouDaoVideoEventListener;
    }

    public YouDaoVideo(String adUnitId, String userId, Context context, YouDaoVideo.YouDaoVideoListener youDaoVideoListener) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.userId = userId;
        // Starts as the shared EMPTY_VIDEO_LISTENER instance rather than null.
        this.mYouDaoVideoEventListener = EMPTY_VIDEO_LISTENER;
        this.youDaoNative = new YouDaoNative(context, adUnitId, new NativeAdLoadHandler(this, youDaoVideoListener, context));
        this.youDaoNative.setNativeEventListener(new NativeEventHandler(this));
    }

    /**
     * Destroys and drops the current ad, resets the ready flag and unregisters the shared
     * receiver, so a new request starts from a clean state.
     */
    public final void clearNativeResponse() {
        if (this.videoAd != null) {
            this.videoAd.destroy();
            this.videoAd = null;
        }
        this.setHasonReadyalled(false);
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister();
        }
    }

    public void loadAd(RequestParameters requestParameters) {
        this.clearNativeResponse();
        this.youDaoNative.makeRequest(requestParameters);
    }

    public VideoAd getVideoAd() {
        return this.videoAd;
    }

    /**
     * False when no ad is loaded as well as when the loaded ad is not ready.
     */
    public boolean isReady() {
        return this.videoAd != null && this.videoAd.isReady();
    }

    /**
     * The ad is stored in NativeVideoAdManager under its URL before launch, since the activity
     * fetches it by that URL; without a native video ad a short toast is shown instead.
     */
    public void play() {
        if (this.videoAd != null && this.videoAd.getNativeVideoAd() != null) {
            String url = this.videoAd.getVideoUrl();
            NativeVideoAdManager.getInstance().put(url, this.videoAd.getNativeVideoAd());
            this.openVideo(url);
        } else {
            Toast.makeText(this.context, "广告加载失败", 1).show();
        }

    }

    /**
     * The "videourl" extra key must match the one YouDaoVideoActivity reads.
     */
    public void openVideo(String videourl) {
        Intent i = new Intent(this.context, YouDaoVideoActivity.class);
        i.addFlags(268435456);
        i.putExtra("videourl", videourl);
        this.context.startActivity(i);
    }

    /**
     * Clears the ad and receiver before destroying the native request object.
     */
    public void destroy() {
        this.clearNativeResponse();
        this.youDaoNative.destroy();
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public interface YouDaoVideoEventListener {
        void onReady(VideoAd videoAd);

        void onImpression(VideoAd videoAd);

        void onClick(VideoAd videoAd);

        void onClosed(VideoAd videoAd);

        void onError(VideoAd videoAd, NativeErrorCode errorCode);

        void onPlayStart(VideoAd videoAd);

        void onPlayStop(VideoAd videoAd);

        void onPlayEnd(VideoAd videoAd, String reward);
    }

    public interface YouDaoVideoListener {
        void onSuccess(VideoAd videoAd);

        void onFail(NativeErrorCode errorCode);
    }
}
