/*
 * Mutable snapshot of the editor's formatting and undo/redo availability, used through public
 * fields; the defaults describe black size-14 text, a transparent background, left alignment and
 * no lists.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

public class BulbEditorState {
    public BulbEditorState() {
        
    }
    
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public boolean strike = false;
    public String color = "black";
    public String fontSize = "14";
    public String backColor = "transparent";
    public String align = "left";
    public boolean ordered = false;
    public boolean unordered = false;
    public boolean undo = false;
    public boolean redo = false;
}
