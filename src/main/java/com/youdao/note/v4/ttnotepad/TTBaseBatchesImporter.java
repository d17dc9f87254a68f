/*
 * Imports notes of one type from the notepad database in batches of ten. doImport adds the
 * import-flag column if needed and counts the pending rows. It then loops: it reads up to ten
 * unflagged rows and converts each one with the shared title, notebook and label logic plus the
 * subclass's convertBody. It generates the batch in one call, retries note by note if that fails,
 * and flags every row of the batch. Flagged rows drop out of the next query, so the loop ends when
 * a query returns nothing or the thread is interrupted.
 */
package com.youdao.note.v4.ttnotepad;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.youdao.note.utils.L;

/**
 * 按类型分批导入记事：每批转成 TTConvertedSource 生成笔记，导入过的记上标记，
 * 生成失败的逐篇重试，仍失败的记入导入日志
 */
abstract class TTBaseBatchesImporter implements TTDataSchema {

    private static final int BATCH_SIZE = 10;

    /** 这个导入器处理的记事类型 */
    protected abstract int getNoteType();

    /**
     * 填入正文与附件；cursor 停在这篇记事上
     */
    protected abstract void convertBody(Cursor note, String noteId, TTConvertedSource src);

    /** 附件 i 的相对路径（不含扩展名） */
    protected static String resPathWithoutExtension(String noteId, int index) {
        // E.g. note id "12" and index 0 give "/res/12_0"; callers append the extension.
        return RES_DIR + noteId + "_" + index;
    }

    /**
     * 把第 index 个图片附件（有哪种扩展名就用哪种）加进来
     */
    protected static void addImageRes(TTConvertedSource src, String noteId, int index) {
        String path = resPathWithoutExtension(noteId, index);
        // A null extension means no image file was found for this index, and the attachment is
        // skipped. Otherwise the file name is e.g. "12_0.png" and the path "/res/12_0.png".
        String extension = TTNotepadImporter.checkImageExistWithoutExtentsion(path);
        if (extension != null) {
            src.addRes(noteId + "_" + index + extension, path + extension);
        }
    }

