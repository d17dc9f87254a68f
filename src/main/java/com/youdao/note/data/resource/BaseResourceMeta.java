/*
 * Holds a note resource's meta and converts it to and from a resource_meta row, with fromCursor
 * picking the subclass by the stored type. Values with columns are plain fields. Src, url, package
 * id and group id live in one JSON text, which each read parses and each write rewrites whole. The
 * type also sets the local type. copy makes a deep copy through Java serialization, so a field
 * that cannot be serialized makes it throw.
 */
package com.youdao.note.data.resource;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.database.DataSchema.RESOURCE_META_TABLE;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Meta data of a resource of a note (image, attachment, audio, todo ...), a row of resource_meta.
 * Values without a column of their own (src, url, ...) are kept in the props JSON.
 */
public class BaseResourceMeta extends BaseData implements IResourceMeta {
    private static final long serialVersionUID = 1L;

    /**
     * Keys inside the props JSON.
     */
    private static final String PROP_SRC = "src";
    private static final String PROP_URL = "url";
    private static final String PROP_PACKAGE_ID = "packageId";
    private static final String PROP_GROUP_ID = "groupId";

    private String mResourceId;
    private String mNoteId;
    /**
     * File name and transmit id start as empty text and props as an empty JSON object, so a new
     * meta writes no nulls for them.
     */
    private String mFileName = "";
    private long mLength;
    private int mVersion;
    private boolean mDirty;
    private int mType;
    private boolean mDownloaded;
    private long mModifyTime;
    private String mTransmitId = "";
    /**
     * -1 marks the value as unset. The constructor replaces it with the type, and toContentValues
     * writes the type for any negative value.
     */
    private int mLocalType = -1;
    private int mUsage;
    private String mProps = "{}";

    public BaseResourceMeta(int type) {
        mType = type;
        mLocalType = type;
    }

    @Override
    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public String getNoteId() {
        return mNoteId;
    }

