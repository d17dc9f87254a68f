/*
 * Invisible activity that shares one image to QQ or Qzone. onCreate reads the image URL and Qzone
 * flag from the intent and starts the share at once through QQUtils.QQImageShareReceptor. The
 * result comes back through onActivityResult to Tencent.onActivityResultData, which reports it to
 * mIUiListener. Error shows a toast; error, completion and cancel all finish the activity.
 */
package com.youdao.note.qqapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.social.QQUtils;
import com.youdao.note.yz.R;

public class ShareImageToQQActivity extends YNoteActivity {
    public final static String KEY_IMAGE_URL = "image_url";
    public final static String KEY_IS_QZONE = "is_qzone";

    public String mImageUrl;
    public boolean mIsQzone;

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
        mImageUrl = intent.getStringExtra(KEY_IMAGE_URL);
        // A missing flag defaults to false, so the share does not go to Qzone.
        mIsQzone = intent.getBooleanExtra(KEY_IS_QZONE, false);
    }

    private void sendToShare() {
        new QQUtils.QQImageShareReceptor()
            .setImageUrl(mImageUrl)
            .share(mIsQzone, this, mIUiListener);
    }

    /**
     * Assigned when the activity is constructed, so it already exists when onCreate hands it to
     * share.
     */
    public IUiListener mIUiListener = new IUiListener() {

        @Override
        public void onError(UiError paramUiError) {
            UIUtilities.showToast(ShareImageToQQActivity.this, R.string.qq_share_failed);
            finish();
        }

        @Override
        public void onComplete(Object paramObject) {
            L.d(this, "qq share onComplete");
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
        // Other request codes skip the Tencent callback, but all codes still reach super.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
