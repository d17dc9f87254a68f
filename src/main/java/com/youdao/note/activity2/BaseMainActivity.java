/*
 * Runs the main screen's startup once the parent lockable activity has finished its checks. It
 * either exits when there is no SD card, hands off to a data-upgrade screen, or sets
 * mReadyToLaunch and does login routing, draft recovery, update checks, service and alarm
 * scheduling and one-time tips. The standard lifecycle callbacks are final here and forward to the
 * empty *IfNeed hooks only after mReadyToLaunch is set, so subclasses get no callbacks for an
 * activity that stopped during the checks. Login results, account switches and broadcasts about
 * new versions or Weibo login all act on the shared application object.
 */
package com.youdao.note.activity2;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.delegate.CheckUpdateDelegate;
import com.youdao.note.activity2.delegate.EditNoteActionBarDelegate;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.activity2.group.GroupNoteEditActivity;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.broadcast.YNoteInstalledReceiver;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.DraftManager;
import com.youdao.note.data.EmptyInstance;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.data.UserMeta;
import com.youdao.note.fragment.dialog.UninstallCoperationVersionDialog;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.logic.CheckZTELoginHelper;
import com.youdao.note.openapi.YNoteSDKUtils;
import com.youdao.note.service.CacheCountService;
import com.youdao.note.service.CheckUpdateService;
import com.youdao.note.service.GroupPreloadService;
import com.youdao.note.service.NotificationUpdateService;
import com.youdao.note.service.TodoService;
import com.youdao.note.service.VersionUpdateService;
import com.youdao.note.ui.dialog.YNoteDialog;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.DataUpgradeUtils;
import com.youdao.note.utils.DeviceInfoUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.SinaSsoUtils;
import com.youdao.note.yz.R;

public abstract class BaseMainActivity extends LockableActivity {

    /**
     * Bundle keys that carry the first-launch and upgrade flags from checkSurveyUpdate to the
     * survey loader's constructor.
     */
    private static final String IS_FIRST_ENTER = "is_first_enter";
    private static final String IS_UPDATE_FROM_OLD_VERSION = "is_update_from_old_version";

    /**
     * Loader id for the survey check. initLoader reuses a live loader with this id instead of
     * building a new one.
     */
    private static final int LOADER_ID_CHECK_SURVEY_UPDATE = 0;

    /**
     * Set by onNewIntent on an account switch. onResume reads it once, clears it and refreshes the
     * session.
     */
    private boolean needRefreshSessionForSwitchAccount = false;

    /**
     * Kept so that onDestroy can dismiss the MIUI tip if it is still showing.
     */
    private YNoteDialog mMIUIDialog;

    /**
     * True only after initActivityAfterCheck has passed the SD card and data-upgrade checks. Every
     * forwarding callback tests it before calling a subclass hook.
     */
    protected boolean mReadyToLaunch = false;

    /**
     * Holds onCreate's bundle until initActivityAfterCheck hands it to onCreateIfNeed, because
     * subclass setup runs later than onCreate.
     */
    private Bundle mSavedInstanceState;

    /**
     * Created only by checkZTELogin during a full startup, so onDestroy must null-check it.
     */
    private CheckZTELoginHelper mCheckZTELoginHelper;

    /**
     * Instead {@link Activity#onCreate}
     * 
     * @param savedInstanceState
     */
    protected void onCreateIfNeed(Bundle savedInstanceState) {

    }

    /**
     * Instead {@link Activity#onDestroy}
     */
    protected void onDestroyIfNeed() {

    }

    /**
     * Instead {@link Activity#onResume}
     */
    protected void onResumeIfNeed() {

    }

    /**
     * Instead {@link Activity#onPause}
     */
    protected void onPauseIfNeed() {

    }

    /**
     * Instead {@link Activity#onStart}
     */
    protected void onStartIfNeed() {

    }

    /**
     * Instead {@link Activity#onStop}
     */
    protected void onStopIfNeed() {

    }

    /**
     * Instead {@link #onUpdate}
     * 
     * @param dataType
     * @param data
     * @param succeed
     */
    protected void onUpdateIfNeed(int dataType, BaseData data, boolean succeed) {

    }

