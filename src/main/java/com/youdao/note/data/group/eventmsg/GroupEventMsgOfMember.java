/*
 * Turns a membership push event into local changes and one listener call. It branches first on the
 * event name, then on whether the affected user is the current user. Events other than memberAdd
 * and memberRemove do nothing.
 */
package com.youdao.note.data.group.eventmsg;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupEventMsg;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.TaskManager;

/**
 * Members joined or left a group. Listeners hear 89 when the user was added to a group (the
 * group list is pulled again), 87 when the user left or was removed, 86 and 88 when another
 * member joined or left.
 */
public class GroupEventMsgOfMember {
    public static void handleEventMsg(GroupEventMsg msg, DataSource dataSource, TaskManager taskManager) {
        String me = YNoteApplication.getInstance().getUserId_2();
        // A missing user id never counts as the current user, so it takes the other-member branch.
        boolean isMe = msg.getUserId() != null && msg.getUserId().equals(me);
        if ("memberAdd".equals(msg.getEvent())) {
            if (isMe) {
                taskManager.updateResultFromThread(89, null, true);
            } else {
                GroupMember member = GroupMember.addGroupMemberForPush(
                        GroupUserMeta.getGroupUserMetaById(msg.getUserId()), msg.getGroupId());
                taskManager.updateResultFromThread(86, member, true);
            }
        } else if ("memberRemove".equals(msg.getEvent())) {
            if (isMe) {
                Group group = dataSource.getGroupById(msg.getGroupId());
                if (group != null) {
                    dataSource.deleteGroup(group);
                }
                // Listeners are told even when the group was not stored; the group passed to them
                // is then null.
                taskManager.updateResultFromThread(87, group, true);
            } else {
                // A member that is not stored is skipped, but the group is still refreshed and
                // listeners get a null member.
                GroupMember member = dataSource.getGroupMemberMetaById(msg.getUserId(), msg.getGroupId());
                if (member != null) {
                    dataSource.deleteGroupMemberMeta(member);
                }
                Group group = dataSource.getGroupById(msg.getGroupId());
                if (group != null) {
                    // Refreshes the group so its stored data follows the member's removal.
                    taskManager.refreshGroup(group, false);
                }
                taskManager.updateResultFromThread(88, member, true);
            }
        }
    }
}
