/*
 * When the "zte_account_removed" action arrives while a user is logged in, looks up that user's
 * account and, if its login mode is "7", broadcasts ACTION_REQUEST_OFFLINE. Any other action or
 * login mode does nothing.
 */
package com.youdao.note.broadcast;

import android.content.Context;
import android.content.Intent;

import com.youdao.note.data.AccountData;

public class ZTEAccountReceiver extends YNoteReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Calling equals on the constant means a null action just fails the check.
        if ("zte_account_removed".equals(action)) {
            if (mYNote.isLogin() && mYNote.getUserId_2() != null) {
                AccountData accountData = mYNote.getDataSource().getAccountByUserId(mYNote.getUserId_2());
                if (accountData.loginMode != null && accountData.loginMode.equals("7")) {
                    Intent reqIntent = new Intent(BroadcastIntent.ACTION_REQUEST_OFFLINE);
                    mYNote.sendBroadcast(reqIntent);
                }
            }
        }
    }

}
