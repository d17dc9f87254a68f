/*
 * Holds one row of note_meta in memory and carries it between the database and the rest of the
 * app: fromCursor and fromCursorHelper read each column into a field, and toContentValues writes
 * the fields back. Columns map one to one onto fields. Extra values live in one JSON string,
 * mProps, which each prop getter parses on every call and putProp rewrites in full. Derived checks
 * combine these: needSync joins the two dirty flags with isMoved, and isReadOnly joins isMyData,
 * an owner check against the signed-in user id, with the collab flag from props. genRelativePath
 * builds the cache path from the id, the domain and the title.
 */
package com.youdao.note.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.database.DataSchema.NOTE_META_TABLE;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meta data of a note or a file entry (a row of note_meta). Values that have no column of their
 * own (tags, summary, shared state ...) are kept in the props JSON.
 */
public class NoteMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * These are the keys inside the props JSON. Renaming one leaves values already saved in rows
     * under the old key, and the getters then read the defaults instead.
     */
    private static final String PROP_TAGS = "tags";
    private static final String PROP_SUMMARY = "summary";
    private static final String PROP_SHARED_STATE = "sharedState";
    private static final String PROP_SHARE_STATE_TIME = "shareStateTime";
    private static final String PROP_COLLAB_ENABLED = "collabEnabled";
    private static final String PROP_COMMENT_ENABLE = "commentEnable";
    private static final String PROP_COMMENT_NUM = "commentNum";
    private static final String PROP_SHARED_KEY = "sharedKey";
    private static final String PROP_PUBLIC_URL = "publicUrl";
    private static final String PROP_MODIFIER = "modifier";
    private static final String PROP_DRAFT = "draft";
    private static final String PROP_HAS_ATTACHMENT = "hasAttachment";
    private static final String PROP_OWNER_VIP_STATE = "ownerVipState";

    private String mNoteId;
    /**
     * This is the notebook as the server last knew it. isMoved compares it with mNoteBook, so
     * changing either one can change needSync.
     */
    private String mServerNoteBook;
    private String mNoteBook;
    private long mCreateTime;
    private long mModifyTime;
    private String mAuthor;
    /**
     * The title starts empty, and fromCursorHelper turns a null column into empty, but setTitle
     * still stores null as given; genRelativePath guards against that.
     */
    private String mTitle = "";
    private int mVersion;
    private long mLastSyncTime;
    private String mSourceUrl;
    /**
     * needSync reads both mDirty and mMetaDirty, and either one alone marks the note for sync.
     */
    private boolean mDirty;
    private boolean mDeleted;
    private long mLength;
    private float mPosYPercent;
    private boolean mIsFavorite;
    private int mEntryType;
    private String mAppKey;
    private String mSDKKey;
    private boolean mMetaDirty;
    private String mChecksum;
    private boolean mEncrypted;
    private boolean mSnippetHandwrite;
    /**
     * Any value but 0 makes genRelativePath append the title's extension to the id.
     */
    private int mDomain;
    private String mTransactionId;
    private long mTransactionTime;
    /**
     * Kept non-null: both setTransmitId and fromCursorHelper turn null into empty.
     */
    private String mTransmitId = "";
    private boolean mPublicShared;
    private String mNamePath;
    private int mEditorType;
    private boolean mSearchEngineEnable;
    /**
     * A null or empty owner means the note is the user's own; see isMyData.
     */
    private String mOwnerId;
    private String mBackgroundId;
    /**
     * JSON object text for the PROP_ values. It defaults to an empty object so that props() parses
     * before anything has been put.
     */
    private String mProps = "{}";

    public String getNoteId() {
        return mNoteId;
    }

    public void setNoteId(String noteId) {
        mNoteId = noteId;
    }

    public void setServerNoteBook(String serverNoteBook) {
        mServerNoteBook = serverNoteBook;
    }

    public String getNoteBook() {
        return mNoteBook;
    }

    public void setNoteBook(String noteBook) {
        mNoteBook = noteBook;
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

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public String getSourceUrl() {
        return mSourceUrl;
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

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public float getPosYPercent() {
        return mPosYPercent;
    }

    public void setPosYPercent(float posYPercent) {
        mPosYPercent = posYPercent;
    }

    public boolean getIsFavorite() {
        return mIsFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public int getEntryType() {
        return mEntryType;
    }

    public void setEntryType(int entryType) {
        mEntryType = entryType;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getSDKKey() {
        return mSDKKey;
    }

    public void setSDKKey(String sdkKey) {
        mSDKKey = sdkKey;
    }

    public boolean isMetaDirty() {
        return mMetaDirty;
    }

    public void setMetaDirty(boolean metaDirty) {
        mMetaDirty = metaDirty;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        mEncrypted = encrypted;
    }

    public int getDomain() {
        return mDomain;
    }

    public void setDomain(int domain) {
        mDomain = domain;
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
        // Null becomes empty, so toContentValues writes an empty string rather than NULL for this
        // column.
        mTransmitId = transmitId == null ? "" : transmitId;
    }

    public boolean isPublicShared() {
        return mPublicShared;
    }

    public void setPublicShared(boolean publicShared) {
        mPublicShared = publicShared;
    }

    public int getEditorType() {
        return mEditorType;
    }

    public void setEditorType(int editorType) {
        mEditorType = editorType;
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

    public String getBackgroundId() {
        return mBackgroundId;
    }

    public void setBackgroundId(String backgroundId) {
        mBackgroundId = backgroundId;
    }

    /**
     * A note without owner, or owned by the signed-in user, is the user's own; others are
     * shared with the user.
     */
    public boolean isMyData() {
        // A null or empty owner id counts as own without asking the application for the user id.
        if (TextUtils.isEmpty(mOwnerId)) {
            return true;
        }
        // The comparison is exact and case-sensitive. If the application's user id is null, equals
        // returns false and the note counts as someone else's.
        return mOwnerId.equals(YNoteApplication.getInstance().getUserId_2());
    }

    /**
     * Moved: the local notebook differs from the one the server knows.
     */
    public boolean isMoved() {
        // An empty server notebook never counts as moved. For example, server "A" and local "B" is
        // moved, server "" and local "B" is not, and server "A" and local "A" is not.
        return !TextUtils.isEmpty(mServerNoteBook) && !TextUtils.equals(mServerNoteBook, mNoteBook);
    }

    public boolean isDraft() {
        // Draft state is read only from props, and it is false when the key is absent.
        return props().optBoolean(PROP_DRAFT, false);
    }

    public boolean needSync() {
        // True when the content or the meta is dirty, or when the notebook changed locally since
        // the server last saw it.
        return mDirty || mMetaDirty || isMoved();
    }

    public void setHasAttachment() {
        putProp(PROP_HAS_ATTACHMENT, true);
    }

    /**
     * Senior state of the owner of a shared note: 1 when the owner is a senior user.
     */
    public int getOwnerVipState() {
        // An absent key gives 0.
        return props().optInt(PROP_OWNER_VIP_STATE, 0);
    }

    /**
     * A note shared with the user that others edit alone.
     */
    public boolean isReadOnly() {
        // Own notes are never read-only. A note with another owner is writable only when props
        // hold collabEnabled set to true.
        return !isMyData() && !isCollabEnabled();
    }

    public String getFormatSize() {
        return StringUtils.formatFileSize(mLength);
    }

    public String[] getTags() {
        // optJSONArray gives null both when the key is missing and when it holds something other
        // than an array. Both cases give an empty tag array.
        JSONArray array = props().optJSONArray(PROP_TAGS);
        if (array == null) {
            return new String[0];
        }
        String[] tags = new String[array.length()];
        for (int i = 0; i < tags.length; i++) {
            // optString turns each element into its string form, so a numeric tag comes back as
            // its digits.
            tags[i] = array.optString(i);
        }
        return tags;
    }

    public void setTags(String[] tags) {
        JSONArray array = new JSONArray();
        // Null tags store an empty array, and getTags then returns an empty array as well.
        if (tags != null) {
            for (String tag : tags) {
                array.put(tag);
            }
        }
        putProp(PROP_TAGS, array);
    }

    public String getSummary() {
        // A missing summary reads as empty. setSummary(null) removes the key, because
        // JSONObject.put with a null value removes the mapping.
        return props().optString(PROP_SUMMARY, "");
    }

    public void setSummary(String summary) {
        putProp(PROP_SUMMARY, summary);
    }

    public int getSharedState() {
        // Sharing state and its time both read 0 when absent.
        return props().optInt(PROP_SHARED_STATE, 0);
    }

    public long getShareStateTime() {
        return props().optLong(PROP_SHARE_STATE_TIME, 0);
    }

    public boolean isCollabEnabled() {
        // False when absent, so a shared note without this key is read-only through isReadOnly.
        return props().optBoolean(PROP_COLLAB_ENABLED, false);
    }

    public boolean isCommentEnable() {
        // Unlike the other flags, comments count as enabled when the key is absent.
        return props().optBoolean(PROP_COMMENT_ENABLE, true);
    }

    public void setCommentEnable(boolean enable) {
        putProp(PROP_COMMENT_ENABLE, enable);
    }

    public int getCommentNum() {
        return props().optInt(PROP_COMMENT_NUM, 0);
    }

    public void setCommentNum(int commentNum) {
        putProp(PROP_COMMENT_NUM, commentNum);
    }

    public String getSharedKey() {
        // This getter, getPublicUrl and getModifier return null, not empty, when the key is
        // absent.
        return props().optString(PROP_SHARED_KEY, null);
    }

    public String getPublicUrl() {
        return props().optString(PROP_PUBLIC_URL, null);
    }

    public String getModifier() {
        return props().optString(PROP_MODIFIER, null);
    }

    private void putProp(String key, Object value) {
        // Each call parses mProps afresh, puts the key and writes the whole object back. If mProps
        // does not parse, props() gives an empty object, so the saved props become an object
        // holding only this key.
        JSONObject props = props();
        try {
            props.put(key, value);
        } catch (JSONException e) {
            // keys are never null
        }
        // Serializing back is what makes the change visible to later getters and to
        // toContentValues. An edit to a parsed object that skips this step is lost.
        mProps = props.toString();
    }

    String getPropsString() {
        // Package-level access to the raw JSON text, without parsing it.
        return mProps;
    }

    void setPropsString(String props) {
        // Null or empty column text becomes an empty object, so props() parses it instead of
        // falling to its error path.
        mProps = TextUtils.isEmpty(props) ? "{}" : props;
    }

    private JSONObject props() {
        try {
            // Returns a new object on each call, so changing the returned object never touches
            // mProps; only putProp saves.
            return new JSONObject(mProps);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Relative path of the note's content under the note cache: the id, and for a file the
     * extension of its title too, so viewers know the type.
     */
    public String genRelativePath() {
        // Domain 0 uses the id alone. For any other domain, the title's last dot decides the
        // extension.
        if (mDomain != 0) {
            int dot = mTitle == null ? -1 : mTitle.lastIndexOf('.');
            // The dot must exist and must not be the last character. With id "abc", title
            // "scan.v2.pdf" gives "abc.pdf", while "draft." or "notes" gives "abc".
            if (dot >= 0 && dot < mTitle.length() - 1) {
                return mNoteId + mTitle.substring(dot);
            }
        }
        return mNoteId;
    }

    public String getIdentityString() {
        // Gives a short label: id "abc", title "Plan" and version 3 give "[abc,Plan,v3]".
        return "[" + mNoteId + "," + mTitle + ",v" + mVersion + "]";
    }

    public ContentValues toContentValues() {
        // Every field except mAppKey is written, and null ones go in as NULL. An update with these
        // values therefore overwrites all those columns of the row.
        ContentValues values = new ContentValues();
        values.put(NOTE_META_TABLE.NOTEID, mNoteId);
        values.put(NOTE_META_TABLE.SERVER_NOTEBOOK, mServerNoteBook);
        values.put(NOTE_META_TABLE.NOTEBOOK, mNoteBook);
        values.put(NOTE_META_TABLE.CREATE_TIME, mCreateTime);
        values.put(NOTE_META_TABLE.MODIFY_TIME, mModifyTime);
        values.put(NOTE_META_TABLE.AUTHOR, mAuthor);
        // Props go in as the raw JSON text and are read back through setPropsString.
        values.put(NOTE_META_TABLE.PROPS, mProps);
        values.put(NOTE_META_TABLE.TITLE, mTitle);
        values.put(NOTE_META_TABLE.VERSION, mVersion);
        values.put(NOTE_META_TABLE.LAST_SYNC_TIME, mLastSyncTime);
        values.put(NOTE_META_TABLE.SOURCE, mSourceUrl);
        values.put(NOTE_META_TABLE.IS_DIRTY, mDirty);
        values.put(NOTE_META_TABLE.IS_DELETED, mDeleted);
        values.put(NOTE_META_TABLE.LENGTH, mLength);
        values.put(NOTE_META_TABLE.POS_Y_PERCENT, mPosYPercent);
        values.put(NOTE_META_TABLE.IS_FAVORITE, mIsFavorite);
        values.put(NOTE_META_TABLE.ENTRY_TYPE, mEntryType);
        // A null app key is left out rather than written as NULL, so an update keeps the value
        // already stored in the row.
        if (mAppKey != null) {
            values.put(NOTE_META_TABLE.APP_KEY, mAppKey);
        }
        values.put(NOTE_META_TABLE.SDK_KEY, mSDKKey);
        values.put(NOTE_META_TABLE.IS_META_DIRTY, mMetaDirty);
        values.put(NOTE_META_TABLE.CHECKSUM, mChecksum);
        values.put(NOTE_META_TABLE.IS_ENCRYPTED, mEncrypted);
        values.put(NOTE_META_TABLE.IS_SNIPPET_HANDWRITE, mSnippetHandwrite);
        values.put(NOTE_META_TABLE.DOMAIN, mDomain);
        values.put(NOTE_META_TABLE.TRANSACTION_ID, mTransactionId);
        values.put(NOTE_META_TABLE.TRANSACTION_TIME, mTransactionTime);
        values.put(NOTE_META_TABLE.TRANSMIT_ID, mTransmitId);
        values.put(NOTE_META_TABLE.PUBLIC_SHARED, mPublicShared);
        values.put(NOTE_META_TABLE.NAME_PATH, mNamePath);
        values.put(NOTE_META_TABLE.NAME_EDITOR_TYPE, mEditorType);
        values.put(NOTE_META_TABLE.SEARCH_ENGINE_ENABLE, mSearchEngineEnable);
        values.put(NOTE_META_TABLE.OWNERID, mOwnerId);
        values.put(NOTE_META_TABLE.BACKGROUND_ID, mBackgroundId);
        return values;
    }

    public static NoteMeta fromCursor(Cursor cursor) {
        // Reads the row the cursor is currently on.
        return fromCursorHelper(new CursorHelper(cursor));
    }

    public static NoteMeta fromCursorHelper(CursorHelper helper) {
        NoteMeta meta = new NoteMeta();
        meta.mNoteId = helper.getString(NOTE_META_TABLE.NOTEID);
        meta.mServerNoteBook = helper.getString(NOTE_META_TABLE.SERVER_NOTEBOOK);
        meta.mNoteBook = helper.getString(NOTE_META_TABLE.NOTEBOOK);
        meta.mCreateTime = helper.getLong(NOTE_META_TABLE.CREATE_TIME);
        meta.mModifyTime = helper.getLong(NOTE_META_TABLE.MODIFY_TIME);
        meta.mAuthor = helper.getString(NOTE_META_TABLE.AUTHOR);
        // This goes through setPropsString, so an empty or null column still yields "{}".
        meta.setPropsString(helper.getString(NOTE_META_TABLE.PROPS));
        String title = helper.getString(NOTE_META_TABLE.TITLE);
        // A null title becomes empty, matching the field's default.
        meta.mTitle = title == null ? "" : title;
        meta.mVersion = helper.getInt(NOTE_META_TABLE.VERSION);
        meta.mLastSyncTime = helper.getLong(NOTE_META_TABLE.LAST_SYNC_TIME);
        meta.mSourceUrl = helper.getString(NOTE_META_TABLE.SOURCE);
        meta.mDirty = helper.getBoolean(NOTE_META_TABLE.IS_DIRTY);
        meta.mDeleted = helper.getBoolean(NOTE_META_TABLE.IS_DELETED);
        meta.mLength = helper.getLong(NOTE_META_TABLE.LENGTH);
        // The value is read as a double and narrowed to the float field.
        meta.mPosYPercent = (float) helper.getDouble(NOTE_META_TABLE.POS_Y_PERCENT);
        meta.mIsFavorite = helper.getBoolean(NOTE_META_TABLE.IS_FAVORITE);
        meta.mEntryType = helper.getInt(NOTE_META_TABLE.ENTRY_TYPE);
        meta.mAppKey = helper.getString(NOTE_META_TABLE.APP_KEY);
        meta.mSDKKey = helper.getString(NOTE_META_TABLE.SDK_KEY);
        meta.mMetaDirty = helper.getBoolean(NOTE_META_TABLE.IS_META_DIRTY);
        meta.mChecksum = helper.getString(NOTE_META_TABLE.CHECKSUM);
        meta.mEncrypted = helper.getBoolean(NOTE_META_TABLE.IS_ENCRYPTED);
        meta.mSnippetHandwrite = helper.getBoolean(NOTE_META_TABLE.IS_SNIPPET_HANDWRITE);
        meta.mDomain = helper.getInt(NOTE_META_TABLE.DOMAIN);
        meta.mTransactionId = helper.getString(NOTE_META_TABLE.TRANSACTION_ID);
        meta.mTransactionTime = helper.getLong(NOTE_META_TABLE.TRANSACTION_TIME);
        // This goes through the setter, so a NULL column becomes empty.
        meta.setTransmitId(helper.getString(NOTE_META_TABLE.TRANSMIT_ID));
        meta.mPublicShared = helper.getBoolean(NOTE_META_TABLE.PUBLIC_SHARED);
        meta.mNamePath = helper.getString(NOTE_META_TABLE.NAME_PATH);
        meta.mEditorType = helper.getInt(NOTE_META_TABLE.NAME_EDITOR_TYPE);
        meta.mSearchEngineEnable = helper.getBoolean(NOTE_META_TABLE.SEARCH_ENGINE_ENABLE);
        meta.mOwnerId = helper.getString(NOTE_META_TABLE.OWNERID);
        meta.mBackgroundId = helper.getString(NOTE_META_TABLE.BACKGROUND_ID);
        return meta;
    }
}
