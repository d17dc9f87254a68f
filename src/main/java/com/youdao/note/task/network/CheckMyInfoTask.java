package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the user's own profile (name, photo, sex, location, real info); withRealInfo asks for the real info too.
 */
public class CheckMyInfoTask extends FormPostHttpRequest<GroupUserMeta> {

    public CheckMyInfoTask(boolean withRealInfo) {
        super(NetworkUtils.getYNoteAPI("user", "getMyInfo", null), "withRealInfo", withRealInfo);
    }

    @Override
    protected GroupUserMeta handleResponse(String response) throws Exception {
        return GroupUserMeta.fromJsonObject(new JSONObject(response));
    }
}
