/*
 * Shows the launch screen, gates first use behind the usage-policy dialog and runtime permissions,
 * and then opens MainActivity. onCreate runs showSplashScreen, which shows a stored splash image
 * or requests an ad that returns through showAd and onViewClick, and then runs doCheckProcess,
 * which leads through the permission check to afterSystemPermissionChecked. The 2 s count-down,
 * the 3.2 s ad count-down, a skip tap, a return from a linked page and the error path all call
 * launchMainIfReady. That call waits until mPendingCount is zero and storage is granted. When
 * other activities are already in the task, the screen just finishes itself.
 */
package com.youdao.note.activity2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.ad.YouDaoSplashAd;
import com.youdao.note.data.SplashScreenConfig;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.logic.AppUseWarningHelper;
import com.youdao.note.systempermission.SystemPermissionChecker;
import com.youdao.note.utils.L;
import com.youdao.note.utils.NeteaseExchangeUtils;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.note.DefaultNoteGenerator;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashActivity extends Activity implements YouDaoSplashAd.CheckSplashAdListener {

    /**
     * Request codes for the pages opened from the splash or ad, and for the permission request;
     * onActivityResult uses them to pick between launching and checking again.
     */
    private static final int REQUEST_CODE_FROM_SPLASH = 82;
    private static final int REQUEST_CODE_SYSTEM_PERMISSION = 94;
    /**
     * Ticks come once a second, so the label counts down in whole seconds.
     */
    private static final long TIME_INTERVAL_FOR_COUNT_DOWN = 1000L;

    private YNoteApplication mYNote;

    private TextView countDownView;
    private TextView seniorRmAdView;
    private MyCountDownTimer countDownTimer;
    private MyCountDownTimer adCountDownTimer;
    /**
     * isSplashShowed and a zero mPendingCount must both hold before the count-down starts.
     * isCountDownReady keeps the 2 s timer from being created twice, and isLaunchMainAlready keeps
     * MainActivity from being started twice.
     */
    private boolean isSplashShowed;
    private final AtomicInteger mPendingCount = new AtomicInteger(0);
    private boolean isCountDownReady;
    private boolean isLaunchMainAlready;
    /**
     * Keeps the decoded splash bitmap so onDestroy can recycle it.
     */
    private Bitmap bm;

    private SystemPermissionChecker mSystemPermissionChecker;

    public SplashActivity() {
        // The application instance is taken in the constructor, so it is available before
        // onCreate.
        mYNote = YNoteApplication.getInstance();
        this.isSplashShowed = false;
        this.isCountDownReady = false;
        this.isLaunchMainAlready = false;
    }

    public void initCacheIfNeed() {
        mYNote.initCache();
    }

    /**
     * 检测当前任务栈中Activity数量，当只有当前Activity的时候返回1
     *
     * @param context 上下文
     * @return 当前任务栈中Activity数量，当只有当前Activity的时候返回1
     */
    public static int getActivitiesInCurrentRunningTasks(Context context) {
        // getRunningTasks(1) returns the top task. A numActivities of 1 means this splash is the
        // only activity; more means it was started on top of an already running app.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int result = manager.getRunningTasks(1).get(0).numActivities;
        L.d(context, "manager.getRunningTasks(1).get(0).numActivities=" + result);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        mSystemPermissionChecker = new SystemPermissionChecker();
        // READ_PHONE_STATE is asked for only while the IMEI has never been read; storage is always
        // on the list.
        if (!mYNote.getLogRecorder().hasAccessedIMEI()) {
            mSystemPermissionChecker.addPermissionToCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        } else {
            mSystemPermissionChecker.addPermissionToCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        setContentView(R.layout.splash_screen);

        // The splash is shown before the policy dialog, so the image stays behind the dialog while
        // the user reads it.
        showSplashScreen();
        doCheckProcess();
        //检测用户阅读政策之后上报一次有道云笔记的活跃度信息
        NeteaseExchangeUtils.reportYnoteActiveIfNeed();
    }

    private void doCheckProcess() {
        // Three outcomes. An allowed user with other activities in the task gets a finish. A user
        // who is not yet allowed sees the policy dialog, where accepting leads to the permission
        // check and refusing finishes. An allowed user alone in the task goes straight to the
        // permission check.
        boolean isAllowToUserApp = false;
        if (mYNote.isShowWarningDialogAlready() || mYNote.isFullLicense()) {
            isAllowToUserApp = true;
        }
        //先判断是否已经使用过新政策弹框，或者用户已经是VIP状态。如果都满足，再判断当前是否只有一个Activity
        if ((isAllowToUserApp) && getActivitiesInCurrentRunningTasks(SplashActivity.this) != 1) {
            // finish is posted rather than called directly, so it runs after onCreate returns.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //如果当前是单任务模式重新启动了SplashActivity ,需要关闭这个Activity
                    finish();
                }
            });
        } else if (!isAllowToUserApp) {
            AppUseWarningHelper appUseWarningHelper = new AppUseWarningHelper(SplashActivity.this);
            appUseWarningHelper.showAppUseWarningDialog(new AppUseWarningHelper.ActionListener() {

                @Override
                public void onRefuse() {
                    finish();
                }

                @Override
                public void onAccept() {
                    //用户已经阅读政策且同意，需要检测权限，然后再执行检测动作
                    checkSystemPermissions();
                    //检测用户阅读政策之后上报一次有道云笔记的活跃度信息
                    NeteaseExchangeUtils.reportYnoteActiveIfNeed();
                }
            });
        } else {
            checkSystemPermissions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired in onResume and onPause, and both run only when
        // logging is enabled.
        if (mYNote.uMengLogEnabled()) {
            MobclickAgent.onPageStart(this.getClass().getName());
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mYNote.uMengLogEnabled()) {
            MobclickAgent.onPageEnd(this.getClass().getName());
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onDestroy() {
        if (bm != null && !bm.isRecycled()) bm.recycle(); // 避免内存中以 Bitmap 形式加载一个大图引起OOM
        // The timers are cancelled so that an onFinish cannot call launchMainIfReady after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * 必须在checkSystemPermission方法调用之后，系统权限检测之后调用这个方法，用来做后续的业务操作
     * 注意：
     * 我们允许用户拒绝READ_PHONE_STATE权限，此时确实会影响到LogReport的IMEI字段，不过不影响后续所有的逻辑
     */
    private void afterSystemPermissionChecked() {
        // Start-up work runs in order: the service for full-license users, a one-time first-start
        // report, an Active log delayed 5000 ms, cache set-up, and the optional default notes.
        // startCountDown comes last, because generateDefaultNotesIfNeed must raise mPendingCount
        // first; otherwise the count-down would not wait for the notes.
        if (mYNote.isFullLicense()) {
            mYNote.getHyServiceManager().startService(this);
        }
        final LogRecorder mLogRecorder = mYNote.getLogRecorder();
        final LogReporter logReporter = LogReporter.getInstance();
        if (!mYNote.isFirstStartReported()) {
            mLogRecorder.firstStartReport();
            logReporter.addLog(LogType.ACTION, "FirstStart");
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mLogRecorder.checkFirstLaunchReport();
                logReporter.addLog(LogType.ACTION, "Active");
            }
        }, 5000);

        initCacheIfNeed();
        generateDefaultNotesIfNeed();
        startCountDown();
    }

    private void showSplashScreen() {
        //先判断当前是否只有一个Activity
        if (mYNote.isFullLicense() && getActivitiesInCurrentRunningTasks(SplashActivity.this) != 1) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //如果当前是单任务模式重新启动了SplashActivity ,需要关闭这个Activity
                    finish();
                }
            });
        } else {
            try {
                //加载启动页
                setContentView(R.layout.splash_screen);
                countDownView = (TextView) findViewById(R.id.count_down_textview);
                seniorRmAdView = (TextView) findViewById(R.id.senior_rm_ad_textview);
                final SplashScreenConfig config = mYNote.getCurrentSplashConfig();
                // A stored splash is used only when its config is ready and active; otherwise an
                // ad is requested.
                if (null != config && config.isReady() && config.isActivate()) {
                    final LogRecorder logRecorder = mYNote.getLogRecorder();
                    final LogReporter logReporter = LogReporter.getInstance();
                    countDownView.setVisibility(View.VISIBLE);
                    // The skip label cancels the 2 s timer and tries the launch at once.
                    countDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logRecorder.addTime("ScreenAdCloseTimes");
                            logReporter.addLog(LogType.ACTION, "ScreenAdClose");
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            launchMainIfReady();
                        }
                    });

                    ImageView view = (ImageView) findViewById(R.id.splash_imageview);
                    // Decodes the image from the splash storage dir joined with the local file
                    // name, and keeps it in bm for recycling.
                    bm = BitmapFactory.decodeFile(
                            YNoteApplication.getInstance().getSplashStorageDir() + File.separator + config.getLocalFileName()
                                    , null);
                    view.setImageBitmap(bm);

                    // The image is tappable only when the config has a link. The page opens for a
                    // result, so coming back goes through onActivityResult into the launch.
                    if (!TextUtils.isEmpty(config.getLinkUrl())) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logRecorder.addTime("ScreenAdClickTimes");
                                logReporter.addLog(LogType.ACTION, "ScreenAdClick");
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                Intent intent = new Intent(SplashActivity.this, SharedWebViewActivity.class);
                                intent.putExtra("key_url", config.getLinkUrl());
                                if (!TextUtils.isEmpty(config.getThumbLocalFileName())) {
                                    intent.putExtra("share_thumb_path",
                                            mYNote.getSplashStorageDir() + File.separator + config.getThumbLocalFileName());
                                }
                                intent.putExtra("share_from", 6);
                                startActivityForResult(intent, REQUEST_CODE_FROM_SPLASH);
                            }
                        });
                    }

                    // The background comes from the config's colour string, or black when none is
                    // set.
                    if (config.getBgColor() != null) {
                        view.setBackgroundColor(Color.parseColor(config.getBgColor()));
                    } else {
                        view.setBackgroundColor(Color.parseColor("#000000"));
                    }
                    // The lowered count is saved back through updateCurrentSplashConfig, so it
                    // persists.
                    config.updateCount(-1);
                    mYNote.updateCurrentSplashConfig(config);
                    logRecorder.addTime("ScreenAdTimes");
                    logReporter.addLog(LogType.ACTION, "ScreenAd");
                } else {
                    // No configured splash: ask for an ad, which comes back through showAd.
                    YouDaoSplashAd.setCheckSplashAdListener(this);
                    YouDaoSplashAd.showSplashAd(this, (ImageView) findViewById(R.id.splash_imageview));
                }

                // An expired config has its files deleted and the current config cleared. This
                // also happens when the config was just shown.
                if (config != null && config.isExpired()) {
                    config.destory(mYNote.getSplashStorageDir().getAbsolutePath());
                    mYNote.updateCurrentSplashConfig(null);
                }
                isSplashShowed = true;
            } catch (Exception e) {
                L.e(e, "showSplashScreen failed");
                // Marking the splash as shown even on failure still lets the count-down start
                // later. Full-license users also try to launch right away.
                isSplashShowed = true;
                if (mYNote.isFullLicense()) {
                    launchMainIfReady();
                }
            }
        }

    }

    /**
     * Synchronized and run only once, once the splash is shown and no background job is pending.
     * It is called from afterSystemPermissionChecked and after note generation. For example, with
     * generation running, the first call sees a count of 1 and skips, and onPostExecute drops the
     * count to 0 and starts the timer.
     */
    private synchronized void startCountDown() {
        if (isSplashShowed && mPendingCount.get() == 0 && !isCountDownReady) {
            long duration = 2000L;
            countDownTimer = new MyCountDownTimer(duration, TIME_INTERVAL_FOR_COUNT_DOWN);
            countDownTimer.start();
            isCountDownReady = true;
        }
    }

    /**
     * 3200 / 1000 gives 3 for the first label. This timer does not set isCountDownReady.
     */
    private void startAdCountDown() {
        long duration = 3200L;
        countDownView.setText(StringUtils.formatString(R.string.splash_count_down_text, duration / 1000));
        adCountDownTimer = new MyCountDownTimer(duration, TIME_INTERVAL_FOR_COUNT_DOWN);
        adCountDownTimer.start();
    }

    /**
     * Shared by both count-downs. onTick shows millisUntilFinished divided by 1000, which
     * truncates, so 1500 ms shows 1; onFinish shows 0 and then tries the launch.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countDownView.setText(StringUtils.formatString(R.string.splash_count_down_text, 0));
            launchMainIfReady();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // countDownView is set only in the display branch of showSplashScreen, so it can be
            // null here.
            if (countDownView != null) {
                countDownView.setText(StringUtils.formatString(R.string.splash_count_down_text,
                        millisUntilFinished / 1000));
            }
        }

    }

    private void generateDefaultNotesIfNeed() {
        // Default notes are made only with no last-used app version, no past login, no earlier
        // generation, and storage granted.
        if (TextUtils.isEmpty(mYNote.getLastUsedAppVersion()) && !mYNote.isEverLogin() && !mYNote.isDefaultNotesGenAlready()
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // mPendingCount is raised before the task starts so that startCountDown and
            // launchMainIfReady wait for it.
            mPendingCount.incrementAndGet();
            new AsyncTask<Void, Integer, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    return new DefaultNoteGenerator().generateDefaultNotes();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // onPostExecute runs on the main thread. A false result leaves the done flag
                    // unset, but the count is still lowered and the count-down still tried.
                    if (result == true) {
                        mYNote.markDefaultNotesGenDone();
                    }
                    mPendingCount.decrementAndGet();
                    startCountDown();
                }
            }.execute();
        }
    }

    /**
     * Synchronized and guarded by isLaunchMainAlready, because skip, ad return, timer end and the
     * error path can all call it. The flag is set only once storage is granted and the launch
     * happens, so a call made before that can be repeated later.
     */
    private synchronized void launchMainIfReady() {
        if (mPendingCount.get() == 0 && !isLaunchMainAlready) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isLaunchMainAlready = true;
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack once MainActivity starts.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the linked page or the ad browser tries the launch; coming back from
        // the permission request runs the check again.
        if (requestCode == REQUEST_CODE_FROM_SPLASH) {
            launchMainIfReady();
        } else if (requestCode == REQUEST_CODE_SYSTEM_PERMISSION) {
            checkSystemPermissions();
        }
    }

    @Override
    public void showAd(final Bitmap bitmap) {
        // A null bitmap, or one that arrives after the launch, is ignored. Otherwise the
        // impression is logged and the ad is shown on black. The paid remove-ad label appears only
        // for logged-in users, and the 2 s timer is replaced by the 3.2 s ad timer.
        if (bitmap != null) {
            if (!isLaunchMainAlready) {
                LogRecorder logRecorder = mYNote.getLogRecorder();
                LogReporter logReporter = LogReporter.getInstance();
                logRecorder.addTime("ScreenAdTimes");
                logReporter.addLog(LogType.ACTION, "ScreenAd");
                ImageView view = (ImageView) findViewById(R.id.splash_imageview);
                view.setImageBitmap(bitmap);
                view.setBackgroundColor(Color.parseColor("#000000"));
                countDownView.setVisibility(View.VISIBLE);
                if (mYNote.isLogin()) {
                    seniorRmAdView.setVisibility(View.VISIBLE);
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startAdCountDown();
            }
        }
    }

    @Override
    public void onViewClick(String clickUrl) {
        // Both timers are cancelled so that neither launches MainActivity while the ad page is
        // open; coming back goes through onActivityResult.
        LogRecorder logRecorder = mYNote.getLogRecorder();
        LogReporter logReporter = LogReporter.getInstance();
        logRecorder.addTime("ScreenAdClickTimes");
        logReporter.addLog(LogType.ACTION, "ScreenAdClick");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }
        Intent intent = new Intent(SplashActivity.this, YouDaoAdBrowser.class);
        intent.putExtra("key_url", clickUrl);
        intent.putExtra("share_from", 6);
        startActivityForResult(intent, REQUEST_CODE_FROM_SPLASH);
    }

    private void checkSystemPermissions() {
        // When startCheck returns false, the work continues at once; otherwise it continues from
        // onRequestPermissionsResult or onActivityResult.
        if (!mSystemPermissionChecker.startCheck(this, REQUEST_CODE_SYSTEM_PERMISSION)) {
            afterSystemPermissionChecked();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_SYSTEM_PERMISSION) {
            // 我们配置通过且只能通过READ_PHONE_STATE取IMEI，所以允许用户拒绝
            Set<String> couldIgnoredPermissions = new HashSet<String>(1);
            couldIgnoredPermissions.add(Manifest.permission.READ_PHONE_STATE);
            if (mSystemPermissionChecker.isAllPermissionsRequestGranted(this, permissions, grantResults,
                    requestCode, couldIgnoredPermissions)) {
                afterSystemPermissionChecked();
            }
        }
    }
}
