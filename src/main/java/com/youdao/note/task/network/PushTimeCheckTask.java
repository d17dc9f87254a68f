package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Reads the server's current time (ms), against which the push sign-in data's expiry is checked.
 */
public class PushTimeCheckTask extends FormPostHttpRequest<Long> {

    public PushTimeCheckTask() {
        super(NetworkUtils.getYNoteAPI("push", "time", null));
    }

    @Override
    protected Long handleResponse(String response) throws Exception {
        return new JSONObject(response).getLong("time");
    }
}
