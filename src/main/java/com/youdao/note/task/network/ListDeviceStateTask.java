/*
 * Fetches the list of devices the account is signed in on with a form post that has no fields, and
 * turns the whole reply object into a ListDeviceStateData.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.ListDeviceStateData;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Lists the devices the account is signed in on.
 */
public class ListDeviceStateTask extends FormPostHttpRequest<ListDeviceStateData> {

    public ListDeviceStateTask() {
        // The url alone identifies the request, so the body carries no name/value pairs.
        super(NetworkUtils.getYNoteMAPI("device", "list", null));
    }

    @Override
    protected ListDeviceStateData handleResponse(String response) throws Exception {
        // A reply that is not a JSON object makes the JSONObject constructor throw out of
        // handleResponse.
        return ListDeviceStateData.fromJsonObject(new JSONObject(response));
    }
}
