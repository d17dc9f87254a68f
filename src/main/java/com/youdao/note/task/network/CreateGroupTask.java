/*
 * Posts a group-creation request with the group's name, description and organisation id, and
 * parses the JSON reply into a new Group.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.Group;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupTask extends FormPostHttpRequest<Group> {

    private static final String NAME_DESC = "description";
    private static final String NAME_GROUP_NAME = "groupName";
    private static final String NAME_ORG_ID = "orgId";

    public CreateGroupTask(Group group) {
        // An organisation id of -1 is sent as null, and any other id passes through unchanged.
        super(NetworkUtils.getYNoteAPI("group", "create", null),
                NAME_GROUP_NAME, group.getGroupName(),
                NAME_DESC, group.getGroupDesc(),
                NAME_ORG_ID, group.getOrgId() != -1 ? group.getOrgId() : null);
    }

    @Override
    protected Group handleResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        return Group.fromJsonObject(jsonObject);
    }
}
