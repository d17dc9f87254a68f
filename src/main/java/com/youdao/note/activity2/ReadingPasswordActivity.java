/*
 * Lays out one hint and up to two password fields, depending on the action. The old-password field
 * is shown for verify, forget and change, and the new-password field for set, change and reset.
 * submit reads both fields, skips empty required input and starts the matching task-manager call.
 * The outcome returns through onUpdate, which finishes with RESULT_OK on success or shows a toast
 * and stays open. A missing action is treated as verify.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.data.BaseData;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * The reading password screen. By action it verifies the password (VERIFY_READING_PASSWORD),
 * sets it (SET_READING_PASSWORD), changes it from the old one (CHANGE_READING_PASSWORD), resets
 * it after the account was verified (RESET_READING_PASSWORD) or verifies the account password
 * before a reset (FORGET_READING_PASSWORD). It answers RESULT_OK when the job succeeded.
 */
public class ReadingPasswordActivity extends LockableActivity {

    /**
     * Intent extra holding an optional screen title.
     */
    public static final String sReadPasswordTitleName = "read_password_title_name";

    private static final String ACTION_VERIFY = "com.youdao.note.action.VERIFY_READING_PASSWORD";
    private static final String ACTION_SET = "com.youdao.note.action.SET_READING_PASSWORD";
    private static final String ACTION_CHANGE = "com.youdao.note.action.CHANGE_READING_PASSWORD";
    private static final String ACTION_RESET = "com.youdao.note.action.RESET_READING_PASSWORD";
    private static final String ACTION_FORGET = "com.youdao.note.action.FORGET_READING_PASSWORD";

    private String mAction;
    private EditText mOldPassword;
    private EditText mNewPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getAction();
        if (mAction == null) {
            mAction = ACTION_VERIFY;
        }
        String title = getIntent().getStringExtra(sReadPasswordTitleName);
        if (title != null) {
            setYNoteTitle(title);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        // Reset shares the set-password hint; only forget, change and verify have hints of their
        // own.
        hint.setText(ACTION_FORGET.equals(mAction) ? R.string.forget_reading_password
                : ACTION_CHANGE.equals(mAction) ? R.string.change_reading_password
                : ACTION_VERIFY.equals(mAction) ? R.string.pop_menu_viewer_reading_password
                : R.string.set_reading_password);
        layout.addView(hint);
        // Both fields always exist even when they are not added to the layout, so submit can read
        // them without null checks; a field that is not shown reads as empty.
        mOldPassword = newPasswordView();
        mNewPassword = newPasswordView();
        if (ACTION_VERIFY.equals(mAction) || ACTION_FORGET.equals(mAction) || ACTION_CHANGE.equals(mAction)) {
            layout.addView(mOldPassword);
        }
        if (ACTION_SET.equals(mAction) || ACTION_CHANGE.equals(mAction) || ACTION_RESET.equals(mAction)) {
            layout.addView(mNewPassword);
        }
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText newPasswordView() {
        EditText edit = new EditText(this);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return edit;
    }

    private void submit() {
        String oldPassword = mOldPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        if (ACTION_VERIFY.equals(mAction)) {
            if (!TextUtils.isEmpty(oldPassword)) {
                mTaskManager.verifyNotePassword(oldPassword);
            }
        } else if (ACTION_FORGET.equals(mAction)) {
            if (!TextUtils.isEmpty(oldPassword)) {
                // the account's own password proves the user before a reset
                mTaskManager.verifyURSUserPassword(EncryptUtils.md5Digest(oldPassword));
            }
        } else if (!TextUtils.isEmpty(newPassword)) {
            if (ACTION_CHANGE.equals(mAction)) {
                // Change sends the old password as typed, which may be empty, together with the
                // new one.
                mTaskManager.setNotePassword(oldPassword, newPassword);
            } else if (ACTION_RESET.equals(mAction)) {
                mTaskManager.resetNotePassword(newPassword);
            } else {
                // Setting a first password passes null as the old one.
                mTaskManager.setNotePassword(null, newPassword);
            }
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
        switch (dataType) {
            case 40: // password set
            case 41: // password verified
            case 44: // account verified
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Event 40 follows any set, change or reset, so its failure reads as set
                    // failed; a failed check of either password reads as wrong password.
                    UIUtilities.showToast(this, dataType == 40 ? R.string.set_failed : R.string.wrong_password);
                }
                break;
            default:
                super.onUpdate(dataType, data, success);
        }
    }
}
