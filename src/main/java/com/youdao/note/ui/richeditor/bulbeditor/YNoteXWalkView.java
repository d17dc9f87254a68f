/*
 * Wraps one web view behind a single API, using the system WebView on Android N and later and an
 * XWalkView before that. The choice is fixed in the constructor. init creates the chosen view,
 * fills the given container with it and enables JavaScript, so it must run before any other
 * method, which would otherwise reach a view that does not exist yet. Every later call branches on
 * the same flag to reach the matching view.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.youdao.note.utils.L;

import org.chromium.content.browser.ContentView;
import org.xwalk.core.XWalkView;

public class YNoteXWalkView {
    private Context mContext;
    private XWalkView mXWalkView;
    private WebView mWebView;
    /**
     * When true, every method takes the WebView path; only one of mXWalkView and mWebView is ever
     * created.
     */
    private boolean mUsingWebkitAsKernal = false;
    /**
     * When true, init turns on remote debugging for the chosen view right after creating it.
     */
    private boolean mEnableDebugJavaScript = false;

    public YNoteXWalkView(Context context) {
        mContext = context;
        // from Android N on, the system WebView is used instead of XWalk
        mUsingWebkitAsKernal = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public void init(ViewGroup contentView) {
        if (mUsingWebkitAsKernal) {
            L.d(this, "Using webkit as editor base");
            initWebkit(contentView);
        } else {
            L.d(this, "Using xwalk as editor base");
            initXWalkView(contentView);
        }

        if (mEnableDebugJavaScript) {
            enableRemoteDebug();
        }
    }

    private void initXWalkView(ViewGroup contentView) {
        // No Activity is passed; the view is built from the stored context alone.
        mXWalkView = new XWalkView(mContext, (Activity)null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(mXWalkView, params);
        mXWalkView.getSettings().setJavaScriptEnabled(true);
    }

    private void initWebkit(ViewGroup contentView) {
        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(mWebView, params);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    public void addJavascriptInterface(Object obj, String interfaceName) {
        if (mUsingWebkitAsKernal) {
            mWebView.addJavascriptInterface(obj, interfaceName);
        } else {
            mXWalkView.addJavascriptInterface(obj, interfaceName);
        }
    }

    public void loadUrl(String url) {
        if (mUsingWebkitAsKernal) {
            mWebView.loadUrl(url);
        } else {
            mXWalkView.loadUrl(url);
        }
    }

    /**
     * The WebView path passes a null callback, so any result is discarded.
     */
    public void evaluateJavascript(String js) {
        if (mUsingWebkitAsKernal) {
            mWebView.evaluateJavascript(js, null);
        } else {
            // run the script through a javascript: URL
            mXWalkView.loadUrl("javascript:" + js);
        }
    }

    /**
     * The null checks let this run even if init was never called.
     */
    public void destroy() {
        if (mUsingWebkitAsKernal) {
            if (mWebView != null) {
                mWebView.destroy();
            }
        } else {
            if (mXWalkView != null) {
                mXWalkView.onDestroy();
            }
        }
    }

    /**
     * Requests the soft keyboard with SHOW_IMPLICIT; on the XWalk path the request targets the
     * view's inner content view.
     */
    public void toggleSoftKeyboard () {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        if (mUsingWebkitAsKernal) {
            imm.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.showSoftInput(mXWalkView.getContentView(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard () {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard through the window token of the active view, with no flags.
        if (mUsingWebkitAsKernal) {
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(mXWalkView.getWindowToken(), 0);
        }
    }

    public float getPosYPercent() {
        float posY = 0;
        if (mUsingWebkitAsKernal) {
            // TODO finish webview
        } else if (mXWalkView != null) {
            ContentView contentView = mXWalkView.getContentView();
            // Fraction of the page scrolled, computed as scroll offset over scaled content height;
            // e.g. scrollY 500, scaleY 1 and height 2000 give 0.25.
            posY = contentView.getContentScrollY() / (contentView.getScaleY() * contentView.getContentHeight());
        }
        return posY;
    }

    private void enableRemoteDebug() {
        if (mUsingWebkitAsKernal) {
            WebView.setWebContentsDebuggingEnabled(true);
        } else {
            mXWalkView.enableRemoteDebugging();
        }
    }

}
