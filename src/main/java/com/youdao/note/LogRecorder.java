/*
 * Collects app usage statistics as counters in several private SharedPreferences files and uploads
 * them as form posts. Most add methods bump an integer key in the main stat file through incKey or
 * incKeys. ReportTask snapshots that file and the third-party source file, adds device and
 * settings parameters, and posts them. On success it resets the file and writes back the counts
 * that grew while the upload ran. The first-launch and first-start reports reuse the same request
 * with fixed login-status values, each gated by a static flag so only one of a kind is in flight
 * per process. A separate per-app SDK counter file is reported on a background thread, and note,
 * notebook and sync events are forwarded to a lazily created OpLogRecorder.
 */
package com.youdao.note;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.youdao.note.config.PreferenceKeys;
import com.youdao.note.data.EmptyInstance;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.SettingEntryFragment;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.config.YDocGlobalListConfig;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.DeviceInfoUtils;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.OpLogRecorder;
import com.youdao.note.utils.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The constructor casts its Context straight to YNoteApplication, so any other Context throws
 * ClassCastException. The report gates are static, so they span every instance in the process,
 * while the preference handles and cached values belong to each instance.
 */
public class LogRecorder implements PreferenceKeys.STAT, EmptyInstance {

    /**
     * Each of these names a separate private preference file. Clearing one file, as initPreference
     * does for the main stat file, leaves the note types, SDK counters, persisted values and
     * third-party counters in the others untouched.
     */
    private static final String STAT_NAME = "YNote-stat";
    private static final String STAT_SDK_NAME = "ynote-sdk-stat";
    private static final String NOTE_TYPE = "Note-type";
    private static final String PARAM_PERSIST = "YNote-persist";
    private static final String THRID_PARTY_NAME = "third_party";
    private static final String LAST_APP_CRASH_FLAG = "lastAppCrashFlag";

    /**
     * Counters keyed by third-party source name. They are appended to every main report and
     * cleared in full after a successful one.
     */
    private SharedPreferences mThirdPartyPreferences = null;

    /**
     * Main stat file: mostly int counters, a few longs and strings, and last_report_time.
     * ReportTask sends the whole file except that stamp is also sent, and initPreference clears
     * and reseeds it.
     */
    private SharedPreferences mPreference = null;
    /**
     * SDK counters keyed as appName, separator, action, plus this file's own last_report_time long
     * used by the SDK report timer.
     */
    private SharedPreferences mSdkPreferences = null;
    /**
     * Maps a note id to its note type. It lives outside the stat file, so report resets never
     * erase it.
     */
    private SharedPreferences mNoteTypePreferences = null;
    /**
     * Values that must survive initPreference, such as the offline notebook counts and
     * PressLoginOnFirstPageTimes, so they stay readable across reports.
     */
    private SharedPreferences mParamPersisPreferences = null;
    private YNoteApplication mYNote = null;

    /**
     * Only the most recently started task is kept here; stop() can cancel that one alone.
     */
    private ReportTask reporter = null;

    private String vendor = null;
    private String firstInstallVendor = null;

    private long startTime = System.currentTimeMillis();

    /**
     * extractSdkStat splits each key at the last occurrence of this separator, so an app name may
     * contain it but an action name must not.
     */
    public static final String SDK_STAT_SEPARATOR = "||";

    /**
     * Screen metrics are read once here, so later display changes only show up if
     * initScreenParameters is called again.
     */
    public LogRecorder(Context context) {
        mYNote = (YNoteApplication) context;
        mPreference = context.getSharedPreferences(STAT_NAME, Context.MODE_PRIVATE);
        mSdkPreferences = context.getSharedPreferences(STAT_SDK_NAME, Context.MODE_PRIVATE);
        mNoteTypePreferences = context.getSharedPreferences(NOTE_TYPE, Context.MODE_PRIVATE);
        mParamPersisPreferences = context.getSharedPreferences(PARAM_PERSIST, Context.MODE_PRIVATE);
        mThirdPartyPreferences = context.getSharedPreferences(THRID_PARTY_NAME, Context.MODE_PRIVATE);
        vendor = mYNote.getVendor();
        firstInstallVendor = mYNote.getFirstInstallVendor();
        // When no first-install vendor was recorded, the current vendor stands in, so first_vendor
        // is never empty as long as vendor is set.
        firstInstallVendor = TextUtils.isEmpty(firstInstallVendor) ? vendor : firstInstallVendor;
        //update vendor for YZ
        if ("yz".equals(vendor)) {
            // For example, a manufacturer M and a model X1 give the vendor string yz_M_X1. This
            // expanded value is what every report sends as vendor.
            vendor = "yz_" + Build.MANUFACTURER + "_" + getModel();
            L.i(this, "Update vendor to " + vendor);
        }
        initScreenParameters();
    }

    private OpLogRecorder oplogger = null;

    /**
     * Created on first use and reused afterwards; every forwarding method below goes through here,
     * so none of them needs a null check.
     */
    public OpLogRecorder getOpLogger() {
        if (oplogger == null) {
            oplogger = new OpLogRecorder(this);
        }
        return oplogger;
    }

    /**
     * Has the same effect as EnableOpLog: both call RecordOn on the shared logger, just as
     * setOpLoggerOff and DisableOpLog both call RecordOff.
     */
    public void setOpLoggerOn() {
        getOpLogger().RecordOn();
    }

    public void setOpLoggerOff() {
        getOpLogger().RecordOff();
    }

    public void EnableOpLog() {
        getOpLogger().RecordOn();
    }

    public void DisableOpLog() {
        getOpLogger().RecordOff();
    }

    public void opLogPrint(String str) {
        getOpLogger().logPrint(str);
    }

    public void crashLogPrint(String str) {
        getOpLogger().crashLogPrint(str);
    }

    /**
     * Removes the stored note type before the delete is logged, so the note-type file does not
     * keep entries for deleted notes.
     */
    public void deleteNote(NoteMeta n) {
        rmNoteType(n.getNoteId());
        getOpLogger().userDelNote(n);
    }

    /**
     * actionTag and fromTag are counted as keys of their own, alongside AddNoteTimes and
     * AddFileTimes, in one locked edit; null or empty tags are skipped by incKeys. Then exactly
     * one of two counters grows. For example, a fromTag of null adds 1 to AppAddTimes, and a
     * fromTag of SendNoteToAddTimes adds 1 to both SendNoteToAddTimes and SendToAddTimes.
     */
    public void addNote(NoteMeta n, int noteType, String actionTag, String fromTag) {
        setNoteType(n.getNoteId(), noteType);
        incKeys(actionTag, fromTag, "AddNoteTimes", "AddFileTimes");
        if (null == fromTag || !fromTag.equals("SendNoteToAddTimes")) {
            incKey("AppAddTimes");
        } else if (fromTag.equals("SendNoteToAddTimes")) {
            incKey("SendToAddTimes");
        }
        getOpLogger().userAddNote(n);
    }

    /**
     * addNum is added as given, so 0 leaves the counter unchanged and a negative number lowers it.
     */
    public void addCameraTimes(int addNum) {
        incKeys(addNum, "AddCameraTimes");
    }

    public void addPhotoTimes(int addNum) {
        incKeys(addNum, "AddPhotoTimes");
    }

    public void addScanTimes(int addNum) {
        incKeys(addNum, "AddScanTimes");
    }

    public void moveNote(NoteMeta n) {
        getOpLogger().userMoveNote(n);
    }

    public void updateNote(NoteMeta n) {
        getOpLogger().userUpdateNote(n);
    }

    /**
     * Each notebook operation logs to the op logger first and then bumps its matching counter in
     * the stat file.
     */
    public void deleteNoteBook(NoteBook n) {
        getOpLogger().userDelNoteBook(n);
        addDeleteNotebookTimes();
    }

    public void addNoteBook(NoteBook n) {
        getOpLogger().userAddNoteBook(n);
        addNotebookTimes();
    }

    public void reNameNoteBook(NoteBook n) {
        getOpLogger().userReNameNoteBook(n);
        addRenameNotebookTimes();
    }

    /**
     * The sync and data methods from here down to dataInsertOrUpdateNoteBook only forward to the
     * matching OpLogRecorder call and change no counter.
     */
    public void syncDelNote(NoteMeta n) {
        getOpLogger().syncDelNote(n);
    }

    public void syncAddNote(NoteMeta n) {
        getOpLogger().syncAddNote(n);
    }

    public void syncUpdateNote(NoteMeta n) {
        getOpLogger().syncUpdateNote(n);
    }

    public void syncDelNoteBook(NoteBook n) {
        getOpLogger().syncDelNoteBook(n);
    }

    public void syncUpdateNoteBook(NoteBook n) {
        getOpLogger().syncUpdateNoteBook(n);
    }

    public void syncAddNoteBook(NoteBook n) {
        getOpLogger().syncAddNoteBook(n);
    }

    public void syncMoveNote(NoteMeta n) {
        getOpLogger().syncMoveNote(n);
    }

    public void dataDeleteNote(NoteMeta n) {
        getOpLogger().dataDelNote(n);
    }

    public void dataInsertOrUpdateNote(NoteMeta n) {
        getOpLogger().dataInsertOrUpdateNote(n);
    }

    public void dataMoveNote(NoteMeta n) {
        getOpLogger().dataMoveNote(n);
    }

    public void dataDeleteNoteBook(NoteBook n) {
        getOpLogger().dataDelNoteBook(n);
    }

    public void dataInsertOrUpdateNoteBook(NoteBook n) {
        getOpLogger().dataInsertOrUpdateNoteBook(n);
    }

    /**
     * Written with apply, so the change reaches memory at once and disk later. A later getNoteType
     * in the same process already sees it.
     */
    public void setNoteType(String id, int noteType) {
        mNoteTypePreferences.edit().putInt(id, noteType).apply();
    }

    public void clearNoteType() {
        mNoteTypePreferences.edit().clear().apply();
    }

    /**
     * An instance field rather than a static constant. It is the value getNoteType returns for an
     * id with no stored type.
     */
    public final int UNCHANGED_NOTE_TYPE = -1;

    public int getNoteType(String id) {
        return mNoteTypePreferences.getInt(id, UNCHANGED_NOTE_TYPE);
    }
    
    public void rmNoteType(String id) {
        // Removes the entry only when the stored type is above -1. A missing id reads as -1, so
        // the call does nothing for it.
        if(getNoteType(id) > (UNCHANGED_NOTE_TYPE)) {
            mNoteTypePreferences.edit().remove(id).apply();
        }
    }

    private int mWidth;
    private int mHeight;
    private int mDensityDpi;

    /**
     * Stores the pixel size and density of the default display. These feed the dpi, resolution and
     * size parameters and getScreenResolution.
     */
    public void initScreenParameters() {
        WindowManager w = (WindowManager) mYNote.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        mDensityDpi = metrics.densityDpi;
    }

    /**
     * The error text lives in the stat file, so it is sent with the next report and wiped by
     * initPreference.
     */
    public void setError(String str) {
        mPreference.edit().putString("error", str).apply();
    }

    public String getError() {
        // The literal no means no error is recorded; clearErrorLog writes that value back instead
        // of removing the key.
        return mPreference.getString("error", "no");
    }

    public void clearErrorLog() {
        mPreference.edit().putString("error", "no").apply();
    }

