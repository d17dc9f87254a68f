/*
 * Converts a checklist note. Its items are read from the items table in position order, and each
 * becomes a paragraph starting with a checked or empty ballot box; checked items are also struck
 * through.
 */
package com.youdao.note.v4.ttnotepad;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * 清单记事：每一项一段，前面标出是否完成
 */
class TTItemBatchesImport extends TTBaseBatchesImporter {

    @Override
    protected int getNoteType() {
        return TYPE_ITEM;
    }

    @Override
    protected void convertBody(Cursor note, String noteId, TTConvertedSource src) {
        Cursor items = TTNotepadImporter.getReadWriteDatabase().query(ITEM_TABLE.TABLE_NAME,
                new String[] {ITEM_TABLE.CONTENT, ITEM_TABLE.CHECKED}, ITEM_TABLE.NOTE_ID + " = ?",
                new String[] {noteId}, null, null, ITEM_TABLE.POSITION);
        try {
            while (items.moveToNext()) {
                // Indexes 0 and 1 follow the projection order, content then checked; any non-zero
                // value counts as checked.
                boolean checked = items.getInt(1) != 0;
                String text = TextUtils.htmlEncode(items.getString(0) == null ? "" : items.getString(0));
                // The text is escaped before it is wrapped, so addHtml is used rather than
                // addContent. E.g. checked "milk" gives <p>☑ <s>milk</s></p>.
                src.addHtml("<p>" + (checked ? "\u2611 <s>" + text + "</s>" : "\u2610 " + text) + "</p>");
            }
        } finally {
            items.close();
        }
    }
}
