/*
 * Records microphone PCM audio into short files, streams them to a speech recognizer, and splits
 * the recording into sections that are each reported as a shorthand resource (converted to MP3
 * when the audio library loaded). RecordThread reads from AudioRecord, closes its output file
 * roughly every 500 ms and offers the path to filesQueue. ASRThread polls that queue, adds each
 * path to pcmList and writes its bytes to the recognizer, while recognizer callbacks append text
 * to textContentList at lastPositon. Volume messages posted to mHandler drive onVAD, which
 * together with the elapsed-time counters advanced by updateTime sets isSection; the ASR thread
 * then calls onSection before taking the next file. The state moves from INITIALIZED to RECORDING
 * via start, to PAUSED via pause, and back to INITIALIZED via stopRecord, which waits for both
 * threads and emits the final section.
 */
package com.youdao.note.ui.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.ShorthandResource;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ThreadUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.audio.ASRUtils;
import com.youdao.note.utils.audio.AudioUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ShorthandRecorder {
    
    /**
     * Values stored in mState; the methods here only ever assign INITIALIZED, RECORDING or PAUSED.
     */
    public static final int INITIALIZED = 1;
    public static final int RECORDING = 2;
    public static final int PAUSED = 8;
    
    /**
     * Codes passed to ShorthandRecorderListener.onError; mHandler maps MESSAGE_START_RECORD_FAILED
     * to ERROR_RECORD_FAILED and MESSAGE_SPACE_LIMIT to ERROR_SPACE_LIMIT.
     */
    public static final int ERROR_RECORD_FAILED = 1;
    
    // handler messages
    public static final int MESSAGE_VOLUME = 1;
    public static final int MESSAGE_START_RECORD_FAILED = 2;
    public static final int MESSAGE_SPACE_LIMIT = 4;
    
    public static final int ERROR_SPACE_LIMIT = 2;
    
    private static final String sDirAppendString = "Resource";
    /**
     * Event type compared in onEvent; when it arrives, lastPositon is moved to the current section
     * index.
     */
    private static final int END_SPEECH = 22002;
    /**
     * Private handler code, kept distinct from the public message codes 1, 2 and 4 so mHandler can
     * tell them apart.
     */
    private static final int MESSAGE_NETWORK_INAVAILABLE = 8;
    // 添加分段功能
    private static final int SECTION_MIN_INTERVAL = 3000;  // 3s,最小分段时间间隔
    private static final int SECTION_MAX_INTERVAL = 120000;  // 2m, 最大分段时间间隔
    private static final double SECTION_MIN_VOLUME = 0.42;  // VAD的最小识别值
    private static final String sSuffix = ".pcm";
    
    private int mSampleInRate;
    private int mBufferSizeInBytes;
    /**
     * mRecognizerPosition is the section now receiving audio, and lastPositon is the section that
     * recognizer results are appended to. Both are shared between threads, hence volatile.
     */
    private volatile int mRecognizerPosition;
    private volatile int lastPositon;
    
    private ASRThread mASRThread;
    private RecordThread mRecordThread;

    private ShorthandRecorderListener mListener = null;
    private String mFileSaveDir;  // 文件存储目录
    private String mFileSavePath;  // 文件存储路径
    private Context mContext;
    private final Object STATELOCK = new Object();
    /**
     * Transitions are made under STATELOCK; volatile lets the polling loops of both worker threads
     * see a change without taking the lock.
     */
    private volatile Integer mState = INITIALIZED;
    /**
     * Concurrent queue of finished PCM paths, filled by RecordThread and drained by ASRThread and
     * by the worker started in stopRecord.
     */
    private Queue<String> filesQueue;
    /**
     * Set by genFileSavePath; it serves both as the file name and as the start time for file
     * rotation in recording().
     */
    private long mFileCreateTime;
    private long mCurrentTime;
    private ShorthandResourceMeta shorthandMeta;
    private List<String> pcmList = new ArrayList<String>(); // 用于存放本次录音的所有pcm文件
    private String ownerId;
    private File mfile;
    private FileOutputStream output;
    /**
     * A PCM file is closed and queued once it is more than this many milliseconds old.
     */
    private static final long RECORD_TIME_INTERVAL = 500;
    private List<String> textContentList;  // 存放识别结果
    private static final String sAPPID = "YOUR_IFLYTEK_APPID";
    private String mEngineType = "cloud";
    private static final int DURATION_INTERVAL = 100;
    private long mTotalTimeMs = 0;  // 表示当前总计时长
    private long mLastTimesMs = 0;  // 用来存放最近一次分段时的总时长
    /**
     * isNeedShowNetworkDialog and isDialogShowing together keep the network dialog from being
     * shown again while one is up or after the user dismissed it.
     */
    private boolean isNeedShowNetworkDialog = true;
    private boolean isDialogShowing = false;
    private boolean isSection = false;  // 记录是否需要分段
    private boolean isManualSection = false;  // 是否是手动分段
    private boolean isOneMinuteSection = false;  // 是否是达到最大分段时长（2分钟）的分段
    /**
     * Both counters grow in updateTime and are reset in onVAD; manualSection sets the max counter
     * directly to force a split.
     */
    private long mSectionMinTimeMs = 0;  // 单位为ms
    private long mSectionMaxTimeMs = 0;
    
    private SpeechRecognizer mIat;  // 语音识别对象
    
    public interface ShorthandRecorderListener {
        void onVolumChanged(double volume);
        void onTextChange(int position, String result);
        void onError(int type);
        void onSection(ShorthandResourceMeta shorthandResourceMeta, boolean isLastSection);
    }
    
    /**
     * 初始化语音识别监听。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            
        }
    };
    
    /**
     * 识别结果回调
     * 将识别的文字内容追加到对应分段。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        
        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
        }
        
        // Parses the JSON result, reports it and appends it to section lastPositon. After
        // onSection, lastPositon can still be 2 while mRecognizerPosition is 3, so the tail of the
        // old utterance lands in section 2; the final result then moves lastPositon to 3.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            String text = ASRUtils.parseASRResult(results.getResultString());
            mListener.onTextChange(lastPositon, text);
            // Relies on textContentList having an entry at lastPositon: the constructor fills
            // 0..position and onSection adds one slot per increment.
            textContentList.set(lastPositon, textContentList.get(lastPositon) + text);
            if (isLast) {
                lastPositon = mRecognizerPosition;
            }
        }
        
        @Override
        public void onError(SpeechError error) {
            
        }
        
        @Override
        public void onEndOfSpeech() {

        }
        
        @Override
        public void onBeginOfSpeech() {
            // A new utterance starts in whichever section is current.
            lastPositon = mRecognizerPosition;
        }
        
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

            if (eventType == END_SPEECH) {
                lastPositon = mRecognizerPosition;
            }
        }
    };
    
    /**
     * frequency is the sample rate, position is the starting section index, and totalTimeMs is the
     * elapsed time already recorded, so section durations continue from it. "Resource" is appended
     * directly to fileSaveDir to form the PCM directory.
     */
    public ShorthandRecorder(Context context, int frequency, String fileSaveDir, String owner, int position, long totalTimeMs)
            throws FileNotFoundException {
        mSampleInRate = frequency;
        mFileSaveDir = fileSaveDir + sDirAppendString;
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleInRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mContext = context;
        ownerId = owner;
        mRecognizerPosition = position;
        lastPositon = position;
        mLastTimesMs = mTotalTimeMs = totalTimeMs;
        
        // Registers the app id with the speech library before the recognizer object is created.
        SpeechUtility.createUtility(mContext, "appid="
                + sAPPID);
        // 语音识别对象
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        setSpeechParam();  // 设置识别参数
        
        filesQueue = new ConcurrentLinkedQueue<String>();
        // 保存识别文本，用于判断是否分段
        textContentList = Collections.synchronizedList(new ArrayList<String>());
        // Creates one empty text slot per existing section; for example, position 2 gives slots 0,
        // 1 and 2 so get(mRecognizerPosition) is valid.
        for (int i = 0; i <= mRecognizerPosition; ++i) {
            textContentList.add("");
        }
    }
    
    /**
     * 开始录音
     */
    public void start() {
        // Fresh thread objects are made on every start, including resume after pause, because a
        // Thread cannot be started twice. The state is set before the threads start, since both
        // loops exit at once unless it is RECORDING.
        synchronized(STATELOCK) {
            if (mState != INITIALIZED && mState != PAUSED) {
                throw new IllegalStateException("startRecord() can only be called when the state is inilized or paused.");
            }
            
            mState = RECORDING;
            mRecordThread = new RecordThread();
            mRecordThread.start();
            mASRThread = new ASRThread();
            mASRThread.start();
        }
    }
    
    /**
     * 暂停录音
     */
    public void pause() {
        synchronized(STATELOCK) {
            // Runs before the state check, so recognition is stopped even when the recorder is
            // already paused. pause does not wait: both loops see PAUSED and end, and RecordThread
            // then closes and queues its current file.
            mIat.stopListening();

            if (mState == PAUSED) {
                return;
            }
            
            if (mState != RECORDING) {
                throw new IllegalStateException("pause() can only be called when the state is recording.");
            }
  
            mState = PAUSED;

        }
    }
    
    /**
     * 结束录音
     */
    public void stopRecord() {
        // Blocks the caller, polling every 100 ms until both threads have ended, so no new file
        // can enter filesQueue afterward. The remaining files are then moved into pcmList, the
        // final section is built, and the PCM directory is emptied after the MP3 conversion.
        synchronized(STATELOCK) {
            if (mState == INITIALIZED) {
                return;
            }

            mState = INITIALIZED;
            mIat.stopListening();  // 结束语音识别

            while (mRecordThread.isAlive() || mASRThread.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            ThreadUtils.exceuteInThread(new Runnable() {

                @Override
                public void run() {
                    String remaining;
                    while ((remaining = filesQueue.poll()) != null) {
                        pcmList.add(remaining);
                    }
                    // isLastSection true bypasses the empty-text check, so a section is always
                    // attempted here.
                    onSection(true); // 生成最后一段
                    // 结束录音时，删除语音识别过程中产生的pcm文件
                    FileUtils.deleteDirFiles(mFileSaveDir);
                }
            });
        }
    }

    public void manualSection() {
        // Sets the max counter to the limit so the next volume message makes onVAD mark a forced
        // section; isManualSection keeps onSection from skipping it when no text was recognized.
        mSectionMaxTimeMs = 120000;
        mIat.stopListening();  // 结束语音识别
        isManualSection = true;  // 手动分段
    }
    
    // 分段时通过mListener回调一条分段记录
    public void onSection(boolean isLastSection) {
        // 如果识别得到的结果为空，且不是手动分段、不是最大时长分段、不是最后一段，则不对录音分段。
        if (TextUtils.isEmpty(textContentList.get(mRecognizerPosition)) && !isManualSection && !isOneMinuteSection && !isLastSection) {
            // A silence-triggered boundary with no recognized text is dropped; clearing isSection
            // lets recording continue in the same section until onVAD triggers again.
            isSection = false;
            return;
        }

        // The slot is added before the index is incremented, so
        // textContentList.get(mRecognizerPosition) stays valid for onVAD and for later results.
        textContentList.add("");
        ++mRecognizerPosition;  // 更新mRecognizerPosition
        
        if (AudioUtils.isLoadLibSuccess()) {
            // Ends the current utterance so later audio starts a new one; results still arriving
            // for it go to lastPositon, the old section, until the last one is received.
            if (!isLastSection && mIat.isListening()) {
                mIat.stopListening();
            }

            shorthandMeta = null;
            ShorthandResource resource = ResourceUtils.genEmptyShorthandResource(ownerId);
            shorthandMeta = resource.getMeta();
            // Duration is the time since the previous section, e.g. mTotalTimeMs 45000 and
            // mLastTimesMs 30000 give 15000 ms, after which mLastTimesMs becomes 45000.
            long metaDurationTime = mTotalTimeMs - mLastTimesMs;
            mLastTimesMs = mTotalTimeMs;

            shorthandMeta.setDurationTimeMs(metaDurationTime);  // 设置ShorthandResource的时长

            // 将PCM文件转换为MP3文件
            String absolutePath = YNoteApplication.getInstance().getDataSource().getResourcePath(shorthandMeta);
            // pcmList holds, in order, every file taken from the queue since the last section.
            AudioUtils.convertPCMtoMp3(pcmList, absolutePath);
            shorthandMeta.setLength(FileUtils.getFileSize(absolutePath));  // 更新大小

            mListener.onSection(shorthandMeta, isLastSection);
        }

        // Runs whether or not conversion happened, so these files never carry over into the next
        // section.
        pcmList.clear();
        isSection = false;
        isManualSection = false;
        isOneMinuteSection = false;
    }
    
    /**
     * 读取音频文件
     */
    private void readAudio(String fileName) {
        byte[] audioData = FileUtils.readAudioFile(new File(fileName));
      // On an unreadable file the current recognition session is cancelled, and the ASR loop
      // starts a new one on its next pass.
      if (audioData == null) {
          mIat.cancel();
          UIUtilities.showToast(mContext, R.string.shorthand_read_error);
          return;
      }

        // 按4800字节分块写入识别器
        ArrayList<byte[]> buffers = AudioUtils.splitBuffer(audioData, audioData.length, 4800);
        // Stops early once the state leaves RECORDING. The 100 ms sleep paces the writes; at 16000
        // Hz, 16-bit mono, a 500 ms file of about 16000 bytes becomes four chunks, three of 4800
        // bytes and one of 1600.
        for (int i = 0; i < buffers.size() && getRecordState() == RECORDING; ++i) {
            mIat.writeAudio(buffers.get(i), 0, buffers.get(i).length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * On failure output becomes null and a record-failed message is posted; callers check output
     * for null and stop recording.
     */
    private void genOutputFile() {
        mFileSavePath = genFileSavePath(mFileSaveDir);
        mfile = new File(mFileSavePath);
        try {
            output = new FileOutputStream(mfile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            output = null;
            mHandler.sendEmptyMessage(MESSAGE_START_RECORD_FAILED);
        }
    }
    
    /**
     * Uses mFileSaveDir rather than its parameter, creates the directory if needed and names the
     * file <dir>/<creation millis>.pcm.
     */
    private String genFileSavePath(String fileSaveDir) {
        StringBuilder sbBuilder = new StringBuilder();
        mFileCreateTime = System.currentTimeMillis();
        File saveDir = new File(mFileSaveDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        sbBuilder.append(mFileSaveDir).append(File.separator).append(mFileCreateTime).append(sSuffix);
        return sbBuilder.toString();
    }
    
    /** 
     * 参数设置
     */
    private void setSpeechParam(){  
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);  
        // 设置听写引擎  
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType); 
        // 设置返回结果格式  
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT,  "mandarin");
        
        // 设置语音后端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_EOS, "2500");
        
        // 设置标点符号,默认：1（有标点）
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        
        // 设置为-1，音频通过writeAudio写入
        mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
    }
    
    /**
     * Reads the volatile field without taking STATELOCK, so the worker threads can poll it
     * cheaply.
     */
    public int getRecordState() {
        return mState;
    }
    
    public boolean isRecording() {
        return mState == RECORDING;
    }
    
    /**
     * Loops until the state is no longer RECORDING, checking the network, keeping the recognizer
     * listening and feeding queued files to it.
     */
    public class ASRThread extends Thread {
        
        @Override
        public void run() {
            
            // If the first start fails, the loop below retries it while reading the queue.
            int ret = mIat.startListening(mRecognizerListener);
    
            if (ret != 0)
            {
                L.d(this, "startListening failed: " + ret);
            }
            
            while (true) {
                
                int state = getRecordState();
                if (state == PAUSED) {
                    break;
                }
                
                if (state != RECORDING) {
                    break;
                }

                // 检查网络模块
                if (!NetworkUtils.checkNetwork()) {
                    mHandler.sendEmptyMessage(MESSAGE_NETWORK_INAVAILABLE);
                } else {
                    if(!isDialogShowing) {
                        // Once the network is back and no dialog is up, a later outage may show
                        // the dialog again.
                        isNeedShowNetworkDialog = true;
                    }
                }

                // Restarts recognition whenever it has stopped, for example after the 2500 ms
                // end-of-speech silence or after stopListening from onSection or manualSection.
                if(!mIat.isListening()) {
                    mIat.startListening(mRecognizerListener);
                }
                
                // 判断是否进行录音分段
                if (!filesQueue.isEmpty() ) {
                    // The section is closed before the next file is taken, so pcmList holds
                    // exactly the files fed to the recognizer since the last boundary.
                    if (isSection) {
                        onSection(false);
                    }

                    String fileName = filesQueue.poll();
                    if (!TextUtils.isEmpty(fileName)) {
                        pcmList.add(fileName);
                        readAudio(fileName);
                    }
                }
            } // end while
        }
    }

    // 录音线程
    public class RecordThread extends Thread {

        /**
         * Result codes of recording(); run() ignores the returned value.
         */
        public static final int RECORD_RESULT_PAUSED = 0;

        public static final int RECORD_RESULT_STOPPED = 1;

        public static final int RECORD_RESULT_NOSTOPPED = 2;

        @Override
        public final void run() {
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleInRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes);
            try {
                byte[] buffer = new byte[mBufferSizeInBytes];
                // Raises the thread priority so reads from AudioRecord keep pace with the audio.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                try {
                    audioRecord.startRecording();
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(MESSAGE_START_RECORD_FAILED);
                    return;
                }

                try {
                    // A start that did not reach RECORDSTATE_RECORDING is reported to the
                    // listener, but recording() is still entered.
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        mHandler.sendEmptyMessage(MESSAGE_START_RECORD_FAILED);
                    }
                    recording(audioRecord, buffer);
                } finally {
                    // stop runs even if recording() throws, and release runs in the outer finally
                    // even if stop fails.
                    audioRecord.stop();
                }
            } finally {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                }
            }
            // 录音结束或暂停，保存最后一个文件
            if (output == null) {
                return;
            }
            try {
                output.flush();
                output.close();
                filesQueue.offer(mFileSavePath);
            } catch (IOException ex) {
                L.e(this, ex);
            }
        }

        /**
         * Each pass rotates the file if needed, checks the state, reads one buffer, posts its RMS
         * volume and appends the bytes to the current file.
         */
        private int recording(AudioRecord audioRecord, byte[] buffer) {
            genOutputFile();
            if (output == null) {
                return RECORD_RESULT_STOPPED;
            }
            for (;;) {
                mCurrentTime = System.currentTimeMillis();
                // Example: a file created at 1000 ms is closed on the first pass after 1500 ms, so
                // each file holds a little over 500 ms of audio.
                if (mCurrentTime - mFileCreateTime > RECORD_TIME_INTERVAL) {
                    try {
                        output.flush();
                        output.close();
                        filesQueue.offer(mFileSavePath);
                    } catch (IOException ex) {
                        L.e(this, ex);
                    }
                    genOutputFile();
                    if (output == null) {
                        return RECORD_RESULT_STOPPED;
                    }
                }

                int state = getRecordState();
                if (state == PAUSED) {
                    return RECORD_RESULT_PAUSED;
                }
                if (state != RECORDING) {
                    return RECORD_RESULT_STOPPED;
                }

                int r = audioRecord.read(buffer, 0, mBufferSizeInBytes);
                // A negative result is an error code from AudioRecord, which ends the loop.
                if (r < 0) {
                    break;
                }

                double[] v = AudioUtils.convertWaveData(buffer, r);
                // Posted to mHandler, which handles it on the looper of the thread that created
                // this recorder; that is where onVAD runs.
                mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_VOLUME,
                        AudioUtils.volumeRMS(v)));

                try {
                    output.write(buffer, 0 , r);
                } catch (IOException ex) {
                    String msg = ex.getMessage();
                    // Only a full-disk error is reported; other write failures are dropped and
                    // reading continues.
                    if ("No space left on device".equals(msg)) {
                        L.d(this, "No space left on device.");
                        mHandler.sendEmptyMessage(MESSAGE_SPACE_LIMIT);
                    }
                }
            }
            return RECORD_RESULT_STOPPED;
        }
    }
    
    // 提示网络情况
    private void showRequstNeteworkDialog() {
        new YNoteDialogBuilder(mContext)
                .setMessage(R.string.request_network_failed)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming suppresses further dialogs until the ASR loop sees the
                        // network available again.
                        isDialogShowing = false;
                        isNeedShowNetworkDialog = false;
                    }
                }).setCancelable(false).create().show();
    }
    
    /**
     * Called once per volume message. Quiet time of 3000 ms marks a boundary; the max counter
     * resets only if the current section has text, so a silent stretch with nothing recognized
     * still reaches the forced split at 120000 ms.
     */
    public void onVAD(double v) {
        if (mSectionMaxTimeMs >= SECTION_MAX_INTERVAL) {
            isSection = true;
            // 达到最大分段时长，需要更新isOneMinuteSection
            isOneMinuteSection = true;
            mSectionMinTimeMs = 0;
            mSectionMaxTimeMs = 0;
        } else {
            if (mSectionMinTimeMs >= SECTION_MIN_INTERVAL) {
                isSection = true;
                mSectionMinTimeMs = 0;
                if (!TextUtils.isEmpty(textContentList.get(mRecognizerPosition))) {
                    mSectionMaxTimeMs = 0;
                }
            }
        }

        // Any buffer louder than 0.42 restarts the silence count, so only continuous quiet reaches
        // SECTION_MIN_INTERVAL.
        if (v > SECTION_MIN_VOLUME) {
            mSectionMinTimeMs = 0;
        }
    }
    
    public void setShorthandRecorderListener(ShorthandRecorderListener listener) {
        mListener = listener;
    }
    
    /**
     * offset is in milliseconds and advances both section counters and the total duration used by
     * onSection.
     */
    public void updateTime(long offset) {
        mSectionMinTimeMs += offset;
        mSectionMaxTimeMs += offset;
        mTotalTimeMs += offset;
    }
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the constructing
     * thread; the listener callbacks, onVAD and the dialog all run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_VOLUME:
                // The value is the boxed Double from AudioUtils.volumeRMS.
                double volume = (Double) msg.obj;
                mListener.onVolumChanged(volume);
                onVAD(volume);
                break;
            case MESSAGE_START_RECORD_FAILED:
                mListener.onError(ERROR_RECORD_FAILED);
                break;
            case MESSAGE_SPACE_LIMIT:
                mListener.onError(ERROR_SPACE_LIMIT);
                break;
            case MESSAGE_NETWORK_INAVAILABLE:
                // 弹出请检测网络情况对话框
                if (!isDialogShowing && isNeedShowNetworkDialog) {
                    showRequstNeteworkDialog();
                    isDialogShowing = true;
                }
                break;
            default:
                break;
            }
        }
    };
}
