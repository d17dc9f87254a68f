/*
 * Posts to the user checkAdPrompt endpoint with no extra parameters and turns the JSON object
 * reply into a SignInWatchVideoSpaceGivingProp. A reply that is not a JSON object makes the
 * JSONObject constructor throw.
 */
package com.youdao.note.task.network.ad;

import com.youdao.note.data.ad.SignInWatchVideoSpaceGivingProp;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

public class CheckSignInVideoAdPropTask extends FormPostHttpRequest<SignInWatchVideoSpaceGivingProp> {

    public CheckSignInVideoAdPropTask() {
        super(NetworkUtils.getYNoteMAPI("user", "checkAdPrompt", null));
    }

    @Override
    protected SignInWatchVideoSpaceGivingProp handleResponse(String response) throws Exception {
        return SignInWatchVideoSpaceGivingProp.fromJsonObject(new JSONObject(response));
    }

}
