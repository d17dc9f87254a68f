/*
 * Offers sign-in with an account held by an external single-sign-on service when that service has
 * a logged-in user and the app does not. checkIsZteLogin binds to the service through
 * mZteSsoUtils, which calls back onZTEConnected or onZTEDisconnected. Both callbacks record the
 * attempt with setTryToLoginZTE, so later connections skip the offer whenever hasTryToLoginZTE
 * reports it. onDestory unbinds the service. The confirmation dialog starts the direct-login
 * activity in that login mode when the user agrees.
 */
package com.youdao.note.logic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.DirectlyLoginActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.LoginResult;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.ZTESsoUtils;
import com.youdao.note.yz.R;

public class CheckZTELoginHelper extends AbsLogicModule implements ZTESsoUtils.ZTESsoLoginListener {
    private YNoteApplication mYNote = YNoteApplication.getInstance();
    private ZTESsoUtils mZteSsoUtils;
    
    public CheckZTELoginHelper(YNoteActivity activity) {
        super(activity);
        // The helper itself is the listener, so binding results arrive at onZTEConnected and
        // onZTEDisconnected.
        mZteSsoUtils = new ZTESsoUtils(activity, this);
    }
    
    public void checkIsZteLogin() {
        mZteSsoUtils.bindZTEAuthService();
    }
    
    @Override
    public void onZTEDisconnected() {
        mYNote.setTryToLoginZTE();
    }

    @Override
    public void onZTEConnected() {
        // All three conditions must hold: the service has a user, the app has none, and no earlier
        // attempt is recorded. The attempt is recorded whether or not the dialog shows.
        if (mZteSsoUtils.isLogin() && !mYNote.isLogin() && !mYNote.hasTryToLoginZTE()) {
            getYNoteActivity().showDialog(TryToLoginZteAccountConfirmDialog.class);
        }
        mYNote.setTryToLoginZTE();
    }
    
    @Override
    public void onDestory() {
        // Releases the service binding made in checkIsZteLogin before the base teardown runs.
        mZteSsoUtils.unBindZTEAuthService();
        super.onDestory();
    }

    public static class TryToLoginZteAccountConfirmDialog extends YNoteDialogFragment {
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            YNoteDialogBuilder builder = new YNoteDialogBuilder(getYNoteActivity());
            builder.setMessage(R.string.try_login_zte_auto);
            builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getYNoteActivity(), DirectlyLoginActivity.class);
                    intent.setAction("com.youdao.note.action.LOGIN_DIRECTLY");
                    // login mode 7: ZTE account
                    intent.putExtra("bundle_login_mode", LoginResult.MODE_ZTE);
                    // The login result returns to the hosting activity under REQUEST_CODE.LOGIN;
                    // the cancel button only closes the dialog.
                    getYNoteActivity().startActivityForResult(intent, ActivityConsts.REQUEST_CODE.LOGIN);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }
}
