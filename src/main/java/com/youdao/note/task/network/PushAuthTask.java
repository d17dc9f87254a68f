package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupPushAuthMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the data the push service is signed in with (host, port, token, expiry).
 */
public class PushAuthTask extends FormPostHttpRequest<GroupPushAuthMeta> {

    public PushAuthTask() {
        super(NetworkUtils.getYNoteAPI("push", "auth", null));
    }

    @Override
    protected GroupPushAuthMeta handleResponse(String response) throws Exception {
        return GroupPushAuthMeta.fromJsonObject(new JSONObject(response));
    }
}
