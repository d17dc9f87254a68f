/*
 * Wraps a QQ client login. One IUiListener receives the SDK's result, keeps the token fields when
 * the response parses, and passes complete, cancel or error on to the single registered
 * CqqSsoLoginListener. Callers set the listener and call ssoLogin. They forward their activity
 * results to onActivityResultData so the SDK can reach mUiListener. The getters should be read
 * after cqqOnComplete has fired.
 */
package com.youdao.note.utils.social;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tauth.Tencent;
import com.youdao.note.utils.L;

/**
 * QQ 客户端授权登录：结果由 QQ 的 SDK 交给 IUiListener，取出 access_token、openid 与 expires_in
 */
public class CqqSsoUtils {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public interface CqqSsoLoginListener {
        void cqqOnComplete();

        void cqqOnCancel();

        void cqqOnError();
    }

    private CqqSsoLoginListener mLoginListener;

    private String mAccessToken;

    private String mOpenId;

    private String mExpiresIn;

    /**
     * One shared listener instance, so every SDK callback path updates the same three fields and
     * reaches the same mLoginListener.
     */
    private final IUiListener mUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                // A failed cast or a missing access_token or openid is reported through
                // cqqOnError, not as a completion. Fields assigned before the failing call keep
                // their new values. expires_in is optional: optString gives an empty string when
                // it is absent.
                JSONObject json = (JSONObject) response;
                mAccessToken = json.getString("access_token");
                mOpenId = json.getString("openid");
                mExpiresIn = json.optString("expires_in");
            } catch (Exception e) {
                L.e(CqqSsoUtils.this, "bad qq auth response", e);
                // With no listener set, the outcome is dropped silently; the same null check
                // guards every callback.
                if (mLoginListener != null) {
                    mLoginListener.cqqOnError();
                }
                return;
            }
            if (mLoginListener != null) {
                mLoginListener.cqqOnComplete();
            }
        }

        @Override
        public void onError(UiError error) {
            if (mLoginListener != null) {
                mLoginListener.cqqOnError();
            }
        }

        @Override
        public void onCancel() {
            if (mLoginListener != null) {
                mLoginListener.cqqOnCancel();
            }
        }
    };

    public void setLoginListener(CqqSsoLoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * 装有 QQ 客户端才能授权登录
     */
    public boolean isSupportSSO(Activity activity) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; flags
            // 0 asks for no extra package details.
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 此处 QQ 的 SDK 不提供授权，登录随即以取消结束
     */
    public void ssoLogin(Activity activity, Context context) {
        L.d(this, "qq sso login is not available");
        // Routed through mUiListener, so the caller's cqqOnCancel runs synchronously before
        // ssoLogin returns.
        mUiListener.onCancel();
    }

    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        // Passing mUiListener here is how the SDK's result reaches onComplete, onError or onCancel
        // above.
        Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }
}