    private static void ensureImportedColumn(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + NOTE_TABLE.TABLE_NAME + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (NOTE_TABLE.IMPORTED.equals(cursor.getString(nameIndex))) {
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        db.execSQL("ALTER TABLE " + NOTE_TABLE.TABLE_NAME + " ADD COLUMN " + NOTE_TABLE.IMPORTED
                + " INTEGER NOT NULL DEFAULT 0");
    }

    private String[] whereArgs() {
        return new String[] {String.valueOf(getNoteType())};
    }

    /**
     * Selects pending rows of one type; the ? is bound to getNoteType() by whereArgs.
     */
    private static final String WHERE = NOTE_TABLE.TYPE + " = ? AND " + NOTE_TABLE.IMPORTED + " = 0";

    void doImport(TTNotepadImporter.ProgressListener listener) {
        SQLiteDatabase db = TTNotepadImporter.getReadWriteDatabase();
        ensureImportedColumn(db);
        // Counted once before the loop; it is used only for the progress ratio and the importer's
        // running total.
        long total = android.database.DatabaseUtils.queryNumEntries(db, NOTE_TABLE.TABLE_NAME, WHERE, whereArgs());
        TTNotepadImporter.addImportTotalCount((int) total);
        long done = 0;
        // The interrupt flag is checked only between batches, so a batch that has started is
        // generated and flagged in full.
        while (!Thread.currentThread().isInterrupted()) {
            List<String> ids = new ArrayList<String>();
            List<TTConvertedSource> sources = new ArrayList<TTConvertedSource>();
            List<TTNotepadImporter.FailedNoteInfo> infos = new ArrayList<TTNotepadImporter.FailedNoteInfo>();
            // Ordered by id and limited to BATCH_SIZE. Because processed rows are flagged, the
            // same query returns the next ten each time.
            Cursor cursor = db.query(NOTE_TABLE.TABLE_NAME, null, WHERE, whereArgs(), null, null,
                    NOTE_TABLE.ID, String.valueOf(BATCH_SIZE));
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(NOTE_TABLE.ID));
                    ids.add(id);
                    // convert runs while the cursor sits on this row, which convertBody relies on.
                    sources.add(convert(cursor, id));
                    TTNotepadImporter.FailedNoteInfo info = new TTNotepadImporter.FailedNoteInfo();
                    // The title comes from the converted source, so the failure log shows the
                    // fallback title when the row's own title is empty.
                    info.title = sources.get(sources.size() - 1).getTitle();
                    info.modifyTime = cursor.getLong(cursor.getColumnIndex(NOTE_TABLE.MODIFY_TIME));
                    infos.add(info);
                }
            } finally {
                cursor.close();
            }
            if (ids.isEmpty()) {
                break;
            }
            // A new generator handles the whole batch in one call; only a false result triggers
            // the per-note retry.
            boolean succeed = new TTImportNoteGenerator().generatorFromTTNote(
                    sources.toArray(new TTConvertedSource[sources.size()]));
            if (!succeed) {
                // 整批失败时逐篇再试，找出失败的
                for (int i = 0; i < sources.size(); i++) {
                    if (!new TTImportNoteGenerator().generatorFromTTNote(new TTConvertedSource[] {sources.get(i)})) {
                        L.e(this, "import failed: " + infos.get(i).title);
                        TTNotepadImporter.addImportFailedNoteInfo(infos.get(i));
                    }
                }
            }
            // Every row in the batch is flagged, including notes whose retry failed; those are
            // recorded only through addImportFailedNoteInfo.
            for (String id : ids) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(NOTE_TABLE.IMPORTED, 1);
                db.update(NOTE_TABLE.TABLE_NAME, values, NOTE_TABLE.ID + " = ?", new String[] {id});
            }
            done += ids.size();
            if (listener != null && total > 0) {
                // E.g. with total 25, progress goes 0.4, 0.8, 1.0. min caps the value at 1, and
                // the total > 0 check avoids dividing by zero.
                listener.setProgress(Math.min(1f, done / (float) total));
            }
        }
        if (listener != null) {
            // Reports completion even when the loop stopped on an interrupt or found no rows.
            listener.setProgress(1f);
        }
    }

    private TTConvertedSource convert(Cursor cursor, String id) {
        TTConvertedSource src = new TTConvertedSource();
        String title = cursor.getString(cursor.getColumnIndex(NOTE_TABLE.TITLE));
        // With no title, the first line of the trimmed content is used, cut to 20 characters. E.g.
        // content "  Shopping\nmilk" gives "Shopping", and null content gives "".
        if (TextUtils.isEmpty(title)) {
            String content = cursor.getString(cursor.getColumnIndex(NOTE_TABLE.CONTENT));
            title = content == null ? "" : content.trim();
            int newline = title.indexOf('\n');
            if (newline >= 0) {
                title = title.substring(0, newline);
            }
            if (title.length() > 20) {
                title = title.substring(0, 20);
            }
        }
        src.setTitle(title);
        // The folder id is mapped to a notebook name by TTNotebookMap.
        src.setNotebookName(TTNotebookMap.getName(cursor.getString(cursor.getColumnIndex(NOTE_TABLE.FOLDER_ID))));
        String labels = cursor.getString(cursor.getColumnIndex(NOTE_TABLE.LABELS));
        if (!TextUtils.isEmpty(labels)) {
            // Labels hold comma-separated ids, each trimmed before lookup. E.g. "3, 7" looks up
            // "3" and "7", and ids with no name in TTLabelMap are dropped.
            for (String labelId : labels.split(",")) {
                String name = TTLabelMap.getName(labelId.trim());
                if (name != null) {
                    src.addLabel(name);
                }
            }
        }
        // The subclass fills the body last, after the title, notebook and labels are set.
        convertBody(cursor, id, src);
        return src;
    }

    protected static int resCount(Cursor note) {
        return note.getInt(note.getColumnIndex(NOTE_TABLE.RES_COUNT));
    }
}