    /**
     * Instead {@link Activity#onCreateOptionsMenu}
     * 
     * @param menu
     */
    protected boolean onCreateOptionsMenuIfNeed(Menu menu) {
        // onCreateOptionsMenu ignores this return value and returns the parent's result.
        return false;
    }

    /**
     * Final so subclasses cannot run setup here. It only stores the bundle; the real setup waits
     * for initActivityAfterCheck.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    protected void initActivityAfterCheck() {
        super.initActivityAfterCheck();
        // Without SD card storage the activity shows a toast and finishes. mReadyToLaunch stays
        // false, so no hook or later step runs.
        if (!mYNote.hasSdCard()) {
            UIUtilities.showToast(mYNote, R.string.please_check_sdcard, true);
            finish();
        } else if (DataUpgradeUtils.needUpdateData()) {
            Intent intent = new Intent(this, DataUpgradeActivity.class);
            startActivity(intent);
            finish();
        } else {

            // Set before the remaining steps so that callbacks arriving during startup, such as
            // onUpdate, already reach the subclass hooks.
            mReadyToLaunch = true;

            addDelegates();

            mYNote.copyMemCacheToSdcard();

            boolean isSendLogin = false;
            String action = null;
            if (getIntent() != null) {
                action = getIntent().getAction();
            }

            // A user who has logged in before but is now logged out is always sent to login. A
            // user who has never logged in goes only when the intent explicitly asks for login,
            // offline or delete. For example, a fresh install opened with a plain launch intent
            // shows no login screen.
            if (mYNote.isEverLogin() && !mYNote.isLogin()) {
                isSendLogin = true;
            } else if (!mYNote.isLogin() && ("com.youdao.note.action.login".equals(action)
                    || "com.youdao.note.action.request_offline".equals(action)
                    || "com.youdao.note.action.request_delete".equals(action))) {
                isSendLogin = true;
            }

            if (isSendLogin) {
                sendLogin(action);
            }
            // Must run before the first-time block, because it copies isFirstTime into its loader
            // arguments and sendFirstTimeIntro below clears that flag.
            checkSurveyUpdate();
            if (mYNote.isFirstTime()) {
                mYNote.setInstallTime();
                LaunchUtils.removeInneedShortCut();

                // The lock is turned off for this first launch only; it is set back to true when
                // request code 29 returns in onActivityResult.
                mNeedLock = false;
                sendFirstTimeIntro();
                String lastUsedVersion = mYNote.getLastUsedAppVersion();
                // Only upgrades from exactly "2.5.0" by a user who has logged in before are
                // flagged. The transfer then runs in the next step, on this launch or a later one,
                // until the flag is cleared.
                if (mYNote.isEverLogin() && lastUsedVersion.equals("2.5.0")) {
                    mYNote.setNeedTransferSinaQQUnloginDataVersion25(true);
                }
            }

            if (mYNote.needTransferSinaQQUnloginDataForVersion25()) {
                mYNote.transferSinaQQUnloginDataForVersion25();
            }

            if (mYNote.isLogin()) {
                mYNote.refreshSession();
            }

            if (mYNote.isAppUpdateEnable()) {
                checkUpdate();
            }

            // Passing 0 asks for the at-launch reminder; onBackPressed passes 1 for the at-quit
            // reminder.
            notifyUpdate(0);
            checkWhetherHasDraftNotes();
            mLogRecorder.addStartUpTimes();
            mLogReporter.addLog(LogType.ACTION, "StartUp");
            NotificationUpdateService.initAlarmToStartService(this);
            NotificationUpdateService.startServiceDirectly(this);
            CheckUpdateService.initAlarmToStartService(this);

            installAppShortcutIfNeeded();
            broadcastOpenAppIntent();
            YNoteSDKUtils.registerAllParterAppsIfNeeded(this);

            pullUserMetaIfNeeded();

            TodoService.initAlarms(this);

            mYNote.listDeviceDeleteUser();

            // Work that needs an account, such as senior status, group preload, push auth meta and
            // cache counting, is skipped when logged out.
            if (mYNote.isLogin()) {
                AccountUtils.getAndUpdateSeniorStat(mDataSource, true);
                GroupPreloadService.startDirectly(this);
                mTaskManager.updatePushAuthMeta();

                CacheCountService.startDirectly(this);
            }
            checkInstalledCoperationVersion();
            checkMiui();
            checkZTELogin();

            if(mYNote.mAppBundle != null) {
                mYNote.mAppBundle.reportBundleInfoIfNeed();
            }
            LogReporter.getInstance().dump();

            // The subclass hook runs last, so delegates, services and login routing are already in
            // place when it runs.
            onCreateIfNeed(mSavedInstanceState);
        }

    }


    @Override
    public void onDestroy() {
        // The subclass hook and the MIUI dialog exist only after a full startup. The ZTE helper is
        // checked separately below.
        if (mReadyToLaunch) {
            onDestroyIfNeed();
            if (mMIUIDialog != null && mMIUIDialog.isShowing()) {
                mMIUIDialog.dismiss();
            }
        }
        if (mCheckZTELoginHelper != null) {
            mCheckZTELoginHelper.onDestory();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReadyToLaunch) {
            // The space check is skipped when the activity was started for login, since no account
            // may be active yet.
            if (!TextUtils.equals("com.youdao.note.action.login", getIntent().getAction())) {
                checkNotifySeniorFunction();
            }
            if (needRefreshSessionForSwitchAccount) {
                // Cleared before the refresh so that the session is refreshed only once per
                // account switch.
                needRefreshSessionForSwitchAccount = false;
                mYNote.refreshSession();
            }
            onResumeIfNeed();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (mReadyToLaunch) {
            onPauseIfNeed();
        }
        // Runs on every pause, whether or not startup completed.
        setNeedLock(true);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (mReadyToLaunch) {
            onStartIfNeed();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (mReadyToLaunch) {
            onStopIfNeed();
        }
    }

    /**
     * The loader sets the survey red-point flag off the main thread. Its finish callback then asks
     * the task manager to check for a survey update, so that check always follows the flag write.
     */
    private void checkSurveyUpdate() {
        
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_ENTER, mYNote.isFirstTime());
        // A non-empty last-used version means an earlier install existed. So an upgraded install
        // gives true and a fresh install gives false.
        args.putBoolean(IS_UPDATE_FROM_OLD_VERSION, !mYNote.getLastUsedAppVersion().isEmpty());
        
