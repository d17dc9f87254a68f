/*
 * Posts to the payment status endpoint and returns a PaymentStatus. "service" is required and
 * throws JSONException if absent; "end" is copied only when present, otherwise the field keeps its
 * default.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.PaymentStatus;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

public class QueryPaymentTask extends FormPostHttpRequest<PaymentStatus> {

    public QueryPaymentTask() {
        super(NetworkUtils.getYNoteMAPI("payment", "status", null));
    }

    @Override
    protected PaymentStatus handleResponse(String response) throws Exception {
        PaymentStatus status = new PaymentStatus();
        JSONObject object = new JSONObject(response);
        status.service = object.getInt("service");
        if (object.has("end")) {
            status.end = object.getLong("end");
        }
        return status;
    }
}
