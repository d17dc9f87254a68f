// Stand-in for the Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk), which no registry serves:
// a token with its expiry, valid while it is set and not expired.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mToken;
    private String mRefreshToken;
    private long mExpiresTime;

    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                long seconds = Long.parseLong(expiresIn);
                if (seconds != 0) {
                    mExpiresTime = System.currentTimeMillis() + seconds * 1000;
                }
            } catch (NumberFormatException e) {
                mExpiresTime = 0;
            }
        }
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
        token.mRefreshToken = values.getString("refresh_token");
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
