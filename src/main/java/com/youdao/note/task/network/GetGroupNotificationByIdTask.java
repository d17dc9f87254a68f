/*
 * Posts a notification's time and id to the group/notification get endpoint and parses the single
 * JSON object reply with GroupNotification.fromJsonObject.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupNotification;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches one group notification by its time and id.
 */
public class GetGroupNotificationByIdTask extends FormPostHttpRequest<GroupNotification> {

    public GetGroupNotificationByIdTask(long time, String id) {
        // Both values go into the form as given; neither is checked here.
        super(NetworkUtils.getYNoteAPI("group/notification", "get", null),
                "time", time,
                "id", id);
    }

    @Override
    protected GroupNotification handleResponse(String response) throws Exception {
        return GroupNotification.fromJsonObject(new JSONObject(response));
    }
}
