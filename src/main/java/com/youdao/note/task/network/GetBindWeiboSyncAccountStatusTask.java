/*
 * Asks the server for the sync status of one bound Weibo account. It posts the Weibo user id, the
 * import-count flag and a fixed is_real_weibo_user value, then parses the JSON object reply into a
 * BindWeiboSyncAccountStatus.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.BindWeiboSyncAccountStatus;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBindWeiboSyncAccountStatusTask extends FormPostHttpRequest<BindWeiboSyncAccountStatus> {
    private static final String NAME_WEIBO_USER_ID = "weibo_user_id";
    private static final String NAME_WEIBO_NUM_TO_IMPORT = "weibo_num_to_import";
    private static final String NAME_IS_REAL_WEIBO_USER = "is_real_weibo_user";

    public GetBindWeiboSyncAccountStatusTask(long weiboUserId,
                                             boolean weiboNumToImport) {
        // is_real_weibo_user is always true for this task; only the user id and weiboNumToImport
        // vary between calls.
        super(NetworkUtils.getYNoteMAPI("sina_favorite/status", null, null),
                NAME_WEIBO_USER_ID, weiboUserId,
                NAME_WEIBO_NUM_TO_IMPORT, weiboNumToImport,
                NAME_IS_REAL_WEIBO_USER, true);
    }

    @Override
    protected BindWeiboSyncAccountStatus handleResponse(String response) throws JSONException {
        // The reply has to be a JSON object; an array or a malformed body throws JSONException.
        final JSONObject jsonObject = new JSONObject(response);
        return BindWeiboSyncAccountStatus.fromJsonObject(jsonObject);
    }
}
