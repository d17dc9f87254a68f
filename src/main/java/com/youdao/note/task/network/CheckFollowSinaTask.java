/*
 * Sends a GET to the Weibo friendship API with the token and the two ids as request args, then
 * reads source.following from the reply.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.GetHttpRequest;
import com.youdao.note.ui.config.Consts;

import org.json.JSONObject;

/**
 * Asks Weibo whether the user uid follows the app's official account. Reply
 * {"source": {"following": bool}}.
 */
public class CheckFollowSinaTask extends GetHttpRequest<Boolean> implements Consts.APIS {

    public CheckFollowSinaTask(String accessToken, String uid) {
        super(SINA_API_BASE + "friendships/show.json", false);
        // Assigned after super, so these args replace any the base constructor set.
        mRequestArgs = new Object[] {
                "access_token", accessToken,
                "source_id", uid,
                "target_id", SINA_OFFICIAL_UID};
    }

    @Override
    protected java.util.List<org.apache.http.NameValuePair> getExtraParams() {
        return null;
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        // A missing following field counts as not following; a missing source object throws and
        // fails the request.
        return new JSONObject(response).getJSONObject("source").optBoolean("following", false);
    }
}
