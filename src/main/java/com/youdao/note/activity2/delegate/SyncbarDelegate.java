/*
 * Passes sync-manager progress on to registered SyncDelegateNotifyListener objects and starts or
 * stops syncs on request. onUpdate turns sync operations into handler messages. The handler
 * animates progress one percent at a time toward the reported value and holds back the last
 * percent until a finish message jumps to 95, steps quickly to 100 and then notifies finish.
 * Handler state lives inside the anonymous Handler. Registration, notification and onDestroy share
 * the listener list; onDestroy empties it and drops pending messages. A STOP_SYNCBAR local
 * broadcast stops the current sync as a user stop.
 */
package com.youdao.note.activity2.delegate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.ProgressData;
import com.youdao.note.ui.pulltorefresh.PullToRefreshLayout;
import com.youdao.note.utils.L;

import java.util.LinkedList;
import java.util.List;

public class SyncbarDelegate extends AbsSyncDelegate implements BroadcastConfig.BroadcastCallback, SyncBarNotifyRegister {

    private static final int MESSAGE_PROGRESS = 1;

    private static final int MESSAGE_PROGRESS_UPDATE = 2;

    private static final int MESSAGE_PROGRESS_FINISH = 3;

    /**
     * Delay in milliseconds between one-percent steps during normal progress.
     */
    private static final long NORMAL_UPDATE_INTERVAL = 10;

    /**
     * Step delay used after a finish message so the last few percent pass quickly.
     */
    private static final long FAST_UPDATA_INTERVAL = 1;

    /**
     * Kept free of duplicates by reference in registerNotifyListener; iterated for every
     * notification.
     */
    private List<SyncDelegateNotifyListener> mListListeners = new LinkedList<SyncDelegateNotifyListener>();

