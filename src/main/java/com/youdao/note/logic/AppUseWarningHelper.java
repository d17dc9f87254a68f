/*
 * Shows a non-cancelable warning dialog as a DialogFragment and passes the user's choice to an
 * ActionListener. AppUseWarningHelper only creates the fragment, gives it the listener and shows
 * it on the activity's fragment manager. The fragment keeps the check-box state in
 * mIsNoMoreWarning. OK stores that state through setIsFullLicense, marks the warning as shown,
 * dismisses and calls onAccept. Cancel or the back key dismisses and calls onRefuse without
 * storing anything.
 */
package com.youdao.note.logic;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.ui.dialog.YNoteDialog;
import com.youdao.note.yz.R;

public class AppUseWarningHelper {
    private Activity mActivity;
    
    public AppUseWarningHelper(Activity activity) {
        mActivity = activity;
    }
    
    public void showAppUseWarningDialog(ActionListener listener) {
        AppUseWarningDialogFragment dialog = new AppUseWarningDialogFragment();
        dialog.setListener(listener);
        dialog.show(mActivity.getFragmentManager(), AppUseWarningDialogFragment.class.getSimpleName());
    }
    
    public interface ActionListener {
        public void onAccept();
        
        public void onRefuse();
    }
    
    public static class AppUseWarningDialogFragment extends DialogFragment {
        private YNoteApplication mYNote = YNoteApplication.getInstance();
        /**
         * Defaults to true, so the check box starts checked and an OK without touching it stores
         * true.
         */
        private boolean mIsNoMoreWarning = true;
        private ActionListener mListener;
        
        public void setListener(ActionListener listener) {
            mListener = listener;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            YNoteDialog dialog = new YNoteDialog(getActivity(), R.style.no_title_dialog);
            dialog.setContentView(R.layout.dialog_app_use_warning);
            // Cancel and outside touch are turned off, so the dialog closes only through the two
            // buttons or the key listener, each of which notifies the listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            
            TextView content = (TextView) dialog.findViewById(R.id.text_message);
            CheckBox isCheckBoxSelect = (CheckBox) dialog.findViewById(R.id.no_more_remind);
            content.setText(R.string.app_use_warning_text);
            isCheckBoxSelect.setChecked(mIsNoMoreWarning);
            isCheckBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsNoMoreWarning = isChecked;
                }
            });
            
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchOkEvent();
                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchCancelEvent();
                }
            });
            // The back key is routed to the same path as the cancel button; returning false leaves
            // the event unconsumed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dispatchCancelEvent();
                    }
                    return false;
                }
            });
            
            return dialog;
        }

        /**
         * Reapplies the fragment-level non-cancelable setting each time the fragment resumes while
         * its dialog exists.
         */
        @Override
        public void onResume() {
            if (getDialog() != null) {
                setCancelable(false);
            }
            super.onResume();
        }
        
        private void dispatchOkEvent() {
            // The check-box state is persisted only here: it is written as the full-license flag,
            // and the warning is recorded as already shown.
            mYNote.setIsFullLicense(mIsNoMoreWarning);
            mYNote.setIsShowWarningDialogAlready(true);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            if (mListener != null) {
                mListener.onAccept();
            }
        }
        
        /**
         * Refusing writes neither flag, so both keep their earlier values.
         */
        private void dispatchCancelEvent() {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            if (mListener != null) {
                mListener.onRefuse();
            }
        }
    }
}
