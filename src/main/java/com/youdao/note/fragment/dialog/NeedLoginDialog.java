package com.youdao.note.fragment.dialog;

import android.content.Intent;

import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.yz.R;

/**
 * Tells the user that the setting needs a signed-in account and offers to sign in.
 */
public class NeedLoginDialog extends AlertDialogFragment {

    @Override
    protected String getMessage() {
        return getString(R.string.group_require_login);
    }

    @Override
    protected String getPositiveButtonLabel() {
        return getString(R.string.login);
    }

    @Override
    protected void onPositiveButtonClick() {
        getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 3);
        super.onPositiveButtonClick();
    }
}
