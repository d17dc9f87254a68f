/*
 * Holds the schema of the app's local SQLite database as string constants: the schema version
 * numbers, the table and column names, the column type fragments and the finished create, drop and
 * index statements. Each nested interface covers one table, except YDOC_ENTRY_META_VIEW, which
 * builds a query merging notes and notebooks into one row shape. Fragments ending in _DEF are
 * spliced into the create statements, and BASE_NOTE_META_TABLE supplies the note columns that
 * three table interfaces inherit. Every value is built by concatenating constants, so each
 * statement is a compile-time constant with no runtime assembly and no shared mutable state.
 */
package com.youdao.note.datasource.database;

import android.provider.BaseColumns;

public interface DataSchema {

    /**
     * Both prefixes end in a space so a table name can be appended directly. Because of the
     * if-not-exists form, rerunning a create statement on an existing table does nothing: it
     * neither fails nor changes the existing columns. The if-exists form lets a drop run even when
     * the table was never created.
     */
    String CREATE_TABLE = "create table if not exists ";
    String DROP_TABLE = "drop table if exists ";

    /**
     * The schema numbers are consecutive integers from 1 to 29. The suffixes in the later names
     * are labels only, so comparing two constants by number follows their listed order. For
     * example, DATABASE_VERSION_4_0_0 (10) is below DATABASE_VERSION_5_8_0 (29).
     */
    int DATABASE_VERSION_1 = 1;
    int DATABASE_VERSION_2 = 2;
    int DATABASE_VERSION_3 = 3;
    int DATABASE_VERSION_4 = 4;
    int DATABASE_VERSION_5 = 5;
    int DATABASE_VERSION_6 = 6;
    int DATABASE_VERSION_7 = 7;
    int DATABASE_VERSION_3_4_0 = 8;
    int DATABASE_VERSION_3_5_0 = 9;
    int DATABASE_VERSION_4_0_0 = 10;
    int DATABASE_VERSION_4_0_0_20140521 = 11;
    int DATABASE_VERSION_4_0_0_20140620 = 12;
    int DATABASE_VERSION_4_0_0_20140703 = 13;
    int DATABASE_VERSION_4_1_0_20141128 = 14;
    int DATABASE_VERSION_4_2_0_20150120 = 15;
    int DATABASE_VERSION_4_3_1_20150129 = 16;
    int DATABASE_VERSION_4_4_20150320 = 17;
    int DATABASE_VERSION_4_5_20150530 = 18;
    int DATABASE_VERSION_4_6_0_20150420 = 19;
    int DATABASE_VERSION_4_8_0 = 20;
    int DATABASE_VERSION_4_9_0 = 21;
    int DATABASE_VERSION_4_9_5 = 22;
    int DATABASE_VERSION_5_1_0 = 23;
    int DATABASE_VERSION_5_2_0 = 24;
    int DATABASE_VERSION_5_3_0 = 25;
    int DATABASE_VERSION_5_4_0 = 26;
    int DATABASE_VERSION_5_5_0 = 27;
    int DATABASE_VERSION_5_6_0 = 28;
    int DATABASE_VERSION_5_8_0 = 29;

    /**
     * The current schema number is an alias of the last constant, so its value is 29. A new schema
     * step needs a constant holding the next integer, and this alias must point at it, or the
     * value stays at 29.
     */
    int DATABASE_VERSION = DATABASE_VERSION_5_8_0;

    /**
     * Holds the columns shared by notes and notebooks. NOTE_META_TABLE, ROOT_NOTEBOOK_TABLE and
     * NOTE_BOOKS_TABLE extend this interface, so a constant such as TITLE or IS_DIRTY gives the
     * same column name in each of them. Through BaseColumns it also inherits _ID, the column name
     * _id, which each subinterface renames as its key column.
     */
    interface BASE_NOTE_META_TABLE extends BaseColumns {
        String VERSION = "version";
        String TITLE = "title";
        String CREATE_TIME = "create_time";
        String MODIFY_TIME = "modify_time";
        String IS_DELETED = "is_deleted";
        String IS_DIRTY = "is_dirty";
        String LAST_SYNC_TIME = "last_sync_time";

        /**
         * This column name is camel case, transmitId, while RESOURCE_META_TABLE,
         * GROUP_FILE_META_TABLE and the entry view use transmit_id, so each query must use the
         * constant of the interface it targets. The column is not null but carries a default, so
         * an insert that omits it still succeeds.
         */
        String TRANSMIT_ID = "transmitId";
        String TRANSMIT_ID_DEF = TRANSMIT_ID + " varchar(128) not null default ''";

        /**
         * The transaction id, transaction time and transmit id fragments are spliced together, in
         * that order, into both the note_meta and the note_books create statements. The entry view
         * then reads all three columns from each table under its own snake_case aliases.
         */
        String TRANSACTION_ID = "transactionId";
        String TRANSACTION_ID_DEF = TRANSACTION_ID + " varchar(128) default null";

        String TRANSACTION_TIME = "transactionTime";
        String TRANSACTION_TIME_DEF = TRANSACTION_TIME + " long";

        /**
         * A boolean flag with default 0. The entry view exposes this column as is_public_shared
         * for notes and for notebooks alike.
         */
        String PUBLIC_SHARED = "public_shared";
        String PUBLIC_SHARED_DEF = PUBLIC_SHARED + " boolean note null default 0";

        /**
         * name_path is a free text column, and ownerId is a varchar with no default, so it stays
         * null until written. The entry view takes its ownerId alias from this column in both
         * note_meta and note_books.
         */
        String NAME_PATH = "name_path";
        String NAME_PATH_DEF = NAME_PATH + " text ";

        String OWNERID = "ownerId";
        String OWNERID_DEF = OWNERID + " varchar(128) ";
    }

    /**
     * Stores one row per note, keyed by the note id in _id, so inserting a second row with the
     * same id conflicts. NOTEBOOK holds the id of the directory that contains the note, and
     * SERVER_NOTEBOOK holds a separate server-side value. The entry view maps these two to
     * parent_id and server_parent_id.
     */
    interface NOTE_META_TABLE extends BASE_NOTE_META_TABLE {
        String TABLE_NAME = "note_meta";

        String NOTEID = _ID;
        String SERVER_NOTEBOOK = "server_notebook";
        String NOTEBOOK = "notebook";
        String AUTHOR = "author";
        String SOURCE = "source";
        String LENGTH = "length";
        String PROPS = "props";
        String POS_Y_PERCENT = "position_y_percent";
        /**
         * A float that defaults to 0, so a note with no stored value reads as 0. The create
         * statement writes this column inline rather than through this fragment.
         */
        String POS_Y_PERCENT_DEF = POS_Y_PERCENT + " float not null default 0";
        String IS_FAVORITE = "is_favorite";
        String IS_FAVORITE_DEF = IS_FAVORITE + " boolean not null default 0";

        String ENTRY_TYPE = "entry_type";
        String ENTRY_TYPE_DEF = ENTRY_TYPE + " integer ";

        String APP_KEY = "app_key";
        /**
         * When a row omits app_key, it defaults to a fixed app-key literal. The create statement
         * spells the same default inline rather than using this fragment, so a change to the
         * default has to be made in both places to stay consistent.
         */
        String APP_KEY_DEF = APP_KEY + "  text default 'YNote-Android' ";

        String SDK_KEY = "sdk_key";
        String SDK_KEY_DEF = SDK_KEY + " text ";

        /**
         * Holds a metadata dirty flag that is separate from is_dirty. The entry view exposes it as
         * metaDirty for notes. For notebooks, that alias is filled from is_dirty instead.
         */
        String IS_META_DIRTY = "meta_dirty";
        String IS_META_DIRTY_DEF = IS_META_DIRTY + " boolean not null default 0";

        String CHECKSUM = "checksum";
        String CHECKSUM_DEF = CHECKSUM + " text";

        String IS_ENCRYPTED = "is_encrypted";
        String IS_ENCRYPTED_DEF = IS_ENCRYPTED + " boolean not null default 0";

        String DOMAIN = "domain";
        String DOMAIN_DEF = DOMAIN + " int default 0";

        String IS_SNIPPET_HANDWRITE = "snippet_handwrite";
        String IS_SNIPPET_HANDWRITE_DEF = IS_SNIPPET_HANDWRITE + " boolean default 0";

        String SEARCH_ENGINE_ENABLE = "search_engine_enable";
        String SEARCH_ENGINE_ENABLE_DEF = SEARCH_ENGINE_ENABLE + " boolean default 0";

        String NAME_EDITOR_TYPE = "editorType";
        String NAME_EDITOR_TYPE_DEF = NAME_EDITOR_TYPE + " int";

        String BACKGROUND_ID = "background_id";
        String BACKGROUND_ID_DEF = BACKGROUND_ID + " varchar(128)";

        /**
         * Indexes the notebook column so that listing the notes of one directory need not scan the
         * whole table. Unlike the table statement, it has no if-not-exists guard: running it on a
         * database that already has the index fails. It must therefore run once, after note_meta
         * exists.
         */
        String NOTEBOOK_INDEX_NAME = "notes_on_notebook";
        String CREATE_NOTEBOOK_INDEX_SQL = "CREATE INDEX " + NOTEBOOK_INDEX_NAME + " ON " + TABLE_NAME + " (" + NOTEBOOK + ");";

