/*
 * Declares a registry for sync listeners. A listener can be handed the registry it deals with and
 * is told when a sync starts, gets ProgressData with an int progress while it runs, and learns at
 * the end whether it succeeded.
 */
package com.youdao.note.activity2.delegate;

import com.youdao.note.data.ProgressData;

/**
 * Keeps listeners that follow the sync: its start, progress and end.
 */
public interface SyncBarNotifyRegister {

    public void registerNotifyListener(SyncDelegateNotifyListener listener);

    public void unregisterNotifyListener(SyncDelegateNotifyListener listener);

    public interface SyncDelegateNotifyListener {
        public void onNotifyRegister(SyncBarNotifyRegister register);

        public void onNotifySyncStart();

        public void onNotifySyncProgress(ProgressData progressData, int progress);

        public void onNotifySyncFinish(boolean succeed);
    }
}
