/*
 * Handles recorded audio. It encodes 16-bit mono PCM files into one MP3 with a LameEncoder, turns
 * PCM bytes into normalized samples and a volume level for the waveform view, and probes whether
 * the microphone can be opened. isLoadLibSuccess checks once that the encoder class loads, so
 * callers can test it before convertPCMtoMp3. SAMPLE_RATE is shared by the encoder setup and the
 * AudioRecord probe.
 */
package com.youdao.note.utils.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音数据的处理：16 位单声道 PCM 转 MP3（纯 Java 的 LAME 移植 jump3r），音量计算，
 * 以及录音是否可用
 */
public class AudioUtils {

    /** 速记录音的采样率 */
    private static final int SAMPLE_RATE = 16000;

    /** MP3 码率（kbps） */
    private static final int MP3_BITRATE = 32;

    /** 录音不可用（没有权限或麦克风被占用） */
    private static final int RECORD_STATE_UNAVAILABLE = -1;

    /**
     * Null until the first isLoadLibSuccess call and fixed after it; that method is synchronized,
     * so the probe runs only once.
     */
    private static Boolean sLoadLibSuccess;

    /**
     * 编码器是否可用
     */
    public static synchronized boolean isLoadLibSuccess() {
        if (sLoadLibSuccess == null) {
            try {
                // Throwable is caught because a missing or broken class shows up as an Error such
                // as NoClassDefFoundError, not as an Exception.
                Class.forName("de.sciss.jump3r.lowlevel.LameEncoder");
                sLoadLibSuccess = true;
            } catch (Throwable e) {
                L.e(AudioUtils.class, "mp3 encoder not available: " + e);
                sLoadLibSuccess = false;
            }
        }
        return sLoadLibSuccess;
    }

    /**
     * 依次把各个 PCM 文件编码进同一个 MP3 文件
     */
    public static boolean convertPCMtoMp3(List<String> pcmFiles, String mp3Path) {
        // 16 kHz, 16-bit, one channel, signed, little-endian input, encoded as 32 kbps mono at
        // middle quality.
        LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // The output buffer is sized by the encoder, and input is fed in chunks of
        // getPCMBufferSize bytes, so each encoded chunk fits in it.
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        OutputStream out = null;
        try {
            File file = new File(mp3Path);
            // Parent folders are created so the stream can open a new path.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            for (String pcmFile : pcmFiles) {
                byte[] pcm = FileUtils.readAudioFile(new File(pcmFile));
                if (pcm == null) {
                    // A null read skips that file, and the remaining files are still encoded.
                    continue;
                }
                // Cut to an even byte count so no half sample reaches the encoder: 1001 bytes are
                // encoded as 1000.
                int length = pcm.length - pcm.length % 2;
                for (int offset = 0; offset < length; offset += chunk) {
                    int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, length - offset), mp3);
                    out.write(mp3, 0, n);
                }
            }
            // encodeFinish flushes the encoder's buffered frames once, after every file, so all
            // inputs form one continuous MP3.
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
            // Also true when every input file was skipped.
            return true;
        } catch (IOException e) {
            L.e(AudioUtils.class, "convert pcm to mp3 failed", e);
            return false;
        } finally {
            // The encoder and the stream are closed on both success and failure.
            encoder.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 按 size 字节切块，最后一块可以短些
     */
    public static ArrayList<byte[]> splitBuffer(byte[] data, int length, int size) {
        ArrayList<byte[]> buffers = new ArrayList<byte[]>();
        // size must be positive, and only the first length bytes are copied: length 10 with size 4
        // gives pieces of 4, 4 and 2.
        for (int offset = 0; offset < length; offset += size) {
            int n = Math.min(size, length - offset);
            byte[] buffer = new byte[n];
            System.arraycopy(data, offset, buffer, 0, n);
            buffers.add(buffer);
        }
        return buffers;
    }

    /**
     * 16 位小端 PCM 的前 length 字节转为 -1 到 1 的采样值
     */
    public static double[] convertWaveData(byte[] buffer, int length) {
        double[] samples = new double[length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked to 0..255 and the shift sign-extends the high byte: bytes
            // 0x00, 0x80 give -32768, which is -1.0, and 0xff, 0x7f give 32767, just under 1. An
            // odd last byte is ignored.
            short s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            samples[i] = s / 32768.0;
        }
        return samples;
    }

    /**
     * 均方根音量，0 到 1
     */
    public static double volumeRMS(double[] samples) {
        if (samples == null || samples.length == 0) {
            return 0;
        }
        double sum = 0;
        for (double v : samples) {
            sum += v * v;
        }
        // Samples 0.5 and -0.5 give sqrt((0.25 + 0.25) / 2) = 0.5.
        return Math.sqrt(sum / samples.length);
    }

    /**
     * 波形动画的高度：把均方根音量放大到 0 到 1，小声也看得出起伏
     */
    public static double getSiriViewVolume(double rms) {
        if (rms <= 0) {
            return 0;
        }
        // The square root lifts small values, and doubling is capped at 1: rms 0.04 gives 0.2 * 2
        // = 0.4, and any rms of 0.25 or more gives 1.
        return Math.min(1.0, Math.sqrt(rms) * 2);
    }

    /**
     * 有录音权限且麦克风能打开时返回 AudioRecord 的状态，否则返回 -1
     */
    public static int getRecordState() {
        YNoteApplication app = YNoteApplication.getInstance();
        // Permission is checked before any attempt to open the microphone.
        if (app.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return RECORD_STATE_UNAVAILABLE;
        }
        AudioRecord record = null;
        try {
            // getMinBufferSize can return a negative error code; the 2048-byte floor keeps the
            // buffer size passed to AudioRecord positive.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(bufferSize, 2048));
            // An uninitialized record means the microphone could not be opened.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return RECORD_STATE_UNAVAILABLE;
            }
            return record.getRecordingState();
        } catch (Exception e) {
            L.e(AudioUtils.class, "audio record unavailable", e);
            return RECORD_STATE_UNAVAILABLE;
        } finally {
            if (record != null) {
                // Released on every path, so the probe never keeps hold of the microphone.
                record.release();
            }
        }
    }
}
