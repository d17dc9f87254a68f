package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Invites a user into a group. Reply {"invited": bool}: false when the user is in it already.
 */
public class InviteJoinGroupTask extends FormPostHttpRequest<Boolean> {

    public InviteJoinGroupTask(long groupId, String userId, String message) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "invite", null),
                "userId", userId,
                "message", message);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return new JSONObject(response).optBoolean("invited", true);
    }
}
