package com.youdao.note.task.network.org;

import com.youdao.note.data.organization.Organization;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches an organization a user asked to join, as seen by the user who handles that request.
 */
public class GetOrgWithApplicantTask extends FormPostHttpRequest<Organization> {

    public GetOrgWithApplicantTask(long orgId, String applicantId) {
        super(NetworkUtils.getYNoteAPI("org", "getWithApplicant", null),
                "orgId", orgId,
                "applicantId", applicantId);
    }

    @Override
    protected Organization handleResponse(String response) throws Exception {
        return Organization.fromJsonObject(new JSONObject(response));
    }
}
