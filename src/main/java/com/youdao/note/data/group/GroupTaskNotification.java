/*
 * Turns a task notification from server or push JSON into a group_task_notification row; no rows
 * are read back here. As with the other notification kinds, parsing stores the applier and
 * confirmer through GroupNotification.readUser and keeps only their ids, and mFull starts true
 * until setFull changes it.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.GROUP_TASK_NOTIFICATION;

import org.json.JSONObject;

/**
 * A notification about a group task: a row of group_task_notification. Server and push give
 * {kind: "task", id, time, groupId, groupName, groupPhoto, message, type, atSrcId, taskId,
 * taskName, taskType, applier{...}, confirmer{...}}.
 */
public class GroupTaskNotification extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Matched against the JSON's "kind" by isGroupTaskNotification.
     */
    public static final String KIND = "task";

    private String mNotificationId;
    private long mGroupId;
    private String mGroupName;
    private String mGroupPhoto;
    private String mMessage;
    private String mApplierId;
    private String mConfirmerId;
    private int mType;
    private long mMsgTime;
    /**
     * Read from atSrcId; 0 when absent, as are the task id and task type.
     */
    private long mAtSrcId;
    private long mTaskId;
    private String mTaskName;
    private int mTaskType;
    private boolean mFull = true;

    public String getNotificationId() {
        return mNotificationId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public GroupUserMeta getApplier() {
        // Not null whenever an applier id was read, since the lookup builds a bare meta with only
        // the id for an unknown user.
        return mApplierId == null ? null : GroupUserMeta.getGroupUserMetaById(mApplierId);
    }

    public int getType() {
        return mType;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public void setFull(boolean full) {
        mFull = full;
    }

    /**
     * The message time goes to the TIME column; all fourteen fields are stored and none is
     * shortened.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_TASK_NOTIFICATION.NOTIFICATION_ID, mNotificationId);
        values.put(GROUP_TASK_NOTIFICATION.GROUP_ID, mGroupId);
        values.put(GROUP_TASK_NOTIFICATION.GROUP_NAME, mGroupName);
        values.put(GROUP_TASK_NOTIFICATION.GROUP_PHOTO, mGroupPhoto);
        values.put(GROUP_TASK_NOTIFICATION.MESSAGE, mMessage);
        values.put(GROUP_TASK_NOTIFICATION.APPLIER, mApplierId);
        values.put(GROUP_TASK_NOTIFICATION.CONFIRMER, mConfirmerId);
        values.put(GROUP_TASK_NOTIFICATION.TYPE, mType);
        values.put(GROUP_TASK_NOTIFICATION.TIME, mMsgTime);
        values.put(GROUP_TASK_NOTIFICATION.AT_SRC_ID, mAtSrcId);
        values.put(GROUP_TASK_NOTIFICATION.TASK_ID, mTaskId);
        values.put(GROUP_TASK_NOTIFICATION.TASK_NAME, mTaskName);
        values.put(GROUP_TASK_NOTIFICATION.TASK_TYPE, mTaskType);
        values.put(GROUP_TASK_NOTIFICATION.IS_FULL, mFull);
        return values;
    }

    public static boolean isGroupTaskNotification(JSONObject json) {
        // An absent kind reads as "", so it never matches.
        return KIND.equals(json.optString("kind"));
    }

    /**
     * The body text comes from "message", not "msg" as in the group and personal kinds; absent
     * strings stay null and absent numbers 0.
     */
    public static GroupTaskNotification fromJsonObject(JSONObject json) {
        GroupTaskNotification n = new GroupTaskNotification();
        n.mNotificationId = json.optString("id", null);
        n.mMsgTime = json.optLong("time", 0);
        n.mGroupId = json.optLong("groupId", 0);
        n.mGroupName = json.optString("groupName", null);
        n.mGroupPhoto = json.optString("groupPhoto", null);
        n.mMessage = json.optString("message", null);
        n.mType = json.optInt("type", 0);
        n.mAtSrcId = json.optLong("atSrcId", 0);
        n.mTaskId = json.optLong("taskId", 0);
        n.mTaskName = json.optString("taskName", null);
        n.mTaskType = json.optInt("taskType", 0);
        n.mApplierId = GroupNotification.readUser(json, "applier");
        n.mConfirmerId = GroupNotification.readUser(json, "confirmer");
        return n;
    }
}