        /**
         * A composite index on title, then notebook. A query filtering on title, or on title and
         * notebook together, can use it. A query filtering on notebook alone needs the
         * single-column index above instead. Like that index, it has no if-not-exists guard.
         */
        String CREATE_TITLE_DIR_INDEX_SQL = "CREATE INDEX note_title_dir_index ON " + TABLE_NAME + " (" + TITLE + "," + NOTEBOOK + ");";


        /**
         * The full create statement for note_meta, built as one concatenated string. Each added
         * column needs its fragment and a separating comma here. A missing or doubled comma yields
         * invalid SQL when the statement runs, not a compile error. props, version, is_dirty,
         * is_deleted and length are not null with no default, so every insert must set them.
         */
        String CREATE_NOTE_META_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTEID + " varchar(128) primary key, "
                + SERVER_NOTEBOOK + " varchar(128), "
                + NOTEBOOK + " varchar(128), "
                + CREATE_TIME + " varchar(32), "
                + MODIFY_TIME + " varchar(32), "
                + AUTHOR + " varchar(64), "
                + PROPS + " text not null, "
                + TITLE + " varchar(512), "
                + VERSION + " integer not null, "
                + LAST_SYNC_TIME + " varchar(32), "
                + SOURCE + " varchar(128), "
                + IS_DIRTY + " boolean not null, "
                + IS_DELETED + " boolean not null, "
                + LENGTH + " integer not null , "
                + POS_Y_PERCENT + " float default 0, "
                + IS_FAVORITE_DEF + ","
                + ENTRY_TYPE_DEF + ","
                + APP_KEY + " text default 'YNote-Android',"
                + SDK_KEY_DEF + ", "
                + IS_META_DIRTY + " boolean default 0, "
                + CHECKSUM_DEF + ", "
                + IS_ENCRYPTED_DEF + ","
                + IS_SNIPPET_HANDWRITE_DEF + ","
                + DOMAIN_DEF + ", "
                + TRANSACTION_ID_DEF + "," + TRANSACTION_TIME_DEF + "," + TRANSMIT_ID_DEF + ", "
                + PUBLIC_SHARED_DEF + ", "
                + NAME_PATH_DEF + ", "
                + NAME_EDITOR_TYPE_DEF + ", "
                + SEARCH_ENGINE_ENABLE_DEF + ", "
                + OWNERID_DEF + ","
                + BACKGROUND_ID_DEF
                +");";
        String DROP_NOTE_META_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores top-level notebook rows keyed by the notebook id in _id. note_number is not null with
     * no default, so inserts must supply it. Of the inherited names, only VERSION, CREATE_TIME,
     * MODIFY_TIME, TITLE, IS_DIRTY, IS_DELETED and LAST_SYNC_TIME become columns here. Names such
     * as TRANSMIT_ID or OWNERID exist as constants but are not columns of this table.
     */
    interface ROOT_NOTEBOOK_TABLE extends BASE_NOTE_META_TABLE {
        String TABLE_NAME = "root_note_books";
        String NOTEBOOK = _ID;
        String NOTEBOOK_GROUP = "notebook_group";
        String NOTEBOOK_GROUP_DEF = NOTEBOOK_GROUP + " varchar(512)";
        String NOTE_NUMBER = "note_number";

        /**
         * It is the local root dir's unique identifiers.
         */
        String LOCAL_ROOT_ID = "";

        String TYPE = "type";
        String COLUMN_DEF_TYPE = TYPE + " integer not null default 0";

        String PROPS = "props";
        String COLUMN_DEF_PROPS = PROPS + " text not null default ''";

        String IS_OFFLINE = "offline";
        String IS_OFFLINE_DEF = IS_OFFLINE + " boolean not null default 0";

        String IS_NOTES_ALL_DOWNLOADED = "isNotesAllDownloaded";
        String IS_NOTES_ALL_DOWNLOADED_DEF = IS_NOTES_ALL_DOWNLOADED + " boolean not null default 0";

        /**
         * Defaults to -1 in this table, while the column of the same name in NOTE_BOOKS_TABLE
         * defaults to 0. An untouched row therefore reads differently depending on which table it
         * came from.
         */
        String DOWNLOAD_SUCC_VERSION = "download_version";
        String DOWNLOAD_SUCC_VERSION_DEF = DOWNLOAD_SUCC_VERSION + " integer not null default -1";

        /**
         * Creates root_note_books. The type, props, offline, isNotesAllDownloaded and
         * download_version columns all carry defaults, so an insert only has to provide the id,
         * version, title-related and count values that are declared not null.
         */
        String CREATE_ROOT_NOTEBOOK_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTEBOOK + " varchar(128) primary key, "
                + VERSION + " integer not null, "
                + CREATE_TIME + " varchar(32), "
                + MODIFY_TIME + " varchar(32), "
                + TITLE + " varchar(512), "
                + NOTE_NUMBER + " integer not null, "
                + NOTEBOOK_GROUP_DEF + ", "
                + IS_DIRTY + " boolean not null, "
                + IS_DELETED + " boolean not null, "
                + LAST_SYNC_TIME + " varchar(32), "
                + COLUMN_DEF_TYPE + ","
                + COLUMN_DEF_PROPS + ","
                + IS_OFFLINE_DEF + ","
                + IS_NOTES_ALL_DOWNLOADED_DEF + ","
                + DOWNLOAD_SUCC_VERSION_DEF +" );";

        String DROP_ROOT_NOTE_BOOKS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores notebook rows, one per directory, keyed by the notebook id in _id. PARENT is stored
     * in the column notebook_group, the same name ROOT_NOTEBOOK_TABLE uses for NOTEBOOK_GROUP, and
     * the entry view renames it parent_id. SERVER_PARENT holds a separate server-side parent
     * value, exposed as server_parent_id.
     */
    interface NOTE_BOOKS_TABLE extends BASE_NOTE_META_TABLE {
        String TABLE_NAME = "note_books";
        String NOTEBOOK = _ID;
        String PARENT = "notebook_group";
        String PARENT_DEF = PARENT + " varchar(512)";
        String SERVER_PARENT = "server_parent";
        String SERVER_PARENT_DEF = SERVER_PARENT + " varchar(512)";
        String NOTE_NUMBER = "note_number";

        String TYPE = "type";
        String COLUMN_DEF_TYPE = TYPE + " integer not null default 0";

        String PROPS = "props";
        String COLUMN_DEF_PROPS = PROPS + " text not null default ''";

        String IS_OFFLINE = "offline";
        String IS_OFFLINE_DEF = IS_OFFLINE + " boolean not null default 0";

        String IS_NOTES_ALL_DOWNLOADED = "isNotesAllDownloaded";
        String IS_NOTES_ALL_DOWNLOADED_DEF = IS_NOTES_ALL_DOWNLOADED + " boolean not null default 0";

        String DOWNLOAD_SUCC_VERSION = "download_version";
        String DOWNLOAD_SUCC_VERSION_DEF = DOWNLOAD_SUCC_VERSION + " integer not null default 0";

        String IS_ENCRYPTED = "is_encrypted";
        String IS_ENCRYPTED_DEF = IS_ENCRYPTED + " boolean not null default 0";

        /**
         * sub_dir_number has no default, so it reads as null until written. search_engine_enable
         * defaults to 0, as does the same-named column in note_meta, and the entry view reads both
         * under one alias.
         */
        String SUB_DIR_NUMBER = "sub_dir_number";
        String SUB_DIR_NUMBER_DEF = SUB_DIR_NUMBER + " long";

        String SEARCH_ENGINE_ENABLE = "search_engine_enable";
        String SEARCH_ENGINE_ENABLE_DEF = SEARCH_ENGINE_ENABLE + " boolean default 0";

        /**
         * A composite index on title, then notebook_group (the parent column). Like the note
         * indexes, it has no if-not-exists guard, so it must run only once per database.
         */
        String CREATE_TITLE_DIR_INDEX_SQL = "CREATE INDEX notebook_title_dir_index ON " + TABLE_NAME + " (" + TITLE + "," + PARENT + ");";

