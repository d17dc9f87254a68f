/*
 * Signs the user in either with account and password through the task manager, whose answer
 * arrives in onUpdate, or through a third-party sign-in screen, whose answer arrives in
 * onActivityResult. Both paths meet in onLoginSucceed, which stores the account, broadcasts the
 * sign-in and closes the host with RESULT_OK. A failed password sign-in shows a toast.
 */
package com.youdao.note.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.LoginResult;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.logic.OpenAuthLogicDeputy;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * Sign-in screen base: signs in with account and password through the task manager, or with a
 * third-party account through the sign-in screens, stores the account on success and closes the
 * screen with RESULT_OK.
 */
public class WithOpenAuthLoginFragment extends YNoteFragment {

    private OpenAuthLogicDeputy mOpenAuthDeputy;
    private YNoteProgressDialog mLoginDialog;
    /** request codes of the third-party sign-ins in flight */
    private final SparseBooleanArray mOpenAuthRequests = new SparseBooleanArray();

    protected void doOpenAuthLogin(int loginMode, int requestCode) {
        if (mOpenAuthDeputy == null) {
            mOpenAuthDeputy = new OpenAuthLogicDeputy(this);
        }
        // Recording the code lets onActivityResult tell this sign-in's result from others. The
        // deputy exists by then, so onActivityResult can use it for any recorded code.
        mOpenAuthRequests.put(requestCode, true);
        mOpenAuthDeputy.doOpenAuthLogin(loginMode, requestCode);
    }

    protected void doCommonLogin(String userName, String passWord, String vCode) {
        mTaskManager.loginWithHttps(userName, passWord, vCode, false, true);
    }

    protected void showLoginDialog() {
        if (mLoginDialog == null) {
            // Built once and reused. It cannot be cancelled, so it stays up until onUpdate
            // dismisses it.
            mLoginDialog = new YNoteProgressDialog(getActivity());
            mLoginDialog.setMessage(getString(R.string.loging));
            mLoginDialog.setCancelable(false);
        }
        mLoginDialog.show();
    }

    protected void dismissLoginDialog() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // Type 11 is the sign-in answer: a LoginResult on success, other data on failure. The
        // dialog is closed on either outcome before the answer is handled.
        if (dataType == 11) {
            dismissLoginDialog();
            if (succeed) {
                onLoginSucceed((LoginResult) data);
            } else {
                onLoginFailed(data);
            }
        } else {
            super.onUpdate(dataType, data, succeed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A re-created fragment starts with no recorded codes, so such a result passes on to
        // super. The code is removed so its result is handled only once. A cancelled or failed
        // third-party sign-in gives null and leaves the screen as it is.
        if (mOpenAuthRequests.get(requestCode)) {
            mOpenAuthRequests.delete(requestCode);
            LoginResult result = mOpenAuthDeputy.getLoginResult(resultCode, data);
            if (result != null) {
                onLoginSucceed(result);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onLoginSucceed(LoginResult result) {
        L.d(this, "login succeed, mode " + result.getLoginMode());
        mYNote.login(result);
        // the account's own profile, as after an account switch
        AccountUtils.pullGroupUserMetaAfterLogin();
        mYNote.sendLocalBroadcast("com.youdao.note.action.LOGIN");
        // By now the account is stored and announced. The screen closes only if the fragment is
        // still attached.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    protected void onLoginFailed(BaseData res) {
        Exception e = res instanceof RemoteErrorData ? ((RemoteErrorData) res).getException() : null;
        L.d(this, "login failed " + e);
        if (getActivity() != null) {
            UIUtilities.showToast(getActivity(), R.string.login_failed);
        }
    }
}
