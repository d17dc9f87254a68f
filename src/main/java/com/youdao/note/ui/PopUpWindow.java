/*
 * Focusable, wrap-content popup that stores its anchor, offset context and gravity at
 * construction. show() places it with showAtLocation, asking the subclass for the x and y offsets
 * at that moment. Subclasses wire the content's listeners in initListener and can react to
 * dismissal by overriding onDismiss.
 */
package com.youdao.note.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以 anchor 为父视图、按 gravity 和子类给出的偏移显示的弹出窗口。
 * T 为计算偏移时所需的上下文。
 */
public abstract class PopUpWindow<T> extends PopupWindow {

    private View mAnchor;
    private T mOffsetContext;
    private int mGravity;

    public PopUpWindow(View contentView, View anchor, T offsetContext, int gravity) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAnchor = anchor;
        mOffsetContext = offsetContext;
        mGravity = gravity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindow.this.onDismiss();
            }
        });
        // Runs inside this constructor, before any subclass field initializers, so implementations
        // must not depend on their own fields.
        initListener(contentView);
    }

    protected abstract void initListener(View contentView);

    /**
     * Called on every show(), so offsets can follow the current state of the context object.
     */
    protected int xOffset(T offsetContext) {
        return 0;
    }

    protected int yOffset(T offsetContext) {
        return 0;
    }

    protected void onDismiss() {
    }

    public void show() {
        showAtLocation(mAnchor, mGravity, xOffset(mOffsetContext), yOffset(mOffsetContext));
    }
}
