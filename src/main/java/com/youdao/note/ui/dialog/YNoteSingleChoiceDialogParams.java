package com.youdao.note.ui.dialog;

/**
 * 单选对话框的样式参数。
 */
public class YNoteSingleChoiceDialogParams {

    public enum Type {
        CENTER_ALIGN_TEXT_ONLY
    }
}
