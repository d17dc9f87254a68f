/*
 * Shows an indeterminate ProgressDialog built from the overridable title and message, with the
 * cancel flag fixed when the fragment is constructed.
 */
package com.youdao.note.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinning progress dialog with the subclass's title and message; the constructor's flag says
 * whether the user may cancel it.
 */
public class ProgressDialogFragment extends YNoteDialogFragment {

    private final boolean mCancelable;

    /**
     * The framework re-creates the fragment through this no-argument form, which yields a
     * cancelable dialog.
     */
    public ProgressDialogFragment() {
        this(true);
    }

    public ProgressDialogFragment(boolean cancelable) {
        mCancelable = cancelable;
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        if (getTitle() != null) {
            dialog.setTitle(getTitle());
        }
        dialog.setMessage(getMessage());
        dialog.setCancelable(mCancelable);
        // Even when cancelable, the dialog closes only through back, never through a touch outside
        // it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    protected String getTitle() {
        return null;
    }

    protected String getMessage() {
        return null;
    }
}
