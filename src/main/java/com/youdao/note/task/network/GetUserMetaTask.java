/*
 * Fetches the user's metadata with multilevelEnable=true, optionally adding forceIncrement, and
 * parses the reply into a UserMeta. handleResultBeforePostIfNeed then enriches that object. It
 * runs a QueryPaymentTask synchronously with the same cookie to fill in senior-account status and
 * deadline, and copies the last sync time from the locally stored UserMeta.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.PaymentStatus;
import com.youdao.note.data.UserMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONException;

public class GetUserMetaTask extends FormPostHttpRequest<UserMeta> {

    private static final String FORCE_INCREASE_NB_VERSION = "forceIncrement";

    public GetUserMetaTask() {
        super(NetworkUtils.getYNoteMAPI("user", "get", null),
                "multilevelEnable", true);
    }

    public GetUserMetaTask(boolean foreIncreaseServerNBVersion) {
        super(NetworkUtils.getYNoteMAPI("user", "get", null),
                "multilevelEnable", true,
                FORCE_INCREASE_NB_VERSION, foreIncreaseServerNBVersion);
    }

    @Override
    public UserMeta handleResponse(String response) throws JSONException {
        UserMeta userMeta = UserMeta.fromJsonString(response);
        return userMeta;
    }

    @Override
    protected void handleResultBeforePostIfNeed(UserMeta userMeta) {
        // The payment query runs on the calling thread and reuses mCookie when it is set. If the
        // query fails, the senior-account fields keep the values parsed from the server.
        QueryPaymentTask queryPay = new QueryPaymentTask();
        if (mCookie != null)
            queryPay.setCookie(mCookie);
        PaymentStatus result = queryPay.syncExecute();
        if (userMeta != null && queryPay.isSucceed()) {
            userMeta.setIsSeniorAccount(result.isPU());
            userMeta.setSeniorAccountDeadLine(result.end);
        }
        UserMeta localUserMeta = YNoteApplication.getInstance().getDataSource().getUserMeta();
        // The server's last sync time is replaced by the locally stored one; with no local
        // UserMeta it stays as parsed.
        if (userMeta != null && localUserMeta != null) {
            userMeta.setLastSynceTime(localUserMeta.getLastSynceTime());
        }
    }

}
