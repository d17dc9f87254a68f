/*
 * Maps an editor type code to the format name asked for when a body is downloaded, recognises
 * older XML note bodies by their leading text, passes body localisation on to HTMLUtils, and keeps
 * two on/off editor flags per EditorSelector instance.
 */
package com.youdao.note.utils.editor;

/**
 * 编辑器的选择与正文格式
 */
public class EditorUtils {

    /** 编辑器类型 1 是 bulb 编辑器，其余为普通的 HTML 编辑器 */
    private static final int EDITOR_TYPE_BULB = 1;

    /**
     * 下载正文时要的格式
     */
    public static String getEditorFormatType(int editorType) {
        return editorType == EDITOR_TYPE_BULB ? "bulb" : "html";
    }

    /**
     * 旧版的 XML 格式正文
     */
    public static boolean isXMLNote(String body) {
        if (body == null) {
            return false;
        }
        // Trimming first means leading whitespace or newlines still allow a match, but the test is
        // case-sensitive, so a body starting with "<?XML" is not treated as XML.
        String head = body.trim();
        return head.startsWith("<?xml") || head.startsWith("<note");
    }

    public static String convertToLocal(String noteId, String body) {
        return HTMLUtils.convertToLocal(noteId, body);
    }

    /**
     * 可以使用的编辑器
     */
    public static class EditorSelector {
        /**
         * Both flags start true, so a new selector enables both editors until a setter turns one
         * off.
         */
        private boolean mEnableWebViewEditor = true;

        private boolean mEnableBulbWebViewEditor = true;

        public void setEnableWebViewEditor(boolean enable) {
            mEnableWebViewEditor = enable;
        }

        public void setEnableBulbWebViewEditor(boolean enable) {
            mEnableBulbWebViewEditor = enable;
        }

        public boolean isEnableWebViewEditor() {
            return mEnableWebViewEditor;
        }
    }
}
