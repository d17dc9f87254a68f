/*
 * Produces a long image of a note in two network steps and hands the downloaded file to a
 * GenLongImageCallback. genLongImage requests the image's URL and size while a cancelable progress
 * dialog is shown, and pullLongImage downloads the image into the temp cache. When the result is
 * marked larger and Wi-Fi is not available, the progress dialog is dismissed and a confirmation
 * that shows the size asks before downloading. The two steps share one progress dialog, and its
 * cancel callback is switched to whichever task is running.
 */
package com.youdao.note.logic;

import android.content.DialogInterface;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.GetLongImageResult;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.fragment.dialog.ProgressCancelEnableDialog;
import com.youdao.note.task.network.GetLongImageUrlTask;
import com.youdao.note.task.network.PullFileByUrlTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.File;

public class GenLongImageHelper {
    private YNoteApplication mYNote = YNoteApplication.getInstance();
    private YNoteActivity mContext;
    private String mNoteId;
    private boolean mIsMyShare;
    private ProgressCancelEnableDialog mGenLongImageDialog;
    private GenLongImageCallback mCallback;
    
    /**
     * isMyShare is the negation of isMyData on the entry or note, so it is true for data that is
     * not the user's own.
     */
    private GenLongImageHelper(YNoteActivity context, String noteId, boolean isMyShare, 
            GenLongImageCallback callback) {
        mNoteId = noteId;
        mIsMyShare = isMyShare;
        mContext = context;
        mCallback = callback;
        mGenLongImageDialog = new ProgressCancelEnableDialog(mContext, 
                mContext.getResources().getString(R.string.loading_for_gen_long_image));
    }
    
    public GenLongImageHelper(YNoteActivity context, YDocEntryMeta entryMeta, 
            GenLongImageCallback callback) {
        this(context, entryMeta.getEntryId(), !entryMeta.isMyData(), callback);
    }
    
    public GenLongImageHelper(YNoteActivity context, NoteMeta noteMeta, 
            GenLongImageCallback callback) {
        this(context, noteMeta.getNoteId(), !noteMeta.isMyData(), callback);
    }
    
    public void genLongImage() {
        GetLongImageUrlTask task = new GetLongImageUrlTask(mNoteId, mIsMyShare) {

            @Override
            protected void onPostExecute(GetLongImageResult result) {
                // A cancelled dialog means the user stopped the request, so the result is ignored
                // and the dialog is only dismissed, with no toast.
                if (!mGenLongImageDialog.isCancelled()) {
                    if (result != null) {
                        // A large image with no Wi-Fi goes through confirmation; otherwise the
                        // download starts at once with the progress dialog still showing, which is
                        // why isReshowDialog is false.
                        if (result.isLarger() && !mYNote.isWifiAvailable()) {
                            mGenLongImageDialog.dismiss();
                            showDownloadConfirmDialog(result);
                        } else {
                            pullLongImage(result, false);
                        }
                    } else {
                        mGenLongImageDialog.dismiss();
                        UIUtilities.showToast(mContext, R.string.gen_long_image_fail);
                    }
                } else {
                    mGenLongImageDialog.dismiss();
                }
            }
            
        };
        task.execute();
        // Until pullLongImage replaces it, cancelling the dialog cancels the URL request.
        mGenLongImageDialog.setCallback(new ProgressCancelEnableDialog.Callback() {
            @Override
            public void onCanceled() {
                task.cancel();
            }
        });
        mGenLongImageDialog.show();
    }
    
    private void pullLongImage(GetLongImageResult result, boolean isReshowDialog) {
        String SCAN_RESULT_TMP_FILE_FORMAT = "long_image_share_%s.jpg";
        // The current time in milliseconds goes into the name, so each call writes a new file
        // named long_image_share_<millis>.jpg.
        String filePath = mYNote.getDataSource().getTempFileCache().getAbsolutePath(
                String.format(SCAN_RESULT_TMP_FILE_FORMAT,
                        Long.valueOf(System.currentTimeMillis())));
        PullFileByUrlTask task = new PullFileByUrlTask(result.getUrl(), filePath) {

            @Override
            protected void onPostExecute(File f) {
                // The dialog is dismissed on every outcome. The callback runs only when not
                // cancelled and the file exists; a missing file gives a failure toast, and a
                // cancelled download gives nothing.
                mGenLongImageDialog.dismiss();
                if (!mGenLongImageDialog.isCancelled()) {
                    if (f != null && f.exists()) {
                        if (mCallback != null) {
                            mCallback.onGenLongImageFinished(f);
                        }
                    } else {
                        UIUtilities.showToast(mContext, R.string.gen_long_image_fail);
                    }
                }
            }
            
        };
        task.execute();
        // Replaces the earlier callback, so cancelling now stops the download instead of the
        // finished URL request.
        mGenLongImageDialog.setCallback(new ProgressCancelEnableDialog.Callback() {
            @Override
            public void onCanceled() {
                task.cancel();
            }
        });
        // Only the confirmation path reshows the dialog, because genLongImage dismissed it before
        // asking.
        if (isReshowDialog) {
            mGenLongImageDialog.show();
        }
    }
    
    private void showDownloadConfirmDialog(final GetLongImageResult result) {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(mContext);
        builder.setMessage(StringUtils.formatString(R.string.download_long_image_warning,
                StringUtils.formatFileSize(result.getSize())));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pullLongImage(result, true);
            }
        });
        // Choosing cancel only closes the dialog: nothing is downloaded and the callback is never
        // called.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    public interface GenLongImageCallback {
        public void onGenLongImageFinished(File image);
    }
}
