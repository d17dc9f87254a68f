/*
 * Shows note pages in a WebView with page scripts turned on, swaps downloaded thumbnails into the
 * loaded page by element id, and lets one listener see each touch event before the WebView handles
 * it.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Thumbnail;

import org.json.JSONObject;

/**
 * 显示笔记正文等页面的 WebView：页面脚本可用，下载好的缩略图可换进页面，触摸事件可先交给监听者。
 */
public class YNoteWebView extends WebView {

    public interface TouchEventIntercepter {
        void onTouch(MotionEvent event);
    }

    private TouchEventIntercepter mTouchIntercepter;

    public YNoteWebView(Context context) {
        this(context, null);
    }

    public YNoteWebView(Context context, AttributeSet attrs) {
        // JavaScript is turned on here because loadThumbnail works only by running a script in the
        // page.
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setOnTouchIntercepter(TouchEventIntercepter intercepter) {
        mTouchIntercepter = intercepter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The intercepter only observes the event and cannot consume it; normal WebView handling
        // always runs afterwards, and its result is what gets returned.
        if (mTouchIntercepter != null) {
            mTouchIntercepter.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 把页面中 id 为资源 id 的图片换成本地缩略图。
     */
    public void loadThumbnail(Thumbnail thumbnail) {
        String resourceId = thumbnail.getImageMeta().getResourceId();
        String path = YNoteApplication.getInstance().getDataSource().getThumbnailPath(thumbnail.getImageMeta());
        // JSONObject.quote turns the id and the file URL into quoted, escaped string literals, so
        // each value stays a single string inside the script; if no element has that id, the page
        // is left unchanged.
        loadUrl("javascript:(function(){var e=document.getElementById(" + JSONObject.quote(resourceId)
                + ");if(e){e.src=" + JSONObject.quote("file://" + path) + ";}})()");
    }
}
