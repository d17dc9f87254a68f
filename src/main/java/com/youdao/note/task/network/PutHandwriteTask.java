/*
 * Uploads a handwriting resource with its character package. Descriptive fields go in the
 * constructor, and getRequestBody builds a two-part multipart body from the resource file and the
 * package file. When a listener is given, the body is wrapped in ProgressRequestBody to report
 * upload bytes. After a successful reply handleResponse clears the meta's dirty flag and saves it.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Pushes a handwriting resource together with the character package it is drawn from, as a
 * multipart body ("resource" and "package" files), then marks its meta clean.
 */
public class PutHandwriteTask extends PostHttpRequest<Boolean> {
    /**
     * Both file parts are sent as raw octet-stream data.
     */
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private final BaseResourceMeta mMeta;
    private final String mPackagePath;
    private final MultipartUploadListener mListener;

    public PutHandwriteTask(BaseResourceMeta meta, String packagePath, MultipartUploadListener listener) {
        // modifyTime is divided by 1000, so a meta time of 1500000 ms is sent as 1500, in seconds.
        super(NetworkUtils.getYNoteAPI("personal/sync", "putHandwrite", null), new Object[] {
                "resourceId", meta.getResourceId(),
                "noteId", meta.getNoteId(),
                "resourceName", meta.getFileName(),
                "modifyTime", meta.getModifyTime() / 1000}, true);
        mMeta = meta;
        mPackagePath = packagePath;
        mListener = listener;
    }

    @Override
    protected RequestBody getRequestBody() {
        // The resource path is looked up when the body is built, not in the constructor, so it
        // reflects the data source at send time.
        String resourcePath = YNoteApplication.getInstance().getDataSource().getResourcePath(mMeta);
        // The resource part uses the resource id as its file name. The package part uses the
        // package file's own name, so "/a/b/pkg.zip" is sent as "pkg.zip".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("resource", mMeta.getResourceId(),
                        RequestBody.create(STREAM, new File(resourcePath)))
                .addFormDataPart("package", new File(mPackagePath).getName(),
                        RequestBody.create(STREAM, new File(mPackagePath)))
                .build();
        // Wrapped only when there is a listener; otherwise the plain multipart body is sent.
        return mListener == null ? body : new ProgressRequestBody(body, mListener);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        // Marked clean only after a successful reply, so a failed upload stays dirty and can be
        // retried.
        mMeta.setDirty(false);
        YNoteApplication.getInstance().getDataSource().insertOrUpdateResourceMeta(mMeta);
        return true;
    }
}
