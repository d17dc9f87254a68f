package com.youdao.note.task;

import android.database.Cursor;
import android.util.Log;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNotification;
import com.youdao.note.data.group.GroupPersonalNotification;
import com.youdao.note.data.group.GroupPushAuthMeta;
import com.youdao.note.data.group.GroupTaskNotification;
import com.youdao.note.data.group.ListGroupChatMsg;
import com.youdao.note.data.group.ListGroupFileMeta;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.data.group.P2PSessionEntryItem;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.hy.push.PushMsgParserService;
import com.youdao.note.task.network.GetGroupNotificationByIdTask;
import com.youdao.note.task.network.GetGroupTask;
import com.youdao.note.task.network.GetVoiceGroupMessageTask;
import com.youdao.note.task.network.ListGroupNotificationTask;
import com.youdao.note.task.network.ListGroupPersonalNotificationTask;
import com.youdao.note.task.network.ListRecentGroupChatMessageTask;
import com.youdao.note.task.network.ListRecentP2PChatMessageTask;
import com.youdao.note.task.network.PushAuthTask;
import com.youdao.note.task.network.PushTimeCheckTask;
import com.youdao.note.task.network.SearchGroupFileTask;
import com.youdao.note.task.network.SearchGroupMessageTask;
import com.youdao.note.task.network.SendGroupChatGroupNoteMessageTask;
import com.youdao.note.task.network.SendGroupChatImageMessageTask;
import com.youdao.note.task.network.SendGroupChatTextMessageTask;
import com.youdao.note.task.network.SendGroupChatVoiceMessageTask;
import com.youdao.note.task.network.SendP2PChatImageMessageTask;
import com.youdao.note.task.network.SendP2PChatTextMessageTask;
import com.youdao.note.task.network.group.taskmgmt.ListRecentGroupTaskNotificationTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ThreadUtils;

import java.io.File;
import java.util.List;

import org.apache.http.entity.mime.MultipartUploadListener;

/**
 * Runs group, P2P, notification and push-binding network tasks, stores their results through
 * mDataSource and reports them with updateResult/updateResultFromThread under numeric data type
 * codes. Task callbacks capture this instance, so mDataSource, mLogRecorder and yNote must be set
 * before any method here runs.
 */
