/*
 * Submits a Weibo user id to the sina_favorite submit endpoint, always with the real-user flag set
 * to true, and parses the JSON reply into a BindWeiboSyncAccountStatus.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.BindWeiboSyncAccountStatus;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitBindWeiboSyncAccountStatusTask extends FormPostHttpRequest<BindWeiboSyncAccountStatus> {
		
    /**
     * Codes exposed for callers to compare against what the server reports; the three negative
     * ones and 21332 are not read in this class.
     */
    public static final int ERROR_CODE_TASK_ALREADY_RUNNING = -2;
    public static final int ERROR_CODE_NEED_REAUTH_USER_NOT_EXIST = -3;
    public static final int ERROR_CODE_NOTHING_TO_IMPORT = -4;
    public static final int ERROR_CODE_NEED_REAUTH_ACCESS_TOKEN_EXPIRED = -5;
    public static final int ERROR_CODE_ACCESS_TOKEN_INVALID = 21332; 
    private static final String NAME_WEIBO_USER_ID = "weibo_user_id";
    private static final String NAME_IS_REAL_WEIBO_USER = "is_real_weibo_user";

    public SubmitBindWeiboSyncAccountStatusTask(long weibo_user_id) {
        // The id travels as a long and the flag as a boolean; the base class turns these pairs
        // into form fields.
        super(NetworkUtils.getYNoteMAPI("sina_favorite/submit", null, null),
                        NAME_WEIBO_USER_ID, weibo_user_id,
                        NAME_IS_REAL_WEIBO_USER, true);
    }


    @Override
    protected BindWeiboSyncAccountStatus handleResponse(String response) throws JSONException {
        // A reply that is not a JSON object throws JSONException before any status is built.
        JSONObject jsonObj = new JSONObject(response);
        return BindWeiboSyncAccountStatus.fromJsonObject(jsonObj);
    }
}
