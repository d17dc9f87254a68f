/*
 * Keeps one lazily created instance that wraps a private SharedPreferences file for the current
 * user, and offers typed getters and setters over it. Each setter commits at once before it
 * returns. The String, boolean and int setters return the same instance so calls can chain, while
 * the long setter returns nothing. The instance binds to whichever user id the application reports
 * when it is built, so reset must drop it after the user changes, letting the next getInstance
 * open that user's file.
 */
package com.youdao.note.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.youdao.note.YNoteApplication;

public class Configs {
    
    /**
     * 获取当前用户的配置单例
     */
    public static Configs getInstance() {
        // Built on first use, then reused; it stays bound to the user id read in the constructor
        // until reset clears it.
        if (INSTANCE == null) {
            INSTANCE = new Configs();
        }
        return INSTANCE;
    }
    
    /**
     * 删除配置信息
     */
    public static void deleteConfigForDeleteData(String userId) {
        YNoteApplication application = YNoteApplication.getInstance();
        // Builds the same file name as the constructor but from the given id, so it can clear data
        // for any user, not only the one held by the instance. Only the CACHE_SIZE entry is
        // removed; every other key in that file stays.
        SharedPreferences sp = application.getSharedPreferences(userId
                + "_configs", Context.MODE_PRIVATE);
        sp.edit().remove(CACHE_SIZE).commit();
    }

    /**
     * 清除内存中的Config
     */
    public static void reset() {
        // The next getInstance builds a fresh instance and reads the application's user id again.
        INSTANCE = null;
    }

    /**
     * 获取String值
     */
    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    /**
     * 设置String值
     */
    public Configs set(String key, String value) {
        // commit writes to disk on the calling thread and its success flag is discarded, so a
        // failed write goes unnoticed here.
        mSp.edit().putString(key, value).commit();
        return this;
    }

    /**
     * 获取boolean值
     */
    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    /**
     * 设置boolean值
     */
    public Configs set(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
        return this;
    }

    /**
     * 获取Integer值
     */
    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    /**
     * 设置Integer值
     */
    public Configs set(String key, int value) {
        mSp.edit().putInt(key, value).commit();
        return this;
    }

    /**
     * 获取long值
     */
    public long getLong(String key, long value) {
        // The second argument is the default returned when the key is absent.
        return mSp.getLong(key, value);
    }

    /**
     * 设置 Long值
     */
    public void set(String key, long value) {
        mSp.edit().putLong(key, value).commit();
    }

    /**
     * Attaches to this instance's file only; after reset a new instance points at another file, so
     * unregister through the instance used here. Android's preferences hold listeners weakly, so
     * the caller must keep its own reference.
     */
    public void registeSP(OnSharedPreferenceChangeListener listener) {
        if (mSp != null)
            mSp.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterSP(OnSharedPreferenceChangeListener listener) {
        if (mSp != null)
            mSp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private Configs() {
        YNoteApplication application = YNoteApplication.getInstance();
        // The file name is the user id followed by "_configs", so id "u1" gives "u1_configs", the
        // same name deleteConfigForDeleteData builds for that user.
        mSp = application.getSharedPreferences(application.getUserId_2()
                + "_configs", Context.MODE_PRIVATE);
    }

    private SharedPreferences mSp;
    
    /**
     * These strings are the keys actually stored in the file; renaming one leaves values saved
     * under the old key unread.
     */
    public static final String CACHE_SIZE = "cache_size";
    public static final String LOCAL_TAG_VERSION = "local_tag_version";
    public static final String DATA_LATEST_UPGRADE_VERSION = "data_latest_update_version";
    public static final String NETWORK_CHANGE_TIME = "network_change_time";
    public static final String FOLLOWED_SINA_WEIBO = "followed_sina_weibo";
    public static final String UNCHECKED_TO_FOLLOW_WEIBO = "unchecked_to_follow_weibo";
    public static final String NOTIFY_FOLLOW_SINA_WEIBO_VERSION = "notify_follow_sina_weibo_version";
    public static final String FORCE_PULL_VERSION = "force_pull_version";
    public static final String SPACE_OVER_NOTIFY = "space_over_notify";
    public static final String SPACE_OVER_NOTIFY_LAST_VERSION = "space_over_notify_last_version";
    public static final String SPACE_OVER_NOTIFY_DATE = "space_over_notify_date";
    public static final String LAST_NOT_BOOK = "last_note_book";
    public static final String P2P_CHAT_REMIND_MODE = "p2p_chat_remind_mode";

    public static final int P2P_CHAT_REMIND_MODE_ALL = 0;
    public static final int P2P_CHAT_REMIND_MODE_SLIENT_WITH_MSGCOUNT = 1;

    public static final String FIRST_CREATE_TAG = "first_create_tag";
    public static final String TESTING_MODE_ENABLED = "testing_mode_enable";
    public static final String DIRTY_TAG = "dirty_tag";
    public static final String LAST_IMPORT_TIME = "last_import_time";
    public static final String SHOW_VIP_EXPIRE_REMIND = "show_vip_expire_remind";

    public static final String NEED_FORCE_PULL_DATA_AFTER_YDOC_DATA_UPGRADE = "NEED_FORCE_PULL_DATA_AFTER_YDOC_DATA_UPGRADE";
    
    private static Configs INSTANCE = null;
}
