package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;

import com.youdao.note.data.LoginResult;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * Proves a third-party account before its reading password is reset: the user signs in again
 * through the same provider; the result is RESULT_OK when the same account came back.
 */
public class RetrievePassword extends YNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SsoLoginActivity.class);
        intent.putExtra(SsoLoginActivity.BUNDLE_LOGIN_MODE, mYNote.getLoginMode());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            LoginResult result = data == null ? null : (LoginResult) data.getSerializableExtra("logininfo");
            if (resultCode == RESULT_OK && result != null
                    && mYNote.getUserId_2().equalsIgnoreCase(result.getUserId())) {
                setResult(RESULT_OK);
            } else {
                if (resultCode == RESULT_OK) {
                    UIUtilities.showToast(this, R.string.login_failed);
                }
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
