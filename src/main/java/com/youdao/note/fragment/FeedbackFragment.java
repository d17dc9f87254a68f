/*
 * Shows a multi-line text box above a send button, built in code with no layout file. Pressing the
 * button trims the text and stops if it is empty. Otherwise it puts the host's "score" extra in
 * front, adds the device model and OS release, and hands the result to a mail app through a mailto
 * intent. The fragment closes once a mail app has started, and shows a toast when none is
 * installed.
 */
package com.youdao.note.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * Writes a suggestion (with the survey score in the host's extra "score", when given) and hands
 * it to the user's mail app, addressed to the app's feedback mailbox.
 */
public class FeedbackFragment extends YNoteFragment {

    private static final String FEEDBACK_MAIL = "feedback@note.example";

    /**
     * A progress dialog whose text is the is_loading string, read when the dialog asks for its
     * message.
     */
    public static class LoadingDialog extends ProgressDialogFragment {
        public LoadingDialog() {
            super(false);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.is_loading);
        }
    }

    /**
     * Created in onCreateView and read by send(), so send() relies on the view having been built
     * first.
     */
    private EditText mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        mContent = new EditText(getActivity());
        mContent.setMinLines(5);
        Button send = new Button(getActivity());
        send.setText(R.string.menu_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(mContent);
        layout.addView(send);
        return layout;
    }

    private void send() {
        // Trimming makes whitespace-only input count as empty, so nothing is sent for it.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The score comes from the host's intent, and a missing intent or extra leaves the text as
        // typed; for example score "4" and text "slow" become "[4] slow".
        String score = getIntent() == null ? null : getIntent().getStringExtra("score");
        if (score != null) {
            content = "[" + score + "] " + content;
        }
        // ACTION_SENDTO with a mailto: URI matches only apps that handle mailto links, with the
        // recipient taken from the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_setting));
        // The body is the text, a blank line, then "model / release", so the device appears below
        // the user's words.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + android.os.Build.MODEL + " / "
                + android.os.Build.VERSION.RELEASE);
        try {
            startActivity(intent);
            // The fragment finishes only after startActivity returned, so if no mail app exists
            // the typed text stays on screen with the toast.
            finish();
        } catch (ActivityNotFoundException e) {
            UIUtilities.showToast(getActivity(), R.string.no_application);
        }
    }
}
