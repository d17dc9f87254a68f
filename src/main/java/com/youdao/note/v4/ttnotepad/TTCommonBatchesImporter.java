/*
 * Converts a plain note. Each line of its content becomes an escaped paragraph, followed by image
 * attachments 0 to res_count minus one; any attachment whose file is not found is skipped.
 */
package com.youdao.note.v4.ttnotepad;

import android.database.Cursor;

/**
 * 普通记事：文字按行成段，图片附件接在后面
 */
class TTCommonBatchesImporter extends TTBaseBatchesImporter {

    @Override
    protected int getNoteType() {
        return TYPE_COMMON;
    }

    @Override
    protected void convertBody(Cursor note, String noteId, TTConvertedSource src) {
        String content = note.getString(note.getColumnIndex(NOTE_TABLE.CONTENT));
        if (content != null) {
            // split keeps inner empty lines but drops trailing ones, so "a\n\nb\n" yields the
            // paragraphs a, empty, b.
            for (String line : content.split("\n")) {
                src.addContent(line);
            }
        }
        int count = resCount(note);
        for (int i = 0; i < count; i++) {
            addImageRes(src, noteId, i);
        }
    }
}
