package com.youdao.note.ui.pulltorefresh;

import com.youdao.note.data.BaseData;

/**
 * 随数据更新自身显示的视图（下拉出的看板）。
 */
public interface DynamicView {
    void onUpdateState(BaseData data);
}
