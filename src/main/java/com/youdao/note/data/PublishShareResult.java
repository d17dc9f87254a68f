package com.youdao.note.data;

import android.text.TextUtils;

import com.youdao.note.share.SharePermissionState;

/**
 * Answer of publishing a share: the share URL, the entry as the server now has it and the
 * permissions set, with the request code of the caller.
 */
public class PublishShareResult extends BaseData {
    private static final long serialVersionUID = 1L;

    private final int mRequestCode;
    private String mUrl;
    private YDocEntryMeta mEntryMeta;
    private SharePermissionState mPermissionState;

    public PublishShareResult(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public YDocEntryMeta getEntryMeta() {
        return mEntryMeta;
    }

    public void setEntryMeta(YDocEntryMeta entryMeta) {
        mEntryMeta = entryMeta;
    }

    public SharePermissionState getPermissionState() {
        return mPermissionState;
    }

    public void setPermissionState(SharePermissionState permissionState) {
        mPermissionState = permissionState;
    }

    /**
     * Published: the server gave a URL.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(mUrl);
    }
}
