package com.youdao.note.data.group;

/**
 * Something shown with a photo that is downloaded and cached: its id, the photo's URL, which
 * cache keeps it and its file name there.
 */
public interface IGroupIcon {
    String genPhotoRelativePath();

    long getFileID();

    String getPhotoUrl();

    int getCacheType();
}
