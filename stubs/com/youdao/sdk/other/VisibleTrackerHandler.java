// Stand-in for the ad SDK's VisibleTrackerHandler (com.youdao.sdk.other), whose code is not in this project:
// tells the tracker's listener whether its view is visible now.
package com.youdao.sdk.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youdao.sdk.nativeads.NativeAdVisibleTracker;

public class VisibleTrackerHandler extends Handler {
    private final NativeAdVisibleTracker mTracker;

    public VisibleTrackerHandler(NativeAdVisibleTracker tracker) {
        super(Looper.getMainLooper());
        mTracker = tracker;
    }

    @Override
    public void handleMessage(Message msg) {
        NativeAdVisibleTracker.VisibleListener listener = mTracker.mVisibleListener;
        if (listener == null) {
            return;
        }
        if (mTracker.isVisible(mTracker.convertView)) {
            listener.visibleView(mTracker.convertView);
        } else {
            listener.invisibleView(mTracker.convertView);
        }
    }
}
