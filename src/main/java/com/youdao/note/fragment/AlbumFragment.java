/*
 * Queries the media store for image file paths, in one bucket or in all of them, newest modified
 * first, and lists their file names. mPaths keeps the full paths in the same order as the list
 * rows, so a row position indexes its path directly. In multiple choice mode an OK menu item
 * collects the ticked rows; in single choice mode a tap picks that row. Both ways end in
 * finishWith, which returns the paths to the calling activity and closes the screen.
 */
package com.youdao.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.yz.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures of one album (arguments "bucket_id", "bucket_name"). The user ticks pictures and
 * confirms; their paths go back as "com.youdao.note.key.ImageList". With "is_single_choice" one
 * tap picks one picture.
 */
public class AlbumFragment extends YNoteFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys read in onCreateView; AlbumListFragment passes them as intent extras when it
     * starts AlbumActivity.
     */
    public static final String EXTRA_BUCKET_ID = "bucket_id";
    public static final String EXTRA_BUCKET_NAME = "bucket_name";
    public static final String EXTRA_SINGLE_CHOICE = "is_single_choice";

    private static final int MENU_OK = 1;

    private final ArrayList<String> mPaths = new ArrayList<String>();
    private ListView mList;
    private boolean mSingleChoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so the OK item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String bucketId = args == null ? null : args.getString(EXTRA_BUCKET_ID);
        mSingleChoice = args != null && args.getBoolean(EXTRA_SINGLE_CHOICE, false);
        if (args != null && args.getString(EXTRA_BUCKET_NAME) != null) {
            setYNoteTitle(args.getString(EXTRA_BUCKET_NAME));
        }
        // Only the DATA column, the file path, is read. With no bucket id the selection is
        // dropped, and every external image is listed.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA},
                bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + " = ?",
                bucketId == null ? null : new String[] {bucketId},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mPaths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<String> names = new ArrayList<String>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }
        mList = new ListView(getActivity());
        // Single choice uses no choice mode, so rows never tick and a tap finishes at once;
        // multiple choice lets taps tick rows for the OK item.
        mList.setChoiceMode(mSingleChoice ? AbsListView.CHOICE_MODE_NONE : AbsListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<String>(getActivity(),
                mSingleChoice ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice,
                names));
        mList.setOnItemClickListener(this);
        return mList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mSingleChoice) {
            ArrayList<String> picked = new ArrayList<String>();
            picked.add(mPaths.get(position));
            finishWith(picked);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mSingleChoice) {
            menu.add(Menu.NONE, MENU_OK, Menu.NONE, R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_OK) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<String> picked = new ArrayList<String>();
        // Positions that were never ticked read as false, so ticking none returns an empty list
        // with RESULT_OK.
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mPaths.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(mPaths.get(i));
            }
        }
        finishWith(picked);
        return true;
    }

    private void finishWith(ArrayList<String> picked) {
        Intent data = new Intent();
        // An ArrayList goes in as a Serializable extra, so receivers read it with
        // getSerializableExtra.
        data.putExtra("com.youdao.note.key.ImageList", picked);
        getActivity().setResult(Activity.RESULT_OK, data);
        finish();
    }
}
