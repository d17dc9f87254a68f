/*
 * Base class for screens that need the PIN lock and session checks. On every resume it registers
 * for the session-invalid broadcast, shows a relogin dialog if a logged-in user's session string
 * is too short, and starts PinlockActivity when the pin lock is on, the app is still locked and
 * the user is logged in, unless this resume follows a cancelled unlock. onStop clears the app-wide
 * unlocked state once the app is judged to be in the background, so the next resume asks for the
 * PIN again. The unlock result marks the app unlocked or, on cancel, finishes the screen or sends
 * the user home. Subclasses switch this off with setNeedLock and setFinishOnCancelLock.
 */
package com.youdao.note.activity2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.yz.R;

public abstract class LockableActivity extends YNoteActivity {

    protected boolean mNeedLock = true;
    protected boolean mFinishOnCancelLock = false;
    /**
     * Set when an unlock is cancelled so the resume that follows does not relaunch PinlockActivity
     * at once; onPause clears it.
     */
    private boolean mFromPinlockCancelState = false;
    private GeneralBroadcastReceiver mGeneralReceiver = new GeneralBroadcastReceiver();
    /**
     * Created once, with the first activity passed in, and reused afterwards.
     */
    private AlertDialog mReloginDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    protected void handleOnResume() {
        // Registered on each resume and unregistered in onPause, so the receiver is active only
        // while this screen is in front.
        registerReceiver(mGeneralReceiver, new IntentFilter("com.youdao.note.action.REFRESH_SESSION_INVAILD"));
        // "YNOTE_SESS".length() + 1 is 11, so a logged-in user whose session has 10 or fewer
        // characters gets the relogin dialog.
        if (!mYNote.getUserId_2().equals("unlogin@unlogin")
                && mYNote.getYNoteSession().length() < "YNOTE_SESS".length() + 1) {
            showReloginDialog(this);
        }
        if (!mFromPinlockCancelState && mYNote.isPinlockEnable() && needLock() && !mYNote.isUnlocked() && mYNote.isLogin()) {
            Intent intent = new Intent(this, PinlockActivity.class);
            // REORDER_TO_FRONT brings an existing PinlockActivity instance forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.UNLOCK);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so only the one resume right after a cancel skips the lock.
        mFromPinlockCancelState = false;
        unregisterReceiver(mGeneralReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAppOnForeground(true)) {
            mYNote.setIsUnlocked(false);
            onStopWhenAppOnBackground();
        }
    }

    /**
     * Hook for subclasses; it runs only after the unlocked state has been cleared.
     */
    protected void onStopWhenAppOnBackground() {}

    protected void setFinishOnCancelLock(boolean cFinish) {
        mFinishOnCancelLock = cFinish;
    }

    // 每次onResume()的时候如果设置为true才检查是否需要开锁页面
    protected boolean needLock() {
        return mNeedLock;
    }

    //子类可调用该方法禁用锁功能
    protected void setNeedLock(boolean needLock) {
        this.mNeedLock = needLock;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.UNLOCK:
                // A result of 0 is RESULT_CANCELED. With mFinishOnCancelLock set and no
                // "ignore_start_home_intent" extra, both finish and the home intent run; with the
                // extra, finish runs and home is skipped.
                if (resultCode == 0) {
                    mFromPinlockCancelState = true;
                    mYNote.setIsUnlocked(false);
                    if (mFinishOnCancelLock) {
                        finish();
                    }
                    if (getIntent() != null && getIntent().getBooleanExtra("ignore_start_home_intent", false)) {
                        finish();
                    } else {
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                        mainIntent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(mainIntent);
                    }
                } else {
                    // Any other result counts as a successful unlock for the whole app.
                    mYNote.setIsUnlocked(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Judges only the top running task. An off screen, or a top activity from another package,
     * counts as background, so turning the screen off locks the app again.
     */
    private boolean isAppOnForeground(boolean onStop) {
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String mPackageName = getApplicationContext().getPackageName();
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);

        // Takes the first entry of the list, which must not be empty.
        ActivityManager.RunningTaskInfo tasks = am.getRunningTasks(1).get(0);
        ComponentName topActivity = tasks.topActivity;

        if (tasks.numRunning > 0 && powerManager.isScreenOn() && topActivity != null && topActivity.getPackageName().equals(mPackageName)) {
            // 6.0以下停止时，栈顶与栈底为同一activity视为处于后台
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && onStop) {
                return !topActivity.equals(tasks.baseActivity);
            }
            return true;
        }
        return false;
    }

    public class GeneralBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.youdao.note.action.REFRESH_SESSION_INVAILD".equals(intent.getAction())) {
                // Logged-out users ignore the broadcast.
                if (!"unlogin@unlogin".equals(mYNote.getUserId_2())) {
                    showReloginDialog(LockableActivity.this);
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled; both OK and the back key dismiss it and log out. The key
     * listener returns false, so the key event is not consumed.
     */
    private AlertDialog genReloginDialog(final Activity activity) {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(activity);
        builder.setMessage(R.string.relogin_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mYNote.logOut(activity);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    mYNote.logOut(activity);
                }
                return false;
            }
        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    private void showReloginDialog(Activity activity) {
        // Reusing one dialog and showing it only when hidden keeps repeated resumes and broadcasts
        // from stacking dialogs.
        if (mReloginDialog == null) {
            mReloginDialog = genReloginDialog(activity);
        }
        if (!mReloginDialog.isShowing()) {
            mReloginDialog.show();
        }
    }

}
