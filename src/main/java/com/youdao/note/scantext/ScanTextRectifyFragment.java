/*
 * Shows the source image so the user can adjust its corners and rotate it before text scanning.
 * onCreateView wires the RectifyImageView to the source and rectify URIs from the shared context
 * and starts an AsyncTask that decodes the source at screen size into mImage. Buttons either post
 * messages to the view's menuHandler or rotate mImage locally. When the view reports completion,
 * the rectified file is decoded into the shared context and the activity returns to the binary
 * fragment with the new image. Back hides this fragment without using any result. mImage is
 * exposed through getCurrentBitmap and setCurrentBitmap.
 */
package com.youdao.note.scantext;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youdao.note.ui.imageProcess.ImageProcessCallback;
import com.youdao.note.ui.imageProcess.RectifyImageView;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

public class ScanTextRectifyFragment extends BaseScanTextFragment implements ImageProcessCallback {
    private View mRotateClockwiseButton;
    private View mRotateAntiClockwiseButton;
    private View mRectifyImage;
    /**
     * Screen-size bitmap being edited. doRotate replaces it, and setCurrentBitmap can replace it
     * from outside.
     */
    Bitmap mImage;
    private AsyncTask<Void, Void, Bitmap> mImageLoadTask;
    private boolean mIsRotate = false;
    /**
     * Orientation in degrees, seeded from the image's orientation and kept in 0..270 in steps of
     * 90 by doRotate.
     */
    float mRotate;
    private RectifyImageView mRectifyImageView;
    private ImageView mRetifySelectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
    }

    private void initIntent() {
        // If the activity holds no image URI yet, its intent is read into the shared context
        // again.
        if (((ScanTextNoteActivity) getActivity()).getImageUri() == null) {
            ((ScanTextNoteActivity) getActivity()).initIntent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are attached in onResume, after onCreateView has created the view.
        mRectifyImageView.setCallback(this);
        mRectifyImageView.setFragmentCallback(new RectifyImageView.FragmentCallback() {
            @Override
            public void onRectifyComplete(Bitmap resultBitmap) {
                if (null != resultBitmap) {
                    // The returned bitmap only signals completion. It is recycled, and
                    // rectifyComplete decodes the rectified file from the rectify URI instead.
                    resultBitmap.recycle();
                }
                rectifyComplete();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_text_rectify, container, false);
        initView(view);
        loadData();
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    private void initView(View rootView) {
        // The shared context's image URI must be non-null here, because getPath is called on it.
        mRotate = ImageUtils.getOrientationDegree(mScanTextProcessContext.getImageUri().getPath());

        mRectifyImageView = (RectifyImageView) rootView.findViewById(R.id.image_preview);
        mRectifyImageView.setMRotate(mRotate);
        mRectifyImageView.setMUriForDataSource(mScanTextProcessContext.getImageUri());
        // The same rectify URI that rectifyComplete later decodes.
        mRectifyImageView.setMUriForResult(mScanTextProcessContext.getRectifyImageUri());
        mRectifyImageView.setMDeleteDataSource(false);
        mRectifyImage = rootView.findViewById(R.id.button_rectify);
        mRectifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frees the previous shared working bitmap before completing. setImage(null) then
                // only clears the field, since that bitmap is already recycled.
                if (mScanTextProcessContext.getImage() != null
                        && !mScanTextProcessContext.getImage().isRecycled()) {
                    mScanTextProcessContext.getImage().recycle();
                    mScanTextProcessContext.setImage(null);
                }
                mRectifyImageView.menuHandler.sendEmptyMessage(RectifyImageView.MSG_COMPLETE);
            }
        });
        mRetifySelectAll = (ImageView) rootView.findViewById(R.id.auto_detect_img);
        mRetifySelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRectifyImageView.menuHandler.sendEmptyMessage(RectifyImageView.MSG_AUTO_DETECT);
            }
        });
        mRotateClockwiseButton = rootView.findViewById(R.id.rotate_clockwise);
        mRotateClockwiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRotate(true);
            }
        });
        mRotateAntiClockwiseButton = rootView.findViewById(R.id.rotate_anticlockwise);
        mRotateAntiClockwiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRotate(false);
            }
        });
    }

    protected void doRotate(boolean clockwise) {
        // Ignored until the load task has delivered a bitmap.
        if (mImage == null) {
            return;
        }
        mIsRotate = true;
        float degrees = clockwise ? 90 : -90;
        // Adding 360 keeps the value non-negative before the modulo. From 0, anticlockwise gives
        // (0 - 90 + 360) % 360 = 270, and clockwise from 270 gives 0.
        mRotate = (mRotate + degrees + 360) % 360;
        Matrix mat = new Matrix();
        mat.setRotate(degrees);
        // Rotates the pixels by the single 90-degree step, not by the accumulated mRotate, with
        // filtering enabled.
        Bitmap image = Bitmap.createBitmap(mImage, 0, 0, mImage.getWidth(), mImage.getHeight(), mat, true);
        // The old bitmap is recycled only when a different object came back, so a bitmap still in
        // use is never freed.
        if (image == null || !image.equals(mImage)) {
            if (mImage != null && !mImage.isRecycled()) mImage.recycle();
            mImage = image;
            System.gc();
        }
        mRectifyImageView.setMRotate(mRotate);
        mRectifyImageView.invalidate();
    }


    private void loadData() {
        if (mScanTextProcessContext.getImageUri() != null) {
            loadImage();
        }
    }

    private void loadImage() {
        // A load still running is cancelled so that only the newest task delivers a bitmap.
        if (mImageLoadTask != null) {
            mImageLoadTask.cancel(true);
        }

        // The activity is captured on the main thread for use inside doInBackground.
        final ScanTextNoteActivity activity = (ScanTextNoteActivity) getActivity();
        mImageLoadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    // Running out of memory while decoding is swallowed and yields null, which
                    // dispatchImageLoaded reports as a load error.
                    bitmap = activity.getBitmapFromUriForScreenSize(mScanTextProcessContext.getImageUri());
                } catch (OutOfMemoryError e) {
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                dispatchImageLoaded(bitmap);
            }

            @Override
            protected void onCancelled(Bitmap bitmap) {
                // A bitmap decoded after cancellation is recycled because nothing else holds it.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        };
        mImageLoadTask.execute();
    }


    protected void dispatchImageLoaded(Bitmap image) {
        // Null covers both a missing file and out-of-memory; the user gets a toast and returns to
        // the binary screen.
        if (image == null) {
            UIUtilities.showToast(getActivity(), R.string.error_scanimage);
            dispatchBackPress();
        } else {
            mImage = image;
            mRectifyImageView.setImageBitmap(image);
        }
    }

    private void rectifyComplete() {
        // Decodes the rectified file at screen size. setImage recycles whatever shared bitmap it
        // replaces.
        Bitmap bitmap = ((ScanTextNoteActivity)getActivity())
                .getBitmapFromUriForScreenSize(mScanTextProcessContext.getRectifyImageUri());
        mScanTextProcessContext.setImage(bitmap);
        backToDealWithImage();
    }


    private void backToDealWithImage() {
        // Rotation is reported to the shared context only if the user rotated on this screen.
        if (mIsRotate) {
            mScanTextProcessContext.setIsRotate();
        }
        ((ScanTextNoteActivity) getActivity()).backToBinaryImageFragmentWithDealWithImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a pending load lets its onCancelled recycle the result. The view is then told
        // to cancel its own task.
        if (mImageLoadTask != null) {
            mImageLoadTask.cancel(true);
        }
        System.gc();
        mRectifyImageView.menuHandler.sendEmptyMessage(RectifyImageView.MSG_CANCEL_TASK);
    }

    /**
     * Back returns to the binary screen without passing on a rectified image.
     */
    @Override
    public void dispatchBackPress() {
        ((ScanTextNoteActivity) getActivity()).backToBinaryImageFragmentWithDealWithoutImage();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return mImage;
    }

    @Override
    public void setCurrentBitmap(Bitmap bitmap) {
        mImage = bitmap;
    }

}