        /**
         * Creates note_books. Compared with root_note_books, it adds the is_encrypted,
         * transaction, transmit, sub_dir_number, server_parent, public_shared, name_path,
         * search_engine_enable and ownerId columns, which the entry view relies on when selecting
         * from this table.
         */
        String CREATE_NOTEBOOK_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTEBOOK + " varchar(128) primary key, "
                + VERSION + " integer not null, "
                + CREATE_TIME + " varchar(32), "
                + MODIFY_TIME + " varchar(32), "
                + TITLE + " varchar(512), "
                + NOTE_NUMBER + " integer not null, "
                + IS_DIRTY + " boolean not null, "
                + IS_DELETED + " boolean not null, "
                + LAST_SYNC_TIME + " varchar(32), "
                + PARENT_DEF + ", "
                + COLUMN_DEF_TYPE + ","
                + COLUMN_DEF_PROPS + ","
                + IS_OFFLINE_DEF + ","
                + IS_NOTES_ALL_DOWNLOADED_DEF + ","
                + DOWNLOAD_SUCC_VERSION_DEF + ","
                + IS_ENCRYPTED_DEF + ", "
                + TRANSACTION_ID_DEF + "," + TRANSACTION_TIME_DEF + "," + TRANSMIT_ID_DEF + ", "
                + SUB_DIR_NUMBER_DEF + ", "
                + SERVER_PARENT_DEF + ", "
                + PUBLIC_SHARED_DEF + ", "
                + NAME_PATH_DEF + ", "
                + SEARCH_ENGINE_ENABLE_DEF + ","
                + OWNERID_DEF
                +");";

        String DROP_NOTE_BOOKS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores at most one row per note, because note_id is the primary key, with content_version as
     * a required integer. The table name and the content-version column are both spelled
     * content_version.
     */
    interface NOTE_CONTENT_VERSION_TABLE extends BaseColumns {
        String TABLE_NAME = "content_version";
        String NOTEID = "note_id";
        String CONTENT_VERSION = "content_version";

        String CREATE_NOTES_CONTENT_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTEID + " varchar(128) primary key, "
                + CONTENT_VERSION + " integer not null);";
        String DROP_NOTES_CONTENT_TABLE_SQL = DROP_TABLE + TABLE_NAME;


    }

    /**
     * This interface defines only the received_note_meta name and its drop statement, and it does
     * not extend BaseColumns.
     */
    interface RECEIVED_NOTE_META_TABLE {
        String TABLE_NAME = "received_note_meta";

        String DROP_RECEIVED_NOTE_META_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores one row per account, keyed by the account name in _id. last_push_time is text not
     * null with no default, so every insert must supply it. used_space, quota_space,
     * default_notebook and last_sync_time accept null, and each added column either has a default
     * or is nullable.
     */
    interface USER_TABLE extends BaseColumns {
        String TABLE_NAME = "user";
        String USED_SPACE = "used_space";
        String QUOTA_SPACE = "quota_space";
        String LAST_SYNC_TIME = "last_sync_time";
        String LAST_PUSH_TIME = "last_push_time";
        String DEFAULT_NOTEBOOK = "default_notebook";
        String USER_NAME = _ID;
        String PROPS = "props";
        String COLUMN_DEF_PROPS = PROPS + " text not null default ''";

        String PASSWORD = "note_password";
        String PASSWORD_DEF = PASSWORD + " varchar(32)";

        String TAG_VERSION = "tag_version";
        /**
         * The tag version defaults to -1. share_data_sync_time further down also defaults to -1,
         * and senior_deadline has a default of -1 as well, so code reading a fresh user row sees
         * -1 for these fields rather than null.
         */
        String TAG_VERSION_DEF = TAG_VERSION + " int default -1";

        String IS_SENIOR = "is_senior";
        String IS_SENIOR_DEF = IS_SENIOR + " boolean default false";

        String SENIOR_DEADLINE = "senior_deadline";
        String SENIOR_DEADLINE_DEF = SENIOR_DEADLINE + " varchar(32) default -1";

        String WEB_NOTIFY = "web_notify";
        String WEB_NOTIFY_DEF = WEB_NOTIFY + " boolean default false";

        String DEVICE_NOTIFY = "device_notify";
        String DEVICE_NOTIFY_DEF = DEVICE_NOTIFY + " boolean default false";

        String CELL_PHONE = "cell_phone";
        String CELL_PHONE_DEF = CELL_PHONE + " text not null default ''";

        String NAME_SHAREDATA_SYNC_TIME = "share_data_sync_time";
        String NAME_SHAREDATA_SYNC_TIME_DEF = NAME_SHAREDATA_SYNC_TIME + " long default -1";

        String CREATE_USER_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + USER_NAME + " varchar(128) not null primary key, "
                + USED_SPACE + " integer, "
                + QUOTA_SPACE + " integer, "
                + DEFAULT_NOTEBOOK + " varchar(128), "
                + LAST_PUSH_TIME + " text not null, "
                + LAST_SYNC_TIME + " text, "
                + COLUMN_DEF_PROPS + ", "
                + PASSWORD_DEF + ", "
                + TAG_VERSION_DEF + ", "
                + IS_SENIOR_DEF + ", "
                + SENIOR_DEADLINE_DEF + ", "
                + WEB_NOTIFY_DEF + ", "
                + DEVICE_NOTIFY_DEF + ", "
                + CELL_PHONE_DEF + ", "
                + NAME_SHAREDATA_SYNC_TIME_DEF
                +" );";

        String DROP_USER_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores one row per authorization type, because type is the primary key. Storing a second
     * token for a type already present conflicts with the existing row. access_token and open_id
     * are required, while user name, user id and expiry may be null. expires_in is stored as text,
     * not as a number.
     */
    interface AUTH_TABLE extends BaseColumns {
        String TABLE_NAME = "auth";
        /**
         * 哪种应用的授权
         */
        String TYPE = "type";
        String ACCESS_TOKEN = "access_token";
        String OPEN_ID = "open_id";
        String USER_NAME = "user_name";
        String USER_ID = "user_id";
        String EXPIRES_IN = "expires_in";
        String CREATE_AUTH_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + TYPE + " text not null primary key, "
                + ACCESS_TOKEN + " text not null, "
                + OPEN_ID + " text not null, "
                + USER_NAME + " text, "
                + USER_ID + " text, "
                + EXPIRES_IN + " text"
                + ");";

        String DROP_AUTH_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by an autoincrement integer _id, so SQLite does not hand a deleted row's id to a new
     * row. query is unique, so recording a query that is already stored conflicts instead of
     * adding a second row. timestamp is required.
     */
    interface SEARCH_HISTORY_TABLE extends BaseColumns {

        String TABLE_NAME = "search_history";
        String QUERY = "query";
        String TIMESTAMP = "timestamp";

        String CREATE_SEARCH_HISTORY_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + _ID + " integer primary key autoincrement, "
                + QUERY + " text not null unique, "
                + TIMESTAMP + " integer not null"
                + ");";

        String DROP_SEARCH_HISTORY_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by the text column primary_key. space, time and total are not null with no default, so
     * each insert must provide all three.
     */
    interface SIGN_IN_TABLE extends BaseColumns {
        String TABLE_NAME = "sign_in";
        String PRIMARY_KEY = "primary_key";
        String PRIMARY_KEY_VALUE = "primary_key_value";
        String SPACE = "space";
        String TOTAL = "total";
        String TIME = "time";

        String CREATE_SIGN_IN_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + PRIMARY_KEY + " text not null primary key, "
                + SPACE + " integer not null, "
                + TIME + " long not null, "
                + TOTAL + " long not null);";

        String DROP_SIGN_IN_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Resource rows are keyed by the pair (_id, noteid), so one resource id can appear once for
     * each note that references it. Inserting the same pair twice conflicts. The resource column
     * names differ from the note ones: for example, noteid here against note_id in
     * content_version.
     */
    interface RESOURCE_META_TABLE extends BaseColumns {
        String TABLE_NAME = "resource_meta";
        String RESOURCE_ID = _ID;
        String NOTEID = "noteid";
        String FILE_NAME = "filename";
        String FILE_LENGTH = "length";
        String VERSION = "version";
        String IS_DIRTY = "is_dirty";

        String TYPE = "type";
        String COLUMN_DEF_TYPE = TYPE + " integer not null default 0";

        String PROPS = "props";
        String COLUMN_DEF_PROPS = PROPS + " text not null default ''";

        String IS_RECEIVED = "is_received";
        String IS_RECEIVED_DEF = IS_RECEIVED + " boolean not null default 0";

        String IS_GROUP = "is_group";
        String IS_GROUP_DEF = IS_GROUP + " boolean not null default 0";

        String DOWNLOADED = "downloaded";
        String DOWNLOADED_DEF = DOWNLOADED + " boolean not null default 0";

        String MODIFY_TIME = "modify_time";
        String MODIFY_TIME_DEF = MODIFY_TIME + " long";

        /**
         * Unlike transmitId in the note and notebook tables, this column is named transmit_id.
         * Like that one, it is not null with a default.
         */
        String TRANSMIT_ID = "transmit_id";
        String TRANSMIT_ID_DEF = TRANSMIT_ID + " varchar(128) not null default ''";

        /**
         * lType defaults to -1 and usage defaults to 0. A row written by the older column set
         * below has no such columns at all.
         */
        String LOCAL_TYPE = "lType";
        String LOCAL_TYPE_DEF = LOCAL_TYPE + " integer not null default -1";

        String USAGE = "usage";
        String USAGE_DEF = USAGE + " integer not null default 0";

        /**
         * Names of the two indexes created below. One covers _id alone and one covers noteid
         * alone, so a lookup by either half of the composite key can use an index.
         */
        String RESOURCE_ID_INDEX_NAME = "resource_index";
        String RESOURCE_NOTE_ID_INDEX_NAME = "resource_noteid_index";

