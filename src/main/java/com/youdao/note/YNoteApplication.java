/*
 * Holds the process-wide state that the rest of the app reaches through getInstance. onCreate
 * stores the instance and loads the default shared preferences and feature config first. It then
 * records any version change and builds the log recorder, crash handler, device-id reader, data
 * source, task manager (which is given the data source) and sync manager, in that order. Until
 * onCreate runs, getInstance and these getters return null. Most other methods are typed accessors
 * over shared preferences or the Configs store, and changes that screens must react to go out as
 * local broadcasts. login writes the session state and logOut clears it; several fields, such as
 * the unlock flag and the resumed-activity count, live only as long as the process.
 */
package com.youdao.note;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.netease.pushservice.core.ServiceManager;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.broadcast.BroadcastIntent;
import com.youdao.note.config.FeatureConfig;
import com.youdao.note.config.PreferenceKeys;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.SplashScreenConfig;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.openapi.YNoteSDKUtils;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.P2PSessionEntryItem;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.SyncManager;
import com.youdao.note.task.TaskManager;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.CrashHandler;
import com.youdao.note.utils.DeviceInfoUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.YNoteRemoteCommandUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 应用入口: 创建并提供 DataSource、TaskManager、SyncManager、LogRecorder 等, 保存设置与登录状态.
 */
public class YNoteApplication extends Application implements PreferenceKeys {

    /**
     * Written as USERID when nobody is logged in, and also the default getUserId_2 returns.
     * isLogin treats it as logged out even while IS_IN_LOGIN_STATE is still true.
     */
    private static final String UNLOGIN_USER_ID = "unlogin@unlogin";

    /** 屏幕短边与长边, 在 onCreate 中按实际屏幕更新 */
    public static int DEFAULT_SCREEN_WIDTH = 720;
    /**
     * For example, metrics of 1920x1080 set width 1080 and height 1920 whatever the orientation at
     * start. If the display reports a zero side, both keep these defaults.
     */
    public static int DEFAULT_SCREEN_HEIGHT = 1280;

    /** 不在 PreferenceKeys 中的设置项 */
    private static final String KEY_HOST = "server_host";
    /**
     * Kept as a string preference, so getAutoSyncPeriod has to parse it and falls back to the
     * default when the text is not a number.
     */
    private static final String KEY_AUTO_SYNC_PERIOD = "auto_sync_period";
    private static final String KEY_SYNC_ONLY_UNDER_WIFI = "sync_only_under_wifi";
    private static final String KEY_IMAGE_QUALITY = "image_quality";
    private static final String KEY_USED_FONT = "used_font";
    private static final String KEY_KNOWN_LAST_VERSION = "known_last_version";
    private static final String KEY_KNOWN_LAST_VERSION_URL = "known_last_version_url";
    private static final String KEY_KNOWN_LAST_VERSION_FEATURE = "known_last_version_feature";
    private static final String KEY_NOTIFY_UPDATE = "notify_update";
    /**
     * This flag and the next one each allow one reminder per moment. setNotifyUpdate resets both
     * to false, the setHasNotify methods set them to true, and isNotifyUpdate picks one of them by
     * its argument.
     */
    private static final String KEY_NOTIFIED_ON_START = "notified_update_on_start";
    private static final String KEY_NOTIFIED_ON_CLOSE = "notified_update_on_close";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_FIRST_START_REPORTED = "first_start_reported";
    private static final String KEY_ZTE_LOGIN_TRIED = "zte_login_tried";
    /**
     * Only written here, through setCurrentRecordId; unlike the current note id it is persisted
     * across process restarts.
     */
    private static final String KEY_CURRENT_RECORD_ID = "current_record_id";
    /**
     * Written by recordAppVersion only when the stored LAST_VERSION differs from the running one.
     * Nothing here clears it, so it keeps the most recent version the app was upgraded from.
     */
    private static final String KEY_LAST_APP_VERSION_BEFORE_UPGRADE = "last_app_version_before_upgrade";
    private static final String KEY_SEARCH_ENGINE_SETTING = "search_engine_setting";

    /** 自动同步的默认周期 (分钟) */
    private static final int DEFAULT_AUTO_SYNC_PERIOD = 15;
    /** 默认图片上传质量, 见 SettingNoteFragment.ImageUploadQualitySelect.sQualitys */
    private static final int DEFAULT_IMAGE_QUALITY = 3;
    /** 普通用户与高级用户单个资源的大小上限 */
    private static final long MAX_RESOURCE_SIZE = 25L * 1024 * 1024;
    /**
     * 200 * 1024 * 1024 = 209715200 bytes, against 26214400 bytes for the normal limit;
     * getMaxResourceSize chooses between them by account type.
     */
    private static final long SENIOR_MAX_RESOURCE_SIZE = 200L * 1024 * 1024;
    /**
     * Filled by getKeyFrom with the package version name; for example, "6.0.0" gives
     * "note.6.0.0.android", and an empty version name gives "note..android".
     */
    private static final String KEY_FROM_FORMAT = "note.%s.android";

    /**
     * Assigned at the start of onCreate and never cleared, so it lives as long as the process.
     */
    private static YNoteApplication sInstance;

    /**
     * Three states: null means not probed yet. The first call to isLoadRecortLibSuccess stores the
     * probe result, and later calls reuse it without probing again.
     */
    private static Boolean sRecordLibLoaded = null;

    /**
     * Built in onCreate; the feature checks read its public flags directly, so calling them before
     * onCreate throws.
     */
    public FeatureConfig mFeatureConfig;

    /** 随应用捆绑安装的合作应用; 本版本没有捆绑应用 */
    public AppBundle mAppBundle = null;

    /** 切换帐号任务执行中 */
    public volatile boolean isAccountSwitchTaskExecuting = false;

    /**
     * Default shared preferences, assigned first in onCreate. Nearly every accessor below reads or
     * writes through it, so it must exist before any other setup step.
     */
    private SharedPreferences mPreferences;
    /**
     * Created before the task manager because TaskManager takes it in its constructor.
     */
    private DataSource mDataSource;
    private TaskManager mTaskManager;
    private SyncManager mSyncManager;
    private LogRecorder mLogRecorder;
    private DeviceInfoUtils.DeviceIdReader mDeviceIdReader;
    private PushCancelManager mPushCancelManager;

    /**
     * Process-only flag: a new process starts with false again, unlike IS_FULL_LICENSE, which is
     * persisted.
     */
    private boolean mIsShowWarningDialogAlready = false;
    /**
     * Not persisted and reset to false by logOut, so a new process or a new login starts locked.
     */
    private boolean mIsUnlocked = false;
    private boolean mIsRecording = false;
    /**
     * isNeedRefreshToken ORs this with the persisted flag, so either one being true makes the
     * answer true.
     */
    private boolean mNeedRefreshToken = false;
    /**
     * Raised by activityResumed and lowered by activityPaused, which activities must call in
     * pairs; zero means no activity of the app is resumed.
     */
    private int mResumedActivityCount = 0;
    /**
     * Set and cleared together with mCurrentNoteId through setCurrentNoteId and
     * clearCurrentNoteId.
     */
    private String mCurrentNoteObject;
    private String mCurrentNoteId;
    private String mUrlInClipboard;
    /**
     * Non-null exactly while the overlay is attached: checkFloatView returns early when it is set,
     * and hideFloatView removes it and sets it back to null.
     */
    private View mFloatView;

