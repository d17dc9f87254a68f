/*
 * Reads every external image's bucket id and name in one media store query, newest first, and
 * folds them into one row per bucket with its picture count. mBucketIds and mBucketNames are
 * parallel lists in first-seen order, so albums appear in the order of their newest picture and a
 * row position indexes both lists. Tapping a row starts AlbumActivity for that bucket; on
 * RESULT_OK its result goes straight on to this screen's caller.
 */
package com.youdao.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.AlbumActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's picture albums with their picture counts; an album opens in AlbumActivity,
 * whose picked pictures ("com.youdao.note.key.ImageList") go back to this screen's caller.
 */
public class AlbumListFragment extends YNoteFragment implements AdapterView.OnItemClickListener {

    private static final int REQUEST_ALBUM = 1;

    private final List<String> mBucketIds = new ArrayList<String>();
    private final List<String> mBucketNames = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setOnItemClickListener(this);
        List<String> rows = new ArrayList<String>();
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // A bucket joins the lists only on its first row. E.g. ids A, B, A give lists
                    // [A, B] and counts A=2, B=1, shown as "nameA (2)" and "nameB (1)".
                    Integer count = counts.get(id);
                    if (count == null) {
                        mBucketIds.add(id);
                        mBucketNames.add(cursor.getString(1));
                        count = 0;
                    }
                    counts.put(id, count + 1);
                }
            } finally {
                cursor.close();
            }
        }
        // counts.get never returns null here, since each listed id was put into counts when it was
        // first seen.
        for (int i = 0; i < mBucketIds.size(); i++) {
            rows.add(mBucketNames.get(i) + " (" + counts.get(mBucketIds.get(i)) + ")");
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        intent.putExtra(AlbumFragment.EXTRA_BUCKET_ID, mBucketIds.get(position));
        intent.putExtra(AlbumFragment.EXTRA_BUCKET_NAME, mBucketNames.get(position));
        // The single-choice flag is copied from the intent this screen was started with, and
        // defaults to false.
        intent.putExtra(AlbumFragment.EXTRA_SINGLE_CHOICE, getIntent().getBooleanExtra(AlbumFragment.EXTRA_SINGLE_CHOICE, false));
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as backing out of the album, keeps this list open.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