        /**
         * Neither index statement has an if-not-exists guard, so each must run only once, after
         * resource_meta exists. Running either one again fails because the index name is already
         * taken.
         */
        String CREATE_RESOURCE_INDEX_SQL = "create index " + RESOURCE_ID_INDEX_NAME +
                " on " + TABLE_NAME + " ( " + RESOURCE_ID + " ) ";
        String CREATE_RESOURCE_NOTE_ID_INDEX_SQL = "create index " + RESOURCE_NOTE_ID_INDEX_NAME +
                " on " + TABLE_NAME + " ( " + NOTEID + ")";
        /**
         * Creates resource_meta with the full column set and the composite primary key. The new
         * columns from is_received onward all carry defaults, so inserts may omit them.
         */
        String CREATE_RESOURCE_META_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + RESOURCE_ID + " varchar(128) not null, "
                + FILE_NAME + " varchar(256) not null, "
                + FILE_LENGTH + " integer not null, "
                + VERSION + " integer not null, "
                + IS_DIRTY + " boolean not null, "
                + NOTEID + " varchar(128) not null, "
                + COLUMN_DEF_TYPE + ","
                + COLUMN_DEF_PROPS + ","
                + IS_RECEIVED_DEF + ", "
                + IS_GROUP_DEF + ", "
                + DOWNLOADED_DEF + ", "
                + MODIFY_TIME_DEF + ", "
                + TRANSMIT_ID_DEF + ", "
                + LOCAL_TYPE_DEF + ", "
                + USAGE_DEF + ", "
                + " primary key(" + RESOURCE_ID + "," + NOTEID + ")"
                + ");";

        /**
         * A reduced create statement for the same table name. It keeps the columns up to
         * is_received and the same composite key, but has no is_group, downloaded, modify_time,
         * transmit_id, lType or usage. Both statements use if-not-exists, so whichever one runs
         * first on a database fixes the columns, and the other then does nothing.
         */
        String CREATE_RESOURCE_META_TABLE_SQL_VERSION6
                = CREATE_TABLE + TABLE_NAME + " ( "
                + RESOURCE_ID + " varchar(128) not null, "
                + FILE_NAME + " varchar(256) not null, "
                + FILE_LENGTH + " integer not null, "
                + VERSION + " integer not null, "
                + IS_DIRTY + " boolean not null, "
                + NOTEID + " varchar(128) not null, "
                + COLUMN_DEF_TYPE + ","
                + COLUMN_DEF_PROPS + ","
                + IS_RECEIVED_DEF + ", "
                + " primary key(" + RESOURCE_ID + "," + NOTEID + ")"
                + ");";

        String DROP_RESOURCE_META_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * The item type codes stored in item_type run from 1 to 10. Because each cached item is keyed
     * by its id alone in _id, the same id cannot be held under two types at once. touch_time is
     * required, while length may be null. Both are declared varchar(32).
     */
    interface CACHE_TABLE extends BaseColumns {
        int TYPE_NOTE = 1;
        int TYPE_RESOURCE = 2;
        int TYPE_RECEIVED_NOTE = 3;
        int TYPE_GROUP_NOTE = 4;
        int TYPE_GROUP_FILE = 5;
        int TYPE_GROUP_CHAT_MSG = 6;
        int TYPE_USER_INFO = 7;
        int TYPE_GROUP_INFO = 8;
        int TYPE_P2P_CHAT_MSG = 9;
        int TYPE_ORG_INFO = 10;

        String TABLE_NAME = "cache";

        String ITEM_ID = _ID;

        String TOUCH_TIME = "touch_time";

        String LENGTH = "length";

        String ITEM_TYPE = "item_type";

        String TYPE_INDEX_NAME = "cache_type_index";

        String CREATE_CACHE_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + ITEM_ID + " varchar(128) primary key not null, "
                + TOUCH_TIME + " varchar(32) not null, "
                + LENGTH + " varchar(32), "
                + ITEM_TYPE + " integer not null"
                + ");";

        /**
         * An index on item_type, so that selecting or evicting every item of one type can avoid a
         * full scan. It has no if-not-exists guard.
         */
        String CREATE_CACHE_TYPE_INDEX_SQL = "create index " + TYPE_INDEX_NAME + " on " + TABLE_NAME + " ( "
                + ITEM_TYPE + " ) ";

        String DROP_CACHE_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Upload state rows are keyed by (_id, version), so each target holds at most one record per
     * version. upload_context, token, object_name and bucket_name are required text.
     * current_progress defaults to 0, type defaults to 1, and both times may be null.
     */
    interface NOS_UPLOAD_INFO_TABLE extends BaseColumns {
        String TABLE_NAME = "nos_upload_info";

        String TARGET_ID = _ID;

        String VERSION = "version";

        String UPLOAD_CONTEXT = "upload_context";

        String CURRENT_PROGRESS = "current_progress";

        String TOKEN = "token";

        String OBJECT_NAME = "object_name";

        String BUCKET_NAME = "bucket_name";

        String TYPE = "type";

        String CREATE_TIME = "create_time";

        String UPDATE_TIME = "update_time";
        String CREATE_NOS_UPLOAD_INFO_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + TARGET_ID + " text not null, "
                + VERSION + " integer not null, "
                + UPLOAD_CONTEXT + " text not null, "
                + CURRENT_PROGRESS + " long default 0, "
                + TOKEN + " text not null, "
                + OBJECT_NAME + " text not null, "
                + BUCKET_NAME + " text not null, "
                + TYPE + " int default 1, "
                + CREATE_TIME + " long, "
                + UPDATE_TIME + " long, "
                + " primary key(" + TARGET_ID + "," + VERSION + ")"
                + ");";

        String DROP_NOS_UPLOAD_INFO_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * The same shape as SEARCH_HISTORY_TABLE, with a unique query and an autoincrement id, but
     * stored in its own table, group_search_history. Entries in the two histories never conflict
     * with each other.
     */
    interface GROUP_SEARCH_HISTORY_TABLE extends BaseColumns {

        String TABLE_NAME = "group_search_history";
        String QUERY = "query";
        String TIMESTAMP = "timestamp";

        String CREATE_SEARCH_HISTORY_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + _ID + " integer primary key autoincrement, "
                + QUERY + " text not null unique, "
                + TIMESTAMP + " integer not null"
                + ");";

        String DROP_SEARCH_HISTORY_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Group file rows are keyed by (_id, version), so several versions of one file id can be
     * stored side by side. creator, modifier, filename, filename_pinyin, length, version,
     * directory, downloaded and historyVersion are not null with no default, so every insert must
     * set each of them.
     */
    interface GROUP_FILE_META_TABLE extends BaseColumns {
        String FILE_ID = _ID;
        String TABLE_NAME = "group_file_meta";
        String GROUP_ID = "group_id";
        String PARENT_ID = "parent_id";
        String CREATOR = "creator";
        String MODIFIER = "modifier";
        String FILE_NAME = "filename";
        String VERSION = "version";
        String IS_DIRTY = "is_dirty";

        String IS_DEL = "is_deleted";

        String FILE_NAME_PINYIN = "filename_pinyin";

        String FILE_NAME_PINYIN_DEF = FILE_NAME_PINYIN + " varchar(256) not null";

        String FILE_LENGTH = "length";

        String CHILD_NUM = "childNum";
        /**
         * directory or not (file)
         */
        String DIRECTORY = "directory";

        /**
         * downloaded or not (file)
         */
        String DOWNLOADED = "downloaded";

        /**
         * create_time
         */
        String CREATE_TIME = "create_time";

        /**
         * lastUpdateTime
         */
        String LAST_UPDATE_TIME = "lastUpdateTime";

        /**
         * 表示文件是否是从历史版本中恢复的
         */
        String HISTORY_VERSION = "historyVersion";

        String NAME_DOMAIN = "domain";

        /**
         * 是否是草稿
         */
        String NAME_DRAFT = "draft";

        /**
         * 草稿关联的文件的标题
         */
        String NAME_TITLE = "title";

        /**
         * 如果是草稿，保存正式文件的id
         */
        String NAME_DRAFT_ID = "draftId";

        /**
         * 文件评论数
         */
        String NAME_COMMENT_NUM = "commentNum";

        String TRANSMIT_ID = "transmit_id";

        /**
         * authCode defaults to 255, while accessCode and dirty_note_index_num default to 0.
         * parent_id defaults to 0 and domain to 1 in the create statement, so a row that omits
         * them takes these values.
         */
        String NAME_AUTH_CODE = "authCode";
        String NAME_AUTH_CODE_DEF = NAME_AUTH_CODE + " int default 255";


        String DIRTY_NOTE_INDEX_NUM = "dirty_note_index_num";
        String DIRTY_NOTE_INDEX_NUM_DEF = DIRTY_NOTE_INDEX_NUM + " int default 0";

        String NAME_ACCESS_CODE = "accessCode";

        String NAME_ACCESS_CODE_DEF = NAME_ACCESS_CODE + " int default 0";

