/*
 * Shows who is signed in and offers a button that opens LoginActivity for a result. Only a
 * successful sign-in reopens MainActivity with the switch-account action and closes this screen;
 * other request codes go to the superclass.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.yz.R;

/**
 * Switches the account: shows the one signed in and signs in with another in its place.
 */
public class AccountSwitchActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView current = new TextView(this);
        // When nobody is signed in, the label falls back to the sign-in string, so getUserName is
        // read only for a logged-in account.
        current.setText(mYNote.isLogin() ? mYNote.getUserName() : getString(R.string.login));
        Button other = new Button(this);
        other.setText(R.string.login);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the sign-in screen stores the new account over the old one
                startActivityForResult(new Intent(AccountSwitchActivity.this, LoginActivity.class), ActivityConsts.REQUEST_CODE.LOGIN);
            }
        });
        layout.addView(current);
        layout.addView(other);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityConsts.REQUEST_CODE.LOGIN) {
            if (resultCode == RESULT_OK) {
                Intent main = new Intent(this, MainActivity.class);
                main.setAction("com.youdao.note.action.SWITCH_ACCOUNT");
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the screens
                // above it, so it gets the switch action as a new intent instead of a second copy
                // being stacked.
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(main);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
