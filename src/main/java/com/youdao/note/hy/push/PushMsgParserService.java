/*
 * Receives push payloads and in-app chat events, stores the messages they carry and raises
 * status-bar notifications for them. onHandleIntent routes by action: the two notify actions carry
 * one serialized chat message posted by the static notify helpers, while an intent with no action
 * carries a JSON array string whose entries are routed by category to group chat, group
 * notification, process or cancel events, P2P chat and shared-note handlers. Most handlers check
 * the data source for duplicates, ask the task manager to pull or persist data, then build a
 * ShowNotificationConfig and pass it with a sound and vibration bitmask to dispatchNotification. A
 * Handler delays and merges those notifications, and two static flags limit how often sound and
 * vibration play.
 */
package com.youdao.note.hy.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.TransparetMainEntryActivity;
import com.youdao.note.activity2.YDocCodeHighlightViewerActivity;
import com.youdao.note.activity2.YDocFileViewerActivity;
import com.youdao.note.activity2.YDocImageFileViewerActivity;
import com.youdao.note.activity2.YDocMarkdownViewerActivity;
import com.youdao.note.activity2.YDocPDFViewerActivity;
import com.youdao.note.activity2.group.P2PActivity;
import com.youdao.note.data.MyShareCmtUpdatePushMsg;
import com.youdao.note.data.MyShareNotification;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupEventMsg;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupNotification;
import com.youdao.note.data.group.GroupPersonalNotification;
import com.youdao.note.data.group.GroupPushCancelEntity;
import com.youdao.note.data.group.GroupTaskNotification;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.data.group.P2PGroup;
import com.youdao.note.data.group.P2PSessionEntryItem;
import com.youdao.note.data.group.eventmsg.GroupEventMsgOfGroup;
import com.youdao.note.data.group.eventmsg.GroupEventMsgOfMember;
import com.youdao.note.data.group.eventmsg.GroupEventMsgOfMemberSetting;
import com.youdao.note.service.YNoteIntentService;
import com.youdao.note.task.TaskManager;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgParserService extends YNoteIntentService {

    /**
     * JSON keys read from the push payload; "message" is also the name of the intent extra that
     * holds the raw payload string, and it is used again as the key of the wrapper object inside
     * each array element.
     */
    private static final String NAME_MESSAGE = "message";
    private static final String NAME_CONTENT = "content";
    private static final String NAME_CATEGORY = "category";
    private static final String NAME_FULL = "full";
    private static final String NAME_ID = "id";
    private static final String NAME_TIME = "time";
    private static final String NAME_VALUE = "value";
    private static final String NAME_TYPE = "type";

    /**
     * Actions set by notifyGroupChatMsg and notifyP2PChatMsg and compared in onHandleIntent;
     * NAME_NOTIFY_MSG is the extra under which the serialized chat message travels between the
     * helper and the handler.
     */
    public static final String ACTION_MSG_NOTIFY = "com.youdao.note.service.msg.notify";
    public static final String ACTION_P2P_MSG_NOTIFY = "com.youdao.note.service.msg.p2p.notify";
    public static final String NAME_NOTIFY_MSG = "notify_msg";

    /**
     * Values of the "category" field inside each parsed content object; handleMsgFromPush switches
     * on them, and a category outside 0 to 5 matches no case, so that element is skipped without
     * error.
     */
    private static final int TYPE_CHAT_MSG = 0;
    private static final int TYPE_NOTIFICATION_BOTH_PERSONAL_AND_NOT_PERSONAL = 1;
    private static final int TYPE_PROCESS_MSG = 2;
    private static final int TYPE_P2P_MSG = 3;
    private static final int TYPE_MY_SHARE_MSG = 4;
    private static final int TYPE_MY_SHARE_CMT_UPDATE_MSG = 5;

    /**
     * Both fields read the application singleton once, when the service instance is constructed;
     * the handlers below also call mYNote.getTaskManager() directly alongside mTaskManager.
     */
    private TaskManager mTaskManager = YNoteApplication.getInstance().getTaskManager();
    private YNoteApplication mYNote = YNoteApplication.getInstance();

    /**
     * MSG_SHOW_NOTIFICATION is posted 100 ms late so that a burst of dispatchNotification calls
     * collapses into the last one; MSG_RELEASE_RING is posted 1500 ms after a notification sets
     * sound or vibration and re-enables them.
     */
    private static final int MSG_SHOW_NOTIFICATION = 1000;
    private static final long MSG_SHOW_NOTIFICATION_INTERVAL_IGNORE = 100; // ms

    private static final int MSG_RELEASE_RING = 1001;
    private static final long MSG_SHOW_NOTIFICATION_RING_INTERVAL_IGNORE = 1500; // ms

    private static boolean mRingAvailable = true;     // notification sound 和 vibration 是否可用，响铃后置为 false，一段时间后恢复为 true
    /**
     * Besides the behaviour described beside it, this flag is cleared by showNotification whenever
     * it sets sound or vibration, and it is set again only by enableRingForOldPush;
     * checkRingForOldPush reads it for messages older than the last network change.
     */
    private static boolean mRingAvailableForOldPush = true;     // 给离线消息提供响铃的机会一次，以后不再响铃

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, which
     * for an Android service is the main thread, so showNotification and the ring release run
     * there and not on the worker thread that runs onHandleIntent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NOTIFICATION: {
                    // obj and arg1 are filled in by dispatchNotification; since earlier pending
                    // messages are removed there, the config seen here is the last one dispatched
                    // within the 100 ms window.
                    ShowNotificationConfig config = (ShowNotificationConfig)msg.obj;
                    int mode = msg.arg1;
                    showNotification(config, mode);
                    break;
                }
                case MSG_RELEASE_RING: {
                    // Ends the quiet period started in showNotification; only mRingAvailable is
                    // restored here, mRingAvailableForOldPush stays cleared until
                    // enableRingForOldPush runs.
                    mRingAvailable = true;
                    break;
                }
            }
        }
    };

    /**
     * Chooses the tap target in showNotification and showShareCorpNotification.
     * INTENT_TYPE_CHATMSG needs a ShowNotificationConfigOpenGroup and INTENT_TYPE_P2P_MSG needs a
     * ShowNotificationConfigOpenP2PSession; the default -1 from ShowNotificationConfig falls into
     * the default branch, which opens TransparetMainEntryActivity with no action.
     */
    private static final int INTENT_TYPE_CHATMSG = 0;
    private static final int INTENT_TYPE_GROUPNOTIFICATION = 1;
    private static final int INTENT_TYPE_PERSONAL_GROUPNOTIFICATION = 2;
    private static final int INTENT_TYPE_TASK_GROUPNOTIFICATION = 3;
    private static final int INTENT_TYPE_ALL_GROUPS = 4;
    private static final int INTENT_TYPE_ALL_P2PS = 5;
    private static final int INTENT_TYPE_P2P_MSG = 6;
    private static final int INTENT_TYPE_NOTE_MY_SHARE_CMT_NOTIFICATION = 7;
    private static final int INTENT_TYPE_NOTE_MY_SHARE_UPDATE_NOTIFICATION = 8;

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null or empty action marks an intent from the push channel; a non-empty action that
        // matches neither notify action is ignored.
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (ACTION_MSG_NOTIFY.equals(action)) {
                handleMsgForNotify(intent);
            } else if (ACTION_P2P_MSG_NOTIFY.equals(action)) {
                handleP2PMsgForNotify(intent);
            }
        } else {
            handleMsgFromPush(intent);
        }
    }

    // 程序运行过程中群消息通知
    public static void notifyGroupChatMsg(Context context, GroupChatMsg chatMsg) {
        // The explicit intent makes the service handle the message on its worker thread;
        // handleMsgForNotify reads the extra back with getSerializableExtra and casts it to
        // GroupChatMsg.
        Intent intent = new Intent(context, PushMsgParserService.class);
        intent.setAction(ACTION_MSG_NOTIFY);
        intent.putExtra(NAME_NOTIFY_MSG, chatMsg);
        context.startService(intent);
    }

    // 程序运行过程中点对点消息通知
    public static void notifyP2PChatMsg(Context context, P2PChatMsg chatMsg) {
        // Same pattern as notifyGroupChatMsg, with its own action so that onHandleIntent casts the
        // extra to P2PChatMsg instead.
        Intent intent = new Intent(context, PushMsgParserService.class);
        intent.setAction(ACTION_P2P_MSG_NOTIFY);
        intent.putExtra(NAME_NOTIFY_MSG, chatMsg);
        context.startService(intent);
    }

    // 程序运行过程中群消息通知
    private void handleMsgForNotify(Intent intent) {
        // Unlike handleGroupChatMsg, this path stores nothing and runs no duplicate check; it only
        // drops messages whose sender id equals the current user id and lets notifyNewGroupChatMsg
        // update the unread mark and notification.
        GroupChatMsg chatMsg = (GroupChatMsg)intent.getSerializableExtra(NAME_NOTIFY_MSG);
        if (chatMsg != null) {
            if (!mYNote.getUserId_2().equals(chatMsg.getUser().getUserID())) { // 不是自己发送的消息
                notifyNewGroupChatMsg(chatMsg);
            }
        }
    }

    // 程序运行过程中点对点消息通知
    private void handleP2PMsgForNotify(Intent intent) {
        // Compares user ids like the group path, whereas handleP2PChatMsg decides the same
        // question with isMyMsg.
        P2PChatMsg chatMsg = (P2PChatMsg)intent.getSerializableExtra(NAME_NOTIFY_MSG);
        if (chatMsg != null) {
            if (!mYNote.getUserId_2().equals(chatMsg.getUser().getUserID())) { // 不是自己发送的消息
                notifyNewP2PChatMsg(chatMsg);
            }
        }
    }

    // 通过push传来的消息
    private void handleMsgFromPush(Intent intent) {
        // The payload is a JSON array; each element wraps an object under "message" whose
        // "content" field is a JSON string that must be parsed a second time. For example
        // [{"message":{"content":"{\"category\":3,\"full\":1}"}}] reaches handleP2PChatMsg with
        // full true.
        String msg = intent.getStringExtra(NAME_MESSAGE);
        if (!TextUtils.isEmpty(msg)) {
            L.d(this, "Push msg arrived: " + msg);
            // The catch sits outside the loop, so a JSONException from one element or from a
            // handler it calls stops every element after it; elements already handled keep their
            // effects.
            try {
                JSONArray array = new JSONArray(msg);
                int length = array.length();
                for (int i = 0; i < length; i ++) {
                    JSONObject messageObject = array.getJSONObject(i).getJSONObject(NAME_MESSAGE);
                    String content = messageObject.getString(NAME_CONTENT);
                    JSONObject contentObject = new JSONObject(content);
                    int type = contentObject.getInt(NAME_CATEGORY);
                    // full is false when the field is missing; the chat and notification handlers
                    // then store a partial record and queue a pull for the complete one.
                    boolean full = toBool(contentObject, NAME_FULL);
                    switch(type) {
                        case TYPE_CHAT_MSG:
                            handleGroupChatMsg(contentObject, full);
                            break;
                        case TYPE_NOTIFICATION_BOTH_PERSONAL_AND_NOT_PERSONAL:
                            // The three checks are tried in order and the first match wins;
                            // content matching none of them is dropped. All three handlers receive
                            // full as true here, so the parsed "full" flag plays no part for this
                            // category.
                            if (GroupNotification.isGroupNotification(contentObject)) {
                                handleGroupNotification(contentObject, true);
                            } else if (GroupPersonalNotification.isGroupPersonalNotification(contentObject)) {
                                handleGroupPersonalNotification(contentObject, true);
                            } else if (GroupTaskNotification.isGroupTaskNotification(contentObject)) {
                                handleGroupTaskNotification(contentObject, true);
                            }
                            break;
                        case TYPE_PROCESS_MSG:
                            // getJSONObject throws when "value" is missing, which ends the batch.
                            // Push-cancel events are recognised from the value object itself;
                            // other process messages dispatch on the outer "type" field, where
                            // optInt gives 0 when it is absent, a value handleGroupProcessMsg only
                            // logs.
                            JSONObject valueObject = contentObject.getJSONObject(NAME_VALUE);

                            if (GroupEventMsg.isPushCancelEvent(valueObject)) {
                                handleGroupPushCancelEvent(valueObject);
                            } else {
                                int valueType = contentObject.optInt(NAME_TYPE);
                                handleGroupProcessMsg(valueObject, valueType);
                            }
                            break;
                        case TYPE_P2P_MSG:
                            handleP2PChatMsg(contentObject, full);
                            break;
                        case TYPE_MY_SHARE_MSG:
                            handleMyShareMsg(contentObject);
                            break;
                        case TYPE_MY_SHARE_CMT_UPDATE_MSG:
                            // This case runs into the default branch's break; it only triggers a
                            // comment pull and shows no notification.
                            handleMyShareCmtUpdatePushMsg(contentObject);
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 由于网络切换，网络由无到有，为之前没收到铃声的离线消息提供铃声机会
    public static void enableRingForOldPush() {
        // Re-arms a single sound or vibration allowance for messages sent before the last network
        // change; the next notification that actually rings clears it again in showNotification.
        mRingAvailableForOldPush = true;
    }

    /**
     * Accepts a JSON boolean or a number, where any non-zero number counts as true: 1 gives true,
     * 0 gives false and an absent key gives false.
     */
    private boolean toBool(JSONObject jsonObject, String name) throws JSONException {
        Object obj = jsonObject.opt(name);
        boolean ret = false;
        if (obj != null) {
            if (obj instanceof Boolean) {
                ret = (Boolean)obj;
            } else {
                ret = ((Number)obj).intValue() != 0;
            }
        }
        return ret;
    }

    private void handleGroupChatMsg(JSONObject jsonObject, boolean full) throws JSONException {
        // Parses the content object and hands it to the object overload, which holds all the
        // logic; parse errors propagate to handleMsgFromPush.
        GroupChatMsg chatMsg = GroupChatMsg.fromJsonObject(jsonObject);
        handleGroupChatMsg(chatMsg, full);
    }

    private void handleGroupChatMsg(GroupChatMsg chatMsg, boolean full) {
        long groupId = chatMsg.getGroupID();
        // Duplicates are detected by group id plus message id; for a message already stored only
        // the group's update time is refreshed, and nothing is persisted or notified again.
        if (mDataSource.hasGroupChatMsg(groupId, chatMsg.getMsgID())) {
            L.d(this, "Already save the msg " + chatMsg.getMsgID());
            mTaskManager.changeGroupUpdateTime(chatMsg);
        } else {
            // Related group data is fetched before the message is stored, and only when the
            // network is up: types 4 and 5 resync the group file list, type 8 pulls comments for
            // the file id taken from the message body and then resyncs the files, type 3 fetches
            // the voice data, and type 17 calls pullGtaskSync for inner type 0 or
            // pullGtasklistSync for inner type 1.
            if (mYNote.isNetworkAvailable()) {
                // 根据消息类型预先同步相关数据
                if (chatMsg.getType() == 4 || chatMsg.getType() == 5) {
                    mYNote.getTaskManager().syncPullGroupFile(groupId);
                } else if (chatMsg.getType() == 8) {
                    long fileId = GroupChatMsg.CommentMsg.getFileID(chatMsg.getMsg());
                    mYNote.getTaskManager().pullGroupFileComment(groupId, fileId, false);
                    mYNote.getTaskManager().syncPullGroupFile(groupId);

                    // The locally stored comment count for the file is read after the comment pull
                    // call and passed to updateGroupFileCommentsNum.
                    int commentCount = mDataSource.getGroupFileCommentCountByFileId(fileId);
                    mYNote.getTaskManager().updateGroupFileCommentsNum(fileId, commentCount);
                } else if (chatMsg.getType() == 3) {
                    // 下载语音信息
                    mYNote.getTaskManager().syncDownloadVoiceMsg(chatMsg);
                } else if (chatMsg.getType() == 17) {
                    if (GroupChatMsg.GtaskMsg.getType(chatMsg.getMsg()) == 0) {
                        mYNote.getTaskManager().pullGtaskSync(chatMsg.getGroupID(),
                                GroupChatMsg.GtaskMsg.getId(chatMsg.getMsg()));
                    } else if (GroupChatMsg.GtaskMsg.getType(chatMsg.getMsg()) == 1) {
                        mYNote.getTaskManager().pullGtasklistSync(chatMsg.getGroupID(),
                                GroupChatMsg.GtaskMsg.getId(chatMsg.getMsg()));
                    }
                }
            }

            // A partial message is flagged as not full and a pull for one message from this
            // message id is queued; the partial copy is still persisted right away so it can be
            // listed before the pull completes.
            if (!full) {
                chatMsg.setFull(false);
                mYNote.getTaskManager().pullGroupChatMsg(groupId, chatMsg.getMsgID(), 1, true);
            }
            mYNote.getTaskManager().persistGroupChatMsg(chatMsg, full);
            // Messages from the current user are never notified; updateGroupMyMsg runs for them
            // instead.
            if (!mYNote.getUserId_2().equals(chatMsg.getUser().getUserID())) { // 不是自己发送的消息
                boolean ignore = false;
                // The notification is suppressed only when the group screen is on top and shows
                // this same group; with another group on top the notification still goes out.
                if (LaunchUtils.isYnoteGroupActivityOnTop(this))  {
                    Group topGroup = YNoteApplication.getInstance().getTopActivityGroup();
                    ignore = topGroup != null && topGroup.getGroupID() == groupId;
                }
                if (!ignore) {
                    notifyNewGroupChatMsg(chatMsg);
                }
            } else {
                mYNote.getTaskManager().updateGroupMyMsg(chatMsg, true);
            }
        }
    }

    private void handleP2PChatMsg(JSONObject jsonObject, boolean full) throws JSONException {
        P2PChatMsg chatMsg = P2PChatMsg.fromJsonObject(jsonObject);
        handleP2PChatMsg(chatMsg, full);
    }

    private void handleP2PChatMsg(P2PChatMsg chatMsg, boolean full) {
        // P2P duplicates are only logged; unlike the group path, no update time is touched.
        if (mDataSource.hasP2PChatMsg(chatMsg)) {
            L.d(this, "Already save the msg " + chatMsg.getMsgID());
        } else {
            if (mYNote.isNetworkAvailable()) {
                if (chatMsg.getType() == 3) {
                    // TODO 下载语音信息
                }
            }

            // The pull is keyed by the other party's user id: the target user when the message is
            // the current user's own, the sender otherwise.
            if (!full) {
                chatMsg.setFull(false);
                mYNote.getTaskManager().pullP2PChatMsg(
                        chatMsg.isMyMsg() ? chatMsg.getTargetUser().getUserID() : chatMsg.getUser().getUserID(),
                        chatMsg.getMsgID(), 1, true);
            }
            mYNote.getTaskManager().persistP2PChatMsg(chatMsg, full);
            // Own messages only refresh the session entry; other messages refresh it too, inside
            // notifyNewP2PChatMsg.
            if (!chatMsg.isMyMsg()) { // 不是自己发送的消息
                boolean ignore = false;
                // Suppressed only when the P2P screen is on top and its session id equals this
                // message's session key.
                if (LaunchUtils.isYnoteP2PActivityOnTop(this))  {
                    P2PSessionEntryItem sessionEntryItem = YNoteApplication.getInstance().getTopP2PSession();
                    ignore = sessionEntryItem != null && sessionEntryItem.sessionID.equals(chatMsg.getSessionKey());
                }
                if (!ignore) {
                    notifyNewP2PChatMsg(chatMsg);
                }
            } else {
                mYNote.getTaskManager().updateP2PSessionEntry(chatMsg);
            }
        }
    }

    private void handleMyShareMsg(JSONObject jsonObject) throws JSONException {
        // Shared-note messages skip persistence, the debounce handler and the ring limits and go
        // straight to showShareCorpNotification. The title is the app name, a tab and the readable
        // notify time; type 5 opens the file, any other type opens its comments.
        MyShareNotification noteMeta = MyShareNotification.fromJsonObject(jsonObject);
        ShowNotificationConfigShareCorp config = new ShowNotificationConfigShareCorp();
        config.title = getString(R.string.app_name) + "\t" +
                StringUtils.getPrettyTime(noteMeta.getNotifyTime());
        config.message = noteMeta.getMessage();
        config.fileId = noteMeta.getFileId();
        config.ownerId = noteMeta.getOwnerId();
        boolean isNoteUpdated = noteMeta.getType() == 5;
        if (isNoteUpdated) {
            config.intentType = INTENT_TYPE_NOTE_MY_SHARE_UPDATE_NOTIFICATION;
        } else {
            config.intentType = INTENT_TYPE_NOTE_MY_SHARE_CMT_NOTIFICATION;
        }
        showShareCorpNotification(config);

    }

    private void handleMyShareCmtUpdatePushMsg(JSONObject jsonObject) throws JSONException {
        // Only notes already present locally get their comments pulled; an unknown file id is
        // ignored, and no notification is shown either way.
        MyShareCmtUpdatePushMsg msg = MyShareCmtUpdatePushMsg.fromJsonObject(jsonObject);
        NoteMeta noteMeta = mDataSource.getNoteMetaById(msg.getFileId());
        if (noteMeta != null) {
            mTaskManager.pullFileComment(noteMeta, true);
        }
    }

    /**
     * The mode is a bitmask where 1 is sound and 2 is vibration, so both settings on gives 3. The
     * member's per-group setting then decides: 0 shows and marks unread, 1 or 3 marks unread
     * silently, 2 does neither; any other value, or no member record, keeps the defaults of
     * showing and marking.
     */
    private void notifyNewGroupChatMsg(GroupChatMsg chatMsg) {
        boolean showNotification = true;
        boolean setUnRead = true;
        // Read before updateGroupUnReadMsg runs below, so it reflects the stored state of this
        // message rather than the mark this method is about to set.
        boolean unRead = mDataSource.isUnReadMsgInGroup(chatMsg);

        // 提醒方式: 1 为声音，2 为振动
        int msgNotificationMode = 0;
        if (mYNote.getGroupCorpSoundNotification()) {
            msgNotificationMode |= 1;
        }
        if (mYNote.getGroupCorpVibrationNotification()) {
            msgNotificationMode |= 2;
        }
        GroupMember groupMember = mDataSource.getGroupMemberMetaById(mYNote.getUserId_2(), chatMsg.getGroupID());
        if (groupMember != null) {
            int msgSettingMode = groupMember.getMessageSetting();
            switch (msgSettingMode) {
                case 0:
                    showNotification = true;
                    setUnRead = true;
                    break;
                case 1:
                case 3:
                    showNotification = false;
                    setUnRead = true;
                    break;
                case 2:
                    showNotification = false;
                    setUnRead = false;
                    break;
            }
        }

        if (setUnRead) {
            mYNote.getTaskManager().updateGroupUnReadMsg(chatMsg, true);
        }

        if (showNotification) {
            if (unRead) {
                // Three gates must pass: the member setting allows it, the message is unread and
                // the global notification switch is on; the config builder can still return null
                // when no group has unread messages.
                if (mYNote.getGroupCorpNotification()) {
                    ShowNotificationConfig config = getGroupChatMsgShowNotificationConfig(chatMsg.getGroupID());
                    if (config != null) {
                        // For a message older than the last network change the mode may drop to 0
                        // here; the notification is then still shown, only silently.
                        msgNotificationMode = checkRingForOldPush(chatMsg.getMsgTime(), msgNotificationMode);
                        dispatchNotification(config, msgNotificationMode);
                    }
                }
            }
        }
    }

    /**
     * Remind mode 0 takes sound and vibration from the global group settings, mode 1 suppresses
     * the notification, and any other mode leaves showNotification true with mode 0, a silent
     * notification. The session entry is refreshed in every case.
     */
    private void notifyNewP2PChatMsg(P2PChatMsg chatMsg) {
        boolean showNotification = true;
        boolean unRead = mDataSource.isUnReadP2PMsg(chatMsg);

        int msgNotificationMode = 0;
        switch (mYNote.getP2PChatRemindMode()) {
            case 0:
                if (mYNote.getGroupCorpSoundNotification()) {
                    msgNotificationMode |= 1;
                }
                if (mYNote.getGroupCorpVibrationNotification()) {
                    msgNotificationMode |= 2;
                }
                showNotification = true;
                break;
            case 1:
                showNotification = false;
                break;
        }

        mYNote.getTaskManager().updateP2PSessionEntry(chatMsg);
        if (showNotification) {
            if (unRead) {
                if (mYNote.getGroupCorpNotification()) {
                    ShowNotificationConfig config = getP2PChatMsgShowNotificationConfig(chatMsg);
                    if (config != null) {
                        msgNotificationMode = checkRingForOldPush(chatMsg.getMsgTime(), msgNotificationMode);
                        dispatchNotification(config, msgNotificationMode);
                    }
                }
            }
        }
    }

    private void handleGroupNotification(JSONObject jsonObject, boolean full) throws JSONException {
        GroupNotification groupNotification = GroupNotification.fromJsonObject(jsonObject);
        // A notification id already stored leaves this method with no effect at all.
        if (mDataSource.hasGroupNotification(groupNotification.getNotificationID())) {
        } else {
            // "time" is required; getLong throws when it is missing and ends the batch. The same
            // time drives both the pull of the full record and the unread check below.
            long time = jsonObject.getLong(NAME_TIME);
            if (!full) {
                groupNotification.setFull(false);
                mYNote.getTaskManager().pullGroupNotification(time, jsonObject.getString(NAME_ID), 1, true);
            }
            // The unread counter is raised before persisting, so the config built next already
            // counts this notification in its title or summary.
            if (mDataSource.isUnReadNotification(time)) {
                mYNote.increaseUnreadGroupNotification();
            }
            mYNote.getTaskManager().persistGroupNotification(groupNotification, full);

            // Unlike chat messages, the member's per-group setting is not consulted here; the
            // config is built first and the global switch checked afterwards.
            ShowNotificationConfig config = getNotificationShowNotificationConfig(groupNotification);
            if (config != null) {
                if (mYNote.getGroupCorpNotification()) {
                    int msgNotificationMode = 0;
                    if (mYNote.getGroupCorpSoundNotification()) {
                        msgNotificationMode |= 1;
                    }
                    if (mYNote.getGroupCorpVibrationNotification()) {
                        msgNotificationMode |= 2;
                    }
                    msgNotificationMode = checkRingForOldPush(groupNotification.getMsgTime(), msgNotificationMode);
                    dispatchNotification(config, msgNotificationMode);
                }
            }
        }
    }

    private void handleGroupPersonalNotification(JSONObject jsonObject, boolean full) throws JSONException {
        GroupPersonalNotification groupPersonalNotification = GroupPersonalNotification.fromJsonObject(jsonObject);
        if (mDataSource.hasGroupPersonalNotification(groupPersonalNotification.getNotificationID())) {
        } else {
            long time = jsonObject.getLong(NAME_TIME);
            if (!full) {
                groupPersonalNotification.setFull(false);
                mYNote.getTaskManager().pullGroupPersonalNotification(time, jsonObject.getString(NAME_ID), 1, true);
            }
            // Personal notifications are shown only when the member setting is outside 0, 1 and 2,
            // for example 3, or when no member record exists; the unread counter and persistence
            // run regardless.
            boolean showNotification = true;
            GroupMember groupMember = mDataSource.getGroupMemberMetaById(mYNote.getUserId_2(), groupPersonalNotification.getGroupID());
            if (groupMember != null) {
                int msgSettingMode = groupMember.getMessageSetting();
                switch (msgSettingMode) {
                    case 0:
                    case 1:
                    case 2:
                        showNotification = false;
                        break;
                    default:
                        showNotification = true;
                        break;
                }
            }

            if (mDataSource.isUnReadPersonalNotification(time)) {
                mYNote.increaseUnreadGroupPersonalNotification();
            }
            mYNote.getTaskManager().persistGroupPersonalNotification(groupPersonalNotification, full);

            if (showNotification) {
                if (mYNote.getGroupCorpNotification()) {
                    ShowNotificationConfig config = getPersonalNotificationShowNotificationConfig(groupPersonalNotification);
                    if (config != null) {
                        int msgNotificationMode = 0;
                        if (mYNote.getGroupCorpSoundNotification()) {
                            msgNotificationMode |= 1;
                        }
                        if (mYNote.getGroupCorpVibrationNotification()) {
                            msgNotificationMode |= 2;
                        }
                        msgNotificationMode = checkRingForOldPush(groupPersonalNotification.getMsgTime(), msgNotificationMode);
                        dispatchNotification(config, msgNotificationMode);
                    }
                }
            }
        }
    }

    private void handleGroupTaskNotification(JSONObject jsonObject, boolean full) throws JSONException {
        GroupTaskNotification groupTaskNotification = GroupTaskNotification.fromJsonObject(jsonObject);
        if (mDataSource.hasGroupTaskNotification(groupTaskNotification.getNotificationId())) {
        } else {
            long time = jsonObject.getLong(NAME_TIME);
            if (!full) {
                groupTaskNotification.setFull(false);
                mYNote.getTaskManager().pullGroupTaskNotification(time, jsonObject.getString(NAME_ID), 1, true);
            }
            // Task notifications are hidden only for member setting 0; every other value, or a
            // missing member record, shows them.
            boolean showNotification = true;
            GroupMember groupMember = mDataSource.getGroupMemberMetaById(mYNote.getUserId_2(), groupTaskNotification.getGroupId());
            if (groupMember != null) {
                int msgSettingMode = groupMember.getMessageSetting();
                switch (msgSettingMode) {
                    case 0:
                        showNotification = false;
                        break;
                    default:
                        showNotification = true;
                        break;
                }
            }

            if (mDataSource.isUnReadTaskNotification(time)) {
                mYNote.increaseUnreadGroupTaskNotification();
            }
            mYNote.getTaskManager().persistGroupTaskNotification(groupTaskNotification, full);

            if (showNotification) {
                if (mYNote.getGroupCorpNotification()) {
                    ShowNotificationConfig config = getTaskNotificationShowNotificationConfig(groupTaskNotification);
                    if (config != null) {
                        if (mYNote.getGroupCorpNotification()) {
                            // The mode comes from GroupMember.getDeflautNotifactionMode instead of
                            // the user's sound and vibration settings, then passes the same
                            // offline check as the other paths.
                            int msgNotificationMode = GroupMember.getDeflautNotifactionMode();
                            msgNotificationMode = checkRingForOldPush(groupTaskNotification.getMsgTime(), msgNotificationMode);
                            dispatchNotification(config, msgNotificationMode);
                        }
                    }
                }
            }
        }
    }

    /**
     * A message counts as offline when its timestamp is earlier than the last network change time.
     * Example: network change at 1000 and message at 900 with the flag already cleared gives mode
     * 0; a message at 1200 keeps its mode. The flag itself is cleared only in showNotification,
     * when a notification actually rings.
     */
    private int checkRingForOldPush(long pushTime, int msgNotificationMode) {
        if (pushTime < mYNote.getNetworkChangeTime()) { // 离线推送消息
            if (!mRingAvailableForOldPush) { // 铃声已经响过一次了，不再给机会了
                msgNotificationMode = 0;
            }
        }
        return msgNotificationMode;
    }

    /**
     * Types 1, 7 and 9 are parsed as GroupEventMsg and passed to the handler class for that type,
     * type 4 is parsed as a GroupFileMeta and persisted with a change notice, and every other type
     * is only logged.
     */
    private void handleGroupProcessMsg(JSONObject valueJsonObject, int valueType) throws JSONException {
        L.d(this, "handleGroupProcessMsg = " + valueJsonObject.toString());
        switch (valueType) {
            case 1:
                GroupEventMsg groupEventMsgOfMember = GroupEventMsg.fromJsonObject(valueJsonObject);
                GroupEventMsgOfMember.handleEventMsg(groupEventMsgOfMember, mDataSource, mTaskManager);
                break;
            case 4:
                GroupFileMeta groupFileMeta = GroupFileMeta.fromJsonObject(valueJsonObject);
                mTaskManager.persistAndNotifyGroupFileUpdated(groupFileMeta);
                break;
            case 7:
                GroupEventMsg groupEventMsgOfGroup = GroupEventMsg.fromJsonObject(valueJsonObject);
                GroupEventMsgOfGroup.handleEventMsg(groupEventMsgOfGroup, mDataSource, mTaskManager);
                break;
            case 9:
                GroupEventMsg groupEventMsgOfMemberSetting = GroupEventMsg.fromJsonObject(valueJsonObject);
                GroupMember groupMember = GroupEventMsgOfMemberSetting.handleEventMsg(groupEventMsgOfMemberSetting, mDataSource);
                // The member returned by the setting handler is published through
                // updateResultFromThread with result id 94.
                mTaskManager.updateResultFromThread(94, groupMember, true);
                break;
        }
    }

    /**
     * The value object holds an array under "value"; entries of type 2 carry a nested "lrts" array
     * of entities, any other entry is itself an entity. Each insertOrUpdate reports whether it
     * changed something, and the results are OR-ed so the unread marks are refreshed once, at the
     * end, only if at least one entity changed.
     */
    private void handleGroupPushCancelEvent(JSONObject valueJsonObject) throws JSONException {
        L.d(this, "handleGroupPushCancelEvent = " + valueJsonObject.toString());
        boolean shouldUpdateUnReadMsgMark = false;
        JSONArray array = valueJsonObject.optJSONArray(NAME_VALUE);
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i ++) {
                JSONObject value = array.getJSONObject(i);
                if (value.optInt(NAME_TYPE) == 2) {
                    JSONArray msgJsonArray = value.optJSONArray("lrts");
                    if (msgJsonArray != null) {
                        int msgJsonArrayLength = msgJsonArray.length();
                        for (int j = 0; j < msgJsonArrayLength; j++) {
                            GroupPushCancelEntity entity = GroupPushCancelEntity.fromJson(msgJsonArray.getJSONObject(j));
                            shouldUpdateUnReadMsgMark |= mDataSource.insertOrUpdateGroupPushCancelEntity(entity);
                        }
                    }
                } else {
                    GroupPushCancelEntity entity = GroupPushCancelEntity.fromJson(value);
                    shouldUpdateUnReadMsgMark |= mDataSource.insertOrUpdateGroupPushCancelEntity(entity);
                }
            }
        }

        if (shouldUpdateUnReadMsgMark) {
            mYNote.getPushCancelManager().updateUnReadMsgAndNotificationMark();
        }
    }

    /**
     * Returns a summary config only when at least two of the three categories, group messages,
     * group notifications and P2P messages, have unread items, and null when one or none does.
     * Unread notifications sum the group, personal and task counters, while P2P presence is
     * decided by P2PGroup.isP2PGroupEntryUnread rather than by the count.
     */
    private ShowNotificationConfig getCombinedShowNotificationConfig() {
        int unReadGroupMsgCountFromNotifyGroups = mDataSource.getAllUnReadMsgCountGroupMemberSettingNotify();
        int unReadNotificationCount = mYNote.getUnreadGroupNotificationCount() +
                 mYNote.getUnreadGroupPersonalNotificationCount() + mYNote.getUnreadGroupTaskNotificationCount();
        int unReadP2PMsgCount = mDataSource.getAllUnReadP2PMsgCount();
        int unReadNotifyGroupCount = mDataSource.getAllUnReadMsgGroupCountGroupMemberSettingNotify();
        int unReadP2PSessionCount = mDataSource.getAllUnReadP2PSessionCount();

        boolean hasUnReadGroupMsg = unReadGroupMsgCountFromNotifyGroups > 0;
        boolean hasNotification = unReadNotificationCount > 0;
        boolean hasP2PMsg = P2PGroup.isP2PGroupEntryUnread(mDataSource);

        ShowNotificationConfig config = new ShowNotificationConfig();
        config.title = getString(R.string.app_name);
        config.intentType = INTENT_TYPE_ALL_GROUPS;
        // Each branch passes its counts in the order its format string expects; for example 2
        // notifications, 5 group messages and 3 P2P messages with all three present gives the
        // first string filled with 2, 5 and 3.
        if (hasUnReadGroupMsg) {
            if (hasP2PMsg && hasNotification) {
                config.message = String.format(getString(R.string.grouppush_remind_notification_message_p2p), unReadNotificationCount, unReadGroupMsgCountFromNotifyGroups, unReadP2PMsgCount);
            } else if (hasP2PMsg) {
                config.message = String.format(getString(R.string.grouppush_remind_message_p2p), unReadNotifyGroupCount, unReadGroupMsgCountFromNotifyGroups, unReadP2PSessionCount, unReadP2PMsgCount);
            } else if (hasNotification) {
                config.message = String.format(getString(R.string.grouppush_remind_notification_message), unReadNotificationCount, unReadNotifyGroupCount, unReadGroupMsgCountFromNotifyGroups);
            } else {
                config = null;
            }
        } else {  // 没有群消息未读
            if (hasP2PMsg && hasNotification) {
                config.message = String.format(getString(R.string.grouppush_remind_notification_p2p), unReadNotificationCount, unReadP2PSessionCount, unReadP2PMsgCount);
            } else {
                config = null;
            }
        }
        return config;
    }

    /**
     * When the summary is null, a message is built for this notification's type; the title counts
     * group plus personal notifications but not task ones. A type not listed returns the null
     * summary, so no notification is shown.
     */
    private ShowNotificationConfig getNotificationShowNotificationConfig(GroupNotification groupNotification) {
        ShowNotificationConfig config = getCombinedShowNotificationConfig();

        if (config == null) {
            ShowNotificationConfig groupNotificationConfig = new ShowNotificationConfig();
            groupNotificationConfig.title = String.format(getString(R.string.grouppush_remind_notification),
                    mYNote.getUnreadGroupNotificationCount() + mYNote.getUnreadGroupPersonalNotificationCount());
            switch (groupNotification.getType()) {
                case 0:
                case 1:
                case 2:
                case 10:
                case 35:
                case 37:
                case 39:
                case 42:

                    // A null applier counts as not the current user here and is shown with an
                    // empty name.
                    if (!isCurrentUser(groupNotification.getApplier())) {  // 当前用户是被邀请者
                        if (groupNotification.isOrgNotification()) {
                            groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_invite_no_org_name,
                                    groupNotification.getApplier() == null ? "" : groupNotification.getApplier().getName());
                        } else {
                            groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_invite_no_group_name,
                                    groupNotification.getApplier() == null ? "" : groupNotification.getApplier().getName());
                        }

                    } else {  // 当前用户正是管理者
                        // Types 0 and 35 set no text in this branch, so the message stays the
                        // empty default and only an error is logged.
                        String nickName;
                        if(groupNotification.getConfirmer() == null){
                            nickName = "";
                        }else{
                            nickName =groupNotification.getConfirmer().getName();
                        }
                        switch (groupNotification.getType()) {
                            case 1:
                            case 10:
                            case 39:
                            case 42:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_admin_invite_confirm, nickName);
                                break;
                            case 2:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_admin_invite_ignore, nickName);
                                break;
                            case 0:
                            case 35:
                                L.e(this, "setContent, should not reach here.");
                                break;
                        }
                    }

                    break;
                case 3:
                case 4:
                case 5:
                case 9:
                case 22:
                case 36:
                case 38:
                case 40:
                case 41:
                case 45:
                    // When the applier is the current user, the text reports the outcome of their
                    // own request; otherwise the admin wording is used, and a null or empty msg
                    // selects the zero_msg strings that leave the request text out.
                    if (isCurrentUser(groupNotification.getApplier())) {  // 当前用户是被邀请者或发出申请者
                        switch (groupNotification.getType()) {
                            case 3:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_user_apply);
                                break;
                            case 4:
                            case 9:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_user_apply_accept);
                                break;
                            case 5:
                            case 22:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_user_apply_reject);
                                break;
                            case 36:
                            case 41:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_org_user_apply_accept);
                                break;
                            case 38:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_org_user_apply);
                                break;
                            case 40:
                            case 45:
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_org_user_apply_reject);
                                break;
                        }
                    } else {
                        if (groupNotification.getMsg() == null || groupNotification.getMsg().length() == 0) {
                            if (groupNotification.isOrgNotification()) {
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_admin_apply_no_org_name_zero_msg,
                                        groupNotification.getApplier().getName());
                            } else {
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_admin_apply_no_group_name_zero_msg,
                                        groupNotification.getApplier().getName());
                            }
                        } else {
                            if (groupNotification.isOrgNotification()) {
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_admin_apply_no_org_name,
                                        groupNotification.getApplier().getName(), groupNotification.getMsg());
                            } else {
                                groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_admin_apply_no_group_name,
                                        groupNotification.getApplier().getName(), groupNotification.getMsg());
                            }
                        }
                    }

                    break;
                case 6: // 加入群提示
                    groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_add,
                            groupNotification.getApplier() == null? "" : groupNotification.getApplier().getName());
                    break;
                case 7: // 移出群提示
                    groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_remove,
                            groupNotification.getGroupName());
                    break;
                case 8: // 解散群提示
                    groupNotificationConfig.message = getString(R.string.group_notification_fragment_view_action_dissove,
                            groupNotification.getGroupName());
                    break;
                case 19: // 踢人
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_kicked_out_from_org,
                            groupNotification.getOrgName());
                    break;
                case 20: // 恢复
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_recoverd_in_org,
                            groupNotification.getGroupName(),
                            groupNotification.getApplier().getName());
                    break;
                case 21: // 擦除
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_erased_in_org,
                            groupNotification.getGroupName(),
                            groupNotification.getApplier().getName());
                    break;
                case 18: // 入组
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_enrolled_in_org,
                            groupNotification.getApplier().getName(),
                            groupNotification.getOrgName());
                    break;
                case 15: // 修改群角色
                    groupNotificationConfig.message = GroupNotification.ChangeGroupRoleNotification.getMessage(
                            groupNotification.getMsg());
                    break;
                case 25:    // 修改组织角色
                    groupNotificationConfig.message = GroupNotification.ChangeOrgRoleNotification.getMessage(
                            groupNotification.getApplier().getName(),
                            groupNotification.getMsg(),
                            groupNotification.getOrgName());
                    break;
                case 26: //企业被解散
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_org_dismissed,
                            groupNotification.getOrgName());
                    break;
                case 47: //组织公告
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_org_announcement);
                    break;
                case 27:
                    groupNotificationConfig.message = getString(R.string.statusbar_groupnotification_org_transferred,
                            groupNotification.getOrgName(), groupNotification.getConfirmer().getName());

                    break;
                // config is still null at this point, so returning it means an unlisted type
                // raises no notification.
                default:
                    return config;
            }
            // Every listed type ends here, so the tap opens the notification list even when the
            // message text stayed empty.
            groupNotificationConfig.intentType = INTENT_TYPE_GROUPNOTIFICATION;
            config = groupNotificationConfig;
        }
        return config;
    }

    private ShowNotificationConfig getPersonalNotificationShowNotificationConfig(GroupPersonalNotification groupPersonalNotification) {
        // Types 11, 12 and 13 fill positional format strings; type 12, for example, passes sender,
        // file name, message and replied message in that order. Types 34 and 46 use fixed or
        // sender-only strings, and any other type returns the null summary.
        ShowNotificationConfig config = getCombinedShowNotificationConfig();
        if (config == null) {
            ShowNotificationConfig personalNotificationConfig = new ShowNotificationConfig();
            String fromUser = groupPersonalNotification.getApplier().getName();
            String fileName = groupPersonalNotification.getFileName();
            String message = groupPersonalNotification.getMsg();
            String repliedMessage = groupPersonalNotification.getRepliedMessage();

            personalNotificationConfig.title = String.format(getString(R.string.grouppush_remind_notification),
                    mYNote.getUnreadGroupNotificationCount() + mYNote.getUnreadGroupPersonalNotificationCount());
            switch (groupPersonalNotification.getType()) {
                case 11: // 群消息中@
                        personalNotificationConfig.message = String.format(getResources().getString(R.string.grouppush_remind_message_at_in_message), fromUser, message);
                    break;
                case 12: // 笔记评论中@
                        personalNotificationConfig.message = String.format(getResources().getString(R.string.grouppush_remind_message_at_in_comment), fromUser, fileName, message, repliedMessage);
                    break;
                case 13: // 笔记评论被回复
                        personalNotificationConfig.message = String.format(getResources().getString(R.string.grouppush_remind_message_comment_replied), fromUser, fileName, message);
                    break;
                case 34:
                    personalNotificationConfig.message = getString(R.string.grouppush_remind_message_at_comment_task);
                    break;
                case 46:
                    personalNotificationConfig.message = getResources().getString(R.string.grouppush_remind_message_reply_task, fromUser);
                    break;
                default:
                    return config;
            }
            personalNotificationConfig.intentType = INTENT_TYPE_PERSONAL_GROUPNOTIFICATION;
            config = personalNotificationConfig;
        }
        return config;
    }

    /**
     * Unlike the other two builders there is no default branch, so an unlisted task type still
     * yields a config with an empty message and the task intent type. The applier name falls back
     * to an empty string when the applier is missing.
     */
    private ShowNotificationConfig getTaskNotificationShowNotificationConfig(GroupTaskNotification groupTaskNotification) {
        ShowNotificationConfig config = getCombinedShowNotificationConfig();
        if (config == null) {
            ShowNotificationConfig taskNotificationConfig = new ShowNotificationConfig();
            String name = "";
            if (groupTaskNotification.getApplier() != null) {
                name = groupTaskNotification.getApplier().getName();
            }
            taskNotificationConfig.title = String.format(getString(R.string.grouppush_remind_notification),
                    mYNote.getUnreadGroupNotificationCount() + mYNote.getUnreadGroupPersonalNotificationCount());
            switch (groupTaskNotification.getType()) {
                case 30:
                    taskNotificationConfig.message = StringUtils.formatString(R.string.grouppush_remind_message_assigin_task);
                    break;
                case 31:
                    taskNotificationConfig.message = StringUtils.formatString(R.string.grouppush_remind_message_finish_task, name);
                    break;
                case 32:
                    taskNotificationConfig.message = StringUtils.formatString(R.string.grouppush_remind_message_delete_task);
                    break;
                case 33:
                    taskNotificationConfig.message = StringUtils.formatString(R.string.grouppush_remind_message_expipe_task);
                    break;
            }
            taskNotificationConfig.intentType = INTENT_TYPE_TASK_GROUPNOTIFICATION;
            config = taskNotificationConfig;
        }
        return config;
    }

    /**
     * With exactly one group unread, the title shows that group's name and its unread count, and
     * the text shows the latest message not sent by the current user; with several groups a
     * summary names the group and message totals. If that single group is not found, the config
     * keeps an empty title and intent type -1.
     */
    private ShowNotificationConfig getGroupChatMsgShowNotificationConfig(long groupId) {
        ShowNotificationConfig config = getCombinedShowNotificationConfig();
        if (config == null) {
            ShowNotificationConfigOpenGroup openGroupConfig = new ShowNotificationConfigOpenGroup();
            int unreadGroupMsgCount = mDataSource.getAllUnReadMsgCountGroupMemberSettingNotify();
            int unreadGroupMsgGroupCount = mDataSource.getAllUnReadMsgGroupCountGroupMemberSettingNotify();
            if (unreadGroupMsgGroupCount == 0) {
                config = null;
            } else {
                if (unreadGroupMsgGroupCount == 1) {
                    int unreadGroupMsgCountFromRecentGroup = mDataSource.getAllUnReadMsgCountByGroup(groupId);
                    openGroupConfig.group = mDataSource.getGroupById(groupId);
                    if (openGroupConfig.group != null) {
                        openGroupConfig.title = String.format(getString(R.string.grouppush_remind_group_message), openGroupConfig.group.getGroupName(), unreadGroupMsgCountFromRecentGroup);
                        GroupChatMsg chatMsg = mDataSource.getLastGroupChatMsgNotFromCurrentUser(groupId);
                        openGroupConfig.message = chatMsg != null ? GroupChatMsg.getReadbleMsg(chatMsg) : "";
                        openGroupConfig.intentType = INTENT_TYPE_CHATMSG;
                    }
                } else {
                    openGroupConfig.title = getString(R.string.app_name);
                    openGroupConfig.message = String.format(getString(R.string.grouppush_remind_groups_message), unreadGroupMsgGroupCount, unreadGroupMsgCount);
                    openGroupConfig.intentType = INTENT_TYPE_ALL_GROUPS;
                }
                config = openGroupConfig;
            }
        }
        return config;
    }

    /**
     * With exactly one unread session, otherUser is the target user for the current user's own
     * messages and the sender otherwise, and it becomes the extra that opens P2PActivity; with
     * several sessions a summary of sessions and messages opens the session list.
     */
    private ShowNotificationConfig getP2PChatMsgShowNotificationConfig(P2PChatMsg chatMsg) {
        ShowNotificationConfig config = getCombinedShowNotificationConfig();
        if (config == null) {
            ShowNotificationConfigOpenP2PSession openP2PConfig = new ShowNotificationConfigOpenP2PSession();
            int unreadP2PMsgCount = mDataSource.getAllUnReadP2PMsgCount();
            int unreadSessionCount = mDataSource.getAllUnReadP2PSessionCount();
            if (unreadSessionCount == 0) {
                config = null;
            } else {
                if (unreadSessionCount == 1) {
                    openP2PConfig.otherUser = chatMsg.isMyMsg() ? chatMsg.getTargetUser() : chatMsg.getUser();
                    if (openP2PConfig.otherUser != null) {
                        openP2PConfig.title = String.format(getString(R.string.grouppush_remind_p2p), chatMsg.getUser().getShownName(), unreadP2PMsgCount);
                        openP2PConfig.message = P2PChatMsg.getReadbleMsg(chatMsg);
                        openP2PConfig.intentType = INTENT_TYPE_P2P_MSG;
                    }
                } else {
                    openP2PConfig.title = getString(R.string.app_name);
                    openP2PConfig.message = String.format(getString(R.string.grouppush_remind_p2ps), unreadSessionCount, unreadP2PMsgCount);
                    openP2PConfig.intentType = INTENT_TYPE_ALL_P2PS;
                }
                config = openP2PConfig;
            }
        }
        return config;
    }

    /**
     * Removing the pending message before posting a new one debounces bursts: three dispatches 30
     * ms apart show one notification, with the last config and mode, 100 ms after the third.
     * synchronized serializes callers on the service instance.
     */
    private synchronized void dispatchNotification(ShowNotificationConfig config, int msgNotificationMode) {
        mHandler.removeMessages(MSG_SHOW_NOTIFICATION); // 合并中间的多次提醒
        Message msg = mHandler.obtainMessage(MSG_SHOW_NOTIFICATION, config);
        msg.arg1 = msgNotificationMode;
        mHandler.sendMessageDelayed(msg, MSG_SHOW_NOTIFICATION_INTERVAL_IGNORE);
    }

    /**
     * ignore starts true whenever any app activity is on top, but every intent type except
     * INTENT_TYPE_GROUPNOTIFICATION and the default branch resets it to false, so only those two
     * are suppressed while the app is in front.
     */
    private void showNotification(ShowNotificationConfig config, int msgNotificationMode) {
        boolean ignore = false;
        if (LaunchUtils.isYNoteActivityOnTop(this)) {
            ignore = true;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch(config.intentType) {
            case INTENT_TYPE_ALL_GROUPS:
                ignore = false;
                intent.setClass(this, TransparetMainEntryActivity.class);
                intent.setAction("all_groups");
                break;
            case INTENT_TYPE_ALL_P2PS:
                ignore = false;
                intent.setClass(this, TransparetMainEntryActivity.class);
                intent.setAction("action_view_p2psessions");
                break;
            case INTENT_TYPE_CHATMSG: {
                // A config of the wrong class is logged and dropped without showing anything,
                // because the group extra could not be read from it.
                if (!(config instanceof ShowNotificationConfigOpenGroup)) {
                    L.e(this, "showNotificationConfig should be instanceof class ShowNotificationConfigOpenGroup");
                    return;
                }

                ignore = false;
                Group group = ((ShowNotificationConfigOpenGroup) config).group;
                intent.setAction("action_view_group");
                intent.setClass(this, TransparetMainEntryActivity.class);
                intent.putExtra("parameter_group", group);
                break;
            }
            case INTENT_TYPE_P2P_MSG: {
                if (!(config instanceof ShowNotificationConfigOpenP2PSession)) {
                    L.e(this, "showNotificationConfig should be instanceof class ShowNotificationConfigOpenP2PSession");
                    return;
                }

                ignore = false;
                GroupUserMeta otherUser = ((ShowNotificationConfigOpenP2PSession)config).otherUser;
                intent.setClass(this, P2PActivity.class);
                intent.putExtra("param", otherUser);
                break;
            }
            case INTENT_TYPE_GROUPNOTIFICATION:
                intent.setAction("action_view_notification");
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;
            case INTENT_TYPE_PERSONAL_GROUPNOTIFICATION:
                ignore = false;
                intent.setAction("action_view_personal_notification");
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;
            case INTENT_TYPE_TASK_GROUPNOTIFICATION:
                ignore = false;
                intent.setAction("action_view_task_notification");
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;
            default:
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;
        }

        if (!ignore) {
            // The request code is the title's hash and FLAG_UPDATE_CURRENT refreshes the extras of
            // a matching pending intent, so titles that hash alike share one intent with the
            // newest extras.
            PendingIntent pi = PendingIntent.getActivity(this, config.title.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.notification2)
                    .setContentTitle(config.title)
                    .setContentText(config.message)
                    .setContentIntent(pi);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            boolean ringHasSet = false;
            // Bit 1 enables the default sound and bit 2 the vibration pattern: wait 1 ms, vibrate
            // 200, pause 300, vibrate 200. If either is set, both ring flags are cleared and the
            // release is scheduled, so with mode 3 a second notification within 1.5 s arrives
            // silent.
            if (mRingAvailable) {
                if ((msgNotificationMode & 1) != 0) {
                    notification.defaults = Notification.DEFAULT_SOUND;
                    ringHasSet = true;
                }

                if ((msgNotificationMode & 2) != 0) {
                    notification.vibrate = new long[]{1, 200, 300, 200};
                    ringHasSet = true;
                }

                if (ringHasSet) {
                    mRingAvailable = false;
                    mRingAvailableForOldPush = false;
                    mHandler.sendEmptyMessageDelayed(MSG_RELEASE_RING, MSG_SHOW_NOTIFICATION_RING_INTERVAL_IGNORE);
                }
            }

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification from this service uses the same id, so each new one replaces the
            // one before it in the status bar.
            manager.notify(Consts.GROUP_PUSH_SERVICE_NOTIFICATION_ID, notification);
        }
    }

    /**
     * The cast requires a ShowNotificationConfigShareCorp, as built by handleMyShareMsg. The
     * notification always sets DEFAULT_ALL and ignores the ring flags, uses its own icon and
     * shares the notification id with showNotification.
     */
    private void showShareCorpNotification(ShowNotificationConfig config) {
        ShowNotificationConfigShareCorp configShareCorp = (ShowNotificationConfigShareCorp) config;
        Intent intent = new Intent();

        switch(configShareCorp.intentType) {
            case INTENT_TYPE_NOTE_MY_SHARE_CMT_NOTIFICATION:
                intent.setAction("view_file_comment");
                intent.putExtra("entry_id", configShareCorp.fileId);
                intent.putExtra("ownerId", configShareCorp.ownerId);
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;

            case INTENT_TYPE_NOTE_MY_SHARE_UPDATE_NOTIFICATION:
                intent.setAction("view_file");
                intent.putExtra("entry_id", configShareCorp.fileId);
                intent.putExtra("ownerId", configShareCorp.ownerId);
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;

            default:
                intent.setClass(this, TransparetMainEntryActivity.class);
                break;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, config.title.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(config.title)
                .setContentText(config.message)
                .setContentIntent(pi);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Consts.GROUP_PUSH_SERVICE_NOTIFICATION_ID, notification);

    }

    /**
     * Domain 0 opens the single-note screen; domain 1 picks a viewer from the title, testing
     * image, PDF, Markdown and code files in that order before the generic file viewer. A null
     * entry or any other domain returns null.
     */
    private Intent getViewNoteIntent(NoteMeta entry) {
        Intent intent = null;
        if (entry != null) {
            if (entry.getDomain() == 0) {
                intent = new Intent(this, SingleNoteActivity.class);
            } else if (entry.getDomain() == 1) {
                String name = entry.getTitle();
                if (FileUtils.isImage(name)) {
                    intent = new Intent(this, YDocImageFileViewerActivity.class);
                } else if(FileUtils.isPDFFile(name)){
                    intent = new Intent(this, YDocPDFViewerActivity.class);
                } else if(FileUtils.isMarkDownFile(name)) {
                    intent = new Intent(this, YDocMarkdownViewerActivity.class);
                }else if(FileUtils.isCodeHighlightingFile(name)){
                    intent = new Intent(this, YDocCodeHighlightViewerActivity.class);
                } else {
                    intent = new Intent(this, YDocFileViewerActivity.class);
                }
            }

            if (null != intent) {
                intent.putExtra("noteid", entry.getNoteId());
                intent.putExtra("is_check_parent_status", true);
                intent.setAction("com.youdao.note.action.VIEW_NOTE_FROM_NOTIFICATION");
            }
        }
        return intent;
    }

    private boolean isCurrentUser(GroupUserMeta user) {
        // A null user is never the current user, so callers can pass a missing applier.
        return (user != null && user.getUserID().equals(mYNote.getUserId_2()));
    }

    /**
     * Defaults are an empty title, an empty message and intent type -1; the title must stay
     * non-null because both notification methods call hashCode on it.
     */
    private class ShowNotificationConfig {
        public String title = "";
        public String message = "";
        public int intentType = -1;
    }

    /**
     * Carries the group that INTENT_TYPE_CHATMSG puts into the intent; it stays null when the
     * group lookup fails.
     */
    private class ShowNotificationConfigOpenGroup extends ShowNotificationConfig {
        public Group group = null;
    }

    /**
     * Carries the other party of a single-session P2P notification, passed to P2PActivity under
     * "param".
     */
    private class ShowNotificationConfigOpenP2PSession extends ShowNotificationConfig {
        public GroupUserMeta otherUser = null;
    }

    /**
     * File and owner ids passed as "entry_id" and "ownerId" extras to open the shared note or its
     * comments.
     */
    private class ShowNotificationConfigShareCorp extends ShowNotificationConfig {
        public String fileId;
        public String ownerId;
    }
}
