package com.youdao.note.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一列选项（外加取消按钮）的对话框。
 */
public class YNoteSingleChoiceDialogBuilder extends YNoteDialogBuilder {

    public YNoteSingleChoiceDialogBuilder(Context context) {
        this(context, YNoteSingleChoiceDialogParams.Type.CENTER_ALIGN_TEXT_ONLY);
    }

    public YNoteSingleChoiceDialogBuilder(Context context, YNoteSingleChoiceDialogParams.Type type) {
        // 选项只有文字，居中与否交给列表样式
        super(context);
    }

    public YNoteSingleChoiceDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        setItems(mContext.getResources().getTextArray(itemsId), listener);
        return this;
    }
}
