/*
 * Decorates an OkHttp request body so upload progress can be observed. It hands content type and
 * length to the wrapped body unchanged, and while writing it passes bytes through a forwarding
 * sink that reports each chunk's byte count to the listener.
 */
package com.youdao.note.task.network;

import org.apache.http.entity.mime.MultipartUploadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and tells the listener of each chunk of bytes written.
 */
public class ProgressRequestBody extends RequestBody {
    /**
     * This wrapped body is the one that actually produces the bytes.
     */
    private final RequestBody mBody;
    /**
     * May be null, in which case the bytes are written with no progress reports.
     */
    private final MultipartUploadListener mListener;

    public ProgressRequestBody(RequestBody body, MultipartUploadListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Buffers on top of a forwarding sink around the real sink, so each chunk the buffer
        // flushes goes through the overridden write.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The bytes are handed on before they are reported, so a failed write throws
                // before the listener counts bytes that were never sent.
                super.write(source, byteCount);
                if (mListener != null) {
                    // Each report is a per-chunk delta, not a running total; the listener must add
                    // them up itself.
                    mListener.onUploaded(byteCount);
                }
            }
        });
        // Progress is counted as the wrapped body writes into the buffering sink.
        mBody.writeTo(counting);
        // Without this flush, bytes still in the buffer would never reach the real sink, and the
        // listener would miss their count.
        counting.flush();
    }
}
