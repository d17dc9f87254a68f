/*
 * Builds the app's standard dialogs: loading dialogs shown and dismissed through YNoteActivity by
 * class, a waiting dialog that the caller owns, a one-button hint, and confirmations that delete a
 * group note or invite members to a group. The show helpers return early for a null or finishing
 * activity, so they can be called from late callbacks. showLoadingDialog and dismissLoadingDialog
 * both name LoadingDialog.class, which is how the activity pairs them.
 */
package com.youdao.note.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.activity2.group.AddMemberActivity;
import com.youdao.note.activity2.group.CheckAllGroupMemberActivity;
import com.youdao.note.broadcast.intent.DialogCancelIntent;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

/**
 * 常用的等待、提示与确认对话框
 */
public class YDocDialogUtils {

    /**
     * 加载中，可取消
     */
    public static class LoadingDialog extends ProgressDialogFragment {
        public LoadingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            // Both loading dialogs show the same text and differ only in LoadingNoteDialog's
            // cancel broadcast.
            return getString(R.string.loading);
        }
    }

    /**
     * 打开笔记时的加载中；取消时发出 DIALOG_CANCELED 广播
     */
    public static class LoadingNoteDialog extends ProgressDialogFragment {
        public LoadingNoteDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.loading);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // The broadcast is sent only while attached, since LocalBroadcastManager needs a
            // context; the intent names LoadingNoteDialog so receivers can tell which dialog was
            // canceled.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new DialogCancelIntent(LoadingNoteDialog.class));
            }
        }
    }

    public static void showLoadingDialog(YNoteActivity activity) {
        // A finishing activity is skipped, so no dialog is attached to an activity that is going
        // away.
        if (activity != null && !activity.isFinishing()) {
            activity.showDialog(LoadingDialog.class);
        }
    }

    public static void dismissLoadingDialog(YNoteActivity activity) {
        // There is no finishing check here, so the dialog can still be closed while the activity
        // winds down.
        if (activity != null) {
            activity.dismissDialog(LoadingDialog.class);
        }
    }

    /**
     * 不可取消的等待框，由调用者显示与关闭
     */
    public static YNoteProgressDialog createWaitingDialog(Context context, String message) {
        // An indeterminate spinner that neither back nor an outside touch can dismiss; it is not
        // shown here, and the caller must show and dismiss it.
        YNoteProgressDialog dialog = new YNoteProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static YNoteProgressDialog makeIsSavingDialog(Context context) {
        // Unlike the show helpers, this needs a non-null context to read the string.
        return createWaitingDialog(context, context.getString(R.string.is_saving));
    }

    public static void showDialogHint(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A single acknowledgement button with no click action.
        new YNoteDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.i_know, null)
                .show();
    }

    /**
     * 确认后删除群笔记
     */
    public static void deleteGroupNote(Activity activity, final GroupNoteMeta meta) {
        if (activity == null || meta == null) {
            return;
        }
        new YNoteDialogBuilder(activity)
                .setTitle(R.string.group_file_delete)
                .setMessage(R.string.group_file_delete_tips)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion goes to the task manager only when the network check passes;
                        // otherwise the click does nothing more.
                        if (NetworkUtils.checkNetworkInService()) {
                            YNoteApplication.getInstance().getTaskManager().deleteGroupFile(meta);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 建群之后询问是否邀请成员
     */
    public static void showInvitMemDialog(final Activity activity, final Group group) {
        if (activity == null || group == null || activity.isFinishing()) {
            return;
        }
        new YNoteDialogBuilder(activity)
                .setMessage(R.string.add_member)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, AddMemberActivity.class);
                        // The group travels as an extra under CheckAllGroupMemberActivity's
                        // INTENT_GROUP key.
                        intent.putExtra(CheckAllGroupMemberActivity.INTENT_GROUP, group);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
