package com.youdao.note.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 应用内统一样式的进度对话框。
 */
public class YNoteProgressDialog extends ProgressDialog {

    public YNoteProgressDialog(Context context) {
        super(context);
    }
}
