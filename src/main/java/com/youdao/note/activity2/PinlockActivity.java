/*
 * Runs a small state machine over one number field. mStep is VERIFY, NEW or CONFIRM, and each OK
 * press goes to onInput, which checks or keeps the pin and moves to the next step. updateHint then
 * clears the field and shows the matching prompt. The stored pin is an MD5 digest kept in Configs
 * and compared against the digest of what was typed. A successful verify or a confirmed new pin
 * marks the app unlocked and finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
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

import com.youdao.note.datasource.Configs;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * The pin lock screen. With action SETUP_PINLOCK it asks for a new pin twice and stores it; with
 * UPDATE_PINLOCK it asks for the old pin first, then a new one twice; with no action it asks for
 * the pin and answers RESULT_OK when it matches (unlocking, or confirming to turn the lock off).
 */
public class PinlockActivity extends YNoteActivity {

    /**
     * Configs key under which the MD5 digest of the pin is stored.
     */
    private static final String KEY_PINLOCK = "pinlock_code";

    private static final int STEP_VERIFY = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int mStep;
    private String mNewPin;
    private boolean mVerifyOnly;
    private TextView mHint;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Only a missing action means verify and finish. Any other action that is not setup, such
        // as UPDATE_PINLOCK, goes on from verify to asking for a new pin.
        mVerifyOnly = action == null;
        mStep = "com.youdao.note.action.SETUP_PINLOCK".equals(action) ? STEP_NEW : STEP_VERIFY;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mHint = new TextView(this);
        mInput = new EditText(this);
        // Numeric keypad with the typed digits masked.
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInput(mInput.getText().toString());
            }
        });
        layout.addView(mHint);
        layout.addView(mInput);
        layout.addView(ok);
        setContentView(layout);
        updateHint();
    }

    private void updateHint() {
        // Clearing the field on every step change keeps the previous entry from being sent again.
        mInput.setText(null);
        switch (mStep) {
            case STEP_VERIFY:
                mHint.setText(R.string.pinlock_input_password);
                break;
            case STEP_NEW:
                mHint.setText(R.string.pinlock_input_new_password);
                break;
            default:
                mHint.setText(R.string.pinlock_confirm_password);
                break;
        }
    }

    private void onInput(String pin) {
        // Empty input is ignored, with no message and no step change.
        if (TextUtils.isEmpty(pin)) {
            return;
        }
        switch (mStep) {
            case STEP_VERIFY:
                // When no pin is stored the lookup gives null, and equals against null is false,
                // so the verify fails.
                if (!EncryptUtils.md5Digest(pin).equals(Configs.getInstance().getString(KEY_PINLOCK, null))) {
                    UIUtilities.showToast(this, R.string.pinlock_wrong_password);
                    // A wrong pin keeps the verify step, so the user can retry.
                    mInput.setText(null);
                } else if (mVerifyOnly) {
                    mYNote.setIsUnlocked(true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mStep = STEP_NEW;
                    updateHint();
                }
                break;
            case STEP_NEW:
                // Kept in plain form only until the confirm step compares against it.
                mNewPin = pin;
                mStep = STEP_CONFIRM;
                updateHint();
                break;
            default:
                // The confirm step compares the raw text, and only after a match is the digest
                // written, replacing any older pin.
                if (pin.equals(mNewPin)) {
                    Configs.getInstance().set(KEY_PINLOCK, EncryptUtils.md5Digest(pin));
                    mYNote.setIsUnlocked(true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    UIUtilities.showToast(this, R.string.pinlock_password_not_match);
                    // A mismatch drops the first entry and asks for a new pin again; an old pin
                    // that was already verified is not asked for a second time.
                    mStep = STEP_NEW;
                    updateHint();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller sees a cancel when the default back handling finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
