package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Sends the app's recommendation mail to the given receivers (comma separated).
 */
public class MailSendTask extends FormPostHttpRequest<Boolean> {

    public MailSendTask(String receivers) {
        super(NetworkUtils.getYNoteMAPI("mail", "recommend", null), "to", receivers);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
