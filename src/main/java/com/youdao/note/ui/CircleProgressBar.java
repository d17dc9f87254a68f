/*
 * Adds a percent setter that can be called from any thread, because it posts the update to the
 * view's message queue.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新头部的圆形进度，进度以百分比给出，可在任意线程设置。
 */
public class CircleProgressBar extends com.youdao.note.ui.pulltorefresh.CircleProgressBar {

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressNotInUiThread(final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                // Dividing by 100.0f turns the integer percent into a fraction, e.g. 45 becomes
                // 0.45f. Integer division would give 0.
                setProgress(percent / 100.0f);
            }
        });
    }
}
