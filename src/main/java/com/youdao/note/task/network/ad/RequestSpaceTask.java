/*
 * Posts to the user adPrompt endpoint with no extra parameters and turns the JSON object reply
 * into a SignInWatchVideoSpaceGivingData. A malformed body throws from the JSONObject constructor.
 */
package com.youdao.note.task.network.ad;

import com.youdao.note.data.ad.SignInWatchVideoSpaceGivingData;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

public class RequestSpaceTask extends FormPostHttpRequest<SignInWatchVideoSpaceGivingData> {

    public RequestSpaceTask() {
        super(NetworkUtils.getYNoteMAPI("user", "adPrompt", null));
    }

    @Override
    protected SignInWatchVideoSpaceGivingData handleResponse(String response) throws Exception {
        return SignInWatchVideoSpaceGivingData.fromJsonObject(new JSONObject(response));
    }

}
