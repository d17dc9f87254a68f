/*
 * Signs the user in through a third-party account and returns the server's login result to the
 * calling activity. onCreate reads the requested mode and then does one of four things: starts
 * that provider's own SSO helper, waits for a WX authorization code, binds the ZTE service, or
 * hands the request to ThirdPartyLoginActivity for a web login. Helper callbacks pass the provider
 * token to mTaskManager.ssoLoginWithHttps, and onUpdate turns the server answer into setResult and
 * finish. The mIsAccountServerLogining flag links those steps to a delayed focus check, which
 * otherwise closes the screen when the user comes back from a provider without completing it.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.ZTESsoUtils;
import com.youdao.note.utils.social.CqqSsoUtils;
import com.youdao.note.utils.social.SinaSsoUtils;
import com.youdao.note.utils.social.WXUtils;
import com.youdao.note.utils.social.WqqSsoUtils;
import com.youdao.note.yz.R;

/**
 * The activity registers itself as the listener for the Sina, CQQ and ZTE helpers it creates and
 * for WXUtils.loginWithCode. The caller gets either a LoginResult under "logininfo" or, for web
 * logins, the web activity's result intent passed through unchanged.
 */
public class SsoLoginActivity extends YNoteActivity implements SinaSsoUtils.SinaSsoLoginListener,
        CqqSsoUtils.CqqSsoLoginListener, WqqSsoUtils.WqqSsoLoginListener,
        ActivityConsts.INTENT_EXTRA, WXUtils.WXSsoLoginListener, ZTESsoUtils.ZTESsoLoginListener {
    public static final String BUNDLE_LOGIN_MODE = "bundle_login_mode";
    /**
     * Non-cancelable progress dialog built in onCreate; it has to exist before any show or dismiss
     * call, so initLoginDialog runs before any login flow starts.
     */
    private YNoteProgressDialog loginDialog;

    /**
     * Shared holder from WXGetCodeResult.getInstance(); it is set only in MODE_WX and is read in
     * onResume to see whether an authorization code came back.
     */
    private WXUtils.WXGetCodeResult mWXGetCodeResult;

    /**
     * Requested provider from the BUNDLE_LOGIN_MODE extra; -1 when absent, which matches no branch
     * anywhere, so no login starts.
     */
    private int mLoginMode = -1;

    private SinaSsoUtils mSinaSsoUtils;
    private WqqSsoUtils mWqqSsoUtils;
    private CqqSsoUtils mCqqSsoUtils;
    private ZTESsoUtils mZteSsoUtils;
    /**
     * Latest window focus value, recorded only in MODE_QQ_WEIBO; the delayed cancel check compares
     * it with the focus value the check was posted with.
     */
    private boolean mWqqLastFous;
    /**
     * From "is_just_verify" (default false) and passed to every server login call.
     */
    private boolean mJustVerify;
    /**
     * From "is_modify_login_status" (default true) and forwarded both to ThirdPartyLoginActivity
     * and to every server login call.
     */
    private boolean mIsModifyLoginStatus;
    /**
     * True while a provider token is being exchanged with the server or a web-login result is
     * being returned; while it is set, checkIfIsCancel never finishes the activity.
     */
    private boolean mIsAccountServerLogining;
    /**
     * True only until the first onResume, so the WX code check in onResume runs only on later
     * resumes, after the user returns from authorization.
     */
    private boolean mIsFirstEnter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView for the translucent,
        // untitled theme to apply to this window.
        super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Any exception from reaching the action bar is swallowed so the login flow still starts.
        try {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } catch (Exception e) {
            // ignored
        }

        mIsFirstEnter = true;

        setContentView(R.layout.activity2_sso_login);
        initLoginDialog();

        // Both flags are read before the mode branches because every branch forwards them.
        Intent intent = getIntent();
        mJustVerify = intent.getBooleanExtra("is_just_verify", false);
        mIsModifyLoginStatus = intent.getBooleanExtra("is_modify_login_status", true);
        mIsAccountServerLogining = false;
        mWqqLastFous = false;

        mLoginMode = getIntent().getIntExtra(BUNDLE_LOGIN_MODE, -1);

        // When the client package is present, a mode uses its provider helper; otherwise it uses
        // ThirdPartyLoginActivity with a per-mode request code, whose result comes back through
        // onActivityResult.
        if(mLoginMode == LoginResult.MODE_SINA) {
            if(!isPkgInstalled("com.sina.weibo")) {
                L.d(this, "sina client not installed");
                Intent sinaIntent = new Intent(this, ThirdPartyLoginActivity.class);
                sinaIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
                sinaIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_SINA);
                sinaIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
                startActivityForResult(sinaIntent, ActivityConsts.REQUEST_CODE.SINA_AUTH);
            } else {
                mSinaSsoUtils = new SinaSsoUtils();
                mSinaSsoUtils.setLoginListener(this);
                // refreshAuthMeta is used when mYNote reports that the token needs refreshing;
                // otherwise a fresh SSO login starts.
                if(mYNote.isNeedRefreshToken()) {
                    mSinaSsoUtils.refreshAuthMeta(this);
                } else {
                    mSinaSsoUtils.ssoLogin(this);
                }
            }
        } else if(mLoginMode == LoginResult.MODE_QQ_CQQ) {
            // The helper is created before the check because isSupportSSO needs it; the web
            // fallback runs if the client package is missing or the helper reports no SSO support.
            mCqqSsoUtils = new CqqSsoUtils();
            if(!isPkgInstalled("com.tencent.mobileqq") || !mCqqSsoUtils.isSupportSSO(this)) {
                L.d(this, "cqq client not installed");
                Intent cqqIntent = new Intent(this, ThirdPartyLoginActivity.class);
                cqqIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
                cqqIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_QQ_CQQ);
                cqqIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
                startActivityForResult(cqqIntent, ActivityConsts.REQUEST_CODE.QQ_CQQ_AUTH);
            } else {
                mCqqSsoUtils.setLoginListener(this);
                mCqqSsoUtils.ssoLogin(this, getApplicationContext());
            }
        } else if(mLoginMode == LoginResult.MODE_QQ_WEIBO) {
            Intent wqIntent = new Intent(this, ThirdPartyLoginActivity.class);
            wqIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
            wqIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_QQ_WEIBO);
            wqIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
            startActivityForResult(wqIntent, ActivityConsts.REQUEST_CODE.QQ_WEIBO_AUTH);
        } else if(mLoginMode == LoginResult.MODE_HUAWEI) {
            Intent huaweiIntent = new Intent(this, ThirdPartyLoginActivity.class);
            huaweiIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
            huaweiIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_HUAWEI);
            huaweiIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
            startActivityForResult(huaweiIntent, ActivityConsts.REQUEST_CODE.HUAWEI_AUTH);
        } else if(mLoginMode == LoginResult.MODE_WX) {
            mWXGetCodeResult = WXUtils.WXGetCodeResult.getInstance();
            // On success nothing else happens here; the outcome is read from mWXGetCodeResult in
            // onResume when the user comes back. Without support, a toast is shown and the
            // activity ends.
            if(WXUtils.isWXSupported()) {
                WXUtils.applyCode();
                // 此时等待发送授权，用户可选择取消或授权
            } else {
                UIUtilities.showToast(this, R.string.not_install_wx_client);
                finish();
            }
        } else if(mLoginMode == LoginResult.MODE_ENTERPRISE_EMAIL) {
            Intent emailIntent = new Intent(this, ThirdPartyLoginActivity.class);
            emailIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
            emailIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_ENTERPRISE_EMAIL);
            emailIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
            startActivityForResult(emailIntent, ActivityConsts.REQUEST_CODE.ENTERPRISE_EMAIL_AUTH);
        } else if(mLoginMode == LoginResult.MODE_ZTE) {
            // The flow continues in the ZTESsoLoginListener callbacks onZTEConnected and
            // onZTEDisconnected below.
            mZteSsoUtils = new ZTESsoUtils(this, this);
            mZteSsoUtils.bindZTEAuthService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d(this, "SsoLoginActivity : onResume");

        if(!mIsFirstEnter) { // 点击完成微信授权后onResume会执行
            if(mLoginMode == LoginResult.MODE_WX && mWXGetCodeResult != null) {
                // If no code was obtained, coming back counts as a cancel and the activity
                // finishes. Otherwise the dialog is shown and the code is exchanged through
                // WXUtils.loginWithCode with this activity as listener.
                if(mWXGetCodeResult.isGetCodeSuccess()) {
                    L.d(this, "weixin login code received");
                    showLogingDialog();
                    WXUtils.loginWithCode(mWXGetCodeResult.getLoginCode(), this);
                } else {
                    L.d(this, "weixin login: cancelWXLogin");
                    finish();
                }
            }
        }

        // Cleared after the check so that only the resume directly after onCreate is skipped.
        mIsFirstEnter = false;
    }

    /**
     * Treats regained focus as the user backing out of a provider screen, and finishes only when
     * no server login is under way. In MODE_SINA and MODE_QQ_CQQ it finishes only when the client
     * package is absent. MODE_HUAWEI, MODE_ENTERPRISE_EMAIL and MODE_ZTE finish on any regained
     * focus. MODE_WX is not checked here.
     */
    private void checkIfIsCancel(boolean hasFocus) {
        if (!mIsAccountServerLogining) {
            if(mLoginMode == LoginResult.MODE_SINA) {
                if(!isPkgInstalled("com.sina.weibo")) {
                    if(hasFocus) {
                        L.d(this, "sina to finish");
                        finish();
                    }
                }
            } else if(mLoginMode == LoginResult.MODE_QQ_WEIBO) {
                if(!isPkgInstalled("com.tencent.WBlog")) {
                    if(hasFocus) {
                        L.d(this, "wqq to finish");
                        finish();
                    }
                } else {
                    // Example: focus becomes true at 0 ms and false at 500 ms. The check posted at
                    // 0 ms runs at 1000 ms with hasFocus true but mWqqLastFous false, so it does
                    // not finish.
                    if(hasFocus && mWqqLastFous) {
                        L.d(this, "wqq to finish");
                        finish();
                    }
                }
            } else if(mLoginMode == LoginResult.MODE_QQ_CQQ) {
                if(!isPkgInstalled("com.tencent.mobileqq")) {
                    if(hasFocus) {
                        L.d(this, "qq to finish");
                        finish();
                    }
                }
            } else if(mLoginMode == LoginResult.MODE_HUAWEI) {
                if(hasFocus) {
                    L.d(this, "huawei to finish");
                    finish();
                }
            } else if(mLoginMode == LoginResult.MODE_ENTERPRISE_EMAIL) {
                if(hasFocus) {
                    L.d(this, "enterprise email to finish");
                    finish();
                }
            } else if(mLoginMode == LoginResult.MODE_ZTE) {
                if(hasFocus) {
                    L.d(this, "enterprise email to finish");
                    finish();
                }
            }
        }
    }

    /**
     * Returns false when the package manager throws NameNotFoundException; the stack trace is
     * printed and not rethrown.
     */
    private boolean isPkgInstalled(String pkgName) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(pkgName, 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null;
    }


    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        L.d(this, "onWindowFocusChanged, hasFocus = " + hasFocus);
        // Stored before posting, so a delayed check reads the most recent focus value rather than
        // the one it was posted with.
        if(mLoginMode == LoginResult.MODE_QQ_WEIBO) {
            mWqqLastFous = hasFocus;
        }

        // Each focus change posts its own check one second later on this thread's looper, and
        // nothing removes earlier posts. A result that sets mIsAccountServerLogining within that
        // second stops the check from finishing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkIfIsCancel(hasFocus);
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed by returning true. Back finishes with whatever result was set so
        // far, or RESULT_CANCELED if none was set.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the chosen mode's helper exists, so each release is null-checked.
        if(mWqqSsoUtils != null) {
            mWqqSsoUtils.unregister();
        }

        if(mZteSsoUtils != null) {
            mZteSsoUtils.unBindZTEAuthService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this, "requestCode = " + requestCode);
        // Results for request code 11101 go to the CQQ helper and those for 32973 go to the Sina
        // helper; the named request codes come from ThirdPartyLoginActivity or the ZTE login
        // screen.
        switch(requestCode) {
        case 11101:
            mCqqSsoUtils.onActivityResultData(requestCode, resultCode, data);
            break;
        case 32973:
            // A Sina result that lacks RESULT_OK or data finishes immediately, with no toast.
            if(resultCode == RESULT_OK && data != null) {
                mSinaSsoUtils.ssoCallBack(requestCode, resultCode, data);
            } else {
                finish();
            }
            break;
        case ActivityConsts.REQUEST_CODE.SINA_AUTH:
        case ActivityConsts.REQUEST_CODE.QQ_CQQ_AUTH:
        case ActivityConsts.REQUEST_CODE.QQ_WEIBO_AUTH:
        case ActivityConsts.REQUEST_CODE.HUAWEI_AUTH:
        case ActivityConsts.REQUEST_CODE.ENTERPRISE_EMAIL_AUTH:
            // The web activity's intent becomes this activity's result unchanged; the flag is set
            // first so a pending focus check does not act.
            if(resultCode == RESULT_OK && data != null) {
                mIsAccountServerLogining = true;
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }
            break;
        case ActivityConsts.REQUEST_CODE.ZX_AUTH:
            // On RESULT_OK the helper is asked again in onZTELoginCompleted, which still shows a
            // toast and finishes if isLogin is false.
            if(RESULT_OK == resultCode) {
                onZTELoginCompleted();
            } else {
                finish();
            }
            break;
        }
    }

    @Override
    public void sinaOnComplete() {
        showLogingDialog();
        mIsAccountServerLogining = true;

        L.d(this, "sina sso access token received");
        String accessToken = mSinaSsoUtils.getAccessToken();
        String refreshToken = "";
        String expiresIn = mSinaSsoUtils.getExpiresIn();
        String openId = "";
        mTaskManager.ssoLoginWithHttps(accessToken, refreshToken, expiresIn, openId, 1,
                mJustVerify, mIsModifyLoginStatus);
    }

    @Override
    public void sinaOnFail() {
        UIUtilities.showToast(getApplicationContext(), R.string.login_error);
        finish();
    }

    @Override
    public void sinaOnCancel() {
        finish();
    }

    @Override
    public void cqqOnComplete() {
        showLogingDialog();
        mIsAccountServerLogining = true;

        L.d(this, "qq sso access token received");
        String accessToken = mCqqSsoUtils.getAccessToken();
        String openId = mCqqSsoUtils.getOpenId();
        String expiresIn = mCqqSsoUtils.getExpiresIn();
        String refreshToken = "";
        mTaskManager.ssoLoginWithHttps(accessToken, refreshToken, expiresIn, openId, 2,
                mJustVerify, mIsModifyLoginStatus);
    }

    @Override
    public void cqqOnCancel() {
        finish();
    }

    @Override
    public void cqqOnError() {
        UIUtilities.showToast(this, R.string.login_failed);
        finish();
    }

    @Override
    public void wqqOnSsoUnavailable() {
        L.d(this, "wqqOnSsoUnavailable");

        Intent wqIntent = new Intent(this, ThirdPartyLoginActivity.class);
        wqIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_QQ_WEIBO);
        wqIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
        wqIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
        startActivityForResult(wqIntent, ActivityConsts.REQUEST_CODE.QQ_WEIBO_AUTH);
    }

    @Override
    public void wqqOnAuthPassed(String name, String accessToken, String openId, String expiresIn) {
        showLogingDialog();
        L.d(this, "wqqOnAuthPassed");
        mIsAccountServerLogining = true;
        L.d(this, "is account server loging");

        String refreshToken = "";
        mTaskManager.ssoLoginWithHttps(accessToken, refreshToken, expiresIn, openId, 3,
                mJustVerify, mIsModifyLoginStatus);
    }

    @Override
    public void wqqOnFailed(int arg0, String arg1) {
        L.d(this, "wqqOnFailed");
        UIUtilities.showToast(getApplicationContext(), R.string.login_error);
    }

    @Override
    public void onWXSsoLoginCompleted(WXUtils.WXLoginResult weiXinLoginResult) {
        L.d(this, "SsoLoginActivity: onWXSsoLoginCompleted" );

        mTaskManager.ssoLoginWithHttps(weiXinLoginResult.getAccessToken(),
                weiXinLoginResult.getRefreshToken(),
                weiXinLoginResult.getExpiresIn(),
                weiXinLoginResult.getOpenId(),
                5,
                mJustVerify, mIsModifyLoginStatus);
    }

    @Override
    public void onWXSsoLoginFailed() {
        L.d(this, "SsoLoginActivity: onWXSsoLoginFailed");
        dismissLogingDialog();
        UIUtilities.showToast(getApplicationContext(), R.string.login_error);
        finish();
    }
    
    @Override
    public void onZTEDisconnected() {
        UIUtilities.showToast(this, R.string.cannot_connect_zte);
        finish();
    }

    @Override
    public void onZTEConnected() {
        if(mZteSsoUtils.isLogin()) {
            onZTELoginCompleted();
        } else {
            Intent intent = mZteSsoUtils.getLoginIntent();
            if(intent != null) {
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.ZX_AUTH);
            } else {
                finish();
            }
        }
    }

    /**
     * Checks isLogin again because two paths reach it: onZTEConnected and a ZX_AUTH result. The
     * token and user id are sent with an empty refresh token and expiry.
     */
    private void onZTELoginCompleted() {
        showLogingDialog();
        if(mZteSsoUtils != null && mZteSsoUtils.isLogin()) {
            mIsAccountServerLogining = true;
            mTaskManager.ssoLoginWithHttps(mZteSsoUtils.getToken(), "", "", mZteSsoUtils.getUserId(), 7,
                    mJustVerify, mIsModifyLoginStatus);
        } else {
            dismissLogingDialog();
            UIUtilities.showToast(this, R.string.zte_not_login);
            finish();
        }
    }

    @Override
    public void onUpdate(int protocol, BaseData bd, boolean successful) {
        switch (protocol) {
        case 24:
            if (successful) {
                final LoginResult result = (LoginResult) bd;

                int loginMode = result.getLoginMode();
                if(loginMode == LoginResult.MODE_SINA ||
                        loginMode == LoginResult.MODE_QQ_CQQ ||
                        loginMode == LoginResult.MODE_QQ_WEIBO ||
                        loginMode == LoginResult.MODE_HUAWEI ||
                        loginMode == LoginResult.MODE_WX ||
                        loginMode == LoginResult.MODE_ENTERPRISE_EMAIL ||
                        loginMode == LoginResult.MODE_ZTE) {
                    Intent intent = new Intent();
                    intent.putExtra("logininfo", result);
                    setResult(RESULT_OK, intent);
                }

            } else {
                RemoteErrorData error = (RemoteErrorData) bd;
                Exception e = error.getException();
                if (e instanceof ServerException) {
                    ServerException se = (ServerException) e;
                    L.d(this, "loginFailed, result code = " + se.getErrorCode());
                    // The break skips the cleanup at the end of the case, so the flag stays true
                    // and the dialog stays shown while the web login runs.
                    if (se.getEcode() == ServerException.E_CODE.THIRD_PARTY_ERROR && mLoginMode == LoginResult.MODE_SINA) {
                        // retry the sina login through the web page and keep this activity open
                        tryToLoginSinaAgain();
                        break;
                    }
                    if (se.getEcode() != ServerException.E_CODE.REQUEST_DELETE) {
                        UIUtilities.showToast(this, R.string.auth_failed);
                    }
                } else {
                    UIUtilities.showToast(getApplicationContext(), R.string.login_error);
                }

            }
            mIsAccountServerLogining = false;
            dismissLogingDialog();
            finish();
            break;
        }
    }

    /**
     * Same web login intent as the Sina fallback in onCreate; its result returns through SINA_AUTH
     * in onActivityResult.
     */
    private void tryToLoginSinaAgain() {
        L.d(this, "sina login to server fail, appkey not working, use webview to login again");

        Intent sinaIntent = new Intent(this, ThirdPartyLoginActivity.class);
        sinaIntent.putExtra("shouldPutOnTop", shouldPutOnTop());
        sinaIntent.putExtra(BUNDLE_LOGIN_MODE, LoginResult.MODE_SINA);
        sinaIntent.putExtra("is_modify_login_status", mIsModifyLoginStatus);
        startActivityForResult(sinaIntent, ActivityConsts.REQUEST_CODE.SINA_AUTH);
    }

    private void initLoginDialog(){
        loginDialog = new YNoteProgressDialog(this);
        loginDialog.setMessage(getResources().getString(R.string.loging));
        loginDialog.setProgressStyle(0);
        // Not cancelable, so Back cannot dismiss it while a server login is pending.
        loginDialog.setCancelable(false);
    }

    private void showLogingDialog() {
        loginDialog.show();
    }

    private void dismissLogingDialog() {
        loginDialog.dismiss();
    }
}
