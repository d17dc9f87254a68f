package com.youdao.note.datasource.database;

/**
 * Helpers for SQL text.
 */
public class DBUtils {
    /**
     * Makes a search term safe inside a quoted LIKE pattern whose escape character is '!': '!',
     * '%' and '_' match themselves, and a quote is doubled.
     */
    public static String escape(String query) {
        if (query == null) {
            return "";
        }
        return query.replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "''");
    }
}
