/*
 * Watches one list item view for becoming visible or hidden. The constructor starts a Timer that
 * runs a VisibleCheckTask for this tracker at once and then every 1000 ms, and installs a
 * VisibleTrackerHandler. isVisible supplies the half-area test, and destory stops the timer and
 * drops the listener.
 */
package com.youdao.sdk.nativeads;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.youdao.sdk.other.DebugLog;
import com.youdao.sdk.other.VisibleCheckTask;
import com.youdao.sdk.other.VisibleTrackerHandler;

import java.util.Timer;

public class NativeAdVisibleTracker {

    public final View convertView;
    public Handler handler = new Handler();
    public VisibleListener mVisibleListener;
    private Timer visibleTimer;

    public interface VisibleListener {

        public void visibleView(View convertView);

        public void invisibleView(View convertView);

    }

    public NativeAdVisibleTracker(VisibleListener listener, View convertView) {
        this.convertView = convertView;
        mVisibleListener = listener;
        handler = new VisibleTrackerHandler(this) ;
        visibleTimer = new Timer();
        visibleTimer.schedule(new VisibleCheckTask(this), 0, 1000);
    }

    public void destory() {
        try {
            visibleTimer.cancel();
            mVisibleListener = null;
        } catch (Exception e) {
            DebugLog.warn("video visible tracker destroy fails!");
        }
    }

    private final Rect mClipRect = new Rect();

    /**
     * Example: a 100x200 view with a 100x100 on-screen part gives 10000*100 >= 20000*50, so it
     * counts as visible.
     */
    public boolean isVisible(View view) {
        // visible when at least half of the view's area is on screen
        boolean b = false;
        // getGlobalVisibleRect returns false when no part of the view is on screen, so a fully
        // clipped view is invisible.
        if (view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null
                && view.getGlobalVisibleRect(mClipRect)) {
            // The products are computed in long so large views cannot overflow int.
            long clipArea = (long) mClipRect.height() * mClipRect.width();
            long viewArea = (long) view.getHeight() * view.getWidth();
            // viewArea > 0 keeps a zero-sized view from counting as visible.
            b = viewArea > 0 && clipArea * 100 >= viewArea * 50;
        }
        return b;
    }
}
