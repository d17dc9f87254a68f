package com.youdao.note.ui.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.service.RecordService;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;

/**
 * This is the bar used to record audio.
 */
public class AudioRecordBar extends LinearLayout implements
        RecordService.RecordDurationListener, View.OnClickListener, YNoteRecorder.YNoteRecordListener,
        ActivityConsts {
    
    /**
     * The listener for caller to implements.
     */
    public interface AudioRecordListener {

        /**
         * These are the values passed as nextAction. stopRecord(boolean) sends ACTION_PLAY, the
         * size limit sends ACTION_RECORD, and failures send ACTION_NONE.
         */
        public static final int ACTION_PLAY = 1;
        public static final int ACTION_RECORD = 2;
        public static final int ACTION_NONE = 3;

        /**
         * Called when the record bar record is finished.
         * 
         * @param file
         *            The recorded file.
         * @param nextAction
         *            The action to do after record finished.
         */
        void onRecordFinished(File file, int nextAction);
    }

    private Context mContext;
    private View mPauseButton;
    private View mRecordButton;
    private View mStopButton;
    private VolumeView mVolumeView;
    private TextView mDurationView;

    private File mFile;
    private boolean mIsClosed = true;
    private long mTotalTimeMs = 0;
    /**
     * This tells a user pause from a pause caused by a phone call, and only the latter resumes
     * when the call ends. Starting true means an idle call state alone never starts recording.
     */
    private boolean isUserPaused = true;
    private TelephonyManager tm;

    private RecordService mRecordService;
    private AudioRecordListener mListener;

    /*
     * The connection between this bar and RecordService, which provide the realized recording functions.
     */
    private ServiceConnection mRecordServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRecordService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Recording starts only once the service is bound. Init and start share one try block,
            // so any failure discards the file without saving.
            mRecordService = ((RecordService.RecorderBinder) service).getRecordService();
            try {
                mRecordService.init(getContext(), mFile, AudioRecordBar.this);
                startRecord();
            } catch (Exception e) {
                // The service is not stopped here because recording never began. The file is
                // deleted and the listener gets ACTION_NONE.
                stopRecord(false, false, AudioRecordListener.ACTION_NONE);
                L.e(this, "Init record service failed.", e);
                UIUtilities.showToast(getContext(), R.string.record_busy);
            }
        }
    };

    /*
     * The monitor to check the storage.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Low storage pauses rather than stops, so what was recorded so far stays in mFile.
            if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                pauseRecord();
                UIUtilities.showToast(getContext(), R.string.device_storage_low);
            }
        }
    };

    /*
     * The phone state listener to check the phone call.
     */
    private PhoneStateListener mRecordPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Recording resumes only when the pause came from a call.
                if (!isUserPaused) {
                    L.d(this, "restart record.");
                    startRecord();
                }
                break;
            default:
                // status 2: the service is recording
                if (mRecordService != null && mRecordService.getRecordStatus() == 2) {
                    L.d(this, "pause record.");
                    // Marking the pause as call-caused lets the idle state resume it later.
                    isUserPaused = false;
                    pauseRecord();
                }
            }
        }
    };

    public AudioRecordBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.audio_recorder_bar, this,
                true);

        mPauseButton = findViewById(R.id.audio_pause);
        mRecordButton = findViewById(R.id.audio_record);
        mStopButton = findViewById(R.id.audio_stop);
        mVolumeView = (VolumeView) findViewById(R.id.volume);
        mDurationView = (TextView) findViewById(R.id.duration);
        mDurationView.setText(UnitUtils.getDuration(mTotalTimeMs));
        mPauseButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        tm = (TelephonyManager) getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
    }

    /**
     * Begin start record with the File at the path.
     * 
     * @param path
     * @throws IOException
     */
    public void init(String path) throws IOException {
        init(new File(path));
    }

    /**
     * Begin start record with the File.
     * 
     * @param file
     * @throws IOException
     */
    public void init(File file) throws IOException {
        // Init only binds the service. Recording begins in onServiceConnected.
        if (!file.exists()) {
            FileUtils.createNewFile(file);
        }
        mFile = file;
        regist();
    }

    /**
     * Binds the record service and registers the broadcast receiver and the
     * phone state listener.
     */
    private void regist() {
        // The bar counts as open as soon as binding is requested.
        mIsClosed = false;
        Intent intent = new Intent(getContext(), RecordService.class);
        getContext().bindService(intent, mRecordServiceConnection,
                Context.BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter("com.youdao.note.action.RECORD_PAUSE");
        intentFilter.addAction("com.youdao.note.action.RECORD_RECORD");
        intentFilter.addAction("com.youdao.note.action.RECORD_STOP");
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        tm.listen(mRecordPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * Set the listener for the order event
     * @param listener
     */
    public void setAudioRecordListener(AudioRecordListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.audio_record) {
            startRecord();
        } else if (v.getId() == R.id.audio_pause) {
            isUserPaused = true;
            pauseRecord();
        } else if (v.getId() == R.id.audio_stop) {
            stopRecord(true);
        }
    }

    /**
     * Stop the recording and keep the record audio file with the available
     * option. After finished it, the listener is told the next action.
     * 
     * @param stopService
     *            Stop the record service or not.
     * @param saveAudio
     *            keep the record in the note or not.
     * @param nextAction
     *            The action to do after record finished.
     */
    public void stopRecord(boolean stopService, boolean saveAudio,
            int nextAction) {
        // The listener call happens only when the service is connected, while unregistering and
        // the usage stats happen once for each open session.
        if (mIsClosed) {
            return;
        }
        if (mRecordService != null) {
            if (stopService) {
                mRecordService.stopRecord();
            }
            // When the audio is discarded, mFile is nulled first, so the listener receives a null
            // file.
            if (!saveAudio && mFile != null) {
                mFile.delete();
                mFile = null;
            }
            unRegist();
            mRecordService = null;
            if (mListener != null) {
                mListener.onRecordFinished(mFile, nextAction);
            }
        } else {
            unRegist();
        }
        YNoteApplication.getInstance().getLogRecorder().addRecordTimes();
        YNoteApplication.getInstance().getLogRecorder()
                .addTotalRecordTime(mTotalTimeMs / 1000);
        // The counter is reset so the next session starts from zero.
        mTotalTimeMs = 0;
    }
    
    /**
     * Same to {@link #stopRecord(boolean, boolean, int)}, but stop the service.
     * 
     * @see #stopRecord(boolean, boolean, int)
     */
    public void stopRecord(boolean saveAudio, int nextAction) {
        stopRecord(true, saveAudio, nextAction);
    }
    
    /**
     * Same to {@link #stopRecord(boolean, boolean, int)}, but stop the service.
     * 
     * @see #stopRecord(boolean, boolean, int)
     */
    public void stopRecord(boolean saveAudio) {
        stopRecord(true, saveAudio, AudioRecordListener.ACTION_PLAY);
    }
    
    private void unRegist() {
        mIsClosed = true;
        // Errors here are logged and not rethrown, so stopRecord still goes on to notify the
        // listener.
        try {
            getContext().unbindService(mRecordServiceConnection);
            getContext().unregisterReceiver(mBroadcastReceiver);
            tm.listen(mRecordPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            L.e(this, "Unbind record service failed", e);
        }
    }
    
    public void pauseRecord() {
        if (mRecordService != null) {
            mRecordService.pauseRecord();
        }
        mPauseButton.setVisibility(View.GONE);
        mRecordButton.setVisibility(View.VISIBLE);
        mVolumeView.pause();
    }

    private void startRecord() {
        // If the record library failed to load, nothing starts and the buttons stay as they are.
        if (YNoteApplication.getInstance().isLoadRecortLibSuccess()) {
            if (mRecordService != null) {
                try {
                    mRecordService.startRecord(this);
                } catch (Exception e) {
                    UIUtilities.showToast(getContext(), R.string.record_busy);
                    if (mListener != null) {
                        mListener.onRecordFinished(mFile,
                                AudioRecordListener.ACTION_NONE);
                    }
                    return;
                }
            }
            // The buttons switch even when the service is not bound yet.
            mRecordButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
            // This shows the accumulated time and also runs the file size check.
            onDurationChanged(mTotalTimeMs);
        } else {
            Toast.makeText(mContext, R.string.load_record_lib_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVolumChanged(double v) {
        // The volume is shown only while the record button is hidden, that is, while recording.
        if (mRecordButton.getVisibility() == View.GONE) {
            mVolumeView.setVolume(v);
        }
    }

    @Override
    public void onDurationChanged(long time) {
        // Once the file grows past the maximum resource size, recording stops and is saved, and
        // the listener gets ACTION_RECORD. mFile must be non-null here.
        if (mFile.length() > YNoteApplication.getInstance().getSeniorMaxResourceSize()) {
            stopRecord(true, true, AudioRecordListener.ACTION_RECORD);
            UIUtilities.showToast(getContext(), R.string.longest_record_length);
        }
        mTotalTimeMs = time;
        mDurationView.setText(UnitUtils.getDuration(mTotalTimeMs));
    }

    /**
     * The recorder error callback. Depending on the error, the record is
     * paused or stopped without saving.
     * 
     * @param statusCode
     *            The status code of different errors
     */
    @Override
    public void onError(int statusCode) {
        // Codes 1 and 3 pause and keep the file, codes 2 and 4 stop and delete it, and any other
        // code is ignored.
        if (statusCode == YNoteRecorder.ERROR_START_RECORD_FAILED) {
            UIUtilities.showToast(getContext(), R.string.start_record_failed);
            pauseRecord();
        } else if (statusCode == YNoteRecorder.ERROR_SAVE_FAILED) {
            UIUtilities.showToast(getContext(), R.string.record_save_failed);
            stopRecord(true, false, AudioRecordListener.ACTION_NONE);
        } else if (statusCode == 3) {
            UIUtilities.showToast(getContext(), R.string.device_storage_low);
            pauseRecord();
        } else if (statusCode == YNoteRecorder.ERROR_NOT_SUPPORTED) {
            UIUtilities.showToast(getContext(), R.string.record_not_supported);
            stopRecord(true, false, AudioRecordListener.ACTION_NONE);
        }
    }

    public boolean isClosed() {
        return mIsClosed;
    }

}