    private Handler mHandler = new Handler() {
        private ProgressData mProgressData;
        private int mNextProgress = 0;
        private int mCurProgress = 0;
        private boolean mSuccess = true;
        private long mDelayInterval = NORMAL_UPDATE_INTERVAL;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS:
                    // The latest ProgressData is kept and passed with every later step.
                    mProgressData = (ProgressData) msg.obj;
                    mNextProgress = mProgressData.getProgress();
                    // Capped at 99 so plain progress never reaches 100; only
                    // MESSAGE_PROGRESS_FINISH can lead to the finish notification. Example: a
                    // reported 100 becomes 99.
                    mNextProgress = mNextProgress >= 100 ? 99 : mNextProgress;
                    sendEmptyMessage(MESSAGE_PROGRESS_UPDATE);
                    break;
                case MESSAGE_PROGRESS_UPDATE:
                    // Reaching 100 ends the run: queued messages are dropped, listeners get the
                    // finish result, and the counter and delay reset for the next sync.
                    if (mCurProgress>=100) {
                        removeMessages(MESSAGE_PROGRESS_UPDATE);
                        removeMessages(MESSAGE_PROGRESS);
                        removeMessages(MESSAGE_PROGRESS_FINISH);
                        syncFinishNotifyAll(mSuccess);
                        mCurProgress = 0;
                        mDelayInterval = NORMAL_UPDATE_INTERVAL;
                        break;
                    }
                    // When the target is at or below the current value nothing is posted, so the
                    // chain stops until new progress or a finish arrives.
                    if (mCurProgress < mNextProgress) {
                        mCurProgress++;
                        syncProgressNotifyAll(mProgressData, mCurProgress);
                        // Each step reposts itself; at 10 ms per step, going from 0 to 40 takes
                        // about 400 ms.
                        sendEmptyMessageDelayed(MESSAGE_PROGRESS_UPDATE, mDelayInterval);
                    }
                    break;
                case MESSAGE_PROGRESS_FINISH:
                    mSuccess = msg.arg1 == 1;
                    // Trace: the value jumps to 95, then steps through 96 to 100 at 1 ms each with
                    // a progress notice per step; the next tick sees 100 and sends
                    // onNotifySyncFinish.
                    mCurProgress = 95;
                    mNextProgress = 100;
                    mDelayInterval = FAST_UPDATA_INTERVAL;
                    // Dropping the queued normal-speed step keeps a single update chain running.
                    removeMessages(MESSAGE_PROGRESS_UPDATE);
                    sendEmptyMessage(MESSAGE_PROGRESS_UPDATE);
                    break;
            }
        }
    };

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig()
            .addConfig("com.youdao.note.action.STOP_SYNCBAR", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if ("com.youdao.note.action.STOP_SYNCBAR".equals(intent.getAction())) {
            stopSync(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListListeners.clear();
        mHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
        mHandler.removeMessages(MESSAGE_PROGRESS);
        mHandler.removeMessages(MESSAGE_PROGRESS_FINISH);
    }

    @Override
    public void onUpdate(int op, BaseData data, boolean success) {
        switch (op) {
            // Operations are routed by code value; any code not listed here goes to the base
            // class.
            case 29:
                syncStartNotifyAll();
                break;
            case 34:
                // Null data skips both the finish message and the error notice.
                if (data != null) {
                    Message msg = new Message();
                    msg.what = MESSAGE_PROGRESS_FINISH;
                    msg.arg1 = success ? 1 : 0;
                    mHandler.sendMessage(msg);
                    if (!success) {
                        notifyError(data, op);
                    }
                }
                break;
            case 7:
                // The cast throws if data is not a ProgressData; the handler reads the progress
                // from it.
                ProgressData progress = (ProgressData) data;
                Message msg = new Message();
                msg.what = MESSAGE_PROGRESS;
                msg.obj = progress;
                mHandler.sendMessage(msg);
                break;
            case 31:
                notifyError(data, op);
                break;
            case 32:
                if (!success) {
                    notifyError(data, op);
                    sendDownloadFailedNotification();
                }
                // Sent whether or not the operation succeeded.
                mYNote.sendLocalBroadcast("com.youdao.note.action.OFFLINE_NOTEBOOK_STATUS");
                break;
            default:
                super.onUpdate(op, data, success);
        }
    }

    private void syncStartNotifyAll() {
        for (SyncDelegateNotifyListener listener : mListListeners) {
            listener.onNotifySyncStart();
        }
    }

    private void syncProgressNotifyAll(ProgressData progressData, int curProgress) {
        for (SyncDelegateNotifyListener listener : mListListeners) {
            listener.onNotifySyncProgress(progressData, curProgress);
        }
    }

    private void syncFinishNotifyAll(boolean success) {
        for (SyncDelegateNotifyListener listener : mListListeners) {
            listener.onNotifySyncFinish(success);
        }
    }

    @Override
    protected void onSyncStatusChanged(boolean isSyncing) {
        // do nothing
    }

    public boolean startSync(boolean pullOfflineNoteBooks) {
        return startSync(pullOfflineNoteBooks, true, true);
    }

    public boolean startSync(boolean pullOfflineNoteBooks, boolean syncMyNotes, boolean syncMyShareNotes) {
        L.d(this, "start to sync.");
        // Any running sync is stopped first, with byUser false; the sync manager's answer is
        // returned as is.
        stopSync(false);
        boolean canStart = mSyncManager.startSync(false, pullOfflineNoteBooks, syncMyNotes, syncMyShareNotes, null, null);
        return canStart;
    }

    public void syncIfNeed() {
        // Starts only when logged in, no root metadata is present and no sync is already running.
        if (mYNote.isLogin() && mDataSource.getRootMeta() == null && !mSyncManager.isSyncing()) {
            startSync(true);
        }
    }

    public boolean isSyncing() {
        return mSyncManager.isSyncing();
    }

    public void stopSync(boolean byUser) {
        mSyncManager.stopSync(byUser);
    }

    @Override
    public void registerNotifyListener(SyncDelegateNotifyListener synclistener) {
        // Compared by reference, so registering the same listener twice has no effect, not even a
        // second onNotifyRegister.
        for (SyncDelegateNotifyListener linstner : mListListeners) {
            if (synclistener == linstner) {
                return;
            }
        }

        mListListeners.add(synclistener);
        // A logged-out pull-to-refresh listener has refresh disabled; a logged-in listener added
        // during a sync gets onNotifySyncStart at once so it shows the running sync.
        if(!mYNote.isLogin() && synclistener instanceof PullToRefreshLayout) {
            ((PullToRefreshLayout) synclistener).setEnableForRefresh(false);
        } else if (mYNote.isLogin() && isSyncing()) {
            synclistener.onNotifySyncStart();
        }
        synclistener.onNotifyRegister(this);
    }

    @Override
    public void unregisterNotifyListener(SyncDelegateNotifyListener synclistener) {
        mListListeners.remove(synclistener);
    }

    public List<SyncDelegateNotifyListener> getAllRegisterNotifyListener() {
        // Returns the live list itself, so changes made by the caller change who is notified.
        return mListListeners;
    }

}
