/*
 * Records microphone audio to an MP3 file: start() runs record() on a new worker thread, which
 * reads PCM for as long as mState is RECORDING. pause() and stop() change the state under
 * mStateLock and then join the worker, so the file has been closed by the time they return. A new
 * start waits for any earlier worker before opening the file. The file is opened in append mode,
 * so each session is encoded as a further MP3 stream after the data already there. Recording
 * failures move the state from RECORDING to PAUSED and, like volume updates, are reported on the
 * main thread.
 */
package com.youdao.note.ui.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.youdao.note.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.zalsara.ynote.helper.media.audio.ShortOutputStream;
import cn.zalsara.ynote.helper.media.audio.SpeechEnhancement;
import cn.zalsara.ynote.helper.media.audio.SpeechEnhancementOutputStream;
import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音机：从麦克风（AudioRecord）读 16 位单声道 PCM，（降噪库可用时先降噪）编码成 MP3 文件；
 * 暂停后再开始接着写在同一个文件后面。
 * 音量（0 到 1）和错误在主线程上通知监听者。
 */
public class YNoteRecorder {

    public static final int INITIALIZED = 1;
    public static final int RECORDING = 2;
    public static final int PAUSED = 8;

    public static final int ERROR_START_RECORD_FAILED = 1;
    public static final int ERROR_SAVE_FAILED = 2;
    public static final int ERROR_NOT_SUPPORTED = 4;

    private static final int SAMPLE_RATE = 16000;
    /** MP3 码率（kbps） */
    private static final int MP3_BITRATE = 32;
    /**
     * 16000 samples per second × 2 bytes per sample = 32000 bytes per second of audio, used to
     * pace the reads.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    public interface YNoteRecordListener {
        void onVolumChanged(double volume);

        void onError(int statusCode);
    }

    private final File mFile;
    private final YNoteRecordListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mStateLock = new Object();
    /**
     * volatile lets the worker loop see a state change made by another thread without taking the
     * lock.
     */
    private volatile int mState = INITIALIZED;
    private Thread mRecordThread;

    public YNoteRecorder(File file, YNoteRecordListener listener) {
        mFile = file;
        mListener = listener;
    }

    public int getRecordState() {
        return mState;
    }

