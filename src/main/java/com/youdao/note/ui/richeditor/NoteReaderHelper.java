/*
 * Uses a WebView page from the app assets as a converter. installConvertor loads it and registers
 * a JavaScript bridge, while xml2html and countWords store their input and callback, then either
 * trigger the page at once or mark the job pending until the page calls ready. The page pulls
 * input through getXmls or getHtml and pushes results through setHtmls or onCountWords, which post
 * the callbacks to the handler's thread. Only one input and one callback of each kind are held, so
 * a new request replaces an unfinished one.
 */
package com.youdao.note.ui.richeditor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteReaderHelper {
    private final static String url = "file:///android_asset/bulbreader/index.html";
    private final static String NATIVE_API_NAME = "BulbReaderNativeApi";

    private WebView mWebView;
    private String TAG = "NoteReaderHelper";
    /**
     * Bound to the looper of the thread that builds the helper; WebView calls and result callbacks
     * run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by the page through the bridge, and read and written under the helper's lock.
     */
    private boolean isReady = false;
    private boolean hasXmlConvertPending = false;

    private boolean hasCountWordsPending = false;
    private List<String> mXmlList;
    private String mHtmlString;

    private XMLConvertorCallback mXMLConvertorCallback;
    private CountWordsCallback mCountWordsCallback;

    public interface XMLConvertorCallback {
        void onReceive(List<String> htmls);
    }

    public interface CountWordsCallback {
        void onCountWords(int count);
    }

    /**
     * The page's scripts call these methods on a thread other than the UI thread, so anything that
     * touches the WebView or the callbacks is posted to mHandler.
     */
    private class JavaScriptBridge {
        @JavascriptInterface
        public void ready() {
            // Runs any request that arrived before the page finished loading.
            synchronized (NoteReaderHelper.this) {
                isReady = true;
                if (hasXmlConvertPending) {
                    execXml2html();
                }
                if (hasCountWordsPending) {
                    execCountWords();
                }
            }
        }

        @JavascriptInterface
        public String getXmls() {
            final JSONArray jsonArray = new JSONArray();
            for (String xml : mXmlList) {
                jsonArray.put(xml);
            }
            Log.d(TAG, "getXmls: " + jsonArray);
            return jsonArray.toString();
        }

        @JavascriptInterface
        public void setHtmls(String json) throws JSONException {
            Log.d(TAG, "setHtmls: " + json);
            // Malformed input throws JSONException here, before any callback is posted.
            JSONArray jsonArray = new JSONArray(json);
            final List<String> list = new ArrayList<String>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                list.add(jsonArray.getString(i));
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is cleared only if the callback did not start a new conversion,
                    // which would have replaced mXmlList.
                    List<String> sent = mXmlList;
                    if (mXMLConvertorCallback != null) {
                        mXMLConvertorCallback.onReceive(list);
                    }
                    if (mXmlList == sent) {
                        mXmlList = null;
                    }
                }
            });
        }

        @JavascriptInterface
        public String getHtml() {
            return mHtmlString;
        }

        @JavascriptInterface
        public void onCountWords(final int count) {
            // Like setHtmls, this posts the callback to mHandler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCountWordsCallback != null) {
                        mCountWordsCallback.onCountWords(count);
                    }
                }
            });
        }
    }

    public NoteReaderHelper(WebView webview) {
        mWebView = webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void installConvertor() {

        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before loading so the page can reach it as soon as its scripts
        // run.
        mWebView.addJavascriptInterface(new JavaScriptBridge(), NATIVE_API_NAME);
        mWebView.loadUrl(url);
    }

    public void xml2html(String xml, XMLConvertorCallback callback) {
        List<String> list = new ArrayList<String>();
        list.add(xml);
        xml2html(list, callback);
    }

    /**
     * Replaces any earlier input and callback; the page reads mXmlList through getXmls once
     * triggered.
     */
    public synchronized void xml2html(List<String> xmls, XMLConvertorCallback callback) {
        mXmlList = xmls;
        mXMLConvertorCallback = callback;
        if (isReady) {
            execXml2html();
        } else {
            hasXmlConvertPending = true;
        }
    }

    private void execXml2html() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Only signals the page; the input is fetched back through getXmls.
                    mWebView.loadUrl("javascript:window.xml2htmls();");
                }
            }
        });
    }

    /**
     * The page reads the text through getHtml, and the count comes back through onCountWords.
     */
    public synchronized void countWords(String html, CountWordsCallback callback) {
        mHtmlString = html;
        mCountWordsCallback = callback;
        if (isReady) {
            execCountWords();
        } else {
            hasCountWordsPending = true;
        }
    }

    private void execCountWords() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:window.countWords();");
                }
            }
        });
    }

    /**
     * Ends by destroying the WebView, so it cannot be used again afterwards.
     */
    public void uninstallConvertor() {
        mWebView.setVisibility(View.GONE);
        mWebView.removeJavascriptInterface(NATIVE_API_NAME);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroy();
    }
}
