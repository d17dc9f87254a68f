/*
 * Posts a zip file as the raw body of a request built with needAuth set, with only the file name
 * in the url query. The outcome goes to one optional listener: true from onSucceed, false from
 * onFailed after the base handling.
 */
package com.youdao.note.task.network.largeresource;

import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads the zip of a scanned page's images (original, rectified, binary) and tells the
 * registered listener whether the server took it.
 */
public class UploadOcrDataTask extends PostHttpRequest<Boolean> {

    public interface onHandleResponseListener {
        void handleResponse(boolean isSuccess);
    }

    private final String mZipPath;
    private onHandleResponseListener mListener;

    public UploadOcrDataTask(String zipPath) {
        // The query holds just the zip's base name, so a path ending in page.zip sends
        // fileName=page.zip; the full path is kept for the body.
        super(NetworkUtils.getYNoteMAPI("ocr", "uploadData", null),
                new Object[] {"fileName", new File(zipPath).getName()}, true);
        mZipPath = zipPath;
    }

    public void registerListener(onHandleResponseListener listener) {
        mListener = listener;
    }

    @Override
    protected RequestBody getRequestBody() {
        // The body streams the file when the request is written, so the zip must still exist until
        // then.
        return RequestBody.create(MediaType.parse("application/zip"), new File(mZipPath));
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }

    @Override
    protected void onSucceed(Boolean result) {
        if (mListener != null) {
            mListener.handleResponse(true);
        }
    }

    @Override
    protected void onFailed(Exception e) {
        super.onFailed(e);
        if (mListener != null) {
            mListener.handleResponse(false);
        }
    }
}
