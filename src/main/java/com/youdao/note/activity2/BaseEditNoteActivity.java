/*
 * Forwards runtime-permission results to the fragment held in R.id.note_fragment, then to the
 * superclass, and gives subclasses a shared editor selector.
 */
package com.youdao.note.activity2;

import com.youdao.note.fragment.BaseEditNoteFragment;
import com.youdao.note.utils.editor.EditorUtils;
import com.youdao.note.yz.R;

/**
 * 创建或编辑笔记用到，主要用来捕获callback
 */
public class BaseEditNoteActivity extends LockableActivity {
    protected EditorUtils.EditorSelector mEditorSelector = new EditorUtils.EditorSelector();
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The cast assumes any fragment in that slot is a BaseEditNoteFragment; when none is
        // attached the result only reaches super.
        BaseEditNoteFragment noteFragment = (BaseEditNoteFragment) getFragmentManager().findFragmentById(R.id.note_fragment);
        if(noteFragment != null) {
            noteFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
}
