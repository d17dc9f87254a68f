/*
 * A recording bar that drives a bound ShorthandService: init() either reuses an already connected
 * service or binds one, and the connection callback initializes it and starts recording. The shown
 * time is counted locally by mTick, which adds 100 ms on each tick while recording, starting from
 * the time passed to init(). Events from the service, such as volume, recognized text, sections
 * and errors, are forwarded to the listener. Text and section events are posted to the UI thread,
 * while volume and error events are forwarded on whatever thread calls them.
 */
package com.youdao.note.ui.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.service.ShorthandService;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import java.io.IOException;

/**
 * 速记录音栏：通过绑定的 ShorthandService 录音并识别，显示录音时长，
 * 提供暂停/继续、手动分段和结束按钮，把录音机的事件转给监听者。
 */
public class ShorthandRecordBar extends LinearLayout implements ShorthandService.RecordDurationListener,
        ShorthandRecorder.ShorthandRecorderListener {

    public interface RecordBarActionListener {
        void onVolumeChange(double v);

        void onTextChange(int position, String content);

        void onSection(ShorthandResourceMeta meta, boolean isLastSection);

        void onStopRecord();

        void onMaualSection();

        void onError(int statusCode);
    }

    /**
     * Both the tick interval and the amount added on each tick, so the shown time is the number of
     * ticks times 100 ms.
     */
    private static final int TICK_MS = 100;

    private RecordBarActionListener mListener;
    private ShorthandService mService;
    /**
     * True from a successful bindService until unbind(); it stops a second bind while a connection
     * is still pending.
     */
    private boolean mIsBound = false;
    private boolean mIsRecording = false;

    /**
     * The owner id, file path, starting time and position are kept so the connection callback can
     * pass them to the service after an asynchronous bind.
     */
    private String mOwnerId;
    private String mFilePath;
    private long mTotalTimeMs;
    private int mPosition;

    private TextView mDurationView;
    private ImageButton mPauseButton;

    private final Handler mHandler = new Handler();

    /**
     * Reschedules itself only while recording; for example, 3 s of recording is 30 ticks, which
     * adds 3000 ms to the starting total.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mIsRecording) {
                mTotalTimeMs += TICK_MS;
                mDurationView.setText(UnitUtils.getDuration(mTotalTimeMs));
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to come from ShorthandService.
            mService = ((ShorthandService.RecorderBinder) service).getRecordService();
            try {
                mService.init(getContext(), mFilePath, ShorthandRecordBar.this, mOwnerId, mTotalTimeMs, mPosition);
                startRecord();
            } catch (IOException e) {
                L.e(ShorthandRecordBar.this, "Init shorthand service failed.", e);
                UIUtilities.showToast(getContext(), R.string.record_busy);
                unbind();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; mIsBound stays true, so unbind() still releases the
            // binding.
            mService = null;
        }
    };

    public ShorthandRecordBar(Context context) {
        this(context, null);
    }

    public ShorthandRecordBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mDurationView = new TextView(context);
        mDurationView.setText(UnitUtils.getDuration(0));
        addView(mDurationView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageButton sectionButton = new ImageButton(context);
        sectionButton.setImageResource(android.R.drawable.ic_media_next);
        sectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual section is sent only while connected and recording, and the listener is
                // told only after the service has been asked to split.
                if (mService != null && mIsRecording) {
                    mService.manualSection();
                    if (mListener != null) {
                        mListener.onMaualSection();
                    }
                }
            }
        });
        addView(sectionButton);

        mPauseButton = new ImageButton(context);
        mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsRecording) {
                    pauseRecord();
                } else {
                    startRecord();
                }
            }
        });
        addView(mPauseButton);

        ImageButton stopButton = new ImageButton(context);
        stopButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the bar does not stop by itself; the listener decides and is
                // expected to call stopRecord(). Without a listener, the bar stops directly.
                if (mListener != null) {
                    mListener.onStopRecord();
                } else {
                    stopRecord();
                }
            }
        });
        addView(stopButton);
    }

    public void setShorthandRecordBarActionListener(RecordBarActionListener listener) {
        mListener = listener;
    }

    /**
     * 绑定服务并开始录音：录音文件放在 filePath 下，新的一段从 totalTimeMs、第 position 项开始。
     */
    public void init(String ownerId, String filePath, long totalTimeMs, int position) throws IOException {
        // A null path is rejected before any field changes or binding happens.
        if (filePath == null) {
            throw new IOException("no file path for recording");
        }
        mOwnerId = ownerId;
        mFilePath = filePath;
        mTotalTimeMs = totalTimeMs;
        mPosition = position;
        mDurationView.setText(UnitUtils.getDuration(mTotalTimeMs));
        // Already connected: the service is initialized again and recording starts now. If a bind
        // is pending, only the fields are updated, and the connection callback uses them.
        if (mService != null) {
            mService.init(getContext(), mFilePath, this, mOwnerId, mTotalTimeMs, mPosition);
            startRecord();
        } else if (!mIsBound) {
            mIsBound = getContext().bindService(new Intent(getContext(), ShorthandService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void startRecord() {
        // Guarding against a second start keeps mTick from being posted twice, which would make
        // the clock run at double speed.
        if (mService == null || mIsRecording) {
            return;
        }
        mService.startRecord(this);
        mIsRecording = true;
        mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void pauseRecord() {
        // The local state and icon switch to paused even when no service is connected.
        if (mService != null && mIsRecording) {
            mService.pauseRecord();
        }
        mIsRecording = false;
        mHandler.removeCallbacks(mTick);
        mPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void stopRecord() {
        // The flag is cleared before the callbacks are removed, so a tick already running cannot
        // reschedule itself.
        mIsRecording = false;
        mHandler.removeCallbacks(mTick);
        if (mService != null) {
            mService.stopRecord();
        }
        unbind();
    }

    private void unbind() {
        if (mIsBound) {
            mIsBound = false;
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered; it is logged, and mService is still cleared.
                getContext().unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                L.e(this, "Unbind shorthand service failed", e);
            }
        }
        mService = null;
    }

    @Override
    public void onVolumChanged(double volume) {
        if (mListener != null) {
            mListener.onVolumeChange(volume);
        }
    }

    @Override
    public void onTextChange(final int position, final String result) {
        // The callback may come from a non-UI thread, so it is posted to the view's thread before
        // the listener sees it.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onTextChange(position, result);
                }
            }
        });
    }

    @Override
    public void onError(int type) {
        if (mListener != null) {
            mListener.onError(type);
        }
    }

    /**
     * Uses mHandler, which is tied to the looper of the thread that built the view.
     */
    @Override
    public void onSection(final ShorthandResourceMeta shorthandResourceMeta, final boolean isLastSection) {
        // 分段可能在录音机的工作线程上产生
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSection(shorthandResourceMeta, isLastSection);
                }
            }
        });
    }
}
