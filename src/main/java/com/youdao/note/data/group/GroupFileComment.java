/*
 * Holds one comment on a group file and converts it between three forms: a new local comment, a
 * database row and the server's JSON. The private constructor serves fromCursor and
 * fromJsonObject, which fill the fields directly. The public one builds a comment by the current
 * user before the server has given it an id. The commenter is kept as a GroupUserMeta but stored
 * in the row only by user id, so fromCursor looks the user up again.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.database.DataSchema.GROUP_FILE_COMMENT_TABLE;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONObject;

/**
 * A comment on a group file: a row of group_file_comment. The server gives it as
 * {id, groupId, fileId, commenter{userId, name, photo, modifyTime}, content, createTime, parentId,
 * deleted}.
 */
public class GroupFileComment extends BaseGroupComment {
    private static final long serialVersionUID = 1L;

    private long mFileId;

    private GroupFileComment() {
    }

    /**
     * A new comment by the current user, not sent yet.
     */
    public GroupFileComment(String content, long groupId, long fileId, long parentId) {
        mContent = content;
        mGroupId = groupId;
        mFileId = fileId;
        mParentId = parentId;
        // mId stays 0 here, and the creation time is the phone's clock at construction.
        mCreateTime = System.currentTimeMillis();
        // The commenter is the current user, looked up by the application's user id.
        mCommenter = GroupUserMeta.getGroupUserMetaById(YNoteApplication.getInstance().getUserId_2());
    }

    public long getFileId() {
        return mFileId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_FILE_COMMENT_TABLE.COMMENT_ID, mId);
        values.put(GROUP_FILE_COMMENT_TABLE.FILE_ID, mFileId);
        values.put(GROUP_FILE_COMMENT_TABLE.GROUP_ID, mGroupId);
        // Only the commenter's user id is stored. With no commenter, an empty string is stored
        // instead.
        values.put(GROUP_FILE_COMMENT_TABLE.COMMENTER, mCommenter == null ? "" : mCommenter.getUserID());
        values.put(GROUP_FILE_COMMENT_TABLE.CONTENT, mContent == null ? "" : mContent);
        values.put(GROUP_FILE_COMMENT_TABLE.CREATE_TIME, mCreateTime);
        values.put(GROUP_FILE_COMMENT_TABLE.PARENT_ID, mParentId);
        values.put(GROUP_FILE_COMMENT_TABLE.IS_DEL, mDeleted);
        return values;
    }

    public static GroupFileComment fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        GroupFileComment comment = new GroupFileComment();
        comment.mId = helper.getLong(GROUP_FILE_COMMENT_TABLE.COMMENT_ID);
        comment.mFileId = helper.getLong(GROUP_FILE_COMMENT_TABLE.FILE_ID);
        comment.mGroupId = helper.getLong(GROUP_FILE_COMMENT_TABLE.GROUP_ID);
        // The stored user id is turned back into a GroupUserMeta by lookup, so the row does not
        // need the commenter's name or photo.
        comment.mCommenter = GroupUserMeta.getGroupUserMetaById(helper.getString(GROUP_FILE_COMMENT_TABLE.COMMENTER));
        comment.mContent = helper.getString(GROUP_FILE_COMMENT_TABLE.CONTENT);
        comment.mCreateTime = helper.getLong(GROUP_FILE_COMMENT_TABLE.CREATE_TIME);
        comment.mParentId = helper.getLong(GROUP_FILE_COMMENT_TABLE.PARENT_ID);
        comment.mDeleted = helper.getBoolean(GROUP_FILE_COMMENT_TABLE.IS_DEL);
        return comment;
    }

    public static GroupFileComment fromJsonObject(JSONObject json) {
        GroupFileComment comment = new GroupFileComment();
        comment.mId = json.optLong("id", 0);
        comment.mGroupId = json.optLong("groupId", 0);
        comment.mFileId = json.optLong("fileId", 0);
        JSONObject user = json.optJSONObject("commenter");
        if (user != null) {
            // updateGroupUserMeta takes the name, photo and modifyTime from the comment and
            // returns the user's meta. With no commenter object, mCommenter stays null and
            // toContentValues writes an empty id.
            comment.mCommenter = GroupUserMeta.updateGroupUserMeta(user.optString("userId", null),
                    user.optString("name", null), user.optString("photo", null), user.optLong("modifyTime", 0));
        }
        comment.mContent = json.optString("content", "");
        comment.mCreateTime = json.optLong("createTime", 0);
        comment.mParentId = json.optLong("parentId", 0);
        comment.mDeleted = json.optBoolean("deleted", false);
        return comment;
    }
}
