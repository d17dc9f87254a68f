/*
 * Posts to the remove action of the given group's url with no form fields, and reports success for
 * any reply that reaches handleResponse.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.Group;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dissolves a group (owner only).
 */
public class RemoveGroupTask extends FormPostHttpRequest<Boolean> {

    public RemoveGroupTask(Group group) {
        // Only the group's id is used, to build the url path; the rest of the Group object is not
        // sent.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", group.getGroupID()), "remove", null));
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
