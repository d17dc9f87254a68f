// Stand-in for the ad SDK's YouDaoNative (com.youdao.sdk.nativeads), whose code is not in this project:
// the ad server can't be had, so every request answers "no ad" through the network listener, on the main thread.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.other.DebugLog;

public class YouDaoNative {
    public interface YouDaoNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface YouDaoNativeEventListener {
        void onNativeImpression(View view, NativeResponse nativeResponse);

        void onNativeClick(View view, NativeResponse nativeResponse);
    }

    public interface YouDaoConfirmDialogClickListener {
    }

    public static final YouDaoNativeEventListener EMPTY_EVENT_LISTENER = new YouDaoNativeEventListener() {
        @Override
        public void onNativeImpression(View view, NativeResponse nativeResponse) {
        }

        @Override
        public void onNativeClick(View view, NativeResponse nativeResponse) {
        }
    };

    public static final YouDaoConfirmDialogClickListener EMPTY_CONFIRMCLICK_LISTENER = new YouDaoConfirmDialogClickListener() {
    };

    private final String mAdUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private YouDaoNativeNetworkListener mNetworkListener;
    private YouDaoNativeEventListener mEventListener = EMPTY_EVENT_LISTENER;
    private NativeIndividualDownloadOptions mDownloadOptions;
    private YouDaoNativeMultiAdRenderer mMultiAdRenderer;

    public YouDaoNative(Context context, String adUnitId, YouDaoNativeNetworkListener networkListener) {
        mAdUnitId = adUnitId;
        mNetworkListener = networkListener;
    }

    public void setNativeEventListener(YouDaoNativeEventListener eventListener) {
        mEventListener = eventListener == null ? EMPTY_EVENT_LISTENER : eventListener;
    }

    public void setmNativeIndividualDownloadOptions(NativeIndividualDownloadOptions downloadOptions) {
        mDownloadOptions = downloadOptions;
    }

    public void setmMultiAdRenderer(YouDaoNativeMultiAdRenderer multiAdRenderer) {
        mMultiAdRenderer = multiAdRenderer;
    }

    public void makeRequest() {
        answerNoAd();
    }

    /**
     * The image argument is ignored as well; each request overload ends in the same no-fill
     * answer.
     */
    public void makeRequest(int imageArg) {
        answerNoAd();
    }

    public void makeRequest(RequestParameters requestParameters) {
        answerNoAd();
    }

    /**
     * The parameters, request index and excluded creative ids are ignored here; where the SDK
     * sends a request to its ad server, this stub only posts a no-fill failure to the network
     * listener.
     */
    public void loadNativeAd(RequestParameters requestParameters, int requestIndex, String excludedCreativeIds) {
        answerNoAd();
    }

    public void destroy() {
        mNetworkListener = null;
        mEventListener = EMPTY_EVENT_LISTENER;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void answerNoAd() {
        DebugLog.debug("no ad for unit " + mAdUnitId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkListener != null) {
                    mNetworkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }
}
