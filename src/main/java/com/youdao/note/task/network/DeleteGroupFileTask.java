/*
 * Posts the meta's file id to the delete endpoint of the meta's group; the reply body is never
 * read, and true is returned once a response is handled.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Deletes a file or folder of a group.
 */
public class DeleteGroupFileTask extends FormPostHttpRequest<Boolean> {

    public DeleteGroupFileTask(GroupFileMeta meta) {
        // The group id goes into the path and the file id into the form, so the meta must carry
        // both.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", meta.getGroupID()), "delete", null),
                "fileId", meta.getFileID());
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
