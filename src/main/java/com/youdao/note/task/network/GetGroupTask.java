/*
 * Posts an empty form to the get endpoint under the group's path and parses the JSON object reply
 * with Group.fromJsonObject.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.Group;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches one group's details.
 */
public class GetGroupTask extends FormPostHttpRequest<Group> {

    public GetGroupTask(long groupId) {
        // The id only forms the path, so group 42 gives the base "group/42".
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "get", null));
    }

    @Override
    protected Group handleResponse(String response) throws Exception {
        return Group.fromJsonObject(new JSONObject(response));
    }
}
