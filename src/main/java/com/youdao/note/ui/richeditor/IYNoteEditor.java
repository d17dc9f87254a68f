package com.youdao.note.ui.richeditor;

import com.youdao.note.data.INote;
import com.youdao.note.data.TodoGroup;
import com.youdao.note.data.resource.BaseResourceMeta;

import org.json.JSONObject;

/**
 * Contract the host uses to drive a rich note editor. It also carries the handwriting editor
 * methods from IHandWriteEditor.
 */
public interface IYNoteEditor extends IHandWriteEditor {
    void setEditCallback(YNoteRichEditor.RichEditCallback callback);

    void setEditorDataSource(YNoteRichEditor.EditorDataSource dataSource);

    /**
     * Two loadNote forms: one takes a URL prefix, the other a note object. Both take the same
     * background flag.
     */
    void loadNote(String urlPrefix, boolean passBkImg);

    void loadNote(INote note, boolean passBkImg);

    void finishEdit(String cssStr);

    void getNoteContent(boolean isExit, boolean hasAnalyze);

    void execCommand(JSONObject jo);

    void addResource(BaseResourceMeta resource);

    void updateResource(BaseResourceMeta resource);

    void addTodoGroup(TodoGroup group);

    void updateTodoGroup(TodoGroup group);

    void checkHrSpan();

    void setBackground(String path);

    boolean isEmpty();

    void destroy();

    float getPosYPercent();

    /**
     * 切换软键盘状态
     */
    void toggleSoftKeyboard();

    /**
     * 显示键盘
     */
    void showKeyboardIfNeeded();

    void hideSoftKeyboard();

    /**
     * 切换光标状态
     */
    void toggleCursor();

    /**
     * 笔记激活手写后，手写退出时，键盘处理逻辑
     */
    void toggleKeyboardOnHandwriteExit();

    /**
     * 在拍照返回时，键盘处理逻辑
     */
    void toggleKeyboardOnActivityResult();
}
