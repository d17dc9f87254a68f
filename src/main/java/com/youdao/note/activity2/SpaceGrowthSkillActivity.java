/*
 * Sends a mail to an address the user types, and also hides a five-tap gesture on the logo that
 * toggles testing mode. The send button runs checkEmails, which either opens the empty or invalid
 * dialog or calls doSendMail. doSendMail shows the progress dialog and passes the trimmed address
 * to mTaskManager.mailSend; the result comes back through onUpdate and ends in onMailSendSucceed
 * or onMailSendFailed. Logo taps share count, firstTime, task and delayTimer with delay and the
 * handler: each tap reschedules a timer, and the handler reads the count only after the taps stop
 * for interval milliseconds.
 */
package com.youdao.note.activity2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.LocalErrorData;
import com.youdao.note.data.LoginResult;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SpaceGrowthSkillActivity extends LockableActivity {

    /**
     * Dialog ids for showDialog and onCreateDialog; the buttons call removeDialog, so each later
     * showDialog builds the dialog again.
     */
    private static final int DIALOG_MAIL_EMPTY = 1;
    private static final int DIALOG_MAIL_INVALID = 2;
    private static final int DIALOG_SENDING = 3;
    private static final int DIALOG_SEND_FAILED = 4;
    /**
     * What-code for the message posted when a burst of logo taps has ended; MATCHED_CLICK_COUNT is
     * the number of taps in one burst that toggles testing mode.
     */
    private static final int MSG_REPEAT_CLICK = 10000;
    private static final int MATCHED_CLICK_COUNT = 5;

    private TextView mEmailEditText;
    private Button mSendButton;
    private View mLogoView;
    private Timer delayTimer;


    /**
     * count holds the taps in the current burst, and firstTime holds when the previous tap
     * happened. interval is both the largest gap in ms that still counts as the same burst and the
     * quiet time before the handler checks.
     */
    private int count = 0;
    private long firstTime = 0;
    private long interval = 500;
    private TimerTask task;

    /**
     * Built with no looper argument while the activity is created on the main thread, so the
     * TimerTask's message is handled on the UI thread, where the toast can be shown. For example,
     * five taps 300 ms apart bring count to 5, and 500 ms after the last tap the mode flips; four
     * taps only reset the count.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REPEAT_CLICK) {
                // The check is >= rather than ==, so six or more taps in one burst still toggle
                // the mode exactly once.
                if (count >= MATCHED_CLICK_COUNT) {
                    mYNote.switchTestingMode();
                    UIUtilities.showToast(SpaceGrowthSkillActivity.this,
                            mYNote.isTestingModeEnable() ? R.string.open_testing_mode : R.string.close_testing_mode);
                }
                delayTimer.cancel();
                // Resetting the count here makes the next burst start from zero even if it came
                // short of the threshold.
                count = 0;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_space_growth_skill);
        setTitle(R.string.space_growth_skill);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mEmailEditText = (TextView) findViewById(R.id.send_email_edit_text);
        mSendButton = (Button) findViewById(R.id.send_email_button);

        mLogoView = findViewById(R.id.logo);
        mLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 1000 and 1400 ms have a gap of 400, which is at most 500, so
                // the count rises. A tap at 2000 has a gap of 600 and restarts the count at 1. The
                // first tap compares against a firstTime of 0, so it always starts at 1.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime <= interval) {
                    count++;
                } else {
                    count = 1;
                }
                // Rescheduling on every tap means the handler fires only once, interval ms after
                // the last tap of the burst.
                delay();
                firstTime = secondTime;
            }
        });

        mEmailEditText.requestFocus();

        // The field is prefilled only for a logged-in URS-mode user. The cursor is then placed at
        // the end so that typing appends to the name.
        if (mYNote.isLogin() && mYNote.getLoginMode() == LoginResult.MODE_URS) {
            mEmailEditText.setText(mYNote.getUserName());
            Editable etext = mEmailEditText.getEditableText();
            Selection.setSelection(etext, etext.length());
        }

        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkEmails()) {
                    doSendMail();
                }
            }
        });
    }

    /**
     * Cancels any pending task and timer before scheduling again, because a cancelled Timer cannot
     * take new tasks; that is why a fresh Timer is created each time.
     */
    private void delay() {
        if (task != null)
            task.cancel();
        if (delayTimer != null)
            delayTimer.cancel();
        task = new TimerTask() {
            @Override
            public void run() {
                android.os.Message message = handler.obtainMessage(MSG_REPEAT_CLICK);
                handler.sendMessage(message);
            }
        };

        delayTimer = new Timer();
        delayTimer.schedule(task, interval);
    }

    /**
     * Blank input is rejected first, then malformed input. Each rejection shows its dialog and
     * returns false so the send does not start.
     */
    private boolean checkEmails() {
        String receriver = mEmailEditText.getText().toString();
        if (StringUtils.isBlank(receriver)) {
            showDialog(DIALOG_MAIL_EMPTY);
            return false;
        }

        if (!StringUtils.isEmail(receriver)) {
            showDialog(DIALOG_MAIL_INVALID);
            return false;
        }

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_MAIL_EMPTY:
                dialog = new YNoteDialogBuilder(this)
                        .setTitle(R.string.space_growth_skill)
                        .setMessage(R.string.mail_dialog_invalid_mails_empty)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_MAIL_EMPTY);
                            }
                        }).create();
                break;
            case DIALOG_MAIL_INVALID:
                // The message is built from the text at the moment the dialog is created. Because
                // every button calls removeDialog, the next invalid entry rebuilds the dialog with
                // the new text in place of ${invalid_mails}.
                String receriver = mEmailEditText.getText().toString();
                String msg = getResources().getString(R.string.mail_dialog_invalid_mails_msg);
                msg = msg.replace("${invalid_mails}", receriver);
                dialog = new YNoteDialogBuilder(this).setTitle(R.string.space_growth_skill).setMessage(msg)
                        .setCancelable(true).setPositiveButton(R.string.mail_dialog_invalid_mails_send,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int id) {
                                        // This still sends the trimmed text even though it failed
                                        // isEmail; the dialog only warns.
                                        doSendMail();
                                        removeDialog(DIALOG_MAIL_INVALID);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_MAIL_INVALID);
                    }
                }).create();
                break;
            case DIALOG_SENDING:
                System.out.println("");
                YNoteProgressDialog progressDialog = new YNoteProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.mail_dialog_sending));
                // Cancelling the progress dialog calls stopAll on mTaskManager, which is not
                // limited to the mail task.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTaskManager.stopAll();
                    }
                });
                break;
            case DIALOG_SEND_FAILED:
                dialog = new YNoteDialogBuilder(this)
                        .setTitle(R.string.space_growth_skill)
                        .setMessage(R.string.mail_dialog_send_failed)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_SEND_FAILED);
                            }
                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
        switch (dataType) {
            case 18:
                if (success) {
                    onMailSendSucceed();
                } else {
                    if (data != null && data instanceof LocalErrorData) {
                        LocalErrorData error = (LocalErrorData) data;
                        if (error.getException() instanceof IOException) {
                            UIUtilities.showToast(this, R.string.network_error);
                            removeDialog(DIALOG_SENDING);
                        } else {
                            onMailSendFailed(error.getException());
                        }
                    } else {
                        onMailSendFailed(null);
                    }
                }
        } // end switch
    }

    private void onMailSendSucceed() {
        // The progress dialog is removed before finish so it does not outlive the activity.
        removeDialog(DIALOG_SENDING);
        // send succeed
        Toast.makeText(this, R.string.mail_send_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Null or non-server errors get the failure dialog. Server errors map to toasts in order:
     * MAIL_BIG first, then a 302 response code or MAIL_BAN, then MAIL_RECV_LIMIT, and anything
     * else gets the generic send-failed toast.
     */
    private void onMailSendFailed(Exception e) {
        removeDialog(DIALOG_SENDING);
        if (e == null || !(e instanceof ServerException)) {
            showDialog(DIALOG_SEND_FAILED);
        } else {
            ServerException se = (ServerException) e;
            if (se.getErrorCode() == ServerException.ERROR_CODE.MAIL_BIG) {
                UIUtilities.showToast(this, R.string.mail_size_limit);
            } else if (se.getResponseCode() == 302 || se.getErrorCode() == ServerException.ERROR_CODE.MAIL_BAN) {
                UIUtilities.showToast(this, R.string.mail_send_times_limit);
            } else if (se.getErrorCode() == ServerException.ERROR_CODE.MAIL_RECV_LIMIT) {
                UIUtilities.showToast(this, R.string.mail_receiver_limit);
            } else {
                UIUtilities.showToast(this, R.string.mail_send_failed);
            }
        }
    }

    private void doSendMail() {
        // The progress dialog is shown before the request starts so that onUpdate can always
        // remove it.
        showDialog(DIALOG_SENDING);
        String receriver = mEmailEditText.getText().toString().trim();
        mTaskManager.mailSend(receriver);
    }

    @Override
    public void onStop() {
        // Cancels the pending tap timer so no burst message is posted after the activity stops.
        super.onStop();
        if (task != null)
            task.cancel();
        if (delayTimer != null)
            delayTimer.cancel();
    }

}
