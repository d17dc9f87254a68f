/*
 * Converts a doodle note. Non-empty content becomes one paragraph, then /res/<id>.gif is attached
 * if that file exists. Unlike plain notes, res_count is not read and the file name has no index
 * suffix.
 */
package com.youdao.note.v4.ttnotepad;

import android.database.Cursor;

/**
 * 涂鸦记事：一张 gif 动画（res/&lt;笔记 id&gt;.gif），有文字时放在前面
 */
class TTGIFBatchesImporter extends TTBaseBatchesImporter {

    @Override
    protected int getNoteType() {
        return TYPE_GIF;
    }

    @Override
    protected void convertBody(Cursor note, String noteId, TTConvertedSource src) {
        String content = note.getString(note.getColumnIndex(NOTE_TABLE.CONTENT));
        if (content != null && content.length() > 0) {
            // Added as a single escaped paragraph, without splitting on newlines.
            src.addContent(content);
        }
        String path = RES_DIR + noteId + ".gif";
        if (TTNotepadImporter.checkFileExist(path)) {
            src.addRes(noteId + ".gif", path);
        }
    }
}
