package com.youdao.note.fragment.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.group.GroupFileViewerActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.fragment.YNoteFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Browses the files of the group in the host's extra "group", from the folder in
 * "EXTRA_GO_TO_DIR_META" when a search gives one: folders open in place, back goes up a folder, a
 * file opens in its viewer.
 */
public class GroupFileBrowserFragment extends YNoteFragment implements AdapterView.OnItemClickListener {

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
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGroup = getIntent() == null ? null : (Group) getIntent().getSerializableExtra("group");
        if (mGroup == null) {
            return;
        }
        GroupFileMeta root = mDataSource.getRootGroupFileMetaByGroupId(mGroup.getGroupID());
        mPath.push(root == null ? 0L : root.getFileID());
        // a search opens the folder it found ("GO_TO_DIR_FULL_PATH" false: back goes to the top)
        GroupFileMeta dir = (GroupFileMeta) getIntent().getSerializableExtra("EXTRA_GO_TO_DIR_META");
        if (dir != null) {
            mPath.push(dir.getFileID());
        }
        showFolder();
    }

    private void showFolder() {
        mFiles.clear();
        mFiles.addAll(mDataSource.getGroupFileMetasByParentId(mGroup.getGroupID(), mPath.peek()));
        mAdapter.clear();
        for (GroupFileMeta file : mFiles) {
            mAdapter.add(file.isDir() ? file.getFileName() + "/" : file.getFileName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupFileMeta file = mFiles.get(position);
        if (file.isDir()) {
            mPath.push(file.getFileID());
            showFolder();
        } else {
            Intent intent = new Intent(getActivity(), GroupFileViewerActivity.class);
            intent.putExtra("BUNDLE_GROUP_FILE_META", file);
            startActivity(intent);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mPath.size() > 1) {
            mPath.pop();
            showFolder();
            return true;
        }
        finish();
        return true;
    }
}
