package com.youdao.note.share;

import android.graphics.Bitmap;

/**
 * What one share hands to the share targets: the link and how it is shown.
 */
public class SharerObject {
    /** the shared entry's id and domain (0: note) */
    public String id;
    public int domain;
    public String url;
    public String title;
    public String description;
    public Bitmap thumbBitmap;
    /** a folder is shared */
    public boolean isDirectory;
    /** a plain link or file, not a note */
    public boolean isNotNote;
    /** a group's file */
    public boolean isFromGroup;
}
