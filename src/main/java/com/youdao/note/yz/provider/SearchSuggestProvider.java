/*
 * Registers a recent-query suggestion provider whose authority is its own class name in lower
 * case, and which stores queries only (DATABASE_MODE_QUERIES).
 */
package com.youdao.note.yz.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = SearchSuggestProvider.class.getName().toLowerCase();
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
