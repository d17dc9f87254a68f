/*
 * Posts a phone number as a one-field form to the phone sendCode endpoint and parses the reply
 * into MessageCodeData.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.MessageCodeData;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks the server to text a verification code to a phone number.
 */
public class SendMessageCodeTask extends FormPostHttpRequest<MessageCodeData> {

    public SendMessageCodeTask(String phoneNo) {
        // A null phoneNo makes getRequestArgs drop the pair, so the form then carries only the
        // extra parameters.
        super(NetworkUtils.getYNoteMAPI("phone", "sendCode", null), "phone", phoneNo);
    }

    @Override
    protected MessageCodeData handleResponse(String response) throws Exception {
        return MessageCodeData.fromJsonObject(new JSONObject(response));
    }
}
