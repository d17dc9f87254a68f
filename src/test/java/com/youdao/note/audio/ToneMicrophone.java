package com.youdao.note.audio;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone for the audio tests: a 440 Hz tone of 16-bit mono PCM, handed out no faster than
 * it would be spoken, so that recordings run in real time.
 */
public class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private final int mSampleRate;
    private final double mAmplitude;
    private final long mStart = System.nanoTime();
    private long mSamples;

    ToneMicrophone(int sampleRate, double amplitude) {
        mSampleRate = sampleRate;
        mAmplitude = amplitude;
    }

    /** Installs a tone of the given amplitude (0..1) for every AudioRecord the app opens. */
    public static void install(final double amplitude) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                return new ToneMicrophone(audioRecord.getSampleRate(), amplitude);
            }
        });
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        int n = sizeInBytes / 2;
        for (int i = 0; i < n; i++) {
            short s = (short) (Math.sin(2 * Math.PI * 440 * (mSamples + i) / mSampleRate) * mAmplitude * 32767);
            audioData[offsetInBytes + 2 * i] = (byte) (s & 0xff);
            audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
        }
        mSamples += n;
        long ahead = mSamples * 1000 / mSampleRate - (System.nanoTime() - mStart) / 1000000;
        if (ahead > 0) {
            try {
                Thread.sleep(ahead);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return n * 2;
    }
}