    /**
     * Values sent as LoginStatus: report(int) stores one in the stat file, while the first-launch
     * and first-start tasks add theirs as direct parameters. These are non-final statics, so any
     * code can reassign them.
     */
    public static int LOGIN_STATUS_UNLOGIN = 0;
    public static int LOGIN_STATUS_LOGIN = 1;
    public static int LOGIN_STATUS_FIRSTLAUNCH = 2;
    public static int LOGIN_STATUS_FISTLOGIN = 3;
    public static int LOGIN_STATUS_FIRST_START = 4;

    /**
     * Guards the read-modify-write of stat counters in incKeys and setKeys, and the snapshot and
     * reset in ReportTask. The single-key incKey overloads do not take it.
     */
    private Object lock = new Object();
    /**
     * Guards sdkInc and the sSdkReportAvailable gate, so starting an SDK report and bumping SDK
     * counters never interleave.
     */
    private Object sdkLock = new Object();

    /*
	* 上报已经安装好的、且已注册过的第三方应用程序数量
	*/
    private int getThirdPartyAppNum() {
        // Queries the shared-preference provider for rows whose value is registered and counts
        // those whose key names an installed package. A package that is not installed throws
        // NameNotFoundException; that is caught per row, so the row is skipped and the loop goes
        // on. Any other failure returns the count reached so far, or 0.
        int appNum = 0;
        try {
            Uri uri = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
            Cursor cursor = mYNote.getContentResolver().query(uri,
                    new String[]{"key", "value"}, "value = 'registered'", null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        try {
                            String packageName = cursor.getString(cursor.getColumnIndex("key"));
                            ApplicationInfo appInfo = mYNote.getPackageManager().getApplicationInfo(packageName, 0);
                            if (appInfo != null) {
                                appNum++;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignore) {
        }
        return appNum;
    }


    /**
     * One static gate per report kind, each with its own lock. A gate is cleared before its task
     * starts and set back when the task fails, and ReportTask also sets its gate back on success.
     */
    private static Object reportLock = new Object();
    private static boolean reportAvaiable = true;

    private static Object firstLaunchReportLock = new Object();
    private static boolean firstLauchReportAvaiable = true;

    private static Object firstStartReportLock = new Object();
    private static boolean firstStartReportAvaiable = true;

    /**
     * Starts a first-launch report only when no successful report has stamped last_report_time and
     * no first-launch task is pending. On success the flag stays false, so this runs at most once
     * per process after it succeeds.
     */
    public void checkFirstLaunchReport() {
        synchronized (firstLaunchReportLock) {
            if (!isEverReport() && firstLauchReportAvaiable) {
                firstLauchReportAvaiable = false;
                reporter = new FirstLauchReportTask();
                reporter.execute();
            }
        }
    }

    /**
     * If a report has ever succeeded, only the application's first-start flag is set and nothing
     * is sent. Otherwise one FirstStartReportTask is started while the gate is open.
     */
    public void firstStartReport() {
        synchronized (firstStartReportLock) {
            if (!isEverReport()) {
                if (firstStartReportAvaiable) {
                    firstStartReportAvaiable = false;
                    reporter = new FirstStartReportTask();
                    reporter.execute();
                }
            } else {
                mYNote.setFirstStartReported();
            }
        }
    }

    /**
     * Sends LoginStatus 4 with StartTime, the two bundle counters, the general device parameters
     * and, when the native library loaded, vCode. It sends no stat-file counters and no status
     * parameters.
     */
    private class FirstStartReportTask extends ReportTask {

        @Override
        protected List<NameValuePair> getExtraParams() {
            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("StartTime", "" + getStartTime()));
            params.add(new BasicNameValuePair("LoginStatus", "" + LOGIN_STATUS_FIRST_START));
            params.add(new BasicNameValuePair("ShowNeteasenewsBundleTimes", "" + getShowNeteasenewsBundleTimes()));
            params.add(new BasicNameValuePair("NeteasenewsBundleTimes", "" + getNeteasenewsBundleTimes()));
            addGeneralParameter(params);
            if (loadLibSuccess) {
                params.add(new BasicNameValuePair("vCode", getVerifcationCode()));
            }
            return params;
        }

        @Override
        protected void onSucceed(Boolean result) {
            // On success it only marks the application flag; it touches neither the stat file nor
            // last_report_time, so isEverReport keeps its previous value.
            mYNote.setFirstStartReported();
        }

        @Override
        protected void onFailed(Exception e) {
            // A failure reopens the gate, so a later firstStartReport call can retry.
            firstStartReportAvaiable = true;
        }
    }

    /**
     * Uses the same parameter set as FirstStartReportTask, but with LoginStatus 2.
     */
    private class FirstLauchReportTask extends ReportTask {

        @Override
        protected List<NameValuePair> getExtraParams() {
            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("StartTime", "" + getStartTime()));
            params.add(new BasicNameValuePair("LoginStatus", "" + LOGIN_STATUS_FIRSTLAUNCH));
            params.add(new BasicNameValuePair("ShowNeteasenewsBundleTimes", "" + getShowNeteasenewsBundleTimes()));
            params.add(new BasicNameValuePair("NeteasenewsBundleTimes", "" + getNeteasenewsBundleTimes()));
            addGeneralParameter(params);
            if (loadLibSuccess) {
                params.add(new BasicNameValuePair("vCode", getVerifcationCode()));
            }
            return params;
        }

        @Override
        protected void onSucceed(Boolean result) {
            // Resets the stat file and then stamps last_report_time, in that order. After this,
            // isEverReport is true, so checkFirstLaunchReport stops firing, firstStartReport takes
            // its else branch, and reportIfNecessary starts checking the interval.
            initPreference();
            L.d(this, "Succeed");
            updateReportTime();
        }

        @Override
        protected void onFailed(Exception e) {
            firstLauchReportAvaiable = true;
        }
    }

    /**
     * Posts to the ilogrpt put API. The body is built in this order: status parameters, general
     * parameters, every stat-file entry, every third-party entry, and then StatDuration. Entries
     * are added without deduplication.
     */
    private class ReportTask extends FormPostHttpRequest<Boolean> implements Consts.APIS {

        /**
         * Copy of the stat file taken while the body is built. onSucceed compares the file against
         * it to find the increments that arrived during the upload.
         */
        private Map<String, Object> mSentStats = null;

        public ReportTask() {
            super(NetworkUtils.getYNoteMAPI("ilogrpt", "put", null));
        }

        @Override
        protected List<NameValuePair> getExtraParams() {
            final List<NameValuePair> params = new ArrayList<>();
            addStatusParameter(params);
            addGeneralParameter(params);
            // Reading the file and copying it into mSentStats under lock keeps incKeys from
            // changing counters between the two, so the sent values and the snapshot match.
            synchronized (lock) {
                Map<String, ?> data = mPreference.getAll();
                mSentStats = new HashMap<String, Object>(data);
                L.d(LogRecorder.this, "Total parameter size is " + data.size());
                for (Map.Entry<String, ?> item : data.entrySet()) {
                    String key = item.getKey();
                    if (key != null) {
                        Object obj = item.getValue();
                        if (obj != null) {
                            params.add(new BasicNameValuePair(key, obj.toString()));
                        } else {
                            // A null value is sent as the text 0 rather than being dropped.
                            params.add(new BasicNameValuePair(key, "0"));
                        }
                    }
                }
                // Third-party counters are sent, but no snapshot of them is kept; this file is
                // simply cleared on success.
                Map<String, ?> thirdParty = mThirdPartyPreferences.getAll();
                L.d(LogRecorder.this, "Total parameter size is " + thirdParty.size());
                for (Map.Entry<String, ?> item : thirdParty.entrySet()) {
                    String key = item.getKey();
                    if (key != null) {
                        Object obj = item.getValue();
                        if (obj != null) {
                            params.add(new BasicNameValuePair(key, obj.toString()));
                        } else {
                            params.add(new BasicNameValuePair(key, "0"));
                        }
                    }
                }
            }
            // StatDuration is the number of whole hours since the last successful report,
            // truncated. For example, 90 minutes gives 5,400,000 / 3,600,000 = 1. It is 0 when no
            // report has succeeded.
            if (getLastReportTime() == 0) {
                params.add(new BasicNameValuePair("StatDuration", "0"));
            } else {
                params.add(new BasicNameValuePair("StatDuration", Long.toString((System.currentTimeMillis() - getLastReportTime()) / 3600000)));
            }
            return params;
        }

        @Override
        protected Boolean handleResponse(String response) throws Exception {
            // The response body is only logged. Any response that reaches this handler counts as
            // success.
            L.d(LogRecorder.this, "Got reponse for log report." + response);
            return true;
        }

        @Override
        protected void onSucceed(Boolean result) {
            // initPreference clears the whole stat file, including last_report_time. So
            // updateReportTime must run after it, or the stamp is lost and isEverReport goes back
            // to false.
            // Integer counts that grew after the snapshot was taken are put back as the part not
            // yet sent.
            synchronized (lock) {
                // current is read under the same lock as the snapshot, before initPreference wipes
                // the file, so the deltas are computed against the last values held in memory.
                Map<String, ?> current = mPreference.getAll();
                initPreference();
                SharedPreferences.Editor editor = mPreference.edit();
                for (Map.Entry<String, ?> item : current.entrySet()) {
                    if (item.getKey() != null && item.getValue() instanceof Integer) {
                        Object sent = mSentStats != null ? mSentStats.get(item.getKey()) : null;
                        // Example: AddNoteTimes was 3 when sent and is 5 now, so 2 is written back
                        // over the zero that initPreference seeded. A key absent from the snapshot
                        // has sent null and keeps its whole value. Long and string values such as
                        // TotalRecordTime or error are never carried forward.
                        int delta = (Integer) item.getValue() - (sent instanceof Integer ? (Integer) sent : 0);
                        if (delta > 0) {
                            editor.putInt(item.getKey(), delta);
                        }
                    }
                }
                editor.apply();
            }
            // The third-party file is cleared in full, with no delta step like the one above.
            clearThirdPartyPreferences();
            L.d(LogRecorder.this, "Succeed");
            updateReportTime();
            // PressLoginOnFirstPageTimes lives in the persist file, so it survives the reset. It
            // becomes -1 when the user is logged in and 0 otherwise.
            if (mYNote.isLogin()) {
                setPressLoginOnFirstPageTimes(-1);
            } else {
                setPressLoginOnFirstPageTimes(0);
            }
            // The gate reopens only after all the bookkeeping, so a new report cannot snapshot a
            // half-reset file.
            reportAvaiable = true;
        }

        @Override
        protected void onFailed(Exception e) {
            reportAvaiable = true;
            L.e(this, "Exception ReportTask.onFailed", e);
        }
    }

    /**
     * LoginStatus is written to the stat file before the task starts, so it goes out as one of the
     * stat entries. If a report is already running, the call does nothing and the mode is not
     * stored.
     */
    public void report(int mode) {
        synchronized (reportLock) {
            if (reportAvaiable) {
                reportAvaiable = false;
                mPreference.edit().putInt("LoginStatus", mode).apply();
                reporter = new ReportTask();
                reporter.execute();
            }
        }
    }

    /**
     * Picks LOGIN_STATUS_LOGIN when logged in and LOGIN_STATUS_UNLOGIN otherwise. The logged-in
     * case also sets PressLoginOnFirstPageTimes to -1 before sending.
     */
    public void report() {
        YNoteApplication mYNote = YNoteApplication.getInstance();
        int loginNum = LOGIN_STATUS_UNLOGIN;
        if (mYNote.isLogin()) {
            loginNum = LOGIN_STATUS_LOGIN;
            setPressLoginOnFirstPageTimes(-1);
        }
        report(loginNum);
    }

    public void reportIfNecessary() {
        // Acts only after one successful report and once more than 24 hours have passed. For
        // example, a report at 10:00 followed by a call at 10:01 the next day gives 86,460,000 ms,
        // which is above 86,400,000, so report() runs.
        if (isEverReport() && (System.currentTimeMillis() - getLastReportTime() > REPORT_INTERVAL)) {
            report();
        }
    }

    /**
     * Cancels only the task held in reporter, which is whichever of the three report kinds started
     * last.
     */
    public void stop() {
        if (reporter != null) {
            reporter.stop(true);
        }
    }

    public void operationReport() {
        final YNoteApplication app = mYNote;
        // Operation logs are sent only for a full license. Any exception from the op logger is
        // printed and not rethrown.
        if (app.isFullLicense()) {
            try {
                getOpLogger().opReport();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void crashReport(boolean sync) {
        // Sends only when crashes are pending and the license is full. This method does not reset
        // the pending count; resetNotReportCrashTimes does.
        if (getNotReportCrashTimes() > 0 && mYNote.isFullLicense()) {
            getOpLogger().crashReport(sync);
        }
    }

    public String getKeyFrom() {
        return mYNote.getKeyFrom();
    }

    /**
     * Only updateReportTime writes last_report_time, and initPreference's clear removes it. So
     * this is true only between a stamp and the next clear.
     */
    public boolean isEverReport() {
        synchronized (lock) {
            return mPreference.getLong("last_report_time", 0) > 0;
        }
    }

    public void addGetAttachTimes() {
        incKey("GetAttachTimes");
    }

    public void addNotebookTimes() {
        incKey("AddNotebookTimes");
    }

    public void addRenameNotebookTimes() {
        incKey("RenameNotebookTimes");
    }

    public void addDeleteNotebookTimes() {
        incKey("DeleteNotebookTimes");
    }

    public String getDefaultAlbumStatus() {
        // Defaults to 1 when the key is missing. Building status parameters rewrites it to -1 in
        // both login branches.
        return mPreference.getString("DefaultAlbumStatus", "1");
    }

    public void setDefaultAlbumStatus(boolean isDefault) {
        if (isDefault) {
            mPreference.edit().putString("DefaultAlbumStatus", "1").apply();
        } else {
            mPreference.edit().putString("DefaultAlbumStatus", "0").apply();
        }
    }

    public void addSyncTimes() {
        incKey("NoteSycTimes");
    }

    public int getSyncTimes() {
        return mPreference.getInt("NoteSycTimes", 0);
    }

    public void addSycSucTimes() {
        incKey("NoteSycSucTimes");
    }

    public void addPullDownSyncTimes() {
        incKey("PullDownSyncTimes");
    }

    public void addStopSyncTimes() {
        incKey("StopSyncTimes");
    }

    /**
     * Returns an integer percentage, truncated, or -1 when no sync has been counted. For example,
     * 7 successes out of 9 syncs give (int) 77.7 = 77.
     */
    public int getSycSucPer() {
        int percent = -1;
        int sycTimes = mPreference.getInt("NoteSycTimes", 0);
        if (sycTimes > 0) {
            int sycSucTimes = mPreference.getInt("NoteSycSucTimes", 0);
            percent = (int) (100.0 * sycSucTimes / sycTimes);
        }
        return percent;
    }

    public void addNpsSubmitTimes() {
        incKey("NpsSubmitTimes");
    }

    public void addCheckUpdateTimes() {
        incKey("CheckUpdateTimes");
    }

    public void addAppListTimes() {
        incKey("AppListTimes");
    }

    public void addAppClickTimes() {
        incKey("AppClickTimes");
    }

    public void setHandWriteMode(int mode) {
        // Mode 1 stores FineNWrite under the key machine; any other value stores BadNWrite.
        if (mode == 1) {
            mPreference.edit().putString("machine", "FineNWrite").apply();
        } else {
            mPreference.edit().putString("machine", "BadNWrite").apply();
        }
    }

    public String getLoginMode() {
        String str;
        // Maps the application's login-mode index to a LoginResult constant. Values outside 0 to 7
        // report none.
        switch (mYNote.getLoginMode()) {
            case 0:
                str = LoginResult.NETEASE;
                break;
            case 1:
                str = LoginResult.SINA;
                break;
            case 2:
                str = LoginResult.QQ;
                break;
            case 3:
                str = LoginResult.QQ_WEIBO;
                break;
            case 4:
                str = LoginResult.HUAWEI;
                break;
            case 5:
                str = LoginResult.WX;
                break;
            case 6:
                str = LoginResult.ENTERPRISE_EMIAL;
                break;
            case 7:
                str = LoginResult.ZTE;
                break;
            default:
                str = "none";
        }
        return str;
    }

    public String getNetCondition() {
        String str;
        final YNoteApplication ynote = mYNote;
        // Reports wifi whenever wifi is available. Otherwise it uses the active network's subtype
        // name, and unknown when there is no network or no name.
        if (ynote.isWifiAvailable()) {
            str = "wifi";

        } else {
            NetworkInfo ni = ynote.getActiveNetworkInfo();
            if (ni != null && ni.getSubtypeName() != null) {
                str = ni.getSubtypeName();
            } else {
                str = "unknown";
            }
        }
        return str;
    }

    public String getAPNName() {
        String str = "";
        final YNoteApplication ynote = mYNote;
        if (ynote.isWifiAvailable()) {
            str = "wifi";
        } else {
            // The non-wifi case reports the active network's extra info, which usually carries the
            // access point name, and falls back to unknown.
            NetworkInfo ni = ynote.getActiveNetworkInfo();
            if (ni != null && ni.getExtraInfo() != null) {
                str = ni.getExtraInfo();
            } else {
                str = "unknown";
            }
        }
        return str;
    }

    public void addIconSyncTimes() {
        incKey("IconSyncTimes");
    }

    public void addCrashTimes() {
        // Bumps both the lifetime crash count and the pending-report count in one edit.
        // crashReport sends only while the pending count is above zero.
        incKeys("CrashTimes", "NotReportCrashTimes");
    }

    public int getCrashTimes() {
        return mPreference.getInt("CrashTimes", 0);
    }

    public int getNotReportCrashTimes() {
        return mPreference.getInt("NotReportCrashTimes", 0);
    }

    public void resetNotReportCrashTimes() {
        mPreference.edit().putInt("NotReportCrashTimes", 0).apply();
    }

    public void addUpdateReminderAtLaunch() {
        incKey("UpdateReminderAtLaunch");
    }

    public void addPressUpdateAtLaunch() {
        incKey("PressUpdateAtLaunch");
    }

    public void addNeverRemindAtLaunch() {
        incKey("NeverRemindAtLaunch");
    }

    public void addUpdateReminderAtQuit() {
        incKey("UpdateReminderAtQuit");
    }

    public void addPressUpdateAtQuit() {
        incKey("PressUpdateAtQuit");
    }

    public void addNeverRemindAtQuit() {
        incKey("NeverRemindAtQuit");
    }

    /**
     * Offline notebook values live in the persist file. A success count of -1, its default, means
     * no result has been recorded yet.
     */
    public void setOfflineNoteBookNum(int num) {
        mParamPersisPreferences.edit().putInt("OfflineNum", num).apply();
    }

    public int getOfflineNoteBookNum() {
        return mParamPersisPreferences.getInt("OfflineNum", 0);
    }

    public void setOfflineNoteBookSuccessNum(int num) {
        mParamPersisPreferences.edit().putInt("OfflineSuccessNum", num).apply();
    }

    public int getOfflineNoteBookSuccessNum() {
        return mParamPersisPreferences.getInt("OfflineSuccessNum", -1);
    }

    /**
     * Example: 3 successes out of 4 notebooks give 3 * 100 / 4 = 75. The result is -1 when there
     * are no notebooks or no success count has been recorded.
     */
    public int getOfflineNoteBookSuccessPer() {
        int per = -1;
        int num = getOfflineNoteBookNum();
        if (num > 0) {
            int suc = getOfflineNoteBookSuccessNum();
            if (suc >= 0) {
                per = suc * 100 / num;
            }
        }
        return per;
    }

    public void addStartfromWeChatTimes() {
        incKey("StartfromWeChatTimes");
    }

    public void addSinglePhotoTimes(int times) {
        // Goes through incKey(String, int), so unlike incKeys it does not take lock.
        incKey("SinglePhotoTimes", times);
    }

    public void addMultiPhotoTimes(int times) {
        incKey("MultiPhotoTimes", times);
    }

    public int getPressLoginOnFirstPageTimes() {
        return mParamPersisPreferences.getInt("PressLoginOnFirstPageTimes", 0);
    }

    public void setPressLoginOnFirstPageTimes(int times) {
        mParamPersisPreferences.edit().putInt("PressLoginOnFirstPageTimes", times).apply();
    }

    public void addRecordTimes() {
        incKey("RecordTimes");
    }

    public int getRecordTimes() {
        return mPreference.getInt("RecordTimes", 0);
    }

    /**
     * Read-modify-write of a long outside lock. The unit is whatever callers pass; this method
     * only adds.
     */
    public void addTotalRecordTime(long recordTime) {
        long total = mPreference.getLong("TotalRecordTime", 0);
        total += recordTime;
        mPreference.edit().putLong("TotalRecordTime", total).apply();
    }

    public long getTotalRecordTime() {
        return mPreference.getLong("TotalRecordTime", 0);
    }

    /**
     * Integer division: for example, a total of 9000 over 4 recordings gives 2250. The result is 0
     * when there are no recordings.
     */
    public long getAvgRecordTime() {
        long avg = 0;
        long times = getRecordTimes();
        if (times > 0) {
            avg = getTotalRecordTime() / times;
        }
        return avg;
    }

    public void addStartUpTimes() {
        incKey("StartUpTimes");
    }

    public void addActivityTime(long duration) {
        long act = mPreference.getLong("ActivityTime", 0);
        act += duration;
        mPreference.edit().putLong("ActivityTime", act).apply();
    }

    public int getUseNewEditorTimes() {
        int times = mPreference.getInt("UseNewEditorTimes", 0);
        return times;
    }

    public int getUseOldEditorTimes() {
        int times = mPreference.getInt("UseOldEditorTimes", 0);
        return times;
    }

    /**
     * Example: 3 new-editor uses and 1 old give 100 * 3 / 4 = 75. The result is -1 when both
     * counts are zero, which avoids dividing by zero.
     */
    public int getUseNewEditorPer() {
        int per = -1;
        int oldTimes = getUseOldEditorTimes();
        int newTimes = getUseNewEditorTimes();
        int denominator = oldTimes + newTimes;
        if (denominator != 0) {
            per = 100 * newTimes / denominator;
        }
        return per;
    }

    public void addTodoListTimes() {
        incKey("AddTodoListTimes");
    }

    public void addTodoAtListTimes(int add) {
        incKeys(add, "AddTodoAtListTimes");
    }

    public void addTodoTimes() {
        incKey("AddTodoTimes");
    }

    public void addEnterTodoListAtEditorTimes() {
        incKey("EnterTodoListAtEditorTimes");
    }

    public void addEditTodoListTimes() {
        incKey("EditTodoListTimes");
    }

    public void addDeleteTodoTimes() {
        addEditTodoListTimes();
        incKey("DeleteTodoTimes");
    }

    public void addEditTodoTimes() {
        addEditTodoListTimes();
        incKey("EditTodoTimes");
    }

    public void addEnterAttachCenterTimes() {
        incKey("EnterAttachCenterTimes");
    }

    public void addWebClipNoteTimes() {
        incKey("WebClipNoteTimes");
    }

    public void addDeletePhotoTimes() {
        incKey("DeletePhotoTimes");
    }

    public void addSendToHomepageTimes() {
        incKey("SendToHomepageTimes");
    }

    public void addShareClearTimes() {
        incKey("ShareClearTimes");
    }

    public void addViewWeiboPicTimes() {
        incKey("ViewWeiboPicTimes");
    }

    public void addWeiboShareSuccessTimes() {
        incKey("WeiboShareSuccessTimes");
    }

    public void addEditTodoFromViewTimes() {
        incKey("EditTodoFromViewTimes");
    }

    public void addPressFollowWeiboTimes() {
        incKey("PressFollowWeiboTimes");
    }

    public void addViewNoteFromHomepageTimes() {
        incKey("ViewNoteFromHomepageTimes");
    }

    public void addLoginGuideTimes() {
        incKey("LoginGuideTimes");
    }

    public void addPressLoginFromGuideTimes() {
        incKey("PressLoginFromGuideTimes");
    }

    public void addAddTagThroughNoteTimes() {
        incKey("AddTagThroughNoteTimes");
    }

    public void addAddTagThroughListTimes() {
        incKey("AddTagThroughListTimes");
    }

    public void addStatusBarAddNoteTimes() {
        incKey("StatusBarAddNoteTimes");
    }

    public void addStatusBarLaunchNoteTimes() {
        incKey("StatusBarLaunchNoteTimes");
    }

    public void addStatusBarSettingTimes() {
        incKey("StatusBarSettingTimes");
    }

    public void addReceiveNoteMessageTimes() {
        incKey("ReceiveNoteMessageTimes");
    }

    public void addEnterNoteMessageTimes() {
        incKey("EnterNoteMessageTimes");
    }

    public void addReceivePushTimes() {
        incKey("ReceivePushTimes");
    }

    public void addViewPushTimes() {
        incKey("ViewPushTimes");
    }

    public void addRemoteLogoutTimes() {
        incKey("RemoteLogoutTimes");
    }

    public void addRemoteDeleteTimes() {
        incKey("RemoteDeleteTimes");
    }

    public void addSwitchAccountTimes() {
        incKey("SwitchAccountTimes");
    }

    public void addExpansionPageTimes() {
        incKey("ExpansionPageTimes");
    }

    public void addExpansionPayTimes() {
        incKey("ExpansionPayTimes");
    }

    public void addMonthPackTimes() {
        incKey("MonthPackTimes");
    }

    public void addYearPackTimes() {
        incKey("YearPackTimes");
    }

    /**
     * Keeps a semicolon-separated list of distinct message ids. For example, the list a;b stays
     * a;b when b is added again and becomes a;b;c when c is added. An empty list stores the id
     * alone.
     */
    public void addNotificationCenterOpen(String messageId) {
        String IdList = mPreference.getString("NotificationCenterOpen", "");
        if (!TextUtils.isEmpty(IdList)) {
            String[] ids = IdList.split(";");
            boolean exsited = false;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(messageId)) {
                    exsited = true;
                    break;
                }
            }
            if (!exsited) {
                IdList = IdList + ";" + messageId;
                mPreference.edit().putString("NotificationCenterOpen", IdList).apply();
            }
        } else {
            mPreference.edit().putString("NotificationCenterOpen", messageId + "").apply();
        }
    }
    /**
     * Builds a diagnostic line from the current user id, the local database names and an optional
     * reason. The line overwrites the previous one, so only the latest failure rides with the next
     * report.
     */
    public void addDefaultServerNotebookNotExistTimes(String failedReason){
        StringBuilder sb = new StringBuilder();
        sb.append("CurrentUserId: ")
          .append(mYNote.getUserId_2())
          .append(", localDbInfos: ")
          .append(mYNote.loadAllLoginUserMainDbNames());

        if(!TextUtils.isEmpty(failedReason)){
            sb.append(", failedReason: ")
              .append(failedReason);
        }

        mPreference.edit().putString("default_svr_nb_not_exit",sb.toString()).apply();
    }

    /**
     * A generic counter by name for callers without a dedicated method. A null name is ignored.
     */
    public void addTime(String itemName) {
        if (itemName != null) {
            int count = mPreference.getInt(itemName, 0);
            mPreference.edit().putInt(itemName, ++count).apply();
        }
    }

    public void addViewAccountTimes() {
        L.d(this, "update view account times");
        incKey("ViewAccountTimes");
    }

    public void addChangeHeadPicTimes() {
        L.d(this, "update change head picture times");
        incKey("ChangeHeadPicTimes");
    }

    public void addChangeNickNameTimes() {
        L.d(this, "update change nick name times");
        incKey("ChangeNickNameTimes");
    }

    public void addChangeGenderTimes() {
        L.d(this, "update change gender times");
        incKey("ChangeGenderTimes");
    }

    public void addChangeDistrictTimes() {
        L.d(this, "update change district times");
        incKey("ChangeDistrictTimes");
    }

    public void addChangeIntroductionTimes() {
        L.d(this, "update change introduction times");
        incKey("ChangeIntroductionTimes");
    }

    public void addLogoutTimes() {
        L.d(this, "update logout times");
        incKey("LogoutTimes");
    }

    public void addClickPrivacyOptionsTimes() {
        L.d(this, "update click privacy options times");
        incKey("ClickPrivacyOptionsTimes");
    }

    public void addClickNoteOptionsTimes() {
        L.d(this, "update click note option times");
        incKey("ClickNoteOptionsTimes");
    }

    public void addClickAboutYNoteTimes() {
        L.d(this, "update click about ynote times");
        incKey("ClickAboutYNoteTimes");
    }

    /**
     * Status flags are stored as ints 1 or 0. After a report, the write-back in onSucceed skips
     * zero deltas, so a flag that stayed 1 falls back to the seeded 0 until it is set again.
     */
    public void setTagStatus(boolean opened) {
        L.d(this, "update tag status");
        mPreference.edit().putInt("TagStatus", opened ? 1 : 0).apply();
    }

    public void setAttachCenterStatus(boolean opened) {
        L.d(this, "update attach center status");
        mPreference.edit().putInt("AttachCenterStatus", opened ? 1 : 0).apply();
    }

    public void setTodoListStatus(boolean opened) {
        L.d(this, "update todo list status");
        mPreference.edit().putInt("TodoListStatus", opened ? 1 : 0).apply();
    }

    /**
     * The NOS counters are reseeded by initPreference only while NOS is enabled.
     */
    public void addNosUploadTimes() {
        L.d(this, "addNosUploadTimes");
        incKey("uploadtimes_nos");
    }

    public void addNosUploadSuccTimes() {
        L.d(this, "addNosUploadSuccTimes");
        incKey("successtimes_nos");
    }

    public void addBannerAdClickTimes() {
        incKey("banner_ad_click_times");
    }

    public void addBannerAdCloseTimes() {
        incKey("banner_ad_close_times");
    }

    public void addScanEditTimes() {
        L.d(this, "addScanEditTimes");
        incKey("ScanEditTimes");
    }

    public void addScanRotateTimes() {
        L.d(this, "addScanRotateTimes");
        incKey("ScanRotateTimes");
    }


    public void addScanCorrectTimes() {
        L.d(this, "addScanCorrectTimes");
        incKey("ScanCorrectTimes");
    }

    public void addViewLatestTimes() {
        incKey("ViewLatestTimes");
    }

    public void addViewTotalTimes() {
        incKey("ViewTotalTimes");
    }

    public void addViewAllFileTimes() {
        incKey("ViewAllFileTimes");
    }

    public void addViewNoteTimes() {
        // Opening a note also counts toward ViewAllFileTimes, the total across notes, files and
        // pictures.
        incKey("ViewNoteTimes");
        addViewAllFileTimes();
    }

    public void addLatestViewNoteTimes() {
        incKey("LatestViewNoteTimes");
    }

    public void addTotalViewNoteTimes() {
        incKey("TotalViewNoteTimes");
    }

    public void addViewFileTimes() {
        // Bumps ViewFileTimes and the shared ViewFileAndPicTimes in one edit, and then
        // ViewAllFileTimes separately, so three counters grow per call.
        incKeys("ViewFileTimes", "ViewFileAndPicTimes");
        addViewAllFileTimes();
    }

    public void addViewPicTimes() {
        incKeys("ViewPicTimes", "ViewFileAndPicTimes");
        addViewAllFileTimes();
    }

    public void addViewNotePicTimes() {
        incKey("ViewNotePicTimes");
    }

    public void addLatestTextNoteTimes() {
        incKey("LatestTextNoteTimes");
    }

    public void addTotalTextNoteTimes() {
        incKey("TotalTextNoteTimes");
    }

    public void addUndoTimes() {
        incKey("UndoTimes");
    }

    public void addRedoTimes() {
        incKey("RedoTimes");
    }

    public void addDisOrderListTimes() {
        incKey("DisOrderListTimes");
    }

    public void addOrderListTimes() {
        incKey("OrderListTimes");
    }

    public void addLeftIndentTimes() {
        incKey("LeftIndentTimes");
    }

    public void addRightIndentTimes() {
        incKey("RightIndentTimes");
    }

    public void addBoldTimes() {
        incKey("BoldTimes");
    }

    public void addItalicsTimes() {
        incKey("ItalicsTimes");
    }

    public void addUnderlineTimes() {
        incKey("UnderlineTimes");
    }

    public void addStrikeoutTimes() {
        incKey("StrikeoutTimes");
    }

    public void addHightLightTimes() {
        incKey("HightLightTimes");
    }

    public void addLeftAlignedTimes() {
        incKey("LeftAlignedTimes");
    }

    public void addRightAlignedTimes() {
        incKey("RightAlignedTimes");
    }

    public void addCenterAlignedTimes() {
        incKey("CenterAlignedTimes");
    }

    public void addChangeSizeTimes() {
        incKey("ChangeSizeTimes");
    }

    public void addChangeColorTimes() {
        incKey("ChangeColorTimes");
    }

    public void sdkSaveCreateNoteTime(String appName) {
        sdkInc(appName, "create_note");
    }

    /**
     * Example: app cam with action create_note increments the key cam||create_note from its stored
     * value, or from 0, to one more. The read and write happen under sdkLock, so two bumps cannot
     * overlap.
     */
    private void sdkInc(String appName, String action) {
        synchronized (sdkLock) {
            String key = appName + SDK_STAT_SEPARATOR + action;
            int value = mSdkPreferences.getInt(key, 0);
            mSdkPreferences.edit().putInt(key, value + 1).apply();
        }
    }

    /**
     * Groups the SDK counters by app name. Keys without the separator, or with it at position 0,
     * are skipped; this includes this file's own last_report_time. Entries with a count of 0 or
     * below are dropped. The order of apps and actions follows HashMap iteration.
     */
    private ArrayList<SdkStatData> extractSdkStat() {
        HashMap<String, SdkStatData> items = new HashMap<>();
        if (mSdkPreferences != null) {
            Map<String, ?> sdkStatData = mSdkPreferences.getAll();
            for (Map.Entry<String, ?> item : sdkStatData.entrySet()) {
                String key = item.getKey();
                if (key != null) {
                    int index = key.lastIndexOf(SDK_STAT_SEPARATOR);
                    if (index > 0) {
                        String appName = key.substring(0, index);
                        // Splitting at the last separator means a key a||b||c gives the app name
                        // a||b and the action c.
                        String action = key.substring(appName.length() + SDK_STAT_SEPARATOR.length());
                        Object obj = item.getValue();
                        int num;
                        if (obj != null) {
                            num = (Integer) obj;
                        } else {
                            num = 0;
                        }
                        if (num > 0) {
                            SdkStatData sdkItem;
                            if (items.containsKey(appName)) {
                                sdkItem = items.get(appName);
                            } else {
                                sdkItem = new SdkStatData(appName);
                                items.put(appName, sdkItem);
                            }
                            sdkItem.addAction(action, num);
                        }
                    }
                }
            }
        }
        ArrayList<SdkStatData> list = new ArrayList<>();
        for (SdkStatData sd : items.values()) {
            list.add(sd);
        }
        return list;
    }

    /**
     * Holds one app's actions in two parallel lists, so index i of methodNames pairs with index i
     * of methodTimes. addAction keeps them the same length.
     */
    private class SdkStatData {
        public String appName;

        /**
         * 方法名
         */
        public ArrayList<String> methodNames = new ArrayList<>();

        /**
         * 方法对应的次数：methodName[i]->methodTimes[i]
         */
        public ArrayList<Integer> methodTimes = new ArrayList<>();

        public SdkStatData(String appName) {
            this.appName = appName;
        }

        public void addAction(String methodName, int methodTime) {
            this.methodNames.add(methodName);
            this.methodTimes.add(methodTime);
        }

        /**
         * Example: create_note with 3 and share with 1 give create_note:3;share:1. An app with no
         * actions yields an empty string.
         */
        public String toActionString() {
            if (methodNames == null || methodTimes == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < methodNames.size() - 1; i++) {
                sb.append(methodNames.get(i))
                        .append(":")
                        .append(methodTimes.get(i))
                        .append(";");
            }
            int lastItemIndex = methodNames.size() - 1;
            if (lastItemIndex >= 0) {
                sb.append(methodNames.get(lastItemIndex))
                        .append(":")
                        .append(methodTimes.get(lastItemIndex));
            }
            return sb.toString();
        }
    }

    public void setStartTime(long startTime) {
        // StartTime only grows: a value at or below the stored one is ignored. initPreference's
        // reseed to 0 lets it start over.
        if (startTime > getStartTime()) {
            mPreference.edit().putLong("StartTime", startTime).apply();
        }
    }

    private long getStartTime() {
        return mPreference.getLong("StartTime", 0);
    }

    private int getShowNeteasenewsBundleTimes() {
        return mPreference.getInt("ShowNeteasenewsBundleTimes", 0);
    }

    private int getNeteasenewsBundleTimes() {
        return mPreference.getInt("NeteasenewsBundleTimes", 0);
    }

    /**
     * Writes the timestamp that isEverReport, reportIfNecessary and StatDuration all read. It has
     * to run after initPreference, which clears it.
     */
    private void updateReportTime() {
        mPreference.edit().putLong("last_report_time", System.currentTimeMillis()).apply();
    }

    private long getLastReportTime() {
        return mPreference.getLong("last_report_time", 0);
    }

    /**
     * 24 hours in milliseconds, 86,400,000. Both the main report and the SDK report use it as
     * their minimum spacing.
     */
    private static final long REPORT_INTERVAL = 24 * 3600 * 1000;

    private String mImei = null;

    public boolean hasAccessedIMEI() {
        return !TextUtils.isEmpty(mImei);
    }

    /**
     * Uses the cached field first, then the stat file's imei key. With READ_PHONE_STATE granted it
     * tries the device id, then the SIM serial, then an MD5 of the wifi MAC plus a fixed suffix,
     * then the Android ID. IdUtils.genMachineCode is the last resort. The result is saved with a
     * blocking commit, but the key sits in the stat file that initPreference clears, so a later
     * process derives it again.
     */
    public String getIMEI() {
        if (TextUtils.isEmpty(mImei)) {
            mImei = mPreference.getString("imei", "");
            if (TextUtils.isEmpty(mImei)) {
                boolean granted = mYNote.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    TelephonyManager ts = (TelephonyManager) mYNote.getSystemService(Context.TELEPHONY_SERVICE);
                    mImei = ts.getDeviceId();
                    if (TextUtils.isEmpty(mImei)) {
                        mImei = ts.getSimSerialNumber();
                    }
                    if (TextUtils.isEmpty(mImei)) {
                        // A missing MAC comes back as a single space, which is not empty. The MD5
                        // step then still yields a value, and the Android ID step is skipped.
                        String who = getWiFiAddress();

                        if (!TextUtils.isEmpty(who)) {
                            mImei = who + "com.youdao.note.android";
                            mImei = getMD5Str(mImei);
                        }
                    }
                    if (TextUtils.isEmpty(mImei)) {
                        mImei = getAndroidId();
                    }
                }
                if (TextUtils.isEmpty(mImei)) {
                    mImei = IdUtils.genMachineCode();
                }
                mPreference.edit().putString("imei", mImei).commit();
            }
        }

        return mImei;
    }

    /**
     * Returns 32 lowercase hex digits, two per byte, with a leading zero added where needed; for
     * example, byte 0x0a becomes 0a. It returns an empty string when the digest could not be
     * computed.
     */
    private String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        byte[]byteArray = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
            byteArray = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuffer md5StrBuff = new StringBuffer();

        if (null != byteArray) {
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } else {
            return "";
        }

        return md5StrBuff.toString();
    }

