/*
 * Builds a form post from the note's id, share key, title, version, modify time and editor type,
 * plus its cached content, which is read once when the task is constructed. When an upload
 * listener is given, the form body is wrapped in ProgressRequestBody so the listener gets upload
 * progress. The JSON object reply becomes the stored YDocEntryMeta.
 */
package com.youdao.note.task.network.shared;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.ProgressRequestBody;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONObject;

import java.io.File;

import okhttp3.RequestBody;

/**
 * Pushes the content of a note shared with this user for editing (collaboration) under its share
 * key, and returns the entry as the server now stores it.
 */
public class PushMySharedTask extends FormPostHttpRequest<YDocEntryMeta> {
    private final MultipartUploadListener mListener;

    public PushMySharedTask(NoteMeta noteMeta, MultipartUploadListener listener) {
        super(NetworkUtils.getYNoteAPI("personal/collab", "push", null),
                "entryId", noteMeta.getNoteId(),
                "collabKey", noteMeta.getSharedKey(),
                YDocEntryMeta.NAME_NAME, noteMeta.getTitle(),
                YDocEntryMeta.NAME_VERSION, noteMeta.getVersion(),
                YDocEntryMeta.NAME_MODIFY_TIME, noteMeta.getModifyTime(),
                YDocEntryMeta.NAME_EDITOR_TYPE, noteMeta.getEditorType(),
                "content", readContent(noteMeta));
        mListener = listener;
    }

    /**
     * Static because it runs inside the super call, before any field exists. It reads the note's
     * file from its domain's cache. A missing file sends empty content, while any exception while
     * locating or reading it surfaces as IllegalStateException from the constructor.
     */
    private static String readContent(NoteMeta noteMeta) {
        try {
            String path = YNoteApplication.getInstance().getDataSource()
                    .getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath());
            if (new File(path).exists()) {
                return FileUtils.readFromFileAsStr(path);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return "";
    }

    @Override
    protected RequestBody getRequestBody() {
        // With no listener, the parent's form body is sent as it is.
        RequestBody body = super.getRequestBody();
        return mListener == null ? body : new ProgressRequestBody(body, mListener);
    }

    @Override
    protected YDocEntryMeta handleResponse(String response) throws Exception {
        return YDocEntryMeta.fromJsonObject(new JSONObject(response));
    }
}
