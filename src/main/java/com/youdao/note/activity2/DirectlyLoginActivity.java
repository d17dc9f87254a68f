/*
 * Passes the requested login mode on to SsoLoginActivity and waits for its answer. On success it
 * signs the returned LoginResult in, broadcasts the login action and answers RESULT_OK; otherwise
 * it answers RESULT_CANCELED, and either way it finishes.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;

import com.youdao.note.data.LoginResult;

/**
 * Signs in straight with one provider (extra "bundle_login_mode", action LOGIN_DIRECTLY) without
 * the sign-in form, stores the account and answers RESULT_OK.
 */
public class DirectlyLoginActivity extends YNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SsoLoginActivity.class);
        // Without the mode extra, the default mode constant from LoginResult is passed on.
        intent.putExtra(SsoLoginActivity.BUNDLE_LOGIN_MODE,
                getIntent().getIntExtra(SsoLoginActivity.BUNDLE_LOGIN_MODE, LoginResult.MODE_ZTE));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A null intent or a missing "logininfo" extra gives a null result, which counts as a
            // cancel even when resultCode is RESULT_OK.
            LoginResult result = data == null ? null : (LoginResult) data.getSerializableExtra("logininfo");
            if (resultCode == RESULT_OK && result != null) {
                mYNote.login(result);
                mYNote.sendLocalBroadcast("com.youdao.note.action.LOGIN");
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
