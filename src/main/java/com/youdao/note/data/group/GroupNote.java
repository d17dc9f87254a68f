/*
 * Pairs a group note's meta with its body text. Every accessor except getBody reads through to the
 * meta, so changes to the meta show here at once.
 */
package com.youdao.note.data.group;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.INote;

/**
 * A note of a group with its body.
 */
public class GroupNote extends BaseData implements INote {
    private static final long serialVersionUID = 1L;

    private GroupNoteMeta mNoteMeta;

    private String mBody;

    public GroupNote(GroupNoteMeta noteMeta, String body) {
        mNoteMeta = noteMeta;
        mBody = body;
    }

    public GroupNoteMeta getNoteMeta() {
        return mNoteMeta;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    /**
     * Changing the body does not touch the meta, so isDirty keeps whatever the meta says.
     */
    public void setBody(String body) {
        mBody = body;
    }

    @Override
    public String getNoteId() {
        return mNoteMeta.getNoteId();
    }

    @Override
    public long getGroupId() {
        return mNoteMeta.getGroupID();
    }

    /**
     * The title is the meta's file name.
     */
    public String getTitle() {
        return mNoteMeta.getFileName();
    }

    public int getVersion() {
        return mNoteMeta.getVersion();
    }

    public boolean isDirty() {
        return mNoteMeta.isDirty();
    }
}
