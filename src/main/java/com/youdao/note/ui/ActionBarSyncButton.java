/*
 * Shows an action-bar sync control that is either idle or syncing; while syncing, the start icon
 * spins endlessly and the cancel icon is visible. A tap anywhere on it asks the listener to start,
 * which it may refuse, or to cancel. Sync notifications from a SyncBarNotifyRegister are turned
 * into Handler messages, so the state change runs on the handler's looper whatever thread they
 * arrive on. On detach, pending messages are dropped and the button unregisters itself.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.note.activity2.delegate.SyncBarNotifyRegister;
import com.youdao.note.data.ProgressData;
import com.youdao.note.yz.R;

public class ActionBarSyncButton extends FrameLayout implements SyncBarNotifyRegister.SyncDelegateNotifyListener {
    private static final int NOTIFY_SYNC_START = 1;
    private static final int NOTIFY_SYNC_PROGRESS = 2;
    private static final int NOTIFY_SYNC_FINISH = 3;
    private ImageView mStartSync;
    private ImageView mCancelSync;
    private boolean mIsSyncing = false;
    private final Animation mRotation;
    private SyncButtonClickListener mListener;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the view. Start and progress both mean syncing, so a progress message alone also turns the
     * spinner on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_SYNC_START:
                case NOTIFY_SYNC_PROGRESS:
                    setSyncState(true);
                    break;
                case NOTIFY_SYNC_FINISH:
                    setSyncState(false);
                    break;
            }
        }
    };

    public interface SyncButtonClickListener {
        public boolean onSyncButtonStart();

        public void onSyncButtonCancel();
    }

    public ActionBarSyncButton(Context context) {
        this(context, null);
    }

    public ActionBarSyncButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarSyncButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.merge_actionbar_sync_button, this, true);
        mRotation = AnimationUtils.loadAnimation(context, R.anim.sync_rotate);

        mStartSync = (ImageView) findViewById(R.id.start_sync);
        mCancelSync = (ImageView) findViewById(R.id.cancel_sync);
        // One listener serves both icons and the frame. Starting toggles the state only when
        // outerStartSync returns true; cancelling does not change the state here, which waits for
        // setSyncState, for example from a finish notification.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsSyncing) {
                    if (outerStartSync()) {
                        toggleSyncState();
                    }
                } else {
                    outerCancelSync();
                }
            }
        };
        mStartSync.setOnClickListener(listener);
        mCancelSync.setOnClickListener(listener);
        setOnClickListener(listener);
    }

    public boolean outerStartSync() {
        // With no listener set, a start is always allowed.
        return mListener != null ? mListener.onSyncButtonStart() : true;
    }

    public void outerCancelSync() {
        if (mListener != null) {
            mListener.onSyncButtonCancel();
        }
    }

    public void setSyncButtonClickListener(SyncButtonClickListener listener) {
        mListener = listener;
    }

    public void setSyncState(boolean isSync) {
        // Toggles only on a real change, so repeated progress messages do not restart the
        // animation.
        if (mIsSyncing != isSync) {
            toggleSyncState();
        }
    }

    private void toggleSyncState() {
        mIsSyncing = !mIsSyncing;
        // Cleared first so that leaving the syncing state stops the spin; the reset before
        // starting makes it begin again from the start.
        mStartSync.clearAnimation();
        if (mIsSyncing) {
            mCancelSync.setVisibility(View.VISIBLE);
            mRotation.reset();
            mRotation.setRepeatCount(Animation.INFINITE);
            mStartSync.startAnimation(mRotation);
        } else {
            mCancelSync.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotifySyncStart() {
        mHandler.sendEmptyMessage(NOTIFY_SYNC_START);
    }

    @Override
    public void onNotifySyncProgress(ProgressData providerData, int errorCode) {
        mHandler.sendEmptyMessage(NOTIFY_SYNC_PROGRESS);
    }

    @Override
    public void onNotifySyncFinish(boolean isCancelled) {
        mHandler.sendEmptyMessage(NOTIFY_SYNC_FINISH);
    }

    /**
     * Set through onNotifyRegister and used only to unregister on detach; stays null if no
     * register ever called in.
     */
    private SyncBarNotifyRegister mRegister = null;

    @Override
    public void onNotifyRegister(SyncBarNotifyRegister register) {
        mRegister = register;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping queued messages keeps a late notification from changing the view after it has
        // left the window.
        mHandler.removeMessages(NOTIFY_SYNC_START);
        mHandler.removeMessages(NOTIFY_SYNC_PROGRESS);
        mHandler.removeMessages(NOTIFY_SYNC_FINISH);
        if (null != mRegister) {
            mRegister.unregisterNotifyListener(this);
        }
    }

}
