/*
 * Parses one notification about a shared note from JSON and builds the text to show for it.
 * fromJsonObject reads the required id, time, type and notifying user, the optional file, owner,
 * reply and comment fields, and the nested subUser and objUser objects into UserInfo, then calls
 * parseMsg last because it reads subUser, objUser and fileName. parseMsg fills message from a
 * local string template for the comment, reply and update types, leaves it unset for
 * TYPE_AT_IN_COMMENT, and copies the JSON message for any other type.
 */
package com.youdao.note.data;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShareNotification extends BaseData {

    public static final int TYPE_ADD_COMMENT = 2;

    public static final int TYPE_AT_IN_COMMENT = 3;

    public static final int TYPE_REPLIED_IN_COMMENT = 4;

    public static final int TYPE_UPDATE_NOTE = 5;

    private static final String NAME_ID = "id";

    private static final String NAME_TIME = "time";

    private static final String NAME_TYPE = "notifyType";

    private static final String NAME_MESSAGE = "message";

    private static final String NAME_NOTIFY_USER = "notifyUser";

    private static final String NAME_SUB_USER = "subUser";

    private static final String NAME_OBJ_USER = "objUser";

    private static final String NAME_FILE_ID = "fileId";

    private static final String NAME_FILE_NAME = "fileName";

    private static final String NAME_OWNER_ID = "owner";

    private static final String NAME_REPLIED_MESSAGE = "repliedMessage";

    private static final String NAME_REPLY_ID = "replyId";

    private static final String NAME_COMMENT_ID = "commentId";

    private static final String NAME_USER_ID = "userId";

    private static final String NAME_USER_NAME = "name";

    private static final String NAME_USER_PHOTO = "photo";

    private static final long serialVersionUID = 5458712410306516596L;

    private long notifyId;

    private long notifyTime;

    private int type;

    private String notifyUser;

    private UserInfo subUser;

    private UserInfo objUser;

    private String fileId;

    private String fileName;

    private String ownerId;

    private long replyId;

    private long commentId;

    private String message;

    private String repliedMessage;

    public long getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(String notifyUser) {
        this.notifyUser = notifyUser;
    }

    public UserInfo getSubUser() {
        return subUser;
    }

    public void setSubUser(UserInfo subUser) {
        this.subUser = subUser;
    }

    public UserInfo getObjUser() {
        return objUser;
    }

    public void setObjUser(UserInfo objUser) {
        this.objUser = objUser;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getRepliedMessage() {
        return repliedMessage;
    }

    public void setRepliedMessage(String repliedMessage) {
        this.repliedMessage = repliedMessage;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    private void parseMsg(JSONObject json, int type) {
        switch (type) {
            case TYPE_ADD_COMMENT:
                // Requires subUser, which fromJsonObject sets only when the JSON has a non-empty
                // subUser object; the template receives the sub user's name, then the file name.
                message = String.format(StringUtils.getString(R.string.note_op_comment),
                        subUser.name, fileName);
                break;
            case TYPE_AT_IN_COMMENT:
                // No message is built for this type, so message stays null even when the JSON
                // carries one.
                break;
            case TYPE_REPLIED_IN_COMMENT:
                // Compares the id returned by the application's getUserId_2 with objUser's id; on
                // a match the R.string.wo text replaces objUser's name. TextUtils.equals counts
                // two nulls as equal, and objUser must be set.
                boolean replyMyComment = TextUtils.equals(YNoteApplication.getInstance()
                        .getUserId_2(), objUser.userId);
                message = String.format(StringUtils.getString(R.string.note_op_reply), subUser.name,
                        replyMyComment ? StringUtils.getString(R.string.wo) : objUser.name);
                break;
            case TYPE_UPDATE_NOTE:
                message = String.format(StringUtils.getString(R.string.note_op_update),
                        subUser.name, fileName);
                break;
            default:
                // optString gives an empty string when the key is absent, so this branch never
                // leaves message null.
                message  = json.optString(NAME_MESSAGE);
                break;
        }
    }

    public static MyShareNotification fromJsonObject(JSONObject json) throws JSONException {
        MyShareNotification sn = new MyShareNotification();
        // getLong, getInt and getString throw JSONException when id, time, notifyType or
        // notifyUser is missing or cannot be coerced, so the whole parse fails.
        sn.notifyId = json.getLong(NAME_ID);
        sn.notifyTime = json.getLong(NAME_TIME);
        sn.type = json.getInt(NAME_TYPE);
        sn.notifyUser = json.getString(NAME_NOTIFY_USER);
        // Optional strings here and below become an empty string when absent, and optLong gives 0
        // for replyId and commentId.
        sn.ownerId = json.optString(NAME_OWNER_ID);

        if (json.has(NAME_SUB_USER)) {
            // optJSONObject returns null when the value is not an object, and names() is null for
            // an empty object {}; either case leaves subUser null.
            JSONObject _json = json.optJSONObject(NAME_SUB_USER);
            if (_json != null && _json.names() != null) {
                UserInfo su = new UserInfo();
                // userId is required inside the nested object: a missing one throws and fails the
                // whole parse, while name and photo default to an empty string.
                su.userId = _json.getString(NAME_USER_ID);
                su.name = _json.optString(NAME_USER_NAME);
                su.photo = _json.optString(NAME_USER_PHOTO);
                sn.subUser = su;
            }
        }

        if (json.has(NAME_OBJ_USER)) {
            JSONObject _json = json.optJSONObject(NAME_OBJ_USER);
            if (_json != null && _json.names() != null) {
                UserInfo su = new UserInfo();
                su.userId = _json.getString(NAME_USER_ID);
                su.name = _json.optString(NAME_USER_NAME);
                su.photo = _json.optString(NAME_USER_PHOTO);
                sn.objUser = su;
            }
        }

        sn.fileId = json.optString(NAME_FILE_ID);
        sn.fileName = json.optString(NAME_FILE_NAME);
        sn.replyId = json.optLong(NAME_REPLY_ID);
        sn.commentId = json.optLong(NAME_COMMENT_ID);
        sn.repliedMessage = json.optString(NAME_REPLIED_MESSAGE);
        // Passes the parsed type explicitly; parseMsg writes message on this same object.
        sn.parseMsg(json, sn.type);
        return sn;
    }

    /**
     * Plain holder for a nested user; private, so only this class builds or reads it.
     */
    private static class UserInfo {
        public String userId = null;
        public String name = null;
        public String photo = null;
    }
}
