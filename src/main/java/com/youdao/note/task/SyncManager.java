/*
 * Starts at most one Syncer at a time, always on the main thread, and keeps it in mSyncer until
 * its finish callback clears it, so isSyncing and stopSync see the current run. The background
 * listener is remembered across runs and handed to each new Syncer until it is cleared. Periodic
 * sync uses an inexact repeating alarm that sends SyncService a check action. checkSync starts a
 * background sync only when auto sync is on and a whole period has passed since the last run
 * finished.
 */
package com.youdao.note.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youdao.note.YNoteApplication;
import com.youdao.note.service.SyncService;
import com.youdao.note.task.group.GroupNoteSyncManager;
import com.youdao.note.utils.L;

/**
 * 启动、停止同步 (Syncer), 并按设置的周期安排后台自动同步.
 */
public class SyncManager {
    private static final long MINUTE = 60 * 1000L;

    private final Context mContext;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in startSync and cleared by the run's finish callback or by a successful stopSync.
     * Guarded by this object's lock.
     */
    private Syncer mSyncer = null;

    private Syncer.BackgroundSyncListener mBackgroundSyncListener = null;

    /**
     * Wall-clock time at which the last run finished. It is 0 until then, so the first checkSync
     * passes whenever auto sync is on.
     */
    private long mLastSyncTime = 0;

    public SyncManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean startSync(boolean runInBackground) {
        // All three flags are true: pull offline notebooks, sync own notes and sync shared notes.
        return startSync(runInBackground, true, true, true, null, null);
    }

    public boolean startSync(boolean runInBackground, Syncer.SyncListener listener) {
        return startSync(runInBackground, true, true, true, listener, null);
    }

    public boolean startSync(boolean runInBackground, Syncer.BackgroundSyncListener listener) {
        return startSync(runInBackground, true, true, true, null, listener);
    }

    /**
     * 已有同步在进行时不再启动, 返回 false. 不在主线程调用时转到主线程启动.
     */
    public synchronized boolean startSync(final boolean runInBackground, final boolean pullOfflineNoteBooks,
            final boolean syncMyNotes, final boolean syncMyShareNotes, final Syncer.SyncListener listener,
            final Syncer.BackgroundSyncListener backgroundListener) {
        YNoteApplication app = YNoteApplication.getInstance();
        // Checked before any thread hop, so a call from another thread returns false at once while
        // a sync runs.
        if (!app.isLogin() || isSyncing()) {
            L.d(this, "sync not started, login " + app.isLogin());
            return false;
        }
        // The Syncer is built and executed only on the main thread. From another thread the call
        // is posted and returns true before it is known whether the sync will start, since the
        // posted call checks again.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startSync(runInBackground, pullOfflineNoteBooks, syncMyNotes, syncMyShareNotes, listener,
                            backgroundListener);
                }
            });
            return true;
        }
        final Syncer syncer = new Syncer(app.getTaskManager(), app.getDataSource(), runInBackground,
                pullOfflineNoteBooks, syncMyNotes, syncMyShareNotes);
        if (backgroundListener != null) {
            // A null keeps the listener from an earlier call, so one registration covers later
            // syncs.
            mBackgroundSyncListener = backgroundListener;
        }
        syncer.setOnBackgroundSyncListener(mBackgroundSyncListener);
        syncer.setOnTaskFinishListener(new Syncer.TaskFinishListener() {
            @Override
            public void onTaskFinished() {
                // Clears mSyncer only while it still holds this run, so a newer Syncer started
                // after a stop is not forgotten.
                synchronized (SyncManager.this) {
                    if (mSyncer == syncer) {
                        mSyncer = null;
                    }
                }
                // checkSync measures its period from this moment.
                mLastSyncTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onSyncEnd();
                }
            }
        });
        // Set before execute, so isSyncing is already true once the task starts.
        mSyncer = syncer;
        if (listener != null) {
            listener.onSyncStart(runInBackground);
        }
        syncer.execute();
        // Dirty group notes are uploaded by a separate manager on each start, alongside the
        // Syncer.
        GroupNoteSyncManager.getInstance().uploadDirtyGroupNotes();
        return true;
    }

    public synchronized boolean isSyncing() {
        // A finished Syncer whose callback has not run yet already counts as not syncing.
        return mSyncer != null && mSyncer.getTaskStatus() != AsyncTask.Status.FINISHED;
    }

    public synchronized void stopSync(boolean byUser) {
        if (mSyncer == null) {
            return;
        }
        if (byUser) {
            YNoteApplication.getInstance().getLogRecorder().addStopSyncTimes();
        }
        // mSyncer is cleared only when cancelTask reports success.
        if (mSyncer.cancelTask(true)) {
            mSyncer = null;
        }
    }

    public void clearBackgroundSyncListener() {
        // Cleared outside the lock; only the access to the current Syncer takes it.
        mBackgroundSyncListener = null;
        synchronized (this) {
            if (mSyncer != null) {
                mSyncer.setOnBackgroundSyncListener(null);
            }
        }
    }

    /**
     * 每隔 minutes 分钟让 SyncService 检查一次是否需要同步.
     */
    public void resetTime(int minutes) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getCheckIntent();
        // The same PendingIntent matches the earlier alarm, so a period change replaces that alarm
        // instead of adding another.
        am.cancel(pi);
        // A value of 0 or less only cancels.
        if (minutes > 0) {
            // For example, 30 minutes gives 1,800,000 ms, and the first check fires one interval
            // from now.
            long interval = minutes * MINUTE;
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pi);
        }
    }

    public void stopAutoSync() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getCheckIntent());
    }

    /**
     * 自动同步打开且距上次同步已满一个周期时, 在后台同步.
     */
    public void checkSync() {
        YNoteApplication app = YNoteApplication.getInstance();
        int period = app.getAutoSyncPeriod();
        // For example, a 15-minute period needs 900,000 ms since the last finished sync.
        if (app.isSyncNoteEnable() && System.currentTimeMillis() - mLastSyncTime >= period * MINUTE) {
            startSync(true);
        }
    }

    private PendingIntent getCheckIntent() {
        Intent intent = new Intent(mContext, SyncService.class);
        intent.setAction(SyncService.ACTION_SYNC_CHECK);
        // Request code 0 and no flags give a matching PendingIntent on every call, which is what
        // lets resetTime and stopAutoSync cancel the alarm.
        return PendingIntent.getService(mContext, 0, intent, 0);
    }
}
