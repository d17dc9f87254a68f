package com.youdao.note.data;

/**
 * Answer of the version check: whether a newer version exists, its name, what it brings and
 * where to get it.
 */
public class UpdateCheckResult extends BaseData {
    private static final long serialVersionUID = 1L;

    private final boolean mNewVersionFound;
    private final String mNewVersionName;
    private final String mNewFeatures;
    private final String mUpdateUrl;

    public UpdateCheckResult(boolean newVersionFound, String newVersionName, String newFeatures, String updateUrl) {
        mNewVersionFound = newVersionFound;
        mNewVersionName = newVersionName;
        mNewFeatures = newFeatures;
        mUpdateUrl = updateUrl;
    }

    public boolean isNewVersionFoun() {
        return mNewVersionFound;
    }

    public String getNewVersionName() {
        return mNewVersionName;
    }

    public String getNewFeatures() {
        return mNewFeatures;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }
}
