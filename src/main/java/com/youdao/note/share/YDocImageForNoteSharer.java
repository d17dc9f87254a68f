/*
 * Shares a note's image to third-party apps and fills in the Weibo path, which the base image
 * sharer leaves empty. shareImageForNote records the note id, drops any cached note meta and opens
 * the base class's share dialog. Choosing Weibo lands in onWBShare. It resolves the meta lazily,
 * publishes the note through the task manager to get a share URL, and hands a bundle to a
 * WeiboShareTransferer. That transferer is kept in a field so activity results and destruction can
 * be forwarded to it.
 */
package com.youdao.note.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.AuthMeta;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.PublishShareResult;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.task.network.PublishShareTask;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

public class YDocImageForNoteSharer extends YDocImageSharer implements ShareSchema {

    /**
     * Caps on the title and summary lengths in the Weibo text; ellipsizeTextMax shortens anything
     * longer, so a 30-character title ends up within 20 characters.
     */
    private static final int TITLE_MAX_LEN = 20;
    private static final int SUMMARY_MAX_LEN = 60;
    /**
     * Cached meta for the note being shared; null means it must still be looked up from mNoteId.
     */
    private NoteMeta mNoteMeta;
    private WeiboShareTransferer mWBTransferer;
    private String mNoteId;

    public YDocImageForNoteSharer(YNoteActivity activity) {
        super(activity);
    }

    public YDocImageForNoteSharer(YNoteFragment fragment) {
        super(fragment);
    }

    @Override
    protected void onWBShare() {
        // mNoteMeta is looked up from mNoteId only while it is still null; shareImageForNote clears
        // it for each new note. With neither a meta nor an id, the Weibo share silently does nothing.
        if (mNoteMeta == null) {
            if (mNoteId == null) {
                return;
            }
            // The data source can return null when no note has this id, and then the share stops
            // here.
            mNoteMeta = mYNote.getDataSource().getNoteMetaById(mNoteId);
            if (mNoteMeta == null) {
                return;
            }
        }

        // The loading dialog stays up while the publish request runs and is dismissed first thing
        // in its callback.
        YDocDialogUtils.showLoadingDialog(getYNoteActivity());
        // Copied into a final local because a later shareImageForNote call sets the field back to
        // null before this callback runs.
        final NoteMeta noteMeta = mNoteMeta;
        // 5: weibo share type
        getNoteUrl(5,
                new PublishShareTask.PublishShareRequestCallback() {
                    @Override
                    public void onPublishShareFinished(PublishShareResult result) {
                        YDocDialogUtils.dismissLoadingDialog(getYNoteActivity());
                        // Title and summary are read from the note meta captured when this share
                        // started.
                        String noteTitle = YdocUtils.
                                getShowingNoteTitleInViewOrEditPage(noteMeta.getTitle());
                        String description = noteMeta.getSummary();
                        Bundle params = new Bundle();
                        // The URL comes from the publish result, not from the image URL the dialog
                        // was opened with.
                        params.putString("bundle_url", result.getUrl());
                        params.putInt("bundle_from", 1);
                        // mThumbnail is the bitmap stored by shareImageUrl in the base class,
                        // turned into bytes for the bundle.
                        params.putByteArray("bundle_thumbnail",
                                ImageUtils.getSnapshotBytes(mThumbnail));
                        params.putString("bundle_text", description);
                        params.putInt("bundle_from", 2);
                        params.putString("bundle_note_id", noteMeta.getNoteId());
                        params.putBoolean("bundle_is_group", false);
                        // A new transferer replaces any earlier one, so onModuleResult and
                        // onDestory reach only the latest Weibo share.
                        mWBTransferer = new WeiboShareTransferer(YDocImageForNoteSharer.this);
                        // The generator receives the short URL; for title "Trip" it returns
                        // "【Trip】" followed by the cut summary, a space, the URL, a space and the
                        // share_from_ynote string.
                        mWBTransferer.transfer(params, new WeiboShareTransferer.ShortUrlTextGenerator() {
                            @Override
                            public String generate(String url) {
                                String title = StringUtils.ellipsizeTextMax(
                                        noteTitle, TITLE_MAX_LEN);
                                String summary = StringUtils.ellipsizeTextMax(description, SUMMARY_MAX_LEN);
                                return "【" + title + "】" + summary
                                        + " " + url + " " +
                                        mContext.getResources().getString(R.string.share_from_ynote);
                            }
                        }, AuthMeta.TYPE_SINA);
                    }
                });
    }

    private void getNoteUrl(int shareType, PublishShareTask.PublishShareRequestCallback callback) {
        // Publishes the mNoteMeta field with the given type, and the publish target comes from
        // convertShareTypeToPublishType, so type 5 maps to VALUE_TO_TSINA.
        mYNote.getTaskManager().publishShare(mNoteMeta, shareType, callback, convertShareTypeToPublishType(shareType), null);
    }

    public void shareImageForNote(String noteId, String url, Bitmap bmp) {
        mNoteId = noteId;
        // Cleared before the dialog opens so a Weibo share looks up the new note instead of
        // reusing the previous one's meta.
        mNoteMeta = null;
        super.shareImageUrl(url, bmp);
    }

    @Override
    protected void initDialogFragment() {
        super.initDialogFragment();
    }

    @Override
    protected void onModuleResult(int requestCode, int resultCode,
                                  Intent data) {
        // Null until a Weibo share has reached its publish callback, so results before that go
        // only to the superclass.
        if (mWBTransferer != null) {
            mWBTransferer.onActivityResult(requestCode, resultCode, data);
        }
        super.onModuleResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestory() {
        // Same null guard as for results: no transferer exists unless a Weibo share got as far as
        // its callback.
        if( mWBTransferer != null )	{
            mWBTransferer.onDestory();
        }
        super.onDestory();
    }

}
