/*
 * Callbacks of a shrink animation: start once, then one position per frame, then end once.
 */
package com.youdao.note.ui.pulltorefresh;

/**
 * 收缩动画的进度回调，位置为像素。
 */
public interface ShrinkAnimationListerner {
    void onShrinkStart();

    void onShrinkProcess(int postion);

    void onShrinkEnd();
}
