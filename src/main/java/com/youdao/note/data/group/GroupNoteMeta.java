package com.youdao.note.data.group;

/**
 * A note of a group (domain 0): its content is kept in the group note cache.
 */
public class GroupNoteMeta extends GroupFileMeta {
    private static final long serialVersionUID = 1L;

    public GroupNoteMeta() {
        mDomain = 0;
    }

    public String getNoteId() {
        return String.valueOf(mFileID);
    }

    public long getModifyTime() {
        return mLastUpdateTime;
    }

    public long getGroupId() {
        return mGroupID;
    }
}
