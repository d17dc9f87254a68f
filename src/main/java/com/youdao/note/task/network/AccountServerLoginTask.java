/*
 * Posts a login form to the account server and builds an AccountServerLoginResult from the reply.
 * The constructor fixes the URL and the mode flags. appendRequestHeader adds, in URS mode only,
 * the stored verification-code cookie and, for non-https URLs, an 'lo' header.
 * handleResponse(Response) records the YNOTE_SESS session cookie, or an empty string, on mResult
 * before handing the response to the base class. handleResponse(String) fills in the user name,
 * the user id and optionally the persist cookie on that same object and returns it.
 */
package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.AccountServerLoginResult;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录服务
 */

public abstract class AccountServerLoginTask extends FormPostHttpRequest<AccountServerLoginResult> {
	/**
	 * Both response handlers write into this one instance, and handleResponse(String) returns it,
	 * so the session cookie set from the raw response travels with the JSON fields.
	 */
	private AccountServerLoginResult mResult = new AccountServerLoginResult();
	private boolean mIsUrsMode, mIsRequestToken, mIsRequestCookie;
	private String mLo;

    /**
     * 账号登录服务
     * @param requestUrl YNote的请求地址
     * @param isUrsMode 是否为 URS 模式，决定是否附带验证码 cookie 以及非 https 请求时的 request header 'lo'
     * @param lo request header 'lo' 的值
     * @param extraParamStr 请求的额外参数
     * @param isRequestToken 是否需要解析 Token
     * @param isRequestCookie 是否需要提取 session cookie
     */
    public AccountServerLoginTask(String requestUrl, boolean isUrsMode, String lo,
								  String extraParamStr, boolean isRequestToken,
								  boolean isRequestCookie) {
		// The extra parameters are appended as plain text, so extraParamStr has to carry its own
		// separator such as "?" or "&". A null value would append the text "null".
		super(requestUrl + extraParamStr);
		mIsUrsMode = isUrsMode;
		mLo = lo;
		mIsRequestToken = isRequestToken;
		mIsRequestCookie = isRequestCookie;
        L.d(this, "AccountServerLoginTask, requestUrl = " + requestUrl + extraParamStr);
	}

    @Override
    protected void appendRequestHeader(Request.Builder requestBuilder) {
        super.appendRequestHeader(requestBuilder);

        if (mIsUrsMode) {
            String vcodeCookie = YNoteApplication.getInstance().getVCodeCookie();
            // The Cookie header is set only when a verification cookie has been stored; a null or
            // empty value leaves the request without it.
            if (!TextUtils.isEmpty(vcodeCookie)) {
                requestBuilder.header("Cookie", "YNOTE_URS_VERIFY=" + vcodeCookie);
            }
            if (!mRequestUrl.startsWith("https")) {
                requestBuilder.header("lo", mLo);
            }
        }
    }

    @Override
	public AccountServerLoginResult handleResponse(Response response) throws Exception {
        int statusCode = response.code();
        L.d(this, "AccountServerLoginTask, statusCode = " + statusCode);

		// When cookie extraction is off, the session cookie is set to an empty string rather than
		// left at whatever the result held before.
		if (mIsRequestCookie) {
			mResult.setSessionCookie(NetworkUtils.getCookie(response, "YNOTE_SESS"));
		} else  {
            mResult.setSessionCookie("");
        }
		return super.handleResponse(response);
	}

	@Override
	public AccountServerLoginResult handleResponse(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		mResult.setUserName(object.getString("username"));
		mResult.setUserId(object.getString("userid"));
		// optString yields an empty string when "YNOTE-PC" is absent, so token mode does not fail
		// on that key. A missing "username" or "userid" makes getString throw JSONException.
		if (mIsRequestToken) {
			mResult.setPersistCookie(object.optString("YNOTE-PC"));
		} else {
            mResult.setPersistCookie("");
        }
		return mResult;
	}
}
