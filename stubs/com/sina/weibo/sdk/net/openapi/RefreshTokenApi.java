// Stand-in for the Weibo SDK's RefreshTokenApi (com.sina.weibo.sdk), which no registry serves:
// Weibo's server can't be had here, so a refresh fails through the listener.
package com.sina.weibo.sdk.net.openapi;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class RefreshTokenApi {
    public static RefreshTokenApi create(Context context) {
        return new RefreshTokenApi();
    }

    public void refreshToken(String appKey, String refreshToken, RequestListener listener) {
        listener.onWeiboException(new WeiboException("weibo is not installed"));
    }
}