    public void setNoteId(String noteId) {
        mNoteId = noteId;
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

    public int getType() {
        return mType;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        mModifyTime = modifyTime;
    }

    public String getTransmitId() {
        return mTransmitId;
    }

    public void setTransmitId(String transmitId) {
        // Null becomes empty text, so the transmit id is never null; fromCursor goes through here
        // for the same reason.
        mTransmitId = transmitId == null ? "" : transmitId;
    }

    public void setSrc(String src) {
        putProp(PROP_SRC, src);
    }

    public String getUrl() {
        return props().optString(PROP_URL, null);
    }

    public void setUrl(String url) {
        putProp(PROP_URL, url);
    }

    /**
     * Id of the character package of a handwrite resource.
     */
    public String getPackageId() {
        // Falls back to the resource id when no package id is stored.
        return props().optString(PROP_PACKAGE_ID, mResourceId);
    }

    /**
     * The group whose note the resource belongs to.
     */
    public long getGroupId() {
        // Returns -1 when no group id is stored or the props text does not parse.
        return props().optLong(PROP_GROUP_ID, -1);
    }

    public void setGroupId(long groupId) {
        putProp(PROP_GROUP_ID, groupId);
    }

    /**
     * A copy that shares nothing with this meta.
     */
    public BaseResourceMeta copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Writes the whole object, subclass fields included, then reads it back as a new
            // object of the same class.
            out.writeObject(this);
            out.close();
            return (BaseResourceMeta) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Any failure, such as a field that cannot be serialized, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes the resource's row and its file.
     */
    public boolean remove(DataSource dataSource) {
        return dataSource.deleteResource(this);
    }

    private JSONObject props() {
        try {
            // Parsed fresh on each call, so changes to the returned object are lost unless putProp
            // stores them back.
            return new JSONObject(mProps);
        } catch (JSONException e) {
            // Malformed props read as empty, so every optional getter falls back to its default.
            return new JSONObject();
        }
    }

    protected long getLongProp(String key) {
        return props().optLong(key, 0);
    }

    protected void putProp(String key, Object value) {
        JSONObject props = props();
        try {
            // In org.json, putting a null value removes the key, so setUrl(null) clears the url.
            props.put(key, value);
        } catch (JSONException e) {
            // keys are never null
        }
        // The whole props text is rewritten. If it was malformed, its earlier content is dropped
        // and only the new key remains.
        mProps = props.toString();
    }

    /**
     * The file of the resource under its type's cache: its id and the extension of its file name.
     */
    public String genRelativePath() {
        // The extension is used only when a dot exists and is not the last character. For example,
        // id r1 with photo.png gives r1.png, while a name like notes. or one with no dot gives
        // just r1.
        int dot = mFileName == null ? -1 : mFileName.lastIndexOf('.');
        if (dot >= 0 && dot < mFileName.length() - 1) {
            return mResourceId + mFileName.substring(dot);
        }
        return mResourceId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(RESOURCE_META_TABLE.RESOURCE_ID, mResourceId);
        values.put(RESOURCE_META_TABLE.NOTEID, mNoteId);
        values.put(RESOURCE_META_TABLE.FILE_NAME, mFileName == null ? "" : mFileName);
        values.put(RESOURCE_META_TABLE.FILE_LENGTH, mLength);
        values.put(RESOURCE_META_TABLE.VERSION, mVersion);
        values.put(RESOURCE_META_TABLE.IS_DIRTY, mDirty);
        values.put(RESOURCE_META_TABLE.TYPE, mType);
        values.put(RESOURCE_META_TABLE.PROPS, mProps);
        values.put(RESOURCE_META_TABLE.DOWNLOADED, mDownloaded);
        values.put(RESOURCE_META_TABLE.MODIFY_TIME, mModifyTime);
        values.put(RESOURCE_META_TABLE.TRANSMIT_ID, mTransmitId);
        values.put(RESOURCE_META_TABLE.LOCAL_TYPE, mLocalType < 0 ? mType : mLocalType);
        values.put(RESOURCE_META_TABLE.USAGE, mUsage);
        return values;
    }

    /**
     * Reads a row into the meta class of its type.
     */
    public static BaseResourceMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        // The type is read first because it decides which subclass is built before the other
        // columns are filled in.
        int type = helper.getInt(RESOURCE_META_TABLE.TYPE);
        BaseResourceMeta meta = newMeta(type);
        meta.mResourceId = helper.getString(RESOURCE_META_TABLE.RESOURCE_ID);
        meta.mNoteId = helper.getString(RESOURCE_META_TABLE.NOTEID);
        meta.mFileName = helper.getString(RESOURCE_META_TABLE.FILE_NAME);
        meta.mLength = helper.getLong(RESOURCE_META_TABLE.FILE_LENGTH);
        meta.mVersion = helper.getInt(RESOURCE_META_TABLE.VERSION);
        meta.mDirty = helper.getBoolean(RESOURCE_META_TABLE.IS_DIRTY);
        String props = helper.getString(RESOURCE_META_TABLE.PROPS);
        // Null or empty props become an empty object, so later parsing starts from valid JSON.
        meta.mProps = TextUtils.isEmpty(props) ? "{}" : props;
        meta.mDownloaded = helper.getBoolean(RESOURCE_META_TABLE.DOWNLOADED);
        meta.mModifyTime = helper.getLong(RESOURCE_META_TABLE.MODIFY_TIME);
        meta.setTransmitId(helper.getString(RESOURCE_META_TABLE.TRANSMIT_ID));
        // The stored local type is taken as it is, even when negative; toContentValues then writes
        // the type in its place.
        meta.mLocalType = helper.getInt(RESOURCE_META_TABLE.LOCAL_TYPE);
        meta.mUsage = helper.getInt(RESOURCE_META_TABLE.USAGE);
        return meta;
    }

    private static BaseResourceMeta newMeta(int type) {
        // Types 0, 2, 6 and 11 map to their subclasses. Any other type gets a plain base meta that
        // still carries its number.
        switch (type) {
            case 0:
                return new ImageResourceMeta();
            case 2:
                return new AudioResourceMeta();
            case 6:
                return new TodoResourceMeta();
            case 11:
                return new ShorthandResourceMeta();
            default:
                return new BaseResourceMeta(type);
        }
    }
}
