/*
 * Runs the sharing flow for document entries and notes, from the first tap to the hand-off of a
 * finished SharerObject. Before the common share dialog opens, the user's own entries get a
 * background check for encryption, and protected ones go through reading-password verification
 * first. Non-senior users may then be prompted about a shared note background. Each dialog gets a
 * listener bound to one item that generates a long image, opens group sharing, publishes a link
 * through the task manager, or reuses an existing public URL, and ends in doSharing.
 * mSharePermissionState is shared by dialog setup, publish requests and their results, and every
 * new share call first cancels the previous publish request and encryption check.
 */
package com.youdao.note.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.youdao.note.activity2.LongImagePreviewActivity;
import com.youdao.note.activity2.YDocShareToGroupActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.PublishShareResult;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.logic.GenLongImageHelper;
import com.youdao.note.task.network.CheckHasPasswordChildTask;
import com.youdao.note.task.network.PublishShareTask;
import com.youdao.note.task.network.base.BaseHttpRequest;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.ThreadUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.File;

/**
 * One instance can serve several share requests in turn, since each public entry point starts with
 * prepareAndClean.
 */
public class YDocEntrySharer extends YDocCommonSharer {

    /**
     * Still referenced after the task finishes, because onModuleResult reads its checked entry to
     * reopen the share dialog once the password has been verified.
     */
    private CheckEncryptTask mCheckEncryptTask; // 解锁任务
    /**
     * The in-flight publish request: set when a request is started, set back to null in its
     * callback, and cancelled by onDestory.
     */
    private BaseHttpRequest<?> mPublishTask;
    /**
     * The last known share permissions. They are built when a dialog is configured, replaced by
     * permissions returned from the server, and passed with every link publish.
     */
    private SharePermissionState mSharePermissionState;

    /**
     * May be null, in which case share() falls back to a bundled drawable for the thumbnail.
     */
    private ISharerThumbnailMaker mThumbnailMaker;

    public YDocEntrySharer(YNoteActivity activity, ISharerThumbnailMaker thumbnailMaker) {
        super(activity);
        mThumbnailMaker = thumbnailMaker;
    }

    public YDocEntrySharer(YNoteFragment noteFragment, ISharerThumbnailMaker thumbnailMaker) {
        super(noteFragment);
        mThumbnailMaker = thumbnailMaker;
    }

    @Override
    public void doSharing(SharerObject sharerObject, int requestCode) {
        // The base call runs before the statistics below, so logging happens after the share has
        // been dispatched. Example: requestCode 3 on a directory records ShareFolderTimes and an
        // ACTION log "ShareFolder", while the same code on a file records
        // ShareFileTimes/ShareFile.
        super.doSharing(sharerObject, requestCode);
        String timeKey = null;
        String logKey = null;
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
                timeKey = sharerObject.isDirectory ? "ShareFolderTimes" : "ShareFileTimes";
                logKey = sharerObject.isDirectory ? "ShareFolder" : "ShareFile";
                break;
            case 11:
                timeKey = "TwoDimensionCodeShareTimes";
                logKey = "TwoDimensionCodeShare";
                break;
            case 8:
                timeKey = "CopyURLTimes";
                logKey = "CopyURL";
                break;
            default:
                break;
        }

