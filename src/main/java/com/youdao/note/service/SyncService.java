/*
 * Handles queued intents that start a note sync or a sync check through the application's sync
 * manager. Nothing runs when the intent is null or the application is not fully licensed.
 * ACTION_SYNC starts a sync only for a logged-in user. The is_synce_for_save_note extra chooses
 * between a silent sync and one that shows a toast when it starts and another when it succeeds or
 * fails.
 */
package com.youdao.note.service;

import android.content.Intent;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.task.Syncer;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class SyncService extends YNoteIntentService implements ActivityConsts.INTENT_EXTRA {
    
    public static final String ACTION_SYNC = "com.youdao.note.service.sync";
    public static final String ACTION_SYNC_CHECK = "com.youdao.note.service.sync_check";

    @Override
    public void onCreate() {
        super.onCreate();
        // Asks for redelivery of a pending intent if the process dies before it has been handled.
        setIntentRedelivery(true);
    }

    private void startSync(final boolean bOpenApp) {
        // On either outcome the listener shows its toast and then removes itself from the sync
        // manager, so it reports only once.
        Syncer.BackgroundSyncListener backgroundSyncListener = new Syncer.BackgroundSyncListener() {
            
            @Override
            public void onSyncSucceed() {
                UIUtilities.showToastInService(getApplicationContext(), R.string.sync_note_succeed);
                if (mYNote != null && mYNote.getSyncManager() != null) {
                    mYNote.getSyncManager().clearBackgroundSyncListener();
                }
            }

            @Override
            public void onSyncFailed() {
                UIUtilities.showToastInService(getApplicationContext(), R.string.sync_note_failed);
                if (mYNote != null && mYNote.getSyncManager() != null) {
                    mYNote.getSyncManager().clearBackgroundSyncListener();
                }
            }
        };
        if (bOpenApp) {
            UIUtilities.showToastInService(getApplicationContext(), R.string.is_syncing_note);
            mYNote.getSyncManager().startSync(true, backgroundSyncListener);
        } else {
            mYNote.getSyncManager().startSync(true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !(mYNote.isFullLicense())) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_SYNC.equals(action)) {
            L.d(this, "sync");
            try {
                if (mYNote.isLogin()) {
                    final boolean bOpenApp = intent.getBooleanExtra("is_synce_for_save_note", false);
                    startSync(bOpenApp);
                }
            } catch (final Exception e) {
                L.e(this, "Failed to sync", e);
            }
        } else if (ACTION_SYNC_CHECK.equals(action)) {
            L.d(this, "sync check");
            mYNote.getSyncManager().checkSync();
        }
    }

}
