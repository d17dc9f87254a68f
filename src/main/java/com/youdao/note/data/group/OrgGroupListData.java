/*
 * Loads every stored group once from the data source and keeps the list sorted by update time,
 * newest first, so the group list can read groups by position. A single group can be read again by
 * id, which puts the new object in its slot and restores the order.
 */
package com.youdao.note.data.group;

import com.youdao.note.datasource.DataSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The groups that the group list shows, the last active first.
 */
public class OrgGroupListData {
    private final DataSource mDataSource;

    private final List<Group> mGroups;

    private static final Comparator<Group> BY_UPDATE_TIME = new Comparator<Group>() {
        @Override
        public int compare(Group lhs, Group rhs) {
            // The arguments are reversed so larger update times come first, and Long.compare
            // avoids the overflow a subtraction of two longs could hit.
            return Long.compare(rhs.getUpdateTime(), lhs.getUpdateTime());
        }
    };

    public OrgGroupListData(DataSource dataSource) {
        mDataSource = dataSource;
        mGroups = dataSource.getAllGroups();
        Collections.sort(mGroups, BY_UPDATE_TIME);
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public Group getGroup(int position) {
        return mGroups.get(position);
    }

    /**
     * Reads one listed group again; false when it is not listed or no longer stored.
     */
    public boolean reLoadSingleGroupById(long groupId) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.get(i).getGroupID() == groupId) {
                Group group = mDataSource.getGroupById(groupId);
                if (group == null) {
                    return false;
                }
                mGroups.set(i, group);
                // Sorts again because the reloaded group may carry a newer update time and must
                // move up the list.
                Collections.sort(mGroups, BY_UPDATE_TIME);
                return true;
            }
        }
        return false;
    }
}
