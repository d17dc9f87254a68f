package com.youdao.note.data;

import com.youdao.note.utils.IdUtils;

/**
 * Makes new data objects with fresh ids.
 */
public class DataFactory {
    /**
     * A new top-level notebook.
     */
    public static NoteBook newNotebookMeta(String title) {
        return newNotebookMeta(null, title);
    }

    /**
     * A new notebook under a parent, not pushed yet.
     */
    public static NoteBook newNotebookMeta(String parentId, String title) {
        NoteBook noteBook = new NoteBook();
        noteBook.setNoteBookId(IdUtils.genNotebookId());
        noteBook.setParentID(parentId);
        noteBook.setTitle(title);
        long now = System.currentTimeMillis();
        noteBook.setCreateTime(now);
        noteBook.setModifyTime(now);
        noteBook.setDirty(true);
        return noteBook;
    }
}
