/*
 * LinearLayout that shows or hides its move and edit items, found by id among the children
 * inflated from its layout.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.note.yz.R;

/**
 * 查看笔记页底部的操作栏，子视图（menu_edit、menu_move、loading 等）来自布局。
 */
public class SingleNoteViewerActionBar extends LinearLayout {

    public SingleNoteViewerActionBar(Context context) {
        super(context);
    }

    public SingleNoteViewerActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showOrHideMoveMenu(boolean show) {
        setChildVisible(R.id.menu_move, show);
    }

    public void showOrHideEditMenu(boolean show) {
        setChildVisible(R.id.menu_edit, show);
    }

    private void setChildVisible(int id, boolean show) {
        View view = findViewById(id);
        if (view != null) {
            // GONE rather than INVISIBLE, so the remaining items take up the freed space. An id
            // that isn't found is ignored, so calls before the children exist have no effect.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
