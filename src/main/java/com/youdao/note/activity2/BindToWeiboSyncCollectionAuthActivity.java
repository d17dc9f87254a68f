/*
 * Shows a web page in which the user authorizes an account for collection backup, after storing
 * the app's login flag and session as cookies for its host. When a page finishes loading at the
 * callback URL, the activity marks success and closes three seconds later. The overridden finish
 * turns that flag into the result code, so closing through any other path, such as back or up,
 * reports failure to the caller.
 */
package com.youdao.note.activity2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.ui.YNoteWebView;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

public class BindToWeiboSyncCollectionAuthActivity extends LockableActivity {
    private static final String AUTH_URL = NetworkUtils.constructRequestUrl("yws/mapi/sina_favorite/sinaAuth", false);
    private static final String AUTH_SUCCESS_URL = NetworkUtils.constructRequestUrl("yws/mapi/sina_favorite/sinaAuthCallback", false);
    /**
     * Milliseconds the callback page stays visible before the activity closes itself.
     */
    public static final int LOGIN_SUCCESS_DELAY = 3 * 1000;

    private YNoteWebView webView;
    private YNoteProgressDialog loadDialog;
    /**
     * Set to true only when the callback page loads; finish reads it to choose the result code.
     */
    private boolean mAuthResult;

    private void initDialog() {
        loadDialog = new YNoteProgressDialog(this);
        loadDialog.setMessage(getResources().getString(R.string.is_loading));
    }

    // report the auth result to the calling activity
    @Override
    public void finish() {
        // Back and the success timer both end here, so the caller always gets either the success
        // or the fail code.
        setResult(mAuthResult ? CODE.RESULT_LOGIN_SUCCESS : CODE.RESULT_LOGIN_FAIL);
        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initWebCookie();
        setTitle(getResources().getString(R.string.bind_to_weibo_sync_collection_auth_activity_title));

        webView = (YNoteWebView) findViewById(R.id.content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, redirects included; the check keeps a single dialog
                // showing.
                if (!loadDialog.isShowing()) {
                    loadDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }

                // the server redirects to the callback url once the auth succeeded
                if (url.startsWith(AUTH_SUCCESS_URL)) {
                    mAuthResult = true;
                    webView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, LOGIN_SUCCESS_DELAY);
                }
            }
        });

        webView.loadUrl(AUTH_URL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthResult = false;
        setContentView(R.layout.single_webview);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initDialog();
        initView();
    }

    private void initWebCookie() {
        // Older platforms need the CookieSyncManager instance to exist before CookieManager is
        // used.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String isLogin = String.valueOf(mYNote.isLogin() ? 1 : 0);
        String sessionCookie = mYNote.getYNoteSession();
        // Both cookies are set only when a session exists; otherwise the page loads without them.
        if (!TextUtils.isEmpty(sessionCookie)) {
            String host = "http://" + mYNote.getHost();
            cookieManager.setCookie(host, "YNOTE_LOGIN=" + isLogin);
            cookieManager.setCookie(host, sessionCookie);
        }
    }

    public static class CODE {
        /**
         * REQUEST_LOGIN is a request code and RESULT_LOGIN_SUCCESS is a result code, so sharing a
         * value does not make them collide.
         */
        public static final int REQUEST_LOGIN = 7777;
        public static final int RESULT_LOGIN_SUCCESS = 7777;
        public static final int RESULT_LOGIN_FAIL = 7778;
    }

}
