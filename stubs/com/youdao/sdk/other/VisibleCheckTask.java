// Stand-in for the ad SDK's VisibleCheckTask (com.youdao.sdk.other), whose code is not in this project:
// on each timer tick asks the tracker's handler to check, on the main thread, whether the view is visible.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeAdVisibleTracker;

import java.util.TimerTask;

public class VisibleCheckTask extends TimerTask {
    private final NativeAdVisibleTracker mTracker;

    public VisibleCheckTask(NativeAdVisibleTracker tracker) {
        mTracker = tracker;
    }

    @Override
    public void run() {
        mTracker.handler.sendEmptyMessage(0);
    }
}
