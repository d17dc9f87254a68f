/*
 * Runs a bound Android service that owns a ShorthandRecorder and keeps a running recording time
 * and a foreground status-bar notification in step with it. A client binds, gets the service
 * through RecorderBinder, and calls init before anything else, because startRecord builds the
 * recorder from the context, directory, owner, position and total time that init stores. While
 * recording, a java.util.Timer fires every 100 ms on its own thread and posts a message to
 * mHandler. The handler adds 100 ms to mTotalTimeMs, passes the same step to the recorder, and
 * redraws the notification on each whole second. pauseRecord stops the timer but keeps the
 * recorder, while stopRecord drops both and removes the notification.
 */
package com.youdao.note.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.youdao.note.YNoteApplication;
import com.youdao.note.exceptions.RecordBusyException;
import com.youdao.note.ui.audio.ShorthandRecorder;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ShorthandService extends Service {


    private Context mContext;
    public static final int RECORDING = 1;

    private final IBinder mBinder = new RecorderBinder();
    private RecordDurationListener mDurationListener;
    private String mFileSaveDir;

    private ShorthandRecorder mRecorder;

    /**
     * Stays at -1 while no notification is shown. It is set once on the first update, so the
     * notification keeps one fixed timestamp across its many refreshes, and it is reset by
     * dismissNotification.
     */
    private long mNotificationTime = -1;
    /**
     * Starts from the totalTime given to init, so a resumed recording continues its count. It only
     * grows in steps of 100, so the once-a-second check in mHandler fires only if that starting
     * value is itself a multiple of 100 ms.
     */
    private long mTotalTimeMs = 0;

    private int mPosition = 0;

    private static final long DURATION_UPDATE_INTERVAL = 1000;
    private static final int DURATION_UPDATE_MIN_INTERVAL = 100;

    private static final int MESSAGE_UPDATE_DURATION = 1;
    private String ownerId;

    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private static final int SAMPLE_RATE = 16000;


    /**
     * Handler() binds to the Looper of the thread that creates the service, so timer ticks coming
     * from the Timer thread are handled there, not on the Timer thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            if (message.what == MESSAGE_UPDATE_DURATION) {
                mTotalTimeMs += DURATION_UPDATE_MIN_INTERVAL;
                if (mRecorder != null) {
                    mRecorder.updateTime(DURATION_UPDATE_MIN_INTERVAL);
                }

                // With the total at 900 ms, the next tick makes it 1000 and 1000 % 1000 == 0, so
                // the notification is redrawn without a ticker. Nothing is redrawn while no
                // duration listener was given to init.
                if (mDurationListener != null && mTotalTimeMs % DURATION_UPDATE_INTERVAL == 0) {
                    updateNotification(false);
                }
            }
        }
    };

    /**
     * Throws RecordBusyException unless getRecordStatus reports 1, which is always the case when
     * no recorder exists, so a second session can only begin after stopRecord. It also raises the
     * application-wide recording flag that stopRecord clears.
     */
    public void init(Context context, String fileSavePath, RecordDurationListener listener, String ownerId, long totalTime, int position) throws IOException {
        // 1: recorder idle
        if (getRecordStatus() != 1) {
            throw new RecordBusyException();
        }
        this.ownerId = ownerId;
        this.mTotalTimeMs = totalTime;
        this.mPosition = position;
        this.mContext = context;
        this.mDurationListener = listener;
        this.mFileSaveDir = fileSavePath;
        YNoteApplication.getInstance().setIsRecording(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        L.d(this, "onBind called.");
        return mBinder;
    }


    public void manualSection() {
        if(mRecorder!=null){
            mRecorder.manualSection();
        }
    }

    /**
     * A recorder that already exists is reused on resume, so the init values only matter when it
     * is first created. The same task must not be scheduled twice: pauseRecord nulls the timer and
     * task so that this method builds fresh ones, and java.util.Timer rejects a task that is
     * already scheduled or cancelled. A FileNotFoundException is only printed, and the recorder,
     * timer and notification stay as far as they got.
     */
    public void startRecord(ShorthandRecorder.ShorthandRecorderListener listener) {
        L.d(this, "audio record started.");
        try {
            if (mRecorder == null) {
                mRecorder = new ShorthandRecorder(mContext, SAMPLE_RATE, mFileSaveDir, ownerId, mPosition, mTotalTimeMs);
            }
            mRecorder.setShorthandRecorderListener(listener);
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                mTimerTask = new MyTimerTask();
            }
            mTimer.schedule(mTimerTask, DURATION_UPDATE_MIN_INTERVAL, DURATION_UPDATE_MIN_INTERVAL);
            mRecorder.start();
            updateNotification();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Cancelling the timer freezes mTotalTimeMs. Both objects are nulled because a cancelled Timer
     * or TimerTask cannot be used again. The notification then switches to its paused form, with a
     * ticker.
     */
    public void pauseRecord() {
        L.d(this, "audio record paused.");
        if (mRecorder!=null){
            mRecorder.pause();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        updateNotification();
    }

    /**
     * Nulling the recorder makes getRecordStatus return 1 again, which lets init accept the next
     * session.
     */
    public void stopRecord() {
        L.d(this, "audio record stoped.");
        if (mRecorder!=null){
            mRecorder.stopRecord();
            mRecorder = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        YNoteApplication.getInstance().setIsRecording(false);
        dismissNotification();
    }

    public int getRecordStatus() {
        return mRecorder == null ? 1 : mRecorder.getRecordState();
    }



    /**
     * Any recorder state other than 1 or 2 falls into the paused branch. Tapping the notification
     * reopens the class of the context given to init, with entry_from=statusBar. Each call goes
     * through startForeground with the same id, so it replaces the notification already shown.
     */
    public void updateNotification(boolean needTicker) {
        // 1: recorder idle, 2: recording
        if (mRecorder == null || mRecorder.getRecordState() == 1) {
            L.d(this, "notification dismissed.");
            dismissNotification();
            return;
        }

        if (mNotificationTime < 0) {
            mNotificationTime = System.currentTimeMillis();
        }
        Intent notificationIntent = new Intent(this, mContext.getClass());
        notificationIntent.putExtra("entry_from", "statusBar");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification;
        if (mRecorder.getRecordState() == 2) {
            // The icon alternates once a second: at 3000 ms, 3000 / 1000 % 2 is 1, so
            // status_recording2 is shown.
            builder.setTicker(needTicker ? getString(R.string.ynote_recording_format, UnitUtils.getDuration(mTotalTimeMs)) : null)
                    .setSmallIcon(mTotalTimeMs / 1000 % 2 == 0 ? R.drawable.status_recording : R.drawable.status_recording2)
                    .setContentTitle(getText(R.string.ynote_recording))
                    .setContentText(UnitUtils.getDuration(mTotalTimeMs))
                    .setContentIntent(pendingIntent)
                    .setWhen(mNotificationTime);
            notification = builder.build();
            notification.ledARGB = Color.argb(255, 255, 0, 0);
            notification.ledOnMS = 1000;
            notification.ledOffMS = 2000;
        } else {
            builder.setTicker(getText(R.string.ynote_record_paused))
                    .setSmallIcon(R.drawable.status_pause)
                    .setContentTitle(getText(R.string.record_paused))
                    .setContentText(UnitUtils.getDuration(mTotalTimeMs))
                    .setContentIntent(pendingIntent)
                    .setWhen(mNotificationTime);
            notification = builder.build();
        }
        startForeground(RECORDING, notification);
    }

    private void updateNotification() {
        updateNotification(true);
    }

    /**
     * Cancels through NotificationManager as well as stopForeground(true), and clears
     * mNotificationTime so the next notification gets a new start time.
     */
    private void dismissNotification() {
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(RECORDING);
        mNotificationTime = -1;
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_DURATION);
        }

    }

    /**
     * Lets a client bound in the same process reach this service instance and call its public
     * methods directly.
     */
    public class RecorderBinder extends Binder {
        public ShorthandService getRecordService() {
            return ShorthandService.this;
        }
    }

    /**
     * Declares no methods; only whether one was passed to init matters, since that gates the
     * per-second notification refresh.
     */
    public interface RecordDurationListener {
    }
}
