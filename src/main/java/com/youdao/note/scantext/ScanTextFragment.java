/*
 * Shows a scanned photo while it is turned into a processed image, then lets the user accept, edit
 * or send it. onCreateView loads the source image at screen size with the scan animation running.
 * It also starts ImageProcessService, which writes to the binary image Uri and reports back
 * through a pending result with request code 256. imageProcessSuccess calls binaryCompleted, which
 * loads that file off the main thread; dispatchBinarizationImage then shows it, enables OK and
 * Edit and ends the animation. setImage reruns enhancement from the rectified image through
 * startBinarization. All image Uris and bitmaps are read from and stored in
 * ScanTextProcessContext.
 */
package com.youdao.note.scantext;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.activity2.BaseImageResoueceNoteActivity;
import com.youdao.note.log.LogType;
import com.youdao.note.task.network.largeresource.UploadOcrDataTask;
import com.youdao.note.tool.img.ColorImageEnhancer;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * The class implements the upload listener so handleResponse receives the outcome of the zip
 * upload started from the menu.
 */
public class ScanTextFragment extends BaseScanTextFragment implements UploadOcrDataTask.onHandleResponseListener {

    private ImageView mPreviewImageView;
    private View mOKButton;
    private View mEditButton;
    private BinaryScanView mBinaryScanView;