    public void start() {
        synchronized (mStateLock) {
            // Calling start() again while recording is ignored.
            if (mState == RECORDING) {
                return;
            }
            mState = RECORDING;
            // endRecording clears mRecordThread, but fail() does not, so after a failure the old
            // worker is still held here and the new one waits for it to finish.
            final Thread previous = mRecordThread;
            mRecordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (previous != null) {
                        try {
                            previous.join();
                        } catch (InterruptedException e) {
                            // If interrupted while waiting, the new worker exits without
                            // recording.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    record();
                }
            }, "YNoteRecorder");
            mRecordThread.start();
        }
    }

    public void pause() {
        endRecording(PAUSED);
    }

    public void stop() {
        endRecording(INITIALIZED);
    }

    private void endRecording(int newState) {
        Thread thread;
        synchronized (mStateLock) {
            if (mState != RECORDING) {
                // 未在录音：停止总是回到初始状态，暂停不改变状态
                if (newState == INITIALIZED) {
                    mState = INITIALIZED;
                }
                return;
            }
            // The state changes before the join so the worker's loop ends. The join happens
            // outside the lock so that fail(), running on the worker, can still take the lock.
            mState = newState;
            thread = mRecordThread;
            mRecordThread = null;
        }
        if (thread != null) {
            try {
                // Blocks the caller until record() has closed the recorder and the file.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns an error code that is not positive when the device does not
        // support this format.
        if (bufferSize <= 0) {
            fail(ERROR_NOT_SUPPORTED);
            return;
        }
        AudioRecord audioRecord = null;
        ShortOutputStream out = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                fail(ERROR_START_RECORD_FAILED);
                return;
            }
            // The file is opened only after the microphone has initialized, so a failed start
            // leaves the file untouched.
            out = new Mp3OutputStream(mFile);
            // 降噪库加载成功时先降噪再编码
            if (SpeechEnhancement.NOISE_SUPPORT) {
                // The enhancer is reset to this sample rate at the start of each session before
                // the stream is wrapped, so audio passes through it before MP3 encoding.
                SpeechEnhancement.getSingleInstance().reset(SAMPLE_RATE);
                out = new SpeechEnhancementOutputStream(out);
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            long startTime = System.nanoTime();
            long recordedBytes = 0;
            while (mState == RECORDING) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    notifyVolume(volumeOf(buffer, read));
                    recordedBytes += read;
                    // 读得比实际时间快（没有阻塞的音频源）时等到声音的实际时长
                    long ahead = recordedBytes * 1000 / BYTES_PER_SECOND - (System.nanoTime() - startTime) / 1000000;
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop but leaves mState unchanged.
                            break;
                        }
                    }
                } else if (read < 0) {
                    fail(ERROR_START_RECORD_FAILED);
                    break;
                }
            }
            // Encodes the PCM still buffered in the MP3 stream and flushes the file.
            out.flush();
        } catch (IOException e) {
            L.e(this, "record failed", e);
            fail(ERROR_SAVE_FAILED);
        } catch (RuntimeException e) {
            L.e(this, "record failed", e);
            fail(ERROR_START_RECORD_FAILED);
        } finally {
            if (audioRecord != null) {
                try {
                    // AudioRecord.stop throws IllegalStateException if recording never started;
                    // release() runs either way.
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    // 没有开始录音
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    // Closing encodes the remaining PCM and writes the encoder's final frames.
                    out.close();
                } catch (IOException e) {
                    L.e(this, "close failed", e);
                }
            }
        }
    }

    private void fail(final int code) {
        synchronized (mStateLock) {
            // Only RECORDING is moved, to PAUSED, which ends the loop; an INITIALIZED set by a
            // concurrent stop() is kept.
            if (mState == RECORDING) {
                mState = PAUSED;
            }
        }
        // Errors are posted to the main looper, so the listener always runs there and never on the
        // worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(code);
                }
            }
        });
    }

    private void notifyVolume(final double volume) {
        // One volume update is posted for each buffer read.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onVolumChanged(volume);
                }
            }
        });
    }

    /**
     * 16 位小端 PCM 的均方根音量，归一到 0 到 1。
     */
    private static double volumeOf(byte[] buffer, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // The low byte is masked to 0..255 and the high byte is sign-extended by the shift;
            // for example, the bytes 0x00 and 0x80 give -32768.
            short sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += sample * (double) sample;
        }
        // A full-scale sine has an RMS of about 0.707. The cap matters because -32768 squared is
        // larger than Short.MAX_VALUE squared, so a constant -32768 would come out slightly above
        // 1.
        return Math.min(1.0, Math.sqrt(sum / samples) / Short.MAX_VALUE);
    }

    /**
     * 16 位单声道 PCM 编码成 MP3（纯 Java 的 LAME 移植 jump3r），接在文件已有的内容后面。
     */
    private static class Mp3OutputStream extends ShortOutputStream {
        /**
         * The encoder input is 16000 Hz, 16-bit, mono, signed and little-endian, matching what the
         * AudioRecord produces.
         */
        private final LameEncoder mEncoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        /**
         * Both buffers use the sizes the encoder reports; PCM is collected until a full buffer is
         * ready to encode.
         */
        private final byte[] mPcm = new byte[mEncoder.getPCMBufferSize()];
        private final byte[] mMp3 = new byte[mEncoder.getMP3BufferSize()];
        private final OutputStream mFileOut;
        private int mLength = 0;

        Mp3OutputStream(File file) throws IOException {
            // Opening with append true is what makes a session after a pause continue the same
            // file.
            mFileOut = new FileOutputStream(file, true);
        }

        @Override
        public void write(int oneByte) throws IOException {
            mPcm[mLength++] = (byte) oneByte;
            if (mLength == mPcm.length) {
                encode();
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            while (count > 0) {
                // Copies as much as fits in the PCM buffer and encodes each time it fills, so any
                // count is accepted.
                int n = Math.min(count, mPcm.length - mLength);
                System.arraycopy(buffer, offset, mPcm, mLength, n);
                mLength += n;
                offset += n;
                count -= n;
                if (mLength == mPcm.length) {
                    encode();
                }
            }
        }

        private void encode() throws IOException {
            // Only whole 16-bit samples are encoded; for example, with 1001 bytes buffered, 1000
            // are encoded and the odd byte is discarded when mLength is reset.
            int even = mLength - mLength % 2;
            if (even > 0) {
                mFileOut.write(mMp3, 0, mEncoder.encodeBuffer(mPcm, 0, even, mMp3));
            }
            mLength = 0;
        }

        @Override
        public void flush() throws IOException {
            encode();
            mFileOut.flush();
        }

        @Override
        public void close() throws IOException {
            try {
                encode();
                // encodeFinish writes the encoder's closing frames, and the finally block closes
                // the encoder and the file even if encoding throws.
                mFileOut.write(mMp3, 0, mEncoder.encodeFinish(mMp3));
            } finally {
                mEncoder.close();
                mFileOut.close();
            }
        }
    }
}
