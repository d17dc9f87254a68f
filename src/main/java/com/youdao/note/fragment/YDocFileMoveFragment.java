/*
 * Reuses the folder browser but loads only the subfolders of the current record, so a tap always
 * enters a folder unless the filter set in the arguments names it. The menu's OK takes the folder
 * shown, moves the entry in "moved_entry_id" into it when arguments exist and the select flag is
 * off, and then always sets RESULT_OK with the folder id before finishing. A move rewrites the
 * parent of the stored folder or note, marks it dirty and sends an entry-updated broadcast.
 */
package com.youdao.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.loader.YNoteCursorLoader;
import com.youdao.note.ui.config.YDocItemViewFactory;
import com.youdao.note.yz.R;

import java.util.Set;

/**
 * Picks a folder. It lists only folders; the menu's OK takes the folder shown. With argument
 * "justSelect" the folder goes back to the caller (extra "noteBook"); otherwise the entry in
 * "moved_entry_id" is moved into it. Folders in "select_folder_filter" can't be entered.
 */
public class YDocFileMoveFragment extends YDocBrowserFragment {

    private static final int MENU_OK = 1;

    @Override
    protected Loader<Cursor> getYDocListLoader(LoadRecord recordInfo, int count) {
        // The query ignores the row count and passes the current id as a one-element array to the
        // folder query.
        final String folderId = recordInfo.folderId;
        return new YNoteCursorLoader(getActivity()) {
            @Override
            public Cursor doQuery() {
                return mDataSource.getYdocFolderEntriesByParentId(new String[] {folderId});
            }

            @Override
            public String getLoaderTag() {
                return "YDocFileMoveFragment";
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a filtered folder is silently ignored, leaving the path unchanged.
        Object tag = view.getTag();
        if (tag instanceof YDocItemViewFactory.BaseHolder) {
            YDocEntryMeta entry = ((YDocItemViewFactory.BaseHolder) tag).mEntryMeta;
            if (!isFiltered(entry.getEntryId())) {
                invokeDirGoInto(new LoadRecord(entry.getEntryId(), entry.getName(), 0, 0));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean isFiltered(String folderId) {
        Bundle args = getArguments();
        // The filter is read from the arguments on each tap; only a Set is honoured, and anything
        // else or no arguments means nothing is filtered.
        Object filter = args == null ? null : args.getSerializable(NotesListActivity.EXTRA_SELECT_FOLDER_FILTER);
        return filter instanceof Set && ((Set<String>) filter).contains(folderId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // OK is added after the parent's items and always shown in the action bar.
        menu.add(Menu.NONE, MENU_OK, Menu.NONE, R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_OK) {
            return super.onOptionsItemSelected(item);
        }
        String folderId = getCurrentPathRecord().folderId;
        Bundle args = getArguments();
        // With no arguments, or with the select flag set, nothing moves and only the chosen folder
        // id is returned.
        if (args != null && !args.getBoolean(NotesListActivity.EXTRA_SELECT, false)) {
            moveEntry(args.getString("moved_entry_id"), folderId);
        }
        Intent data = new Intent();
        data.putExtra("noteBook", folderId);
        // The result is set on the host activity before the fragment finishes it.
        getActivity().setResult(Activity.RESULT_OK, data);
        finish();
        return true;
    }

    private void moveEntry(String entryId, String folderId) {
        // A null id, an unknown entry or a move into itself does nothing: entry "X" with folder
        // "X" returns here.
        YDocEntryMeta entry = entryId == null ? null : mDataSource.getYDocEntryById(entryId);
        if (entry == null || entryId.equals(folderId)) {
            return;
        }
        // A folder changes its parent id on its NoteBook, a file its notebook on its NoteMeta;
        // each is marked dirty and written back.
        if (entry.isDirectory()) {
            NoteBook noteBook = mDataSource.getNoteBookById(entryId);
            noteBook.setParentID(folderId);
            noteBook.setDirty(true);
            mDataSource.insertOrUpdateNoteBookMeta(noteBook);
        } else {
            NoteMeta noteMeta = mDataSource.getNoteMetaById(entryId);
            noteMeta.setNoteBook(folderId);
            noteMeta.setMetaDirty(true);
            mDataSource.insertOrUpdateNoteMeta(noteMeta);
        }
        // Receivers registered for this action string hear about the move and can reload.
        sendLocalBroadcast("com.youdao.note.action.YDOC_ENTRY_UPDATED");
    }
}
