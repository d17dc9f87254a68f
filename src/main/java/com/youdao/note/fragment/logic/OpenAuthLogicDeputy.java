package com.youdao.note.fragment.logic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.youdao.note.activity2.SsoLoginActivity;
import com.youdao.note.data.LoginResult;

/**
 * Runs a third-party sign-in for a fragment: starts the sign-in screen of the chosen provider
 * and reads the account that it hands back.
 */
public class OpenAuthLogicDeputy {

    private final Fragment mFragment;

    public OpenAuthLogicDeputy(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * @param loginMode one of LoginResult's MODE_* values
     */
    public void doOpenAuthLogin(int loginMode, int requestCode) {
        Intent intent = new Intent(mFragment.getActivity(), SsoLoginActivity.class);
        intent.putExtra(SsoLoginActivity.BUNDLE_LOGIN_MODE, loginMode);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * @return the signed-in account, or null when the sign-in was cancelled or failed
     */
    public LoginResult getLoginResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return (LoginResult) data.getSerializableExtra("logininfo");
    }
}
