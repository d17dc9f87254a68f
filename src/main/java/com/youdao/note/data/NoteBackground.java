/*
 * Moves a note background between three forms: a server list entry, a database row and this
 * object. fromJsonObject reads server values, toContentValues writes a row, and fromCursor reads
 * it back. The downloaded flag is not part of the JSON, so it is set locally through setIsDownload
 * and kept only in the row.
 */
package com.youdao.note.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.datasource.database.DataSchema.NOTE_BACKGROUND;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONObject;

/**
 * A background that notes can be shown on: a row of ydoc_background. Its image is downloaded
 * to a file of its own.
 */
public class NoteBackground extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mTmbUrl;
    /**
     * 0: every user may use it; otherwise senior users only.
     */
    private int mPermissionState;
    private boolean mDeleted;
    private long mModifyTime;
    private boolean mIsDownload;
    private String mProps;

    public String getId() {
        return mId;
    }

    public int getPermissionState() {
        return mPermissionState;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public void setIsDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(NOTE_BACKGROUND.ID, mId);
        values.put(NOTE_BACKGROUND.TMB_URL, mTmbUrl);
        values.put(NOTE_BACKGROUND.PERMISSION_STATE, mPermissionState);
        // Booleans are stored as 1 or 0, and fromCursor treats any nonzero value as true, so a row
        // round-trips to the same flags.
        values.put(NOTE_BACKGROUND.IS_DELETED, mDeleted ? 1 : 0);
        values.put(NOTE_BACKGROUND.MODIFY_TIME, mModifyTime);
        values.put(NOTE_BACKGROUND.IS_DOWNLOAD, mIsDownload ? 1 : 0);
        values.put(NOTE_BACKGROUND.PROPS, mProps);
        return values;
    }

    /**
     * Reads the columns of the cursor's current row; the caller positions the cursor first.
     */
    public static NoteBackground fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        NoteBackground background = new NoteBackground();
        background.mId = helper.getString(NOTE_BACKGROUND.ID);
        background.mTmbUrl = helper.getString(NOTE_BACKGROUND.TMB_URL);
        background.mPermissionState = helper.getInt(NOTE_BACKGROUND.PERMISSION_STATE);
        background.mDeleted = helper.getInt(NOTE_BACKGROUND.IS_DELETED) != 0;
        background.mModifyTime = helper.getLong(NOTE_BACKGROUND.MODIFY_TIME);
        background.mIsDownload = helper.getInt(NOTE_BACKGROUND.IS_DOWNLOAD) != 0;
        background.mProps = helper.getString(NOTE_BACKGROUND.PROPS);
        return background;
    }

    /**
     * Reads an entry of the server's background list: {id, tmbUrl, permissionState, deleted,
     * modifyTime, props}.
     */
    public static NoteBackground fromJsonObject(JSONObject json) {
        // mIsDownload stays false here, so a row written from a freshly parsed entry marks the
        // image as not downloaded until setIsDownload changes it.
        NoteBackground background = new NoteBackground();
        background.mId = json.optString("id", null);
        background.mTmbUrl = json.optString("tmbUrl", null);
        // A missing permissionState reads as 0, which by the field's rule opens the background to
        // every user.
        background.mPermissionState = json.optInt("permissionState", 0);
        background.mDeleted = json.optBoolean("deleted", false);
        background.mModifyTime = json.optLong("modifyTime", 0);
        // props arrives as a nested object and is kept as its JSON text; a missing or non-object
        // props gives null.
        JSONObject props = json.optJSONObject("props");
        background.mProps = props == null ? null : props.toString();
        return background;
    }
}
