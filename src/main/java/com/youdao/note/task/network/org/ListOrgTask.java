/*
 * Posts with no form pairs and turns each element of the JSON array reply into an Organization, in
 * reply order. An empty array gives an empty list.
 */
package com.youdao.note.task.network.org;

import com.youdao.note.data.organization.Organization;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the organizations the user belongs to.
 */
public class ListOrgTask extends FormPostHttpRequest<List<Organization>> {

    public ListOrgTask() {
        super(NetworkUtils.getYNoteAPI("org", "list", null));
    }

    @Override
    protected List<Organization> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        // Unlike the other list tasks here, this list is not presized; the result is the same.
        List<Organization> list = new ArrayList<Organization>();
        for (int i = 0; i < array.length(); i++) {
            list.add(Organization.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
