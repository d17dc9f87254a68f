package com.youdao.note.ui.pull2refresh;

/**
 * 下拉刷新的列表：刷新结束时收起头部。
 */
public interface IPull2Refresh {
    void onRefreshComplete(CharSequence lastUpdated);

    void onRefreshComplete();
}
