package com.youdao.note.data;

/**
 * Where the last pull of a group's files stopped (groups_ext): change time and file id.
 */
public class GroupExt extends BaseData {
    private static final long serialVersionUID = 1L;

    private final long mNotesLastUpdateTime;
    private final long mNotesLastUpdateId;

    public GroupExt(long notesLastUpdateTime, long notesLastUpdateId) {
        mNotesLastUpdateTime = notesLastUpdateTime;
        mNotesLastUpdateId = notesLastUpdateId;
    }

    public long getNotesLastUpdateTime() {
        return mNotesLastUpdateTime;
    }

    public long getNotesLastUpdateId() {
        return mNotesLastUpdateId;
    }
}
