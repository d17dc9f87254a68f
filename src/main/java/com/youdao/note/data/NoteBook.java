/*
 * Carries a notebook between the database and the rest of the app: fromCursor and fromCursorHelper
 * read a note_books row into the fields, toContentValues writes them back as a full row, and
 * toRootContentValues writes the smaller column set of the root folder. A null parent is stored as
 * the local root id, and null props or transmit ids become empty strings. needtoDownload and
 * isMoved derive sync decisions from the version and parent fields.
 */
package com.youdao.note.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.datasource.database.DataSchema.NOTE_BOOKS_TABLE;
import com.youdao.note.datasource.database.DataSchema.ROOT_NOTEBOOK_TABLE;
import com.youdao.note.utils.CursorHelper;

/**
 * Meta data of a notebook (folder), a row of note_books; the root folder is a row of
 * root_note_books.
 */
public class NoteBook extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mNoteBookId;
    /**
     * Server version of the notebook; needtoDownload compares it with mDownloadVersion to tell
     * whether an offline copy is stale.
     */
    private int mVersion;
    private long mCreateTime;
    private long mModifyTime;
    /**
     * fromCursorHelper maps a null title column to empty, though setTitle itself accepts null.
     */
    private String mTitle = "";
    private int mNoteNumber;
    /**
     * True while local changes are still unsent; notebooks from DataFactory start dirty.
     */
    private boolean mDirty;
    private boolean mDeleted;
    private long mLastSyncTime;
    /**
     * Local parent; null means top level and is written as the local root id.
     */
    private String mParentID;
    /**
     * Parent as the server last knew it; isMoved compares it with mParentID.
     */
    private String mServerParentID;
    private int mType;
    /**
     * fromCursorHelper can still load null here, which both writers turn into an empty string.
     */
    private String mProps = "";
    /**
     * Marks the notebook for offline use; needtoDownload returns false whenever this is false.
     */
    private boolean mOffline;
    private boolean mNotesAllDownloaded;
    /**
     * Version at which the notes were last fully downloaded, stored in DOWNLOAD_SUCC_VERSION.
     */
    private int mDownloadVersion;
    private boolean mEncrypted;
    private String mTransactionId;
    private long mTransactionTime;
    /**
     * Kept non-null: the initializer is empty, setTransmitId maps null to empty, and
     * fromCursorHelper goes through that setter.
     */
    private String mTransmitId = "";
    private long mSubDirNumber;
    private boolean mPublicShared;
    private String mNamePath;
    private boolean mSearchEngineEnable;
    private String mOwnerId;

    public String getNoteBookId() {
        return mNoteBookId;
    }

    public void setNoteBookId(String noteBookId) {
        mNoteBookId = noteBookId;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        mModifyTime = modifyTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getNoteNumber() {
        return mNoteNumber;
    }

    public void setNoteNumber(int noteNumber) {
        mNoteNumber = noteNumber;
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

    public String getParentID() {
        return mParentID;
    }

    public void setParentID(String parentID) {
        mParentID = parentID;
    }

    public void setServerParentID(String serverParentID) {
        mServerParentID = serverParentID;
    }

    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public boolean isNotesAllDownloaded() {
        return mNotesAllDownloaded;
    }

    public void setNotesAllDownloaded(boolean notesAllDownloaded) {
        mNotesAllDownloaded = notesAllDownloaded;
    }

    /**
     * An offline notebook needs a download when its notes were not all fetched, or the notebook
     * changed on the server since the last full download.
     */
    public boolean needtoDownload() {
        // Example: offline, all downloaded, download version 3 and version 5 gives true; with both
        // versions 5 it gives false; a notebook that is not offline gives false whatever its
        // versions.
        return mOffline && (!mNotesAllDownloaded || mDownloadVersion < mVersion);
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        mEncrypted = encrypted;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public long getTransactionTime() {
        return mTransactionTime;
    }

    public void setTransactionTime(long transactionTime) {
        mTransactionTime = transactionTime;
    }

    public String getTransmitId() {
        return mTransmitId;
    }

    public void setTransmitId(String transmitId) {
        // Null becomes empty so the TRANSMIT_ID column and getTransmitId never carry null.
        mTransmitId = transmitId == null ? "" : transmitId;
    }

    public long getSubDirNumber() {
        return mSubDirNumber;
    }

    public void setSubDirNumber(long subDirNumber) {
        mSubDirNumber = subDirNumber;
    }

    public boolean isPublicShared() {
        return mPublicShared;
    }

    public void setPublicShared(boolean publicShared) {
        mPublicShared = publicShared;
    }

    public boolean isSearchEngineEnable() {
        return mSearchEngineEnable;
    }

    public void setSearchEngineEnable(boolean searchEngineEnable) {
        mSearchEngineEnable = searchEngineEnable;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    /**
     * Moved: the local parent differs from the one the server knows.
     */
    public boolean isMoved() {
        // An empty or null server parent never counts as moved; e.g. server parent A with local
        // parent B gives true, A with A gives false.
        return !TextUtils.isEmpty(mServerParentID) && !TextUtils.equals(mServerParentID, mParentID);
    }

    /**
     * Builds a short label of id, title and version, e.g. [id,title,v3].
     */
    public String getIdentityString() {
        return "[" + mNoteBookId + "," + mTitle + ",v" + mVersion + "]";
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(NOTE_BOOKS_TABLE.NOTEBOOK, mNoteBookId);
        values.put(NOTE_BOOKS_TABLE.VERSION, mVersion);
        values.put(NOTE_BOOKS_TABLE.CREATE_TIME, mCreateTime);
        values.put(NOTE_BOOKS_TABLE.MODIFY_TIME, mModifyTime);
        values.put(NOTE_BOOKS_TABLE.TITLE, mTitle);
        values.put(NOTE_BOOKS_TABLE.NOTE_NUMBER, mNoteNumber);
        values.put(NOTE_BOOKS_TABLE.IS_DIRTY, mDirty);
        values.put(NOTE_BOOKS_TABLE.IS_DELETED, mDeleted);
        values.put(NOTE_BOOKS_TABLE.LAST_SYNC_TIME, mLastSyncTime);
        // a notebook made with no parent (the default notebook, imported folders) sits at the top
        values.put(NOTE_BOOKS_TABLE.PARENT, mParentID == null ? ROOT_NOTEBOOK_TABLE.LOCAL_ROOT_ID : mParentID);
        values.put(NOTE_BOOKS_TABLE.SERVER_PARENT, mServerParentID);
        values.put(NOTE_BOOKS_TABLE.TYPE, mType);
        // Writes empty text when props is null, which can happen after fromCursorHelper reads a
        // null column.
        values.put(NOTE_BOOKS_TABLE.PROPS, mProps == null ? "" : mProps);
        values.put(NOTE_BOOKS_TABLE.IS_OFFLINE, mOffline);
        values.put(NOTE_BOOKS_TABLE.IS_NOTES_ALL_DOWNLOADED, mNotesAllDownloaded);
        values.put(NOTE_BOOKS_TABLE.DOWNLOAD_SUCC_VERSION, mDownloadVersion);
        values.put(NOTE_BOOKS_TABLE.IS_ENCRYPTED, mEncrypted);
        values.put(NOTE_BOOKS_TABLE.TRANSACTION_ID, mTransactionId);
        values.put(NOTE_BOOKS_TABLE.TRANSACTION_TIME, mTransactionTime);
        values.put(NOTE_BOOKS_TABLE.TRANSMIT_ID, mTransmitId);
        values.put(NOTE_BOOKS_TABLE.SUB_DIR_NUMBER, mSubDirNumber);
        values.put(NOTE_BOOKS_TABLE.PUBLIC_SHARED, mPublicShared);
        // mNamePath has no getter or setter, so it only passes from a row read by fromCursorHelper
        // to a row written here.
        values.put(NOTE_BOOKS_TABLE.NAME_PATH, mNamePath);
        values.put(NOTE_BOOKS_TABLE.SEARCH_ENGINE_ENABLE, mSearchEngineEnable);
        values.put(NOTE_BOOKS_TABLE.OWNERID, mOwnerId);
        return values;
    }

    /**
     * The columns of root_note_books, which has fewer of them.
     */
    public ContentValues toRootContentValues() {
        // Leaves out the parent, encryption, transaction, transmit, sub-folder, sharing, name
        // path, search and owner columns, which root_note_books does not take.
        ContentValues values = new ContentValues();
        // A notebook with no id is stored under the local root id, so the root row always has a
        // key.
        values.put(ROOT_NOTEBOOK_TABLE.NOTEBOOK, mNoteBookId == null ? ROOT_NOTEBOOK_TABLE.LOCAL_ROOT_ID : mNoteBookId);
        values.put(ROOT_NOTEBOOK_TABLE.VERSION, mVersion);
        values.put(ROOT_NOTEBOOK_TABLE.CREATE_TIME, mCreateTime);
        values.put(ROOT_NOTEBOOK_TABLE.MODIFY_TIME, mModifyTime);
        values.put(ROOT_NOTEBOOK_TABLE.TITLE, mTitle);
        values.put(ROOT_NOTEBOOK_TABLE.NOTE_NUMBER, mNoteNumber);
        values.put(ROOT_NOTEBOOK_TABLE.IS_DIRTY, mDirty);
        values.put(ROOT_NOTEBOOK_TABLE.IS_DELETED, mDeleted);
        values.put(ROOT_NOTEBOOK_TABLE.LAST_SYNC_TIME, mLastSyncTime);
        values.put(ROOT_NOTEBOOK_TABLE.TYPE, mType);
        values.put(ROOT_NOTEBOOK_TABLE.PROPS, mProps == null ? "" : mProps);
        values.put(ROOT_NOTEBOOK_TABLE.IS_OFFLINE, mOffline);
        values.put(ROOT_NOTEBOOK_TABLE.IS_NOTES_ALL_DOWNLOADED, mNotesAllDownloaded);
        values.put(ROOT_NOTEBOOK_TABLE.DOWNLOAD_SUCC_VERSION, mDownloadVersion);
        return values;
    }

    /**
     * Reads the cursor's current row; the caller moves the cursor first.
     */
    public static NoteBook fromCursor(Cursor cursor) {
        return fromCursorHelper(new CursorHelper(cursor));
    }

    /**
     * Takes a ready CursorHelper; fromCursor wraps a plain cursor and delegates here, so both give
     * the same result.
     */
    public static NoteBook fromCursorHelper(CursorHelper helper) {
        NoteBook nb = new NoteBook();
        nb.mNoteBookId = helper.getString(NOTE_BOOKS_TABLE.NOTEBOOK);
        nb.mVersion = helper.getInt(NOTE_BOOKS_TABLE.VERSION);
        nb.mCreateTime = helper.getLong(NOTE_BOOKS_TABLE.CREATE_TIME);
        nb.mModifyTime = helper.getLong(NOTE_BOOKS_TABLE.MODIFY_TIME);
        String title = helper.getString(NOTE_BOOKS_TABLE.TITLE);
        // A null title column becomes empty, keeping getTitle non-null for rows read here.
        nb.mTitle = title == null ? "" : title;
        nb.mNoteNumber = helper.getInt(NOTE_BOOKS_TABLE.NOTE_NUMBER);
        nb.mDirty = helper.getBoolean(NOTE_BOOKS_TABLE.IS_DIRTY);
        nb.mDeleted = helper.getBoolean(NOTE_BOOKS_TABLE.IS_DELETED);
        nb.mLastSyncTime = helper.getLong(NOTE_BOOKS_TABLE.LAST_SYNC_TIME);
        nb.mParentID = helper.getString(NOTE_BOOKS_TABLE.PARENT);
        nb.mServerParentID = helper.getString(NOTE_BOOKS_TABLE.SERVER_PARENT);
        nb.mType = helper.getInt(NOTE_BOOKS_TABLE.TYPE);
        // Props is copied as read and may be null here; both writers turn null into an empty
        // string.
        nb.mProps = helper.getString(NOTE_BOOKS_TABLE.PROPS);
        nb.mOffline = helper.getBoolean(NOTE_BOOKS_TABLE.IS_OFFLINE);
        nb.mNotesAllDownloaded = helper.getBoolean(NOTE_BOOKS_TABLE.IS_NOTES_ALL_DOWNLOADED);
        nb.mDownloadVersion = helper.getInt(NOTE_BOOKS_TABLE.DOWNLOAD_SUCC_VERSION);
        nb.mEncrypted = helper.getBoolean(NOTE_BOOKS_TABLE.IS_ENCRYPTED);
        nb.mTransactionId = helper.getString(NOTE_BOOKS_TABLE.TRANSACTION_ID);
        nb.mTransactionTime = helper.getLong(NOTE_BOOKS_TABLE.TRANSACTION_TIME);
        // Goes through the setter so a null TRANSMIT_ID column becomes an empty string.
        nb.setTransmitId(helper.getString(NOTE_BOOKS_TABLE.TRANSMIT_ID));
        nb.mSubDirNumber = helper.getLong(NOTE_BOOKS_TABLE.SUB_DIR_NUMBER);
        nb.mPublicShared = helper.getBoolean(NOTE_BOOKS_TABLE.PUBLIC_SHARED);
        nb.mNamePath = helper.getString(NOTE_BOOKS_TABLE.NAME_PATH);
        nb.mSearchEngineEnable = helper.getBoolean(NOTE_BOOKS_TABLE.SEARCH_ENGINE_ENABLE);
        nb.mOwnerId = helper.getString(NOTE_BOOKS_TABLE.OWNERID);
        return nb;
    }
}
