package com.youdao.note.data.group;

import com.youdao.note.data.BaseData;

import java.util.List;

/**
 * A batch of group chat messages handed to listeners at once.
 */
public class ListGroupChatMsg extends BaseData {
    private static final long serialVersionUID = 1L;

    private final List<GroupChatMsg> mList;

    public ListGroupChatMsg(List<GroupChatMsg> list) {
        mList = list;
    }

    public List<GroupChatMsg> getList() {
        return mList;
    }
}