        String NAME_EDITOR_TYPE = "editorType";
        String NAME_EDITOR_TYPE_DEF = NAME_EDITOR_TYPE + " int";

        /**
         * Creates group_file_meta. The draft flag defaults to false, the title to an empty-string
         * literal and transmit_id to a not-null default, while draftId, commentNum and editorType
         * stay null until written.
         */
        String CREATE_GROUP_FILE_META_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + FILE_ID + " long, "
                + GROUP_ID + " long, "
                + PARENT_ID +  " long default 0, "
                + CREATOR + " varchar(128) not null, "
                + MODIFIER + " varchar(128) not null, "
                + FILE_NAME + " varchar(256) not null, "
                + FILE_NAME_PINYIN_DEF + ", "
                + FILE_LENGTH + " integer not null, "
                + VERSION + " integer not null, "
                + IS_DIRTY + " boolean not null default 0, "
                + IS_DEL + " boolean not null default 0, "
                + CHILD_NUM + " long, "
                + DIRECTORY + " boolean not null, "
                + DOWNLOADED + " boolean not null, "
                + CREATE_TIME + " long, "
                + LAST_UPDATE_TIME + " long, "
                + HISTORY_VERSION + " boolean not null, "
                + NAME_DOMAIN + " int default 1, "
                + NAME_DRAFT + " boolean not null default false, "
                + NAME_TITLE + " varchar(256) default '', "
                + NAME_DRAFT_ID + " long, "
                + NAME_COMMENT_NUM + " int, "
                + TRANSMIT_ID + " varchar(128) not null default '', "
                + NAME_EDITOR_TYPE_DEF + ", "
                + NAME_AUTH_CODE_DEF + ", "
                + DIRTY_NOTE_INDEX_NUM_DEF + ", "
                + NAME_ACCESS_CODE_DEF + ", "
                + " primary key(" + FILE_ID + "," + VERSION + ")"
                + ");";
        String DROP_GROUP_FILE_META_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Keyed by the notification id in _id. file_name and replied_message are not null with no
     * default, so an insert must give a value for both even when the notification has no file or
     * reply. full defaults to 1.
     */
    interface GROUP_PERSONAL_NOTIFICATION extends BaseColumns {
        String TABLE_NAME = "group_personal_notification";
        String NOTIFICATIONID = _ID;
        String GROUPID = "group_id";
        String GROUPNAME = "groupName";
        String APPLIER = "applier";
        String CONFIRMER = "confirmer";
        String MSG_TIME = "msg_time";
        String TYPE = "type";
        String IS_FULL = "full";
        String MSG = "msg";
        String FILE_ID = "file_id";
        String FILE_NAME = "file_name";
        String REPLIED_ID = "replied_id";
        String REPLIED_MESSAGE = "replied_message";

        /**
         * Interface fields are implicitly public static final, so these modifiers add nothing.
         * Each int is concatenated into the SQL text below, which yields varchar(256) for
         * file_name and for replied_message.
         */
        public static final int FILE_NAME_MAX_LENGTH = 256;

        public static final int REPLIED_MESSAGE_MAX_LENGTH = 256;

        String CREATE_GROUP_PERSONAL_NOTIFICATION_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTIFICATIONID + " varchar(128) primary key, "
                + GROUPID + " long, "
                + GROUPNAME + " varchar(512), "
                + APPLIER + " varchar(128), "
                + CONFIRMER + " varchar(128), "
                + MSG_TIME + " long, "
                + TYPE + " int, "
                + IS_FULL + " boolean not null default 1, "
                + MSG + " text, "
                + FILE_ID + " long, "
                + FILE_NAME + " varchar(" + FILE_NAME_MAX_LENGTH + ") not null, "
                + REPLIED_ID + " long, "
                + REPLIED_MESSAGE + " varchar(" + REPLIED_MESSAGE_MAX_LENGTH + ") not null"
                + ");";
        String DROP_GROUP_PERSONAL_NOTIFICATION_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Has the same core columns and key as GROUP_PERSONAL_NOTIFICATION, plus groupPhoto, org_id
     * and orgName, which are all nullable. It has no file or reply columns, so none of its inserts
     * hits a not-null constraint beyond the defaulted full flag.
     */
    interface GROUP_NOTIFICATION extends BaseColumns {
        String TABLE_NAME = "group_notification";
        String NOTIFICATIONID = _ID;
        String GROUPID = "group_id";
        String GROUPNAME = "groupName";
        String APPLIER = "applier";
        String CONFIRMER = "confirmer";
        String MSG_TIME = "msg_time";
        String TYPE = "type";
        String IS_FULL = "full";
        String MSG = "msg";
        String GROUPPHOTO = "groupPhoto";
        String GROUPPHOTO_DEF = GROUPPHOTO + " varchar(512)";
        String ORGID = "org_id";
        String ORGID_DEF = ORGID + " long";
        String ORGNAME = "orgName";
        String ORGNAME_DEF = ORGNAME + " varchar(512)";

        String CREATE_GROUP_NOTIFICATION_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTIFICATIONID + " varchar(128) primary key, "
                + GROUPID + " long, "
                + GROUPNAME + " varchar(512), "
                + APPLIER + " varchar(128), "
                + CONFIRMER + " varchar(128), "
                + MSG_TIME + " long, "
                + TYPE + " int, "
                + IS_FULL + " boolean not null default 1, "
                + MSG + " text, "
                + GROUPPHOTO_DEF + ", "
                + ORGID_DEF + ", "
                + ORGNAME_DEF
                + ");";
        String DROP_GROUP_NOTIFICATION_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores one row per session id, declared up to 256 characters. other_user_id, last_msg,
     * last_msg_time and msg_count have no defaults and may be null.
     */
    interface P2P_CHAT_SESSION extends BaseColumns {
        String TABLE_NAME = "p2p_chat_session";
        String P2P_SESSION_ID = "p2p_session_id";
        String OTHER_USERID = "other_user_id";
        String LAST_MSG = "last_msg";
        String LAST_MSG_TIME = "last_msg_time";
        String COUNT = "msg_count";

        String CREATE_P2P_CHAT_SESSION_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + P2P_SESSION_ID + " varchar(256) primary key, "
                + OTHER_USERID + " varchar(128), "
                + LAST_MSG + " text, "
                + LAST_MSG_TIME + " long, "
                + COUNT + " int"
                + ");";
        String DROP_P2P_CHAT_SESSION_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Messages are keyed by (user_id, target_user_id, _id), so the same message id may occur in
     * different conversations without conflict. The longInterval column is reached through
     * SHOW_TIME and defaults to 0, full defaults to 1, and is_dirty defaults to 0. p2p_session_key
     * is declared at the same width as the session table's key.
     */
    interface P2P_CHAT_MSG extends BaseColumns {
        String TABLE_NAME = "p2p_chat_msg";
        String MSGID = _ID;
        String USERID = "user_id";
        String TARGET_USERID = "target_user_id";
        String MSG_LOCALID = "localId";
        String MSG_TIME = "msg_time";
        String TYPE = "type";
        String IS_FULL = "full";
        String SHOW_TIME = "longInterval";
        String MSG = "msg";
        String P2P_SESSION_KEY = "p2p_session_key";
        String IS_DIRTY = "is_dirty";

        String CREATE_P2P_CHAT_MSG_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + USERID + " varchar(128), "
                + TARGET_USERID + " varchar(128), "
                + MSGID + " long, "
                + MSG_LOCALID + " varchar(128), "
                + MSG_TIME + " long, "
                + TYPE + " int, "
                + MSG + " text, "
                + P2P_SESSION_KEY + " varchar(256), "
                + IS_FULL + " boolean not null default 1,"
                + SHOW_TIME + " boolean not null default 0,"
                + IS_DIRTY + " boolean not null default 0, "
                + " primary key(" + USERID + "," + TARGET_USERID + "," + MSGID + ")"
                + ");";
        String DROP_P2P_CHAT_MSG_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Messages are keyed by (_id, group_id), so one message id may repeat across groups but not
     * within a group. The flag defaults match those of P2P_CHAT_MSG: full 1, longInterval 0,
     * is_dirty 0.
     */
    interface GROUP_CHAT_MSG extends BaseColumns {
        String TABLE_NAME = "group_chat_msg";
        String MSGID = _ID;
        String GROUPID = "group_id";
        String USERID = "user_id";
        String MSG_TIME = "msg_time";
        String TYPE = "type";
        String IS_FULL = "full";
        String SHOW_TIME = "longInterval";
        String MSG = "msg";
        String IS_DIRTY = "is_dirty";
        String CREATE_GROUP_CHAT_MSG_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + MSGID + " long, "
                + GROUPID + " long, "
                + USERID + " varchar(128), "
                + MSG_TIME + " long, "
                + TYPE + " int, "
                + MSG + " text, "
                + IS_FULL + " boolean not null default 1,"
                + SHOW_TIME + " boolean not null default 0,"
                + IS_DIRTY + " boolean not null default 0, "
                + " primary key(" + MSGID + "," + GROUPID + ")"
                + ");";
        String DROP_GROUP_CHAT_MSG_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by (group_id, user_id), so a user has at most one membership row per group. accepted
     * defaults to false, and both notification settings are nullable ints.
     */
    interface GROUP_MEMBERS extends BaseColumns {
        String GROUPID = "group_id";
        String USERID = "user_id";
        String JOIN_TIME = "join_time";
        String ROLE = "group_role";
        String TABLE_NAME = "group_members";
        String MSG_NOTIFICATION = "msg_notification";
        String MSG_NOTIFICATION_MODE = "msg_notification_mode";
        String ACCEPTED = "accepted";

