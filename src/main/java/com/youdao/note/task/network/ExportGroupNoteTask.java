package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Copies a group note into the user's own notes on the server (picked up by the next sync).
 */
public class ExportGroupNoteTask extends FormPostHttpRequest<Boolean> {

    public ExportGroupNoteTask(long groupId, String noteId) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "exportToPersonal", null),
                "fileId", noteId);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
