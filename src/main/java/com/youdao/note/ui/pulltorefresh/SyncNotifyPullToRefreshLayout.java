/*
 * A pull-to-refresh layout that follows sync events from a SyncBarNotifyRegister. The register
 * hands itself over through onNotifyRegister. A sync start shows the refreshing state unless it
 * already shows, and a sync finish stops it with the success flag. Detaching from the window
 * unregisters this layout and drops the register.
 */
package com.youdao.note.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.note.activity2.delegate.SyncBarNotifyRegister;
import com.youdao.note.data.ProgressData;

/**
 * 跟随同步状态的下拉刷新布局：同步开始时显示刷新中，同步结束时收起。
 */
public class SyncNotifyPullToRefreshLayout extends PullToRefreshLayout
        implements SyncBarNotifyRegister.SyncDelegateNotifyListener {

    private SyncBarNotifyRegister mRegister;

    public SyncNotifyPullToRefreshLayout(Context context) {
        this(context, null);
    }

    public SyncNotifyPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNotifyRegister(SyncBarNotifyRegister register) {
        mRegister = register;
    }

    @Override
    public void onNotifySyncStart() {
        // Skipping when already refreshing keeps a refresh that is in progress from being started
        // again.
        if (!isRefreshing()) {
            startRefresh(false);
        }
    }

    /**
     * Progress updates are ignored; the layout reacts only to start and finish.
     */
    @Override
    public void onNotifySyncProgress(ProgressData progressData, int progress) {
    }

    @Override
    public void onNotifySyncFinish(boolean succeed) {
        if (isRefreshing()) {
            stopRefresh(succeed);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only when a register was handed over; clearing it makes a second detach do
        // nothing.
        if (mRegister != null) {
            mRegister.unregisterNotifyListener(this);
            mRegister = null;
        }
    }
}
