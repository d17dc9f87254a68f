/*
 * Lets the user pick a folder on external storage as the destination for a group file, then
 * returns that folder joined with the file's name to the caller. Browsing starts at the storage
 * root, and the folder changes only through list taps or back presses. Each change goes through
 * updateUI, which redraws the path text and swaps in a sorted list of subfolders. mRoot fixes the
 * top bound and mPath holds the current folder.
 */
package com.youdao.note.activity2.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.adapter.group.GroupPathAdapter;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupFileSaveActivity extends LockableActivity {
    private TextView mPathTv;
    private ListView mListView;
    private Button mDownloadBtn;

    private File mRoot;
    private File mPath;

    private GroupFileMeta mFileMeta;
    private GroupPathAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_group_file_save);

        // When no SD card is present, checkSdCard has already called finish, so no data or views
        // are set up; the order matters, since initUI needs mFileMeta for the title and updateUI
        // needs both mPath and mAdapter.
        if (checkSdCard()) {
            initData();
            initUI();
            updateUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //上级目录
        if (mPath != null && mRoot != null && !mPath.equals(mRoot)) {
            // Moves up one level only while below the root, so back never climbs past the storage
            // root; at the root, or when setup never ran and both fields are null, back closes the
            // activity.
            mPath = mPath.getParentFile();
            updateUI();
        } else {
            super.onBackPressed();
        }
    }

    private boolean checkSdCard() {
        if (!mYNote.hasSdCard()) {
            UIUtilities.showToast(this, R.string.no_sdcard);
            finish();
            return false;
        } else {
            return true;
        }
    }

    private void initData() {
        // The starter must supply this extra, because its file name sets both the title and the
        // final file name.
        mFileMeta = (GroupFileMeta) getIntent().getSerializableExtra("group_file_meta");

        mPath = Environment.getExternalStorageDirectory();
        // mRoot keeps the starting folder as the upper bound for back navigation and for root
        // detection in updateUI.
        mRoot = mPath;
        if (mPath == null) {
            finish();
        }
    }

    private void initUI() {
        mPathTv = (TextView) findViewById(R.id.path);

        mListView = (ListView) findViewById(android.R.id.list);
        mDownloadBtn = (Button) findViewById(R.id.download);
        UIUtilities.setNeverOverScroll(mListView);
        //没有文件显示
        mAdapter = new GroupPathAdapter(this, new File[] {}, true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = mAdapter.getItem(position);
                //上级目录
                if (o instanceof GroupPathAdapter.Previous) {
                    // The adapter's Previous entry stands for the parent folder; tapping a folder
                    // descends into it, and any other item is ignored.
                    mPath = mPath.getParentFile();
                    updateUI();
                //下一级文件夹
                } else if (o instanceof File) {
                    File file = (File) o;
                    if (file.isDirectory()) {
                        mPath = file;
                        updateUI();
                    }
                }
            }
        });

        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDownloadClick(v);
            }
        });

        setYNoteTitle(mFileMeta.getFileName());
    }

    private void onDownloadClick(View v) {
        Intent intent = new Intent();
        // Joins the current folder and the group file's name, so /sdcard/Download and report.pdf
        // give /sdcard/Download/report.pdf; the caller reads it from the dst_file_path extra.
        String dstFilePath = mPath.getAbsolutePath() + File.separator + mFileMeta.getFileName();
        intent.putExtra("dst_file_path", dstFilePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void updateUI() {
        String path = mPath.getAbsolutePath();
        // Drops the leading slash and turns separators into arrows, so /storage/emulated/0 shows
        // as storage>emulated>0.
        path = path.substring(1).replace("/", ">");
        mPathTv.setText(path);

        // Only subfolders are listed, because the user is choosing a folder, not a file.
        File[] files = mPath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        // listFiles returns null for unreadable directories
        if (files == null) {
            files = new File[0];
        }

        sortFiles(files);
        mAdapter.mFiles = files;
        //在根目录
        if (mPath.getAbsolutePath().equals(mRoot.getAbsolutePath())) {
            mAdapter.mIsInRootDir = true;
        } else {
            mAdapter.mIsInRootDir = false;
        }

        mAdapter.notifyDataSetChanged();
    }

    private void sortFiles(File[] files) {
        ArrayList<File> list = new ArrayList<File>();
        for (File file : files) {
            list.add(file);
        }
        //文件夹在前面
        Collections.sort(list, COMPARATOR);
        // Because the list has the same length as files, toArray writes the sorted order back into
        // the caller's array instead of allocating a new one.
        list.toArray(files);
    }

    /**
     * Orders folders before files, then by case-sensitive name, so B comes before a because
     * uppercase letters have lower char codes.
     */
    private final Comparator<File> COMPARATOR = new Comparator<File>() {
        public int compare(File o1, File o2) {
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else if (o2.isDirectory() && !o1.isDirectory()) {
                return 1;
            } else {
                return o1.getName().compareTo(o2.getName());
            }
        }
    };

}
