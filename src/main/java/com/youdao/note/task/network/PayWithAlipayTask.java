/*
 * Posts a payment request with service type and amount to the payment/pay endpoint and returns the
 * server's response text unchanged for the caller to interpret.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

public class PayWithAlipayTask extends FormPostHttpRequest<String> {

    public PayWithAlipayTask(String stype, int amount) {
        super(NetworkUtils.getYNoteMAPI("payment", "pay", null),
                "stype", stype, "amount", amount);
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return response;
    }

}
