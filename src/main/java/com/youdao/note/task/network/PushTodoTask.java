/*
 * Pushes one to-do resource as form fields to the personal sync putTodo action. On success it
 * marks the resource meta clean and downloaded, saves it through the app data source and reports
 * the meta's full length to the listener.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;

/**
 * Pushes a to-do item of a note (text, done flag, next alarm) and marks its meta clean.
 */
public class PushTodoTask extends FormPostHttpRequest<Boolean> {
    private final BaseResourceMeta mMeta;
    private final MultipartUploadListener mListener;
    /**
     * Read when the task is built, so the length reported after upload is the length at
     * construction time.
     */
    private final long mLength;

    public PushTodoTask(TodoResource resource, MultipartUploadListener listener) {
        // The note id comes from the resource's meta, and the alarm is sent as the resource's next
        // alarm time string.
        super(NetworkUtils.getYNoteAPI("personal/sync", "putTodo", null),
                "resourceId", resource.getResourceId(),
                "noteId", resource.getMeta().getNoteId(),
                "content", resource.getContent(),
                "checked", resource.isChecked(),
                "alarm", resource.getNextAlarmTimeStr());
        mMeta = resource.getMeta();
        mListener = listener;
        mLength = mMeta.getLength();
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        // These two flags are set only after the server replies without error. A failed push
        // leaves the meta dirty, so it can be pushed again.
        mMeta.setDirty(false);
        mMeta.setDownloaded(true);
        // Persists the updated flags so the local store agrees with the server.
        YNoteApplication.getInstance().getDataSource().insertOrUpdateResourceMeta(mMeta);
        if (mListener != null) {
            // A form post gives no streaming progress, so the whole length is reported in one call
            // after success.
            mListener.onUploaded(mLength);
        }
        return true;
    }
}
