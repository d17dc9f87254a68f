/*
 * Moves an integer position linearly between two values on the main thread, using its own delayed
 * messages as frames. startShrinkAnimation stores the range, listener, message code and duration
 * in shared fields, reports the start and posts the first message. handleMessage then reports one
 * position per frame until the duration has passed, and finally reports the end.
 */
package com.youdao.note.ui.pulltorefresh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 在主线程上把位置从 from 匀速移到 to，每帧通知监听者。同一时间只跑一个动画。
 */
public class ShrinkAnimationHandler extends Handler {

    private static final int FRAME_DELAY_MS = 16;

    private int mFrom;
    private int mTo;
    private long mStartTime;
    private int mDuration;
    private int mWhat;
    private ShrinkAnimationListerner mListener;

    public ShrinkAnimationHandler() {
        super(Looper.getMainLooper());
    }

    public void startShrinkAnimation(int from, int to, ShrinkAnimationListerner listener, int what,
            int duration) {
        // Cancels the pending frames of a running animation before its fields are replaced; this
        // uses the old code, so it must run before mWhat changes.
        removeMessages(mWhat);
        mFrom = from;
        mTo = to;
        mListener = listener;
        mWhat = what;
        mDuration = duration;
        mStartTime = SystemClock.uptimeMillis();
        if (mListener != null) {
            mListener.onShrinkStart();
        }
        sendEmptyMessage(what);
    }

    @Override
    public void handleMessage(Message msg) {
        // Frames for an older message code are dropped; with a null listener no frame is reposted,
        // so the animation stops.
        if (msg.what != mWhat || mListener == null) {
            return;
        }
        // Example: from 0 to 100 over 200 ms, a frame 50 ms after start gives fraction 0.25 and
        // position 25; a duration of zero or less ends in the first frame.
        float fraction = mDuration <= 0 ? 1.0f
                : Math.min(1.0f, (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration);
        mListener.onShrinkProcess(mFrom + Math.round((mTo - mFrom) * fraction));
        if (fraction < 1.0f) {
            sendEmptyMessageDelayed(mWhat, FRAME_DELAY_MS);
        } else {
            mListener.onShrinkEnd();
        }
    }
}
