/*
 * Builds a DIALOG_CANCELED broadcast tagged with a dialog class's full name, or wraps a received
 * intent so that isDialog can compare that name with a given class.
 */
package com.youdao.note.broadcast.intent;

import android.content.Intent;

import com.youdao.note.broadcast.BroadcastIntent;

/**
 * 对话框被取消的广播，带着对话框的类名
 */
public class DialogCancelIntent extends Intent {

    public static final String EXTRA_DIALOG_NAME = "dialog_name";

    public DialogCancelIntent(Intent intent) {
        super(intent);
    }

    public DialogCancelIntent(Class<?> dialogClass) {
        super(BroadcastIntent.DIALOG_CANCELED);
        putExtra(EXTRA_DIALOG_NAME, dialogClass.getName());
    }

    public boolean isDialog(Class<?> dialogClass) {
        return dialogClass.getName().equals(getStringExtra(EXTRA_DIALOG_NAME));
    }
}