        String CREATE_GROUP_MEMBERS_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + GROUPID + " long, "
                + USERID + " varchar(128), "
                + JOIN_TIME + " long, "
                + ROLE + " varchar(32), "
                + MSG_NOTIFICATION + " int, "
                + MSG_NOTIFICATION_MODE + " int, "
                + ACCEPTED + " boolean not null default false, "
                + " primary key(" + GROUPID + "," + USERID + ")"
                + ");";
        String DROP_GROUP_MEMBERS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by (org_id, user_id), so a user has at most one membership row per organization.
     * ext_props is not null with no default, so every insert must supply it.
     */
    interface ORG_MEMBERS extends BaseColumns {
        String ORGID = "org_id";
        String USERID = "user_id";
        String JOIN_TIME = "join_time";
        String ROLE = "org_role";
        String TABLE_NAME = "org_members";
        String EXT_PROPS = "ext_props";

        String CREATE_ORG_MEMBERS_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + ORGID + " long, "
                + USERID + " varchar(128), "
                + JOIN_TIME + " long, "
                + ROLE + " varchar(32), "
                + EXT_PROPS + " text not null, "
                + " primary key(" + ORGID + "," + USERID + ")"
                + ");";
        String DROP_ORG_MEMBERS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by member_id alone, not by the user and department pair. A user placed in two
     * departments therefore needs two distinct member ids, and the same user and department pair
     * may be stored twice under different member ids.
     */
    interface DEPT_MEMBERS extends BaseColumns {
        String DEPT_MEMBER_ID = "member_id";
        String USER_ID = "user_id";
        String DEPT_ID = "dept_id";
        String TABLE_NAME = "dept_members";

        String CREATE_DEPT_MEMBERS_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + DEPT_MEMBER_ID + " varchar(128) , "
                + USER_ID + " varchar(128) , "
                + DEPT_ID + " varchar(128), "
                + "primary key(" + DEPT_MEMBER_ID + ")"
                + ");";
        String DROP_DEPT_MEMBERS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores one row per user_id, with lut as a nullable long.
     */
    interface GROUP_DEPT_EXT extends BaseColumns {
        String USER_ID = "user_id";
        String LUT = "lut";
        String TABLE_NAME = "group_dept_ext";

        String CREATE_GROUP_DEPT_EXT_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + USER_ID + " varchar(128) primary key , "
                + LUT + " long"
                + ");";
        String DROP_GROUP_DEPT_EXT_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by dept_id. Here org_id and parent_id are stored as varchar(128) strings, whereas
     * ORG_MEMBERS and GROUP store organization ids as long.
     */
    interface GROUP_DEPT extends BaseColumns {
        String DEPT_ID = "dept_id";
        String ORG_ID = "org_id";
        String PARENT_ID = "parent_id";
        String DEPT_NAME = "dept_name";
        String TABLE_NAME = "group_dept";

        String CREATE_GROUP_DEPT_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + DEPT_ID + " varchar(128) , "
                + ORG_ID + " varchar(128),"
                + PARENT_ID + " varchar(128),"
                + DEPT_NAME + " varchar(512), "
                + "primary key(" + DEPT_ID + ")"
                + ");";
        String DROP_GROUP_DEPT_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by the user id in _id. Its modification time column is named motify_time, unlike
     * modify_time in GROUP_USER, so queries must use this interface's MODIFY_TIME constant rather
     * than a typed literal. is_deleted defaults to 0.
     */
    interface GROUP_USER_REAL_INFO extends BaseColumns {
        String TABLE_NAME = "group_user_real_info";
        String USERID = _ID;
        String NAME = "name";
        String PHONE = "phone";
        String EMAIL = "email";
        String MODIFY_TIME = "motify_time";
        String IS_DELETED = "is_deleted";

        String CREATE_GROUP_USER_REAL_INFO_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + USERID + " varchar(128) primary key, "
                + NAME + " varchar(512), "
                + PHONE + " varchar(32), "
                + EMAIL + " varchar(512), "
                + MODIFY_TIME + " long, "
                + IS_DELETED + " boolean default 0"
                + ");";
        String DROP_GROUP_USER_REAL_INFO_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by the user id in _id, with every profile field nullable. real_info_state defaults to
     * 2 when an insert omits it.
     */
    interface GROUP_USER extends BaseColumns {
        String TABLE_NAME = "group_user";
        String USERID = _ID;
        String NAME = "name";
        String SEX = "sex";
        String LOCATION = "location";
        String SIGNATURE = "signature";
        String PHONE = "phone";
        String MAILBOX = "mailbox";
        String ALIAS_NAME = "aliasName";
        String PHOTO = "photo";
        String REAL_INFO_STATE = "real_info_state";
        String MODIFY_TIME = "modify_time";

        String CREATE_GROUP_USER_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + USERID + " varchar(128) primary key, "
                + NAME + " varchar(512), "
                + SEX + " int, "
                + LOCATION + " varchar(512), "
                + SIGNATURE + " varchar(512), "
                + PHONE + " varchar(32), "
                + MAILBOX + " varchar(512), "
                + ALIAS_NAME + " varchar(512), "
                + PHOTO + " varchar(512), "
                + REAL_INFO_STATE + " int default 2, "
                + MODIFY_TIME + " long"
                + ");";
        String DROP_GROUP_USER_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores one row per group, keyed by a long group id in _id, with the last update time and id
     * both nullable.
     */
    interface GROUP_EXT extends BaseColumns {
        String TABLE_NAME = "groups_ext";
        String GROUPID = _ID;
        String LAST_NOTE_UPDATE_TIME = "last_update_time";
        String LAST_NOTE_UPDATE_ID = "last_update_id";

        String CREATE_GROUP_EXT_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + GROUPID + " long primary key, "
                + LAST_NOTE_UPDATE_TIME + " long, "
                + LAST_NOTE_UPDATE_ID + " long"
                + ");";
        String DROP_GROUP_EXT_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by a long group id in _id. verification is an integer declared not null with no
     * default, so inserts must supply it. group_type defaults to 'normal', orgId to -1 and
     * isOrgExpired to 0, and props has a not-null default.
     */
    interface GROUP extends BaseColumns {
        String TABLE_NAME = "groups";
        String GROUPID = _ID;
        String GROUP_NUMBER = "group_number";
        String TITLE = "title";
        String VERIFICATION = "verification";
        String MEMBER_COUNT = "memberCount";
        String OWNER = "ownerID";
        String GROUP_DESC = "group_desc";
        String PHOTO = "photo";
        String PHOTO_DEF = PHOTO + " varchar(512)";
        String CREATE_TIME = "create_time";
        String UPDATE_TIME = "update_time";
        String UNREAD_MSG = "unreadMsg";
        String LATEST_SYNC_DRAFT_TIME = "latestSyncDraftTime";
        String IS_DIRTY = "is_dirty";
        String IS_DELETED = "is_deleted";

        String GROUP_TYPE = "group_type";
        String GROUP_TYPE_DEF = GROUP_TYPE + " varchar(32) default 'normal'";

        String PROPS = "props";
        String PROPS_DEF = PROPS + " text not null default ''";

        String ORG_ID = "orgId";
        String ORG_ID_DEF = ORG_ID + " long default -1";

        String IS_ORG_EXPIRED = "isOrgExpired";
        String IS_ORG_EXPIRED_DEF = IS_ORG_EXPIRED + " boolean not null default 0";

        String CREATE_GROUP_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + GROUPID + " long primary key, "
                + GROUP_NUMBER + " varchar(512), "
                + TITLE + " varchar(512), "
                + OWNER + " varchar(64), "
                + GROUP_DESC + " varchar(512), "
                + PHOTO_DEF + ", "
                + VERIFICATION + " integer not null, "
                + MEMBER_COUNT + " long, "
                + CREATE_TIME + " long, "
                + UPDATE_TIME + " long, "
                + UNREAD_MSG + " long, "
                + LATEST_SYNC_DRAFT_TIME + " long, "
                + IS_DIRTY + " boolean not null default 0, "
                + IS_DELETED + " boolean not null default 0, "
                + GROUP_TYPE_DEF + ", "
                + PROPS_DEF + ", "
                + ORG_ID_DEF + ", "
                + IS_ORG_EXPIRED_DEF
                + ");";
        String DROP_GROUP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Group notebooks are keyed by the notebook id in _id. The group column is named _group, and
     * note_number is required with no default. Its notebook_group column has the same name used by
     * the personal notebook tables.
     */
    interface GROUP_NOTE_BOOKS_TABLE extends BaseColumns {
        String TABLE_NAME = "group_note_books";
        String NOTEBOOKID = _ID;
        String GROUP = "_group";
        String AUTHOR = "author";
        String TITLE = "title";
        String MODIFY_TIME = "modify_time";
        String CREATE_TIME = "create_time";
        String NOTE_NUMBER = "note_number";
        String NOTEBOOK_GROUP = "notebook_group";
        String IS_DIRTY = "is_dirty";
        String IS_DELETED = "is_deleted";