    /**
     * Callers must check mAppBundle for null before using these calls, since the field starts null
     * and nothing here assigns it.
     */
    public interface AppBundle {
        void reportBundleInfoIfNeed();

        void installBundle(Activity activity, Intent intent);
    }

    /**
     * 登录设备管理: 服务器要求下线或删除本机数据时的处理状态.
     */
    public static class LoginDeviceData {
        /**
         * These flags are read and written across threads, and volatile makes each write visible.
         * The check-and-set in holdProcessAuthority is made atomic by synchronizing on the class
         * instead.
         */
        public static volatile boolean sIsProcessing = false;
        public static volatile boolean sIsDeletingData = false;
        public static volatile boolean sIsNeedOffline = false;
        public static volatile boolean sIsNeedDelete = false;
        /**
         * A plain list guarded only by clearRecord's class lock; listDeviceDeleteUser reads it
         * without that lock and sends a copy.
         */
        public static ArrayList<String> sNeedDeleteUserIds = new ArrayList<String>();

        /**
         * Works as a try-lock: the first caller gets true and sets the flag, and every later
         * caller gets false until releaseProcessAuthority runs. It is not re-entrant, so a holder
         * that calls it again also gets false.
         */
        public static synchronized boolean holdProcessAuthority() {
            if (sIsProcessing) {
                return false;
            }
            sIsProcessing = true;
            return true;
        }

        /**
         * Every successful hold must end here, including on failure paths; otherwise all later
         * holds return false for the rest of the process.
         */
        public static synchronized void releaseProcessAuthority() {
            sIsProcessing = false;
        }

        /**
         * Drops the pending offline and delete requests and the user id list, but leaves
         * sIsProcessing and sIsDeletingData as they are.
         */
        public static synchronized void clearRecord() {
            sIsNeedOffline = false;
            sIsNeedDelete = false;
            sNeedDeleteUserIds.clear();
        }
    }

    /**
     * 其它设备已读的推送消息被撤回后, 更新本机的未读标记和通知栏.
     */
    public class PushCancelManager {
        /**
         * Inner (non-static) class: it uses the enclosing application's getSystemService and
         * sendLocalBroadcast.
         */
        public void updateUnReadMsgAndNotificationMark() {
            // The group push notification is cancelled first, and then GROUP_USER_UPDATED tells
            // listening screens to reload their unread marks.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(Consts.GROUP_PUSH_SERVICE_NOTIFICATION_ID);
            }
            sendLocalBroadcast(BroadcastIntent.GROUP_USER_UPDATED);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static YNoteApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Must come first, because recordAppVersion, the first-vendor write and isLogin below all
        // read preferences.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mFeatureConfig = new FeatureConfig(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Guards against a display that reports zero pixels, which would otherwise set a zero
        // screen size.
        if (dm.widthPixels > 0 && dm.heightPixels > 0) {
            DEFAULT_SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
            DEFAULT_SCREEN_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        }
        // Written only when the key is absent, so the vendor of the first installed package is
        // kept across later launches; for example, a package "com.example.note.store" stores
        // "store".
        if (!mPreferences.contains(FIRST_INSTALL_VENDOR)) {
            mPreferences.edit().putString(FIRST_INSTALL_VENDOR, getVendor()).apply();
        }
        // Runs before the other components are built, so anything they read about the pre-upgrade
        // version is already stored.
        recordAppVersion();
        mLogRecorder = new LogRecorder(this);
        // The crash handler is handed the log recorder, so the recorder has to exist first.
        new CrashHandler().init(mLogRecorder);
        mDeviceIdReader = new DeviceInfoUtils.DeviceIdReader(this);
        mDataSource = new DataSource(this);
        mTaskManager = new TaskManager(mDataSource);
        mSyncManager = new SyncManager(this);
        mPushCancelManager = new PushCancelManager();
        // The auto-sync timer is started only for a logged-in user with a positive period; login
        // restarts it later for users who log in during this process.
        if (getAutoSyncPeriod() > 0 && isLogin()) {
            mSyncManager.resetTime(getAutoSyncPeriod());
        }
        L.d(this, "application created, user " + getUserId_2());
    }

    /**
     * 版本变化时记下升级前的版本, 供数据升级使用.
     */
    private void recordAppVersion() {
        // For example, with stored LAST_VERSION "5.9" and running "6.0", "5.9" is saved as the
        // pre-upgrade version and LAST_VERSION becomes "6.0". On a first install the stored value
        // is null and nothing is recorded, and with an unchanged version only LAST_VERSION is
        // rewritten.
        String current = getPackageVersionName();
        String last = mPreferences.getString(LAST_VERSION, null);
        if (last != null && !last.equals(current)) {
            mPreferences.edit().putString(KEY_LAST_APP_VERSION_BEFORE_UPGRADE, last).apply();
        }
        mPreferences.edit().putString(LAST_VERSION, current).apply();
    }

    // ---------------------------------------------------------------- services

