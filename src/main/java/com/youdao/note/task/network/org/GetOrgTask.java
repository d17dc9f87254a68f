/*
 * Fetches a single organization by id with one form pair, orgId, and parses the JSON object reply
 * into an Organization. A reply that is not a JSON object throws and fails the request.
 */
package com.youdao.note.task.network.org;

import com.youdao.note.data.organization.Organization;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches one organization the user belongs to.
 */
public class GetOrgTask extends FormPostHttpRequest<Organization> {

    public GetOrgTask(long orgId) {
        super(NetworkUtils.getYNoteAPI("org", "get", null), "orgId", orgId);
    }

    @Override
    protected Organization handleResponse(String response) throws Exception {
        return Organization.fromJsonObject(new JSONObject(response));
    }
}
