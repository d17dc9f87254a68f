package com.youdao.note.task.network;

import com.youdao.note.data.AccountServerRpResult;
import com.youdao.note.task.network.base.GetHttpRequest;

import org.json.JSONObject;

/**
 * First step of a login through the account server: fetches the key pair "pc" (persist part,
 * the hex RSA key for the password login) and "pci" (the id of this login attempt).
 */
public class AccountServerRpTask extends GetHttpRequest<AccountServerRpResult> {

    public AccountServerRpTask(String requestUrl) {
        super(requestUrl, false);
    }

    @Override
    protected AccountServerRpResult handleResponse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        AccountServerRpResult result = new AccountServerRpResult();
        result.setPc(object.getString("pc"));
        result.setPci(object.getString("pci"));
        return result;
    }
}
