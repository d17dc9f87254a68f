/*
 * Carries the outcome of a login attempt: a result code, the login mode, and the credentials the
 * login returned. A failure is built from a code alone; a user-and-password success stores two
 * cookies; a provider login stores a user id and the YNote PC and session values, with an optional
 * access token, open id and expiry. mResultCode starts at CODE_SUCCEED, so every constructor
 * except the code-only one yields a success unless setResultCode is called.
 */
package com.youdao.note.data;

public class LoginResult extends BaseData {
    private static final long serialVersionUID = 6984806470193578321L;

    public static final int CODE_SUCCEED = 200;
    public static final int CODE_UNKNOW_REASON = -1;
    public static final int CODE_USER_NOT_EXIST = 420;
    public static final int CODE_PASSWORD_ERROR = 460;
    public static final int CODE_TOO_MANY_ERROR = 412;

    private String mPersistCookie;

    private String mSessionCookie;

    private String mUserName;

    private String mUserId;

    private String mYNotePC;

    private String mYNoteSession;

    private int mResultCode = CODE_SUCCEED;

    // mode
    public static final int MODE_NONE = -1;
    /**
     * Values stored in mLoginMode; its initial 0 equals MODE_URS, so the no-argument and code-only
     * constructors also report MODE_URS.
     */
    public static final int MODE_URS = 0;
    public static final int MODE_SINA = 1;
    public static final int MODE_QQ_CQQ = 2;
    public static final int MODE_QQ_WEIBO = 3;
    public static final int MODE_HUAWEI = 4;
    public static final int MODE_WX = 5;
    public static final int MODE_ENTERPRISE_EMAIL = 6;
    public static final int MODE_ZTE = 7;

    /**
     * Provider names listed beside the MODE_* ints; nothing in this class converts between a name
     * and a mode.
     */
    public static String NONE = "none";
    public static String NETEASE = "netease";
    public static String SINA = "sina";
    public static String QQ = "qq";
    public static String QQ_WEIBO = "tencentWeibo";
    public static String HUAWEI = "huawei";
    public static String WX = "wechat";
    public static String ENTERPRISE_EMIAL = "163em";
    public static String ZTE = "zte";

    private int mLoginMode = 0;

    public static final String WEIBO_LOGIN_SUCCESSED = "weibo_login_successed";

    private String mAccessToken;
    private String mOpenId;
    private String mExpiresIn;

    public LoginResult(){
    }

    public LoginResult(int exceptionCode) {
        // Only the code is set; every credential field stays null.
        setResultCode(exceptionCode);
    }

    /**
     * The simple constructor when login success by User and Password
     */
    public LoginResult(String userName, String sessionCookie, String persistCookie) {
        this.mPersistCookie = persistCookie;
        this.mSessionCookie = sessionCookie;
        this.mUserName = userName;
        // User id and the YNote PC and session values stay null in this mode; only the cookies and
        // user name are set.
        mLoginMode = MODE_URS;
    }

    public LoginResult(String username, String userid, String ynotePC, String ynoteSession, int mode) {
        this.mUserName = username;
        this.mUserId = userid;
        this.mYNotePC = ynotePC;
        this.mYNoteSession = ynoteSession;
        // The mode comes from the caller, and both cookies stay null.
        mLoginMode = mode;
    }

    public LoginResult(String username, String userid, String ynotePC, String ynoteSession,
            String accessToken, String openId, String expiresIn, int mode) {
        // Delegating first sets the user, YNote values and mode, so only the token fields remain
        // to fill.
        this(username, userid, ynotePC, ynoteSession, mode);
        this.mAccessToken = accessToken;
        // mOpenId is written only for a non-null openId; a null argument leaves it at its current
        // value.
        if (openId != null) {
            this.mOpenId = openId;
        }
        // expiresIn is kept as the string passed in, with no parsing into a number.
        this.mExpiresIn = expiresIn;
    }

    public String getPersistCookie() {
        return mPersistCookie;
    }

    public void setPersistCookie(String persistCookie) {
        mPersistCookie = persistCookie;
    }

    public String getSessionCookie() {
        return mSessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        mSessionCookie = sessionCookie;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getYNotePC() {
        return mYNotePC;
    }

    public void setYNotePC(String ynotePC) {
        mYNotePC = ynotePC;
    }

    public String getYNoteSession() {
        return mYNoteSession;
    }

    public void setYNoteSession(String ynoteSession) {
        this.mYNoteSession = ynoteSession;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public int getLoginMode() {
        return mLoginMode;
    }

    public void setLoginMode(int loginMode) {
        this.mLoginMode = loginMode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.mExpiresIn = expiresIn;
    }
}
