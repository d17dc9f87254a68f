/*
 * Posts to the account server with the login's persist and session cookies in a Cookie header, and
 * reads the access token, openId and expiresIn from the JSON reply. The URL gets the task type as
 * tt, followed by the extra parameter string exactly as given. encode and buildCookie are also
 * used by the poll and logout tasks.
 */
package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.data.AccountServerLoginResult;
import com.youdao.note.task.network.base.FormPostHttpRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;

/**
 * Fetches the third-party access token (token, openId, expiresIn) of a finished login, sending
 * the login's cookies.
 */
public class AccountServerCqTask extends FormPostHttpRequest<AccountServerLoginResult> {
    private String mPersistCookie;
    private String mSessionCookie;

    public AccountServerCqTask(String requestUrl, String persistCookie, String sessionCookie,
                               int taskType, String extraParamStr) {
        // extraParamStr is appended raw, so each parameter in it needs its own leading & and
        // encoding.
        super(requestUrl + "&tt=" + taskType + extraParamStr, false);
        mPersistCookie = persistCookie;
        mSessionCookie = sessionCookie;
    }

    static String encode(String value) {
        try {
            // A null value encodes as the empty string. Java always supports UTF-8, so the catch
            // does not run in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** "YNOTE_PERS=..; YNOTE_SESS=.." from the stored values, which may carry their names already. */
    static String buildCookie(String persistCookie, String sessionCookie) {
        StringBuilder cookie = new StringBuilder();
        if (!TextUtils.isEmpty(persistCookie)) {
            // A value containing '=' counts as already named: "YNOTE_PERS=abc" stays as it is and
            // "abc" becomes "YNOTE_PERS=abc". Empty values are left out, so with neither cookie
            // the header is empty.
            cookie.append(persistCookie.contains("=") ? persistCookie : "YNOTE_PERS=" + persistCookie);
        }
        if (!TextUtils.isEmpty(sessionCookie)) {
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(sessionCookie.contains("=") ? sessionCookie : "YNOTE_SESS=" + sessionCookie);
        }
        return cookie.toString();
    }

    @Override
    protected void appendRequestHeader(Request.Builder requestBuilder) {
        super.appendRequestHeader(requestBuilder);
        requestBuilder.header("Cookie", buildCookie(mPersistCookie, mSessionCookie));
    }

    @Override
    protected AccountServerLoginResult handleResponse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        AccountServerLoginResult result = new AccountServerLoginResult();
        // A missing token throws and fails the request; a missing openId or expiresIn becomes the
        // empty string.
        result.setAccessToken(object.getString("token"));
        result.setOpenId(object.optString("openId"));
        result.setExpiresIn(object.optString("expiresIn"));
        return result;
    }
}
