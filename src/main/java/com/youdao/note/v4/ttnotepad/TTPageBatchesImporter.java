/*
 * Converts a handwritten-page note by adding one image resource per page, for indexes 0 up to the
 * note's resource count.
 */
package com.youdao.note.v4.ttnotepad;

import android.database.Cursor;

/**
 * 手写页记事：每一页是一张图片
 */
class TTPageBatchesImporter extends TTBaseBatchesImporter {

    @Override
    protected int getNoteType() {
        return TYPE_PAGE;
    }

    @Override
    protected void convertBody(Cursor note, String noteId, TTConvertedSource src) {
        int count = resCount(note);
        for (int i = 0; i < count; i++) {
            addImageRes(src, noteId, i);
        }
    }
}
