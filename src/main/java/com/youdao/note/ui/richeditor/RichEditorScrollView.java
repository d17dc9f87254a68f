/*
 * A ScrollView that, while intercepting move events, asks the note editor inside it to lay out its
 * text again before the normal interception runs.
 */
package com.youdao.note.ui.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.youdao.note.yz.R;

public class RichEditorScrollView extends ScrollView {
    private YNoteRichEditor mEditor;

    public RichEditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The editor is found once on attach, by id inside the first child, and kept only if it is
        // a YNoteRichEditor.
        View view = getChildAt(0).findViewById(R.id.note_content);
        if (view != null && view instanceof YNoteRichEditor) {
            mEditor = (YNoteRichEditor) view;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && mEditor != null) {
            mEditor.requestLayoutEditText();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
