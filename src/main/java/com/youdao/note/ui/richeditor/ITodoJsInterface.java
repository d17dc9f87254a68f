/*
 * Callback through which a to-do item in the note page asks to show a to-do group.
 */
package com.youdao.note.ui.richeditor;

/**
 * 笔记页面中待办事项调用本地的接口。
 */
public interface ITodoJsInterface {
    void viewTodoGroup(String gidAndTids, String tid);
}
