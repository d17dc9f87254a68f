package com.youdao.note.task.network;

import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Saves a note shared by link (share key) into the user's "shared with me" list and returns its
 * entry.
 */
public class SaveMyShareFileMetaTask extends FormPostHttpRequest<YDocEntryMeta> {

    public SaveMyShareFileMetaTask(String shareKey, String fileId) {
        super(NetworkUtils.getYNoteAPI("personal/myshare", "save", null),
                "shareKey", shareKey,
                "entryId", fileId);
    }

    @Override
    protected YDocEntryMeta handleResponse(String response) throws Exception {
        return YDocEntryMeta.fromJsonObject(new JSONObject(response));
    }
}
