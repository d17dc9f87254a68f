/*
 * Lists every background the data source holds as a pick list and passes the picked NoteBackground
 * to the callback given at construction.
 */
package com.youdao.note.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.youdao.note.data.NoteBackground;
import com.youdao.note.yz.R;

import java.util.List;

/**
 * Offers the note backgrounds to try on a new note; the one picked goes to the callback.
 */
public class TryNoteBackGroundDialog extends YNoteDialogFragment {

    public interface TryNoteBackGroundCallback {
        public void onSelectedBackground(NoteBackground background);
    }

    /**
     * This is null when the no-argument constructor was used, as when the framework re-creates the
     * dialog, and a pick then only closes the list.
     */
    private TryNoteBackGroundCallback mCallback;

    public TryNoteBackGroundDialog() {
    }

    public TryNoteBackGroundDialog(TryNoteBackGroundCallback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<NoteBackground> backgrounds = mDataSource.getAllNoteBackgrounds();
        String[] names = new String[backgrounds.size()];
        // names[i] is the label of backgrounds.get(i), so the index that the click reports picks
        // the same background. A background whose permission state is not 0 gets the be_senior
        // text in brackets: id a with state 0 shows as a, and id b with state 1 shows as b
        // followed by that text in brackets.
        for (int i = 0; i < names.length; i++) {
            NoteBackground background = backgrounds.get(i);
            names[i] = background.getId() + (background.getPermissionState() == 0 ? ""
                    : " (" + getString(R.string.be_senior) + ")");
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) {
                            mCallback.onSelectedBackground(backgrounds.get(which));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
