/*
 * Shares a group file by building its server preview link and opening the common share dialog.
 * When a target is picked, it packs the link, the file name as both title and description, the
 * group and non-note flags and an optional thumbnail into a SharerObject. It then passes that
 * object to doSharing with the chosen target.
 */
package com.youdao.note.share;

import android.graphics.Bitmap;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Shares a group's note or file as a link to its page on the server, through the common share
 * targets.
 */
public class GroupDocSharer extends YDocCommonSharer {

    public interface IGroupSharerThumbnailMaker {
        public Bitmap getThumbnail();
    }

    /**
     * May be null; the share then goes without a thumbnail.
     */
    private final IGroupSharerThumbnailMaker mThumbnailMaker;

    public GroupDocSharer(YNoteActivity activity, IGroupSharerThumbnailMaker thumbnailMaker) {
        super(activity);
        mThumbnailMaker = thumbnailMaker;
    }

    public GroupDocSharer(YNoteFragment fragment, IGroupSharerThumbnailMaker thumbnailMaker) {
        super(fragment);
        mThumbnailMaker = thumbnailMaker;
    }

    public void shareGroupDoc(final GroupFileMeta meta) {
        // For example, group 12 and file abc give the path group/12/preview/abc?method=preview,
        // which constructRequestUrl turns into the full URL.
        final String url = NetworkUtils.constructRequestUrl("group/" + meta.getGroupID() + "/preview/"
                + meta.getFileID() + "?method=preview", true);
        showCommonShareDialog(getYNoteActivity(), new ThirdPartyShareDialogFragment.ThirdPartyShareListener() {
            @Override
            public void onThirdPartyShare(ThirdPartyShareDialogFragment dialog, int which) {
                dialog.dismiss();
                SharerObject object = new SharerObject();
                object.url = url;
                object.title = meta.getFileName();
                object.description = meta.getFileName();
                object.isFromGroup = true;
                object.isNotNote = true;
                // The thumbnail is made only when a target is picked, not when the dialog opens.
                object.thumbBitmap = mThumbnailMaker == null ? null : mThumbnailMaker.getThumbnail();
                doSharing(object, which);
            }

            @Override
            public void onSharePermissionChange(SharePermissionState state) {
            }
        });
    }
}
