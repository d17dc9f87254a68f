/*
 * Plain holder for the fields a login reply fills: the user's name and id and the persistent and
 * session cookies. For a third-party login it also holds the access token, open id and expiry.
 * Every field starts null and is read and written through its own getter and setter with no
 * checks.
 */
package com.youdao.note.data;

/**
 * Answer of a login through the account server: user, cookies, or a third party's token.
 */
public class AccountServerLoginResult extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mUserName;
    private String mUserId;
    private String mPersistCookie;
    private String mSessionCookie;
    private String mAccessToken;
    private String mOpenId;
    /**
     * The expiry is kept as text; nothing here parses it into a number.
     */
    private String mExpiresIn;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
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

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        mExpiresIn = expiresIn;
    }
}
