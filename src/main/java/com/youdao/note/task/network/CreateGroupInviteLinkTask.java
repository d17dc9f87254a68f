package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Creates the link by which others can ask to join a group. Reply {"link": url}.
 */
public class CreateGroupInviteLinkTask extends FormPostHttpRequest<String> {

    public CreateGroupInviteLinkTask(long groupId) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "createInviteLink", null));
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return new JSONObject(response).getString("link");
    }
}
