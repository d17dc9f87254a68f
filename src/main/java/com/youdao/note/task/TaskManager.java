package com.youdao.note.task;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.AccountServerLoginResult;
import com.youdao.note.data.AccountServerRpResult;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.data.UserMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.network.AccountServerLoginTask;
import com.youdao.note.task.network.AccountServerRpTask;
import com.youdao.note.task.network.CheckUpdateTask;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.social.WXUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Class aiming to execute the tasks of the app.<br/>
 * Results are reported to the registered listeners through updateResult,
 * resource push progress through {@link PushResourceListener}.
 */
public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {

    /** Listener for pushing resource */
    public static interface PushResourceListener {

        public void onPushResourceProgressUpdate(String localId,
                int resourceProgress);

        public void onPushResourceSucceed(String localId);

        public void onPushResourceFailed(String localId);
    }

    /** Listener for update */
    public static interface DataUpdateListener {
        public void onUpdate(int dataType, BaseData data, boolean succeed);
    }

    private List<DataUpdateListener> listeners = new LinkedList<DataUpdateListener>();
    
    private DataSource mDataSource = null;
    
    private YNoteApplication yNote = null;
    
    private RequestManager mManager = null;
    
    private LogRecorder mLogRecorder = null;
    
    /**
     * Message codes for mHandler. Every message carries the resource id under the sResourceId key,
     * and progress messages also carry the value under sProgress.
     */
    private static final int MESSAGE_RESOURCE_PROGRESS = 1;
    private static final int MESSAGE_RESOURCE_SUCCEED = 2;
    private static final int MESSAGE_RESOURCE_FAILED = 3;

    private static final String sResourceId = "sResourceId";
    private static final String sProgress = "sProgress";
    
    // Limit of resources for pushing one note
    private static int LIMIT_NOTE_RESOURCE_NUM = 300;
    
    private static TaskManager mInstance = null;

    public TaskManager(DataSource datasource){
        mDataSource = datasource;
        yNote = YNoteApplication.getInstance();
        mLogRecorder = yNote.getLogRecorder();
        mManager = new RequestManager();
        // Each construction replaces the shared instance, so getInstance returns the most recently
        // built manager, or null before the first one.
        mInstance = this;
    }

    public static TaskManager getInstance() {
        return mInstance;
    }
    
    public void stopAll(){
        mManager.stopAll();
    }
    
    /**
     * Created with no Looper argument, so it binds to the thread that constructs this TaskManager.
     * That thread must have a Looper, and all push-resource listener callbacks run on it,
     * whichever thread posts the event.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_RESOURCE_PROGRESS:
                Bundle bundle = msg.getData();
                String resourceId = bundle.getString(sResourceId);
                int progress = bundle.getInt(sProgress);
                // The listener list is iterated directly, so listeners must not register or
                // unregister from inside these callbacks.
                for (PushResourceListener prl : getPushResourceListeners()) {
                    prl.onPushResourceProgressUpdate(resourceId, progress);
                }
                break;
            case MESSAGE_RESOURCE_SUCCEED:
                String resourceIdS = msg.getData().getString(sResourceId);
                for (PushResourceListener prl : getPushResourceListeners()) {
                    prl.onPushResourceSucceed(resourceIdS);
                }
                break;
            case MESSAGE_RESOURCE_FAILED:
                String resourceIdF = msg.getData().getString(sResourceId);
                for (PushResourceListener prl : getPushResourceListeners()) {
                    prl.onPushResourceFailed(resourceIdF);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Posts the push progress of a resource to the listeners on the handler's thread.
     */
    public void onPushResourceProgressUpdate(String resourceId,
            int resourceProgress) {
        Message msg = mHandler.obtainMessage(MESSAGE_RESOURCE_PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putString(sResourceId, resourceId);
        bundle.putInt(sProgress, resourceProgress);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Posts a succeeded resource push to the listeners on the handler's thread.
     */
    public void onPushResourceSucceed(String localId) {
        Message msg = mHandler.obtainMessage(MESSAGE_RESOURCE_SUCCEED); 
        Bundle bundle = new Bundle();
        bundle.putString(sResourceId, localId);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Posts a failed resource push to the listeners on the handler's thread.
     */
    public void onPushResourceFailed(String localId) {
        Message msg = mHandler.obtainMessage(MESSAGE_RESOURCE_FAILED); 
        Bundle bundle = new Bundle();
        bundle.putString(sResourceId, localId);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Register listener for pushing resource
     * 
     * @param listener
     */
    public void registerPushResourceListener(PushResourceListener listener) {
        // Listeners are kept in a plain list, so registering the same listener twice makes it get
        // called twice, and one unregister removes only one occurrence.
        mPushResourceListeners.add(listener);
    }
    
    /**
     * Remove listener for pushing resource
     * 
     * @param listener
     */
    public void unRegistPushResourceListener(PushResourceListener listener) {
        mPushResourceListeners.remove(listener);
    }

    private List<PushResourceListener> getPushResourceListeners() {
        return mPushResourceListeners;
    }

    /**
     * A null value stays null, and String.format then writes the text "null" into the URL. If
     * UTF-8 were unavailable, the raw value would be used unencoded.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    //Listener to update when uploading or down loading
    private List<PushResourceListener> mPushResourceListeners = new LinkedList<PushResourceListener>();
    
    /**
     * Task to verify the password user given
     * 
     * @param password
     */
    public void verifyURSUserPassword(String password) {
        // Checks the password against the stored user name, with no verification code and without
        // changing the login status. Only success or failure is reported, under the verify type.
        loginWithHttps(yNote.getUserName(), password, null, true, false);
    }

    

    /**
     * Task to log in with user name and password over https; if that fails,
     * the login is retried with RSA-encrypted parameters.
     * 
     * @param userName
     * @param passWord
     * @param vCode
     *            verification code, may be empty
     * @param justVerify
     *            just check the user's username and password
     * @param isModifyLoginStatus
     */
    public void loginWithHttps(final String userName, final String passWord,
            final String vCode, final boolean justVerify,
            final boolean isModifyLoginStatus) {
        Object[] extraArgs = null;
        // A verification code is sent only when it is non-empty; null and "" both leave the extra
        // arguments null.
        if (!TextUtils.isEmpty(vCode)) {
            extraArgs = new Object[] { "vcode", vCode };
        }

        String urlTemplate;
        if (justVerify) {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=urstoken&cf=1&show=true&username=%s&password=%s",
                            extraArgs, true);
        } else {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/urs/verify/check?app=android&product=YNOTE&tp=urstoken&cf=7&show=true&username=%s&password=%s",
                            extraArgs, true);
        }

        // A token and a cookie are requested only for a real login; a bare verify asks for
        // neither. The same rule holds in every login path below.
        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isRequestCookie;
        if (justVerify) {
            isRequestCookie = false;
        } else {
            isRequestCookie = true;
        }

        final LoginResult loginResult = new LoginResult();
        // Password logins always use login mode 0, while SSO logins carry their own mode.
        loginResult.setLoginMode(0);

        String requestUrl = String.format(urlTemplate,
                encodeQueryValue(userName), encodeQueryValue(passWord));
        // The device parameter is appended after the URS parameter, and only when the login is
        // meant to change the login status.
        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }

        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl,
                true, null, extraParam, isRequestToken, isRequestCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "loginWithHttps succeed");
                // A verify reports success with no data. A real login copies the user id, the user
                // name and both cookies into the result.
                if (!justVerify) {
                    loginResult.setUserId(result.getUserId());
                    loginResult.setUserName(result.getUserName());
                    loginResult.setYNotePC(result.getPersistCookie());
                    loginResult.setYNoteSession(result.getSessionCookie());
                    updateResult(11,
                            loginResult, true);
                } else {
                    updateResult(44,
                            null, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "loginWithHttps failed");
                if (!justVerify && e instanceof ServerException) {
                    updateResult(11,
                            new RemoteErrorData(e), false);
                } else {
                    // Only a ServerException during a real login is reported straight away. Any
                    // other failure, and every failure while just verifying, is retried through
                    // the rp request and the RSA-encrypted login.
                    prepareForLoginWithHttpHead(userName, passWord, vCode,
                            justVerify, isModifyLoginStatus);
                }
            }
        };
        executeTask(true, task);
    }

    /**
     * First step of the password fallback, which fetches the cookies holding the RSA key. A
     * failure here ends the login and is reported under the verify type or the login type,
     * matching justVerify.
     */
    private void prepareForLoginWithHttpHead(final String userName,
            final String passWord, final String vCode,
            final boolean justVerify, final boolean isModifyLoginStatus) {
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(0);

        String requestUrl = String
                .format(NetworkUtils
                        .constructRequestUrl(
                                "login/acc/rp?app=android&product=YNOTE&tp=%s&al=rsa",
                                false), "urstoken");

        AccountServerRpTask task = new AccountServerRpTask(requestUrl) {
            @Override
            protected void onSucceed(AccountServerRpResult result) {
                L.d(this, "prepareForLoginWithHttpHead onSucceed");
                loginResult.setPersistCookie(result.getPc());
                loginResult.setSessionCookie(result.getPci());
                loginWithHttpHead(userName, passWord, vCode, loginResult,
                        justVerify, isModifyLoginStatus);
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "prepareForLoginWithHttpHead onFailed");
                if (!justVerify) {
                    updateResult(11,
                            new RemoteErrorData(e), false);
                } else {
                    updateResult(44,
                            new RemoteErrorData(e), false);
                }
            }
        };
        executeTask(true, task);
    }

    /**
     * Second step of the password fallback. It expects loginResult to hold both cookies from the
     * rp request and reports under the same data types as loginWithHttps.
     */
    private void loginWithHttpHead(final String userName,
            final String passWord, final String vCode,
            final LoginResult loginResult, final boolean justVerify,
            final boolean isModifyLoginStatus) {
        String pci = loginResult.getSessionCookie();
        String pc = loginResult.getPersistCookie();
        String requestUrl = null;
        String loginParams = null;

        Object[] extraArgs = null;
        if (!TextUtils.isEmpty(vCode)) {
            extraArgs = new Object[] { "vcode", vCode };
        }

        String urlTemplate;
        if (justVerify) {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=urstoken&cf=1&show=true&pci=%s",
                            extraArgs, false);
        } else {
            urlTemplate = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/urs/verify/check?app=android&product=YNOTE&tp=urstoken&cf=7&show=true&pci=%s&vpc=true",
                            extraArgs, false);
        }

        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isReqeustCookie;
        if (justVerify) {
            isReqeustCookie = false;
        } else {
            isReqeustCookie = true;
        }

        // the login parameters are RSA-encrypted with the key from the rp request
        try {
            loginParams = String.format("username=%s&password=%s", userName,
                    passWord);
            // The rp persist cookie arrives hex-encoded and is decoded into the RSA key bytes. The
            // whole "username=...&password=..." text is encrypted with its values not URL-encoded
            // first. The ciphertext is then sent as hex text in the request body, and the rp
            // session cookie goes URL-encoded into the pci parameter.
            byte[] rsaResult = EncryptUtils.rsaEncrypt(loginParams
                    .getBytes("UTF-8"), EncryptUtils.hexDecode(pc
                    .getBytes("UTF-8")));
            loginParams = new String(EncryptUtils.hexEncode(rsaResult), "UTF-8");
            requestUrl = String.format(urlTemplate, URLEncoder.encode(pci,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }

        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl,
                true, loginParams, extraParam, isRequestToken, isReqeustCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "loginWithHttpHead onSucceed");
                if (!justVerify) {
                    loginResult.setUserId(result.getUserId());
                    loginResult.setUserName(result.getUserName());
                    loginResult.setYNotePC(result.getPersistCookie());
                    loginResult.setYNoteSession(result.getSessionCookie());
                    updateResult(11,
                           loginResult, true);
                } else {
                    updateResult(44,
                            null, true);

                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "loginWithHttpHead onFailed");
                if (!justVerify) {
                    updateResult(11,
                            new RemoteErrorData(e), false);
                } else {
                    updateResult(44,
                            new RemoteErrorData(e), false);
                }
            }
        };
        executeTask(true, task);
    }
    
    /**
     * Task to login with SSO
     * 
     * @param accessToken
     * @param refreshToken 
     * @param expiresIn
     * @param openId 
     * @param loginMode 
     */
    public void ssoLoginWithHttps(final String accessToken, final String refreshToken,
            final String expiresIn, final String openId, final int loginMode,
            final boolean justVerify, final boolean isModifyLoginStatus) {

        String tempUrl;
        if (justVerify) {
            tempUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=1&f=1&show=true&acc=%s&access_token=%s",
                            true);
        } else {
            tempUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=7&f=1&show=true&acc=%s&access_token=%s",
                            true);
        }

        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isRequestCookie;
        if (justVerify) {
            isRequestCookie = false;
        } else {
            isRequestCookie = true;
        }

        // Maps the login mode to the acc value: 1 is tsina, 2 cqq, 3 wqq, 5 weixin and 7 zte. Any
        // other mode leaves it null, which String.format writes as the text "null".
        String accParam = null;
        if (loginMode == 1) {
            accParam = "tsina";
        } else if(loginMode == 2){
            accParam = "cqq";
        } else if(loginMode == 3){
            accParam = "wqq";
        } else if (loginMode == 5) {
            accParam = "weixin";
        } else if (loginMode == 7) {
            accParam = "zte";
        }
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(loginMode);

        String requestUrl = String.format(tempUrl, accParam,
                encodeQueryValue(accessToken));

        // these login modes also need the open id
        if (loginMode == 2
                || loginMode == 3
                || loginMode == 5
                || loginMode == 7) {
            try {
                // The open id goes through URLEncoder directly rather than encodeQueryValue, so it
                // must not be null for modes 2, 3, 5 and 7.
                requestUrl += "&opid=" + URLEncoder.encode(openId, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } 
        // WeChat special
        if (loginMode == 5 && refreshToken != null) {
            // The refresh token and app id are added only for mode 5, and only when a refresh
            // token is present. Otherwise WeChat logs in with the access token and open id alone.
            requestUrl += "&refresh_token=" + encodeQueryValue(refreshToken);
            requestUrl += "&appid=" + WXUtils.APP_KEY;
        }
        
        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }
        
        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl, false, null, extraParam, isRequestToken, isRequestCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "ssologinWithHttps succeed");
                loginResult.setUserId(result.getUserId());
                loginResult.setUserName(result.getUserName());
                loginResult.setYNotePC(result.getPersistCookie());
                loginResult.setYNoteSession(result.getSessionCookie());
                loginResult.setAccessToken(accessToken);
                loginResult.setExpiresIn(expiresIn);
                loginResult.setLoginMode(loginMode);
                loginResult.setOpenId(openId);
                updateResult(
                        24,
                        loginResult, true);
            }
            
            @Override
            protected void onFailed(Exception e) {
                L.d(this, "ssologinWithHttps failed");
                // modes 5 and 7 have no fallback and report the failure directly
                if (loginMode != 5
                        && loginMode != 7) {
                    ssoPrepareForLoginWithHttpHead(accessToken, refreshToken, expiresIn, openId,
                            loginMode, justVerify, isModifyLoginStatus);
                } else {
                    updateResult(
                            24,
                            new RemoteErrorData(e), false);
                }
            }
        };
        task.execute();
    }
    
    /**
     * First step of the SSO fallback. Unlike the password fallback, a failure here is always
     * reported under the SSO type, even when only verifying.
     */
    public void ssoPrepareForLoginWithHttpHead(final String accessToken, final String refreshToken,
            final String expiresIn, final String openId, final int loginMode, final boolean justVerify, final boolean isModifyLoginStatus) {
        final LoginResult loginResult = new LoginResult();
        loginResult.setLoginMode(loginMode);
        
        // This template has no format specifier, so the "urstoken" argument is ignored and the
        // request keeps tp=tpac.
        String requestUrl = String
                .format(NetworkUtils
                        .constructRequestUrl(
                                "login/acc/rp?app=android&product=YNOTE&tp=tpac&al=rsa",
                                false), "urstoken");
        
        AccountServerRpTask task = new AccountServerRpTask(requestUrl) {
            @Override
            protected void onSucceed(AccountServerRpResult result) {
                L.d(this, "onSucceed");
                loginResult.setPersistCookie(result.getPc());
                loginResult.setSessionCookie(result.getPci());
                ssoLoginWithHttpHead(accessToken, refreshToken, expiresIn, openId,
                        loginMode, loginResult, justVerify, isModifyLoginStatus);
            }
            
            @Override
            protected void onFailed(Exception e) {
                L.d(this, "onFailed");
                updateResult
                        (24,
                            new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }
    
    /**
     * Second step of the SSO fallback. On success it reports the same fields as the https path,
     * including the caller's access token, expiry and open id.
     */
    public void ssoLoginWithHttpHead(final String accessToken, final String refreshToken, final String expiresIn,final String openId,
            final int loginMode, final LoginResult loginResult, final boolean justVerify,
            final boolean isModifyLoginStatus) {
        String tmpUrl;
        if (justVerify) {
            tmpUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=1&f=1&show=true&acc=%s&pci=%s",
                            false);
        } else {
            tmpUrl = NetworkUtils
                    .constructRequestUrl(
                            "login/acc/login?app=android&product=YNOTE&tp=tpac&cf=7&f=1&show=true&acc=%s&pci=%s",
                            false);
        }
        
        final boolean isRequestToken;
        if (justVerify) {
            isRequestToken = false;
        } else {
            isRequestToken = true;
        }

        final boolean isRequestCookie;
        if (justVerify) {
            isRequestCookie = false;
        } else {
            isRequestCookie = true;
        }
        
        // Only modes 1, 2, 3 and 5 are mapped here; modes 5 and 7 never reach this path from
        // ssoLoginWithHttps.
        String accParam = null;
        if (loginMode == 1) {
            accParam = "tsina";
        } else if(loginMode == 2){
            accParam = "cqq";
        } else if(loginMode == 3){
            accParam = "wqq";
        } else if (loginMode == 5) {
            accParam = "weixin";
        }
        
        String pci = loginResult.getSessionCookie();
        String pc = loginResult.getPersistCookie();
        String requestUrl = null;
        String loginParams = null;
        
        // Builds the plain parameters for each mode. For example, mode 2 with token T and open id
        // O gives "access_token=T&opid=O". Mode 5 also carries refresh_token and appid. The text
        // is then encrypted with the hex-decoded rp persist cookie and sent as hex.
        try {
            String param = null;
            if (loginMode == 1) {
                param = String.format("access_token=%s", accessToken);
            } else if (loginMode == 2) {
                param = String.format("access_token=%s&opid=%s",
                        accessToken, openId);
            } else if (loginMode == 3) {
                param = String.format("access_token=%s&opid=%s",
                        accessToken, openId);
            } else if (loginMode == 5) {
                param = String.format("access_token=%s&opid=%s&refresh_token=%s&appid=%s",
                        accessToken, openId, refreshToken, WXUtils.APP_KEY);
            }
            loginParams = param;
            byte[] rsaResult = EncryptUtils.rsaEncrypt(loginParams
                    .getBytes("UTF-8"), EncryptUtils.hexDecode(pc
                    .getBytes("UTF-8")));
            loginParams = new String(EncryptUtils.hexEncode(rsaResult),
                    "UTF-8");
            requestUrl = String.format(tmpUrl, accParam,
                    URLEncoder.encode(pci, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String extraParam = mLogRecorder.getLoginUrsParameter();
        if (isModifyLoginStatus) {
            extraParam = extraParam + mLogRecorder.getLoginDeviceParameter();
        }
        
        AccountServerLoginTask task = new AccountServerLoginTask(requestUrl, true,
                loginParams, extraParam, isRequestToken, isRequestCookie) {
            @Override
            protected void onSucceed(AccountServerLoginResult result) {
                L.d(this, "ssoLoginWithHttpHead onSucceed");
                loginResult.setLoginMode(loginMode);
                loginResult.setUserId(result.getUserId());
                loginResult.setUserName(result.getUserName());
                loginResult.setYNotePC(result.getPersistCookie());
                loginResult.setYNoteSession(result.getSessionCookie());
                loginResult.setAccessToken(accessToken);
                loginResult.setExpiresIn(expiresIn);
                loginResult.setOpenId(openId);
                updateResult(
                        24,
                        loginResult, true);
            }

            @Override
            protected void onFailed(Exception e) {
                L.d(this, "ssoLoginWithHttpHead onFailed");
                updateResult(24,
                        new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }

    

    public void checkUpdate() {
        try {
            CheckUpdateTask checkUpdateTask = new CheckUpdateTask() {
                @Override
                public void onSucceed(UpdateCheckResult result) {
                    updateResult(26,
                            result, true);
                }

                @Override
                protected void onFailed(Exception e) {
                    updateResult(26,
                            new RemoteErrorData(e), false);
                }
            };
            executeTask(true, checkUpdateTask);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(this, "Faild to check version update.", e);
            updateResult(26,
                    new RemoteErrorData(e), false);
        }
    }

    /**
     * Reports the fetched meta without storing it. The async flag is passed straight to
     * executeTask.
     */
    public void pullUserMeta(boolean async) {
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
            @Override
            public void onSucceed(UserMeta userMeta) {
                updateResult(13,
                        userMeta, true);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(13,
                        new RemoteErrorData(e), false);
            }
        };
        executeTask(async, getUserMetaTask);
    }

    /**
     * Stores the fetched meta and reports it under a different data type than pullUserMeta.
     * Failures are dropped, so listeners hear nothing when the fetch fails.
     */
    public void updateUserMeta(boolean async) {
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
            @Override
            public void onSucceed(UserMeta userMeta) {
                // If the user logged out while the request ran, the result is neither stored nor
                // reported.
                if (yNote.isLogin()) {
                    UserMeta localData = mDataSource.getUserMeta();
                    if (localData != null) {
                        // The fetched meta replaces the stored row, so the local last sync time is
                        // copied onto it first. When nothing is stored yet, the fetched value is
                        // kept.
                        userMeta.setLastSynceTime(localData.getLastSynceTime());
                    }
                    mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                    updateResult(125,
                            userMeta, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
            }
        };
        executeTask(async, getUserMetaTask);
    }

}
