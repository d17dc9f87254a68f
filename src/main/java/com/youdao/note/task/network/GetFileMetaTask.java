package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches one entry's meta from the server: the user's own by fileId, a note shared with the user
 * (owner id set) by entryId.
 */
public class GetFileMetaTask extends FormPostHttpRequest<YDocEntryMeta> {

    public GetFileMetaTask(String fileId, String ownerId) {
        super(TextUtils.isEmpty(ownerId)
                        ? NetworkUtils.getYNoteAPI("personal/sync", "getMeta", null)
                        : NetworkUtils.getYNoteAPI("personal/myshare", "getMeta", null),
                TextUtils.isEmpty(ownerId) ? "fileId" : "entryId", fileId);
    }

    @Override
    protected YDocEntryMeta handleResponse(String response) throws Exception {
        return YDocEntryMeta.fromJsonObject(new JSONObject(response));
    }
}
