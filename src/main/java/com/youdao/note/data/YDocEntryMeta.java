/*
 * Represents one entry of the user's documents, a folder or a note/file, built from a database row
 * by fromCursor or from the server's JSON by fromJsonObject, and turned into a NoteMeta or a
 * NoteBook. Values with no column of their own, such as shared state, comment and collab switches,
 * public url, modifier, source url and tag ids, live in a JSON properties string that each getter
 * parses anew. The parent id and the server parent id are kept apart; when no server parent is
 * known, the conversions use the local parent for both.
 */
package com.youdao.note.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.database.DataSchema.YDOC_ENTRY_META_VIEW;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One entry of the user's documents, a folder or a note/file: a row of the entry view that joins
 * note_books and note_meta, or an entry of the server's answer.
 */
public class YDocEntryMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    public static final String NAME_ID = "id";
    public static final String NAME_OWNER_ID = "ownerId";
    public static final String NAME_VERSION = "version";
    public static final String NAME_NAME = "name";
    public static final String NAME_PARENT_ID = "parentId";
    public static final String NAME_CREATE_TIME = "createTime";
    public static final String NAME_MODIFY_TIME = "modifyTime";
    public static final String NAME_FILE_SIZE = "fileSize";
    public static final String NAME_FAVORITED = "favorited";
    public static final String NAME_DELETED = "deleted";
    public static final String NAME_ENCRYPTED = "encrypted";
    public static final String NAME_ENTRY_TYPE = "entryType";
    public static final String NAME_DOMAIN = "domain";
    public static final String NAME_DIR = "dir";
    public static final String NAME_PUBLIC_SHARED = "publicShared";
    public static final String NAME_TRANSACTION_ID = "transactionId";
    public static final String NAME_TRANSACTION_TIME = "transactionTime";
    public static final String NAME_SEARCH_ENGINE_ENABLE = "searchEngineEnable";
    public static final String NAME_BACKGROUND_ID = "noteBackgroundId";
    public static final String NAME_EDITOR_TYPE = "editorType";
    public static final String NAME_CHECKSUM = "checksum";
    public static final String NAME_SUMMARY = "summary";
    public static final String NAME_PROPERTIES = "properties";
    /**
     * Ids of the note's tags, comma separated (or a JSON array); kept in the props.
     */
    public static final String NAME_TAGS = "tags";

    private String mEntryId;
    private String mOwnerId;
    private int mVersion;
    /**
     * Empty, not null, for a fresh entry and for rows or answers without a name.
     */
    private String mName = "";
    private String mParentId;
    /**
     * May be null from a row; toNoteMeta and toNoteBook then fall back to mParentId.
     */
    private String mServerParentId;
    private long mCreateTime;
    private long mModifyTime;
    private long mFileSize;
    private boolean mFavorited;
    private boolean mDeleted;
    private boolean mEncrypted;
    private int mEntryType;
    private int mDomain;
    /**
     * True for a folder; decides in fromCursor whether a summary is read from props.
     */
    private boolean mDirectory;
    /**
     * Dirty marks content and metaDirty marks the meta as not pushed yet; both come from the row
     * and stay false for entries read from JSON.
     */
    private boolean mDirty;
    private boolean mMetaDirty;
    private boolean mPublicShared;
    /**
     * Never null: setTransmitId turns null into an empty string, and fromJsonObject leaves it
     * empty.
     */
    private String mTransmitId = "";
    private String mTransactionId;
    private long mTransactionTime;
    private boolean mSearchEngineEnable;
    private String mNoteBackGroundId;
    private int mEditorType;
    private String mCheckSum;
    private String mSummary;
    /**
     * Raw JSON of the entry's properties; never null, since setPropsString maps null to empty, and
     * props() treats empty or malformed text as an empty object.
     */
    private String mPropsString = "";

    public String getEntryId() {
        return mEntryId;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getParentId() {
        return mParentId;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public int getEntryType() {
        return mEntryType;
    }

    public int getDomain() {
        return mDomain;
    }

    public boolean isDirectory() {
        return mDirectory;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    public boolean isPublicShared() {
        return mPublicShared;
    }

    public void setTransmitId(String transmitId) {
        mTransmitId = transmitId == null ? "" : transmitId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public long getTransactionTime() {
        return mTransactionTime;
    }

    public String getNoteBackGroundId() {
        return mNoteBackGroundId;
    }

    public int getEditorType() {
        return mEditorType;
    }

    public boolean isSearchEngineEnable() {
        return mSearchEngineEnable;
    }

    /**
     * Defaults to true, so an entry without the key, or with unreadable props, allows comments.
     */
    public boolean isCommentEnable() {
        return props().optBoolean("commentEnable", true);
    }

    public String getCheckSum() {
        return mCheckSum;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setPropsString(String propsString) {
        mPropsString = propsString == null ? "" : propsString;
    }

    /**
     * Parses on every call and returns a new object, so changing the result does not change the
     * entry; on a JSONException it yields an empty object and each getter falls to its default.
     */
    private JSONObject props() {
        try {
            return TextUtils.isEmpty(mPropsString) ? new JSONObject() : new JSONObject(mPropsString);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * 0 when props lack sharedState or cannot be parsed.
     */
    public int getSharedState() {
        return props().optInt("sharedState", 0);
    }

    public boolean isCollabEnabled() {
        return props().optBoolean("collabEnabled", false);
    }

    /**
     * publicUrl, modifier and sourceUrl each give null when absent or when props cannot be parsed.
     */
    public String getPublicUrl() {
        return props().optString("publicUrl", null);
    }

    public String getModifier() {
        return props().optString("modifier", null);
    }

    public String getSourceUrl() {
        return props().optString("sourceUrl", null);
    }

    /**
     * An entry with no owner id counts as the user's own; otherwise the owner must equal the id
     * from the application's getUserId_2.
     */
    public boolean isMyData() {
        if (TextUtils.isEmpty(mOwnerId)) {
            return true;
        }
        return mOwnerId.equals(YNoteApplication.getInstance().getUserId_2());
    }

    /**
     * Same path as the note meta of this entry gives.
     */
    public String genRelativePath() {
        return toNoteMeta().genRelativePath();
    }

    /**
     * Builds a new NoteMeta on each call and copies every field into it, props and both dirty
     * flags included.
     */
    public NoteMeta toNoteMeta() {
        NoteMeta meta = new NoteMeta();
        meta.setNoteId(mEntryId);
        meta.setOwnerId(mOwnerId);
        meta.setVersion(mVersion);
        meta.setTitle(mName);
        meta.setNoteBook(mParentId);
        // With no known server parent the local parent is used for both.
        meta.setServerNoteBook(mServerParentId != null ? mServerParentId : mParentId);
        meta.setCreateTime(mCreateTime);
        meta.setModifyTime(mModifyTime);
        meta.setLength(mFileSize);
        meta.setIsFavorite(mFavorited);
        meta.setDeleted(mDeleted);
        meta.setEncrypted(mEncrypted);
        meta.setEntryType(mEntryType);
        meta.setDomain(mDomain);
        meta.setDirty(mDirty);
        meta.setMetaDirty(mMetaDirty);
        meta.setPublicShared(mPublicShared);
        meta.setTransmitId(mTransmitId);
        meta.setTransactionId(mTransactionId);
        meta.setTransactionTime(mTransactionTime);
        meta.setPropsString(mPropsString);
        meta.setSearchEngineEnable(mSearchEngineEnable);
        meta.setBackgroundId(mNoteBackGroundId);
        meta.setEditorType(mEditorType);
        meta.setChecksum(mCheckSum);
        // A null summary is not passed on, so NoteMeta keeps its own value.
        if (mSummary != null) {
            meta.setSummary(mSummary);
        }
        return meta;
    }

    /**
     * Carries the fields a notebook shares with an entry; favorite, entry type, domain, size, meta
     * dirty, props, background, editor type, checksum and summary are not passed on.
     */
    public NoteBook toNoteBook() {
        NoteBook nb = new NoteBook();
        nb.setNoteBookId(mEntryId);
        nb.setOwnerId(mOwnerId);
        nb.setVersion(mVersion);
        nb.setTitle(mName);
        nb.setParentID(mParentId);
        nb.setServerParentID(mServerParentId != null ? mServerParentId : mParentId);
        nb.setCreateTime(mCreateTime);
        nb.setModifyTime(mModifyTime);
        nb.setDeleted(mDeleted);
        nb.setEncrypted(mEncrypted);
        nb.setDirty(mDirty);
        nb.setPublicShared(mPublicShared);
        nb.setTransmitId(mTransmitId);
        nb.setTransactionId(mTransactionId);
        nb.setTransactionTime(mTransactionTime);
        nb.setSearchEngineEnable(mSearchEngineEnable);
        return nb;
    }

    /**
     * Reads the row the cursor is on without moving or closing it; transmit id and props go
     * through their setters, so null columns become empty strings.
     */
    public static YDocEntryMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        YDocEntryMeta meta = new YDocEntryMeta();
        meta.mEntryId = helper.getString(YDOC_ENTRY_META_VIEW.ENTRY_ID);
        meta.mOwnerId = helper.getString(YDOC_ENTRY_META_VIEW.OWNERID);
        meta.mVersion = helper.getInt(YDOC_ENTRY_META_VIEW.VERSION);
        String name = helper.getString(YDOC_ENTRY_META_VIEW.NAME);
        // A null name column becomes an empty string, keeping mName non-null.
        meta.mName = name == null ? "" : name;
        meta.mParentId = helper.getString(YDOC_ENTRY_META_VIEW.PARENT_ID);
        meta.mServerParentId = helper.getString(YDOC_ENTRY_META_VIEW.SERVER_PARENT_ID);
        meta.mCreateTime = helper.getLong(YDOC_ENTRY_META_VIEW.CREATE_TIME);
        meta.mModifyTime = helper.getLong(YDOC_ENTRY_META_VIEW.MODIFY_TIME);
        meta.mFileSize = helper.getLong(YDOC_ENTRY_META_VIEW.FILE_SIZE);
        meta.mFavorited = helper.getBoolean(YDOC_ENTRY_META_VIEW.IS_FAVORITED);
        meta.mDeleted = helper.getBoolean(YDOC_ENTRY_META_VIEW.IS_DELETED);
        meta.mEncrypted = helper.getBoolean(YDOC_ENTRY_META_VIEW.IS_ENCRYPTED);
        meta.mEntryType = helper.getInt(YDOC_ENTRY_META_VIEW.ENTRY_TYPE);
        meta.mDomain = helper.getInt(YDOC_ENTRY_META_VIEW.DOMAIN);
        meta.mDirectory = helper.getBoolean(YDOC_ENTRY_META_VIEW.IS_DIRECTORY);
        meta.mDirty = helper.getBoolean(YDOC_ENTRY_META_VIEW.IS_DIRTY);
        meta.mMetaDirty = helper.getBoolean(YDOC_ENTRY_META_VIEW.META_DIRTY);
        meta.mPublicShared = helper.getBoolean(YDOC_ENTRY_META_VIEW.IS_PUBLIC_SHARED);
        meta.setTransmitId(helper.getString(YDOC_ENTRY_META_VIEW.TRANSMIT_ID));
        meta.mTransactionId = helper.getString(YDOC_ENTRY_META_VIEW.TRANSACTION_ID);
        meta.mTransactionTime = helper.getLong(YDOC_ENTRY_META_VIEW.TRANSACTION_TIME);
        meta.setPropsString(helper.getString(YDOC_ENTRY_META_VIEW.PROPERTIES));
        meta.mSearchEngineEnable = helper.getBoolean(YDOC_ENTRY_META_VIEW.SEARCH_ENGINE_ENABLE);
        meta.mNoteBackGroundId = helper.getString(YDOC_ENTRY_META_VIEW.NOTE_BACKGROUND_ID);
        meta.mEditorType = helper.getInt(YDOC_ENTRY_META_VIEW.NOTE_EDITOR_TYPE);
        meta.mCheckSum = helper.getString(YDOC_ENTRY_META_VIEW.CHECKSUM);
        // Folders keep a null summary; for notes it comes from the summary key in props, not from
        // a column.
        if (!meta.mDirectory) {
            meta.mSummary = meta.props().optString("summary", null);
        }
        return meta;
    }

    /**
     * Adds an entry for each row of the cursor, and closes nothing.
     */
    public static List<YDocEntryMeta> fillListFromCursor(Cursor cursor, List<YDocEntryMeta> list) {
        // A null cursor adds nothing. Rows are read from the cursor's current position onward, so
        // rows it has already passed are skipped; the list given is the one returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        }
        return list;
    }

    /**
     * Reads an entry of the server's answer (keys NAME_*); sharedState, collabEnabled, commentEnable,
     * publicUrl, modifier and sourceUrl come inside properties.
     */
    public static YDocEntryMeta fromJsonObject(JSONObject json) {
        YDocEntryMeta meta = new YDocEntryMeta();
        meta.mEntryId = json.optString(NAME_ID, null);
        meta.mOwnerId = json.optString(NAME_OWNER_ID, null);
        meta.mVersion = json.optInt(NAME_VERSION, 0);
        meta.mName = json.optString(NAME_NAME, "");
        meta.mParentId = json.optString(NAME_PARENT_ID, null);
        // The server's answer has one parent, so both parent fields start equal.
        meta.mServerParentId = meta.mParentId;
        meta.mCreateTime = json.optLong(NAME_CREATE_TIME, 0);
        meta.mModifyTime = json.optLong(NAME_MODIFY_TIME, 0);
        meta.mFileSize = json.optLong(NAME_FILE_SIZE, 0);
        meta.mFavorited = json.optBoolean(NAME_FAVORITED, false);
        meta.mDeleted = json.optBoolean(NAME_DELETED, false);
        meta.mEncrypted = json.optBoolean(NAME_ENCRYPTED, false);
        meta.mEntryType = json.optInt(NAME_ENTRY_TYPE, 0);
        meta.mDomain = json.optInt(NAME_DOMAIN, 0);
        meta.mDirectory = json.optBoolean(NAME_DIR, false);
        meta.mPublicShared = json.optBoolean(NAME_PUBLIC_SHARED, false);
        // Dirty, metaDirty and transmit id are not read from the answer, so they keep false, false
        // and an empty string.
        meta.mTransactionId = json.optString(NAME_TRANSACTION_ID, null);
        meta.mTransactionTime = json.optLong(NAME_TRANSACTION_TIME, 0);
        meta.mSearchEngineEnable = json.optBoolean(NAME_SEARCH_ENGINE_ENABLE, false);
        meta.mNoteBackGroundId = json.optString(NAME_BACKGROUND_ID, null);
        meta.mEditorType = json.optInt(NAME_EDITOR_TYPE, 0);
        meta.mCheckSum = json.optString(NAME_CHECKSUM, null);
        // Unlike fromCursor, the summary comes from a top-level key and is set for folders too.
        meta.mSummary = json.optString(NAME_SUMMARY, null);
        // A missing or non-object properties value gives an empty object to put the tags into.
        JSONObject props = json.optJSONObject(NAME_PROPERTIES);
        if (props == null) {
            props = new JSONObject();
        }
        // Tags are kept only in props. A JSONArray is taken as it is, a String is split on commas
        // with parts trimmed and empty parts dropped, and any other type gives an empty array.
        // Example: "a, b,,c" gives ["a","b","c"]; a missing key adds no tags entry at all.
        Object tags = json.opt(NAME_TAGS);
        if (tags != null) {
            JSONArray tagIds = tags instanceof JSONArray ? (JSONArray) tags : new JSONArray();
            if (tags instanceof String) {
                for (String tagId : ((String) tags).split(",")) {
                    if (!TextUtils.isEmpty(tagId.trim())) {
                        tagIds.put(tagId.trim());
                    }
                }
            }
            try {
                props.put(NAME_TAGS, tagIds);
            } catch (JSONException e) {
                // the key is never null
            }
        }
        // Stored as text, so each props() call later parses its own copy.
        meta.mPropsString = props.toString();
        return meta;
    }
}
