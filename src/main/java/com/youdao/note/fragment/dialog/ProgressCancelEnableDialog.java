package com.youdao.note.fragment.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog that the user may cancel; the callback hears of it and isCancelled() tells
 * the work in flight to drop its result.
 */
public class ProgressCancelEnableDialog extends ProgressDialog {

    public interface Callback {
        public void onCanceled();
    }

    private Callback mCallback;
    private boolean mCancelled;

    public ProgressCancelEnableDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCancelled = true;
                if (mCallback != null) {
                    mCallback.onCanceled();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void show() {
        mCancelled = false;
        super.show();
    }
}
