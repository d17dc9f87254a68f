package com.youdao.note.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * 应用内统一样式的对话框。既可由 YNoteDialogBuilder 填入标题、消息和按钮，也可直接 setContentView 放自己的视图。
 */
public class YNoteDialog extends AlertDialog {

    private View mContentView;
    private ViewGroup.LayoutParams mContentParams;

    public YNoteDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog 在 onCreate 中装入自己的布局，这里把调用者设置的内容视图放回去
        if (mContentView != null) {
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            if (mContentParams != null) {
                super.setContentView(mContentView, mContentParams);
            } else {
                super.setContentView(mContentView);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        mContentParams = null;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        mContentParams = params;
        super.setContentView(view, params);
    }
}
