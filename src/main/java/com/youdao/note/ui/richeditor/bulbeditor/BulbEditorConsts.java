/*
 * String keys grouped by kind: inline style names, the block alignment name, and list and
 * undo/redo names; the style names fit the name argument of BulbEditorCommandFactory's style
 * commands.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

public interface BulbEditorConsts {
    interface INLINE_STYLE {
        String BOLD = "bold";
        String ITALIC = "italic";
        String UNDERLINE = "underline";
        String STRIKE = "strike";
        String COLOR = "color";
        String FONT_SIZE = "font-size";
        String FONT_FAMILY = "font-family";
        String BACK_COLOR = "back-color";
    }
    
    interface BLOCK_STYLE {
    	String ALIGN = "align";
    }
    
    interface OTHER {
    	String ORDERED = "ordered";
    	String UNORDERED = "unordered";
    	String UNDO = "undo";
    	String REDO = "redo";
    }
}
