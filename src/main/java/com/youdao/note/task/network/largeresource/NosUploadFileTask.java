/*
 * Runs a two-step upload on the calling thread. GetYDocUploadTransmitTask reserves a transmit id
 * for the file's length, then YDocUploadDataTask sends the file under that id while a multipart
 * listener sums reported sizes into progress callbacks. The outcome reaches the listener as
 * onSuccess with the id or as onFailure with a CallRet. stop sets a flag that is checked before
 * each step and cancels the data upload once it exists.
 */
package com.youdao.note.task.network.largeresource;

import android.content.Context;

import com.netease.cloud.nos.android.core.CallRet;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.IManageableTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadTransmitTask;
import com.youdao.note.task.network.ydoc.YDocUploadDataTask;
import com.youdao.note.utils.L;

import org.apache.http.entity.mime.MultipartUploadListener;

import java.io.File;

/**
 * Uploads a large file (a note's or a resource's data) in one piece and tells the listener the
 * transmit id it was stored under, which the following meta push names. The upload goes to the
 * app's own server through its transmit upload (open a transmit id, then send the bytes).
 */
public class NosUploadFileTask implements IManageableTask {

    public interface NosUploadListener {
        void onUploadContextCreate(Object fileParam, String oldContext, String newContext);

        void onSuccess(String transmitId);

        void onProcess(Object fileParam, long current, long total);

        void onFailure(CallRet ret);
    }

    private final String mTargetId;
    private final String mFilePath;
    private final NosUploadListener mListener;
    /**
     * This field is volatile because stop writes it from another thread while syncExecute reads
     * it.
     */
    private volatile boolean mCancelled = false;
    private boolean mSucceed = false;
    private YDocUploadDataTask mUploadTask;

    public NosUploadFileTask(Context context, String targetId, int version, String fileName,
                             String filePath, String type, NosUploadListener listener) {
        mTargetId = targetId;
        mFilePath = filePath;
        mListener = listener;
    }

    public void syncExecute() {
        final File file = new File(mFilePath);
        final long total = file.length();
        GetYDocUploadTransmitTask transmitTask = new GetYDocUploadTransmitTask(total);
        // A stop before this point skips the request. A null id, from a stop or a failed request,
        // ends the run through fail with the transmit task's exception.
        String transmitId = mCancelled ? null : transmitTask.syncExecute();
        if (transmitId == null) {
            fail(transmitTask.getException());
            return;
        }
        mUploadTask = new YDocUploadDataTask(mFilePath, transmitId, new MultipartUploadListener() {
            // Running total of uploaded bytes; for example, chunks of 4096 and 1000 report 4096
            // and then 5096 against total.
            private long mDone = 0;

            @Override
            public void onUploaded(long size) {
                mDone += size;
                if (mListener != null) {
                    mListener.onProcess(file, mDone, total);
                }
            }
        });
        // Covers a stop that arrived after the id was fetched but before mUploadTask was assigned,
        // when stop found no task to cancel.
        if (mCancelled) {
            mUploadTask.cancel();
        }
        mUploadTask.syncExecute();
        if (mUploadTask.isSucceed()) {
            L.d(this, "uploaded " + mTargetId + " as " + transmitId);
            mSucceed = true;
            if (mListener != null) {
                mListener.onSuccess(transmitId);
            }
        } else {
            fail(mUploadTask.getException());
        }
    }

    private void fail(Exception e) {
        mSucceed = false;
        if (mListener != null) {
            // Only a ServerException carries the server's code and info. Any other exception, or
            // none, reports code -1 and null info.
            int code = e instanceof ServerException ? ((ServerException) e).getResponseCode() : -1;
            String info = e instanceof ServerException ? ((ServerException) e).getErrorInfo() : null;
            mListener.onFailure(new CallRet(code, info, e));
        }
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    @Override
    public void stop() {
        mCancelled = true;
        if (mUploadTask != null) {
            mUploadTask.cancel();
        }
    }
}
