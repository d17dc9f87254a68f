// Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud), which no registry serves:
// it initialises, takes the audio written to it and, with no recognition service here, ends each session with no text.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** A final result that holds no words, in the result_type "json" layout. */
    private static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener mListener;
    private boolean mListening;
    private long mAudioBytes;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(final RecognizerListener listener) {
        // no speech is recognised here, so no session reports a beginning of speech
        mListener = listener;
        mListening = true;
        mAudioBytes = 0;
        return 0;
    }

    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        if (!mListening) {
            return -1;
        }
        mAudioBytes += length;
        return 0;
    }

    public synchronized boolean isListening() {
        return mListening;
    }

    public synchronized void stopListening() {
        if (!mListening) {
            return;
        }
        mListening = false;
        final RecognizerListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(EMPTY_RESULT), true);
            }
        });
    }

    public synchronized void cancel() {
        mListening = false;
    }
}
