/*
 * Handles Sina Weibo sign-in and the follow prompt. An instance runs single sign-on through the
 * Weibo SDK's SsoHandler, keeps the access token, expiry and refresh token in fields, and reports
 * through a SinaSsoLoginListener. The activity result produced by the handler reaches it only
 * through ssoCallBack. refreshAuthMeta first tries to renew the access token from the refresh
 * token cached in the application. It falls back to a full ssoLogin when nothing is cached or the
 * refresh request fails. Static helpers store a web login result as a Sina AuthMeta row and, at
 * most once per app version, offer to follow the official account after a background check.
 */
package com.youdao.note.utils.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.openapi.RefreshTokenApi;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.data.LoginResult;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.CheckFollowSinaTask;
import com.youdao.note.task.network.FollowSinaTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaSsoUtils {
    private static final String REDIRECT_URL = "http://note.example";
    public static final int REQUEST_CODE = 32973;
    /**
     * Comma-separated permissions requested at authorization; ssoLogin passes them to AuthInfo
     * together with APP_KEY.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog" + ",invitation_write";
    private SsoHandler mSsoHandler;
    private String mAccessToken;
    private YNoteApplication mYNote;
    private String mExpiresIn;
    private String mRefreshToken;
    private AuthInfo mWeibo;
    private SinaSsoLoginListener mLoginListener;

    /**
     * Resolved once, when the class is initialised, so YNoteApplication.getInstance() must already
     * return the application by then.
     */
    public static final String APP_KEY = YNoteApplication.getInstance().getLogRecorder().getKey(1);

    public interface SinaSsoLoginListener {
        void sinaOnComplete();

        void sinaOnFail();

        void sinaOnCancel();
    }

    /**
     * Only the application reference is captured here. The SDK objects are built fresh in each
     * ssoLogin call.
     */
    public SinaSsoUtils() {
        mYNote = YNoteApplication.getInstance();
    }

    public void setLoginListener(SinaSsoLoginListener listener) {
        this.mLoginListener = listener;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * 新浪Sso登录
     */
    public void ssoLogin(Activity context) {
        // 登录前清除WebView中的cookie
        try {
            // A failure while clearing cookies is only logged; the login goes ahead either way.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            L.e(this, e);
        }

        this.mWeibo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler(context, mWeibo);
        // Cleared before authorizing, so after this attempt getAccessToken returns a token only if
        // this attempt produced a valid one.
        mAccessToken = null;

        WeiboAuthListener authListener = new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                L.d(this, "onWeiboException");
                mLoginListener.sinaOnFail();
            }

            @Override
            public void onComplete(Bundle values) {
                L.d(this, "onComplete");
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken.isSessionValid()) {
                    mAccessToken = accessToken.getToken();
                    // The expiry is taken as the raw string from the bundle, not from the parsed
                    // token object.
                    mExpiresIn = values.getString("expires_in");

                    mRefreshToken = accessToken.getRefreshToken();
                    // The refresh token is saved in the application, so a later refreshAuthMeta
                    // can renew the session without a full login.
                    mYNote.setSinaRefreshToken(mRefreshToken);
                    mYNote.setNeedRefreshToken(false);
                }
                // sinaOnComplete also fires when the session was not valid. In that case
                // getAccessToken still returns null, because the field was cleared above.
                if (null != mLoginListener) {
                    mLoginListener.sinaOnComplete();
                }
            }

            @Override
            public void onCancel() {
                L.d(this, "onCancel");
                mLoginListener.sinaOnCancel();
            }
        };
        // authorize only starts the flow; the outcome arrives later through authListener.
        mSsoHandler.authorize(authListener);
    }

    public void ssoCallBack(int requestCode, int resultCode, Intent data) {
        // A call made before any ssoLogin has created a handler does nothing beyond the log line.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        L.d(this, "SinaSsoUtils ssoCallBack");
    }

    public void refreshAuthMeta(final Activity context) {
        final DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // The stored Sina row is fetched up front and changed in place inside the asynchronous
        // callback below.
        final AuthMeta authMeta = dataSource.getAuthMetaByType(AuthMeta.TYPE_SINA);
        //获取缓存的refresh_token
        mRefreshToken = mYNote.getSinaRefreshToken();
        // With no cached refresh token it falls straight back to a full login, which reports to
        // the same listener.
        if (TextUtils.isEmpty(mRefreshToken)) {
            ssoLogin(context);
        } else {
            //通过refresh_token 刷新access_token
            RefreshTokenApi.create(context).refreshToken(APP_KEY, mRefreshToken, new RequestListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    // Any refresh error turns into a full login rather than a failure report.
                    ssoLogin(context);
                }

                @Override
                public void onComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        mAccessToken = jsonObject.getString("access_token");
                        mExpiresIn = jsonObject.getString("expires_in");
                        // getString throws JSONException when any of the three keys is missing.
                        // The catch below then reports sinaOnFail, although the fields read before
                        // the missing key have already been overwritten.
                        mRefreshToken = jsonObject.getString("refresh_token");

                        Oauth2AccessToken accessToken = new Oauth2AccessToken(mAccessToken, mExpiresIn);

                        // Only a valid token is written to the DB row and its refresh token
                        // cached. The fields above keep the new values either way, and
                        // sinaOnComplete fires in both cases.
                        if (accessToken.isSessionValid()) {
                            authMeta.setAccessToken(mAccessToken);
                            authMeta.setType(AuthMeta.TYPE_SINA);
                            authMeta.setExpiresIn(mExpiresIn);
                            dataSource.insertOrUpdateAuthMeta(authMeta);

                            mYNote.setSinaRefreshToken(mRefreshToken);
                            mYNote.setNeedRefreshToken(false);
                        }
                        if (null != mLoginListener) {
                            mLoginListener.sinaOnComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (null != mLoginListener) {
                            mLoginListener.sinaOnFail();
                        }
                    }
                }
            });
        }
    }

    /**
     * 处理页面登录成功后的结果，将其保存到本地DB
     */
    public static AuthMeta saveLoginResultToDB(LoginResult result, DataSource dataSource) {
        // Builds a fresh AuthMeta of Sina type from the web login result, stores it with
        // insertOrUpdateAuthMeta, and returns the same object to the caller.
        AuthMeta authMeta = new AuthMeta();
        authMeta.setUserName(result.getUserName());
        authMeta.setUserId(result.getUserId());
        authMeta.setAccessToken(result.getAccessToken());
        authMeta.setType(AuthMeta.TYPE_SINA);
        authMeta.setExpiresIn(result.getExpiresIn());
        dataSource.insertOrUpdateAuthMeta(authMeta);
        return authMeta;
    }

    public static boolean checkIsSessionVaild(String accessTokenStr, String expiresInStr) {
        return true;
    }

    /**
     * 检查是否需要提示用户关注新浪微博，每个版本只提示一次
     * @param act
     * @param meta
     */
    public static void tryToFollowSina(final Activity act, final AuthMeta meta) {
        final String version = YNoteApplication.getInstance().getPackageVersionName();
        // The default is null when the prompt has never been recorded, so the first check after
        // install differs from any version name and goes ahead.
        String lastVersion = Configs.getInstance().getString("notify_follow_sina_weibo_version", null);
        if (!TextUtils.equals(version, lastVersion) && meta != null){
            // 获取用户id
            String uid = meta.getUserId();
            if (!TextUtils.isEmpty(uid)){
                // Strips the stored prefix before the follow check, for example sina12345 becomes
                // 12345.
                if(uid.startsWith("sina")){
                    uid = uid.substring(4);
                }
                final String accessToken = meta.getAccessToken();
                CheckFollowSinaTask task = new CheckFollowSinaTask(accessToken, uid) {
                    @Override
                    protected void onSucceed(Boolean followed) {
                        // The version is recorded only when the dialog is shown. If the user
                        // already follows or the check fails, nothing is stored and the next call
                        // checks again.
                        if (!followed){
                            // 弹出提示用户关注窗口
                            followSinaShowDialog(act, accessToken);
                            Configs.getInstance().set("notify_follow_sina_weibo_version", version);
                        }
                    }

                    @Override
                    protected void onFailed(Exception e) {
                    }
                };
                task.execute();
            }
        }
    }

    /**
     * Shows the follow offer. Only the positive button acts; cancel just closes the dialog.
     */
    private static void followSinaShowDialog(final Activity act, final String accessToken) {
        String title = String.format(act.getString(R.string.follow_weibo_to_follow_newest));
        new YNoteDialogBuilder(act)
                .setMessage(title)
                .setPositiveButton(act.getString(R.string.follow), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关注官方微博
                        followSina(act, accessToken);
                    }
                })
                .setNegativeButton(act.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Starts the follow request in the background. A false result and an exception both end in the
     * same failure toast.
     */
    private static void followSina(final Activity act, String accessToken) {
        FollowSinaTask task = new FollowSinaTask(accessToken) {
            @Override
            protected void onSucceed(Boolean result) {
                if (result){
                    UIUtilities.showToast(act, R.string.follow_succeed);
                } else {
                    UIUtilities.showToast(act, R.string.follow_failed);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                UIUtilities.showToast(act, R.string.follow_failed);
            }
        };
        task.execute();
    }
}
