/*
 * Builds an AlertDialog whose content is a vertical layout holding a title and, when there is one,
 * a message, with OK and Cancel buttons by default. Subclasses override the text getters and the
 * click hooks, and a null label removes that button.
 */
package com.youdao.note.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.yz.R;

/**
 * A dialog with a title, a message and up to two buttons. Subclasses give the texts and react to
 * the clicks; a null text leaves its part out.
 */
public class AlertDialogFragment extends YNoteDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // Turns 16 density-independent pixels into pixels, for example 32 px on a screen of
        // density 2.0 or 24 px at 1.5. The cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getActivity());
        title.setId(R.id.text_title);
        title.setSingleLine(true);
        String titleText = getTitle();
        title.setText(titleText);
        // The title view is always added, and hidden when there is no title, so a lookup of
        // R.id.text_title after creation finds it either way. The message view is added only when
        // the message is non-null.
        title.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        content.addView(title);
        String message = getMessage();
        if (message != null) {
            TextView messageView = new TextView(getActivity());
            messageView.setText(message);
            content.addView(messageView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(content);
        if (getPositiveButtonLabel() != null) {
            builder.setPositiveButton(getPositiveButtonLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveButtonClick();
                }
            });
        }
        if (getNegativeButtonLabel() != null) {
            builder.setNegativeButton(getNegativeButtonLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeButtonClick();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The content is built now so that subclasses can look its views up right after.
        dialog.create();
        return dialog;
    }

    protected String getTitle() {
        return null;
    }

    protected String getMessage() {
        return null;
    }

    protected String getPositiveButtonLabel() {
        return getString(R.string.ok);
    }

    protected String getNegativeButtonLabel() {
        return getString(R.string.cancel);
    }

    /**
     * Both default click hooks only dismiss without keeping state. A subclass that overrides a
     * hook and calls super keeps that closing.
     */
    protected void onPositiveButtonClick() {
        dismissAllowingStateLoss();
    }

    protected void onNegativeButtonClick() {
        dismissAllowingStateLoss();
    }
}
