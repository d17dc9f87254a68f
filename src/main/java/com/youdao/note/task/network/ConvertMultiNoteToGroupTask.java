package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Starts copying several of the user's notes (comma separated ids) into a group folder. Reply {"finished", "taskId", "finishedCount", "result": {noteId: errorCode}}.
 */
public class ConvertMultiNoteToGroupTask extends FormPostHttpRequest<JSONObject> {

    public ConvertMultiNoteToGroupTask(long groupId, long dirId, String noteIds) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "importNotes", null),
                "parentId", dirId,
                "noteIds", noteIds);
    }

    @Override
    protected JSONObject handleResponse(String response) throws Exception {
        return new JSONObject(response);
    }
}
