package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * A call on a group's task board: posts the name/value pairs as a form to
 * "group/" + groupId + "/" + path with the action as method, e.g. "group/5/task/42?method=finish".
 */
public abstract class GroupTasksApiRequestTask<T> extends FormPostHttpRequest<T> {

    public GroupTasksApiRequestTask(long groupId, String path, String action, Object[] requestParams) {
        super(NetworkUtils.getYNoteAPI("group/" + groupId + "/" + path, action, null),
                requestParams == null ? new Object[0] : requestParams);
    }
}
