/*
 * Invisible activity that shares a link with title, description and thumbnail to QQ or Qzone.
 * onCreate copies these extras into fields and starts the share at once through
 * QQUtils.QQShareReceptor. The result comes back through onActivityResult to
 * Tencent.onActivityResultData, which reports it to mIUiListener. Only a successful share records
 * a share counter and an action log, named for a folder or a file. Error also shows a toast, and
 * every outcome finishes the activity.
 */
package com.youdao.note.qqapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.log.LogType;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.QQUtils;
import com.youdao.note.yz.R;

public class ShareToQQActivity extends YNoteActivity {
    public final static String KEY_TITLE = "title";
    public final static String KEY_URL = "url";
    public final static String KEY_DESCRIPTION = "description";
    public final static String KEY_THUMB_BITMAP = "thunb_bitmap";
    public final static String KEY_IS_QZONE = "is_qzone";
    public final static String KEY_IS_DIR = "is_dir";

    public String mTitle;
    public String mUrl;
    public String mDescription;
    public Bitmap mThumbBitmap;
    public boolean mIsQzone;
    public boolean mIsDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        getActionBar().hide();
        handleIntent();
        sendToShare();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(KEY_URL);
        mTitle = intent.getStringExtra(KEY_TITLE);
        mDescription = intent.getStringExtra(KEY_DESCRIPTION);
        // The thumbnail arrives as a Parcelable Bitmap extra; if it is missing, the field is null.
        mThumbBitmap = intent.getParcelableExtra(KEY_THUMB_BITMAP);
        mIsQzone = intent.getBooleanExtra(KEY_IS_QZONE, false);
        // Only decides which counter and log name are recorded on success; it does not change what
        // is shared.
        mIsDir = intent.getBooleanExtra(KEY_IS_DIR, false);
    }

    private void sendToShare() {
        new QQUtils.QQShareReceptor()
            .setUrl(mUrl)
            .setTitle(mTitle)
            .setDescription(mDescription)
            .setThumb(mThumbBitmap)
            .share(mIsQzone, this, mIUiListener);
    }

    public IUiListener mIUiListener = new IUiListener() {

        @Override
        public void onError(UiError paramUiError) {
            UIUtilities.showToast(ShareToQQActivity.this, R.string.qq_share_failed);
            finish();
        }

        @Override
        public void onComplete(Object paramObject) {
            L.d(this, "qq share onComplete");
            // Runs on success only, so errors and cancels record nothing. mIsDir selects the
            // folder or the file names for both the counter and the action log.
            mLogRecorder.addTime(
                    mIsDir
                    ? "ShareFolderTimes"
                    : "ShareFileTimes");
            mLogReporter.addLog(
                    LogType.ACTION,
                    mIsDir
                    ? "ShareFolder"
                    : "ShareFile");
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // QQ and Qzone share request codes
        case 10103:
        case 10104:
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
