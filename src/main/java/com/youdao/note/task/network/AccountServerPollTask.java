package com.youdao.note.task.network;

/**
 * Asks the account server whether the login started with "pc" (in a web page) has finished. The
 * reply is read like a login reply: user name, id, persist cookie and the session cookie.
 */
public class AccountServerPollTask extends AccountServerLoginTask {

    public AccountServerPollTask(String requestUrl, String pc, String extraParamStr) {
        super(requestUrl + "&pc=" + AccountServerCqTask.encode(pc), false, null, extraParamStr, true, true);
    }
}
