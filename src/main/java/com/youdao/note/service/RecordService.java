/*
 * Bound service that owns a YNoteRecorder and tracks elapsed recording time across pauses. A
 * client binds, calls init with the output file, then startRecord, and may pause and start again.
 * The duration is the finished sections plus the running one, reported to the listener every 200
 * ms on the main thread. stopRecord stops the recorder and then the service itself.
 */
package com.youdao.note.service;

import java.io.File;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.youdao.note.ui.audio.YNoteRecorder;
import com.youdao.note.utils.L;

/**
 * 录音服务：界面绑定后由它驱动录音机，并定时报告已录的时长
 */
public class RecordService extends Service {

    private static final long DURATION_INTERVAL = 200;

    public interface RecordDurationListener {
        void onDurationChanged(long time);
    }

    public class RecorderBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    private final IBinder mBinder = new RecorderBinder();

    /**
     * Main-looper handler, so duration callbacks run on the UI thread whichever thread starts
     * recording.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private YNoteRecorder mRecorder;

    private RecordDurationListener mDurationListener;

    /** 之前各段的时长 */
    private long mRecordedMs = 0;

    /** 当前这段开始的时刻 */
    private long mStartTime = 0;

    /**
     * Reposts itself every DURATION_INTERVAL until endSection or onDestroy removes it.
     */
    private final Runnable mDurationTicker = new Runnable() {
        @Override
        public void run() {
            if (mDurationListener != null) {
                mDurationListener.onDurationChanged(getDuration());
            }
            mHandler.postDelayed(this, DURATION_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void init(Context context, File file, YNoteRecorder.YNoteRecordListener listener) {
        // An earlier recorder is stopped before being replaced.
        if (mRecorder != null) {
            mRecorder.stop();
        }
        mRecorder = new YNoteRecorder(file, listener);
        // Only the finished total is reset; mStartTime keeps its value.
        mRecordedMs = 0;
        L.d(this, "record to " + file);
    }

    private long getDuration() {
        // An mStartTime of 0 means no section is running. For example, 3,000 ms already recorded
        // plus a section started 1,200 ms ago gives 4,200.
        return mRecordedMs + (mStartTime > 0 ? System.currentTimeMillis() - mStartTime : 0);
    }

    public void startRecord(RecordDurationListener listener) {
        // init must come first; without it this throws IllegalStateException.
        if (mRecorder == null) {
            throw new IllegalStateException("not initialized");
        }
        mDurationListener = listener;
        mRecorder.start();
        mStartTime = System.currentTimeMillis();
        // Removing pending ticks before posting keeps a single ticker when start is called again.
        mHandler.removeCallbacks(mDurationTicker);
        mHandler.post(mDurationTicker);
    }

    private void endSection() {
        mHandler.removeCallbacks(mDurationTicker);
        // The guard keeps a second pause, or a stop after a pause, from adding the same time
        // twice.
        if (mStartTime > 0) {
            mRecordedMs += System.currentTimeMillis() - mStartTime;
            mStartTime = 0;
        }
    }

    public void pauseRecord() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
        endSection();
    }

    public void stopRecord() {
        if (mRecorder != null) {
            mRecorder.stop();
        }
        endSection();
        // The service is destroyed only once no client is still bound to it.
        stopSelf();
    }

    public int getRecordStatus() {
        // Before init, it reports INITIALIZED.
        return mRecorder == null ? YNoteRecorder.INITIALIZED : mRecorder.getRecordState();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mDurationTicker);
        if (mRecorder != null) {
            mRecorder.stop();
        }
        super.onDestroy();
    }
}
