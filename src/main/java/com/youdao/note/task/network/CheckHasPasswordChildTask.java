package com.youdao.note.task.network;

import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks whether a folder holds an encrypted (password protected) entry on the server. Reply
 * {"hasPasswordChild": bool}; null when the request fails.
 */
public class CheckHasPasswordChildTask extends FormPostHttpRequest<Boolean> {

    public CheckHasPasswordChildTask(YDocEntryMeta entryMeta) {
        super(NetworkUtils.getYNoteAPI("personal/sync", "hasPasswordChild", null),
                "fileId", entryMeta.getEntryId());
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return new JSONObject(response).optBoolean("hasPasswordChild", false);
    }
}
