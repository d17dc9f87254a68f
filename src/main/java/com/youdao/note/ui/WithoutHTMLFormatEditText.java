package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 粘贴时只取纯文本、不带 HTML 格式的输入框。
 */
public class WithoutHTMLFormatEditText extends EditText {

    public WithoutHTMLFormatEditText(Context context) {
        super(context);
    }

    public WithoutHTMLFormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            id = android.R.id.pasteAsPlainText;
        }
        return super.onTextContextMenuItem(id);
    }
}
