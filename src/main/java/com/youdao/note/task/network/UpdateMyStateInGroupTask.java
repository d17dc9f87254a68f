/*
 * Posts the member's message setting and notification mode to the group's updateMyState endpoint
 * and reports true for any 2xx reply.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupMember;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the user's own settings in a group (message setting and notification mode).
 */
public class UpdateMyStateInGroupTask extends FormPostHttpRequest<Boolean> {

    public UpdateMyStateInGroupTask(GroupMember member) {
        // Both values go through toString() in getRequestArgs; a null value leaves that field out
        // of the form.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", member.getGroupID()), "updateMyState", null), "messageSetting", member.getMessageSetting(), "messageNotificationMode", member.getMessageNotificationMode());
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        // The body is ignored; failures never get here, since doRequest returns null for them.
        return true;
    }
}
