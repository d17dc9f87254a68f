package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.task.network.base.FormPostHttpRequest;

import org.json.JSONObject;

import okhttp3.Request;

/**
 * Ends the account's session on the account server. The result tells whether the server
 * accepted it: a JSON reply's "success" field, or a plain "true"/"false" body; any other 2xx
 * reply counts as accepted.
 */
public class AccountServerLogoutTask extends FormPostHttpRequest<Boolean> {
    private String mPersistCookie;
    private String mSessionCookie;

    public AccountServerLogoutTask(String requestUrl, String extraParamStr,
                                   String persistCookie, String sessionCookie) {
        super(requestUrl + extraParamStr, false);
        mPersistCookie = persistCookie;
        mSessionCookie = sessionCookie;
    }

    @Override
    protected void appendRequestHeader(Request.Builder requestBuilder) {
        super.appendRequestHeader(requestBuilder);
        requestBuilder.header("Cookie", AccountServerCqTask.buildCookie(mPersistCookie, mSessionCookie));
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        String body = response == null ? "" : response.trim();
        if (body.startsWith("{")) {
            return new JSONObject(body).optBoolean("success", true);
        }
        return TextUtils.isEmpty(body) || !"false".equalsIgnoreCase(body);
    }
}
