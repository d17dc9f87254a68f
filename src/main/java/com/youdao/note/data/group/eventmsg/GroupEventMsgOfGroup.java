/*
 * Looks up the stored group of a push event and acts on the event name before telling listeners.
 * The dismiss check matches the exact name, so every other event, not only groupUpdate, triggers a
 * refresh.
 */
package com.youdao.note.data.group.eventmsg;

import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupEventMsg;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.TaskManager;

/**
 * A group changed ("groupUpdate": pulled again) or was dismissed ("groupDismiss": removed);
 * listeners hear 90.
 */
public class GroupEventMsgOfGroup {
    public static void handleEventMsg(GroupEventMsg msg, DataSource dataSource, TaskManager taskManager) {
        Group group = dataSource.getGroupById(msg.getGroupId());
        // Events for groups not stored here are dropped with no listener call.
        if (group == null) {
            return;
        }
        if ("groupDismiss".equals(msg.getEvent())) {
            dataSource.deleteGroup(group);
        } else {
            taskManager.refreshGroup(group, false);
        }
        taskManager.updateResultFromThread(90, group, true);
    }
}
