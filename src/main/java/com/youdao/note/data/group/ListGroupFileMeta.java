package com.youdao.note.data.group;

import com.youdao.note.data.BaseData;

import java.util.List;

/**
 * A batch of group files handed to listeners at once.
 */
public class ListGroupFileMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    private final List<GroupFileMeta> mList;

    public ListGroupFileMeta(List<GroupFileMeta> list) {
        mList = list;
    }

    public List<GroupFileMeta> getList() {
        return mList;
    }
}
