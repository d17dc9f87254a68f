package com.youdao.note.data;

import com.youdao.note.data.group.GroupFileMeta;

import java.util.List;

/**
 * One page of the changed files of a group, oldest first.
 */
public class GroupFileSyncData extends BaseData {
    private static final long serialVersionUID = 1L;

    private final List<GroupFileMeta> mFiles;
    private final boolean mHasNext;

    public GroupFileSyncData(List<GroupFileMeta> files, boolean hasNext) {
        mFiles = files;
        mHasNext = hasNext;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    public int size() {
        return mFiles.size();
    }

    public List<GroupFileMeta> getUpdatedDocs() {
        return mFiles;
    }

    /**
     * Change time of the newest file of the page: where the next pull starts.
     */
    public long getLastUpdateTime() {
        long time = 0;
        for (GroupFileMeta meta : mFiles) {
            time = Math.max(time, meta.getLastUpdateTime());
        }
        return time;
    }

    /**
     * Id of the last file of the page when another page follows, else 0.
     */
    public long getLastEntryIdIfHasNext() {
        return mHasNext && !mFiles.isEmpty() ? mFiles.get(mFiles.size() - 1).getFileID() : 0;
    }
}
