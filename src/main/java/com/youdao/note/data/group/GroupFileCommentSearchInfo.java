package com.youdao.note.data.group;

/**
 * A comment found by the group search: the file and the comment.
 */
public class GroupFileCommentSearchInfo {
    public long fileID;

    public long ID;
}