    /**
     * These tasks are kept so onDestroy can cancel them.
     */
    private AsyncTask<Void, Void, Boolean> mImageBinaryTask;
    private AsyncTask<Void, Void, Bitmap> mImageLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntent must run before onCreateView, which reads the image Uris from the context.
        initIntent();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_text, container, false);
        initView(rootView);
        // Order matters: initView creates the scan view and buttons that loadData and later
        // callbacks use, and processing starts only after the preview is set.
        loadData();
        startImageProcessing();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the menu with one whose title view, when tapped, zips and sends the three
        // images.
        menu.clear();
        inflater.inflate(R.menu.image_preview_menu, menu);
        TextView textView = ((TextView)menu.findItem(R.id.menu_image).getActionView().findViewById(org.xwalk.core.R.id.title));
        textView.setText(R.string.send_image);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtilities.showToast(getActivity(), R.string.start_send_result);
                ZipFileAsyncTask zipTask = new ZipFileAsyncTask();
                zipTask.execute();

            }
        });
    }

    private void initIntent() {
        // The activity's initIntent is called only when the context has no image Uri yet.
        if (mScanTextProcessContext.getImageUri() == null) {
            ((ScanTextNoteActivity)getActivity()).initIntent();
        }
    }

    private void loadData() {
        Bitmap bitmap = null;
        // On OutOfMemoryError the bitmap stays null, so after gc and finish, dispatchImageLoaded
        // still runs and shows the error toast.
        try {
            bitmap = ((ScanTextNoteActivity)getActivity()).getBitmapFromUriForScreenSize(mScanTextProcessContext.getImageUri());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            UIUtilities.showToast(getActivity(), R.string.out_of_memory_tip);
            System.gc();
            finish();
        }
        dispatchImageLoaded(bitmap);

    }

    protected void dispatchImageLoaded(Bitmap result) {
        // A null image leaves the scan animation hidden and the buttons disabled.
        if (result == null) {
            UIUtilities.showToast(getActivity(), R.string.error_scanimage);
            return;
        }
        mScanTextProcessContext.setImage(result);
        mPreviewImageView.setImageBitmap(result);
        mBinaryScanView.setScanMode(BinaryScanView.SCAN_DOWN);
        mBinaryScanView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the context's current image and reruns enhancement; it does nothing if there is no
     * image.
     */
    public void setImage() {
        Bitmap image = mScanTextProcessContext.getImage();
        if (image != null) {
            mPreviewImageView.setImageBitmap(image);
            startBinarization();
        }
    }

    private void initView(View rootView) {
        mPreviewImageView = (ImageView) rootView.findViewById(R.id.image_preview);
        mBinaryScanView = new BinaryScanView(getActivity());
        mBinaryScanView.setVisibility(View.GONE);
        ((FrameLayout) rootView.findViewById(R.id.image_layout)).addView(mBinaryScanView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mOKButton = rootView.findViewById(R.id.ok);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs the binary output file; without it, the tap does nothing.
                if(FileUtils.exist(mScanTextProcessContext.getBinaryImageUri())) {
                    // An existing rectified file is counted and logged as a correction, and
                    // isRotate as a rotation, before saving.
                    if (FileUtils.exist(mScanTextProcessContext.getRectifyImageUri())) {
                        mLogReporter.addLog(LogType.ACTION, "ScanCorrect");
                        mLogRecorder.addScanCorrectTimes();
                    }
                    if(mScanTextProcessContext.isRotate()) {
                        mLogRecorder.addScanRotateTimes();
                        mLogReporter.addLog(LogType.ACTION, "ScanRotate");
                    }
                    ((BaseImageResoueceNoteActivity)getActivity()).saveImageAndComplete(mScanTextProcessContext.getBinaryImageUri(), mScanTextProcessContext.getResultImageUri());
                }
            }
        });
        // Both buttons stay disabled until dispatchBinarizationImage receives a result.
        mOKButton.setEnabled(false);

        mEditButton = rootView.findViewById(R.id.edit_image);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogRecorder.addScanEditTimes();
                mLogReporter.addLog(LogType.ACTION, "ScanEdit");
                dispatchEditImage();
            }
        });
        mEditButton.setEnabled(false);
    }

    protected void dispatchEditImage() {
        ((ScanTextNoteActivity)getActivity()).gotoOcrImageRectifyFragment();
    }

    public void startImageProcessing() {
        Intent sender = new Intent();

        // With request code 256 and FLAG_ONE_SHOT, the service's single sendResult arrives in the
        // activity's onActivityResult under that code.
        PendingIntent pendingIntent = getActivity().createPendingResult(
                256, sender, PendingIntent.FLAG_ONE_SHOT);
        ImageProcessService.start(getActivity(), pendingIntent, mScanTextProcessContext.getImageUri(),
                mScanTextProcessContext.getBinaryImageUri(), mScanTextProcessContext.getDetectedPoints());
    }

    public void startBinarization() {
        // Restarts the scan animation only if it had already finished and hidden itself.
        if(mBinaryScanView.getVisibility() == View.GONE) {
            mBinaryScanView.setScanMode(BinaryScanView.SCAN_DOWN);
            mBinaryScanView.setVisibility(View.VISIBLE);
        }
        mImageBinaryTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // This runs off the main thread and returns false if the enhancer library did not
                // load. Otherwise enhanceFile reads the rectified image path and writes to the
                // binary image path.
                return ColorImageEnhancer.isLoadImageLibSuccess() ? ColorImageEnhancer.enhanceFile(
                        mScanTextProcessContext.getRectifyImageUri().getPath(),
                        mScanTextProcessContext.getBinaryImageUri().getPath())
                        : false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    binaryCompleted();
                } else {
                    binaryFailed();
                }
            }

        };
        mImageBinaryTask.execute();
    }

    public void binaryCompleted() {
        // Uri and activity are captured on the calling thread, so doInBackground works with fixed
        // references.
        final Uri uri = mScanTextProcessContext.getBinaryImageUri();
        final ScanTextNoteActivity activity = (ScanTextNoteActivity) getActivity();
        mImageLoadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap finalBitmap = null;
                try {
                    // On OutOfMemoryError this returns null, which dispatchBinarizationImage
                    // treats as a failure.
                    finalBitmap = activity.getBitmapFromUriForScreenSize(uri);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    finish();
                }
                return finalBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                dispatchBinarizationImage(result);
            }
        };
        mImageLoadTask.execute();
    }

    public void binaryFailed() {
    	dispatchBinarizationImage(null);
    }
    
    protected void dispatchBinarizationImage(Bitmap result) {
    	// A null result, from a load or enhancement failure, shows a toast and closes the screen.
    	if(result == null) {
    		UIUtilities.showToast(getActivity(), R.string.binary_wrong);
    		finish();
    		return;
    	}
    	mOKButton.setEnabled(true);
        mEditButton.setEnabled(true);

        // The context's image is replaced by the result before the mask animation uncovers it.
        mScanTextProcessContext.setImage(result);
        mPreviewImageView.setImageBitmap(result);
        mBinaryScanView.setScanMode(BinaryScanView.COMPLETED);
    }

    @Override
    public void handleResponse(boolean isSuccess) {
        // The zip is deleted whatever the outcome, then a success or failure toast is shown.
        File file = new File(mScanTextProcessContext.getZipPath());
        if(file.exists()) {
            file.delete();
        }
        
        if(isSuccess) {
            UIUtilities.showToast(getActivity(), R.string.send_result_success);
        } else {
            UIUtilities.showToast(getActivity(), R.string.send_result_fail);
        }
    }

    public void imageProcessFailed() {
    }

    public void imageProcessSuccess() {
        binaryCompleted();
    }

    @Override
    public void dispatchBackPress() {
    	// Overrides the base finish-only behaviour by setting RESULT_OK first.
    	setResult(Activity.RESULT_OK);
    	finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the tasks keeps their onPostExecute from touching views after destruction.
        if (mImageBinaryTask != null) {
            mImageBinaryTask.cancel(true);
        }
        if (mImageLoadTask != null) {
            mImageLoadTask.cancel(true);
        }

        // Recycles the preview's drawing cache if one exists and has not already been recycled.
        Bitmap drawingCache = mPreviewImageView.getDrawingCache();
        if(drawingCache != null) {
            if(!drawingCache.isRecycled()) {
                drawingCache.recycle();
            }
            System.gc();
        }
    }
    
    private class ZipFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Writes the primary, rectify and binary images as three entries of one archive.
            String path = mScanTextProcessContext.getNewZipPath();
            ZipOutputStream out = null;
            try {
                out = new ZipOutputStream(new FileOutputStream(new File(path)));
                FileUtils.compressFile(out, "primary.jpg", mScanTextProcessContext.getImageUri());
                FileUtils.compressFile(out, "rectify.jpg", mScanTextProcessContext.getRectifyImageUri());
                FileUtils.compressFile(out, "binary.jpg", mScanTextProcessContext.getBinaryImageUri());
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                new File(path).delete();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                // On success, the archive at the context's zip path is uploaded with this fragment
                // registered as listener.
                UploadOcrDataTask task = new UploadOcrDataTask(mScanTextProcessContext.getZipPath());
                task.registerListener(ScanTextFragment.this);
                task.execute();
            } else {
                UIUtilities.showToast(getActivity(), R.string.zip_file_failed);
            }
        }
        
    }
}
