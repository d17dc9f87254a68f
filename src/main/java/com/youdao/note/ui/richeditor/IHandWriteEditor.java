/*
 * Operations by which handwriting input edits the note: a blank, a line break, a recognized
 * character, and undo.
 */
package com.youdao.note.ui.richeditor;

import com.youdao.note.data.resource.HandwriteCharacter;

/**
 * 手写输入写入编辑器的操作。
 */
public interface IHandWriteEditor {
    void addBlank();

    void addReturn();

    void addCharacter(HandwriteCharacter character);

    void undo();
}
