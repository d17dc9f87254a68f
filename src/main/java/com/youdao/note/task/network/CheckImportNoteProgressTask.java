package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks how far a copy of notes into a group (ConvertMultiNoteToGroupTask) has come. Reply as
 * ConvertMultiNoteToGroupTask's.
 */
public class CheckImportNoteProgressTask extends FormPostHttpRequest<JSONObject> {

    public CheckImportNoteProgressTask(long groupId, String taskId) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "importProgress", null),
                "taskId", taskId);
    }

    @Override
    protected JSONObject handleResponse(String response) throws Exception {
        return new JSONObject(response);
    }
}
