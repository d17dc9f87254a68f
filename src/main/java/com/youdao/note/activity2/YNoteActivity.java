/*
 * Base activity that connects each screen to the application's shared managers, gates startup
 * behind a usage warning and a permission check, and reacts to remote delete or offline requests
 * for the account. onCreate takes the managers from the application singleton and applies the
 * default configuration. It then runs doCheckProcess, which ends in the initActivityAfterCheck
 * hook either at once or later through onRequestPermissionsResult. A lazily built BroadcastConfig
 * is registered and unregistered at lifecycle points chosen by its mode values. A device receiver,
 * registered only between onResume and onPause, records incoming requests in static
 * LoginDeviceData state. checkDeviceDialog then matches the offline, delete and progress dialogs
 * to that state on each resume and after the data-deletion service reports completion.
 */
package com.youdao.note.activity2;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.YNoteApplication.LoginDeviceData;
import com.youdao.note.activity2.delegate.BaseDelegate;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.broadcast.BroadcastIntent;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.log.LogReporter;
import com.youdao.note.logic.AppUseWarningHelper;
import com.youdao.note.service.DeleteDataService;
import com.youdao.note.systempermission.SystemPermissionChecker;
import com.youdao.note.task.SyncManager;
import com.youdao.note.task.TaskManager;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.YNoteRemoteCommandUtils;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 基类Activity
 */
public class YNoteActivity extends Activity implements TaskManager.DataUpdateListener, BroadcastConfig.BroadcastCallback {
    protected static final String IGNORE_START_HOME_INTENT = "ignore_start_home_intent";
    /**
     * Intent extra key read in onCreate; when the extra is false, onResume skips
     * LaunchUtils.setTopActivity for this activity.
     */
    public static final String SHOULDPUTONTOP = "shouldPutOnTop";
    /**
     * Font scale that restoreDefaultConfiguration applies only when the application reports a pad
     * device.
     */
    public static float DEFAULT_PAD_FONT_SCALE = 1.3f;

    /**
     * Pixel gap between the title text and the trailing drawable set by setYNoteTitle.
     */
    private static int DEFAULT_DRAWABLE_PADDING = 10;

    /**
     * Built on first access by getBroadcastConfig and set back to null by unRegisterBroadcast, so
     * the next access builds a fresh config.
     */
    private BroadcastConfig mBroadcastConfig;

    protected YNoteApplication mYNote;
    protected SyncManager mSyncManager;
    protected TaskManager mTaskManager;
    protected DataSource mDataSource;
    protected LogRecorder mLogRecorder;
    protected LogReporter mLogReporter;

    /**
     * Captured once in onCreate; onConfigurationChanged compares each new orientation against this
     * value.
     */
    private int mCurrentOrientation;

    /**
     * Holds the title view from the latest setYNoteTitle call; stays null until then, and
     * getYNoteTitle returns an empty string in that case.
     */
    private TextView mYNoteTitleView;

    /**
     * Gates the Lw, Ld and Li helpers; setDebug lets it become true only in a debug package.
     */
    private boolean mDebug = false;
    private boolean shouldPutOnTop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(this, "onCreate() called");

        // These protected fields are what subclasses use, so they are ready only after
        // super.onCreate has returned.
        mYNote = YNoteApplication.getInstance();
        mSyncManager = mYNote.getSyncManager();
        mTaskManager = mYNote.getTaskManager();
        mDataSource = mYNote.getDataSource();
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();

        // Paired with unregistDataListener in onDestroy; the default onUpdate does nothing.
        mTaskManager.registDataListener(this);

