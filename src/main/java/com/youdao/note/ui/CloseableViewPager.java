/*
 * ViewPager whose swiping can be turned off. While the flag is false it neither intercepts nor
 * handles touch events, so children still receive touches but dragging no longer pages.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的 ViewPager。
 */
public class CloseableViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until enableScroll(false) is called.
     */
    private boolean mScrollEnable = true;

    public CloseableViewPager(Context context) {
        super(context);
    }

    public CloseableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll(boolean enable) {
        mScrollEnable = enable;
    }

    public boolean isScrollEnable() {
        return mScrollEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, super is never called, so the pager's drag tracking never sees the event.
        return mScrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollEnable && super.onTouchEvent(ev);
    }
}
