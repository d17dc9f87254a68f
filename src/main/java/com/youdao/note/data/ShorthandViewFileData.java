/*
 * Bundles what a shorthand view loads for one note into one holder that is passed around whole:
 * the section list, total time, resource size, the raw JSON list, the audio file paths and a
 * download flag. Unlike the data classes around it, it does not extend BaseData, and it derives
 * nothing: each value is whatever a caller sets.
 */
package com.youdao.note.data;

import org.json.JSONArray;

import java.util.List;

/**
 * What the shorthand viewer loads of a note: its sections, their total time and size, the raw
 * record list, the audio files and whether all of them are downloaded.
 */
public class ShorthandViewFileData {
    private List<ShorthandMeta> mShorthandList;
    private long mTotalTime;
    private long mResourceSize;
    /**
     * The raw JSON list sits beside the parsed mShorthandList, and setting one does not update the
     * other.
     */
    private JSONArray mShorthandListItemJosn;
    private List<String> mFilePaths;
    /**
     * Stays false until a caller sets it; nothing here checks the files listed in mFilePaths.
     */
    private boolean mAllResourceDownlloaded;

    public List<ShorthandMeta> getShorthandList() {
        return mShorthandList;
    }

    public void setShorthandList(List<ShorthandMeta> shorthandList) {
        mShorthandList = shorthandList;
    }

    public long getmTotalTime() {
        return mTotalTime;
    }

    public void setmTotalTime(long totalTime) {
        mTotalTime = totalTime;
    }

    public long getResourceSize() {
        return mResourceSize;
    }

    public void setResourceSize(long resourceSize) {
        mResourceSize = resourceSize;
    }

    public JSONArray getmShorthandListItemJosn() {
        return mShorthandListItemJosn;
    }

    public void setmShorthandListItemJosn(JSONArray shorthandListItemJosn) {
        mShorthandListItemJosn = shorthandListItemJosn;
    }

    public List<String> getFilePaths() {
        return mFilePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        mFilePaths = filePaths;
    }

    public boolean isAllResourceDownlloaded() {
        return mAllResourceDownlloaded;
    }

    public void setAllResourceDownlloaded(boolean allResourceDownlloaded) {
        mAllResourceDownlloaded = allResourceDownlloaded;
    }
}
