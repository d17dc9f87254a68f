package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.ui.config.Consts;

import org.json.JSONObject;

/**
 * Makes the user follow the app's official Weibo account. True when Weibo answers with the
 * followed user.
 */
public class FollowSinaTask extends FormPostHttpRequest<Boolean> implements Consts.APIS {

    public FollowSinaTask(String accessToken) {
        super(SINA_API_BASE + "friendships/create.json", false);
        mRequestArgs = new Object[] {"access_token", accessToken, "uid", SINA_OFFICIAL_UID};
    }

    @Override
    protected java.util.List<org.apache.http.NameValuePair> getExtraParams() {
        return null;
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return new JSONObject(response).has("id");
    }
}
