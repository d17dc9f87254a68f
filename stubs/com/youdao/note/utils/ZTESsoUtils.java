// Stand-in for the phone maker's (ZTE) account service, whose SDK no registry serves: binding always ends
// disconnected, with no login screen and no token.
package com.youdao.note.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * 手机厂商账号登录。厂商的认证服务不在本机（此处没有它的 SDK），
 * 绑定总是以断开告终：未登录、没有登录界面、没有令牌。
 */
public class ZTESsoUtils {

    public interface ZTESsoLoginListener {
        void onZTEConnected();

        void onZTEDisconnected();
    }

    private final Activity mActivity;

    private final ZTESsoLoginListener mListener;

    private boolean mBound = false;

    public ZTESsoUtils(Activity activity, ZTESsoLoginListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * 认证服务不存在，随后回调 onZTEDisconnected
     */
    public void bindZTEAuthService() {
        L.d(this, "auth service not installed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    mListener.onZTEDisconnected();
                }
            }
        });
    }

    public void unBindZTEAuthService() {
        mBound = false;
    }

    public boolean isLogin() {
        return mBound && getToken() != null;
    }

    public Intent getLoginIntent() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
