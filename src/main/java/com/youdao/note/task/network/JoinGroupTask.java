package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks to join a group with a message. Reply {"requestId": id}: empty when the user joined at
 * once, the id of the pending request when the group's admins must approve it.
 */
public class JoinGroupTask extends FormPostHttpRequest<String> {

    public JoinGroupTask(long groupId, String requestMessage) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "join", null),
                "message", requestMessage);
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return new JSONObject(response).optString("requestId", "");
    }
}
