package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Binds a phone number to the account with the texted code, and sets where reminders are sent.
 * Reply {"code": n}: 0 bound, -1 code expired, -2 no code sent, -3 wrong phone number.
 */
public class BindPhoneNoTask extends FormPostHttpRequest<Integer> {

    public BindPhoneNoTask(String phoneNo, String messageCode, boolean webNotify, boolean clientNotify) {
        super(NetworkUtils.getYNoteMAPI("phone", "bind", null),
                "phone", phoneNo,
                "code", messageCode,
                "webNotify", webNotify,
                "clientNotify", clientNotify);
    }

    @Override
    protected Integer handleResponse(String response) throws Exception {
        return new JSONObject(response).getInt("code");
    }
}
