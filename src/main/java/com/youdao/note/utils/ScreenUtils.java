/*
 * Converts density-independent units to pixels and reads the status bar height, with a fallback
 * when the system resource is absent.
 */
package com.youdao.note.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // Without a platform status_bar_height dimen, 25 dip is used, for example 50 px at density
        // 2.
        return dip2px(context, 25);
    }

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
