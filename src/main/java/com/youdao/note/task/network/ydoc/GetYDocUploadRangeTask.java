package com.youdao.note.task.network.ydoc;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks how many bytes of an upload the server holds already, so the upload can resume there. An
 * unknown transmit id fails with server error 244.
 */
public class GetYDocUploadRangeTask extends FormPostHttpRequest<Long> {
    private long mRange = 0;

    public GetYDocUploadRangeTask(String transmitId) {
        this(transmitId, null, null);
    }

    public GetYDocUploadRangeTask(String transmitId, String shareKey, String fileId) {
        super(NetworkUtils.getYNoteAPI("personal/upload", "getRange", null),
                "transmitId", transmitId,
                "collabKey", shareKey,
                "entryId", fileId);
    }

    @Override
    protected Long handleResponse(String response) throws Exception {
        mRange = new JSONObject(response).getLong("range");
        return mRange;
    }

    public long getRange() {
        return mRange;
    }
}