        // Must exist before doCheckProcess runs, because doSystemPermissionsCheck and
        // onRequestPermissionsResult use it; the subclass forwards the settings-reminder dismissal
        // to the overridable hook.
        mSystemPermissionChecker = new SystemPermissionChecker() {
            @Override
            protected void onSettingsRemindDialogDismiss() {
                super.onSettingsRemindDialogDismiss();
                onSystemPermissionSettingsRemindDialogDismiss();
            }
        };
        mCurrentOrientation = getResources().getConfiguration().orientation;
        // Up arrow is shown without the app icon; tapping it reaches onOptionsItemSelected, which
        // finishes the activity.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.home_up_arrow);
        }
        // A register mode of 1 registers the config here for the whole lifetime; mode 2 registers
        // it in onResume instead.
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getRegisterMode() == 1) {
            getBroadcastConfig().register(LocalBroadcastManager.getInstance(this));
        }

        setDebug(mYNote.isDebugPackage());
        mYNote.hideFloatView();
        if (getIntent() != null)
            shouldPutOnTop = getIntent().getBooleanExtra(SHOULDPUTONTOP, true);
        // Applied before subclasses inflate layouts, so their views see the default font scale.
        restoreDefaultConfiguration();

        if (mYNote.isFullLicense()) {
            mYNote.getHyServiceManager().startService(this);
        }

        // Runs before doCheckProcess, so restored values are in place by the time
        // initActivityAfterCheck is called.
        if (savedInstanceState != null) {
            restoreFromSavedInstanceIfNeed(savedInstanceState);
        }
        // Kept last: the warning dialog may finish the activity, and on success it leads to the
        // subclass initialisation.
        doCheckProcess();
    }

    /**
     * Empty hook, called from onCreate only when a saved state bundle exists.
     */
    protected void restoreFromSavedInstanceIfNeed(Bundle savedInstanceState) {

    }

    /**
     * Main initialisation point for subclasses; in this class it is reached only through
     * afterSystemPermissionChecked, so it does not run if the warning is refused or a required
     * permission is denied.
     */
    protected void initActivityAfterCheck() {

    }

    /**
     * Empty hook, called after the permission checker's own dismissal handling.
     */
    protected void onSystemPermissionSettingsRemindDialogDismiss() {

    }

    /**
     * 进行相关的检查程序，如果已经同意协议，进行系统权限检查
     */
    private void doCheckProcess() {
        // The warning is skipped when it was already shown once or when the application holds a
        // full license.
        boolean isAllowToUserApp = mYNote.isShowWarningDialogAlready()
                || mYNote.isFullLicense();
        if (! isAllowToUserApp) {
            AppUseWarningHelper appUseWarningHelper = new AppUseWarningHelper(this);
            appUseWarningHelper.showAppUseWarningDialog(new AppUseWarningHelper.ActionListener() {
                @Override
                public void onRefuse() {
                    // Refusing finishes the activity, so neither the permission check nor
                    // initActivityAfterCheck runs.
                    finish();
                }

                @Override
                public void onAccept() {
                    doSystemPermissionsCheck();
                }
            });
        } else {
            doSystemPermissionsCheck();
        }
    }

    protected SystemPermissionChecker mSystemPermissionChecker;

    /**
     * Default list requires external storage write access; returning null skips the permission
     * check and goes straight to afterSystemPermissionChecked.
     */
    protected String[] getRequiredSystemPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Null means every requested permission must be granted; a non-empty array is turned into a
     * set in onRequestPermissionsResult.
     */
    protected String[] getCouldIgnoredSystemPermissions() {
        return null;
    }

    /**
     * Overriders must call super or initActivityAfterCheck will not run.
     */
    protected void afterSystemPermissionChecked() {
        initActivityAfterCheck();
    }

    private void doSystemPermissionsCheck() {
        String [] permissions = getRequiredSystemPermissions();
        if (permissions != null) {
            mSystemPermissionChecker.addPermissionToCheck(permissions);
            // When startCheck returns false the activity proceeds at once; when it returns true
            // the outcome arrives later in onRequestPermissionsResult under the same request code
            // 94.
            if (!mSystemPermissionChecker.startCheck(YNoteActivity.this, 94)) {
                afterSystemPermissionChecked();
            }
        } else {
            afterSystemPermissionChecked();
        }

    }

    /**
     * Subclasses that override this without keeping this action lose the checkDeviceDialog rerun
     * after data deletion finishes.
     */
    protected BroadcastConfig onCreateBroadcastConfig() {
        return new BroadcastConfig()
                .addConfig("com.youdao.note.action.DELETE_DATA_SERVICE_FINISHED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Other actions added by subclass configs fall through here, so subclasses handle them in
        // their own override.
        if ("com.youdao.note.action.DELETE_DATA_SERVICE_FINISHED".equals(intent.getAction())) {
            L.d(this, "receive broadcast: DELETE_DATA_SERVICE_FINISHED");
            checkDeviceDialog();
        }
    }

    /**
     * Building lazily lets the overridable factory run on first use, which here is during
     * onCreate.
     */
    private BroadcastConfig getBroadcastConfig() {
        if (mBroadcastConfig == null) {
            mBroadcastConfig = onCreateBroadcastConfig();
        }
        return mBroadcastConfig;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow finishes the activity instead of navigating to a parent.
        case android.R.id.home:
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    protected void inflateMenu(Menu menu, int menuResId) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(menuResId, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(this, "onDestroy() called");

        mTaskManager.unregistDataListener(this);
        // An unregister mode of 3 unregisters here; mode 4 unregisters in onPause.
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getUnregisterMode() == 3) {
            unRegisterBroadcast();
        }
        // Showing dialogs are dismissed as the window goes away so they are not left attached to a
        // destroyed activity.
        if (isDialogShowing(mOfflineDialog)) {
            mOfflineDialog.dismiss();
        }
        if (isDialogShowing(mDeleteDialog)) {
            mDeleteDialog.dismiss();
        }
        dismissDeleteDataDialog();
    }

    /**
     * Nulling the field means a config registered again in onResume with mode 2 is a new object
     * after each onPause unregister with mode 4.
     */
    private void unRegisterBroadcast() {
        getBroadcastConfig().unregister(LocalBroadcastManager.getInstance(this));
        mBroadcastConfig = null;
    }

    /**
     * Finds the dialog by the class simple name, the same tag showDialog uses; a failure during
     * dismiss is printed and swallowed.
     */
    public <T extends YNoteDialogFragment>void dismissDialog(Class<T> clazz) {
        final T dialog = (T) getFragmentManager().findFragmentByTag(clazz.getSimpleName());
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied so the default font scale holds after every configuration change.
        restoreDefaultConfiguration();
        // Only a changed orientation forces a layout pass, and only on a view with the container
        // id if the layout has one.
        if (newConfig.orientation != mCurrentOrientation) {
            ViewGroup mContainer = (ViewGroup) findViewById(R.id.container);
            if (null != mContainer) {
                mContainer.requestLayout();
            }
        }
    }

    public void sendLocalBroadcast(BroadcastIntent broadcastIntent) {
        mYNote.sendLocalBroadcast(broadcastIntent);
    }

    public void sendLocalBroadcast(String action) {
        mYNote.sendLocalBroadcast(action);
    }

    public void sendLocalBroadcastSync(BroadcastIntent broadcastIntent) {
        mYNote.sendLocalBroadcastSync(broadcastIntent);
    }

    public void sendLocalBroadcastSync(String action) {
        mYNote.sendLocalBroadcastSync(action);
    }

    /**
     * Tagging by class simple name keeps at most one delegate per class; commitAllowingStateLoss
     * lets this run after state is saved without throwing, though such an add may not be restored.
     */
    public <T extends BaseDelegate> void addDelegate(T delegate) {
        if (getDelegate(delegate.getClass()) == null) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(delegate, delegate.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onRestart() {
        // Starts the same service as onCreate when returning from the stopped state.
        if (mYNote.isFullLicense()) {
            mYNote.getHyServiceManager().startService(this);
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the typeface to the content tree present at start; views added later need their
        // own call.
        View root = findViewById(android.R.id.content);
        YNoteFontManager.setTypeface(root);
    }

    /**
     * Set in onResume; onPause adds the elapsed whole seconds, e.g. 12,500 ms resumed gives 12
     * through integer division.
     */
    private long mResumeTime;

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        if (mYNote.uMengLogEnabled()) {
            // Automatic activity tracking is turned off so each page is tracked by class name,
            // matched by onPageEnd and onPause in onPause.
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.onPageStart(this.getClass().getName());
            MobclickAgent.onResume(this);
        }
        mYNote.activityResumed();
        mYNote.hideFloatView();
        YNoteFontManager.setTypeface(getActionBar());
        mResumeTime = System.currentTimeMillis();
        L.d(this, "onResume() called");
        if (shouldPutOnTop()) {
            LaunchUtils.setTopActivity(this);
        }
        mLogRecorder.reportIfNecessary();
        mLogRecorder.sdkReportIfNecessory();
        // Register mode 2 registers on every resume, pairing with unregister mode 4 in onPause.
        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getRegisterMode() == 2) {
            getBroadcastConfig().register(LocalBroadcastManager.getInstance(this));
        }
        //登录和设备管理
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youdao.note.action.ACTION_REQUEST_DELETE");
        filter.addAction("com.youdao.note.action.ACTION_REQUEST_OFFLINE");
        // Registered on this activity for each resume and removed on each pause, so device
        // requests reach only the foreground activity.
        if (mLoginDeviceReceiver != null) {
            registerReceiver(mLoginDeviceReceiver, filter);
        }
        // Runs on every resume so a request recorded while another activity was in front is shown
        // here.
        checkDeviceDialog();
        //push
        if (mYNote.isLogin() && !mYNote.getHyPushAccountBindState()) {
            mTaskManager.bindHYPushServerAccount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mYNote.uMengLogEnabled()) {
            MobclickAgent.onPageEnd(this.getClass().getName());
            MobclickAgent.onPause(this);
        }
        mYNote.activityPaused();
        mLogRecorder.addActivityTime((System.currentTimeMillis() - mResumeTime) / 1000L);
        L.d(this, "onPause() called");

        if (!getBroadcastConfig().isEmpty() && getBroadcastConfig().getUnregisterMode() == 4) {
            unRegisterBroadcast();
        }
        if (mLoginDeviceReceiver != null) {
            unregisterReceiver(mLoginDeviceReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mYNote.checkFloatView();
    }

    public <T extends BaseDelegate> T getDelegate(Class<T> clazz) {
        // Returns null when no fragment with this class's simple name was added.
        return (T) getFragmentManager().findFragmentByTag(clazz.getSimpleName());
    }

    /**
     * 构造任意Dialog
     */
    public <T extends DialogFragment> T showDialog(Class<T> clazz, Bundle params) {
        // newInstance needs a public no-argument constructor; that failure, or show throwing after
        // the state was saved, is logged and null is returned.
        T dialog = null;
        try {
            dialog = clazz.newInstance();
            dialog.setArguments(params);
            dialog.show(getFragmentManager(), clazz.getSimpleName());
        } catch (Exception e) {
            L.e(this, e);
            dialog = null;
        }
        return dialog;
    }

    /**
     * 对于弹出fragment因为时间原因导致crash的时候
     * 可以采取这个方法，让它丢失一致性~
     */
    public <T extends DialogFragment> T showDialogAllowingStateLoss(Class<T> clazz, Bundle params) {
        // Adding through commitAllowingStateLoss avoids the exception that show raises after
        // onSaveInstanceState, at the cost that the dialog may not be restored.
        T dialog = null;
        try {
            dialog = clazz.newInstance();
            dialog.setArguments(params);
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(dialog, clazz.getSimpleName());
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            L.e(this, e);
            dialog = null;
        }
        return dialog;
    }

    public <T extends Fragment>T findFragment(Class<?extends Fragment> clazz) {
        // Looks up by simple class name like getDelegate, so the caller chooses the return type.
        return (T) getFragmentManager().findFragmentByTag(clazz.getSimpleName());
    }

    public <T extends DialogFragment> T showDialog(Class<T> clazz) {
        return showDialog(clazz, null);
    }

    protected void hideKeyboard(IBinder token) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Default ignores task updates; subclasses override to react.
     */
    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys always adjust the music stream with the volume panel and a feedback sound,
        // and consume the event; other keys go to the superclass.
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置是否需要输出log
     */
    protected void setDebug(boolean debug) {
        // The debug flag can only be true in a debug package, whatever the caller passes.
        if (!mYNote.isDebugPackage()) {
            mDebug = false;
        } else {
            mDebug = debug;
        }
    }
    protected boolean getDebug() { return mDebug;}

    /**
     * Joins the string form of each argument with no separator, e.g. ("count=", 3) logs "count=3";
     * nothing is built when debug is off.
     */
    protected void Lw(Object... messages) {
        if (mDebug) {
            StringBuilder sb = new StringBuilder();
            for (Object object : messages) {
                sb.append(object);
            }
            L.w(this, sb.toString());
        }
    }

    protected void Ld(Object... messages) {
        if (mDebug) {
            StringBuilder sb = new StringBuilder();
            for (Object object : messages) {
                sb.append(object);
            }
            L.d(this, sb.toString());
        }
    }

    protected void Li(Object... messages) {
        if (mDebug) {
            StringBuilder sb = new StringBuilder();
            for (Object object : messages) {
                sb.append(object);
            }
            L.i(this, sb.toString());
        }
    }

    public boolean shouldPutOnTop() {
        return shouldPutOnTop;
    }

    /*
     * receive delete request or offline request
     */
    private LoginDeviceReceiver mLoginDeviceReceiver = new LoginDeviceReceiver();
    //offline and delete dialogs
    private AlertDialog mOfflineDialog = null;
    private AlertDialog mDeleteDialog = null;
    /**
     * Reused across calls while it is not showing; showDeleteDataDialog replaces it with a new
     * dialog when it is hidden.
     */
    protected YNoteProgressDialog mDeleteDataDialog = null; 

    /**
     * Inner class so it can start the deletion service and show dialogs on this activity.
     */
    private class LoginDeviceReceiver extends BroadcastReceiver {
        private YNoteApplication mYNote = YNoteApplication.getInstance();

        @Override
        public void onReceive(final Context context, Intent intent) {
            L.d(this, "LoginDeviceData.sIsProcessing = " + LoginDeviceData.sIsProcessing);
            // Requests arriving while an account switch runs are dropped.
            if (mYNote.isAccountSwitchTaskExecuting)
                return;
            
            // Work proceeds only when holdProcessAuthority returns true; the authority is released
            // through releaseProcessAuthority in handleOfflineAction when logged out or in
            // checkDeviceDialog when nothing is pending.
            if(LoginDeviceData.holdProcessAuthority()) {
                LoginDeviceData.clearRecord();

                final String actionOffline = "com.youdao.note.action.ACTION_REQUEST_OFFLINE";
                final String actionDelete = "com.youdao.note.action.ACTION_REQUEST_DELETE";
                String action = intent.getAction();
                // Recording comes first so the static fields read by handleDeleteAction and
                // checkDeviceDialog reflect this intent.
                if (actionDelete.equals(action)) {
                    YNoteRemoteCommandUtils.recordDeleteData(intent);
                } else if (actionOffline.equals(action)) {
                    YNoteRemoteCommandUtils.recordOfflineData(intent);
                }
                if (actionDelete.equals(action)) {
                    handleDeleteAction(context);
                } else if (actionOffline.equals(action)) {
                    handleOfflineAction(context);
                }
            }
        }

        private void handleDeleteAction(final Context context) {
            // Looks for the logged-in user among the user ids marked for deletion; a null current
            // id never matches.
            final String curUserId = mYNote.getUserId_2();
            boolean findCurrentUserId = false;
            ArrayList<String> ids = LoginDeviceData.sNeedDeleteUserIds;
            for (int i = 0; i < ids.size(); i++) {
                String userId = ids.get(i);
                if (curUserId != null && curUserId.equals(userId)) {
                    findCurrentUserId = true;
                    break;
                }
                L.d(this, "handle delete request, user id = " + mYNote.getUserId_2());
            }
            // If the logged-in user is targeted, a dialog leads to logout; otherwise the flag is
            // set before the service starts, so later resumes show the progress dialog until
            // onBroadcast reruns checkDeviceDialog with the flag cleared.
            if (mYNote.isLogin() && findCurrentUserId) {
                showDeleteDialog(context);
            } else {
                LoginDeviceData.sIsDeletingData = true;
                Intent i = new Intent(context, DeleteDataService.class);
                startService(i);
                showDeleteDataDialog(R.string.is_deleting);
            }
        }

        private void handleOfflineAction(final Context context) {
            // With no logged-in user there is nothing to log out, so the authority is released at
            // once.
            if (!mYNote.isLogin()) {
                LoginDeviceData.releaseProcessAuthority();
            } else {
                showOfflineDialog(context);
            }    
        }
    };

    /**
     * The message format takes the user name; the dialog cannot be cancelled, so OK or Back are
     * the ways out and both log out.
     */
    private AlertDialog genOfflineDialog(final Context context) {
        String msg = getResources().getString(R.string.receive_offline_notice);
        msg = String.format(msg, mYNote.getUserName());
        YNoteDialogBuilder builder = new YNoteDialogBuilder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                L.d(context, "offline request.");
                L.d(context, "offline start.");
                dialog.dismiss();
                mYNote.logOut((Activity)context, "com.youdao.note.action.request_offline");
            }
        });
        // Back is handled like OK because the dialog is not cancellable.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    L.d(context, "offline request.");
                    L.d(context, "offline start.");
                    dialog.dismiss();
                    mYNote.logOut((Activity)context, "com.youdao.note.action.request_offline");
                }
                return false;
            }
            
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private void showOfflineDialog(final Context context) {
        // A new dialog is built only when none is showing, so repeated requests do not stack
        // dialogs.
        if(mOfflineDialog == null || (!mOfflineDialog.isShowing())) { 
            mOfflineDialog = genOfflineDialog(context);
            mOfflineDialog.show();
        }
    }

    private boolean isDialogShowing(AlertDialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Same flow as the offline dialog, but sets sIsDeletingData before logging out so the progress
     * dialog follows.
     */
    public AlertDialog genDeleteDialog(final Context context) {
        String msg = getResources().getString(R.string.receive_delete_notice);
        L.d(this, "delete dialog use username = " + mYNote.getUserName());
        msg = String.format(msg, mYNote.getUserName());
        YNoteDialogBuilder builder = new YNoteDialogBuilder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                L.d(context, "delete request.");
                L.d(context, "offline start.");
                LoginDeviceData.sIsDeletingData = true;
                dialog.dismiss();
                mYNote.logOut((Activity)context, "com.youdao.note.action.request_delete");
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    L.d(context, "delete request.");
                    L.d(context, "offline start.");
                    LoginDeviceData.sIsDeletingData = true;
                    dialog.dismiss();
                    mYNote.logOut((Activity)context, "com.youdao.note.action.request_delete");
                }
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        
        return dialog;
    }

    public void showDeleteDialog(final Context context) {
        if(mDeleteDialog == null || (!mDeleteDialog.isShowing())) { 
            mDeleteDialog = genDeleteDialog(context);
            mDeleteDialog.show();
        }
    }
    
    /**
     * Replaces the resources' configuration with defaults; on a pad the font scale becomes 1.3, so
     * 10sp text renders at the size of 13sp.
     */
    public void restoreDefaultConfiguration() {
        final Resources res = getResources();
        final Configuration config = new Configuration();
        config.setToDefaults();
        if (mYNote.isDevicePad()) {
            config.fontScale = DEFAULT_PAD_FONT_SCALE;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Not cancellable, so it stays until code dismisses it.
     */
    protected YNoteProgressDialog genDeleteDataDialog(int resId) {
        YNoteProgressDialog dialog = new YNoteProgressDialog(YNoteActivity.this);
        String msg = getResources().getString(resId);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }

    public void showDeleteDataDialog(int resId) {
        // A hidden dialog is rebuilt with the new message id rather than reshown.
        if(mDeleteDataDialog == null || (!mDeleteDataDialog.isShowing())) {
            mDeleteDataDialog = genDeleteDataDialog(resId);
            mDeleteDataDialog.show();
        }
    }

    public void dismissDeleteDataDialog() {
       if (mDeleteDataDialog != null && mDeleteDataDialog.isShowing()) {
           mDeleteDataDialog.dismiss();
       }
    }

    /**
     * When a dialog already exists but is hidden it is reshown with its original message, not the
     * login-later text.
     */
    public void checkIsDeletingData() {
        if (LoginDeviceData.sIsDeletingData) {
            if (mDeleteDataDialog == null) {
                showDeleteDataDialog(R.string.is_deleting_data_login_later);
            } else if (!mDeleteDataDialog.isShowing()){
                mDeleteDataDialog.show();
            }
        }
    }
    
    /**
     * First dismisses dialogs whose flags were cleared, then shows at most one pending dialog in
     * the order deleting, delete, offline; with none pending it releases the process authority so
     * the receiver can accept the next request.
     */
    protected void checkDeviceDialog() {
        L.d(this, "check device dialog, " +
            "sIsDeletingData  = " + LoginDeviceData.sIsDeletingData + 
            ", sIsNeedOffline = " + LoginDeviceData.sIsNeedOffline +
            ", sIsNeedDelete = " + LoginDeviceData.sIsNeedDelete);
        if (isDialogShowing(mDeleteDataDialog) && LoginDeviceData.sIsDeletingData == false) {
            mDeleteDataDialog.dismiss();
        }
        if (isDialogShowing(mOfflineDialog) && LoginDeviceData.sIsNeedOffline == false) {
            mOfflineDialog.dismiss();
        }
        if (isDialogShowing(mDeleteDialog) && LoginDeviceData.sIsNeedDelete == false) {
            mDeleteDialog.dismiss();
        }
        if (LoginDeviceData.sIsDeletingData) {
            L.d(this, "showDeleteDataDialog");
            showDeleteDataDialog(R.string.is_deleting);
        } else if (LoginDeviceData.sIsNeedDelete) {
            L.d(this, "showDeleteDialog");
            showDeleteDialog(this);
        } else if (LoginDeviceData.sIsNeedOffline) {
            L.d(this, "showOfflineDialog");
            showOfflineDialog(this);
        } else {
            LoginDeviceData.releaseProcessAuthority();
        }
    }

    public void setYNoteTitle(String title, int maxEms) {
        setYNoteTitle(title, maxEms, null);
    }

    /**
     * A maxEms of 0 leaves the width unlimited.
     */
    public void setYNoteTitle(String title, Drawable drawable) {
        setYNoteTitle(title, 0, drawable);
    }

    /**
     * Each call inflates a fresh custom view in place of the standard title, and mYNoteTitleView
     * points at the newest one.
     */
    public void setYNoteTitle(String title, int maxEms, Drawable drawable) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            View view = getLayoutInflater().inflate(R.layout.ynote_activity_title, null);
            mYNoteTitleView = (TextView) view.findViewById(R.id.activity_title);
            mYNoteTitleView.setText(title);
            mYNoteTitleView.setGravity(Gravity.CENTER);
            // Non-positive values, such as the -1 from setYNoteTitle(title), leave the TextView's
            // width limit unchanged.
            if (maxEms > 0) {
                mYNoteTitleView.setMaxEms(maxEms);
            }

            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic
                // size is set first.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                mYNoteTitleView.setCompoundDrawablePadding(DEFAULT_DRAWABLE_PADDING);
                mYNoteTitleView.setCompoundDrawables(null, null, drawable, null);
            } else {
                mYNoteTitleView.setCompoundDrawables(null, null, null, null);
            }

            YNoteFontManager.setTypeface(mYNoteTitleView);

            ActionBar.LayoutParams lParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            lParams.gravity = Gravity.CENTER;
            actionBar.setCustomView(view, lParams);
            // The mask limits the change to the custom-view bit and keeps the other display
            // options.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    public void setYNoteTitle(String title) {
        setYNoteTitle(title, -1);
    }

    public String getYNoteTitle() {
        return mYNoteTitleView != null ? mYNoteTitleView.getText().toString() : "";
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used by doSystemPermissionsCheck is handled; ignorable permissions
        // become a set, or null when there are none.
        if (requestCode == 94) {
            Set<String> couldIgnoredPermissionsSet = null;
            String [] couldIgnoredPermissions = getCouldIgnoredSystemPermissions();
            if (couldIgnoredPermissions != null && couldIgnoredPermissions.length > 0) {
                couldIgnoredPermissionsSet = new HashSet<>(Arrays.asList(couldIgnoredPermissions));
            }

            if (mSystemPermissionChecker.isAllPermissionsRequestGranted(this, permissions, grantResults, requestCode, couldIgnoredPermissionsSet)) {
                afterSystemPermissionChecked();
            } else {
                // Passes the checker's flag for whether a settings reminder is needed to the
                // failure hook.
                onPermissionRequestGrantedFailed(mSystemPermissionChecker.needShowSettingsRemindDialog);
            }
        }
    }

    /**
     * Empty by default, so the activity stays open without initActivityAfterCheck having run.
     */
    protected void onPermissionRequestGrantedFailed(boolean needShowSettingsRemindDialog) {

    }

}
