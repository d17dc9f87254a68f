package com.youdao.note.fragment;

/**
 * What the note editor's action bars ask of the editing fragment.
 */
public interface IEditNoteFragment {

    public void onNotebookChanged(String noteBookId);

    public void onSaveButtonClick();
}
