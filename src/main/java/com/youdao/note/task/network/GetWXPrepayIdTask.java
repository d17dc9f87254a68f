/*
 * Posts a weixinPay order request with the service type and amount plus fixed tradeType and
 * channel values, and returns the response text unparsed. KEY_CODE and SUCCESS_CODE are exposed
 * for code that reads the result code from that text.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

public abstract class GetWXPrepayIdTask extends FormPostHttpRequest<String> {

    public static final String KEY_CODE = "code";
    public static final int SUCCESS_CODE = 0;

    public GetWXPrepayIdTask(String stype, int amount) {
        super(NetworkUtils.getYNoteMAPI("weixinPay", "pay", null),
                "stype", stype, "amount", amount,
                "tradeType", "APP", "channel", "ZTE");
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return response;
    }

}
