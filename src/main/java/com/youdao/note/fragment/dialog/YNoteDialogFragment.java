package com.youdao.note.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.TaskManager;

/**
 * Base of the app's dialog fragments: hands out the application's objects and dismisses dialogs
 * through the hosting YNoteActivity.
 */
public class YNoteDialogFragment extends DialogFragment {

    protected YNoteApplication mYNote;
    protected DataSource mDataSource;
    protected TaskManager mTaskManager;

    public YNoteDialogFragment() {
        mYNote = YNoteApplication.getInstance();
        mDataSource = mYNote.getDataSource();
        mTaskManager = mYNote.getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Screens dismiss their progress dialogs from loader callbacks (onLoadFinished), where a plain
     * dismiss is refused; the dialog's state is not worth keeping, so it goes without it.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public YNoteActivity getYNoteActivity() {
        return (YNoteActivity) getActivity();
    }

    public <T extends YNoteDialogFragment> void dismissDialog(Class<T> clazz) {
        YNoteActivity activity = getYNoteActivity();
        if (activity != null) {
            activity.dismissDialog(clazz);
        }
    }
}
