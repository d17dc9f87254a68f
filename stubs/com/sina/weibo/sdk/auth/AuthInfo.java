// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk), which no registry serves: the app's key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