    public DataSource getDataSource() {
        return mDataSource;
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public SyncManager getSyncManager() {
        return mSyncManager;
    }

    public LogRecorder getLogRecorder() {
        return mLogRecorder;
    }

    /**
     * Not cached here; each call asks the push library for its singleton.
     */
    public ServiceManager getHyServiceManager() {
        return ServiceManager.getInstance();
    }

    public PushCancelManager getPushCancelManager() {
        return mPushCancelManager;
    }

    public DeviceInfoUtils.DeviceIdReader getDeviceIdReader() {
        return mDeviceIdReader;
    }

    // ---------------------------------------------------------------- server and network

    /**
     * 服务器地址设置, 形如 "host[:port]/"; 没有设置时取系统属性 ynote.host.
     */
    public String getHost() {
        // A stored setting wins over the system property; with neither present this returns null.
        return mPreferences.getString(KEY_HOST, System.getProperty("ynote.host"));
    }

    public String getKeyFrom() {
        return String.format(KEY_FROM_FORMAT, getPackageVersionName());
    }

    public String getVendor() {
        // Keeps the text after the last dot; for a name with no dot, lastIndexOf gives -1 and the
        // whole name is returned.
        String pkg = getPackageName();
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    public String getFirstInstallVendor() {
        return mPreferences.getString(FIRST_INSTALL_VENDOR, null);
    }

    public String getAutoUpdateUrl() throws PackageManager.NameNotFoundException {
        // Unlike getPackageVersionName, a lookup failure here propagates to the caller instead of
        // becoming an empty string.
        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        return NetworkUtils.constructRequestUrl("yws/mapi/update", "check",
                new Object[] {"version", versionName, "keyfrom", getKeyFrom()});
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 无网络时给出提示.
     */
    public boolean checkNetworkAvailable() {
        return NetworkUtils.checkNetwork();
    }

    public boolean isWifiAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only a connected network of type TYPE_WIFI counts; a connected mobile network returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public long getNetworkChangeTime() {
        // Kept in the Configs store, not in shared preferences; 0 means no change has been
        // recorded.
        return Configs.getInstance().getLong(Configs.NETWORK_CHANGE_TIME, 0L);
    }

    public void setNetworkChangeTime(long time) {
        Configs.getInstance().set(Configs.NETWORK_CHANGE_TIME, time);
    }

    public boolean isSslWarnningEnabled() {
        return mFeatureConfig.mShowSslWarning;
    }

    // ---------------------------------------------------------------- login

    public boolean isLogin() {
        // Both conditions must hold: the login flag has to be true and the stored user id must not
        // be the sentinel.
        return mPreferences.getBoolean(IS_IN_LOGIN_STATE, false) && !UNLOGIN_USER_ID.equals(getUserId_2());
    }

    public boolean isEverLogin() {
        return mPreferences.getBoolean(EVER_LOGIN, false);
    }

    public String getUserId_2() {
        // Falls back to the sentinel, so callers always get a non-null id even when logged out.
        return mPreferences.getString(USERID, UNLOGIN_USER_ID);
    }

    public String getUserName() {
        return mPreferences.getString(USERNAME, "");
    }

    public int getLoginMode() {
        return mPreferences.getInt(LOGIN_MODE, LoginResult.MODE_NONE);
    }

    public String getYNoteSession() {
        return mPreferences.getString(YNOTE_SESSION, "");
    }

    public String getYNotePc() {
        return mPreferences.getString(YNOTE_PC, "");
    }

    public String getVCodeCookie() {
        return mPreferences.getString(VCODE_COOKIE, null);
    }

    public void setVCodeCookie(String cookie) {
        mPreferences.edit().putString(VCODE_COOKIE, cookie).apply();
    }

    public boolean isInvalidYNoteCookie() {
        return mPreferences.getBoolean(INVAILD_YNOTE_COOKIE, false);
    }

    /**
     * 记下登录结果, 切换到该用户.
     */
    public void login(LoginResult result) {
        // Prefers the dedicated session field and falls back to the session cookie; "abc" is
        // stored as "YNOTE_SESS=abc", while an already prefixed value, an empty one or a null one
        // is left as it is.
        String session = result.getYNoteSession() != null ? result.getYNoteSession() : result.getSessionCookie();
        // kept as the cookie itself ("YNOTE_SESS=..."): web views set it as it is
        if (!TextUtils.isEmpty(session) && !session.startsWith("YNOTE_SESS=")) {
            session = "YNOTE_SESS=" + session;
        }
        // The persistent cookie gets no prefix and uses the same fallback order as the session.
        String pc = result.getYNotePC() != null ? result.getYNotePC() : result.getPersistCookie();
        // One editor and one apply, so all login keys change together in memory. LAST_LOGIN_USERID
        // and EVER_LOGIN are set here and not touched by logOut, so they survive a logout.
        mPreferences.edit()
                .putString(USERID, result.getUserId())
                .putString(LAST_LOGIN_USERID, result.getUserId())
                .putString(USERNAME, result.getUserName())
                .putString(YNOTE_SESSION, session)
                .putString(YNOTE_PC, pc)
                .putInt(LOGIN_MODE, result.getLoginMode())
                .putBoolean(IS_IN_LOGIN_STATE, true)
                .putBoolean(EVER_LOGIN, true)
                .putBoolean(INVAILD_YNOTE_COOKIE, false)
                .apply();
        // Runs after the new USERID is already in preferences; logOut makes the same call after
        // writing the sentinel.
        Configs.reset();
        // Restarts the auto-sync timer for the new user whenever the period is positive; a period
        // of zero or less leaves it alone.
        if (getAutoSyncPeriod() > 0) {
            mSyncManager.resetTime(getAutoSyncPeriod());
        }
        L.d(this, "login as " + result.getUserId());
    }

    /**
     * 会话为空时视为失效, 通知界面重新登录.
     */
    public void refreshSession() {
        // Only emptiness is checked: a non-empty session clears any earlier invalid mark, and only
        // an empty one triggers the broadcast.
        boolean invalid = TextUtils.isEmpty(getYNoteSession());
        mPreferences.edit().putBoolean(INVAILD_YNOTE_COOKIE, invalid).apply();
        if (invalid) {
            sendLocalBroadcast(BroadcastIntent.ACTION_REFRESH_SESSION_INVAILD);
        }
    }

    public void logOut(Activity activity) {
        logOut(activity, null);
    }

    /**
     * 退出登录, 回到主界面; action 为空时主界面照常打开.
     */
    public void logOut(Activity activity, String action) {
        L.d(this, "log out " + getUserId_2());
        // Sync, auto-sync and queued tasks are stopped before the credentials are cleared below.
        mSyncManager.stopSync(false);
        mSyncManager.stopAutoSync();
        mTaskManager.stopAll();
        // Writing the sentinel has the same effect as removing USERID, because getUserId_2
        // defaults to it. The push binding flag is removed too, so getHyPushAccountBindState
        // reports false until the next bind.
        mPreferences.edit()
                .putString(USERID, UNLOGIN_USER_ID)
                .remove(USERNAME)
                .remove(YNOTE_SESSION)
                .remove(YNOTE_PC)
                .remove(LOGIN_MODE)
                .remove(HY_PUSH_ACCOUNT_BIND)
                .putBoolean(IS_IN_LOGIN_STATE, false)
                .apply();
        // Resets the unlock flag, so the next user starts locked if the pin lock is on.
        mIsUnlocked = false;
        Configs.reset();
        sendLocalBroadcast(BroadcastIntent.USER_LOG_OUT);
        // With a null activity only the state is cleared and the broadcast sent; no screen is
        // opened.
        if (activity != null) {
            sendMainActivity(activity, action);
        }
    }

    /**
     * 还有待删除数据的帐号时, 再次发出删除请求, 由界面处理.
     */
    public void listDeviceDeleteUser() {
        // With nothing pending, no broadcast is sent.
        if (LoginDeviceData.sNeedDeleteUserIds.isEmpty()) {
            return;
        }
        Intent intent = new Intent(BroadcastIntent.ACTION_REQUEST_DELETE);
        // Limiting the broadcast to this package keeps it from reaching receivers in other apps.
        intent.setPackage(getPackageName());
        intent.putStringArrayListExtra(YNoteRemoteCommandUtils.EXTRA_USER_IDS,
                new ArrayList<String>(LoginDeviceData.sNeedDeleteUserIds));
        sendBroadcast(intent);
    }

    /**
     * 本机登录过的各帐号的主数据库名.
     */
    public String loadAllLoginUserMainDbNames() {
        StringBuilder sb = new StringBuilder();
        // Every private database whose name ends in ".db" is joined with commas; for example,
        // "u1.db", "u1.db-journal" and "u2.db" give "u1.db,u2.db". With no match the result is the
        // empty string.
        for (String name : databaseList()) {
            if (name.endsWith(".db")) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    public boolean getHyPushAccountBindState() {
        return mPreferences.getBoolean(HY_PUSH_ACCOUNT_BIND, false);
    }

    public void setHyPushAccountBindState(boolean bound) {
        mPreferences.edit().putBoolean(HY_PUSH_ACCOUNT_BIND, bound).apply();
    }

    public boolean isNeedRefreshToken() {
        // Either the in-memory flag or the persisted one being true makes this true.
        return mNeedRefreshToken || mPreferences.getBoolean(NEED_REFRESH_SINA_TOKEN, false);
    }

    public void setNeedRefreshToken(boolean need) {
        // Updates both copies, so clearing here resets the OR in isNeedRefreshToken.
        mNeedRefreshToken = need;
        mPreferences.edit().putBoolean(NEED_REFRESH_SINA_TOKEN, need).apply();
    }

    public String getSinaRefreshToken() {
        return mPreferences.getString(SINA_REFRESH_TOKEN, null);
    }

    public void setSinaRefreshToken(String token) {
        mPreferences.edit().putString(SINA_REFRESH_TOKEN, token).apply();
    }

    public boolean hasTryToLoginZTE() {
        return mPreferences.getBoolean(KEY_ZTE_LOGIN_TRIED, false);
    }

    public void setTryToLoginZTE() {
        mPreferences.edit().putBoolean(KEY_ZTE_LOGIN_TRIED, true).apply();
    }

    // ---------------------------------------------------------------- licence and account state

    /**
     * 使用政策对话框中勾选 "不再提示" 后为 true.
     */
    public boolean isFullLicense() {
        return mPreferences.getBoolean(IS_FULL_LICENSE, false);
    }

    public void setIsFullLicense(boolean isFullLicense) {
        mPreferences.edit().putBoolean(IS_FULL_LICENSE, isFullLicense).apply();
    }

    /**
     * 本次运行中已同意过使用政策.
     */
    public boolean isShowWarningDialogAlready() {
        return mIsShowWarningDialogAlready;
    }

    public void setIsShowWarningDialogAlready(boolean shown) {
        mIsShowWarningDialogAlready = shown;
    }

    public boolean isSeniorAccount() {
        // Logged-out users, or calls made before the data source exists, get false without a
        // database query.
        if (!isLogin() || mDataSource == null) {
            return false;
        }
        UserMeta userMeta = mDataSource.getUserMeta();
        return userMeta != null && userMeta.isSeniorAccount();
    }

    public boolean isOrgUser() {
        return mPreferences.getBoolean(IS_PAID_ORG_USER, false);
    }

    public boolean isPremiumEnable() {
        return mFeatureConfig.mPremium;
    }

    public boolean isAdEnable() {
        // Ads stay off for senior accounts even when the feature config enables them.
        return mFeatureConfig.mAd && !isSeniorAccount();
    }

    public boolean isAppRecommendEnabled() {
        return mFeatureConfig.mEnableAppRecommend;
    }

    public boolean isAppUpdateEnable() {
        return mFeatureConfig.mAppUpdate;
    }

    public boolean isNOSEnabled() {
        return mFeatureConfig.mEnableNOS;
    }

    /**
     * 分享时是否给出 "允许搜索引擎收录" 选项.
     */
    public boolean isSearchEngineSettingEnabled() {
        // Defaults to true; nothing in this class writes the key.
        return mPreferences.getBoolean(KEY_SEARCH_ENGINE_SETTING, true);
    }

    /** The current account's limit for one resource; getSeniorMaxResourceSize is a senior account's. */
    public long getMaxResourceSize() {
        // For example, a 100 MB file (104857600 bytes) fits under the senior limit but is over the
        // normal limit of 26214400 bytes.
        return isSeniorAccount() ? SENIOR_MAX_RESOURCE_SIZE : MAX_RESOURCE_SIZE;
    }

    public long getSeniorMaxResourceSize() {
        return SENIOR_MAX_RESOURCE_SIZE;
    }

    public boolean hasNotifyBeSeniorForShareBgNote() {
        return mPreferences.getBoolean(NOTIFY_BE_SENIOR_FOR_SHARE_BG_NOTE, false);
    }

    public void setHaveNotifiedBeSeniorForShareBgNote() {
        mPreferences.edit().putBoolean(NOTIFY_BE_SENIOR_FOR_SHARE_BG_NOTE, true).apply();
    }

    // ---------------------------------------------------------------- pin lock

    public boolean isPinlockEnable() {
        return mPreferences.getBoolean(PIN_LOCK, false);
    }

    public void setPinlockEnable(boolean enable) {
        mPreferences.edit().putBoolean(PIN_LOCK, enable).apply();
        // The broadcast goes out after the write, so listeners that read isPinlockEnable see the
        // new value.
        sendLocalBroadcast(BroadcastIntent.PINLOCK_ENABLE_UPDATED);
    }

    public boolean isUnlocked() {
        return mIsUnlocked;
    }

    public void setIsUnlocked(boolean unlocked) {
        mIsUnlocked = unlocked;
    }

    // ---------------------------------------------------------------- sync settings

    /**
     * 自动同步周期 (分钟), 不大于 0 表示关闭.
     */
    public int getAutoSyncPeriod() {
        try {
            // For example, "30" gives 30, while "0" or "-1" turn syncing off (see
            // isAutoSyncEnable). A missing key or text such as "abc" gives 15.
            return Integer.parseInt(mPreferences.getString(KEY_AUTO_SYNC_PERIOD, String.valueOf(DEFAULT_AUTO_SYNC_PERIOD)));
        } catch (NumberFormatException e) {
            return DEFAULT_AUTO_SYNC_PERIOD;
        }
    }

    public void setAutoSyncPeriod(String period) {
        // Any string is stored as given; bad values are only handled when read, by falling back to
        // the default.
        mPreferences.edit().putString(KEY_AUTO_SYNC_PERIOD, period).apply();
        sendLocalBroadcast(BroadcastIntent.AUTOSYNC_TIME_UPDATED);
    }

    public boolean isAutoSyncEnable() {
        return getAutoSyncPeriod() > 0;
    }

    public boolean syncOnlyUnderWifi() {
        return mPreferences.getBoolean(KEY_SYNC_ONLY_UNDER_WIFI, false);
    }

    public void setSyncOnlyUnderWifi(boolean onlyWifi) {
        mPreferences.edit().putBoolean(KEY_SYNC_ONLY_UNDER_WIFI, onlyWifi).apply();
    }

    public boolean isDownNoteBookOnlyUnderWifi() {
        // Defaults to true, so offline notebooks download only on Wi-Fi until the user changes the
        // setting.
        return mPreferences.getBoolean(DOWN_OFFLINE_NOTES_ONLY_UNDER_WIFI, true);
    }

    public boolean isSyncNoteEnable() {
        // For example, a logged-in user with a 15-minute period and Wi-Fi-only sync on mobile data
        // gets false, and the same user on Wi-Fi gets true.
        return isLogin() && isAutoSyncEnable() && (!syncOnlyUnderWifi() || isWifiAvailable());
    }

    public boolean lastSyncDataChanged() {
        return mPreferences.getBoolean(LAST_SYNC_DATA_CHANGED, false);
    }

    public void setLastSyncDataChanged(boolean changed) {
        mPreferences.edit().putBoolean(LAST_SYNC_DATA_CHANGED, changed).apply();
    }

    public int getForcePullVersion() {
        // -1 means no forced pull is pending; clearForcePullVersion writes -1 back.
        return Configs.getInstance().getInt(Configs.FORCE_PULL_VERSION, -1);
    }

    public void clearForcePullVersion() {
        Configs.getInstance().set(Configs.FORCE_PULL_VERSION, -1);
    }

    public int getListResourceVersion() {
        // The key comes from PreferenceKeys, but the value lives in the Configs store.
        return Configs.getInstance().getInt(LISTED_RESOURCE_VERSION, -1);
    }

    public void setListResourceVersion(int version) {
        Configs.getInstance().set(LISTED_RESOURCE_VERSION, version);
    }

    public void setSuccDownloadNotesRootVersion(int version) {
        Configs.getInstance().set(SUCC_DOWNLOAD_OFFLINE_NOTEBOOK_ROOT_VERSION, version);
    }

    /**
     * 根目录版本比上次下载完离线笔记时新, 就需要再下载.
     */
    public boolean checkNeedToDownloadOfflineNotes() {
        NoteBook root = mDataSource.getRootMeta();
        // A missing root gives -1, which never exceeds the stored default of -1, so nothing
        // downloads. For example, root version 12 against a stored 10 gives true, and after
        // setSuccDownloadNotesRootVersion(12) it gives false.
        int rootVersion = root == null ? -1 : root.getVersion();
        return rootVersion > Configs.getInstance().getInt(SUCC_DOWNLOAD_OFFLINE_NOTEBOOK_ROOT_VERSION, -1);
    }

    // ---------------------------------------------------------------- folders and notes

    public String getMobileDefaultFolderId() {
        // Falls back to the root directory id when there is no user meta or its default notebook
        // is empty.
        UserMeta userMeta = mDataSource.getUserMeta();
        if (userMeta != null && !TextUtils.isEmpty(userMeta.getDefaultNoteBook())) {
            return userMeta.getDefaultNoteBook();
        }
        return YdocUtils.getRootDirID();
    }

    /**
     * 第三方应用存放笔记的目录, 即默认目录.
     */
    public NoteBook getExternalFolder() {
        // Returns null when the default folder id has no notebook in the data source.
        return mDataSource.getNoteBookById(getExternalFolderId());
    }

    public String getExternalFolderId() {
        return getMobileDefaultFolderId();
    }

    public boolean isThirdPartyNoteBookAllEncrypted(String packageName) {
        // The app label is used when it can be found; an unknown package keeps the package name as
        // the label.
        String appName = packageName;
        try {
            PackageManager pm = getPackageManager();
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            L.d(this, "unknown package " + packageName);
        }
        NoteBook external = getExternalFolder();
        // Without a default folder there is nothing to look in, so the answer is false.
        if (external == null) {
            return false;
        }
        // the app's notes are in "from <app>", as TextNoteFragment names it
        if (getString(R.string.netease_youdao_dict).equals(appName)) {
            appName = getString(R.string.youdao_dict);
        }
        // Only the entry whose title matches the third-party group name, directly under the
        // default folder, decides the answer; a missing entry gives false.
        YDocEntryMeta entry = mDataSource.getYDocEntryByTitle(external.getNoteBookId(),
                YNoteSDKUtils.getThirdPartyGroupName(this, appName));
        return entry != null && entry.isEncrypted();
    }

    public int getFavoriteNotesNum() {
        // A null cursor counts as zero notes, and the finally block closes the cursor even if
        // getCount throws.
        Cursor cursor = mDataSource.getYdocFavoriteEntries(-1);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public void setCurrentNoteId(String noteObject, String noteId) {
        // The object and id are only in memory and are lost with the process.
        mCurrentNoteObject = noteObject;
        mCurrentNoteId = noteId;
    }

    public String getCurrentNoteId() {
        return mCurrentNoteId;
    }

    public String getCurrentNoteObject() {
        return mCurrentNoteObject;
    }

    public void clearCurrentNoteId() {
        mCurrentNoteObject = null;
        mCurrentNoteId = null;
    }

    public void setCurrentRecordId(String recordId) {
        // Persisted, unlike the current note id kept in fields.
        mPreferences.edit().putString(KEY_CURRENT_RECORD_ID, recordId).apply();
    }

    /**
     * 保存上次因退出而未保存的笔记草稿.
     */
    public void handleUnSavedNotes() {
        // sendBroadcastSync runs the receivers on the calling thread before it returns, so drafts
        // are saved before the caller goes on.
        sendLocalBroadcastSync(BroadcastIntent.ACTION_SAVE_NOTE_DRAFT);
    }

    public void setLastNoteBackgroundId(String backgroundId) {
        mPreferences.edit().putString(LAST_NOTE_BACKGROUND_ID, backgroundId).apply();
    }

    public String getLastNoteBackgroundId() {
        return mPreferences.getString(LAST_NOTE_BACKGROUND_ID, null);
    }

    public boolean hasFirstSetNoteBg() {
        return mPreferences.getBoolean(HAS_FIRST_SET_NOTE_BG, false);
    }

    public void setHaveSetNoteBg() {
        mPreferences.edit().putBoolean(HAS_FIRST_SET_NOTE_BG, true).apply();
    }

    public void setUrlInClipboard(String url) {
        mUrlInClipboard = url;
    }

    public Group getTopActivityGroup() {
        Object param = getTopActivityExtra();
        // Any other kind of "param" extra, or none at all, gives null.
        return param instanceof Group ? (Group) param : null;
    }

    public P2PSessionEntryItem getTopP2PSession() {
        Object param = getTopActivityExtra();
        // the chat screen is opened with the other user (GroupUserMeta) or with its session
        if (param instanceof GroupUserMeta) {
            // Builds a minimal item whose only set field is sessionID, taken from the other user's
            // id.
            P2PSessionEntryItem item = new P2PSessionEntryItem();
            item.sessionID = ((GroupUserMeta) param).getUserID();
            return item;
        }
        return param instanceof P2PSessionEntryItem ? (P2PSessionEntryItem) param : null;
    }

    private Object getTopActivityExtra() {
        // Any missing step (no top activity, no intent or no extras) gives null instead of
        // throwing.
        Activity top = LaunchUtils.getTopActivity();
        if (top == null || top.getIntent() == null || top.getIntent().getExtras() == null) {
            return null;
        }
        return top.getIntent().getExtras().get("param");
    }

    // ---------------------------------------------------------------- launching

    public void sendMainActivity(Activity activity, String action) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (action != null) {
            intent.setAction(action);
        }
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing MainActivity and
        // hands it the intent, instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public void sendUrl(Activity activity, String url) {
        // A null or empty URL returns before an intent is built.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // When no app can handle the URL, the failure is logged and the call returns normally.
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            L.e(this, "no activity to open url " + url, e);
        }
    }

    public void sendLocalBroadcast(String action) {
        // LocalBroadcastManager delivers only inside this process, asynchronously on the main
        // thread.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    public void sendLocalBroadcast(BroadcastIntent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent.getWrappedIntent());
    }

    public void sendLocalBroadcastSync(String action) {
        // The synchronous variants block until all matching receivers have run.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(action));
    }

    public void sendLocalBroadcastSync(BroadcastIntent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent.getWrappedIntent());
    }

    // ---------------------------------------------------------------- foreground state and float view

    public void activityResumed() {
        mResumedActivityCount++;
    }

    public void activityPaused() {
        // Floors at zero, so an unmatched pause cannot push the count negative.
        if (mResumedActivityCount > 0) {
            mResumedActivityCount--;
        }
    }

    public boolean inBackground() {
        return mResumedActivityCount == 0;
    }

    /**
     * 应用退到后台且设置打开时, 在其它应用之上显示一个快速进入的浮动按钮.
     */
    public void checkFloatView() {
        // The overlay is added only if every condition holds: the app is in the background, no
        // overlay is attached yet, the setting is checked, the licence is fully accepted and the
        // overlay permission is granted.
        if (!inBackground() || mFloatView != null || !mPreferences.getBoolean(FLOAT_VIEW_SETTING_CHECKED, false)
                || !isFullLicense() || !Settings.canDrawOverlays(this)) {
            return;
        }
        ImageView view = new ImageView(this);
        view.setImageResource(getApplicationInfo().icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YNoteApplication.this, MainActivity.class);
                // NEW_TASK is needed because the start comes from the application context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pins the button to the end edge of the screen, centred vertically.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
        mFloatView = view;
    }

    public void hideFloatView() {
        // Does nothing when no overlay is attached, so repeated calls are harmless.
        if (mFloatView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mFloatView);
            mFloatView = null;
        }
    }

    // ---------------------------------------------------------------- device

    public boolean isDebugPackage() {
        // True for builds whose manifest is marked debuggable.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean uMengLogEnabled() {
        // Analytics logging runs only in non-debuggable builds and after the licence has been
        // fully accepted.
        return !isDebugPackage() && isFullLicense();
    }

    public boolean isDevicePad() {
        // The size bits of screenLayout: LARGE and XLARGE both count as a pad, while SMALL and
        // NORMAL do not.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getScreenWidth() {
        // Reads the live metrics, so the value changes with orientation, unlike
        // DEFAULT_SCREEN_WIDTH.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public boolean padUseDoubleHandwrite() {
        // Shares its key with phoneDoubleHandwrite, but the defaults differ: unset, the pad check
        // gives true and the phone check false. Once set, both return the same value.
        return mPreferences.getBoolean(USER_USE_DOUBLE_HANDWRITE_LAYOUT, true);
    }

    public boolean phoneDoubleHandwrite() {
        return mPreferences.getBoolean(USER_USE_DOUBLE_HANDWRITE_LAYOUT, false);
    }

    public String getDeviceId_2() {
        return mPreferences.getString(KEY_DEVICE_ID, null);
    }

    public void setDeviceId(String id) {
        mPreferences.edit().putString(KEY_DEVICE_ID, id).apply();
    }

    public String getPackageVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A null version name and a failed lookup both become "", so isFirstTime, getKeyFrom
            // and recordAppVersion then work with the empty string.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 录音的编码库（MP3 编码器）是否可用；降噪库另由 SpeechEnhancement.NOISE_SUPPORT 判断.
     */
    public boolean isLoadRecortLibSuccess() {
        if (sRecordLibLoaded == null) {
            // Only the first call probes the audio library; any later call returns the cached
            // result, even a false one.
            sRecordLibLoaded = com.youdao.note.utils.audio.AudioUtils.isLoadLibSuccess();
        }
        return sRecordLibLoaded;
    }

    public boolean isBulbEditorAvailable() {
        // Requires API level 19 (KitKat) or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setIsRecording(boolean recording) {
        mIsRecording = recording;
    }

    // ---------------------------------------------------------------- storage

    /**
     * 应用的存储目录, 外部存储不可用时用内部存储.
     */
    public File getStoreDir() {
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and then internal
        // files storage is used.
        return dir != null ? dir : getFilesDir();
    }

    public File getSplashStorageDir() {
        // The result of mkdirs is not checked, so the returned directory may not exist if creation
        // fails.
        File dir = new File(getStoreDir(), "splash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 保存到相册的公共目录.
     */
    public String getPublicDir() {
        // This is the shared Pictures directory, not app-private storage.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getLastestYNotePkgPath() {
        return mPreferences.getString(YNOTE_PKG_COMPLETE_PATH, null);
    }

    public void initCache() {
        // Creates the store directory and, through getSplashStorageDir, its splash subfolder.
        getStoreDir().mkdirs();
        getSplashStorageDir();
    }

    /**
     * 把内部存储中的缓存移到存储目录.
     */
    public void copyMemCacheToSdcard() {
        // listFiles returns null when the folder is missing or not a directory, and the method
        // then does nothing.
        File tmp = new File(getCacheDir(), "ynote");
        File[] files = tmp.listFiles();
        if (files == null) {
            return;
        }
        File dst = new File(getStoreDir(), "cache");
        dst.mkdirs();
        for (File f : files) {
            // renameTo moves and never copies; a file that cannot be moved stays where it is and
            // is only logged.
            if (!f.renameTo(new File(dst, f.getName()))) {
                L.w(this, "failed to move cache file " + f.getName());
            }
        }
    }

    /**
     * 缓存过多时删掉最旧的临时文件.
     */
    public void slimCacheItem() {
        File[] files = getCacheDir().listFiles();
        // Nothing is done at 200 entries or fewer. With 250, they are sorted oldest first and the
        // 50 oldest are candidates; directories among them are skipped, so fewer than 50 may go.
        if (files == null || files.length <= 200) {
            return;
        }
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts in ascending order of modification time, so the oldest files come first.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - 200; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            }
        }
    }

    // ---------------------------------------------------------------- splash

    /**
     * 当前的启动页配置, 以序列化后的 Base64 文本存在设置中.
     */
    public SplashScreenConfig getCurrentSplashConfig() {
        // A missing or empty value means no splash config.
        String data = mPreferences.getString(SPLASH_CURRENT, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Decodes with NO_WRAP, matching the flag used by updateCurrentSplashConfig.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            try {
                // Any failure, including a bad cast or an unknown class, is caught below and
                // treated as no config.
                return (SplashScreenConfig) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            L.e(this, "bad splash config", e);
            return null;
        }
    }

    public void updateCurrentSplashConfig(SplashScreenConfig config) {
        // Passing null removes the stored config, so the getter returns null afterwards.
        if (config == null) {
            mPreferences.edit().remove(SPLASH_CURRENT).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(config);
            // Closing flushes the object stream's buffered data into the byte array before
            // toByteArray reads it.
            out.close();
            mPreferences.edit().putString(SPLASH_CURRENT, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            L.e(this, "failed to save splash config", e);
        }
    }

    // ---------------------------------------------------------------- version and first use

    public String getLastUsedAppVersion() {
        return mPreferences.getString(LAST_USE_VERSION, "");
    }

    public String getLastAppVersionBeforeUpgrade() {
        return mPreferences.getString(KEY_LAST_APP_VERSION_BEFORE_UPGRADE, null);
    }

    /** The first launch after install or after an upgrade (setNotFirst records the version). */
    public boolean isFirstTime() {
        // For example, a fresh install has "" stored against a running "6.0", which gives true.
        // After setNotFirst it gives false, and the next upgrade makes it true again;
        // TextUtils.equals also handles nulls.
        return !TextUtils.equals(getPackageVersionName(), getLastUsedAppVersion());
    }

    /**
     * 首次打开完成, 记下本次使用的版本.
     */
    public void setNotFirst() {
        // FIRST_LAUNCH is written too, but isFirstTime reads only LAST_USE_VERSION.
        mPreferences.edit().putBoolean(FIRST_LAUNCH, false).putString(LAST_USE_VERSION, getPackageVersionName()).apply();
    }

    public void setInstallTime() {
        // Overwrites any earlier value with the current time in milliseconds each time it is
        // called.
        mPreferences.edit().putLong(INSTALL_TIME, System.currentTimeMillis()).apply();
    }

    public boolean isFirstStartReported() {
        return mPreferences.getBoolean(KEY_FIRST_START_REPORTED, false);
    }

    public void setFirstStartReported() {
        mPreferences.edit().putBoolean(KEY_FIRST_START_REPORTED, true).apply();
    }

    public boolean isDefaultNotesGenAlready() {
        return mPreferences.getBoolean(DEFAULT_NOTES_GEN_DONE, false);
    }

    public void markDefaultNotesGenDone() {
        mPreferences.edit().putBoolean(DEFAULT_NOTES_GEN_DONE, true).apply();
    }

    public boolean needTransferSinaQQUnloginDataForVersion25() {
        return mPreferences.getBoolean(NEED_TRANSFER_SINA_QQ_UNLOGIN_DATA_FOR_VERSION25, false);
    }

    public void setNeedTransferSinaQQUnloginDataVersion25(boolean need) {
        mPreferences.edit().putBoolean(NEED_TRANSFER_SINA_QQ_UNLOGIN_DATA_FOR_VERSION25, need).apply();
    }

    /**
     * 2.5 版本未登录时的数据归到当前帐号下; 数据已在同一数据库中, 只需清掉标记.
     */
    public void transferSinaQQUnloginDataForVersion25() {
        setNeedTransferSinaQQUnloginDataVersion25(false);
    }

    public String getKnownLastVersion() {
        // With nothing stored, this reports the running version as the newest known one.
        return mPreferences.getString(KEY_KNOWN_LAST_VERSION, getPackageVersionName());
    }

    public void setKnownLastVersion(String version) {
        mPreferences.edit().putString(KEY_KNOWN_LAST_VERSION, version).apply();
    }

    public String getKnownLastVersionUpdateUrl() {
        return mPreferences.getString(KEY_KNOWN_LAST_VERSION_URL, null);
    }

    public void setKnownLastVersionUpdateUrl(String url) {
        mPreferences.edit().putString(KEY_KNOWN_LAST_VERSION_URL, url).apply();
    }

    public String getKnownLastVersionFeature() {
        return mPreferences.getString(KEY_KNOWN_LAST_VERSION_FEATURE, "");
    }

    public void setKnownLastVersionFeature(String feature) {
        mPreferences.edit().putString(KEY_KNOWN_LAST_VERSION_FEATURE, feature).apply();
    }

    public void setNotifyUpdate(boolean notify) {
        // Changing the setting also clears both once-only flags, so each moment can show a
        // reminder again.
        mPreferences.edit().putBoolean(KEY_NOTIFY_UPDATE, notify)
                .putBoolean(KEY_NOTIFIED_ON_START, false).putBoolean(KEY_NOTIFIED_ON_CLOSE, false).apply();
    }

    /**
     * 是否在此时机 (0 启动时, 其它值退出时) 提醒新版本, 每个时机只提醒一次.
     */
    public boolean isNotifyUpdate(int showTime) {
        // On by default; when turned off, neither moment shows a reminder.
        if (!mPreferences.getBoolean(KEY_NOTIFY_UPDATE, true)) {
            return false;
        }
        // For example, showTime 0 checks the start flag, while 1 or -1 both check the close flag.
        return !mPreferences.getBoolean(showTime == 0 ? KEY_NOTIFIED_ON_START : KEY_NOTIFIED_ON_CLOSE, false);
    }

    public void setHasNotifyOnStart() {
        mPreferences.edit().putBoolean(KEY_NOTIFIED_ON_START, true).apply();
    }

    public void setHasNotifyOnClose() {
        mPreferences.edit().putBoolean(KEY_NOTIFIED_ON_CLOSE, true).apply();
    }

    public boolean hasShowMIUITips() {
        return mPreferences.getBoolean(KEY_SHOW_MIUI_TIPS, false);
    }

    public void setMIUITipsShown() {
        mPreferences.edit().putBoolean(KEY_SHOW_MIUI_TIPS, true).apply();
    }

    public boolean isYNoteAppShortcutInstalled() {
        return mPreferences.getBoolean(YNOTE_APP_SHORTCUT_INSTALLED, false);
    }

    public void setYNoteAppShortcutInstalled() {
        mPreferences.edit().putBoolean(YNOTE_APP_SHORTCUT_INSTALLED, true).apply();
    }

    public boolean isCooperationShortcutInstalled() {
        return mPreferences.getBoolean(COOPERATION_SHORTCUT_INSTALLED, false);
    }

    public void setCooperationShortcutInstalled() {
        mPreferences.edit().putBoolean(COOPERATION_SHORTCUT_INSTALLED, true).apply();
    }

    public boolean isFirstAddThirdPartyApp() {
        return mPreferences.getBoolean(FIRST_TIME_ADD_THIRDPARTY_APP, true);
    }

    public void setNotFirstAddThirdPartyApp() {
        mPreferences.edit().putBoolean(FIRST_TIME_ADD_THIRDPARTY_APP, false).apply();
    }

    public boolean isFirstTimeShorthandEdit() {
        return mPreferences.getBoolean(SHORTHAND_FIRST_TIME_EDIT, true);
    }

    public void setIsFirstTimeShorthandEdit(boolean first) {
        mPreferences.edit().putBoolean(SHORTHAND_FIRST_TIME_EDIT, first).apply();
    }

    public void setIsClearCacheNeverUse(boolean neverUse) {
        mPreferences.edit().putBoolean(IS_CLEAR_CACHE_NEVER_USE, neverUse).apply();
    }

    public void setIsFontSettingNeverUse(boolean neverUse) {
        mPreferences.edit().putBoolean(IS_FONT_SETTING_NEVER_USE, neverUse).apply();
    }

    public void setIsLoginDeviceNeverUse(boolean neverUse) {
        mPreferences.edit().putBoolean(IS_LOGIN_DEVICE_NEVER_USE, neverUse).apply();
    }

    public void setIsLoginRemindNeverUse(boolean neverUse) {
        mPreferences.edit().putBoolean(IS_LOGIN_REMIND_NEVER_USE, neverUse).apply();
    }

    public void setIsSetReadingPasswordNeverUse(boolean neverUse) {
        mPreferences.edit().putBoolean(IS_SET_READING_PASSWORD_NEVER_USE, neverUse).apply();
    }

    public void setIsShortcutSettingNeverUse(boolean neverUse) {
        mPreferences.edit().putBoolean(IS_SHORTCUT_SETTING_NEVER_USE, neverUse).apply();
    }

    // ---------------------------------------------------------------- other settings

    public int getImageQuality() {
        // Defaults to 3 until a quality is chosen.
        return mPreferences.getInt(KEY_IMAGE_QUALITY, DEFAULT_IMAGE_QUALITY);
    }

    public void setImageQuality(int quality) {
        mPreferences.edit().putInt(KEY_IMAGE_QUALITY, quality).apply();
    }

    /**
     * 正在使用的字体文件名, 系统字体为空串.
     */
    public String getUsedFontParam() {
        return mPreferences.getString(KEY_USED_FONT, "");
    }

    public String getUsedFontName() {
        // Returns the same stored file name as getUsedFontParam.
        return getUsedFontParam();
    }

    public boolean isTestingModeEnable() {
        return Configs.getInstance().getBoolean(Configs.TESTING_MODE_ENABLED, false);
    }

    public void switchTestingMode() {
        // Flips the stored flag and then broadcasts, so listeners read the new mode.
        Configs.getInstance().set(Configs.TESTING_MODE_ENABLED, !isTestingModeEnable());
        sendLocalBroadcast(BroadcastIntent.ACTION_TESTING_MODE_CHANGE);
    }

    public boolean getNotificationShortCutChecked() {
        return mPreferences.getBoolean(NOTIFICATION_SHORTCUT_CHECKED, false);
    }

    public void setNotificationShortCutChecked(boolean checked) {
        mPreferences.edit().putBoolean(NOTIFICATION_SHORTCUT_CHECKED, checked).apply();
    }

    /**
     * 按设置显示或去掉通知栏中的快速记笔记入口.
     */
    public void updateNotificationShortCut() {
        // With the setting unchecked, any shown shortcut is cancelled; otherwise an ongoing
        // notification that opens MainActivity is posted.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int id = Consts.NOTIFICATION_SHORTCUT_ID;
        if (!getNotificationShortCutChecked()) {
            manager.cancel(id);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        android.app.PendingIntent pi = android.app.PendingIntent.getActivity(this, 0, intent, 0);
        android.app.Notification notification = new android.app.Notification.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
        // Reuses the same id, so calling again replaces the notification instead of adding
        // another.
        manager.notify(id, notification);
    }

    public boolean getNotificationCenterArea() {
        return mPreferences.getBoolean(KEY_NOTIFICATION_CENTER_AREA, true);
    }

    public void setNotificationCenterArea(boolean enable) {
        mPreferences.edit().putBoolean(KEY_NOTIFICATION_CENTER_AREA, enable).apply();
    }

    public boolean getGroupCorpNotification() {
        return mPreferences.getBoolean(KEY_GROUP_CORP_NOTIFICATION, true);
    }

    public void setGroupCorpNotification(boolean enable) {
        mPreferences.edit().putBoolean(KEY_GROUP_CORP_NOTIFICATION, enable).apply();
    }

    public boolean getGroupCorpSoundNotification() {
        return mPreferences.getBoolean(KEY_GROUP_CORP_SOUND_NOTIFICATION, true);
    }

    public void setGroupCorpSoundNotification(boolean enable) {
        mPreferences.edit().putBoolean(KEY_GROUP_CORP_SOUND_NOTIFICATION, enable).apply();
    }

    public boolean getGroupCorpVibrationNotification() {
        return mPreferences.getBoolean(KEY_GROUP_CORP_VIBRATION_NOTIFICATION, true);
    }

    public void setGroupCorpVibrationNotification(boolean enable) {
        mPreferences.edit().putBoolean(KEY_GROUP_CORP_VIBRATION_NOTIFICATION, enable).apply();
    }

    public int getP2PChatRemindMode() {
        // Defaults to the remind-all mode when nothing is stored.
        return Configs.getInstance().getInt(Configs.P2P_CHAT_REMIND_MODE, Configs.P2P_CHAT_REMIND_MODE_ALL);
    }

    // ---------------------------------------------------------------- notifications and red points

    public int getUnreadGroupNotificationCount() {
        // The user id is appended to the key, so each account keeps its own counter; a logged-out
        // state counts under the sentinel id.
        return mPreferences.getInt(UNREAD_GROUP_NOTIFICATION_KEY + getUserId_2(), 0);
    }

    public int getUnreadGroupPersonalNotificationCount() {
        return mPreferences.getInt(UNREAD_GROUP_PERSONAL_NOTIFICATION_KEY + getUserId_2(), 0);
    }

    public int getUnreadGroupTaskNotificationCount() {
        return mPreferences.getInt(UNREAD_GROUP_TASK_NOTIFICATION_KEY + getUserId_2(), 0);
    }

    public void increaseUnreadGroupNotification() {
        increase(UNREAD_GROUP_NOTIFICATION_KEY + getUserId_2());
    }

    public void increaseUnreadGroupPersonalNotification() {
        increase(UNREAD_GROUP_PERSONAL_NOTIFICATION_KEY + getUserId_2());
    }

    public void increaseUnreadGroupTaskNotification() {
        increase(UNREAD_GROUP_TASK_NOTIFICATION_KEY + getUserId_2());
    }

    /**
     * Synchronized on this instance, so concurrent increments do not read the same old value and
     * lose a count. apply updates memory at once, so the next read sees it. The new-notification
     * flag is set in the same edit.
     */
    private synchronized void increase(String key) {
        mPreferences.edit().putInt(key, mPreferences.getInt(key, 0) + 1)
                .putBoolean(HAS_NEW_NOTIFICATION, true).apply();
    }

    public boolean hasUnreadGroupNotificationIncludePersonalAndTask() {
        // True when the three per-user counters add up to more than zero.
        return getUnreadGroupNotificationCount() + getUnreadGroupPersonalNotificationCount()
                + getUnreadGroupTaskNotificationCount() > 0;
    }

    public boolean getHasNewNotification() {
        return mPreferences.getBoolean(HAS_NEW_NOTIFICATION, false);
    }

    public boolean getCorpEntryIsHighlighten() {
        return hasUnreadGroupNotificationIncludePersonalAndTask();
    }

    public boolean getMineTabRedPointIsShow() {
        // Defaults to true, so the red point shows until it is hidden.
        return mPreferences.getBoolean(ME_TAB_RED_POINT_IS_SHOWN, true);
    }

    public void setMineTabRedPointIsShown(boolean show) {
        mPreferences.edit().putBoolean(ME_TAB_RED_POINT_IS_SHOWN, show).apply();
    }

    // ---------------------------------------------------------------- survey

    public String getSurveyInfo() {
        return mPreferences.getString(YNOTE_SURVEY_INFO, "");
    }

    public void setSurveyInfo(String info) {
        // Saves the text and the current time in one edit, so getSurveyUpdateTime always matches
        // the stored info.
        mPreferences.edit().putString(YNOTE_SURVEY_INFO, info)
                .putLong(YNOTE_SURVEY_UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    public long getSurveyUpdateTime() {
        return mPreferences.getLong(YNOTE_SURVEY_UPDATE_TIME, 0L);
    }

    public void setSurveyChanged(boolean changed) {
        mPreferences.edit().putBoolean(YNOTE_SURVEY_CHANGED, changed).apply();
    }

    public boolean getHasNewSurvey() {
        return mPreferences.getBoolean(YNOTE_HAS_NEW_SURVEY, false);
    }

    public void setHasNewSurvey(boolean hasNew) {
        mPreferences.edit().putBoolean(YNOTE_HAS_NEW_SURVEY, hasNew).apply();
    }

    public boolean getShowNpsSurvayRedPointOnSetting() {
        return mPreferences.getBoolean(SHOW_NPS_SURVEY_RED_POINT_ON_SETTING, false);
    }

    public void setShowNpsSurvayRedPointOnSetting(boolean show) {
        mPreferences.edit().putBoolean(SHOW_NPS_SURVEY_RED_POINT_ON_SETTING, show).apply();
    }
}
