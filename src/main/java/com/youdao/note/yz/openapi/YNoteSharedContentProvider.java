/*
 * A ContentProvider with two URIs under AUTHORITY. "sharedpreference" is backed by a one-table
 * key/value SQLite database. "notebook" verifies the caller through YNoteSDKUtils and then returns
 * notes from the app's DataSource for that caller's group. onCreate writes ynote_api_version =
 * "0". insert and update act only on the preference URI; delete and getType do nothing.
 */
package com.youdao.note.yz.openapi;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.youdao.note.YNoteApplication;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.openapi.YNoteSDKUtils;
import com.youdao.note.service.ClearLocalFileService;

public class YNoteSharedContentProvider extends ContentProvider {
    private YNoteApplication mYNote;
	
	private DatabaseHelper mDbHelper;
	
	public final static String DATABASE_NAME = "shared_preferences.db";
	public final static int DATABASE_VERSION = 1;
	
	public final static String AUTHORITY_PATH = "sharedpreference";
	public final static String NOTEBOOK_PATH = "notebook";
	public final static String AUTHORITY = "com.youdao.note.openapi.plugin.share";
	public final static String TABLE_NAME = "shared_preferences";
	public final static String VALUE = "value";
	public final static String KEY = "key";

	public final static int PREFERENCE_TAG = 1;
	public final static int NOTEBOOK_TAG = 2;
	
	public final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		URI_MATCHER.addURI(AUTHORITY, AUTHORITY_PATH, PREFERENCE_TAG);
		URI_MATCHER.addURI(AUTHORITY, NOTEBOOK_PATH, NOTEBOOK_TAG);
	}
	
	/**
	 * Schema version 1 only. The key column is the primary key, so a replace with an existing key
	 * overwrites that row. Upgrades leave the schema unchanged.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("Create table " + TABLE_NAME + " ( " + KEY + " varchar(128) primary key, "
					+ VALUE + " varchar(128) );");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	public YNoteSharedContentProvider() {
		// The instance may still be null here, which is why query fetches it again before using
		// it.
		mYNote = YNoteApplication.getInstance();
	}
	
	@Override
	public boolean onCreate() {
		mDbHelper = new DatabaseHelper(getContext());
		if (mDbHelper != null) {
			ContentValues cv = new ContentValues();
			cv.put(KEY, "ynote_api_version");
			cv.put(VALUE, "0");
				
			// Runs on every provider creation and overwrites any stored version with "0".
			mDbHelper.getWritableDatabase().replaceOrThrow(TABLE_NAME, "", cv);
		}
		
		return mDbHelper != null;
	}
	
	@Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// Preference URI: a plain table query with the caller's projection, selection and order.
		// The notification URI lets observers hear about changes.
		if (URI_MATCHER.match(uri) == PREFERENCE_TAG) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			
			qb.setTables(TABLE_NAME);
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (URI_MATCHER.match(uri) == NOTEBOOK_TAG) { 
			// selectionArgs[0] is used as the caller's package name and, together with [1], is
			// passed to userVerification. With fewer than two arguments, the result is a null
			// cursor.
			if (selectionArgs != null && selectionArgs.length > 1) {
			    getContext().startService(new Intent(ClearLocalFileService.sClearDirctoryServiceAction)
			            .setPackage(getContext().getPackageName()));

				int cnt = 0;
				try {
				    mYNote = YNoteApplication.getInstance();
					// wait for the application instance, giving up after the tenth try
					while (mYNote == null) {
					    if (++cnt >= 10) {
					        break;
					    }
						Thread.sleep(100L);
						mYNote = YNoteApplication.getInstance();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (mYNote != null && YNoteSDKUtils.userVerification(selectionArgs[0], selectionArgs[1])) {
					try {
                        // The group is found through the caller's application label. Any exception
                        // in this lookup leaves the cursor null.
                        ApplicationInfo info = mYNote.getPackageManager().getApplicationInfo(selectionArgs[0], 0);
                        String callingName = (String) mYNote.getPackageManager().getApplicationLabel (info);
                        String parentId = YNoteSDKUtils.getThirdPartyGroupName(mYNote, callingName);
                        DataSource ds = mYNote.getDataSource();
                        c = ds.getNotesByNoteBookAndGroupName(parentId);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		}
		
		return c;
	}
	
	@Override
    public String getType(Uri uri) {
        return null;
    }

	@Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != PREFERENCE_TAG)
            throw new SQLException("Unkown Uri: " + uri);
    
        long rowId = mDbHelper.getReadableDatabase().insert(TABLE_NAME, "", values);
        if (rowId > 0) {
        	Uri.Builder b = Uri.parse("content://" + AUTHORITY).buildUpon();
        	Uri rst = ContentUris.appendId(b, rowId).build();
        	getContext().getContentResolver().notifyChange(rst, null);
        	return rst;
        }
        
        throw new SQLException("failed to insert row into " + uri);
    }

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion is not supported; it reports zero rows.
        return 0;
    }

	@Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
		int rst = 0;
		if (URI_MATCHER.match(uri) == PREFERENCE_TAG) {
	        // Ignores selection and replaces the row keyed by the key in values. It returns 1 when
	        // a row id comes back, and replaceOrThrow throws on failure.
	        long rowId = mDbHelper.getReadableDatabase().replaceOrThrow(TABLE_NAME, "", values);
	        if (rowId > 0) {
	        	Uri.Builder b = Uri.parse("content://" + AUTHORITY).buildUpon();
	        	Uri rstUri = ContentUris.appendId(b, rowId).build();
	        	getContext().getContentResolver().notifyChange(rstUri, null);
	        	rst = 1;
	        }
		}
	
		return rst;
	}
}
