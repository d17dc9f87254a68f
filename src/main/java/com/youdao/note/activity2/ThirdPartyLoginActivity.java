/*
 * Runs a third-party login inside a WebView and hands a LoginResult back to the calling activity.
 * onCreate clears cookies, installs a WebViewClient, shows a loading dialog, maps the login mode
 * to a tp value, and then asks the rp endpoint for pc and pci. On success, loginWithPci loads the
 * provider login page. When a finished page URL starts with the success URL, pollUserInfo sends
 * mPc to the poll endpoint. Sina, QQ weibo and Huawei then need a cq request for an access token
 * before the result is set. Every onFailed callback finishes the activity without setting a
 * result.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.data.AccountServerLoginResult;
import com.youdao.note.data.AccountServerRpResult;
import com.youdao.note.data.LoginResult;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.task.network.AccountServerCqTask;
import com.youdao.note.task.network.AccountServerPollTask;
import com.youdao.note.task.network.AccountServerRpTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.network.TrustHttpsUtils;
import com.youdao.note.yz.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ThirdPartyLoginActivity extends YNoteActivity implements Consts.DATA_TYPE, Consts.APIS, ActivityConsts.INTENT_EXTRA {

    /**
     * Dialog shown in onCreate and dismissed once a page from one of the provider login hosts
     * finishes loading.
     */
    public static class LoadingDialog extends ProgressDialogFragment {

        public LoadingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.loading_page);
        }
    };

    /**
     * Matched by prefix against each finished URL, so query strings after it still count; a match
     * starts pollUserInfo.
     */
    private static final String LOGIN_SUCCEED_URL = "http://notes.example/weibo2note-succ.html";
    private static final String SINA_LOGIN_PAGE_HOST = "api.weibo.com";
    private static final String CQQ_LOGIN_PAGE_HOST = "graph.qq.com";
    private static final String CQQ_LOGIN_PTLOGIN_PAGE_HOST = "xui.ptlogin2.qq.com";
    private static final String WQQ_LOGIN_PAGE_HOST = "open.t.qq.com";
    private static final String HUAWEI_LOGIN_PAGE_HOST = "hwid1.vmall.com";
    private static final String ENTERPRISE_EMAIL_LOGIN_PAGE_HOST = "open.qiye.163.com";
    private static final String HUAWEI_LOGIN_PAGE2_HOST = "login.vmall.com";
    /**
     * Only a page on this path and on HUAWEI_LOGIN_PAGE2_HOST is searched for a user= query
     * parameter.
     */
    private static final String HUAWEI_LOGIN_AUTH_PATH = "/oauth2/login";

    /**
     * Sent as the tp query parameter to the rp, login and poll endpoints; getTypeAndPrepareData
     * picks one from mLoginMode.
     */
    public static final String PARAM_TP_SINA = "tsina";
    public static final String PRARM_TP_CQQ = "cqq";
    public static final String PARAM_TP_WQQ = "wqq";
    public static final String PRARM_TP_HUAWEI = "huawei";
    public static final String PARAM_TP_ENTERPRISE_EMAIL = "qiye";
    public static final String BUNDLE_LOGIN_MODE = "bundle_login_mode";
    /**
     * Stays -1 when the intent lacks the extra; then no tp matches, mParamTp stays null and
     * String.format writes "null" into the URLs.
     */
    private int mLoginMode = -1;
    private String mParamTp = null; // tp - third party
    /**
     * Returned by the rp request: mPc goes to the poll task and mPci goes URL-encoded into the
     * login page URL.
     */
    private String mPc;
    private String mPci;
    private WebView mWebView;
    /**
     * Defaults to true; when true, the device parameter is appended to the rp and login URLs and
     * to the URS parameter of poll and cq.
     */
    private boolean mIsModifyLoginStatus;
    /**
     * Filled only from the Huawei login page query; when non-empty, it replaces the poll user name
     * in the final Huawei result.
     */
    private String mHWUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_third_party_login);
        getActionBar().setTitle(R.string.app_auth);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Intent srcIntent = getIntent();
        mLoginMode = srcIntent.getIntExtra(BUNDLE_LOGIN_MODE, -1);
        mIsModifyLoginStatus = srcIntent.getBooleanExtra("is_modify_login_status", true);
        mWebView = (WebView) findViewById(R.id.web_view);
        // remove all cookies before loading the login page
        try {
            // A failure here is only logged, and the login goes on with whatever cookies remain.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            L.e(this, e);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // With warnings enabled the user decides through an alert; otherwise the default
                // WebViewClient handling cancels the load.
                if (mYNote.isSslWarnningEnabled()) {
                    TrustHttpsUtils.alertUserWhenReceivedSSLErrorFromWebViewClient(ThirdPartyLoginActivity.this, handler, error);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                L.d(this, "page finished " + url);
                try {
                    URL uri = new URL(url);
                    L.d(ThirdPartyLoginActivity.this, "path is -" + uri.getPath() + "- host is -" + uri.getHost());
                    String host = uri.getHost();
                    String path = uri.getPath();
                    // Checked on every finished page, so a later visit to this page overwrites the
                    // captured user name.
                    if (HUAWEI_LOGIN_AUTH_PATH.equals(path) && HUAWEI_LOGIN_PAGE2_HOST.equals(host)) {
                        splitUrlForHWUsername(uri.getQuery());
                    }
                    // The success URL is not among these hosts, so the dialog is dismissed by the
                    // provider page and not by the final page.
                    if (host.equals(SINA_LOGIN_PAGE_HOST) || host.equals(CQQ_LOGIN_PAGE_HOST)
                            || host.equals(CQQ_LOGIN_PTLOGIN_PAGE_HOST) || host.equals(WQQ_LOGIN_PAGE_HOST)
                            || host.equals(HUAWEI_LOGIN_PAGE_HOST) || host.equals(ENTERPRISE_EMAIL_LOGIN_PAGE_HOST)) {
                        dismissDialog(LoadingDialog.class);
                    }
                    if (url.startsWith(LOGIN_SUCCEED_URL)) {
                        pollUserInfo();
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL is only logged; neither the dialog nor the poll is touched.
                    L.e(e, "Bad url");
                }
            }
        });
        // getTypeAndPrepareData must run before getPcAndPci, because the rp URL is formatted with
        // mParamTp.
        showDialog(LoadingDialog.class);
        getTypeAndPrepareData();
        getPcAndPci();
    }

    /**
     * Walks the query parameters from last to first, so the last user= wins:
     * "a=1&user=x&user=jo%20e" gives "jo e". Names without the user= prefix are ignored.
     */
    private void splitUrlForHWUsername(String str) {
        if (!TextUtils.isEmpty(str)) {
            String[] paramStrs = str.split("&");
            if (paramStrs != null) {
                for (int i = paramStrs.length - 1; i >= 0; i--) {
                    if (paramStrs[i].startsWith("user=")) {
                        // 去掉最前面的user=
                        mHWUsername = URLDecoder.decode(paramStrs[i].substring(5));
                        break;
                    }
                }
            }
        }
    }

    private void getTypeAndPrepareData() {
        if (mLoginMode == LoginResult.MODE_SINA)
            mParamTp = PARAM_TP_SINA;
        else if (mLoginMode == LoginResult.MODE_QQ_CQQ)
            mParamTp = PRARM_TP_CQQ;
        else if (mLoginMode == LoginResult.MODE_QQ_WEIBO)
            mParamTp = PARAM_TP_WQQ;
        else if (mLoginMode == LoginResult.MODE_HUAWEI)
            mParamTp = PRARM_TP_HUAWEI;
        else if (mLoginMode == LoginResult.MODE_ENTERPRISE_EMAIL)
            mParamTp = PARAM_TP_ENTERPRISE_EMAIL;
    }

    /**
     * First network step: the result's pc and pci are stored and loginWithPci loads the page; on
     * failure a toast is shown and the activity finishes.
     */
    private void getPcAndPci() {
        String url = NetworkUtils.constructRequestUrl(
                "login/acc/rp?app=android&product=YNOTE&tp=%s",
                false);
        // constructRequestUrl keeps the %s placeholder in place, so it is filled here after the
        // base URL is built.
        url = String.format(url, mParamTp);
        if (mIsModifyLoginStatus) {
            url += mLogRecorder.getLoginDeviceParameter();
        }
        AccountServerRpTask task = new AccountServerRpTask(url) {

            @Override
            protected void onSucceed(AccountServerRpResult result) {
                L.d(this, "onSucceed");
                // get new parameters
                mPc = result.getPc();
                mPci = result.getPci();
                loginWithPci();
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "onFailed");
                UIUtilities.showToast(getApplicationContext(), R.string.login_error);
                finish();
            }
        };
        task.execute();
    }

    private void loginWithPci() {
        String url = NetworkUtils.constructRequestUrl("login/acc/login?app=android&product=YNOTE&tp=%s&cf=7&pci=%s", false);
        try {
            // UTF-8 is a standard charset on every Java platform, so the catch is not expected to
            // run.
            url = String.format(url, mParamTp, URLEncoder.encode(mPci, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (mIsModifyLoginStatus) {
            url += mLogRecorder.getLoginDeviceParameter();
        }
        // From here the flow continues only through onPageFinished reaching LOGIN_SUCCEED_URL.
        mWebView.loadUrl(url);
    }

    private void pollUserInfo() {
        String url = NetworkUtils.constructRequestUrl(
                "login/acc/poll?app=android&product=YNOTE&tp=%s",
                false);
        url = String.format(url, mParamTp);

        // Unlike the rp and login requests, the device parameter is appended to the URS parameter
        // here and not to the URL.
        String ursParam = mLogRecorder.getLoginUrsParameter();
        if (mIsModifyLoginStatus) {
            ursParam +=  mLogRecorder.getLoginDeviceParameter();
        }
        AccountServerPollTask task = new AccountServerPollTask(url, mPc, ursParam) {

            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "onSucceed");
                pullUserInfoSuccess(result);
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "onFailed");
                finish();
            }
        };
        task.execute();
    }

    /**
     * Sina, QQ weibo and Huawei go on to fetch an access token; the other modes (cqq and
     * enterprise email) return at once with only name, id and cookies.
     */
    private void pullUserInfoSuccess(AccountServerLoginResult result) {
        if (mLoginMode == LoginResult.MODE_SINA || mLoginMode == LoginResult.MODE_QQ_WEIBO ||
                mLoginMode == LoginResult.MODE_HUAWEI) {
            // sina weibo, qq weibo and huawei need an access token, so pull it
            pullAccessToken(result);
        } else {
            // return to login activity
            Intent data = new Intent();
            // The caller reads the LoginResult under the "logininfo" key.
            data.putExtra("logininfo",
                    new LoginResult(result.getUserName(), result.getUserId(), result.getPersistCookie(),
                            result.getSessionCookie(), mLoginMode));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Sends the poll result's persist and session cookies to the cq endpoint, then merges the
     * token fields it returns with the identity and cookies from oldResult.
     */
    private void pullAccessToken(AccountServerLoginResult oldResult) {
        String url = NetworkUtils.constructRequestUrl(
                "login/acc/co/cq?product=YNOTE&cf=7&ga=1",
                false);
        String ursParam = mLogRecorder.getLoginUrsParameter();
        if (mIsModifyLoginStatus) {
            ursParam += mLogRecorder.getLoginDeviceParameter();
        }
        int taskType = 1;
        AccountServerCqTask task = new AccountServerCqTask(url, oldResult.getPersistCookie(),
                oldResult.getSessionCookie(), taskType, ursParam) {

            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "onSucceed");
                final String name;
                // The Huawei name taken from the login page query wins over the polled name when
                // it was captured.
                if (mLoginMode == LoginResult.MODE_HUAWEI && !TextUtils.isEmpty(mHWUsername)) {
                    name = mHWUsername;
                } else {
                    name = oldResult.getUserName();
                }
                LoginResult finalResult = new LoginResult(name, oldResult.getUserId(),
                        oldResult.getPersistCookie(), oldResult.getSessionCookie(),
                        result.getAccessToken(), result.getOpenId(), result.getExpiresIn(),
                        mLoginMode);
                Intent data = new Intent();
                data.putExtra("logininfo", finalResult);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "onFailed");
                // No setResult happens before this finish, so the caller gets the default
                // RESULT_CANCELED.
                finish();
            }
        };
        task.execute();
    }
}
