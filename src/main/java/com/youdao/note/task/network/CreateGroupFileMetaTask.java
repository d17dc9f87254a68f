/*
 * Creates a file or directory entry in a group. It posts the directory flag, name, parent id,
 * transmit id and the overwrite and sendMsg options as alternating name/value form arguments. The
 * server's JSON reply is turned into a fresh GroupFileMeta.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupFileMetaTask extends FormPostHttpRequest<GroupFileMeta> {

    private static final String NAME_DIRECTORY = "directory";
    private static final String NAME_FILE_NAME = "name";
    private static final String NAME_PARENTID = "parentId";
    private static final String NAME_TRANSMITID = "transmitId";
    private static final String NAME_OVERWRITE = "overwrite";
    private static final String NAME_SEND_MSG = "sendMsg";

    public CreateGroupFileMetaTask(GroupFileMeta groupFileMeta, boolean overwrite, boolean sendMsg) {
        // The group id is formatted into the path, so group id 42 gives "group/42/file" with the
        // "createFile" method.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupFileMeta.getGroupID()),
                "createFile", null),
                NAME_DIRECTORY, groupFileMeta.isDir(),
                NAME_FILE_NAME, groupFileMeta.getFileName(),
                NAME_PARENTID, groupFileMeta.getParentID(),
                NAME_TRANSMITID, groupFileMeta.getTransmitId(),
                NAME_OVERWRITE, overwrite,
                NAME_SEND_MSG, sendMsg);
    }

    @Override
    protected GroupFileMeta handleResponse(String response) throws JSONException {
        // The returned meta is built only from the server's JSON, not from the meta passed to the
        // constructor.
        JSONObject object = new JSONObject(response);
        return GroupFileMeta.fromJsonObject(object);
    }
}
