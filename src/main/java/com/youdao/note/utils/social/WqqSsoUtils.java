/*
 * Holds helpers for a Tencent Weibo login. It has a static app key looked up once when the class
 * loads, a listener interface for the login outcomes, and a static routine that turns a
 * LoginResult into a stored AuthMeta row.
 */
package com.youdao.note.utils.social;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.data.LoginResult;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;

/**
 * 腾讯微博登录的结果保存，以及登录回调
 */
public class WqqSsoUtils {

    /** 应用在腾讯微博的 key，取自本地库；库不在时为空 */
    public static final String APP_KEY = readAppKey();

    public interface WqqSsoLoginListener {
        void wqqOnSsoUnavailable();

        void wqqOnAuthPassed(String name, String accessToken, String openId, String expiresIn);

        void wqqOnFailed(int errorCode, String message);
    }

    /**
     * Any Throwable during the lookup is logged and turned into null, so loading the class cannot
     * fail on it; APP_KEY is then null.
     */
    private static String readAppKey() {
        try {
            return YNoteApplication.getInstance().getLogRecorder().getKey(3);
        } catch (Throwable e) {
            L.e(WqqSsoUtils.class, "no app key: " + e);
            return null;
        }
    }

    /**
     * 页面登录成功后的结果存入本地 DB
     */
    public static AuthMeta saveLoginResultToDB(LoginResult result, DataSource dataSource) {
        // Copies the name, user id, token, openid and expiry, and tags the row as TYPE_WQQ before
        // it is inserted or updated. The object returned is the one that was written.
        AuthMeta authMeta = new AuthMeta();
        authMeta.setUserName(result.getUserName());
        authMeta.setUserId(result.getUserId());
        authMeta.setAccessToken(result.getAccessToken());
        authMeta.setOpenId(result.getOpenId());
        authMeta.setType(AuthMeta.TYPE_WQQ);
        authMeta.setExpiresIn(result.getExpiresIn());
        dataSource.insertOrUpdateAuthMeta(authMeta);
        return authMeta;
    }

    public void unregister() {
        L.d(this, "unregister");
    }
}
