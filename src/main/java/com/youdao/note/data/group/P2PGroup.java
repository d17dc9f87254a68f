package com.youdao.note.data.group;

import com.youdao.note.datasource.DataSource;

/**
 * The entry of the group list that stands for all chats with single users: a group row with its
 * own id, whose unread count and time follow the chat sessions.
 */
public class P2PGroup {
    public static final long P2P_GROUP_ID = 0;

    public static boolean isP2PGroup(Group group) {
        return group != null && group.getGroupID() == P2P_GROUP_ID;
    }

    /**
     * Stores the entry again: its time is the newest session message; its unread count that of
     * the sessions when unread, else 0 (the user opened the list).
     */
    public static void update(DataSource dataSource, boolean unread) {
        Group group = dataSource.getGroupById(P2P_GROUP_ID);
        if (group == null) {
            group = new Group();
            group.setGroupID(P2P_GROUP_ID);
        }
        group.setUpdateTime(Math.max(group.getUpdateTime(), dataSource.getLastP2PMsgTime()));
        group.setUnReadMsg(unread ? dataSource.getAllUnReadP2PMsgCount() : 0);
        dataSource.insertOrUpdateGroup(group);
    }

    public static boolean isP2PGroupEntryUnread(DataSource dataSource) {
        Group group = dataSource.getGroupById(P2P_GROUP_ID);
        return group != null && group.getUnReadMsg() > 0;
    }
}
