/*
 * Runs a two-screen scan-text flow. onCreate reads the source image URI, the result URI and the
 * detected points from the launching intent into the shared ScanTextProcessContext singleton, then
 * adds ScanTextFragment to the container. gotoOcrImageRectifyFragment adds or re-shows the rectify
 * fragment over it, and the two back methods hide it again, one of them also asking the binary
 * fragment to reload its image. mCurrentFragment tracks the visible screen, so back presses and
 * the action-bar home button go to that fragment's dispatchBackPress. onDestroy destroys the
 * shared singleton, which deletes its temporary files.
 */
package com.youdao.note.scantext;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.BaseImageResoueceNoteActivity;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

import java.io.FileNotFoundException;

public class ScanTextNoteActivity extends BaseImageResoueceNoteActivity {
    /**
     * Intent extra key for an int array of detected points; initIntent stores the array in the
     * shared context as is, even when it is null.
     */
    public static final String KEY_REALTIME_DETECT_POINTS = "com.youdao.note.image.realtime_detect_points";
    public static final int REQUEST_CODE_IMAGE_PROCESS = 0x100;
    /**
     * Decode bound for width: the default screen width scaled by 10/9, minus 20 dp in pixels,
     * capped at 1600. With a width of 1080 and 20 dp converting to 60 pixels, this gives 1200 - 60
     * = 1140.
     */
    public static final int IMAGE_WIDTH = Math.min(YNoteApplication.DEFAULT_SCREEN_WIDTH * 10 / 9
            - ScreenUtils.dip2px(YNoteApplication.getInstance(), 20.0F), 1600);
    /**
     * Decode bound for height: the default screen height minus 20 dp, also capped at 1600.
     * getBitmapFromUriForScreenSize swaps the two bounds for sideways images.
     */
    public static final int IMAGE_HEIGHT = Math.min(YNoteApplication.DEFAULT_SCREEN_HEIGHT
            - ScreenUtils.dip2px(YNoteApplication.getInstance(), 20.0F), 1600);
    /**
     * Created once in initFragment and kept for the life of the activity; it receives
     * image-process results and image reload requests.
     */
    private ScanTextFragment mBinaryImageFragment;
    /**
     * Created on the first gotoOcrImageRectifyFragment call and afterwards only hidden or shown,
     * never removed here.
     */
    private ScanTextRectifyFragment mOcrImageRectifyFragment;
    private Uri mImageUri;
    private Uri mResultUri;
    protected ScanTextProcessContext mScanTextProcessContext;

    /**
     * Fragment that handles back presses. It starts as the binary fragment and is switched by
     * gotoOcrImageRectifyFragment and backToBinaryImageFragmentWithDealWithoutImage.
     */
    private BaseScanTextFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is fetched before initIntent, which writes the intent values into it.
        mScanTextProcessContext = ScanTextProcessContext.getInstance();
        setContentView(R.layout.activity_scan_text_note);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initaActionBar();
        initIntent();
        // initIntent runs before initFragment so the shared context already holds the URIs when
        // the first fragment is added.
        initFragment();
    }

    private void initFragment() {
        Fragment f = new ScanTextFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.container, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
        mBinaryImageFragment = (ScanTextFragment) f;
        mCurrentFragment = mBinaryImageFragment;
    }

    private void initaActionBar() {
        ActionBar bar = getActionBar();
        bar.setTitle(R.string.btn_back);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Public because ScanTextRectifyFragment calls it again when getImageUri returns null.
     */
    public void initIntent() {
        Intent intent = getIntent();
        mImageUri = intent.<Uri>getParcelableExtra("com.youdao.note.image.IMAGE_URI");
        mResultUri = intent.<Uri>getParcelableExtra("com.youdao.note.image.RESULT_IMAGE_URI");
        int[] detectedPoints = intent.getIntArrayExtra(KEY_REALTIME_DETECT_POINTS);
        // Without a source image there is nothing to scan, so the user sees a toast and the
        // activity finishes.
        if (mImageUri == null) {
            Toast.makeText(this, R.string.get_image_error, Toast.LENGTH_SHORT).show();
            finish();
        }
        mScanTextProcessContext.setImageUri(mImageUri);
        mScanTextProcessContext.setResultImageUri(mResultUri);
        mScanTextProcessContext.setDetectedPoints(detectedPoints);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK counts as success and any other result code, including cancel, counts as
        // failure; both go to the binary fragment.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PROCESS:
                if (resultCode == RESULT_OK) {
                    mBinaryImageFragment.imageProcessSuccess();
                } else {
                    mBinaryImageFragment.imageProcessFailed();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public Uri getImageUri() {
        return mImageUri;
    }

    /**
     * Hides the rectify screen, then asks the binary fragment to load the image that the rectify
     * step left in the shared context.
     */
    public void backToBinaryImageFragmentWithDealWithImage() {
        backToBinaryImageFragmentWithDealWithoutImage();
        mBinaryImageFragment.setImage();
    }

    public void backToBinaryImageFragmentWithDealWithoutImage() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Requires that gotoOcrImageRectifyFragment has already created the fragment. Hiding
        // rather than removing lets the next gotoOcrImageRectifyFragment reuse the same instance.
        transaction.hide(mOcrImageRectifyFragment);
        transaction.commit();
        mCurrentFragment = mBinaryImageFragment;
    }

    public void gotoOcrImageRectifyFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mOcrImageRectifyFragment == null) {
            mOcrImageRectifyFragment = new ScanTextRectifyFragment();
            transaction.add(R.id.container, mOcrImageRectifyFragment);
            // Only the first add goes on the back stack; later calls just show the hidden fragment
            // and add no entry.
            transaction.addToBackStack(null);
        } else {
            transaction.show(mOcrImageRectifyFragment);
        }
        transaction.commit();
        mCurrentFragment = mOcrImageRectifyFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScanTextProcessContext.destroyInstance();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called; the visible fragment decides what back does.
        mCurrentFragment.dispatchBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up/home button behaves exactly like the back key.
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    public Bitmap getBitmapFromUriForScreenSize(Uri imageUri) {
        Bitmap image = null;
        // An angle of 90 or 270 means the stored pixels are sideways, so the bounds are swapped.
        // For example, 90 % 180 = 90 selects the swapped call.
        int rotationAngle = ImageUtils.getOrientationDegree(imageUri.getPath());
        try {
            if (rotationAngle % 180 == 0) {
                image = ImageUtils.getBitmapFromUri(imageUri, IMAGE_WIDTH, IMAGE_HEIGHT, true);
            } else {
                image = ImageUtils.getBitmapFromUri(imageUri, IMAGE_HEIGHT, IMAGE_WIDTH, true);
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged and null is returned; the rectify fragment's loader treats
            // null as a load failure.
            L.e(this, e.toString());
        }
        return image;
    }

}
