package com.youdao.note.ui.pull2refresh;

/**
 * 用户松手触发刷新。
 */
public interface OnRefreshListener {
    void onRefresh();
}
