/*
 * Hosts RectifyImageView on the activity's temp image, where the user detects edges and adjusts
 * the outline. The auto-detect and complete buttons post messages to the view's handler, and the
 * view hands the rectified bitmap back through FragmentCallback. That bitmap becomes the current
 * bitmap, and ImageToolFragment replaces this fragment. Setup is spread over three steps:
 * onCreateView finds the view, onActivityCreated wires the buttons and passes file URIs and
 * rotation, and onResume installs the completion callback. Back returns to the tool without
 * changing the bitmap.
 */
package com.youdao.note.fragment.rectification;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.ui.imageProcess.RectifyImageView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

/**
 * 图片矫正页面：边缘侦察和调整，完成后回到图片工具页面
 */
@SuppressWarnings("unchecked")
public class ImageRectifyFragment extends AbsImageFragment<RectifyImageView> {
    private static final String IMAGE_RECTIFY_TMP_FILE_FORMAT = "image_rectify_%s.jpg";

    /**
     * Both URIs are the same temp file, so the rectified result is written over the image it was
     * read from.
     */
    private Uri mUriForDataSource;
    
    private Uri mUriForResult;
    
    /**
     * Orientation in degrees read from the temp file, so the view can draw the image upright
     * before any rectification.
     */
    private float mRotate;
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 清空掉action bar，该Fragment的navigation除了返回本身不需要其余的了
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_rectify, container, false);
        imageView = (RectifyImageView) view.findViewById(R.id.whiteboard_view);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the button wiring and gc are guarded. After an OutOfMemoryError the toast and
        // finish run, and setup below still continues.
        try {
            // 菜单里面的边缘侦察
            findViewById(R.id.auto_detect_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.menuHandler.sendEmptyMessage(RectifyImageView.MSG_AUTO_DETECT);
                }
            });
            // 菜单里面的调整
            findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 标记图片已矫正
                    getImageToolActivity().setIsRectifyImage();
                    // The image is marked as rectified before the view starts the complete step.
                    imageView.menuHandler.sendEmptyMessage(RectifyImageView.MSG_COMPLETE);
                }
            });
            System.gc();
        } catch (OutOfMemoryError e) {
            System.gc();
            final Toast toast = Toast.makeText(getYNoteActivity(), R.string.out_of_memory_tip, Toast.LENGTH_SHORT);
            toast.show();
            finish();
        }
        setHasOptionsMenu(true);

        // Requires the activity's temp URI to be set, since its path is read right away for the
        // orientation.
        mUriForDataSource = getImageToolActivity().getImageTmpUri();
        mUriForResult = getImageToolActivity().getImageTmpUri();
        mRotate = ImageUtils.getOrientationDegree(mUriForDataSource.getPath());
        L.d(this, "mUriForDataSource=" + mUriForDataSource.getPath());
        L.d(this, "mUriForResult=" + mUriForResult.getPath());
        imageView.setCallback(this);
        imageView.setMRotate(mRotate);
        imageView.setMUriForDataSource(mUriForDataSource);
        imageView.setMUriForResult(mUriForResult);
        // The data source is also the result file, so the view is told not to delete its data
        // source.
        imageView.setMDeleteDataSource(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
        // Installed on every resume, replacing any earlier callback, so a completion always
        // reaches this instance.
        imageView.setFragmentCallback(new RectifyImageView.FragmentCallback() {
            @Override
            public void onRectifyComplete(Bitmap bitmap) {
                rectifyComplete(bitmap);
            }
        });
    }

    private void initActionBar() {
        ((YNoteActivity)getActivity()).setYNoteTitle(getResources().getString(R.string.whiteboard_titie));
        final ActionBar actionBar = getYNoteActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.btn_back);
    }

    private void rectifyComplete(Bitmap bitmap) {
        // Stored before the swap, so the new ImageToolFragment's onCreateView finds the rectified
        // bitmap through getCurrentBitmap.
        setCurrentBitmap(bitmap);
        final FragmentManager fragmentManager = getImageToolActivity().getFragmentManager();
        final ImageToolFragment fragment = new ImageToolFragment();

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
    
    @Override
    public void onDestroy() {
        // Pending view work is cancelled before teardown, so a late result does not arrive after
        // the fragment is gone.
        imageView.menuHandler.sendEmptyMessage(RectifyImageView.MSG_CANCEL_TASK);
        L.d(this, "WhiteboardActivity destroyed");
        super.onDestroy();
        System.gc();
    }

    @Override
    public void dispatchBackPress() {
        // Returns to the tool without calling setCurrentBitmap, so the tool shows the bitmap as it
        // was before rectifying.
        final ImageToolFragment fragment = new ImageToolFragment();
        final FragmentTransaction transaction = getYNoteActivity().getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

}
