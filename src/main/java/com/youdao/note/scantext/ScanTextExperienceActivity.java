/*
 * Starts text scanning in one of two ways: it shows a bundled sample image for a first-time trial,
 * or it passes a captured photo straight on to ScanTextNoteActivity. onCreate reads the image
 * Uris, detected points and trial flag from the intent. In trial mode, the button writes the
 * sample to the image Uri's path before launching processing. The result from ScanTextNoteActivity
 * is forwarded to this activity's caller before it finishes.
 */
package com.youdao.note.scantext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.IOException;

public class ScanTextExperienceActivity extends YNoteActivity {

    public static final String IS_EXPERIENCE_SCAN_TEXT = "is_experience_scan_text";
    private ImageView mImageView;
    private Button mStartExperienceButton;

    private Uri mImageUri;
    private Uri mResultUri;
    private int[] mDetectedPoints;
    private Bitmap mImage;

    private boolean mIsExperienceScanText; //是否初次体验

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_text_experience);
        initView();

        mImageUri = getIntent().getParcelableExtra("com.youdao.note.image.IMAGE_URI");
        mResultUri = getIntent().getParcelableExtra("com.youdao.note.image.RESULT_IMAGE_URI");
        mDetectedPoints = getIntent().getIntArrayExtra("com.youdao.note.image.realtime_detect_points");
        mIsExperienceScanText = getIntent().getBooleanExtra(IS_EXPERIENCE_SCAN_TEXT, false);

        // There are three cases: a trial shows the sample, an existing source file goes straight
        // to processing, and otherwise a toast is shown and the activity closes.
        if (mIsExperienceScanText) {
            mImage = ImageUtils.getBitmapFromRes(R.drawable.scan_text_experience_image);
            mImageView.setImageBitmap(mImage);
            mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener keeps running until the view has a real width, then sizes the
                    // view once and removes itself.
                    if (mImageView.getWidth() > 0) {
                        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                        // Height is 4:3 to the width, cut to 85% when the screen isn't taller. For
                        // example, width 1080 gives 1440, or 1224 if the screen height is 1440 or
                        // less.
                        if (YNoteApplication.DEFAULT_SCREEN_HEIGHT <= mImageView.getWidth() * 4 / 3) {
                            params.height = (int)(mImageView.getWidth() * 4 / 3 * 0.85);
                        } else {
                            params.height = mImageView.getWidth() * 4 / 3;
                        }
                        mImageView.setLayoutParams(params);

                        mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else if (mImageUri != null && FileUtils.exist(mImageUri)) {
            beginImageProcess();
        } else {
            UIUtilities.showToast(this, R.string.cannot_find_photo);
            finish();
        }
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.experiencr_image);
        mStartExperienceButton = (Button) findViewById(R.id.start_experience);
        mStartExperienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The sample is written to mImageUri's path, the same Uri that
                    // beginImageProcess hands on. An IOException skips both processing and
                    // recycling.
                    ImageUtils.saveBitmap(mImageUri.getPath(), mImage);
                    beginImageProcess();
                    recycleImage();
                } catch (IOException e) {
                    UIUtilities.checkException(getApplicationContext(), e);
                }

            }
        });
    }


    /**
     * This runs after a one-second delay on a Handler for the calling thread. The ImageView is
     * cleared before recycle so it no longer references the freed bitmap.
     */
    protected void recycleImage() {
        // 延迟一秒后释放图片
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageView.setImageBitmap(null);
                mImage.recycle();
                mImage = null;
            }
        }, 1000);
    }

    void beginImageProcess() {
        Intent intent = new Intent(this, ScanTextNoteActivity.class);
        intent.putExtra("com.youdao.note.image.IMAGE_URI", mImageUri);
        intent.putExtra("com.youdao.note.image.RESULT_IMAGE_URI", mResultUri);
        intent.putExtra("com.youdao.note.image.realtime_detect_points", mDetectedPoints);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SCAN_TEXT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity finishes whatever the request code; for SCAN_TEXT, the result code and data
        // are passed through to the caller.
        switch (requestCode) {
        case ActivityConsts.REQUEST_CODE.SCAN_TEXT:
            setResult(resultCode, data);
            finish();
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK rather than a cancel.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