        // Every case that sets one key also sets the other, so this check only filters out request
        // codes that reach the default branch, which are not logged.
        if (timeKey != null && logKey != null) {
            mLogRecorder.addTime(timeKey);
            mLogReporter.addLog(LogType.ACTION, logKey);
        }
    }

    /**
     * 是否应该跳过解锁操作
     */
    private boolean isSkipOperation(String opEntryId, YDocEntryMeta checkedEntry) {
        // 条目的父节点不是当前操作的节点时跳过
        return !opEntryId.equals(checkedEntry.getParentId());
    }

    /**
     * Makes no request when checkNetworkAvailable returns false. Only entries for which isMyData
     * is true go through the encryption check; other entries skip password verification and go
     * straight to the background prompt and share dialog.
     */
    public void shareYdocEntry(String opEntryId, YDocEntryMeta checkedEntry) {
        prepareAndClean();
        if (mYNote.checkNetworkAvailable()) {
            if (checkedEntry.isMyData()) {
                mCheckEncryptTask = new CheckEncryptTask(opEntryId, checkedEntry);
                mCheckEncryptTask.execute();
            } else {
                showSharingDialog(checkedEntry);
            }
        }
    }

    /**
     * Notes never run the encryption check. Both branches lead to the same background prompt and
     * share dialog.
     */
    public void shareNoteMeta(NoteMeta noteMeta) {
        prepareAndClean();
        if (mYNote.checkNetworkAvailable()) {
            if (noteMeta.isMyData()) {
                showSharingDialog(noteMeta);
            } else {
                showSharingDialog(noteMeta);
            }
        }
    }

    /**
     * Decides on a background thread whether the entry must be unlocked before sharing. true means
     * password-protected, false means not protected, and null means the remote check returned no
     * answer.
     */
    private class CheckEncryptTask extends AsyncTask<Void, Void, Boolean> {

        private String mOpEntryId;
        private YDocEntryMeta mEntryMeta;

        public CheckEncryptTask(String opEntryId, YDocEntryMeta entryMeta) {
            mOpEntryId = opEntryId;
            mEntryMeta = entryMeta;
        }

        public YDocEntryMeta getCheckedMeta() {
            return mEntryMeta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog stays up for the whole check and is dismissed in onPostExecute,
            // whatever the result.
            mActivity.showDialog(YDocDialogUtils.LoadingDialog.class);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Boxed Booleans let a null from the remote check reach onPostExecute as its own case.
            Boolean lcResult = false;
            Boolean rmResult = false;
            DataSource dataSource = mYNote.getDataSource();
            // 本地先检查一遍，有就不去云端了
            if (mEntryMeta.isEncrypted() || (isSkipOperation(mOpEntryId, mEntryMeta) && YdocUtils.checkHasEncryptParent(dataSource, mEntryMeta, mOpEntryId))) {
                // This is a local hit: either the entry itself is encrypted, or its parent is not
                // the operation entry and YdocUtils finds an encrypted ancestor between them.
                lcResult = true;
            }
            // A file depends only on the local result. A directory may also hide protected
            // descendants, so it needs the extra checks below.
            if (!mEntryMeta.isDirectory()) {
                rmResult = lcResult;
            } else {
                if (lcResult) {
                    // 本地有，就不去云端了
                    rmResult = true;
                } else {
                    // 检查云端
                    rmResult = new CheckHasPasswordChildTask(mEntryMeta).syncExecute();
                    // When the server reports no protected child, the local database is also
                    // searched for an encrypted child. A null from the server skips this and is
                    // returned as is.
                    if (rmResult != null && !rmResult) {
                        rmResult = YdocUtils.checkHasEncryptedChild(dataSource, mEntryMeta.getEntryId());
                    }
                }
            }
            return rmResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mActivity.dismissDialog(YDocDialogUtils.LoadingDialog.class);
            // Starts password verification with request code 40. The outcome comes back through
            // onModuleResult, which opens the share dialog on success.
            if (result != null && result) {
                // 如果有密码，先验证密码
                YdocUtils.intentVerifyReadingPassword(YDocEntrySharer.this, getContext(),
                        mEntryMeta, 40, mActivity.shouldPutOnTop());
            } else if (result == null) {
                // 网络错误
                UIUtilities.showToast(getContext(), R.string.upload_network_error);
            } else {
                // No protection was found, so the share dialog opens at once.
                showSharingDialog(mEntryMeta);
            }
        }

    }


    /**
     * Shows the upgrade prompt only when all five conditions hold: not yet notified, not a senior
     * account, domain 0, a background id set, and that background found in the local data source.
     * The positive button only starts the upgrade and does not open the share dialog.
     */
    private void showSharingDialog(final YDocEntryMeta entryMeta) {
        if (!mYNote.hasNotifyBeSeniorForShareBgNote()
                && !mYNote.isSeniorAccount()
                && entryMeta.getDomain() == 0
                && entryMeta.getNoteBackGroundId() != null
                && mYNote.getDataSource().getNoteBackgroundById(entryMeta.getNoteBackGroundId()) != null) {
            YNoteDialogBuilder dialogBuilder = new YNoteDialogBuilder(getContext());
            dialogBuilder.setMessage(R.string.be_senior_to_share_background);
            dialogBuilder.setPositiveButton(R.string.be_senior, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AccountUtils.beSenior(getContext());
                }
            });
            dialogBuilder.setNegativeButton(R.string.never_notify, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The share dialog is shown first, and then the notified flag is stored so
                    // later shares skip this prompt.
                    showSharingDialogAfterHandleBackground(entryMeta);
                    mYNote.setHaveNotifiedBeSeniorForShareBgNote();
                }
            });
            dialogBuilder.create().show();
        } else {
            showSharingDialogAfterHandleBackground(entryMeta);
        }
    }

    /**
     * Same prompt rules as the entry version, with the background taken from
     * NoteMeta.getBackgroundId.
     */
    private void showSharingDialog(final NoteMeta noteMeta) {
        if (!mYNote.hasNotifyBeSeniorForShareBgNote()
                && !mYNote.isSeniorAccount()
                && noteMeta.getDomain() == 0
                && noteMeta.getBackgroundId() != null
                && mYNote.getDataSource().getNoteBackgroundById(noteMeta.getBackgroundId()) != null) {
            YNoteDialogBuilder dialogBuilder = new YNoteDialogBuilder(getContext());
            dialogBuilder.setMessage(R.string.be_senior_to_share_background);
            dialogBuilder.setPositiveButton(R.string.be_senior, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AccountUtils.beSenior(getContext());
                }
            });
            dialogBuilder.setNegativeButton(R.string.never_notify, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showSharingDialogAfterHandleBackground(noteMeta);
                    mYNote.setHaveNotifiedBeSeniorForShareBgNote();
                }
            });
            dialogBuilder.create().show();
        } else {
            showSharingDialogAfterHandleBackground(noteMeta);
        }
    }

    /**
     * Configures the common share dialog before showing it, and does nothing for a null entry. For
     * files, corp sharing and permission editing are enabled only when isMyData is true, the
     * collab view needs domain 0 and editor type 1, and long images need domain 0. Directories
     * only hide the search, collab and comment views and get a folder icon; the other settings are
     * not touched here.
     */
    private void showSharingDialogAfterHandleBackground(final YDocEntryMeta entryMeta) {
        if (entryMeta != null) {
            boolean isMyData = entryMeta.isMyData();
            boolean isDirectory = entryMeta.isDirectory();
            if (!isDirectory) {
                setIsCorpEnable(isMyData);
                setShowSearchView(true);
                setShowCollabView(entryMeta.getDomain() == 0
                        && entryMeta.getEditorType() == 1);
                setShowCommentView(true);
                setModifyPermissionEnable(isMyData);
                if(entryMeta.isPublicShared()) {
                    // An entry that is already publicly shared keeps its stored collab, comment
                    // and search flags. Otherwise the default is collab off, comment on, search
                    // off, and that is what the first publish request will send.
                    mSharePermissionState = new SharePermissionState(entryMeta.isCollabEnabled(), entryMeta.isCommentEnable(), entryMeta.isSearchEngineEnable());
                }else {
                    mSharePermissionState = new SharePermissionState(false,true, false);
                }
                setSharePermissionSetting(mSharePermissionState);
                setIsLongImageEnable(entryMeta.getDomain() == 0);
                setTitle(entryMeta.getName(), getYNoteActivity().getResources().getDrawable(FileUtils.getYdocTypeResouceId(entryMeta.getName())));
            } else {
                setShowSearchView(false);
                setShowCollabView(false);
                setShowCommentView(false);
                setTitle(entryMeta.getName(), getYNoteActivity().getResources().getDrawable(R.drawable.ydoc_folder_s));
            }

            // The listener keeps this entry, so every later callback from the dialog acts on it.
            showCommonShareDialog(mActivity, new EntryShareListener(entryMeta));
        }
    }

    /**
     * Note version of the setup. Notes are always treated as non-directories, and corp sharing is
     * also disabled when the entry type is 5.
     */
    private void showSharingDialogAfterHandleBackground(final NoteMeta noteMeta) {
        if (noteMeta != null) {
            boolean isMyData = noteMeta.isMyData();
            setIsCorpEnable(isMyData && noteMeta.getEntryType() != 5);
            setShowSearchView(true);
            setShowCollabView(noteMeta.getDomain() == 0
                    && noteMeta.getEditorType() == 1);
            setShowCommentView(true);
            setModifyPermissionEnable(isMyData);
            if(noteMeta.isPublicShared()) {
                mSharePermissionState = new SharePermissionState(noteMeta.isCollabEnabled(), noteMeta.isCommentEnable(), noteMeta.isSearchEngineEnable());
            }else {
                mSharePermissionState = new SharePermissionState(false, true, false);
            }
            setSharePermissionSetting(mSharePermissionState);
            setTitle(noteMeta.getTitle(), getYNoteActivity().getResources().getDrawable(FileUtils.getYdocTypeResouceId(noteMeta.getTitle())));
            setIsLongImageEnable(noteMeta.getDomain() == 0);

            showCommonShareDialog(mActivity, new NoteShareListener(noteMeta));
        }
    }


    /**
     * Handles the share dialog's choices for one YDocEntryMeta, and keeps the outer mPublishTask
     * and mSharePermissionState up to date.
     */
    private class EntryShareListener implements ThirdPartyShareDialogFragment.ThirdPartyShareListener {

        private YDocEntryMeta mEntryMeta;

        public EntryShareListener(final YDocEntryMeta meta) {
            mEntryMeta = meta;
        }

        @Override
        public void onThirdPartyShare(ThirdPartyShareDialogFragment shareDialogFragment,
                                      int requestCode) {
            // The dialog is dismissed in every case. An entry flagged dirty is refused with a
            // toast, and no listener or share action runs.
            shareDialogFragment.dismiss();
            if (mEntryMeta.isDirty()) {
                UIUtilities.showToast(getContext(), R.string.ydoc_share_dirty_notice);
            } else {
                // The external listener is told before any action is taken, whichever share type
                // was chosen.
                if (mOnShareTypeClickListener != null) {
                    mOnShareTypeClickListener.onShareTypeClick();
                }

                if (13 == requestCode) {
                    // The long image is built from this entry. When it finishes, the preview
                    // activity receives the file URI and the entry id.
                    GenLongImageHelper helper = new GenLongImageHelper(mActivity, mEntryMeta, new GenLongImageHelper.GenLongImageCallback() {
                        @Override
                        public void onGenLongImageFinished(File imageFile) {
                            Intent intent = new Intent(mContext, LongImagePreviewActivity.class);
                            intent.putExtra("image_url", Uri.fromFile(imageFile));
                            intent.putExtra("note_id", mEntryMeta.getEntryId());
                            startActivity(intent);
                        }
                    });

                    helper.genLongImage();
                } else if (mEntryMeta.isMyData()) {
                    // 请求生成新的分享地址
                    if (requestCode == 12) {
                        // Request code 12 opens group sharing with the entry id and does not
                        // publish a link.
                        Intent intent = new Intent(mActivity, YDocShareToGroupActivity.class);
                        intent.putExtra("noteid", mEntryMeta.getEntryId());
                        startActivity(intent);
                    } else if (requestCode != 0) {
                        // Any other non-zero code asks the server for a share link, sending the
                        // publish type derived from the code and the current permission state.
                        // Code 0 does nothing here.
                        mPublishTask = mYNote.getTaskManager().publishShare(mEntryMeta,
                                requestCode,
                                new PublishShareTask.PublishShareRequestCallback() {
                                    @Override
                                    public void onPublishShareFinished(PublishShareResult result) {
                                        mActivity.dismissDialog(YDocDialogUtils.LoadingDialog.class);
                                        mPublishTask = null;

                                        String publicUrl = null;
                                        if (result != null) {
                                            publicUrl = result.getUrl();
                                        }
                                        if (publicUrl != null) {
                                            EntryShareListener.this.updateSharePermission(result);
                                            // The request code passed on is the one carried back
                                            // in the result, not the one captured when the request
                                            // was made.
                                            share(publicUrl, result.getRequestCode());
                                        } else {
                                            // A null result or a result without a URL ends with
                                            // this toast, and nothing is shared.
                                            UIUtilities.showToast(getContext(), R.string.generating_link_failed);
                                        }
                                    }
                                }, convertShareTypeToPublishType(requestCode),mSharePermissionState);
                        // The loading dialog is shown after the request has been started. The
                        // callback above dismisses it.
                        mActivity.showDialog(YDocDialogUtils.LoadingDialog.class);
                    }
                } else {
                    // For entries that are not the user's own, the existing public URL is reused
                    // and no request is made. An empty URL shares nothing, but the statistics
                    // below are still recorded.
                    String publicUrl = mEntryMeta.getPublicUrl();
                    if (!TextUtils.isEmpty(publicUrl)) {
                        share(publicUrl, requestCode);
                    }

                    mLogRecorder.addTime("ShareMyShareTimes");
                    mLogReporter.addLog(LogType.ACTION, "ShareMyShare");
                }
            }
        }
        
        /**
         * The stored state is replaced only when the result carries permissions, and the change is
         * pushed into the open dialog. The write goes to the outer field, so later publishes send
         * these permissions.
         */
        protected void updateSharePermission(PublishShareResult result) {
            if (result.getPermissionState() != null) {
                mSharePermissionState = result.getPermissionState();
                updateSharePermissionSetting(mSharePermissionState);
            }
        }
        
        /**
         * Builds the payload for doSharing. Domain 0 uses the display title and the summary, while
         * other domains use the name for both title and description.
         */
        private void share (String publicUrl, int requestCode) {
            SharerObject params = new SharerObject();
            params.id = mEntryMeta.getEntryId();
            params.domain = mEntryMeta.getDomain();
            params.isDirectory = mEntryMeta.isDirectory();

            if (mEntryMeta.getDomain() == 0) {
                params.title = YdocUtils.getShowingNoteTitleInViewOrEditPage(mEntryMeta.getName());
                params.description = mEntryMeta.getSummary();
            } else {
                params.title = mEntryMeta.getName();
                params.description = mEntryMeta.getName();
            }
            // Without a thumbnail maker, the fallback image is a folder icon for directories, a
            // note icon for domain 0, a table icon for domain 2, and otherwise an icon looked up
            // from the file name.
            if (mThumbnailMaker != null) {
                params.thumbBitmap = mThumbnailMaker.getThumbnail();
            } else {
                int thumbnailResId;
                if (mEntryMeta.isDirectory()) {
                    thumbnailResId = R.drawable.ydoc_folder_l;
                } else {
                    switch (mEntryMeta.getDomain()) {
                        case 0:
                            thumbnailResId = R.drawable.ydoc_note_l;
                            break;
                        case 2:
                            thumbnailResId = R.drawable.ydoc_table_l;
                            break;
                        default:
                            thumbnailResId = FileUtils.getYdocBigTypeResouceId(mEntryMeta.getName());
                            break;
                    }
                }
                params.thumbBitmap = ImageUtils.getBitmapFromRes(thumbnailResId);
            }
            params.url = publicUrl;
            // This goes through this class's doSharing override, so the share statistics are
            // recorded after the base dispatch.
            doSharing(params, requestCode);
        }

        @Override
        public void onSharePermissionChange(SharePermissionState permissionState) {
            if (mEntryMeta.isDirty()) {
                UIUtilities.showToast(getContext(), R.string.ydoc_share_dirty_notice);
            } else {
                if (mYNote.checkNetworkAvailable()) {
                    mPublishTask = mYNote.getTaskManager().publishShare(mEntryMeta, 8,
                            new PublishShareTask.PublishShareRequestCallback() {
                                @Override
                                public void onPublishShareFinished(PublishShareResult result) {
                                    mActivity.dismissDialog(YDocDialogUtils.LoadingDialog.class);
                                    mPublishTask = null;

                                    if (result != null && result.isSuccess()) {
                                        EntryShareListener.this.updateSharePermission(result);
                                    } else {
                                        UIUtilities.showToast(getYNoteActivity(), R.string.update_permission_failed);
                                    }
                                }
                            }, convertShareTypeToPublishType(8),permissionState);
                    mActivity.showDialog(YDocDialogUtils.LoadingDialog.class);
                }
            }
        }
    };

    /**
     * Mirrors EntryShareListener for a NoteMeta. The id comes from getNoteId, the item is never a
     * directory, and the title is always the display title. The OnShareTypeClickListener is not
     * notified.
     */
    private class NoteShareListener implements ThirdPartyShareDialogFragment.ThirdPartyShareListener {

        private NoteMeta mEntryMeta;

        public NoteShareListener(final NoteMeta meta) {
            mEntryMeta = meta;
        }

        @Override
        public void onThirdPartyShare(ThirdPartyShareDialogFragment shareDialogFragment,
                                      int requestCode) {
            shareDialogFragment.dismiss();
            if (mEntryMeta.isDirty()) {
                UIUtilities.showToast(getContext(), R.string.ydoc_share_dirty_notice);
            } else {
                if (13 == requestCode) {
                    // Same long image flow as for entries, keyed by the note id.
                    GenLongImageHelper helper = new GenLongImageHelper(mActivity, mEntryMeta, new GenLongImageHelper.GenLongImageCallback() {
                        @Override
                        public void onGenLongImageFinished(File imageFile) {
                            Intent intent = new Intent(mContext, LongImagePreviewActivity.class);
                            intent.putExtra("image_url", Uri.fromFile(imageFile));
                            intent.putExtra("note_id", mEntryMeta.getNoteId());
                            startActivity(intent);
                        }
                    });

                    helper.genLongImage();
                } else if (mEntryMeta.isMyData()) {
                    // 请求生成新的分享地址
                    if (requestCode == 12) {
                        // Request code 12 opens group sharing with the note id.
                        Intent intent = new Intent(mActivity, YDocShareToGroupActivity.class);
                        intent.putExtra("noteid", mEntryMeta.getNoteId());
                        startActivity(intent);
                    } else if (requestCode != 0) {
                        // Other non-zero codes on the user's own notes publish a link with the
                        // current permission state. Code 0 does nothing.
                        mPublishTask = mYNote.getTaskManager().publishShare(mEntryMeta,
                                requestCode,
                                new PublishShareTask.PublishShareRequestCallback() {
                                    @Override
                                    public void onPublishShareFinished(PublishShareResult result) {
                                        mActivity.dismissDialog(YDocDialogUtils.LoadingDialog.class);
                                        mPublishTask = null;

                                        String publicUrl = null;
                                        if (result != null) {
                                            publicUrl = result.getUrl();
                                        }
                                        if (publicUrl != null) {
                                            NoteShareListener.this.updateSharePermission(result);
                                            // As in the entry listener, the request code passed on
                                            // comes from the result.
                                            share(publicUrl, result.getRequestCode());
                                        } else {
                                            UIUtilities.showToast(getContext(), R.string.generating_link_failed);
                                        }
                                    }
                                }, convertShareTypeToPublishType(requestCode),mSharePermissionState);
                        mActivity.showDialog(YDocDialogUtils.LoadingDialog.class);
                    }
                } else {
                    // For notes that are not the user's own, the stored public URL is reused. The
                    // statistics are recorded even when that URL is empty and nothing is shared.
                    String publicUrl = mEntryMeta.getPublicUrl();
                    if (!TextUtils.isEmpty(publicUrl)) {
                        share(publicUrl, requestCode);
                    }

                    mLogRecorder.addTime("ShareMyShareTimes");
                    mLogReporter.addLog(LogType.ACTION, "ShareMyShare");
                }
            }
        }

        /**
         * Replaces the shared permission state only when the server returned one, then refreshes
         * the dialog.
         */
        protected void updateSharePermission(PublishShareResult result) {
            if (result.getPermissionState() != null) {
                mSharePermissionState = result.getPermissionState();
                updateSharePermissionSetting(mSharePermissionState);
            }
        }

        /**
         * Notes always use the display title and the summary. Without a thumbnail maker they all
         * get the same generic drawable.
         */
        private void share (String publicUrl, int requestCode) {
            SharerObject params = new SharerObject();
            params.id = mEntryMeta.getNoteId();
            params.domain = mEntryMeta.getDomain();
            params.isDirectory = false;
            params.title = YdocUtils.getShowingNoteTitleInViewOrEditPage(mEntryMeta.getTitle());
            params.description = mEntryMeta.getSummary();
            if (mThumbnailMaker != null) {
                params.thumbBitmap = mThumbnailMaker.getThumbnail();
            } else {
                int thumbnailResId;
                thumbnailResId = R.drawable.ydoc_other_l;
                params.thumbBitmap = ImageUtils.getBitmapFromRes(thumbnailResId);
            }
            params.url = publicUrl;
            doSharing(params, requestCode);
        }

        @Override
        public void onSharePermissionChange(SharePermissionState permissionState) {
            if (mEntryMeta.isDirty()) {
                UIUtilities.showToast(getContext(), R.string.ydoc_share_dirty_notice);
            } else {
                if (mYNote.checkNetworkAvailable()) {
                    mPublishTask = mYNote.getTaskManager().publishShare(mEntryMeta, 8,
                            new PublishShareTask.PublishShareRequestCallback() {
                                @Override
                                public void onPublishShareFinished(PublishShareResult result) {
                                    mActivity.dismissDialog(YDocDialogUtils.LoadingDialog.class);
                                    mPublishTask = null;

                                    if (result != null && result.isSuccess()) {
                                        NoteShareListener.this.updateSharePermission(result);
                                    } else {
                                        UIUtilities.showToast(getYNoteActivity(), R.string.update_permission_failed);
                                    }
                                }
                            }, convertShareTypeToPublishType(8),permissionState);
                    mActivity.showDialog(YDocDialogUtils.LoadingDialog.class);
                }
            }
        }
    };

    /**
     * Receives the result of the password verification started with request code 40 in
     * CheckEncryptTask.onPostExecute.
     */
    @Override
    protected void onModuleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 40:
                if (Activity.RESULT_OK == resultCode) { //  验证解锁密码成功后执行分享操作
                    // Posting defers reopening the dialog until the current result callback has
                    // returned. Cancelled or failed verification opens nothing.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCheckEncryptTask != null) {
                                YDocEntryMeta showingMeta = mCheckEncryptTask.getCheckedMeta();
                                showSharingDialog(showingMeta);
                            }
                        }
                    });
                }
                break;

            default:
                break;

        }
        // The base handler runs for every request code, including 40.
        super.onModuleResult(requestCode, resultCode, data);
    }

    /**
     * Reuses onDestory so a new share starts with no pending publish request or encryption check
     * from a previous one.
     */
    private void prepareAndClean() {
        onDestory();
    }

    /**
     * Lets a caller react when a share type is picked. Only EntryShareListener invokes it.
     */
    public interface OnShareTypeClickListener {
        public void onShareTypeClick();
    }

    /**
     * Null by default, and in that case no callback is made.
     */
    private OnShareTypeClickListener mOnShareTypeClickListener = null;

    public void setOnShareTypeClickListener(OnShareTypeClickListener onShareTypeClickListener) {
        mOnShareTypeClickListener = onShareTypeClickListener;
    }

    @Override
    public void onDestory() {
        if (mPublishTask != null) {
            mPublishTask.cancel();
            mPublishTask = null;
        }
        ThreadUtils.cleanAsyncTask(mCheckEncryptTask);
        super.onDestory();
    }
}