        String CREATE_GROUP_NOTEBOOK_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTEBOOKID + " varchar(128) primary key, "
                + TITLE + " varchar(512), "
                + GROUP + " long, "
                + AUTHOR + " varchar(64), "
                + CREATE_TIME + " long, "
                + MODIFY_TIME + " long, "
                + NOTE_NUMBER + " integer not null, "
                + NOTEBOOK_GROUP + " varchar(512), "
                + IS_DIRTY + " boolean not null default 0, "
                + IS_DELETED + " boolean not null default 0"
                + ");";
        String DROP_GROUP_NOTEBOOK_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by the notification id in _id. Every column except full may be null, and full defaults
     * to 1.
     */
    interface GROUP_TASK_NOTIFICATION extends BaseColumns {
        String TABLE_NAME = "group_task_notification";
        String NOTIFICATION_ID = _ID;
        String GROUP_ID = "group_id";
        String GROUP_NAME = "group_name";
        String GROUP_PHOTO = "group_photo";
        String MESSAGE = "message";
        String APPLIER = "applier";
        String CONFIRMER = "confirmer";
        String TYPE = "type";
        String TIME = "time";
        String AT_SRC_ID = "at_src_id";
        String TASK_ID = "task_id";
        String TASK_NAME = "task_name";
        String TASK_TYPE = "task_type";
        String IS_FULL = "full";

        String CREATE_GROUP_TASK_NOTIFICATION_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + NOTIFICATION_ID + " varchar(128) primary key, "
                + GROUP_ID + " long, "
                + GROUP_NAME + " varchar(512), "
                + GROUP_PHOTO + " varchar(512), "
                + MESSAGE + " text, "
                + APPLIER + " varchar(128), "
                + CONFIRMER + " varchar(128), "
                + TYPE + " int, "
                + TIME + " long, "
                + AT_SRC_ID + " long, "
                + TASK_ID + " long, "
                + TASK_NAME + " varchar(512), "
                + TASK_TYPE + " int, "
                + IS_FULL + " boolean not null default 1"
                + ");";
        String DROP_GROUP_TASK_NOTIFICATION_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    // Unified view over notebooks (directories) and notes
    interface YDOC_ENTRY_META_VIEW extends BaseColumns {
        /**
         * ENTRY_ID and the names after it are output aliases, not stored columns. Both projection
         * lists rename their source columns to these names, so a row from either table comes out
         * with the same column names.
         */
        String ENTRY_ID = _ID;
        String OWNERID = "ownerId";
        String VERSION = "version";
        String NAME = "name";
        String PARENT_ID = "parent_id";
        String SERVER_PARENT_ID = "server_parent_id";
        String CREATE_TIME = "create_time";
        String MODIFY_TIME = "modify_time";
        String FILE_SIZE = "file_size";
        String IS_FAVORITED = "is_favorited";
        String IS_DELETED = "is_deleted";
        String IS_ENCRYPTED = "is_encrypted";
        String ENTRY_TYPE = "entry_type";
        String DOMAIN = "domain";
        String IS_DIRECTORY = "is_directory";
        String IS_DIRTY = "is_dirty";
        String META_DIRTY = "metaDirty";
        String IS_PUBLIC_SHARED = "is_public_shared";
        String TRANSMIT_ID = "transmit_id";
        String TRANSACTION_ID = "transaction_id";
        String TRANSACTION_TIME = "transaction_time";
        String PROPERTIES = "properties"; //props
        String SEARCH_ENGINE_ENABLE = "search_engine_enable";
        String NOTE_BACKGROUND_ID = "note_background_id";
        String NOTE_EDITOR_TYPE = "note_editor_type";

        String SUMMARY = "summary";
        String CHECKSUM = "checksum";

        /**
         * AS is padded with spaces on both sides, so concatenation yields pairs such as title AS
         * name.
         */
        String AS = " AS ";
        /**
         * The projection for note rows. Its 26 expressions follow the same order as
         * ENTRY_COLUMNS_FROM_NOTEBOOK, and UNION pairs columns by position. A new alias must
         * therefore go in at the same position in both lists, or values end up under the wrong
         * name. is_directory is the literal 0 for every note.
         */
        String ENTRY_COLUMNS_FROM_NOTE =
                NOTE_META_TABLE.NOTEID + AS + ENTRY_ID + ", "
                        + NOTE_META_TABLE.OWNERID + AS + OWNERID + ", "
                        + NOTE_META_TABLE.VERSION + AS + VERSION + ", "
                        + NOTE_META_TABLE.TITLE + AS + NAME + ", "
                        + NOTE_META_TABLE.NOTEBOOK + AS + PARENT_ID + ", "
                        + NOTE_META_TABLE.SERVER_NOTEBOOK + AS + SERVER_PARENT_ID + ", "
                        + NOTE_META_TABLE.CREATE_TIME + AS + CREATE_TIME + ", "
                        + NOTE_META_TABLE.MODIFY_TIME + AS + MODIFY_TIME + ", "
                        + NOTE_META_TABLE.LENGTH + AS + FILE_SIZE + ", "
                        + NOTE_META_TABLE.IS_FAVORITE + AS + IS_FAVORITED + ", "
                        + NOTE_META_TABLE.IS_DELETED + AS + IS_DELETED + ", "
                        + NOTE_META_TABLE.IS_ENCRYPTED + AS + IS_ENCRYPTED + ", "
                        + NOTE_META_TABLE.ENTRY_TYPE + AS + ENTRY_TYPE + ", "
                        + NOTE_META_TABLE.DOMAIN + AS + DOMAIN + ", "
                        + "0" + AS + IS_DIRECTORY + ", "
                        + NOTE_META_TABLE.IS_DIRTY + AS + IS_DIRTY + ", "
                        + NOTE_META_TABLE.IS_META_DIRTY + AS + META_DIRTY + ", "
                        + NOTE_META_TABLE.PUBLIC_SHARED + AS + IS_PUBLIC_SHARED + ", "
                        + NOTE_META_TABLE.TRANSMIT_ID + AS + TRANSMIT_ID + ", "
                        + NOTE_META_TABLE.TRANSACTION_ID + AS + TRANSACTION_ID + ", "
                        + NOTE_META_TABLE.TRANSACTION_TIME + AS + TRANSACTION_TIME + ", "
                        + NOTE_META_TABLE.PROPS + AS + PROPERTIES + ", "
                        + NOTE_META_TABLE.SEARCH_ENGINE_ENABLE + AS + SEARCH_ENGINE_ENABLE + ", "
                        + NOTE_META_TABLE.BACKGROUND_ID + AS + NOTE_BACKGROUND_ID + ", "
                        + NOTE_META_TABLE.NAME_EDITOR_TYPE + AS + NOTE_EDITOR_TYPE + ","
                        + NOTE_META_TABLE.CHECKSUM + AS + CHECKSUM;

        /**
         * The projection for notebook rows. Notebooks have no columns for several fields, so these
         * are filled with literals: file_size 0, is_favorited 0, entry_type -1, domain 1,
         * is_directory 1, a fixed background id, editor type 1 and a null checksum. meta_dirty is
         * read from is_dirty, so a notebook's two dirty flags always match in the result.
         */
        String ENTRY_COLUMNS_FROM_NOTEBOOK =
                NOTE_BOOKS_TABLE.NOTEBOOK + AS + ENTRY_ID + ", "
                        + NOTE_BOOKS_TABLE.OWNERID + AS + OWNERID + ", "
                        + NOTE_BOOKS_TABLE.VERSION + AS + VERSION + ", "
                        + NOTE_BOOKS_TABLE.TITLE + AS + NAME + ", "
                        + NOTE_BOOKS_TABLE.PARENT + AS + PARENT_ID + ", "
                        + NOTE_BOOKS_TABLE.SERVER_PARENT + AS + SERVER_PARENT_ID + ", "
                        + NOTE_BOOKS_TABLE.CREATE_TIME + AS + CREATE_TIME + ", "
                        + NOTE_BOOKS_TABLE.MODIFY_TIME + AS + MODIFY_TIME + ", "
                        + "0" + AS + FILE_SIZE + ", "
                        + "0" + AS + IS_FAVORITED + ", "
                        + NOTE_BOOKS_TABLE.IS_DELETED + AS + IS_DELETED + ", "
                        + NOTE_BOOKS_TABLE.IS_ENCRYPTED + AS + IS_ENCRYPTED + ", "
                        + "-1" + AS + ENTRY_TYPE + ", "
                        + "1" + AS + DOMAIN + ", "
                        + "1" + AS + IS_DIRECTORY + ", "
                        + NOTE_BOOKS_TABLE.IS_DIRTY + AS + IS_DIRTY + ", "
                        + NOTE_BOOKS_TABLE.IS_DIRTY + AS + META_DIRTY + ", "
                        + NOTE_BOOKS_TABLE.PUBLIC_SHARED + AS + IS_PUBLIC_SHARED + ", "
                        + NOTE_BOOKS_TABLE.TRANSMIT_ID + AS + TRANSMIT_ID + ", "
                        + NOTE_BOOKS_TABLE.TRANSACTION_ID + AS + TRANSACTION_ID + ", "
                        + NOTE_BOOKS_TABLE.TRANSACTION_TIME + AS + TRANSACTION_TIME + ", "
                        + NOTE_BOOKS_TABLE.PROPS + AS + PROPERTIES + ", "
                        + NOTE_BOOKS_TABLE.SEARCH_ENGINE_ENABLE + AS + SEARCH_ENGINE_ENABLE + ", "
                        + "'d-00'" + AS + NOTE_BACKGROUND_ID + ", "
                        + "1" + AS + NOTE_EDITOR_TYPE + ", "
                        + "null" + AS + CHECKSUM;


