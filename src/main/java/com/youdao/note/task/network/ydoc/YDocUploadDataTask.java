/*
 * Sends a local file's bytes, starting at an offset, as the raw octet-stream body of a POST to the
 * upload endpoint, with the transmit id, start offset and an optional collaboration key and entry
 * id as request parameters. The three public constructors all delegate to one private constructor,
 * which clamps a negative start to 0 for the body. getRequestBody builds the body lazily and wraps
 * it for progress reporting when a listener is given. The response text is never parsed, so
 * reaching handleResponse means success.
 */
package com.youdao.note.task.network.ydoc;

import com.youdao.note.task.network.ProgressRequestBody;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Sends a file's bytes from startPoint on to an upload opened with GetYDocUploadTransmitTask.
 * The result is true when the server took them.
 */
public class YDocUploadDataTask extends PostHttpRequest<Boolean> {
    /**
     * Media type of every body built here: the bytes go unencoded.
     */
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private final String mFilePath;
    private final long mStartPoint;
    private final MultipartUploadListener mListener;

    public YDocUploadDataTask(String filePath, String transmitId, MultipartUploadListener listener) {
        // Whole file from byte 0, with no collaboration key or entry id.
        this(filePath, transmitId, 0, null, null, listener);
    }

    public YDocUploadDataTask(String filePath, String transmitId, long startPoint,
                              MultipartUploadListener listener) {
        this(filePath, transmitId, startPoint, null, null, listener);
    }

    public YDocUploadDataTask(String filePath, String transmitId, String shareKey, String fileId,
                              MultipartUploadListener listener) {
        // Whole file from byte 0, also sending collabKey and entryId.
        this(filePath, transmitId, 0, shareKey, fileId, listener);
    }

    private YDocUploadDataTask(String filePath, String transmitId, long startPoint,
                               String shareKey, String fileId, MultipartUploadListener listener) {
        // Parameters are given as alternating names and values.
        super(NetworkUtils.getYNoteAPI("personal/upload", "upload", null), new Object[] {
                "transmitId", transmitId,
                "start", startPoint,
                "collabKey", shareKey,
                "entryId", fileId}, true);
        mFilePath = filePath;
        // A negative start reads from byte 0, so seek and contentLength never see a negative
        // offset; e.g. -5 behaves as 0.
        mStartPoint = startPoint < 0 ? 0 : startPoint;
        mListener = listener;
    }

    @Override
    protected RequestBody getRequestBody() {
        // The file is only opened when the body is written, so its length and bytes are those at
        // send time, not at construction.
        final File file = new File(mFilePath);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return STREAM;
            }

            @Override
            public long contentLength() {
                // Bytes left after the offset; e.g. a 10000-byte file with start 8192 gives 1808.
                // A start past the end gives 0 instead of a negative length.
                return Math.max(0, file.length() - mStartPoint);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Random access lets reading begin at the offset without reading the earlier
                // bytes. The finally block closes the file even when a cancel or a write failure
                // ends the loop.
                RandomAccessFile input = new RandomAccessFile(file, "r");
                try {
                    input.seek(mStartPoint);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        // Checked before each 8 KB chunk. Throwing IOException aborts the request
                        // partway through the stream.
                        if (isCancelled()) {
                            throw new IOException("upload cancelled");
                        }
                        sink.write(buffer, 0, count);
                    }
                } finally {
                    input.close();
                }
            }
        };
        // Progress is reported only when a listener was supplied.
        return mListener == null ? body : new ProgressRequestBody(body, mListener);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
