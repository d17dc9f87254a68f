/*
 * Collects a 0 to 10 rating from a radio group and posts it as the form field "nps" when the send
 * menu item is pressed. The chosen score lives in a static field so the static dialog class can
 * pass it on. A progress dialog shows while the request runs. On success, a dialog offers to open
 * the feedback page with the score, and either of its buttons finishes the survey. On failure, a
 * toast appears and the survey stays open.
 */
package com.youdao.note.activity2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.note.fragment.dialog.AlertDialogFragment;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

/**
 * NPS调查页面
 */
public class NpsSurveyActivity extends LockableActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set once any radio button is checked; until then, sending is refused with a toast.
     */
    boolean checked = false;
    /**
     * Static so that SendToFeedBackDialog, a static nested class, can read it; it therefore keeps
     * its last value across instances of this activity within the process.
     */
    private static int mScore;
    private RadioGroup mRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_nps);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ScrollView sv = (ScrollView)findViewById(R.id.container);
        UIUtilities.setNeverOverScroll(sv);
        mRadioGroup = (RadioGroup) findViewById(R.id.nps);
        mRadioGroup.setOnCheckedChangeListener(this);
        setTitle(R.string.nps_activity_title);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each radio id maps to its own score. An unknown id leaves the previous score in place
        // but still marks a choice as made.
        switch (checkedId) {
            case R.id.rate10:
                mScore = 10;
                break;
            case R.id.rate9:
                mScore = 9;
                break;
            case R.id.rate8:
                mScore = 8;
                break;
            case R.id.rate7:
                mScore = 7;
                break;
            case R.id.rate6:
                mScore = 6;
                break;
            case R.id.rate5:
                mScore = 5;
                break;
            case R.id.rate4:
                mScore = 4;
                break;
            case R.id.rate3:
                mScore = 3;
                break;
            case R.id.rate2:
                mScore = 2;
                break;
            case R.id.rate1:
                mScore = 1;
                break;
            case R.id.rate0:
                mScore = 0;
                break;
            // no default
        }
        checked = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nps_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item is always reported as handled, whether the request starts or only the
        // toast is shown; other items go to super.
        boolean bRet = true;
        int id = item.getItemId();
        if (id == R.id.menu_send) {
            if (checked) {
                mYNote.getLogRecorder().addNpsSubmitTimes();
                mLogReporter.addLog(LogType.ACTION, "NpsSubmit");
                new NPSSendTask(String.valueOf(mScore)).execute();
            } else {
                UIUtilities.showToast(this, R.string.pleaseSelectAnOption);
            }
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    public static class SendToFeedBackDialog extends AlertDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title view of the base dialog is made multi-line and left-aligned so the longer
            // prompt wraps instead of being cut to one line.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            TextView textView = (TextView) dialog.findViewById(R.id.text_title);
            textView.setSingleLine(false);
            textView.setGravity(Gravity.LEFT);
            return dialog;
        }

        @Override
        protected String getTitle() {
            return getString(R.string.sendto_feedback);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.suggestion);
        }

        @Override
        protected String getNegativeButtonLabel() {
            return getString(R.string.close);
        }

        @Override
        protected void onPositiveButtonClick() {
            // Opens the feedback page with the score as a string extra under "score" and closes
            // the survey behind it.
            super.onPositiveButtonClick();
            Intent it = new Intent();
            it.setClass(getActivity(), FeedbackActivity.class);
            it.putExtra("score", String.valueOf(mScore));
            getActivity().startActivity(it);
            getActivity().finish();
        }

        @Override
        protected void onNegativeButtonClick() {
            // Declining the feedback prompt also closes the survey.
            super.onNegativeButtonClick();
            getActivity().finish();
        }

    }

    /**
     * Progress dialog that shows the sending message while NPSSendTask runs; shown in onPreExecute
     * and dismissed in both onSucceed and onFailed.
     */
    public static class SendingDialog extends ProgressDialogFragment {

        public SendingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getResources().getString(R.string.sending);
        }
    }

    public class NPSSendTask extends FormPostHttpRequest<Boolean> {

        /**
         * Posts to the survey endpoint built by NetworkUtils.getYNoteMAPI; the object array gives
         * the key "nps" followed by the score string, for example "nps", "7".
         */
        public NPSSendTask(String score) {
            super(NetworkUtils.getYNoteMAPI("ilogrpt", "survey", null), new Object[]{
                    "nps", score});
        }

        @Override
        protected void onPreExecute() {
            showDialog(SendingDialog.class);
        }

        @Override
        public Boolean handleResponse(String response) {
            // The response body is ignored, so any response that reaches this method counts as
            // success.
            return true;
        }

        @Override
        public void onSucceed(Boolean result) {
            // The toast is skipped when the task is cancelled, but the progress dialog is still
            // dismissed and the feedback prompt still shown.
            if (!isCancelled()) {
                UIUtilities.showToast(NpsSurveyActivity.this, R.string.send_succeed);
            }
            dismissDialog(SendingDialog.class);
            showDialog(SendToFeedBackDialog.class);
        }

        @Override
        public void onFailed(Exception e) {
            // The error is logged and the progress dialog dismissed. No follow-up dialog is shown,
            // so the user can send again from the menu.
            L.e(this, e);
            dismissDialog(SendingDialog.class);
            if (!isCancelled()) {
                UIUtilities.showToast(NpsSurveyActivity.this, R.string.send_failed);
            }
        }
    }
}
