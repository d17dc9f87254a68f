/*
 * Keeps a subclass's sync indicator in step with the shared SyncManager and turns sync failures
 * into user-facing messages. On resume, and whenever the fragment is shown again, refreshSyncItem
 * asks the manager whether a sync is running and passes the answer to the abstract
 * onSyncStatusChanged hook. notifyError maps a RemoteErrorData and a stage code to at most one
 * toast. sendDownloadFailedNotification posts a system notification that reopens MainActivity.
 */
package com.youdao.note.activity2.delegate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.youdao.note.activity2.MainActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.exceptions.ResourceMissingException;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.exceptions.UnloginException;
import com.youdao.note.task.SyncManager;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.IOException;

public abstract class AbsSyncDelegate extends BaseDelegate {

    /**
     * Fetched from the application object once, at construction, and reused by refreshSyncItem and
     * by subclasses.
     */
    protected SyncManager mSyncManager;

    public AbsSyncDelegate() {
        mSyncManager = mYNote.getSyncManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSyncItem();
    }

    /**
     * Reports only while logged in; when logged out no callback fires, so the subclass keeps
     * whatever sync state it last showed.
     */
    public void refreshSyncItem() {
        if (mYNote.isLogin()) {
            if (mSyncManager.isSyncing()) {
                onSyncStatusChanged(true);
            } else {
                onSyncStatusChanged(false);
            }
        }
    }

    /**
     * A fragment shown again through a show/hide transaction gets no onResume, so the indicator is
     * refreshed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshSyncItem();
        }
    }

    /**
     * 当同步状态发生变化时，子类更新自己的同步按钮
     * @param isSyncing 当前是否正在同步
     */
    protected abstract void onSyncStatusChanged(boolean isSyncing);

    /**
     * Ignores anything that is not RemoteErrorData. With no exception, stage 30 toasts only when
     * offline, stage 31 picks missing-resource text when online and network text otherwise, stage
     * 32 reports the offline-notes failure, and other stages stay silent. With an exception, the
     * exception type decides first, so the stage-32 text is reached only for exception types not
     * matched above. For example, a ServerException at stage 32 whose code is neither space-full
     * nor service-invalid produces no toast.
     */
    protected void notifyError(BaseData errorData, final int SYNC_STAGE) {
        if (errorData instanceof RemoteErrorData) {
            RemoteErrorData error = (RemoteErrorData) errorData;
            Exception exception = error.getException();

            Resources res = getContext().getResources();
            String toastStr = null;

            if (exception == null) {
                if (SYNC_STAGE == 30) {
                    if (!mYNote.isNetworkAvailable()) {
                        toastStr = res.getString(R.string.network_error);
                    }
                } else if (SYNC_STAGE == 31) {
                    if (mYNote.isNetworkAvailable()) {
                        toastStr = res.getString(R.string.part_resource_missing);
                    } else {
                        toastStr = res.getString(R.string.network_error);
                    }
                } else if (SYNC_STAGE == 32) {
                    toastStr = res.getString(R.string.sync_failed_down_offlineNotes);
                }
            } else {
                if (exception instanceof UnloginException) {
                    toastStr = res.getString(R.string.relogin);
                } else if (exception instanceof ServerException) {
                    ServerException serverException = (ServerException) exception;
                    L.d(this, "ServerError Code is " + serverException.getResponseCode());
                    if (serverException.getErrorCode() == ServerException.ERROR_CODE.USER_SPACE_FULL) {
                        toastStr = res.getString(R.string.space_full);
                    } else if (serverException.getErrorCode() == ServerException.ERROR_CODE.SERVICE_INVALID) {
                        toastStr = res.getString(R.string.service_invalid);
                    }
                } else if (exception instanceof ResourceMissingException) {
                    ResourceMissingException e = (ResourceMissingException) exception;
                    // The localized template is filled with the title of the note whose resource
                    // is missing.
                    toastStr = String.format(res.getString(R.string.resource_missing), e.getNoteTitle());
                } else if (exception instanceof IOException) {
                    toastStr = res.getString(R.string.network_error);
                } else if (SYNC_STAGE == 32) {
                    toastStr = res.getString(R.string.sync_failed_down_offlineNotes);
                }
            }
            // A null string means no branch matched, so nothing is shown.
            if (toastStr != null) {
                UIUtilities.showToast(getContext(), toastStr);
            }
        }
    }

    /**
     * Uses notification id 0 and request code 0, so a later call replaces the earlier
     * notification, and FLAG_UPDATE_CURRENT refreshes the existing PendingIntent. Tapping it opens
     * MainActivity with the action "show_offline_notebook". Any exception is caught and printed,
     * so a failure here never reaches the caller.
     */
    protected void sendDownloadFailedNotification() {
        try {
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setAction("show_offline_notebook");
            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(mYNote)
                .setTicker(getText(R.string.sync_failed_down_offlineNotes))
                .setSmallIcon(R.drawable.launch_icon)
                .setContentTitle(getText(R.string.sync_failed_down_offlineNotes))
                .setContentText(getText(R.string.sync_failed_down_offlineNotes))
                .setContentIntent(pendingIntent);

            Notification ntNotification = builder.build();
            // Auto-cancel removes the notification from the shade once the user taps it.
            ntNotification.flags = Notification.FLAG_AUTO_CANCEL;
            nManager.notify(0, ntNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