    private String getWiFiAddress() {
        WifiManager wm = (WifiManager) mYNote.getSystemService(Context.WIFI_SERVICE);
        String s = wm.getConnectionInfo().getMacAddress();
        if (s == null) s = " ";
        return s;
    }

    private String getAndroidId() {
        String andorid_id = Settings.Secure.getString(mYNote.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (andorid_id == null) {
            andorid_id = "";
        }
        return andorid_id;
    }

    /**
     * Reads the ro.serialno system property through reflection on SystemProperties.get. Any
     * failure returns an empty string.
     */
    private String getSerial() {
        String ret = "";
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method get = c.getMethod("get", String.class);
            ret = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignore) {

        }
        return ret;
    }

    public String getScreenResolution() {
        // Gives height then width, the reverse of the resolution parameter in addGeneralParameter,
        // which gives width then height.
        return mHeight + "*" + mWidth;
    }

    public int getScreenWidth() {
        return mWidth;
    }

    private String mScreenTouch = "00000000";

    public void setScreenTouch(String screenTouch) {
        mScreenTouch = screenTouch;
    }

    /**
     * Combines the platform codename and release string, for example REL followed by the release
     * number on a final build.
     */
    public String getMid() {
        return Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    private void setKeys(String key, int value) {
        synchronized (lock) {
            mPreference.edit().putInt(key, value).apply();
        }
    }

    private void incKeys(String... keys) {
        incKeys(1, keys);
    }

    /**
     * Applies all keys in one editor and one apply under lock. Empty keys are skipped. A repeated
     * key counts only once, because each read sees the stored value: for example, A twice with A=2
     * gives 3, not 4.
     */
    private void incKeys(int num, String... keys) {
        if (keys != null && keys.length > 0) {
            synchronized (lock) {
                SharedPreferences.Editor editor = mPreference.edit();
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        int count = mPreference.getInt(key, 0) + num;
                        editor.putInt(key, count);
                    }
                }
                editor.apply();
            }
        }
    }

    /**
     * Returns the value of the ydict_vendor row from the shared-preference provider, or null when
     * there is no row or no cursor. The cursor is always closed in finally.
     */
    public String getBundleVendor() {
        final YNoteApplication ynote = YNoteApplication.getInstance();
        ContentResolver cr = ynote.getContentResolver();
        Uri uri = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
        String[] cols = new String[]{"key", "value"};
        Cursor c = cr.query(uri, cols, "key='ydict_vendor'", null, null);
        String v = null;
        try {
            if (c != null && c.moveToFirst()) {
                v = c.getString(c.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return v;
    }

    /**
     * Appends device and environment values for every report. bundle_vendor is included only when
     * the provider has one. size is in inches: for example, 1080 pixels at 480 dpi gives 2.25.
     */
    public void addGeneralParameter(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("imei", getIMEI()));
        params.add(new BasicNameValuePair("mid", getMid()));
        params.add(new BasicNameValuePair("level", DeviceInfoUtils.getDeviceLevel()));
        params.add(new BasicNameValuePair("location", getInstallLocation()));
        params.add(new BasicNameValuePair("net", getNetCondition()));
        params.add(new BasicNameValuePair("apn", getAPNName()));
        params.add(new BasicNameValuePair("username", mYNote.getUserName()));
        params.add(new BasicNameValuePair("login", getLoginMode()));
        params.add(new BasicNameValuePair("phoneVersion", "android"));
        params.add(new BasicNameValuePair("model", getModel()));
        params.add(new BasicNameValuePair("vendor", vendor));
        params.add(new BasicNameValuePair("first_vendor", firstInstallVendor));
        String bundle_vendor = getBundleVendor();
        if (bundle_vendor != null) {
            params.add(new BasicNameValuePair("bundle_vendor", bundle_vendor));
        }
        params.add(new BasicNameValuePair("keyfrom", mYNote.getKeyFrom()));
        params.add(new BasicNameValuePair("dpi", Integer.toString(mDensityDpi)));
        params.add(new BasicNameValuePair("resolution", mWidth + "*" + mHeight));
        params.add(new BasicNameValuePair("bg", String.valueOf(mYNote.inBackground())));
        params.add(new BasicNameValuePair("size", mWidth * 1.0 / mDensityDpi + "*" + mHeight * 1.0 / mDensityDpi));
        params.add(new BasicNameValuePair("os_arch", System.getProperty("os.arch")));
        params.add(new BasicNameValuePair("cpu_abi", Build.CPU_ABI));
    }

    public void addLoginDeviceParameter(List<NameValuePair> params) {
        String[] names = new String[]{"os", "os_ver", "device_name", "device_model", "device_id", "client_ver", "device_type"};
        // names and values are matched by index, so adding a field means adding to both arrays at
        // the same position.
        String[] values = new String[]{"android", "" + Build.VERSION.SDK_INT, Build.DEVICE, Build.MODEL, mYNote.getDeviceIdReader().getDeviceId(), mYNote.getPackageVersionName(), "android"};
        for (int i = 0; i < names.length; i++) {
            params.add(new BasicNameValuePair(names[i], values[i]));
        }
    }

    public String getLoginUrsParameter() {
        String[] names = new String[]{"systemName", "systemVersion", "resolution", "pdtVersion", "mac", "deviceType"};
        // Each pair is prefixed with &, so the result starts with & and can be appended directly
        // to an existing query. The mac field carries the getIMEI value.
        Object[] values = new Object[]{"android", Build.VERSION.SDK_INT, getScreenResolution(), mYNote.getPackageVersionName(), getIMEI(), "android"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            sb.append("&");
            NetworkUtils.appendParams(sb, names[i], values[i]);
        }

        return sb.toString();
    }

    public String getLoginDeviceParameter() {
        String[] names = new String[]{"os", "os_ver", "device_name", "device_model", "device_id", "client_ver", "device_type"};
        // Unlike addLoginDeviceParameter, device_name here is Build.MODEL rather than
        // Build.DEVICE.
        Object[] values = new Object[]{"android", Build.VERSION.SDK_INT, Build.MODEL, Build.MODEL, mYNote.getDeviceIdReader().getDeviceId(), mYNote.getPackageVersionName(), "android"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            sb.append("&");
            NetworkUtils.appendParams(sb, names[i], values[i]);
        }

        return sb.toString();
    }

    /**
     * A query-string form of the general parameters, with values concatenated as they are.
     * Compared with addGeneralParameter it leaves out level, username and bg.
     */
    public String getGeneralParameter() {
        StringBuilder param = new StringBuilder();
        param.append("imei=" + getIMEI() + "&");
        param.append("mid=" + getMid() + "&");
        param.append("net=" + getNetCondition() + "&");
        param.append("apn=" + getAPNName() + "&");
        param.append("login=" + getLoginMode() + "&");
        param.append("location=" + getInstallLocation() + "&");
        param.append("phoneVersion=android&");

        param.append("model=" + getModel() + "&");
        param.append("vendor=" + vendor + "&");
        param.append("first_vendor=" + firstInstallVendor + "&");
        String bundle_vendor = getBundleVendor();
        if (bundle_vendor != null) {
            param.append("bundle_vendor=" + bundle_vendor + "&");
        }
        param.append("keyfrom=" + mYNote.getKeyFrom() + "&");
        param.append("dpi=" + Integer.toString(mDensityDpi) + "&");
        param.append("resolution=" + mWidth + "*" + mHeight + "&");
        param.append("size=" + mWidth * 1.0 / mDensityDpi + "*" + mHeight * 1.0 / mDensityDpi + "&");
        param.append("os_arch=" + System.getProperty("os.arch") + "&");
        param.append("cpu_abi=" + Build.CPU_ABI);
        return param.toString();
    }

    public String getInstallLocation() {
        String location = "memory";
        PackageManager packageManager = mYNote.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mYNote.getPackageName(), 0);
            // Reports sdcard when the package is installed on external storage, and memory
            // otherwise, including when the lookup fails.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                location = "sdcard";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return location;
    }

    public void initPreference() {
        // Clearing and then seeding explicit zeros means every listed key is sent as 0 in the next
        // report, even if never touched. last_report_time is not seeded, so it stays gone until
        // updateReportTime runs.
        mPreference.edit().clear().apply();
        mPreference.edit().putLong("StartTime", 0).putLong("TotalRecordTime", 0).putLong("ActivityTime", 0)
                .putInt("CrashTimes", 0).putInt("ViewNoteTimes", 0).putInt("ViewListTimes", 0)
                .putInt("AddNotebookTimes", 0).putInt("RenameNotebookTimes", 0)
                .putInt("DeleteNotebookTimes", 0).putInt("GetAttachTimes", 0)
                .putInt("EditNoteTimes", 0).putInt("SearchNoteTimes", 0)
                .putInt("SearchHistoryTimes", 0).putInt("HistoryReeditTimes", 0)
                .putInt("AddNoteTimes", 0).putInt("WidgetAddTimes", 0)
                .putInt("IconNewTimes", 0).putInt("IconSyncTimes", 0)
                .putInt("IconNotebookTimes", 0).putInt("AddCameraTimes", 0)
                .putInt("AddPhotoTimes", 0).putInt("NpsSubmitTimes", 0)
                .putInt("CheckUpdateTimes", 0).putInt("AppListTimes", 0)
                .putInt("AppClickTimes", 0).putInt("HubMoreInfoTimes", 0)
                .putInt("HubHelpTimes", 0).putInt("HubDeleteTimes", 0)
                .putInt("HubUploadTimes", 0).putInt("NoteSycTimes", 0)
                .putInt("NoteSycSucTimes", 0).putInt("HubCameraTimes", 0)
                .putInt("PullDownSyncTimes", 0).putInt("StopSyncTimes", 0)
                .putInt("UpdateReminderAtLaunch", 0).putInt("PressUpdateAtLaunch", 0)
                .putInt("NeverRemindAtLaunch", 0).putInt("UpdateReminderAtQuit", 0)
                .putInt("PressUpdateAtQuit", 0).putInt("NeverRemindAtQuit", 0)
                .putInt("WeChatShareTimes", 0)
                .putInt("StartfromWeChatTimes", 0).putInt("WeChatShareSuccessTimes", 0)
                .putInt("SinglePhotoTimes", 0).putInt("MultiPhotoTimes", 0)
                .putInt("RecordTimes", 0).putInt("UseNewEditorTimes", 0).putInt("UseOldEditorTimes", 0)
                .putInt("StartUpTimes", 0).putInt("AddTodoListTimes", 0).putInt("AddTodoAtListTimes", 0)
                .putInt("AddTodoTimes", 0).putInt("EnterTodoListAtEditorTimes", 0)
                .putInt("EditTodoListTimes", 0).putInt("DeleteTodoTimes", 0)
                .putInt("EditTodoTimes", 0).putInt("EnterAttachCenterTimes", 0).putInt("ViewPhotoPageTimes", 0)
                .putInt("ViewMediaPageTimes", 0).putInt("ViewOtherAttachPageTimes", 0)
                .putInt("ViewNoteFromPhotoPageTimes", 0).putInt("ViewNoteFromMediaPageTimes", 0)
                .putInt("ViewNoteFromOtherAttachPageTimes", 0).putInt("OpenMediaTimes", 0)
                .putInt("OpenOtherAttachTimes", 0).putInt("WebClipNoteTimes", 0)
                .putInt("DeletePhotoTimes", 0).putInt("SavePhotoTimes", 0)
                .putInt("SendToHomepageTimes", 0).putInt("SavePhotoAtHubTimes", 0)
                .putInt("WeiboShareTimes", 0).putInt("ShareClearTimes", 0).putInt("ViewWeiboPicTimes", 0)
                .putInt("WeiboShareSuccessTimes", 0).putInt("EditTodoFromViewTimes", 0)
                .putInt("PressFollowWeiboTimes", 0).putInt("ViewNoteFromHomepageTimes", 0)
                .putInt("HomepageAddNoteTimes", 0).putInt("LoginGuideTimes", 0)
                .putInt("PressLoginFromGuideTimes", 0).putInt("EnterMoreAtAddTodoTimes", 0)
                .putInt("AddTagThroughNoteTimes", 0).putInt("EnterTagPageTimes", 0)
                .putInt("AddTagThroughListTimes", 0).putInt("StatusBarAddNoteTimes", 0)
                .putInt("StatusBarLaunchNoteTimes", 0).putInt("StatusBarSettingTimes", 0)
                .putInt("ReceiveNoteMessageTimes", 0).putInt("EnterNoteMessageTimes", 0)
                .putInt("ReceivePushTimes", 0).putInt("ViewPushTimes", 0)
                .putLong("HubUploadData", 0).putLong("HubDownloadData", 0)
                .putInt("EnterFavoriteNoteTimes", 0).putInt("HomeTextNoteTimes", 0)
                .putInt("HomePhotoNoteTimes", 0).putInt("HomeCameraNoteTimes", 0)
                .putInt("SdkNoteTimes", 0).putInt("SignTimes", 0)
                .putInt("DownloadSdkAppNum", 0).putInt("WeChatMomentsShareTimes", 0)
                .putInt("RemoteLogoutTimes", 0).putInt("RemoteDeleteTimes", 0)
                .putInt("SwitchAccountTimes", 0).putInt("ExpansionPageTimes", 0)
                .putInt("ExpansionPayTimes", 0).putInt("NotelifeTimes", 0)
                .putInt("ClearCacheTimes", 0).putInt("ExpansionFromVIP", 0)
                .putInt("ExpansionFromRenew", 0).putInt("ExpansionFromAttach", 0)
                .putInt("ExpansionFromSwithch", 0).putInt("ExpansionFromSpace", 0)
                .putInt("ExpansionFromTransit", 0).putInt("MonthPackTimes", 0)
                .putInt("YearPackTimes", 0).putInt("SwitchToNotebookTimes", 0)
                .putInt("ViewSidebarTimes", 0).putInt("ViewHubTimes", 0)
                .putInt("ViewSettingsTimes", 0).putInt("ViewAccountTimes", 0)
                .putInt("ChangeHeadPicTimes", 0).putInt("ChangeNickNameTimes", 0)
                .putInt("ChangeGenderTimes", 0).putInt("ChangeDistrictTimes", 0)
                .putInt("ChangeIntroductionTimes", 0).putInt("ClickSwitchAccountTimes", 0)
                .putInt("ClickPrivacyOptionsTimes", 0).putInt("ClickNoteOptionsTimes", 0)
                .putInt("ClickAboutYNoteTimes", 0).putInt("TagStatus", 0)
                .putInt("AttachCenterStatus", 0).putInt("TodoListStatus", 0)
                .putInt("LogoutTimes", 0).putInt("HyPushBindTimes", 0)
                .putInt("HyPushBindFailedTimes", 0).putInt("banner_ad_click_times", 0)
                .putInt("banner_ad_close_times", 0).putInt("ScanEditTimes", 0)
                .putInt("ScanRotateTimes", 0).putInt("ScanCorrectTimes", 0).putInt("ViewNoteTabTimes", 0)
                .putInt("ViewGroupTimes", 0).putInt("ViewLatestTimes", 0).putInt("ViewTotalTimes", 0)
                .putInt("ViewAllFileTimes", 0).putInt("LatestViewNoteTimes", 0).putInt("TotalViewNoteTimes", 0)
                .putInt("ViewFileTimes", 0).putInt("ViewFileAndPicTimes", 0).putInt("LatestViewFileAndPicTimes", 0)
                .putInt("TotalViewFileAndPicTimes", 0).putInt("ViewPicTimes", 0).putInt("ViewNotePicTimes", 0)
                .putInt("AddFileTimes", 0).putInt("AddNoteTimes", 0)
                .putInt("AppAddTimes", 0).putInt("SendNoteToAddTimes", 0)
                .putInt("SendFileToAddTimes", 0).putInt("TextNoteTimes", 0)
                .putInt("LatestTextNoteTimes", 0).putInt("TotalTextNoteTimes", 0)
                .putInt("BannerShareTimes", 0).putInt("SettingsViewAccountTimes", 0)
                .putInt("FavFileTimes", 0).putInt("MoveFileTimes", 0)
                .putInt("DeleteFileTimes", 0).putInt("NoteDetailTimes", 0)
                .putInt("RefreshFileFile", 0)
                .putInt("ShareFileTimes", 0).putInt("RenameFileFile", 0)
                .putInt("OpenFilePasswordTimes", 0).putInt("OpenOnThirdTimes", 0).putInt("ViewOriPicTimes", 0)
                .putInt("ChangeFolderTimes", 0).putInt("OpenOfflineTimes", 0)
                .putInt("OpenFolderPasswordTimes", 0).putInt("ShareFolderTimes", 0)
                .putInt("RenameFolderTimes", 0).putInt("MoveFolderTimes", 0)
                .putInt("DeleteFolderTimes", 0).putInt("AddFolderTimes", 0)
                .putInt("SearchTimes", 0).putInt("ClearSearchHistoryTimes", 0)
                .putInt("ScanPicTimes", 0).putInt("ViewFileFromTagTimes", 0)
                .putInt("HomeScanTimes", 0).putInt("SendToAddTimes", 0)
                .putInt("ViewAttachTimes", 0).putInt("QQShareTimes", 0)
                .putInt("QzoneShareTimes", 0).putInt("MoreShareTimes", 0)
                .putInt("AddUploadFileTimes", 0).putInt("AddScanTimes", 0)
                .putInt("ClickGroupTimes", 0).putInt("ClickGroupNotificationTimes", 0).putInt("ClickNewGroupTimes", 0)
                .putInt("ClickGroupFileTimes", 0).putInt("ClickCreateTimes", 0).putInt("ReadModeTimes", 0)
                .putInt("ClickGroupHelpTimes", 0).putInt("ScreenAdTimes", 0).putInt("ScreenAdClickTimes", 0)
                .putInt("ScreenAdCloseTimes", 0).putInt("ScreenAdShareTimes", 0)
                .putInt("UndoTimes", 0).putInt("RedoTimes", 0).putInt("DisOrderListTimes", 0)
                .putInt("OrderListTimes", 0).putInt("LeftIndentTimes", 0).putInt("RightIndentTimes", 0)
                .putInt("BoldTimes", 0).putInt("ItalicsTimes", 0).putInt("UnderlineTimes", 0)
                .putInt("StrikeoutTimes", 0).putInt("HightLightTimes", 0).putInt("LeftAlignedTimes", 0)
                .putInt("RightAlignedTimes", 0).putInt("CenterAlignedTimes", 0).putInt("ChangeSizeTimes", 0)
                .putInt("ChangeColorTimes", 0).putInt("UploadPhotoTimes", 0).putInt("HandWriteTimes", 0)
                .putInt("AudioNoteTimes", 0).putInt("co_banner_ad_close_times", 0)
                .putInt("co_banner_ad_click_times", 0).putInt("co_banner_ShareTimes", 0).putInt("TwoDimensionCodeShareTimes", 0)
                .putInt("CooperateShareTimes", 0).putInt("PrivateChatShareTimes", 0).putInt("CopyURLTimes", 0)
                .putInt("ViewMeTimes", 0).putInt("VipTimes", 0).putInt("ViewPDFTimes", 0)
                .putInt("EnterMessageCenterTimes", 0).putInt("ReceiveMessageCenterPushTimes", 0)
                .putInt("ViewMessageCenterPushTimes", 0).putInt("ViewJSTimes", 0).putInt("WechatPayTimes", 0)
                .putInt("AliPayTimes", 0).putInt("ScreenVIPTimes", 0).putInt("DeleteMyShareTimes", 0)
                .putInt("ShareMyShareTimes", 0).putInt("SaveMyShareTimes", 0).putInt("FavMyShareTimes", 0)
                .putInt("ViewMarkdownTimes", 0).putInt("MarkdownTimes", 0).putInt("EditMarkdownTimes", 0)
                .putInt("MdHeaderTimes", 0).putInt("MdBoldTimes", 0).putInt("MdHorizontalRuleTimes", 0)
                .putInt("MdQuoteTimes", 0).putInt("MdLinkTimes", 0).putInt("MdDisorderedListTimes", 0)
                .putInt("ViewMyShareTimes", 0).putInt("AccessWithHttpTimes", 0).putInt("BackgroundTimes", 0)
                .putInt("VIPBackgroundTimes", 0).putInt("MyFileHistoryTimes", 0).putInt("HistoryVIPTimes", 0)
                .putInt("PicShareTimes", 0).putInt("PicShareToWeChatTimes", 0)
                .putInt("PicShareToWeChatMomentsTimes", 0).putInt("PicShareToWeiboTimes", 0)
                .putInt("CopyURLAddNoteTimes", 0).putInt("ASROpenNoteTimes", 0)
                .putInt("ASRExportTimes", 0).putInt("ASRAppendRecordTimes", 0)
                .putInt("ASREditContentTimes", 0).putInt("ASRDetachRecordTimes", 0)
                .putInt("ASRPauseRecordTimes", 0).putInt("ASRRecordTimes", 0)
                .putInt("ASRStopRecordTimes", 0).putInt("ASRStartPlayTimes", 0)
                .putInt("ASRStopPlayTimes", 0).putInt("ASRLeftControlTimes", 0)
                .putInt("ASRCreateNoteTimes", 0).putInt("ShowNeteasenewsBundleTimes", 0)
                .putInt("NeteasenewsBundleTimes", 0).putInt("HomePageASRCreateNoteTimes", 0)
                .putInt("PlusASRCreateNoteTimes", 0).putInt("SharelinksAddMyShareTimes", 0)
                .putInt("EditMyShareTimes", 0).putInt("ShowUpdateTimes", 0).putInt("ClickUpdateTimes", 0)
                .putInt("OpenCommentsTimes", 0).putInt("AddCommentsTimes", 0).putInt("MyShareFileHistoryTimes", 0)
                .putInt("MyShareShowUpdateTimes", 0).putInt("MyShareClickUpdateTimes", 0)
                .putInt("MyShareOpenCommentsTimes", 0)
                .apply();
        // The NOS counters are seeded only while NOS is enabled, so they show up as zeros only in
        // that case.
        if (mYNote.isNOSEnabled()) {
            mPreference.edit()
                    .putInt("uploadtimes_nos", 0)
                    .putInt("successtimes_nos", 0)
                    .apply();
        }
        // Runs after the seed so its -1 values overwrite the zeros on older platforms.
        checkNotificationShortCut();
    }

    /**
     * Also removes the SDK file's last_report_time, so the next sdkReportIfNecessory call reports
     * immediately.
     */
    public void initSdkPreference() {
        mSdkPreferences.edit().clear().apply();
    }

    private void checkNotificationShortCut() {
        // Below API level 11 the two status-bar counters are set to -1, marking them as not
        // applicable there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mPreference.edit().putInt("StatusBarLaunchNoteTimes", -1)
                    .putInt("StatusBarSettingTimes", -1).apply();
        }
    }

    static {
        try {
            // loadLibSuccess is declared below with no initializer, so the value set in this block
            // is kept. Adding an initializer to that field would overwrite it, because static
            // initializers run in text order.
            System.loadLibrary("ynote_lib");
            loadLibSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            loadLibSuccess = false;
        }
    }

    private static boolean loadLibSuccess;

    /**
     * The native methods need the library. Callers in this class add vCode only when
     * loadLibSuccess is true, since a call without the library throws UnsatisfiedLinkError.
     */
    public native String getVerifcationCode();

    public native String getKey(int index);

    public native String digest(String text);

    public String aesDecryptInfo(String info) {
        return EncryptUtils.aesDecryptInfo(info);
    }
    public void addBindHyPushTimes() {
        incKey("HyPushBindTimes");
    }

    public void addBindHyPushFailedTimes(String reason) {
        // Counts the failure in the stat file and also passes the reason to the op logger, which
        // the counter alone does not keep.
        incKey("HyPushBindFailedTimes");
        getOpLogger().bindHyPushServerFailed(reason);
    }

    public void umengEventLog(Context ctx,String eventID) {
        // MobclickAgent events are sent only while the application enables this logging; otherwise
        // the call does nothing.
        if (mYNote.uMengLogEnabled()) {
            MobclickAgent.onEvent(ctx, eventID);
        }
    }

    public void umengEventLog(Context ctx,String eventID,int value) {
        if (mYNote.uMengLogEnabled()) {
            MobclickAgent.onEvent(ctx, eventID,value);
        }
    }

    private void incKey(String key) {
        incKey(key, 1);
    }

    /**
     * A single-key bump without lock. It uses getInt, so a key stored as a long would throw
     * ClassCastException here.
     */
    private void incKey(String key, int num) {
        if (!TextUtils.isEmpty(key)) {
            int count = mPreference.getInt(key, 0) + num;
            mPreference.edit().putInt(key, count).apply();
        }
    }

    /**
     * The long overload is picked when num is a long. It must not share keys with the int
     * counters, since SharedPreferences rejects reading a value as the other type.
     */
    private void incKey(String key, long num) {
        if (!TextUtils.isEmpty(key)) {
            long count = mPreference.getLong(key, 0) + num;
            mPreference.edit().putLong(key, count).apply();
        }
    }

    /**
     * Builds an HTML-style listing with <br/> separators: status values, then device values, then
     * every stat entry. Going through addStatusParameter also rewrites DefaultAlbumStatus as a
     * side effect.
     */
    public String dumpStatistics() {
        StringBuilder sb = new StringBuilder();
        final List<NameValuePair> status = new ArrayList<>();
        addStatusParameter(status);
        for (NameValuePair nvp : status) {
            dumpKeyValue(sb, nvp.getName(), nvp.getValue());
        }
        dumpKeyValue(sb, "imei", getIMEI());
        dumpKeyValue(sb, "mid", getMid());
        dumpKeyValue(sb, "net", getNetCondition());
        dumpKeyValue(sb, "apn", getAPNName());
        dumpKeyValue(sb, "login", getLoginMode());
        dumpKeyValue(sb, "level", DeviceInfoUtils.getDeviceLevel());
        dumpKeyValue(sb, "location", getInstallLocation());
        dumpKeyValue(sb, "phoneVersion", "android");
        dumpKeyValue(sb, "model", getModel());
        dumpKeyValue(sb, "vendor", vendor);
        dumpKeyValue(sb, "first_vendor", firstInstallVendor);
        dumpKeyValue(sb, "keyfrom", mYNote.getKeyFrom());
        dumpKeyValue(sb, "dpi", Integer.toString(mDensityDpi));
        dumpKeyValue(sb, "resolution", mWidth + "*" + mHeight);
        dumpKeyValue(sb, "size", mWidth * 1.0 / mDensityDpi + "*" + mHeight * 1.0 / mDensityDpi);
        Map<String, ?> data = mPreference.getAll();
        for (Map.Entry<String, ?> item : data.entrySet()) {
            dumpKeyValue(sb, item.getKey(), item.getValue().toString());
        }
        return sb.toString();
    }

    /**
     * A newline-separated device summary. It adds the passcode and auto-sync flags but no stat
     * counters.
     */
    public String dumpDeviceCondition() {
        StringBuilder sb = new StringBuilder();
        dumpKeyValueLn(sb, "imei", getIMEI());
        dumpKeyValueLn(sb, "mid", getMid());
        dumpKeyValueLn(sb, "phoneVersion", "android");
        dumpKeyValueLn(sb, "model", getModel());
        dumpKeyValueLn(sb, "vendor", vendor);
        dumpKeyValueLn(sb, "first_vendor", firstInstallVendor);
        dumpKeyValueLn(sb, "keyfrom", mYNote.getKeyFrom());
        dumpKeyValueLn(sb, "dpi", Integer.toString(mDensityDpi));
        dumpKeyValueLn(sb, "resolution", mWidth + "*" + mHeight);
        dumpKeyValueLn(sb, "PassCodeStatus", mYNote.isPinlockEnable() ? "1" : "0");
        dumpKeyValueLn(sb, "AutoSyncStatus", mYNote.getAutoSyncPeriod() > 0 ? "1" : "0");
        dumpKeyValueLn(sb, "size", mWidth * 1.0 / mDensityDpi + "*" + mHeight * 1.0 / mDensityDpi);

        return sb.toString();
    }

    private void dumpKeyValueLn(StringBuilder sb, String key, String data) {
        sb.append(key + "=" + data + "\n");
    }

    private void dumpKeyValue(StringBuilder sb, String key, String data) {
        sb.append(key + "=" + data + "<br/>");
    }

    private int getTagNum() {
        final DataSource ds = mYNote.getDataSource();
        // Returns 0 when no data source is available yet.
        return ds != null ? ds.getTagAccessor().getTags().size() : 0;
    }

    /**
     * True when any action listed in SettingEntryFragment has its key, with the quickshortcut
     * suffix, set in the default preferences.
     */
    private boolean checkHomeShortCutStatus() {
        String actions[] = SettingEntryFragment.actions;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mYNote);
        boolean status = false;
        for (int i = 0; i < actions.length; i++) {
            if (sp.getBoolean(actions[i] + "quickshortcut", false)) {
                status = true;
                break;
            }
        }

        return status;
    }

    private String getFontStatus() {
        String status = "norm";
        String usedFontName = mYNote.getUsedFontParam();
        // Maps known font names to short report codes. Any other name reports norm.
        if (usedFontName.equals("HYZhuanShuF")) {
            status = "zhuanti";
        } else if (usedFontName.equals("HYShouJinShuJ")) {
            status = "shoujin";
        } else if (usedFontName.equals("HYNanGongJ")) {
            status = "nangong";
        } else if (usedFontName.equals("LTHYSZK")) {
            status = "lanting";
        }
        return status;
    }

    private boolean getReadingPasswordStatus() {
        String password = null;
        // Reads the user meta twice. A missing meta or an empty password both count as no reading
        // password.
        if (mYNote.getDataSource().getUserMeta() != null) {
            password = mYNote.getDataSource().getUserMeta().getPassword();
        }
        boolean enablePassword = false;
        if (!TextUtils.isEmpty(password)) {
            enablePassword = true;
        }

        return enablePassword;
    }

    private boolean getWebNotifyStatus() {
        boolean webNotify = false;
        if (mYNote.getDataSource().getUserMeta() != null) {
            webNotify = mYNote.getDataSource().getUserMeta().isWebNotify();
        }
        return webNotify;
    }

    private boolean getDeviceNotifyStatus() {
        boolean machineNotify = false;
        if (mYNote.getDataSource().getUserMeta() != null) {
            machineNotify = mYNote.getDataSource().getUserMeta().isDeviceNotify();
        }
        return machineNotify;
    }

    /**
     * Describes the current settings, not counters. Values are 1 or 0, and -1 when a setting does
     * not apply, such as when logged out. Both branches also write DefaultAlbumStatus as -1 into
     * the stat file.
     */
    private void addStatusParameter(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("SyncSuccessPer", "" + getSycSucPer()));
        params.add(new BasicNameValuePair("FavoriteFileNum", "" + mYNote.getFavoriteNotesNum()));
        params.add(new BasicNameValuePair("OfflineWiFiStatus", mYNote.isDownNoteBookOnlyUnderWifi() ? "1" : "0"));
        params.add(new BasicNameValuePair("OfflineNum", "" + getOfflineNoteBookNum()));
        params.add(new BasicNameValuePair("OfflineSuccessNum", "" + getOfflineNoteBookSuccessNum()));
        params.add(new BasicNameValuePair("OfflineSuccessPer", "" + getOfflineNoteBookSuccessPer()));
        params.add(new BasicNameValuePair("PressLoginOnFirstPageTimes", "" + getPressLoginOnFirstPageTimes()));
        params.add(new BasicNameValuePair("UseNewEditorPer", "" + getUseNewEditorPer()));
        params.add(new BasicNameValuePair("StatusBarStatus", mYNote.getNotificationShortCutChecked() ? "1" : "0"));
        params.add(new BasicNameValuePair("TagNum", "" + getTagNum()));
        params.add(new BasicNameValuePair("HomeShortcutStatus", checkHomeShortCutStatus() ? "1" : "0"));
        params.add(new BasicNameValuePair("FontStatus", getFontStatus()));
        params.add(new BasicNameValuePair("PassWordStatus", getReadingPasswordStatus() ? "1" : "0"));
        params.add(new BasicNameValuePair("SdkAppNum", "" + getThirdPartyAppNum()));
        params.add(new BasicNameValuePair("MultiAccountStatus", AccountUtils.isCurrentAccountBinded() ? "1" : "0"));
        params.add(new BasicNameValuePair("WebRemindStatus", getWebNotifyStatus() ? "1" : "0"));
        params.add(new BasicNameValuePair("NewMachineRemindStatus", getDeviceNotifyStatus() ? "1" : "0"));
        params.add(new BasicNameValuePair("ExpansionPayStatus", mYNote.isSeniorAccount() ? "1" : "0"));
        params.add(new BasicNameValuePair("DeviceType", mYNote.isDevicePad() ? "1" : "0"));
        // 消息接收状态
        params.add(new BasicNameValuePair("MsgReveiveStatus", mYNote.getNotificationCenterArea() ? "1" : "0"));
        params.add(new BasicNameValuePair("ViewSummaryStatus", YDocGlobalListConfig.getInstance().getBrowserListMode().getCode()));
        params.add(new BasicNameValuePair("OrderType", YDocGlobalListConfig.getInstance().getBrowserSortMode().getCode()));

        if (mYNote.isDevicePad()) {
            // SingleBoxStatus is the inverse of the double-handwrite setting, read from the pad or
            // phone variant according to the device type.
            params.add(new BasicNameValuePair("SingleBoxStatus", mYNote.padUseDoubleHandwrite() ? "0" : "1"));
        } else {
            params.add(new BasicNameValuePair("SingleBoxStatus", mYNote.phoneDoubleHandwrite() ? "0" : "1"));
        }

        if (mYNote.isLogin()) {
            params.add(new BasicNameValuePair("PassCodeStatus", mYNote.isPinlockEnable() ? "1" : "0"));
            params.add(new BasicNameValuePair("AutoSyncStatus", mYNote.getAutoSyncPeriod() > 0 ? "1" : "0"));
            // 增加群消息通知设置统计
            params.add(new BasicNameValuePair("GroupMsgSettingsStatus", mYNote.getGroupCorpNotification() ? "1" : "0"));
            // WifiSyncStatus is sent only as 1 or 0 while auto sync has a period. Otherwise it is
            // -1.
            if (mYNote.getAutoSyncPeriod() > 0) {
                params.add(new BasicNameValuePair("WifiSyncStatus", mYNote.syncOnlyUnderWifi() ? "1" : "0"));
            } else {
                params.add(new BasicNameValuePair("WifiSyncStatus", "-1"));
            }
            params.add(new BasicNameValuePair("HubStatus", "0"));
            params.add(new BasicNameValuePair("HubWifiStatus", "-1"));
            mPreference.edit().putString("DefaultAlbumStatus", "-1").apply();
        } else {
            params.add(new BasicNameValuePair("PassCodeStatus", "-1"));
            params.add(new BasicNameValuePair("AutoSyncStatus", "-1"));
            params.add(new BasicNameValuePair("WifiSyncStatus", "-1"));
            params.add(new BasicNameValuePair("HubStatus", "-1"));
            params.add(new BasicNameValuePair("HubWifiStatus", "-1"));
            mPreference.edit().putString("DefaultAlbumStatus", "-1").apply();
        }
    }

    public void addVerificationCodeParam(List<NameValuePair> params) {
        if (loadLibSuccess) {
            params.add(new BasicNameValuePair("vCode", getVerifcationCode()));
        }
    }

    /**
     * SDK report gate: cleared under sdkLock when a send starts and set back in doSendSdkReport's
     * finally, so there is at most one SDK upload at a time.
     */
    private static boolean sSdkReportAvailable = true;

    private void updateSdkReportTime() {
        mSdkPreferences.edit().putLong("last_report_time", System.currentTimeMillis()).apply();
    }

    private long getLastSdkReportTime() {
        return mSdkPreferences.getLong("last_report_time", 0);
    }

    /**
     * Reads the SDK file but takes the main lock, not sdkLock.
     */
    private boolean isSdkEverReport() {
        synchronized (lock) {
            return mSdkPreferences.getLong("last_report_time", 0) > 0;
        }
    }

    public void sdkReportIfNecessory() {
        boolean needReport = false;
        // Reports when the SDK file has no stamp, as after initSdkPreference, or when the stamp is
        // more than 24 hours old.
        if (!isSdkEverReport()) {
            needReport = true;
        } else {
            if (System.currentTimeMillis() - getLastSdkReportTime() > REPORT_INTERVAL) {
                needReport = true;
            }
        }

        if (needReport) {
            sendSdkReport();
        }
    }

    /**
     * Runs the upload on a new thread because doSendSdkReport makes blocking requests. A call
     * while one is running does nothing.
     */
    public void sendSdkReport() {
        synchronized (sdkLock) {
            if (sSdkReportAvailable) {
                sSdkReportAvailable = false;
                Thread t =
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doSendSdkReport();
                            }
                        });
                t.start();
            }
        }
    }

    /**
     * Posts the extraArgs name and value pairs to the ilogrpt third-party API.
     */
    private class SdkReportTask extends FormPostHttpRequest<Boolean> implements Consts.APIS {

        public SdkReportTask(Object[] extraArgs) {
            super(NetworkUtils.getYNoteMAPI("ilogrpt", "third-party", null), extraArgs);
        }
    }

    /**
     * Sends one blocking request per app. On success it removes exactly the keys that app
     * reported; after a failure the keys stay for a later run. The SDK timestamp is updated even
     * if some apps failed, so a retry waits for the next interval.
     */
    private void doSendSdkReport() {
        try {
            L.d(this, "doSendSdkReport");
            ArrayList<SdkStatData> list = extractSdkStat();
            L.d(this, "doSendSdkReport, list.size = " + list.size());
            SdkReportTask task;
            for (int i = 0; i < list.size(); i++) {
                SdkStatData data = list.get(i);
                Object[] extraArgs = {"AppName", data.appName, "Operation", data.toActionString()};
                L.d(this, "doSendSdkReport extraArgs, AppName = " + data.appName + ", Operation = " + data.toActionString());
                task = new SdkReportTask(extraArgs);
                task.syncExecute();
                if (task.isSucceed()) {
                    SharedPreferences.Editor editor = mSdkPreferences.edit();
                    for (int j = 0; j < data.methodNames.size(); j++) {
                        String key = data.appName + SDK_STAT_SEPARATOR + data.methodNames.get(j);
                        editor.remove(key);
                    }
                    editor.apply();
                }
            }
            updateSdkReportTime();
        } catch (Exception e) {
            e.printStackTrace();
            L.d(e, "do send sdk report fail exception catched");
        } finally {
            sSdkReportAvailable = true;
        }
    }

    public void addThirdPartyFromTimes(String source) {
        // Counts launches by source in the third-party file. The main report sends these counts
        // and clears them once it succeeds.
        if (!TextUtils.isEmpty(source)) {
            int count = mThirdPartyPreferences.getInt(source, 0);
            mThirdPartyPreferences.edit().putInt(source, count + 1).apply();
        }
    }

    public void clearThirdPartyPreferences() {
        // Called after each successful main report. It discards every source count, including any
        // added while the upload ran.
        mThirdPartyPreferences.edit().clear().apply();
    }

}
