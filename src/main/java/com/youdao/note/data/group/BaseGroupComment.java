package com.youdao.note.data.group;

import com.youdao.note.data.BaseData;

/**
 * A comment in a group (on a file or a task): who wrote what, when, and which comment it answers.
 */
public class BaseGroupComment extends BaseData {
    private static final long serialVersionUID = 1L;

    protected long mId;
    protected long mGroupId;
    protected GroupUserMeta mCommenter;
    protected String mContent = "";
    protected long mCreateTime;
    protected long mParentId;
    protected boolean mDeleted;

    public long getId() {
        return mId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public GroupUserMeta getCommenter() {
        return mCommenter;
    }

    public String getContent() {
        return mContent;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getParentId() {
        return mParentId;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }
}
