/*
 * Carries one comment on a file between the server's JSON and the file_comment table.
 * fromJsonObject fills the fields from a server reply, and toContentValues turns them into a row
 * with one column per field, so the two are meant to be used in that order when storing server
 * comments.
 */
package com.youdao.note.data;

import android.content.ContentValues;

import com.youdao.note.datasource.database.DataSchema.FILE_COMMENT_TABLE;

import org.json.JSONObject;

/**
 * A comment on a personal file: a row of file_comment.
 */
public class FileComment extends BaseData {
    private static final long serialVersionUID = 1L;

    private long mId;
    private String mFileId;
    private String mShareToken;
    /**
     * Commenter and content start as empty strings, so a comment built without them still writes
     * non-null values to their columns.
     */
    private String mCommenterId = "";
    private String mContent = "";
    private long mCreateTime;
    private long mModidyTime;
    private long mParentId;
    private int mStatus;
    /**
     * fromJsonObject never sets this, so a comment parsed from JSON is written with IS_OPENED
     * false.
     */
    private boolean mOpened;

    public long getModidyTime() {
        return mModidyTime;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getContent() {
        return mContent;
    }

    public long getParentId() {
        return mParentId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(FILE_COMMENT_TABLE.COMMENT_ID, mId);
        values.put(FILE_COMMENT_TABLE.FILE_ID, mFileId);
        values.put(FILE_COMMENT_TABLE.SHARE_TOKEN, mShareToken);
        values.put(FILE_COMMENT_TABLE.COMMENTER_ID, mCommenterId);
        values.put(FILE_COMMENT_TABLE.CONTENT, mContent);
        values.put(FILE_COMMENT_TABLE.CREATE_TIME, mCreateTime);
        values.put(FILE_COMMENT_TABLE.MODIFY_TIME, mModidyTime);
        values.put(FILE_COMMENT_TABLE.PARENT_ID, mParentId);
        values.put(FILE_COMMENT_TABLE.STATUS, mStatus);
        values.put(FILE_COMMENT_TABLE.IS_OPENED, mOpened);
        return values;
    }

    /**
     * Reads a comment of the server's answer: {id, fileId, shareToken, commenterId, content,
     * createTime, modifyTime, parentId, status}.
     */
    public static FileComment fromJsonObject(JSONObject json) {
        FileComment comment = new FileComment();
        // Missing numeric fields read as 0, including the id and the parent id.
        comment.mId = json.optLong("id", 0);
        // The null fallback leaves the file id and share token null when the reply lacks them.
        comment.mFileId = json.optString("fileId", null);
        comment.mShareToken = json.optString("shareToken", null);
        comment.mCommenterId = json.optString("commenterId", "");
        comment.mContent = json.optString("content", "");
        comment.mCreateTime = json.optLong("createTime", 0);
        // A missing modifyTime falls back to the create time, e.g. {createTime: 1000} gives both
        // times 1000; with neither key both are 0.
        comment.mModidyTime = json.optLong("modifyTime", comment.mCreateTime);
        comment.mParentId = json.optLong("parentId", 0);
        comment.mStatus = json.optInt("status", 0);
        return comment;
    }
}
