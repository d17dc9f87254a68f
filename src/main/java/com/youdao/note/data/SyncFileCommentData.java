/*
 * Holds one page of comments returned for a file, with a flag telling whether further pages
 * remain; both values are fixed when built and only read afterward.
 */
package com.youdao.note.data;

import java.util.List;

/**
 * One page of the comments on a personal file.
 */
public class SyncFileCommentData extends BaseData {
    private static final long serialVersionUID = 1L;

    private final List<FileComment> mComments;
    private final boolean mHasMore;

    public SyncFileCommentData(List<FileComment> comments, boolean hasMore) {
        mComments = comments;
        mHasMore = hasMore;
    }

    public List<FileComment> getComments() {
        return mComments;
    }

    public boolean hasMore() {
        return mHasMore;
    }
}
