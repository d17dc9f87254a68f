/*
 * Posts to the user checkin endpoint and returns the reply parsed as a JSONObject. The class is
 * abstract, so only a subclass can be run.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

public abstract class SignInTask extends FormPostHttpRequest<JSONObject> {

    public SignInTask() {
        super(NetworkUtils.getYNoteMAPI("user", "checkin", null), true);
    }

    @Override
    protected JSONObject handleResponse(String response) throws Exception {
        return new JSONObject(response);
    }

}
