/*
 * Shares a plain link rather than a note through the common share dialog. shareUrl checks its
 * input, sets the title, and opens the dialog with a listener that carries the URL, title and
 * summary. When a target is picked, the listener builds a SharerObject marked isNotNote and, if a
 * caller listener exists, asks it for a thumbnail sized for that target and reports the choice. It
 * then passes the object to doSharing.
 */
package com.youdao.note.share;

import android.graphics.Bitmap;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.fragment.YNoteFragment;

public class YDocUrlSharer extends YDocCommonSharer  {

    public YDocUrlSharer(YNoteActivity activity, IYDocLinkSharerListener ydocLinkSharerListener) {
        super(activity);
        mIYDocLinkSharerListener = ydocLinkSharerListener;
    }

    public YDocUrlSharer(YNoteFragment fragment, IYDocLinkSharerListener ydocLinkSharerListener) {
        super(fragment);
        mIYDocLinkSharerListener = ydocLinkSharerListener;
    }

    public void shareUrl(String url, String title, String summary) {
        // A null URL or title means no dialog is shown; a null summary is passed on as is.
        if( url == null || title ==null ) {
            return;
        }
        setTitle(title, null);
        showCommonShareDialog(getYNoteActivity(), new YDocUrlShareListener(url, title, summary));
    }

    private class YDocUrlShareListener implements ThirdPartyShareDialogFragment.ThirdPartyShareListener {

        private String mUrl;
        private String mTitle;
        private String mDescription;

        public YDocUrlShareListener(String url, String title, String summary) {
            mUrl = url;
            mTitle = title;
            mDescription = summary;
        }

        @Override
        public void onThirdPartyShare(ThirdPartyShareDialogFragment dialog, int which) {
            dialog.dismiss();
            SharerObject object = new SharerObject();
            object.url = mUrl;
            object.title = mTitle;
            object.description = mDescription;
            object.isNotNote = true;
            // Without a caller listener the object has no thumbnail, and doSharing still runs.
            if( mIYDocLinkSharerListener != null ) {
                // 3 and 4: WeChat share types, which use a smaller thumbnail
                if (which == 3 || which == 4) {
                    object.thumbBitmap = mIYDocLinkSharerListener.getThumbnail(WX_THUMBNAIL_WIDTH, WX_THUMBNAIL_HEIGHT);
                } else {
                    object.thumbBitmap = mIYDocLinkSharerListener.getThumbnail(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
                }
                // The caller hears the chosen code before doSharing starts, not after it finishes.
                mIYDocLinkSharerListener.onShareDone(which);
            }
            doSharing(object, which);
        }

        @Override
        public void onSharePermissionChange(SharePermissionState state) {
        }
    }

    private IYDocLinkSharerListener mIYDocLinkSharerListener;

    public interface IYDocLinkSharerListener {
        public Bitmap getThumbnail(int width, int height);//link's thumbnail
        void onShareDone(int code);
    }

    /**
     * Default thumbnail size requested for every target except codes 3 and 4.
     */
    private static final int THUMBNAIL_WIDTH = 200;
    private static final int THUMBNAIL_HEIGHT = 200;
    private static final int WX_THUMBNAIL_WIDTH = 100;
    private static final int WX_THUMBNAIL_HEIGHT = 100;
}
