package com.youdao.note.yz.provider;

import android.content.SearchRecentSuggestionsProvider;

public class GroupSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.youdao.note.provider.GroupSearchRecentSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public GroupSearchRecentSuggestionsProvider() {
        // The authority must match the one declared for this provider, or saved queries cannot be
        // found.
        setupSuggestions(AUTHORITY, MODE);
    }
}
