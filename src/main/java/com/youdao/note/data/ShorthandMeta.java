/*
 * Holds one recorded section of a shorthand note as plain fields with getters and setters. Nothing
 * here computes or checks a value, so start time, duration, size and text hold whatever the code
 * that fills them stores.
 */
package com.youdao.note.data;

/**
 * One recorded section of a shorthand note: its audio resource, where it starts on the note's
 * timeline, how long it lasts and the text typed beside it.
 */
public class ShorthandMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mNoteID;
    private String mRecordID;
    private long mRecordStartTime;
    private long mRecordDuration;
    private long mRecordSize;
    /**
     * Text defaults to empty rather than null, but the setter stores null as given.
     */
    private String mRecordTextContent = "";
    /**
     * The version stays -1 until one is set, which keeps it apart from every value of 0 or above.
     */
    private int mRecordVersion = -1;

    /**
     * The note id can be set but has no getter here.
     */
    public void setNoteID(String noteID) {
        mNoteID = noteID;
    }

    public String getRecordID() {
        return mRecordID;
    }

    public void setRecordID(String recordID) {
        mRecordID = recordID;
    }

    public long getRecordStartTime() {
        return mRecordStartTime;
    }

    public void setRecordStartTime(long recordStartTime) {
        mRecordStartTime = recordStartTime;
    }

    public long getRecordDuration() {
        return mRecordDuration;
    }

    public void setRecordDuration(long recordDuration) {
        mRecordDuration = recordDuration;
    }

    public long getRecordSize() {
        return mRecordSize;
    }

    public void setRecordSize(long recordSize) {
        mRecordSize = recordSize;
    }

    public String getRecordTextContent() {
        return mRecordTextContent;
    }

    public void setRecordTextContent(String recordTextContent) {
        mRecordTextContent = recordTextContent;
    }

    public int getRecordVersion() {
        return mRecordVersion;
    }

    public void setRecordVersion(int recordVersion) {
        mRecordVersion = recordVersion;
    }
}
