/*
 * Shows the reminder screen for a to-do alarm. initActivityAfterCheck checks the login state and
 * intent extras. init then loads the to-do, posts a status bar notification, starts the alarm
 * sound, fills the time and content views, and calls setAlarm. Either button stops the sound and
 * clears the notification, then closes or opens the note in RONote. onStop calls
 * AlarmUtils.snoozeNext and finishes the activity, and onNewIntent hands later alarm intents to
 * AlarmUtils.
 */
package com.youdao.note.activity2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.utils.AlarmUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.yz.R;

/**
 * 提醒Activity
 */
public class TodoAlarmActivity extends YNoteActivity implements View.OnClickListener {

    /**
     * Both are set in init; mMeta supplies the note and resource ids for the details intent, and
     * mTodo's hashCode is the notification id and PendingIntent request code.
     */
    BaseResourceMeta mMeta;
    TodoResource mTodo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so it comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActivityAfterCheck() {
        super.initActivityAfterCheck();
        // Finishes only for a user who has logged in before and is now logged out; a user who
        // never logged in goes on.
        if (mYNote.isEverLogin() && !mYNote.isLogin()) {
            finish();
        } else {
            // 游客模式不光要检测是否登录，还要检测闹钟是否有效
            setContentView(R.layout.todo_alarm);
            // Both the resourceid and noteid extras are required; if either is missing, the
            // activity finishes before any sound or wake lock.
            if (getIntent() == null || getIntent().getExtras() == null ||
                    getIntent().getExtras().getString("resourceid") == null ||
                    getIntent().getExtras().getString("noteid") == null) {
                finish();
            } else {
                init();
                // Runs even when init has just called finish, because finish does not stop this
                // method.
                AlarmUtils.acquireCpuWakeLock(this);
            }
        }
    }

    @Override
    public boolean shouldPutOnTop() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Li("Receive new intent");
        if (intent != null) {
            AlarmUtils.offerTodoIntent(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after a button press or back press, so the activity never
        // stays behind in the background.
        AlarmUtils.snoozeNext(3000);
        closeNotify();
    }

    public void init() {
        mMeta = mDataSource.getResourceMeta(getIntent().getStringExtra("resourceid"),
                getIntent().getStringExtra("noteid"));

        // Falls back to the current time when the intent has no alarm time.
        long alrm_time = getIntent().getLongExtra("todo_alarm_time", System.currentTimeMillis());

        if (mMeta == null || mMeta.getType() != 6) {
            finish();
        } else if (!mDataSource.existNoteMeta(mMeta.getNoteId())) {
            finish();
            L.e(this, "note lost, todo = " + mMeta.getResourceId());
        } else {
            mTodo = TodoResource.fromDb((TodoResourceMeta) mMeta, mDataSource);
            if (mTodo == null) {
                finish();
            } else {
                // The notification is posted before the sound starts and the views are filled, so
                // it exists even if the user leaves at once.
                toStatusBar();
                AlarmUtils.startPlay(this);

                TextView time = (TextView) findViewById(R.id.time);
                time.setText(StringUtils.formateAlarmTime(alrm_time));
                
                TextView content = (TextView) findViewById(R.id.content);
                // Long content is shortened through ellipsizeText with a limit of 60.
                content.setText(StringUtils.ellipsizeText(mTodo.getContentUnescaped(), 60));
                
                View detail = findViewById(R.id.detail);
                detail.setOnClickListener(this);
                
                View close = findViewById(R.id.close);
                close.setOnClickListener(this);
                
                mTodo.setAlarm();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons first stop the sound and cancel the notification, then close or open the
        // note.
        AlarmUtils.stopPlay();
        leaveStatusBar();
        if (v.getId() == R.id.close) {
            closeNotify();
        } else if (v.getId() == R.id.detail) {
            gotoDetails();
        }
    }

    @Override
    public void onBackPressed() {
        closeNotify();
        super.onBackPressed();
    }

    private void gotoDetails() {
        // Starts RONote only when a different note is open; if the same note is already current,
        // the app is just brought to the front.
        if (!TextUtils.equals(mYNote.getCurrentNoteId(), mMeta.getNoteId())) {
            Intent intent = getDetailsIntent();
            startActivity(intent);
        } else {
            LaunchUtils.moveToFront(this);
        }
        AlarmUtils.stopPlay();
        finish();
    }
    
    private Intent getDetailsIntent() {
        AlarmUtils.stopPlay();
        Intent intent = new Intent(this, RONote.class);
        intent.putExtra("noteid", mMeta.getNoteId());
        intent.putExtra("start_resid", mMeta.getResourceId());
        // Forwards the caller's ynote_fore_ground flag, defaulting to false.
        intent.putExtra("ynote_fore_ground", getIntent().getBooleanExtra("ynote_fore_ground", false));
        return intent;
    }

    /**
     * 关闭弹出来的通知栏
     */
    private void closeNotify() {
        // onStop, onBackPressed and onClick can all reach here, so finish is called only once.
        if (!isFinishing())
            finish();
    }

    private void toStatusBar() {
        if (mTodo != null) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The emptiness check uses the unescaped content, but the ticker shows the raw
            // content.
            String s = TextUtils.isEmpty(mTodo.getContentUnescaped()) ?
                    getString(R.string.todo_staff) : mTodo.getContent();
            // FLAG_ONE_SHOT lets the notification's intent fire once, and the same hashCode as the
            // notify id lets leaveStatusBar cancel it.
            PendingIntent pi = PendingIntent.getActivity(this, mTodo.hashCode(),
                    getDetailsIntent(), PendingIntent.FLAG_ONE_SHOT);

            long alrm_time = System.currentTimeMillis();
            if (getIntent() != null)
                alrm_time = getIntent().getLongExtra("todo_alarm_time", System.currentTimeMillis());
            Notification.Builder builder = new Notification.Builder(this).setTicker(s)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(mTodo.getContent())
                    .setContentText(StringUtils.formateAlarmTime(alrm_time))
                    .setContentIntent(pi);
            Notification nn = builder.build();
            // This assignment replaces any flags the builder set with auto-cancel alone.
            nn.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(mTodo.hashCode(), nn);
        }
    }

    private void leaveStatusBar() {
        if (mTodo != null) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(mTodo.hashCode());
        }
    }

    @Override
    protected void onPermissionRequestGrantedFailed(boolean needShowSettingsRemindDialog) {
        // Finishes only when no settings reminder dialog is going to be shown.
        if (!needShowSettingsRemindDialog) {
            finish();
        }
    }
    
}
