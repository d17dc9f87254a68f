package com.youdao.note.data.group.eventmsg;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupEventMsg;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.datasource.DataSource;

/**
 * The user changed their message setting of a group on another device: it is stored here too.
 */
public class GroupEventMsgOfMemberSetting {
    /**
     * The user's membership with the new setting; null when the user is not a stored member.
     */
    public static GroupMember handleEventMsg(GroupEventMsg msg, DataSource dataSource) {
        String userId = msg.getUserId() != null ? msg.getUserId() : YNoteApplication.getInstance().getUserId_2();
        GroupMember member = dataSource.getGroupMemberMetaById(userId, msg.getGroupId());
        if (member != null) {
            member.setMessageSetting(msg.getSetting());
            dataSource.insertOrUpdateGroupMemberMeta(member);
        }
        return member;
    }
}
