/*
 * Buffers the bytes written to it and, once 2048 have built up or on flush, runs them through the
 * shared SpeechEnhancement instance. The enhanced samples are then written to the wrapped
 * ShortOutputStream. If enhancement returns null, the enhancer is reset and the buffered bytes go
 * out unchanged. close flushes first and closes the wrapped stream even if that flush throws.
 */
package cn.zalsara.ynote.helper.media.audio;

import android.util.Log;

import java.io.IOException;

public class SpeechEnhancementOutputStream extends ShortOutputStream{

    public static final int MIN_BYTE_ARRAY_BUFFER_LEN = 2048;

    private ShortOutputStream out;

    private byte[] byteArrayBuffer;

    private int len;

    public SpeechEnhancementOutputStream(ShortOutputStream out) {
        this(out, MIN_BYTE_ARRAY_BUFFER_LEN);
    }

    public SpeechEnhancementOutputStream(ShortOutputStream out, int byteBufferSize) {
        this.out = out;
        // Sizes below 2048 are raised to it, because write(int) flushes only when 2048 bytes are
        // buffered and a smaller buffer would overflow first.
        if (byteBufferSize < MIN_BYTE_ARRAY_BUFFER_LEN) {
            Log.d("SpeechEnhancementOutputStream", "byteBufferSize<MIN_BYTE_ARRAY_BUFFER_LEN, set byteBufferSize to MIN_BYTE_ARRAY_BUFFER_LEN, byteBufferSize=" + byteBufferSize + " MIN_BYTE_ARRAY_BUFFER_LEN=" + MIN_BYTE_ARRAY_BUFFER_LEN);
            byteBufferSize = MIN_BYTE_ARRAY_BUFFER_LEN;
        }
        byteArrayBuffer = new byte[byteBufferSize];
        len = 0;
    }

    private void flushToUpstreamOutputStream() throws IOException {

        SpeechEnhancement speechEnhancement = SpeechEnhancement.getSingleInstance();
        short tmpShortArray[] = speechEnhancement.denoiseIncreamentallyShortArray(byteArrayBuffer, len);
        if (tmpShortArray != null) {
            Log.d("SpeechEnhancementOutputStream", "speech enhancement succeed, short size=" + tmpShortArray.length);
            this.out.write(tmpShortArray);
            int sizeWrittenInByte = tmpShortArray.length * SpeechEnhancement.kByteOfData;
            Log.d("SpeechEnhancementOutputStream", "written to upstream outputstream, byte size=" + sizeWrittenInByte);
            // Bytes beyond what the returned samples cover stay buffered; they are shifted to the
            // front so the next write appends after them.
            for (int i = sizeWrittenInByte; i < len; i++) {
                byteArrayBuffer[i - sizeWrittenInByte] = byteArrayBuffer[i];
            }
            len -= sizeWrittenInByte;
        } else {

            // reset() passes the default 8000 to resetSpeechEnhancer, regardless of any rate given
            // earlier to reset(int).
            speechEnhancement.reset();
            Log.d("SpeechEnhancementOutputStream", "speech enhancement fail, size=" + len);
            this.out.write(byteArrayBuffer, 0, len);
            len = 0;
            Log.d("SpeechEnhancementOutputStream", "written to upstream outputstream, size=" + len);
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        // The flush threshold is the fixed 2048, not the buffer length, so a buffer larger than
        // 2048 is only partly filled before each flush.
        byteArrayBuffer[len++] = (byte)(oneByte & 0xff);
        if (len >= MIN_BYTE_ARRAY_BUFFER_LEN) {
            flushToUpstreamOutputStream();
        }
    }

    @Override
    public void flush() throws IOException {
        flushToUpstreamOutputStream();
        out.flush();
    }
    @Override
    public void close() throws IOException {
        // Buffered bytes are processed and written before the wrapped stream is closed.
        try {
            flush();
        } finally {
            out.close();
        }
    }

    @Override
    public int getStatus() {
        // Reports the wrapped stream's status field rather than this stream's own.
        return out.status;
    }
}