public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {
    private DataSource mDataSource = null;
    private YNoteApplication yNote = null;
    private LogRecorder mLogRecorder = null;

    /**
     * Clears the unread count of one P2P session and posts the updated session item under code 99
     * right away.
     */
    public void clearP2PSessionUnReadMsg(String sessionKey) {
        P2PSessionEntryItem item = mDataSource.clearUnReadP2PMsg(sessionKey);
        updateResult(99, item, true);
    }

    /**
     * Stores each pulled message in the list's pre-post hook. When async is true, each stored
     * message is also posted under code 49.
     */
    public void pullGroupChatMsg(long groupID, long lastID, int limit, final boolean async) {
        ListRecentGroupChatMessageTask task = new ListRecentGroupChatMessageTask(groupID, lastID, limit) {

            @Override
            protected void handleResultBeforePostIfNeed(List<GroupChatMsg> result) {
                if (result != null) {
                    for (GroupChatMsg item : result) {
                        // Voice messages (type 3) are stored only after their audio download ends.
                        // executeTask(false, ...) runs the download inline, so this loop waits for
                        // each voice file in turn.
                        if (item.getType() == 3) {
                            //download voice
                            final GroupChatMsg voiceMsg = item;
                            GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(item) {
                                @Override
                                protected void onSucceed(File result) {
                                    mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                                    if (async) {
                                        //通知UI可更新
                                        updateResult(49, voiceMsg, true);
                                    }
                                }

                                // A failed download still stores the message, but marked not full,
                                // so a later pass can fetch it again. Without this the message
                                // would never reach the database.
                                @Override
                                protected void onFailed(Exception e){
                                    voiceMsg.setFull(false);
                                    mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                                }
                            };
                            executeTask(false, getVoiceTask);
                        } else {
                            mDataSource.insertOrUpdateGroupChatMsg(item);
                            if (async) {
                                //通知UI可更新
                                updateResultFromThread(49, item, true);
                            }
                        }
                    }
                }
            }
        };
        executeTask(async, task);
    }

    /**
     * Type 3 messages are skipped entirely: they are neither stored nor posted here.
     */
    public void pullP2PChatMsg(final String peerID, long lastID, final int limit, final boolean async) {
        ListRecentP2PChatMessageTask task = new ListRecentP2PChatMessageTask(peerID, lastID, limit) {
            @Override
            protected void handleResultBeforePostIfNeed(List<P2PChatMsg> result) {
                if (result != null) {
                    for (P2PChatMsg item : result) {
                        // voice messages are not pulled here
                        if (item.getType() != 3) {
                            mDataSource.insertOrUpdateP2PChatMsg(item, false);
                            if (async) {
                                //通知UI可更新
                                updateResultFromThread(100, item, true);
                            }
                        }
                    }
                }
            }
        };
        executeTask(async, task);
    }


    /**
     * Search variant of the group pull. It posts the whole batch as one ListGroupChatMsg under the
     * caller's dataType, and posts a RemoteErrorData with false on failure. It calls
     * task.execute() directly instead of going through executeTask.
     */
    public void pullGroupChatMsgForSeach(final int dataType, long groupID, long lastID, final int limit) {

        ListRecentGroupChatMessageTask task = new ListRecentGroupChatMessageTask(groupID, lastID, limit) {
            @Override
            protected void onFailed(Exception e) {
                updateResult(dataType, new RemoteErrorData(e), false);
            }

            // Voice audio is fetched inline before the message is stored. The batch is posted only
            // after every download in it has finished or failed.
            private void syncDownloadVoice(final GroupChatMsg voiceMsg) {
                final GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(voiceMsg) {
                    @Override
                    protected void onSucceed(File result) {
                        mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                    }

                    @Override
                    protected void onFailed(Exception e){
                        voiceMsg.setFull(false);
                        mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                    }
                };
                executeTask(false, getVoiceTask);
            }

            @Override
            protected void handleResultBeforePostIfNeed(List<GroupChatMsg> result) {
                if (result != null) {
                    for (GroupChatMsg item : result) {
                        if (item.getType() == 3) {
                            // download voice
                            syncDownloadVoice(item);
                        } else {
                            mDataSource.insertOrUpdateGroupChatMsg(item);
                        }
                    }
                    // Only reached for a non-null result, so a null result posts nothing, not even
                    // an error.
                    ListGroupChatMsg gs = new ListGroupChatMsg(result);
                    updateResultFromThread(dataType, gs, true);
                }
            }
        };
        task.execute();
    }

    /**
     * Downloads one voice message on the calling thread and blocks until it ends. Returns true
     * only if checkTaskResult throws nothing and the task reports success. Any exception counts as
     * failure.
     */
    public boolean syncDownloadVoiceMsg(GroupChatMsg msg) {
        GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(msg);
        executeTask(false, getVoiceTask);

        boolean isSucceed = true;
        try {
            checkTaskResult(false, getVoiceTask);
        } catch (Exception e) {
            isSucceed = false;
        }
        if (isSucceed && getVoiceTask.isSucceed()) {
            return true;
        }
        return false;
    }

    /**
     * Refetches every stored group message that is not full. Each row starts its own
     * single-message task, with lastID set to that row's message ID and a limit of 1. With async
     * false, each fetch finishes before the cursor moves on. The cursor is closed in finally even
     * if a task throws.
     */
    public void pullNotFullGroupChatMsgs(long groupID, boolean async) {
        Cursor cursor = mDataSource.getNotFullGroupChatMsgsCursorByGroupId(groupID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        GroupChatMsg msg = GroupChatMsg.fromCursor(cursor);
                        ListRecentGroupChatMessageTask task = new ListRecentGroupChatMessageTask(groupID, msg.getMsgID(), 1) {
                            @Override
                            protected void handleResultBeforePostIfNeed(List<GroupChatMsg> result) {
                                if (result != null) {
                                    for (GroupChatMsg item : result) {
                                        if (item.getType() == 3) {
                                            //download voice
                                            final GroupChatMsg voiceMsg = item;
                                            // This download has no failure handler. A failed voice
                                            // fetch here leaves the stored row as it was.
                                            GetVoiceGroupMessageTask getVoiceTask = new GetVoiceGroupMessageTask(item) {
                                                @Override
                                                protected void onSucceed(File result) {
                                                    mDataSource.insertOrUpdateGroupChatMsg(voiceMsg);
                                                    if (async) {
                                                        //通知UI可更新
                                                        updateResult(49, voiceMsg, true);
                                                    }
                                                }
                                            };
                                            executeTask(false, getVoiceTask);
                                        } else {
                                            mDataSource.insertOrUpdateGroupChatMsg(item);
                                            if (async) {
                                                //通知UI可更新
                                                updateResultFromThread(49, item, true);
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        executeTask(async, task);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Fetches one notification by time and id and stores it. It is posted under code 53 only when
     * async is true. Failures are only logged.
     */
    public void updateGroupNotificationById(long time, String id, final boolean async) {
        GetGroupNotificationByIdTask task = new GetGroupNotificationByIdTask(time, id) {
            @Override
            protected void onSucceed(GroupNotification result) {
                mDataSource.insertOrUpdateGroupNotification(result);
                if (async) {
                    updateResult(53, result, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.e(this, "updateNotificationById GetGroupNotificationByIdTask", e);
            }
        };
        executeTask(async, task);
    }

    /**
     * Stores each returned notification in order. When async is true, each one is also posted
     * under code 53 as it is stored.
     */
    public void pullGroupNotification(long lastTime, String notificationId, int limit, final boolean async) {
        ListGroupNotificationTask task = new ListGroupNotificationTask(lastTime, notificationId, limit) {

            @Override
            protected void onSucceed(List<GroupNotification> result) {
                for (GroupNotification item : result) {
                    mDataSource.insertOrUpdateGroupNotification(item);
                    if (async) {
                        updateResult(53, item, true);
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                Log.e("pullGroupNotification", "pullGroupNotification onFailed e=" + e.toString(), e);
            }
        };
        executeTask(async, task);
    }

    /**
     * Stores a notification that is already at hand, for example one parsed from a push. The
     * caller decides whether the UI hears about it under code 53.
     */
    public void persistGroupNotification(GroupNotification item, boolean isNotifyUI) {
        mDataSource.insertOrUpdateGroupNotification(item);
        if (isNotifyUI) {
            updateResult(53, item, true);
        }
    }

    /**
     * Same pattern as pullGroupNotification, but for personal notifications, reported under code
     * 54.
     */
    public void pullGroupPersonalNotification(long lastTime, String notificationId, int limit, final boolean async) {
        ListGroupPersonalNotificationTask task = new ListGroupPersonalNotificationTask(lastTime, notificationId, limit) {

            @Override
            protected void onSucceed(List<GroupPersonalNotification> result) {
                for (GroupPersonalNotification item : result) {
                    mDataSource.insertOrUpdateGroupPersonalNotification(item);
                    if (async) {
                        updateResult(54, item, true);
                    }
                }
            }
        };
        executeTask(async, task);
    }

    public void persistGroupPersonalNotification(GroupPersonalNotification item, boolean isNotifyUI) {
        mDataSource.insertOrUpdateGroupPersonalNotification(item);
        if (isNotifyUI) {
            updateResult(54, item, true);
        }
    }

    /**
     * Same pattern for task notifications, reported under code 55.
     */
    public void pullGroupTaskNotification(long lastTime, String notificationId, int limit, final boolean async) {
        ListRecentGroupTaskNotificationTask task = new ListRecentGroupTaskNotificationTask(lastTime, limit) {

            @Override
            protected void onSucceed(List<GroupTaskNotification> result) {
                for (GroupTaskNotification item : result) {
                    mDataSource.insertOrUpdateGroupTaskNotification(item);
                    if (async) {
                        updateResult(55, item, true);
                    }
                }
            }
        };
        executeTask(async, task);
    }

    public void persistGroupTaskNotification(GroupTaskNotification item, boolean isNotifyUI) {
        mDataSource.insertOrUpdateGroupTaskNotification(item);
        if (isNotifyUI) {
            updateResult(55, item, true);
        }
    }

    /**
     * Each search kind reports on its own code: 81 for chat, 82 for recent chat, 83 for files and
     * 84 for recent files. Success posts a wrapped list with true. Failure posts a RemoteErrorData
     * with false.
     */
    public void searchGroupChat(long groupID, String key, int count) {
        SearchGroupMessageTask task = new SearchGroupMessageTask(groupID, key, -1L, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(81, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupChatMsg> result) {
                super.onSucceed(result);
                updateResult(81, new ListGroupChatMsg(result), true);
            }
        };
        task.execute();
    }

    public void searchGroupChatRecent(long groupID, String key, long oldMax, long currentMax, int count) {
        SearchGroupMessageTask task = new SearchGroupMessageTask(groupID, key, oldMax, currentMax, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(82, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupChatMsg> result) {
                super.onSucceed(result);
                updateResult(82, new ListGroupChatMsg(result), true);
            }
        };
        task.execute();
    }

    public void searchGroupFile(long groupID, String key, int count) {
        SearchGroupFileTask task = new SearchGroupFileTask(groupID, key, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(83, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupFileMeta> result) {
                super.onSucceed(result);
                updateResult(83, new ListGroupFileMeta(result), true);
            }
        };
        task.execute();
    }

    public void searchGroupFileRecent(long groupID, String key, long currentMax, int count) {
        SearchGroupFileTask task = new SearchGroupFileTask(groupID, key, currentMax, count) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                L.e(this, e);
                updateResult(84, new RemoteErrorData(e), false);
            }

            @Override
            protected void onSucceed(List<GroupFileMeta> result) {
                super.onSucceed(result);
                updateResult(84, new ListGroupFileMeta(result), true);
            }
        };
        task.execute();
    }

    /**
     * Always runs asynchronously. The result is compared with the stored auth meta's expire time.
     * When it is later, the old binding is dropped and a fresh auth meta is fetched, which then
     * rebinds.
     */
    public void updatePushAuthMeta() {
        PushTimeCheckTask task = new PushTimeCheckTask() {
            @Override
            protected void onSucceed(Long result) {
                PushMsgParserService.enableRingForOldPush();
                YNoteApplication.getInstance().setNetworkChangeTime(result);
                GroupPushAuthMeta pushAuthMeta = new GroupPushAuthMeta();
                pushAuthMeta.restore();
                // rebind with fresh auth data once the stored one has expired
                if (result > pushAuthMeta.getExpireTime()) {
                    unBindHYPushServerAccount();
                    getPushAuthMeta(true);
                }
            }
        };
        executeTask(true, task);
    }

    /**
     * Stores the new auth meta before binding, because bindHYPushServerAccount reads it back with
     * restore(). The push service is set up and bound only while a user is logged in. Otherwise
     * the meta is just kept for later.
     */
    public void getPushAuthMeta(boolean async) {
        final YNoteApplication app = YNoteApplication.getInstance();
        PushAuthTask task = new PushAuthTask() {

            @Override
            protected void onSucceed(GroupPushAuthMeta result) {
                result.store();
                if (app.isLogin()) {
                    app.getHyServiceManager().init(result.getHost(), result.getPort(), app);
                    bindHYPushServerAccount();
                }
            }

            @Override
            protected void onFailed(Exception e) {
                e.printStackTrace();
            }

        };
        executeTask(async, task);
    }

    /**
     * Synchronized together with unBindHYPushServerAccount, so a bind and an unbind on the same
     * manager never interleave. Does nothing without a full license.
     */
    public synchronized void bindHYPushServerAccount() {
        final YNoteApplication app = YNoteApplication.getInstance();
        if (app.isFullLicense() == false){
            return;
        }

        GroupPushAuthMeta pushAuthMeta = new GroupPushAuthMeta();
        pushAuthMeta.restore();

        // With no stored auth meta there is nothing to bind with. A time check starts instead, and
        // this call returns without binding.
        if (pushAuthMeta.isEmpty()){
            updatePushAuthMeta();
            return;
        }

        final ServiceManager pushManager = app.getHyServiceManager();

        pushManager.startService(app);
        // Every attempt is counted before binding. Failed attempts are counted again in the
        // callback together with the error type and description.
        mLogRecorder.addBindHyPushTimes();
        pushManager.bindAccount(app, app.getUserId_2(), pushAuthMeta.getDomain(),
                pushAuthMeta.getProductKey(), app.getPackageVersionName(), pushAuthMeta.getSign(),
                pushAuthMeta.getNonce(), String.valueOf(pushAuthMeta.getExpireTime()), false, null, new EventHandler() {
                    @Override
                    public void processEvent(Event event) {
                        Log.d("bindHYPushServerAccount", "bindHYPushServerAccount event.isSuccess = " + event.isSuccess());
                        // The bind state becomes true only when the server confirms the bind. This
                        // method never sets it to false.
                        if (event.isSuccess()) {
                            app.setHyPushAccountBindState(true);
                        } else {
                            mLogRecorder.addBindHyPushFailedTimes(event.getError().getErrorType() + " : " + event.getError().getErrorDes());
                        }
                    }
                });
    }

    /**
     * The bind state is set to false before the stored meta is checked. It is therefore false even
     * when there is no meta to cancel with.
     */
    public synchronized void unBindHYPushServerAccount() {
        final YNoteApplication app = YNoteApplication.getInstance();
        if (app.isFullLicense() == false){
            return;
        }
        app.setHyPushAccountBindState(false);
        GroupPushAuthMeta pushAuthMeta = new GroupPushAuthMeta();
        pushAuthMeta.restore();

        if (pushAuthMeta.isEmpty()){
            return;
        }

        final ServiceManager pushManager = app.getHyServiceManager();
        // The service is set up from the stored host and port before cancelBind. Those values are
        // gone once the meta is cleared below.
        pushManager.init(pushAuthMeta.getHost(), pushAuthMeta.getPort(), app);
        pushManager.startService(app);
        // The cancel result is ignored; the handler is empty.
        pushManager.cancelBind(app, pushAuthMeta.getDomain(), app.getUserId_2(), new EventHandler() {
            @Override
            public void processEvent(Event event) {
            }
        });
        // Clearing the meta makes the next bindHYPushServerAccount see an empty meta and start a
        // fresh time check instead of reusing old auth data.
        pushAuthMeta.clear();
    }

    /**
     * Dispatches on message type: 0 text, 2 image, 3 voice, 5 group note. Any other type sends
     * nothing and posts nothing. Every outcome is posted under code 56. Success posts the server's
     * message; failure posts the original msg with false, so the caller can find the entry it
     * sent.
     */
    public void sendGroupMsg(final GroupChatMsg msg, boolean isAsync, String target,
                             MultipartUploadListener msgLis) {
        switch (msg.getType()) {
            case 0:
                SendGroupChatTextMessageTask task = new SendGroupChatTextMessageTask(msg, target) {
                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "TextMsg");
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, task);
                break;

            case 2:
                SendGroupChatImageMessageTask imageTask = new SendGroupChatImageMessageTask(msg, msgLis) {
                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "PicMsg");
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, imageTask);
                break;

            case 3:
                SendGroupChatVoiceMessageTask voiceTask = new SendGroupChatVoiceMessageTask(msg, msgLis) {
                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "VoiceMsg");
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, voiceTask);
                break;

            // Unlike the other types, group note messages record no analytics event.
            case 5:
                SendGroupChatGroupNoteMessageTask groupNoteTast = new SendGroupChatGroupNoteMessageTask(msg) {

                    @Override
                    protected void onSucceed(GroupChatMsg result) {
                        updateResult(56, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(56, msg, false);
                    }
                };
                executeTask(isAsync, groupNoteTast);
                break;
        }
    }

    /**
     * Only text (0) and image (2) are sent. Other types post nothing. Results are posted under
     * code 101.
     */
    public void sendP2PMsg(final P2PChatMsg msg, boolean isAsync,
                             MultipartUploadListener msgLis) {
        switch (msg.getType()) {
            case 0:
                SendP2PChatTextMessageTask task = new SendP2PChatTextMessageTask(msg) {
                    @Override
                    protected void onSucceed(P2PChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "TextMsg");
                        // The server's copy does not carry the sender's local ID. Copying it over
                        // lets the receiver match the result to the pending local message.
                        result.setLocalMsgID(msg.getLocalMsgID());
                        updateResult(101, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(101, msg, false);
                    }
                };
                executeTask(isAsync, task);
                break;

            case 2:
                SendP2PChatImageMessageTask imageTask = new SendP2PChatImageMessageTask(msg, msgLis) {
                    @Override
                    protected void onSucceed(P2PChatMsg result) {
                        mLogRecorder.umengEventLog(yNote, "PicMsg");
                        result.setLocalMsgID(msg.getLocalMsgID());
                        updateResult(101, result, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        super.onFailed(e);
                        updateResult(101, msg, false);
                    }
                };
                executeTask(isAsync, imageTask);
                break;
        }
    }

    /**
     * A null group does nothing and posts nothing. The server copy replaces the stored group,
     * except for fields that only live locally.
     */
    public void refreshGroup(final Group group, boolean isAsync) {
        if (group != null) {
            GetGroupTask task = new GetGroupTask(group.getGroupID()) {
                @Override
                protected void onSucceed(final Group result) {
                    super.onSucceed(result);
                    // The merge and the store run on a worker thread. That is why the result is
                    // posted with updateResultFromThread rather than updateResult.
                    ThreadUtils.exceuteInThread(new Runnable() {

                        @Override
                        public void run() {
                            Group lg = mDataSource.getGroupById(group.getGroupID());

                            if (lg != null) {
                                // The unread count, draft sync time and org-expired flag are kept
                                // from the stored copy, so a refresh does not reset them.
                                result.setUnReadMsg(lg.getUnReadMsg());
                                result.setLatestSyncDraftTime(lg.getLatestSyncDraftTime());
                                result.setOrgExpired(lg.isOrgExpired());
                                //保留本地更新时间
                                if (lg.getUpdateTime() > result.getUpdateTime()) {
                                    result.setUpdateTime(lg.getUpdateTime());
                                }
                                result.setOrgExpired(lg.isOrgExpired());
                            }
                            mDataSource.insertOrUpdateGroup(result);
                            updateResultFromThread(58, result, true);
                        }
                    });
                }

                @Override
                protected void onFailed(Exception e) {
                    // A failed refresh posts a RemoteErrorData under code 58 with false. The
                    // stored group is left untouched.
                    super.onFailed(e);
                    updateResult(58, new RemoteErrorData(e), false);
                }
            };
            executeTask(isAsync, task);
        }
    }

}
