package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Renames a file or folder of a group; returns the stored meta. sendMsg posts the change to the
 * group chat.
 */
public class UpdateGroupFileMetaTask extends FormPostHttpRequest<GroupFileMeta> {

    public UpdateGroupFileMetaTask(GroupFileMeta meta, String newName, boolean overwrite, boolean sendMsg) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", meta.getGroupID()), "updateFile", null),
                "fileId", meta.getFileID(),
                "name", newName,
                "overwrite", overwrite,
                "sendMsg", sendMsg);
    }

    @Override
    protected GroupFileMeta handleResponse(String response) throws Exception {
        return GroupFileMeta.fromJsonObject(new JSONObject(response));
    }
}