        getLoaderManager().initLoader(LOADER_ID_CHECK_SURVEY_UPDATE, args, new LoaderManager.LoaderCallbacks<Void>() {
            
            @Override
            public void onLoaderReset(Loader<Void> loader) {
            }
            
            @Override
            public  Loader<Void> onCreateLoader(int id, Bundle args) {
                return new SetShowNpsSurvayRedPointOnSettingTask(BaseMainActivity.this,
                        args.getBoolean(IS_FIRST_ENTER), args.getBoolean(IS_UPDATE_FROM_OLD_VERSION));
            }
            
            @Override
            public void onLoadFinished(Loader<Void> loader, Void data) {
                mTaskManager.checkSurveyUpdate();
            }
        });
    }

    /**
     * Checks the account's space status unless it is a senior account.
     */
    private void checkNotifySeniorFunction() {
        // A missing user meta counts as non-senior. The space check then runs only if AccountUtils
        // says it is due, and receives the possibly null meta.
        UserMeta meta = mDataSource.getUserMeta();

        if ((meta == null || !meta.isSeniorAccount())
                && AccountUtils.shouldCheckSpaceStatus()) {
            AccountUtils.checkSpaceStatus(meta, this, true);
        }
    }

    /**
     * The triggering action is copied onto the login intent when present. The result returns to
     * onActivityResult under REQUEST_CODE.LOGIN.
     */
    public void sendLogin(String action) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (action != null) {
            intent.setAction(action);
        }
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.LOGIN);
    }

    private void sendFirstTimeIntro() {
        mYNote.setNotFirst();
    }

    /**
     * The extra tells the editor to open the saved draft instead of a new note.
     */
    private void editDraft() {
        Intent i = new Intent(this, EditNoteActivity.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra("draft_note",
                "draftnote");
        startActivity(i);
    }

    private void editGroupDraft() {
        Intent i = new Intent(this, GroupNoteEditActivity.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra("draft_note",
            "draftnote");
        startActivity(i);
    }
    /**
     * Uses its own extra key, "draft_markdown", unlike the two note editors.
     */
    private void editMarkdownDraft() {
        Intent i = new Intent(this, YDocMarkdownEditAcitivity.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra("draft_markdown", "draft_markdown");
        startActivity(i);
    }

    private void pullUserMetaIfNeeded() {
        if (mYNote.isLogin() && mYNote.isNetworkAvailable()) {
            mTaskManager.updateUserMeta(true);
        }
    }

    public void installAppShortcutIfNeeded() {
        if (!mYNote.isYNoteAppShortcutInstalled()) {
            Intent i = new Intent("com.youdao.note.Intent.ACTION_YNOTE_INSTALLED");
            i.setClass(this, YNoteInstalledReceiver.class);
            sendBroadcast(i);
        }
    }

    private void checkUpdate() {
        L.i(this, "Start check update service");

        Intent i = new Intent(this, VersionUpdateService.class);
        i.setAction("CheckNewVersionAction");
        startService(i);
    }

    // Shows the update reminder if a newer version is known; returns true if shown
    private boolean notifyUpdate(int showTime) {
        // A reminder is possible only when the installed version is older than the newest version
        // recorded by gotNewVersion. isNotifyUpdate then decides whether this moment (0 = launch,
        // 1 = quit) may show it.
        if (VersionUpdateService.compareVersion(mYNote.getPackageVersionName(),
                mYNote.getKnownLastVersion()) < 0) {
            if (mYNote.isNotifyUpdate(showTime)) {
                // Any non-zero showTime is logged as a quit reminder, but only 0 and 1 record that
                // a reminder was shown.
                if (showTime == 0) {
                    mLogRecorder.addUpdateReminderAtLaunch();
                } else {
                    mLogRecorder.addUpdateReminderAtQuit();
                }
                if (showTime == 0) {
                    mYNote.setHasNotifyOnStart();
                } else if (1 == showTime) {
                    mYNote.setHasNotifyOnClose();
                }
                Bundle args = new Bundle();
                args.putInt("show_time", showTime);
                showDialog(VersionUpdateService.NotifyVersionUpdateDia.class,
                        args);
                // Returning true lets onBackPressed consume the back press so that the dialog
                // stays up.
                return true;
            }
        }
        return false;
    }

    private void broadcastOpenAppIntent() {
        String permission = "com.youdao.note.openapi.permission.LISTEN_OPENAPP";
        String action = "com.youdao.note.openapi.Intent.ACTION_OPEN_YNOTEAPP";
        Intent intent = new Intent(action);
        sendBroadcast(intent, permission);
    }

    /**
     * Stores update details only when the broadcast version is newer than the one already known,
     * so an older or repeated result never overwrites them. It also re-enables the reminder that
     * notifyUpdate checks.
     */
    private void gotNewVersion(Intent intent) {
        if (intent.getExtras().containsKey(
                "NewVersionResult")) {
            UpdateCheckResult result = (UpdateCheckResult) intent
                    .getSerializableExtra("NewVersionResult");
            if (VersionUpdateService.compareVersion(mYNote.getKnownLastVersion(),
                    result.getNewVersionName()) < 0) {
                mYNote.setKnownLastVersionUpdateUrl(result.getUpdateUrl());
                mYNote.setKnownLastVersion(result.getNewVersionName());
                mYNote.setKnownLastVersionFeature(result.getNewFeatures());
                mYNote.setNotifyUpdate(true);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        // Unlike startup, a new intent sends the user to login only for the explicit login,
        // offline or delete actions, never just because a past login lapsed.
        if (!mYNote.isLogin()
                && ("com.youdao.note.action.login".equals(action)
                        || "com.youdao.note.action.request_offline".equals(action)
                        || "com.youdao.note.action.request_delete".equals(action))) {
            sendLogin(action);
        }
        // Switching account starts a sync and moves the session refresh to onResume through
        // needRefreshSessionForSwitchAccount. It then rebuilds the per-account alarms, group data
        // and push auth.
        if ("com.youdao.note.action.SWITCH_ACCOUNT".equals(action)) {
            getDelegate(SyncbarDelegate.class).syncIfNeed();
            needRefreshSessionForSwitchAccount = true;
            mLogRecorder.addSwitchAccountTimes();
            mLogReporter.addLog(LogType.ACTION, "SwitchAccount");
            TodoService.initAlarms(this);
            AccountUtils.pullGroupUserMetaAfterLogin();

            GroupPreloadService.startDirectly(this);
            mTaskManager.updatePushAuthMeta();
        }

        if (mYNote.isLogin()) {
            CacheCountService.startDirectly(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // After a successful login, an update with empty data goes through the task manager and a
        // sync starts. Cancelling login finishes the activity when the user has logged in before
        // but is still logged out.
        case ActivityConsts.REQUEST_CODE.LOGIN: { // login
            if (resultCode == RESULT_OK) {
                L.d(this, "login succeed.");
                mTaskManager.updateResult(48, EmptyInstance.EMPTY_DATA, false);
                getDelegate(SyncbarDelegate.class).syncIfNeed();
            } else if (mYNote.isEverLogin() && !mYNote.isLogin()) {
                finish();
            }
            break;
        }

        // Cancelling the unlock screen closes the main activity, so locked content is never shown.
        case ActivityConsts.REQUEST_CODE.UNLOCK:
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
            break;
        // Restores locking, which the first-run block turned off, then passes the returned action
        // to handleActionForFirstIntro. Cancelling ends the activity.
        case 29:
            super.onActivityResult(requestCode, resultCode, data);
            mNeedLock = true;
            if (resultCode == RESULT_OK && data != null) {
                handleActionForFirstIntro(data.getAction());
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Empty hook for subclasses; it gets the action returned under request code 29.
     */
    protected void handleActionForFirstIntro(final String action) {

    }

    /**
     * Both delegates must exist before login and account-switch handling, which look up
     * SyncbarDelegate by class.
     */
    private void addDelegates() {
        SyncbarDelegate syncDelegate = new SyncbarDelegate();
        addDelegate(syncDelegate);
        CheckUpdateDelegate updateChecker = new CheckUpdateDelegate();
        addDelegate(updateChecker);
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        // onBroadcast handles the new-version and Weibo-login actions itself; the notification
        // action is handled only by the parent.
        return super.onCreateBroadcastConfig()
                .addConfig("weibo_login_successed", this)
                .addConfig("NewVersionFound", this)
                .addConfig("com.youdao.note.action.NEW_NOTIFICATION", this)
                ;
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
        L.i(this, "Receive broadcast : " + intent.getAction());
        if ("NewVersionFound".equals(
                intent.getAction())) {
            gotNewVersion(intent);
        } else if (TextUtils.equals("weibo_login_successed", intent.getAction())) {
            AuthMeta authMeta = mDataSource.getAuthMetaByType(AuthMeta.TYPE_SINA);
            SinaSsoUtils.tryToFollowSina(this, authMeta);
        }
    }

    @Override
    public void onBackPressed() {
        // If the quit reminder is shown, the back press is consumed and the activity stays open.
        // Otherwise it behaves normally.
        if (!notifyUpdate(1)) {
            super.onBackPressed();
        }
    }

    /**
     * Chooses one draft to restore, and -1 means no modify time. The note draft wins when its time
     * is set and not older than the group draft, so ties go to the note draft. For example, a note
     * draft at 100 and a group draft at 50 open the note editor. The markdown draft is restored
     * only when neither note time exceeds -1.
     */
    private void checkWhetherHasDraftNotes() {
        if (DraftManager.noteDraftExist() || DraftManager.groupNoteDraftExist() ||
                DraftManager.markdownDraftExist()) {
            if (DraftManager.noteDraftLastModifyTime() > -1L &&
                DraftManager.noteDraftLastModifyTime() >=
                DraftManager.groupNoteDraftLastModifyTime()) {
                DraftManager.convertDraftToGroupNote();
                editDraft();
            } else if (DraftManager.groupNoteDraftLastModifyTime() > -1L) {
                DraftManager.convertDraftToNote();
                // If the draft's group is gone, the user picks between discarding the draft and
                // saving it to the personal default notebook.
                if (DraftManager.groupWithDraftExist()) {
                    editGroupDraft();
                } else {
                    showGroupWithDraftNotExistDialog();
                }
            } else if (DraftManager.markdownDraftLastModifyTime() > -1L) {
                editMarkdownDraft();
            }
        }
    }

    private void showGroupWithDraftNotExistDialog() {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setTitle(R.string.group_note_recover_group_not_exist_hint_title);
        builder.setMessage(getString(R.string.group_note_recover_group_not_exist_hint_msg,
                DraftManager.getDraftSummary()));
        builder.setNegativeButton(R.string.group_note_recover_group_not_exist_drop_draft,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DraftManager.clearGroupNoteDraft();
            }
        });
        builder.setPositiveButton(R.string.group_note_recover_group_not_exist_save_to_personal,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AsyncTask<Void, Void, Boolean> savingDraftTask =
                    newSavingDraftWithoutGroup();
                savingDraftTask.execute(EmptyInstance.EMPTY_VOIDS);
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * A new task is built for each click because an AsyncTask instance can be executed only once.
     */
    private AsyncTask<Void, Void, Boolean> newSavingDraftWithoutGroup() {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return DraftManager.saveDraftNoteToDefaultNoteBook();
            }

            @Override
            public void onPostExecute(Boolean succeed) {
                dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                if (succeed) {
                    Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
                    sendBroadcast(intent);
                    UIUtilities.showToast(mYNote, R.string.save_note_to_default_notebook_succeed,
                            true);
                } else {
                    UIUtilities.showToast(mYNote, R.string.save_failed, true);
                }
                // The group draft is cleared even when saving failed.
                DraftManager.clearGroupNoteDraft();
            }
        };
    }


    private void checkInstalledCoperationVersion() {
        boolean hasInstalled = false;
        try
        {
            // Throws NameNotFoundException when the package is unknown. GET_UNINSTALLED_PACKAGES
            // also matches packages that were removed but kept their data.
            getPackageManager().getApplicationInfo("com.youdao.note.qun", PackageManager.GET_UNINSTALLED_PACKAGES);
            hasInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (hasInstalled) {
            showDialog(UninstallCoperationVersionDialog.class);
        }
    }

    private void checkMiui() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Encodes three outcomes: 0 if the tip was already shown, 1 on MIUI, and -1 on
                // other systems.
                return mYNote.hasShowMIUITips() ? 0 : DeviceInfoUtils.isMIUI() ? 1 : -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Both 1 and -1 mark the tip as shown, so the device check runs on only one
                // launch.
                if (result == 0) {
                    // nothing
                } else if (1 == result) {
                    showMiuiDialog();
                    mYNote.setMIUITipsShown();
                } else if (-1 == result) {
                    mYNote.setMIUITipsShown();
                }
            }
        }.execute();
    }

    private void checkZTELogin() {
        mCheckZTELoginHelper = new CheckZTELoginHelper(this);
        mCheckZTELoginHelper.checkIsZteLogin();
    }

    private void showMiuiDialog() {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setMessage(R.string.miui_autostart_message)
                .setCancelable(true)
                .setPositiveButton(R.string.miui_autostart_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int id) {
                                dialog.dismiss();
                            }
                        });
        mMIUIDialog = builder.create();
        // Any exception from showing the dialog is only printed, so startup continues.
        try {
            mMIUIDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUpdate(int dataType, BaseData data, boolean succeed) {
        if (mReadyToLaunch) {
            onUpdateIfNeed(dataType, data, succeed);
        }
        super.onUpdate(dataType, data, succeed);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (mReadyToLaunch) {
            onCreateOptionsMenuIfNeed(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Writes the survey red-point flag off the main thread. Only a first launch changes it: an
     * upgraded install sets it true and a fresh install sets it false.
     */
    private static class SetShowNpsSurvayRedPointOnSettingTask extends AsyncTaskLoader<Void> {

        private boolean mIsFirstEnter;
        private boolean mIsUpdateFromOldVersion;

        
        public SetShowNpsSurvayRedPointOnSettingTask(Context context, boolean isFirstEnter, boolean isUpdateFromOldVersion) {
            super(context);
            mIsFirstEnter = isFirstEnter;
            mIsUpdateFromOldVersion = isUpdateFromOldVersion;
        }
        
        @Override
        protected void onStartLoading() {
            // AsyncTaskLoader does not start loading on its own, so starting forces a background
            // load each time loading starts.
            forceLoad();
            super.onStartLoading();
        }
        
        @Override 
        public Void loadInBackground() {
            if (mIsFirstEnter) {
                YNoteApplication ynote = YNoteApplication.getInstance();
                if (mIsUpdateFromOldVersion) {
                    ynote.setShowNpsSurvayRedPointOnSetting(true);
                } else {
                    ynote.setShowNpsSurvayRedPointOnSetting(false);
                }
            }
            return null;
        }
    } 
}
