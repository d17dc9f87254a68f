/*
 * Plays a to-do alarm, keeps the device awake and queues alarms that arrive while one is showing.
 * startPlay starts a looping alarm sound and a repeating vibration. stopPlay stops both and
 * releases the wake lock taken by acquireCpuWakeLock. The player, vibrator and wake lock are
 * static and guarded by the class lock, while the queue has its own lock. snoozeNext later takes
 * one queued intent and starts it on the main thread.
 */
package com.youdao.note.utils;

import java.util.LinkedList;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.youdao.note.YNoteApplication;

/**
 * 待办提醒：响铃、振动、唤醒，以及排队中的提醒
 */
public class AlarmUtils {

    /**
     * With repeat index 0 the device waits 500 ms, vibrates for 500 ms, and loops until cancelled.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};

    /**
     * 60,000 ms, i.e. one minute.
     */
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000L;

    /**
     * First in, first out: offerTodoIntent adds at the tail and snoozeNext takes from the head.
     */
    private static final LinkedList<Intent> sPendingIntents = new LinkedList<Intent>();

    /**
     * Bound to the main looper, so queued alarms are started on the main thread whatever thread
     * calls snoozeNext.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static MediaPlayer sPlayer;

    private static Vibrator sVibrator;

    private static PowerManager.WakeLock sWakeLock;

    /**
     * 点亮屏幕并保持 CPU 运行，一分钟后自动释放
     */
    public static synchronized void acquireCpuWakeLock(Context context) {
        // A lock that is still held is kept rather than stacked with a second one.
        if (sWakeLock != null && sWakeLock.isHeld()) {
            return;
        }
        // The application context is used so the service lookup does not depend on an activity.
        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "ynote:todo_alarm");
        // The timeout releases the lock after one minute even if stopPlay is never called.
        sWakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    private static synchronized void releaseCpuWakeLock() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
        // Cleared after either branch, so the next acquire builds a fresh lock.
        sWakeLock = null;
    }

    /**
     * 正在提醒时到来的新提醒，排队等当前提醒结束
     */
    public static void offerTodoIntent(Intent intent) {
        synchronized (sPendingIntents) {
            // A copy is queued, so later changes to the caller's intent do not reach the queued
            // one.
            sPendingIntents.offer(new Intent(intent));
        }
    }

    /**
     * delayMillis 后打开排队中的下一个提醒
     */
    public static void snoozeNext(long delayMillis) {
        // Each call takes at most one intent; with an empty queue the posted task does nothing.
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent next;
                synchronized (sPendingIntents) {
                    next = sPendingIntents.poll();
                }
                if (next != null) {
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    YNoteApplication.getInstance().startActivity(next);
                }
            }
        }, delayMillis);
    }

    public static synchronized void startPlay(Context context) {
        // Stops any earlier sound and vibration first, so a second call does not leave an old
        // player running.
        stopSound();
        Context app = context.getApplicationContext();
        // Falls back to the default notification sound when no alarm sound is set; with neither,
        // only the vibration runs.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (uri != null) {
            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM).build());
                player.setDataSource(app, uri);
                player.setLooping(true);
                player.prepare();
                player.start();
                // Stored only after start succeeds; on failure the player is released and sPlayer
                // stays null, but the vibration still starts.
                sPlayer = player;
            } catch (Exception e) {
                L.e(AlarmUtils.class, "play alarm failed", e);
                if (player != null) {
                    player.release();
                }
            }
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_PATTERN, 0);
            sVibrator = vibrator;
        }
    }

    /**
     * Ends sound, vibration and the wake lock together; each part is skipped when it is not
     * active, so repeated calls do nothing more.
     */
    public static synchronized void stopPlay() {
        stopSound();
        releaseCpuWakeLock();
    }

    /**
     * Not synchronized itself; both callers hold the class lock.
     */
    private static void stopSound() {
        if (sPlayer != null) {
            try {
                // stop can throw IllegalStateException for a player in the wrong state; catching
                // it lets release still run.
                sPlayer.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            sPlayer.release();
            sPlayer = null;
        }
        if (sVibrator != null) {
            sVibrator.cancel();
            sVibrator = null;
        }
    }
}