        /**
         * A template with three %s slots: the first follows FROM note_books, the second follows
         * FROM note_meta, and the third follows the merged subquery. For example, filling them
         * with WHERE is_deleted = 0, WHERE is_deleted = 0 and ORDER BY modify_time DESC filters
         * each table on its own column, then sorts the merged rows. The first two clauses see
         * source column names, while the third sees aliases such as name.
         */
        String CREATE_YDOC_ENTRY_QUERY_FORMAT =
                "SELECT * FROM " +
                        "(SELECT " + ENTRY_COLUMNS_FROM_NOTEBOOK + " FROM " + NOTE_BOOKS_TABLE.TABLE_NAME + " %s" +
                        " UNION " +
                        "SELECT " + ENTRY_COLUMNS_FROM_NOTE + " FROM " + NOTE_META_TABLE.TABLE_NAME + " %s)" +
                        " %s";

    }

    /**
     * Stores one row per user, keyed by a long id in _id, holding the last shared-document sync
     * time.
     */
    interface SYNC_INFO extends BaseColumns {
        String TABLE_NAME = "sync_info";
        String USER_ID = _ID;
        String LAST_SHARED_DOC_SYNC_TIME = "last_share_doc_sync_time";

        String CREATE_SYNC_INFO_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + USER_ID + " long primary key, "
                + LAST_SHARED_DOC_SYNC_TIME + " long"
                + ");";
        String DROP_SYNC_INFO_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by a long comment id in _id. commenter_id and content are required. parent_id defaults
     * to 0, status to 0 and is_opened to false.
     */
    interface FILE_COMMENT_TABLE extends BaseColumns {
        String TABLE_NAME = "file_comment";
        String COMMENT_ID = _ID;
        String FILE_ID = "file_id";
        String SHARE_TOKEN = "share_token";
        String COMMENTER_ID = "commenter_id";
        String CONTENT = "content";
        String CREATE_TIME = "create_time";
        String MODIFY_TIME = "modify_time";
        String PARENT_ID = "parent_id";
        String STATUS = "status";
        String IS_OPENED = "is_opened";

        String CREATE_FILE_COMMENT_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + COMMENT_ID + " long primary key, "
                + FILE_ID + " varchar(128), "
                + SHARE_TOKEN + " varchar(128), "
                + COMMENTER_ID + " varchar(128) not null, "
                + CONTENT + " varchar(512) not null, "
                + CREATE_TIME + " long, "
                + MODIFY_TIME + " long, "
                + PARENT_ID + " long default 0, "
                + STATUS + " int default 0,"
                + IS_OPENED + " boolean default false"
                + ");";
        String DROP_FILE_COMMENT_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }


    /**
     * Stores one row per file_id, recording when that file's comments were last synced.
     * last_sync_time may be null.
     */
    interface SYNC_FILE_COMMENT_INFO_TABLE extends BaseColumns {
        String TABLE_NAME = "sync_file_comment_info";
        String FILE_ID = "file_id";
        String LAST_SYNC_TIME = "last_sync_time";

        String CREATE_SYNC_FILE_COMMENT_INFO_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + FILE_ID + " verchar(128) primary key, "
                + LAST_SYNC_TIME + " long"
                + ");";
        String DROP_SYNC_FILE_COMMENT_INFO_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by a long comment id in _id. commenter and content are required, with content declared
     * at 256 rather than the 512 used by file_comment. parent_id defaults to 0 and is_deleted to
     * 0.
     */
    interface GROUP_FILE_COMMENT_TABLE extends BaseColumns {
        String TABLE_NAME = "group_file_comment";
        String COMMENT_ID = _ID;
        String FILE_ID = "file_id";
        String GROUP_ID = "group_id";
        String COMMENTER = "commenter";
        String CONTENT = "content";
        String CREATE_TIME = "create_time";
        // 用户回复的对方的那条评论的id
        String PARENT_ID = "parent_id";
        String IS_DEL = "is_deleted";

        String CREATE_GROUP_FILE_COMMENT_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + COMMENT_ID + " long primary key, "
                + FILE_ID + " long, "
                + GROUP_ID + " long, "
                + COMMENTER + " varchar(128) not null, "
                + CONTENT + " varchar(256) not null, "
                + CREATE_TIME + " long, "
                + PARENT_ID + " long default 0, "
                + IS_DEL + " boolean not null default 0"
                + ");";
        String DROP_GROUP_FILE_COMMENT_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Stores one row per group, because group_id is the primary key. The lastReadTime column is
     * reached through LRT, and dirty defaults to 0.
     */
    interface GROUP_PUSH_CANCEL_ENTITY_TABLE extends BaseColumns {
        String TABLE_NAME = "group_push_cancel_entity";
        String GROUP_ID = "group_id";
        String TYPE = "type";
        String LRT = "lastReadTime";
        String DIRTY = "dirty";

        String CREATE_GROUP_PUSH_CANCEL_ENTITY_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + GROUP_ID + " long primary key, "
                + TYPE + " int, "
                + LRT + " long, "
                + DIRTY + " boolean not null default 0"
                + ");";
        String DROP_GROUP_PUSH_CANCEL_ENTITY_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }


    /**
     * Keyed by a long organization id in _id. The member count, group count and is_deleted are not
     * null with no default, as is org_props, so every insert must set all four. expired defaults
     * to -1.
     */
    interface ORGANIZATION extends BaseColumns {
        String TABLE_NAME = "organization";
        String ORG_ID = _ID;
        String ORG_NAME = "org_name";
        String ORG_DESCRIPTION = "org_description";
        String ORG_CREATE_TIME = "org_create_time";
        String ORG_EXPIRE_TIME = "org_expire_time";
        String ORG_MEMBER_COUNT = "org_member_count";
        String ORG_GROUP_COUNT = "org_group_count";
        String ORG_SPACE_USED = "org_space_used";
        String ORG_PHOTO = "org_photo";
        String ORG_OWNER_ID = "org_owner_id";
        String ORG_PROPS = "org_props";
        String IS_DELETED = "is_deleted";
        String EXPIRED = "expired";

        String CREATE_ORGANIZATION_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + ORG_ID + " long primary key, "
                + ORG_NAME + " varchar(128), "
                + ORG_DESCRIPTION + " varchar(1000), "
                + ORG_CREATE_TIME + " long, "
                + ORG_EXPIRE_TIME + " long, "
                + ORG_MEMBER_COUNT + " integer not null, "
                + ORG_GROUP_COUNT + " integer not null, "
                + ORG_SPACE_USED + " long, "
                + ORG_PHOTO + " varchar(512), "
                + ORG_OWNER_ID + " varchar(128), "
                + EXPIRED + " boolean not null default -1, "
                + IS_DELETED + " boolean not null, "
                + ORG_PROPS + " text not null"
                + ");";
        String DROP_ORGANIZATION_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Keyed by the string id in _id and stored in the table ydoc_background. is_deleted and
     * is_download are ints that default to 0, and props is nullable text.
     */
    interface NOTE_BACKGROUND extends BaseColumns {
        String TABLE_NAME = "ydoc_background";

        String ID = _ID;

        String TMB_URL = "tmb_url";

        String PERMISSION_STATE = "permission_state";

        String IS_DELETED = "is_deleted";

        String MODIFY_TIME = "modify_time";

        String IS_DOWNLOAD = "is_download";

        String PROPS = "props";

        String CREATE_NOTE_BACKGROUND_TABLE_SQL = CREATE_TABLE + TABLE_NAME + " ( "
                + ID + " varchar(128) primary key, "
                + TMB_URL + " varchar(128), "
                + PERMISSION_STATE + " int, "
                + IS_DELETED + " int default 0, "
                + MODIFY_TIME + " long, "
                + IS_DOWNLOAD + " int default 0, "
                + PROPS + " text"
                + ");";
        String DROP_NOTE_BACKGROUND_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }
}
