package com.youdao.note.notes;

import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/**
 * Plays the part of the editor page (assets/bulbeditor/bulb.html), which Robolectric's WebView does not run:
 * it calls the bridge that the app hands to the page, and reads what the app asks of the page.
 */
class EditorPage {
    private final WebView mWebView;
    private final Object mBridge;

    EditorPage(View root) {
        mWebView = findWebView(root);
        mBridge = shadowOf(mWebView).getJavascriptInterface("NativeApi");
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    String loadedUrl() {
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    /** The page calls NativeApi.callNativeApiSync({name, data}); the app posts its work to the main thread. */
    String call(String name, JSONObject data) throws Exception {
        JSONObject message = new JSONObject().put("name", name).put("data", data == null ? new JSONObject() : data);
        String result = (String) invoke("callNativeApiSync", message.toString());
        ShadowLooper.idleMainLooper();
        return result;
    }

    /** The page's answer to a getContent call. */
    void answerContent(String callbackId, String html, String summary) throws Exception {
        JSONObject data = new JSONObject().put("content", html).put("summary", summary);
        invoke("handleResponseFromWebView", new JSONObject().put("callbackId", callbackId).put("data", data).toString());
        ShadowLooper.idleMainLooper();
    }

    /** The last message the app sent to WebViewApi.handleCallFromNative, decoded. */
    JSONObject lastMessage() throws Exception {
        String js = shadowOf(mWebView).getLastEvaluatedJavascript();
        int start = js.indexOf("('");
        if (start < 0) {
            return null;
        }
        String param = js.substring(start + 2, js.lastIndexOf("')"));
        return new JSONObject(new String(Base64.decode(param, Base64.NO_WRAP), "utf-8"));
    }

    private Object invoke(String method, String argument) throws Exception {
        Method m = mBridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(mBridge, argument);
    }
}
