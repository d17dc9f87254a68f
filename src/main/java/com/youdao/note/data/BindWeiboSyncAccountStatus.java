/*
 * Holds one status record for a linked Weibo account, built from server JSON. fromJsonObject reads
 * every field with opt calls, so an absent key never fails the parse: it leaves -1 in numbers,
 * null in strings and false in booleans, and fromJsonArray runs it on each array element.
 * mRefreshTaskIsRunning is not read from JSON and changes only through its setter. debugInfo dumps
 * all declared fields through reflection as text.
 */
package com.youdao.note.data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindWeiboSyncAccountStatus extends BaseData {
    
    private static final long serialVersionUID = -1224416463892384385L;

    /**
     * JSON keys, which do not always match the field names: isExpired is read from "tokenExpired",
     * so renaming a field never changes parsing, but changing a constant does.
     */
    private static final String NAME_YNOTE_USER_ID = "ynoteUserId";
    private static final String NAME_WEIBO_USER_ID = "weiboUserid";
    private static final String NAME_WEIBO_USER_NICKNAME = "weiboUserNickName";
    private static final String NAME_WEIBO_ACCESS_TOKEN = "weiboAccessToken";
    private static final String NAME_ISSUE_AT = "issueAt";
    private static final String NAME_EXPIRE_AT = "expireAt";
    private static final String NAME_IS_EXPIRED = "tokenExpired";
    private static final String NAME_LAST_WEIBO_TS = "lastWeiboTs";
    private static final String NAME_LAST_IMPORT_SUCC_TS = "lastImportSuccTs";
    private static final String NAME_NOTE_BOOK_PATH = "notebookPath";
    private static final String NAME_IS_RUNNING = "running";
    private static final String NAME_WEIBO_TO_IMPORT_CNT = "weiboToImportCnt";
    private static final String NAME_WEIBO_IMPORTED_CNT    = "weiboImportedCnt";
    private static final String NAME_REMAIN_TIME = "remainTime";
    private static final String NAME_IS_AUTOMIC_SUBMIT = "isAutomicSubmit";
    /**
     * -1 marks a number absent from the JSON, keeping it apart from a real count or time of 0.
     */
    private static final long DEFAULT_LONG = -1;

    private static final int DEFAULT_INT = -1;

    private static final boolean DEFAULT_BOOLEAN = false;
    
    private String ynoteUserId;
    private long weiboUserid;
    private String weiboUserNickName;
    private boolean isExpired;
    private String weiboAccessToken;

    private long issueAt;
    private long expireAt;
    private long lastWeiboTs;
    private long lastImportSuccTs;
    private String notebookPath;
    private boolean isRunning;
    /**
     * Both counts hold -1 when their key is absent, so code that sums or shows them has to allow
     * for that value.
     */
    private int weiboToImportCnt;
    private int weiboImportedCnt;
    private long remainTime;
    private boolean isAutomicSubmit;


    
    /**
     * Starts false in every instance, including each one fromJsonObject builds.
     */
    private boolean mRefreshTaskIsRunning = false;

    public String debugInfo() {
        StringBuilder sb = new StringBuilder();
        // getDeclaredFields also returns the static key constants, defaults and serialVersionUID,
        // in no set order; f.get(this) is allowed on private fields because the call comes from
        // this class.
        for (Field f: BindWeiboSyncAccountStatus.class.getDeclaredFields()) {
            try {
                // Each field adds text such as "[weiboUserid=-1] "; a field whose read throws is
                // skipped silently.
                sb.append("[").append(f.getName()).append("=").append(String.valueOf(f.get(this))).append("] ");
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return sb.toString();
    }
    
    public static BindWeiboSyncAccountStatus fromJsonObject(JSONObject json) throws JSONException {
        BindWeiboSyncAccountStatus ret = new BindWeiboSyncAccountStatus();
        // optString with a null fallback keeps an absent key as null rather than an empty string.
        ret.ynoteUserId = json.optString(NAME_YNOTE_USER_ID, null);
        // optLong also accepts a numeric string, e.g. "42" gives 42; a missing or non-numeric
        // value gives -1.
        ret.weiboUserid = json.optLong(NAME_WEIBO_USER_ID, DEFAULT_LONG);
        ret.weiboUserNickName = json.optString(NAME_WEIBO_USER_NICKNAME, null);
        ret.weiboAccessToken = json.optString(NAME_WEIBO_ACCESS_TOKEN, null);
        ret.issueAt = json.optLong(NAME_ISSUE_AT, DEFAULT_LONG);
        ret.expireAt = json.optLong(NAME_EXPIRE_AT, DEFAULT_LONG);
        ret.isExpired = json.optBoolean(NAME_IS_EXPIRED, DEFAULT_BOOLEAN);
        ret.lastWeiboTs = json.optLong(NAME_LAST_WEIBO_TS, DEFAULT_LONG);
        ret.lastImportSuccTs = json.optLong(NAME_LAST_IMPORT_SUCC_TS, DEFAULT_LONG);
        ret.notebookPath = json.optString(NAME_NOTE_BOOK_PATH, null);
        ret.isRunning = json.optBoolean(NAME_IS_RUNNING, DEFAULT_BOOLEAN);
        ret.weiboToImportCnt = json.optInt(NAME_WEIBO_TO_IMPORT_CNT, DEFAULT_INT);
        // Example: {"weiboImportedCnt":3} gives weiboImportedCnt 3, weiboToImportCnt -1 and
        // notebookPath null.
        ret.weiboImportedCnt = json.optInt(NAME_WEIBO_IMPORTED_CNT, DEFAULT_INT);
        // remainTime is -1 when absent, like every other long field here.
        ret.remainTime = json.optLong(NAME_REMAIN_TIME, DEFAULT_LONG);
        ret.isAutomicSubmit = json.optBoolean(NAME_IS_AUTOMIC_SUBMIT, DEFAULT_BOOLEAN);
        
        return ret;
    }
    
    /**
     * Keeps the array's order and returns an empty list for an empty array; getJSONObject throws
     * if an element is not an object, so one bad element fails the whole list.
     */
    public static List<BindWeiboSyncAccountStatus> fromJsonArray(JSONArray jsonArray) throws JSONException {
        List<BindWeiboSyncAccountStatus> ret = new ArrayList<BindWeiboSyncAccountStatus>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            ret.add(fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return ret;
    }

    public String getYnoteUserId() {
        return ynoteUserId;
    }

    public void setYnoteUserId(String ynoteUserId) {
        this.ynoteUserId = ynoteUserId;
    }

    public long getWeiboUserid() {
        return weiboUserid;
    }

    public void setWeiboUserid(long weiboUserid) {
        this.weiboUserid = weiboUserid;
    }

    public String getWeiboUserNickName() {
        return weiboUserNickName;
    }

    public void setWeiboUserNickName(String weiboUserNickName) {
        this.weiboUserNickName = weiboUserNickName;
    }

    public String getWeiboAccessToken() {
        return weiboAccessToken;
    }

    public void setWeiboAccessToken(String weiboAccessToken) {
        this.weiboAccessToken = weiboAccessToken;
    }

    public long getIssueAt() {
        return issueAt;
    }

    public void setIssueAt(long issueAt) {
        this.issueAt = issueAt;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public long getLastWeiboTs() {
        return lastWeiboTs;
    }

    public void setLastWeiboTs(long lastWeiboTs) {
        this.lastWeiboTs = lastWeiboTs;
    }

    public long getLastImportSuccTs() {
        return lastImportSuccTs;
    }

    public void setLastImportSuccTs(long lastImportSuccTs) {
        this.lastImportSuccTs = lastImportSuccTs;
    }

    public String getNotebookPath() {
        return notebookPath;
    }

    public void setNotebookPath(String notebookPath) {
        this.notebookPath = notebookPath;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public int getWeiboToImportCnt() {
        return weiboToImportCnt;
    }

    public void setWeiboToImportCnt(int weiboToImportCnt) {
        this.weiboToImportCnt = weiboToImportCnt;
    }

    public int getWeiboImportedCnt() {
        return weiboImportedCnt;
    }

    public void setWeiboImportedCnt(int weiboImportedCnt) {
        this.weiboImportedCnt = weiboImportedCnt;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public boolean isAutomicSubmit() {
        return isAutomicSubmit;
    }

    public void setAutomicSubmit(boolean isAutomicSubmit) {
        this.isAutomicSubmit = isAutomicSubmit;
    }

    public boolean ismRefreshTaskIsRunning() {
        return mRefreshTaskIsRunning;
    }

    public void setmRefreshTaskIsRunning(boolean mRefreshTaskIsRunning) {
        this.mRefreshTaskIsRunning = mRefreshTaskIsRunning;
    }

    /**
     * Reports the parsed "tokenExpired" value or whatever the setter stored; nothing here compares
     * expireAt with the clock.
     */
    public boolean isExpired() {
        return isExpired;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }
}
