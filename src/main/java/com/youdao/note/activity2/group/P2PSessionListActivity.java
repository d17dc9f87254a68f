/*
 * Shows the stored one-to-one sessions as rows of their last message text and asks the task
 * manager to refresh them. The rows reload whenever an update of type 99 arrives. Tapping a row
 * opens P2PActivity with the other user's GroupUserMeta, looked up by id.
 */
package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.P2PSessionEntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's one-to-one conversations, each with its last message (the latest pulled on open),
 * each opening its chat.
 */
public class P2PSessionListActivity extends LockableActivity {

    private ListView mList;
    /**
     * Kept in step with the adapter rows so that a clicked position indexes the same session;
     * showSessions replaces both together.
     */
    private List<P2PSessionEntryItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(P2PSessionListActivity.this, P2PActivity.class);
                // The row position is used directly on mItems, which works only because the rows
                // were built from mItems in the same order.
                intent.putExtra("param", GroupUserMeta.getGroupUserMetaById(mItems.get(position).otherUserId));
                startActivity(intent);
            }
        });
        setContentView(mList);
        showSessions();
        mTaskManager.refreshP2PChatSessions(true);
    }

    private void showSessions() {
        mItems = mDataSource.getAllP2PSessionEntryItems();
        List<String> rows = new ArrayList<String>();
        for (P2PSessionEntryItem item : mItems) {
            rows.add(item.lastMsg);
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // Reloads on type 99 whether or not the update succeeded.
        if (dataType == 99) {
            showSessions();
        }
        super.onUpdate(dataType, data, succeed);
    }
}
