package com.youdao.note.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 以 DialogFragment 方式显示的提示对话框，随 Activity 的生命周期关闭。
 */
public class YDocDialogBuilder {

    private static final String TAG = "YDocDialogBuilder";

    private YNoteDialogBuilder mBuilder;

    public YDocDialogBuilder(Context context) {
        mBuilder = new YNoteDialogBuilder(context);
    }

    public YDocDialogBuilder setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public YDocDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public void show(FragmentManager fm) {
        YDocDialogFragment fragment = new YDocDialogFragment();
        fragment.mBuilder = mBuilder;
        fragment.show(fm, TAG);
    }

    public static class YDocDialogFragment extends DialogFragment {

        private YNoteDialogBuilder mBuilder;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mBuilder == null) {
                // 重建后没有内容可显示
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            return mBuilder.create();
        }
    }
}
