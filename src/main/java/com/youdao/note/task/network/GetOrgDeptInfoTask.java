package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the organization departments a user belongs to, when they changed after lut (last
 * update time).
 */
public class GetOrgDeptInfoTask extends FormPostHttpRequest<GroupOrgDeptInfo> {

    public GetOrgDeptInfoTask(String userId, long lastUpdateTime) {
        super(NetworkUtils.getYNoteAPI("org", "getDeptInfo", null),
                "userId", userId,
                "lut", lastUpdateTime);
    }

    @Override
    protected GroupOrgDeptInfo handleResponse(String response) throws Exception {
        return GroupOrgDeptInfo.fromJsonObject(new JSONObject(response));
    }
}
