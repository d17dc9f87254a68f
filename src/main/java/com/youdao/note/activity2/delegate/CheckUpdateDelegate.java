/*
 * Runs a user-started update check and shows its outcome as dialogs. checkUpdate puts up a
 * progress dialog and asks TaskManager to check. The answer comes back through onUpdate as type
 * 26, and it is handled only while the progress dialog is still present, so a check whose dialog
 * has gone is dropped. Success leads to a new-version or an up-to-date dialog. A failure caused by
 * an IOException shows a network toast, and any other failure shows the failure dialog.
 */
package com.youdao.note.activity2.delegate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.task.TaskManager;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.IOException;

public class CheckUpdateDelegate extends BaseDelegate {

    /**
     * Same string value as NewVersionFoundDialog.CHECK_UPDATE_RESULT, which is why the dialog can
     * read back what onUpdate stores under this key.
     */
    private static final String UPDATE_RESULT = "check_update_result";
    private TaskManager mTaskManager;
    /**
     * Holds the last successful result; it is also passed to the dialog through its arguments.
     */
    private UpdateCheckResult mUpdateCheckResult;
    private YNoteApplication mYNote;

    public CheckUpdateDelegate() {
        mYNote = YNoteApplication.getInstance();
        mTaskManager = mYNote.getTaskManager();
    }

    public void checkUpdate() {
        // The progress dialog is shown before the task starts, so the presence check in onUpdate
        // finds it when the result arrives.
        showDialog(CheckingUpdateDialog.class);
        mTaskManager.checkUpdate();
    }

    @Override
    public void onUpdate(int type, BaseData result, boolean succeed) {
        // Every update type except 26 is ignored; a successful type-26 result is cast to
        // UpdateCheckResult below.
        if (type != 26) {
            return;
        }

        // 只有“正在检查更新”对话框存在时才处理检查结果
        if (getFragmentManager() == null || getFragmentManager().findFragmentByTag(CheckingUpdateDialog.class
                .getSimpleName()) == null ) {
            return;
        }

        // The progress dialog is removed before any outcome dialog or toast is shown.
        dismissDialog(CheckingUpdateDialog.class);

        if (succeed) {
            mUpdateCheckResult = (UpdateCheckResult) result;
            if (mUpdateCheckResult.isNewVersionFoun()) {
                Bundle args = new Bundle();
                args.putSerializable(UPDATE_RESULT, mUpdateCheckResult);
                showDialog(NewVersionFoundDialog.class, args);
            } else {
                showDialog(NoNewVersionFoundDialog.class);
            }
        } else {
            if (result instanceof RemoteErrorData) {
                RemoteErrorData error = (RemoteErrorData) result;
                // Only a RemoteErrorData wrapping an IOException gets the network toast; all other
                // failures, including non-RemoteErrorData results, fall through to the failure
                // dialog.
                if (error.getException() instanceof IOException) {
                    UIUtilities.showToast(getActivity(), R.string.network_error);
                    return;
                }
            }
            showDialog(CheckUpdateFailedDialog.class);
        }
    }

    public static class CheckUpdateFailedDialog extends YNoteDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savesInstanceState) {
            return new YNoteDialogBuilder(getActivity())
                    .setTitle(YNoteFontManager.getSpannableString(getString(R.string.update_failed)))
                    .setPositiveButton(YNoteFontManager.getSpannableString(getString(R.string.ok)), null)
                    .create();
        }
    }

    public static class CheckingUpdateDialog extends YNoteDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            YNoteProgressDialog progress = new YNoteProgressDialog(getActivity());
            progress.setMessage(YNoteFontManager.getSpannableString(getString(R.string.checking_update)));
            return progress;
        }
    }

    /**
     * The OK button opens the update URL through the application and then closes the dialog;
     * Cancel has no listener and only dismisses.
     */
    public static class NewVersionFoundDialog extends YNoteDialogFragment {

        public static final String CHECK_UPDATE_RESULT = "check_update_result";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Must be shown with arguments holding an UpdateCheckResult under this key, as
            // onUpdate does.
            final UpdateCheckResult result = (UpdateCheckResult)getArguments().getSerializable(CHECK_UPDATE_RESULT);
            return new YNoteDialogBuilder(getActivity())
                    .setTitle(YNoteFontManager.getSpannableString(getString(R.string.new_version_found)))
                    .setMessage(YNoteFontManager.getSpannableString(result.getNewFeatures().replace(" ", "")
                            .replace("<br/>", "\n")))
                    .setPositiveButton(YNoteFontManager.getSpannableString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mYNote.sendUrl(getActivity(), result.getUpdateUrl());
                            dismissDialog(NewVersionFoundDialog.class);
                        }
                    })
                    .setNegativeButton(YNoteFontManager.getSpannableString(getString(R.string.cancel)), null)
                    .create();
        }
    }

    public static class NoNewVersionFoundDialog extends YNoteDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savesInstanceState) {
            return new YNoteDialogBuilder(getActivity())
                    .setTitle(YNoteFontManager.getSpannableString(getString(R.string.already_newwast)))
                    .setPositiveButton(YNoteFontManager.getSpannableString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(NoNewVersionFoundDialog.class);
                        }
                    })
                    .create();
        }

    }
}
