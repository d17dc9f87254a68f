package com.youdao.note.data;

import java.util.List;

/**
 * One page of the personal documents pulled from the server: the notebooks, the notes, the root
 * (with the dir page), and the id to go on from when there is a next page.
 */
public class SyncData extends BaseData {
    private static final long serialVersionUID = 1L;

    private final List<NoteBook> mNoteBooks;
    private final List<NoteMeta> mNotes;
    private final NoteBook mRoot;
    private final String mLastDocId;

    public SyncData(List<NoteBook> noteBooks, List<NoteMeta> notes, NoteBook root, String lastDocIdIfHasNext) {
        mNoteBooks = noteBooks;
        mNotes = notes;
        mRoot = root;
        mLastDocId = lastDocIdIfHasNext;
    }

    public List<NoteBook> getUpdatedNoteBooks() {
        return mNoteBooks;
    }

    public List<NoteMeta> getUpdatedDocs() {
        return mNotes;
    }

    public NoteBook getRoot() {
        return mRoot;
    }

    /**
     * Id of the last entry of this page when another page follows; null on the last page.
     */
    public String getLastDocIdIfHasNext() {
        return mLastDocId;
    }
}
