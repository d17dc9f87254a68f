package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Copies one of the user's notes (noteIds) into a group folder. Reply: the created file as JSON.
 */
public class ImportSingleNoteToGroupTask extends FormPostHttpRequest<JSONObject> {

    public ImportSingleNoteToGroupTask(long groupId, long dirId, String noteIds) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "importNote", null),
                "parentId", dirId,
                "noteIds", noteIds);
    }

    @Override
    protected JSONObject handleResponse(String response) throws Exception {
        return new JSONObject(response);
    }
}
