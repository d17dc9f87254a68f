/*
 * Hosts the web-based note editor YNoteXWalkViewBulbEditor inside a FrameLayout and forwards each
 * editing call to it unchanged. The host supplies an EditorDataSource with the note id and the
 * resource and to-do maps. It also supplies a RichEditCallback that receives the editor's events,
 * and both are passed straight to the inner editor. The callback interface extends
 * ITodoJsInterface, so the host handles to-do group requests through the same object.
 */
package com.youdao.note.ui.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.INote;
import com.youdao.note.data.TodoGroup;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.ui.richeditor.bulbeditor.TableCellData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记编辑区域：承载网页编辑器 YNoteXWalkViewBulbEditor，并把编辑操作交给它。
 */
public class YNoteRichEditor extends FrameLayout {

    /**
     * Created in the constructor and never reassigned, so every forwarding method has a non-null
     * target.
     */
    private YNoteXWalkViewBulbEditor mEditor;

    public YNoteRichEditor(Context context) {
        this(context, null);
    }

    public YNoteRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The editor is built from the plain context and added as the only child, filling the
        // layout through FrameLayout's default match-parent parameters.
        mEditor = new YNoteXWalkViewBulbEditor(context);
        addView(mEditor);
    }

    public void setEditCallback(RichEditCallback callback) {
        mEditor.setEditCallback(callback);
    }

    public void setEditorDataSource(EditorDataSource dataSource) {
        mEditor.setEditorDataSource(dataSource);
    }

    /**
     * editorType is not read; only the note and the draft flag reach the editor.
     */
    public void loadNote(INote note, boolean isDraft, int editorType) {
        mEditor.loadNote(note, isDraft);
    }

    /**
     * Loads raw note content; forceRefresh is passed on as is.
     */
    public void loadNote(String content, boolean forceRefresh) {
        mEditor.loadNote(content, forceRefresh);
    }

    public void getNoteContent(boolean isSave, boolean forceSave) {
        mEditor.getNoteContent(isSave, forceSave);
    }

    /**
     * 只有网页编辑器，没有本地（原生）编辑器。
     */
    public boolean isModeNativieEditor() {
        return false;
    }

    public boolean isEmpty() {
        return mEditor.isEmpty();
    }

    public void showKeyboardIfNeeded() {
        mEditor.showKeyboardIfNeeded();
    }

    public void hideSoftKeyboard() {
        mEditor.hideSoftKeyboard();
    }

    public void toggleSoftKeyboard() {
        mEditor.toggleSoftKeyboard();
    }

    public void onTextEditMenuStateChanged(boolean show) {
        mEditor.onTextEditMenuStateChanged(show);
    }

    public void onImagePickerMenuStateChanged(boolean show) {
        mEditor.onImagePickerMenuStateChanged(show);
    }

    public void addResource(BaseResourceMeta meta) {
        mEditor.addResource(meta);
    }

    public void execCommand(org.json.JSONObject cmd) {
        mEditor.execCommand(cmd);
    }

    public void setCellValue(TableCellData tableCellData, boolean moveToNext) {
        mEditor.setCellValue(tableCellData, moveToNext);
    }

    public void setBackground(String path) {
        mEditor.setBackground(path);
    }

    /**
     * Asks the inner editor view for a new layout pass.
     */
    public void requestLayoutEditText() {
        mEditor.requestLayout();
    }

    /**
     * 编辑器需要的数据：当前笔记 id、笔记中的资源和待办。
     */
    public static class EditorDataSource {
        private String mNoteId;
        /**
         * Keyed by resource id, since getResourceMeta looks ids up here; an unknown id gives null.
         */
        private Map<String, BaseResourceMeta> mResourceMap = new HashMap<String, BaseResourceMeta>();
        private Map<String, TodoGroup> mTodoGroupMap = new HashMap<String, TodoGroup>();

        public void setNoteId(String noteId) {
            mNoteId = noteId;
        }

        public String getNoteId() {
            return mNoteId;
        }

        public Map<String, BaseResourceMeta> getResourceMap() {
            return mResourceMap;
        }

        public BaseResourceMeta getResourceMeta(String resourceId) {
            return mResourceMap.get(resourceId);
        }

        public Map<String, TodoGroup> getTodoGroupMap() {
            return mTodoGroupMap;
        }

        /**
         * Not stored: each call reads the application's current data source.
         */
        public DataSource getYNoteDataSource() {
            return YNoteApplication.getInstance().getDataSource();
        }
    }

    /**
     * 编辑器通知宿主的事件。
     */
    public interface RichEditCallback extends ITodoJsInterface {
        void onReady();

        void onNoteContentFetched(String content, String summary, boolean isSave);

        void onAttachmentAdded(BaseResourceMeta meta);

        void onAttachmentRemoved(BaseResourceMeta meta);

        void onBulbEditorStateChange(Map<String, Object> state);

        void onClickImage(List<String> urls, int clickIndex);

        void onClickAttachment(String resId);

        void onClickTable(String tableId);

        void onTextChanged();

        void onTextClick();

        void onCellSelected(TableCellData data);

        void onLeaveTable();

        String getOwnerId();
    }
}
