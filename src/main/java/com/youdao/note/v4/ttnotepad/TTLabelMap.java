/*
 * Loads the whole labels table into a static map on the first lookup and answers id-to-name
 * queries from it. clean drops the map so the next lookup reloads it. Both methods synchronize on
 * the class.
 */
package com.youdao.note.v4.ttnotepad;

import java.util.HashMap;
import java.util.Map;

import android.database.Cursor;

/**
 * 记事本的标签 id 到名字
 */
class TTLabelMap implements TTDataSchema {

    private static Map<String, String> sMap;

    static synchronized String getName(String labelId) {
        if (sMap == null) {
            sMap = new HashMap<String, String>();
            Cursor cursor = TTNotepadImporter.getReadWriteDatabase().query(LABEL_TABLE.TABLE_NAME,
                    new String[] {LABEL_TABLE.ID, LABEL_TABLE.NAME}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // If two rows share an id, the later row's name wins.
                    sMap.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // An unknown id gives null, which the caller treats as a label to drop.
        return sMap.get(labelId);
    }

    static synchronized void clean() {
        sMap = null;
    }
}
