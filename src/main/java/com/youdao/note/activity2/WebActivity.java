package com.youdao.note.activity2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.utils.network.NetworkUtils;

/**
 * Shows one of the app's server pages, chosen by the int extra "web_conetnt" (3: sign up, whose
 * new account's name comes back in "username").
 */
public class WebActivity extends YNoteActivity {

    private static final int CONTENT_REGISTER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // the sign-up page leads to its own address with the new account's name: the
                // sign-in screen takes it from the result
                Uri page = Uri.parse(url);
                String user = page.getQueryParameter("username");
                if (page.getPath() != null && page.getPath().endsWith("login/acc/register") && !TextUtils.isEmpty(user)) {
                    setResult(RESULT_OK, new Intent().putExtra("username", user));
                    finish();
                }
            }
        });
        setContentView(webView);
        int content = getIntent().getIntExtra("web_conetnt", CONTENT_REGISTER);
        if (content == CONTENT_REGISTER) {
            webView.loadUrl(NetworkUtils.constructRequestUrl("login/acc/register?app=android&product=YNOTE", true));
        }
    }
}
