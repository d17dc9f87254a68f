// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk), which no registry serves:
// the Weibo client is never installed here, so a sign-in ends at once through the listener as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        listener.onCancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // no Weibo client answers, so a result that comes back is a cancel
        if (mListener != null && resultCode == Activity.RESULT_CANCELED) {
            mListener.onCancel();
        }
    }
}
