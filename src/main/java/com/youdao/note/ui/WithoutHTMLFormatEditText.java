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
        // "paste as plain text" exists from Android 6.0; before it the plain paste stays
        if (id == android.R.id.paste && android.os.Build.VERSION.SDK_INT >= 23) {
            id = android.R.id.pasteAsPlainText;
        }
        return super.onTextContextMenuItem(id);
    }
}
