/*
 * Holds one group file, folder or note and moves it between the server's JSON (readJson), a
 * database row (readCursor and toContentValues) and a cache path (genRelativePath). The static
 * fromCursor and fromJsonObject first check domain and dir to choose between this class and
 * GroupNoteMeta, then fill the instance they chose. Folder permissions come from two bits of the
 * auth code. Null text fields are written to the database as empty strings.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.GROUP_FILE_META_TABLE;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.io.FileUtils;

import org.json.JSONObject;

/**
 * A file, folder or note of a group: a row of group_file_meta (one per version). The server
 * gives it as JSON with the keys NAME_*.
 */
public class GroupFileMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    public static final String NAME_FILE_ID = "fileId";
    public static final String NAME_GROUP_ID = "groupId";
    public static final String NAME_PARENT_ID = "parentId";
    public static final String NAME_CREATOR = "creator";
    public static final String NAME_MODIFIER = "modifier";
    public static final String NAME_FILE_NAME = "fileName";
    public static final String NAME_FILE_SIZE = "fileSize";
    public static final String NAME_VERSION = "version";
    public static final String NAME_DELETED = "deleted";
    public static final String NAME_CHILD_NUM = "childNum";
    public static final String NAME_DIR = "dir";
    public static final String NAME_CREATE_TIME = "createTime";
    public static final String NAME_LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String NAME_DOMAIN = "domain";
    public static final String NAME_DRAFT = "draft";
    public static final String NAME_TITLE = "title";
    public static final String NAME_DRAFT_ID = "draftId";
    public static final String NAME_COMMENT_NUM = "commentNum";
    public static final String NAME_TRANSMIT_ID = "transmitId";
    public static final String NAME_EDITOR_TYPE = "editorType";
    public static final String NAME_AUTH_CODE = "authCode";
    public static final String NAME_ACCESS_CODE = "accessCode";

    /**
     * Bit of authCode that lets members other than managers write into a folder.
     */
    private static final int AUTH_USER_WRITE = 0b10;

    /**
     * Bit of authCode that lets members other than managers read a folder.
     */
    private static final int AUTH_USER_READ = 0b01;

    protected long mFileID;
    protected long mGroupID;
    protected long mParentID;
    protected String mCreator = "";
    protected String mModifier = "";
    protected String mFileName = "";
    protected long mLength;
    protected int mVersion;
    /**
     * readJson leaves this field, mDownloaded, mHistoryVersion and mDirtyNoteIndexNum untouched,
     * so an object from fromJsonObject has them false or 0. Only readCursor fills them.
     */
    protected boolean mDirty;
    protected boolean mDeleted;
    protected long mChildNum;
    protected boolean mDir;
    protected boolean mDownloaded;
    protected long mCreateTime;
    protected long mLastUpdateTime;
    protected boolean mHistoryVersion;
    /**
     * Domain 1 is the default both for a new object and for JSON without the key. Domain 0 on
     * something that is not a folder marks a group note, as fromCursor and fromJsonObject check.
     */
    protected int mDomain = 1;
    protected boolean mDraft;
    protected String mTitle = "";
    protected long mDraftId;
    protected int mCommentNum;
    protected String mTransmitId = "";
    protected int mEditorType;
    /**
     * 255 has every bit set, so with no auth code both allowUserWrite and allowUserRead return
     * true. readJson uses the same default.
     */
    protected int mAuthCode = 255;
    protected int mDirtyNoteIndexNum;
    protected int mAccessCode;

    public long getFileID() {
        return mFileID;
    }

    public long getGroupID() {
        return mGroupID;
    }

    public void setGroupID(long groupID) {
        mGroupID = groupID;
    }

    public long getParentID() {
        return mParentID;
    }

    public void setParentID(long parentID) {
        mParentID = parentID;
    }

    /**
     * Who changed the file last.
     */
    public GroupUserMeta getModifier() {
        // Looks the user up by the stored id on every call instead of keeping the object.
        return GroupUserMeta.getGroupUserMetaById(mModifier);
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isDir() {
        return mDir;
    }

    public void setDir(boolean dir) {
        mDir = dir;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public int getDomain() {
        return mDomain;
    }

    public boolean isDraft() {
        return mDraft;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getDraftId() {
        return mDraftId;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int commentNum) {
        mCommentNum = commentNum;
    }

    public String getTransmitId() {
        return mTransmitId;
    }

    public void setTransmitId(String transmitId) {
        // Turns null into an empty string. readCursor goes through this setter, so a null column
        // does not reach mTransmitId.
        mTransmitId = transmitId == null ? "" : transmitId;
    }

    public int getEditorType() {
        return mEditorType;
    }

    public String getFormatSize() {
        return StringUtils.formatFileSize(mLength);
    }

    public boolean isImage() {
        // A folder never counts as an image, even with a name like photo.jpg. For files, FileUtils
        // judges by the name.
        return !mDir && FileUtils.isImage(mFileName);
    }

    public boolean allowUserWrite() {
        // Example: authCode 2 (0b10) allows writing but not reading, 1 allows the reverse, 3 or
        // 255 allow both, and 0 allows neither.
        return (mAuthCode & AUTH_USER_WRITE) != 0;
    }

    public boolean allowUserRead() {
        return (mAuthCode & AUTH_USER_READ) != 0;
    }

    /**
     * The file in the group file cache: id, version and the extension of its name.
     */
    public String genRelativePath() {
        String ext = "";
        // lastIndexOf finds the final dot, so report.v2.pdf gives .pdf. A null name gives -1 and
        // no extension.
        int dot = mFileName == null ? -1 : mFileName.lastIndexOf('.');
        // A dot as the last character gives no extension. In group 7, file 42, version 3, the name
        // archive. yields 7/42_3, while report.pdf yields 7/42_3.pdf.
        if (dot >= 0 && dot < mFileName.length() - 1) {
            ext = mFileName.substring(dot);
        }
        // The version is part of the name, so each version has its own cached file under its
        // group's folder.
        return mGroupID + "/" + mFileID + "_" + mVersion + ext;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_FILE_META_TABLE.FILE_ID, mFileID);
        values.put(GROUP_FILE_META_TABLE.GROUP_ID, mGroupID);
        values.put(GROUP_FILE_META_TABLE.PARENT_ID, mParentID);
        // Null text fields are written as empty strings.
        values.put(GROUP_FILE_META_TABLE.CREATOR, mCreator == null ? "" : mCreator);
        values.put(GROUP_FILE_META_TABLE.MODIFIER, mModifier == null ? "" : mModifier);
        values.put(GROUP_FILE_META_TABLE.FILE_NAME, mFileName == null ? "" : mFileName);
        // The pinyin column gets the lower-cased file name, or an empty string when the name is
        // null.
        values.put(GROUP_FILE_META_TABLE.FILE_NAME_PINYIN, mFileName == null ? "" : mFileName.toLowerCase());
        values.put(GROUP_FILE_META_TABLE.FILE_LENGTH, mLength);
        values.put(GROUP_FILE_META_TABLE.VERSION, mVersion);
        values.put(GROUP_FILE_META_TABLE.IS_DIRTY, mDirty);
        values.put(GROUP_FILE_META_TABLE.IS_DEL, mDeleted);
        values.put(GROUP_FILE_META_TABLE.CHILD_NUM, mChildNum);
        values.put(GROUP_FILE_META_TABLE.DIRECTORY, mDir);
        values.put(GROUP_FILE_META_TABLE.DOWNLOADED, mDownloaded);
        values.put(GROUP_FILE_META_TABLE.CREATE_TIME, mCreateTime);
        values.put(GROUP_FILE_META_TABLE.LAST_UPDATE_TIME, mLastUpdateTime);
        values.put(GROUP_FILE_META_TABLE.HISTORY_VERSION, mHistoryVersion);
        values.put(GROUP_FILE_META_TABLE.NAME_DOMAIN, mDomain);
        values.put(GROUP_FILE_META_TABLE.NAME_DRAFT, mDraft);
        values.put(GROUP_FILE_META_TABLE.NAME_TITLE, mTitle == null ? "" : mTitle);
        values.put(GROUP_FILE_META_TABLE.NAME_DRAFT_ID, mDraftId);
        values.put(GROUP_FILE_META_TABLE.NAME_COMMENT_NUM, mCommentNum);
        values.put(GROUP_FILE_META_TABLE.TRANSMIT_ID, mTransmitId);
        values.put(GROUP_FILE_META_TABLE.NAME_EDITOR_TYPE, mEditorType);
        values.put(GROUP_FILE_META_TABLE.NAME_AUTH_CODE, mAuthCode);
        values.put(GROUP_FILE_META_TABLE.DIRTY_NOTE_INDEX_NUM, mDirtyNoteIndexNum);
        values.put(GROUP_FILE_META_TABLE.NAME_ACCESS_CODE, mAccessCode);
        return values;
    }

    /**
     * Reads, under the same column names, every column that toContentValues writes except
     * FILE_NAME_PINYIN, so a row read back restores the same fields.
     */
    protected void readCursor(CursorHelper helper) {
        mFileID = helper.getLong(GROUP_FILE_META_TABLE.FILE_ID);
        mGroupID = helper.getLong(GROUP_FILE_META_TABLE.GROUP_ID);
        mParentID = helper.getLong(GROUP_FILE_META_TABLE.PARENT_ID);
        mCreator = helper.getString(GROUP_FILE_META_TABLE.CREATOR);
        mModifier = helper.getString(GROUP_FILE_META_TABLE.MODIFIER);
        mFileName = helper.getString(GROUP_FILE_META_TABLE.FILE_NAME);
        mLength = helper.getLong(GROUP_FILE_META_TABLE.FILE_LENGTH);
        mVersion = helper.getInt(GROUP_FILE_META_TABLE.VERSION);
        mDirty = helper.getBoolean(GROUP_FILE_META_TABLE.IS_DIRTY);
        mDeleted = helper.getBoolean(GROUP_FILE_META_TABLE.IS_DEL);
        mChildNum = helper.getLong(GROUP_FILE_META_TABLE.CHILD_NUM);
        mDir = helper.getBoolean(GROUP_FILE_META_TABLE.DIRECTORY);
        mDownloaded = helper.getBoolean(GROUP_FILE_META_TABLE.DOWNLOADED);
        mCreateTime = helper.getLong(GROUP_FILE_META_TABLE.CREATE_TIME);
        mLastUpdateTime = helper.getLong(GROUP_FILE_META_TABLE.LAST_UPDATE_TIME);
        mHistoryVersion = helper.getBoolean(GROUP_FILE_META_TABLE.HISTORY_VERSION);
        mDomain = helper.getInt(GROUP_FILE_META_TABLE.NAME_DOMAIN);
        mDraft = helper.getBoolean(GROUP_FILE_META_TABLE.NAME_DRAFT);
        mTitle = helper.getString(GROUP_FILE_META_TABLE.NAME_TITLE);
        mDraftId = helper.getLong(GROUP_FILE_META_TABLE.NAME_DRAFT_ID);
        mCommentNum = helper.getInt(GROUP_FILE_META_TABLE.NAME_COMMENT_NUM);
        setTransmitId(helper.getString(GROUP_FILE_META_TABLE.TRANSMIT_ID));
        mEditorType = helper.getInt(GROUP_FILE_META_TABLE.NAME_EDITOR_TYPE);
        mAuthCode = helper.getInt(GROUP_FILE_META_TABLE.NAME_AUTH_CODE);
        mDirtyNoteIndexNum = helper.getInt(GROUP_FILE_META_TABLE.DIRTY_NOTE_INDEX_NUM);
        mAccessCode = helper.getInt(GROUP_FILE_META_TABLE.NAME_ACCESS_CODE);
    }

    /**
     * Missing keys fall back to 0, false or empty strings, except where a line below says
     * otherwise.
     */
    protected void readJson(JSONObject json) {
        mFileID = json.optLong(NAME_FILE_ID, 0);
        mGroupID = json.optLong(NAME_GROUP_ID, 0);
        mParentID = json.optLong(NAME_PARENT_ID, 0);
        mCreator = json.optString(NAME_CREATOR, "");
        // A missing modifier falls back to the creator, which is why mCreator must be read before
        // this line.
        mModifier = json.optString(NAME_MODIFIER, mCreator);
        mFileName = json.optString(NAME_FILE_NAME, "");
        mLength = json.optLong(NAME_FILE_SIZE, 0);
        mVersion = json.optInt(NAME_VERSION, 0);
        mDeleted = json.optBoolean(NAME_DELETED, false);
        mChildNum = json.optLong(NAME_CHILD_NUM, 0);
        mDir = json.optBoolean(NAME_DIR, false);
        mCreateTime = json.optLong(NAME_CREATE_TIME, 0);
        // A missing lastUpdateTime falls back to createTime, which is why mCreateTime is read
        // first. A file created at 1000 with no update time gets 1000.
        mLastUpdateTime = json.optLong(NAME_LAST_UPDATE_TIME, mCreateTime);
        // The default of 1 matches the field's initial value and the check in fromJsonObject.
        mDomain = json.optInt(NAME_DOMAIN, 1);
        mDraft = json.optBoolean(NAME_DRAFT, false);
        mTitle = json.optString(NAME_TITLE, "");
        mDraftId = json.optLong(NAME_DRAFT_ID, 0);
        mCommentNum = json.optInt(NAME_COMMENT_NUM, 0);
        mTransmitId = json.optString(NAME_TRANSMIT_ID, "");
        mEditorType = json.optInt(NAME_EDITOR_TYPE, 0);
        // The default of 255 keeps both permission bits set.
        mAuthCode = json.optInt(NAME_AUTH_CODE, 255);
        mAccessCode = json.optInt(NAME_ACCESS_CODE, 0);
    }

    /**
     * Reads a row; a group note (domain 0, not a folder) comes back as a GroupNoteMeta.
     */
    public static GroupFileMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        // Domain and directory are read before any object exists, because they decide which class
        // to make. Domain 0 with directory false gives a GroupNoteMeta. Domain 0 with directory
        // true, or domain 1, gives a GroupFileMeta.
        boolean note = helper.getInt(GROUP_FILE_META_TABLE.NAME_DOMAIN) == 0
                && !helper.getBoolean(GROUP_FILE_META_TABLE.DIRECTORY);
        GroupFileMeta meta = note ? new GroupNoteMeta() : new GroupFileMeta();
        // readCursor then runs on whichever instance was made.
        meta.readCursor(helper);
        return meta;
    }

    /**
     * Reads the server's answer; a group note comes back as a GroupNoteMeta.
     */
    public static GroupFileMeta fromJsonObject(JSONObject json) {
        // Makes the same choice as fromCursor, using the JSON defaults. A missing domain counts as
        // 1, so such JSON always gives a plain GroupFileMeta.
        boolean note = json.optInt(NAME_DOMAIN, 1) == 0 && !json.optBoolean(NAME_DIR, false);
        GroupFileMeta meta = note ? new GroupNoteMeta() : new GroupFileMeta();
        meta.readJson(json);
        return meta;
    }

    @Override
    public String toString() {
        // Example: group 7, file 42, version 3 and name report.pdf print [7/42 v3 report.pdf]. An
        // empty or null name leaves the last part blank.
        return "[" + mGroupID + "/" + mFileID + " v" + mVersion + " " + (TextUtils.isEmpty(mFileName) ? "" : mFileName) + "]";
    }
}
