/*
 * Loads the url extra into a JavaScript-enabled WebView that fills the screen. The back key walks
 * back through the page history before it leaves the activity. mWebView is protected so that
 * subclasses work on the same view.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page: the url in extra "key_url", under the title in extra "key_title".
 */
public class SingleWebViewActivity extends YNoteActivity {

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (title != null) {
            setYNoteTitle(title);
        }
        String url = getIntent().getStringExtra(KEY_URL);
        if (url != null) {
            // Trimmed so that spaces around the extra do not end up in the address; with no url
            // extra the view stays blank.
            mWebView.loadUrl(url.trim());
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
