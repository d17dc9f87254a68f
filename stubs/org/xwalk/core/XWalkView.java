// Stand-in for the Crosswalk web engine's org.xwalk.core.XWalkView, which no registry serves:
// it holds a ContentView, which is Android's WebView, and hands pages, scripts and settings on to it.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.chromium.content.browser.ContentView;

public class XWalkView extends FrameLayout {
    private final ContentView mContentView;

    public XWalkView(Context context, Activity activity) {
        super(context);
        mContentView = new ContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return mContentView.getSettings();
    }

    public void addJavascriptInterface(Object object, String name) {
        mContentView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        mContentView.loadUrl(url);
    }

    public ContentView getContentView() {
        return mContentView;
    }

    public void enableRemoteDebugging() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public void onDestroy() {
        removeView(mContentView);
        mContentView.destroy();
    }
}
