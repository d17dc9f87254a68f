/*
 * Loads every id-to-name row of the notepad database's folder table into a static map on the first
 * lookup, then answers name lookups from that map until clean() drops it and the next lookup
 * reloads.
 */
package com.youdao.note.v4.ttnotepad;

import java.util.HashMap;
import java.util.Map;

import android.database.Cursor;

/**
 * 记事本的文件夹 id 到名字
 */
class TTNotebookMap implements TTDataSchema {

    private static Map<String, String> sMap;

    static synchronized String getName(String folderId) {
        if (sMap == null) {
            sMap = new HashMap<String, String>();
            Cursor cursor = TTNotepadImporter.getReadWriteDatabase().query(FOLDER_TABLE.TABLE_NAME,
                    new String[] {FOLDER_TABLE.ID, FOLDER_TABLE.NAME}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    sMap.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // A null id gives null. An id missing from the folder table also gives null, since the map
        // has no entry for it.
        return folderId == null ? null : sMap.get(folderId);
    }

    static synchronized void clean() {
        sMap = null;
    }
}
