/*
 * Posts the user's real name, email and phone, each only when its mask bit is set, to
 * updateMyRealInfo as an url-encoded form. The reply is parsed into a GroupUserMeta.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Saves parts of the user's real info chosen by mask (1 name, 2 email, 4 phone).
 */
public class UpdateMyRealInfoTask extends FormPostHttpRequest<GroupUserMeta> {

    public UpdateMyRealInfoTask(GroupUserMeta userMeta, int mask) {
        // An unselected bit or a null real info yields a null value, and getRequestArgs drops null
        // pairs; mask 5 sends name and phone only, and no mask field is sent.
        super(NetworkUtils.getYNoteAPI("user", "updateMyRealInfo", null),
                "name", (mask & 1) != 0 && userMeta.getRealInfo() != null ? userMeta.getRealInfo().getName() : null,
                "email", (mask & 2) != 0 && userMeta.getRealInfo() != null ? userMeta.getRealInfo().getEmail() : null,
                "phone", (mask & 4) != 0 && userMeta.getRealInfo() != null ? userMeta.getRealInfo().getPhone() : null);
    }

    @Override
    protected GroupUserMeta handleResponse(String response) throws Exception {
        return GroupUserMeta.fromJsonObject(new JSONObject(response));
    }
}
