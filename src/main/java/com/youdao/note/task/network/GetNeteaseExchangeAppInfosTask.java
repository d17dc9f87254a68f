/*
 * Posts an empty form to the exchange list endpoint and parses each object of the JSON array reply
 * into an app info, in the server's order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.NeteaseExchangeAppInfo;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the partner apps recommended in the app (app exchange), as a JSON array.
 */
public class GetNeteaseExchangeAppInfosTask extends FormPostHttpRequest<List<NeteaseExchangeAppInfo>> {

    /**
     * Declared for callers that receive the parsed list; nothing in this class calls it.
     */
    public interface GetAppInfosCallback {
        void onSucceed(List<NeteaseExchangeAppInfo> appInfos);
    }

    public GetNeteaseExchangeAppInfosTask() {
        super(NetworkUtils.getYNoteMAPI("exchange", "list", null));
    }

    @Override
    protected List<NeteaseExchangeAppInfo> handleResponse(String response) throws Exception {
        // An element that is not a JSON object makes getJSONObject throw, so a partly bad reply
        // gives no list at all.
        JSONArray array = new JSONArray(response);
        List<NeteaseExchangeAppInfo> list = new ArrayList<NeteaseExchangeAppInfo>();
        for (int i = 0; i < array.length(); i++) {
            list.add(NeteaseExchangeAppInfo.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
