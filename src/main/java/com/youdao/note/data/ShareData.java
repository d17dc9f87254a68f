package com.youdao.note.data;

import java.util.List;

/**
 * One page of the notes that others shared with the user.
 */
public class ShareData extends BaseData {
    private static final long serialVersionUID = 1L;

    private final List<NoteMeta> mNotes;
    private final boolean mHasNext;

    public ShareData(List<NoteMeta> notes, boolean hasNext) {
        mNotes = notes;
        mHasNext = hasNext;
    }

    public List<NoteMeta> getUpdatedDocs() {
        return mNotes;
    }

    public boolean hasNext() {
        return mHasNext;
    }
}
