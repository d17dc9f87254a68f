/*
 * Asks the group list endpoint for the user's groups with no form fields and converts each element
 * of the reply array into a Group.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.Group;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the groups the user is in.
 */
public class ListGroupTask extends FormPostHttpRequest<List<Group>> {

    public ListGroupTask() {
        // No fields are posted; the server knows the user from the request session.
        super(NetworkUtils.getYNoteAPI("group", "list", null));
    }

    @Override
    protected List<Group> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<Group> groups = new ArrayList<Group>();
        // Keeps the server's order. An empty array means the user is in no group.
        for (int i = 0; i < array.length(); i++) {
            groups.add(Group.fromJsonObject(array.getJSONObject(i)));
        }
        return groups;
    }
}
