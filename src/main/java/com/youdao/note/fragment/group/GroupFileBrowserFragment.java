package com.youdao.note.fragment.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.youdao.note.activity2.group.GroupFileViewerActivity;
import com.youdao.note.activity2.group.GroupImageFileViewerActivity;
import com.youdao.note.activity2.group.GroupNoteViewerActivity;
import com.youdao.note.activity2.group.GroupTableFileViewerActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.task.group.PullGroupFilesTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Browses the files of the group in the host's extra "group", from the folder in
 * "EXTRA_GO_TO_DIR_META" when a search gives one: each folder shown is pulled from the server,
 * folders open in place, back goes up a folder, a file opens in the viewer of its domain. The menu
 * makes a folder; a long press renames or deletes a file.
 */
public class GroupFileBrowserFragment extends YNoteFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private Group mGroup;
    private final Stack<Long> mPath = new Stack<Long>();
    private final List<GroupFileMeta> mFiles = new ArrayList<GroupFileMeta>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGroup = getIntent() == null ? null : (Group) getIntent().getSerializableExtra("group");
        if (mGroup == null) {
            return;
        }
        setHasOptionsMenu(true);
        GroupFileMeta root = mDataSource.getRootGroupFileMetaByGroupId(mGroup.getGroupID());
        mPath.push(root == null ? 0L : root.getFileID());
        // a search opens the folder it found ("GO_TO_DIR_FULL_PATH" false: back goes to the top)
        GroupFileMeta dir = (GroupFileMeta) getIntent().getSerializableExtra("EXTRA_GO_TO_DIR_META");
        if (dir != null) {
            mPath.push(dir.getFileID());
        }
        openFolder();
    }

    /** Shows the folder on top of the path as stored, and again once the server's listing of it is in. */
    private void openFolder() {
        showFolder();
        final long dirId = mPath.peek();
        new PullGroupFilesTask(mGroup.getGroupID(), dirId) {
            @Override
            protected void onSucceed(Boolean result) {
                if (!mPath.isEmpty() && mPath.peek() == dirId) {
                    showFolder();
                }
            }
        }.execute();
    }

    /** Back from a viewer or editor: a note saved there shows its new name. */
    @Override
    public void onResume() {
        super.onResume();
        if (!mPath.isEmpty()) {
            showFolder();
        }
    }

    private void showFolder() {
        long dirId = mPath.peek();
        mFiles.clear();
        mAdapter.clear();
        for (GroupFileMeta file : mDataSource.getGroupFileMetasByParentId(mGroup.getGroupID(), dirId)) {
            // the listing holds the folder itself too (the root is its own parent)
            if (file.getFileID() != dirId) {
                mFiles.add(file);
                mAdapter.add(file.isDir() ? file.getFileName() + "/" : file.getFileName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupFileMeta file = mFiles.get(position);
        if (file.isDir()) {
            mPath.push(file.getFileID());
            openFolder();
            return;
        }
        // the viewer that the file's domain names, as a search's hit opens it
        Class<?> viewer = GroupFileViewerActivity.class;
        if (file.getDomain() == 0) {
            viewer = GroupNoteViewerActivity.class;
        } else if (file.getDomain() == 2) {
            viewer = GroupTableFileViewerActivity.class;
        } else if (file.isImage()) {
            viewer = GroupImageFileViewerActivity.class;
        }
        Intent intent = new Intent(getActivity(), viewer);
        intent.putExtra(file.getDomain() == 0 ? "BUNDLE_GROUP_NOTE_META" : "BUNDLE_GROUP_FILE_META", file);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final GroupFileMeta file = mFiles.get(position);
        CharSequence[] items = {getString(R.string.group_file_rename), getString(R.string.delete)};
        new YNoteDialogBuilder(getActivity()).setTitle(file.getFileName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            askName(R.string.group_file_rename, file);
                        } else {
                            confirmDelete(file);
                        }
                    }
                }).show();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_file_browser_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_dir) {
            askName(R.string.group_file_new_dir, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks for a name: the file's new name, or with no file the name of a new folder here. */
    private void askName(int titleId, final GroupFileMeta file) {
        final EditText input = new EditText(getActivity());
        input.setText(file == null ? "" : file.getFileName());
        new YNoteDialogBuilder(getActivity()).setTitle(titleId).setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (name.length() == 0) {
                            return;
                        }
                        if (file != null) {
                            mTaskManager.updateGroupFileName(file, name, true, true);
                            return;
                        }
                        GroupFileMeta dir = new GroupFileMeta();
                        dir.setGroupID(mGroup.getGroupID());
                        dir.setParentID(mPath.peek());
                        dir.setFileName(name);
                        dir.setDir(true);
                        mTaskManager.createGroupDirectory(dir, true, true);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void confirmDelete(final GroupFileMeta file) {
        new YNoteDialogBuilder(getActivity()).setTitle(R.string.group_file_delete)
                .setMessage(R.string.group_file_delete_tips)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTaskManager.deleteGroupFile(file);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** 73 a folder made, 77 a file deleted, 78 a file renamed: the folder shows its files again. */
    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        if ((dataType == 73 || dataType == 77 || dataType == 78) && succeed && !mPath.isEmpty()) {
            showFolder();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mPath.size() > 1) {
            mPath.pop();
            openFolder();
            return true;
        }
        finish();
        return true;
    }
}
