package com.youdao.note.ui.config;

import com.youdao.note.datasource.Configs;

/**
 * 文档列表的全局显示设置：列表样式和排序方式，保存在 Configs 中。
 */
public class YDocGlobalListConfig {

    private static final String KEY_BROWSER_LIST_MODE = "browser_list_mode";
    private static final String KEY_BROWSER_SORT_MODE = "browser_sort_mode";

    public enum ListMode {
        LIST_WITH_SUMMARY("0"),
        LIST_TITLE_ONLY("1");

        private final String mCode;

        ListMode(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    public enum SortMode {
        SORT_BY_TIME("0"),
        SORT_BY_TITLE("1"),
        SORT_BY_CREATE_TIME("2");

        private final String mCode;

        SortMode(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    private static YDocGlobalListConfig sInstance;

    public static synchronized YDocGlobalListConfig getInstance() {
        if (sInstance == null) {
            sInstance = new YDocGlobalListConfig();
        }
        return sInstance;
    }

    public ListMode getBrowserListMode() {
        String name = Configs.getInstance().getString(KEY_BROWSER_LIST_MODE, ListMode.LIST_WITH_SUMMARY.name());
        for (ListMode mode : ListMode.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return ListMode.LIST_WITH_SUMMARY;
    }

    public SortMode getBrowserSortMode() {
        String name = Configs.getInstance().getString(KEY_BROWSER_SORT_MODE, SortMode.SORT_BY_TIME.name());
        for (SortMode mode : SortMode.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return SortMode.SORT_BY_TIME;
    }
}
