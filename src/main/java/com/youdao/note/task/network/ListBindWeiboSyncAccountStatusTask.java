/*
 * Requests the sync status of all bound Weibo accounts. It posts need_nick_name and
 * weibo_num_to_import flags, both false with the no-argument constructor, and parses the JSON
 * array reply into a list of BindWeiboSyncAccountStatus.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.BindWeiboSyncAccountStatus;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListBindWeiboSyncAccountStatusTask extends FormPostHttpRequest<List<BindWeiboSyncAccountStatus>> {
    private static final String NAME_NEED_NICK_NAME = "need_nick_name";
    private static final String NAME_WEIBO_NUM_TO_IMPORT = "weibo_num_to_import";

    public ListBindWeiboSyncAccountStatusTask() {
        this(false, false);
    }

    public ListBindWeiboSyncAccountStatusTask(boolean needNickname,
                                              boolean weiboNumToImport) {
        super(NetworkUtils.getYNoteMAPI("sina_favorite/listStatus", null, null),
                NAME_NEED_NICK_NAME, needNickname,
                NAME_WEIBO_NUM_TO_IMPORT, weiboNumToImport);
    }

    @Override
    protected List<BindWeiboSyncAccountStatus> handleResponse(String response) throws JSONException {
        // The reply has to be a top-level JSON array; an object reply throws JSONException.
        final JSONArray jsonArray = new JSONArray(response);
        return BindWeiboSyncAccountStatus.fromJsonArray(jsonArray);
    }
}
