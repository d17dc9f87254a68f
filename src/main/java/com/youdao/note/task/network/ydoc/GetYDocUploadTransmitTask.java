package com.youdao.note.task.network.ydoc;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Opens an upload of fileSize bytes on the server and returns its transmit id; a collaborative
 * resource also names its share key and entry.
 */
public class GetYDocUploadTransmitTask extends FormPostHttpRequest<String> {

    public GetYDocUploadTransmitTask(long fileSize) {
        this(fileSize, null, null);
    }

    public GetYDocUploadTransmitTask(long fileSize, String shareKey, String fileId) {
        super(NetworkUtils.getYNoteAPI("personal/upload", "getTransmitId", null),
                "fileSize", fileSize,
                "collabKey", shareKey,
                "entryId", fileId);
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return new JSONObject(response).getString("transmitId");
    }
}
