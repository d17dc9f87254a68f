package com.youdao.note.data;

import java.io.File;

/**
 * The small picture of a note shown in lists, a file in the thumbnail cache.
 */
public class Snippet extends BaseData {
    private static final long serialVersionUID = 1L;

    private final String mNoteId;

    private final int mVersion;

    private final String mPath;

    public Snippet(NoteMeta noteMeta, String path) {
        mNoteId = noteMeta.getNoteId();
        mVersion = noteMeta.getVersion();
        mPath = path;
    }

    public String getNoteId() {
        return mNoteId;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getAbslutePath() {
        return mPath;
    }

    public boolean exist() {
        return new File(mPath).exists();
    }
}
