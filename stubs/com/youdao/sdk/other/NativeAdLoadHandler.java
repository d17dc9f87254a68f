// Stand-in for the ad SDK's NativeAdLoadHandler (com.youdao.sdk.other), whose code is not in this project:
// turns a loaded ad into the video's VideoAd, or hands the failure on.
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.VideoAd;
import com.youdao.sdk.video.VideoEventBroadcastReceiver;
import com.youdao.sdk.video.YouDaoVideo;

public class NativeAdLoadHandler implements YouDaoNative.YouDaoNativeNetworkListener {
    private final YouDaoVideo mVideo;
    private final YouDaoVideo.YouDaoVideoListener mListener;
    private final Context mContext;

    public NativeAdLoadHandler(YouDaoVideo video, YouDaoVideo.YouDaoVideoListener listener, Context context) {
        mVideo = video;
        mListener = listener;
        mContext = context;
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        mVideo.videoAd = new VideoAd(nativeResponse);
        YouDaoVideo.mBroadcastReceiver = new VideoEventBroadcastReceiver(mContext, mVideo);
        YouDaoVideo.mBroadcastReceiver.register();
        if (mListener != null) {
            mListener.onSuccess(mVideo.videoAd);
        }
        if (mVideo.videoAd.isReady() && !mVideo.isHasonReadyalled()) {
            mVideo.setHasonReadyalled(true);
            mVideo.getmYouDaoVideoEventListener().onReady(mVideo.videoAd);
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        if (mListener != null) {
            mListener.onFail(errorCode);
        }
        mVideo.getmYouDaoVideoEventListener().onError(null, errorCode);
    }
}
