/*
 * Mutable set of three sharing switches for a link: collaboration, comments, and search-engine
 * visibility. It is Serializable, and copy gives an independent snapshot.
 */
package com.youdao.note.share;

import java.io.Serializable;

/**
 * What the readers of a shared link may do: edit together, comment, and find it through search
 * engines.
 */
public class SharePermissionState implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable across builds as long as the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private boolean mCollabEnable;
    private boolean mCommentEnable;
    private boolean mSearchEngineEnable;

    public SharePermissionState(boolean collabEnable, boolean commentEnable, boolean searchEngineEnable) {
        mCollabEnable = collabEnable;
        mCommentEnable = commentEnable;
        mSearchEngineEnable = searchEngineEnable;
    }

    /**
     * Returns a new object with the same three flags, so changing the copy leaves the original
     * untouched.
     */
    public SharePermissionState copy() {
        return new SharePermissionState(mCollabEnable, mCommentEnable, mSearchEngineEnable);
    }

    public void setCollabnable(boolean collabEnable) {
        mCollabEnable = collabEnable;
    }

    public void setCommentEnable(boolean commentEnable) {
        mCommentEnable = commentEnable;
    }

    public void setSearchEngineEnable(boolean searchEngineEnable) {
        mSearchEngineEnable = searchEngineEnable;
    }

    public boolean isCollabEnable() {
        return mCollabEnable;
    }

    public boolean isCommentEnable() {
        return mCommentEnable;
    }

    public boolean isSearchEngineEnable() {
        return mSearchEngineEnable;
    }
}
