package com.youdao.note.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 下拉刷新布局的公共部分：刷新监听、刷新状态和是否允许下拉刷新。
 */
public abstract class PullToRefreshBase extends FrameLayout {

    public interface PullToRefreshListerner {
        /**
         * 开始刷新。返回 false 表示没有开始，布局立即收起。
         */
        boolean onRefresh();
    }

    protected PullToRefreshListerner mPullToRefreshListerner;

    protected boolean mIsRefreshing = false;

    private boolean mIsEnableForRefresh = true;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullToRefreshListerner(PullToRefreshListerner listener) {
        mPullToRefreshListerner = listener;
    }

    public void setEnableForRefresh(boolean enable) {
        mIsEnableForRefresh = enable;
    }

    public boolean isEnableForRefresh() {
        return isEnabled() && mIsEnableForRefresh;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    /**
     * 通知监听者刷新；没有监听者或没有开始时返回 false。
     */
    protected boolean dispatchRefresh() {
        return mPullToRefreshListerner != null && mPullToRefreshListerner.onRefresh();
    }
}
