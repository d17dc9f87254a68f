/*
 * Creates one preloaded note inside a single database transaction, committing only when
 * generateNote returns a non-null note, while endTransaction in the finally block runs either way.
 * Resources for preloaded notes are read from the preload_notes asset folder, and every generated
 * note goes into the mobile default folder, whatever notebook name is requested.
 */
package com.youdao.note.utils.note;

import com.youdao.note.datasource.DataSource;
import com.youdao.note.yz.R;

import java.io.IOException;
import java.io.InputStream;

public class DefaultNoteGenerator extends NoteGenerator {
    private static final String PRELOAD_NOTES_RES_ROOT = "preload_notes";

    public boolean generateDefaultNotes() {
        DataSource ds = sApp.getDataSource();
        boolean result = true;
        try {
            ds.beginTransaction();
            result &= null != generateNote(
                    ds,
                    sApp.getString(R.string.preload_note_collect_title),
                    null,
                    null,
                    sApp.getString(R.string.preload_note_collect), 
                    null,
                    null,
                    null);
            if (result) {
                ds.setTransactionSuccessful();
            }
        } finally {
            ds.endTransaction();
        }
        return result;
    }

    @Override
    protected InputStream getInputResource(String relPath) throws IOException {
        // relPath is joined without adding a separator, so "/img.png" opens
        // "preload_notes/img.png".
        return sApp.getAssets().openFd(PRELOAD_NOTES_RES_ROOT + relPath).createInputStream();
    }

    @Override
    protected String getSaveNotebookId(String notebookName) {
        return sApp.getMobileDefaultFolderId();
    }
}
