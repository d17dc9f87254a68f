/*
 * Holds a notification meant for the current user alone and turns it from server or push JSON into
 * a group_personal_notification row; the class reads no rows back. fromJsonObject leans on
 * GroupNotification.readUser, so parsing stores the applier and confirmer in group_user and keeps
 * their ids. On the way to the database, cut bounds the file name and the replied message to the
 * schema's maximum lengths, while the object itself keeps the full text.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.GROUP_PERSONAL_NOTIFICATION;

import org.json.JSONObject;

/**
 * A notification to the user alone (a reply, a mention on a file): a row of
 * group_personal_notification. Server and push give {kind: "personal", id, time, groupId,
 * groupName, type, msg, fileId, fileName, repliedId, repliedMessage, applier{...}, confirmer{...}}.
 */
public class GroupPersonalNotification extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Matched by isGroupPersonalNotification against the JSON's "kind".
     */
    public static final String KIND = "personal";

    private String mNotificationID;
    private long mGroupID;
    private String mGroupName;
    private String mApplierId;
    private String mConfirmerId;
    private long mMsgTime;
    private int mType;
    private boolean mFull = true;
    private String mMsg;
    private long mFileId;
    /**
     * fromJsonObject also falls back to "" when fileName is absent, so the name is not null after
     * parsing.
     */
    private String mFileName = "";
    private long mRepliedId;
    private String mRepliedMessage = "";

    public String getNotificationID() {
        return mNotificationID;
    }

    public long getGroupID() {
        return mGroupID;
    }

    public GroupUserMeta getApplier() {
        return mApplierId == null ? null : GroupUserMeta.getGroupUserMetaById(mApplierId);
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public int getType() {
        return mType;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getRepliedMessage() {
        return mRepliedMessage;
    }

    public void setFull(boolean full) {
        mFull = full;
    }

    /**
     * Null becomes "" and text longer than max keeps its first max chars: with max 5, "abcdefgh"
     * is stored as "abcde"; shorter text passes as is.
     */
    private static String cut(String value, int max) {
        if (value == null) {
            return "";
        }
        return value.length() > max ? value.substring(0, max) : value;
    }

    /**
     * Only the file name and replied message are cut; the other strings, msg included, go out at
     * full length.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_PERSONAL_NOTIFICATION.NOTIFICATIONID, mNotificationID);
        values.put(GROUP_PERSONAL_NOTIFICATION.GROUPID, mGroupID);
        values.put(GROUP_PERSONAL_NOTIFICATION.GROUPNAME, mGroupName);
        values.put(GROUP_PERSONAL_NOTIFICATION.APPLIER, mApplierId);
        values.put(GROUP_PERSONAL_NOTIFICATION.CONFIRMER, mConfirmerId);
        values.put(GROUP_PERSONAL_NOTIFICATION.MSG_TIME, mMsgTime);
        values.put(GROUP_PERSONAL_NOTIFICATION.TYPE, mType);
        values.put(GROUP_PERSONAL_NOTIFICATION.IS_FULL, mFull);
        values.put(GROUP_PERSONAL_NOTIFICATION.MSG, mMsg);
        values.put(GROUP_PERSONAL_NOTIFICATION.FILE_ID, mFileId);
        values.put(GROUP_PERSONAL_NOTIFICATION.FILE_NAME,
                cut(mFileName, GROUP_PERSONAL_NOTIFICATION.FILE_NAME_MAX_LENGTH));
        values.put(GROUP_PERSONAL_NOTIFICATION.REPLIED_ID, mRepliedId);
        values.put(GROUP_PERSONAL_NOTIFICATION.REPLIED_MESSAGE,
                cut(mRepliedMessage, GROUP_PERSONAL_NOTIFICATION.REPLIED_MESSAGE_MAX_LENGTH));
        return values;
    }

    public static boolean isGroupPersonalNotification(JSONObject json) {
        // A missing kind reads as "", so such JSON never counts as personal.
        return KIND.equals(json.optString("kind"));
    }

    /**
     * Absent ids and times become 0 and absent names null, while the file name and replied message
     * default to "" as their fields do.
     */
    public static GroupPersonalNotification fromJsonObject(JSONObject json) {
        GroupPersonalNotification n = new GroupPersonalNotification();
        n.mNotificationID = json.optString("id", null);
        n.mMsgTime = json.optLong("time", 0);
        n.mGroupID = json.optLong("groupId", 0);
        n.mGroupName = json.optString("groupName", null);
        n.mType = json.optInt("type", 0);
        n.mMsg = json.optString("msg", null);
        n.mFileId = json.optLong("fileId", 0);
        n.mFileName = json.optString("fileName", "");
        n.mRepliedId = json.optLong("repliedId", 0);
        n.mRepliedMessage = json.optString("repliedMessage", "");
        n.mApplierId = GroupNotification.readUser(json, "applier");
        n.mConfirmerId = GroupNotification.readUser(json, "confirmer");
        return n;
    }
}
