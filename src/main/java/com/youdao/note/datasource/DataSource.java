/*
 * Gives the rest of the app one entry point for local storage: SQLite tables kept per signed-in
 * account, file caches for note bodies, resources, thumbnails and group data, and JSON files for
 * group tasks. Every database call goes through db(), which reads the current user id on each call
 * and opens or reuses that account's helper, so switching accounts redirects later calls without
 * rebuilding this object. Whole-row saves go through replace (insert, replacing a row that clashes
 * on a unique key), and note and notebook saves then recount notebook totals through
 * adjustNoteBookCount. Multi-statement work that must be atomic uses beginTransaction,
 * setTransactionSuccessful and endTransaction, which callers must pair while one account stays
 * signed in.
 */
package com.youdao.note.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.AccountData;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.data.BindTeamData;
import com.youdao.note.data.FileComment;
import com.youdao.note.data.GroupExt;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.data.SignInData;
import com.youdao.note.data.Snippet;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Tag;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupDeptMeta;
import com.youdao.note.data.group.GroupMemberViewData;
import com.youdao.note.data.group.GroupNotification;
import com.youdao.note.data.group.GroupPersonalNotification;
import com.youdao.note.data.group.GroupPushCancelEntity;
import com.youdao.note.data.group.GroupTaskNotification;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.data.group.P2PGroup;
import com.youdao.note.data.group.P2PSessionEntryItem;
import com.youdao.note.data.group.GroupUserRealInfo;
import com.youdao.note.data.group.taskmgmt.GtaskComment;
import com.youdao.note.data.group.taskmgmt.GtaskMeta;
import com.youdao.note.data.group.taskmgmt.GtasklistMeta;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.data.resource.AbstractResource;
import com.youdao.note.data.resource.AudioResource;
import com.youdao.note.data.resource.AudioResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.GeneralResource;
import com.youdao.note.data.resource.ShorthandResource;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.database.DataSchema;
import com.youdao.note.datasource.database.DataSchema.AUTH_TABLE;
import com.youdao.note.datasource.database.DataSchema.FILE_COMMENT_TABLE;
import com.youdao.note.datasource.database.DataSchema.DEPT_MEMBERS;
import com.youdao.note.datasource.database.DataSchema.GROUP;
import com.youdao.note.datasource.database.DataSchema.GROUP_DEPT;
import com.youdao.note.datasource.database.DataSchema.GROUP_DEPT_EXT;
import com.youdao.note.datasource.database.DataSchema.GROUP_CHAT_MSG;
import com.youdao.note.datasource.database.DataSchema.GROUP_EXT;
import com.youdao.note.datasource.database.DataSchema.GROUP_FILE_COMMENT_TABLE;
import com.youdao.note.datasource.database.DataSchema.GROUP_FILE_META_TABLE;
import com.youdao.note.datasource.database.DataSchema.GROUP_MEMBERS;
import com.youdao.note.datasource.database.DataSchema.GROUP_NOTIFICATION;
import com.youdao.note.datasource.database.DataSchema.GROUP_PERSONAL_NOTIFICATION;
import com.youdao.note.datasource.database.DataSchema.GROUP_TASK_NOTIFICATION;
import com.youdao.note.datasource.database.DataSchema.GROUP_PUSH_CANCEL_ENTITY_TABLE;
import com.youdao.note.datasource.database.DataSchema.GROUP_USER;
import com.youdao.note.datasource.database.DataSchema.GROUP_USER_REAL_INFO;
import com.youdao.note.datasource.database.DataSchema.NOTE_BACKGROUND;
import com.youdao.note.datasource.database.DataSchema.NOTE_BOOKS_TABLE;
import com.youdao.note.datasource.database.DataSchema.SIGN_IN_TABLE;
import com.youdao.note.datasource.database.DataSchema.SYNC_FILE_COMMENT_INFO_TABLE;
import com.youdao.note.datasource.database.DataSchema.NOTE_CONTENT_VERSION_TABLE;
import com.youdao.note.datasource.database.DataSchema.NOTE_META_TABLE;
import com.youdao.note.datasource.database.DataSchema.ORGANIZATION;
import com.youdao.note.datasource.database.DataSchema.ORG_MEMBERS;
import com.youdao.note.datasource.database.DataSchema.P2P_CHAT_MSG;
import com.youdao.note.datasource.database.DataSchema.P2P_CHAT_SESSION;
import com.youdao.note.datasource.database.DataSchema.RESOURCE_META_TABLE;
import com.youdao.note.datasource.database.DataSchema.ROOT_NOTEBOOK_TABLE;
import com.youdao.note.datasource.database.DataSchema.SYNC_INFO;
import com.youdao.note.datasource.database.DataSchema.USER_TABLE;
import com.youdao.note.datasource.database.DataSchema.YDOC_ENTRY_META_VIEW;
import com.youdao.note.datasource.localcache.BaseResourceCache;
import com.youdao.note.datasource.localcache.EditorNoteCache;
import com.youdao.note.datasource.localcache.GroupChatMsgCache;
import com.youdao.note.datasource.localcache.GroupFileCache;
import com.youdao.note.datasource.localcache.GroupInfoCache;
import com.youdao.note.datasource.localcache.GroupNoteCache;
import com.youdao.note.datasource.localcache.NoteCache;
import com.youdao.note.datasource.localcache.NotificationCache;
import com.youdao.note.datasource.localcache.OrgInfoCache;
import com.youdao.note.datasource.localcache.ResourceCache;
import com.youdao.note.datasource.localcache.TempFileCache;
import com.youdao.note.datasource.localcache.ThumbnailCache;
import com.youdao.note.datasource.localcache.UserInfoCache;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local data: the SQLite database laid out by DataSchema, one for each account
 * ("<user id>.db", the signed-out user's too), and the file caches under the app's files dir.
 * YNoteApplication holds the one instance.
 */
public class DataSource {
    /**
     * Each account's database file is its user id plus this suffix, e.g. user "abc" opens
     * "abc.db"; deleteLocalData builds the same name.
     */
    private static final String DATABASE_SUFFIX = ".db";

    /**
     * The application context is preferred, so this long-lived object keeps no activity alive; the
     * helpers and caches all receive it.
     */
    private final Context mContext;

    /** user id -> that account's database */
    private final Map<String, DBHelper> mHelpers = new HashMap<String, DBHelper>();

    /**
     * The file caches are made once here and serve every account; only the database follows the
     * signed-in user.
     */
    private final NoteCache mNoteCache;
    private final ThumbnailCache mThumbnailCache;
    private final TempFileCache mTempFileCache;
    private final UserInfoCache mUserInfoCache;
    private final GroupFileCache mGroupFileCache;
    private final GroupInfoCache mGroupInfoCache;
    private final GroupChatMsgCache mGroupChatMsgCache;
    private final OrgInfoCache mOrgInfoCache;
    private final GroupNoteCache mGroupNoteCache;
    private final EditorNoteCache mEditorNoteCache;
    private final NotificationCache mNotificationCache;
    /**
     * Resource caches keyed by resource type, filled on demand by getResourceCache and never
     * removed.
     */
    private final Map<Integer, ResourceCache> mResourceCaches = new HashMap<Integer, ResourceCache>();

    /**
     * Made on the first call to getTagAccessor, under the object lock.
     */
    private Tag.TagAccessor mTagAccessor;

    public DataSource(Context context) {
        // When the given context has no application context, it is used as is.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mNoteCache = new NoteCache(mContext);
        mThumbnailCache = new ThumbnailCache(mContext);
        mTempFileCache = new TempFileCache(mContext);
        mUserInfoCache = new UserInfoCache(mContext);
        mGroupFileCache = new GroupFileCache(mContext);
        mGroupInfoCache = new GroupInfoCache(mContext);
        mGroupChatMsgCache = new GroupChatMsgCache(mContext);
        mOrgInfoCache = new OrgInfoCache(mContext);
        mGroupNoteCache = new GroupNoteCache(mContext);
        mEditorNoteCache = new EditorNoteCache(mContext);
        mNotificationCache = new NotificationCache(mContext);
    }

    /**
     * One helper per account database file; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade or onDowngrade when the stored version differs from DataSchema.DATABASE_VERSION.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context, String name) {
            super(context, name, null, DataSchema.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is created before its own indexes, since an index statement fails on a
            // table that does not exist yet.
            db.execSQL(DataSchema.NOTE_META_TABLE.CREATE_NOTE_META_TABLE_SQL);
            db.execSQL(DataSchema.NOTE_META_TABLE.CREATE_NOTEBOOK_INDEX_SQL);
            db.execSQL(DataSchema.NOTE_META_TABLE.CREATE_TITLE_DIR_INDEX_SQL);
            db.execSQL(DataSchema.ROOT_NOTEBOOK_TABLE.CREATE_ROOT_NOTEBOOK_TABLE_SQL);
            db.execSQL(DataSchema.NOTE_BOOKS_TABLE.CREATE_NOTEBOOK_TABLE_SQL);
            db.execSQL(DataSchema.NOTE_BOOKS_TABLE.CREATE_TITLE_DIR_INDEX_SQL);
            db.execSQL(DataSchema.NOTE_CONTENT_VERSION_TABLE.CREATE_NOTES_CONTENT_TABLE_SQL);
            db.execSQL(DataSchema.USER_TABLE.CREATE_USER_TABLE_SQL);
            db.execSQL(DataSchema.AUTH_TABLE.CREATE_AUTH_TABLE_SQL);
            db.execSQL(DataSchema.SEARCH_HISTORY_TABLE.CREATE_SEARCH_HISTORY_TABLE_SQL);
            db.execSQL(DataSchema.SIGN_IN_TABLE.CREATE_SIGN_IN_TABLE_SQL);
            db.execSQL(DataSchema.RESOURCE_META_TABLE.CREATE_RESOURCE_META_TABLE_SQL);
            db.execSQL(DataSchema.RESOURCE_META_TABLE.CREATE_RESOURCE_INDEX_SQL);
            db.execSQL(DataSchema.RESOURCE_META_TABLE.CREATE_RESOURCE_NOTE_ID_INDEX_SQL);
            db.execSQL(DataSchema.CACHE_TABLE.CREATE_CACHE_TABLE_SQL);
            db.execSQL(DataSchema.CACHE_TABLE.CREATE_CACHE_TYPE_INDEX_SQL);
            db.execSQL(DataSchema.NOS_UPLOAD_INFO_TABLE.CREATE_NOS_UPLOAD_INFO_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_SEARCH_HISTORY_TABLE.CREATE_SEARCH_HISTORY_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_FILE_META_TABLE.CREATE_GROUP_FILE_META_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_PERSONAL_NOTIFICATION.CREATE_GROUP_PERSONAL_NOTIFICATION_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_NOTIFICATION.CREATE_GROUP_NOTIFICATION_TABLE_SQL);
            db.execSQL(DataSchema.P2P_CHAT_SESSION.CREATE_P2P_CHAT_SESSION_TABLE_SQL);
            db.execSQL(DataSchema.P2P_CHAT_MSG.CREATE_P2P_CHAT_MSG_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_CHAT_MSG.CREATE_GROUP_CHAT_MSG_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_MEMBERS.CREATE_GROUP_MEMBERS_TABLE_SQL);
            db.execSQL(DataSchema.ORG_MEMBERS.CREATE_ORG_MEMBERS_TABLE_SQL);
            db.execSQL(DataSchema.DEPT_MEMBERS.CREATE_DEPT_MEMBERS_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_DEPT_EXT.CREATE_GROUP_DEPT_EXT_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_DEPT.CREATE_GROUP_DEPT_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_USER_REAL_INFO.CREATE_GROUP_USER_REAL_INFO_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_USER.CREATE_GROUP_USER_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_EXT.CREATE_GROUP_EXT_TABLE_SQL);
            db.execSQL(DataSchema.GROUP.CREATE_GROUP_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_NOTE_BOOKS_TABLE.CREATE_GROUP_NOTEBOOK_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_TASK_NOTIFICATION.CREATE_GROUP_TASK_NOTIFICATION_TABLE_SQL);
            db.execSQL(DataSchema.SYNC_INFO.CREATE_SYNC_INFO_TABLE_SQL);
            db.execSQL(DataSchema.FILE_COMMENT_TABLE.CREATE_FILE_COMMENT_TABLE_SQL);
            db.execSQL(DataSchema.SYNC_FILE_COMMENT_INFO_TABLE.CREATE_SYNC_FILE_COMMENT_INFO_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_FILE_COMMENT_TABLE.CREATE_GROUP_FILE_COMMENT_TABLE_SQL);
            db.execSQL(DataSchema.GROUP_PUSH_CANCEL_ENTITY_TABLE.CREATE_GROUP_PUSH_CANCEL_ENTITY_TABLE_SQL);
            db.execSQL(DataSchema.ORGANIZATION.CREATE_ORGANIZATION_TABLE_SQL);
            db.execSQL(DataSchema.NOTE_BACKGROUND.CREATE_NOTE_BACKGROUND_TABLE_SQL);
        }

        /**
         * The schema has one layout, the current version's: an older database is dropped whole
         * and made anew; the next sync pulls the data again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Reads the names of the user tables from sqlite_master; tables named sqlite_% belong
            // to SQLite itself and can't be dropped.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
                    new String[] {"table", "sqlite_%"});
            // Names are gathered and the cursor closed before any drop, so sqlite_master is not
            // changed while it is being read.
            List<String> tables = new ArrayList<String>();
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String table : tables) {
                // android_metadata holds the locale that Android's SQLite layer keeps for itself;
                // it survives the wipe.
                if (!"android_metadata".equals(table)) {
                    db.execSQL(DataSchema.DROP_TABLE + table);
                }
            }
            // SQLiteOpenHelper runs this inside its upgrade transaction, so a failure part way
            // leaves the old version and tables in place.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's own onDowngrade throws; routing to onUpgrade wipes and rebuilds
            // instead, so an older schema version can still open a newer file.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /** The database of the account signed in now. */
    private SQLiteDatabase db() {
        // Read on every call, so once the account changes the next call lands in that account's
        // file; a null id is a valid HashMap key and names the file "null.db".
        String userId = YNoteApplication.getInstance().getUserId_2();
        DBHelper helper;
        // The lock makes two threads asking at once share one helper per file; opening the
        // database happens outside it.
        synchronized (mHelpers) {
            helper = mHelpers.get(userId);
            if (helper == null) {
                helper = new DBHelper(mContext, userId + DATABASE_SUFFIX);
                mHelpers.put(userId, helper);
            }
        }
        // The first call per helper creates or upgrades the file; later calls return the database
        // already open.
        return helper.getWritableDatabase();
    }

    /**
     * Drops the database of an account that the server asked this device to delete; that account
     * need not be the one signed in now.
     */
    public void deleteLocalData(String userId) {
        // Removing and closing under the lock keeps db() from handing out the closed helper; a
        // later db() for that user starts a fresh, empty database.
        synchronized (mHelpers) {
            DBHelper helper = mHelpers.remove(userId);
            if (helper != null) {
                helper.close();
            }
        }
        // Context.deleteDatabase removes the file with its journal files, and runs even when no
        // helper was open for that user.
        mContext.deleteDatabase(userId + DATABASE_SUFFIX);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    private Cursor query(String sql, String... args) {
        return db().rawQuery(sql, args);
    }

    /**
     * rawQuery refuses null bind arguments, so ids pass through here first; null becomes the text
     * "null", which matches only a stored "null".
     */
    private static String str(Object value) {
        return String.valueOf(value);
    }

    /**
     * Returns the first column of the first row, which suits count(*) and ifnull(max(..), 0) or
     * ifnull(sum(..), 0) queries, as these always yield exactly one row.
     */
    private long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(db(), sql, args);
    }

    /**
     * With CONFLICT_REPLACE a row that clashes on a unique key is deleted and the new one
     * inserted, so columns missing from values fall back to their defaults rather than keeping old
     * data. Any exception, or insert returning -1, gives false.
     */
    private boolean replace(String table, ContentValues values) {
        try {
            return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            L.e(this, e);
            return false;
        }
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        // Each of these three calls resolves db() anew, so begin, mark and end must all run while
        // the same account is signed in; without setTransactionSuccessful before endTransaction
        // the work rolls back.
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    // ---------------------------------------------------------------- caches

    public BaseResourceCache getNoteCache(int domain) {
        // The domain is not used: every note domain shares the one note cache.
        return mNoteCache;
    }

    public TempFileCache getTempFileCache() {
        return mTempFileCache;
    }

    public BaseResourceCache getUserInfoCache() {
        return mUserInfoCache;
    }

    public BaseResourceCache getGroupFileCache() {
        return mGroupFileCache;
    }

    public BaseResourceCache getGroupInfoCache() {
        return mGroupInfoCache;
    }

    public BaseResourceCache getGroupChatMsgCache() {
        return mGroupChatMsgCache;
    }

    public BaseResourceCache getOrgInfoCache() {
        return mOrgInfoCache;
    }

    public NotificationCache getNotificationCache() {
        return mNotificationCache;
    }

    public BaseResourceCache getGroupNoteCache() {
        return mGroupNoteCache;
    }

    /**
     * Synchronized on this object, the same lock the tag accessor and group task methods take;
     * each type's cache is created at most once.
     */
    public synchronized BaseResourceCache getResourceCache(int type) {
        ResourceCache cache = mResourceCaches.get(type);
        if (cache == null) {
            cache = new ResourceCache(mContext, type);
            mResourceCaches.put(type, cache);
        }
        return cache;
    }

    /**
     * The file of a note's content while the editor works on it.
     */
    public String getEditorNoteCache(String noteId) {
        // Only builds the path; the file need not exist.
        return mEditorNoteCache.getAbsolutePath(noteId);
    }

    /**
     * The meta's type picks the cache and genRelativePath the file inside it; the path is computed
     * whether or not the file exists.
     */
    public String getResourcePath(BaseResourceMeta meta) {
        return getResourceCache(meta.getType()).getAbsolutePath(meta.genRelativePath());
    }

    public String getThumbnailPath(BaseResourceMeta meta) {
        // Named by resource id alone, so the thumbnail path does not depend on the note.
        return mThumbnailCache.getAbsolutePath(meta.getResourceId() + ".jpg");
    }

    public String getCharacterPackPath(String packageId) {
        // Character packs sit in the type 3 cache, the local handwrite type in ResourceConsts'
        // table, under a "pack_" prefix.
        return getResourceCache(3).getAbsolutePath("pack_" + packageId);
    }

    public String getOcrDataPackPath() {
        return mTempFileCache.getAbsolutePath("ocr_data.zip");
    }

    // ---------------------------------------------------------------- notes

    public NoteMeta getNoteMetaById(String noteId) {
        // A null id returns null before querying, as rawQuery refuses null bind arguments.
        if (noteId == null) {
            return null;
        }
        Cursor cursor = query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE " + NOTE_META_TABLE.NOTEID + " = ?",
                noteId);
        try {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? NoteMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean existNoteMeta(String noteId) {
        // A null id is false without a query.
        return noteId != null && count("SELECT count(*) FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE "
                + NOTE_META_TABLE.NOTEID + " = ?", noteId) > 0;
    }

    /**
     * Saves the meta; a note that changes notebook updates the counts of both notebooks.
     */
    public boolean insertOrUpdateNoteMeta(NoteMeta meta) {
        // The stored row is read before replace overwrites it, so a move between notebooks can be
        // seen.
        NoteMeta old = getNoteMetaById(meta.getNoteId());
        boolean succeed = replace(NOTE_META_TABLE.TABLE_NAME, meta.toContentValues());
        if (succeed) {
            // The notebook the note left is recounted only when it differs from the new one.
            if (old != null && !TextUtils.equals(old.getNoteBook(), meta.getNoteBook())) {
                adjustNoteBookCount(old.getNoteBook());
            }
            // The new notebook is recounted for a new note, a flipped deleted flag or a move; a
            // plain edit in place skips the recount. Example: a live note moved from A to B gets A
            // and B both recounted.
            if (old == null || old.isDeleted() != meta.isDeleted()
                    || !TextUtils.equals(old.getNoteBook(), meta.getNoteBook())) {
                adjustNoteBookCount(meta.getNoteBook());
            }
        }
        return succeed;
    }

    public void setNoteMetaTransmitId(String noteId, String transmitId) {
        ContentValues values = new ContentValues();
        // A null transmit id is stored as empty text.
        values.put(NOTE_META_TABLE.TRANSMIT_ID, transmitId == null ? "" : transmitId);
        // With no row for that note nothing changes and no error is raised.
        db().update(NOTE_META_TABLE.TABLE_NAME, values, NOTE_META_TABLE.NOTEID + " = ?", new String[] {noteId});
    }

    /**
     * The note with its body from the note cache; null when the content is not stored.
     */
    public Note getNote(NoteMeta meta) {
        if (meta == null) {
            return null;
        }
        // Domain and relative path pick the file; a missing file and a read error both give null.
        String path = getNoteCache(meta.getDomain()).getAbsolutePath(meta.genRelativePath());
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return new Note(meta, FileUtils.readFromFileAsStr(path));
        } catch (Exception e) {
            L.e(this, e);
            return null;
        }
    }

    /**
     * Writes the note's body into the note cache.
     */
    public void updateNoteCache(Note note) throws IOException {
        NoteMeta meta = note.getNoteMeta();
        // A null body is written as an empty file.
        String body = note.getBody() == null ? "" : note.getBody();
        FileUtils.saveToFile(getNoteCache(meta.getDomain()).getAbsolutePath(meta.genRelativePath()), body);
    }

    /**
     * Writes the body into the note cache and the meta into the database.
     */
    public boolean insertOrUpdateNote(Note note) throws IOException {
        NoteMeta meta = note.getNoteMeta();
        // Only a note of domain 0 with a body writes its file and takes the file's byte length;
        // otherwise only the meta row is saved.
        if (note.getBody() != null && meta.getDomain() == 0) {
            updateNoteCache(note);
            meta.setLength(new File(getNoteCache(0).getAbsolutePath(meta.genRelativePath())).length());
        }
        return insertOrUpdateNoteMeta(meta);
    }

    /**
     * Saves the note; the notebook it was in before the edit gets its count again.
     */
    public boolean insertOrUpdateNote(Note note, String oriNoteBookId) throws IOException {
        boolean succeed = insertOrUpdateNote(note);
        // The given notebook is recounted on top of the recounts made from the stored row; counts
        // are recomputed from the table, so a second recount gives the same result.
        if (succeed && oriNoteBookId != null && !oriNoteBookId.equals(note.getNoteBook())) {
            adjustNoteBookCount(oriNoteBookId);
        }
        return succeed;
    }

    /**
     * Removes the note's row, its content, its resources and its content version.
     */
    public boolean deleteNote(NoteMeta meta) {
        // Each resource's file and row go before the note, while the note id still finds them.
        for (BaseResourceMeta resource : getResourceMetasByNoteId(meta.getNoteId())) {
            deleteResource(resource);
        }
        boolean succeed = deleteNoteById(meta.getNoteId(), meta.getDomain());
        // Recounted after the row is gone, so the notebook no longer counts the note.
        adjustNoteBookCount(meta.getNoteBook());
        return succeed;
    }

    public boolean deleteNoteById(String noteId, int domain) {
        // The stored row supplies the relative path; with no row the file is left and only the
        // rows are removed.
        NoteMeta meta = getNoteMetaById(noteId);
        if (meta != null) {
            FileUtils.deleteFile(getNoteCache(domain).getAbsolutePath(meta.genRelativePath()));
        }
        // Runs whether or not the note row exists.
        removeNoteContentVersion(noteId);
        // True only when a note row was actually deleted.
        return db().delete(NOTE_META_TABLE.TABLE_NAME, NOTE_META_TABLE.NOTEID + " = ?", new String[] {noteId}) > 0;
    }

    /**
     * The version of the note's content on the device; 0 (the version of a note made here and not
     * synced yet) when none is recorded.
     */
    public int getNoteContentVersion(String noteId) {
        Cursor cursor = query("SELECT " + NOTE_CONTENT_VERSION_TABLE.CONTENT_VERSION + " FROM "
                + NOTE_CONTENT_VERSION_TABLE.TABLE_NAME + " WHERE " + NOTE_CONTENT_VERSION_TABLE.NOTEID + " = ?", noteId);
        try {
            // No row gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean updateNoteContentVersion(String noteId, int version) {
        ContentValues values = new ContentValues();
        values.put(NOTE_CONTENT_VERSION_TABLE.NOTEID, noteId);
        values.put(NOTE_CONTENT_VERSION_TABLE.CONTENT_VERSION, version);
        return replace(NOTE_CONTENT_VERSION_TABLE.TABLE_NAME, values);
    }

    public void removeNoteContentVersion(String noteId) {
        db().delete(NOTE_CONTENT_VERSION_TABLE.TABLE_NAME, NOTE_CONTENT_VERSION_TABLE.NOTEID + " = ?",
                new String[] {noteId});
    }

    /**
     * The live notes of a notebook.
     */
    public Cursor listNoteByNotebook(String noteBookId) {
        // Newest modified first; the caller closes the cursor.
        return query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE " + NOTE_META_TABLE.NOTEBOOK
                + " = ? AND " + NOTE_META_TABLE.IS_DELETED + " = 0 ORDER BY " + NOTE_META_TABLE.MODIFY_TIME + " DESC",
                noteBookId);
    }

    public List<NoteMeta> listNotesAsList(String noteBookId) {
        // The cursor is consumed and closed by noteMetas.
        return noteMetas(listNoteByNotebook(noteBookId));
    }

    public Cursor listAllNotes() {
        return query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME);
    }

    public NoteMeta[] listAllEncryptedNotesAsArray() {
        // Only live encrypted notes are read.
        List<NoteMeta> list = noteMetas(query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE "
                + NOTE_META_TABLE.IS_ENCRYPTED + " = 1 AND " + NOTE_META_TABLE.IS_DELETED + " = 0"));
        return list.toArray(new NoteMeta[list.size()]);
    }

    /**
     * Notes whose content changed, or that were deleted or moved, since the last push.
     */
    public List<NoteMeta> getDirtyAndMovedNoteMetas() {
        List<NoteMeta> result = new ArrayList<NoteMeta>();
        // Reads every row and filters in Java with NoteMeta's isMyData, isDirty and isMoved.
        for (NoteMeta meta : noteMetas(query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME))) {
            if (meta.isMyData() && (meta.isDirty() || meta.isMoved())) {
                result.add(meta);
            }
        }
        return result;
    }

    /**
     * Notes whose meta alone changed.
     */
    public List<NoteMeta> getMetaDirtyNoteMetas() {
        List<NoteMeta> result = new ArrayList<NoteMeta>();
        // SQL keeps meta-dirty rows whose content is clean; Java then drops others' notes and
        // moved ones, which getDirtyAndMovedNoteMetas returns instead.
        for (NoteMeta meta : noteMetas(query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE "
                + NOTE_META_TABLE.IS_META_DIRTY + " = 1 AND " + NOTE_META_TABLE.IS_DIRTY + " = 0"))) {
            if (meta.isMyData() && !meta.isMoved()) {
                result.add(meta);
            }
        }
        return result;
    }

    /**
     * Dirty notes that others shared with the user.
     */
    public List<NoteMeta> getDirtyMySharedNoteMetas() {
        List<NoteMeta> result = new ArrayList<NoteMeta>();
        for (NoteMeta meta : noteMetas(query("SELECT * FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE "
                + NOTE_META_TABLE.IS_DIRTY + " = 1"))) {
            // The reverse of the ownership filter in getDirtyAndMovedNoteMetas: dirty notes that
            // are not the user's own.
            if (!meta.isMyData()) {
                result.add(meta);
            }
        }
        return result;
    }

    /**
     * Closes the cursor even when reading a row throws.
     */
    private List<NoteMeta> noteMetas(Cursor cursor) {
        List<NoteMeta> list = new ArrayList<NoteMeta>();
        try {
            while (cursor.moveToNext()) {
                list.add(NoteMeta.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Live notes of the notebook that a third-party app writes into (named groupName, in the
     * external folder), for that app's content provider query.
     */
    public Cursor getNotesByNoteBookAndGroupName(String groupName) {
        // With no such notebook the parent id is empty text, which matches only notes stored with
        // an empty notebook id.
        NoteBook book = getNoteBookByTitle(YNoteApplication.getInstance().getExternalFolderId(), groupName);
        String parentId = book == null ? "" : book.getNoteBookId();
        // Only four columns are returned; the caller closes the cursor.
        return query("SELECT " + NOTE_META_TABLE.NOTEID + ", " + NOTE_META_TABLE.TITLE + ", "
                + NOTE_META_TABLE.CREATE_TIME + ", " + NOTE_META_TABLE.MODIFY_TIME + " FROM " + NOTE_META_TABLE.TABLE_NAME
                + " WHERE " + NOTE_META_TABLE.NOTEBOOK + " = ? AND " + NOTE_META_TABLE.IS_DELETED + " = 0", parentId);
    }

    public void markFavoriteNoteBook(NoteMeta meta, boolean favorite) {
        // Meta-dirty so the next sync pushes the flag; the save recounts nothing, since the
        // notebook and deleted flag stay the same.
        meta.setIsFavorite(favorite);
        meta.setMetaDirty(true);
        insertOrUpdateNoteMeta(meta);
    }

    // ---------------------------------------------------------------- app keys

    public List<String> getAllAppKeys() {
        // Distinct non-empty app keys of all notes, deleted ones included.
        return strings(query("SELECT DISTINCT " + NOTE_META_TABLE.APP_KEY + " FROM " + NOTE_META_TABLE.TABLE_NAME
                + " WHERE " + NOTE_META_TABLE.APP_KEY + " IS NOT NULL AND " + NOTE_META_TABLE.APP_KEY + " != ''"));
    }

    /**
     * SDK keys of notes written by other apps whose app key is not known yet.
     */
    public List<String> getAllSDKKeys() {
        return strings(query("SELECT DISTINCT " + NOTE_META_TABLE.SDK_KEY + " FROM " + NOTE_META_TABLE.TABLE_NAME
                + " WHERE " + NOTE_META_TABLE.SDK_KEY + " IS NOT NULL AND " + NOTE_META_TABLE.SDK_KEY + " != ''"));
    }

    /**
     * Gives the notes written through an SDK key the app key that the server resolved for it.
     */
    public void updateAppKey(List<AppKeyToPackage.PackageInfo> infos) {
        if (infos == null) {
            return;
        }
        for (AppKeyToPackage.PackageInfo info : infos) {
            // Entries lacking either key are skipped.
            if (TextUtils.isEmpty(info.mSDKKey) || TextUtils.isEmpty(info.mAppKey)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(NOTE_META_TABLE.APP_KEY, info.mAppKey);
            // Every note with that SDK key gets the app key, replacing whatever it held.
            db().update(NOTE_META_TABLE.TABLE_NAME, values, NOTE_META_TABLE.SDK_KEY + " = ?",
                    new String[] {info.mSDKKey});
        }
    }

    /**
     * Reads column 0 of each row as text and closes the cursor.
     */
    private List<String> strings(Cursor cursor) {
        List<String> list = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- notebooks

    public NoteBook getNoteBookById(String noteBookId) {
        // A null id returns null before querying.
        if (noteBookId == null) {
            return null;
        }
        Cursor cursor = query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE " + NOTE_BOOKS_TABLE.NOTEBOOK
                + " = ?", noteBookId);
        try {
            return cursor.moveToFirst() ? NoteBook.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean exsitNoteBook(String noteBookId) {
        // Counts rows whether deleted or not.
        return count("SELECT count(*) FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE " + NOTE_BOOKS_TABLE.NOTEBOOK
                + " = ?", noteBookId) > 0;
    }

    /**
     * The live notebook of that title under a parent; a null parent means the top level.
     */
    public NoteBook getNoteBookByTitle(String parentId, String title) {
        // A null parent matches that title under any parent; with several matches the first row is
        // taken.
        Cursor cursor = parentId == null
                ? query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE " + NOTE_BOOKS_TABLE.TITLE + " = ? AND "
                        + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", title)
                : query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE " + NOTE_BOOKS_TABLE.TITLE + " = ? AND "
                        + NOTE_BOOKS_TABLE.PARENT + " = ? AND " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", title, parentId);
        try {
            return cursor.moveToFirst() ? NoteBook.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the notebook, and updates the sub folder count of its old and new parent.
     */
    public boolean insertOrUpdateNoteBookMeta(NoteBook noteBook) {
        NoteBook old = getNoteBookById(noteBook.getNoteBookId());
        // Counts are recomputed from the tables before saving, overwriting whatever the caller
        // set.
        noteBook.setNoteNumber((int) countNotes(noteBook.getNoteBookId()));
        noteBook.setSubDirNumber(countSubDirs(noteBook.getNoteBookId()));
        boolean succeed = replace(NOTE_BOOKS_TABLE.TABLE_NAME, noteBook.toContentValues());
        if (succeed) {
            // When the parent changed the old parent is recounted; the new parent always is, since
            // the book may be new or its deleted flag may have changed.
            if (old != null && !TextUtils.equals(old.getParentID(), noteBook.getParentID())) {
                adjustNoteBookCount(old.getParentID());
            }
            adjustNoteBookCount(noteBook.getParentID());
        }
        return succeed;
    }

    /**
     * Saves the notebook under a title that no live sibling has: "name", else "name(1)",
     * "name(2)" ...
     */
    public boolean insertOrUpdateNoteBookMetaWithAdviseName(NoteBook noteBook) {
        // Suffixes are added to the original title, never stacked: with "Work" and "Work(1)"
        // taken, the loop tries "Work", "Work(1)", then saves "Work(2)".
        String title = noteBook.getTitle();
        String advised = title;
        int i = 1;
        while (true) {
            NoteBook dup = getNoteBookByTitle(noteBook.getParentID(), advised);
            // The book's own row is no conflict, so saving it under its current title keeps that
            // title.
            if (dup == null || TextUtils.equals(dup.getNoteBookId(), noteBook.getNoteBookId())) {
                break;
            }
            advised = title + "(" + i++ + ")";
        }
        noteBook.setTitle(advised);
        return insertOrUpdateNoteBookMeta(noteBook);
    }

    public boolean deleteNoteBookMeta(String noteBookId) {
        NoteBook old = getNoteBookById(noteBookId);
        // The row is removed outright, not marked deleted; its notes and sub folders are left as
        // they are.
        boolean succeed = db().delete(NOTE_BOOKS_TABLE.TABLE_NAME, NOTE_BOOKS_TABLE.NOTEBOOK + " = ?",
                new String[] {noteBookId}) > 0;
        if (old != null) {
            // The parent is recounted so its sub folder count drops.
            adjustNoteBookCount(old.getParentID());
        }
        return succeed;
    }

    public boolean deleteNoteBookMeta(NoteBook noteBook) {
        return deleteNoteBookMeta(noteBook.getNoteBookId());
    }

    public List<NoteBook> getNoteBooksByParentID(String parentId) {
        // Live direct children only.
        return noteBooks(query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE " + NOTE_BOOKS_TABLE.PARENT
                + " = ? AND " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", parentId));
    }

    /**
     * Dirty or moved notebooks, parents before their children.
     */
    public List<NoteBook> listDirtyNoteBookOrderByLevel() {
        List<NoteBook> result = new ArrayList<NoteBook>();
        // Reads every notebook and filters in Java.
        for (NoteBook nb : noteBooks(query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME))) {
            if (nb.isDirty() || nb.isMoved()) {
                result.add(nb);
            }
        }
        return orderByLevel(result);
    }

    /**
     * Notebooks marked for offline reading, parents before their children.
     */
    public List<NoteBook> listOfflineNoteBookOrderByLevel() {
        return orderByLevel(noteBooks(query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE "
                + NOTE_BOOKS_TABLE.IS_OFFLINE + " = 1 AND " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0")));
    }

    public NoteBook[] listEncryptedNoteBooksAsArray() {
        List<NoteBook> list = noteBooks(query("SELECT * FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE "
                + NOTE_BOOKS_TABLE.IS_ENCRYPTED + " = 1 AND " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0"));
        return list.toArray(new NoteBook[list.size()]);
    }

    private List<NoteBook> orderByLevel(List<NoteBook> list) {
        // Each level is worked out once before sorting, since levelOf queries the database and the
        // comparator may run many times.
        final Map<String, Integer> levels = new HashMap<String, Integer>();
        for (NoteBook nb : list) {
            levels.put(nb.getNoteBookId(), levelOf(nb));
        }
        // Collections.sort is stable, so books of the same level keep the query's order.
        java.util.Collections.sort(list, new java.util.Comparator<NoteBook>() {
            @Override
            public int compare(NoteBook lhs, NoteBook rhs) {
                return levels.get(lhs.getNoteBookId()) - levels.get(rhs.getNoteBookId());
            }
        });
        return list;
    }

    /**
     * Counts stored ancestors: with A at the top, B under A and C under B, the levels are 0, 1 and
     * 2. A parent id not in the table ends the walk.
     */
    private int levelOf(NoteBook nb) {
        int level = 0;
        String parent = nb.getParentID();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        // seen.add returns false on an id already visited, stopping a parent chain that loops back
        // on itself.
        while (!TextUtils.isEmpty(parent) && seen.add(parent)) {
            NoteBook p = getNoteBookById(parent);
            if (p == null) {
                break;
            }
            level++;
            parent = p.getParentID();
        }
        return level;
    }

    private List<NoteBook> noteBooks(Cursor cursor) {
        List<NoteBook> list = new ArrayList<NoteBook>();
        try {
            while (cursor.moveToNext()) {
                list.add(NoteBook.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private long countNotes(String noteBookId) {
        return count("SELECT count(*) FROM " + NOTE_META_TABLE.TABLE_NAME + " WHERE " + NOTE_META_TABLE.NOTEBOOK
                + " = ? AND " + NOTE_META_TABLE.IS_DELETED + " = 0", str(noteBookId));
    }

    private long countSubDirs(String noteBookId) {
        return count("SELECT count(*) FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " WHERE " + NOTE_BOOKS_TABLE.PARENT
                + " = ? AND " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", str(noteBookId));
    }

    /**
     * Counts again the live notes and sub folders of a notebook.
     */
    public void adjustNoteBookCount(String noteBookId) {
        // A null id returns at once; an id with no row updates nothing.
        if (noteBookId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(NOTE_BOOKS_TABLE.NOTE_NUMBER, countNotes(noteBookId));
        values.put(NOTE_BOOKS_TABLE.SUB_DIR_NUMBER, countSubDirs(noteBookId));
        db().update(NOTE_BOOKS_TABLE.TABLE_NAME, values, NOTE_BOOKS_TABLE.NOTEBOOK + " = ?", new String[] {noteBookId});
    }

    /**
     * Names of the notebook groups of the old layout (before folders could nest).
     */
    public Cursor listNoteBookGroupName() {
        // The caller closes the cursor.
        return query("SELECT DISTINCT " + ROOT_NOTEBOOK_TABLE.NOTEBOOK_GROUP + " FROM " + ROOT_NOTEBOOK_TABLE.TABLE_NAME
                + " WHERE " + ROOT_NOTEBOOK_TABLE.NOTEBOOK_GROUP + " IS NOT NULL");
    }

    /**
     * Moves the notebooks of an old notebook group into the folder made for it.
     */
    public void updateNoteBookGroupWithNewFolderId(String newFolderId, String noteBookGroupName) {
        ContentValues values = new ContentValues();
        // Every notebook of the group moves into the new folder and is marked dirty so the move is
        // pushed; only the new folder is recounted.
        values.put(NOTE_BOOKS_TABLE.PARENT, newFolderId);
        values.put(NOTE_BOOKS_TABLE.IS_DIRTY, true);
        db().update(NOTE_BOOKS_TABLE.TABLE_NAME, values, NOTE_BOOKS_TABLE.NOTEBOOK + " IN (SELECT "
                + ROOT_NOTEBOOK_TABLE.NOTEBOOK + " FROM " + ROOT_NOTEBOOK_TABLE.TABLE_NAME + " WHERE "
                + ROOT_NOTEBOOK_TABLE.NOTEBOOK_GROUP + " = ?)", new String[] {noteBookGroupName});
        adjustNoteBookCount(newFolderId);
    }

    // ---------------------------------------------------------------- root

    public NoteBook getRootMeta() {
        // The root row is found by the fixed local root id.
        Cursor cursor = query("SELECT * FROM " + ROOT_NOTEBOOK_TABLE.TABLE_NAME + " WHERE " + ROOT_NOTEBOOK_TABLE.NOTEBOOK
                + " = ?", ROOT_NOTEBOOK_TABLE.LOCAL_ROOT_ID);
        try {
            return cursor.moveToFirst() ? NoteBook.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean updateRootNoteBookMeta(NoteBook root) {
        ContentValues values = root.toRootContentValues();
        // The fixed id is forced in, so getRootMeta, which queries that id, finds the saved row.
        values.put(ROOT_NOTEBOOK_TABLE.NOTEBOOK, ROOT_NOTEBOOK_TABLE.LOCAL_ROOT_ID);
        return replace(ROOT_NOTEBOOK_TABLE.TABLE_NAME, values);
    }

    /**
     * Version of the root; -1 before the first sync.
     */
    public int getLocalRootVersion() {
        NoteBook root = getRootMeta();
        return root == null ? -1 : root.getVersion();
    }

    // ---------------------------------------------------------------- entries (folders and notes)

    private Cursor entries(String notebookWhere, String noteWhere, String outer, String... args) {
        // CREATE_YDOC_ENTRY_QUERY_FORMAT takes three fragments: a filter for notebooks, a filter
        // for notes and a clause on the joined result. args bind to the ? marks in that order,
        // which is why getYDocEntryById passes its id twice. "WHERE 0" as a filter leaves that
        // side out.
        return db().rawQuery(String.format(YDOC_ENTRY_META_VIEW.CREATE_YDOC_ENTRY_QUERY_FORMAT, notebookWhere, noteWhere,
                outer), args);
    }

    /**
     * Reads the first row, if any, and always closes the cursor.
     */
    private YDocEntryMeta firstEntry(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? YDocEntryMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public YDocEntryMeta getYDocEntryById(String entryId) {
        // Looks in both notebooks and notes, deleted rows included.
        return firstEntry(entries("WHERE " + NOTE_BOOKS_TABLE.NOTEBOOK + " = ?", "WHERE " + NOTE_META_TABLE.NOTEID + " = ?",
                "", entryId, entryId));
    }

    /**
     * The live entry of that name under a parent.
     */
    public YDocEntryMeta getYDocEntryByTitle(String parentId, String title) {
        // str turns a null parent id or title into bindable text.
        return firstEntry(entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0",
                "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.PARENT_ID + " = ? AND " + YDOC_ENTRY_META_VIEW.NAME + " = ?",
                str(parentId), str(title)));
    }

    /**
     * One marker per argument for an IN list: placeholders(3) gives "?,?,?".
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public Cursor getYDocEntryByIdSet(String[] idSet) {
        // No deleted filter, so deleted entries with those ids come back too; the caller closes
        // the cursor.
        return entries("", "", "WHERE " + YDOC_ENTRY_META_VIEW.ENTRY_ID + " IN (" + placeholders(idSet.length) + ")",
                idSet);
    }

    /**
     * Live sub folders of the given folders.
     */
    public Cursor getYdocFolderEntriesByParentId(String[] parentIds) {
        // The parent ids bind in array order.
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.IS_DIRECTORY + " = 1 AND " + YDOC_ENTRY_META_VIEW.PARENT_ID + " IN ("
                        + placeholders(parentIds.length) + ")", parentIds);
    }

    /**
     * Live entries under the given folders whose name holds the keyword.
     */
    public Cursor getYDocSearchEntriesByParentId(String keyword, String[] parentIds) {
        // The keyword comes first because its LIKE marker precedes the IN list; a % or _ typed in
        // the keyword acts as a wildcard.
        String[] args = new String[parentIds.length + 1];
        args[0] = "%" + keyword + "%";
        System.arraycopy(parentIds, 0, args, 1, parentIds.length);
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.NAME + " LIKE ? AND " + YDOC_ENTRY_META_VIEW.PARENT_ID + " IN ("
                        + placeholders(parentIds.length) + ")", args);
    }

    public Cursor getYDocSearchFavoriteEntries(String keyword) {
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.IS_FAVORITED + " = 1 AND " + YDOC_ENTRY_META_VIEW.NAME + " LIKE ?",
                "%" + keyword + "%");
    }

    /**
     * Live entries that others shared with the user, whose name holds the keyword.
     */
    public Cursor getMySharedEntries(String keyword) {
        // Entries with a non-empty owner other than the current user; the user id binds before the
        // keyword, as their markers appear.
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.OWNERID + " IS NOT NULL AND " + YDOC_ENTRY_META_VIEW.OWNERID
                        + " != '' AND " + YDOC_ENTRY_META_VIEW.OWNERID + " != ? AND " + YDOC_ENTRY_META_VIEW.NAME
                        + " LIKE ?", str(YNoteApplication.getInstance().getUserId_2()), "%" + keyword + "%");
    }

    /**
     * With limits > 0 a LIMIT marker is added and its value bound as text; otherwise there is no
     * limit and no argument.
     */
    private Cursor favorites(String order, int limits) {
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.IS_FAVORITED + " = 1 ORDER BY " + order + (limits > 0 ? " LIMIT ?" : ""),
                limits > 0 ? new String[] {str(limits)} : new String[0]);
    }

    /**
     * Favourite entries, the last modified first; at most limits of them when limits > 0.
     */
    public Cursor getYdocFavoriteEntries(int limits) {
        // CAST orders by numeric value, so 10 comes before 9 in this descending list even if the
        // view yields the time as text.
        return favorites("CAST(" + YDOC_ENTRY_META_VIEW.MODIFY_TIME + " AS INTEGER) DESC", limits);
    }

    public Cursor getYdocFavoriteEntriesSortByTitle(int limits) {
        // LOCALIZED is Android's collation for the device locale.
        return favorites(YDOC_ENTRY_META_VIEW.NAME + " COLLATE LOCALIZED ASC", limits);
    }

    public Cursor getYDocFavoriteEntriesSortByCreateTime(int limits) {
        return favorites("CAST(" + YDOC_ENTRY_META_VIEW.CREATE_TIME + " AS INTEGER) DESC", limits);
    }

    /**
     * Live notes that carry the tag (tag ids are kept in the note's props).
     */
    private Cursor byTag(String tagId, String order) {
        // Notebooks are left out; the tag id is matched with its quotes, so tag "1" does not match
        // props holding "12".
        return entries("WHERE 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0 AND " + NOTE_META_TABLE.PROPS + " LIKE ?",
                "ORDER BY " + order, "%\"" + tagId + "\"%");
    }

    public Cursor getYdocEntriesByTagId(String tagId) {
        return byTag(tagId, "CAST(" + YDOC_ENTRY_META_VIEW.MODIFY_TIME + " AS INTEGER) DESC");
    }

    public Cursor getYdocEntriesByTagIdSortByTitle(String tagId) {
        return byTag(tagId, YDOC_ENTRY_META_VIEW.NAME + " COLLATE LOCALIZED ASC");
    }

    public Cursor getYdocEntriesByTagIdSortByCreateTime(String tagId) {
        return byTag(tagId, "CAST(" + YDOC_ENTRY_META_VIEW.CREATE_TIME + " AS INTEGER) DESC");
    }

    /**
     * Live entries of a folder, its sub folders first, then the last modified first; at most
     * limits of them when limits > 0.
     */
    public Cursor getYDocEntriesByParentId(String parentId, int limits) {
        // Folders first (IS_DIRECTORY 1 before 0), then newest modified; the parent id binds
        // before the limit, matching the marker order.
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.PARENT_ID + " = ? ORDER BY " + YDOC_ENTRY_META_VIEW.IS_DIRECTORY
                        + " DESC, CAST(" + YDOC_ENTRY_META_VIEW.MODIFY_TIME + " AS INTEGER) DESC"
                        + (limits > 0 ? " LIMIT ?" : ""),
                limits > 0 ? new String[] {str(parentId), str(limits)} : new String[] {str(parentId)});
    }

    /**
     * Live sub folders of a folder and its files that are synced (not dirty), sub folders first,
     * then the last modified first; at most limits of them when limits > 0.
     */
    public Cursor getYDocNonDirtyEntriesByParentId(String parentId, int limits) {
        // Folders are kept whether dirty or not; files only once synced.
        return entries("WHERE " + NOTE_BOOKS_TABLE.IS_DELETED + " = 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "WHERE " + YDOC_ENTRY_META_VIEW.PARENT_ID + " = ? AND (" + YDOC_ENTRY_META_VIEW.IS_DIRECTORY + " = 1 OR "
                        + YDOC_ENTRY_META_VIEW.IS_DIRTY + " = 0) ORDER BY " + YDOC_ENTRY_META_VIEW.IS_DIRECTORY
                        + " DESC, CAST(" + YDOC_ENTRY_META_VIEW.MODIFY_TIME + " AS INTEGER) DESC"
                        + (limits > 0 ? " LIMIT ?" : ""),
                limits > 0 ? new String[] {str(parentId), str(limits)} : new String[] {str(parentId)});
    }

    /**
     * Live files of every folder, the last modified first; at most limits of them when limits > 0.
     */
    public Cursor getYDocLatestEntries(int limits) {
        // WHERE 0 leaves folders out, so only notes come back.
        return entries("WHERE 0", "WHERE " + NOTE_META_TABLE.IS_DELETED + " = 0",
                "ORDER BY CAST(" + YDOC_ENTRY_META_VIEW.MODIFY_TIME + " AS INTEGER) DESC"
                        + (limits > 0 ? " LIMIT ?" : ""),
                limits > 0 ? new String[] {str(limits)} : new String[0]);
    }

    // ---------------------------------------------------------------- tags

    public synchronized Tag.TagAccessor getTagAccessor() {
        if (mTagAccessor == null) {
            // Created once under the object lock; the accessor keeps its tags in tags.json in the
            // app's files dir.
            mTagAccessor = new Tag.TagAccessor(this, new File(mContext.getFilesDir(), "tags.json"));
        }
        return mTagAccessor;
    }

    // ---------------------------------------------------------------- resources

    public BaseResourceMeta getResourceMeta(String resourceId, String noteId) {
        // Resource id and note id together pick the row, so a resource id used in two notes yields
        // two separate rows.
        Cursor cursor = query("SELECT * FROM " + RESOURCE_META_TABLE.TABLE_NAME + " WHERE "
                + RESOURCE_META_TABLE.RESOURCE_ID + " = ? AND " + RESOURCE_META_TABLE.NOTEID + " = ?", resourceId, noteId);
        try {
            return cursor.moveToFirst() ? BaseResourceMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean insertOrUpdateResourceMeta(BaseResourceMeta meta) {
        // replace rewrites the whole row from the meta's content values.
        return replace(RESOURCE_META_TABLE.TABLE_NAME, meta.toContentValues());
    }

    /**
     * Removes a resource's row and its file.
     */
    public boolean deleteResource(BaseResourceMeta meta) {
        // The file goes first, and is deleted even when no row matches; the result is true only
        // when a row was removed.
        FileUtils.deleteFile(getResourcePath(meta));
        return db().delete(RESOURCE_META_TABLE.TABLE_NAME, RESOURCE_META_TABLE.RESOURCE_ID + " = ? AND "
                + RESOURCE_META_TABLE.NOTEID + " = ?", new String[] {meta.getResourceId(), meta.getNoteId()}) > 0;
    }

    /**
     * Builds each meta with BaseResourceMeta.fromCursor and closes the cursor.
     */
    private ArrayList<BaseResourceMeta> resourceMetas(Cursor cursor) {
        ArrayList<BaseResourceMeta> list = new ArrayList<BaseResourceMeta>();
        try {
            while (cursor.moveToNext()) {
                list.add(BaseResourceMeta.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ArrayList<BaseResourceMeta> getResourceMetasByNoteId(String noteId) {
        return resourceMetas(query("SELECT * FROM " + RESOURCE_META_TABLE.TABLE_NAME + " WHERE "
                + RESOURCE_META_TABLE.NOTEID + " = ?", noteId));
    }

    public List<BaseResourceMeta> getResourceMetasByNoteIdAndType(String noteId, int type) {
        // The type binds as text, e.g. 6 as "6".
        return resourceMetas(query("SELECT * FROM " + RESOURCE_META_TABLE.TABLE_NAME + " WHERE "
                + RESOURCE_META_TABLE.NOTEID + " = ? AND " + RESOURCE_META_TABLE.TYPE + " = ?", noteId, str(type)));
    }

    /**
     * Resources of a note not pushed yet; with all set, every resource of the note.
     */
    public List<BaseResourceMeta> getDirtyResourcesOf(NoteMeta noteMeta, boolean all) {
        // With all set, dirty flags are ignored and every resource of the note comes back.
        if (all) {
            return getResourceMetasByNoteId(noteMeta.getNoteId());
        }
        return resourceMetas(query("SELECT * FROM " + RESOURCE_META_TABLE.TABLE_NAME + " WHERE "
                + RESOURCE_META_TABLE.NOTEID + " = ? AND " + RESOURCE_META_TABLE.IS_DIRTY + " = 1", noteMeta.getNoteId()));
    }

    public void markAllNoteResourcesDirtyByNoteId(String noteId) {
        ContentValues values = new ContentValues();
        // Every resource of the note is marked dirty so the next push sends them all.
        values.put(RESOURCE_META_TABLE.IS_DIRTY, true);
        db().update(RESOURCE_META_TABLE.TABLE_NAME, values, RESOURCE_META_TABLE.NOTEID + " = ?", new String[] {noteId});
    }

    public List<BaseResourceMeta> getAllResourceMetas() {
        return resourceMetas(query("SELECT * FROM " + RESOURCE_META_TABLE.TABLE_NAME));
    }

    /**
     * Resources saved before the local type column existed (lType still -1).
     */
    public List<BaseResourceMeta> getAllNoneLocalTypeResources() {
        // The -1 binds as text.
        return resourceMetas(query("SELECT * FROM " + RESOURCE_META_TABLE.TABLE_NAME + " WHERE "
                + RESOURCE_META_TABLE.LOCAL_TYPE + " = ?", "-1"));
    }

    /**
     * Whether the resource is downloaded and its file is there.
     */
    public boolean existResource(BaseResourceMeta meta) {
        // The downloaded flag is checked first; the file is looked for only when it is set.
        return meta.isDownloaded() && existResourceIgnoreFlag(meta);
    }

    public boolean existResourceIgnoreFlag(BaseResourceMeta meta) {
        return new File(getResourcePath(meta)).exists();
    }

    public AbstractResource<? extends BaseResourceMeta> getResource(BaseResourceMeta meta) {
        if (meta instanceof TodoResourceMeta) {
            TodoResource todo = TodoResource.fromDb((TodoResourceMeta) meta, this);
            return todo != null ? todo : new TodoResource((TodoResourceMeta) meta);
        } else if (meta instanceof AudioResourceMeta) {
            return new AudioResource((AudioResourceMeta) meta);
        } else if (meta instanceof ShorthandResourceMeta) {
            return new ShorthandResource((ShorthandResourceMeta) meta);
        }
        return new GeneralResource(meta);
    }

    // ---------------------------------------------------------------- user

    /**
     * The signed-in user's meta; null before it was saved.
     */
    public UserMeta getUserMeta() {
        // No signed-in user id gives null without a query.
        String userId = YNoteApplication.getInstance().getUserId_2();
        if (userId == null) {
            return null;
        }
        // The USER_NAME column holds the user id, as insertOrUpdateUserMeta stores it.
        Cursor cursor = query("SELECT * FROM " + USER_TABLE.TABLE_NAME + " WHERE " + USER_TABLE.USER_NAME + " = ?", userId);
        try {
            return cursor.moveToFirst() ? UserMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean insertOrUpdateUserMeta(String userId, UserMeta userMeta) {
        // The id goes into the meta's user name first so getUserMeta finds the row.
        userMeta.setUserName(userId);
        return replace(USER_TABLE.TABLE_NAME, userMeta.toContentValues());
    }

    // ---------------------------------------------------------------- shared notes sync time

    public long getSharedDocLastSyncTime(String userId) {
        Cursor cursor = query("SELECT " + SYNC_INFO.LAST_SHARED_DOC_SYNC_TIME + " FROM " + SYNC_INFO.TABLE_NAME + " WHERE "
                + SYNC_INFO.USER_ID + " = ?", str(userId));
        try {
            // 0 when this user has no sync time stored.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean updateSharedDocLastSyncTime(String userId, long time) {
        ContentValues values = new ContentValues();
        values.put(SYNC_INFO.USER_ID, userId);
        values.put(SYNC_INFO.LAST_SHARED_DOC_SYNC_TIME, time);
        return replace(SYNC_INFO.TABLE_NAME, values);
    }

    // ---------------------------------------------------------------- authorizations

    public AuthMeta getAuthMetaByType(String type) {
        Cursor cursor = query("SELECT * FROM " + AUTH_TABLE.TABLE_NAME + " WHERE " + AUTH_TABLE.TYPE + " = ?", type);
        try {
            return cursor.moveToFirst() ? AuthMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Forgets the authorization of a share account.
     */
    public boolean deleteAuthMeta(String type) {
        // True when a row was removed.
        return db().delete(AUTH_TABLE.TABLE_NAME, AUTH_TABLE.TYPE + " = ?", new String[] {type}) > 0;
    }

    public boolean insertOrUpdateAuthMeta(AuthMeta authMeta) {
        return replace(AUTH_TABLE.TABLE_NAME, authMeta.toContentValues());
    }

    // ---------------------------------------------------------------- sign in

    public boolean insertOrUpdateSignInData(SignInData signInData) {
        // The row is tagged with the current user id, or "null" when there is none.
        return replace(SIGN_IN_TABLE.TABLE_NAME, signInData.toContentValues(
                str(YNoteApplication.getInstance().getUserId_2())));
    }

    // ---------------------------------------------------------------- note backgrounds

    public NoteBackground getNoteBackgroundById(String backgroundId) {
        if (backgroundId == null) {
            return null;
        }
        Cursor cursor = query("SELECT * FROM " + NOTE_BACKGROUND.TABLE_NAME + " WHERE " + NOTE_BACKGROUND.ID + " = ?",
                backgroundId);
        try {
            return cursor.moveToFirst() ? NoteBackground.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every note background known, the last modified first.
     */
    public List<NoteBackground> getAllNoteBackgrounds() {
        List<NoteBackground> backgrounds = new ArrayList<NoteBackground>();
        Cursor cursor = query("SELECT * FROM " + NOTE_BACKGROUND.TABLE_NAME + " ORDER BY "
                + NOTE_BACKGROUND.MODIFY_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                backgrounds.add(NoteBackground.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return backgrounds;
    }

    public boolean insertOrUpdateNoteBackground(NoteBackground background) {
        return replace(NOTE_BACKGROUND.TABLE_NAME, background.toContentValues());
    }

    /**
     * The file that a background's image is downloaded to.
     */
    public String getNoteBackGroundPath(NoteBackground background) {
        // Kept under the files dir as note_background/<id>, outside the caches.
        return new File(mContext.getFilesDir(), "note_background" + File.separator + background.getId()).getAbsolutePath();
    }

    public long getLastNoteBackgroundModifyTime() {
        // 0 when no background is stored.
        return count("SELECT ifnull(max(" + NOTE_BACKGROUND.MODIFY_TIME + "), 0) FROM " + NOTE_BACKGROUND.TABLE_NAME);
    }

    // ---------------------------------------------------------------- snippets

    public Snippet getSnippet(NoteMeta noteMeta) {
        // The file name carries the note version, so each version of a note gets its own image
        // path.
        return new Snippet(noteMeta, mThumbnailCache.getAbsolutePath("snippet_" + noteMeta.getNoteId() + "_"
                + noteMeta.getVersion() + ".jpg"));
    }

    // ---------------------------------------------------------------- comments on personal files

    public boolean insertOrUpdateFileComment(FileComment comment) {
        return replace(FILE_COMMENT_TABLE.TABLE_NAME, comment.toContentValues());
    }

    /**
     * Live comments of a file.
     */
    public int getFileCommentCountByFileId(String fileId) {
        // STATUS 0 marks a live comment; the long count is narrowed to int.
        return (int) count("SELECT count(*) FROM " + FILE_COMMENT_TABLE.TABLE_NAME + " WHERE "
                + FILE_COMMENT_TABLE.FILE_ID + " = ? AND " + FILE_COMMENT_TABLE.STATUS + " = 0", str(fileId));
    }

    /**
     * The texts of a file's live comments, the newest first.
     */
    public List<String> getFileCommentContentsByFileId(String fileId) {
        List<String> contents = new ArrayList<String>();
        Cursor cursor = query("SELECT " + FILE_COMMENT_TABLE.CONTENT + " FROM " + FILE_COMMENT_TABLE.TABLE_NAME
                + " WHERE " + FILE_COMMENT_TABLE.FILE_ID + " = ? AND " + FILE_COMMENT_TABLE.STATUS + " = 0 ORDER BY "
                + FILE_COMMENT_TABLE.CREATE_TIME + " DESC", str(fileId));
        try {
            while (cursor.moveToNext()) {
                contents.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return contents;
    }

    public long getLastSyncTimeForFileComment(String fileId) {
        Cursor cursor = query("SELECT " + SYNC_FILE_COMMENT_INFO_TABLE.LAST_SYNC_TIME + " FROM "
                + SYNC_FILE_COMMENT_INFO_TABLE.TABLE_NAME + " WHERE " + SYNC_FILE_COMMENT_INFO_TABLE.FILE_ID + " = ?",
                str(fileId));
        try {
            // 0 when the file's comments were never synced.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean insertOrUpdateLastSyncTimeForFileComment(String fileId, long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put(SYNC_FILE_COMMENT_INFO_TABLE.FILE_ID, fileId);
        values.put(SYNC_FILE_COMMENT_INFO_TABLE.LAST_SYNC_TIME, lastSyncTime);
        return replace(SYNC_FILE_COMMENT_INFO_TABLE.TABLE_NAME, values);
    }

    /**
     * Compares text in the order of the user's language.
     */
    public static class CollatorComparator implements java.util.Comparator<String> {
        /**
         * Collator for the default locale at the moment the comparator is made.
         */
        private final java.text.Collator mCollator = java.text.Collator.getInstance();

        @Override
        public int compare(String lhs, String rhs) {
            // null sorts as empty text.
            return mCollator.compare(lhs == null ? "" : lhs, rhs == null ? "" : rhs);
        }
    }

    // ---------------------------------------------------------------- groups

    public Group getGroupById(long groupId) {
        // The long id binds as text.
        Cursor cursor = query("SELECT * FROM " + GROUP.TABLE_NAME + " WHERE " + GROUP.GROUPID + " = ?", str(groupId));
        try {
            return cursor.moveToFirst() ? Group.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean insertOrUpdateGroup(Group group) {
        ContentValues values = new ContentValues();
        values.put(GROUP.GROUPID, group.getGroupID());
        values.put(GROUP.GROUP_NUMBER, group.getGroupNumber());
        values.put(GROUP.TITLE, group.getGroupName());
        values.put(GROUP.OWNER, group.getOwnerID());
        values.put(GROUP.GROUP_DESC, group.getGroupDesc());
        values.put(GROUP.PHOTO, group.getPhoto());
        values.put(GROUP.VERIFICATION, group.getVerification());
        values.put(GROUP.MEMBER_COUNT, group.getMemberCount());
        values.put(GROUP.CREATE_TIME, group.getCreateTime());
        values.put(GROUP.UPDATE_TIME, group.getUpdateTime());
        values.put(GROUP.UNREAD_MSG, group.getUnReadMsg());
        values.put(GROUP.LATEST_SYNC_DRAFT_TIME, group.getLatestSyncDraftTime());
        values.put(GROUP.IS_DIRTY, group.isDirty());
        values.put(GROUP.IS_DELETED, group.isDeleted());
        // A null type is left out; because replace rewrites the row, the column then holds its
        // default rather than the old type.
        if (group.getGroupType() != null) {
            values.put(GROUP.GROUP_TYPE, group.getGroupType());
        }
        String props = group.getPropsAsStr();
        // Null props are stored as empty text.
        values.put(GROUP.PROPS, props == null ? "" : props);
        values.put(GROUP.ORG_ID, group.getOrgId());
        values.put(GROUP.IS_ORG_EXPIRED, group.isOrgExpired());
        return replace(GROUP.TABLE_NAME, values);
    }

    /**
     * Removes a group with its members, messages and files.
     */
    public boolean deleteGroup(Group group) {
        // Dependent rows go first and the group row last, each its own statement with no
        // transaction; cached files on disk stay.
        String id = str(group.getGroupID());
        db().delete(GROUP_MEMBERS.TABLE_NAME, GROUP_MEMBERS.GROUPID + " = ?", new String[] {id});
        db().delete(GROUP_CHAT_MSG.TABLE_NAME, GROUP_CHAT_MSG.GROUPID + " = ?", new String[] {id});
        db().delete(GROUP_FILE_META_TABLE.TABLE_NAME, GROUP_FILE_META_TABLE.GROUP_ID + " = ?", new String[] {id});
        return db().delete(GROUP.TABLE_NAME, GROUP.GROUPID + " = ?", new String[] {id}) > 0;
    }

    /**
     * Removes the stored groups (their rows only); with deleteAll their members, messages and
     * files too.
     */
    public void deleteAllGroup(boolean deleteAll) {
        // Without deleteAll the members, messages and files stay stored.
        if (deleteAll) {
            db().delete(GROUP_MEMBERS.TABLE_NAME, null, null);
            db().delete(GROUP_CHAT_MSG.TABLE_NAME, null, null);
            db().delete(GROUP_FILE_META_TABLE.TABLE_NAME, null, null);
        }
        db().delete(GROUP.TABLE_NAME, null, null);
    }

    /**
     * The user's live groups.
     */
    public List<Group> getAllGroups() {
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = query("SELECT * FROM " + GROUP.TABLE_NAME + " WHERE " + GROUP.IS_DELETED + " = 0");
        try {
            while (cursor.moveToNext()) {
                groups.add(Group.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    public int getAllGroupCount() {
        return (int) count("SELECT count(*) FROM " + GROUP.TABLE_NAME + " WHERE " + GROUP.IS_DELETED + " = 0");
    }

    public Group increaseUnReadMsg(long groupId) {
        // ifnull counts a null unread value as 0; the group is then read back, null when it is not
        // stored.
        db().execSQL("UPDATE " + GROUP.TABLE_NAME + " SET " + GROUP.UNREAD_MSG + " = ifnull(" + GROUP.UNREAD_MSG
                + ", 0) + 1 WHERE " + GROUP.GROUPID + " = ?", new Object[] {groupId});
        return getGroupById(groupId);
    }

    public Group clearUnReadMsg(long groupId) {
        ContentValues values = new ContentValues();
        values.put(GROUP.UNREAD_MSG, 0);
        // The group is read back after the reset, null when not stored.
        db().update(GROUP.TABLE_NAME, values, GROUP.GROUPID + " = ?", new String[] {str(groupId)});
        return getGroupById(groupId);
    }

    // a group whose own member row is not stored yet notifies, as the default setting does
    private static final String NOTIFY_GROUPS = " FROM " + GROUP.TABLE_NAME + " g LEFT JOIN " + GROUP_MEMBERS.TABLE_NAME
            + " m ON g." + GROUP.GROUPID + " = m." + GROUP_MEMBERS.GROUPID + " AND m." + GROUP_MEMBERS.USERID
            + " = ? WHERE ifnull(m." + GROUP_MEMBERS.MSG_NOTIFICATION + ", " + GroupMember.SETTING_NOTIFY_AND_UNREAD
            + ") = " + GroupMember.SETTING_NOTIFY_AND_UNREAD
            + " AND g." + GROUP.IS_DELETED + " = 0 AND g." + GROUP.UNREAD_MSG + " > 0";

    /**
     * Unread messages of the groups whose member setting asks to be notified.
     */
    public int getAllUnReadMsgCountGroupMemberSettingNotify() {
        // The user id binds the LEFT JOIN to the current user's own member row. Example: group A
        // with 3 unread and no member row, group B with 2 unread and another setting: the sum is
        // 3.
        return (int) count("SELECT ifnull(sum(g." + GROUP.UNREAD_MSG + "), 0)" + NOTIFY_GROUPS,
                str(YNoteApplication.getInstance().getUserId_2()));
    }

    /**
     * Groups with unread messages whose member setting asks to be notified.
     */
    public int getAllUnReadMsgGroupCountGroupMemberSettingNotify() {
        // Same filter as the sum above, counting the groups instead of adding their messages.
        return (int) count("SELECT count(*)" + NOTIFY_GROUPS, str(YNoteApplication.getInstance().getUserId_2()));
    }

    public int getAllUnReadMsgCountByGroup(long groupId) {
        // max over the group's row, 0 when the group is not stored.
        return (int) count("SELECT ifnull(max(" + GROUP.UNREAD_MSG + "), 0) FROM " + GROUP.TABLE_NAME + " WHERE "
                + GROUP.GROUPID + " = ?", str(groupId));
    }

    // ---------------------------------------------------------------- group chat messages

    public boolean insertOrUpdateGroupChatMsg(GroupChatMsg msg) {
        ContentValues values = new ContentValues();
        values.put(GROUP_CHAT_MSG.MSGID, msg.getMsgID());
        values.put(GROUP_CHAT_MSG.GROUPID, msg.getGroupID());
        // A message without a user stores a null user id.
        values.put(GROUP_CHAT_MSG.USERID, msg.getUser() == null ? null : msg.getUser().getUserID());
        values.put(GROUP_CHAT_MSG.MSG_TIME, msg.getMsgTime());
        values.put(GROUP_CHAT_MSG.TYPE, msg.getType());
        values.put(GROUP_CHAT_MSG.MSG, msg.getMsg());
        values.put(GROUP_CHAT_MSG.IS_FULL, msg.isFull());
        values.put(GROUP_CHAT_MSG.SHOW_TIME, msg.isShowTime());
        values.put(GROUP_CHAT_MSG.IS_DIRTY, msg.isDirty());
        return replace(GROUP_CHAT_MSG.TABLE_NAME, values);
    }

    public boolean hasGroupChatMsg(long groupId, long msgId) {
        // Both ids bind as text.
        return count("SELECT count(*) FROM " + GROUP_CHAT_MSG.TABLE_NAME + " WHERE " + GROUP_CHAT_MSG.GROUPID
                + " = ? AND " + GROUP_CHAT_MSG.MSGID + " = ?", str(groupId), str(msgId)) > 0;
    }

    /**
     * A message is unread when someone else sent it and it is newer than the group was last read
     * (callers ask after storing it).
     */
    public boolean isUnReadMsgInGroup(GroupChatMsg msg) {
        if (msg.isMyMsg()) {
            return false;
        }
        // The group's latest read time, 0 when none, so with nothing recorded every other user's
        // message counts as unread. Example: last read 500, message at 600: unread.
        long lastRead = count("SELECT ifnull(max(" + GROUP_PUSH_CANCEL_ENTITY_TABLE.LRT + "), 0) FROM "
                + GROUP_PUSH_CANCEL_ENTITY_TABLE.TABLE_NAME + " WHERE " + GROUP_PUSH_CANCEL_ENTITY_TABLE.GROUP_ID + " = ?",
                str(msg.getGroupID()));
        return msg.getMsgTime() > lastRead;
    }

    /**
     * Messages of a group whose content is not complete yet (full = 0).
     */
    public Cursor getNotFullGroupChatMsgsCursorByGroupId(long groupId) {
        // Oldest first; the caller closes the cursor.
        return query("SELECT * FROM " + GROUP_CHAT_MSG.TABLE_NAME + " WHERE " + GROUP_CHAT_MSG.GROUPID + " = ? AND "
                + GROUP_CHAT_MSG.IS_FULL + " = 0 ORDER BY " + GROUP_CHAT_MSG.MSG_TIME, str(groupId));
    }

    /**
     * A group's messages, the oldest first.
     */
    public List<GroupChatMsg> getGroupChatMsgsByGroupId(long groupId) {
        List<GroupChatMsg> msgs = new ArrayList<GroupChatMsg>();
        Cursor cursor = query("SELECT * FROM " + GROUP_CHAT_MSG.TABLE_NAME + " WHERE " + GROUP_CHAT_MSG.GROUPID
                + " = ? ORDER BY " + GROUP_CHAT_MSG.MSG_TIME, str(groupId));
        try {
            while (cursor.moveToNext()) {
                msgs.add(GroupChatMsg.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return msgs;
    }

    public GroupChatMsg getLastGroupChatMsgNotFromCurrentUser(long groupId) {
        // != never matches a NULL user id in SQL, so messages without a user are skipped too; the
        // newest remaining one is returned.
        Cursor cursor = query("SELECT * FROM " + GROUP_CHAT_MSG.TABLE_NAME + " WHERE " + GROUP_CHAT_MSG.GROUPID
                + " = ? AND " + GROUP_CHAT_MSG.USERID + " != ? ORDER BY " + GROUP_CHAT_MSG.MSG_TIME + " DESC LIMIT 1",
                str(groupId), str(YNoteApplication.getInstance().getUserId_2()));
        try {
            return cursor.moveToFirst() ? GroupChatMsg.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- group members

    public GroupMember getGroupMemberMetaById(String userId, long groupId) {
        Cursor cursor = query("SELECT * FROM " + GROUP_MEMBERS.TABLE_NAME + " WHERE " + GROUP_MEMBERS.USERID + " = ? AND "
                + GROUP_MEMBERS.GROUPID + " = ?", str(userId), str(groupId));
        try {
            return cursor.moveToFirst() ? GroupMember.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean insertOrUpdateGroupMemberMeta(GroupMember member) {
        ContentValues values = new ContentValues();
        values.put(GROUP_MEMBERS.GROUPID, member.getGroupID());
        values.put(GROUP_MEMBERS.USERID, member.getUserID());
        values.put(GROUP_MEMBERS.JOIN_TIME, member.getJoinTime());
        values.put(GROUP_MEMBERS.ROLE, member.getRole());
        values.put(GROUP_MEMBERS.MSG_NOTIFICATION, member.getMessageSetting());
        values.put(GROUP_MEMBERS.MSG_NOTIFICATION_MODE, member.getMessageNotificationMode());
        values.put(GROUP_MEMBERS.ACCEPTED, member.isAccepted());
        return replace(GROUP_MEMBERS.TABLE_NAME, values);
    }

    public boolean deleteGroupMemberMeta(GroupMember member) {
        return db().delete(GROUP_MEMBERS.TABLE_NAME, GROUP_MEMBERS.GROUPID + " = ? AND " + GROUP_MEMBERS.USERID + " = ?",
                new String[] {str(member.getGroupID()), str(member.getUserID())}) > 0;
    }

    public List<GroupMember> getAllGroupMemberByGroupId(long groupId, boolean accepted) {
        // The accepted flag binds as "1" or "0".
        Cursor cursor = query("SELECT * FROM " + GROUP_MEMBERS.TABLE_NAME + " WHERE " + GROUP_MEMBERS.GROUPID + " = ? AND "
                + GROUP_MEMBERS.ACCEPTED + " = ?", str(groupId), accepted ? "1" : "0");
        List<GroupMember> list = new ArrayList<GroupMember>();
        try {
            while (cursor.moveToNext()) {
                list.add(GroupMember.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteAllGroupMemberMetaByGroupId(long groupId, boolean accepted) {
        db().delete(GROUP_MEMBERS.TABLE_NAME, GROUP_MEMBERS.GROUPID + " = ? AND " + GROUP_MEMBERS.ACCEPTED + " = ?",
                new String[] {str(groupId), accepted ? "1" : "0"});
    }

    // ---------------------------------------------------------------- users seen in groups

    public GroupUserMeta getGroupUserMetaById(String userId) {
        if (userId == null) {
            return null;
        }
        // The user row is read first; real info comes from its own table and is attached only when
        // the user row exists.
        Cursor cursor = query("SELECT * FROM " + GROUP_USER.TABLE_NAME + " WHERE " + GROUP_USER.USERID + " = ?", userId);
        GroupUserMeta meta;
        try {
            meta = cursor.moveToFirst() ? GroupUserMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
        if (meta != null) {
            Cursor info = query("SELECT * FROM " + GROUP_USER_REAL_INFO.TABLE_NAME + " WHERE " + GROUP_USER_REAL_INFO.USERID
                    + " = ?", userId);
            try {
                if (info.moveToFirst()) {
                    meta.setRealInfo(GroupUserRealInfo.fromCursor(info));
                }
            } finally {
                info.close();
            }
        }
        return meta;
    }

    public boolean insertOrUpdateGroupUserMeta(GroupUserMeta meta) {
        // The real info takes the meta's user id before it is saved, linking the two rows; it is
        // skipped when the first save fails, and its own failure makes the result false.
        boolean succeed = replace(GROUP_USER.TABLE_NAME, meta.toContentValues());
        if (succeed && meta.getRealInfo() != null) {
            meta.getRealInfo().setUserId(meta.getUserID());
            succeed = replace(GROUP_USER_REAL_INFO.TABLE_NAME, meta.getRealInfo().toContentValues());
        }
        return succeed;
    }

    /**
     * The alias the current user gave a user; null when none.
     */
    public String getGroupUserAliasName(String userId) {
        GroupUserMeta meta = getGroupUserMetaById(userId);
        return meta == null ? null : meta.getAliasName();
    }

    // ---------------------------------------------------------------- group files

    private GroupFileMeta firstGroupFile(Cursor cursor) {
        // Reads the first row, if any, and always closes the cursor.
        try {
            return cursor.moveToFirst() ? GroupFileMeta.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The newest stored version of a group file.
     */
    public GroupFileMeta getGroupFileMetaById(long fileId) {
        // A file can have a row per version; the highest version wins.
        return firstGroupFile(query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.FILE_ID + " = ? ORDER BY " + GROUP_FILE_META_TABLE.VERSION + " DESC LIMIT 1",
                str(fileId)));
    }

    public GroupFileMeta getGroupFileMetaById(long fileId, int version) {
        return firstGroupFile(query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.FILE_ID + " = ? AND " + GROUP_FILE_META_TABLE.VERSION + " = ?", str(fileId),
                str(version)));
    }

    public GroupNoteMeta getGroupNoteMetaById(long fileId) {
        GroupFileMeta meta = getGroupFileMetaById(fileId);
        // null when the newest version is not a note.
        return meta instanceof GroupNoteMeta ? (GroupNoteMeta) meta : null;
    }

    public GroupNoteMeta getGroupNoteMetaById(long fileId, int version) {
        GroupFileMeta meta = getGroupFileMetaById(fileId, version);
        return meta instanceof GroupNoteMeta ? (GroupNoteMeta) meta : null;
    }

    /**
     * The group note of that id while it has local changes not pushed yet.
     */
    public GroupNoteMeta getGroupDirtyNoteMetaById(String noteId) {
        // The note id binds as text against the file id column; only dirty rows count, the highest
        // version first.
        GroupFileMeta meta = firstGroupFile(query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.FILE_ID + " = ? AND " + GROUP_FILE_META_TABLE.IS_DIRTY + " = 1 ORDER BY "
                + GROUP_FILE_META_TABLE.VERSION + " DESC LIMIT 1", str(noteId)));
        return meta instanceof GroupNoteMeta ? (GroupNoteMeta) meta : null;
    }

    /**
     * The group files with local changes not pushed yet.
     */
    public List<GroupFileMeta> getDirtyGroupFileMetas() {
        // The dirty flag binds as "1".
        return groupFiles(query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.IS_DIRTY + " = ?", "1"));
    }

    /**
     * Every stored version of a group file, the newest first.
     */
    public List<GroupFileMeta> getGroupFileVersions(long fileId) {
        return groupFiles(query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.FILE_ID + " = ? ORDER BY " + GROUP_FILE_META_TABLE.VERSION + " DESC",
                str(fileId)));
    }

    private List<GroupFileMeta> groupFiles(Cursor cursor) {
        List<GroupFileMeta> files = new ArrayList<GroupFileMeta>();
        try {
            while (cursor.moveToNext()) {
                files.add(GroupFileMeta.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    public boolean hasDirtyOrDraftGroupNote(String noteId) {
        // True when the file itself has a dirty row, or some draft row names it as its draft id;
        // the id binds twice, once per marker.
        return count("SELECT count(*) FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE ("
                + GROUP_FILE_META_TABLE.FILE_ID + " = ? AND " + GROUP_FILE_META_TABLE.IS_DIRTY + " = 1) OR ("
                + GROUP_FILE_META_TABLE.NAME_DRAFT + " = 1 AND " + GROUP_FILE_META_TABLE.NAME_DRAFT_ID + " = ?)",
                str(noteId), str(noteId)) > 0;
    }

    /**
     * The top folder of a group: id 0, the parent its top entries name (a folder in it has parent
     * 0 too, and is no root).
     */
    public GroupFileMeta getRootGroupFileMetaByGroupId(long groupId) {
        // With several matching rows the earliest created is taken.
        return firstGroupFile(query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.GROUP_ID + " = ? AND " + GROUP_FILE_META_TABLE.FILE_ID + " = 0 AND "
                + GROUP_FILE_META_TABLE.DIRECTORY + " = 1 ORDER BY " + GROUP_FILE_META_TABLE.CREATE_TIME + " LIMIT 1",
                str(groupId)));
    }

    /**
     * The live files of a group folder, folders first, each at its newest version.
     */
    public List<GroupFileMeta> getGroupFileMetasByParentId(long groupId, long parentId) {
        List<GroupFileMeta> files = new ArrayList<GroupFileMeta>();
        // The subquery keeps each file's newest version only, and the deleted check applies to
        // that row, so a file whose newest version is deleted is left out rather than shown at an
        // older version. Folders come first, then files by name.
        Cursor cursor = query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " f WHERE "
                + GROUP_FILE_META_TABLE.GROUP_ID + " = ? AND " + GROUP_FILE_META_TABLE.PARENT_ID + " = ? AND "
                + GROUP_FILE_META_TABLE.IS_DEL + " = 0 AND " + GROUP_FILE_META_TABLE.VERSION + " = (SELECT max("
                + GROUP_FILE_META_TABLE.VERSION + ") FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.FILE_ID + " = f." + GROUP_FILE_META_TABLE.FILE_ID + ") ORDER BY "
                + GROUP_FILE_META_TABLE.DIRECTORY + " DESC, " + GROUP_FILE_META_TABLE.FILE_NAME, str(groupId),
                str(parentId));
        try {
            while (cursor.moveToNext()) {
                files.add(GroupFileMeta.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    public boolean insertOrUpdateGroupFileMeta(GroupFileMeta meta) {
        return replace(GROUP_FILE_META_TABLE.TABLE_NAME, meta.toContentValues());
    }

    /**
     * Removes every stored version of a group file and its cached content.
     */
    public boolean deleteGroupFile(GroupFileMeta meta) {
        // The same relative path is removed from both the file and the note cache, whichever holds
        // it; every version's row is deleted.
        FileUtils.deleteFile(mGroupFileCache.getAbsolutePath(meta.genRelativePath()));
        FileUtils.deleteFile(mGroupNoteCache.getAbsolutePath(meta.genRelativePath()));
        return db().delete(GROUP_FILE_META_TABLE.TABLE_NAME, GROUP_FILE_META_TABLE.FILE_ID + " = ?",
                new String[] {str(meta.getFileID())}) > 0;
    }

    /**
     * Removes the files of a folder of a group, and of its sub folders.
     */
    public void deleteGroupFilesInDir(long groupId, long dirId) {
        // Children are read and the cursor closed before recursing, so no cursor stays open while
        // walking down the tree.
        List<GroupFileMeta> children = new ArrayList<GroupFileMeta>();
        Cursor cursor = query("SELECT * FROM " + GROUP_FILE_META_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_META_TABLE.GROUP_ID + " = ? AND " + GROUP_FILE_META_TABLE.PARENT_ID + " = ?", str(groupId),
                str(dirId));
        try {
            while (cursor.moveToNext()) {
                children.add(GroupFileMeta.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        for (GroupFileMeta child : children) {
            // A folder whose parent is its own id would list itself as a child; the id check keeps
            // it from recursing into itself. Each sub folder's contents go before the folder.
            if (child.isDir() && child.getFileID() != dirId) {
                deleteGroupFilesInDir(groupId, child.getFileID());
            }
            deleteGroupFile(child);
        }
    }

    /**
     * Removes the published versions of a group note, keeping its draft rows.
     */
    public void deletePublishedGroupNoteById(long fileId) {
        // NAME_DRAFT 0 marks a published row; draft rows of the same file stay.
        db().delete(GROUP_FILE_META_TABLE.TABLE_NAME, GROUP_FILE_META_TABLE.FILE_ID + " = ? AND "
                + GROUP_FILE_META_TABLE.NAME_DRAFT + " = 0", new String[] {str(fileId)});
    }

    /**
     * Whether a group file is gone: not stored, or marked deleted.
     */
    public boolean isRemovedGroupFile(GroupFileMeta meta) {
        // Only the newest stored version decides.
        GroupFileMeta stored = getGroupFileMetaById(meta.getFileID());
        return stored == null || stored.isDeleted();
    }

    // ---------------------------------------------------------------- group notes

    private String groupNotePath(GroupNoteMeta meta) {
        // The group note cache holds the body under the meta's relative path.
        return mGroupNoteCache.getAbsolutePath(meta.genRelativePath());
    }

    /**
     * The group note with its stored body; null when the body is not stored.
     */
    public GroupNote getGroupNote(GroupNoteMeta meta) {
        String path = groupNotePath(meta);
        if (!new File(path).exists()) {
            return null;
        }
        try {
            // A read error gives null, like a missing file.
            return new GroupNote(meta, FileUtils.readFromFileAsStr(path));
        } catch (Exception e) {
            L.e(this, e);
            return null;
        }
    }

    public void updateGroupNoteCache(GroupNote note) throws IOException {
        // A null body is written as an empty file.
        FileUtils.saveToFile(groupNotePath(note.getNoteMeta()), note.getBody() == null ? "" : note.getBody());
    }

    /**
     * Stores the body and the meta of a group note, as downloaded.
     */
    public boolean insertOrUpdateGroupNote(GroupNote note) {
        try {
            // The body is written first; if that fails the meta is not saved. The downloaded flag
            // is set on the caller's meta object too.
            updateGroupNoteCache(note);
        } catch (IOException e) {
            L.e(this, e);
            return false;
        }
        note.getNoteMeta().setDownloaded(true);
        return insertOrUpdateGroupFileMeta(note.getNoteMeta());
    }

    // ---------------------------------------------------------------- comments on group files

    public boolean insertOrUpdateGroupFileComment(GroupFileComment comment) {
        return replace(GROUP_FILE_COMMENT_TABLE.TABLE_NAME, comment.toContentValues());
    }

    public GroupFileComment getGroupFileCommentById(long commentId) {
        Cursor cursor = query("SELECT * FROM " + GROUP_FILE_COMMENT_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_COMMENT_TABLE.COMMENT_ID + " = ?", str(commentId));
        try {
            return cursor.moveToFirst() ? GroupFileComment.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Live comments of a group file, the oldest first.
     */
    public Cursor getAllGroupFileCommentsCursorByFileId(long fileId) {
        // Oldest first; the caller closes the cursor.
        return query("SELECT * FROM " + GROUP_FILE_COMMENT_TABLE.TABLE_NAME + " WHERE " + GROUP_FILE_COMMENT_TABLE.FILE_ID
                + " = ? AND " + GROUP_FILE_COMMENT_TABLE.IS_DEL + " = 0 ORDER BY " + GROUP_FILE_COMMENT_TABLE.CREATE_TIME,
                str(fileId));
    }

    public int getGroupFileCommentCountByFileId(long fileId) {
        return (int) count("SELECT count(*) FROM " + GROUP_FILE_COMMENT_TABLE.TABLE_NAME + " WHERE "
                + GROUP_FILE_COMMENT_TABLE.FILE_ID + " = ? AND " + GROUP_FILE_COMMENT_TABLE.IS_DEL + " = 0", str(fileId));
    }

    public long getLatestCreateTimeForGroupFileComments(long fileId) {
        // 0 when the file has no comments stored.
        return count("SELECT ifnull(max(" + GROUP_FILE_COMMENT_TABLE.CREATE_TIME + "), 0) FROM "
                + GROUP_FILE_COMMENT_TABLE.TABLE_NAME + " WHERE " + GROUP_FILE_COMMENT_TABLE.FILE_ID + " = ?", str(fileId));
    }

    // ---------------------------------------------------------------- group file pull position

    public GroupExt getGroupNotesLastUpdateInfo(long groupId) {
        Cursor cursor = query("SELECT * FROM " + GROUP_EXT.TABLE_NAME + " WHERE " + GROUP_EXT.GROUPID + " = ?",
                str(groupId));
        try {
            if (cursor.moveToFirst()) {
                CursorHelper helper = new CursorHelper(cursor);
                // CursorHelper reads the columns by name; with no row the position starts at (0,
                // 0).
                return new GroupExt(helper.getLong(GROUP_EXT.LAST_NOTE_UPDATE_TIME),
                        helper.getLong(GROUP_EXT.LAST_NOTE_UPDATE_ID));
            }
            return new GroupExt(0, 0);
        } finally {
            cursor.close();
        }
    }

    public boolean updateGroupNotesLastUpdateInfo(long groupId, long lastUpdateTime, long lastUpdateId) {
        ContentValues values = new ContentValues();
        values.put(GROUP_EXT.GROUPID, groupId);
        values.put(GROUP_EXT.LAST_NOTE_UPDATE_TIME, lastUpdateTime);
        values.put(GROUP_EXT.LAST_NOTE_UPDATE_ID, lastUpdateId);
        return replace(GROUP_EXT.TABLE_NAME, values);
    }

    // ---------------------------------------------------------------- organizations

    public boolean insertOrUpdateOrganization(Organization org) {
        return replace(ORGANIZATION.TABLE_NAME, org.toContentValues());
    }

    public boolean deleteOrganization(Organization org) {
        // Only the organization row goes; memberships and departments stay.
        return db().delete(ORGANIZATION.TABLE_NAME, ORGANIZATION.ORG_ID + " = ?", new String[] {str(org.getId())}) > 0;
    }

    public Organization getOrgById(long orgId) {
        Cursor cursor = query("SELECT * FROM " + ORGANIZATION.TABLE_NAME + " WHERE " + ORGANIZATION.ORG_ID + " = ?",
                str(orgId));
        try {
            return cursor.moveToFirst() ? Organization.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public List<Organization> getAllOrgs() {
        Cursor cursor = query("SELECT * FROM " + ORGANIZATION.TABLE_NAME + " WHERE " + ORGANIZATION.IS_DELETED + " = 0");
        List<Organization> list = new ArrayList<Organization>();
        try {
            while (cursor.moveToNext()) {
                list.add(Organization.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int getAllOrgCount() {
        return (int) count("SELECT count(*) FROM " + ORGANIZATION.TABLE_NAME + " WHERE " + ORGANIZATION.IS_DELETED + " = 0");
    }

    // ---------------------------------------------------------------- organizations and departments of users

    /**
     * The organizations of a user, each followed by the list of the user's departments in it;
     * with an org id, that organization alone. Never null: a user with nothing stored gets an
     * empty list and update time 0.
     */
    public GroupOrgDeptInfo getGroupDeptInfo(String userId, String orgId) {
        // The user's update time, 0 when nothing is stored.
        long lut = count("SELECT ifnull(max(" + GROUP_DEPT_EXT.LUT + "), 0) FROM " + GROUP_DEPT_EXT.TABLE_NAME + " WHERE "
                + GROUP_DEPT_EXT.USER_ID + " = ?", str(userId));
        GroupOrgDeptInfo info = new GroupOrgDeptInfo(userId, lut);
        List<String> orgIds = strings(orgId == null
                ? query("SELECT " + ORG_MEMBERS.ORGID + " FROM " + ORG_MEMBERS.TABLE_NAME + " WHERE " + ORG_MEMBERS.USERID
                        + " = ?", str(userId))
                : query("SELECT " + ORG_MEMBERS.ORGID + " FROM " + ORG_MEMBERS.TABLE_NAME + " WHERE " + ORG_MEMBERS.USERID
                        + " = ? AND " + ORG_MEMBERS.ORGID + " = ?", str(userId), orgId));
        for (String id : orgIds) {
            // Org ids come back as text and are parsed; an organization not stored is skipped
            // together with its departments.
            Organization org = getOrgById(Long.parseLong(id));
            if (org == null) {
                continue;
            }
            ArrayList<GroupDeptMeta> depts = new ArrayList<GroupDeptMeta>();
            // Departments the user belongs to inside that organization.
            Cursor cursor = query("SELECT d.* FROM " + GROUP_DEPT.TABLE_NAME + " d JOIN " + DEPT_MEMBERS.TABLE_NAME
                    + " m ON d." + GROUP_DEPT.DEPT_ID + " = m." + DEPT_MEMBERS.DEPT_ID + " WHERE m." + DEPT_MEMBERS.USER_ID
                    + " = ? AND d." + GROUP_DEPT.ORG_ID + " = ?", str(userId), id);
            try {
                while (cursor.moveToNext()) {
                    CursorHelper helper = new CursorHelper(cursor);
                    depts.add(GroupDeptMeta.fromValues(helper.getString(GROUP_DEPT.DEPT_ID),
                            helper.getString(GROUP_DEPT.ORG_ID), helper.getString(GROUP_DEPT.PARENT_ID),
                            helper.getString(GROUP_DEPT.DEPT_NAME)));
                }
            } finally {
                cursor.close();
            }
            // The list alternates organization and department list, e.g. [org A, depts of A, org
            // B, depts of B]; readers must take it in pairs.
            info.getmOrgDeptInfoList().add(org);
            info.getmOrgDeptInfoList().add(depts);
        }
        return info;
    }

    /**
     * Replaces what is stored of a user's organizations and departments.
     */
    public void replaceOrgDeptInfo(String userId, long lut, List<Organization> orgs, List<GroupDeptMeta> depts) {
        // the transaction ends on the database it began on, though the account may switch meanwhile
        SQLiteDatabase db = db();
        // Everything below commits together; an exception before setTransactionSuccessful rolls
        // back the deletes and inserts. replace catches its own errors, so a failed row insert
        // does not stop the transaction.
        db.beginTransaction();
        try {
            // The user's old memberships go first, so organizations and departments missing from
            // the new lists end up without them.
            db.delete(ORG_MEMBERS.TABLE_NAME, ORG_MEMBERS.USERID + " = ?", new String[] {str(userId)});
            db.delete(DEPT_MEMBERS.TABLE_NAME, DEPT_MEMBERS.USER_ID + " = ?", new String[] {str(userId)});
            for (Organization org : orgs) {
                // An organization already stored is kept as it is; only unknown ones are added.
                if (getOrgById(org.getId()) == null) {
                    insertOrUpdateOrganization(org);
                }
                ContentValues values = new ContentValues();
                values.put(ORG_MEMBERS.ORGID, org.getId());
                values.put(ORG_MEMBERS.USERID, userId);
                values.put(ORG_MEMBERS.EXT_PROPS, "");
                replace(ORG_MEMBERS.TABLE_NAME, values);
            }
            for (GroupDeptMeta dept : depts) {
                replace(GROUP_DEPT.TABLE_NAME, dept.toContentValues());
                ContentValues values = new ContentValues();
                // The member id joins user and department, e.g. "u1_42", one row per pair.
                values.put(DEPT_MEMBERS.DEPT_MEMBER_ID, userId + "_" + dept.getDeptId());
                values.put(DEPT_MEMBERS.USER_ID, userId);
                values.put(DEPT_MEMBERS.DEPT_ID, dept.getDeptId());
                replace(DEPT_MEMBERS.TABLE_NAME, values);
            }
            ContentValues ext = new ContentValues();
            ext.put(GROUP_DEPT_EXT.USER_ID, userId);
            ext.put(GROUP_DEPT_EXT.LUT, lut);
            // The update time is written with the rows, for getGroupDeptInfo to read back.
            replace(GROUP_DEPT_EXT.TABLE_NAME, ext);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The members of a group with their users, as member lists show them.
     */
    public List<GroupMemberViewData> getGroupMemberViewDataById(long groupId) {
        List<GroupMemberViewData> list = new ArrayList<GroupMemberViewData>();
        for (GroupMember member : getAllGroupMembers(groupId)) {
            // A member whose user is not stored gets a placeholder holding only the id.
            GroupUserMeta user = getGroupUserMetaById(member.getUserID());
            if (user == null) {
                user = new GroupUserMeta();
                user.setUserID(member.getUserID());
            }
            list.add(new GroupMemberViewData(member, user));
        }
        return list;
    }

    private List<GroupMember> getAllGroupMembers(long groupId) {
        // Accepted and pending members alike.
        Cursor cursor = query("SELECT * FROM " + GROUP_MEMBERS.TABLE_NAME + " WHERE " + GROUP_MEMBERS.GROUPID + " = ?",
                str(groupId));
        List<GroupMember> list = new ArrayList<GroupMember>();
        try {
            while (cursor.moveToNext()) {
                list.add(GroupMember.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- group tasks
    // The schema has no tables for group tasks: each group's task lists, tasks and task comments
    // are kept in one JSON file, {lists: {id: list}, tasks: {id: task}, comments: {id: comment},
    // syncIds: {taskId: comment id}}.

    private File gtaskDir() {
        // mkdirs runs on every access, so the dir exists before any read or write; its result is
        // not checked.
        File dir = new File(mContext.getFilesDir(), "gtask");
        dir.mkdirs();
        return dir;
    }

    private File gtaskFile(long groupId) {
        // One file per group named "<groupId>.json"; deleteGtaskByUser parses the group id back
        // out of that name.
        return new File(gtaskDir(), groupId + ".json");
    }

    private JSONObject readGtasks(long groupId) {
        // A missing file starts empty; an unreadable one does too, and the next write replaces it.
        File file = gtaskFile(groupId);
        JSONObject json = new JSONObject();
        try {
            if (file.exists()) {
                json = new JSONObject(FileUtils.readFromFileAsStr(file.getAbsolutePath()));
            }
        } catch (Exception e) {
            L.e(this, e);
        }
        try {
            // All four sections exist afterwards, so callers can fetch them without a null check.
            for (String key : new String[] {"lists", "tasks", "comments", "syncIds"}) {
                if (json.optJSONObject(key) == null) {
                    json.put(key, new JSONObject());
                }
            }
        } catch (Exception e) {
            L.e(this, e);
        }
        return json;
    }

    private boolean writeGtasks(long groupId, JSONObject json) {
        try {
            // The whole object is rewritten each time.
            FileUtils.saveToFile(gtaskFile(groupId).getAbsolutePath(), json.toString());
            return true;
        } catch (Exception e) {
            L.e(this, e);
            return false;
        }
    }

    /**
     * Read, change and write run under the object lock, so two puts can't lose each other's
     * change; an entry with the same id is replaced.
     */
    private synchronized boolean putGtask(long groupId, String kind, long id, JSONObject value) {
        JSONObject json = readGtasks(groupId);
        try {
            json.getJSONObject(kind).put(str(id), value);
        } catch (JSONException e) {
            return false;
        }
        return writeGtasks(groupId, json);
    }

    /**
     * Removes the entries of one kind whose key field equals the value (all of them when key is
     * null).
     */
    private synchronized void removeGtasks(long groupId, String kind, String key, String value) {
        // Runs under the object lock, like putGtask.
        JSONObject json = readGtasks(groupId);
        JSONObject entries = json.optJSONObject(kind);
        List<String> ids = new ArrayList<String>();
        java.util.Iterator<String> it = entries.keys();
        while (it.hasNext()) {
            String id = it.next();
            JSONObject entry = entries.optJSONObject(id);
            // Compared as text: optString gives "" for a missing field and turns numbers into
            // text, so a listId of 7 matches "7".
            if (key == null || (entry != null && value.equals(entry.optString(key)))) {
                ids.add(id);
            }
        }
        // Ids are removed after the walk, since removing during keys() iteration would break the
        // iterator.
        for (String id : ids) {
            entries.remove(id);
        }
        // Written back even when nothing matched.
        writeGtasks(groupId, json);
    }

    public boolean insertOrUpdateGtasklistMeta(GtasklistMeta meta) {
        try {
            // An error building the JSON gives false.
            return putGtask(meta.getGroupId(), "lists", meta.getId(), meta.toJsonObject());
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean insertOrUpdateGtaskMeta(GtaskMeta meta) {
        try {
            return putGtask(meta.getGroupId(), "tasks", meta.getId(), meta.toJsonObject());
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean insertOrUpdateGtaskComment(GtaskComment comment) {
        try {
            return putGtask(comment.getGroupId(), "comments", comment.getId(), comment.toJsonObject());
        } catch (JSONException e) {
            return false;
        }
    }

    public void clearGtasklistMetaInGroup(long groupId) {
        // Lists only; their tasks stay until cleared on their own.
        removeGtasks(groupId, "lists", null, null);
    }

    public void clearGtaskMetaInGroup(long groupId) {
        removeGtasks(groupId, "tasks", null, null);
    }

    public void deleteGtasklistMeta(long groupId, long gtasklistId) {
        removeGtasks(groupId, "lists", "id", str(gtasklistId));
    }

    public void deleteGtaskMetaByList(long groupId, long gtasklistId) {
        removeGtasks(groupId, "tasks", "listId", str(gtasklistId));
    }

    public void deleteGtaskMeta(long groupId, long gtaskId) {
        removeGtasks(groupId, "tasks", "id", str(gtaskId));
    }

    public void deleteGtaskCommentByTaskId(long groupId, long taskId) {
        // The syncIds entry of the task stays.
        removeGtasks(groupId, "comments", "taskId", str(taskId));
    }

    /**
     * Removes, in every group, the tasks that the user is to do.
     */
    public void deleteGtaskByUser(String userId) {
        // listFiles returns null when the dir can't be listed.
        File[] files = gtaskDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".json")) {
                try {
                    // Drops the 5 characters of ".json": "123.json" gives group 123. Each file is
                    // locked and rewritten on its own.
                    removeGtasks(Long.parseLong(name.substring(0, name.length() - 5)), "tasks", "executor", str(userId));
                } catch (NumberFormatException e) {
                    // not a group's file
                }
            }
        }
    }

    /**
     * Remembers the newest comment pulled for a task, where the next pull goes on from.
     */
    public synchronized void updateOrInsertLatestCommentIdForSync(GtaskComment comment) {
        JSONObject json = readGtasks(comment.getGroupId());
        try {
            // Overwrites the task's value, so it holds the last comment stored, not the largest
            // id.
            json.getJSONObject("syncIds").put(str(comment.getTaskId()), comment.getId());
        } catch (JSONException e) {
            return;
        }
        writeGtasks(comment.getGroupId(), json);
    }

    public synchronized long getLatestCommentIdForSync(long groupId, long taskId) {
        // readGtasks always adds the syncIds section, so this gives 0 when the task has no entry.
        return readGtasks(groupId).optJSONObject("syncIds").optLong(str(taskId), 0);
    }

    // ---------------------------------------------------------------- group notifications

    public boolean insertOrUpdateGroupNotification(GroupNotification notification) {
        return replace(GROUP_NOTIFICATION.TABLE_NAME, notification.toContentValues());
    }

    /**
     * The stored group notifications, the newest first.
     */
    public List<GroupNotification> getAllGroupNotifications() {
        List<GroupNotification> notifications = new ArrayList<GroupNotification>();
        Cursor cursor = query("SELECT * FROM " + GROUP_NOTIFICATION.TABLE_NAME + " ORDER BY "
                + GROUP_NOTIFICATION.MSG_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                notifications.add(GroupNotification.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return notifications;
    }

    public boolean hasGroupNotification(String notificationId) {
        // The id binds as text through str in has.
        return has(GROUP_NOTIFICATION.TABLE_NAME, GROUP_NOTIFICATION.NOTIFICATIONID, notificationId);
    }

    /**
     * Newer than every stored notification.
     */
    public boolean isUnReadNotification(long time) {
        return isNewerThanAll(GROUP_NOTIFICATION.TABLE_NAME, GROUP_NOTIFICATION.MSG_TIME, time);
    }

    private boolean has(String table, String idColumn, String id) {
        return count("SELECT count(*) FROM " + table + " WHERE " + idColumn + " = ?", str(id)) > 0;
    }

    private boolean isNewerThanAll(String table, String timeColumn, long time) {
        // Strictly newer: with the latest stored at 1000, time 1000 is read and 1001 unread; an
        // empty table gives 0, so any positive time is unread.
        return time > count("SELECT ifnull(max(" + timeColumn + "), 0) FROM " + table);
    }

    public boolean insertOrUpdateGroupPersonalNotification(GroupPersonalNotification notification) {
        return replace(GROUP_PERSONAL_NOTIFICATION.TABLE_NAME, notification.toContentValues());
    }

    public boolean hasGroupPersonalNotification(String notificationId) {
        return has(GROUP_PERSONAL_NOTIFICATION.TABLE_NAME, GROUP_PERSONAL_NOTIFICATION.NOTIFICATIONID, notificationId);
    }

    public boolean isUnReadPersonalNotification(long time) {
        return isNewerThanAll(GROUP_PERSONAL_NOTIFICATION.TABLE_NAME, GROUP_PERSONAL_NOTIFICATION.MSG_TIME, time);
    }

    public boolean insertOrUpdateGroupTaskNotification(GroupTaskNotification notification) {
        return replace(GROUP_TASK_NOTIFICATION.TABLE_NAME, notification.toContentValues());
    }

    public boolean hasGroupTaskNotification(String notificationId) {
        return has(GROUP_TASK_NOTIFICATION.TABLE_NAME, GROUP_TASK_NOTIFICATION.NOTIFICATION_ID, notificationId);
    }

    public boolean isUnReadTaskNotification(long time) {
        return isNewerThanAll(GROUP_TASK_NOTIFICATION.TABLE_NAME, GROUP_TASK_NOTIFICATION.TIME, time);
    }

    /**
     * Records up to when a group was read elsewhere; true when that moved forward, so unread
     * marks need an update.
     */
    public boolean insertOrUpdateGroupPushCancelEntity(GroupPushCancelEntity entity) {
        // The stored read time for the group, 0 when none.
        long old = count("SELECT ifnull(max(" + GROUP_PUSH_CANCEL_ENTITY_TABLE.LRT + "), 0) FROM "
                + GROUP_PUSH_CANCEL_ENTITY_TABLE.TABLE_NAME + " WHERE " + GROUP_PUSH_CANCEL_ENTITY_TABLE.GROUP_ID + " = ?",
                str(entity.getGroupId()));
        // An equal or older time is ignored. Example: stored 500: 500 returns false, while 800 is
        // stored and marked dirty so it is pushed.
        if (entity.getLastReadTime() <= old) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(GROUP_PUSH_CANCEL_ENTITY_TABLE.GROUP_ID, entity.getGroupId());
        values.put(GROUP_PUSH_CANCEL_ENTITY_TABLE.TYPE, entity.getType());
        values.put(GROUP_PUSH_CANCEL_ENTITY_TABLE.LRT, entity.getLastReadTime());
        values.put(GROUP_PUSH_CANCEL_ENTITY_TABLE.DIRTY, true);
        return replace(GROUP_PUSH_CANCEL_ENTITY_TABLE.TABLE_NAME, values);
    }

    // ---------------------------------------------------------------- chats between two users

    public boolean hasP2PChatMsg(P2PChatMsg msg) {
        // A message without user or target binds "null" for that id.
        return count("SELECT count(*) FROM " + P2P_CHAT_MSG.TABLE_NAME + " WHERE " + P2P_CHAT_MSG.USERID + " = ? AND "
                + P2P_CHAT_MSG.TARGET_USERID + " = ? AND " + P2P_CHAT_MSG.MSGID + " = ?",
                str(msg.getUser() == null ? null : msg.getUser().getUserID()),
                str(msg.getTargetUser() == null ? null : msg.getTargetUser().getUserID()), str(msg.getMsgID())) > 0;
    }

    /**
     * Someone else's message not stored yet, or stored in a session that still has unread ones
     * (the push service asks after storing it).
     */
    public boolean isUnReadP2PMsg(P2PChatMsg msg) {
        if (msg.isMyMsg()) {
            return false;
        }
        // A message not stored yet counts as unread.
        if (!hasP2PChatMsg(msg)) {
            return true;
        }
        // A stored message is unread only while its session still counts unread ones; no session
        // key or no session gives false.
        P2PSessionEntryItem item = msg.getSessionKey() == null ? null : getP2PSessionEntryItem(msg.getSessionKey());
        return item != null && item.unReadCount > 0;
    }

    /**
     * Stores a message and brings its session up to date; a new message of the other user counts
     * as unread. With update, the group list's chat entry is marked unread too.
     */
    public boolean insertOrUpdateP2PChatMsg(P2PChatMsg msg, boolean update) {
        // Decided before the replace, since afterwards the message would always be found.
        boolean unread = !msg.isMyMsg() && !hasP2PChatMsg(msg);
        boolean succeed = replace(P2P_CHAT_MSG.TABLE_NAME, msg.toContentValues());
        String sessionKey = msg.getSessionKey();
        if (succeed && sessionKey != null) {
            P2PSessionEntryItem item = getP2PSessionEntryItem(sessionKey);
            ContentValues values = new ContentValues();
            values.put(P2P_CHAT_SESSION.P2P_SESSION_ID, sessionKey);
            // The session key fills both the session id and the other user's id.
            values.put(P2P_CHAT_SESSION.OTHER_USERID, sessionKey);
            // An older message leaves the session's last message and time; an equal time counts as
            // newest. Example: last at 900, a message at 800 keeps 900.
            boolean newest = item == null || msg.getMsgTime() >= item.lastMsgTime;
            values.put(P2P_CHAT_SESSION.LAST_MSG, newest ? P2PChatMsg.getReadbleMsg(msg) : item.lastMsg);
            values.put(P2P_CHAT_SESSION.LAST_MSG_TIME, newest ? msg.getMsgTime() : item.lastMsgTime);
            // Adds one only for another user's message not seen before, so storing a message again
            // doesn't raise the count.
            values.put(P2P_CHAT_SESSION.COUNT, (item == null ? 0 : item.unReadCount) + (unread ? 1 : 0));
            succeed = replace(P2P_CHAT_SESSION.TABLE_NAME, values);
            // P2PGroup is updated only with update set and a new unread message.
            if (update && unread) {
                P2PGroup.update(this, true);
            }
        }
        return succeed;
    }

    public P2PSessionEntryItem getP2PSessionEntryItem(String sessionKey) {
        Cursor cursor = query("SELECT * FROM " + P2P_CHAT_SESSION.TABLE_NAME + " WHERE " + P2P_CHAT_SESSION.P2P_SESSION_ID
                + " = ?", str(sessionKey));
        try {
            return cursor.moveToFirst() ? P2PSessionEntryItem.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The messages of the chat with one user, the oldest first.
     */
    public List<P2PChatMsg> getP2PChatMsgsBySessionKey(String sessionKey) {
        List<P2PChatMsg> msgs = new ArrayList<P2PChatMsg>();
        Cursor cursor = query("SELECT * FROM " + P2P_CHAT_MSG.TABLE_NAME + " WHERE " + P2P_CHAT_MSG.P2P_SESSION_KEY
                + " = ? ORDER BY " + P2P_CHAT_MSG.MSG_TIME, str(sessionKey));
        try {
            while (cursor.moveToNext()) {
                msgs.add(P2PChatMsg.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return msgs;
    }

    /**
     * The chats with single users, the latest first.
     */
    public List<P2PSessionEntryItem> getAllP2PSessionEntryItems() {
        List<P2PSessionEntryItem> items = new ArrayList<P2PSessionEntryItem>();
        Cursor cursor = query("SELECT * FROM " + P2P_CHAT_SESSION.TABLE_NAME + " ORDER BY "
                + P2P_CHAT_SESSION.LAST_MSG_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                items.add(P2PSessionEntryItem.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public P2PSessionEntryItem clearUnReadP2PMsg(String sessionKey) {
        ContentValues values = new ContentValues();
        values.put(P2P_CHAT_SESSION.COUNT, 0);
        // Resets the count, then returns the session, null when not stored.
        db().update(P2P_CHAT_SESSION.TABLE_NAME, values, P2P_CHAT_SESSION.P2P_SESSION_ID + " = ?",
                new String[] {str(sessionKey)});
        return getP2PSessionEntryItem(sessionKey);
    }

    public int getAllUnReadP2PMsgCount() {
        // 0 when there are no sessions.
        return (int) count("SELECT ifnull(sum(" + P2P_CHAT_SESSION.COUNT + "), 0) FROM " + P2P_CHAT_SESSION.TABLE_NAME);
    }

    public int getAllUnReadP2PSessionCount() {
        // Sessions with at least one unread message.
        return (int) count("SELECT count(*) FROM " + P2P_CHAT_SESSION.TABLE_NAME + " WHERE " + P2P_CHAT_SESSION.COUNT
                + " > 0");
    }

    public long getLastP2PMsgTime() {
        // 0 when there are no sessions.
        return count("SELECT ifnull(max(" + P2P_CHAT_SESSION.LAST_MSG_TIME + "), 0) FROM " + P2P_CHAT_SESSION.TABLE_NAME);
    }

    // ---------------------------------------------------------------- accounts on this device

    /**
     * How the account signed in here; only the signed-in account is known.
     */
    public AccountData getAccountByUserId(String userId) {
        AccountData data = new AccountData();
        data.userId = userId;
        YNoteApplication app = YNoteApplication.getInstance();
        if (userId != null && userId.equals(app.getUserId_2())) {
            // The login mode is filled only for the current user; any other id gets just the id.
            data.loginMode = String.valueOf(app.getLoginMode());
        }
        return data;
    }

    /**
     * Accounts bound together on this device: the app keeps one account at a time, so the one
     * team holds the signed-in user alone.
     */
    public List<BindTeamData> getAllBindAccount() {
        List<BindTeamData> teams = new ArrayList<BindTeamData>();
        String userId = YNoteApplication.getInstance().getUserId_2();
        // No signed-in user gives an empty list.
        if (userId != null) {
            BindTeamData team = new BindTeamData();
            team.userIdList.add(userId);
            teams.add(team);
        }
        return teams;
    }
}
