package com.youdao.note.activity2;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.utils.network.NetworkUtils;

/**
 * Shows one of the app's server pages, chosen by the int extra "web_conetnt" (3: sign up).
 */
public class WebActivity extends YNoteActivity {

    private static final int CONTENT_REGISTER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        int content = getIntent().getIntExtra("web_conetnt", CONTENT_REGISTER);
        if (content == CONTENT_REGISTER) {
            webView.loadUrl(NetworkUtils.constructRequestUrl("login/acc/register?app=android&product=YNOTE", true));
        }
    }
}
