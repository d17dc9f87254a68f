package com.youdao.note.yz.provider;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ProviderInfo;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class GroupSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.youdao.note.provider.GroupSearchRecentSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public GroupSearchRecentSuggestionsProvider() {
        // The authority must match the one declared for this provider, or saved queries cannot be
        // found.
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Every SearchRecentSuggestionsProvider keeps its queries in "suggestions.db"; the group
        // search's go to a database of their own, apart from the note search's (opened by path
        // from Android 9 on, by name before).
        super.attachInfo(new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("group_" + name);
            }

            @Override
            public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                    DatabaseErrorHandler handler) {
                return super.openOrCreateDatabase("group_" + name, mode, factory, handler);
            }
        }, info);
    }
}
