/*
 * Models one group or organization notification and moves it between three forms: the server or
 * push JSON (fromJsonObject), a group_notification row (toContentValues and fromCursor, which
 * write and read the same twelve columns), and display text for role changes. Parsing has a side
 * effect: readUser stores the applier and confirmer through GroupUserMeta.updateGroupUserMeta and
 * keeps only their ids, so getApplier and getConfirmer later load them back by id. The nested
 * message classes share parse, which turns a missing or malformed msg into an empty object so
 * every key lookup falls back to "".
 */
package com.youdao.note.data.group;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.GROUP_NOTIFICATION;
import com.youdao.note.utils.CursorHelper;

import com.youdao.note.YNoteApplication;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification about a group or organization (invitations, applications, changes): a row of
 * group_notification. Server and push give {kind: "group", id, time, groupId, groupName, groupPhoto,
 * orgId, orgName, type, msg, applier{userId, name, photo, modifyTime}, confirmer{...}}.
 */
public class GroupNotification extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * isGroupNotification compares this value with the JSON's "kind" to tell this notification
     * from the personal and task kinds.
     */
    public static final String KIND = "group";

    private String mNotificationID;
    private long mGroupID;
    private String mGroupName;
    private String mGroupPhoto;
    /**
     * Zero when the JSON has no orgId; isOrgNotification treats any positive id as an organization
     * notification.
     */
    private long mOrgId;
    private String mOrgName;
    /**
     * Only the user id is kept here; the name and photo live in group_user, where readUser writes
     * them during parsing.
     */
    private String mApplierId;
    private String mConfirmerId;
    private long mMsgTime;
    private int mType;
    /**
     * Starts true for objects built here or from JSON; only setFull or a stored row read by
     * fromCursor change it.
     */
    private boolean mFull = true;
    private String mMsg;

    public String getNotificationID() {
        return mNotificationID;
    }

    public long getGroupID() {
        return mGroupID;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getOrgName() {
        return mOrgName;
    }

    /**
     * About an organization rather than a group.
     */
    public boolean isOrgNotification() {
        return mOrgId > 0;
    }

    public GroupUserMeta getApplier() {
        // Not null whenever an id is set, since getGroupUserMetaById builds a bare meta holding
        // only the id for a user that is not stored.
        return mApplierId == null ? null : GroupUserMeta.getGroupUserMetaById(mApplierId);
    }

    public GroupUserMeta getConfirmer() {
        return mConfirmerId == null ? null : GroupUserMeta.getGroupUserMetaById(mConfirmerId);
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

    public void setFull(boolean full) {
        mFull = full;
    }

    /**
     * Every field goes out, including IS_FULL as a Boolean; fromCursor reads back the same
     * columns.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_NOTIFICATION.NOTIFICATIONID, mNotificationID);
        values.put(GROUP_NOTIFICATION.GROUPID, mGroupID);
        values.put(GROUP_NOTIFICATION.GROUPNAME, mGroupName);
        values.put(GROUP_NOTIFICATION.APPLIER, mApplierId);
        values.put(GROUP_NOTIFICATION.CONFIRMER, mConfirmerId);
        values.put(GROUP_NOTIFICATION.MSG_TIME, mMsgTime);
        values.put(GROUP_NOTIFICATION.TYPE, mType);
        values.put(GROUP_NOTIFICATION.IS_FULL, mFull);
        values.put(GROUP_NOTIFICATION.MSG, mMsg);
        values.put(GROUP_NOTIFICATION.GROUPPHOTO, mGroupPhoto);
        values.put(GROUP_NOTIFICATION.ORGID, mOrgId);
        values.put(GROUP_NOTIFICATION.ORGNAME, mOrgName);
        return values;
    }

    public static GroupNotification fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        GroupNotification n = new GroupNotification();
        n.mNotificationID = helper.getString(GROUP_NOTIFICATION.NOTIFICATIONID);
        n.mGroupID = helper.getLong(GROUP_NOTIFICATION.GROUPID);
        n.mGroupName = helper.getString(GROUP_NOTIFICATION.GROUPNAME);
        n.mApplierId = helper.getString(GROUP_NOTIFICATION.APPLIER);
        n.mConfirmerId = helper.getString(GROUP_NOTIFICATION.CONFIRMER);
        n.mMsgTime = helper.getLong(GROUP_NOTIFICATION.MSG_TIME);
        n.mType = helper.getInt(GROUP_NOTIFICATION.TYPE);
        n.mFull = helper.getBoolean(GROUP_NOTIFICATION.IS_FULL);
        n.mMsg = helper.getString(GROUP_NOTIFICATION.MSG);
        n.mGroupPhoto = helper.getString(GROUP_NOTIFICATION.GROUPPHOTO);
        n.mOrgId = helper.getLong(GROUP_NOTIFICATION.ORGID);
        n.mOrgName = helper.getString(GROUP_NOTIFICATION.ORGNAME);
        return n;
    }

    /**
     * Stores the user of {userId, name, photo, modifyTime} and gives its id; null when absent.
     */
    static String readUser(JSONObject json, String key) {
        // A missing or non-object value gives null, so the notification keeps a null id and
        // getApplier or getConfirmer then returns null.
        JSONObject user = json.optJSONObject(key);
        if (user == null) {
            return null;
        }
        // Empty name or photo and a zero modifyTime leave what was stored before, as
        // updateGroupUserMeta skips them; the id of the stored meta is what the notification
        // keeps.
        return GroupUserMeta.updateGroupUserMeta(user.optString("userId", null), user.optString("name", null),
                user.optString("photo", null), user.optLong("modifyTime", 0)).getUserID();
    }

    /**
     * A member's role in a group changed: msg is {operator, target, role}.
     */
    public static class ChangeGroupRoleNotification {
        /**
         * Fills member_msg_role with operator, target and the role's display name from
         * GroupMember.getRoleName; any missing key becomes "".
         */
        public static String getMessage(String msg) {
            JSONObject json = parse(msg);
            return YNoteApplication.getInstance().getString(R.string.member_msg_role, json.optString("operator", ""),
                    json.optString("target", ""), GroupMember.getRoleName(json.optString("role", "")));
        }
    }

    /**
     * A member's role in an organization changed: msg is {target, role}.
     */
    public static class ChangeOrgRoleNotification {
        public static String getMessage(String applierName, String msg, String orgName) {
            JSONObject json = parse(msg);
            // Puts applierName in the operator slot and the organization name before the role
            // name, separated by a space: orgName "Sales" and role name R give "Sales R".
            return YNoteApplication.getInstance().getString(R.string.member_msg_role, applierName,
                    json.optString("target", ""), orgName + " " + GroupMember.getRoleName(json.optString("role", "")));
        }
    }

    /**
     * A null msg is parsed as "{}" and malformed text is caught, so callers always get an object
     * and never see JSONException.
     */
    private static JSONObject parse(String msg) {
        try {
            return new JSONObject(msg == null ? "{}" : msg);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static boolean isGroupNotification(JSONObject json) {
        // optString gives "" when kind is absent, so JSON with no kind is never taken as a group
        // notification.
        return KIND.equals(json.optString("kind"));
    }

    /**
     * Absent numbers become 0 and absent strings null; the applier and confirmer are written to
     * group_user here, as a side effect of parsing.
     */
    public static GroupNotification fromJsonObject(JSONObject json) {
        GroupNotification n = new GroupNotification();
        n.mNotificationID = json.optString("id", null);
        n.mMsgTime = json.optLong("time", 0);
        n.mGroupID = json.optLong("groupId", 0);
        n.mGroupName = json.optString("groupName", null);
        n.mGroupPhoto = json.optString("groupPhoto", null);
        n.mOrgId = json.optLong("orgId", 0);
        n.mOrgName = json.optString("orgName", null);
        n.mType = json.optInt("type", 0);
        n.mMsg = json.optString("msg", null);
        n.mApplierId = readUser(json, "applier");
        n.mConfirmerId = readUser(json, "confirmer");
        return n;
    }
}
