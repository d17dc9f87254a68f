/*
 * Reports the back key to a listener, together with the current text, before the input method
 * handles the key.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入法显示时按返回键会通知监听者的输入框。
 */
public class WithBackEventEditText extends EditText {

    public interface ImeBackListener {
        void onImeBack(WithBackEventEditText ctrl, String text);
    }

    private ImeBackListener mOnImeBack;

    public WithBackEventEditText(Context context) {
        super(context);
    }

    public WithBackEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImeBackListener(ImeBackListener listener) {
        mOnImeBack = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key-up fires, so one press notifies once rather than on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, getText().toString());
        }
        // The event is not consumed here, so handling carries on as it would with no listener; the
        // listener only observes.
        return super.onKeyPreIme(keyCode, event);
    }
}
